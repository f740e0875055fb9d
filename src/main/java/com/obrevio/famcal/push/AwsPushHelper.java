/*
 * Wraps an Amazon SNS client, built from the Cognito credentials that Util.getCredProvider
 * supplies, to register devices for push delivery and to build publish requests. Registration
 * creates a platform endpoint for a device token under a platform application ARN.
 * demoNotification first creates the platform application from a principal and credential, then
 * the endpoint, logging each result. Publishing puts a fixed Android-style payload in a JSON
 * object keyed by the platform name. SNS expects that shape for the "json" message structure.
 */
package com.obrevio.famcal.push;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformApplicationRequest;
import com.amazonaws.services.sns.model.CreatePlatformApplicationResult;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.DeletePlatformApplicationRequest;
import com.amazonaws.services.sns.model.MessageAttributeValue;
import com.amazonaws.services.sns.model.PublishRequest;
import com.amazonaws.services.sns.model.PublishResult;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.s3helper.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.codehaus.jackson.map.ObjectMapper;

public class AwsPushHelper {


    private AmazonSNS sns;
    private String token;
    /**
     * Shared Jackson mapper that jsonify uses for every serialization.
     */
    public static final ObjectMapper objectMapper = new ObjectMapper();
    public static final Map<Platform, Map<String, MessageAttributeValue>> attributesMap = new HashMap<Platform, Map<String, MessageAttributeValue>>();

    static {
        // A null entry means the platform has no message attributes;
        // getValidNotificationAttributes turns it into an empty map.
        attributesMap.put(Platform.ADM, null);
        attributesMap.put(Platform.GCM, null);
        attributesMap.put(Platform.APNS, null);
        attributesMap.put(Platform.APNS_SANDBOX, null);
    }


    /**
     * The client uses the SDK's default SNS endpoint unless AmazonClientManager.CLOUD is set, in
     * which case requests go to that endpoint instead.
     */
    public AwsPushHelper(Context context, String token) throws IOException{
        this.token = token;
        CognitoCachingCredentialsProvider sCredProvider = Util.getCredProvider(context);
        sns = new AmazonSNSClient(sCredProvider);
        if (AmazonClientManager.CLOUD != null) {
            sns.setEndpoint(AmazonClientManager.CLOUD);
        }
    }

    /**
     * Registers deviceToken as an endpoint under the given application ARN and returns the
     * endpoint ARN that SNS assigns; service errors propagate as the SDK's unchecked exceptions.
     */
    public String getendpoint(Platform platform,String deviceToken ){
        String customData = "CustomData - Useful to store endpoint specific data";
        CreatePlatformEndpointResult result = createPlatformEndpoint(platform, customData, deviceToken,
                "YOUR_SNS_PLATFORM_APPLICATION_ARN");
        return result.getEndpointArn();
    }


    public void demoNotification(Platform platform, String principal,
                                 String credential, String deviceToken, String appName, Map<Platform, Map<String, MessageAttributeValue>> attributesMap) throws IOException {
        // The platform application is created first because the endpoint request needs its ARN.
        String platformApplicationArn = createPlatformApplication(appName,
                platform, principal, credential).getPlatformApplicationArn();
        Log.e("mtest",platformApplicationArn+"platformapplicationarn");
        String customData = "CustomData - Useful to store endpoint specific data";
        CreatePlatformEndpointResult result = createPlatformEndpoint(platform, customData, deviceToken,
                platformApplicationArn);
        Log.e("mtest",result+"platformendpointresult");
        String endpointArn = result.getEndpointArn();
        Log.v("mtest","endpointarn"+endpointArn);
    }

    private void deletePlatformApplication(String platformApplicationArn) {
        DeletePlatformApplicationRequest request = new DeletePlatformApplicationRequest();
        request.setPlatformApplicationArn(platformApplicationArn);
        sns.deletePlatformApplication(request);
    }

    /**
     * Serializes any object to a JSON string with the shared mapper; on failure it prints the
     * stack trace and rethrows the caught exception.
     */
    public static String jsonify(Object message) {
        try {
            return objectMapper.writeValueAsString(message);
        } catch (Exception e) {
            e.printStackTrace();
            throw (RuntimeException) e;
        }
    }


