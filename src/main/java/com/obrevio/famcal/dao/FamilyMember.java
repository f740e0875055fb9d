/*
 * Maps one member record of the DynamoDB table FamilyMember to a Java bean that the AWS mobile
 * DynamoDBMapper fills on load and reads on save. Every getter carries the mapping annotation, and
 * the matching setter is what the mapper calls to fill a field, so a stored attribute passes
 * through its getter and setter pair with no conversion or checks. The item is found by
 * memberEmail alone, the hash key. Number settings are primitive ints and flags are boxed
 * Booleans, which decides how unset values look to callers.
 */
package com.obrevio.famcal.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * The mapper takes the table name from this annotation and builds instances through the implicit
 * public no-argument constructor, so adding a constructor with parameters needs an explicit
 * no-argument one kept beside it.
 */
@DynamoDBTable(tableName = "FamilyMember")
public class FamilyMember {
    /**
     * Hash key value: every load and save is addressed by it, so it must be set before either
     * call.
     */
    private String memberEmail;
    /**
     * Primitive int settings start at 0 and can never be null, so an item without the attribute
     * and an item storing 0 look the same after loading.
     */
    private int defaultAlert ;
    private int defaultAllDayAlert ;
    private int defaultDuration ;
    private int defaultPriority ;
    private int firstDayofWeek ;
    /**
     * Boolean flags are boxed: null means the attribute was never set or not loaded, so callers
     * unboxing one straight into a boolean get a NullPointerException.
     */
    private Boolean isRegister ;
    private  Boolean isShowLocalCal;
    private String memberFamilyID ;
    private String memberName ;
    private int memberOrder ;
    private String memberPwd ;
    private String memberUpdateDate ;
    private String taskNotification ;
    private Boolean taskNotificationOn ;
    private int timePicInterval ;
    private int upComingMean ;
    private int userOwnColor;
    private String memberFamilyName;
    private String memberFamilyImg;
    private String memberIcon;
    private int userTheme;
    private String userVersion;
    private String showEmail;

    private  Boolean emailNotificationOn ;
    private  Boolean isMonthText ;
    private String memberNewPwd ;

    private  Boolean showWeekNumber ;
    private String expirationDate ;
    private  Boolean isChildAccount;
    private String otherUserColors;

    private String userSpareField1 ;
    private String userSpareField2 ;
    private String userSpareField3 ;
    private String userSpareField4 ;
    private String userSpareField5 ;
    private  Boolean commentNotificationOn ;
    private int jointColor;

    /**
     * The attributeName string, not the method name, fixes the stored attribute. Renaming this
     * getter leaves stored data intact, but editing the string makes the mapper read and write a
     * new attribute and ignore values saved under the old one. Each annotated getter here uses its
     * field name as the attribute name.
     */
    @DynamoDBAttribute(attributeName = "jointColor")
    public int getJointColor() {
        return jointColor;
    }

    public void setJointColor(int jointColor) {
        this.jointColor = jointColor;
    }

    /**
     * Five spare string attributes with no meaning assigned in this class; their content is
     * decided by the callers that set them, and each maps to its own attribute.
     */
    @DynamoDBAttribute(attributeName = "userSpareField1")
    public String getUserSpareField1() {
        return userSpareField1;
    }

    public void setUserSpareField1(String userSpareField1) {
        this.userSpareField1 = userSpareField1;
    }
    @DynamoDBAttribute(attributeName = "userSpareField2")
    public String getUserSpareField2() {
        return userSpareField2;
    }

    public void setUserSpareField2(String userSpareField2) {
        this.userSpareField2 = userSpareField2;
    }
    @DynamoDBAttribute(attributeName = "userSpareField3")
    public String getUserSpareField3() {
        return userSpareField3;
    }

    public void setUserSpareField3(String userSpareField3) {
        this.userSpareField3 = userSpareField3;
    }
    @DynamoDBAttribute(attributeName = "userSpareField4")
    public String getUserSpareField4() {
        return userSpareField4;
    }

    public void setUserSpareField4(String userSpareField4) {
        this.userSpareField4 = userSpareField4;
    }
    @DynamoDBAttribute(attributeName = "userSpareField5")
    public String getUserSpareField5() {
        return userSpareField5;
    }

