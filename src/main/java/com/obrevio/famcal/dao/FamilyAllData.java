/*
 * Maps one row of the DynamoDB table FamilyAllData to a Java bean through the AWS mobile
 * DynamoDBMapper annotations, with one private field per stored attribute and a getter and setter
 * for each. The mapper reads the annotations on the getters to learn each attribute's stored name
 * and which attributes form the key. It calls the matching setters when it builds an object from a
 * loaded item. The key is the pair dataID (partition) plus dataFamilyID (sort). Fields prefixed
 * data, tsk, ev, person, group and birthday all sit side by side in one flat shape. The class
 * holds no logic or checks: values pass through the accessors unchanged.
 */
package com.obrevio.famcal.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * Binds the class to the table named FamilyAllData, so every save, load and query the mapper runs
 * for this type goes there; the string must match the table name exactly, including case.
 */
@DynamoDBTable(tableName = "FamilyAllData")
public class FamilyAllData {

    /**
     * The five spare String fields are stored under attributes of the same names, like any other
     * field; no code here gives them a meaning, and while one is null it has no value to store.
     */
    private String dataSpareField1;
    private String dataSpareField2;
    private String dataSpareField3;
    private String dataSpareField4;
    private String dataSpareField5;
    /**
     * Held as one opaque String; this class neither parses nor validates the coordinate, so any
     * format agreement lives with the code that reads and writes it.
     */
    private String eventCoordinate;//地理坐标位置
    /**
     * Several ids may share this single String; no separator is defined or checked here.
     */
    private String dataImageIDs;//对应的照片的id
    private String evShowColor;
    /**
     * Like the other member and user lists in this class, kept as one String rather than a
     * collection, so splitting and joining happen outside this class.
     */
    private String tskAssignToUserIDs;
    private String tskAlertTime;
    /**
     * Primitive int: when a loaded item lacks this attribute the field keeps the Java default 0,
     * and on save a number is always sent, so 0 cannot be told apart from never set.
     */
    private int groupSortNumber;
    private String groupName;
    private String personMiddleName;
    private String personNote;
    /**
     * Holds the partition key; it must be non-null before the mapper can save the item or load it
     * by key.
     */
    private String dataID;
    /**
     * Sort key; an item is identified only by the pair dataID plus dataFamilyID, so the same
     * dataID under two family ids is two separate items.
     */
    private String dataFamilyID;
    private String dataUpdateTime;
    private String dataWhoEdit;
    /**
     * Boxed Boolean, so there are three states: true, false, and null when the attribute was never
     * stored; unboxing null into a boolean throws NullPointerException.
     */
    private Boolean dataHasDeleted;
    private String dataTitle;
    private String dataCreateTime;
    /**
     * An int with no allowed range enforced here; absent from a loaded item, it reads as 0.
     */
    private int dataType;
    private String dataUserID;
    /**
     * The field is named dataContext but its getter maps it to the attribute dataContent, so code
     * that queries or filters by attribute name must use dataContent.
     */
    private String dataContext;
    private String dataCreateUserID;
    private String dataDate;
    /**
     * Primitive booleans such as this one and tskIsRepeat load as false when the attribute is
     * missing, unlike the boxed Boolean fields further down, which stay null.
     */
    private boolean tskIsList;
    private boolean tskIsRepeat;
    private int tskListSortNumber;
    private int tskPriorityIndex;
    private int tskProjectSortType;
    private int tskRepeatCycle;
    private int tskRepeatType;
    private int tskStatus;
    /**
     * tskHaveAlert, tskIsProject and tskShowCompleted are boxed, and their is-getters return null
     * when unset, so callers must check for null before using them in a condition.
     */
    private Boolean tskHaveAlert;
    private Boolean tskIsProject;
    private Boolean tskShowCompleted;
    private String tskForeignID;
    private String birthdayNotify;
    /**
     * Boxed like dataHasDeleted, so getWithoutYear can return null.
     */
    private Boolean withoutYear;
    /**
     * Stored under the attribute name birtydayAlert, not birthdayAlert; see its getter.
     */
    private String birthdayAlert;
    private String personName;
    private String personFirstName;
    private String personPhones;
    private String personLastName;
    /**
     * Image content is kept as a String inside the item, so its length counts toward DynamoDB's
     * per-item size limit.
     */
    private String personImageData;
    private String  personAddresses;
    private String personCompany;
    private String personEmails;
    private String personGroupID;
    private String evRepeat;
    private String evWhere;
    private String evEkEventID;
    /**
     * Primitive int, so an event with no stored repeat count loads as 0.
     */
    private int evRepeatCount;
    private String evAlarmsString;
    private String evNotifyMembers;
    private String evContent;
    /**
     * evOriginalEndTime, evOriginalEventID and evOriginalStartTime are plain Strings, with no
     * parsing or cross-checks in this class.
     */
    private String evOriginalEndTime;
    private String evOriginalEventID;
    private String evOriginalStartTime;
    private boolean evRepeatIsAllDay;
    /**
     * Start and end times are Strings; nothing here checks that the end follows the start or that
     * either one parses as a date.
     */
    private String evEndTime;
    private String evStartTime;
    /**
     * Member lists such as this one and evNotifyMembers are single Strings, encoded and decoded
     * outside this class.
     */
    private String evWhoMembers;

