/*
 * Shows one circle member chosen by the "clickuserID" extra and lets the user edit or delete them
 * from the toolbar. onCreate reads the signed-in user and circle ids from the app preferences,
 * loads the chosen member from CircleDBHelper, and starts a thread that fetches the network time.
 * Edit opens AddMemberActivity in edit mode, and onResume reloads the name when
 * MyApplication.needupdate is set. Delete picks a warning based on whether the member's purchase
 * date is later than the network time. On confirm, it runs DbManagerTask, whose SyncInterface
 * callback syncrefresh closes the screen with RESULT_OK.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.DialogHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.SyncInterface;
import com.beesoft.famcal.huawei.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MemberInfoActivity extends AllBaseActivity implements View.OnClickListener, SyncInterface {
    private TextView name_tv;
    private LinearLayout email_lin;
    private TextView email_tv;
    private Toolbar toolbar;
    /**
     * Taken from the "ischild" extra. A value of 1 shows the edit item and hides the email row,
     * and 0 does the opposite.
     */
    private int ischild = 0;
    private CircleDBHelper db;
    private AmazonClientManager clientManager;
    private UserDao userDao;
    private String userID;
    private String circleID;
    /**
     * Parses purchase timestamps in "yyyy-MM-dd HH:mm:ss" form, read as UTC once onCreate sets the
     * time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String clickuserID;
    private UserDao clickUserDao;
    //first registered member of the circle
    private UserDao registeruser;

    /**
     * Written by the background thread started in onCreate and read by the delete handler. It
     * stays null until that thread finishes, and the handler falls back to the device clock in
     * that case.
     */
    private Long networktime;

    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        ischild = intent.getIntExtra("ischild",0);
        context = this;
        if(MyApplication.backtheme){
            if (!MyApplication.ispad) {
                switch (MyApplication.whichtheme) {
                    case 0:
                        setTheme(R.style.BlackCirclebluetheme);
                        break;
                    case 1:
                        setTheme(R.style.BlackCircleorangetheme);
                        break;
                    case 2:
                        setTheme(R.style.BlackCirclegreentheme);
                        break;
                    case 3:
                        setTheme(R.style.BlackCirclepurpletheme);
                        break;
                }
                SetStatusBarColorUntil.setStatusBarColor(this, 1);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                switch (MyApplication.whichtheme) {
                    case 0:
                        setTheme(R.style.BlackCirclebluethemedialogwhenlarge);
                        break;
                    case 1:
                        setTheme(R.style.BlackCircleorangethemedialogwhenlarge);
                        break;
                    case 2:
                        setTheme(R.style.BlackCirclegreenthemedialogwhenlarge);
                        break;
                    case 3:
                        setTheme(R.style.BlackCirclepurplethemedialogwhenlarge);
                        break;
                }
            }
        }else {
            if (!MyApplication.ispad) {
                switch (MyApplication.whichtheme) {
                    case 0:
                        setTheme(R.style.Circlebluetheme);
                        break;
                    case 1:
                        setTheme(R.style.Circleorangetheme);
                        break;
                    case 2:
                        setTheme(R.style.Circlegreentheme);
                        break;
                    case 3:
                        setTheme(R.style.Circlepurpletheme);
                        break;
                }
                SetStatusBarColorUntil.setStatusBarColor(this, 1);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                switch (MyApplication.whichtheme) {
                    case 0:
                        setTheme(R.style.Circlebluethemedialogwhenlarge);
                        break;
                    case 1:
                        setTheme(R.style.Circleorangethemedialogwhenlarge);
                        break;
                    case 2:
                        setTheme(R.style.Circlegreenthemedialogwhenlarge);
                        break;
                    case 3:
                        setTheme(R.style.Circlepurplethemedialogwhenlarge);
                        break;
                }
            }
        }

        setContentView(R.layout.memberinfo);
        db = new CircleDBHelper(this);
        clientManager = new AmazonClientManager(this);
        // userID and circleID default to an empty string when they are absent from the
        // preferences.
        SharedPreferences sp = getSharedPreferences(getPackageName()+ "_preferences", MODE_PRIVATE);
        userID = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        userDao = db.getuserbyuserID(userID);
        clickuserID = getIntent().getStringExtra("clickuserID");
        clickUserDao = db.getuserbyuserID(clickuserID);

        ArrayList<UserDao> userDaoArrayList = db.getuserbycircleid(circleID);
        // Picks the first user that reports isRegister in the order getuserbycircleid returns
        // them. It stays null if none does.
        for(int i = 0;i<userDaoArrayList.size();i++){
            if(userDaoArrayList.get(i).isRegister()){
                registeruser = userDaoArrayList.get(i);
                break;
            }
        }
        // The time zone must be set before any parse in the delete handler, so that stored times
        // are read as UTC milliseconds.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        initviews();
        initdata();

        new Thread(new Runnable() {
            @Override
            public void run() {
                networktime = DateFormateHelper.getnetworktime();
            }
        }).start();

    }
    private void initviews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.memberinfo));
        toolbar.inflateMenu(R.menu.notedetialsmenu);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        name_tv = (TextView) findViewById(R.id.name_tv);
        email_lin = (LinearLayout) findViewById(R.id.email_lin);
        email_tv = (TextView) findViewById(R.id.email_tv);
        if(ischild == 0){
            toolbar.getMenu().findItem(R.id.edit_iv).setVisible(false);
        }else{
            toolbar.getMenu().findItem(R.id.edit_iv).setVisible(true);
        }
    }

    private void initdata(){
        // If no user matches clickuserID, the views keep their layout defaults.
        if(clickUserDao != null){
            name_tv.setText(clickUserDao.getUserName());
            if(ischild == 1){
                email_lin.setVisibility(View.GONE);
            }else{
                email_lin.setVisibility(View.VISIBLE);
                email_tv.setText(clickUserDao.getShowEmail());
            }
        }
    }
    @Override
    public void onClick(View v) {
    int id = v.getId();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same clickUserDao object is reused by the delete handler, so reloading it here also
        // refreshes the data that a later delete sends.
        if(MyApplication.needupdate){
            clickUserDao = db.getuserbyuserID(clickuserID);
            name_tv.setText(clickUserDao.getUserName());
        }

    }
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            if(id == R.id.edit_iv){
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("ischild",1);
                bundle.putInt("isedit",1);
                bundle.putString("clickuserID",clickuserID);
                intent.putExtras(bundle);
                intent.setClass(context,AddMemberActivity.class);
                startActivity(intent);

            }else if(id == R.id.delete_iv){
                // Decides only which confirmation text to show. With MyApplication.isIAB off, or
                // with spare field 3 empty or equal to either of the two fixed timestamps, the
                // plain delete tip is shown.
                boolean deleteregisteruser = false;
                if(MyApplication.isIAB){
                    if(clickUserDao.getUserSpareField3() == null || clickUserDao.getUserSpareField3().equals("") || clickUserDao.getUserSpareField3().equals("2000-01-01 00:00:00") || clickUserDao.getUserSpareField3().equals("2001-01-01 00:00:00")){
                        deleteregisteruser = false;
                    }else {
                        //a date later than the current time means the member purchase is still active
                        if(networktime == null || networktime == 0){
                            networktime = System.currentTimeMillis();
                        }
                        Date date1 = new Date(networktime);
                        try {
                            // If the stored time, for example, parses to one day after
                            // networktime, it is greater and the purchase warning is used. An
                            // equal or earlier time gives the plain tip. An unparsable string
                            // leaves the flag false.
                            if(sdf.parse(clickUserDao.getUserSpareField3()).getTime() > networktime){
                                deleteregisteruser = true;
                            }else {
                                deleteregisteruser = false;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }else {
                    deleteregisteruser = false;

                }

                String dialogmessage;
                if(deleteregisteruser){
                    dialogmessage = getResources().getString(R.string.deletebuymembertip);
                }else {
                    dialogmessage = getResources().getString(R.string.deletemembertap);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The positive button is given a null listener here and a real one after show(),
                // because getButton returns the button only once the dialog has been shown.
                // Replacing the listener means the dialog no longer closes on its own, so
                // dismiss() is called by hand.
                builder.setMessage(dialogmessage)
                        .setPositiveButton(R.string.dialogok, null)
                        .setNegativeButton(R.string.dialogcancel,null);
                final AlertDialog alertDialog = builder.create();

                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                Dialog diaDialog = DialogHelper
                                        .createLoadingDialog(context, "");
                                diaDialog.show();
                                DbManagerTask dbTask = new DbManagerTask(context,clientManager,db);
                                // mUserDao is the same object as clickUserDao, not a copy. The
                                // suffix added to the circle name therefore also changes the
                                // member held by this screen. The update is sent together with
                                // setdeleteuser(true).
                                UserDao mUserDao = clickUserDao;
                                mUserDao.setCircleName(mUserDao.getCircleName()+"------UserDelete------");
                                dbTask.setuserdao(mUserDao);
                                dbTask.setdialog(diaDialog);
                                // Registers this activity so the task can reach syncrefresh, and
                                // the loading dialog is handed over so the task can close it.
                                dbTask.setinterface(MemberInfoActivity.this);
                                dbTask.setdeleteuser(true);
                                dbTask.execute(DbManagerType.UPDATE_USER);

                            }
                        });
            }
            return true;
        }
    };

    @Override
    public void syncrefresh() {
        setResult(RESULT_OK);
        finish();
    }
}
