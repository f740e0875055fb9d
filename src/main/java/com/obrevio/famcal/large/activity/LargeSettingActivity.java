/*
 * Shows a two-pane settings screen: SettingFragment on the left, and either MyFamilyFragment or
 * GeneralFragment on the right, switched by clicks in the left pane. On resume, a daemon Timer
 * fires at once and then every 15 seconds. Each tick starts a DOWNLOAD_USER DbManagerTask only
 * when the volatile syncok gate is open, and syncreok reopens the gate and refreshes the
 * right-pane fragments. onPause cancels the timer so the ticks stop while the screen is hidden.
 * Leaving through the toolbar arrow or the back key starts an UPDATE_NORMAL_USER task and finishes
 * the activity. Permission and activity results are forwarded to the matching right-pane fragment.
 */
package com.obrevio.famcal.large.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.AllBaseActivity;
import com.obrevio.famcal.activity.GeneralFragment;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.SettingFragment;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.LanguageUtil;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.SyncUserOK;
import com.obrevio.famcal.large.fragment.MyFamilyFragment;
import com.beesoft.famcal.huawei.R;

import java.util.Timer;
import java.util.TimerTask;

public class LargeSettingActivity extends AllBaseActivity implements View.OnClickListener, SyncUserOK {

    private Toolbar toolbar;
    private SettingFragment settingFragment;
    private MyFamilyFragment familyFragment;
    private GeneralFragment generalFragment;
    private Fragment rightfragment;
    /**
     * userID and circleID are read once in initdata, become empty strings when missing, and are
     * passed to every download.
     */
    private String userID;
    private String circleID;
    /**
     * A new task is created on each onResume, and every tick of that resume's timer task uses this
     * one instance.
     */
    public DbManagerTask dbManagerTask;
    private CircleDBHelper db;
    private AmazonClientManager clientManager;
    /**
     * This flag gates the timer ticks: a tick downloads only when it is true and clears it first,
     * so later ticks are skipped until syncreok sets it again. It is volatile because the Timer
     * thread reads it.
     */
    private volatile boolean syncok = false;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * This is set in onDestroy so that a late syncreok stops before touching any fragments.
     */
    private boolean ondestory = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Theme indexes 0 to 3 select blue, orange, green and purple, using the dark variant when
        // backtheme is set; any other index keeps the default theme. This must happen before
        // setContentView so the layout inflates with the chosen theme.
        if (MyApplication.backtheme) {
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

        } else {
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
        }
        SetStatusBarColorUntil.setStatusBarColor(this, 1);

        setContentView(R.layout.largesetting);

        // Every DbManagerTask this activity starts shares this helper and client manager.
        db = new CircleDBHelper(this);
        clientManager = new AmazonClientManager(this);

