/*
 * Runs one DbManager job per DbManagerType in a fresh AsyncTask. run fills a DbManagerTaskResult
 * on a background thread, and done reads it on the main thread to open a screen, call
 * syncInterface or syncUserOK, or show a toast. The job's inputs sit in fields set by the setters,
 * which must be called before execute. Some jobs also write these fields, such as userDao after a
 * sign-in. setsession stores userID, circleID and hassingin in the package's default preferences.
 * Each job stamps its time from the network clock, falling back to the device clock when that
 * gives 0.
 */
package com.obrevio.famcal.aws.db;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.RemoveChangePasword;
import com.obrevio.famcal.activity.SetUserName;
import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.dao.CommentsDao;
import com.obrevio.famcal.dao.FamilyMember;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.helper.AESHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.GoldHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.StringCaseUtil;
import com.obrevio.famcal.impletems.SyncInterface;
import com.obrevio.famcal.impletems.SyncUserOK;
import com.obrevio.famcal.large.activity.LargeMainActivity;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Runs one DbManager job off the main thread and hands the outcome back on it. One object is
 * reused (MyApplication.dbManagerTask): the setters give the next job its data, execute(type) or
 * executeOnExecutor(type) start it, cancel() drops the running one.
 */
public class DbManagerTask {
    // how a sign-in (FIND_USER) ended
    private static final int SIGNIN_OK = 0;
    private static final int SIGNIN_NETWORK = 1;
    private static final int SIGNIN_NOUSER = 2;
    private static final int SIGNIN_WRONGPASSWORD = 3;
    private static final int SIGNIN_REMOVED = 4;

    /**
     * Used for DbManager calls, toasts and starting screens. QUERY_USER's invite mail casts it to
     * Activity, so that path needs an Activity.
     */
    private Context context;
    private CircleDBHelper db;
    private DbManager dbManager;
    private SharedPreferences sp;
    /**
     * Only the most recently built task is kept here, so cancel reaches only that one.
     */
    private AsyncTask<Void, Void, DbManagerTaskResult> task;
    private SyncInterface syncInterface;
    private SyncUserOK syncUserOK;
    /**
     * The progress dialog passed in by the caller; it is closed when the task ends or is
     * cancelled.
     */
    private Dialog dialog;

    /**
     * These job inputs are read only by the types that need them, and each keeps its value across
     * jobs until a setter replaces it.
     */
    private String circleID;
    private String userID;
    private String email;
    private String password;
    private boolean formfirst;
    private boolean justdownload;
    private boolean isfirstdownload;
    private String newcircleID;
    private String newuserID;
    private String username;
    private boolean isregister;
    private int color;
    private int ischild;
    private String inviteusername;
    private String childusericon;
    private String shortpassword;
    private String oldencodepassword;
    private String newemail;
    /**
     * The input for UPDATE_USER and CHANGE_EMAIL. A FIND_USER overwrites it in checksignin with
     * the user it found.
     */
    private UserDao userDao;
    private UserDao fromuserdao;
    private UserDao touserdao;
    private boolean deleteuser;
    private CommentsDao commentsDao;
    private ArrayList<UserDao> changepassworduserdaos;
    /**
     * The outcome of the last FIND_USER: set in run on the background thread and read in done on
     * the main thread.
     */
    private int signin;

