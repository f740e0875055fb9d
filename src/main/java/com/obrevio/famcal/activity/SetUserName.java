/*
 * Collects the user's display name during first setup, writes it to the stored user record along
 * with a fixed set of default preferences, and then opens the main screen. onCreate picks a theme
 * from MyApplication.whichtheme, reads userID and circleID from shared preferences, and loads the
 * user record through CircleDBHelper before any view is built. initviews wires up the toolbar's
 * save item, and initdata shows the user's email and watches the name field. Saving runs
 * setuserdao, which persists the record with updateuser, and then starts LargeMainActivity on
 * tablets or MainActivity otherwise.
 */
package com.obrevio.famcal.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.large.activity.LargeMainActivity;
import com.beesoft.famcal.huawei.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SetUserName extends NormalBaseActivity implements View.OnClickListener{
    private String circleID;
    private CircleDBHelper db;
    private String username;
    private Toolbar toolbar;
    private String userID;
    private TextView email_tv;
    private EditText username_et;
    private UserDao userDao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so it comes ahead of the
        // layout inflation below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Phones get the regular themes and are locked to portrait. Pads get the dialog-when-large
        // variants and keep free rotation. A whichtheme outside 0 to 3 leaves the manifest theme
        // in place.
        if (!MyApplication.ispad){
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
            SetStatusBarColorUntil.setStatusBarColor(this,1);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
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

        setContentView(R.layout.setusername);
        db = new CircleDBHelper(this);
        // Missing keys fall back to empty strings, so a first run with nothing stored looks up the
        // user record with an empty userID.
        SharedPreferences customerInfo = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
        userID = customerInfo.getString("userID", "");
        circleID = customerInfo.getString("circleID", "");
        // The record has to be loaded here, before initdata, because initdata reads the email from
        // it straight away.
        userDao = db.getuserbyuserID(userID);
        initviews();
        initdata();
    }

    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("User Name");
        toolbar.inflateMenu(R.menu.circleeventmenu);
        // The menu comes from the shared event menu, and only the save item's title is changed
        // here.
        MenuItem save_ma = toolbar.getMenu().findItem(R.id.save_rl);
        save_ma.setTitle(getResources().getString(R.string.save));
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        username_et = (EditText) findViewById(R.id.user_name_et);
        email_tv = (TextView) findViewById(R.id.email_tv);
    }

    private void initdata() {
       email_tv.setText(userDao.getUserEmail());
       username_et.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
              // The field is refreshed on each keystroke, but setuserdao reads the name straight
              // from username_et when saving.
              username = s.toString();
              if (!username.equals("")){

              }else {

              }

           }

           @Override
           public void afterTextChanged(Editable s) {

           }
       });






    }



    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {


        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int menuid = item.getItemId();
            switch (menuid) {
                // Only the save item acts; the method returns true for every item, so all clicks
                // count as handled.
                case R.id.save_rl:
                    setuserdao();
                    Intent intent = new Intent();
                    intent.putExtra("fromfirstcoming",true);
                    intent.setClass(SetUserName.this, DateFormateHelper.isTablet(SetUserName.this) ? LargeMainActivity.class : MainActivity.class);
                    // With CLEAR_TOP, if the target screen is already in the task, the activities
                    // above it are finished instead of stacking a new copy on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
            return true;
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // This is the same save-and-navigate path as the toolbar handler, reached through view
        // clicks whose id is save_rl.
        int id = view.getId();
        switch (id){
            case R.id.save_rl:
                setuserdao();
                Intent intent = new Intent();
                intent.putExtra("fromfirstcoming",true);
                intent.setClass(SetUserName.this, DateFormateHelper.isTablet(SetUserName.this) ? LargeMainActivity.class : MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * Every call overwrites the alert, duration, priority, week start, calendar, notification,
     * picker and theme preferences with fixed defaults, not just the name. db.updateuser then
     * persists the whole record.
     */
    private  void setuserdao(){
        userDao.setDefaultAlert(1);
        userDao.setDefaultAllDayAlert(1);
        userDao.setDefaultDuration(5);
        userDao.setDefaultPriority(0);
        userDao.setFirstDayofWeek(0);
        userDao.setIsShowLocalCal(1);
        // Set as 5:00 pm
        GregorianCalendar taskNotification = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        taskNotification.set(Calendar.HOUR_OF_DAY, 17);
        taskNotification.set(Calendar.MINUTE, 0);
        taskNotification.set(Calendar.SECOND, 0);
        taskNotification.set(Calendar.MILLISECOND, 0);
        userDao.setTaskNotifiation(taskNotification.getTimeInMillis());
        userDao.setTaskNotificationOn(1);
        userDao.setTimePicInterval(1);
        userDao.setUpComingMean(1);
        // The prefix is joined to versionName with no separator, so a versionName of 3.1 is stored
        // as Android3.1.
        userDao.setUserVersion("Android"+getVersion());
        // Whatever is in the field is stored as is, including an empty string if nothing was
        // typed.
        userDao.setUserName(username_et.getText().toString());
        userDao.setUserTheme(0);
        db.updateuser(userDao,true);

    }



    /**
     * Looks up this app's own package with flags 0, which asks for no extra package details, and
     * returns its versionName.
     */
    public String getVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        return version;
    }
}
