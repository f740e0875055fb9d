/*
 * DynamoDB mapper class for the FamilyToken table: the annotations sit on the getters, and the
 * mapper fills items through the setters. deviceToken is the table's hash key, so there is one
 * item per device token. circleID keys a global secondary index, so all tokens of one circle can
 * be queried together.
 */
package com.obrevio.famcal.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "FamilyToken")
public class FamilyToken {
    private String deviceToken;
    private String userID;
    private String circleID;
    private String endpointArn;

    /**
     * The table key, so saving an object with a device token already present addresses that same
     * item.
     */
    @DynamoDBHashKey(attributeName = "deviceToken")
    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @DynamoDBAttribute(attributeName = "userID")
    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * Index keys need not be unique, so one circle can hold many device tokens; an item without
     * circleID does not appear in this index.
     */
    @DynamoDBIndexHashKey(attributeName = "circleID", globalSecondaryIndexName = "Get-tokenFamilyID-index")
    public String getCircleID() {
        return circleID;
    }

    public void setCircleID(String circleID) {
        this.circleID = circleID;
    }

    @DynamoDBAttribute(attributeName = "endpointArn")
    public String getEndpointArn() {
        return endpointArn;
    }

    public void setEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
    }
}