        initviews();
        initdata();
    }


    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.settings));

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The update task is started and the activity finishes without waiting for the
                // task to complete.
                new DbManagerTask(LargeSettingActivity.this, clientManager, db)
                        .execute(DbManagerType.UPDATE_NORMAL_USER);
                finish();

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key does the same thing as the toolbar arrow: it starts an update task and then
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            new DbManagerTask(LargeSettingActivity.this, clientManager, db)
                    .execute(DbManagerType.UPDATE_NORMAL_USER);

            finish();
        }
        return false;
    }

    private void initdata() {
        // The preferences are read from the file named after the package plus "_preferences",
        // which is the same file as the default shared preferences.
        SharedPreferences sp = this.getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        userID = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        settingFragment = new SettingFragment();
        // Item 1 shows the family pane and item 2 shows the general pane; any other index is
        // ignored.
        settingFragment.setOnItemClickListener(new SettingFragment.onItemClickListener() {
            @Override
            public void click(int i) {
                if (i == 1) {
                    replacefaimlyfragment();
                } else if (i == 2) {
                    replacegeneralfragment();
                }
            }
        });
        getFragmentManager().beginTransaction().replace(R.id.left_fl, settingFragment).commit();

         // A value of 1 opens the family pane. Any other value opens the general pane once and
         // resets the value to 1, so the next visit opens the family pane.
         if (MyApplication.whichsettingview == 1) {
            replacefaimlyfragment();
        } else {
            replacegeneralfragment();
            MyApplication.whichsettingview = 1;
        }

    }

    private void replacegeneralfragment() {
        // A fresh fragment replaces whatever is in the right pane on every switch.
        generalFragment = new GeneralFragment();
        getFragmentManager().beginTransaction().replace(R.id.right_fl, generalFragment).commit();
    }

    private void replacefaimlyfragment() {
        familyFragment = new MyFamilyFragment();
        // Member changes made in the family pane are pushed to the left SettingFragment so that
        // its user info matches.
        familyFragment.setMemberInfoChangeListener(new MyFamilyFragment.MemberInfoChangeListener() {
            @Override
            public void infochange(int type, String userId, int iEmailFlag, String circleId) {
                settingFragment.setuserinfo(type, userId, iEmailFlag, circleId);
            }
        });
        getFragmentManager().beginTransaction().replace(R.id.right_fl, familyFragment).commit();
    }

    @Override
    public void onClick(View view) {
        view.getId();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar color uses the same index-to-color mapping as the theme chosen in onCreate.
        if (MyApplication.backtheme) {
            switch (MyApplication.whichtheme) {
                case 0:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.blackblue_theme));
                    break;
                case 1:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.blackorange_theme));
                    break;
                case 2:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.blackgreen_theme));
                    break;
                case 3:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.blackpurple_theme));
                    break;

            }
        } else {
            switch (MyApplication.whichtheme) {
                case 0:
                    toolbar.setBackgroundColor(getResources().getColor( R.color.blue_theme));
                    break;
                case 1:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.orange_theme));
                    break;
                case 2:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.green_theme));
                    break;
                case 3:
                    toolbar.setBackgroundColor(getResources().getColor(R.color.purple_theme));
                    break;

            }
        }
        // The gate is opened so that the first tick, which has a delay of 0, starts a download at
        // once.
        syncok = true;
        dbManagerTask = new DbManagerTask(LargeSettingActivity.this, clientManager, db);

        // Periodically download user data while the screen is visible
        timerTask = new TimerTask() {
            @Override
            public void run() {

                if (syncok) {
                    syncok = false;
                    // This activity is registered as the sync callback along with circleID and
                    // userID before execution, and syncreok will later reopen the gate.
                    dbManagerTask.setSyncInterface(LargeSettingActivity.this, circleID, userID);
                    dbManagerTask.execute(DbManagerType.DOWNLOAD_USER);

                }

            }
        };
        // The timer is null after every onPause, so each resume schedules a new timer with a 0
        // delay and a 15 * 1000 ms period. Passing true makes it a daemon thread.
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(timerTask, 0, 15 * 1000);
        }
    }


    @Override
    protected void onPause() {
        // Both the timer and the task are cancelled and set to null, which stops further ticks and
        // lets the next onResume build fresh ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        Log.v("mtest", "permissionresult    ");
        // Permission results are sent only to the general pane, and super is not called.
        if (generalFragment != null) {
            generalFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The app language is reapplied only when the current configuration differs from the saved
        // setting.
        if (!LanguageUtil.isSameWithSetting(this)) {
            LanguageUtil.changeAppLanguage(LargeSettingActivity.this);

        }

    }

    @Override
    protected void onDestroy() {
        ondestory = true;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Activity results are sent only to the family pane, and super is not called.
        if (familyFragment != null) {
            familyFragment.onActivityResult(requestCode, resultCode, data);

        }
    }


    @Override
    public void syncreok() {
        // The gate is reopened before the destroy check, so the flag is reset even after destroy.
        // Refreshes then run only while the activity is not finishing, and any exception they
        // throw is swallowed.
        syncok = true;

        if (ondestory) {
            return;
        }
        try {
            if (!this.isFinishing()) {
                if (familyFragment != null) {
                    familyFragment.refresh();
                }
                if (generalFragment != null) {
                    generalFragment.refresh();
                }
            }
        } catch (Exception e) {

        }


    }
}
