/*
 * Mutable record for one dated person entry with a getter and setter per field and no checks;
 * every field starts at its Java default. It implements Serializable without declaring
 * serialVersionUID, so the JVM derives one from the class shape. Adding, removing or retyping a
 * field therefore makes earlier serialized copies fail to read. All fields are strings or
 * primitives, so the whole object serializes without extra work.
 */
package com.obrevio.famcal.dao;

import java.io.Serializable;

public class BirthdayDao implements Serializable {
    private String circleID;
    private String birthdayID;
    private String alert;
    /**
     * May be null; nothing here requires a name.
     */
    private String birthdayName;
    private String birthdayNote;
    private String birthdayNotify;
    /**
     * An int, not a boolean; any integer is stored as given.
     */
    private int isDelete;
    /**
     * Updated only through its setter; changing other fields leaves it as it was.
     */
    private long lastUpdateTime;
    /**
     * birthdayDate and birthrealdate are separate longs; setting one does not change the other.
     */
    private long birthdayDate;
    /**
     * Int sync flag like the one in AnnivDao; no values are checked here.
     */
    private int syncstatus;
    private long createDate;
    /**
     * An int flag with no range check; 0 is the default for a new object.
     */
    private int withoutyear;
    /**
     * Spare strings that this class never reads or fills itself; they serialize along with the
     * rest.
     */
    private String dataSpareField1;
    private String dataSpareField2;
    private String dataSpareField3;
    private String dataSpareField4;
    private String dataSpareField5;
    /**
     * Left at 0 unless setBirthrealdate is called, even when birthdayDate is set.
     */
    private long birthrealdate;

    public String getCircleID() {
        return circleID;
    }

    public void setCircleID(String circleID) {
        this.circleID = circleID;
    }

    public String getBirthdayID() {
        return birthdayID;
    }

    public void setBirthdayID(String birthdayID) {
        this.birthdayID = birthdayID;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getBirthdayName() {
        return birthdayName;
    }

    public void setBirthdayName(String birthdayName) {
        this.birthdayName = birthdayName;
    }

    public String getBirthdayNote() {
        return birthdayNote;
    }

    public void setBirthdayNote(String birthdayNote) {
        this.birthdayNote = birthdayNote;
    }

    public String getBirthdayNotify() {
        return birthdayNotify;
    }

    public void setBirthdayNotify(String birthdayNotify) {
        this.birthdayNotify = birthdayNotify;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getBirthdayDate() {
        return birthdayDate;
    }

    public void setBirthdayDate(long birthdayDate) {
        this.birthdayDate = birthdayDate;
    }

    public int getSyncstatus() {
        return syncstatus;
    }

    public void setSyncstatus(int syncstatus) {
        this.syncstatus = syncstatus;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getWithoutyear() {
        return withoutyear;
    }

    public void setWithoutyear(int withoutyear) {
        this.withoutyear = withoutyear;
    }

    public String getDataSpareField1() {
        return dataSpareField1;
    }

    public void setDataSpareField1(String dataSpareField1) {
        this.dataSpareField1 = dataSpareField1;
    }

    public String getDataSpareField2() {
        return dataSpareField2;
    }

    public void setDataSpareField2(String dataSpareField2) {
        this.dataSpareField2 = dataSpareField2;
    }

    public String getDataSpareField3() {
        return dataSpareField3;
    }

    public void setDataSpareField3(String dataSpareField3) {
        this.dataSpareField3 = dataSpareField3;
    }

    public String getDataSpareField4() {
        return dataSpareField4;
    }

    public void setDataSpareField4(String dataSpareField4) {
        this.dataSpareField4 = dataSpareField4;
    }

    public String getDataSpareField5() {
        return dataSpareField5;
    }

    public void setDataSpareField5(String dataSpareField5) {
        this.dataSpareField5 = dataSpareField5;
    }

    public long getBirthrealdate() {
        return birthrealdate;
    }

    public void setBirthrealdate(long birthrealdate) {
        this.birthrealdate = birthrealdate;
    }
}