    /**
     * SNS reads the push-service key pair from PlatformPrincipal and PlatformCredential. The
     * platform is sent as the enum constant's name, so constants such as GCM or APNS_SANDBOX must
     * match SNS platform identifiers exactly.
     */
    private CreatePlatformApplicationResult createPlatformApplication(String appName, Platform platform, String principal,
                                                                      String credential)  {
        CreatePlatformApplicationRequest platformApplicationRequest = new CreatePlatformApplicationRequest();
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("PlatformPrincipal", principal);
        attributes.put("PlatformCredential", credential);
        platformApplicationRequest.setAttributes(attributes);
        platformApplicationRequest.setName(appName);
        platformApplicationRequest.setPlatform(platform.name());
        return sns.createPlatformApplication(platformApplicationRequest);
    }


    /**
     * Asks SNS to create an endpoint for the token under the given application; customData is
     * stored with the endpoint as its user data.
     */
    private CreatePlatformEndpointResult createPlatformEndpoint(Platform platform,
                                                                String customData, String token, String platformApplicationArn) {
        CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
        platformEndpointRequest.setCustomUserData(customData);
        Log.v("mtest",token+"token");
        platformEndpointRequest.setToken(token);
        platformEndpointRequest.setPlatformApplicationArn(platformApplicationArn);

        return sns.createPlatformEndpoint(platformEndpointRequest);
    }

    /**
     * Returns a new HashMap holding the same entries, or an empty map for null input, so callers
     * never receive null.
     */
    public static Map<String, MessageAttributeValue> getValidNotificationAttributes(
            Map<String, MessageAttributeValue> notificationAttributes) {
        Map<String, MessageAttributeValue> validAttributes = new HashMap<String, MessageAttributeValue>();
        if (notificationAttributes == null) {
            return validAttributes;
        }
        for (Map.Entry<String, MessageAttributeValue> key : notificationAttributes.entrySet()) {
            validAttributes.put(key.getKey(), key.getValue());
        }
        return validAttributes;
    }


    /**
     * Sends one message to a single endpoint ARN, and the platform's attributes are attached only
     * when the map is non-empty. The body maps the platform name to that platform's payload
     * string, for example {"GCM":"{\"data\":{...},...}"}. The inner payload is itself serialized
     * JSON, which is why jsonify runs twice.
     */
    private PublishResult publish(String endpointArn, Platform platform, Map<Platform, Map<String, MessageAttributeValue>> attributesMap) throws IOException {

        PublishRequest publishRequest = new PublishRequest();
        Map<String, MessageAttributeValue> notificationAttributes = getValidNotificationAttributes(
                attributesMap.get(platform));
        if (notificationAttributes != null && !notificationAttributes.isEmpty()) {
            publishRequest.setMessageAttributes(notificationAttributes);
        }
         publishRequest.setMessageStructure("json");


        String message = getSampleAndroidMessage();
        Map<String, String> messageMap = new HashMap<String, String>();
        messageMap.put(platform.name(), message);
        message = jsonify(messageMap);


        publishRequest.setTargetArn(endpointArn);

        // Builds a readable attribute list; deleteCharAt drops the trailing comma, or the trailing
        // space of the prefix when there are no attributes.
        StringBuilder attrString = new StringBuilder();
        attrString.append("{Message Attributes: ");
        Iterator<Entry<String, MessageAttributeValue>> iterator = notificationAttributes.entrySet().iterator();
        while(iterator.hasNext()){
            Entry<String, MessageAttributeValue> entry = iterator.next();
            attrString.append("(\"" + entry.getKey() + "\": \"" + entry.getValue().getStringValue() + "\"),");
        }
        attrString.deleteCharAt(attrString.length()-1);
        attrString.append("}");
        Log.v("mtest","sendmessage");
        publishRequest.setMessage(message);
        return sns.publish(publishRequest);
    }


    /**
     * Builds the Android payload: data carries the message map, delay_while_idle and dry_run are
     * flags of the GCM message format, and time_to_live is 125 seconds.
     */
    public static String getSampleAndroidMessage() {
        Map<String, Object> androidMessage = new HashMap<String, Object>();
        androidMessage.put("collapse_key", "qwewqeqwe");
        androidMessage.put("data", getData());
        androidMessage.put("delay_while_idle", true);
        androidMessage.put("time_to_live", 125);
        androidMessage.put("dry_run", false);
        return jsonify(androidMessage);
    }

    private static Map<String,String> getData(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("message","Hello World!221212");
        return map;
    }


}
