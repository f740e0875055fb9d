/*
 * Turns birthday alarm broadcasts into user-visible actions. For "circlebirthdaynotification" it
 * checks that the user is signed in and that the birthday still exists in the circle's local
 * database. It then posts a notification whose title depends on the lead days and whose text is
 * the date in the device's date order; tapping it opens StartActivity. For "everydaystart" it
 * launches WidgetInActivity with type 4. Before either branch it copies the hour-format setting
 * into MyApplication's static flags.
 */
package com.obrevio.famcal.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.activity.WidgetInActivity;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.MonthHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class BirthdayReceiver extends BroadcastReceiver {
    private CircleDBHelper db;
    /**
     * Stored by onReceive for getTime2Show and findDateFormatBySettings, which take no context
     * argument, so those helpers must only run after onReceive.
     */
    private Context context;
    private SPHelper spHelper;

    /**
     * Set only on the notification branch; showNotification posts through it.
     */
    private NotificationManager mNM;

    @Override
    public void onReceive(Context context, Intent intent) {
        db = new CircleDBHelper(context);
        String action = intent.getAction();
        this.context = context;
        spHelper = SPHelper.getInstance(context);
        // Setting 1 maps to syshour true and systemhour 2; any other value maps to false and 1.
        if (spHelper.getHourformat() == 1) {
            MyApplication.syshour = true;
            MyApplication.systemhour = 2;
        } else {
            MyApplication.syshour = false;
            MyApplication.systemhour = 1;
        }
        // Only two actions are handled; any other action does nothing beyond the hour-format
        // update above.
        if (action.equals("circlebirthdaynotification")) {

            mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (intent != null) {
                // Any exception in this block ends the broadcast without a notification.
                try {
                    SharedPreferences sp1 = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                    String userID = sp1.getString("userID", "");
                    String circleID = sp1.getString("circleID", "");

                    // A user who is not signed in gets no notification.
                    boolean hassingin = sp1.getBoolean("hassingin", false);
                    if (!hassingin) {
                        return;
                    }

                    Bundle bundle = intent.getExtras();
                    // Alarms from BirthdayService carry the whole BirthdayDao as a Serializable.
                    // It is used only after its ID is confirmed to still exist in the circle, so
                    // deleted birthdays do not notify.
                    BirthdayDao birthdayDao = (BirthdayDao) bundle.getSerializable("birthdaydao");
                    int dueday = bundle.getInt("dueday");

                    if (birthdayDao != null) {


                        String eventid = birthdayDao.getBirthdayID();
                        ArrayList<BirthdayDao> birthdayDaos = db.getBirthdayByID(circleID, eventid);
                        if (birthdayDaos.size() >= 1) {
                            showNotification(context, birthdayDao, dueday);
                        }
                    } else {
                        // Without the serialized object, the birthday is looked up by ID and its
                        // date is taken from the "birthdaytime" extra.
                        String event_id1 = bundle.getString("birthdayid");
                        ArrayList<BirthdayDao> birthdayDaos = db.getBirthdayByID(circleID, event_id1);
                        if (birthdayDaos.size() >= 1) {
                            BirthdayDao calendarDao1 = birthdayDaos.get(0);
                            calendarDao1.setBirthdayDate(bundle.getLong("birthdaytime"));
                            showNotification(context, calendarDao1, dueday);
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else if (action.equals("everydaystart")) {
            // Daily trigger that the services arm 23 hours ahead.
            Log.e("mtest", "everydaysssstart");
            Intent intent1 = new Intent(context, WidgetInActivity.class);
            // When the app is not in the foreground, CLEAR_TASK is added so the activity starts in
            // a fresh task. NEW_TASK is needed in both cases because the start comes from a
            // receiver's context.
            if (!MyApplication.isApplicationInForeground()) {
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent1.putExtra("type", 4);
            context.startActivity(intent1);
        }
    }


    @SuppressLint("NewApi")
    private void showNotification(Context context, BirthdayDao birthdayDao, int dueday) {
        // The current time truncated to int serves as both the notification ID and the
        // PendingIntent request code, so each notification gets its own ID and tap intent.
        final int id = (int) System.currentTimeMillis();
        Notification.Builder builder = new Notification.Builder(context);

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        // The notification sound comes from the "tone" preference.
        Uri uri = Uri.parse(sp.getString("tone", ""));

// 操作对应的文字
        String title;
        String name = birthdayDao.getBirthdayName();
        // dueday 0 uses the today title and 1 the one-day title. Other values use due2birthday
        // with every "2" replaced by the lead days, e.g. 7. "XXXX" is then replaced by the name.
        if (dueday == 0) {
            title = context.getResources().getString(R.string.todaybirthday);
        } else if (dueday == 1) {
            title = context.getResources().getString(R.string.due1birthday);
        } else {
            title = context.getResources().getString(R.string.due2birthday);
            title = title.replace("2", "" + dueday);
        }

        title = title.replace("XXXX", name);
        // The two builder chains differ only in the vibration pattern of 0, 100, 200, 300 ms,
        // which is added when "vibrate" is on.
        if (sp.getBoolean("vibrate", false)) {
            builder
                    .setContentTitle(title)
                    .setContentText(getTime2Show(birthdayDao.getWithoutyear(), birthdayDao.getBirthdayDate()))
                    .setSmallIcon(R.drawable.notifilogo)
                    .setSound(uri)
                    .setVibrate(new long[]{0, 100, 200, 300})
                    .setAutoCancel(true)
                    .build();
        } else {
            builder
                    .setContentTitle(title)
                    .setContentText(getTime2Show(birthdayDao.getWithoutyear(), birthdayDao.getBirthdayDate()))
                    .setSound(uri)
                    .setSmallIcon(R.drawable.notifilogo)
                    .setAutoCancel(true)
                    .build();
        }


// 创建TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // The tap intent opens StartActivity with whichview 7, on top of its declared parent
        // stack.
        Intent intent = new Intent(context, StartActivity.class);
        stackBuilder.addParentStack(StartActivity.class);

// 添加Intent到栈顶
        stackBuilder.addNextIntent(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("whichview", 7);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        id,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        builder.setContentIntent(pendingIntent);
        // The expanded view shows the same date text as the collapsed content.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(getTime2Show(birthdayDao.getWithoutyear(), birthdayDao.getBirthdayDate()));
        builder.setStyle(bigTextStyle);

        // On API 26 and later the notification must name a channel. If local reminder settings
        // changed, NotificationHelper.changeonechannel applies them. The flag is cleared only when
        // that call returns true, so a failed update is tried again on the next notification.
        if (Build.VERSION.SDK_INT >= 26) {
            if (spHelper.isIslocalchange()) {
                boolean ischange = NotificationHelper.changeonechannel(uri, mNM, spHelper, 0);
                if (ischange) {
                    spHelper.setIslocalchange(false);
                }
            }
            if (mNM != null) {
                // Channel IDs are "Loca" followed by the stored counter; counter 3 gives "Loca3".
                String channelID = "Loca" + spHelper.getLocalremindnum();
                builder.setChannelId(channelID);
                Notification localnotifi = builder.build();
            }
        }


// 通过builder获取构建的Notification对象
        mNM.notify(id, builder.build());
    }

    /**
     * Formats mtime for the notification body in UTC, so the stored wall-clock date is shown
     * without a zone shift. isall 1 (the getWithoutyear value) leaves the year out. Otherwise the
     * year goes last for modes 0 and 1 and first for mode 2.
     */
    private String getTime2Show(int isall, long mtime) {
        GregorianCalendar currentGC = new GregorianCalendar();
        int dateformatmode = findDateFormatBySettings();
        currentGC.setTimeZone(TimeZone.getTimeZone("UTC"));
        currentGC.setTimeInMillis(mtime);

        // Month text comes from MonthHelper.getMonth2Show_abr with the zero-based month index.
        int date = currentGC.get(Calendar.DATE);
        String month = MonthHelper.getMonth2Show_abr(context, currentGC.get(Calendar.MONTH));
        int year = currentGC.get(Calendar.YEAR);
        String startTime = DateFormateHelper.getTime2Show(currentGC.get(Calendar.HOUR_OF_DAY)) + ":"
                + DateFormateHelper.getTime2Show(currentGC.get(Calendar.MINUTE));


        if (isall == 1) {
            if (dateformatmode == 0) {
                return date + " " + month;
            } else if (dateformatmode == 1) {
                return month + " " + date;
            } else {
                return month + " " + date;
            }

        } else {
            if (dateformatmode == 0) {
                return date + " " + month + " , " + year;
            } else if (dateformatmode == 1) {
                return month + " " + date + " , " + year;
            } else {
                return year + " , " + month + " " + date;
            }
        }

    }

    /**
     * 返回 0 是dd MM yyyy
     * 返回 1 是 MM dd yyyy
     * 返回 2 是 yyyy MM dd
     */
    private int findDateFormatBySettings() {
        // When the system date-format setting is present, its lowercased pattern decides the mode.
        // Starting with "dd" gives 0, ending with "dd" gives 2 (e.g. "yyyy-mm-dd"), and anything
        // else gives 1 (e.g. "mm-dd-yyyy").
        String dateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(dateFormat)) {
            // Without that setting, the locale's date order is used and the position of 'd' is the
            // mode: "dMy" gives 0, "Mdy" 1, "yMd" 2.
            char[] tempchars = DateFormat.getDateFormatOrder(context);
            Log.i("month", String.valueOf(tempchars).toLowerCase());
            return String.valueOf(tempchars).toLowerCase().indexOf("d");
        }
        String format = dateFormat.toLowerCase();
        Log.i("month", format);
        if (format.startsWith("dd")) {
            return 0;
        } else if (format.endsWith("dd")) {
            return 2;
        } else {
            return 1;
        }
    }
}
