/*
 * Receives two broadcast actions: one that posts an anniversary reminder, and one that opens
 * WidgetInActivity with type 6. For a reminder, onReceive checks the signed-in flag and loads the
 * anniversary by circle and ID from the database. It then sets the shown date from the intent and
 * passes it to showNotification. showNotification builds the localized text, the tone, vibration
 * and channel, and a tap action that opens StartActivity. Dates are formatted by getTime2Show in
 * an order taken from the system date format through findDateFormatBySettings.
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
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.MonthHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.beesoft.famcal.huawei.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class AnniverReceiver extends BroadcastReceiver{
	
	 
    /**
     * Set only in the reminder branch of onReceive, and showNotification uses it afterwards.
     */
    private NotificationManager mNM;
    private Context context;
    private CircleDBHelper db;
    private SPHelper spHelper;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		db = new CircleDBHelper(context);
		String action = intent.getAction();
		this.context=context;
		spHelper = SPHelper.getInstance(context);
		// Hour format 1 maps to systemhour 2 with syshour true; any other value maps to systemhour
		// 1 with syshour false.
		if (spHelper.getHourformat()==1) {
			
			MyApplication.systemhour=2;
			MyApplication.syshour =true;
		} else {
			
			MyApplication.systemhour=1;
			MyApplication.syshour =false; 
		}
		if (action.equals("circleannivernotification")) {				
			mNM = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			 if (intent!=null) {
		        	try {
		        		Log.v("mtest", "service  show 1111");

		        		String packageName = context.getPackageName();
		    			SharedPreferences sp2 = context.getSharedPreferences(packageName+"_preferences",Context.MODE_PRIVATE);
		                boolean hassingin = sp2.getBoolean("hassingin", false);
		                sp2.getString("userID", "");
			            String circleid = sp2.getString("circleID", "");
		    			
		                
		    	        // Reminders are dropped silently while the "hassingin" preference is
		    	        // false.
		    	        if (!hassingin) {
		    	        	
							
		    	        	return;	
						}

						Bundle bundle = intent.getExtras();
		                int dueday = bundle.getInt("dueday");
		                String anniverID = bundle.getString("anniverID","");
		                AnnivDao anniversById = db.getAnniversById(circleid, anniverID);
		                if (anniversById!=null) {
		                	// The date shown is the occurrence time from the intent, not the one
		                	// stored with the anniversary.
		                	anniversById.setShowdate(bundle.getLong("annivertime"));
		                	showNotification(context,anniversById,dueday); 
						}
		                
		                
					} catch (Exception e) {
						Log.v("mtest", "service  show "+e.toString());
					}
				}
			 
			 
		}else if (action.equals("everydaystart")) {
			Log.e("mtest","everydaysssstart");
			
			Intent intent2 = new Intent(context, WidgetInActivity.class);
			// When the app is not in the foreground, the new task is also cleared before the
			// activity starts.
			if (!MyApplication.isApplicationInForeground()) {	
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
			}else {
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
			}
			intent2.putExtra("type", 6);//6-提示anniversary
			
			context.startActivity(intent2);
		}
		
	}
	
	@SuppressLint("NewApi")
	private void showNotification(Context context,AnnivDao annivDao,int dueday) {
		
		// Millisecond time cast to int serves both as notification ID and as PendingIntent request
		// code, so separate reminders do not replace each other or share a tap intent.
		int id = (int) System.currentTimeMillis();
		Log.v("mtest", "service  show 4444");
		Notification.Builder builder = new Notification.Builder(context);
		
        SharedPreferences sp =context.getSharedPreferences(context.getPackageName()+"_preferences",Context.MODE_MULTI_PROCESS );
        String ringtonmark= sp.getString("tone", "");
        Uri uri = Uri.parse(ringtonmark);
		
		
		
		String title = annivDao.getTitle();
	
		
		String resource2Str = "";
		if (dueday == 0) {
			resource2Str = context.getResources().getString(R.string.todayanniversary);
		}else if (dueday == 1){
			resource2Str =context.getResources().getString(R.string.due1anniversary);
		}else {
			resource2Str =context.getResources().getString(R.string.due2anniversary);
			resource2Str = resource2Str.replace("2", ""+dueday);
		}	
		resource2Str = resource2Str.replace("XXXX", title);


		if (sp.getBoolean("vibrate", false)) {
			// The pattern waits 0 ms, vibrates 100 ms, pauses 200 ms and vibrates 300 ms.
			builder.setContentTitle(resource2Str).setContentText(getTime2Show(1,annivDao.getShowdate()))
					.setSmallIcon(R.drawable.notifilogo).setSound(uri).setVibrate(new long[] {0, 100,200, 300}).setAutoCancel(true).build();
		}else {
			builder.setContentTitle(resource2Str).setContentText(getTime2Show(1,annivDao.getShowdate()))
					.setSmallIcon(R.drawable.notifilogo).setSound(uri).setAutoCancel(true).build();
		}
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);  
	    // The task stack built from StartActivity's declared parents lets Back return through
	    // them; whichview 14 is passed to StartActivity.
	    Intent aIntent=new Intent(context, StartActivity.class);  
	    stackBuilder.addParentStack(StartActivity.class);  
	    stackBuilder.addNextIntent(aIntent);  
	    Bundle bundle = new Bundle();
	    bundle.putInt("whichview", 14);
	    aIntent.putExtras(bundle);	   
	    aIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);	    
	    aIntent.setAction(Intent.ACTION_MAIN);
	    aIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    PendingIntent intent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
	    builder.setContentIntent(intent);
		
		Notification.BigTextStyle style = new Notification.BigTextStyle();
		
		style.bigText(getTime2Show(1,annivDao.getShowdate()));
		builder.setStyle(style);
		
		if(Build.VERSION.SDK_INT >= 26){
			 
			 // The local-change flag is cleared only when the channel update reports success, so a
			 // failed update is tried again on the next reminder.
			 if (spHelper.isIslocalchange()) {			   
				   boolean changeonechannel = NotificationHelper.changeonechannel(uri, mNM, spHelper, 0);
				   if (changeonechannel) {
					   spHelper.setIslocalchange(false);
				   }
			    } 
	    	if (mNM != null) {
	    		String 	settingtone=spHelper.getLocalremindnum()+"";
	    		// The channel ID is "Loca" followed by the current local reminder number.
	    		String channelname = "Loca"+settingtone;
	    		builder.setChannelId(channelname);
		    	builder.build();
	    	} 
		 
	    } 
		mNM.notify(id, builder.build());
		
	}
	
	private String getTime2Show(int whichview, long times) {
		int which = findDateFormatBySettings();
		
		// The time is read in UTC, so the day and month come from the stored milliseconds without
		// a local offset.
		GregorianCalendar gregorianCalendar = new GregorianCalendar();  
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		gregorianCalendar.setTimeZone(timeZone);
		
		gregorianCalendar.setTimeInMillis(times);
		int dayOfMonth = gregorianCalendar.get(Calendar.DAY_OF_MONTH);
		String month2 = MonthHelper.getMonth2Show_abr(context, gregorianCalendar.get(Calendar.MONTH));
		int year = gregorianCalendar.get(Calendar.YEAR);
		DateFormateHelper.getTime2Show(gregorianCalendar.get(Calendar.HOUR_OF_DAY));
		DateFormateHelper.getTime2Show(gregorianCalendar.get(Calendar.MINUTE));
		
		// whichview 1 gives a short form with no year, for example dayOfMonth 5 with order 0 gives
		// "5 " followed by the abbreviated month. Other values add the year, and order 2 puts the
		// year first.
		if (whichview == 1) {
			if (which == 0) {
				return dayOfMonth+" "+month2;
			}else if (which == 1) {
				return month2+" "+dayOfMonth;
			}else {
				return  month2+" "+dayOfMonth;
			}
			
		}else {
			if (which == 0) {
				return dayOfMonth+" "+month2+" , "+year;
			}else if (which == 1) {
				return month2+" "+dayOfMonth+" , "+year ;
			}else {
				return  year+" , "+month2+" "+dayOfMonth;
			}
			
		}
	}
	
	/**
	 * Returns where the day falls in the system date order: 0 for day first, 1 for day in the
	 * middle, and 2 for day last.
	 */
	private int findDateFormatBySettings() 
	{
		
		String dateFormat = Settings.System.getString(context.getContentResolver(),  
				Settings.System.DATE_FORMAT);  	
		
		// With no explicit setting, the position of 'd' in the locale's order is used: "dmy" gives
		// 0, "mdy" gives 1 and "ymd" gives 2.
		if (TextUtils.isEmpty(dateFormat)) {  
	        char[] dt = DateFormat.getDateFormatOrder(context);
	        Log.i("month", String.valueOf(dt).toLowerCase());
	        return String.valueOf(dt).toLowerCase().indexOf("d");
	    } else { 

			dateFormat = dateFormat.toLowerCase(); 
			Log.i("month", dateFormat);
			int which;			
			// A pattern such as "dd/MM/yyyy" gives 0, "yyyy-MM-dd" gives 2, and anything else,
			// such as "MM-dd-yyyy", gives 1.
			if (dateFormat.startsWith("dd")) {
				which = 0;
			}else if (dateFormat.endsWith("dd")) {
				which = 2;
			}else {
				which = 1;
			}
			return which;
	    }
				
	}
}
