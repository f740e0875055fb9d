/*
 * Rebuilds the anniversary reminder alarms each time the service is started. The worker runnable
 * first cancels the alarms counted under "annivernum" by the previous pass. It then loads the
 * circle's anniversaries from the local database and keeps those whose member list includes the
 * current user. For each alert code it schedules a broadcast to AnniverReceiver at 9:00 on the
 * reminder day, if that day is within the next ten days. It then arms an "everydaystart" alarm 23
 * hours ahead, stores the new alarm count and stops the service; onStart and the worker share isok
 * and comeagain under the service lock, so at most one worker runs at a time.
 */
package com.obrevio.famcal.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class AnniverService extends Service {

    private CircleDBHelper db;
    private String userID;
    private String circleID;
    /**
     * True while no worker thread is running. onStart reads and clears it under the service lock
     * before starting a worker, and the worker sets it back only when no rerun is pending.
     */
    private boolean isok;
    /**
     * Set when onStart is called while a worker is running. The worker checks it at the end and
     * starts one more pass, so several starts during one run collapse into a single rerun.
     */
    private boolean comeagain;
    /**
     * Request code for the next alarm PendingIntent, counted from 0. Its final value is the number
     * of alarms set, which delete() uses on the next pass to cancel them.
     */
    private int uniqueCode;
    private SPHelper spHelper;
    private TimeZone timeZone;

    /**
     * Replaced by getdata() on each pass; only the worker thread reads it.
     */
    private ArrayList<AnnivDao> annivDaos = new ArrayList<>();
    /**
     * 30 days in milliseconds (2,592,000,000). Multiplying by 30L happens in long, so the product
     * does not overflow int. It is used as the end of the query window in getdata().
     */
    private static final long days10 = 24 * 3600 * 1000 * 30L;
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long days1 = 24 * 3600 * 1000L;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        db = new CircleDBHelper(this);
        spHelper = SPHelper.getInstance(this);
        // Time zone read once from the app settings and passed into the anniversary query.
        timeZone = spHelper.getTimeZone();
        isok = true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The lock guards isok and comeagain against the worker's end-of-run check, which
        // synchronizes on the same service object.
        synchronized (this) {
            if (isok) {
                isok = false;
                comeagain = false;
                new Thread(runnable).start();
            } else {
                comeagain = true;
            }
        }
    }

    Runnable runnable = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            isok = false;
            // Cancelling must run before the new alarms are set, because both use request codes
            // from 0 upward. Cancelling afterwards would remove the fresh alarms.
            delete();
            getdata();
            // Reset so request codes restart at 0 on each pass.
            uniqueCode = 0;


            for (int i = 0; i < annivDaos.size(); i++) {
                int count = 0;
                AnnivDao eachdata = annivDaos.get(i);
                String whomember = eachdata.getWhoMembers();
                // whoMembers holds space-separated user IDs, and count becomes 1 when any of them
                // equals the current user. Anniversaries with no members, or without this user,
                // are skipped.
                if (whomember != null && !whomember.equals("")) {
                    String[] member = whomember.split(" ");
                    for (String s : member) {
                        if (s.equals(userID)) {
                            count = 1;
                        }
                    }
                }
                if (count != 0) {
                    DateFormateHelper.logout(eachdata.getShowdate());
                    String alert = eachdata.getAlerts();
                    long annivertime = eachdata.getShowdate();
                    long daydate;
                    // currentGC is in the device's default zone and only supplies the current year
                    // here.
                    GregorianCalendar currentGC = new GregorianCalendar();

                    // The stored date is read as UTC wall time: month, day and time are kept, the
                    // year is set to this year, and subtracting the device's raw offset turns that
                    // wall time into a local instant. Example: 2001-06-15 00:00 UTC on a UTC+8
                    // device becomes this year's June 15 00:00 local.
                    GregorianCalendar dayGC = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                    dayGC.setTimeInMillis(annivertime);
                    dayGC.set(Calendar.YEAR, currentGC.get(Calendar.YEAR));
                    // If this year's date is earlier than yesterday's local midnight, it moves to
                    // next year. An anniversary that fell yesterday therefore still counts as this
                    // year's.
                    if (dayGC.getTimeInMillis() - TimeZone.getDefault().getRawOffset() < getNowMillis() - days1) {
                        dayGC.add(Calendar.YEAR, 1);
                    }
                    daydate = dayGC.getTimeInMillis() - TimeZone.getDefault().getRawOffset();


                    // alerts is a space-separated list of codes; null or empty means no reminders.
                    if (alert != null && !alert.equals("")) {
                        String[] alerts = alert.split(" ");
                        for (int k = 0; k < alerts.length; k++) {
                            // Codes map to days before the date: "3" becomes 7, codes 4 and above
                            // lose 4 (e.g. "5" becomes 1), and 0 to 2 stay as they are. A
                            // non-numeric code makes parseInt throw outside any try block, which
                            // ends the worker thread.
                            if (alerts[k].equals("3")) {
                                alerts[k] = "7";
                            } else {
                                if (Integer.parseInt(alerts[k]) >= 4) {
                                    alerts[k] = "" + (Integer.parseInt(alerts[k]) - 4);
                                }
                            }
                            // Reminder instant: the day's local midnight, minus the lead days,
                            // plus 9 hours. Example: lead 1 for June 15 gives June 14 09:00 local.
                            long time = daydate - Integer.parseInt(alerts[k]) * 24l * 3600 * 1000 + 9 * 3600 * 1000;
                            Log.v("mtest", "service  remind time");
                            DateFormateHelper.logout(time);
                            // Only reminders still in the future and less than 864,000,000 ms (10
                            // days) away are set; later ones are left for a later pass.
                            if (time > System.currentTimeMillis() && time < System.currentTimeMillis() + 864000000l) {


                                try {

                                    currentGC.setTimeInMillis(time);
                                    // Action and target class must match those in delete(), since
                                    // cancellation matches on the intent without its extras.
                                    Intent intent = new Intent();
                                    intent.setClass(AnniverService.this, AnniverReceiver.class);
                                    intent.setAction("circleannivernotification");

                                    Bundle bundle = new Bundle();
                                    bundle.putString("circleID", circleID);
                                    // The receiver gets the mapped lead days plus the anniversary
                                    // ID and stored date, not the object itself.
                                    bundle.putInt("dueday", Integer.parseInt(alerts[k]));
                                    bundle.putString("anniverID", eachdata.getDataID());
                                    bundle.putLong("annivertime", eachdata.getShowdate());
                                    intent.putExtras(bundle);
                                    Log.v("mtest", "service  add this time" + eachdata.getDataID());

                                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                                    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with
                                    // the same request code, so the new extras are delivered.
                                    PendingIntent pi = PendingIntent.getBroadcast(AnniverService.this, uniqueCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                    // API 23 and later use setAndAllowWhileIdle so the alarm can
                                    // fire while the device is idle; older versions use set.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
                                    } else {
                                        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
                                    }
                                    // Incremented only after the alarm is set, so the stored count
                                    // matches the alarms created.
                                    uniqueCode = uniqueCode + 1;
                                } catch (Exception e) {
                                }
                            }

                        }
                    }

                }
            }

            // Daily rescan trigger: AnniverReceiver gets "everydaystart" 23 hours (82,800,000 ms)
            // from now. Its action differs from the reminder alarms, so request code 0 does not
            // collide with them.
            try {

                Intent intent = new Intent();
                intent.setClass(AnniverService.this, AnniverReceiver.class);
                intent.setAction("everydaystart");


                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                PendingIntent pi = PendingIntent.getBroadcast(AnniverService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                if (Build.VERSION.SDK_INT >= 23) {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 23 * 3600 * 1000, pi);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 23 * 3600 * 1000, pi);
                }

                // The count is committed synchronously before stopSelf, so the next pass's
                // delete() sees it.
                SharedPreferences sp = getSharedPreferences("famcalnotification", Context.MODE_PRIVATE);
                SharedPreferences.Editor eman = sp.edit();
                eman.putInt("annivernum", uniqueCode);
                eman.commit();
                AnniverService.this.stopSelf();

            } catch (Exception e) {
            }

            // Same lock as onStart. A pending start launches one more pass; otherwise isok is
            // reset so the next onStart starts a new worker.
            synchronized (AnniverService.this) {
                if (comeagain) {
                    comeagain = false;
                    new Thread(runnable).start();
                } else {
                    isok = true;
                }
            }
        }
    };

    /**
     * Cancels request codes 0 to n-1, where n is the count saved by the previous pass. With no
     * saved count, n is 0 and nothing is cancelled.
     */
    private void delete() {
        int tag = getSharedPreferences("famcalnotification", MODE_PRIVATE).getInt("annivernum", 0);
        for (int i = 0; i < tag; i++) {
            Intent intent = new Intent();
            intent.setClass(this, AnniverReceiver.class);
            intent.setAction("circleannivernotification");

            // 创建PendingIntent
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            PendingIntent pi = PendingIntent.getBroadcast(this, i,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // 取消PendingIntent
            alarmManager.cancel(pi);
        }
    }

    private void getdata() {
        // Reads the user and circle from the app's default preferences file; missing keys give
        // empty strings.
        SharedPreferences sp = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        userID = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        UserDao userDao = db.getuserbyuserID(userID);
        // Queries anniversaries between yesterday's local midnight and 30 days after today's local
        // midnight.
        annivDaos = db.getanniverarybymonth(circleID, getNowMillis() - days1, days10 + getNowMillis(), null, false, timeZone, userDao);
    }

    /**
     * Returns today's local midnight. Formatting now as MM-dd-yyyy drops the time of day, and
     * parsing it back yields 00:00 in the default zone. If parsing fails, the calendar keeps the
     * current time.
     */
    public long getNowMillis() {
        Date date = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd-yyyy");
        String time = sf.format(date);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        try {
            calendar.setTime(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();

    }
}