    public void setUserSpareField5(String userSpareField5) {
        this.userSpareField5 = userSpareField5;
    }
    /**
     * The comment, email and task notification switches are separate Boolean attributes; setting
     * one never changes another.
     */
    @DynamoDBAttribute(attributeName = "commentNotificationOn")
    public Boolean getCommentNotificationOn() {
        return commentNotificationOn;
    }

    public void setCommentNotificationOn(Boolean commentNotificationOn) {
        this.commentNotificationOn = commentNotificationOn;
    }
    @DynamoDBAttribute(attributeName = "showWeekNumber")
    public Boolean isShowWeekNumber() {
        return showWeekNumber;
    }

    public void setShowWeekNumber(Boolean showWeekNumber) {
        this.showWeekNumber = showWeekNumber;
    }
    @DynamoDBAttribute(attributeName = "isChildAccount")
    public Boolean getIsChildAccount() {
        return isChildAccount;
    }

    public void setIsChildAccount(Boolean childAccount) {
        isChildAccount = childAccount;
    }
    /**
     * Kept as one string attribute; any list or map encoded in it is built and parsed by callers,
     * not here.
     */
    @DynamoDBAttribute(attributeName = "otherUserColors")
    public String getOtherUserColors() {
        return otherUserColors;
    }

    public void setOtherUserColors(String otherUserColors) {
        this.otherUserColors = otherUserColors;
    }
    @DynamoDBAttribute(attributeName = "emailNotificationOn")
    public Boolean getEmailNotificationOn() {
        return emailNotificationOn;
    }

    public void setEmailNotificationOn(Boolean emailNotificationOn) {
        this.emailNotificationOn = emailNotificationOn;
    }
    @DynamoDBAttribute(attributeName = "isMonthText")
    public Boolean getIsMonthText() {
        return isMonthText;
    }

    public void setIsMonthText(Boolean monthText) {
        isMonthText = monthText;
    }
    /**
     * Stored as its own attribute next to memberPwd; setting it leaves memberPwd unchanged.
     */
    @DynamoDBAttribute(attributeName = "memberNewPwd")
    public String getMemberNewPwd() {
        return memberNewPwd;
    }

    public void setMemberNewPwd(String memberNewPwd) {
        this.memberNewPwd = memberNewPwd;
    }
    /**
     * Because this is the hash key, changing it on a loaded object and saving writes the item
     * under the new key, while the item under the old key stays in the table. Two objects with the
     * same email address the same item, so the later save's values win for the attributes it
     * writes.
     */
    @DynamoDBHashKey(attributeName = "memberEmail")
    public String getMemberEmail() {
        return memberEmail;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }
    @DynamoDBAttribute(attributeName = "defaultAlert")
    public int getDefaultAlert() {
        return defaultAlert;
    }

    public void setDefaultAlert(int defaultAlert) {
        this.defaultAlert = defaultAlert;
    }
    @DynamoDBAttribute(attributeName = "defaultAllDayAlert")
    public int getDefaultAllDayAlert() {
        return defaultAllDayAlert;
    }

    public void setDefaultAllDayAlert(int defaultAllDayAlert) {
        this.defaultAllDayAlert = defaultAllDayAlert;
    }
    @DynamoDBAttribute(attributeName = "defaultDuration")
    public int getDefaultDuration() {
        return defaultDuration;
    }

    public void setDefaultDuration(int defaultDuration) {
        this.defaultDuration = defaultDuration;
    }
    @DynamoDBAttribute(attributeName = "defaultPriority")
    public int getDefaultPriority() {
        return defaultPriority;
    }

    public void setDefaultPriority(int defaultPriority) {
        this.defaultPriority = defaultPriority;
    }
    /**
     * Plain int with no range check; which numbers are valid is decided by callers.
     */
    @DynamoDBAttribute(attributeName = "firstDayofWeek")
    public int getFirstDayofWeek() {
        return firstDayofWeek;
    }

    public void setFirstDayofWeek(int firstDayofWeek) {
        this.firstDayofWeek = firstDayofWeek;
    }
    @DynamoDBAttribute(attributeName = "isRegister")
    public Boolean getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(Boolean register) {
        isRegister = register;
    }
    @DynamoDBAttribute(attributeName = "isShowLocalCal")
    public Boolean getIsShowLocalCal() {
        return isShowLocalCal;
    }

