/*
 * Builds the AWS clients used for S3. One Cognito credentials provider is created on the first
 * call and kept for the whole process, and each s3 call wraps it in a new client. When
 * AmazonClientManager.CLOUD is set, both the Cognito identity client and every S3 client are
 * pointed at that endpoint.
 */
package com.obrevio.famcal.s3helper;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.obrevio.famcal.aws.db.AmazonClientManager;

public class Util {
    // the app's Cognito identity pool
    private static final String IDENTITY_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";
    static final String BUCKET_NAME = "famcal";

    private static CognitoCachingCredentialsProvider sCredProvider;

    /**
     * The app's Cognito credentials, shared by the DynamoDB and S3 clients.
     */
    public static synchronized CognitoCachingCredentialsProvider getCredProvider(Context context) {
        // The provider is built only once, so the CLOUD value at the first call decides its
        // endpoint, and a later change of CLOUD does not affect it.
        if (sCredProvider == null) {
            if (AmazonClientManager.CLOUD == null) {
                sCredProvider = new CognitoCachingCredentialsProvider(context.getApplicationContext(),
                        IDENTITY_POOL_ID, Regions.US_EAST_1);
            } else {
                AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
                identityClient.setEndpoint(AmazonClientManager.CLOUD);
                sCredProvider = new CognitoCachingCredentialsProvider(context.getApplicationContext(),
                        null, IDENTITY_POOL_ID, null, null, identityClient, null);
            }
        }
        return sCredProvider;
    }

    static AmazonS3Client s3(Context context) {
        // Each call returns a fresh client, but all of them share the cached credentials.
        AmazonS3Client s3 = new AmazonS3Client(getCredProvider(context));
        if (AmazonClientManager.CLOUD != null) {
            s3.setEndpoint(AmazonClientManager.CLOUD);
        }
        return s3;
    }
}
