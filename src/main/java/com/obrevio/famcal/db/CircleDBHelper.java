/*
 * Reads and writes every kind of circle record in circle.db, with one instance per caller. The
 * constructor takes a reference on the app-wide CircleDB database, disponse gives it back, and
 * every method reaches the database through db(). Writes turn a DAO into ContentValues with a
 * per-table builder such as eventvalues or taskvalues, and reads hand a cursor to a DaoHelper
 * mapper. A change made on the device is stored with syncstatus 1, and many such changes to
 * events, tasks, memos, birthdays and anniversaries also add a row to the action table through
 * addaction. The sync later fetches these rows with the ...needupload queries and settles them
 * with the ...syncstatus updates. Repeating events, birthdays and anniversaries are stored once
 * and expanded into one copy per day for a requested range.
 */
package com.obrevio.famcal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CalendarContract;

import com.obrevio.famcal.dao.ActionDao;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.ChangeEmailDao;
import com.obrevio.famcal.dao.CommentsDao;
import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.FamilyAllData;
import com.obrevio.famcal.dao.FamilySubscription;
import com.obrevio.famcal.dao.FamilyToken;
import com.obrevio.famcal.dao.LocationDao;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.NoteImageDao;
import com.obrevio.famcal.dao.SearchTaskDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * The query layer over circle.db (CircleDB). Rows are read through DaoHelper's mappers.
 * syncstatus: 1 = changed here and waiting for upload (3 for the default shopping list, 4 for a
 * comment whose author e-mail changed), 0 = uploaded, 2 = as downloaded; comments use 3 for a
 * new comment on a memo the user takes part in, actions use 2 for a downloaded one not yet seen.
 * Deletes made here are soft (the delete flag is set and uploaded); deletes that come from the
 * cloud remove the row.
 */
public class CircleDBHelper {
    /**
     * The repeat text that marks a one-time event. getalleventorquery treats it like a null or
     * empty rule, and getlocaleventlist writes the same words for phone events without a rule, so
     * the two spellings must stay equal.
     */
    private static final String ONE_TIME = "one time event";
    /**
     * Appended to circleName by updatedeleteuser to mark a user row left behind by an e-mail
     * change. The row itself stays until getuserneeddelete hands it to the sync.
     */
    private static final String USER_DELETE = "------UserDelete------";
    /**
     * One day in milliseconds (86,400,000). It is added only to UTC-midnight dates, where every
     * day has this length, to find anniversary day counts and the days left in getshowAnnivers.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Kept for getlocaleventlist, which reads the phone calendar through this context's content
     * resolver.
     */
    private final Context context;
    /**
     * The shared database wrapper from CircleDB.getInstance. Every helper instance works on the
     * same circle.db through it.
     */
    private final CircleDB circleDB;

    public CircleDBHelper(Context context) {
        this.context = context;
        circleDB = CircleDB.getInstance(context.getApplicationContext());
        // circle.db is one for the whole app: this helper holds a reference, which disponse releases
        db().acquireReference();
    }

    /**
     * Each method fetches the writable database here on every call instead of keeping it in a
     * field. The constructor and disponse take and give back their reference through this same
     * call.
     */
    private SQLiteDatabase db() {
        return circleDB.getWritableDatabase();
    }

    /**
     * Selects every column (null projection) with no grouping, so the DaoHelper mappers can read
     * any column by name. where and args may be null to match every row, as getlocationrecent
     * does.
     */
    private Cursor query(String table, String where, String[] args, String order) {
        return db().query(table, null, where, args, null, null, order);
    }

    /**
     * Turns text into a contains-pattern for LIKE, so ab becomes %ab%. A doubled quote becomes a
     * single one again, so text escaped for a literal SQL string (O''Neil) matches the plain
     * stored text (O'Neil) once it is a bound argument. % and _ are not escaped here; the queries
     * that say escape '/' honour /% and /_ written by the caller.
     */
    private static String like(String s) {
        return "%" + s.replace("''", "'") + "%";
    }

    /**
     * Gives back the reference taken in the constructor. Call it once per helper and do not use
     * the helper afterwards. When the last reference on the database is released, SQLite closes
     * it.
     */
    public void disponse() {
        db().releaseReference();
    }

    // ---------------------------------------------------------------- actions (activity feed)

    private void addaction(int type, String circleID, String itemID, String itemName, String userID, String userName,
                           String shareIDs, String listID, String listName) {
        // Builds one activity-feed entry stamped with the current time and stores it as a local
        // change, so it is uploaded. Type codes used by the callers here: events 0 new, 1 changed,
        // 2 deleted; tasks 3 new, 4 changed, 5 deleted, 6 completed; lists 7 new, 8 changed, 9
        // deleted; memos 10, 11, 12; birthdays 13, 14, 15; anniversaries 16, 17, 18. The last
        // three groups each run new, changed, deleted.
        ActionDao action = new ActionDao();
        action.setEditType(type);
        action.setCircleID(circleID);
        // itemID is stored as actionID. It names the changed event, task, memo, birthday or
        // anniversary, and getthisactionhasdelete looks entries up by it.
        action.setActionID(itemID);
        action.setEditItemName(itemName);
        action.setEditUserID(userID);
        action.setEditUserName(userName);
        action.setShareUserIDs(shareIDs);
        action.setCurrentListID(listID);
        action.setCurrentListName(listName);
        action.setEditDateTime(System.currentTimeMillis());
        insertaction(action, true);
    }

    public void insertaction(ActionDao action, boolean islocal) {
        ContentValues v = new ContentValues();
        v.put("circleID", action.getCircleID());
        v.put("actionID", action.getActionID());
        v.put("editType", action.getEditType());
        v.put("editItemName", action.getEditItemName());
        v.put("editUserID", action.getEditUserID());
        v.put("editUserName", action.getEditUserName());
        v.put("shareUserIDS", action.getShareUserIDs());
        v.put("assignUserIDs", action.getAssignUserIDs());
        v.put("currentListID", action.getCurrentListID());
        v.put("currentListName", action.getCurrentListName());
        // islocal forces 1, so the entry waits for upload. An action from the cloud keeps the
        // status it carries, such as 2 for one not yet seen.
        v.put("syncstatus", islocal ? 1 : action.getSyncstatus());
        v.put("editDateTime", action.getEditDateTime());
        db().insert("action", null, v);
    }

    /**
     * _id is SQLite's row id of the action, not the item's actionID.
     */
    public ArrayList<ActionDao> getactionbyid(String circleID, int id) {
        return DaoHelper.setactiondao(query("action", "circleID = ? and _id = ?",
                new String[]{circleID, String.valueOf(id)}, null));
    }

    /**
     * Local entries not yet uploaded; updateactionsyncstatus takes each one out of this set by
     * changing its status.
     */
    public ArrayList<ActionDao> getactionneedupload(String circleID) {
        return DaoHelper.setactiondao(query("action", "circleID = ? and syncstatus = 1", new String[]{circleID}, null));
    }

    public ArrayList<ActionDao> getallactions(String circleID) {
        return DaoHelper.setactiondao(query("action", "circleID = ?", new String[]{circleID}, null));
    }

    /**
     * Other members' entries for the feed, newest first. _id desc puts the later insert first when
     * two entries share the same editDateTime.
     */
    public ArrayList<ActionDao> getallactionsbutnotme(String circleID, String userID) {
        return DaoHelper.setactiondao(query("action", "circleID = ? and editUserID != ?",
                new String[]{circleID, userID}, "editDateTime desc, _id desc"));
    }

    /**
     * A hard delete of the circle's whole feed; nothing is flagged or uploaded.
     */
    public void deleteallaction(String circleID) {
        db().delete("action", "circleID = ?", new String[]{circleID});
    }

    public boolean getthisactionhasdelete(String circleID, String itemID, int type) {
        Cursor c = query("action", "circleID = ? and actionID = ? and editType = ?",
                new String[]{circleID, itemID, String.valueOf(type)}, null);
        // True when any feed entry of that type exists for the item, e.g. type 2 after an event
        // was deleted. Rows are only counted, and the cursor is closed before returning.
        boolean has = c.getCount() > 0;
        c.close();
        return has;
    }

    /**
     * Settles an entry after upload. time replaces editDateTime, which also moves the entry in the
     * newest-first order of getallactionsbutnotme.
     */
    public void updateactionsyncstatus(int id, long time, int status) {
        ContentValues v = new ContentValues();
        v.put("syncstatus", status);
        v.put("editDateTime", time);
        db().update("action", v, "_id = ?", new String[]{String.valueOf(id)});
    }

    // ---------------------------------------------------------------- users

    private static ContentValues uservalues(UserDao u) {
        // Covers every user column except syncstatus, which each caller sets or leaves alone.
        // Booleans go in as 1 or 0.
        ContentValues v = new ContentValues();
        v.put("circleID", u.getCircleID());
        v.put("userEmail", u.getUserEmail());
        v.put("userIcon", u.getUserIcon());
        v.put("isMonthText", u.isIsmonthtext() ? 1 : 0);
        v.put("userOwnColor", u.getUserownercolor());
        v.put("userName", u.getUserName());
        v.put("lastUpdateDate", u.getLastupdatetime());
        v.put("userPwd", u.getUserPwd());
        v.put("userNewPwd", u.getUserNewPwd());
        v.put("userTheme", u.getUserTheme());
        v.put("isShowLocalCal", u.getIsShowLocalCal());
        v.put("firstDayofWeek", u.getFirstDayofWeek());
        v.put("defaultDuration", u.getDefaultDuration());
        v.put("defaultAlert", u.getDefaultAlert());
        v.put("defaultAllDayAlert", u.getDefaultAllDayAlert());
        v.put("defaultPriority", u.getDefaultPriority());
        v.put("taskNotification", u.getTaskNotifiation());
        v.put("timePicInterval", u.getTimePicInterval());
        v.put("upComingmean", u.getUpComingMean());
        v.put("circleName", u.getCircleName());
        v.put("circleImg", u.getCircleImg());
        v.put("isRegister", u.isRegister() ? 1 : 0);
        v.put("taskNotificationOn", u.getTaskNotificationOn());
        v.put("expirationDate", u.getExpirationDate());
        v.put("userVersion", u.getUserVersion());
        v.put("userOrder", u.getUserOeder());
        v.put("whichview", u.getWhichview());
        v.put("showcompleted", u.getShowcompleted());
        v.put("hourformat", u.getHourformat());
        v.put("emailNotification", u.getEmailnotification());
        v.put("ischildaccount", u.getIschildaccount());
        v.put("showweeknum", u.getShowweeknum());
        v.put("otherusercolors", u.getOtherusercolors());
        v.put("colorForCurUser", u.getColorForCurUser());
        v.put("showEmail", u.getShowEmail());
        v.put("shownewcomments", u.getShownewcomments());
        v.put("showendtime", u.getShoweventendtime());
        v.put("whichlanguage", u.getWhichlanguage());
        v.put("jointColor", u.getJointColor());
        v.put("userSpareField1", u.getUserSpareField1());
        v.put("userSpareField2", u.getUserSpareField2());
        v.put("userSpareField3", u.getUserSpareField3());
        v.put("userSpareField4", u.getUserSpareField4());
        v.put("userSpareField5", u.getUserSpareField5());
        v.put("iconsyncstatus", u.getIconsync());
        v.put("backgroundsyncstatus", u.getBacksync());
        v.put("iconneedupdate", u.getIconupdate());
        v.put("backgroundneedupdate", u.getBackupdate());
        v.put("isshowalert", u.getIsshowalert());
        v.put("isgold", u.getIsgold());
        return v;
    }

    /** A user row as the cloud has it (it is in step, syncstatus 0). */
    public void insertuser(UserDao user, boolean fromcloud) {
        // Always inserted as in step with the cloud (syncstatus 0), so getuserneedupload does not
        // send the row back.
        ContentValues v = uservalues(user);
        v.put("syncstatus", 0);
        db().insert("user", null, v);
    }

    /** islocal: changed on this device, so it waits for upload. */
    public void updateuser(UserDao user, boolean islocal) {
        ContentValues v = uservalues(user);
        // islocal picks 1 (waits for upload) or 0 (in step). Rows are matched by e-mail only, so
        // every row with this e-mail, in any circle, gets these values.
        v.put("syncstatus", islocal ? 1 : 0);
        db().update("user", v, "userEmail = ?", new String[]{user.getUserEmail()});
    }

    /** The device's own settings: stored, not uploaded. */
    public void updateusernomoral(UserDao user) {
        // No syncstatus is written. A row already waiting for upload keeps waiting, and one in
        // step stays in step.
        db().update("user", uservalues(user), "userEmail = ?", new String[]{user.getUserEmail()});
    }

    /**
     * Same as updateuser with islocal true: the member's row waits for upload.
     */
    public void addmemberupdateuser(UserDao user) {
        updateuser(user, true);
    }