    /**
     * The annotation sits on the getter because the mapper reads mapping annotations from getters;
     * attributeName fixes the stored key apart from the Java property name.
     */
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

    @DynamoDBAttribute(attributeName = "eventCoordinate")
    public String getEventCoordinate() {
        return eventCoordinate;
    }

    public void setEventCoordinate(String eventCoordinate) {
        this.eventCoordinate = eventCoordinate;
    }

    @DynamoDBAttribute(attributeName = "dataImageIDs")
    public String getDataImageIDs() {
        return dataImageIDs;
    }

    public void setDataImageIDs(String dataImageIDs) {
        this.dataImageIDs = dataImageIDs;
    }

    @DynamoDBAttribute(attributeName = "evShowColor")
    public String getEvShowColor() {
        return evShowColor;
    }

    public void setEvShowColor(String evShowColor) {
        this.evShowColor = evShowColor;
    }

    @DynamoDBAttribute(attributeName = "tskAssignToUserIDs")
    public String getTskAssignToUserIDs() {
        return tskAssignToUserIDs;
    }

    public void setTskAssignToUserIDs(String tskAssignToUserIDs) {
        this.tskAssignToUserIDs = tskAssignToUserIDs;
    }

    @DynamoDBAttribute(attributeName = "tskAlertTime")
    public String getTskAlertTime() {
        return tskAlertTime;
    }

    public void setTskAlertTime(String tskAlertTime) {
        this.tskAlertTime = tskAlertTime;
    }

    @DynamoDBAttribute(attributeName = "groupSortNumber")
    public int getGroupSortNumber() {
        return groupSortNumber;
    }

    public void setGroupSortNumber(int groupSortNumber) {
        this.groupSortNumber = groupSortNumber;
    }

    @DynamoDBAttribute(attributeName = "groupName")
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @DynamoDBAttribute(attributeName = "personMiddleName")
    public String getPersonMiddleName() {
        return personMiddleName;
    }

    public void setPersonMiddleName(String personMiddleName) {
        this.personMiddleName = personMiddleName;
    }

    @DynamoDBAttribute(attributeName = "personNote")
    public String getPersonNote() {
        return personNote;
    }

    public void setPersonNote(String personNote) {
        this.personNote = personNote;
    }

    /**
     * DynamoDBHashKey on this getter is what makes dataID the partition key; it has to agree with
     * the table's real key schema, or the mapper's requests will not match the table's key schema.
     */
    @DynamoDBHashKey(attributeName = "dataID")
    public String getDataID() {
        return dataID;
    }

    /**
     * Changing dataID on a loaded object and then saving it writes a new item under the new key;
     * the old item remains until it is deleted.
     */
    public void setDataID(String dataID) {
        this.dataID = dataID;
    }

    /**
     * The sort-key half of the primary key; a load by key must supply both this value and dataID.
     */
    @DynamoDBRangeKey(attributeName = "dataFamilyID")
    public String getDataFamilyID() {
        return dataFamilyID;
    }

