/*
 * Holds one record's values as a mutable bean: each private field is read and written only through
 * its own getter and setter, with no checks, derived values or links between fields. Callers build
 * an instance with the implicit no-argument constructor, which leaves every field at its Java
 * default, and then fill it through the setters in any order. Because the class is Serializable
 * and no field is transient, the whole field set travels when an instance goes through a Java
 * object stream.
 */
package com.obrevio.famcal.dao;

import java.io.Serializable;

/**
 * Neither equals nor hashCode is overridden, so two instances with identical field values still
 * compare unequal and hash by identity; a HashSet or List.contains check will not find a copy that
 * is equal in value.
 */
public class EventDao implements Serializable {

    /**
     * The fixed serialVersionUID means deserialization does not derive an id from the class shape.
     * Adding or removing fields still reads older streams: new fields come back as false, 0, 0L or
     * null, and stream fields the class no longer has are dropped. Changing a field's type makes
     * reading an older stream fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boolean fields start false, int and long fields 0 and String fields null until set, so a
     * reader cannot tell a field that was never set from one explicitly set to false, 0 or null.
     */
    private  boolean taskisparent;
    private  int occurretimes;
    private  boolean isanniverary;
    /**
     * The five spare String fields take any text the caller stores; the class gives them no format
     * and never reads them itself.
     */
    private  String dataSpareField1;
    private  String dataSpareField2;
    private  String dataSpareField3;
    private  String dataSpareField4;
    private  String dataSpareField5;
    private String eventCoordinate;
    /**
     * birthwithoutyear, birthdayrealdate and birthdaydate are kept separately; setting one never
     * changes the others.
     */
    private  int  birthwithoutyear;
    private  long birthdayrealdate;
    private int colorint;
    /**
     * isFirst, is_pre and is_next are ints, not booleans, so any int value is accepted and stored,
     * and each defaults to 0.
     */
    private int isFirst;
    private  int line_numb;
    private  String showcolor;
    private boolean taskissiopping;
    /**
     * type and typename are independent: setting the int does not update the name, and the reverse
     * also holds, so callers that need both must set both.
     */
    private  int type;
    private String typename;
    private int kuaday;
    private int calendaracess_level;
    private  int is_pre;
    private  int is_next;
    private int  whichcolor;
    private String dataauserID;
    /**
     * No setter compares a start value with its end value, so eventendtime may be set below
     * eventstarttime and is returned as stored.
     */
    private long  eventstarttime;
    private  long eventendtime;
    private  boolean isbirthday;
    private long instancetime;
    private String birthdayID;
    private String birthdayname;
    private  String birthdaynofify;
    /**
     * begin and end, like the other start/end pairs, are plain longs with no ordering kept between
     * them.
     */
    private  long  begin;
    private  long end;
    private  long birthdaydate;
    private  String taskparentemail;
    private  String taskassignemail;
    private  String noteimageids;
    private String notepk;
    private  int notecommentnum;
    private  String noteshareemail;
    private  String notecreateuserid;
    private boolean taskisdue;
    private int syncstatus;
    private String event_sync_id;
    /**
     * notifyMembers, whoMembers and alarmsString each hold a whole list-like value as one String.
     * The class does no splitting or parsing, so the format is whatever the writer used, and null
     * means it was never set.
     */
    private String notifyMembers;
    private String whoMembers;
    private String alarmsString;
    private String calendar_name;
    private String timezone;
    /**
     * dtstart and dtend are a third start/end pair kept apart from eventstarttime/eventendtime and
     * begin/end; writing one pair leaves the others unchanged.
     */
    private long dtstart;
    private long dtend;
    private  int eventstatus;
    private String tasklocalfk;
    private boolean isrepeat;
    private int taskprojectnum;
    private String tasklocalpk;
    /**
     * isevent, istask, isnote and isproject are four independent flags. Nothing here keeps them
     * mutually exclusive, so none, one or several may be true, and a reader choosing a kind must
     * apply its own order of checks.
     */
    private boolean isevent;
    private boolean istask;
    private boolean isnote;
    private boolean isproject;
    private int taskstatus;
    private int taskpriority;
    private String taskemails;
    private String originalEventID;
    private String local_id;
    /**
     * calendar_id is a long while the other ids here, such as eventID, local_id, event_sync_id and
     * originalEventID, are Strings, so they cannot be compared with each other without conversion.
     */
    private long calendar_id;
    /**
     * calendar_color, event_color, colorint and whichcolor are ints and showcolor is a String;
     * each is stored separately and none is converted from another.
     */
    private int calendar_color;
    private int event_color;
    private int islocal;
    private String eCircleID;
    private String eventID;
    private String title;
    private String where;
    private String content;
    private int repeatIsAllDay;
    private String repeat;
    /**
     * hasDeleted is an int, so any value is accepted; setting it leaves every other field in
     * place, and the class does not clear a record's data when it is set.
     */
    private int hasDeleted;
    private long lastUpdatateTime;
    private String whoEdit;
    private long originalStartTime;
    private long originalEndTime;
    private long repeatStartTime;
    private long repeatEndTime;
    /**
     * sharebylocal is declared last, but its accessors sit between those of originalEventID and
     * local_id.
     */
    private int sharebylocal;

