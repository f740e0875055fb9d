/*
 * Converts the calendar app's records between three shapes: rows read from local SQLite cursors,
 * the in-app Dao objects, and the FamilyAllData, FamilyMember, FamilyComments and FamilyActivitys
 * records exchanged with the remote side. It also builds local ContentValues and DynamoDB update
 * entries for a single changed user setting. Reading usually runs through a set* method that walks
 * a cursor, hands each row to the matching get*cursor method and closes the cursor. The get*Dao
 * and getTable* pairs map fields one way or the other, turning 0/1 ints into Booleans, decimal
 * timestamp strings into millisecond longs by multiplying by 1000, and repeat rules into and out
 * of an RRULE line. The change*toeventdao methods flatten anniversaries, birthdays, tasks and
 * notes into EventDao objects so a single list can hold them all. No state is kept between calls;
 * apart from the cursors that get closed, only the request filled by updatedbitem and the search
 * list consumed by gettasksdaocursor are changed.
 */
package com.obrevio.famcal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.obrevio.famcal.dao.ActionDao;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.CalendarDao;
import com.obrevio.famcal.dao.ChangeEmailDao;
import com.obrevio.famcal.dao.CommentsDao;
import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.FamilyActivitys;
import com.obrevio.famcal.dao.FamilyAllData;
import com.obrevio.famcal.dao.FamilyComments;
import com.obrevio.famcal.dao.FamilyMember;
import com.obrevio.famcal.dao.FamilySubscription;
import com.obrevio.famcal.dao.FamilyToken;
import com.obrevio.famcal.dao.LocationDao;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.NoteImageDao;
import com.obrevio.famcal.dao.SearchTaskDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.helper.DateFormateHelper;

import java.util.ArrayList;

/**
 * Declares no fields and every member is static, so callers use it without an instance and calls
 * cannot affect one another through shared state.
 */
public class DaoHelper {
    /**
     * Returns a new AnnivDao with the listed fields copied one by one. syncstatus and anything
     * else not set here, such as the show date that changeanniverdaytoeventdao reads, keep
     * whatever a fresh AnnivDao starts with, so a copy loses those values.
     */
    public static AnnivDao copyanniverdao(AnnivDao tempanniverd) {
        AnnivDao anniv = new AnnivDao();
        anniv.setLastupdatetime(tempanniverd.getLastupdatetime());
        anniv.setIsdelete(tempanniverd.getIsdelete());
        anniv.setDataSpareField5(tempanniverd.getDataSpareField5());
        anniv.setDataSpareField4(tempanniverd.getDataSpareField4());
        anniv.setDataSpareField3(tempanniverd.getDataSpareField3());
        anniv.setDataSpareField2(tempanniverd.getDataSpareField2());
        anniv.setDataSpareField1(tempanniverd.getDataSpareField1());
        anniv.setCircleID(tempanniverd.getCircleID());
        anniv.setNote(tempanniverd.getNote());
        anniv.setNotify(tempanniverd.getNotify());
        anniv.setRepeat(tempanniverd.getRepeat());
        anniv.setTitle(tempanniverd.getTitle());
        anniv.setWhoMembers(tempanniverd.getWhoMembers());
        anniv.setAlerts(tempanniverd.getAlerts());
        anniv.setDataID(tempanniverd.getDataID());
        anniv.setCreateDate(tempanniverd.getCreateDate());
        anniv.setDate(tempanniverd.getDate());
        anniv.setCreateUserID(tempanniverd.getCreateUserID());
        return anniv;
    }

    /**
     * Field-by-field copy of a UserDao. whichview, showcompleted, hourformat, colorForCurUser,
     * whichlanguage and setedshowcolor, which getuserdaocursor fills from the database, are not
     * copied, so the copy holds a fresh UserDao's values for them; a new field that must survive
     * copying needs its own line here.
     */
    public static UserDao copyuserdao(UserDao temp) {
        UserDao userdao = new UserDao();
        userdao.setCircleID(temp.getCircleID());
        userdao.setCircleImg(temp.getCircleImg());
        userdao.setCircleName(temp.getCircleName());
        userdao.setDefaultAlert(temp.getDefaultAlert());
        userdao.setDefaultAllDayAlert(temp.getDefaultAllDayAlert());
        userdao.setDefaultDuration(temp.getDefaultDuration());
        userdao.setDefaultPriority(temp.getDefaultPriority());
        userdao.setExpirationDate(temp.getExpirationDate());
        userdao.setIsgold(temp.getIsgold());
        userdao.setFirstDayofWeek(temp.getFirstDayofWeek());
        userdao.setIsmonthtext(temp.isIsmonthtext());
        userdao.setIsShowLocalCal(temp.getIsShowLocalCal());
        userdao.setLastupdatetime(temp.getLastupdatetime());
        userdao.setRegister(temp.isRegister());
        userdao.setSyncstatus(temp.getSyncstatus());
        userdao.setTaskNotifiation(temp.getTaskNotifiation());
        userdao.setTaskNotificationOn(temp.getTaskNotificationOn());
        userdao.setTimePicInterval(temp.getTimePicInterval());
        userdao.setUpComingMean(temp.getUpComingMean());
        userdao.setUserEmail(temp.getUserEmail());
        userdao.setShowEmail(temp.getShowEmail());
        userdao.setUserIcon(temp.getUserIcon());
        userdao.setUserID(temp.getUserID());
        userdao.setUserName(temp.getUserName());
        userdao.setUserNewPwd(temp.getUserNewPwd());
        userdao.setUserOeder(temp.getUserOeder());
        userdao.setUserownercolor(temp.getUserownercolor());
        userdao.setUserPwd(temp.getUserPwd());
        userdao.setUserTheme(temp.getUserTheme());
        userdao.setUserVersion(temp.getUserVersion());
        userdao.setEmailnotification(temp.getEmailnotification());
        userdao.setShowweeknum(temp.getShowweeknum());
        userdao.setOtherusercolors(temp.getOtherusercolors());
        userdao.setIschildaccount(temp.getIschildaccount());
        userdao.setShownewcomments(temp.getShownewcomments());
        userdao.setShoweventendtime(temp.getShoweventendtime());
        userdao.setJointColor(temp.getJointColor());
        userdao.setUserSpareField1(temp.getUserSpareField1());
        userdao.setUserSpareField2(temp.getUserSpareField2());
        userdao.setUserSpareField3(temp.getUserSpareField3());
        userdao.setUserSpareField4(temp.getUserSpareField4());
        userdao.setUserSpareField5(temp.getUserSpareField5());
        userdao.setIsshowalert(temp.getIsshowalert());
        userdao.setIconsync(temp.getIconsync());
        userdao.setBacksync(temp.getBacksync());
        userdao.setBackupdate(temp.getBackupdate());
        userdao.setIconupdate(temp.getIconupdate());
        return userdao;
    }

    /**
     * Builds a display copy of an event. With islocal true it copies the device-calendar fields
     * (calendar id, name, access level, colours, dtstart/dtend, timezone, begin/end, sync id) and
     * keeps the source's isevent flag. Otherwise it copies the app's own sync fields (circle,
     * event id, deletion, editors, members, alarms, spare fields) and forces isevent to true.
     * Fields that belong to the other branch stay at a fresh EventDao's values.
     */
    public static EventDao getEventDao(EventDao temp, boolean islocal, long showdate) {
        EventDao eventDao = new EventDao();
        // Applied before the branch, so both kinds of copy take their start from showdate; passing
        // a different date per call gives each copy of a repeating event its own start while temp
        // stays unchanged.
        eventDao.setEventstarttime(showdate);
        if (islocal) {
            eventDao.setContent(temp.getContent());
            eventDao.setRepeat(temp.getRepeat());
            eventDao.setRepeatIsAllDay(temp.getRepeatIsAllDay());
            eventDao.setTitle(temp.getTitle());
            eventDao.setWhere(temp.getWhere());
            eventDao.setCalendaracess_level(temp.getCalendaracess_level());
            eventDao.setCalendar_color(temp.getCalendar_color());
            eventDao.setEvent_color(temp.getEvent_color());
            eventDao.setLocal_id(temp.getLocal_id());
            eventDao.setIslocal(temp.getIslocal());
            eventDao.setIsevent(temp.isIsevent());
            eventDao.setCalendar_name(temp.getCalendar_name());
            eventDao.setDtstart(temp.getDtstart());
            eventDao.setDtend(temp.getDtend());
            eventDao.setTimezone(temp.getTimezone());
            eventDao.setCalendar_id(temp.getCalendar_id());
            eventDao.setRepeatStartTime(temp.getRepeatStartTime());
            eventDao.setRepeatEndTime(temp.getRepeatEndTime());
            eventDao.setOriginalEventID(temp.getOriginalEventID());
            eventDao.setEvent_sync_id(temp.getEvent_sync_id());
            eventDao.setBegin(temp.getBegin());
            eventDao.setEnd(temp.getEnd());
            eventDao.setEventstatus(temp.getEventstatus());
        } else {
            eventDao.setContent(temp.getContent());
            eventDao.setRepeat(temp.getRepeat());
            eventDao.setRepeatIsAllDay(temp.getRepeatIsAllDay());
            eventDao.setTitle(temp.getTitle());
            eventDao.setWhere(temp.getWhere());
            eventDao.seteCircleID(temp.geteCircleID());
            eventDao.setEventID(temp.getEventID());
            eventDao.setHasDeleted(temp.getHasDeleted());
            eventDao.setLastUpdatateTime(temp.getLastUpdatateTime());
            eventDao.setWhoEdit(temp.getWhoEdit());
            // Forced rather than copied, unlike the local branch, so every copy built here counts
            // as an app event whatever temp says.
            eventDao.setIsevent(true);
            eventDao.setAlarmsString(temp.getAlarmsString());
            eventDao.setDataauserID(temp.getDataauserID());
            eventDao.setWhoMembers(temp.getWhoMembers());
            eventDao.setNotifyMembers(temp.getNotifyMembers());
            eventDao.setLocal_id(temp.getLocal_id());
            eventDao.setIslocal(temp.getIslocal());
            eventDao.setSharebylocal(temp.getSharebylocal());
            eventDao.setShowcolor(temp.getShowcolor());
            eventDao.setEventCoordinate(temp.getEventCoordinate());
            eventDao.setDataSpareField1(temp.getDataSpareField1());
            eventDao.setDataSpareField2(temp.getDataSpareField2());
            eventDao.setDataSpareField3(temp.getDataSpareField3());
            eventDao.setDataSpareField4(temp.getDataSpareField4());
            eventDao.setDataSpareField5(temp.getDataSpareField5());
        }
        return eventDao;
    }

    /**
     * Same field set as the non-local branch of the three-argument overload, but eventstarttime is
     * not set, so it keeps a fresh EventDao's value.
     */
    public static EventDao getEventDao(EventDao temp) {
        EventDao eventDao = new EventDao();
        eventDao.setContent(temp.getContent());
        eventDao.setRepeat(temp.getRepeat());
        eventDao.setRepeatIsAllDay(temp.getRepeatIsAllDay());
        eventDao.setTitle(temp.getTitle());
        eventDao.setWhere(temp.getWhere());
        eventDao.seteCircleID(temp.geteCircleID());
        eventDao.setEventID(temp.getEventID());
        eventDao.setHasDeleted(temp.getHasDeleted());
        eventDao.setLastUpdatateTime(temp.getLastUpdatateTime());
        eventDao.setWhoEdit(temp.getWhoEdit());
        eventDao.setIsevent(true);
        eventDao.setAlarmsString(temp.getAlarmsString());
        eventDao.setDataauserID(temp.getDataauserID());
        eventDao.setWhoMembers(temp.getWhoMembers());
        eventDao.setNotifyMembers(temp.getNotifyMembers());
        eventDao.setLocal_id(temp.getLocal_id());
        eventDao.setIslocal(temp.getIslocal());
        eventDao.setSharebylocal(temp.getSharebylocal());
        eventDao.setShowcolor(temp.getShowcolor());
        eventDao.setEventCoordinate(temp.getEventCoordinate());
        eventDao.setDataSpareField1(temp.getDataSpareField1());
        eventDao.setDataSpareField2(temp.getDataSpareField2());
        eventDao.setDataSpareField3(temp.getDataSpareField3());
        eventDao.setDataSpareField4(temp.getDataSpareField4());
        eventDao.setDataSpareField5(temp.getDataSpareField5());
        return eventDao;
    }

    /**
     * Reads the user row at the cursor's current position without moving it, so the caller
     * positions the cursor first, as setuserdao does with moveToNext. Each value is fetched by
     * column name; getColumnIndex returns -1 for a name the query did not select, and reading
     * index -1 fails, so the query must include every column named here.
     */
    public static UserDao getuserdaocursor(Cursor cursor) {
        UserDao userdaos = new UserDao();
        userdaos.setCircleID(cursor.getString(cursor.getColumnIndex("circleID")));
        userdaos.setUserEmail(cursor.getString(cursor.getColumnIndex("userEmail")));
        userdaos.setUserIcon(cursor.getString(cursor.getColumnIndex("userIcon")));
        // Integer flag columns are read as true only when exactly 1; 0 or any other value gives
        // false. Every boolean column read in this class follows the same rule.
        if (cursor.getInt(cursor.getColumnIndex("isMonthText")) == 1) {
            userdaos.setIsmonthtext(true);
        } else {
            userdaos.setIsmonthtext(false);
        }
        userdaos.setUserownercolor(cursor.getInt(cursor.getColumnIndex("userOwnColor")));
        userdaos.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        userdaos.setUserPwd(cursor.getString(cursor.getColumnIndex("userPwd")));
        userdaos.setUserNewPwd(cursor.getString(cursor.getColumnIndex("userNewPwd")));
        userdaos.setUserTheme(cursor.getInt(cursor.getColumnIndex("userTheme")));
        userdaos.setIsShowLocalCal(cursor.getInt(cursor.getColumnIndex("isShowLocalCal")));
        userdaos.setFirstDayofWeek(cursor.getInt(cursor.getColumnIndex("firstDayofWeek")));
        userdaos.setDefaultDuration(cursor.getInt(cursor.getColumnIndex("defaultDuration")));
        userdaos.setDefaultAlert(cursor.getInt(cursor.getColumnIndex("defaultAlert")));
        userdaos.setDefaultAllDayAlert(cursor.getInt(cursor
                .getColumnIndex("defaultAllDayAlert")));
        userdaos.setDefaultPriority(cursor.getInt(cursor
                .getColumnIndex("defaultPriority")));
        userdaos.setTaskNotifiation(cursor.getLong(cursor
                .getColumnIndex("taskNotification")));
        userdaos.setTimePicInterval(cursor.getInt(cursor
                .getColumnIndex("timePicInterval")));
        userdaos.setUpComingMean(cursor.getInt(cursor.getColumnIndex("upComingmean")));
        userdaos.setCircleName(cursor.getString(cursor.getColumnIndex("circleName")));
        userdaos.setCircleImg(cursor.getString(cursor.getColumnIndex("circleImg")));
        if (cursor.getInt(cursor.getColumnIndex("isRegister")) == 1) {
            userdaos.setRegister(true);
        } else {
            userdaos.setRegister(false);
        }
        userdaos.setTaskNotificationOn(cursor.getInt(cursor
                .getColumnIndex("taskNotificationOn")));
        userdaos.setSyncstatus(cursor.getInt(cursor.getColumnIndex("syncstatus")));
        userdaos.setExpirationDate(cursor.getLong(cursor
                .getColumnIndex("expirationDate")));
        userdaos.setUserVersion(cursor.getString(cursor.getColumnIndex("userVersion")));
        userdaos.setUserOeder(cursor.getInt(cursor.getColumnIndex("userOrder")));
        userdaos.setWhichview(cursor.getInt(cursor.getColumnIndex("whichview")));
        userdaos.setShowcompleted(cursor.getInt(cursor.getColumnIndex("showcompleted")));
        userdaos.setHourformat(cursor.getInt(cursor.getColumnIndex("hourformat")));
        userdaos.setEmailnotification(cursor.getInt(cursor
                .getColumnIndex("emailNotification")));
        userdaos.setIschildaccount(cursor.getInt(cursor
                .getColumnIndex("ischildaccount")));
        userdaos.setShowweeknum(cursor.getInt(cursor.getColumnIndex("showweeknum")));
        userdaos.setOtherusercolors(cursor.getString(cursor
                .getColumnIndex("otherusercolors")));
        userdaos.setColorForCurUser(cursor.getInt(cursor
                .getColumnIndex("colorForCurUser")));
        userdaos.setShowEmail(cursor.getString(cursor.getColumnIndex("showEmail")));
        userdaos.setShownewcomments(cursor.getInt(cursor
                .getColumnIndex("shownewcomments")));
        userdaos.setShoweventendtime(cursor.getInt(cursor
                .getColumnIndex("showendtime")));
        userdaos.setWhichlanguage(cursor.getInt(cursor
                .getColumnIndex("whichlanguage")));
        userdaos.setJointColor(cursor.getInt(cursor.getColumnIndex("jointColor")));
        userdaos.setUserSpareField1(cursor.getString(cursor.getColumnIndex("userSpareField1")));
        userdaos.setUserSpareField2(cursor.getString(cursor.getColumnIndex("userSpareField2")));
        userdaos.setUserSpareField3(cursor.getString(cursor.getColumnIndex("userSpareField3")));
        userdaos.setUserSpareField4(cursor.getString(cursor.getColumnIndex("userSpareField4")));
        userdaos.setUserSpareField5(cursor.getString(cursor.getColumnIndex("userSpareField5")));
        userdaos.setIconsync(cursor.getInt(cursor.getColumnIndex("iconsyncstatus")));
        userdaos.setBacksync(cursor.getInt(cursor.getColumnIndex("backgroundsyncstatus")));
        userdaos.setIconupdate(cursor.getInt(cursor.getColumnIndex("iconneedupdate")));
        userdaos.setBackupdate(cursor.getInt(cursor.getColumnIndex("backgroundneedupdate")));
        userdaos.setIsshowalert(cursor.getInt(cursor.getColumnIndex("isshowalert")));
        userdaos.setIsgold(cursor.getInt(cursor.getColumnIndex("isgold")));
        // A null or empty showEmail falls back to the account email, e.g. userEmail "a" with
        // showEmail "" leaves showEmail "a"; it stays blank only when userEmail is blank too.
        if (userdaos.getShowEmail() == null || userdaos.getShowEmail().equals("")) {
            userdaos.setShowEmail(userdaos.getUserEmail());
        }

        // userID is read from the userEmail column, so after loading both fields hold the same
        // string.
        userdaos.setUserID(cursor.getString(cursor.getColumnIndex("userEmail")));
        // The shown colour starts as the user's own colour; it is derived here, not read from a
        // column.
        userdaos.setSetedshowcolor(userdaos.getUserownercolor());
        return userdaos;
    }