    public DbManagerTask(Context context, AmazonClientManager clientManager, CircleDBHelper db) {
        this.context = context;
        this.db = db;
        // DbManager shares the client manager and the local database passed in here.
        dbManager = new DbManager(clientManager, db, SPHelper.getInstance(context));
        sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The plain execute goes to AsyncTask's shared serial executor, so it waits behind other tasks
     * started that way; executeOnExecutor uses the thread pool and can run alongside them.
     */
    public void execute(DbManagerType type) {
        newtask(type).execute();
    }

    public void executeOnExecutor(DbManagerType type) {
        newtask(type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * cancel(true) interrupts the background thread, and a cancelled task skips onPostExecute, so
     * done never runs; that is why the dialog is closed here instead.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private AsyncTask<Void, Void, DbManagerTaskResult> newtask(final DbManagerType type) {
        // A new AsyncTask is built on every call because an AsyncTask instance can be executed
        // only once.
        task = new AsyncTask<Void, Void, DbManagerTaskResult>() {
            @Override
            protected DbManagerTaskResult doInBackground(Void... voids) {
                return run(type);
            }

            @Override
            protected void onPostExecute(DbManagerTaskResult result) {
                // The dialog closes whatever the outcome, before done acts on the result.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                done(type, result);
            }
        };
        return task;
    }

    public void setinterface(SyncInterface syncInterface) {
        this.syncInterface = syncInterface;
    }

    /**
     * syncUserOK is the callback that only DOWNLOAD_USER's done step calls.
     */
    public void setSyncInterface(SyncUserOK syncUserOK, String circleID, String userID) {
        this.syncUserOK = syncUserOK;
        this.circleID = circleID;
        this.userID = userID;
    }

    public void setuserandcircleid(String circleID, String userID) {
        this.circleID = circleID;
        this.userID = userID;
    }

    /**
     * Read only by GET_CIRCLE_DATA and GET_NOTIFY_DATA.
     */
    public void setjustdownload(boolean justdownload, boolean isfirstdownload) {
        this.justdownload = justdownload;
        this.isfirstdownload = isfirstdownload;
    }

    /**
     * checksignin compares password verbatim with the stored user password, so it must be given in
     * the stored form.
     */
    public void setemailandpassword(String email, String password, Dialog dialog) {
        this.email = email;
        this.password = password;
        this.dialog = dialog;
    }

    /**
     * When true, a sign-in that succeeds stores the session and opens the app. When false, the job
     * re-checks the current session and then either syncs it or clears it.
     */
    public void setformfirst(boolean formfirst) {
        this.formfirst = formfirst;
    }

    /**
     * QUERY_USER's inputs. isregister chooses between a self-registration and an invited member;
     * ischild 0 marks a non-child member who gets an invite mail.
     */
    public void setnewuserinfo(String circleID, String userID, String username, boolean isregister, int color, int ischild) {
        this.newcircleID = circleID;
        this.newuserID = userID;
        this.username = username;
        this.isregister = isregister;
        this.color = color;
        this.ischild = ischild;
    }

    public void setinviteusername(String inviteusername) {
        this.inviteusername = inviteusername;
    }

    public void setchildusericon(String childusericon) {
        this.childusericon = childusericon;
    }

    /**
     * A null userID keeps the current one. shortpassword is the new password that
     * REMOVEMEMBER_CHANGEPASSWORD encodes before saving it.
     */
    public void setnewshortpassword(String userID, String shortpassword) {
        if (userID != null) {
            this.userID = userID;
        }
        this.shortpassword = shortpassword;
    }

    public void setoldencodepassword(String oldencodepassword) {
        this.oldencodepassword = oldencodepassword;
    }

    public void setusername(String username) {
        this.username = username;
    }

    public void setemail(String email) {
        this.email = email;
    }

    public void setdialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setuserdao(UserDao userDao) {
        this.userDao = userDao;
    }

    public void setdeleteuser(boolean deleteuser) {
        this.deleteuser = deleteuser;
    }

    public void setcommentsdao(CommentsDao commentsDao) {
        this.commentsDao = commentsDao;
    }

    /**
     * CHANGE_EMAIL's inputs: the new address and the user whose address changes.
     */
    public void setnewuseremai(String newemail, String userID) {
        this.newemail = newemail;
        this.userID = userID;
    }

    public void setchangepassworduserdaos(ArrayList<UserDao> changepassworduserdaos) {
        this.changepassworduserdaos = changepassworduserdaos;
    }

    public void setfromandtouserdao(UserDao fromuserdao, UserDao touserdao) {
        this.fromuserdao = fromuserdao;
        this.touserdao = touserdao;
    }

    /**
     * The user a sign-in found: the family's owner, or the member the family removed.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    private DbManagerTaskResult run(DbManagerType type) {
        DbManagerTaskResult result = new DbManagerTaskResult();
        // Network time in milliseconds; a value of 0 means it could not be read.
        long time = DateFormateHelper.getnetworktimereal();
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        switch (type) {
            case GET_CIRCLE_DATA:
                dbManager.synccircledata(context, circleID, userID, time, justdownload, isfirstdownload);
                break;
            case GET_NOTIFY_DATA:
                dbManager.getnotifydata(context, circleID, userID, time, justdownload, isfirstdownload);
                break;
            case FIND_USER:
                dbManager.finduser(context, email, result, time, formfirst);
                signin = checksignin(result);
                // Uses the e-mail the server returned, or else the typed one in lower case; it is
                // stored as the session's userID.
                if (signin == SIGNIN_OK) {
                    String signinemail = result.getUserEmail() != null ? result.getUserEmail() : StringCaseUtil.changelowcase(email);
                    // A first sign-in stores the session and registers the device token, while a
                    // re-check syncs the circle's data instead.
                    if (formfirst) {
                        setsession(signinemail, userDao.getCircleID(), true);
                        dbManager.createdevicetokenandendpoint(context, signinemail, userDao.getCircleID(), true);
                    } else {
                        dbManager.synccircledata(context, userDao.getCircleID(), signinemail, time, false, false);
                    }
                } else if (!formfirst && signin != SIGNIN_NETWORK) {
                    setsession("", "", false);
                }
                break;
            case QUERY_USER:
                UserDao newuser = getnewuser();
                dbManager.queryuser(context, newuser, result, isregister, isregister, time, ischild);
                // Inserttype 0 means the new user was accepted: the row gets the server's order
                // number and is stored locally. Then either the session moves to it and its cloud
                // record is written (register), or a non-child member is sent the invite mail.
                if (result.getInserttype() == 0) {
                    newuser.setUserOeder(result.getUserorder());
                    newuser.setLastupdatetime(time);
                    db.insertuser(newuser, false);
                    if (isregister) {
                        setsession(newuser.getUserEmail(), newuser.getCircleID(), true);
                        dbManager.insertUser(context, DaoHelper.getTableUser(newuser), time, true, false);
                    } else if (ischild == 0) {
                        DateFormateHelper.sendemail((Activity) context, email, context.getString(R.string.cloud_invitesubject),
                                context.getString(R.string.cloud_invitemail, inviteusername, new AESHelper().decode(password)),
                                inviteusername, username);
                    }
                }
                break;
            case UPDATE_USER:
                // Starts at 2, which done reports as a network failure unless updateuser sets
                // another value.
                result.setInserttype(2);
                userDao.setLastupdatetime(time);
                // deleteuser false sends an update and true sends a delete; the same userDao is
                // passed both as a table row and as itself.
                dbManager.updateuser(context, DaoHelper.getTableUser(userDao), !deleteuser, deleteuser, userDao, time, null, result);
                break;
            case UPDATE_NORMAL_USER:
                // Uses the session's user. A missing local row skips the upload and leaves the
                // result untouched.
                UserDao user = db.getuserbyuserID(sp.getString("userID", ""));
                if (user != null) {
                    FamilyMember member = DaoHelper.getTableUser(user);
                    member.setMemberUpdateDate(DateFormateHelper.get15Stringtime(time));
                    dbManager.updateusernormal(member, time, result);
                }
                break;
            case DOWNLOAD_USER:
                dbManager.downloaduser(context, circleID, userID, result);
                break;
            case CREATE_TOKEN:
                dbManager.createdevicetokenandendpoint(context, userID, circleID, false);
                break;
            case INSERT_COMMENTS:
                dbManager.insertcomments(context, commentsDao);
                break;
            case CHANGE_OWNER:
                dbManager.changeowner(context, result, fromuserdao, touserdao);
                break;
            case CHANGE_EMAIL:
                // Raised only while changeemail runs.
                MyApplication.ischangeingemail = true;
                dbManager.changeemail(context, result, newemail, DaoHelper.getTableUser(userDao), userID, null, false);
                // Both 0 and 3 count as success here and in done. The session and the subscription
                // move to the new e-mail in lower case.
                if (result.getInserttype() == 0 || result.getInserttype() == 3) {
                    String realemail = StringCaseUtil.changelowcase(newemail);
                    setsession(realemail, sp.getString("circleID", ""), true);
                    dbManager.updatesubsemail(userID, realemail);
                }
                MyApplication.ischangeingemail = false;
                break;
            case CHANGE_PASSWORD:
                dbManager.changepassword(context, changepassworduserdaos, time, oldencodepassword, result);
                break;
            case CANCEL_ACCOUNT:
                dbManager.cancelaccount(context, userID, circleID);
                break;
            case REMOVEMEMBER_CHANGEPASSWORD:
                recreateaccount(result, time);
                break;
            case FORGET_PASSWORD_QUERY:
                dbManager.queryfamilyID(context, result, email);
                break;
        }
        return result;
    }

    /**
     * Runs on the main thread and turns each type's result into a screen, a callback or a toast.
     */
    private void done(DbManagerType type, DbManagerTaskResult result) {
        switch (type) {
            case FIND_USER:
                // On a first sign-in, success opens a screen and a removed member triggers
                // refresh, so the caller can read getUserDao. The other outcomes show a toast:
                // network gives checkinternet, no user gives cloud_nouser, and a wrong password
                // gives cloud_wrongpassword.
                if (formfirst) {
                    if (signin == SIGNIN_OK) {
                        openmainscreen(result);
                    } else if (signin == SIGNIN_REMOVED) {
                        refresh();
                    } else {
                        showerror(signin == SIGNIN_NETWORK ? R.string.checkinternet
                                : signin == SIGNIN_NOUSER ? R.string.cloud_nouser : R.string.cloud_wrongpassword);
                    }
                } else if (signin == SIGNIN_OK || signin == SIGNIN_NETWORK) {
                    refresh();
                } else {
                    Intent intent = new Intent(context, RemoveChangePasword.class);
                    if (signin == SIGNIN_REMOVED) {
                        intent.putExtra("userdao", userDao);
                    } else {
                        intent.putExtra(signin == SIGNIN_NOUSER ? "userdelete" : "passwordchange", true);
                        intent.putExtra("email", email);
                    }
                    // CLEAR_TASK only takes effect together with NEW_TASK, and NEW_TASK is also
                    // what lets a non-Activity context start the screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
                break;
            case QUERY_USER:
                // Inserttype 0 opens StartActivity for a registration and refreshes for an invite,
                // and 1 means the e-mail is taken. Any other value refreshes for a registration
                // but shows checkinternet for an invite.
                if (result.getInserttype() == 0) {
                    if (isregister) {
                        Intent intent = new Intent(context, StartActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    } else {
                        refresh();
                    }
                } else if (result.getInserttype() == 1) {
                    showerror(R.string.cloud_emailused);
                } else if (isregister) {
                    refresh();
                } else {
                    showerror(R.string.checkinternet);
                }
                break;
            case UPDATE_USER:
            case CHANGE_OWNER:
            case REMOVEMEMBER_CHANGEPASSWORD:
                // These three types share one mapping: 0 refreshes, 1 shows deletefailed, and any
                // other value shows checkinternet.
                if (result.getInserttype() == 0) {
                    refresh();
                } else {
                    showerror(result.getInserttype() == 1 ? R.string.deletefailed : R.string.checkinternet);
                }
                break;
            case CHANGE_EMAIL:
                if (result.getInserttype() == 0 || result.getInserttype() == 3) {
                    refresh();
                } else {
                    showerror(result.getInserttype() == 1 ? R.string.cloud_emailused : R.string.checkinternet);
                }
                break;
            case CHANGE_PASSWORD:
                if (result.getInserttype() == 0) {
                    refresh();
                } else {
                    showerror(result.getInserttype() == 1 ? R.string.oldpasswordiswrong : R.string.checkinternet);
                }
                break;
            case FORGET_PASSWORD_QUERY:
                if (result.getInserttype() == 0 || result.getInserttype() == 3) {
                    refresh();
                } else {
                    showerror(result.getInserttype() == 1 ? R.string.cloud_nouser : R.string.checkinternet);
                }
                break;
            case DOWNLOAD_USER:
                // DOWNLOAD_USER reports only to syncUserOK and never calls refresh.
                if (syncUserOK != null) {
                    syncUserOK.syncreok();
                }
                break;
            case CREATE_TOKEN:
                break;
            // The remaining types, such as GET_CIRCLE_DATA, UPDATE_NORMAL_USER and CANCEL_ACCOUNT,
            // refresh whatever their result.
            default:
                refresh();
                break;
        }
    }

    /**
     * The checks run in order: network state, then a found user, then the removal flag, then the
     * password. It also stores the found user in userDao. For example, a removed member with a
     * wrong password gives WRONGPASSWORD on a first sign-in but REMOVED on a re-check.
     */
    private int checksignin(DbManagerTaskResult result) {
        userDao = result.getUserDao();
        if (!result.isIsnetworkconnect() || (userDao == null && result.getInserttype() == 1)) {
            return SIGNIN_NETWORK;
        } else if (userDao == null) {
            return SIGNIN_NOUSER;
        }
        // A null stored password never matches, so that user can only end as WRONGPASSWORD or
        // REMOVED.
        boolean passwordok = userDao.getUserPwd() != null && userDao.getUserPwd().equals(password);
        if (result.isRemovebycircle()) {
            return formfirst && !passwordok ? SIGNIN_WRONGPASSWORD : SIGNIN_REMOVED;
        }
        return passwordok ? SIGNIN_OK : SIGNIN_WRONGPASSWORD;
    }

    private void openmainscreen(DbManagerTaskResult result) {
        UserDao me = db.getuserbyuserID(sp.getString("userID", ""));
        Intent intent = new Intent();
        // Reads the user by the userID that setsession just stored in run. A missing user name
        // goes to SetUserName first, an unnamed family goes to StartActivity, and only then does
        // the main screen open.
        if (result.isUsernameisnull() || me == null || me.getUserName() == null) {
            intent.setClass(context, SetUserName.class);
        } else if (userDao.getCircleName() == null || userDao.getCircleName().equals("")) {
            intent.setClass(context, StartActivity.class);
        } else {
            intent.setClass(context, MyApplication.ispad ? LargeMainActivity.class : MainActivity.class);
            intent.putExtra("issignin", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * A member the family removed starts a family of their own: the same record becomes the
     * owner of a new, still unnamed circle, with the new password.
     */
    private void recreateaccount(DbManagerTaskResult result, long time) {
        // Looks the member up by e-mail. Without the removal flag or a user, the job ends with 2,
        // which done shows as checkinternet.
        dbManager.changemember(context, email, result);
        UserDao user = result.getUserDao();
        if (!result.isRemovebycircle() || user == null) {
            result.setInserttype(2);
            return;
        }
        try {
            // The same user record moves to a new random circle ID, with the circle's name and
            // image left empty.
            user.setCircleID(UUID.randomUUID().toString());
            user.setCircleName("");
            user.setCircleImg("");
            user.setUserSpareField1("");
            user.setRegister(true);
            user.setUserName(username);
            // The encoding runs inside the try, so a failure there, or in changememberdata, ends
            // the job with inserttype 2 and leaves the session unchanged.
            user.setUserPwd(AESHelper.encode(shortpassword));
            dbManager.changememberdata(context, DaoHelper.getTableUser(user), time);
            setsession(user.getUserEmail(), user.getCircleID(), true);
            result.setInserttype(0);
        } catch (Exception e) {
            result.setInserttype(2);
        }
    }

    private UserDao getnewuser() {
        UserDao user = new UserDao();
        user.setCircleID(newcircleID);
        user.setUserID(newuserID);
        // The lower-cased e-mail serves as the account's key and the typed form is kept for
        // display. The password is stored exactly as it was given.
        user.setUserEmail(StringCaseUtil.changelowcase(email));
        user.setShowEmail(email);
        user.setUserName(username);
        user.setUserPwd(password);
        user.setRegister(isregister);
        user.setCircleName("");
        user.setUserownercolor(color);
        user.setSetedshowcolor(color);
        user.setIschildaccount(ischild);
        user.setUserIcon(childusericon);
        user.setUserTheme(MyApplication.whichtheme);
        user.setDefaultAlert(1);
        user.setDefaultAllDayAlert(1);
        user.setDefaultDuration(5);
        user.setIsShowLocalCal(1);
        // The task reminder is set to 17:00:00.000 UTC on the current UTC date; only the
        // time-of-day fields are changed.
        GregorianCalendar taskNotification = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        taskNotification.set(Calendar.HOUR_OF_DAY, 17);
        taskNotification.set(Calendar.MINUTE, 0);
        taskNotification.set(Calendar.SECOND, 0);
        taskNotification.set(Calendar.MILLISECOND, 0);
        user.setTaskNotifiation(taskNotification.getTimeInMillis());
        user.setTaskNotificationOn(1);
        user.setTimePicInterval(1);
        user.setUpComingMean(1);
        user.setUserSpareField3(GoldHelper.freebuykey);
        return user;
    }

    /**
     * The session preferences that StartActivity and the screens read.
     */
    private void setsession(String userID, String circleID, boolean hassingin) {
        // commit writes synchronously, so the next screen that done opens already reads the new
        // values.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userID", userID);
        editor.putString("circleID", circleID);
        editor.putBoolean("hassingin", hassingin);
        editor.commit();
    }

    /**
     * Does nothing when no syncInterface was set.
     */
    private void refresh() {
        if (syncInterface != null) {
            syncInterface.syncrefresh();
        }
    }

    private void showerror(int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
