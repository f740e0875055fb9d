/*
 * Snoozes a reminder for ten minutes. It cancels the shown notification by the id in the extras
 * and shows a toast. It then sets a wake-up alarm that sends the reminder action with the same
 * event back to EventReceiver.
 */
package com.obrevio.famcal.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.obrevio.famcal.dao.EventDao;

public class NewEventintentService extends Service {

	
	public NewEventintentService() {
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onStart(Intent intent, int startId) {
		
		
		super.onStart(intent, startId);
		
		if (intent!=null) {
			// This id is the notifyId from the notification's snooze intent, so this call removes
			// exactly that notification.
			int id=intent.getExtras().getInt("id");
			NotificationManager mNM=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.cancel(id);
			
			EventDao eventDao=(EventDao) intent.getExtras().getSerializable("eventdao");
			Toast.makeText(this, "snooze "+eventDao.getTitle()+" for 10 minutes",  Toast.LENGTH_SHORT).show();
			// 10 * 60 * 1000 = 600000 ms after the current time.
			long ten_minutes=10*60*1000;
			//snooze
			Intent intent2 = new Intent(this,
					EventReceiver.class);
			intent2.setAction("circleeventnotification");
			Bundle bundle = new Bundle();
			
			bundle.putSerializable("eventdao", eventDao);
			bundle.putString("eventid", eventDao.getEventID());
			bundle.putLong("starttime", eventDao.getRepeatStartTime());
			intent2.putExtras(bundle);
			AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			
			long systemtime = System.currentTimeMillis()+ten_minutes;
			// The request code is the notification id. FLAG_CANCEL_CURRENT replaces an earlier
			// snooze alarm with the same id.
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(NewEventintentService.this,
							id,
							intent2,
							PendingIntent.FLAG_CANCEL_CURRENT);
			// From API 23 on, setAndAllowWhileIdle lets the snooze alarm fire while the device is
			// idle in Doze.
			if (Build.VERSION.SDK_INT >= 23) {
				manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
						systemtime,pendingIntent);
				} else {
					manager.set(AlarmManager.RTC_WAKEUP,
							systemtime,pendingIntent);
				}

		}
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
