/*
 * Rebuilds the reminder alarms on a background thread each time the service is started. It first
 * cancels the alarms counted in the famcalnotification preferences. It then loads the circle's
 * events from 30 days before to 30 days after today's local midnight. For each event owned by the
 * stored user, or listing that user as a member, it sets one wake-up broadcast to EventReceiver
 * per alarm entry that falls within the next ten days. Finally it sets the daily everydaystart
 * broadcast 23 hours ahead and saves how many reminder alarms were set, so the next run cancels
 * the same request codes.
 */
package com.obrevio.famcal.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.beesoft.famcal.huawei.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class EventService extends Service {

	private CircleDBHelper db;
	private SPHelper spHelper;
	private String userID;
	private String circleID;

	private ArrayList<EventDao> eventDaos;
	private TimeZone timeZone;
	/**
	 * The request code for each reminder alarm, counting up from 0. Its final value is saved as
	 * eventnum.
	 */
	private int uniqueCode;
	private static final long days30 = 30l * 24 * 60 * 60 * 1000;
	private static final long days1 = 24l * 60 * 60 * 1000;
	
	/**
	 * Set when a start arrives while a run is in progress, so exactly one more run follows. It is
	 * read and written under the service's monitor.
	 */
	private boolean comeagain;
	
	
	/**
	 * True while no run is in progress.
	 */
	private boolean isok;
	
	@Override
	public void onCreate() {
		super.onCreate();
		db = new CircleDBHelper(this);
		spHelper=	SPHelper.getInstance(this);
		timeZone = spHelper.getTimeZone();
		isok=true;
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
		
		// The check-and-set is done under the monitor, so only one worker thread runs at a time.
		// Any number of starts during a run collapse into one rerun.
		synchronized (this) {
			if (isok) {
				isok=false;
				comeagain=false;
				new Thread(runnable).start();
			
			} else {
				comeagain=true;
			}
		}
		
		
	}
	
	
	Runnable runnable=new Runnable() {
		
		@Override
		@SuppressLint("NewApi")
		public void run() {
			isok=false;
			// Cancelling before scheduling removes old alarms whose request codes are at or above
			// the new count, which the FLAG_CANCEL_CURRENT replacement below would not reach.
			delete();
			getdata(
					getNowMillis() - days30,
					getNowMillis() + days30);
			uniqueCode = 0;
			try {
				for (int i = 0; i < eventDaos.size(); i++) {
					boolean isremind = false;
					EventDao todoDao = new EventDao();
					todoDao = eventDaos.get(i);
					if (todoDao!=null) {
						// remind only the event's owner or one of its listed members
						if (todoDao.getDataauserID().equals(userID)) {
							isremind = true;
						} else {
							String whoString = todoDao.getWhoMembers();
							if (whoString != null && !whoString.equals("")) {
								// Member ids are separated by single spaces, and any token equal
								// to userID turns the reminder on.
								String[] emailss = whoString.split(" ");
								for (String string : emailss) {
									if (string.equals(userID)) {
										isremind = true;
									}
								}
							}
						}

						if (isremind) {
							long starttime=0,endtime = 0;
							String alarms = todoDao.getAlarmsString();
							if (alarms != null && !alarms.equals("")) {

								// Each alarm entry has the form day:hour:minute, and entries are
								// separated by spaces. A part that is not an integer throws, and
								// the outer catch then ends the whole loop, skipping the remaining
								// events and the daily alarm.
								String[] alarmss = alarms.split(" ");
								for (String string : alarmss) {
									String[] times = string.split(":");
									int day = Integer.parseInt(times[0]);
									int hour = Integer.parseInt(times[1]);
									int minute = Integer.parseInt(times[2]);
									starttime=todoDao.getRepeatStartTime();
									// For a timed event with entry 1:2:30, the alarm fires 1440 +
									// 120 + 30 = 1590 minutes after the start. For an all-day
									// event with entry 1:15:0, a zero part selects the else
									// branch. The day is non-zero there, so the alarm fires at
									// start + 24 h - 15 h - the local raw offset, which is 9 hours
									// past the start, less the offset.
									if (day > 0 && hour > 0 && minute > 0) {
										if (todoDao.getRepeatIsAllDay() == 1) {
											endtime=starttime+day
													* 24l * 3600l * 1000l+hour*3600l*1000l+minute*60*1000l-TimeZone.getDefault().getRawOffset();
										} else {
											endtime=starttime+(day*24l*60l+hour*60l+minute)*60*1000l;
											}
									} else {
										if (todoDao.getRepeatIsAllDay() == 1) {
											if (day != 0) {
												endtime=starttime+day
														* 24l * 3600l * 1000l-hour*3600l*1000l-TimeZone.getDefault().getRawOffset();
											} else {
												endtime=starttime-hour*3600l*1000l
														+minute*60*1000l-TimeZone.getDefault().getRawOffset();

											}
										} else {
											endtime=starttime+(day*24l*60l+hour*60l+minute)*60*1000l;
										}
									}
									
									GregorianCalendar startgc=new GregorianCalendar();
									startgc.setTimeInMillis(endtime);
									// Only alarm times after now and before now plus ten days are
									// set. A skipped time uses no request code.
									if (endtime > System.currentTimeMillis()&&endtime<System.currentTimeMillis()+days1*10) {
										try {
											// Schedule the reminder broadcast for this alarm
											Intent intent = new Intent();
											intent.setClass(EventService.this,
													EventReceiver.class);
											// The eventid and starttime extras let EventReceiver
											// rebuild the occurrence when no serialized event can
											// be read.
											intent.setAction("circleeventnotification");
											Bundle bundle = new Bundle();
											bundle.putSerializable("eventdao", todoDao);
											bundle.putString("eventid", todoDao.getEventID());
											bundle.putLong("starttime", todoDao.getRepeatStartTime());
											intent.putExtras(bundle);
											AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
											PendingIntent pendingIntent = PendingIntent
													.getBroadcast(EventService.this,
															uniqueCode,
															intent,
															PendingIntent.FLAG_CANCEL_CURRENT);
											// setAndAllowWhileIdle, available from API 23, lets
											// the alarm fire while the device is idle in Doze.
											if (Build.VERSION.SDK_INT >= 23) {
												manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
														endtime,pendingIntent);
												} else {
													manager.set(AlarmManager.RTC_WAKEUP,
															endtime,pendingIntent);
												}
											
											// The counter grows only after an alarm is set, so the
											// saved count equals the number of alarms set.
											uniqueCode++;
										} catch (Exception e) {
										}

									}

								}
							}

						}
					}
					
				}
				
				// The daily alarm shares request code 0 with the first reminder. Its different
				// action keeps the two PendingIntents from matching, so neither replaces the
				// other.
				Intent intent = new Intent();
				intent.setClass(EventService.this,
						EventReceiver.class);
				intent.setAction("everydaystart");
				AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				PendingIntent pendingIntent = PendingIntent
						.getBroadcast(EventService.this,
								0,
								intent,
								PendingIntent.FLAG_CANCEL_CURRENT);
				if (Build.VERSION.SDK_INT >= 23) {
					manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis()+23l*60l*60l*1000l,pendingIntent);
					} else {
						manager.set(AlarmManager.RTC_WAKEUP,
								System.currentTimeMillis()+23l*60l*60l*1000l,pendingIntent);
					}
				SharedPreferences preferences =getSharedPreferences("famcalnotification",
						Context.MODE_PRIVATE); //私有数据
				SharedPreferences.Editor editor = preferences.edit(); //获取编辑器
				// delete reads this count on the next run.
				editor.putInt("eventnum", uniqueCode);
				
			  	editor.commit();
			  	
			} catch (Exception e) {
				
			} finally {
				// The finally block runs even after an exception. It stops the service, marks it
				// idle, and starts one more run if a start arrived in the meantime.
				stopSelf(); 
				synchronized (EventService.this) {
					isok = true;
					if (comeagain) {
						isok = false;
						comeagain=false;
						new Thread(runnable).start();
					}
				}
			}
			
		}
	};
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Posts an ongoing notification with id 0, on channel "0" from API 26 on, and makes the
	 * service foreground with id 1 using the same builder.
	 */
	@SuppressLint("NewApi")
	private void createNotificationChannel(){
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder=new Notification.Builder(this).
        		setSmallIcon(R.drawable.circle_logo).
        		setOngoing(true)
        		 .setWhen(System.currentTimeMillis())
        		 .setContentTitle("title")
        		 .setContentText("描述")
        		 .setAutoCancel(false);
        int ANDROID_VERSION = android.os.Build.VERSION.SDK_INT;
        if (ANDROID_VERSION >= 26) {
        	String channelid="0";
            NotificationChannel channel = new NotificationChannel(channelid, "channel_name1", NotificationManager.IMPORTANCE_HIGH);
            if (nm!=null) {
            	nm.createNotificationChannel(channel);
            	builder.setChannelId(channelid);
            }
            if (nm!=null) {
            	nm.notify(0, builder.build());
             }
           
         }else{
        	 if (nm!=null) {
             	nm.notify(0, builder.build());
              }
        
         }
        
        startForeground(1,builder.build());
        
    }
	
	
	/**
	 * Cancels request codes 0 to eventnum - 1. Extras do not count when matching PendingIntents,
	 * so an intent with the same target and action is enough to find the alarms set in run.
	 */
	private void delete(){
		SharedPreferences preferences = getSharedPreferences(
				"famcalnotification", Context.MODE_PRIVATE); // 私有数据
		int dnum=preferences.getInt("eventnum", 0);
		for (int i = 0; i < dnum; i++) {
			Intent intent = new Intent();
			intent.setClass(EventService.this, EventReceiver.class);
			intent.setAction("circleeventnotification");
			AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(EventService.this, i,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			manager.cancel(pendingIntent);
		}
	}
	/**
	 * Sets userID and circleID, which run then compares against, and loads the circle's events
	 * between the two bounds in the stored time zone.
	 */
	private void getdata(long starttime , long endtime) {
		GregorianCalendar gregorianCalendar1 = new GregorianCalendar();
		GregorianCalendar gregorianCalendar2 = new GregorianCalendar();
		gregorianCalendar1.setTimeInMillis(starttime);
		gregorianCalendar2.setTimeInMillis(endtime);
		SharedPreferences preferences = getSharedPreferences(
				getPackageName() + "_preferences", Context.MODE_PRIVATE);


		userID = preferences.getString("userID", "");
		circleID = preferences.getString("circleID","");
		eventDaos = db.getalleventorquery(circleID, starttime, endtime,"",false,timeZone);
		
		
	}
	/**
	 * Formats now as a date without a time and parses it back, which gives today's local midnight.
	 * If parsing fails, the calendar keeps the current time.
	 */
	public long getNowMillis() {
		Date date = new Date();
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy");
		String string = sdf2.format(date);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf2.parse(string));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return calendar.getTimeInMillis();
	}

}