    /**
     * Writes one int column and leaves syncstatus alone, so this change by itself does not make
     * the row wait for upload.
     */
    private void updateuserint(UserDao user, String column, int value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        db().update("user", v, "userEmail = ?", new String[]{user.getUserEmail()});
    }

    public void updateuserhourformat(UserDao user) {
        updateuserint(user, "hourformat", user.getHourformat());
    }

    public void updateusershowalert(UserDao user) {
        updateuserint(user, "isshowalert", user.getIsshowalert());
    }

    public void updateusershowcompleted(UserDao user) {
        updateuserint(user, "showcompleted", user.getShowcompleted());
    }

    public void updateusershoweventendtime(UserDao user) {
        updateuserint(user, "showendtime", user.getShoweventendtime());
    }

    public void updateuserwhichlanguage(UserDao user) {
        updateuserint(user, "whichlanguage", user.getWhichlanguage());
    }

    public void updateuserwhichview(UserDao user) {
        updateuserint(user, "whichview", user.getWhichview());
    }

    public void updateusergoldinfo(UserDao user, int isgold) {
        // The object is updated too, so the caller's copy matches the stored row.
        user.setIsgold(isgold);
        updateuserint(user, "isgold", isgold);
    }

    /** One setting changed on this device (DaoHelper.getvaluse names the column); it waits for upload. */
    public void updateusercoloum(String item, UserDao user) {
        ContentValues v = DaoHelper.getvaluse(item, user);
        // Unlike the single-column setters above, this one marks the row for upload.
        v.put("syncstatus", 1);
        db().update("user", v, "userEmail = ?", new String[]{user.getUserEmail()});
    }

    /** The new owner, as just saved to the cloud. */
    public void updateuserowner(UserDao user) {
        ContentValues v = uservalues(user);
        // uservalues already put both columns. Putting them again replaces those values, so the
        // row is saved as the owner and in step whatever the object held. isRegister 1 is the flag
        // getvisibleannivers reads as the owner.
        v.put("isRegister", 1);
        v.put("syncstatus", 0);
        db().update("user", v, "userEmail = ?", new String[]{user.getUserEmail()});
    }

    /**
     * Only the owner flag and the given status change; the rest of the row stays.
     */
    public void updateuserownerinfo(String email, int syncstatus) {
        ContentValues v = new ContentValues();
        v.put("isRegister", 1);
        v.put("syncstatus", syncstatus);
        db().update("user", v, "userEmail = ?", new String[]{email});
    }

    /**
     * The sync's settle step for a user row: the status and lastUpdateDate after an upload.
     */
    public void updateusersyncstatus(String email, int status, long time) {
        ContentValues v = new ContentValues();
        v.put("syncstatus", status);
        v.put("lastUpdateDate", time);
        db().update("user", v, "userEmail = ?", new String[]{email});
    }

    /** The old row of an e-mail change: left for the cloud delete (syncstatus 3). */
    public void updatedeleteuser(String email) {
        // ifnull stops a null circleName from making the whole value null, so the marker is always
        // appended. Smiths becomes Smiths------UserDelete------, and null becomes the marker
        // alone. Each call appends the marker again.
        db().execSQL("update user set syncstatus = 3, circleName = ifnull(circleName, '') || ? where userEmail = ?",
                new Object[]{USER_DELETE, email});
    }

    /**
     * A hard delete of every row with this e-mail, in any circle. deletecanceluser and
     * deleteallthisemailuser do exactly this.
     */
    public void deleteuser(String email) {
        db().delete("user", "userEmail = ?", new String[]{email});
    }

    public void deletecanceluser(String email) {
        deleteuser(email);
    }

    public void deleteallthisemailuser(String email) {
        deleteuser(email);
    }

    public UserDao getuserbyuserID(String userID) {
        Cursor c = query("user", "userEmail = ?", new String[]{userID}, null);
        // Users are keyed by e-mail: userID is matched against userEmail. The first matching row
        // is returned, or null when there is none.
        UserDao user = c.moveToFirst() ? DaoHelper.getuserdaocursor(c) : null;
        c.close();
        return user;
    }

    public UserDao getuserbyhaveuserID(String userID) {
        return getuserbyuserID(userID);
    }

    /** The circle's members (removed ones left out), in member order. */
    public ArrayList<UserDao> getuserbycircleid(String circleID) {
        // Sorted by userOrder, with _id breaking ties in insert order.
        return DaoHelper.setuserdao(query("user", "circleID = ?", new String[]{circleID}, "userOrder, _id"));
    }

    /** The circle's adult members. */
    public ArrayList<UserDao> getauthuserbycircleid(String circleID) {
        // ifnull makes a null ischildaccount count as 0, so such members are treated as adults.
        return DaoHelper.setuserdao(query("user", "circleID = ? and ifnull(ischildaccount, 0) = 0",
                new String[]{circleID}, "userOrder, _id"));
    }

    /**
     * The circle's members, each with the colour the signed-in user shows it in: its own colour,
     * unless the user's otherusercolors (a JSON map of user ID to colour) names another.
     */
    public ArrayList<UserDao> getuserbycircleidandsetcolor(String circleID, String othercolors, String userID) {
        ArrayList<UserDao> users = getuserbycircleid(circleID);
        JSONObject colors = null;
        try {
            // A null or empty map leaves colors null, so no member is recoloured.
            if (othercolors != null && !othercolors.equals("")) {
                colors = new JSONObject(othercolors);
            }
        } catch (Exception e) {
            // Text that is not valid JSON is handled like no map at all.
            colors = null;
        }
        for (UserDao user : users) {
            // The signed-in user's own row is never recoloured, and members absent from the map
            // keep what the mapper gave them. Example: with map {"b": 5} and userID a, member b
            // shows colour 5 and a stays as it is.
            if (colors != null && !user.getUserID().equals(userID) && colors.has(user.getUserID())) {
                // optInt falls back to the member's own colour when the stored value is not a
                // number.
                user.setSetedshowcolor(colors.optInt(user.getUserID(), user.getUserownercolor()));
            }
        }
        return users;
    }

    /** Every row of the circle, removed members too (for the sync). */
    public ArrayList<UserDao> getallusers(String circleID) {
        ArrayList<UserDao> users = new ArrayList<>();
        // Rows are mapped one at a time with getuserdaocursor rather than through setuserdao, and
        // the cursor is closed here.
        Cursor c = query("user", "circleID = ?", new String[]{circleID}, null);
        while (c.moveToNext()) {
            users.add(DaoHelper.getuserdaocursor(c));
        }
        c.close();
        return users;
    }

    public ArrayList<UserDao> getuserneedupload(String circleID) {
        return DaoHelper.setuserdao(query("user", "circleID = ? and syncstatus = 1", new String[]{circleID}, null));
    }

    public ArrayList<UserDao> getuserneeddelete(String circleID) {
        ArrayList<UserDao> users = new ArrayList<>();
        // Rows marked 3 by updatedeleteuser. Rows with a null circleID are included too, so a row
        // without a circle is still sent for deletion.
        Cursor c = query("user", "syncstatus = 3 and (circleID = ? or circleID is null)", new String[]{circleID}, null);
        while (c.moveToNext()) {
            users.add(DaoHelper.getuserdaocursor(c));
        }
        c.close();
        return users;
    }

    /**
     * Members whose icon or background image flag is 1, still to be uploaded.
     */
    public ArrayList<UserDao> getuserneeduploadtos3(String circleID) {
        return DaoHelper.setuserdao(query("user", "circleID = ? and (iconneedupdate = 1 or backgroundneedupdate = 1)",
                new String[]{circleID}, null));
    }

    // ---------------------------------------------------------------- e-mail changes

    public void insertchangeeamil(String circleID, String oldemail, String newemail, int syncstatus) {
        // One pending e-mail change. setchangeemail removes it (status 1) once the circle's data
        // has moved.
        ContentValues v = new ContentValues();
        v.put("circleID", circleID);
        v.put("oldemail", oldemail);
        v.put("newemail", newemail);
        v.put("syncstatus", syncstatus);
        db().insert("changeemail", null, v);
    }

    /**
     * Matches the old e-mail and the status in any circle.
     */
    public void deletechangeemail(String oldemail, int syncstatus) {
        db().delete("changeemail", "oldemail = ? and syncstatus = ?", new String[]{oldemail, String.valueOf(syncstatus)});
    }

    public ArrayList<ChangeEmailDao> getuserchangeemailnotchangedata(String circleID) {
        return DaoHelper.setchangeemaildaos(query("changeemail", "circleID = ?", new String[]{circleID}, null));
    }

