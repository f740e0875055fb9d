package com.obrevio.famcal.aws.db;

import android.content.Context;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.obrevio.famcal.s3helper.Util;

/**
 * Holds the DynamoDB client that DbManager works with, signed with the Cognito credentials of
 * s3helper.Util. The setting FAMCAL_CLOUD (an environment variable holding a base URL, e.g.
 * http://127.0.0.1:4567) points the DynamoDB, S3 and Cognito clients and RestClient's backend
 * at the stand-ins of stubs/cloud; without it they keep their own addresses.
 */
public class AmazonClientManager {
    public static final String CLOUD = System.getenv("FAMCAL_CLOUD");

    private Context context;
    private AmazonDynamoDBClient ddb = null;

    public AmazonClientManager(Context context) {
        this.context = context;
    }

    public AmazonDynamoDBClient ddb() {
        if (ddb == null) {
            ddb = new AmazonDynamoDBClient(Util.getCredProvider(context));
            if (CLOUD != null) {
                ddb.setEndpoint(CLOUD);
            }
        }
        return ddb;
    }

    /**
     * A call refused for its credentials (expired or not accepted) drops the cached ones, so the
     * next call fetches new ones from Cognito.
     */
    public void wipeCredentialsOnAuthError(AmazonServiceException ex) {
        String code = ex.getErrorCode();
        if ("IncompleteSignature".equals(code) || "InternalFailure".equals(code)
                || "InvalidClientTokenId".equals(code) || "OptInRequired".equals(code)
                || "RequestExpired".equals(code) || "ServiceUnavailable".equals(code)
                || "ExpiredTokenException".equals(code) || "UnrecognizedClientException".equals(code)
                || ex.getStatusCode() == 403) {
            Util.getCredProvider(context).clear();
            ddb = null;
        }
    }
}
