/*
 * Handles three broadcast actions for event reminders. The first action applies only when the user
 * is signed in. It checks that the event still exists in the local database for the stored circle,
 * then posts a notification. The snooze action passes the event and the notification id to
 * NewEventintentService. The daily action opens WidgetInActivity. Every broadcast first copies the
 * saved hour format into MyApplication's static flags. The posted notification opens WidgetIntent
 * on top of StartActivity's parent stack. It may offer a map action, and it always offers a snooze
 * action that broadcasts back to this receiver with the same notification id.
 */
package com.obrevio.famcal.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.location.Location;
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
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.MonthHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.widget.WidgetIntent;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class EventReceiver extends BroadcastReceiver {
	/**
	 * Assigned only on the reminder action, before showNotification is called, because
	 * showNotification posts through it.
	 */
	private NotificationManager mNM;

	private CircleDBHelper db;
	private SPHelper spHelper;
	/**
	 * Holds the context of the latest onReceive. getTime2Show and findDateFormatBySettings take no
	 * context parameter, so they read resources and system settings through this field.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		db=new CircleDBHelper(context);
		String intentname=intent.getAction();
		this.context=context;
		spHelper=SPHelper.getInstance(context);
		// Hour format 1 sets systemhour to 2 and syshour to true. Any other value sets 1 and
		// false. The fields are static, so the setting is applied again on every broadcast.
		int hour=spHelper.getHourformat();
		if (hour==1) {
			MyApplication.systemhour=2;
			MyApplication.syshour=true;
		} else {
			MyApplication.systemhour=1;
			MyApplication.syshour=false;
		}
		// These action strings must match the ones set by EventService, NewEventintentService and
		// the snooze intent built in showNotification.
		if (intentname.equals("circleeventnotification")) {
			mNM=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (intent!=null) {
				try {
					final Bundle data= intent.getExtras();
					// When the extras carry no serialized event, the else branch below rebuilds
					// one from the eventid and starttime extras.
					final EventDao eventdao=(EventDao) data.getSerializable("eventdao");
					SharedPreferences preference = context.getSharedPreferences(
							context.getPackageName() + "_preferences",
							Context.MODE_PRIVATE);
					String uid = preference.getString("userID", "");
					String cid = preference.getString("circleID", "");
					// When this flag is false, no notification is posted on either branch.
					boolean logstate = preference.getBoolean("hassingin", false);
					if (logstate) {
						if (eventdao!=null) {
							String eventid=eventdao.getEventID();
							// The database lookup decides whether to notify. An empty list posts
							// nothing, but a match shows the serialized copy from the intent, not
							// the row that was read.
							ArrayList<EventDao>  daos= db.getnotificationeventbyeventid(eventid, cid);
							if (daos.size()>=1) {
								showNotification(context, eventdao);
							}
						} else {
							Bundle data1= intent.getExtras();
							String eventid=data1.getString("eventid");
							ArrayList<EventDao>  daos2= db.getnotificationeventbyeventid(eventid, cid);
							if (daos2.size()>=1) {
								EventDao eventdao2=daos2.get(0);
								// Keeps the event's length while moving it to the occurrence start
								// taken from the extras. For example, a stored start of 1000 and
								// end of 4600 give a length of 3600. With a starttime extra of
								// 50000, the event becomes 50000 to 53600.
								long startmills=eventdao2.getRepeatEndTime()-eventdao2.getRepeatStartTime();
								eventdao2.setRepeatEndTime(startmills+data1.getLong("starttime"));
								eventdao2.setRepeatStartTime(data1.getLong("starttime"));
								showNotification(context, eventdao2);
							}
							
						}
					
					}
				} catch (Exception e) {

				}
				
			}
		} else if (intentname.equals("circleeventsnooze")) {
			Log.v("mtest", "everydaysssstart soooze");
			if (intent!=null) {
				Bundle data= intent.getExtras();
				EventDao eventdao=(EventDao) data.getSerializable("eventdao");
				// This is the notification id chosen in showNotification. The service cancels that
				// notification before setting the new alarm.
				int id=intent.getExtras().getInt("id");
				Intent service=new Intent(context,NewEventintentService.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("eventdao", eventdao);
				bundle.putInt("id", id);
				service.putExtras(bundle);
				context.startService(service);
				
			}
		} else if (intentname.equals("everydaystart")) {
			Log.v("mtest", "everydaysssstart");
			Intent intent1=new Intent(context,WidgetInActivity.class);
			// When the app is not in the foreground, CLEAR_TASK clears the task that will hold the
			// activity before it starts. Otherwise the activity only gets the NEW_TASK flag, which
			// is required when starting from a receiver's context.
			if (MyApplication.isApplicationInForeground()==false) {
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			else {
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// WidgetInActivity reads type 3 from the extras.
			intent1.putExtra("type", 3);
			context.startActivity(intent1);
		}
	}
	
	
	/**
	 * Posts a fixed demo notification with id 22 on channel 12, with YES and NO actions, using the
	 * saved tone as the channel sound.
	 */
	@SuppressLint("NewApi")
	private void showtestnotification(Context context,EventDao dao) {
		String NOTIFICATION_CHANNEL_ID = "12";
		SharedPreferences preferences = context.getSharedPreferences(
				context.getPackageName() + "_preferences",
				Context.MODE_MULTI_PROCESS);
		String doct = preferences.getString("tone", "");
		Uri sound =  Uri.parse(doct); 
		NotificationManager mManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mManager == null) {
			return;
		}
		NotificationChannel notificationChannel = new NotificationChannel(
				NOTIFICATION_CHANNEL_ID, context.getString(R.string.save),
				NotificationManager.IMPORTANCE_HIGH);
		notificationChannel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
		notificationChannel.setVibrationPattern(null);
		// Creating a channel whose id already exists does not replace that channel's sound, so a
		// changed tone reaches only a newly created channel.
		mManager.createNotificationChannel(notificationChannel);
		PendingIntent mainIntent= PendingIntent.getActivity(context, 1, new Intent("aaa"), 0);
		Notification.Builder builder=new Notification.Builder(context).setSmallIcon(R.drawable.icon)
				.setContentTitle("Action notification").setContentText("Demo for action notification !")
				.setAutoCancel(true)
				.setShowWhen(true)
				.setContentIntent(mainIntent);
		Intent actionIntent=new Intent("actionyes");
		PendingIntent actionShowIntent=PendingIntent.getService(context, 2, actionIntent, 0);
		Notification.Action action_show=new Notification.Action.Builder(Icon.createWithResource("", R.drawable.circle_logo), "YES", actionShowIntent).build();
		actionIntent=new Intent(context,NewEventintentService.class);
		actionShowIntent=PendingIntent.getService(context, 3, actionIntent, 0);
		Notification.Action action_exit=new Notification.Action.Builder(Icon.createWithResource("", R.drawable.add), "NO", actionShowIntent).build();
		builder.setActions(action_show,action_exit);
		builder.setChannelId(NOTIFICATION_CHANNEL_ID);
		mManager.notify(22, builder.build());
	}
	
	@SuppressLint("NewApi")
	private void showNotification(Context context, EventDao eventDao) {
		// The current millis cut to an int serve as the notification id. The same value is the
		// request code for the content, map and snooze PendingIntents, so each notification gets
		// its own PendingIntents instead of updating another's through FLAG_UPDATE_CURRENT.
		int notifyId = (int) System.currentTimeMillis();
		Notification.Builder compat = new Notification.Builder(context);
		SharedPreferences preference = context.getSharedPreferences(
				context.getPackageName() + "_preferences",
				Context.MODE_MULTI_PROCESS);
		String doct = preference.getString("tone", "");
		Uri sound =  Uri.parse(doct); 
		// With vibrate on, the pattern is 0 ms delay, then 100 on, 200 off and 300 on. The build()
		// results in both branches are discarded, because the builder is changed in place and
		// built again at the end.
		if (!preference.getBoolean("vibrate", false)) {
			compat.setContentTitle(eventDao.getTitle()).
			setContentText(getTime2Show(eventDao.getRepeatStartTime(), eventDao.getRepeatIsAllDay()))
			.setSmallIcon(R.drawable.notifilogo).setSound(sound).
			setAutoCancel(true).build();
		}
		else
		{
			compat.setContentTitle(eventDao.getTitle()).
			setContentText(getTime2Show(eventDao.getRepeatStartTime(), eventDao.getRepeatIsAllDay()))
			.setSmallIcon(R.drawable.notifilogo).setSound(sound)
			.setVibrate(new long[]{0,100,200,300}).setAutoCancel(true).build();
		}
		
		int ANDROID_VERSION = Build.VERSION.SDK_INT;
		TaskStackBuilder builder = TaskStackBuilder.create(context);
		Intent tointent=new Intent(context,WidgetIntent.class);
		// Back navigation from the opened screen follows the parent chain declared for
		// StartActivity.
		builder.addParentStack(StartActivity.class);
		builder.addNextIntent(tointent);
		Bundle bundle=new Bundle();
		bundle.putSerializable("eventdao", eventDao);
		bundle.putBoolean("fromnotification", true);
		bundle.putInt("which", 1);
		// TaskStackBuilder keeps this same Intent object and reads it only in getPendingIntent, so
		// extras and flags set after addNextIntent still take effect.
		tointent.putExtras(bundle);
		tointent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		tointent.setAction(Intent.ACTION_MAIN);
		tointent.addCategory(Intent.CATEGORY_LAUNCHER);
		compat.setContentIntent((builder.getPendingIntent(notifyId, PendingIntent.FLAG_UPDATE_CURRENT)));
		
		String where = eventDao.getWhere();
		// The map action is added only when the event has non-empty location text, and any failure
		// while building it just leaves the action out.
		if (where != null && !where.equals("")) {
			Location lo = new Location(where);
			double la = lo.getLatitude();
			double lon = lo.getLongitude();
			try {
				// Map action that searches for the event's location
				Uri uri = Uri.parse("geo:" + la + "," + lon + "?q=" + Uri.encode(where));
				PendingIntent mapsPendingIntent = PendingIntent.getActivity(
						context, notifyId, new Intent(Intent.ACTION_VIEW, uri),
						PendingIntent.FLAG_UPDATE_CURRENT);
				compat.addAction(R.drawable.notificationmap, context.getResources()
						.getString(R.string.map_label), mapsPendingIntent);
			} catch (Exception e) {
			}
		}
		
		// The snooze broadcast returns to this receiver's circleeventsnooze branch, which forwards
		// the event and notifyId so the snooze can cancel this exact notification.
		Intent intent = new Intent(context, EventReceiver.class);
		intent.setAction("circleeventsnooze");
		intent.putExtra("eventdao", eventDao);
		intent.putExtra("id", notifyId);
		PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(context,
				notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		compat.addAction(R.drawable.notificationsnooze, context.getResources()
				.getString(R.string.event_snooze), snoozePendingIntent);
		Notification.BigTextStyle style=new Notification.BigTextStyle();
		style.bigText(getTime2Show(eventDao.getRepeatStartTime(), eventDao.getRepeatIsAllDay()));
		compat.setStyle(style);
		// From API 26 on, NotificationHelper.changeonechannel is called only when spHelper reports
		// a local change. The flag is cleared only when that call returns true, so an unsuccessful
		// update is tried again on the next notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (spHelper.isIslocalchange()&&NotificationHelper.changeonechannel(sound, 
					mNM, spHelper,0)) {
					spHelper.setIslocalchange(false);
			}
			if (mNM!=null) {
				// The channel id is "Loca" followed by the stored number; for example, 3 gives
				// "Loca3".
				compat.setChannelId("Loca"+spHelper.getLocalremindnum());
				Notification notification = compat.build();
			}
		}
		mNM.notify(notifyId, compat.build());
		
	}
	/**
	 * Builds the text shown in the notification from a start time in millis. For all-day events
	 * (fla 1), the calendar reads the time in UTC, so the stored instant is shown as its UTC
	 * wall-clock day and time rather than shifted by the local offset.
	 */
	private String getTime2Show(long repeatstartmills,int fla){
		int dateformat=findDateFormatBySettings();
		GregorianCalendar startgc=new GregorianCalendar();
		if (fla==1) {
			TimeZone timeZone = TimeZone.getTimeZone("UTC");     
			startgc.setTimeZone(timeZone);    
	    }
		startgc.setTimeInMillis(repeatstartmills);
		
		int tempday=startgc.get(GregorianCalendar.DAY_OF_MONTH);
		String tempmonth=MonthHelper.getMonth2Show_abr(context, startgc.get(GregorianCalendar.MONTH));
		int tempyear=startgc.get(GregorianCalendar.YEAR);
		// The time part starts with a space so it can be appended straight after the year or the
		// day in every layout below.
		String temptime=" "+DateFormateHelper.set24hour(DateFormateHelper.getTime2Show((startgc
				.get(GregorianCalendar.HOUR_OF_DAY)))+":"
				+DateFormateHelper.getTime2Show(startgc.get(GregorianCalendar.MINUTE)));
		
		String dateString = "";
		// A format value of 0 gives "day month , year time", 1 gives "month day , year time", and
		// any other value, including -1, gives "year , month day time".
		if (dateformat==0) {
			dateString=tempday+" "+tempmonth
					+" , "
					+tempyear+temptime;
			
		}
		else if (dateformat==1) {
			dateString=tempmonth+" "
					+tempday
					+" , "
					+tempyear+temptime;
			
		}
		else {
			dateString=tempyear
					+" , "
					+tempmonth+" "
					+tempday+ temptime;
			
		}
		return dateString;
	}
	
	
	//查看date_format
	private int findDateFormatBySettings(){
		// Returns the day's position as used by getTime2Show. It reads the system date-format
		// setting first and falls back to the locale's date order.
		String dateFormatString = Settings.System.getString(
		        context.getContentResolver(),
		        Settings.System.DATE_FORMAT);
		if(TextUtils.isEmpty(dateFormatString)){
		    char[] orders = DateFormat.getDateFormatOrder(context);
		    
		    Log.i("month", String.valueOf(orders).toLowerCase());
		    // This branch returns the index of 'd' in the lowercased locale order. For example,
		    // "dMy" gives 0, "Mdy" gives 1 and "yMd" gives 2. An order with no 'd' gives -1.
		    return String.valueOf(orders).toLowerCase().indexOf("d");
		}else{
			//获取的是系统当前的时间的格式
			dateFormatString=dateFormatString.toLowerCase();
		    // "dd-MM-yyyy" gives 0 and "yyyy-MM-dd" gives 2. A format such as "MM-dd-yyyy" neither
		    // starts nor ends with "dd", so it gives 1.
		    if(dateFormatString.startsWith("dd")){
		        return 0;
		    }else if(dateFormatString.endsWith("dd")){
		        return 2;
		    }else{
		        return 1;
		    }
		}   
		}

	
}