    /**
     * Moves the circle's data from the old e-mail to the new one (members to notify and share
     * with, creators, comment authors); the changed rows wait for upload and the change is done.
     */
    public void setchangeemail(String circleID, String oldemail, String newemail) {
        SQLiteDatabase db = db();
        // One transaction holds every table update, the comment update and the removal of the
        // pending change. An exception before setTransactionSuccessful rolls all of them back.
        db.beginTransaction();
        try {
            // Each row lists the table, then its circle-ID column, then the columns that hold
            // e-mails, alone or in a list.
            String[][] columns = {
                    {"event", "eCircleID", "notifyMembers", "whoMembers", "dataUserID", "showColor"},
                    {"task", "tpCircleID", "tpAssignToEmails", "tpShareEmails"},
                    {"note", "nCircleID", "nCreateUserId", "dataSpareField1"},
                    {"birthday", "circleID", "birthdayNotify"},
                    {"anniversary", "circleID", "notify", "whoMembers", "createUserID"}};
            for (String[] t : columns) {
                // Starts at index 2 to skip the table name and the circle-ID column, so each
                // e-mail column gets its own statement.
                for (int i = 2; i < t.length; i++) {
                    // replace swaps every occurrence of the old e-mail in the text, and syncstatus
                    // 1 is set only on rows where that column matched. Example: notifyMembers
                    // a@x,b@x with old a@x and new c@x becomes c@x,b@x, and the event waits for
                    // upload.
                    db.execSQL("update " + t[0] + " set " + t[i] + " = replace(" + t[i] + ", ?, ?), syncstatus = 1 where "
                            + t[1] + " = ? and " + t[i] + " like ?", new Object[]{oldemail, newemail, circleID, like(oldemail)});
                }
            }
            // The author field holds a single e-mail, so it is compared and set whole. Status 4
            // marks a comment whose author changed; getcommentsneedupload picks it up along with
            // status 1.
            db.execSQL("update comments set commentUserEmail = ?, syncstatus = 4 where commentFamilyID = ? and commentUserEmail = ?",
                    new Object[]{newemail, circleID, oldemail});
            // Only this circle's pending change with status 1 is removed.
            db.delete("changeemail", "circleID = ? and oldemail = ? and syncstatus = 1", new String[]{circleID, oldemail});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The events tied to an e-mail: lists that contain it, or a creator or colour field equal to
     * it. The caller edits them and writes them back with updatechangeemailevent.
     */
    public ArrayList<EventDao> getchangeemailevents(String circleID, String email) {
        return DaoHelper.seteventdao(query("event", "eCircleID = ? and (notifyMembers like ? or whoMembers like ? or dataUserID = ? or showColor = ?)",
                new String[]{circleID, like(email), like(email), email, email}, null));
    }

    /**
     * Only the assigned e-mails are searched here, though setchangeemail also rewrites
     * tpShareEmails.
     */
    public ArrayList<TaskDao> getchangeemailtasks(String circleID, String email) {
        return DaoHelper.settaskdao(query("task", "tpCircleID = ? and tpAssignToEmails like ?", new String[]{circleID, like(email)}, null));
    }

    /**
     * A memo matches when its creator equals the e-mail or dataSpareField1 contains it, the two
     * columns setchangeemail rewrites for memos.
     */
    public ArrayList<NoteDao> getchangeemailnotes(String circleID, String email) {
        return DaoHelper.setnotedao(query("note", "nCircleID = ? and (nCreateUserId = ? or dataSpareField1 like ?)",
                new String[]{circleID, email, like(email)}, null));
    }

    /**
     * Comments match on the whole author e-mail, as in setchangeemail.
     */
    public ArrayList<CommentsDao> getchangeemailcomments(String circleID, String email) {
        return DaoHelper.setcommentsdao(query("comments", "commentFamilyID = ? and commentUserEmail = ?", new String[]{circleID, email}, null));
    }

    public ArrayList<BirthdayDao> getchangeemailbirthdays(String circleID, String email) {
        return DaoHelper.setbirthdaydao(query("birthday", "circleID = ? and birthdayNotify like ?", new String[]{circleID, like(email)}, null));
    }

    public ArrayList<AnnivDao> getchangeemailannivers(String circleID, String email) {
        return DaoHelper.setanniverdao(query("anniversary", "circleID = ? and (notify like ? or whoMembers like ? or createUserID = ?)",
                new String[]{circleID, like(email), like(email), email}, null));
    }

    public void updatechangeemailevent(EventDao event) {
        // Writes back only the e-mail columns and the syncstatus the object carries, matched by
        // eventID. The other updatechangeemail methods below do the same for their own tables and
        // keys.
        ContentValues v = new ContentValues();
        v.put("notifyMembers", event.getNotifyMembers());
        v.put("whoMembers", event.getWhoMembers());
        v.put("dataUserID", event.getDataauserID());
        v.put("showColor", event.getShowcolor());
        v.put("syncstatus", event.getSyncstatus());
        db().update("event", v, "eventID = ?", new String[]{event.getEventID()});
    }

    public void updatechangeemailtask(TaskDao task) {
        ContentValues v = new ContentValues();
        v.put("tpAssignToEmails", task.getTpAssignToEmails());
        v.put("syncstatus", task.getSyncstatus());
        db().update("task", v, "tpLocakPK = ?", new String[]{task.getTpLocalPK()});
    }

    public void updatechangeemailnote(NoteDao note) {
        ContentValues v = new ContentValues();
        v.put("nCreateUserId", note.getnCreateUserId());
        v.put("dataSpareField1", note.getDataSpareField1());
        v.put("syncstatus", note.getSyncstatus());
        db().update("note", v, "nLocalPK = ?", new String[]{note.getnLocalPK()});
    }

    public void updatechangeemailcomments(CommentsDao comment) {
        ContentValues v = new ContentValues();
        v.put("commentUserEmail", comment.getCommentUserEmail());
        v.put("syncstatus", comment.getSyncstatus());
        db().update("comments", v, "commentID = ?", new String[]{comment.getCommentID()});
    }

    public void updatechangeemailtbirthday(BirthdayDao birthday) {
        ContentValues v = new ContentValues();
        v.put("birthdayNotify", birthday.getBirthdayNotify());
        v.put("syncstatus", birthday.getSyncstatus());
        db().update("birthday", v, "birthdayID = ?", new String[]{birthday.getBirthdayID()});
    }

    public void updatechangeemailtanniversary(AnnivDao anniv) {
        ContentValues v = new ContentValues();
        v.put("notify", anniv.getNotify());
        v.put("whoMembers", anniv.getWhoMembers());
        v.put("createUserID", anniv.getCreateUserID());
        v.put("syncstatus", anniv.getSyncstatus());
        db().update("anniversary", v, "dataID = ?", new String[]{anniv.getDataID()});
    }

    // ---------------------------------------------------------------- events

    private static ContentValues eventvalues(EventDao e) {
        // Covers every event column, with syncstatus as the object holds it. insertevent and
        // updateevent put 1 over it for a local change.
        ContentValues v = new ContentValues();
        v.put("eCircleID", e.geteCircleID());
        v.put("eventID", e.getEventID());
        v.put("title", e.getTitle());
        v.put("ewhere", e.getWhere());
        v.put("whoEdit", e.getWhoEdit());
        v.put("content", e.getContent());
        v.put("originalStartTime", e.getOriginalStartTime());
        v.put("originalEndTime", e.getOriginalEndTime());
        v.put("originalEventID", e.getOriginalEventID());
        v.put("repeatIsAllDay", e.getRepeatIsAllDay());
        v.put("repeat", e.getRepeat());
        v.put("sharebylocal", e.getSharebylocal());
        v.put("repeatStartTime", e.getRepeatStartTime());
        v.put("repeatEndTime", e.getRepeatEndTime());
        v.put("hasDeleted", e.getHasDeleted());
        v.put("alarmsString", e.getAlarmsString());
        v.put("syncstatus", e.getSyncstatus());
        v.put("lastUpdateTime", e.getLastUpdatateTime());
        v.put("notifyMembers", e.getNotifyMembers());
        v.put("dataUserID", e.getDataauserID());
        v.put("whoMembers", e.getWhoMembers());
        // GUID holds the phone calendar's event ID for an event shared from the phone
        // (sharebylocal 1). getlocaleventlist compares this column with Instances EVENT_ID to keep
        // that event out of the phone list.
        v.put("GUID", e.getLocal_id());
        v.put("showColor", e.getShowcolor());
        v.put("eventCoordinate", e.getEventCoordinate());
        v.put("dataSpareField1", e.getDataSpareField1());
        v.put("dataSpareField2", e.getDataSpareField2());
        v.put("dataSpareField3", e.getDataSpareField3());
        v.put("dataSpareField4", e.getDataSpareField4());
        v.put("dataSpareField5", e.getDataSpareField5());
        return v;
    }

    /** islocal: made on this device by userID, so it waits for upload and goes to the feed. */
    public void insertevent(EventDao event, boolean islocal, String userID, String userName) {
        // A null creator defaults to the user making the change; a creator already set is kept.
        if (event.getDataauserID() == null) {
            event.setDataauserID(userID);
        }
        ContentValues v = eventvalues(event);
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().insert("event", null, v);
        if (islocal) {
            // Feed type is 2 when the row is inserted already deleted. It is 1 when the row is a
            // changed single occurrence, which names its series in originalEventID. Otherwise it
            // is 0 for a new event.
            int type = event.getHasDeleted() == 1 ? 2 : (event.getOriginalEventID() != null && !event.getOriginalEventID().equals("") ? 1 : 0);
            addaction(type, event.geteCircleID(), event.getEventID(), event.getTitle(), userID, userName, event.getWhoMembers(), null, null);
        }
    }

    public void updateevent(EventDao event, boolean islocal, String userID, String userName, String oldtitle) {
        // Matched by eventID. A local change waits for upload and adds feed type 1.
        ContentValues v = eventvalues(event);
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().update("event", v, "eventID = ?", new String[]{event.getEventID()});
        if (islocal) {
            addaction(1, event.geteCircleID(), event.getEventID(), event.getTitle(), userID, userName, event.getWhoMembers(), null, null);
        }
    }

    /** The series' rule and first occurrence changed on this device (e.g. it now ends earlier). */
    public void updaterepeat(EventDao event, String userID, String userName) {
        // Only the rule, the first occurrence, the end and the update time change, and the row
        // always waits for upload.
        ContentValues v = new ContentValues();
        v.put("repeat", event.getRepeat());
        v.put("repeatStartTime", event.getRepeatStartTime());
        v.put("repeatEndTime", event.getRepeatEndTime());
        v.put("lastUpdateTime", event.getLastUpdatateTime());
        v.put("syncstatus", 1);
        db().update("event", v, "eventID = ?", new String[]{event.getEventID()});
        addaction(1, event.geteCircleID(), event.getEventID(), event.getTitle(), userID, userName, event.getWhoMembers(), null, null);
    }

    /**
     * A changed reminder adds no feed entry. Without islocal, the row's syncstatus is left as it
     * was.
     */
    public void updateeventremind(EventDao event, boolean islocal, String userID, String userName) {
        ContentValues v = new ContentValues();
        v.put("alarmsString", event.getAlarmsString());
        v.put("lastUpdateTime", event.getLastUpdatateTime());
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().update("event", v, "eventID = ?", new String[]{event.getEventID()});
    }

    /** Deletes the whole series (and its changed occurrences) on this device: a soft delete that is uploaded. */
    public void updatedelete(EventDao event, String userID, String userName) {
        ContentValues v = new ContentValues();
        v.put("hasDeleted", 1);
        v.put("lastUpdateTime", event.getLastUpdatateTime());
        v.put("syncstatus", 1);
        // originalEventID = eventID also flags the series' single-occurrence rows, so none of them
        // outlives the series.
        db().update("event", v, "eventID = ? or originalEventID = ?", new String[]{event.getEventID(), event.getEventID()});
        addaction(2, event.geteCircleID(), event.getEventID(), event.getTitle(), userID, userName, event.getWhoMembers(), null, null);
    }

    /**
     * Settles an uploaded event: its status and its update time.
     */
    public void updateeventsynsstatus(String eventID, long time, int status) {
        ContentValues v = new ContentValues();
        v.put("syncstatus", status);
        v.put("lastUpdateTime", time);
        db().update("event", v, "eventID = ?", new String[]{eventID});
    }

    public ArrayList<EventDao> geteventbycircleid(String circleID) {
        return DaoHelper.seteventdao(query("event", "eCircleID = ?", new String[]{circleID}, null));
    }

    public ArrayList<EventDao> geteventbyeventid(String eventID) {
        return DaoHelper.seteventdao(query("event", "eventID = ?", new String[]{eventID}, null));
    }

    public ArrayList<EventDao> getnotificationeventbyeventid(String eventID, String circleID) {
        // Deleted events (hasDeleted 1) are left out.
        return DaoHelper.seteventdao(query("event", "eventID = ? and eCircleID = ? and hasDeleted = 0", new String[]{eventID, circleID}, null));
    }

    public ArrayList<EventDao> geteventneedupload(String circleID) {
        return DaoHelper.seteventdao(query("event", "eCircleID = ? and syncstatus = 1", new String[]{circleID}, null));
    }

    /** The changed or removed single occurrences of a series (originalEventID names it). */
    public ArrayList<EventDao> getOnlyevents(String circleID, String eventID) {
        return DaoHelper.setonlythisevent(query("event", "eCircleID = ? and originalEventID = ?", new String[]{circleID, eventID}, null));
    }

    /**
     * The circle's events that fall in [start, end] (in timeZone), a repeating event once for each
     * occurrence: each copy has repeatStartTime/repeatEndTime of that occurrence and eventstarttime
     * of the series' first one. An occurrence that a single-occurrence change or delete replaced is
     * left out. All-day events are kept in UTC days, so they are matched against the same dates in
     * UTC. With isquery, only titles containing query.
     */
    public ArrayList<EventDao> getalleventorquery(String circleID, long start, long end, String query, boolean isquery,
                                                  TimeZone timeZone) {
        // Deleted events are never shown. With isquery, the title must contain query, where a
        // caller-written /% or /_ matches literally.
        String where = "eCircleID = ? and hasDeleted = 0";
        String[] args = new String[]{circleID};
        if (isquery && query != null) {
            where += " and title like ? escape '/'";
            args = new String[]{circleID, like(query)};
        }
        HashMap<String, HashSet<Long>> replaced = new HashMap<>();
        // Collects, for each series ID, the original start times of its single-occurrence rows,
        // deleted ones included, since a deleted occurrence hides its slot just as a changed one
        // does. The later match is exact, so originalStartTime must equal the milliseconds the
        // rule iterator produces.
        Cursor c = query("event", "eCircleID = ? and originalEventID is not null and originalEventID != ''", new String[]{circleID}, null);
        for (EventDao e : DaoHelper.setonlythisevent(c)) {
            if (!replaced.containsKey(e.getOriginalEventID())) {
                replaced.put(e.getOriginalEventID(), new HashSet<Long>());
            }
            replaced.get(e.getOriginalEventID()).add(e.getOriginalStartTime());
        }
        ArrayList<EventDao> result = new ArrayList<>();
        // Rows come in order of first start, and the copies of one repeating event follow each
        // other. The result is therefore not sorted by occurrence time across events.
        for (EventDao row : DaoHelper.seteventdao(query("event", where, args, "repeatStartTime"))) {
            boolean allday = row.getRepeatIsAllDay() == 1;
            // An all-day event is stored at UTC midnight of its date, so the range is shifted by
            // the zone's offset. Example: at UTC+8, local midnight of the 5th is 16:00 UTC on the
            // 4th. Adding 8 hours gives 00:00 UTC on the 5th, the stored start of that day's
            // all-day events.
            long from = allday ? start + timeZone.getOffset(start) : start;
            long to = allday ? end + timeZone.getOffset(end) : end;
            // Each copy keeps the series' length, ending at its own start plus this value.
            long duration = row.getRepeatEndTime() - row.getRepeatStartTime();
            // A null, empty or one-time rule shows the row once, at its stored times.
            if (row.getRepeat() == null || row.getRepeat().equals("") || row.getRepeat().equals(ONE_TIME)) {
                if (inrange(row.getRepeatStartTime(), duration, from, to)) {
                    row.setEventstarttime(row.getRepeatStartTime());
                    result.add(row);
                }
                continue;
            }
            HashSet<Long> skip = replaced.get(row.getEventID());
            try {
                // RFC2445_LAX parses the rule leniently. A rule that still fails lands in the
                // catch below.
                RecurrenceRule rule = new RecurrenceRule(row.getRepeat(), RecurrenceRule.RfcMode.RFC2445_LAX);
                // All-day rules run in UTC to match their stored dates. Other rules run in the
                // display zone passed in, so day-based rules fall on that zone's days.
                RecurrenceRuleIterator it = rule.iterator(new DateTime(allday ? TimeZone.getTimeZone("UTC") : timeZone,
                        row.getRepeatStartTime()));
                // a counted rule is walked from its start: each copy knows how many came before it (occurretimes)
                boolean counted = rule.getCount() != null;
                if (!counted) {
                    // Jumps to occurrences starting at or after from - duration, the earliest
                    // start that can still reach into the range. Example: for a two-hour event and
                    // from at 10:00, the walk starts at 08:00, so an occurrence from 08:30 to
                    // 10:30 is still produced.
                    it.fastForward(from - duration);
                }
                // past counts every occurrence taken from the iterator, shown or not, so for a
                // counted rule the third occurrence gets 2. The loop also ends when the rule runs
                // out through COUNT or UNTIL.
                for (int past = 0; it.hasNext(); past++) {
                    long occurrence = it.nextMillis();
                    // Occurrences come in ascending order, so the first one past the range ends
                    // the walk.
                    if (occurrence > to) {
                        break;
                    }
                    // skip is null when the series has no single-occurrence rows.
                    if (inrange(occurrence, duration, from, to) && (skip == null || !skip.contains(occurrence))) {
                        EventDao copy = DaoHelper.getEventDao(row, false, row.getRepeatStartTime());
                        copy.setRepeatStartTime(occurrence);
                        copy.setRepeatEndTime(occurrence + duration);
                        // Every copy carries the series' syncstatus.
                        copy.setSyncstatus(row.getSyncstatus());
                        // Only counted rules get a count. Elsewhere past began after a
                        // fast-forward and would not count from the first occurrence, so 0 is
                        // stored.
                        copy.setOccurretimes(counted ? past : 0);
                        result.add(copy);
                    }
                }
            } catch (Exception e) {
                // a rule that cannot be read: the event shows once
                if (inrange(row.getRepeatStartTime(), duration, from, to)) {
                    row.setEventstarttime(row.getRepeatStartTime());
                    result.add(row);
                }
            }
        }
        return result;
    }

    // an occurrence that ends right where the range starts belongs to the day before
    private static boolean inrange(long begin, long duration, long from, long to) {
        long finish = begin + duration;
        // begin <= to keeps an event that starts exactly at the range end. finish > from drops one
        // ending exactly where the range starts, such as 23:00 to 00:00 for a range from 00:00.
        // The last test keeps a zero-length event that sits exactly at from.
        return begin <= to && (finish > from || (duration == 0 && finish == from));
    }

    /**
     * The phone's own calendar events in [start, end], one per occurrence (CalendarContract
     * Instances), without those this circle already holds as shared events. With isquery, only
     * titles containing query.
     */
    public ArrayList<EventDao> getlocaleventlist(long start, long end, String query, boolean isquery, String circleID) {
        ArrayList<EventDao> list = new ArrayList<>();
        HashSet<String> shared = new HashSet<>();
        // GUIDs of the circle's live events that were shared from the phone. Those phone events
        // are skipped below so they do not show twice.
        Cursor c = db().query("event", new String[]{"GUID"}, "eCircleID = ? and sharebylocal = 1 and hasDeleted = 0",
                new String[]{circleID}, null, null, null);
        while (c.moveToNext()) {
            shared.add(c.getString(0));
        }
        c.close();
        // Used only by the second query, when a title search is asked for.
        String selection = CalendarContract.Instances.VISIBLE + " = 1";
        String[] args = null;
        if (isquery && query != null) {
            selection += " and " + CalendarContract.Instances.TITLE + " like ?";
            args = new String[]{like(query)};
        }
        Cursor ic;
        try {
            // Instances.query returns one row per occurrence of every phone event between start
            // and end, with all columns.
            ic = CalendarContract.Instances.query(context.getContentResolver(), null, start, end);
            // With a title search, the first cursor is closed and the Instances URI for the same
            // start and end is queried again with the VISIBLE and title selection.
            if (ic != null && args != null) {
                ic.close();
                ic = context.getContentResolver().query(
                        CalendarContract.Instances.CONTENT_URI.buildUpon().appendPath(String.valueOf(start))
                                .appendPath(String.valueOf(end)).build(), null, selection, args, null);
            }
        } catch (SecurityException e) {
            return list;
        }
        // The provider may return a null cursor, which gives an empty list.
        if (ic == null) {
            return list;
        }
        while (ic.moveToNext()) {
            String eventid = ic.getString(ic.getColumnIndex(CalendarContract.Instances.EVENT_ID));
            // The first query has no VISIBLE filter, so hidden calendars are dropped here. A phone
            // event the circle already holds as a shared event is dropped as well.
            if (shared.contains(eventid) || ic.getInt(ic.getColumnIndex(CalendarContract.Instances.VISIBLE)) != 1) {
                continue;
            }
            EventDao e = new EventDao();
            e.setIslocal(1);
            e.setIsevent(true);
            e.setLocal_id(eventid);
            e.setTitle(ic.getString(ic.getColumnIndex(CalendarContract.Instances.TITLE)));
            e.setWhere(ic.getString(ic.getColumnIndex(CalendarContract.Instances.EVENT_LOCATION)));
            e.setContent(ic.getString(ic.getColumnIndex(CalendarContract.Instances.DESCRIPTION)));
            String rrule = ic.getString(ic.getColumnIndex(CalendarContract.Instances.RRULE));
            // the screens read a one-time event's rule as "one time event", as the circle's own
            e.setRepeat(rrule == null || rrule.equals("") ? "one time event" : rrule);
            e.setRepeatIsAllDay(ic.getInt(ic.getColumnIndex(CalendarContract.Instances.ALL_DAY)));
            e.setDtstart(ic.getLong(ic.getColumnIndex(CalendarContract.Instances.DTSTART)));
            e.setDtend(ic.getLong(ic.getColumnIndex(CalendarContract.Instances.DTEND)));
            e.setTimezone(ic.getString(ic.getColumnIndex(CalendarContract.Instances.EVENT_TIMEZONE)));
            e.setCalendar_id(ic.getLong(ic.getColumnIndex(CalendarContract.Instances.CALENDAR_ID)));
            e.setCalendar_name(ic.getString(ic.getColumnIndex(CalendarContract.Instances.CALENDAR_DISPLAY_NAME)));
            e.setCalendar_color(ic.getInt(ic.getColumnIndex(CalendarContract.Instances.CALENDAR_COLOR)));
            e.setEvent_color(ic.getInt(ic.getColumnIndex(CalendarContract.Instances.DISPLAY_COLOR)));
            e.setCalendaracess_level(ic.getInt(ic.getColumnIndex(CalendarContract.Instances.CALENDAR_ACCESS_LEVEL)));
            e.setEvent_sync_id(ic.getString(ic.getColumnIndex(CalendarContract.Events._SYNC_ID)));
            e.setEventstatus(ic.getInt(ic.getColumnIndex(CalendarContract.Instances.STATUS)));
            // begin and end are this occurrence's times, while dtstart is the series' first start,
            // set as eventstarttime.
            long begin = ic.getLong(ic.getColumnIndex(CalendarContract.Instances.BEGIN));
            long finish = ic.getLong(ic.getColumnIndex(CalendarContract.Instances.END));
            e.setBegin(begin);
            e.setEnd(finish);
            e.setEventstarttime(e.getDtstart());
            e.setRepeatStartTime(begin);
            // all-day ends are kept as the last second of the last day, like the circle's own
            e.setRepeatEndTime(e.getRepeatIsAllDay() == 1 ? finish - 1000 : finish);
            // Counted from the event's own DTSTART in its own time zone, unlike
            // getalleventorquery, which runs rules in the display zone.
            e.setOccurretimes(occurrencesbefore(e.getRepeat(), e.getTimezone(), e.getDtstart(), begin));
            list.add(e);
        }
        ic.close();
        return list;
    }

    // how many occurrences of a counted rule come before the one at time (0 for any other rule)
    private static int occurrencesbefore(String rrule, String zone, long start, long time) {
        // Example: a weekly rule with COUNT=5 starting on the 1st, and time on the 15th. The 1st
        // and the 8th come before it, so the result is 2. A rule without COUNT gives 0 without
        // iterating.
        int past = 0;
        try {
            RecurrenceRule rule = new RecurrenceRule(rrule, RecurrenceRule.RfcMode.RFC2445_LAX);
            if (rule.getCount() != null) {
                RecurrenceRuleIterator it = rule.iterator(new DateTime(TimeZone.getTimeZone(zone), start));
                // nextMillis consumes one occurrence per test, and the loop stops at the first one
                // not before time.
                while (it.hasNext() && it.nextMillis() < time) {
                    past++;
                }
            }
        } catch (Exception e) {
            // a one-time event or a rule that cannot be read
        }
        return past;
    }

    // ---------------------------------------------------------------- tasks and lists

    private static ContentValues taskvalues(TaskDao t) {
        // Covers every task column, including isshowlist and syncstatus as the object holds them;
        // inserttask and updatetask adjust those two.
        ContentValues v = new ContentValues();
        v.put("tpCircleID", t.getTpCircleID());
        v.put("tpLocakPK", t.getTpLocalPK());
        v.put("tpLocalFK", t.getTpLocalFK());
        v.put("tpTitle", t.getTpTitle());
        v.put("tpDueDateNo", t.isTpDueDateNo() ? 1 : 0);
        v.put("tpDueDate", t.getTpDueDate());
        v.put("tpIsProject", t.isTpIsProject() ? 1 : 0);
        v.put("tpNewPriority", t.getTpNewPriority());
        v.put("tpRepeat", t.isTpRepeat() ? 1 : 0);
        v.put("tpRepeatType", t.getTpRepeatType());
        v.put("tpRepeatCycle", t.getTpRepeatCycle());
        v.put("tpAlert", t.isTpAlert() ? 1 : 0);
        v.put("tpAlertTime", t.getTpAlertTime());
        v.put("whoEdit", t.getWhoEdit());
        v.put("tpNote", t.getTpNote());
        v.put("isDelete", t.isDelete() ? 1 : 0);
        v.put("tpRecordDate", t.getTpRecordDate());
        v.put("tpStatus", t.getTpStatus());
        v.put("tpIsList", t.isTpIsList() ? 1 : 0);
        v.put("tpListSortNumber", t.getTpListSortNumber());
        v.put("tpProjectSortType", t.getTpProjectSortType());
        v.put("tpShowCompleted", t.isTpShowCompleted() ? 1 : 0);
        v.put("tpShareEmails", t.getTpShareEmails());
        v.put("syncstatus", t.getSyncstatus());
        v.put("tpLastUpdateTime", t.getLastUpdateTime());
        v.put("isshowlist", t.getIsshowlist());
        v.put("tpAssignToEmails", t.getTpAssignToEmails());
        v.put("dataSpareField1", t.getDataSpareField1());
        v.put("dataSpareField2", t.getDataSpareField2());
        v.put("dataSpareField3", t.getDataSpareField3());
        v.put("dataSpareField4", t.getDataSpareField4());
        v.put("dataSpareField5", t.getDataSpareField5());
        return v;
    }

    // the feed names a task by its list (or parent) title
    private String tasktitle(String circleID, String pk) {
        Cursor c = db().query("task", new String[]{"tpTitle"}, "tpCircleID = ? and tpLocakPK = ?", new String[]{circleID, pk}, null, null, null);
        // An empty string when no task in the circle has that key, so the feed entry still gets a
        // list name.
        String title = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return title;
    }

    private void addtaskaction(TaskDao t, int listtype, int tasktype, String userID, String userName) {
        // A list goes to the feed with listtype and no parent. A task carries its parent key and
        // the parent's title, which costs one more query.
        if (t.isTpIsList()) {
            addaction(listtype, t.getTpCircleID(), t.getTpLocalPK(), t.getTpTitle(), userID, userName, t.getTpShareEmails(), null, null);
        } else {
            addaction(tasktype, t.getTpCircleID(), t.getTpLocalPK(), t.getTpTitle(), userID, userName, t.getTpShareEmails(),
                    t.getTpLocalFK(), tasktitle(t.getTpCircleID(), t.getTpLocalFK()));
        }
    }

    public void inserttask(TaskDao task, boolean islocal, String userID, String userName, String listname) {
        // A local task waits for upload and adds feed type 7 for a list or 3 for a task.
        ContentValues v = taskvalues(task);
        if (islocal) {
            v.put("syncstatus", 1);
        } else {
            v.put("isshowlist", 1); // whether a list shows is this phone's choice: one from the cloud shows, as a new one does
        }
        db().insert("task", null, v);
        if (islocal) {
            addtaskaction(task, 7, 3, userID, userName);
        }
    }

    /** The default shopping list, as made (syncstatus 3: uploaded unless the cloud has it). */
    public void insertshoppinglist(TaskDao task) {
        // Stored with the object's own syncstatus and no feed entry.
        db().insert("task", null, taskvalues(task));
    }

    public boolean hasshoppingist(String circleID, String pk) {
        // Deleted rows count as well, so a default list flagged deleted by
        // updatedeleteshoppinglist still reports true.
        Cursor c = query("task", "tpCircleID = ? and tpLocakPK = ?", new String[]{circleID, pk}, null);
        boolean has = c.getCount() > 0;
        c.close();
        return has;
    }

    public void updatetask(String pk, TaskDao task, boolean islocal, String userID, String userName, String listname, String oldtitle) {
        // Matched by pk alone, not by circle. Local changes add feed type 8 for a list or 4 for a
        // task.
        ContentValues v = taskvalues(task);
        v.remove("isshowlist"); // changed only by updatelistshoworhide
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().update("task", v, "tpLocakPK = ?", new String[]{pk});
        if (islocal) {
            addtaskaction(task, 8, 4, userID, userName);
        }
    }

    /**
     * Shared by the single-column setters below. The value is written with its own type, the row
     * waits for upload, and it gets the current time. A value other than Integer, Long, String or
     * null fails at the String cast; null is written as null.
     */
    private void updatetaskcolumn(TaskDao task, String column, Object value) {
        ContentValues v = new ContentValues();
        if (value instanceof Integer) {
            v.put(column, (Integer) value);
        } else if (value instanceof Long) {
            v.put(column, (Long) value);
        } else {
            v.put(column, (String) value);
        }
        v.put("syncstatus", 1);
        v.put("tpLastUpdateTime", System.currentTimeMillis());
        db().update("task", v, "tpLocakPK = ?", new String[]{task.getTpLocalPK()});
    }

    /** A task ticked or unticked; completing one goes to the feed. */
    public void updatestatus(String circleID, String pk, int status, String title, String userID, String userName,
                             String shareemails, String parentpk) {
        ContentValues v = new ContentValues();
        v.put("tpStatus", status);
        v.put("syncstatus", 1);
        v.put("tpLastUpdateTime", System.currentTimeMillis());
        db().update("task", v, "tpCircleID = ? and tpLocakPK = ?", new String[]{circleID, pk});
        // Only completing a task (status 1) adds a feed entry, type 6; unticking just saves the
        // status.
        if (status == 1) {
            addaction(6, circleID, pk, title, userID, userName, shareemails, parentpk,
                    parentpk == null ? "" : tasktitle(circleID, parentpk));
        }
    }

    public void updatestatusss(TaskDao task, int status) {
        // Unlike updatestatus, this adds no feed entry and matches the task by key alone.
        updatetaskcolumn(task, "tpStatus", status);
    }

    public void updatetaskmove(TaskDao task) {
        updatetaskcolumn(task, "tpLocalFK", task.getTpLocalFK());
    }

    public void updatetaskitemsortbycreatetime(TaskDao task) {
        updatetaskcolumn(task, "tpRecordDate", task.getTpRecordDate());
    }

    public void updatetasksortnum(TaskDao task) {
        updatetaskcolumn(task, "tpListSortNumber", task.getTpListSortNumber());
    }

    /** Shows or hides a list's items on this device (not uploaded). */
    public void updatelistshoworhide(String pk, String circleID) {
        // The case expression maps 1 to 0 and anything else, null included, to 1.
        db().execSQL("update task set isshowlist = case when isshowlist = 1 then 0 else 1 end where tpCircleID = ? and tpLocakPK = ?",
                new Object[]{circleID, pk});
    }

    private void softdeletetask(String circleID, String pk, long time) {
        ContentValues v = new ContentValues();
        v.put("isDelete", 1);
        v.put("syncstatus", 1);
        v.put("tpLastUpdateTime", time);
        // Flags the row with this key and its direct children (tpLocalFK = pk), one level down.
        // All of them get the given time and wait for upload.
        db().update("task", v, "tpCircleID = ? and (tpLocakPK = ? or tpLocalFK = ?)", new String[]{circleID, pk, pk});
    }

    /** Deletes a task and its sub-tasks on this device. */
    public void updatedeletetasks(TaskDao task, String userID, String userName) {
        // Deletes the task and its direct sub-tasks, using the time from the task object.
        softdeletetask(task.getTpCircleID(), task.getTpLocalPK(), task.getLastUpdateTime());
        addtaskaction(task, 9, 5, userID, userName);
    }

    /** Deletes a list or project with everything under it on this device. */
    public void updatedeleteprojectorlist(TaskDao task, String userID, String userName) {
        String circleID = task.getTpCircleID();
        // Each child of the list is deleted along with its own children, so three levels go: the
        // list, its items and their sub-tasks.
        Cursor c = db().query("task", new String[]{"tpLocakPK"}, "tpCircleID = ? and tpLocalFK = ?",
                new String[]{circleID, task.getTpLocalPK()}, null, null, null);
        while (c.moveToNext()) {
            softdeletetask(circleID, c.getString(0), task.getLastUpdateTime());
        }
        c.close();
        // Then the list itself is deleted; its children are matched again, which only rewrites the
        // same values.
        softdeletetask(circleID, task.getTpLocalPK(), task.getLastUpdateTime());
        addtaskaction(task, 9, 5, userID, userName);
    }

    /** Deletes the given tasks in one transaction; onlycompleted keeps the open ones. */
    public void updatedeletetaskstrans(ArrayList<TaskDao> tasks, String userID, String userName, boolean onlycompleted) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // One timestamp for every row of the batch; no feed entries are written.
            long now = System.currentTimeMillis();
            for (TaskDao task : tasks) {
                // With onlycompleted, only ticked tasks (status 1) are deleted, each with its
                // direct sub-tasks.
                if (!onlycompleted || task.getTpStatus() == 1) {
                    softdeletetask(task.getTpCircleID(), task.getTpLocalPK(), now);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The default shopping list deleted in the cloud: kept, flagged deleted, so it is not made again. */
    public void updatedeleteshoppinglist(FamilyAllData data) {
        ContentValues v = new ContentValues();
        v.put("isDelete", 1);
        v.put("syncstatus", 0);
        // syncstatus 0 because the delete came from the cloud. dataUpdateTime is seconds as
        // decimal text; multiplying by 1000 and casting gives milliseconds, so 12.345 becomes
        // 12345. Text that is not a number throws before anything is written.
        v.put("tpLastUpdateTime", (long) (Double.parseDouble(data.getDataUpdateTime()) * 1000));
        db().update("task", v, "tpCircleID = ? and tpLocakPK = ?", new String[]{data.getDataFamilyID(), data.getDataID()});
    }

    public void deletetask(String pk, String circleID) {
        // A hard delete of the one row; its sub-tasks are untouched.
        db().delete("task", "tpLocakPK = ? and tpCircleID = ?", new String[]{pk, circleID});
    }

    public void updatetasksynsstatus(String pk, long time, int status, String circleID) {
        ContentValues v = new ContentValues();
        v.put("syncstatus", status);
        v.put("tpLastUpdateTime", time);
        db().update("task", v, "tpLocakPK = ? and tpCircleID = ?", new String[]{pk, circleID});
    }

    public ArrayList<TaskDao> gettaskbycircleid(String circleID) {
        return DaoHelper.settaskdao(query("task", "tpCircleID = ?", new String[]{circleID}, null));
    }

    public ArrayList<TaskDao> gettaskneedupload(String circleID) {
        // Status 3, the default shopping list as made, is uploaded along with ordinary changes.
        return DaoHelper.settaskdao(query("task", "tpCircleID = ? and syncstatus in (1, 3)", new String[]{circleID}, null));
    }

    public ArrayList<TaskDao> getalltasks(String circleID) {
        // Every live task and list, ticked ones included.
        return DaoHelper.settaskdao(query("task", "tpCircleID = ? and isDelete = 0", new String[]{circleID}, null));
    }

    /** showcompleted false leaves out ticked tasks (lists stay). */
    public ArrayList<TaskDao> getalltasks(String circleID, boolean showcompleted) {
        // Without showcompleted, ticked tasks drop out, but a list stays even if its status is 1.
        String where = "tpCircleID = ? and isDelete = 0" + (showcompleted ? "" : " and (tpIsList = 1 or tpStatus != 1)");
        return DaoHelper.settaskdao(query("task", where, new String[]{circleID}, null));
    }

    public ArrayList<TaskDao> gettasklists(String circleID) {
        // Status 10 marks a shopping list. This query returns the other lists in their sort order;
        // getshoppinglists returns the shopping ones.
        return DaoHelper.settaskdao(query("task", "tpCircleID = ? and isDelete = 0 and tpIsList = 1 and tpStatus != 10",
                new String[]{circleID}, "tpListSortNumber"));
    }

    public ArrayList<TaskDao> getshoppinglists(String circleID) {
        return DaoHelper.settaskdao(query("task", "tpCircleID = ? and isDelete = 0 and tpIsList = 1 and tpStatus = 10",
                new String[]{circleID}, "tpListSortNumber"));
    }

    public ArrayList<TaskDao> gettasksbylocalpk(String circleID, String pk) {
        return DaoHelper.settaskdao(query("task", "tpCircleID = ? and tpLocakPK = ? and isDelete = 0", new String[]{circleID, pk}, null));
    }

    public TaskDao gethavetasksbylocalpk(String circleID, String pk) {
        // The first live match, or null.
        ArrayList<TaskDao> tasks = gettasksbylocalpk(circleID, pk);
        return tasks.size() > 0 ? tasks.get(0) : null;
    }

    /** The items under a list or project (showcompleted false leaves out ticked ones), each told its parent's share e-mails. */
    public ArrayList<TaskDao> gettasksbypk(String circleID, String pk, boolean showcompleted, int sorttype, String shareemails,
                                          boolean unused) {
        // With showcompleted false, ticked items (status 1) are left out.
        String where = "tpCircleID = ? and tpLocalFK = ? and isDelete = 0" + (showcompleted ? "" : " and tpStatus != 1");
        ArrayList<TaskDao> tasks = DaoHelper.settaskdao(query("task", where, new String[]{circleID, pk}, null));
        for (TaskDao task : tasks) {
            // Each item is given the parent's share e-mails passed in, not read from the table.
            task.setParentshareemail(shareemails);
        }
        return tasks;
    }

    /** The sub-tasks of the items of a list. */
    public ArrayList<TaskDao> getsubtasksthislist(String listpk, String circleID) {
        // The nested select finds the list's live items, and the outer query returns their live
        // children.
        return DaoHelper.settaskdao(query("task", "tpCircleID = ? and isDelete = 0 and tpLocalFK in "
                        + "(select tpLocakPK from task where tpCircleID = ? and tpLocalFK = ? and isDelete = 0)",
                new String[]{circleID, circleID, listpk}, null));
    }

    /**
     * Tasks whose title contains the query, each row the task's columns followed by its parent's,
     * as DaoHelper.gettasksdaocursor reads them; it adds a sub-task's list from the circle's lists.
     */
    public SearchTaskDao getallsearchtasks(String circleID, String query) {
        ArrayList<TaskDao> lists = DaoHelper.setsearchtaskdao(query("task", "tpCircleID = ? and isDelete = 0 and tpIsList = 1",
                new String[]{circleID}, null));
        // An inner join, so a task whose parent row is missing or deleted is left out, and lists
        // (tpIsList 1) are never matched. Both halves share column names, so the cursor holds each
        // name twice.
        Cursor c = db().rawQuery("select t.*, p.* from task t join task p on p.tpLocakPK = t.tpLocalFK and p.tpCircleID = t.tpCircleID"
                        + " where t.tpCircleID = ? and t.isDelete = 0 and p.isDelete = 0 and t.tpIsList = 0 and t.tpTitle like ? escape '/'",
                new String[]{circleID, like(query)});
        SearchTaskDao result = DaoHelper.gettasksdaocursor(c, lists);
        c.close();
        return result;
    }

    // ---------------------------------------------------------------- memos, images, comments

    private static ContentValues notevalues(NoteDao n) {
        ContentValues v = new ContentValues();
        v.put("nCircleID", n.getnCircleID());
        v.put("nLocalPK", n.getnLocalPK());
        v.put("nDate", n.getnDate());
        v.put("nContentHtml", n.getnContentHtml());
        v.put("nRecordDate", n.getnRecordDate());
        v.put("nCreateUserId", n.getnCreateUserId());
        v.put("nShareUsers", n.getnShareUsers());
        v.put("isDelete", n.getIsDelete());
        v.put("syncstatus", n.getSyncstatus());
        v.put("nLastUpdateTime", n.getnLastUpdateTime());
        v.put("nnoteimageids", n.getNoteimageids());
        v.put("dataSpareField1", n.getDataSpareField1());
        v.put("dataSpareField2", n.getDataSpareField2());
        v.put("dataSpareField3", n.getDataSpareField3());
        v.put("dataSpareField4", n.getDataSpareField4());
        v.put("dataSpareField5", n.getDataSpareField5());
        return v;
    }

    public void insertnote(NoteDao note, boolean islocal, String userName) {
        ContentValues v = notevalues(note);
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().insert("note", null, v);
        if (islocal) {
            // The feed entry names the memo by its HTML content and credits its creator.
            addaction(10, note.getnCircleID(), note.getnLocalPK(), note.getnContentHtml(), note.getnCreateUserId(), userName,
                    note.getnShareUsers(), null, null);
        }
    }

    public void updatenote(String pk, NoteDao note, boolean islocal, String userID, String userName, String unused) {
        ContentValues v = notevalues(note);
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().update("note", v, "nLocalPK = ?", new String[]{pk});
        if (islocal) {
            // Unlike insertnote, the feed credits the userID passed in, and the row is matched by
            // pk.
            addaction(11, note.getnCircleID(), pk, note.getnContentHtml(), userID, userName, note.getnShareUsers(), null, null);
        }
    }

    public void updatedeletenote(NoteDao note, String userName, String userID) {
        ContentValues v = new ContentValues();
        v.put("isDelete", 1);
        v.put("syncstatus", 1);
        // Uses the object's update time when it is set; 0 or less falls back to now.
        v.put("nLastUpdateTime", note.getnLastUpdateTime() > 0 ? note.getnLastUpdateTime() : System.currentTimeMillis());
        db().update("note", v, "nLocalPK = ?", new String[]{note.getnLocalPK()});
        addaction(12, note.getnCircleID(), note.getnLocalPK(), note.getnContentHtml(), userID, userName, note.getnShareUsers(), null, null);
    }

    public void deletenote(String pk) {
        // A hard delete; the memo's comments stay.
        db().delete("note", "nLocalPK = ?", new String[]{pk});
    }

    public void updatenotesynsstatus(String pk, long time, int status) {
        ContentValues v = new ContentValues();
        v.put("syncstatus", status);
        v.put("nLastUpdateTime", time);
        db().update("note", v, "nLocalPK = ?", new String[]{pk});
    }

    public void updatenotelastcommentsynctime(String circleID, long time) {
        ContentValues v = new ContentValues();
        v.put("nlastcommentssynctime", time);
        // Every memo of the circle gets the same time.
        db().update("note", v, "nCircleID = ?", new String[]{circleID});
    }

    public ArrayList<NoteDao> getnotebycircleid(String circleID) {
        return DaoHelper.setnotedao(query("note", "nCircleID = ?", new String[]{circleID}, null));
    }

    public ArrayList<NoteDao> getnotebylocalpk(String circleID, String pk) {
        return DaoHelper.setnotedao(query("note", "nCircleID = ? and nLocalPK = ? and isDelete = 0", new String[]{circleID, pk}, null));
    }

    public boolean gethavenotebylocalpk(String circleID, String pk) {
        return getnotebylocalpk(circleID, pk).size() > 0;
    }

    public ArrayList<NoteDao> getnoteneedupload(String circleID) {
        return DaoHelper.setnotedao(query("note", "nCircleID = ? and syncstatus = 1", new String[]{circleID}, null));
    }

    /** One page of the circle's memos, newest first, with their comment counts among useremails (comma-joined). */
    public ArrayList<NoteDao> getallshownotes(String circleID, int from, int to, String useremails) {
        // The limit string is offset,count: from 20 and to 40 give "20,20", rows 21 to 40 in date
        // order. Equal from and to return nothing.
        Cursor c = db().query("note", null, "nCircleID = ? and isDelete = 0", new String[]{circleID}, null, null,
                "nDate desc", from + "," + (to - from));
        // The database is passed so the mapper can count comments per memo.
        return DaoHelper.setnotedaos(c, db(), useremails);
    }

    public ArrayList<NoteDao> getsearchnotes(String circleID, String query, String useremails) {
        return DaoHelper.setnotedaos(query("note", "nCircleID = ? and isDelete = 0 and nContentHtml like ? escape '/'",
                new String[]{circleID, like(query)}, "nDate desc"), db(), useremails);
    }

    /** The memos dated from from to to. */
    public ArrayList<NoteDao> gettodaynote(String circleID, String userID, Calendar from, GregorianCalendar to, String useremails) {
        return DaoHelper.setnotedaos(query("note", "nCircleID = ? and isDelete = 0 and nDate >= ? and nDate <= ?",
                new String[]{circleID, String.valueOf(from.getTimeInMillis()), String.valueOf(to.getTimeInMillis())}, "nDate desc"),
                db(), useremails);
    }

    public void insertnoteimage(NoteImageDao image) {
        ContentValues v = new ContentValues();
        v.put("uuid", image.getUUID());
        v.put("circleID", image.getCircleID());
        v.put("url", image.getUrl());
        v.put("status", image.getStatus());
        v.put("syncstatus", image.getSyncstatus());
        db().insert("noteimages", null, v);
    }

    /** The photo (or its thumbnail) is in the cloud now. */
    public void updatenoteimagesyncstatus(String uuid) {
        ContentValues v = new ContentValues();
        v.put("syncstatus", 0);
        db().update("noteimages", v, "uuid = ?", new String[]{uuid});
    }

    /** Memo photos not yet uploaded. */
    public ArrayList<NoteImageDao> getnoteimageneedupload(String circleID) {
        return DaoHelper.setnoteimagedaos(query("noteimages", "circleID = ? and syncstatus = 1", new String[]{circleID}, null));
    }

    private static ContentValues commentvalues(CommentsDao c) {
        ContentValues v = new ContentValues();
        v.put("commentFamilyID", c.getCommentFamilyID());
        v.put("commentContent", c.getCommentContent());
        v.put("commentSyncDate", c.getCommentSyncDate());
        v.put("commentID", c.getCommentID());
        v.put("commentIndex", c.getCommentIndex());
        v.put("memoID", c.getMemoID());
        v.put("commentUserEmail", c.getCommentUserEmail());
        v.put("commentIsDeleted", c.getCommentIsDeleted());
        v.put("syncstatus", c.getSyncstatus());
        v.put("dataSpareField1", c.getDataSpareField1());
        v.put("dataSpareField2", c.getDataSpareField2());
        v.put("dataSpareField3", c.getDataSpareField3());
        v.put("dataSpareField4", c.getDataSpareField4());
        v.put("dataSpareField5", c.getDataSpareField5());
        return v;
    }

    public void insertcomments(CommentsDao comment, boolean islocal, String unused) {
        // Comments add no feed entry; islocal makes the comment wait for upload.
        ContentValues v = commentvalues(comment);
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().insert("comments", null, v);
    }

    public void updatecomments(CommentsDao comment, boolean islocal) {
        ContentValues v = commentvalues(comment);
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().update("comments", v, "commentID = ?", new String[]{comment.getCommentID()});
    }

    public void deletecomment() {
        // Deletes every comment of every circle.
        db().delete("comments", null, null);
    }

    public void deletecomment(String commentID) {
        // A hard delete of one comment.
        db().delete("comments", "commentID = ?", new String[]{commentID});
    }

    public void updatecommentssyncstatus(String commentID, long time, int status) {
        ContentValues v = new ContentValues();
        v.put("syncstatus", status);
        v.put("commentSyncDate", time);
        db().update("comments", v, "commentID = ?", new String[]{commentID});
    }

    /** The user has seen the new comment. */
    public void updatehavelookcomments(String commentID, int status) {
        ContentValues v = new ContentValues();
        // Only the status changes; commentSyncDate stays.
        v.put("syncstatus", status);
        db().update("comments", v, "commentID = ?", new String[]{commentID});
    }

    public ArrayList<CommentsDao> getallcomments(String circleID) {
        return DaoHelper.setcommentsdao(query("comments", "commentFamilyID = ?", new String[]{circleID}, null));
    }

    /** The comments on the circle's memos. */
    public ArrayList<CommentsDao> getmemocomments(String circleID) {
        // Has no delete filters: comments on deleted memos, and deleted comments, are included.
        return DaoHelper.setcommentsdao(query("comments", "memoID in (select nLocalPK from note where nCircleID = ?)",
                new String[]{circleID}, null));
    }

    public ArrayList<CommentsDao> getthismemocomments(String circleID, String memoID) {
        // The live comments of one memo, in commentIndex order.
        return DaoHelper.setcommentsdao(query("comments", "commentFamilyID = ? and memoID = ? and commentIsDeleted = 0",
                new String[]{circleID, memoID}, "commentIndex"));
    }

    /** New comments on memos the user takes part in, not yet seen. */
    public ArrayList<CommentsDao> getallshowtodaycomments(String circleID) {
        return DaoHelper.setcommentsdao(query("comments", "commentFamilyID = ? and syncstatus = 3 and commentIsDeleted = 0",
                new String[]{circleID}, "commentSyncDate desc"));
    }

    public ArrayList<CommentsDao> getcommentsneedupload(String circleID) {
        // Status 1 is an ordinary local change, and 4 is a comment whose author e-mail
        // setchangeemail changed.
        return DaoHelper.setcommentsdao(query("comments", "commentFamilyID = ? and syncstatus in (1, 4)", new String[]{circleID}, null));
    }

    // ---------------------------------------------------------------- contacts

    private static ContentValues contactvalues(ContactsDao c) {
        // Covers every contact column. Groups are rows too, with isgroup 1, and a member names its
        // group's contactID in groupID.
        ContentValues v = new ContentValues();
        v.put("contactID", c.getContactID());
        v.put("personAddresses", c.getPersonAddresses());
        v.put("isgroup", c.getIsgroup());
        v.put("circleID", c.getCircleID());
        v.put("personCompany", c.getPersonCompany());
        v.put("createDate", c.getCreateDate());
        v.put("personEmail", c.getPersonEmail());
        v.put("persomFirstName", c.getPersomFirstName());
        v.put("groupID", c.getGroupID());
        v.put("personLastName", c.getPersonLastName());
        v.put("presonMiddleName", c.getPersonMiddleName());
        v.put("personName", c.getPersonName());
        v.put("pesonNote", c.getPesonNote());
        v.put("presonPhones", c.getPresonPhones());
        v.put("isDelete", c.getIsDelete());
        v.put("localID", c.getLocalID());
        v.put("lastUpdateTime", c.getLastUpdateTime());
        v.put("groupName", c.getGroupName());
        v.put("groupsortnumber", c.getGroupsortnumber());
        v.put("syncstatus", c.getSyncstatus());
        v.put("personImageData", c.getPersonImageData());
        v.put("personCoordinate", c.getPersonCoordinate());
        v.put("dataSpareField1", c.getDataSpareField1());
        v.put("dataSpareField2", c.getDataSpareField2());
        v.put("dataSpareField3", c.getDataSpareField3());
        v.put("dataSpareField4", c.getDataSpareField4());
        v.put("dataSpareField5", c.getDataSpareField5());
        return v;
    }

    public void insertcontact(ContactsDao contact, boolean islocal) {
        // Contacts add no feed entry; islocal makes the row wait for upload.
        ContentValues v = contactvalues(contact);
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().insert("contact", null, v);
    }

    public void updatecontact(ContactsDao contact, boolean islocal) {
        ContentValues v = contactvalues(contact);
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().update("contact", v, "contactID = ?", new String[]{contact.getContactID()});
    }

    public void updatedeletecontact(ContactsDao contact) {
        // A soft delete with the object's update time, waiting for upload.
        ContentValues v = new ContentValues();
        v.put("isDelete", 1);
        v.put("syncstatus", 1);
        v.put("lastUpdateTime", contact.getLastUpdateTime());
        db().update("contact", v, "contactID = ?", new String[]{contact.getContactID()});
    }

    /** Deletes a group on this device; its members leave it. */
    public void updatedeletegroup(ContactsDao group, String circleID) {
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        // Members leave the group with an empty groupID, not null, and each waits for upload.
        // Members already deleted are untouched.
        v.put("groupID", "");
        v.put("syncstatus", 1);
        v.put("lastUpdateTime", now);
        db().update("contact", v, "circleID = ? and groupID = ? and isDelete = 0", new String[]{circleID, group.getContactID()});
        // The group row gets the same time as its members before its own soft delete.
        group.setLastUpdateTime(now);
        updatedeletecontact(group);
    }

    public void updatecontctsortnum(ContactsDao contact) {
        // Only the sort number changes; the row waits for upload with the current time.
        ContentValues v = new ContentValues();
        v.put("groupsortnumber", contact.getGroupsortnumber());
        v.put("syncstatus", 1);
        v.put("lastUpdateTime", System.currentTimeMillis());
        db().update("contact", v, "contactID = ?", new String[]{contact.getContactID()});
    }

    public void updatelocationcoor(String coor, long id) {
        // id is the location row id, as insertlocation returns it.
        ContentValues v = new ContentValues();
        v.put("ltcoor", coor);
        db().update("location", v, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deletecontact(String contactID) {
        db().delete("contact", "contactID = ?", new String[]{contactID});
    }

    public void updatecontactsyncstatus(String contactID, long time, int status) {
        ContentValues v = new ContentValues();
        v.put("syncstatus", status);
        v.put("lastUpdateTime", time);
        db().update("contact", v, "contactID = ?", new String[]{contactID});
    }

    public ArrayList<ContactsDao> getallcontacts(String circleID) {
        return DaoHelper.setcontactdao(query("contact", "circleID = ? and isDelete = 0", new String[]{circleID}, null));
    }

    public ArrayList<ContactsDao> getallcontactsexceptgroup(String circleID) {
        return DaoHelper.setcontactdao(query("contact", "circleID = ? and isDelete = 0 and isgroup = 0", new String[]{circleID}, null));
    }

    /** The contacts of a group; "all" (the contact list's whole-circle entry) gives every contact. */
    public ArrayList<ContactsDao> getallcontactsingroup(String circleID, String groupID) {
        // "all" skips the group filter; any other groupID selects that group's live members.
        if ("all".equals(groupID)) {
            return getallcontactsexceptgroup(circleID);
        }
        return DaoHelper.setcontactdao(query("contact", "circleID = ? and isDelete = 0 and isgroup = 0 and groupID = ?",
                new String[]{circleID, groupID}, null));
    }

    public ArrayList<ContactsDao> getallgroupcontacts(String circleID) {
        // Groups, in their sort order.
        return DaoHelper.setcontactdao(query("contact", "circleID = ? and isDelete = 0 and isgroup = 1", new String[]{circleID},
                "groupsortnumber"));
    }

    public ArrayList<ContactsDao> getcontactbyid(String circleID, String contactID) {
        return DaoHelper.setcontactdao(query("contact", "circleID = ? and contactID = ? and isDelete = 0", new String[]{circleID, contactID}, null));
    }

    public ArrayList<ContactsDao> getcontactneedupload(String circleID) {
        return DaoHelper.setcontactdao(query("contact", "circleID = ? and syncstatus = 1", new String[]{circleID}, null));
    }

    // ---------------------------------------------------------------- birthdays

    private static ContentValues birthdayvalues(BirthdayDao b) {
        // Covers every birthday column; birthdayDate is the birth date as stored.
        ContentValues v = new ContentValues();
        v.put("circleID", b.getCircleID());
        v.put("birthdayID", b.getBirthdayID());
        v.put("alert", b.getAlert());
        v.put("birthdayName", b.getBirthdayName());
        v.put("birthdayNote", b.getBirthdayNote());
        v.put("birthdayNotify", b.getBirthdayNotify());
        v.put("isDelete", b.getIsDelete());
        v.put("lastUpdateTime", b.getLastUpdateTime());
        v.put("birthdayDate", b.getBirthdayDate());
        v.put("syncstatus", b.getSyncstatus());
        v.put("createDate", b.getCreateDate());
        v.put("withoutyear", b.getWithoutyear());
        v.put("dataSpareField1", b.getDataSpareField1());
        v.put("dataSpareField2", b.getDataSpareField2());
        v.put("dataSpareField3", b.getDataSpareField3());
        v.put("dataSpareField4", b.getDataSpareField4());
        v.put("dataSpareField5", b.getDataSpareField5());
        return v;
    }

    public void insertbirthday(BirthdayDao birthday, boolean islocal, String userID, String userName) {
        ContentValues v = birthdayvalues(birthday);
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().insert("birthday", null, v);
        if (islocal) {
            // Birthday feed entries carry no share list.
            addaction(13, birthday.getCircleID(), birthday.getBirthdayID(), birthday.getBirthdayName(), userID, userName, null, null, null);
        }
    }

    public void updatebirthday(BirthdayDao birthday, boolean islocal, String userID, String userName) {
        ContentValues v = birthdayvalues(birthday);
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().update("birthday", v, "birthdayID = ?", new String[]{birthday.getBirthdayID()});
        if (islocal) {
            addaction(14, birthday.getCircleID(), birthday.getBirthdayID(), birthday.getBirthdayName(), userID, userName, null, null, null);
        }
    }

    public void updatedeletebirthday(BirthdayDao birthday, String userName, String userID) {
        ContentValues v = new ContentValues();
        v.put("isDelete", 1);
        v.put("syncstatus", 1);
        // Uses the object's update time when it is set, otherwise now.
        v.put("lastUpdateTime", birthday.getLastUpdateTime() > 0 ? birthday.getLastUpdateTime() : System.currentTimeMillis());
        db().update("birthday", v, "birthdayID = ?", new String[]{birthday.getBirthdayID()});
        addaction(15, birthday.getCircleID(), birthday.getBirthdayID(), birthday.getBirthdayName(), userID, userName, null, null, null);
    }

    public void deletebirthday(String birthdayID) {
        // A hard delete of the birthday row.
        db().delete("birthday", "birthdayID = ?", new String[]{birthdayID});
    }

    public void updatebirthdaysyncstatus(String birthdayID, long time, int status) {
        ContentValues v = new ContentValues();
        v.put("syncstatus", status);
        v.put("lastUpdateTime", time);
        db().update("birthday", v, "birthdayID = ?", new String[]{birthdayID});
    }

    public ArrayList<BirthdayDao> getallBirthdays(String circleID) {
        // Live birthdays, ordered by name.
        return DaoHelper.setbirthdaydao(query("birthday", "circleID = ? and isDelete = 0", new String[]{circleID}, "birthdayName"));
    }

    public ArrayList<BirthdayDao> getBirthdayByID(String circleID, String birthdayID) {
        return DaoHelper.setbirthdaydao(query("birthday", "circleID = ? and birthdayID = ? and isDelete = 0",
                new String[]{circleID, birthdayID}, null));
    }

    public ArrayList<BirthdayDao> getbirthdayneedupload(String circleID) {
        return DaoHelper.setbirthdaydao(query("birthday", "circleID = ? and syncstatus = 1", new String[]{circleID}, null));
    }

    // a date as yyyymmdd in the zone
    private static int daynumber(long time, TimeZone zone) {
        GregorianCalendar gc = new GregorianCalendar(zone);
        gc.setTimeInMillis(time);
        // Calendar.MONTH counts from 0, so March 5 of year Y gives Y*10000 + 205, not Y*10000 +
        // 305. The number still orders days correctly and /10000 is the year, which is all the
        // callers need.
        return gc.get(Calendar.YEAR) * 10000 + gc.get(Calendar.MONTH) * 100 + gc.get(Calendar.DAY_OF_MONTH);
    }

    // the UTC midnight of the stored (UTC) date's day in another year
    private static long inyear(long date, int year) {
        GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gc.setTimeInMillis(date);
        // The time of day is kept, so a UTC-midnight date stays at UTC midnight. Calendar is
        // lenient by default, so February 29 moved into a non-leap year comes out as March 1.
        gc.set(Calendar.YEAR, year);
        return gc.getTimeInMillis();
    }

    /**
     * The birthdays that fall from start to end (dates in timeZone), one copy per year from
     * startyear to endyear: birthdayDate is that year's day (UTC midnight), birthrealdate the birth
     * date. With isquery, only names containing query.
     */
    public ArrayList<BirthdayDao> getbirthdaysbymonth(String circleID, long start, long end, int startyear, int endyear,
                                                      String query, boolean isquery, TimeZone timeZone) {
        // The name filter runs in SQL; the year expansion below runs for every birthday found.
        ArrayList<BirthdayDao> all = isquery && query != null
                ? DaoHelper.setbirthdaydao(query("birthday", "circleID = ? and isDelete = 0 and birthdayName like ? escape '/'",
                new String[]{circleID, like(query)}, "birthdayName"))
                : getallBirthdays(circleID);
        // The range ends become day numbers in the display zone, while each birthday's day is
        // numbered in UTC, the zone it is stored in, so the same calendar date matches.
        int from = daynumber(start, timeZone);
        int to = daynumber(end, timeZone);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        ArrayList<BirthdayDao> result = new ArrayList<>();
        for (BirthdayDao b : all) {
            // One candidate per year. A range across New Year needs startyear and endyear to cover
            // both years.
            for (int year = startyear; year <= endyear; year++) {
                long day = inyear(b.getBirthdayDate(), year);
                int number = daynumber(day, utc);
                // A birthday never shows before the birth itself unless withoutyear is 1. Example:
                // for a birth in year Y and years Y-1 to Y+1, Y-1 is dropped, while Y and Y+1 stay
                // if they fall inside the range.
                if (number >= from && number <= to && (b.getWithoutyear() == 1 || day >= b.getBirthdayDate())) {
                    // Each shown day is a separate copy, so one birthday can appear once per year
                    // in the result.
                    BirthdayDao copy = copybirthday(b);
                    copy.setBirthdayDate(day);
                    result.add(copy);
                }
            }
        }
        return result;
    }

    public ArrayList<BirthdayDao> gettodaybirthdays(String circleID, TimeZone timeZone) {
        long now = System.currentTimeMillis();
        int year = new GregorianCalendar(timeZone).get(Calendar.YEAR);
        // start and end are both now, so only birthdays on today's date in timeZone, in this year,
        // are returned.
        return getbirthdaysbymonth(circleID, now, now, year, year, null, false, timeZone);
    }

    private static BirthdayDao copybirthday(BirthdayDao b) {
        BirthdayDao copy = new BirthdayDao();
        copy.setCircleID(b.getCircleID());
        copy.setBirthdayID(b.getBirthdayID());
        copy.setAlert(b.getAlert());
        copy.setBirthdayName(b.getBirthdayName());
        copy.setBirthdayNote(b.getBirthdayNote());
        copy.setBirthdayNotify(b.getBirthdayNotify());
        copy.setIsDelete(b.getIsDelete());
        copy.setLastUpdateTime(b.getLastUpdateTime());
        copy.setSyncstatus(b.getSyncstatus());
        copy.setCreateDate(b.getCreateDate());
        copy.setWithoutyear(b.getWithoutyear());
        // birthrealdate keeps the birth date, while the caller replaces birthdayDate with the
        // shown day.
        copy.setBirthrealdate(b.getBirthdayDate());
        return copy;
    }

    // ---------------------------------------------------------------- anniversaries

    private static ContentValues annivvalues(AnnivDao a) {
        ContentValues v = new ContentValues();
        v.put("circleID", a.getCircleID());
        v.put("alerts", a.getAlerts());
        v.put("createDate", a.getCreateDate());
        v.put("dataID", a.getDataID());
        v.put("date", a.getDate());
        v.put("isdelete", a.getIsdelete());
        v.put("note", a.getNote());
        v.put("notify", a.getNotify());
        v.put("repeat", a.getRepeat());
        v.put("title", a.getTitle());
        v.put("lastupdatetime", a.getLastupdatetime());
        v.put("whoMembers", a.getWhoMembers());
        v.put("createUserID", a.getCreateUserID());
        v.put("dataSpareField1", a.getDataSpareField1());
        v.put("dataSpareField2", a.getDataSpareField2());
        v.put("dataSpareField3", a.getDataSpareField3());
        v.put("dataSpareField4", a.getDataSpareField4());
        v.put("dataSpareField5", a.getDataSpareField5());
        v.put("syncstatus", a.getSyncstatus());
        return v;
    }

    public void insertannvi(AnnivDao anniv, boolean islocal, String userID, String userName) {
        ContentValues v = annivvalues(anniv);
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().insert("anniversary", null, v);
        if (islocal) {
            // Anniversary feed entries are shared with whoMembers.
            addaction(16, anniv.getCircleID(), anniv.getDataID(), anniv.getTitle(), userID, userName, anniv.getWhoMembers(), null, null);
        }
    }

    public void updateannvi(AnnivDao anniv, boolean islocal, String userID, String userName) {
        ContentValues v = annivvalues(anniv);
        if (islocal) {
            v.put("syncstatus", 1);
        }
        db().update("anniversary", v, "dataID = ?", new String[]{anniv.getDataID()});
        if (islocal) {
            addaction(17, anniv.getCircleID(), anniv.getDataID(), anniv.getTitle(), userID, userName, anniv.getWhoMembers(), null, null);
        }
    }

    public void updatedeleteanniver(AnnivDao anniv, String userID, String userName) {
        ContentValues v = new ContentValues();
        v.put("isdelete", 1);
        v.put("syncstatus", 1);
        v.put("lastupdatetime", anniv.getLastupdatetime() > 0 ? anniv.getLastupdatetime() : System.currentTimeMillis());
        db().update("anniversary", v, "dataID = ?", new String[]{anniv.getDataID()});
        addaction(18, anniv.getCircleID(), anniv.getDataID(), anniv.getTitle(), userID, userName, anniv.getWhoMembers(), null, null);
    }

    public void deleteanniver(String dataID) {
        // A hard delete of the anniversary row.
        db().delete("anniversary", "dataID = ?", new String[]{dataID});
    }

    public void updateanniversyncstatus(String dataID, long time, int status) {
        ContentValues v = new ContentValues();
        v.put("syncstatus", status);
        v.put("lastupdatetime", time);
        db().update("anniversary", v, "dataID = ?", new String[]{dataID});
    }

    public ArrayList<AnnivDao> getallAnnivers(String circleID) {
        // Has no delete filter: deleted anniversaries are included.
        return DaoHelper.setanniverdao(query("anniversary", "circleID = ?", new String[]{circleID}, null));
    }

    public AnnivDao getAnniversById(String circleID, String dataID) {
        ArrayList<AnnivDao> list = DaoHelper.setanniverdao(query("anniversary", "circleID = ? and dataID = ? and isdelete = 0",
                new String[]{circleID, dataID}, null));
        // The live anniversary with that dataID, or null.
        return list.size() > 0 ? list.get(0) : null;
    }

    public ArrayList<AnnivDao> getanniverneedupload(String circleID) {
        return DaoHelper.setanniverdao(query("anniversary", "circleID = ? and syncstatus = 1", new String[]{circleID}, null));
    }

    // the owner sees every anniversary, others those they made or are shared with
    private ArrayList<AnnivDao> getvisibleannivers(String circleID, UserDao user, String query) {
        ArrayList<AnnivDao> list = query == null
                ? DaoHelper.setanniverdao(query("anniversary", "circleID = ? and isdelete = 0", new String[]{circleID}, null))
                : DaoHelper.setanniverdao(query("anniversary", "circleID = ? and isdelete = 0 and title like ? escape '/'",
                new String[]{circleID, like(query)}, null));
        ArrayList<AnnivDao> visible = new ArrayList<>();
        for (AnnivDao a : list) {
            // A null user sees everything. whoMembers is tested with contains, a text match on the
            // user ID.
            if (user == null || user.isRegister() || user.getUserID().equals(a.getCreateUserID())
                    || (a.getWhoMembers() != null && a.getWhoMembers().contains(user.getUserID()))) {
                visible.add(a);
            }
        }
        return visible;
    }

    // the days on which it is kept, as {times, UTC midnight}, in order: every year ("Annual", times the years
    // since the date, up to lastyear), or the round numbers of days AnnualActivity lists, the date being day 1
    private static ArrayList<long[]> annivdays(AnnivDao a, int baseyear, int lastyear) {
        ArrayList<long[]> days = new ArrayList<>();
        String repeat = a.getRepeat();
        // A null, empty or Annual repeat is yearly. Entry y is {y, the date moved to baseyear +
        // y}, so baseyear Y and lastyear 2 give {0, Y}, {1, Y+1}, {2, Y+2}, the first being the
        // date itself. A negative lastyear gives no entries.
        if (repeat == null || repeat.equals("") || repeat.equals("Annual")) {
            for (int y = 0; y <= lastyear; y++) {
                days.add(new long[]{y, inyear(a.getDate(), baseyear + y)});
            }
        } else {
            for (String n : repeat.split(" ")) {
                try {
                    int number = Integer.parseInt(n.trim());
                    // Any other repeat is a space-separated list of day counts, so 100 gives {100,
                    // date + 99 × DAY}. Tokens that are not numbers, including empty ones from
                    // double spaces, are skipped.
                    days.add(new long[]{number, a.getDate() + (number - 1) * DAY});
                } catch (NumberFormatException e) {
                    // not a number of days
                }
            }
            // Sorted by count, so 1000 100 500 becomes 100, 500, 1000. getshowAnnivers relies on
            // this order to take the first day not yet past.
            Collections.sort(days, (x, y) -> Long.compare(x[0], y[0]));
        }
        return days;
    }

    private static AnnivDao showanniv(AnnivDao a, int times, long showdate) {
        AnnivDao copy = DaoHelper.copyanniverdao(a);
        copy.setSyncstatus(a.getSyncstatus());
        copy.setTimes(times);
        copy.setShowdate(showdate);
        // showtimes is true for yearly anniversaries, where times counts years, and false for day
        // counts.
        copy.setShowtimes(a.getRepeat() == null || a.getRepeat().equals("") || a.getRepeat().equals("Annual"));
        return copy;
    }

    /**
     * The anniversaries that fall from start to end (dates in timeZone), one copy per day kept:
     * showdate is that day (UTC midnight) and times the years since the date, or the round number of days.
     */
    public ArrayList<AnnivDao> getanniverarybymonth(String circleID, long start, long end, String query, boolean isquery,
                                                    TimeZone timeZone, UserDao user) {
        int from = daynumber(start, timeZone);
        int to = daynumber(end, timeZone);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        ArrayList<AnnivDao> result = new ArrayList<>();
        for (AnnivDao a : getvisibleannivers(circleID, user, isquery ? query : null)) {
            // The stored date's year, read in UTC like the date itself.
            int baseyear = daynumber(a.getDate(), utc) / 10000;
            // lastyear reaches the year the range ends in, so a date in year Y and a range in Y+5
            // give entries up to Y+5. Day-count rules ignore it.
            for (long[] kept : annivdays(a, baseyear, to / 10000 - baseyear)) {
                // Each kept day is numbered in UTC and compared with the range's day numbers in
                // timeZone, as in getbirthdaysbymonth.
                int number = daynumber(kept[1], utc);
                if (number >= from && number <= to) {
                    result.add(showanniv(a, (int) kept[0], kept[1]));
                }
            }
        }
        return result;
    }

    /** Every anniversary the user sees, with its next day kept from today (showdate), days left and years. */
    public ArrayList<AnnivDao> getshowAnnivers(String circleID, TimeZone timeZone, UserDao user) {
        GregorianCalendar today = new GregorianCalendar(timeZone);
        GregorianCalendar todayutc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        todayutc.clear();
        // clear() zeroes the time fields, so todaytime is UTC midnight of today's date in
        // timeZone, the same form as the stored days.
        todayutc.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        long todaytime = todayutc.getTimeInMillis();
        TimeZone utc = TimeZone.getTimeZone("UTC");
        ArrayList<AnnivDao> result = new ArrayList<>();
        for (AnnivDao a : getvisibleannivers(circleID, user, null)) {
            int baseyear = daynumber(a.getDate(), utc) / 10000;
            // Entries run to next year, so an anniversary whose day has already passed this year
            // still has one ahead.
            for (long[] kept : annivdays(a, baseyear, today.get(Calendar.YEAR) + 1 - baseyear)) {
                long day = kept[1];
                // The first day on or after today is the next one, since annivdays returns the
                // days in order. Today itself counts, with 0 days left.
                if (day >= todaytime) {
                    AnnivDao copy = showanniv(a, (int) kept[0], day);
                    // Whole days between UTC midnights, e.g. 3 when the day is three days after
                    // today.
                    copy.setLeftday((int) ((day - todaytime) / DAY));
                    result.add(copy);
                    // Only that next day is shown. A day-count anniversary whose every count has
                    // passed gives no entry at all.
                    break;
                }
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- push tokens

    private static ContentValues tokenvalues(FamilyToken t, int syncstatus) {
        ContentValues v = new ContentValues();
        v.put("deviceToken", t.getDeviceToken());
        v.put("userID", t.getUserID());
        v.put("circleID", t.getCircleID());
        v.put("endpointArn", t.getEndpointArn());
        v.put("syncstatus", syncstatus);
        return v;
    }

    /** One row per device and family: the sync's download and this device's upload may both insert it at once. */
    public void inserttoken(FamilyToken token, int syncstatus) {
        // The insert and the not-exists check form one statement, so a second insert for the same
        // device and circle adds nothing. The row stored first keeps its userID, endpoint and
        // status.
        db().execSQL("insert into token (deviceToken, userID, circleID, endpointArn, syncstatus) select ?, ?, ?, ?, ?"
                        + " where not exists (select 1 from token where deviceToken = ? and circleID = ?)",
                new Object[]{token.getDeviceToken(), token.getUserID(), token.getCircleID(), token.getEndpointArn(),
                        syncstatus, token.getDeviceToken(), token.getCircleID()});
    }

    /** This device's new push token. */
    public void inserttokenupdate(FamilyToken token, int syncstatus) {
        // Same as inserttoken: a token already stored for this circle is not changed here.
        inserttoken(token, syncstatus);
    }

    public void updatetoken(FamilyToken token, int syncstatus) {
        // Keyed by device token and circle; every column, status included, is replaced.
        db().update("token", tokenvalues(token, syncstatus), "deviceToken = ? and circleID = ?",
                new String[]{token.getDeviceToken(), token.getCircleID()});
    }

    public void updatetokensyncstatus(FamilyToken token) {
        ContentValues v = new ContentValues();
        v.put("syncstatus", 0);
        db().update("token", v, "deviceToken = ? and circleID = ?", new String[]{token.getDeviceToken(), token.getCircleID()});
    }

    public void deletetoken(FamilyToken token) {
        db().delete("token", "deviceToken = ? and circleID = ?", new String[]{token.getDeviceToken(), token.getCircleID()});
    }

    public FamilyToken gettoken(String deviceToken, String circleID, String endpoint) {
        // All three values must match; returns the first row, or null.
        ArrayList<FamilyToken> list = DaoHelper.settokendao(query("token", "deviceToken = ? and circleID = ? and endpointArn = ?",
                new String[]{deviceToken, circleID, endpoint}, null));
        return list.size() > 0 ? list.get(0) : null;
    }

    public ArrayList<FamilyToken> gettokenbycircleid(String circleID) {
        return DaoHelper.settokendao(query("token", "circleID = ?", new String[]{circleID}, null));
    }

    public ArrayList<FamilyToken> gettokenbyuserid(String userID) {
        return DaoHelper.settokendao(query("token", "userID = ?", new String[]{userID}, null));
    }

    /** The tokens as the cloud has them. */
    public ArrayList<FamilyToken> gettokensyncbycircleid(String circleID) {
        return DaoHelper.settokendao(query("token", "circleID = ? and syncstatus = 0", new String[]{circleID}, null));
    }

    public ArrayList<FamilyToken> gettokensneedupload(String circleID) {
        return DaoHelper.settokendao(query("token", "circleID = ? and syncstatus = 1", new String[]{circleID}, null));
    }

    // ---------------------------------------------------------------- places

    /** A place entered for an event or contact; the same name moves to the top of the recent ones. */
    public long insertlocation(LocationDao location) {
        // Deleting first keeps one row per name, so entering a known place again gives it a new
        // createtime and the top spot.
        db().delete("location", "ltname = ?", new String[]{location.getLocationname()});
        ContentValues v = new ContentValues();
        v.put("ltname", location.getLocationname());
        v.put("ltcoor", location.getLocationcoor());
        v.put("createtime", location.getCreatetime());
        // The new row's id, or -1 if the insert fails; updatelocationcoor takes this id.
        return db().insert("location", null, v);
    }

    public ArrayList<LocationDao> getlocationrecent() {
        // All places, newest first, with no limit.
        return DaoHelper.setlocationdaos(query("location", null, null, "createtime desc"));
    }

    /** The recent places containing search (the caller escapes % as /% and ' as ''). */
    public ArrayList<LocationDao> getlocation(String search) {
        return DaoHelper.setlocationdaos(query("location", "ltname like ? escape '/'",
                new String[]{like(search.replace("''", "'"))}, "createtime desc"));
    }

    // ---------------------------------------------------------------- subscriptions

    private static ContentValues subsvalues(FamilySubscription s) {
        ContentValues v = new ContentValues();
        v.put("purchaseToken", s.getPurchaseToken());
        v.put("subscriptionid", s.getSubscriptionId());
        v.put("userEmail", s.getMemberEmail());
        v.put("expirationDate", s.getExpirationDate());
        v.put("subscribeDate", s.getSubscribeDate());
        v.put("isRenewing", s.getIsRenewing());
        v.put("platform", s.getPlatform());
        v.put("islifetime", s.isIslifetime());
        return v;
    }

    public void insertsubsinfo(FamilySubscription subscription, UserDao user) {
        ContentValues v = subsvalues(subscription);
        v.put("circleID", user.getCircleID());
        // The circle comes from the user, and a new record waits for upload.
        v.put("syncstatus", 1);
        db().insert("subsinfo", null, v);
    }

    public void updatesubsinfo(FamilySubscription subscription) {
        // Matched by e-mail; syncstatus is left as it is.
        db().update("subsinfo", subsvalues(subscription), "userEmail = ?", new String[]{subscription.getMemberEmail()});
    }

    public void updatesubsinfosynstatus(String email) {
        // Settles an uploaded subscription record.
        ContentValues v = new ContentValues();
        v.put("syncstatus", 0);
        db().update("subsinfo", v, "userEmail = ?", new String[]{email});
    }

    public ArrayList<FamilySubscription> getallneedupdatesubsinfo(String circleID) {
        return DaoHelper.setsubsinfodao(query("subsinfo", "circleID = ? and syncstatus = 1", new String[]{circleID}, null));
    }
}
