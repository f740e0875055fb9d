/*
 * Trampoline activity, started with routing extras, that opens the right screen. It loads the
 * current user and circle from the local database and sets MyApplication.isIAB from the first
 * registered member of that circle. It then routes to the welcome screen when not signed in, or to
 * the passcode screen when a passcode is set. Otherwise the which extra picks the destination:
 * event details, task or subtask editing, memo editing, an in-place task status toggle, or the
 * birthday or anniversary screens. Each handled branch finishes this activity after starting its
 * target.
 */
package com.obrevio.famcal.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obrevio.famcal.activity.AnniverActivity;
import com.obrevio.famcal.activity.BirthdayActivity;
import com.obrevio.famcal.activity.EditSubTask;
import com.obrevio.famcal.activity.EditTask;
import com.obrevio.famcal.activity.EventDetails;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.NewMemo;
import com.obrevio.famcal.activity.SettingPasscodeActivity;
import com.obrevio.famcal.activity.Welcoming;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.large.activity.LargeMainActivity;

import java.util.ArrayList;

public class WidgetIntent extends Activity {
    /**
     * Picks the route in initdata: 1 event details, 2 task editor, 3 memo, 4 status toggle, 5
     * birthday, 6 anniversary.
     */
    private int which ;
    /**
     * Local key of the task, memo, birthday or anniversary, passed on under a different extra name
     * for each route.
     */
    private String tplocalpk;
    private CircleDBHelper db;
    private String userID  ; //当前活跃用户的userid
    private String circleID   ;//当前用户所属圈子ID
    private EventDao doEvent;
    private boolean ispad;
    private boolean isshopping;
    private UserDao userDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ispad = DateFormateHelper.isTablet(WidgetIntent.this);
        // Any exception while loading user data or reading extras just closes the activity.
        try {
            initdata();
        }catch (Exception e) {
            finish();
        }
    }

    private void initdata() {
        db = new CircleDBHelper(WidgetIntent.this);
        String packagenameString=this.getPackageName();
        SharedPreferences sp = getSharedPreferences(packagenameString+"_preferences", MODE_PRIVATE);// 获得进程中的sp
        userID = sp.getString("userID", "");//获取当前账户ID
        // The circle ID comes from the user's database record, not from the preferences.
        userDao = db.getuserbyuserID(userID);
        circleID = userDao.getCircleID();
        ArrayList<UserDao> userlist = db.getuserbycircleid(circleID);
        // Only the first registered member counts: isIAB becomes true when its gold value equals
        // 1, false otherwise, and the loop stops there. If no member is registered, the flag keeps
        // whatever value it had.
        for (int i = 0; i < userlist.size(); i++) {
            if (userlist.get(i).isRegister()) {
                if(userlist.get(i).getIsgold() == 1) {
                    MyApplication.isIAB = true;
                }else {
                    MyApplication.isIAB = false;
                }
                break;
            }
        }

        // A passcode takes priority over the requested destination, and the extras sent with the
        // request are not used in that case.
        if (sp.getBoolean("hassingin", false)) {
            if (sp.getBoolean("setpasscode", false)) {
                Intent gotoinintent = new Intent();
                gotoinintent
                        .setClass(WidgetIntent.this, SettingPasscodeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("which", 0);
                gotoinintent.putExtras(bundle);
                startActivity(gotoinintent);
                finish();
            } else {
                final Bundle bundle = this.getIntent().getExtras();
                if (bundle == null) {
                    finish();
                }
                which = bundle.getInt("which");
                tplocalpk = bundle.getString("tplocalpk");
                doEvent=(EventDao) bundle.getSerializable("eventdao");
                isshopping=bundle.getBoolean("isshopping");
                Intent intent2 = new Intent();
                Bundle bundle2=new Bundle();
                // Every routed screen receives update=1 along with its own extras.
                bundle2.putInt("update",1);
                switch (which) {
                    case 1:
                        bundle2.putSerializable("eventdao",doEvent);
                        // fromnotification is forwarded only when it is true.
                        if(bundle.getBoolean("fromnotification",false)){
                            bundle2.putBoolean("fromnotification",true);
                        }
                        intent2.setClass(this, EventDetails.class);
                        intent2.putExtras(bundle2);
                        startActivity(intent2);
                        finish();
                        break;
                    case 2:
                        // issub picks the subtask editor over the task editor; both receive the
                        // key as pk, plus the shopping flag.
                        boolean issub=bundle.getBoolean("issub",false);
                        bundle2.putString("pk",tplocalpk);
                        bundle2.putInt("neworupdate",1);
                        bundle2.putBoolean("isshopping", isshopping);
                        if(issub){
                            intent2.setClass(this, EditSubTask.class);
                        }else{
                            intent2.setClass(this, EditTask.class);
                        }
                        intent2.putExtras(bundle2);
                        startActivity(intent2);
                        finish();
                        break;
                    case 3:
                        bundle2.putString("id",tplocalpk);
                        bundle2.putInt("neworupdate",1);
                        intent2.setClass(this, NewMemo.class);
                        intent2.putExtras(bundle2);
                        startActivity(intent2);
                        finish();
                        break;
                    // Toggles completion in place, with no screen. A done task (status 1) is
                    // reopened, and reopening a subtask also reopens its parent if that is done.
                    // An open top-level task is marked done together with each task of status 0
                    // returned by gettasksbypk for its key; an open subtask is marked done alone.
                    // Example: a task with entries of status 0 and 1 marks the task and the first
                    // entry as 1 and leaves the second alone.
                    case 4:
                        ArrayList<TaskDao> dao=db.gettasksbylocalpk(circleID,tplocalpk);
                        // An unknown key changes nothing but still sends the refresh broadcasts
                        // below.
                        if(dao.size()>0){
                            TaskDao tDao=dao.get(0);
                            int status=tDao.getTpStatus();
                            boolean issubtask=bundle.getBoolean("issub",false);
                            if(status==1){
                                justupdatestatus(tDao,0);
                                if(issubtask){
                                    ArrayList<TaskDao> parentDao=db.gettasksbylocalpk(circleID,tDao.getTpLocalFK());
                                    if(parentDao.size()>0){
                                        if(parentDao.get(0).getTpStatus()==1){
                                            justupdatestatus(parentDao.get(0),0);
                                        }
                                    }
                                }
                            }else{
                                if(!issubtask){
                                    ArrayList<TaskDao> childTaskDaoArrayList = db.gettasksbypk(circleID,tDao.getTpLocalPK(),true,1,null,false);
                                    if(childTaskDaoArrayList!=null&&childTaskDaoArrayList.size()>0){
                                        justupdatestatus(tDao,1);
                                        for(int i=0;i<childTaskDaoArrayList.size();i++){
                                            if(childTaskDaoArrayList.get(i).getTpStatus()==0){
                                                justupdatestatus(childTaskDaoArrayList.get(i),1);
                                            }
                                        }
                                    }else{
                                        justupdatestatus(tDao,1);
                                    }
                                }else{
                                    justupdatestatus(tDao,1);
                                }
                            }
                        }
                        // The Today, List and Shopping providers get taskinfochange; the one
                        // intent is retargeted with setClass between sends.
                        Intent change = new Intent(this, ProvideToday.class);
                        change.setAction("taskinfochange");
                        sendBroadcast(change);
                        change.setClass(this, ProvideList.class);
                        sendBroadcast(change);
                        change.setClass(this, ProvideShopping.class);
                        sendBroadcast(change);
                        finish();
                        break;
                    case 5:
                        // Without isIAB the birthday screen is not opened. The main screen, in its
                        // tablet or phone variant, is launched instead with fromexpreid and
                        // frombirthday set to true.
                        if(MyApplication.isIAB){
                            bundle2.putInt("neworupdate",1);
                            bundle2.putString("birthdayID",tplocalpk);
                            intent2.setClass(this, BirthdayActivity.class);
                            intent2.putExtras(bundle2);
                            startActivity(intent2);
                            finish();
                        }else{
                            if(ispad){
                                intent2.setClass(WidgetIntent.this,	LargeMainActivity.class);
                            }else{
                                intent2.setClass(WidgetIntent.this,	MainActivity.class);
                            }
                            bundle2.putBoolean("fromexpreid", true);
                            bundle2.putBoolean("frombirthday",true);
                            intent2.putExtras(bundle2);
                            startActivity(intent2);
                            finish();
                        }
                        break;
                    case 6:
                        // Same gate as birthdays, with frombirthday false for the anniversary
                        // case.
                        if(MyApplication.isIAB){
                            bundle2.putInt("neworupdate",1);
                            bundle2.putString("anniverID",tplocalpk);
                            intent2.setClass(this, AnniverActivity.class);
                            intent2.putExtras(bundle2);
                            startActivity(intent2);
                            finish();
                        }else{
                            if(ispad){
                                intent2.setClass(WidgetIntent.this,	LargeMainActivity.class);
                            }else{
                                intent2.setClass(WidgetIntent.this,	MainActivity.class);
                            }
                            bundle2.putBoolean("fromexpreid", true);
                            bundle2.putBoolean("frombirthday",false);
                            intent2.putExtras(bundle2);
                            startActivity(intent2);
                            finish();
                        }
                        break;
                    default:
                        break;
                }

            }

        }else {
            // Without a sign-in, every request leads to the welcome screen.
            Intent gotoinintent = new Intent();
            gotoinintent
                    .setClass(WidgetIntent.this, Welcoming.class);
            startActivity(gotoinintent);
            finish();
        }
    }


    /**
     * Saves the new status with the acting user's ID and name from the userDao loaded in initdata,
     * plus the task's circle, key, title, share emails and parent key.
     */
    private void justupdatestatus(TaskDao tDao,int status){
        db.updatestatus(tDao.getTpCircleID(), tDao.getTpLocalPK(), status, tDao.getTpTitle(), userDao.getUserID(), userDao.getUserName(), tDao.getTpShareEmails(),tDao.getTpLocalFK());
    }

}