    public void setDataFamilyID(String dataFamilyID) {
        this.dataFamilyID = dataFamilyID;
    }

    @DynamoDBAttribute(attributeName = "dataUpdateTime")
    public String getDataUpdateTime() {
        return dataUpdateTime;
    }

    public void setDataUpdateTime(String dataUpdateTime) {
        this.dataUpdateTime = dataUpdateTime;
    }

    @DynamoDBAttribute(attributeName = "dataWhoEdit")
    public String getDataWhoEdit() {
        return dataWhoEdit;
    }

    public void setDataWhoEdit(String dataWhoEdit) {
        this.dataWhoEdit = dataWhoEdit;
    }

    /**
     * Returns the boxed value, so a null flag reaches the caller unchanged.
     */
    @DynamoDBAttribute(attributeName = "dataHasDeleted")
    public Boolean isDataHasDeleted() {
        return dataHasDeleted;
    }

    public void setDataHasDeleted(Boolean dataHasDeleted) {
        this.dataHasDeleted = dataHasDeleted;
    }

    @DynamoDBAttribute(attributeName = "dataTitle")
    public String getDataTitle() {
        return dataTitle;
    }

    public void setDataTitle(String dataTitle) {
        this.dataTitle = dataTitle;
    }

    @DynamoDBAttribute(attributeName = "dataCreateTime")
    public String getDataCreateTime() {
        return dataCreateTime;
    }

    public void setDataCreateTime(String dataCreateTime) {
        this.dataCreateTime = dataCreateTime;
    }

    @DynamoDBAttribute(attributeName = "dataType")
    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    @DynamoDBAttribute(attributeName = "dataUserID")
    public String getDataUserID() {
        return dataUserID;
    }

    public void setDataUserID(String dataUserID) {
        this.dataUserID = dataUserID;
    }

    /**
     * Because attributeName is dataContent, renaming this getter keeps existing data readable, but
     * changing the string makes existing items load with this field null.
     */
    @DynamoDBAttribute(attributeName = "dataContent")
    public String getDataContext() {
        return dataContext;
    }

    public void setDataContext(String dataContext) {
        this.dataContext = dataContext;
    }

    @DynamoDBAttribute(attributeName = "dataCreateUserID")
    public String getDataCreateUserID() {
        return dataCreateUserID;
    }

    public void setDataCreateUserID(String dataCreateUserID) {
        this.dataCreateUserID = dataCreateUserID;
    }

    @DynamoDBAttribute(attributeName = "dataDate")
    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    @DynamoDBAttribute(attributeName = "tskIsList")
    public boolean isTskIsList() {
        return tskIsList;
    }

    public void setTskIsList(boolean tskIsList) {
        this.tskIsList = tskIsList;
    }

    @DynamoDBAttribute(attributeName = "tskIsRepeat")
    public boolean isTskIsRepeat() {
        return tskIsRepeat;
    }

    public void setTskIsRepeat(boolean tskIsRepeat) {
        this.tskIsRepeat = tskIsRepeat;
    }

    @DynamoDBAttribute(attributeName = "tskListSortNumber")
    public int getTskListSortNumber() {
        return tskListSortNumber;
    }

    public void setTskListSortNumber(int tskListSortNumber) {
        this.tskListSortNumber = tskListSortNumber;
    }

    @DynamoDBAttribute(attributeName = "tskPriorityIndex")
    public int getTskPriorityIndex() {
        return tskPriorityIndex;
    }

    public void setTskPriorityIndex(int tskPriorityIndex) {
        this.tskPriorityIndex = tskPriorityIndex;
    }

    @DynamoDBAttribute(attributeName = "tskProjectSortType")
    public int getTskProjectSortType() {
        return tskProjectSortType;
    }

    public void setTskProjectSortType(int tskProjectSortType) {
        this.tskProjectSortType = tskProjectSortType;
    }

    @DynamoDBAttribute(attributeName = "tskRepeatCycle")
    public int getTskRepeatCycle() {
        return tskRepeatCycle;
    }

