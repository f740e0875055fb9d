/*
 * Routes a tap on a notification to the right screen and shows nothing itself. onCreate reads the
 * event, note or task ID and a start time from the launch extras. It then reads the signed-in
 * flag, passcode flag, user and circle from shared preferences. Users who are not signed in go to
 * Welcoming, and a set passcode sends them to SettingPasscodeActivity first. Otherwise each
 * non-empty ID picks a target activity and its extras, using the local database for notes and
 * tasks, and the tablet check chooses between LargeMainActivity and MainActivity.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.large.activity.LargeMainActivity;

public class NotifiIntent extends Activity {
    /**
     * Each ID defaults to the empty string when it is missing from the extras, and empty means
     * that kind of item was not sent.
     */
    private String eventID;
    private String noteID;
    private String taskID;
    /**
     * Start time handed on to the main screen for events; it is 0 when the extra is missing.
     */
    private Long starttime;
    private CircleDBHelper db;
    private String userID;
    private String circleID;
    private int whichview;

    @Override
    protected void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras there is nothing to route, so the activity closes at once.
        if(getIntent()!=null&&getIntent().getExtras()!=null){
            eventID = getIntent().getExtras().getString("eventID", "");
            noteID = getIntent().getExtras().getString("noteID", "");
            taskID = getIntent().getExtras().getString("taskID", "");
            starttime = getIntent().getExtras().getLong("starttime", 0);
            // Android uses this same file name for an app's default shared preferences.
            SharedPreferences sp = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
            db = new CircleDBHelper(NotifiIntent.this);
            userID = sp.getString("userID", "");
            circleID = sp.getString("circleID", "");
            // The key is read exactly as spelled, hassingin; a missing key counts as not signed
            // in.
            boolean hassignin = sp.getBoolean("hassingin", false);
            if (hassignin) {
                boolean set_passcode = sp.getBoolean("setpasscode", false);
                // With a passcode set, the passcode screen opens with which set to 0, and none of
                // the notification's IDs are passed on.
                if (set_passcode) {
                    Intent intent = new Intent();
                    intent.setClass(NotifiIntent.this, SettingPasscodeActivity.class);
                    Bundle bu = new Bundle();
                    bu.putInt("which", 0);
                    intent.putExtras(bu);
                    startActivity(intent);
                    finish();
                } else {
                    // No event ID is passed on: the main screen gets whichview 2 and the start
                    // time, and tablets get LargeMainActivity instead.
                    if (eventID != null && !eventID.equals("")) {
                        Intent intent = new Intent();
                        Bundle bu = new Bundle();
                        bu.putInt("whichview", 2);
                        bu.putLong("starttime", starttime);
                        intent.putExtras(bu);
                        boolean ispad = DateFormateHelper.isTablet(NotifiIntent.this);
                        if (ispad) {
                            intent.setClass(NotifiIntent.this, LargeMainActivity.class);
                        } else {
                            intent.setClass(NotifiIntent.this, MainActivity.class);
                        }
                        // finish() does not leave onCreate, so the note and task checks below
                        // still run after this launch.
                        startActivity(intent);
                        finish();
                    }
                    if (noteID != null && !noteID.equals("")) {
                        // Looks the note up in the local database by circle and local key; if it
                        // is not there, StartActivity opens instead of the detail screen.
                        boolean havenote = db.gethavenotebylocalpk(circleID, noteID);
                        Intent intent = new Intent();
                        if (havenote) {
                            Bundle bu = new Bundle();
                            intent.setClass(NotifiIntent.this, NoteDetials.class);
                            bu.putString("id", noteID);
                            bu.putBoolean("fromnotification", true);
                            intent.putExtras(bu);
                        } else {
                            intent.setClass(NotifiIntent.this, StartActivity.class);
                        }

                        startActivity(intent);
                        finish();
                    }
                    if (taskID != null && !taskID.equals("")) {
                        // A null result is handled below as a task that is not stored locally.
                        TaskDao taskDao = db.gethavetasksbylocalpk(circleID, taskID);
                        Intent intent = new Intent();
                        Bundle bu = new Bundle();
                        if (taskDao != null) {
                            // An item of a shopping list (the list's status 10) maps to whichview 3
                            // and any other to 4; both set loadtask so the main screen loads tasks.
                            TaskDao parentDao = db.gethavetasksbylocalpk(circleID, taskDao.getTpLocalFK());
                            if (parentDao != null && parentDao.getTpStatus() == 10) {
                                bu.putInt("whichview", 3);
                                bu.putBoolean("loadtask", true);
                            } else {
                                bu.putInt("whichview", 4);
                                bu.putBoolean("loadtask", true);
                            }
                            intent.putExtras(bu);
                            boolean ispad = DateFormateHelper.isTablet(NotifiIntent.this);
                            if (ispad) {
                                intent.setClass(NotifiIntent.this, LargeMainActivity.class);
                            } else {
                                intent.setClass(NotifiIntent.this, MainActivity.class);
                            }
                            startActivity(intent);
                            finish();
                        }else {
                            // A task that is not found locally falls back to whichview 0, with no
                            // loadtask flag.
                            bu.putInt("whichview", 0);
                            intent.putExtras(bu);
                            boolean ispad = DateFormateHelper.isTablet(NotifiIntent.this);
                            if (ispad) {
                                intent.setClass(NotifiIntent.this, LargeMainActivity.class);
                            } else {
                                intent.setClass(NotifiIntent.this, MainActivity.class);
                            }
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            } else {
                // Users who are not signed in are sent to Welcoming, whatever ID arrived.
                Intent intent = new Intent();
                intent.setClass(NotifiIntent.this, Welcoming.class);
                startActivity(intent);
                finish();
            }
        }else {
            finish();
        }

    }
}
