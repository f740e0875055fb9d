/*
 * Screen that creates a new task list in the current circle or renames an existing one, chosen by
 * the integer intent extra "neworupdate" (1 edits, any other value creates). onCreate picks a
 * theme from MyApplication flags and inflates the layout. initviews then wires the toolbar and
 * title field, and initdata reads circleID and userID from SharedPreferences and loads the
 * circle's lists and users from CircleDBHelper. The toolbar save item calls savelist, which builds
 * a fresh TaskDao marked as a list and either updates the loaded record under its local key or
 * inserts a new one. The screen then finishes and MyApplication.needupdate is raised.
 */
package com.obrevio.famcal.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.InviatePeopleDialog;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.GetShareEmails;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class NewTaskList extends AllBaseActivity implements View.OnClickListener,GetShareEmails{
    private CircleDBHelper db;
    private Toolbar toolbar;
    private TaskDao taskDao;
    /**
     * Mode read from the intent in initdata: 1 edits the list loaded into taskDao, and any other
     * value (default 0) creates a new list.
     */
    private int neworupdate;
    private String circleID;
    private String userID;
    private EditText title_et;
    /**
     * Number of task lists already in the circle when the screen opened, used for the sort number
     * of a new list.
     */
    private int num;
    private UserDao userDao;
    /**
     * Every user of the current circle, loaded in initdata and searched by getuser.
     */
    private ArrayList<UserDao> userDaos;
    /**
     * Filled in initdata with "All" first when the circle has more than one member, then each
     * member's name, or their email when the name is null.
     */
    private ArrayList<String> userarray=new ArrayList<>();

    /**
     * Built in initdata as every member's user ID followed by a space, e.g. "a b " for two members
     * with IDs a and b.
     */
    private String allemails="";
    private int dip25;
    private int dip5;
    private InviatePeopleDialog dialog;


    /**
     * An empty title only shows a toast and keeps the screen open. The check compares against ""
     * without trimming, so a title of spaces is saved.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick=new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()){
                case R.id.save_rl:
                    if (title_et.getText().toString().equals("")){

                        Toast.makeText(NewTaskList.this, R.string.nolistnametip, Toast.LENGTH_SHORT).show();
                    }else{
                        savelist();
                        finish();
                       MyApplication.needupdate=true;
                    }
                    break;
            }
            // Returns true for every item, so the click is consumed even when its id is not
            // save_rl.
            return true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       // Must come before setContentView, as must the setTheme calls below, or the window feature
       // and theme are not applied to the inflated layout.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The theme depends on the black-theme flag, the tablet flag and the colour index 0 to 3,
        // and an index outside 0 to 3 sets no theme. Phones also get the status bar colour and are
        // locked to portrait, while tablets use the dialog-when-large styles and keep rotation.
        if (MyApplication.backtheme) {//黑色主题
            if (!MyApplication.ispad) {
                switch (MyApplication.whichtheme) {
                    case 0:
                        this.setTheme(R.style.BlackCirclebluetheme);
                        break;
                    case 1:
                        this.setTheme(R.style.BlackCircleorangetheme);
                        break;
                    case 2:
                        this.setTheme(R.style.BlackCirclegreentheme);
                        break;
                    case 3:
                        this.setTheme(R.style.BlackCirclepurpletheme);
                        break;
                }
                SetStatusBarColorUntil.setStatusBarColor(this, 1);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                switch (MyApplication.whichtheme) {
                    case 0:
                        this.setTheme(R.style.BlackCirclebluethemedialogwhenlarge);
                        break;
                    case 1:
                        this.setTheme(R.style.BlackCircleorangethemedialogwhenlarge);
                        break;
                    case 2:
                        this.setTheme(R.style.BlackCirclegreenthemedialogwhenlarge);
                        break;
                    case 3:
                        this.setTheme(R.style.BlackCirclepurplethemedialogwhenlarge);
                        break;
                }
            }
        }else {//用自己的主题和背景
            if (!MyApplication.ispad) {
                switch (MyApplication.whichtheme) {
                    case 0:
                        this.setTheme(R.style.Circlebluetheme);
                        break;
                    case 1:
                        this.setTheme(R.style.Circleorangetheme);
                        break;
                    case 2:
                        this.setTheme(R.style.Circlegreentheme);
                        break;
                    case 3:
                        this.setTheme(R.style.Circlepurpletheme);
                        break;
                }
                SetStatusBarColorUntil.setStatusBarColor(this, 1);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                switch (MyApplication.whichtheme) {
                    case 0:
                        this.setTheme(R.style.Circlebluethemedialogwhenlarge);
                        break;
                    case 1:
                        this.setTheme(R.style.Circleorangethemedialogwhenlarge);
                        break;
                    case 2:
                        this.setTheme(R.style.Circlegreenthemedialogwhenlarge);
                        break;
                    case 3:
                        this.setTheme(R.style.Circlepurplethemedialogwhenlarge);
                        break;
                }
            }
        }

        setContentView(R.layout.newtasklist);
        db=new CircleDBHelper(this);
        // Pixel sizes of 25dp and 5dp at this screen's density, computed once with dip2px.
        dip25=dip2px(this,25);
        dip5=dip2px(this,5);
        // initviews must run first because initdata writes the loaded title into title_et.
        initviews();
        initdata();
    }

    private void initviews() {
        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.editlist)); // loading a top title of the page
        toolbar.inflateMenu(R.menu.circleeventmenu);   //loading the menu
        toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.save));
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        // The navigation icon closes the screen without saving anything.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobcancelback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_et = findViewById(R.id.newlist_title);
        title_et.requestFocus();
        // The keyboard is toggled 200 ms later on a Timer thread. By then initdata has already set
        // neworupdate, so editing an existing list hides the keyboard and creating a new one shows
        // it.
        Timer _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (neworupdate==1){
                    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.hideSoftInputFromWindow(title_et.getWindowToken(), 0);
                }else {

                    InputMethodManager inputManager = (InputMethodManager)title_et.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(title_et, 0);
                }

            }
        }, 200);

    }

    private void initdata() {
        // Missing keys fall back to empty strings, which are then used as the circle and user IDs
        // for every database query below.
        SharedPreferences preferences=getSharedPreferences(getPackageName()+"_preferences", Context.MODE_PRIVATE);
         circleID=preferences.getString("circleID", "");
         userID=preferences.getString("userID","");
        ArrayList<TaskDao> taskDaos=db.gettasklists(circleID);
        neworupdate=getIntent().getIntExtra("neworupdate",0);//0表示new,1表示update
        // Counted before any insert, so with 3 existing lists a new one gets sort number 4 in
        // savelist.
        num=taskDaos.size();

        userDao=db.getuserbyuserID(userID);//当前user
        userDaos=db.getuserbycircleid(circleID);//所有User
        // The "All" entry is only added when the circle has two or more users.
        if (userDaos.size()>1){
            userarray.add("All");
        }
        for (int i = 0; i < userDaos.size(); i++) {
            if (userDaos.get(i).getUserName()==null){
                userarray.add(userDaos.get(i).getUserEmail());
            }else {
                userarray.add(userDaos.get(i).getUserName());
            }
            allemails=allemails+userDaos.get(i).getUserID()+" ";
        }
        if (neworupdate==1){
            // Update mode requires the "pk" extra. The first record returned for that local key is
            // edited, and its title is shown with the cursor placed after the last character.
            String pk=getIntent().getExtras().getString("pk");
            taskDao=(TaskDao) db.gettasksbylocalpk(circleID,pk).get(0);
            title_et.setText(taskDao.getTpTitle());
            title_et.setSelection(taskDao.getTpTitle().length());

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){


        }
    }

    /**
     * Always builds a new TaskDao instead of changing taskDao. In update mode the spare fields,
     * status, record date, local key, show-completed flag and sort number are copied from the
     * loaded record, so only title, update time, editor and flags change.
     */
    private void savelist() {
        TaskDao newTaskDao=new TaskDao();
        if (neworupdate==1){
            newTaskDao.setDataSpareField1(taskDao.getDataSpareField1());
            newTaskDao.setDataSpareField2(taskDao.getDataSpareField2());
            newTaskDao.setDataSpareField3(taskDao.getDataSpareField3());
            newTaskDao.setDataSpareField4(taskDao.getDataSpareField4());
            newTaskDao.setDataSpareField5(taskDao.getDataSpareField5());
        }
        newTaskDao.setDelete(false);
        newTaskDao.setLastUpdateTime(System.currentTimeMillis());
        newTaskDao.setTpIsList(true);
        newTaskDao.setTpCircleID(circleID);
        newTaskDao.setTpTitle(title_et.getText().toString());
        // The editor is recorded as "Android" on both insert and update.
        newTaskDao.setWhoEdit("Android");
        if (neworupdate==1){
            newTaskDao.setTpStatus(taskDao.getTpStatus());
            newTaskDao.setTpRecordDate(taskDao.getTpRecordDate());
            newTaskDao.setTpLocalPK(taskDao.getTpLocalPK());
            newTaskDao.setTpShowCompleted(taskDao.isTpShowCompleted());
            newTaskDao.setTpListSortNumber(taskDao.getTpListSortNumber());
            newTaskDao.setSyncstatus(1);
            // Passes the loaded record's local key, the acting user's ID and name, and the
            // previous title next to the new record.
            db.updatetask(taskDao.getTpLocalPK(),newTaskDao,true,userID,userDao.getUserName(),null,taskDao.getTpTitle());

        }else {
            // A new list gets a random UUID as its local key, the current time as record date,
            // show-completed on, and sort number num+1.
            newTaskDao.setTpRecordDate(System.currentTimeMillis());
            newTaskDao.setTpLocalPK(UUID.randomUUID().toString());
            newTaskDao.setTpShowCompleted(true);
            newTaskDao.setTpListSortNumber(num+1);
            newTaskDao.setSyncstatus(1);
            db.inserttask(newTaskDao,true,userID,userDao.getUserName(),null);

        }

    }

    /**
     * Linear search of userDaos by user ID that keeps the last match, or returns null when no ID
     * matches. userDaos must already be filled by initdata.
     */
    private UserDao getuser(String id){
        UserDao daoo=null;
        for (int i = 0; i < userDaos.size(); i++) {
            if (userDaos.get(i).getUserID().equals(id)){
                daoo=userDaos.get(i);
            }
        }
        return daoo;
    }

    /*
      	   * 根据手机的分辨率dp的单位 转成为 px(像素)
      	   */
    public static int dip2px(Context context, float dpValue) {
        // 获取当前手机的像素密度（1个dp对应几个px）
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, 25dp at density 2.75 gives 68.75 + 0.5 = 69.25, which the cast truncates to
        // 69.
        return (int) (dpValue * scale + 0.5f); // 四舍五入取整
    }

    @Override
    public void getshareemail(String emails) {
    }
}