    public void setTskRepeatCycle(int tskRepeatCycle) {
        this.tskRepeatCycle = tskRepeatCycle;
    }

    @DynamoDBAttribute(attributeName = "tskRepeatType")
    public int getTskRepeatType() {
        return tskRepeatType;
    }

    public void setTskRepeatType(int tskRepeatType) {
        this.tskRepeatType = tskRepeatType;
    }

    @DynamoDBAttribute(attributeName = "tskStatus")
    public int getTskStatus() {
        return tskStatus;
    }

    public void setTskStatus(int tskStatus) {
        this.tskStatus = tskStatus;
    }

    @DynamoDBAttribute(attributeName = "tskHaveAlert")
    public Boolean isTskHaveAlert() {
        return tskHaveAlert;
    }

    public void setTskHaveAlert(Boolean tskHaveAlert) {
        this.tskHaveAlert = tskHaveAlert;
    }

    @DynamoDBAttribute(attributeName = "tskIsProject")
    public Boolean isTskIsProject() {
        return tskIsProject;
    }

    public void setTskIsProject(Boolean tskIsProject) {
        this.tskIsProject = tskIsProject;
    }

    @DynamoDBAttribute(attributeName = "tskShowCompleted")
    public Boolean isTskShowCompleted() {
        return tskShowCompleted;
    }

    public void setTskShowCompleted(Boolean tskShowCompleted) {
        this.tskShowCompleted = tskShowCompleted;
    }

    @DynamoDBAttribute(attributeName = "tskForeignID")
    public String getTskForeignID() {
        return tskForeignID;
    }

    public void setTskForeignID(String tskForeignID) {
        this.tskForeignID = tskForeignID;
    }

    @DynamoDBAttribute(attributeName = "birthdayNotify")
    public String getBirthdayNotify() {
        return birthdayNotify;
    }

    public void setBirthdayNotify(String birthdayNotify) {
        this.birthdayNotify = birthdayNotify;
    }

    @DynamoDBAttribute(attributeName = "withoutYear")
    public Boolean getWithoutYear() {
        return withoutYear;
    }

    public void setWithoutYear(Boolean withoutYear) {
        this.withoutYear = withoutYear;
    }

    /**
     * The getter name says birthday but the attribute is birtydayAlert; items written through this
     * class carry that exact key, so other readers of the table must use it too.
     */
    @DynamoDBAttribute(attributeName = "birtydayAlert")
    public String getBirthdayAlert() {
        return birthdayAlert;
    }

    public void setBirthdayAlert(String birthdayAlert) {
        this.birthdayAlert = birthdayAlert;
    }

    @DynamoDBAttribute(attributeName = "personName")
    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    @DynamoDBAttribute(attributeName = "personFirstName")
    public String getPersonFirstName() {
        return personFirstName;
    }

    public void setPersonFirstName(String personFirstName) {
        this.personFirstName = personFirstName;
    }

    @DynamoDBAttribute(attributeName = "personPhones")
    public String getPersonPhones() {
        return personPhones;
    }

    public void setPersonPhones(String personPhones) {
        this.personPhones = personPhones;
    }

    @DynamoDBAttribute(attributeName = "personLastName")
    public String getPersonLastName() {
        return personLastName;
    }

    public void setPersonLastName(String personLastName) {
        this.personLastName = personLastName;
    }

    @DynamoDBAttribute(attributeName = "personImageData")
    public String getPersonImageData() {
        return personImageData;
    }

    public void setPersonImageData(String personImageData) {
        this.personImageData = personImageData;
    }

    @DynamoDBAttribute(attributeName = "personAddresses")
    public String getPersonAddresses() {
        return personAddresses;
    }

    public void setPersonAddresses(String personAddresses) {
        this.personAddresses = personAddresses;
    }

    @DynamoDBAttribute(attributeName = "personCompany")
    public String getPersonCompany() {
        return personCompany;
    }

    public void setPersonCompany(String personCompany) {
        this.personCompany = personCompany;
    }

    @DynamoDBAttribute(attributeName = "personEmails")
    public String getPersonEmails() {
        return personEmails;
    }