    /**
     * Maps one row of the app's event table at the current position; like the other get*cursor
     * readers it neither moves nor closes the cursor.
     */
    public static EventDao geteventdaocursor(Cursor cursor) {
        EventDao eventdaos = new EventDao();
        eventdaos.seteCircleID(cursor.getString(cursor.getColumnIndex("eCircleID")));
        eventdaos.setEventID(cursor.getString(cursor.getColumnIndex("eventID")));
        eventdaos.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        eventdaos.setWhere(cursor.getString(cursor.getColumnIndex("ewhere")));
        eventdaos.setWhoEdit(cursor.getString(cursor.getColumnIndex("whoEdit")));
        eventdaos.setContent(cursor.getString(cursor.getColumnIndex("content")));
        eventdaos.setOriginalStartTime(cursor.getLong(cursor
                .getColumnIndex("originalStartTime")));
        eventdaos.setOriginalEndTime(cursor.getLong(cursor
                .getColumnIndex("originalEndTime")));
        eventdaos.setOriginalEventID(cursor.getString(cursor
                .getColumnIndex("originalEventID")));
        eventdaos.setRepeatIsAllDay(cursor.getInt(cursor
                .getColumnIndex("repeatIsAllDay")));
        eventdaos.setRepeat(cursor.getString(cursor.getColumnIndex("repeat")));
        eventdaos.setSharebylocal(cursor.getInt(cursor.getColumnIndex("sharebylocal")));
        eventdaos.setRepeatStartTime(cursor.getLong(cursor
                .getColumnIndex("repeatStartTime")));
        eventdaos.setRepeatEndTime(cursor.getLong(cursor
                .getColumnIndex("repeatEndTime")));
        eventdaos.setHasDeleted(cursor.getInt(cursor.getColumnIndex("hasDeleted")));
        eventdaos.setAlarmsString(cursor.getString(cursor.getColumnIndex("alarmsString")));
        eventdaos.setSyncstatus(cursor.getInt(cursor.getColumnIndex("syncstatus")));
        eventdaos.setLastUpdatateTime(cursor.getLong(cursor
                .getColumnIndex("lastUpdateTime")));
        eventdaos.setNotifyMembers(cursor.getString(cursor
                .getColumnIndex("notifyMembers")));
        eventdaos.setDataauserID(cursor.getString(cursor.getColumnIndex("dataUserID")));
        eventdaos.setWhoMembers(cursor.getString(cursor.getColumnIndex("whoMembers")));
        // The GUID column feeds local_id, the field geteventtable sends as the remote EK event ID
        // when it is neither null nor the text "null".
        eventdaos.setLocal_id(cursor.getString(cursor.getColumnIndex("GUID")));
        eventdaos.setShowcolor(cursor.getString(cursor.getColumnIndex("showColor")));
        eventdaos.setEventCoordinate(cursor.getString(cursor
                .getColumnIndex("eventCoordinate")));
        eventdaos.setDataSpareField1(cursor.getString(cursor
                .getColumnIndex("dataSpareField1")));
        eventdaos.setDataSpareField2(cursor.getString(cursor
                .getColumnIndex("dataSpareField2")));
        eventdaos.setDataSpareField3(cursor.getString(cursor
                .getColumnIndex("dataSpareField3")));
        eventdaos.setDataSpareField4(cursor.getString(cursor
                .getColumnIndex("dataSpareField4")));
        eventdaos.setDataSpareField5(cursor.getString(cursor
                .getColumnIndex("dataSpareField5")));
        // Every row read here is flagged as an app event (islocal 0, isevent true), which sets
        // these objects apart from the device-calendar copies made by the islocal branch of
        // getEventDao.
        eventdaos.setIslocal(0);
        eventdaos.setIsevent(true);

        return eventdaos;
    }

