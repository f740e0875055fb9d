/*
 * Maps one item of the DynamoDB table FamilyActivitys to a mutable bean for the AWS mobile
 * DynamoDBMapper, which needs the implicit no-argument constructor to build instances. The mapper
 * reads the annotations on the getters to learn the key schema and the stored attribute names, and
 * pairs each getter with its setter to load and save values. Every attribute is a String.
 */
package com.obrevio.famcal.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * activitys message
 */
@DynamoDBTable(tableName = "FamilyActivitys")
public class FamilyActivitys {

    /**
     * activityFamilyID and updateTime together form the composite primary key, so saving a second
     * object with the same pair writes to the same item instead of adding a new one.
     */
    private String activityFamilyID;
    private String updateTime;
    private String editItemName;

    private String editType;
    private String editUserID;
    private String editUserName;
    private String itemID;
    /**
     * shareUserIDs and assignUserIDs each hold several ids in one String; the mapper stores the
     * text as given and does no splitting.
     */
    private String shareUserIDs;
    private String currentListID;
    private String currentListName;
    private String assignUserIDs;

    /**
     * As the hash key, this value groups items: every activity with the same activityFamilyID can
     * be fetched together with a query on it.
     */
    @DynamoDBHashKey(attributeName = "activityFamilyID")
    public String getActivityFamilyID() {
        return activityFamilyID;
    }

    public void setActivityFamilyID(String activityFamilyID) {
        this.activityFamilyID = activityFamilyID;
    }

    /**
     * The range key is a String, so items sort by character order rather than by number: "9" sorts
     * after "10" unless values are padded to the same width, and query order follows that.
     */
    @DynamoDBRangeKey(attributeName = "updateTime")
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The explicit attributeName ties the stored name to this string, so renaming the Java
     * property does not rename the stored attribute.
     */
    @DynamoDBAttribute(attributeName = "editItemName")
    public String getEditItemName() {
        return editItemName;
    }

    public void setEditItemName(String editItemName) {
        this.editItemName = editItemName;
    }

    @DynamoDBAttribute(attributeName = "editType")
    public String getEditType() {
        return editType;
    }

    public void setEditType(String editType) {
        this.editType = editType;
    }

    @DynamoDBAttribute(attributeName = "editUserID")
    public String getEditUserID() {
        return editUserID;
    }

    public void setEditUserID(String editUserID) {
        this.editUserID = editUserID;
    }

    @DynamoDBAttribute(attributeName = "editUserName")
    public String getEditUserName() {
        return editUserName;
    }

    public void setEditUserName(String editUserName) {
        this.editUserName = editUserName;
    }

    @DynamoDBAttribute(attributeName = "itemID")
    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    @DynamoDBAttribute(attributeName = "shareUserIDs")
    public String getShareUserIDs() {
        return shareUserIDs;
    }

    public void setShareUserIDs(String shareUserIDs) {
        this.shareUserIDs = shareUserIDs;
    }

    @DynamoDBAttribute(attributeName = "currentListID")
    public String getCurrentListID() {
        return currentListID;
    }

    public void setCurrentListID(String currentListID) {
        this.currentListID = currentListID;
    }

    @DynamoDBAttribute(attributeName = "currentListName")
    public String getCurrentListName() {
        return currentListName;
    }

    public void setCurrentListName(String currentListName) {
        this.currentListName = currentListName;
    }

    @DynamoDBAttribute(attributeName = "assignUserIDs")
    public String getAssignUserIDs() {
        return assignUserIDs;
    }

    public void setAssignUserIDs(String assignUserIDs) {
        this.assignUserIDs = assignUserIDs;
    }
}
