/*
 * Schedules a single wake-up alarm for just after the next local midnight. When the service is
 * started, a new thread runs the scheduling work off the main thread. That work first cancels any
 * earlier alarm and then sets a new one. The alarm delivers a "widgetrefresh" broadcast to
 * WidgetRefreshReciver, which performs the actual refresh.
 */
package com.obrevio.famcal.widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WidgetRefreshService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);


        // Each start runs the runnable again. Since delete runs first, repeated starts still leave
        // only one alarm pending.
        new Thread(runnable).start();
    }

    Runnable runnable = new Runnable() {

        @SuppressLint("NewApi") @Override
        public void run() {
            // The earlier alarm is cancelled first, so the day boundary never has two alarms
            // waiting.
            delete();
            GregorianCalendar cc = new GregorianCalendar();
            // The date moves forward one day before the time fields are cleared. For example, 14
            // March at 15:30 becomes 15 March at 00:00:00.001, the coming midnight plus one
            // millisecond.
            cc.add(GregorianCalendar.DATE, 1);
            //将小时至0
            cc.set(Calendar.HOUR_OF_DAY, 0);
            //将秒至0
            cc.set(Calendar.SECOND, 0);
            //将分钟至0
            cc.set(Calendar.MINUTE, 0);
            //将毫秒至1
            cc.set(Calendar.MILLISECOND, 1);
            long systime = cc.getTimeInMillis();
            Intent intent = new Intent();
            intent.setClass(WidgetRefreshService.this, WidgetRefreshReciver.class);
            intent.setAction("widgetrefresh");

            try {
                AlarmManager manager = (AlarmManager) WidgetRefreshService.this.getSystemService(Context.ALARM_SERVICE);
                //定义一个广播
                PendingIntent senderService = PendingIntent.getBroadcast(WidgetRefreshService.this, 1, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                // From API 23, setAndAllowWhileIdle lets the RTC_WAKEUP alarm fire even when the
                // device is idle. Older versions use plain set.
                if (Build.VERSION.SDK_INT >= 23) {
                    manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,systime,senderService);
                }else{
                    manager.set(AlarmManager.RTC_WAKEUP, systime, senderService);
                }

            } catch (Exception e) {
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void delete() {
        Intent intent = new Intent();
        intent.setClass(WidgetRefreshService.this, WidgetRefreshReciver.class);
        intent.setAction("widgetrefresh");
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        //定义一个广播
        PendingIntent senderService = PendingIntent.getBroadcast(this, 1, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(senderService);
    }
}