    public void setIsShowLocalCal(Boolean showLocalCal) {
        isShowLocalCal = showLocalCal;
    }
    /**
     * Ordinary attribute, not part of the key, so DynamoDBMapper.load cannot fetch members by it;
     * only memberEmail addresses an item.
     */
    @DynamoDBAttribute(attributeName = "memberFamilyID")
    public String getMemberFamilyID() {
        return memberFamilyID;
    }

    public void setMemberFamilyID(String memberFamilyID) {
        this.memberFamilyID = memberFamilyID;
    }
    @DynamoDBAttribute(attributeName = "memberName")
    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
    @DynamoDBAttribute(attributeName = "memberOrder")
    public int getMemberOrder() {
        return memberOrder;
    }

    public void setMemberOrder(int memberOrder) {
        this.memberOrder = memberOrder;
    }
    @DynamoDBAttribute(attributeName = "memberPwd")
    public String getMemberPwd() {
        return memberPwd;
    }

    public void setMemberPwd(String memberPwd) {
        this.memberPwd = memberPwd;
    }
    /**
     * Date held as a plain string; no format is enforced or parsed here, so comparing dates
     * depends on the format the writers use.
     */
    @DynamoDBAttribute(attributeName = "memberUpdateDate")
    public String getMemberUpdateDate() {
        return memberUpdateDate;
    }

    public void setMemberUpdateDate(String memberUpdateDate) {
        this.memberUpdateDate = memberUpdateDate;
    }
    /**
     * String attribute separate from the Boolean taskNotificationOn below; the two are stored and
     * updated independently.
     */
    @DynamoDBAttribute(attributeName = "taskNotification")
    public String getTaskNotification() {
        return taskNotification;
    }

    public void setTaskNotification(String taskNotification) {
        this.taskNotification = taskNotification;
    }
    @DynamoDBAttribute(attributeName = "taskNotificationOn")
    public Boolean getTaskNotificationOn() {
        return taskNotificationOn;
    }

    public void setTaskNotificationOn(Boolean taskNotificationOn) {
        this.taskNotificationOn = taskNotificationOn;
    }
    @DynamoDBAttribute(attributeName = "timePicInterval")
    public int getTimePicInterval() {
        return timePicInterval;
    }

    public void setTimePicInterval(int timePicInterval) {
        this.timePicInterval = timePicInterval;
    }
    @DynamoDBAttribute(attributeName = "upComingMean")
    public int getUpComingMean() {
        return upComingMean;
    }

    public void setUpComingMean(int upComingMean) {
        this.upComingMean = upComingMean;
    }
    /**
     * Colour kept as an int; no range or format is checked, so any int value is stored.
     */
    @DynamoDBAttribute(attributeName = "userOwnColor")
    public int getUserOwnColor() {
        return userOwnColor;
    }

    public void setUserOwnColor(int userOwnColor) {
        this.userOwnColor = userOwnColor;
    }

    /**
     * Family name and image are stored on each member item rather than looked up through
     * memberFamilyID, so these values live per member record.
     */
    @DynamoDBAttribute(attributeName = "memberFamilyName")
    public String getMemberFamilyName() {
        return memberFamilyName;
    }

    public void setMemberFamilyName(String memberFamilyName) {
        this.memberFamilyName = memberFamilyName;
    }
    @DynamoDBAttribute(attributeName = "memberFamilyImg")
    public String getMemberFamilyImg() {
        return memberFamilyImg;
    }

    public void setMemberFamilyImg(String memberFamilyImg) {
        this.memberFamilyImg = memberFamilyImg;
    }
    @DynamoDBAttribute(attributeName = "memberIcon")
    public String getMemberIcon() {
        return memberIcon;
    }

    public void setMemberIcon(String memberIcon) {
        this.memberIcon = memberIcon;
    }
    @DynamoDBAttribute(attributeName = "userTheme")
    public int getUserTheme() {
        return userTheme;
    }

    public void setUserTheme(int userTheme) {
        this.userTheme = userTheme;
    }
    /**
     * Version text stored as given; nothing here compares or parses it.
     */
    @DynamoDBAttribute(attributeName = "userVersion")
    public String getUserVersion() {
        return userVersion;
    }

    public void setUserVersion(String userVersion) {
        this.userVersion = userVersion;
    }
    /**
     * Stored as a String rather than a Boolean, so its values are whatever text callers write.
     */
    @DynamoDBAttribute(attributeName = "showEmail")
    public String getShowEmail() {
        return showEmail;
    }

    public void setShowEmail(String showEmail) {
        this.showEmail = showEmail;
    }
}
