/*
 * Maps one comment row of the DynamoDB table FamilyComments to a bean through the AWS mobile
 * DynamoDBMapper annotations on its getters. Each item is keyed by commentID as partition key and
 * commentFamilyID as sort key. It carries the comment text, an int index, a boxed deleted flag, a
 * sync date and a memoID, plus five spare String attributes. The class has no logic, only
 * accessors the mapper calls when it saves and loads.
 */
package com.obrevio.famcal.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * Routes every mapper operation for this type to the table FamilyComments; the name must match the
 * table exactly.
 */
@DynamoDBTable(tableName = "FamilyComments")
public class FamilyComments {
    private String dataSpareField1;
    private String dataSpareField2;
    private String dataSpareField3;
    private String dataSpareField4;
    private String dataSpareField5;
    private String commentContent;
    private String commentFamilyID;//排序键
    private String commentID;//分区键
    /**
     * Primitive int, so a comment saved without an index stores 0 and loads back as 0.
     */
    private int commentIndex;
    /**
     * Boxed, so it is null rather than false when never set, and getCommentIsDeleted can return
     * null.
     */
    private Boolean commentIsDeleted;
    /**
     * Kept as a String; no date format is enforced here.
     */
    private String commentSyncDate;
    private String commentUserEmail;
    /**
     * A plain attribute rather than a key, so the mapper cannot fetch comments by memoID through a
     * key lookup, and nothing here checks that it refers to an existing item.
     */
    private String memoID;

    @DynamoDBAttribute(attributeName = "dataSpareField1")
    public String getDataSpareField1() {
        return dataSpareField1;
    }

    public void setDataSpareField1(String dataSpareField1) {
        this.dataSpareField1 = dataSpareField1;
    }

    @DynamoDBAttribute(attributeName = "dataSpareField2")
    public String getDataSpareField2() {
        return dataSpareField2;
    }

    public void setDataSpareField2(String dataSpareField2) {
        this.dataSpareField2 = dataSpareField2;
    }

    @DynamoDBAttribute(attributeName = "dataSpareField3")
    public String getDataSpareField3() {
        return dataSpareField3;
    }

    public void setDataSpareField3(String dataSpareField3) {
        this.dataSpareField3 = dataSpareField3;
    }

    @DynamoDBAttribute(attributeName = "dataSpareField4")
    public String getDataSpareField4() {
        return dataSpareField4;
    }

    public void setDataSpareField4(String dataSpareField4) {
        this.dataSpareField4 = dataSpareField4;
    }

    @DynamoDBAttribute(attributeName = "dataSpareField5")
    public String getDataSpareField5() {
        return dataSpareField5;
    }

    public void setDataSpareField5(String dataSpareField5) {
        this.dataSpareField5 = dataSpareField5;
    }

    @DynamoDBAttribute(attributeName = "commentContent")
    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    /**
     * The mapper reads the sort-key annotation from this getter; a load by key needs this value
     * and commentID together.
     */
    @DynamoDBRangeKey(attributeName = "commentFamilyID")
    public String getCommentFamilyID() {
        return commentFamilyID;
    }

    public void setCommentFamilyID(String commentFamilyID) {
        this.commentFamilyID = commentFamilyID;
    }

    /**
     * Must be non-null before a save or a load by key; the same commentID under a different
     * commentFamilyID is a separate item.
     */
    @DynamoDBHashKey(attributeName = "commentID")
    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    @DynamoDBAttribute(attributeName = "commentIndex")
    public int getCommentIndex() {
        return commentIndex;
    }

    public void setCommentIndex(int commentIndex) {
        this.commentIndex = commentIndex;
    }

    @DynamoDBAttribute(attributeName = "commentIsDeleted")
    public Boolean getCommentIsDeleted() {
        return commentIsDeleted;
    }

    public void setCommentIsDeleted(Boolean commentIsDeleted) {
        this.commentIsDeleted = commentIsDeleted;
    }

    @DynamoDBAttribute(attributeName = "commentSyncDate")
    public String getCommentSyncDate() {
        return commentSyncDate;
    }

    public void setCommentSyncDate(String commentSyncDate) {
        this.commentSyncDate = commentSyncDate;
    }

    @DynamoDBAttribute(attributeName = "commentUserEmail")
    public String getCommentUserEmail() {
        return commentUserEmail;
    }

    public void setCommentUserEmail(String commentUserEmail) {
        this.commentUserEmail = commentUserEmail;
    }

    @DynamoDBAttribute(attributeName = "memoID")
    public String getMemoID() {
        return memoID;
    }

    public void setMemoID(String memoID) {
        this.memoID = memoID;
    }
}
