/*
 * Maps one subscription record of the DynamoDB table named on the class to a bean that
 * DynamoDBMapper fills through the setters and saves through the annotated getters. The record is
 * keyed by memberEmail, the same attribute that keys member items, so each email address holds at
 * most one subscription item here. Status flags are stored as ints and dates as strings, with no
 * conversion in this class.
 */
package com.obrevio.famcal.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * The mapper sends this table name as written, so it must match the existing table exactly.
 */
@DynamoDBTable(tableName = "FamliySubscription")
public class FamilySubscription {
    private String memberEmail;
    /**
     * Dates kept as plain strings; nothing here parses or checks them.
     */
    private String expirationDate;
    private String purchaseToken;
    private String subscriptionId;
    /**
     * Int flags rather than booleans: they default to 0, and callers must agree on the numbers
     * they store.
     */
    private int isExpired;
    private int isRenewing;
    private String platform;
    private int islifetime;
    private String subscribeDate;

    @DynamoDBAttribute(attributeName = "islifetime")
    public int isIslifetime() {
        return islifetime;
    }

    public void setIslifetime(int islifetime) {
        this.islifetime = islifetime;
    }

    /**
     * Stored under the attribute fc_platform rather than platform, so queries and other clients
     * must use that name.
     */
    @DynamoDBAttribute(attributeName = "fc_platform")
    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @DynamoDBHashKey(attributeName = "memberEmail")
    public String getMemberEmail() {
        return memberEmail;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    @DynamoDBAttribute(attributeName = "expirationDate")
    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    @DynamoDBAttribute(attributeName = "purchaseToken")
    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @DynamoDBAttribute(attributeName = "isExpired")
    public int getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(int isExpired) {
        this.isExpired = isExpired;
    }

    @DynamoDBAttribute(attributeName = "isRenewing")
    public int getIsRenewing() {
        return isRenewing;
    }

    public void setIsRenewing(int isRenewing) {
        this.isRenewing = isRenewing;
    }

    @DynamoDBAttribute(attributeName = "subscriptionId")
    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    @DynamoDBAttribute(attributeName = "subscribeDate")
    public String getSubscribeDate() {
        return subscribeDate;
    }

    public void setSubscribeDate(String subscribeDate) {
        this.subscribeDate = subscribeDate;
    }
}
