/*
 * Rebuilds the birthday reminder alarms each time the service is started, covering every birthday
 * in the current circle with no member filter. The worker cancels the alarms counted under
 * "birthdaynum", loads all birthdays and computes each one's next occurrence. It schedules
 * BirthdayReceiver broadcasts at 9:00 on reminder days within the next ten days. It then arms an
 * "everydaystart" alarm 23 hours ahead, saves the new alarm count and stops the service. onStart
 * and the worker share isok and comeagain under the service lock, allowing at most one worker and
 * folding starts that arrive during a run into one rerun.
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

import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.SPHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class BirthdayService extends Service {
    private CircleDBHelper db;
    private String userID;
    private String circleID;
    /**
     * True while no worker runs. It is cleared under the lock in onStart and restored at the end
     * of a pass when no rerun is pending.
     */
    private boolean isok;
    /**
     * Records starts that arrive during a run; the worker then starts one more pass instead of
     * releasing isok.
     */
    private boolean comeagain;
    /**
     * Request code of the next alarm. After a pass it equals the number of alarms set, and it is
     * saved for delete().
     */
    private int uniqueCode;
    private SPHelper spHelper;
    private TimeZone timeZone;

    /**
     * Filled by getdata() at the start of each pass; null until then.
     */
    private ArrayList<BirthdayDao> birthdayDaos;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        db = new CircleDBHelper(this);
        spHelper = SPHelper.getInstance(this);
        timeZone = spHelper.getTimeZone();
        isok = true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Shares the service lock with the worker's end-of-run check.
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
            // Cancelling must come before new alarms are created because both use request codes
            // from 0. Reversing the order would cancel the fresh alarms.
            delete();
            getdata();
            uniqueCode = 0;


            for (int i = 0; i < birthdayDaos.size(); i++) {
                BirthdayDao birthdayDao = birthdayDaos.get(i);


                String alert = birthdayDao.getAlert();
                long annivertime = birthdayDao.getBirthdayDate();
                long daydate;
                GregorianCalendar currentGC = new GregorianCalendar();

                // The stored date is read as UTC wall time and moved to this year. Subtracting the
                // device's raw offset yields the local instant with the same clock reading; e.g.
                // stored 1990-03-02 00:00 UTC becomes this year's March 2 00:00 local.
                GregorianCalendar dayGC = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                dayGC.setTimeInMillis(annivertime);
                dayGC.set(Calendar.YEAR, currentGC.get(Calendar.YEAR));
                daydate = dayGC.getTimeInMillis() - TimeZone.getDefault().getRawOffset();
                // Compared with the current instant: once more than a day has passed since that
                // local midnight, next year's date is used instead.
                if (daydate + 24l * 3600 * 1000 < System.currentTimeMillis()) {
                    dayGC.add(Calendar.YEAR, 1);
                    daydate = dayGC.getTimeInMillis() - TimeZone.getDefault().getRawOffset();
                }


                if (alert != null && !alert.equals("")) {
                    String[] alerts = alert.split("\\-\\/\\* Separator \\*\\/\\-");
                    for (int k = 0; k < alerts.length; k++) {
                        // Codes map to days before the birthday: "3" means 7, codes 4 and above
                        // lose 4 (e.g. "6" gives 2), and 0 to 2 are kept. A non-numeric code makes
                        // parseInt throw outside the try block, ending the worker thread.
                        if (alerts[k].equals("3")) {
                            alerts[k] = "7";
                        } else {
                            if (Integer.parseInt(alerts[k]) >= 4) {
                                alerts[k] = "" + (Integer.parseInt(alerts[k]) - 4);
                            }
                        }
                        // 9:00 local on the reminder day; e.g. lead 2 for March 10 gives March 8
                        // 09:00.
                        long time = daydate - Integer.parseInt(alerts[k]) * 24l * 3600 * 1000 + 9 * 3600 * 1000;
                        // Only reminders in the future and within 864,000,000 ms (10 days) are
                        // set.
                        if (time > System.currentTimeMillis() && time < System.currentTimeMillis() + 864000000l) {
                            try {

                                currentGC.setTimeInMillis(time);
                                Intent intent = new Intent();
                                intent.setClass(BirthdayService.this, BirthdayReceiver.class);
                                // Action and class must equal those used in delete(), because
                                // cancellation matches intents without comparing extras.
                                intent.setAction("circlebirthdaynotification");

                                Bundle bundle = new Bundle();
                                // Both the serialized object and its ID and date are sent, so
                                // BirthdayReceiver can fall back to a database lookup when the
                                // object is missing.
                                bundle.putSerializable("birthdaydao", birthdayDao);
                                bundle.putString("circleID", circleID);
                                bundle.putInt("dueday", Integer.parseInt(alerts[k]));
                                bundle.putString("birthdayid", birthdayDao.getBirthdayID());
                                bundle.putLong("birthdaytime", birthdayDao.getBirthdayDate());
                                intent.putExtras(bundle);

                                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                                // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the
                                // same request code so the new extras are delivered. The counter
                                // advances only after the alarm is set.
                                PendingIntent pi = PendingIntent.getBroadcast(BirthdayService.this, uniqueCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                if (Build.VERSION.SDK_INT >= 23) {
                                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
                                } else {
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
                                }
                                uniqueCode = uniqueCode + 1;
                            } catch (Exception e) {
                            }
                        }

                    }
                }


            }

            try {

                // "everydaystart" alarm to BirthdayReceiver in 23 hours (82,800,000 ms). Its
                // different action keeps request code 0 distinct from reminder alarm 0.
                Intent intent = new Intent();
                intent.setClass(BirthdayService.this, BirthdayReceiver.class);
                intent.setAction("everydaystart");


                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                PendingIntent pi = PendingIntent.getBroadcast(BirthdayService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                if (Build.VERSION.SDK_INT >= 23) {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 23 * 3600 * 1000, pi);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 23 * 3600 * 1000, pi);
                }

                // commit writes the count synchronously, so the next delete() cancels the alarms
                // set in this pass.
                SharedPreferences sp = getSharedPreferences("famcalnotification", Context.MODE_PRIVATE);
                SharedPreferences.Editor eman = sp.edit();
                eman.putInt("birthdaynum", uniqueCode);
                eman.commit();
                BirthdayService.this.stopSelf();

            } catch (Exception e) {
            }

            // A pending start launches one more pass; otherwise isok is released for the next
            // onStart.
            synchronized (BirthdayService.this) {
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
     * Cancels request codes 0 to n-1, n being the previous pass's saved count; with none saved,
     * nothing is cancelled.
     */
    private void delete() {
        int tag = getSharedPreferences("famcalnotification", MODE_PRIVATE).getInt("birthdaynum", 0);
        for (int i = 0; i < tag; i++) {
            Intent intent = new Intent();
            intent.setClass(this, BirthdayReceiver.class);
            intent.setAction("circlebirthdaynotification");

            // 创建PendingIntent
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            PendingIntent pi = PendingIntent.getBroadcast(this, i,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // 取消PendingIntent
            alarmManager.cancel(pi);
        }
    }

    private void getdata() {
        // User and circle come from the default preferences file; missing keys give empty strings.
        SharedPreferences sp = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        userID = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        birthdayDaos = db.getallBirthdays(circleID);
    }

    /**
     * Returns today's local midnight. Formatting as MM-dd-yyyy drops the time, and parsing gives
     * 00:00 in the default zone. If parsing fails, the current time is returned.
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
