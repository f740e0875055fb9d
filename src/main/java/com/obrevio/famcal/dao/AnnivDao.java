/*
 * Mutable record for one dated entry with a getter and setter per field and no validation, so
 * null, zero or negative values pass straight through. Every field starts at its Java default:
 * strings null, numbers 0, showtimes false. Nothing here derives one field from another, and
 * showdate, leftday, times and showtimes are not computed from date or repeat, so whoever changes
 * date must set them too. Unlike BirthdayDao, this class is not Serializable.
 */
package com.obrevio.famcal.dao;

public class AnnivDao {
    private String circleID;
    private String alerts;
    private long createDate;
    private String dataID;
    /**
     * Held as a long with no unit or time zone applied here, so callers must agree on what the
     * number counts.
     */
    private long date;
    /**
     * An int rather than a boolean, so any integer is stored as given; the class does not limit it
     * to 0 and 1.
     */
    private int isdelete;
    private String note;
    private String notify;
    /**
     * Kept as free text; nothing here parses or checks the string.
     */
    private String repeat;
    private String title;
    /**
     * Set only by callers; setting other fields does not update it.
     */
    private long lastupdatetime;
    private String whoMembers;
    private String createUserID;
    /**
     * The five spare fields are untyped strings that this class neither reads nor fills itself.
     */
    private String dataSpareField1;
    private String dataSpareField2;
    private String dataSpareField3;
    private String dataSpareField4;
    private String dataSpareField5;
    /**
     * Same int sync flag pattern as ActionDao and BirthdayDao; no values are defined or checked
     * here.
     */
    private int syncstatus;
    /**
     * A long like date but set separately; the two may differ, and nothing here reconciles them.
     */
    private long showdate;
    /**
     * An int, so a negative count of days is stored as given.
     */
    private int leftday;
    private int times;
    /**
     * False by default, so a freshly built object reports it off until setShowtimes(true) is
     * called.
     */
    private boolean showtimes;

    public String getCircleID() {
        return circleID;
    }

    public void setCircleID(String circleID) {
        this.circleID = circleID;
    }

    public String getAlerts() {
        return alerts;
    }

    public void setAlerts(String alerts) {
        this.alerts = alerts;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getDataID() {
        return dataID;
    }

    public void setDataID(String dataID) {
        this.dataID = dataID;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getLastupdatetime() {
        return lastupdatetime;
    }

    public void setLastupdatetime(long lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }

    public String getWhoMembers() {
        return whoMembers;
    }

    public void setWhoMembers(String whoMembers) {
        this.whoMembers = whoMembers;
    }

    public String getCreateUserID() {
        return createUserID;
    }

    public void setCreateUserID(String createUserID) {
        this.createUserID = createUserID;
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

    public int getSyncstatus() {
        return syncstatus;
    }

    public void setSyncstatus(int syncstatus) {
        this.syncstatus = syncstatus;
    }

    public long getShowdate() {
        return showdate;
    }

    public void setShowdate(long showdate) {
        this.showdate = showdate;
    }

    public int getLeftday() {
        return leftday;
    }

    public void setLeftday(int leftday) {
        this.leftday = leftday;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public boolean isShowtimes() {
        return showtimes;
    }

    public void setShowtimes(boolean showtimes) {
        this.showtimes = showtimes;
    }
}