    public void setPersonEmails(String personEmails) {
        this.personEmails = personEmails;
    }

    @DynamoDBAttribute(attributeName = "personGroupID")
    public String getPersonGroupID() {
        return personGroupID;
    }

    public void setPersonGroupID(String personGroupID) {
        this.personGroupID = personGroupID;
    }

    @DynamoDBAttribute(attributeName = "evRepeat")
    public String getEvRepeat() {
        return evRepeat;
    }

    public void setEvRepeat(String evRepeat) {
        this.evRepeat = evRepeat;
    }

    @DynamoDBAttribute(attributeName = "evWhere")
    public String getEvWhere() {
        return evWhere;
    }

    public void setEvWhere(String evWhere) {
        this.evWhere = evWhere;
    }

    @DynamoDBAttribute(attributeName = "evEkEventID")
    public String getEvEkEventID() {
        return evEkEventID;
    }

    public void setEvEkEventID(String evEkEventID) {
        this.evEkEventID = evEkEventID;
    }

    @DynamoDBAttribute(attributeName = "evRepeatCount")
    public int getEvRepeatCount() {
        return evRepeatCount;
    }

    public void setEvRepeatCount(int evRepeatCount) {
        this.evRepeatCount = evRepeatCount;
    }

    @DynamoDBAttribute(attributeName = "evAlarmsString")
    public String getEvAlarmsString() {
        return evAlarmsString;
    }

    public void setEvAlarmsString(String evAlarmsString) {
        this.evAlarmsString = evAlarmsString;
    }

    @DynamoDBAttribute(attributeName = "evNotifyMembers")
    public String getEvNotifyMembers() {
        return evNotifyMembers;
    }

    public void setEvNotifyMembers(String evNotifyMembers) {
        this.evNotifyMembers = evNotifyMembers;
    }

    @DynamoDBAttribute(attributeName = "evContent")
    public String getEvContent() {
        return evContent;
    }

    public void setEvContent(String evContent) {
        this.evContent = evContent;
    }

    @DynamoDBAttribute(attributeName = "evOriginalEndTime")
    public String getEvOriginalEndTime() {
        return evOriginalEndTime;
    }

    public void setEvOriginalEndTime(String evOriginalEndTime) {
        this.evOriginalEndTime = evOriginalEndTime;
    }

    @DynamoDBAttribute(attributeName = "evOriginalEventID")
    public String getEvOriginalEventID() {
        return evOriginalEventID;
    }

    public void setEvOriginalEventID(String evOriginalEventID) {
        this.evOriginalEventID = evOriginalEventID;
    }

    @DynamoDBAttribute(attributeName = "evOriginalStartTime")
    public String getEvOriginalStartTime() {
        return evOriginalStartTime;
    }

    public void setEvOriginalStartTime(String evOriginalStartTime) {
        this.evOriginalStartTime = evOriginalStartTime;
    }

    /**
     * Primitive boolean: an event item with no evRepeatIsAllDay attribute loads as false.
     */
    @DynamoDBAttribute(attributeName = "evRepeatIsAllDay")
    public boolean isEvRepeatIsAllDay() {
        return evRepeatIsAllDay;
    }

    public void setEvRepeatIsAllDay(boolean evRepeatIsAllDay) {
        this.evRepeatIsAllDay = evRepeatIsAllDay;
    }

    @DynamoDBAttribute(attributeName = "evEndTime")
    public String getEvEndTime() {
        return evEndTime;
    }

    public void setEvEndTime(String evEndTime) {
        this.evEndTime = evEndTime;
    }

    @DynamoDBAttribute(attributeName = "evStartTime")
    public String getEvStartTime() {
        return evStartTime;
    }

    public void setEvStartTime(String evStartTime) {
        this.evStartTime = evStartTime;
    }

    @DynamoDBAttribute(attributeName = "evWhoMembers")
    public String getEvWhoMembers() {
        return evWhoMembers;
    }

    public void setEvWhoMembers(String evWhoMembers) {
        this.evWhoMembers = evWhoMembers;
    }

}