    public boolean isTaskisparent() {
        return taskisparent;
    }

    /**
     * Every setter assigns its argument directly, so null Strings, negative counts and
     * out-of-range times are all stored and returned unchanged.
     */
    public void setTaskisparent(boolean taskisparent) {
        this.taskisparent = taskisparent;
    }

    public int getOccurretimes() {
        return occurretimes;
    }

    public void setOccurretimes(int occurretimes) {
        this.occurretimes = occurretimes;
    }

    /**
     * Because only the leading "is" is stripped, JavaBeans introspection names this property
     * "isanniverary"; the other boolean accessors built as isIs... follow the same rule.
     */
    public boolean isIsanniverary() {
        return isanniverary;
    }

    public void setIsanniverary(boolean isanniverary) {
        this.isanniverary = isanniverary;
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

    public String getEventCoordinate() {
        return eventCoordinate;
    }

    public void setEventCoordinate(String eventCoordinate) {
        this.eventCoordinate = eventCoordinate;
    }

    public int getBirthwithoutyear() {
        return birthwithoutyear;
    }

    public void setBirthwithoutyear(int birthwithoutyear) {
        this.birthwithoutyear = birthwithoutyear;
    }

    public long getBirthdayrealdate() {
        return birthdayrealdate;
    }

    public void setBirthdayrealdate(long birthdayrealdate) {
        this.birthdayrealdate = birthdayrealdate;
    }

    public int getColorint() {
        return colorint;
    }

    public void setColorint(int colorint) {
        this.colorint = colorint;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public int getLine_numb() {
        return line_numb;
    }

    public void setLine_numb(int line_numb) {
        this.line_numb = line_numb;
    }

    public String getShowcolor() {
        return showcolor;
    }

    public void setShowcolor(String showcolor) {
        this.showcolor = showcolor;
    }

    public boolean isTaskissiopping() {
        return taskissiopping;
    }

    public void setTaskissiopping(boolean taskissiopping) {
        this.taskissiopping = taskissiopping;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public int getKuaday() {
        return kuaday;
    }

    public void setKuaday(int kuaday) {
        this.kuaday = kuaday;
    }

    public int getCalendaracess_level() {
        return calendaracess_level;
    }

    public void setCalendaracess_level(int calendaracess_level) {
        this.calendaracess_level = calendaracess_level;
    }

    public int getIs_pre() {
        return is_pre;
    }

    public void setIs_pre(int is_pre) {
        this.is_pre = is_pre;
    }

    public int getIs_next() {
        return is_next;
    }

    public void setIs_next(int is_next) {
        this.is_next = is_next;
    }

    public int getWhichcolor() {
        return whichcolor;
    }

    public void setWhichcolor(int whichcolor) {
        this.whichcolor = whichcolor;
    }

    public String getDataauserID() {
        return dataauserID;
    }

    public void setDataauserID(String dataauserID) {
        this.dataauserID = dataauserID;
    }

    public long getEventstarttime() {
        return eventstarttime;
    }

    public void setEventstarttime(long eventstarttime) {
        this.eventstarttime = eventstarttime;
    }

    public long getEventendtime() {
        return eventendtime;
    }

    public void setEventendtime(long eventendtime) {
        this.eventendtime = eventendtime;
    }


    /**
     * isbirthday is a flag of its own: it is not set from birthdayID or birthdaydate, so the flag
     * and the birthday values can disagree.
     */
    public boolean isIsbirthday() {
        return isbirthday;
    }

    public void setIsbirthday(boolean isbirthday) {
        this.isbirthday = isbirthday;
    }

    public long getInstancetime() {
        return instancetime;
    }

    public void setInstancetime(long instancetime) {
        this.instancetime = instancetime;
    }

    public String getBirthdayID() {
        return birthdayID;
    }

    public void setBirthdayID(String birthdayID) {
        this.birthdayID = birthdayID;
    }

    public String getBirthdayname() {
        return birthdayname;
    }

    public void setBirthdayname(String birthdayname) {
        this.birthdayname = birthdayname;
    }

    public String getBirthdaynofify() {
        return birthdaynofify;
    }

    public void setBirthdaynofify(String birthdaynofify) {
        this.birthdaynofify = birthdaynofify;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getBirthdaydate() {
        return birthdaydate;
    }

    public void setBirthdaydate(long birthdaydate) {
        this.birthdaydate = birthdaydate;
    }

    public String getTaskparentemail() {
        return taskparentemail;
    }

    public void setTaskparentemail(String taskparentemail) {
        this.taskparentemail = taskparentemail;
    }

    public String getTaskassignemail() {
        return taskassignemail;
    }

    public void setTaskassignemail(String taskassignemail) {
        this.taskassignemail = taskassignemail;
    }

    public String getNoteimageids() {
        return noteimageids;
    }

    public void setNoteimageids(String noteimageids) {
        this.noteimageids = noteimageids;
    }

    public String getNotepk() {
        return notepk;
    }

    public void setNotepk(String notepk) {
        this.notepk = notepk;
    }

    public int getNotecommentnum() {
        return notecommentnum;
    }

    public void setNotecommentnum(int notecommentnum) {
        this.notecommentnum = notecommentnum;
    }

    public String getNotecreateuserid() {
        return notecreateuserid;
    }

    public void setNotecreateuserid(String notecreateuserid) {
        this.notecreateuserid = notecreateuserid;
    }

    public String getNoteshareemail() {
        return noteshareemail;
    }

    public void setNoteshareemail(String noteshareemail) {
        this.noteshareemail = noteshareemail;
    }

    /**
     * This boolean is read with a get prefix rather than is. The JavaBeans Introspector accepts
     * get for booleans, so the property is still "taskisdue", but callers must use getTaskisdue
     * because no isTaskisdue accessor exists.
     */
    public boolean getTaskisdue() {
        return taskisdue;
    }

    public void setTaskisdue(boolean taskisdue) {
        this.taskisdue = taskisdue;
    }

    public int getSyncstatus() {
        return syncstatus;
    }

    public void setSyncstatus(int syncstatus) {
        this.syncstatus = syncstatus;
    }

    public String getEvent_sync_id() {
        return event_sync_id;
    }

    public void setEvent_sync_id(String event_sync_id) {
        this.event_sync_id = event_sync_id;
    }

    public String getNotifyMembers() {
        return notifyMembers;
    }

    public void setNotifyMembers(String notifyMembers) {
        this.notifyMembers = notifyMembers;
    }

    public String getWhoMembers() {
        return whoMembers;
    }

    public void setWhoMembers(String whoMembers) {
        this.whoMembers = whoMembers;
    }

    public String getAlarmsString() {
        return alarmsString;
    }

    public void setAlarmsString(String alarmsString) {
        this.alarmsString = alarmsString;
    }

    public String getCalendar_name() {
        return calendar_name;
    }

    public void setCalendar_name(String calendar_name) {
        this.calendar_name = calendar_name;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public long getDtstart() {
        return dtstart;
    }

    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
    }

    public long getDtend() {
        return dtend;
    }

    public void setDtend(long dtend) {
        this.dtend = dtend;
    }

    public int getEventstatus() {
        return eventstatus;
    }

    public void setEventstatus(int eventstatus) {
        this.eventstatus = eventstatus;
    }

    public String getTasklocalfk() {
        return tasklocalfk;
    }

    public void setTasklocalfk(String tasklocalfk) {
        this.tasklocalfk = tasklocalfk;
    }

    /**
     * isrepeat and the repeat String are set separately, so the flag can be true while repeat is
     * null, and the reverse can also happen.
     */
    public boolean isIsrepeat() {
        return isrepeat;
    }

    public void setIsrepeat(boolean isrepeat) {
        this.isrepeat = isrepeat;
    }

    public int getTaskprojectnum() {
        return taskprojectnum;
    }

    public void setTaskprojectnum(int taskprojectnum) {
        this.taskprojectnum = taskprojectnum;
    }

    public String getTasklocalpk() {
        return tasklocalpk;
    }

    public void setTasklocalpk(String tasklocalpk) {
        this.tasklocalpk = tasklocalpk;
    }

    public boolean isIsevent() {
        return isevent;
    }

    public void setIsevent(boolean isevent) {
        this.isevent = isevent;
    }

    public boolean isIstask() {
        return istask;
    }

    public void setIstask(boolean istask) {
        this.istask = istask;
    }

    public boolean isIsnote() {
        return isnote;
    }

    public void setIsnote(boolean isnote) {
        this.isnote = isnote;
    }

    public boolean isIsproject() {
        return isproject;
    }

    public void setIsproject(boolean isproject) {
        this.isproject = isproject;
    }

    public int getTaskstatus() {
        return taskstatus;
    }

    public void setTaskstatus(int taskstatus) {
        this.taskstatus = taskstatus;
    }

    public int getTaskpriority() {
        return taskpriority;
    }

    public void setTaskpriority(int taskpriority) {
        this.taskpriority = taskpriority;
    }

    public String getTaskemails() {
        return taskemails;
    }

    public void setTaskemails(String taskemails) {
        this.taskemails = taskemails;
    }

    public String getOriginalEventID() {
        return originalEventID;
    }

    public void setOriginalEventID(String originalEventID) {
        this.originalEventID = originalEventID;
    }

    public int getSharebylocal() {
        return sharebylocal;
    }

    public void setSharebylocal(int sharebylocal) {
        this.sharebylocal = sharebylocal;
    }

    public String getLocal_id() {
        return local_id;
    }

    public void setLocal_id(String local_id) {
        this.local_id = local_id;
    }

    public long getCalendar_id() {
        return calendar_id;
    }

    public void setCalendar_id(long calendar_id) {
        this.calendar_id = calendar_id;
    }

    public int getCalendar_color() {
        return calendar_color;
    }

    public void setCalendar_color(int calendar_color) {
        this.calendar_color = calendar_color;
    }

    public int getEvent_color() {
        return event_color;
    }

    public void setEvent_color(int event_color) {
        this.event_color = event_color;
    }

    public int getIslocal() {
        return islocal;
    }

    public void setIslocal(int islocal) {
        this.islocal = islocal;
    }

    /**
     * After the get prefix is stripped the rest begins in lower case, so introspection names this
     * property "eCircleID". Renaming it to getECircleID would change the derived name to
     * "ECircleID", since the Introspector keeps a name unchanged when its first two letters are
     * upper case.
     */
    public String geteCircleID() {
        return eCircleID;
    }

    public void seteCircleID(String eCircleID) {
        this.eCircleID = eCircleID;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRepeatIsAllDay() {
        return repeatIsAllDay;
    }

    public void setRepeatIsAllDay(int repeatIsAllDay) {
        this.repeatIsAllDay = repeatIsAllDay;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public int getHasDeleted() {
        return hasDeleted;
    }

    public void setHasDeleted(int hasDeleted) {
        this.hasDeleted = hasDeleted;
    }

    /**
     * lastUpdatateTime is never touched by the other setters; a caller that changes fields must
     * set it itself if it should show the change.
     */
    public long getLastUpdatateTime() {
        return lastUpdatateTime;
    }

    public void setLastUpdatateTime(long lastUpdatateTime) {
        this.lastUpdatateTime = lastUpdatateTime;
    }

    /**
     * whoEdit is likewise only what the caller stores and is not filled in by any other setter.
     */
    public String getWhoEdit() {
        return whoEdit;
    }

    public void setWhoEdit(String whoEdit) {
        this.whoEdit = whoEdit;
    }

    public long getOriginalStartTime() {
        return originalStartTime;
    }

    public void setOriginalStartTime(long originalStartTime) {
        this.originalStartTime = originalStartTime;
    }

    public long getOriginalEndTime() {
        return originalEndTime;
    }

    public void setOriginalEndTime(long originalEndTime) {
        this.originalEndTime = originalEndTime;
    }

    /**
     * repeatStartTime and repeatEndTime are stored apart from originalStartTime and
     * originalEndTime; setting one pair never changes the other.
     */
    public long getRepeatStartTime() {
        return repeatStartTime;
    }

    public void setRepeatStartTime(long repeatStartTime) {
        this.repeatStartTime = repeatStartTime;
    }

    public long getRepeatEndTime() {
        return repeatEndTime;
    }

    public void setRepeatEndTime(long repeatEndTime) {
        this.repeatEndTime = repeatEndTime;
    }

}