    /**
     * Same loop as settaskdao: each remaining row goes through gettaskdaocursor, the cursor is
     * closed afterwards, and a null cursor yields an empty list. The loop starts with moveToNext,
     * so the cursor must be positioned before its first row or the rows up to the current one are
     * skipped.
     */
    public static ArrayList<TaskDao> setsearchtaskdao(Cursor cursor) {
        ArrayList<TaskDao> taskdaos = new ArrayList<TaskDao>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TaskDao taskDao = gettaskdaocursor(cursor);
                taskdaos.add(taskDao);
            }
            cursor.close();
        }

        return taskdaos;
    }

    /**
     * Turns a search result into an ordered task list plus a row count. Each row carries two task
     * records: the one at the looked-up column indexes is flagged with setIsparenttask(true) and
     * added first, followed when needed by the task its FK names from searchtask, then the record
     * tempcolumnCount columns earlier. cursorkeys holds every local PK already added or looked up,
     * so a task met in several rows appears once. The cursor starts at its first row and is not
     * closed here.
     */
    public static SearchTaskDao gettasksdaocursor(Cursor cursor, ArrayList<TaskDao> searchtask) {
        SearchTaskDao searchtasks = new SearchTaskDao();
        // Raw list of PK strings; contains() compares with equals, so repeats across rows are
        // caught, at a linear cost per lookup.
        ArrayList cursorkeys = new ArrayList();
        ArrayList<TaskDao> cursorTask = new ArrayList<TaskDao>();
        // Counts rows that reach the second record; rows that leave through the continue below are
        // not counted.
        int size = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column indexes are resolved once before the loop because every row shares the
                // same layout.
                int columnCount = cursor.getColumnCount();
                // each row holds two task records side by side; the second sits half the columns away
                int tempcolumnCount = columnCount / 2;
                // Each name resolves to one index; the second record's matching column is taken to
                // sit tempcolumnCount before it. With 40 columns, half is 20, so a tpTitle index
                // of 23 also reads column 3 for the second record.
                int tpCircleIDindex = cursor.getColumnIndex("tpCircleID");
                int tpLocalPKindex = cursor.getColumnIndex("tpLocakPK");
                int tpLocalFKindex = cursor.getColumnIndex("tpLocalFK");
                int tpTitleindex = cursor.getColumnIndex("tpTitle");
                int tpNewPriorityindex = cursor.getColumnIndex("tpNewPriority");
                int whoEditindex = cursor.getColumnIndex("whoEdit");
                int isdeleteindex = cursor.getColumnIndex("isDelete");
                int tpRecordDateindex = cursor.getColumnIndex("tpRecordDate");
                int tpStatusindex = cursor.getColumnIndex("tpStatus");
                int tpIsListindex = cursor.getColumnIndex("tpIsList");
                int isShowListindex = cursor.getColumnIndex("isshowlist");
                int tpListSortNumberindex = cursor.getColumnIndex("tpListSortNumber");
                int syncstatusindex = cursor.getColumnIndex("syncstatus");
                int tpLastUpdateTimeindex = cursor.getColumnIndex("tpLastUpdateTime");
                int tpAssignToEmailsindex = cursor.getColumnIndex("tpAssignToEmails");
                int daspare1 = cursor.getColumnIndex("dataSpareField1");
                int daspare2 = cursor.getColumnIndex("dataSpareField2");
                int daspare3 = cursor.getColumnIndex("dataSpareField3");
                int daspare4 = cursor.getColumnIndex("dataSpareField4");
                int daspare5 = cursor.getColumnIndex("dataSpareField5");

                // do/while so the row already selected by moveToFirst is handled before moveToNext
                // is tried.
                do {
                    String tpLocalPK = cursor.getString(tpLocalPKindex);
                    // A PK already in cursorkeys, whether added earlier or recorded as a looked-up
                    // FK, skips the whole first record including its parent lookup.
                    if (!cursorkeys.contains(tpLocalPK)) {
                        cursorkeys.add(tpLocalPK);
                        // Only a subset of task columns is filled (no due date, project, repeat,
                        // alert, note, project sort, show-completed or share emails), so these
                        // objects carry less than those from gettaskdaocursor.
                        TaskDao taskdaos = new TaskDao();
                        taskdaos.setIsparenttask(true);
                        taskdaos.setTpCircleID(cursor.getString(tpCircleIDindex));
                        taskdaos.setTpLocalPK(tpLocalPK);
                        taskdaos.setTpLocalFK(cursor.getString(tpLocalFKindex));
                        taskdaos.setTpTitle(cursor.getString(tpTitleindex));
                        taskdaos.setTpNewPriority(cursor.getInt(tpNewPriorityindex));
                        taskdaos.setWhoEdit(cursor.getString(whoEditindex));
                        if (cursor.getInt(isdeleteindex) == 1) {
                            taskdaos.setDelete(true);
                        } else {
                            taskdaos.setDelete(false);
                        }
                        taskdaos.setTpRecordDate(cursor.getLong(tpRecordDateindex));
                        taskdaos.setTpStatus(cursor.getInt(tpStatusindex));
                        if (cursor.getInt(tpIsListindex) == 1) {
                            taskdaos.setTpIsList(true);
                        } else {
                            taskdaos.setTpIsList(false);
                        }
                        taskdaos.setIsshowlist(cursor.getInt(isShowListindex));
                        taskdaos.setTpListSortNumber(cursor.getInt(tpListSortNumberindex));
                        taskdaos.setSyncstatus(cursor.getInt(syncstatusindex));
                        taskdaos.setLastUpdateTime(cursor.getLong(tpLastUpdateTimeindex));
                        taskdaos.setTpAssignToEmails(cursor.getString(tpAssignToEmailsindex));

                        taskdaos.setDataSpareField1(cursor.getString(daspare1));
                        taskdaos.setDataSpareField2(cursor.getString(daspare2));
                        taskdaos.setDataSpareField3(cursor.getString(daspare3));
                        taskdaos.setDataSpareField4(cursor.getString(daspare4));
                        taskdaos.setDataSpareField5(cursor.getString(daspare5));

                        cursorTask.add(taskdaos);
                        // List tasks are not matched to another task; only non-list tasks look for
                        // the task their FK names.
                        if (!taskdaos.isTpIsList()) {
                            // An FK already in cursorkeys was handled before, either added or
                            // already searched for, so no second scan happens.
                            if (!cursorkeys.contains(taskdaos.getTpLocalFK())) {
                                boolean notfindfather = true;
                                // Linear scan of the caller's list; the first task whose PK equals
                                // the FK is appended right after this one and removed from
                                // searchtask, so the caller's list shrinks and that task cannot be
                                // added twice.
                                for (int j = 0; j < searchtask.size(); j++) {
                                    if (searchtask.get(j).getTpLocalPK().equals(taskdaos.getTpLocalFK())) {
                                        cursorTask.add(searchtask.get(j));
                                        searchtask.remove(j);
                                        notfindfather = false;
                                        break;
                                    }
                                }
                                // The FK is recorded even when nothing matched, so later rows
                                // naming the same FK skip the scan, and a later record whose own
                                // PK equals this FK is skipped as a duplicate.
                                cursorkeys.add(taskdaos.getTpLocalFK());
                                // Inside a do/while, continue jumps straight to moveToNext, so
                                // when no match is found this row's second record is never read
                                // and size is not incremented. A row whose first task names an FK
                                // absent from searchtask therefore adds one task and leaves size
                                // unchanged.
                                if (notfindfather) {
                                    continue;
                                }
                            }

                        }
                    }


                    // Second record of the row, read tempcolumnCount columns before each looked-up
                    // index; it is not flagged with setIsparenttask and is deduplicated by PK the
                    // same way.
                    String tpLocalPK1 = cursor.getString(tpLocalPKindex - tempcolumnCount);
                    // Incremented before the duplicate check, so size counts rows reaching this
                    // point, not distinct tasks added.
                    size++;
                    if (!cursorkeys.contains(tpLocalPK1)) {
                        cursorkeys.add(tpLocalPK1);
                        TaskDao taskdaos = new TaskDao();
                        taskdaos.setTpCircleID(cursor.getString(tpCircleIDindex - tempcolumnCount));
                        taskdaos.setTpLocalPK(tpLocalPK1);
                        taskdaos.setTpLocalFK(cursor.getString(tpLocalFKindex - tempcolumnCount));
                        taskdaos.setTpTitle(cursor.getString(tpTitleindex - tempcolumnCount));
                        taskdaos.setTpNewPriority(cursor.getInt(tpNewPriorityindex - tempcolumnCount));
                        taskdaos.setWhoEdit(cursor.getString(whoEditindex - tempcolumnCount));
                        if (cursor.getInt(isdeleteindex - tempcolumnCount) == 1) {
                            taskdaos.setDelete(true);
                        } else {
                            taskdaos.setDelete(false);
                        }
                        taskdaos.setTpRecordDate(cursor.getLong(tpRecordDateindex - tempcolumnCount));
                        taskdaos.setTpStatus(cursor.getInt(tpStatusindex - tempcolumnCount));
                        if (cursor.getInt(tpIsListindex - tempcolumnCount) == 1) {
                            taskdaos.setTpIsList(true);
                        } else {
                            taskdaos.setTpIsList(false);
                        }

                        taskdaos.setIsshowlist(cursor.getInt(isShowListindex - tempcolumnCount));
                        taskdaos.setTpListSortNumber(cursor.getInt(tpListSortNumberindex - tempcolumnCount));
                        taskdaos.setSyncstatus(cursor.getInt(syncstatusindex - tempcolumnCount));
                        taskdaos.setLastUpdateTime(cursor.getLong(tpLastUpdateTimeindex - tempcolumnCount));
                        taskdaos.setTpAssignToEmails(cursor.getString(tpAssignToEmailsindex - tempcolumnCount));

                        taskdaos.setDataSpareField1(cursor.getString(daspare1 - tempcolumnCount));
                        taskdaos.setDataSpareField2(cursor.getString(daspare2 - tempcolumnCount));
                        taskdaos.setDataSpareField3(cursor.getString(daspare3 - tempcolumnCount));
                        taskdaos.setDataSpareField4(cursor.getString(daspare4 - tempcolumnCount));
                        taskdaos.setDataSpareField5(cursor.getString(daspare5 - tempcolumnCount));
                        cursorTask.add(taskdaos);
                    }
                } while (cursor.moveToNext());
            }


        }
        // numsize is the row count from above and can differ from the list size; a row that adds a
        // task, the task its FK names and a new second record adds three tasks but counts once.
        searchtasks.setNumsize(size);

        searchtasks.setTaskDaos(cursorTask);
        return searchtasks;
    }

    /**
     * Reads the full task row at the current position, including the due date, project, repeat,
     * alert, note and share columns that the search reader leaves out.
     */
    public static TaskDao gettaskdaocursor(Cursor cursor) {
        TaskDao taskdaos = new TaskDao();
        String tpShareEmails = cursor.getString(cursor.getColumnIndex("tpShareEmails"));
        taskdaos.setTpCircleID(cursor.getString(cursor.getColumnIndex("tpCircleID")));
        taskdaos.setTpLocalPK(cursor.getString(cursor.getColumnIndex("tpLocakPK")));
        taskdaos.setTpLocalFK(cursor.getString(cursor.getColumnIndex("tpLocalFK")));
        taskdaos.setTpTitle(cursor.getString(cursor.getColumnIndex("tpTitle")));
        // A null title is replaced by "", so tasks read here never carry a null title; every other
        // string column is copied as read, null included.
        if (taskdaos.getTpTitle() == null) {
            taskdaos.setTpTitle("");
        }
        if (cursor.getInt(cursor.getColumnIndex("tpDueDateNo")) == 1) {
            taskdaos.setTpDueDateNo(true);
        } else {
            taskdaos.setTpDueDateNo(false);
        }
        taskdaos.setTpDueDate(cursor.getLong(cursor.getColumnIndex("tpDueDate")));
        if (cursor.getInt(cursor.getColumnIndex("tpIsProject")) == 1) {
            taskdaos.setTpIsProject(true);
        } else {
            taskdaos.setTpIsProject(false);
        }
        taskdaos.setTpNewPriority(cursor.getInt(cursor.getColumnIndex("tpNewPriority")));
        if (cursor.getInt(cursor.getColumnIndex("tpRepeat")) == 1) {
            taskdaos.setTpRepeat(true);
        } else {
            taskdaos.setTpRepeat(false);
        }
        taskdaos.setTpRepeatCycle(cursor.getInt(cursor.getColumnIndex("tpRepeatCycle")));
        taskdaos.setTpRepeatType(cursor.getInt(cursor.getColumnIndex("tpRepeatType")));
        if (cursor.getInt(cursor.getColumnIndex("tpAlert")) == 1) {
            taskdaos.setTpAlert(true);
        } else {
            taskdaos.setTpAlert(false);
        }
        taskdaos.setTpAlertTime(cursor.getLong(cursor.getColumnIndex("tpAlertTime")));
        taskdaos.setWhoEdit(cursor.getString(cursor.getColumnIndex("whoEdit")));
        taskdaos.setTpNote(cursor.getString(cursor.getColumnIndex("tpNote")));
        if (cursor.getInt(cursor.getColumnIndex("isDelete")) == 1) {
            taskdaos.setDelete(true);
        } else {
            taskdaos.setDelete(false);
        }
        taskdaos.setTpRecordDate(cursor.getLong(cursor.getColumnIndex("tpRecordDate")));
        taskdaos.setTpStatus(cursor.getInt(cursor.getColumnIndex("tpStatus")));
        if (cursor.getInt(cursor.getColumnIndex("tpIsList")) == 1) {
            taskdaos.setTpIsList(true);
        } else {
            taskdaos.setTpIsList(false);
        }
        taskdaos.setIsshowlist(cursor.getInt(cursor.getColumnIndex("isshowlist")));
        taskdaos.setTpListSortNumber(cursor.getInt(cursor.getColumnIndex("tpListSortNumber")));
        taskdaos.setTpProjectSortType(cursor.getInt(cursor.getColumnIndex("tpProjectSortType")));
        if (cursor.getInt(cursor.getColumnIndex("tpShowCompleted")) == 1) {
            taskdaos.setTpShowCompleted(true);
        } else {
            taskdaos.setTpShowCompleted(false);
        }
        taskdaos.setTpShareEmails(cursor.getString(cursor.getColumnIndex("tpShareEmails")));
        taskdaos.setSyncstatus(cursor.getInt(cursor.getColumnIndex("syncstatus")));
        taskdaos.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("tpLastUpdateTime")));
        taskdaos.setTpAssignToEmails(cursor.getString(cursor.getColumnIndex("tpAssignToEmails")));

        taskdaos.setDataSpareField1(cursor.getString(cursor.getColumnIndex("dataSpareField1")));
        taskdaos.setDataSpareField2(cursor.getString(cursor.getColumnIndex("dataSpareField2")));
        taskdaos.setDataSpareField3(cursor.getString(cursor.getColumnIndex("dataSpareField3")));
        taskdaos.setDataSpareField4(cursor.getString(cursor.getColumnIndex("dataSpareField4")));
        taskdaos.setDataSpareField5(cursor.getString(cursor.getColumnIndex("dataSpareField5")));
        return taskdaos;
    }

    /**
     * Maps one note row; commentnum is not read here and gets a value only in setnotedaos.
     */
    public static NoteDao getnotedaocursor(Cursor cursor) {
        NoteDao notedaos = new NoteDao();
        notedaos.setnCircleID(cursor.getString(cursor.getColumnIndex("nCircleID")));
        notedaos.setnLocalPK(cursor.getString(cursor.getColumnIndex("nLocalPK")));
        notedaos.setnDate(cursor.getLong(cursor.getColumnIndex("nDate")));
        notedaos.setnContentHtml(cursor.getString(cursor.getColumnIndex("nContentHtml")));
        notedaos.setnRecordDate(cursor.getLong(cursor.getColumnIndex("nRecordDate")));
        notedaos.setnCreateUserId(cursor.getString(cursor.getColumnIndex("nCreateUserId")));
        notedaos.setnShareUsers(cursor.getString(cursor.getColumnIndex("nShareUsers")));
        notedaos.setIsDelete(cursor.getInt(cursor.getColumnIndex("isDelete")));
        notedaos.setnLastUpdateTime(cursor.getLong(cursor.getColumnIndex("nLastUpdateTime")));
        // Column and field names differ here (nlastcommentssynctime feeds commentlastsynctime, and
        // nnoteimageids below feeds noteimageids), so tracing a value means searching by the
        // column name.
        notedaos.setCommentlastsynctime(cursor.getLong(cursor.getColumnIndex("nlastcommentssynctime")));
        notedaos.setNoteimageids(cursor.getString(cursor.getColumnIndex("nnoteimageids")));
        notedaos.setDataSpareField1(cursor.getString(cursor.getColumnIndex("dataSpareField1")));
        notedaos.setDataSpareField2(cursor.getString(cursor.getColumnIndex("dataSpareField2")));
        notedaos.setDataSpareField3(cursor.getString(cursor.getColumnIndex("dataSpareField3")));
        notedaos.setDataSpareField4(cursor.getString(cursor.getColumnIndex("dataSpareField4")));
        notedaos.setDataSpareField5(cursor.getString(cursor.getColumnIndex("dataSpareField5")));
        return notedaos;
    }

    /**
     * Maps one contacts row; people and groups share the table, with isgroup 1 marking a group,
     * the flag that getTableBirthdayAndContact turns into data type 5 and getContactsDao derives
     * from type 5.
     */
    public static ContactsDao getcontactdaocursor(Cursor cursor) {
        ContactsDao contactsdaos = new ContactsDao();
        contactsdaos.setContactID(cursor.getString(cursor.getColumnIndex("contactID")));
        contactsdaos.setPersonAddresses(cursor.getString(cursor.getColumnIndex("personAddresses")));
        contactsdaos.setIsgroup(cursor.getInt(cursor.getColumnIndex("isgroup")));
        contactsdaos.setCircleID(cursor.getString(cursor.getColumnIndex("circleID")));
        contactsdaos.setPersonCompany(cursor.getString(cursor.getColumnIndex("personCompany")));
        contactsdaos.setCreateDate(cursor.getLong(cursor.getColumnIndex("createDate")));
        contactsdaos.setPersonEmail(cursor.getString(cursor.getColumnIndex("personEmail")));
        contactsdaos.setPersomFirstName(cursor.getString(cursor.getColumnIndex("persomFirstName")));
        contactsdaos.setGroupID(cursor.getString(cursor.getColumnIndex("groupID")));
        contactsdaos.setPersonLastName(cursor.getString(cursor.getColumnIndex("personLastName")));
        contactsdaos.setPersonMiddleName(cursor.getString(cursor.getColumnIndex("presonMiddleName")));
        contactsdaos.setPersonName(cursor.getString(cursor.getColumnIndex("personName")));
        contactsdaos.setPesonNote(cursor.getString(cursor.getColumnIndex("pesonNote")));
        contactsdaos.setPresonPhones(cursor.getString(cursor.getColumnIndex("presonPhones")));
        contactsdaos.setIsDelete(cursor.getInt(cursor.getColumnIndex("isDelete")));
        contactsdaos.setLocalID(cursor.getString(cursor.getColumnIndex("localID")));
        contactsdaos.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("lastUpdateTime")));
        contactsdaos.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
        contactsdaos.setGroupsortnumber(cursor.getInt(cursor.getColumnIndex("groupsortnumber")));
        contactsdaos.setSyncstatus(cursor.getInt(cursor.getColumnIndex("syncstatus")));
        contactsdaos.setPersonImageData(cursor.getString(cursor.getColumnIndex("personImageData")));
        contactsdaos.setPersonCoordinate(cursor.getString(cursor
                .getColumnIndex("personCoordinate")));
        contactsdaos.setDataSpareField1(cursor.getString(cursor.getColumnIndex("dataSpareField1")));
        contactsdaos.setDataSpareField2(cursor.getString(cursor.getColumnIndex("dataSpareField2")));
        contactsdaos.setDataSpareField3(cursor.getString(cursor.getColumnIndex("dataSpareField3")));
        contactsdaos.setDataSpareField4(cursor.getString(cursor.getColumnIndex("dataSpareField4")));
        contactsdaos.setDataSpareField5(cursor.getString(cursor.getColumnIndex("dataSpareField5")));
        return contactsdaos;
    }

    /**
     * Maps one birthday row; withoutyear stays an int flag here and becomes a Boolean only in
     * getTableBirthdayAndContact.
     */
    public static BirthdayDao getbirthdaydaocursor(Cursor cursor) {
        BirthdayDao birthdaydaos = new BirthdayDao();
        birthdaydaos.setCircleID(cursor.getString(cursor.getColumnIndex("circleID")));
        birthdaydaos.setBirthdayID(cursor.getString(cursor.getColumnIndex("birthdayID")));
        birthdaydaos.setAlert(cursor.getString(cursor.getColumnIndex("alert")));
        birthdaydaos.setBirthdayName(cursor.getString(cursor.getColumnIndex("birthdayName")));
        birthdaydaos.setBirthdayNote(cursor.getString(cursor.getColumnIndex("birthdayNote")));
        birthdaydaos.setBirthdayNotify(cursor.getString(cursor.getColumnIndex("birthdayNotify")));
        birthdaydaos.setIsDelete(cursor.getInt(cursor.getColumnIndex("isDelete")));
        birthdaydaos.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("lastUpdateTime")));
        birthdaydaos.setBirthdayDate(cursor.getLong(cursor.getColumnIndex("birthdayDate")));
        birthdaydaos.setSyncstatus(cursor.getInt(cursor.getColumnIndex("syncstatus")));
        birthdaydaos.setCreateDate(cursor.getLong(cursor.getColumnIndex("createDate")));
        birthdaydaos.setWithoutyear(cursor.getInt(cursor.getColumnIndex("withoutyear")));
        birthdaydaos.setDataSpareField1(cursor.getString(cursor.getColumnIndex("dataSpareField1")));
        birthdaydaos.setDataSpareField2(cursor.getString(cursor.getColumnIndex("dataSpareField2")));
        birthdaydaos.setDataSpareField3(cursor.getString(cursor.getColumnIndex("dataSpareField3")));
        birthdaydaos.setDataSpareField4(cursor.getString(cursor.getColumnIndex("dataSpareField4")));
        birthdaydaos.setDataSpareField5(cursor.getString(cursor.getColumnIndex("dataSpareField5")));
        return birthdaydaos;
    }

    /**
     * Maps one anniversary row; this table's deletion column is lower-case isdelete, while the
     * task, note, contact and birthday readers use isDelete.
     */
    public static AnnivDao getanniverdao(Cursor cursor) {
        AnnivDao anniverdaos = new AnnivDao();

        anniverdaos.setCreateUserID(cursor.getString(cursor.getColumnIndex("createUserID")));
        anniverdaos.setLastupdatetime(cursor.getLong(cursor.getColumnIndex("lastupdatetime")));
        anniverdaos.setCreateDate(cursor.getLong(cursor.getColumnIndex("createDate")));
        anniverdaos.setSyncstatus(cursor.getInt(cursor.getColumnIndex("syncstatus")));
        anniverdaos.setDataID(cursor.getString(cursor.getColumnIndex("dataID")));
        anniverdaos.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        anniverdaos.setAlerts(cursor.getString(cursor.getColumnIndex("alerts")));
        anniverdaos.setWhoMembers(cursor.getString(cursor.getColumnIndex("whoMembers")));
        anniverdaos.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        anniverdaos.setRepeat(cursor.getString(cursor.getColumnIndex("repeat")));
        anniverdaos.setNotify(cursor.getString(cursor.getColumnIndex("notify")));
        anniverdaos.setNote(cursor.getString(cursor.getColumnIndex("note")));
        anniverdaos.setIsdelete(cursor.getInt(cursor.getColumnIndex("isdelete")));
        anniverdaos.setCircleID(cursor.getString(cursor.getColumnIndex("circleID")));
        anniverdaos.setDataSpareField1(cursor.getString(cursor.getColumnIndex("dataSpareField1")));
        anniverdaos.setDataSpareField2(cursor.getString(cursor.getColumnIndex("dataSpareField2")));
        anniverdaos.setDataSpareField3(cursor.getString(cursor.getColumnIndex("dataSpareField3")));
        anniverdaos.setDataSpareField4(cursor.getString(cursor.getColumnIndex("dataSpareField4")));
        anniverdaos.setDataSpareField5(cursor.getString(cursor.getColumnIndex("dataSpareField5")));
        return anniverdaos;
    }

    /**
     * Maps one comment row; the deletion flag and sync status stay ints, and getTableComments
     * turns the flag into a Boolean when sending.
     */
    public static CommentsDao getcommentdaocursor(Cursor cursor) {
        CommentsDao comment = new CommentsDao();
        comment.setCommentFamilyID(cursor.getString(cursor
                .getColumnIndex("commentFamilyID")));
        comment.setCommentContent(cursor.getString(cursor
                .getColumnIndex("commentContent")));
        comment.setCommentSyncDate(cursor.getLong(cursor
                .getColumnIndex("commentSyncDate")));
        comment.setCommentID(cursor.getString(cursor.getColumnIndex("commentID")));
        comment.setCommentIndex(cursor.getInt(cursor.getColumnIndex("commentIndex")));
        comment.setMemoID(cursor.getString(cursor.getColumnIndex("memoID")));
        comment.setCommentUserEmail(cursor.getString(cursor
                .getColumnIndex("commentUserEmail")));
        comment.setCommentIsDeleted(cursor.getInt(cursor
                .getColumnIndex("commentIsDeleted")));
        comment.setSyncstatus(cursor.getInt(cursor
                .getColumnIndex("syncstatus")));
        comment.setDataSpareField1(cursor.getString(cursor
                .getColumnIndex("dataSpareField1")));
        comment.setDataSpareField2(cursor.getString(cursor
                .getColumnIndex("dataSpareField2")));
        comment.setDataSpareField3(cursor.getString(cursor
                .getColumnIndex("dataSpareField3")));
        comment.setDataSpareField4(cursor.getString(cursor
                .getColumnIndex("dataSpareField4")));
        comment.setDataSpareField5(cursor.getString(cursor
                .getColumnIndex("dataSpareField5")));
        return comment;
    }

    /**
     * Reads one subscription row; isExpired is always set to 0 rather than read, the member email
     * comes from the userEmail column, and both dates stay strings, unlike the long expirationDate
     * that getuserdaocursor reads.
     */
    public static FamilySubscription getsubsinfodaocursor(Cursor cursor) {
        FamilySubscription subscript = new FamilySubscription();
        subscript.setIsRenewing(cursor.getInt(cursor.getColumnIndex("isRenewing")));
        subscript.setExpirationDate(cursor.getString(cursor.getColumnIndex("expirationDate")));
        subscript.setSubscribeDate(cursor.getString(cursor.getColumnIndex("subscribeDate")));
        subscript.setSubscriptionId(cursor.getString(cursor.getColumnIndex("subscriptionid")));
        subscript.setMemberEmail(cursor.getString(cursor.getColumnIndex("userEmail")));
        subscript.setIsExpired(0);
        subscript.setPurchaseToken(cursor.getString(cursor.getColumnIndex("purchaseToken")));
        subscript.setPlatform(cursor.getString(cursor.getColumnIndex("platform")));
        subscript.setIslifetime(cursor.getInt(cursor.getColumnIndex("islifetime")));
        return subscript;
    }

    /**
     * Copies the SQLite _id as well as the actionID; editDateTime is read as a long, the value
     * getCircleTableActivity formats for the remote side.
     */
    public static ActionDao getactiondaocursor(Cursor cursor) {
        ActionDao action = new ActionDao();
        action.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        action.setCircleID(cursor.getString(cursor.getColumnIndex("circleID")));
        action.setActionID(cursor.getString(cursor.getColumnIndex("actionID")));
        action.setEditType(cursor.getInt(cursor.getColumnIndex("editType")));
        action.setEditItemName(cursor.getString(cursor.getColumnIndex("editItemName")));
        action.setEditUserID(cursor.getString(cursor.getColumnIndex("editUserID")));
        action.setEditUserName(cursor.getString(cursor.getColumnIndex("editUserName")));
        action.setShareUserIDs(cursor.getString(cursor.getColumnIndex("shareUserIDS")));
        action.setAssignUserIDs(cursor.getString(cursor.getColumnIndex("assignUserIDs")));
        action.setCurrentListID(cursor.getString(cursor.getColumnIndex("currentListID")));
        action.setCurrentListName(cursor.getString(cursor.getColumnIndex("currentListName")));

        action.setSyncstatus(cursor.getInt(cursor.getColumnIndex("syncstatus")));
        action.setEditDateTime(cursor.getLong(cursor.getColumnIndex("editDateTime")));
        return action;
    }

    /**
     * Reads one push-token row: device token, user, circle and endpoint ARN, all as strings.
     */
    public static FamilyToken gettokendaocursor(Cursor cursor) {
        FamilyToken familyToken = new FamilyToken();
        familyToken.setDeviceToken(cursor.getString(cursor.getColumnIndex("deviceToken")));
        familyToken.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
        familyToken.setCircleID(cursor.getString(cursor.getColumnIndex("circleID")));
        familyToken.setEndpointArn(cursor.getString(cursor.getColumnIndex("endpointArn")));
        return familyToken;
    }

    /**
     * Reads one note-image row; status and syncstatus stay ints.
     */
    public static NoteImageDao getnoteimagedaocursor(Cursor cursor) {
        NoteImageDao noteImageDao = new NoteImageDao();
        noteImageDao.setUUID(cursor.getString(cursor.getColumnIndex("uuid")));
        noteImageDao.setCircleID(cursor.getString(cursor.getColumnIndex("circleID")));
        noteImageDao.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        noteImageDao.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        noteImageDao.setSyncstatus(cursor.getInt(cursor.getColumnIndex("syncstatus")));
        return noteImageDao;
    }

    /**
     * Columns ltname and ltcoor feed locationname and locationcoor; _id and createtime are copied
     * directly.
     */
    public static LocationDao getlocationdaocursor(Cursor cursor) {
        LocationDao locationDao = new LocationDao();
        locationDao.setLocationname(cursor.getString(cursor
                .getColumnIndex("ltname")));
        locationDao.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        locationDao.setLocationcoor(cursor.getString(cursor.getColumnIndex("ltcoor")));
        locationDao.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
        return locationDao;
    }

    /**
     * Reads one pending email change: the old and new address, the circle and the sync status.
     */
    public static ChangeEmailDao getchangeemaildaocursor(Cursor cursor) {
        ChangeEmailDao changeemail = new ChangeEmailDao();
        changeemail.setOldemail(cursor.getString(cursor.getColumnIndex("oldemail")));
        changeemail.setNewemail(cursor.getString(cursor.getColumnIndex("newemail")));
        changeemail.setCirlceID(cursor.getString(cursor.getColumnIndex("circleID")));
        changeemail.setSyncstatus(cursor.getInt(cursor.getColumnIndex("syncstatus")));
        return changeemail;
    }

    /**
     * Only the calendar id and its visible flag are read; visible stays an int.
     */
    public static CalendarDao getcalendardaocursor(Cursor cursor) {
        CalendarDao calendarDao = new CalendarDao();
        calendarDao.setCalendarid(cursor
                .getString(cursor.getColumnIndex("calendarid")));
        calendarDao.setVisible(cursor
                .getInt(cursor.getColumnIndex("visible")));
        return calendarDao;
    }

    /**
     * Walks the cursor with moveToNext, so it expects a fresh cursor positioned before the first
     * row; a null cursor yields an empty list. The cursor is closed on every non-null path, so
     * callers must not use it afterwards. The other set* list readers below follow the same rules.
     */
    public static ArrayList<UserDao> setuserdao(Cursor cursor) {
        ArrayList<UserDao> userDaos = new ArrayList<UserDao>();
        if (cursor != null) {

            while (cursor.moveToNext()) {
                // Rows whose circle name contains the ------UserDelete------ marker are skipped,
                // so such users never reach the returned list; getTableUser checks the same marker
                // before sending a family ID.
                if (cursor.getString(cursor.getColumnIndex("circleName")) != null && cursor.getString(cursor.getColumnIndex("circleName")).contains("------UserDelete------")) {
                    continue;
                }
                UserDao userDao = DaoHelper.getuserdaocursor(cursor);

                userDaos.add(userDao);
            }
            cursor.close();
        }

        return userDaos;
    }

    /**
     * Reads every row through geteventdaocursor and closes the cursor, under the same null and
     * positioning rules as setuserdao.
     */
    public static ArrayList<EventDao> seteventdao(Cursor cursor) {
        ArrayList<EventDao> eventdaos = new ArrayList<EventDao>();
        if (cursor != null) {

            while (cursor.moveToNext()) {
                EventDao eventDao = DaoHelper.geteventdaocursor(cursor);

                eventdaos.add(eventDao);
            }
            cursor.close();
        }

        return eventdaos;
    }

    /**
     * Like seteventdao(Cursor) but drops an event whose repeat end equals begin unless its repeat
     * start equals that end too. With begin 1000: start 500 and end 1000 is dropped; start 1000
     * and end 1000 is kept; start 500 and end 2000 is kept.
     */
    public static ArrayList<EventDao> seteventdao(Cursor cursor, long begin) {
        ArrayList<EventDao> eventdaos = new ArrayList<EventDao>();
        if (cursor != null) {

            while (cursor.moveToNext()) {
                EventDao eventDao = DaoHelper.geteventdaocursor(cursor);
                if (eventDao.getRepeatEndTime() == begin && eventDao.getRepeatEndTime() != eventDao.getRepeatStartTime()) {
                    continue;
                }
                eventdaos.add(eventDao);
            }
            cursor.close();
        }

        return eventdaos;
    }

    /**
     * Reads only the current row; the cursor is neither moved nor closed, unlike the list readers.
     */
    public static EventDao setonteventdao(Cursor cursor) {
        return DaoHelper.geteventdaocursor(cursor);
    }

    /**
     * Reads every task row through gettaskdaocursor and closes the cursor; null gives an empty
     * list.
     */
    public static ArrayList<TaskDao> settaskdao(Cursor cursor) {
        ArrayList<TaskDao> taskdaos = new ArrayList<TaskDao>();
        if (cursor != null) {

            while (cursor.moveToNext()) {
                TaskDao taskDao = DaoHelper.gettaskdaocursor(cursor);

                taskdaos.add(taskDao);
            }
            cursor.close();
        }

        return taskdaos;
    }

    /**
     * Single-row form of settaskdao; the caller positions the cursor and keeps ownership of it.
     */
    public static TaskDao settask(Cursor cursor) {
        return DaoHelper.gettaskdaocursor(cursor);
    }

    /**
     * Besides reading notes, runs one comments query per note on db and counts the comments
     * written by any address in tempuseremails. The note cursor is consumed and closed, and each
     * comments cursor is closed after counting; one query per note means cost grows with the
     * number of notes.
     */
    public static ArrayList<NoteDao> setnotedaos(Cursor cursor, SQLiteDatabase db, String tempuseremails) {
        ArrayList<NoteDao> notedaos = new ArrayList<NoteDao>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                NoteDao notedao = DaoHelper.getnotedaocursor(cursor);
                // Selects this note's comments that are not deleted; String.valueOf turns a null
                // PK into the text "null", which is then the bound value.
                Cursor commentscursor = db.query("comments", null, "memoID = ? and commentIsDeleted=0",
                        new String[]{String.valueOf(notedao.getnLocalPK())}, null, null, null);
                if (commentscursor != null) {
                    // tempuseremails is split on commas once per note and must be non-null here;
                    // spaces are kept, so "a, b" yields "a" and " b", and " b" never equals an
                    // author of "b".
                    String[] useremails = tempuseremails.split(",");
                    int commentnum = 0;
                    while (commentscursor.moveToNext()) {
                        // break stops at the first matching address, so a comment counts once even
                        // if its author is listed twice. With addresses "a,b" and comments by a, c
                        // and b, commentnum is 2.
                        for (String useremail : useremails) {
                            if (useremail.equals(commentscursor.getString(commentscursor.getColumnIndex("commentUserEmail")))) {
                                commentnum++;
                                break;
                            }
                        }
                    }
                    commentscursor.close();
                    // Set only when the comments query returned a cursor; otherwise commentnum
                    // keeps a fresh NoteDao's value.
                    notedao.setCommentnum(commentnum);
                }
                notedaos.add(notedao);
            }
            cursor.close();
        }
        return notedaos;
    }

    /**
     * Reads notes without counting comments, so commentnum is left unset; setnotedaos is the
     * variant that fills it.
     */
    public static ArrayList<NoteDao> setnotedao(Cursor cursor) {
        ArrayList<NoteDao> notedaos = new ArrayList<NoteDao>();
        if (cursor != null) {

            while (cursor.moveToNext()) {
                NoteDao notedao = DaoHelper.getnotedaocursor(cursor);

                notedaos.add(notedao);
            }
            cursor.close();
        }

        return notedaos;
    }

    /**
     * Reads every contacts row through getcontactdaocursor and closes the cursor; null gives an
     * empty list.
     */
    public static ArrayList<ContactsDao> setcontactdao(Cursor cursor) {
        ArrayList<ContactsDao> contactsdaos = new ArrayList<ContactsDao>();
        if (cursor != null) {

            while (cursor.moveToNext()) {
                ContactsDao contactsdao = DaoHelper.getcontactdaocursor(cursor);

                contactsdaos.add(contactsdao);
            }
            cursor.close();
        }

        return contactsdaos;
    }

    /**
     * Reads every birthday row and closes the cursor; withoutyear stays an int on each result.
     */
    public static ArrayList<BirthdayDao> setbirthdaydao(Cursor cursor) {
        ArrayList<BirthdayDao> birthdaydaos = new ArrayList<BirthdayDao>();
        if (cursor != null) {

            while (cursor.moveToNext()) {
                BirthdayDao birthdaydao = DaoHelper.getbirthdaydaocursor(cursor);
                birthdaydaos.add(birthdaydao);
            }
            cursor.close();
        }
        return birthdaydaos;
    }

    /**
     * Reads every anniversary row through getanniverdao and closes the cursor; the show date used
     * by changeanniverdaytoeventdao is not read here.
     */
    public static ArrayList<AnnivDao> setanniverdao(Cursor cursor) {
        ArrayList<AnnivDao> anniverdaos = new ArrayList<AnnivDao>();
        if (cursor != null) {

            while (cursor.moveToNext()) {
                AnnivDao anniverdao = DaoHelper.getanniverdao(cursor);
                anniverdaos.add(anniverdao);
            }
            cursor.close();
        }

        return anniverdaos;
    }

    /**
     * Reads every comment row and closes the cursor; null gives an empty list.
     */
    public static ArrayList<CommentsDao> setcommentsdao(Cursor cursor) {
        ArrayList<CommentsDao> commentsDaos = new ArrayList<CommentsDao>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CommentsDao commentsDao = DaoHelper.getcommentdaocursor(cursor);
                commentsDaos.add(commentsDao);
            }
            cursor.close();
        }
        return commentsDaos;
    }

    /**
     * Reads every subscription row; each result has isExpired 0 whatever the table holds.
     */
    public static ArrayList<FamilySubscription> setsubsinfodao(Cursor cursor) {
        ArrayList<FamilySubscription> familySubscriptionDaos = new ArrayList<FamilySubscription>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FamilySubscription familySubscription = DaoHelper.getsubsinfodaocursor(cursor);
                familySubscriptionDaos.add(familySubscription);
            }
            cursor.close();
        }
        return familySubscriptionDaos;
    }

    /**
     * Reads every action row, including each row's _id, and closes the cursor.
     */
    public static ArrayList<ActionDao> setactiondao(Cursor cursor) {
        ArrayList<ActionDao> actionDaos = new ArrayList<ActionDao>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ActionDao actionDao = DaoHelper.getactiondaocursor(cursor);
                actionDaos.add(actionDao);
            }
            cursor.close();
        }
        return actionDaos;
    }

    /**
     * Reads every token row and closes the cursor.
     */
    public static ArrayList<FamilyToken> settokendao(Cursor cursor) {
        ArrayList<FamilyToken> familyTokens = new ArrayList<FamilyToken>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FamilyToken familyToken = DaoHelper.gettokendaocursor(cursor);
                familyTokens.add(familyToken);
            }
            cursor.close();
        }
        return familyTokens;
    }

    /**
     * Reads every note-image row and closes the cursor.
     */
    public static ArrayList<NoteImageDao> setnoteimagedaos(Cursor cursor) {
        ArrayList<NoteImageDao> noteImageDaos = new ArrayList<NoteImageDao>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                NoteImageDao noteImageDao = DaoHelper.getnoteimagedaocursor(cursor);
                noteImageDaos.add(noteImageDao);
            }
            cursor.close();
        }
        return noteImageDaos;
    }

    /**
     * Stops after five rows even if the cursor holds more, so at most five locations come back in
     * the query's order; a cursor of eight rows gives its first five. The cursor is closed either
     * way.
     */
    public static ArrayList<LocationDao> setlocationdaos(Cursor cursor) {
        ArrayList<LocationDao> locationDaos = new ArrayList<LocationDao>();
        if (cursor != null) {
            int count = 0;
            while (cursor.moveToNext()) {
                LocationDao locationDao = DaoHelper.getlocationdaocursor(cursor);
                locationDaos.add(locationDao);
                // Pre-increment: count is 1 after the first add, so the fifth add makes it 5 and
                // ends the loop.
                if (++count >= 5) {
                    break;
                }
            }
            cursor.close();
            return locationDaos;
        }
        return locationDaos;
    }

    /**
     * Reads every pending email change and closes the cursor.
     */
    public static ArrayList<ChangeEmailDao> setchangeemaildaos(Cursor cursor) {
        ArrayList<ChangeEmailDao> changeEmailDaos = new ArrayList<ChangeEmailDao>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChangeEmailDao changeemaildao = DaoHelper.getchangeemaildaocursor(cursor);
                changeEmailDaos.add(changeemaildao);
            }
            cursor.close();
        }
        return changeEmailDaos;
    }

    /**
     * Reads every calendar row and closes the cursor.
     */
    public static ArrayList<CalendarDao> setcalendardaos(Cursor cursor) {
        ArrayList<CalendarDao> calendarDaos = new ArrayList<CalendarDao>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CalendarDao calendarDao = DaoHelper.getcalendardaocursor(cursor);
                calendarDaos.add(calendarDao);
            }
            cursor.close();
        }
        return calendarDaos;
    }

    /**
     * Reads only the original-event columns (original start, end and event ID) from each row;
     * every other EventDao field stays unset.
     */
    public static ArrayList<EventDao> setonlythisevent(Cursor cursor) {
        ArrayList<EventDao> eventDaos = new ArrayList<EventDao>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                EventDao eventDao = new EventDao();
                eventDao.setOriginalEndTime(cursor.getLong(cursor.getColumnIndex("originalEndTime")));
                eventDao.setOriginalStartTime(cursor.getLong(cursor.getColumnIndex("originalStartTime")));
                eventDao.setOriginalEventID(cursor.getString(cursor.getColumnIndex("originalEventID")));
                eventDaos.add(eventDao);
            }
            cursor.close();
        }
        return eventDaos;
    }

    /**
     * Builds the remote record for an app event with data type 2. Times are formatted with
     * DateFormateHelper.get15Stringtime, while geteventdao reads the remote strings back by
     * parsing a double and multiplying by 1000.
     */
    public static FamilyAllData geteventtable(EventDao eventdao) {

        FamilyAllData calendarAllData = new FamilyAllData();


        calendarAllData.setDataContext(eventdao.getContent());
        calendarAllData.setDataFamilyID(eventdao.geteCircleID());
        calendarAllData.setDataID(eventdao.getEventID());
        if (eventdao.getHasDeleted() == 1) {
            calendarAllData.setDataHasDeleted(true);
        } else {
            calendarAllData.setDataHasDeleted(false);
        }
        calendarAllData.setDataUpdateTime(DateFormateHelper.get15Stringtime(eventdao.getLastUpdatateTime()));
        // The repeat string must be non-null. "one time event" is the local marker for a
        // non-repeating event and becomes a null remote rule; anything else is wrapped as an RRULE
        // line, so FREQ=DAILY becomes "RRULE:FREQ=DAILY\r\n". geteventdao reverses both cases.
        if (eventdao.getRepeat().equals("one time event")) {
            calendarAllData.setEvRepeat(null);
        } else {
            calendarAllData.setEvRepeat("RRULE:" + eventdao.getRepeat() + "\r\n");
        }

        calendarAllData.setEvOriginalEndTime(DateFormateHelper.get15Stringtime(eventdao.getOriginalEndTime()));
        calendarAllData.setEvOriginalStartTime(DateFormateHelper.get15Stringtime(eventdao.getOriginalStartTime()));
        calendarAllData.setEvOriginalEventID(eventdao.getOriginalEventID());


        if (eventdao.getRepeatIsAllDay() == 1) {
            calendarAllData.setEvRepeatIsAllDay(true);
        } else {
            calendarAllData.setEvRepeatIsAllDay(false);
        }
        // The remote start and end come from the repeat start and end times, not from
        // eventstarttime or begin/end.
        calendarAllData.setEvStartTime(DateFormateHelper.get15Stringtime(eventdao.getRepeatStartTime()));
        calendarAllData.setEvEndTime(DateFormateHelper.get15Stringtime(eventdao.getRepeatEndTime()));

        calendarAllData.setDataTitle(eventdao.getTitle());
        calendarAllData.setEvWhere(eventdao.getWhere());
        calendarAllData.setDataWhoEdit(eventdao.getWhoEdit());
        calendarAllData.setEvWhoMembers(eventdao.getWhoMembers());
        calendarAllData.setEvAlarmsString(eventdao.getAlarmsString());
        calendarAllData.setEvNotifyMembers(eventdao.getNotifyMembers());
        // Skips a null local id and also the literal text "null", so neither is sent as the EK
        // event ID; geteventdao pairs a received EK id back into local_id.
        if (eventdao.getLocal_id() != null && !eventdao.getLocal_id().equals("null")) {
            calendarAllData.setEvEkEventID(eventdao.getLocal_id() + "");
        }
        calendarAllData.setDataType(2);
        calendarAllData.setDataUserID(eventdao.getDataauserID());
        // Overrides the whoEdit copied above, so the record always names "Android" as editor, the
        // same literal set by the other local-to-remote builders.
        calendarAllData.setDataWhoEdit("Android");
        calendarAllData.setEvShowColor(eventdao.getShowcolor());
        // An empty coordinate is left off rather than sent as "".
        if (eventdao.getEventCoordinate() != null && !eventdao.getEventCoordinate().equals("")) {
            calendarAllData.setEventCoordinate(eventdao.getEventCoordinate());
        }
        // Spare fields are copied only when non-null, so a null leaves the FamilyAllData value in
        // place instead of overwriting it; the other converters below follow the same pattern.
        if (eventdao.getDataSpareField1() != null) {
            calendarAllData.setDataSpareField1(eventdao.getDataSpareField1());
        }
        if (eventdao.getDataSpareField2() != null) {
            calendarAllData.setDataSpareField2(eventdao.getDataSpareField2());
        }
        if (eventdao.getDataSpareField3() != null) {
            calendarAllData.setDataSpareField3(eventdao.getDataSpareField3());
        }
        if (eventdao.getDataSpareField4() != null) {
            calendarAllData.setDataSpareField4(eventdao.getDataSpareField4());
        }
        if (eventdao.getDataSpareField5() != null) {
            calendarAllData.setDataSpareField5(eventdao.getDataSpareField5());
        }
        return calendarAllData;
    }

    /**
     * Maps a remote member record into a UserDao and marks it with sync status 2, the value every
     * remote-to-local converter here uses except getActionDao, which uses 0.
     */
    public static UserDao getUserDao(FamilyMember tempfamilymember) {
        UserDao userdao = new UserDao();
        userdao.setCircleID(tempfamilymember.getMemberFamilyID());
        userdao.setCircleImg(tempfamilymember.getMemberFamilyImg());
        userdao.setCircleName(tempfamilymember.getMemberFamilyName());
        userdao.setDefaultAlert(tempfamilymember.getDefaultAlert());
        userdao.setDefaultAllDayAlert(tempfamilymember.getDefaultAllDayAlert());
        userdao.setDefaultDuration(tempfamilymember.getDefaultDuration());
        userdao.setDefaultPriority(tempfamilymember.getDefaultPriority());
        userdao.setFirstDayofWeek(tempfamilymember.getFirstDayofWeek());
        // Boolean settings become the 0/1 ints that getuserdaocursor reads back with == 1 and
        // getTableUser turns back into Booleans.
        if (tempfamilymember.getIsShowLocalCal()) {
            userdao.setIsShowLocalCal(1);
        } else {
            userdao.setIsShowLocalCal(0);
        }
        if (tempfamilymember.getEmailNotificationOn()) {
            userdao.setEmailnotification(1);
        } else {
            userdao.setEmailnotification(0);
        }
        if (tempfamilymember.getIsChildAccount()) {
            userdao.setIschildaccount(1);
        } else {
            userdao.setIschildaccount(0);
        }
        if (tempfamilymember.isShowWeekNumber()) {
            userdao.setShowweeknum(1);
        } else {
            userdao.setShowweeknum(0);
        }

        if (tempfamilymember.getOtherUserColors() != null) {
            userdao.setOtherusercolors(tempfamilymember.getOtherUserColors());
        }
        userdao.setRegister(tempfamilymember.getIsRegister());

        if (tempfamilymember.getMemberUpdateDate() != null) {
            // The update date is a decimal string scaled by 1000 and truncated by the long cast,
            // so "1500000000.5" becomes 1500000000500. Non-numeric text throws
            // NumberFormatException; a null string is skipped and lastupdatetime keeps its
            // default.
            long ld = (long) (Double.parseDouble(tempfamilymember.getMemberUpdateDate()) * 1000);
            userdao.setLastupdatetime(ld);
        }
        if (tempfamilymember.getTaskNotification() != null) {
            // Same scaling for the task notification time; getTableUser sends it back through
            // get15Stringtime.
            long ld = (long) (Double.parseDouble(tempfamilymember.getTaskNotification()) * 1000);
            userdao.setTaskNotifiation(ld);
        }
        if (tempfamilymember.getTaskNotificationOn()) {
            userdao.setTaskNotificationOn(1);
        } else {
            userdao.setTaskNotificationOn(0);
        }
        userdao.setTimePicInterval(tempfamilymember.getTimePicInterval());
        userdao.setUpComingMean(tempfamilymember.getUpComingMean());
        userdao.setUserEmail(tempfamilymember.getMemberEmail());
        userdao.setShowEmail(tempfamilymember.getShowEmail());
        userdao.setUserIcon(tempfamilymember.getMemberIcon());
        userdao.setUserName(tempfamilymember.getMemberName());
        userdao.setUserOeder(tempfamilymember.getMemberOrder());
        userdao.setUserPwd(tempfamilymember.getMemberPwd());
        userdao.setUserNewPwd(tempfamilymember.getMemberNewPwd());
        userdao.setUserownercolor(tempfamilymember.getUserOwnColor());
        userdao.setIsmonthtext(tempfamilymember.getIsMonthText());
        userdao.setUserTheme(tempfamilymember.getUserTheme());
        // A missing comment-notification setting counts as on, so shownewcomments is 1 for both
        // null and true and 0 only for false.
        if (tempfamilymember.getCommentNotificationOn() == null) {
            userdao.setShownewcomments(1);
        }else if (tempfamilymember.getCommentNotificationOn()) {
            userdao.setShownewcomments(1);
        } else {
            userdao.setShownewcomments(0);

        }
        userdao.setJointColor(tempfamilymember.getJointColor());
        userdao.setUserSpareField1(tempfamilymember.getUserSpareField1());
        userdao.setUserSpareField2(tempfamilymember.getUserSpareField2());
        userdao.setUserSpareField3(tempfamilymember.getUserSpareField3());
        userdao.setUserSpareField4(tempfamilymember.getUserSpareField4());
        userdao.setUserSpareField5(tempfamilymember.getUserSpareField5());
        userdao.setUserVersion(tempfamilymember.getUserVersion());
        userdao.setSyncstatus(2);
        return userdao;
    }

    /**
     * Builds the remote comment from a local one: the int deletion flag becomes a Boolean (1 is
     * true, anything else false) and the sync date is formatted with get15Stringtime;
     * getCommentsDao maps it back.
     */
    public static FamilyComments getTableComments(CommentsDao tempcomment) {
        FamilyComments comment = new FamilyComments();

        comment.setCommentFamilyID(tempcomment.getCommentFamilyID());
        comment.setCommentContent(tempcomment.getCommentContent());
        comment.setCommentID(tempcomment.getCommentID());
        comment.setCommentIndex(tempcomment.getCommentIndex());
        comment.setCommentUserEmail(tempcomment.getCommentUserEmail());
        if (tempcomment.getCommentIsDeleted() == 1) {
            comment.setCommentIsDeleted(true);
        } else {
            comment.setCommentIsDeleted(false);

        }
        comment.setCommentSyncDate(DateFormateHelper.get15Stringtime(tempcomment.getCommentSyncDate()));
        comment.setMemoID(tempcomment.getMemoID());
        comment.setDataSpareField1(tempcomment.getDataSpareField1());
        comment.setDataSpareField2(tempcomment.getDataSpareField2());
        comment.setDataSpareField3(tempcomment.getDataSpareField3());
        comment.setDataSpareField4(tempcomment.getDataSpareField4());
        comment.setDataSpareField5(tempcomment.getDataSpareField5());
        return comment;
    }

    /**
     * Builds the remote member record from a UserDao, the reverse of getUserDao: 0/1 ints become
     * Booleans and the task notification time is formatted as text.
     */
    public static FamilyMember getTableUser(UserDao usersdao) {
        FamilyMember user = new FamilyMember();


        // A user whose circle name carries the ------UserDelete------ marker gets no family ID on
        // the remote record; the name itself, marker included, is still sent.
        if (usersdao.getCircleName() == null || !usersdao.getCircleName().contains("------UserDelete------")) {
            user.setMemberFamilyID(usersdao.getCircleID());
        }
        user.setMemberFamilyName(usersdao.getCircleName());
        if (usersdao.getIschildaccount() == 1) {
            user.setIsChildAccount(true);
        } else {
            user.setIsChildAccount(false);
        }
        if (usersdao.getShowweeknum() == 1) {
            user.setShowWeekNumber(true);
        } else {
            user.setShowWeekNumber(false);
        }
        if (usersdao.getOtherusercolors() != null) {
            user.setOtherUserColors(usersdao.getOtherusercolors());
        }
        if (usersdao.getShownewcomments() == 1) {
            user.setCommentNotificationOn(true);
        } else {
            user.setCommentNotificationOn(false);
        }
        if (usersdao.getEmailnotification() == 1) {
            user.setEmailNotificationOn(true);
        } else {
            user.setEmailNotificationOn(false);
        }
        user.setDefaultAlert(usersdao.getDefaultAlert());
        user.setDefaultAllDayAlert(usersdao.getDefaultAllDayAlert());
        user.setDefaultDuration(usersdao.getDefaultDuration());
        user.setDefaultPriority(usersdao.getDefaultPriority());
        user.setFirstDayofWeek(usersdao.getFirstDayofWeek());
        if (usersdao.getIsShowLocalCal() == 1) {
            user.setIsShowLocalCal(true);
        } else {
            user.setIsShowLocalCal(false);
        }
        user.setIsRegister(usersdao.isRegister());
        // Sent as formatted text; getUserDao parses it back by multiplying a decimal by 1000.
        user.setTaskNotification(DateFormateHelper.get15Stringtime(usersdao.getTaskNotifiation()));
        if (usersdao.getTaskNotificationOn() == 1) {
            user.setTaskNotificationOn(true);
        } else {
            user.setTaskNotificationOn(false);
        }
        user.setTimePicInterval(usersdao.getTimePicInterval());
        user.setUpComingMean(usersdao.getUpComingMean());
        user.setMemberEmail(usersdao.getUserEmail());
        user.setShowEmail(usersdao.getShowEmail());

        // A non-empty userSpareField2 sends an empty memberIcon instead of the stored icon;
        // updatedbitem removes the remote userSpareField2 attribute on every icon change.
        if (usersdao.getUserSpareField2() != null && !usersdao.getUserSpareField2().equals("")) {
            user.setMemberIcon("");
        } else {
            user.setMemberIcon(usersdao.getUserIcon());
        }


        // Same rule for the family image, keyed on userSpareField1, which updatedbitem removes
        // remotely on every circleImg change.
        if (usersdao.getUserSpareField1() != null && !usersdao.getUserSpareField1().equals("")) {
            user.setMemberFamilyImg("");
        } else {
            user.setMemberFamilyImg(usersdao.getCircleImg());
        }
        user.setMemberName(usersdao.getUserName());
        user.setMemberOrder(usersdao.getUserOeder());
        user.setMemberPwd(usersdao.getUserPwd());
        user.setUserTheme(usersdao.getUserTheme());
        user.setUserOwnColor(usersdao.getUserownercolor());
        user.setMemberNewPwd(usersdao.getUserNewPwd());
        user.setIsMonthText(usersdao.isIsmonthtext());
        user.setJointColor(usersdao.getJointColor());
        user.setUserSpareField1(usersdao.getUserSpareField1());
        user.setUserSpareField2(usersdao.getUserSpareField2());
        user.setUserSpareField3(usersdao.getUserSpareField3());
        user.setUserSpareField4(usersdao.getUserSpareField4());
        user.setUserSpareField5(usersdao.getUserSpareField5());
        user.setUserVersion(usersdao.getUserVersion());
        return user;
    }

    /**
     * Builds a remote record from the task when temptask is non-null (data type 0) and from
     * tempnote otherwise (data type 1), so tempnote must be non-null whenever temptask is null;
     * when both are given the note is ignored.
     */
    public static FamilyAllData getTableTaskAndNote(TaskDao temptask, NoteDao tempnote) {
        FamilyAllData alldata = new FamilyAllData();
        if (temptask != null) {
            alldata.setTskAssignToUserIDs(temptask.getTpAssignToEmails());
            alldata.setDataFamilyID(temptask.getTpCircleID());
            alldata.setDataContext(temptask.getTpNote());
            // List tasks send no create time, leaving dataCreateTime unset; getTaskDao only parses
            // it back when present.
            if (!temptask.isTpIsList()) {
                alldata.setDataCreateTime(DateFormateHelper.get15Stringtime(temptask.getTpRecordDate()));
            }
            alldata.setTskForeignID(temptask.getTpLocalFK());
            alldata.setTskHaveAlert(temptask.isTpAlert());
            alldata.setDataHasDeleted(temptask.isDelete());

            alldata.setTskIsList(temptask.isTpIsList());
            alldata.setTskIsProject(temptask.isTpIsProject());
            alldata.setTskIsRepeat(temptask.isTpRepeat());
            alldata.setDataUpdateTime(DateFormateHelper.get15Stringtime(temptask.getLastUpdateTime()));
            alldata.setTskListSortNumber(temptask.getTpListSortNumber());
            alldata.setDataID(temptask.getTpLocalPK());
            alldata.setTskPriorityIndex(temptask.getTpNewPriority());
            alldata.setTskProjectSortType(temptask.getTpProjectSortType());
            // The remote repeat cycle is one higher than the local one; getTaskDao subtracts 1, so
            // a local 0 goes out as 1 and comes back as 0.
            alldata.setTskRepeatCycle(temptask.getTpRepeatCycle() + 1);

            alldata.setTskRepeatType(temptask.getTpRepeatType());
            alldata.setTskShowCompleted(temptask.isTpShowCompleted());
            alldata.setTskStatus(temptask.getTpStatus());
            alldata.setDataType(0);
            alldata.setDataTitle(temptask.getTpTitle());
            alldata.setDataWhoEdit("Android");

            if (temptask.getDataSpareField1() != null) {
                alldata.setDataSpareField1(temptask.getDataSpareField1());
            }
            if (temptask.getDataSpareField2() != null) {
                alldata.setDataSpareField2(temptask.getDataSpareField2());
            }
            if (temptask.getDataSpareField3() != null) {
                alldata.setDataSpareField3(temptask.getDataSpareField3());
            }
            if (temptask.getDataSpareField4() != null) {
                alldata.setDataSpareField4(temptask.getDataSpareField4());
            }
            if (temptask.getDataSpareField5() != null) {
                alldata.setDataSpareField5(temptask.getDataSpareField5());
            }

        } else {
            alldata.setDataFamilyID(tempnote.getnCircleID());
            alldata.setDataCreateUserID(tempnote.getnCreateUserId());
            alldata.setDataID(tempnote.getnLocalPK());
            if (tempnote.getIsDelete() == 1) {
                alldata.setDataHasDeleted(true);
            } else {
                alldata.setDataHasDeleted(false);
            }
            // Notes send their date, create and update times; getNoteDao parses the date and
            // create time back only when non-null but requires the update time.
            alldata.setDataDate(DateFormateHelper.get15Stringtime(tempnote.getnDate()));
            alldata.setDataUpdateTime(DateFormateHelper.get15Stringtime(tempnote.getnLastUpdateTime()));
            alldata.setDataCreateTime(DateFormateHelper.get15Stringtime(tempnote.getnRecordDate()));
            alldata.setDataContext(tempnote.getnContentHtml());
            alldata.setDataType(1);
            alldata.setDataWhoEdit("Android");
            alldata.setDataImageIDs(tempnote.getNoteimageids());

            if (tempnote.getDataSpareField1() != null) {
                alldata.setDataSpareField1(tempnote.getDataSpareField1());
            }
            if (tempnote.getDataSpareField2() != null) {
                alldata.setDataSpareField2(tempnote.getDataSpareField2());
            }
            if (tempnote.getDataSpareField3() != null) {
                alldata.setDataSpareField3(tempnote.getDataSpareField3());
            }
            if (tempnote.getDataSpareField4() != null) {
                alldata.setDataSpareField4(tempnote.getDataSpareField4());
            }
            if (tempnote.getDataSpareField5() != null) {
                alldata.setDataSpareField5(tempnote.getDataSpareField5());
            }
        }
        return alldata;
    }

    /**
     * Maps a remote comment to local form: a null deleted flag counts as not deleted, the sync
     * date is parsed only when present, and sync status is set to 2.
     */
    public static CommentsDao getCommentsDao(FamilyComments comment) {
        CommentsDao commentdao = new CommentsDao();
        if (comment.getCommentIsDeleted() == null) {
            commentdao.setCommentIsDeleted(0);
        } else {
            if (comment.getCommentIsDeleted()) {
                commentdao.setCommentIsDeleted(1);
            } else {
                commentdao.setCommentIsDeleted(0);
            }
        }
        commentdao.setCommentFamilyID(comment.getCommentFamilyID());
        commentdao.setCommentIndex(comment.getCommentIndex());
        commentdao.setCommentUserEmail(comment.getCommentUserEmail());
        commentdao.setCommentID(comment.getCommentID());
        commentdao.setCommentContent(comment.getCommentContent());
        if (comment.getCommentSyncDate() != null) {
            // The decimal string is scaled by 1000 and truncated, so "12.5" becomes 12500.
            long ld = (long) (Double.parseDouble(comment.getCommentSyncDate()) * 1000);
            commentdao.setCommentSyncDate(ld);
        }
        commentdao.setMemoID(comment.getMemoID());
        commentdao.setSyncstatus(2);
        commentdao.setDataSpareField1(comment.getDataSpareField1());
        commentdao.setDataSpareField2(comment.getDataSpareField2());
        commentdao.setDataSpareField3(comment.getDataSpareField3());
        commentdao.setDataSpareField4(comment.getDataSpareField4());
        commentdao.setDataSpareField5(comment.getDataSpareField5());
        return commentdao;
    }

    /**
     * Reverse of the task branch of getTableTaskAndNote. Null Boolean flags for deleted, alert,
     * project and show-completed default to false. The update time is parsed without a null check,
     * so getDataUpdateTime must hold numeric text or Double.parseDouble throws.
     */
    public static TaskDao getTaskDao(FamilyAllData temptask) {
        TaskDao taskdao = new TaskDao();

        if (temptask.isDataHasDeleted() == null) {
            taskdao.setDelete(false);
        } else {
            taskdao.setDelete(temptask.isDataHasDeleted());
        }
        taskdao.setLastUpdateTime((long) (Double.parseDouble(temptask.getDataUpdateTime()) * 1000));
        // Alert time, due date and create time are parsed only when present, so a missing one
        // leaves the TaskDao default.
        if (temptask.getTskAlertTime() != null)
            taskdao.setTpAlertTime((long) (Double.parseDouble(temptask.getTskAlertTime()) * 1000));
        if (temptask.isTskHaveAlert() == null) {
            taskdao.setTpAlert(false);
        } else {
            taskdao.setTpAlert(temptask.isTskHaveAlert());
        }
        taskdao.setTpAssignToEmails(temptask.getTskAssignToUserIDs());
        taskdao.setTpCircleID(temptask.getDataFamilyID());
        // The remote dataDate becomes the due date; getTableTaskAndNote sends no dataDate for
        // tasks, so this only fills when the record carries one.
        if (temptask.getDataDate() != null) {
            taskdao.setTpDueDate((long) (Double.parseDouble(temptask.getDataDate()) * 1000));
        }
        taskdao.setTpIsList(temptask.isTskIsList());
        if (temptask.isTskIsProject() == null) {
            taskdao.setTpIsProject(false);
        } else {
            taskdao.setTpIsProject(temptask.isTskIsProject());
        }
        taskdao.setTpListSortNumber(temptask.getTskListSortNumber());
        taskdao.setTpLocalFK(temptask.getTskForeignID());
        taskdao.setTpLocalPK(temptask.getDataID());
        taskdao.setTpNewPriority(temptask.getTskPriorityIndex());
        taskdao.setTpNote(temptask.getDataContext());


        taskdao.setTpProjectSortType(temptask.getTskProjectSortType());
        if (temptask.getDataCreateTime() != null) {
            taskdao.setTpRecordDate((long) (Double.parseDouble(temptask.getDataCreateTime()) * 1000));
        }
        taskdao.setTpRepeat(temptask.isTskIsRepeat());
        // Undoes the +1 applied when sending, so a remote 1 becomes local 0.
        taskdao.setTpRepeatCycle(temptask.getTskRepeatCycle() - 1);
        taskdao.setTpRepeatType(temptask.getTskRepeatType());
        if (temptask.isTskShowCompleted() == null) {
            taskdao.setTpShowCompleted(false);
        } else {
            taskdao.setTpShowCompleted(temptask.isTskShowCompleted());
        }

        taskdao.setTpStatus(temptask.getTskStatus());
        taskdao.setTpTitle(temptask.getDataTitle());
        // whoEdit is copied from the record as received; the local-to-remote builders in this
        // class always send "Android".
        taskdao.setWhoEdit(temptask.getDataWhoEdit());
        taskdao.setSyncstatus(2);
        if (temptask.getDataSpareField1() != null) {
            taskdao.setDataSpareField1(temptask.getDataSpareField1());
        }
        if (temptask.getDataSpareField2() != null) {
            taskdao.setDataSpareField2(temptask.getDataSpareField2());
        }
        if (temptask.getDataSpareField3() != null) {
            taskdao.setDataSpareField3(temptask.getDataSpareField3());
        }
        if (temptask.getDataSpareField4() != null) {
            taskdao.setDataSpareField4(temptask.getDataSpareField4());
        }
        if (temptask.getDataSpareField5() != null) {
            taskdao.setDataSpareField5(temptask.getDataSpareField5());
        }

        return taskdao;
    }

    /**
     * Reverse of the note branch of getTableTaskAndNote: the deleted Boolean becomes 0/1 with null
     * as 0, each timestamp string is scaled to milliseconds, and the update time is parsed without
     * a null check, so it must be numeric text.
     */
    public static NoteDao getNoteDao(FamilyAllData tempnote) {
        NoteDao notedao = new NoteDao();
        if (tempnote.isDataHasDeleted() == null) {
            notedao.setIsDelete(0);
        } else {
            if (tempnote.isDataHasDeleted()) {
                notedao.setIsDelete(1);
            } else {
                notedao.setIsDelete(0);
            }
        }
        notedao.setnCircleID(tempnote.getDataFamilyID());
        notedao.setnContentHtml(tempnote.getDataContext());

        notedao.setnCreateUserId(tempnote.getDataCreateUserID());
        if (tempnote.getDataDate() != null) {
            notedao.setnDate((long) (Double.parseDouble(tempnote.getDataDate()) * 1000));
        }
        notedao.setnLastUpdateTime((long) (Double.parseDouble(tempnote.getDataUpdateTime()) * 1000));

        notedao.setnLocalPK(tempnote.getDataID());
        if (tempnote.getDataCreateTime() != null) {
            notedao.setnRecordDate((long) (Double.parseDouble(tempnote.getDataCreateTime()) * 1000));
        }
        notedao.setNoteimageids(tempnote.getDataImageIDs());
        notedao.setSyncstatus(2);
        if (tempnote.getDataSpareField1() != null) {
            notedao.setDataSpareField1(tempnote.getDataSpareField1());
        }
        if (tempnote.getDataSpareField2() != null) {
            notedao.setDataSpareField2(tempnote.getDataSpareField2());
        }
        if (tempnote.getDataSpareField3() != null) {
            notedao.setDataSpareField3(tempnote.getDataSpareField3());
        }
        if (tempnote.getDataSpareField4() != null) {
            notedao.setDataSpareField4(tempnote.getDataSpareField4());
        }
        if (tempnote.getDataSpareField5() != null) {
            notedao.setDataSpareField5(tempnote.getDataSpareField5());
        }

        return notedao;
    }

    /**
     * Maps a remote activity record to a local action with sync status 0, unlike the 2 the other
     * remote-to-local converters set.
     */
    public static ActionDao getActionDao(FamilyActivitys temactivity) {

        ActionDao actiondao = new ActionDao();
        actiondao.setAssignUserIDs(temactivity.getAssignUserIDs());
        actiondao.setCircleID(temactivity.getActivityFamilyID());

        // Rounds rather than truncates, unlike the other time fields: "12.3456" gives 12346 here
        // but would give 12345 through a long cast.
        actiondao.setEditDateTime(Math.round(Double.parseDouble(temactivity.getUpdateTime()) * 1000));
        actiondao.setEditItemName(temactivity.getEditItemName());
        // The edit type travels as text; Integer.parseInt throws NumberFormatException on null or
        // non-numeric text, so the record must carry a whole number such as "3".
        actiondao.setEditType(Integer.parseInt(temactivity.getEditType()));
        actiondao.setEditUserID(temactivity.getEditUserID());
        actiondao.setEditUserName(temactivity.getEditUserName());
        actiondao.setShareUserIDs(temactivity.getShareUserIDs());

        actiondao.setCurrentListID(temactivity.getCurrentListID());
        actiondao.setCurrentListName(temactivity.getCurrentListName());
        actiondao.setSyncstatus(0);
        // actionID is left unset when the remote item has no ID.
        if (temactivity.getItemID() != null) {
            actiondao.setActionID(temactivity.getItemID());
        }
        return actiondao;
    }

    /**
     * Reverse of getActionDao: the edit type goes out as text (3 becomes "3"), the edit time is
     * formatted with get15Stringtime, and the current list ID and name are set only when non-null.
     */
    public static FamilyActivitys getCircleTableActivity(ActionDao tempaction) {
        FamilyActivitys circleactivit = new FamilyActivitys();
        circleactivit.setAssignUserIDs(tempaction.getAssignUserIDs());
        circleactivit.setActivityFamilyID(tempaction.getCircleID());
        circleactivit.setUpdateTime(DateFormateHelper.get15Stringtime(tempaction.getEditDateTime()));
        circleactivit.setEditItemName(tempaction.getEditItemName());
        circleactivit.setEditType(tempaction.getEditType() + "");
        circleactivit.setEditUserID(tempaction.getEditUserID());
        circleactivit.setEditUserName(tempaction.getEditUserName());
        circleactivit.setShareUserIDs(tempaction.getShareUserIDs());
        circleactivit.setItemID(tempaction.getActionID());
        if (tempaction.getCurrentListID() != null) {
            circleactivit.setCurrentListID(tempaction.getCurrentListID());
        }

        if (tempaction.getCurrentListName() != null) {
            circleactivit.setCurrentListName(tempaction.getCurrentListName());
        }
        return circleactivit;
    }

    /**
     * Maps a remote anniversary (sent as data type 6) to local form with sync status 2. The repeat
     * rule is stored exactly as received, without the RRULE prefix handling events get, and
     * getTableAnniverary sends it back unchanged.
     */
    public static AnnivDao getAnniverDao(FamilyAllData tempaniver) {
        AnnivDao anniv = new AnnivDao();
        anniv.setSyncstatus(2);
        if (tempaniver.getDataUpdateTime() != null)
            anniv.setLastupdatetime((long) (Double.parseDouble(tempaniver.getDataUpdateTime()) * 1000));
        // Boolean.TRUE.equals treats null and false alike, so only an explicit true marks the item
        // deleted.
        if (Boolean.TRUE.equals(tempaniver.isDataHasDeleted())) {
            anniv.setIsdelete(1);
        } else {
            anniv.setIsdelete(0);
        }
        if (tempaniver.getDataSpareField1() != null) {
            anniv.setDataSpareField1(tempaniver.getDataSpareField1());
        }
        if (tempaniver.getDataSpareField2() != null) {
            anniv.setDataSpareField2(tempaniver.getDataSpareField2());
        }
        if (tempaniver.getDataSpareField3() != null) {
            anniv.setDataSpareField3(tempaniver.getDataSpareField3());
        }
        if (tempaniver.getDataSpareField4() != null) {
            anniv.setDataSpareField4(tempaniver.getDataSpareField4());
        }
        if (tempaniver.getDataSpareField5() != null) {
            anniv.setDataSpareField5(tempaniver.getDataSpareField5());
        }
        anniv.setCircleID(tempaniver.getDataFamilyID());
        anniv.setNote(tempaniver.getDataContext());

        anniv.setNotify(tempaniver.getEvNotifyMembers());
        anniv.setRepeat(tempaniver.getEvRepeat());
        anniv.setTitle(tempaniver.getDataTitle());
        anniv.setWhoMembers(tempaniver.getEvWhoMembers());
        anniv.setAlerts(tempaniver.getEvAlarmsString());
        if (tempaniver.getDataDate() != null)
            anniv.setDate((long) (Double.parseDouble(tempaniver.getDataDate()) * 1000));
        anniv.setDataID(tempaniver.getDataID());
        if (tempaniver.getDataCreateTime() != null) {
            anniv.setCreateDate((long) (Double.parseDouble(tempaniver.getDataCreateTime()) * 1000));
        }
        anniv.setCreateUserID(tempaniver.getDataCreateUserID());
        return anniv;
    }

    /**
     * Builds a local contact or group: type 5 means a group, any other type a person. localID is
     * reset to "" and ischeck to false, and the update time is parsed without a null check, so it
     * must be numeric text.
     */
    public static ContactsDao getContactsDao(FamilyAllData tempcontacts) {
        ContactsDao conact = new ContactsDao();
        conact.setCircleID(tempcontacts.getDataFamilyID());
        conact.setContactID(tempcontacts.getDataID());
        if (tempcontacts.getDataCreateTime() != null) {
            conact.setCreateDate((long) (Double.parseDouble(tempcontacts.getDataCreateTime()) * 1000));
        }
        conact.setGroupID(tempcontacts.getPersonGroupID());
        conact.setGroupName(tempcontacts.getGroupName());
        conact.setIscheck(false);
        if (tempcontacts.getDataType() == 5) {
            conact.setIsgroup(1);
        } else {
            conact.setIsgroup(0);
        }
        if (Boolean.TRUE.equals(tempcontacts.isDataHasDeleted())) {
            conact.setIsDelete(1);
        } else {
            conact.setIsDelete(0);
        }
        conact.setLastUpdateTime((long) (Double.parseDouble(tempcontacts.getDataUpdateTime()) * 1000));
        conact.setLocalID("");
        conact.setPersomFirstName(tempcontacts.getPersonFirstName());
        conact.setPersonAddresses(tempcontacts.getPersonAddresses());
        conact.setPersonCompany(tempcontacts.getPersonCompany());
        conact.setPersonEmail(tempcontacts.getPersonEmails());
        conact.setPersonImageData(tempcontacts.getPersonImageData());
        conact.setPersonCoordinate(tempcontacts.getEventCoordinate());


        conact.setPersonLastName(tempcontacts.getPersonLastName());
        conact.setPersonName(tempcontacts.getPersonName());
        conact.setPesonNote(tempcontacts.getPersonNote());
        conact.setPersonMiddleName(tempcontacts.getPersonMiddleName());
        conact.setPresonPhones(tempcontacts.getPersonPhones());
        conact.setGroupsortnumber(tempcontacts.getGroupSortNumber());
        conact.setSyncstatus(2);
        if (tempcontacts.getDataSpareField1() != null) {
            conact.setDataSpareField1(tempcontacts.getDataSpareField1());
        }
        if (tempcontacts.getDataSpareField2() != null) {
            conact.setDataSpareField2(tempcontacts.getDataSpareField2());
        }
        if (tempcontacts.getDataSpareField3() != null) {
            conact.setDataSpareField3(tempcontacts.getDataSpareField3());
        }
        if (tempcontacts.getDataSpareField4() != null) {
            conact.setDataSpareField4(tempcontacts.getDataSpareField4());
        }
        if (tempcontacts.getDataSpareField5() != null) {
            conact.setDataSpareField5(tempcontacts.getDataSpareField5());
        }
        return conact;
    }

    /**
     * Reverse of getAnniverDao with data type 6; each timestamp goes through get15Stringtime and
     * the repeat rule is sent exactly as stored.
     */
    public static FamilyAllData getTableAnniverary(AnnivDao tempanniverdao) {
        FamilyAllData anniverarydetail = new FamilyAllData();


        anniverarydetail.setDataFamilyID(tempanniverdao.getCircleID());
        anniverarydetail.setDataCreateTime(DateFormateHelper.get15Stringtime(tempanniverdao.getCreateDate()));
        anniverarydetail.setDataID(tempanniverdao.getDataID());
        anniverarydetail.setDataDate(DateFormateHelper.get15Stringtime(tempanniverdao.getDate()));

        if (tempanniverdao.getIsdelete() == 1) {
            anniverarydetail.setDataHasDeleted(true);
        } else {
            anniverarydetail.setDataHasDeleted(false);
        }
        anniverarydetail.setDataContext(tempanniverdao.getNote());
        anniverarydetail.setDataTitle(tempanniverdao.getTitle());
        anniverarydetail.setEvRepeat(tempanniverdao.getRepeat());
        anniverarydetail.setDataUpdateTime(DateFormateHelper.get15Stringtime(tempanniverdao.getLastupdatetime()));
        anniverarydetail.setEvWhoMembers(tempanniverdao.getWhoMembers());
        anniverarydetail.setEvAlarmsString(tempanniverdao.getAlerts());
        anniverarydetail.setEvNotifyMembers(tempanniverdao.getNotify());
        anniverarydetail.setDataCreateUserID(tempanniverdao.getCreateUserID());
        anniverarydetail.setDataWhoEdit("Android");
        anniverarydetail.setDataType(6);


        if (tempanniverdao.getDataSpareField1() != null) {
            anniverarydetail.setDataSpareField1(tempanniverdao.getDataSpareField1());
        }
        if (tempanniverdao.getDataSpareField2() != null) {
            anniverarydetail.setDataSpareField2(tempanniverdao.getDataSpareField2());
        }
        if (tempanniverdao.getDataSpareField3() != null) {
            anniverarydetail.setDataSpareField3(tempanniverdao.getDataSpareField3());
        }
        if (tempanniverdao.getDataSpareField4() != null) {
            anniverarydetail.setDataSpareField4(tempanniverdao.getDataSpareField4());
        }
        if (tempanniverdao.getDataSpareField5() != null) {
            anniverarydetail.setDataSpareField5(tempanniverdao.getDataSpareField5());
        }
        return anniverarydetail;
    }

    /**
     * Builds a birthday record (type 3) when tempcontact is null, and a contact record otherwise,
     * typed 5 for a group and 4 for a person. tempbirthdaydao is ignored in the second case and
     * must be non-null in the first.
     */
    public static FamilyAllData getTableBirthdayAndContact(BirthdayDao tempbirthdaydao, ContactsDao tempcontact) {
        FamilyAllData contactdetail = new FamilyAllData();
        if (tempcontact == null) {
            // withoutyear 1 becomes true and anything else false; getBirthdayDao maps the Boolean
            // back, treating null as 0.
            if (tempbirthdaydao.getWithoutyear() == 1) {
                contactdetail.setWithoutYear(true);
            } else {
                contactdetail.setWithoutYear(false);
            }
            contactdetail.setDataID(tempbirthdaydao.getBirthdayID());
            contactdetail.setDataType(3);
            contactdetail.setDataUpdateTime(DateFormateHelper.get15Stringtime(tempbirthdaydao.getLastUpdateTime()));
            contactdetail.setDataWhoEdit("Android");
            contactdetail.setDataDate(DateFormateHelper.get15Stringtime(tempbirthdaydao.getBirthdayDate()));
            contactdetail.setDataTitle(tempbirthdaydao.getBirthdayName());
            contactdetail.setDataContext(tempbirthdaydao.getBirthdayNote());
            contactdetail.setBirthdayNotify(tempbirthdaydao.getBirthdayNotify());
            contactdetail.setBirthdayAlert(tempbirthdaydao.getAlert());

            contactdetail.setDataFamilyID(tempbirthdaydao.getCircleID());
            contactdetail.setDataCreateTime(DateFormateHelper.get15Stringtime(tempbirthdaydao.getCreateDate()));
            if (tempbirthdaydao.getIsDelete() == 1) {
                contactdetail.setDataHasDeleted(true);
            } else {
                contactdetail.setDataHasDeleted(false);
            }

            if (tempbirthdaydao.getDataSpareField1() != null) {
                contactdetail.setDataSpareField1(tempbirthdaydao.getDataSpareField1());
            }
            if (tempbirthdaydao.getDataSpareField2() != null) {
                contactdetail.setDataSpareField2(tempbirthdaydao.getDataSpareField2());
            }
            if (tempbirthdaydao.getDataSpareField3() != null) {
                contactdetail.setDataSpareField3(tempbirthdaydao.getDataSpareField3());
            }
            if (tempbirthdaydao.getDataSpareField4() != null) {
                contactdetail.setDataSpareField4(tempbirthdaydao.getDataSpareField4());
            }
            if (tempbirthdaydao.getDataSpareField5() != null) {
                contactdetail.setDataSpareField5(tempbirthdaydao.getDataSpareField5());
            }
        } else {
            contactdetail.setDataFamilyID(tempcontact.getCircleID());
            contactdetail.setDataCreateTime(DateFormateHelper.get15Stringtime(tempcontact.getCreateDate()));

            if (tempcontact.getIsDelete() == 1) {
                contactdetail.setDataHasDeleted(true);
            } else {
                contactdetail.setDataHasDeleted(false);
            }
            contactdetail.setPersonGroupID(tempcontact.getGroupID());
            contactdetail.setGroupName(tempcontact.getGroupName());
            contactdetail.setGroupSortNumber(tempcontact.getGroupsortnumber());
            contactdetail.setDataID(tempcontact.getContactID());
            if (tempcontact.getIsgroup() == 1) {
                contactdetail.setDataType(5);
            } else {
                contactdetail.setDataType(4);
            }
            contactdetail.setDataUpdateTime(DateFormateHelper.get15Stringtime(tempcontact.getLastUpdateTime()));
            contactdetail.setPersonAddresses(tempcontact.getPersonAddresses());
            contactdetail.setPersonCompany(tempcontact.getPersonCompany());
            contactdetail.setPersonEmails(tempcontact.getPersonEmail());
            contactdetail.setPersonFirstName(tempcontact.getPersomFirstName());
            contactdetail.setPersonImageData(tempcontact.getPersonImageData());
            // The contact's coordinate travels in the eventCoordinate field that events also use;
            // getContactsDao reads it back from there.
            contactdetail.setEventCoordinate(tempcontact.getPersonCoordinate());

            contactdetail.setPersonLastName(tempcontact.getPersonLastName());
            contactdetail.setPersonMiddleName(tempcontact.getPersonMiddleName());
            contactdetail.setPersonName(tempcontact.getPersonName());
            contactdetail.setPersonNote(tempcontact.getPesonNote());
            contactdetail.setPersonPhones(tempcontact.getPresonPhones());
            contactdetail.setDataWhoEdit("Android");
            if (tempcontact.getDataSpareField1() != null) {
                contactdetail.setDataSpareField1(tempcontact.getDataSpareField1());
            }
            if (tempcontact.getDataSpareField2() != null) {
                contactdetail.setDataSpareField2(tempcontact.getDataSpareField2());
            }
            if (tempcontact.getDataSpareField3() != null) {
                contactdetail.setDataSpareField3(tempcontact.getDataSpareField3());
            }
            if (tempcontact.getDataSpareField4() != null) {
                contactdetail.setDataSpareField4(tempcontact.getDataSpareField4());
            }
            if (tempcontact.getDataSpareField5() != null) {
                contactdetail.setDataSpareField5(tempcontact.getDataSpareField5());
            }
        }
        return contactdetail;
    }

    /**
     * Reverse of the birthday branch above. Birthday date, create time and update time are parsed
     * without null checks, so each must be numeric text; "86400" becomes 86400000.
     */
    public static BirthdayDao getBirthdayDao(FamilyAllData tempdata) {
        BirthdayDao bday = new BirthdayDao();
        bday.setAlert(tempdata.getBirthdayAlert());
        bday.setBirthdayDate((long) (Double.parseDouble(tempdata.getDataDate()) * 1000));
        bday.setBirthdayID(tempdata.getDataID());
        bday.setBirthdayName(tempdata.getDataTitle());
        bday.setBirthdayNote(tempdata.getDataContext());
        bday.setBirthdayNotify(tempdata.getBirthdayNotify());
        bday.setCircleID(tempdata.getDataFamilyID());
        bday.setCreateDate((long) (Double.parseDouble(tempdata.getDataCreateTime()) * 1000));
        if (Boolean.TRUE.equals(tempdata.isDataHasDeleted())) {
            bday.setIsDelete(1);
        } else {
            bday.setIsDelete(0);
        }

        if (tempdata.getWithoutYear() != null) {
            if (tempdata.getWithoutYear()) {
                bday.setWithoutyear(1);
            } else {
                bday.setWithoutyear(0);
            }
        } else {
            bday.setWithoutyear(0);
        }
        bday.setLastUpdateTime((long) (Double.parseDouble(tempdata.getDataUpdateTime()) * 1000));
        bday.setSyncstatus(2);
        if (tempdata.getDataSpareField1() != null) {
            bday.setDataSpareField1(tempdata.getDataSpareField1());
        }
        if (tempdata.getDataSpareField2() != null) {
            bday.setDataSpareField2(tempdata.getDataSpareField2());
        }
        if (tempdata.getDataSpareField3() != null) {
            bday.setDataSpareField3(tempdata.getDataSpareField3());
        }
        if (tempdata.getDataSpareField4() != null) {
            bday.setDataSpareField4(tempdata.getDataSpareField4());
        }
        if (tempdata.getDataSpareField5() != null) {
            bday.setDataSpareField5(tempdata.getDataSpareField5());
        }
        return bday;
    }

    /**
     * Reverse of geteventtable with sync status 2. The deleted flag is tested directly rather than
     * through a null check, so the record must carry a non-null value for it.
     */
    public static EventDao geteventdao(FamilyAllData tempdata) {
        EventDao event = new EventDao();
        event.setContent(tempdata.getDataContext());
        event.seteCircleID(tempdata.getDataFamilyID());
        event.setEventID(tempdata.getDataID());
        event.setDataauserID(tempdata.getDataUserID());
        if (tempdata.isDataHasDeleted()) {
            event.setHasDeleted(1);
        } else {
            event.setHasDeleted(0);
        }
        event.setLastUpdatateTime((long) (Double.parseDouble(tempdata.getDataUpdateTime()) * 1000));
        if (tempdata.getEvOriginalEndTime() != null) {
            event.setOriginalEndTime((long) (Double.parseDouble(tempdata.getEvOriginalEndTime()) * 1000));
        }
        if (tempdata.getEvOriginalStartTime() != null) {
            event.setOriginalStartTime((long) (Double.parseDouble(tempdata.getEvOriginalStartTime()) * 1000));
        }
        event.setOriginalEventID(tempdata.getEvOriginalEventID());
        String rules = null;
        // A null rule becomes the "one time event" marker that geteventtable tests for. Otherwise
        // the RRULE: prefix and everything from the first CRLF on are removed:
        // "RRULE:FREQ=WEEKLY\r\n" becomes "FREQ=WEEKLY", and a bare "FREQ=WEEKLY" passes
        // unchanged.
        if (tempdata.getEvRepeat() == null) {
            event.setRepeat("one time event");
        } else {
            rules = tempdata.getEvRepeat();
            if (rules.contains("RRULE:")) {
                // substring(6) drops the first six characters, the length of "RRULE:", so it
                // relies on the marker standing at the start of the string.
                rules = rules.substring(6);
            }
            if (rules.contains("\r\n")) {
                rules = rules.substring(0, rules.indexOf("\r\n"));
            }
            event.setRepeat(rules);
        }

        if (tempdata.isEvRepeatIsAllDay()) {
            event.setRepeatIsAllDay(1);
        } else {
            event.setRepeatIsAllDay(0);
        }
        if (tempdata.getEvStartTime() != null) {
            event.setRepeatStartTime((long) (Double.parseDouble(tempdata.getEvStartTime()) * 1000));
        }
        if (tempdata.getEvEndTime() != null) {
            event.setRepeatEndTime((long) (Double.parseDouble(tempdata.getEvEndTime()) * 1000));
        }
        event.setTitle(tempdata.getDataTitle());
        event.setWhere(tempdata.getEvWhere());
        event.setWhoEdit(tempdata.getDataWhoEdit());
        event.setWhoMembers(tempdata.getEvWhoMembers());
        event.setNotifyMembers(tempdata.getEvNotifyMembers());
        event.setAlarmsString(tempdata.getEvAlarmsString());

        // A non-empty EK event ID fills local_id and sets sharebylocal to 1, pairing the event
        // with the id geteventtable sent from local_id.
        if (tempdata.getEvEkEventID() != null && !tempdata.getEvEkEventID().equals("")) {
            event.setLocal_id(tempdata.getEvEkEventID());
            event.setSharebylocal(1);
        }
        event.setSyncstatus(2);
        if (tempdata.getEvShowColor() != null) {
            event.setShowcolor(tempdata.getEvShowColor());
        }
        if (tempdata.getEventCoordinate() != null) {
            event.setEventCoordinate(tempdata.getEventCoordinate());
        }
        if (tempdata.getDataSpareField1() != null) {
            event.setDataSpareField1(tempdata.getDataSpareField1());
        }
        if (tempdata.getDataSpareField2() != null) {
            event.setDataSpareField2(tempdata.getDataSpareField2());
        }
        if (tempdata.getDataSpareField3() != null) {
            event.setDataSpareField3(tempdata.getDataSpareField3());
        }
        if (tempdata.getDataSpareField4() != null) {
            event.setDataSpareField4(tempdata.getDataSpareField4());
        }
        if (tempdata.getDataSpareField5() != null) {
            event.setDataSpareField5(tempdata.getDataSpareField5());
        }

        return event;
    }

    /**
     * Turns each anniversary into an all-day EventDao spanning its show date plus 86,400,000 ms,
     * one day; a show date of 0 gives begin 0 and end 86400000. Both the birthday and anniversary
     * flags are set, and the birthday fields reuse the anniversary's ID, title, notify list and
     * show date.
     */
    public static ArrayList<EventDao> changeanniverdaytoeventdao(ArrayList<AnnivDao> anniverdaos) {
        ArrayList<EventDao> eventdaos = new ArrayList<>();
        for (int i = 0; i < anniverdaos.size(); i++) {
            AnnivDao tempaniver = anniverdaos.get(i);
            EventDao event = new EventDao();
            event.setIsbirthday(true);
            event.setRepeatIsAllDay(1);
            event.seteCircleID(tempaniver.getCircleID());
            event.setBegin(tempaniver.getShowdate());
            // The cast makes 1000 a long, so the whole product is computed in long arithmetic
            // before it is added to the long show date.
            event.setEnd(tempaniver.getShowdate() + (long) 1000 * 60 * 60 * 24);
            event.setEventID(tempaniver.getDataID());
            event.setTitle(tempaniver.getTitle());
            event.setNotifyMembers(tempaniver.getNotify());
            event.setIsanniverary(true);
            event.setBirthdaydate(tempaniver.getShowdate());
            event.setBirthdayrealdate(tempaniver.getShowdate());
            event.setBirthdayID(tempaniver.getDataID());
            event.setBirthdayname(tempaniver.getTitle());
            event.setBirthdaynofify(tempaniver.getNotify());
            eventdaos.add(event);
        }
        return eventdaos;
    }

    /**
     * Same one-day span built from the birthday date; the real date is taken from a separate
     * field, getBirthrealdate, so it can differ from the date the span is built on, and the
     * without-year flag passes on as an int.
     */
    public static ArrayList<EventDao> changebirthdaydaotoeventdao(ArrayList<BirthdayDao> birthdaydaos) {
        ArrayList<EventDao> eventdaos = new ArrayList<>();
        for (int i = 0; i < birthdaydaos.size(); i++) {
            BirthdayDao tempbirthday = birthdaydaos.get(i);
            EventDao event = new EventDao();
            event.setBirthdaydate(tempbirthday.getBirthdayDate());
            event.setBirthdayrealdate(tempbirthday.getBirthrealdate());
            event.setBirthdayID(tempbirthday.getBirthdayID());
            event.setBirthdayname(tempbirthday.getBirthdayName());
            event.setBirthdaynofify(tempbirthday.getBirthdayNotify());
            event.setRepeatIsAllDay(1);
            event.setBegin(tempbirthday.getBirthdayDate());
            event.setEnd(tempbirthday.getBirthdayDate() + (long) 1000 * 60 * 60 * 24);
            event.setIsbirthday(true);
            event.setBirthwithoutyear(tempbirthday.getWithoutyear());
            eventdaos.add(event);
        }
        return eventdaos;
    }

    /**
     * Wraps each task in an EventDao flagged as a task; the due date goes into repeatStartTime and
     * isshowshopping is copied onto every item. Unlike the single-task overload, taskisparent is
     * not set.
     */
    public static ArrayList<EventDao> changetaskdaotoeventdao(ArrayList<TaskDao> taskdaos, boolean isshowshopping) {
        ArrayList<EventDao> eventdaos = new ArrayList<>();
        for (int i = 0; i < taskdaos.size(); i++) {
            TaskDao temptask = taskdaos.get(i);
            EventDao event = new EventDao();
            event.setTaskemails(temptask.getTpShareEmails());
            event.setTasklocalpk(temptask.getTpLocalPK());
            event.setTaskpriority(temptask.getTpNewPriority());
            event.setTaskprojectnum(temptask.getProjectnum());
            event.setTaskstatus(temptask.getTpStatus());
            event.setTitle(temptask.getTpTitle());
            event.setTasklocalfk(temptask.getTpLocalFK());
            event.setTaskissiopping(isshowshopping);
            event.setTaskisdue(temptask.isTpDueDateNo());
            event.setTaskassignemail(temptask.getTpAssignToEmails());
            event.setTaskparentemail(temptask.getParentshareemail());

            event.setIstask(true);
            if (temptask.isTpIsProject()) {
                event.setIsproject(true);
            } else {
                event.setIsproject(false);
            }
            if (temptask.isTpRepeat()) {
                event.setIsrepeat(true);
            } else {
                event.setIsrepeat(false);
            }
            event.setRepeatStartTime(temptask.getTpDueDate());
            eventdaos.add(event);
        }
        return eventdaos;
    }

    /**
     * Single-task form of the list overload that also copies the isparenttask flag, which
     * gettasksdaocursor sets on first-record tasks.
     */
    public static EventDao changetaskdaotoeventdao(TaskDao temptask, boolean isshowshopping) {
        EventDao event = new EventDao();
        event.setTaskemails(temptask.getTpShareEmails());
        event.setTasklocalpk(temptask.getTpLocalPK());
        event.setTaskpriority(temptask.getTpNewPriority());
        event.setTaskprojectnum(temptask.getProjectnum());
        event.setTaskstatus(temptask.getTpStatus());
        event.setTitle(temptask.getTpTitle());
        event.setTasklocalfk(temptask.getTpLocalFK());
        event.setTaskissiopping(isshowshopping);
        event.setTaskisdue(temptask.isTpDueDateNo());
        event.setTaskassignemail(temptask.getTpAssignToEmails());
        event.setTaskparentemail(temptask.getParentshareemail());
        event.setIstask(true);
        event.setTaskisparent(temptask.isIsparenttask());
        if (temptask.isTpIsProject()) {
            event.setIsproject(true);
        } else {
            event.setIsproject(false);
        }
        if (temptask.isTpRepeat()) {
            event.setIsrepeat(true);
        } else {
            event.setIsrepeat(false);
        }
        event.setRepeatStartTime(temptask.getTpDueDate());
        return event;
    }

    /**
     * Wraps each note as an EventDao: the note's HTML content becomes the title, its date goes
     * into repeatStartTime, and the comment count from setnotedaos travels as notecommentnum.
     */
    public static ArrayList<EventDao> changenotedaotoeventdao(ArrayList<NoteDao> notedaos) {
        ArrayList<EventDao> eventdaos = new ArrayList<>();
        for (int i = 0; i < notedaos.size(); i++) {
            NoteDao tempnote = notedaos.get(i);
            EventDao event = new EventDao();
            event.setNotecreateuserid(tempnote.getnCreateUserId());
            event.setNoteshareemail(tempnote.getnShareUsers());
            event.setNotepk(tempnote.getnLocalPK());
            event.setNoteimageids(tempnote.getNoteimageids());
            event.setTitle(tempnote.getnContentHtml());
            event.setNotecommentnum(tempnote.getCommentnum());
            event.setIsnote(true);
            event.setDataSpareField1(tempnote.getDataSpareField1());
            event.setRepeatStartTime(tempnote.getnDate());
            eventdaos.add(event);
        }
        return eventdaos;
    }

    /**
     * Builds ContentValues for a local update of one user setting: lastUpdateDate is always
     * included and the column named by updateitem is added with its current value. updateitem must
     * be non-null, as a switch on a null String throws; a name not listed falls through, so
     * "hourformat" yields only the lastUpdateDate entry.
     */
    public static ContentValues getvaluse(String updateitem, UserDao tempuser) {
        ContentValues updatevalues = new ContentValues();
        updatevalues.put("lastUpdateDate", tempuser.getLastupdatetime());
        switch (updateitem) {
            case "isMonthText":
                // isMonthText and isRegister go in through the Boolean overload of put, while the
                // other flags are already 0/1 ints.
                updatevalues.put("isMonthText", tempuser.isIsmonthtext());
                break;
            case "shownewcomments":
                updatevalues.put("shownewcomments", tempuser.getShownewcomments());
                break;
            case "defaultAlert":
                updatevalues.put("defaultAlert", tempuser.getDefaultAlert());
                break;
            case "defaultAllDayAlert":
                updatevalues.put("defaultAllDayAlert", tempuser.getDefaultAllDayAlert());
                break;
            case "defaultDuration":
                updatevalues.put("defaultDuration", tempuser.getDefaultDuration());
                break;
            case "emailNotification":
                updatevalues.put("emailNotification", tempuser.getEmailnotification());
                break;
            case "firstDayofWeek":
                updatevalues.put("firstDayofWeek", tempuser.getFirstDayofWeek());
                break;
            case "isRegister":
                updatevalues.put("isRegister", tempuser.isRegister());
                break;
            case "isShowLocalCal":
                updatevalues.put("isShowLocalCal", tempuser.getIsShowLocalCal());
                break;
            case "jointColor":
                updatevalues.put("jointColor", tempuser.getJointColor());
                break;
            case "userEmail":
                updatevalues.put("userEmail", tempuser.getUserEmail());
                break;
            case "userName":
                updatevalues.put("userName", tempuser.getUserName());
                break;
            case "userOrder":
                updatevalues.put("userOrder", tempuser.getUserOeder());
                break;
            case "userPwd":
                updatevalues.put("userPwd", tempuser.getUserPwd());
                break;
            case "showEmail":
                updatevalues.put("showEmail", tempuser.getShowEmail());
                break;
            case "showweeknum":
                updatevalues.put("showweeknum", tempuser.getShowweeknum());
                break;
            case "userTheme":
                updatevalues.put("userTheme", tempuser.getUserTheme());
                break;
            case "userOwnColor":
                updatevalues.put("userOwnColor", tempuser.getUserownercolor());
                break;
            case "otherusercolors":
                updatevalues.put("otherusercolors", tempuser.getOtherusercolors());
                break;
            case "userIcon":
                updatevalues.put("userIcon", tempuser.getUserIcon());
                break;
            case "circleImg":
                updatevalues.put("circleImg", tempuser.getCircleImg());
                break;
            case "circleName":
                updatevalues.put("circleName", tempuser.getCircleName());
                break;
        }
        return updatevalues;

    }

    /**
     * Adds DynamoDB attribute updates to an existing request for one changed setting; it does not
     * send the request, so the caller does that afterwards. Local names map to remote attribute
     * names, e.g. shownewcomments to commentNotificationOn and userEmail to memberEmail, and an
     * unlisted name adds only the timestamp.
     */
    public static void updatedbitem(UpdateItemRequest updateItemRequest, String updateitem, UserDao tempuser, long currenttime) {

        // Every call stamps memberUpdateDate from currenttime, whichever setting changed.
        updateItemRequest.addAttributeUpdatesEntry("memberUpdateDate",
                new AttributeValueUpdate()
                        .withValue(new AttributeValue().withS(DateFormateHelper.get15Stringtime(currenttime))));

        // Numeric settings go out as N values built with + "", so a defaultAlert of 15 is sent as
        // "15"; boolean settings become "1" or "0".
        switch (updateitem) {
            case "isMonthText":
                if (tempuser.isIsmonthtext()) {
                    updateItemRequest.addAttributeUpdatesEntry("isMonthText",
                            new AttributeValueUpdate().withValue(new AttributeValue().withN("1")));
                } else {
                    updateItemRequest.addAttributeUpdatesEntry("isMonthText",
                            new AttributeValueUpdate().withValue(new AttributeValue().withN("0")));
                }
                break;
            case "shownewcomments":
                updateItemRequest.addAttributeUpdatesEntry("commentNotificationOn",
                        new AttributeValueUpdate().withValue(new AttributeValue().withN(tempuser.getShownewcomments() + "")));
                break;
            case "defaultAlert":
                updateItemRequest.addAttributeUpdatesEntry("defaultAlert",
                        new AttributeValueUpdate().withValue(new AttributeValue().withN(tempuser.getDefaultAlert() + "")));
                break;
            case "defaultAllDayAlert":
                updateItemRequest.addAttributeUpdatesEntry("defaultAllDayAlert",
                        new AttributeValueUpdate().withValue(new AttributeValue().withN(tempuser.getDefaultAllDayAlert() + "")));
                break;
            case "defaultDuration":
                updateItemRequest.addAttributeUpdatesEntry("defaultDuration",
                        new AttributeValueUpdate().withValue(new AttributeValue().withN(tempuser.getDefaultDuration() + "")));
                break;
            case "emailNotification":
                updateItemRequest.addAttributeUpdatesEntry("emailNotificationOn",
                        new AttributeValueUpdate().withValue(new AttributeValue().withN(tempuser.getEmailnotification() + "")));
                break;
            case "firstDayofWeek":
                updateItemRequest.addAttributeUpdatesEntry("firstDayofWeek",
                        new AttributeValueUpdate().withValue(new AttributeValue().withN(tempuser.getFirstDayofWeek() + "")));
                break;
            case "isRegister":
                if (tempuser.isRegister()) {
                    updateItemRequest.addAttributeUpdatesEntry("isRegister",
                            new AttributeValueUpdate().withValue(new AttributeValue().withN("1")));
                } else {
                    updateItemRequest.addAttributeUpdatesEntry("isRegister",
                            new AttributeValueUpdate().withValue(new AttributeValue().withN("0")));
                }
                break;
            case "isShowLocalCal":
                updateItemRequest.addAttributeUpdatesEntry("isShowLocalCal",
                        new AttributeValueUpdate().withValue(new AttributeValue().withN(tempuser.getIsShowLocalCal() + "")));
                break;
            case "jointColor":
                updateItemRequest.addAttributeUpdatesEntry("jointColor",
                        new AttributeValueUpdate().withValue(new AttributeValue().withN(tempuser.getJointColor() + "")));
                break;
            case "userEmail":
                updateItemRequest.addAttributeUpdatesEntry("memberEmail",
                        new AttributeValueUpdate().withValue(new AttributeValue().withS(tempuser.getUserEmail())));
                break;
            case "userName":
                updateItemRequest.addAttributeUpdatesEntry("memberName",
                        new AttributeValueUpdate().withValue(new AttributeValue().withS(tempuser.getUserName())));
                break;
            case "userOrder":
                updateItemRequest.addAttributeUpdatesEntry("memberOrder",
                        new AttributeValueUpdate().withValue(new AttributeValue().withN(tempuser.getUserOeder() + "")));
                break;
            case "userPwd":
                updateItemRequest.addAttributeUpdatesEntry("memberPwd",
                        new AttributeValueUpdate().withValue(new AttributeValue().withS(tempuser.getUserPwd())));
                break;
            case "showEmail":
                updateItemRequest.addAttributeUpdatesEntry("showEmail",
                        new AttributeValueUpdate().withValue(new AttributeValue().withS(tempuser.getShowEmail())));
                break;
            case "showweeknum":
                updateItemRequest.addAttributeUpdatesEntry("showWeekNumber",
                        new AttributeValueUpdate().withValue(new AttributeValue().withN(tempuser.getShowweeknum() + "")));
                break;
            case "userTheme":
                updateItemRequest.addAttributeUpdatesEntry("userTheme",
                        new AttributeValueUpdate().withValue(new AttributeValue().withN("" + tempuser.getUserTheme())));
                break;
            case "userOwnColor":
                updateItemRequest.addAttributeUpdatesEntry("userOwnColor",
                        new AttributeValueUpdate().withValue(new AttributeValue().withN(tempuser.getUserownercolor() + "")));
                break;
            case "otherusercolors":
                updateItemRequest.addAttributeUpdatesEntry("otherUserColors",
                        new AttributeValueUpdate().withValue(new AttributeValue().withS(tempuser.getOtherusercolors())));
                break;
            case "userIcon":
                // Changing the icon always removes the remote userSpareField2, the field whose
                // non-empty value makes getTableUser send an empty memberIcon.
                updateItemRequest.addAttributeUpdatesEntry("userSpareField2", new AttributeValueUpdate().withAction("DELETE"));

                // A null or empty icon removes the memberIcon attribute with a DELETE action
                // instead of storing an empty string.
                if (tempuser.getUserIcon() != null && !tempuser.getUserIcon().equals("")) {
                    updateItemRequest.addAttributeUpdatesEntry("memberIcon",
                            new AttributeValueUpdate().withValue(new AttributeValue().withS(tempuser.getUserIcon())));
                } else {
                    updateItemRequest.addAttributeUpdatesEntry("memberIcon", new AttributeValueUpdate().withAction("DELETE"));
                }
                break;
            case "circleImg":
                // Same pattern for the family image: userSpareField1 is removed, then
                // memberFamilyImg is set, or deleted when the image is null or empty.
                updateItemRequest.addAttributeUpdatesEntry("userSpareField1", new AttributeValueUpdate().withAction("DELETE"));

                if (tempuser.getCircleImg() != null && !tempuser.getCircleImg().equals("")) {
                    updateItemRequest.addAttributeUpdatesEntry("memberFamilyImg",
                            new AttributeValueUpdate().withValue(new AttributeValue().withS(tempuser.getCircleImg())));

                } else {
                    updateItemRequest.addAttributeUpdatesEntry("memberFamilyImg", new AttributeValueUpdate().withAction("DELETE"));
                }
                break;
            // The circle name is sent exactly as held, so a name containing the delete marker goes
            // out with it.
            case "circleName":
                updateItemRequest.addAttributeUpdatesEntry("memberFamilyName",
                        new AttributeValueUpdate().withValue(new AttributeValue().withS(tempuser.getCircleName())));
                break;
        }
    }
}
