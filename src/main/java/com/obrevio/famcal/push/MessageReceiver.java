/*
 * Handles an incoming push broadcast by reading its extras into fields and treating it as a
 * reminder push (type 1), a comment (type 2) or a purchase message (type 3), then posting the
 * matching system notification. onReceive sets the shared context, notification manager, database
 * helper and SPHelper fields first, and the show methods read them, so those methods depend on
 * onReceive having run. Each branch posts a notification only when the payload's device token
 * contains the token saved in preferences. After a reminder or comment notification it starts
 * NotifyService, and launches an activity instead if that start throws.
 */
package com.obrevio.famcal.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.obrevio.famcal.activity.NotifiIntent;
import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.activity.WidgetInActivity;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.notification.NotificationHelper;
import com.obrevio.famcal.view.MyIconDrawable;
import com.beesoft.famcal.huawei.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MessageReceiver extends BroadcastReceiver {
	private NotificationManager mNM;
	private String alert; // alert
	private String username;// who send you the push
	private String eventID; // eventID
	private String memoID; // memoID
	private String taskID; // taskID
	private String birthID;// birthdayid
	private String anniversary;
	private long starttime; // starttime
	private long endtime; // endtime
	private String devicetoken;
	/**
	 * Starts at 3, so a bundle with no id or userid key is treated as a purchase message; keys
	 * seen in onReceive change it to 1 or 2.
	 */
	private int type = 3; // 1 push，2 comment , 3 buy;
	private String userid;
	private Context context;
	private CircleDBHelper db;
	private SPHelper spHelper;
	@Override
	public void onReceive(Context context1, Intent intent) {
		mNM = (NotificationManager) context1
				.getSystemService(Context.NOTIFICATION_SERVICE);
		context = context1;
		Bundle bundle = intent.getExtras();
		db = new CircleDBHelper(context);
		spHelper = SPHelper.getInstance(context);
		Log.v("mtest", "setpublish   reciver Message");
		if (bundle != null) {
			// Keys are handled in the bundle's iteration order, so when both comment and reminder
			// keys arrive, the last matching key decides type, except memoid, which never replaces
			// a 2. The id checks use contains, so any key that holds that text also matches.
			for (String key : bundle.keySet()) {
				if (key.contains("eventID")) {
					eventID = bundle.getString(key);
					type = 1;
				}
				if (key.contains("taskID")) {
					taskID = bundle.getString(key);
					type = 1;
				}
				if (key.contains("birthID")) {
					birthID = bundle.getString(key);
					type = 1;
				}
				if (key.contains("startDate")) {
					// The value is read by the exact name startDate even when the matched key only
					// contains it. It holds seconds, possibly fractional: "12.9" is truncated to
					// 12 and becomes 12000 ms. A missing or non-numeric value throws here, outside
					// the try below, and the exception leaves onReceive.
					String starttimeStr = bundle.getString("startDate");
					long s = (long) Double.parseDouble(starttimeStr);
					s = s * 1000;
					starttime = s;
				}
				if (key.contains("endDate")) {
					String endtimeStr = bundle.getString("endDate");
					long e = (long) Double.parseDouble(endtimeStr);
					e = e * 1000;
					endtime = e;
				}
				if (key.equals("alert")) {
					alert = bundle.getString(key);
				}

				if (key.equals("devicetoken")) {
					devicetoken = bundle.getString(key);
				}
				if (key.equals("userid")) {
					userid = bundle.getString(key);
					type = 2;
				}
				if (key.equals("memoid")) {
					memoID = bundle.getString("memoid");
					if (type != 2)
						type = 1;

				}
				if (key.equals("anniversaryID")) {
					anniversary = bundle.getString("anniversaryID");
					type = 1;
				}

			}
			// The current circle, user and device token come from the app's default preferences
			// file, the same file the show methods read tone and vibrate from.
			SharedPreferences sp = context.getSharedPreferences(
					context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
			String circleID = sp.getString("circleID", "");
			String userID1 = sp.getString("userID", "");
			String nowdevicetoken = sp.getString("newdevicetoken", "");
			// Any exception in the branches below, such as an alert with no newline or a null
			// devicetoken, is logged, and the broadcast ends without a notification.
			try {
				if (type == 1) {
					if (alert != null) {
						// alert must be "title\nbody". For "Meeting\nRoom 4" the index is 7, the
						// title is "Meeting" and show is "Room 4". Only the first newline splits,
						// so any later newlines stay in the body.
						int index = alert.indexOf("\n");
						int end = alert.length();
						String title = alert.substring(0, index);
						String show = alert.substring(index + 1, end);
						// The push is acted on only when its device token contains the token
						// stored on this device, so payloads meant for other devices are ignored.
						if (devicetoken.contains(nowdevicetoken)) {
							shownotification(title, show);
							// After the reminder is shown, NotifyService is started to download
							// data. If starting it throws, WidgetInActivity is launched with type
							// 5 in a new, cleared task instead.
							try {
								Intent ishave = new Intent();
								ishave.setClass(context, NotifyService.class);
								context.startService(ishave);
							} catch (Exception e) {
								Intent ishave = new Intent();
								ishave.setClass(context, WidgetInActivity.class);
								ishave.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								ishave.putExtra("type", 5);
								context.startActivity(ishave);
							}

						}

					}
				
				} else if (type == 2) {
					
					if (devicetoken.contains(nowdevicetoken)) {

						 // A comment is shown only when both the sender (userid) and the signed-in
						 // user (the stored userID) exist in the local database.
						 UserDao userdao = db.getuserbyuserID(userid); 
						if (userdao != null) {
							//find the color and set 
							UserDao mainuserdao=db.getuserbyuserID(userID1);
							if (mainuserdao!=null) {
								// The signed-in user's row holds a JSON map from other user ids to
								// colour ints. If it has an entry for the sender, that colour
								// replaces the colour on this in-memory UserDao, and the fallback
								// avatar in shownewcommentnotification is drawn with it. A JSON
								// error is printed and the colour is kept, while a non-numeric
								// colour throws to the outer catch.
								String infostring = mainuserdao.getOtherusercolors();
								if (infostring != null && !infostring.equals("")) {
									HashMap<String, String> infoHashMao = new HashMap<String, String>();
									try {
										infoHashMao = DateFormateHelper
												.JsonStringToHasMao(infostring);

										if (infoHashMao.containsKey(userid)) {
											String newcolor = infoHashMao.get(userid);
											userdao.setUserownercolor(Integer
													.parseInt(newcolor));
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								username = userdao.getUserName();
								// The alert starts with the sender's name and two separator
								// characters, which are cut off: for the name "Ann" and the alert
								// "Ann: hi", substring(5) leaves "hi". An alert shorter than the
								// name plus two throws to the outer catch.
								alert = alert.substring(username.length() + 2,
										alert.length());
								// Nothing is posted while the note detail screen is the top
								// activity; otherwise the signed-in user's shownewcomments setting
								// must be 1.
								boolean iszai = isForeground(context,
										"com.obrevio.famcal.activity.NoteDetials");
								if (iszai) {
									Log.v("mtest", "key 1111cunzai");
								} else {
									if (mainuserdao.getShownewcomments()==1) {
										shownewcommentnotification(username, alert,
												userdao, memoID, circleID);
										try {
											Intent ishave = new Intent();
											ishave.setClass(context,
													NotifyService.class);
											context.startService(ishave);
										} catch (Exception e) {
											Intent ishave = new Intent();
											ishave.setClass(context,
													WidgetInActivity.class);
											ishave.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TASK);
											ishave.putExtra("type", 5);
											context.startActivity(ishave);
										}
									}
									
								}
							}
							
						}

					}
				} else if (type == 3) {
					// Type 3 shows the raw alert text as the body, unsplit, under a fixed title.
					if (devicetoken.contains(nowdevicetoken)) {
						// have call back to buy
						showbuynotification(alert);
					}
				}
			} catch (Exception e) {
				Log.e("mtest", "failed to handle push message", e);
			}
		}
	}

	/**
	 * Posts the purchase message with the stored tone and optional vibration. Tapping it opens
	 * StartActivity as a launcher intent above its parent stack.
	 */
	@SuppressLint("NewApi")
	public void showbuynotification(String show) {
		// The current time in ms, cut to an int, serves as both the notification id and the
		// PendingIntent request code. Calls in different milliseconds therefore get distinct ids,
		// and FLAG_UPDATE_CURRENT does not overwrite an earlier notification's intent.
		int i = (int) System.currentTimeMillis();
		Notification.Builder mBuilder = new Notification.Builder(context);

		String packageName = context.getPackageName();
		SharedPreferences sp = context.getSharedPreferences(packageName
				+ "_preferences", Context.MODE_MULTI_PROCESS);

		String strringtone = sp.getString("tone", "");
		Uri ring = Uri.parse(strringtone);
		boolean iscanvibrate = sp.getBoolean("vibrate", false);

		// The vibration pattern is off/on pairs in ms: start at once, vibrate 100, pause 200,
		// vibrate 300. The build() at the end of each chain is unused; only the builder's settings
		// matter until notify builds it again.
		if (iscanvibrate) {
			mBuilder.setContentTitle("FamCal Gold").setContentText(show)
					.setSound(ring) // must have the ring
					.setSmallIcon(R.drawable.notifilogo)
					.setVibrate(new long[] { 0, 100, 200, 300 })
					.setAutoCancel(true).build();
		} else {
			mBuilder.setContentTitle("FamCal Gold").setContentText(show)
					.setSound(ring).setAutoCancel(true)
					.setSmallIcon(R.drawable.notifilogo).build();

		}

		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent();
		notifyIntent.setClass(context, StartActivity.class);

		Bundle baclBundle = new Bundle();
		notifyIntent.putExtras(baclBundle);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		// Adds the back stack for the Intent
		stackBuilder.addParentStack(StartActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(notifyIntent);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		notifyIntent.setAction(Intent.ACTION_MAIN);
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		Notification.BigTextStyle bigStyle = new Notification.BigTextStyle();

		bigStyle.bigText(show);
		mBuilder.setStyle(bigStyle);
		boolean ischange = false;
		// On API 26 and later, when the comment-change flag is set,
		// NotificationHelper.changeonechannel is called with the tone and 2. The flag is cleared
		// only when that call returns true, so a change that returns false is tried again next
		// time. The channel id is read afterwards and is "Comm" plus the current comment number.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			if (spHelper.isIscommentchange()) {
				ischange = NotificationHelper.changeonechannel(ring, mNM, spHelper, 2);
			}
			if (ischange) {
				spHelper.setIscommentchange(false);
			}
			if (mNM != null) {

				mBuilder.setChannelId("Comm" + spHelper.getCommentnotificationnum());
				mBuilder.build();
			}

		}
		mNM.notify(i, mBuilder.build());

	}

	/**
	 * Returns true only when the top activity of the first task from getRunningTasks(1) has the
	 * class name className; a null context or an empty list gives false. On newer Android versions
	 * this call reports only the caller's own tasks.
	 */
	private boolean isForeground(Context context, String className) {
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo != null && tasksInfo.size() > 0) {
			// 应用程序位于堆栈的顶层
			if (className.equals(tasksInfo.get(0).topActivity.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@SuppressLint("NewApi")
	public void shownewcommentnotification(String contactname, String show,
			UserDao userDao, String memoid, String circleid) {

		// The sender's stored icon is made round. When that gives null, a drawable built from the
		// sender's name and colour (possibly set from the colour map in onReceive) is turned into
		// the large icon instead.
		Bitmap iconurl = BitmapHelper.toRoundBitmap(
				userDao.getUserIcon(), false);

		if (iconurl == null) {
			MyIconDrawable icon = new MyIconDrawable(context,
					userDao.getUserName(), userDao.getUserownercolor());
			iconurl = BitmapHelper.drawableToBitamp(icon);
		}

		int i = (int) System.currentTimeMillis();
		Notification.Builder mBuilder = new Notification.Builder(context);

		String packageName = context.getPackageName();
		SharedPreferences sp = context.getSharedPreferences(packageName
				+ "_preferences", Context.MODE_MULTI_PROCESS);

		String strringtone = sp.getString("tone", "");
		Uri ring = Uri.parse(strringtone);
		boolean iscanvibrate = sp.getBoolean("vibrate", false);

		if (iscanvibrate) {
			mBuilder.setContentTitle(contactname)
					.setContentText(show) // Describes
											// the
											// notification
											// to
											// the
											// user
					.setSound(ring) // must have the ring
					.setSmallIcon(R.drawable.notifilogo)
					.setVibrate(new long[] { 0, 100, 200, 300 })
					.setAutoCancel(true).setLargeIcon(iconurl).build();
		} else {
			mBuilder.setContentTitle(contactname).setContentText(show)
					.setSound(ring).setAutoCancel(true)
					.setSmallIcon(R.drawable.notifilogo).setLargeIcon(iconurl)
					.build();

		}

		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent();
		// Tapping opens NotifiIntent with the note id under noteID, above StartActivity's parent
		// stack; the channel handling below matches showbuynotification.
		notifyIntent.setClass(context, NotifiIntent.class);

		Bundle baclBundle = new Bundle();
		baclBundle.putString("noteID", memoid);
		notifyIntent.putExtras(baclBundle);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		// Adds the back stack for the Intent
		stackBuilder.addParentStack(StartActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(notifyIntent);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		notifyIntent.setAction(Intent.ACTION_MAIN);
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		Notification.BigTextStyle bigStyle = new Notification.BigTextStyle();

		bigStyle.bigText(show);// Overrides ContentText
		mBuilder.setStyle(bigStyle);

		boolean ischange = false;
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			if (spHelper.isIscommentchange()) {
				ischange = NotificationHelper.changeonechannel(ring, mNM, spHelper, 2);
			}
			if (ischange) {
				spHelper.setIscommentchange(false);
			}
			if (mNM != null) {

				mBuilder.setChannelId("Comm" + spHelper.getCommentnotificationnum());
				mBuilder.build();
			}

		}
		mNM.notify(i, mBuilder.build());

	}

	/**
	 * Posts a reminder notification. Its tap target depends on which id onReceive stored, checked
	 * in this order: birthday, task, event, memo, anniversary, and otherwise plain StartActivity.
	 */
	@SuppressLint("NewApi")
	public void shownotification(String title, String show) {
		NotificationManager mNM2 = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent in = new Intent(context, StartActivity.class);
		int i = (int) System.currentTimeMillis();
		Notification.Builder mBuilder = new Notification.Builder(context);

		String packageName = context.getPackageName();
		SharedPreferences sp = context.getSharedPreferences(packageName
				+ "_preferences", Context.MODE_MULTI_PROCESS);
		String strringtone = sp.getString("tone", "");
		Uri ring = Uri.parse(strringtone);
		boolean iscanvibrate = sp.getBoolean("vibrate", false);

		if (iscanvibrate) {
			mBuilder.setContentTitle(title).setContentText(show) // Describes
																// the
																// notification
																// to
																// the
																// user
					.setSound(ring) // must have the ring
					.setSmallIcon(R.drawable.notifilogo)
					.setVibrate(new long[] { 0, 100, 200, 300 })
					.setAutoCancel(true).build();
		} else {
			mBuilder.setContentTitle(title).setContentText(show).setSound(ring)
					.setAutoCancel(true).setSmallIcon(R.drawable.notifilogo)
					.build();

		}

		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent();
		// A non-empty id wins over those after it: if both taskID and eventID are set, only taskID
		// is sent. Birthday and anniversary open StartActivity with a whichview value; the others
		// open NotifiIntent with the id.
		if (birthID != null && !birthID.equals("")) {
			notifyIntent.setClass(this.context, StartActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("whichview", 7);
			notifyIntent.putExtras(bundle);
		} else if (taskID != null && !taskID.equals("")) {

			notifyIntent.setClass(context, NotifiIntent.class);
			Bundle baclBundle = new Bundle();
			baclBundle.putString("taskID", taskID);
			notifyIntent.putExtras(baclBundle);

		} else if (eventID != null && !eventID.equals("")) {

			notifyIntent.setClass(context, NotifiIntent.class);
			Bundle baclBundle = new Bundle();
			baclBundle.putString("eventID", eventID);
			// The event start and end are passed in ms, converted from the payload's seconds in
			// onReceive; each stays 0 unless its startDate or endDate key arrived.
			baclBundle.putLong("starttime", starttime);
			Log.v("mtest", "aaaaabirthdat" + starttime);
			baclBundle.putLong("endtime", endtime);
			notifyIntent.putExtras(baclBundle);

		} else if (memoID != null && !memoID.equals("")) {

			notifyIntent.setClass(context, NotifiIntent.class);
			Bundle baclBundle = new Bundle();
			baclBundle.putString("noteID", memoID);
			notifyIntent.putExtras(baclBundle);

		} else if (anniversary != null && !anniversary.equals("")) {

			notifyIntent.setClass(context, StartActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("whichview", 14);
			notifyIntent.putExtras(bundle);
		} else {
			notifyIntent.setClass(context, StartActivity.class);
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		// Adds the back stack for the Intent
		stackBuilder.addParentStack(StartActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(notifyIntent);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		notifyIntent.setAction(Intent.ACTION_MAIN);
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		boolean ischange = false;
		// Same channel handling as the comment methods, but with the push-change flag,
		// changeonechannel called with 1, and the channel id "Push" plus the push number.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			if (spHelper.isIspushchange()) {
				ischange = NotificationHelper.changeonechannel(ring, mNM, spHelper, 1);
			}
			if (ischange) {
				spHelper.setIspushchange(false);
			}
			if (mNM != null) {

				mBuilder.setChannelId("Push" + spHelper.getPushnotificationnum());
				mBuilder.build();
			}

		}
		mNM.notify(i, mBuilder.build());

	}
}
