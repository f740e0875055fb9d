/*
 * Merges records downloaded for one circle into the local database behind CircleDBHelper. Every
 * merge loads the circle's local rows once, matches each remote record to a local row by ID,
 * inserts unmatched records, deletes those flagged as deleted, and overwrites matched rows only
 * when the remote timestamp is strictly newer. The user merge also queues image downloads or
 * starts inline image uploads through TransferController, recomputes gold status, and deletes
 * local users missing from the remote list. State is shared through MyApplication's static fields
 * (allkeys, needrefresh, isIAB, showrenew and others) and through the package's default
 * SharedPreferences file.
 */
package com.obrevio.famcal.httprequest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.aws.db.DbManagerTaskResult;
import com.obrevio.famcal.dao.ActionDao;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.CommentsDao;
import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.FamilyActivitys;
import com.obrevio.famcal.dao.FamilyAllData;
import com.obrevio.famcal.dao.FamilyComments;
import com.obrevio.famcal.dao.FamilyMember;
import com.obrevio.famcal.dao.FamilyToken;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.GoldHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.StringCaseUtil;
import com.obrevio.famcal.s3helper.TransferController;
import com.obrevio.famcal.widget.ProvideEvents;
import com.obrevio.famcal.widget.ProvideList;
import com.obrevio.famcal.widget.ProvideMonth;
import com.obrevio.famcal.widget.ProvideShopping;
import com.obrevio.famcal.widget.ProvideToday;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds the context used for broadcasts, preferences and transfers, and the database helper that
 * every merge reads and writes through.
 */
public class DealData {
	private CircleDBHelper db;
	private Context context;

	public DealData(Context context, CircleDBHelper db) {
		super();
		this.context = context;
		this.db = db;
	}

	/**
	 * Reconciles the circle's local users with the remote member list. It fills cresult with the
	 * current user's email and the registered user's dao. uptime, in epoch milliseconds, is the
	 * reference time for gold checks and purchase dates. When isinvite is true, no local user is
	 * deleted.
	 */
	public void downloaduserdata(String email, DbManagerTaskResult cresult, long uptime, boolean isinvite,
			List<FamilyMember> fmembers, String circleID, SPHelper spHelper) {

		// Each local row that matches a remote member is removed from this list inside the loop.
		// Whatever is left afterwards are local users absent from the remote list, and those are
		// deleted at the end.
		ArrayList<UserDao> luserdatas = db.getallusers(circleID);

		// Any exception ends the merge silently. Database writes already done stay in place, but
		// downloads queued in downloadkeys are not started, because that happens only after the
		// loop.
		try {

			// Collects remote members whose spare field 3 holds a date other than midnight of
			// 2000-01-01 or 2001-01-01. The latest of these decides gold status when the current
			// user has none.
			ArrayList<UserDao> hasgoldusers = new ArrayList<UserDao>();

			// Each entry is an image key with "icon" or "back" appended. All of them go to
			// TransferController.downloadicons in one batch after the loop.
			ArrayList<String> downloadkeys = new ArrayList<String>();

			// This ends up true only when the first registered local user's email differs from the
			// first registered remote member's email. For example, local a@x against remote b@x
			// gives true. When true, every matched, non-deleted local user is rewritten even if
			// its syncstatus is not 0. With no registered local user it stays false.
			boolean needchangecountry = false;

			String user_email = "";

			for (int j = 0; j < luserdatas.size(); j++) {

				if (luserdatas.get(j).isRegister()) {

					user_email = luserdatas.get(j).getUserEmail();

					needchangecountry = true;
					break;

				}

			}

			if (needchangecountry) {
				needchangecountry = false;
				for (int j = 0; j < fmembers.size(); j++) {
					if (fmembers.get(j).getIsRegister()) {

						if (!user_email.equals(fmembers.get(j).getMemberEmail())) {

							needchangecountry = true;
						} else {
							needchangecountry = false;
						}
						break;
					}

				}
			}

			// Each remote member is converted once, and the resulting dao is used for all the
			// checks and writes below.
			for (FamilyMember familymember : fmembers) {

				UserDao roomAttendee = DaoHelper.getUserDao(familymember);

				// The equals checks exclude an empty value and the two fixed default dates; null
				// is excluded first.
				if (roomAttendee.getUserSpareField3() != null && !roomAttendee.getUserSpareField3().equals("")
						&& !roomAttendee.getUserSpareField3().equals("2000-01-01 00:00:00")
						&& !roomAttendee.getUserSpareField3().equals("2001-01-01 00:00:00")) {
					hasgoldusers.add(roomAttendee);

				}

				// Matches the given email either exactly or after StringCaseUtil.changelowcase. On
				// a match, the member's theme replaces the global theme, and the new theme is
				// persisted through spHelper only when it differs.
				if (roomAttendee.getUserEmail().equals(email)
						|| roomAttendee.getUserEmail().equals(StringCaseUtil.changelowcase(email))) {
					cresult.setUserEmail(roomAttendee.getUserEmail());
					if (MyApplication.whichtheme != roomAttendee.getUserTheme()) {
						MyApplication.changetheme = true;
						MyApplication.whichtheme = roomAttendee.getUserTheme();
						spHelper.setWhichtheme(MyApplication.whichtheme);

					}
				}

				// Each registered remote member overwrites this, so the last registered member in
				// fmembers wins.
				if (roomAttendee.isRegister()) {
					cresult.setUserDao(roomAttendee);
				}

				UserDao lroomAttendee = null;

				// Only the first local row with the same email is taken. Removing it marks that
				// user as still present remotely.
				for (int j = 0; j < luserdatas.size(); j++) {

					if (luserdatas.get(j).getUserEmail().equals(roomAttendee.getUserEmail())) {
						lroomAttendee = luserdatas.get(j);
						luserdatas.remove(j);
						break;

					}

				}

				if (lroomAttendee != null) {

					// A local row whose circle name carries the "------UserDelete------" marker is
					// refreshed only when its syncstatus is 0. Unlike the branch below,
					// needchangecountry does not force a refresh here.
					if (lroomAttendee.getCircleName() != null
							&& lroomAttendee.getCircleName().contains("------UserDelete------")) {

						if (lroomAttendee.getSyncstatus() == 0) {
							// Spare field 2 holds the icon's key. The download is skipped when the
							// key is unchanged and the local icon is already synced, or when the
							// local iconupdate flag is 1. Otherwise the key is queued with the
							// "icon" suffix.
							if (roomAttendee.getUserSpareField2() != null
									&& !roomAttendee.getUserSpareField2().equals("")) {

								if ((roomAttendee.getUserSpareField2().equals(lroomAttendee.getUserSpareField2())
										&& lroomAttendee.getIconsync() == 1) || lroomAttendee.getIconupdate() == 1) {
								} else {
									String spa = roomAttendee.getUserSpareField2();
									// MyApplication.allkeys persists across calls. A key already
									// in it is neither queued nor uploaded again, even for another
									// circle.
									if (!MyApplication.allkeys.contains(spa)) {
										MyApplication.allkeys.add(spa);
										downloadkeys.add(spa + "icon");
									}

								}

							} else if (roomAttendee.getUserIcon() != null && !roomAttendee.getUserIcon().equals("")) {
								// With no icon key but an inline icon string, the icon is uploaded
								// once per email. The upload uses code 2, which this code uses
								// only for user icons.
								String email1 = roomAttendee.getUserEmail();
								if (!MyApplication.allkeys.contains(email1)) {
									MyApplication.allkeys.add(email1);

									// The integer division makes the threshold 16 * 1024 = 16384
									// characters. A 16383-character string gives 15 and is
									// uploaded as is; a 16384-character string gives 16 and is
									// re-encoded first. The decoded bitmap is recycled after
									// re-encoding.
									if (roomAttendee.getUserIcon().length() / 1024 > 15) {
										Bitmap sBitmap = BitmapHelper.stringtobitmap(roomAttendee.getUserIcon());
										String icon = BitmapHelper.bitmaptostring(sBitmap, false);
										roomAttendee.setUserIcon(icon);
										if (sBitmap != null)
											sBitmap.recycle();
									}
									TransferController.uploadactions(context, 2, roomAttendee.getUserIcon(),
											roomAttendee.getUserEmail());
								}
							}

							// The background follows the same pattern as the icon. It uses spare
							// field 1, the backsync and backupdate flags, and the "back" suffix.
							// Its inline fallback is the circle image, keyed by circle ID.
							if (roomAttendee.getUserSpareField1() != null
									&& !roomAttendee.getUserSpareField1().equals("")) {

								if ((roomAttendee.getUserSpareField1().equals(lroomAttendee.getUserSpareField1())
										&& lroomAttendee.getBacksync() == 1) || lroomAttendee.getBackupdate() == 1) {
								} else {
									String spa = roomAttendee.getUserSpareField1();
									if (!MyApplication.allkeys.contains(spa)) {
										MyApplication.allkeys.add(spa);
										downloadkeys.add(spa + "back");
									}

								}

							} else if (roomAttendee.getCircleImg() != null
									&& !roomAttendee.getCircleImg().equals("")) {
								String circleid = roomAttendee.getCircleID();
								if (!MyApplication.allkeys.contains(circleid)) {
									MyApplication.allkeys.add(circleid);
									// Re-encoding starts at 101 * 1024 = 103424 characters.
									// bitmaptostring is called with true here and with false for
									// icons. The upload uses code 1, which this code uses only for
									// circle images.
									if (roomAttendee.getCircleImg().length() / 1024 > 100) {
										Bitmap sBitmap = BitmapHelper.stringtobitmap(roomAttendee.getCircleImg());
										String img = BitmapHelper.bitmaptostring(sBitmap, true);
										roomAttendee.setCircleImg(img);
										if (sBitmap != null)
											sBitmap.recycle();
									}
									TransferController.uploadactions(context, 1, roomAttendee.getCircleImg(),
											roomAttendee.getUserEmail());
								}
							}

							// Writes the remote row over the local one only after the image fields
							// may have been replaced by their re-encoded forms.
							db.updateuser(roomAttendee, false);

						}

					} else

					{

						// Same image logic as the branch above, but needchangecountry also forces
						// the rewrite.
						if (lroomAttendee.getSyncstatus() == 0 || needchangecountry) {
							Log.v("mtest", "update user" + roomAttendee.getUserEmail());
							if (roomAttendee.getUserSpareField2() != null
									&& !roomAttendee.getUserSpareField2().equals("")) {

								if ((roomAttendee.getUserSpareField2().equals(lroomAttendee.getUserSpareField2())
										&& lroomAttendee.getIconsync() == 1) || lroomAttendee.getIconupdate() == 1) {
								} else {
									String spa = roomAttendee.getUserSpareField2();
									if (!MyApplication.allkeys.contains(spa)) {
										MyApplication.allkeys.add(spa);
										downloadkeys.add(spa + "icon");
									}

								}

							} else if (roomAttendee.getUserIcon() != null && !roomAttendee.getUserIcon().equals("")) {
								String email1 = roomAttendee.getUserEmail();
								if (!MyApplication.allkeys.contains(email1)) {
									MyApplication.allkeys.add(email1);

									if (roomAttendee.getUserIcon().length() / 1024 > 15) {
										Bitmap sBitmap = BitmapHelper.stringtobitmap(roomAttendee.getUserIcon());
										String icon = BitmapHelper.bitmaptostring(sBitmap, false);
										roomAttendee.setUserIcon(icon);
										if (sBitmap != null)
											sBitmap.recycle();
									}
									TransferController.uploadactions(context, 2, roomAttendee.getUserIcon(),
											roomAttendee.getUserEmail());
								}
							}

							if (roomAttendee.getUserSpareField1() != null
									&& !roomAttendee.getUserSpareField1().equals("")) {

								if ((roomAttendee.getUserSpareField1().equals(lroomAttendee.getUserSpareField1())
										&& lroomAttendee.getBacksync() == 1) || lroomAttendee.getBackupdate() == 1) {
								} else {
									String spa = roomAttendee.getUserSpareField1();
									if (!MyApplication.allkeys.contains(spa)) {
										MyApplication.allkeys.add(spa);
										downloadkeys.add(spa + "back");
									}

								}

							} else if (roomAttendee.getCircleImg() != null
									&& !roomAttendee.getCircleImg().equals("")) {
								String circleid = roomAttendee.getCircleID();
								if (!MyApplication.allkeys.contains(circleid)) {
									MyApplication.allkeys.add(circleid);
									if (roomAttendee.getCircleImg().length() / 1024 > 100) {
										Bitmap sBitmap = BitmapHelper.stringtobitmap(roomAttendee.getCircleImg());
										String img = BitmapHelper.bitmaptostring(sBitmap, true);
										roomAttendee.setCircleImg(img);
										if (sBitmap != null)
											sBitmap.recycle();
									}
									TransferController.uploadactions(context, 1, roomAttendee.getCircleImg(),
											roomAttendee.getUserEmail());
								}
							}

							db.updateuser(roomAttendee, false);
						}
					}
				} else {
					// An unknown user takes its owner colour as its own colour before insertion.
					// Because there is no local state to compare against, every image key not yet
					// in allkeys is queued.
					roomAttendee.setColorForCurUser(roomAttendee.getUserownercolor());

					db.insertuser(roomAttendee, true);

					if (roomAttendee.getUserSpareField2() != null && !roomAttendee.getUserSpareField2().equals("")) {

						String spa = roomAttendee.getUserSpareField2();
						if (!MyApplication.allkeys.contains(spa)) {
							MyApplication.allkeys.add(spa);
							downloadkeys.add(spa + "icon");
						}

					} else if (roomAttendee.getUserIcon() != null && !roomAttendee.getUserIcon().equals("")) {
						String email1 = roomAttendee.getUserEmail();
						if (!MyApplication.allkeys.contains(email1)) {
							MyApplication.allkeys.add(email1);

							if (roomAttendee.getUserIcon().length() / 1024 > 15) {
								Bitmap sBitmap = BitmapHelper.stringtobitmap(roomAttendee.getUserIcon());
								String icon = BitmapHelper.bitmaptostring(sBitmap, false);
								roomAttendee.setUserIcon(icon);
								if (sBitmap != null)
									sBitmap.recycle();
							}
							TransferController.uploadactions(context, 2, roomAttendee.getUserIcon(),
									roomAttendee.getUserEmail());
						}
					}

					if (roomAttendee.getUserSpareField1() != null && !roomAttendee.getUserSpareField1().equals("")) {

						String spa = roomAttendee.getUserSpareField1();
						if (!MyApplication.allkeys.contains(spa)) {
							MyApplication.allkeys.add(spa);
							downloadkeys.add(spa + "back");
						}

					} else if (roomAttendee.getCircleImg() != null && !roomAttendee.getCircleImg().equals("")) {
						String circleid = roomAttendee.getCircleID();
						if (!MyApplication.allkeys.contains(circleid)) {
							MyApplication.allkeys.add(circleid);
							if (roomAttendee.getCircleImg().length() / 1024 > 100) {
								Bitmap sBitmap = BitmapHelper.stringtobitmap(roomAttendee.getCircleImg());
								String img = BitmapHelper.bitmaptostring(sBitmap, true);
								roomAttendee.setCircleImg(img);
								if (sBitmap != null)
									sBitmap.recycle();
							}
							TransferController.uploadactions(context, 1, roomAttendee.getCircleImg(),
									roomAttendee.getUserEmail());
						}
					}

					Log.v("mtest", "insert user" + roomAttendee.getUserEmail() + "   " + roomAttendee.getCircleID());
				}

			}
			
			// Becomes true only when another member's latest purchase date is after uptime and
			// therefore grants gold.
			boolean chkresult = false;

			UserDao userdao = cresult.getUserDao();
			boolean lastisgold = false;
			int lastvalue = 0;
			int lastgold = 0;
            UserDao localmeuser = null;
			// Decides the registered user's own gold status. The GoldHelper result is used, except
			// that MyApplication.ispro forces it to true. lastvalue mirrors it as 1 or 0, and
			// isIAB follows it.
			if (userdao != null && userdao.isRegister()) {
				
				 lastisgold = GoldHelper.getstaticisgold(userdao, uptime);
				
				// The registered user's local row is looked up by email and kept in localmeuser
				// for the later gold and renewal checks.
				UserDao localuser = db.getuserbyhaveuserID(userdao.getUserEmail());
				
				 localmeuser = localuser;

				if (MyApplication.ispro) {
					lastisgold = true;
					MyApplication.isIAB = true;
					lastvalue = 1;
                	
				} 
				else if(!lastisgold){
					MyApplication.isIAB = false;
					lastvalue = 0;
				}
				else {
					lastisgold = true;
					MyApplication.isIAB = true;
					lastvalue = 1;
				}
				
				// The local isgold flag is written here only when it must become 1. Dropping it to
				// 0 is left to the purchase-date block below.
				if (lastvalue==1&&localuser != null) {
					
					lastgold = localuser.getIsgold();
					
					if(lastgold!=lastvalue){
						
						db.updateusergoldinfo(localuser, lastvalue);
						
					}
					
				}
			
			}
			
			// Reset on every call; it is set to true only when some member has a purchase date.
			MyApplication.havebuyuser=false;
			
			// Runs when the user has no gold of their own, including when no registered user was
			// found. Gold may then come from the most recent purchase made by any member.
			if (!lastisgold ) {

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				df.setTimeZone(TimeZone.getTimeZone("UTC"));

				String lastbuydate = "";

				UserDao hasgoldusr = null;
				boolean setrenewtrue = false;
				if (hasgoldusers.size() > 0) {
					
					// Sorts by the raw date strings in ascending order. With the yyyy-MM-dd
					// HH:mm:ss format, text order equals time order, so the last element is the
					// latest purchase.
					Collections.sort(hasgoldusers, comparator);

					hasgoldusr = hasgoldusers.get(hasgoldusers.size() - 1);
					
					MyApplication.havebuyuser=true;

					lastbuydate = hasgoldusr.getUserSpareField3();

			
					Date mydate1 = new Date();

					try {
						// The date is parsed as UTC and compared in milliseconds with uptime. A
						// later date grants gold and stores the buyer's email under "buyuseremail"
						// in "<package>_preferences". A parse failure leaves gold off.
						mydate1 = df.parse(lastbuydate);

						long m = mydate1.getTime();

						if (m > uptime) {
							lastisgold = true;
							MyApplication.isIAB = true;
							
							String packageName = context.getPackageName();
							SharedPreferences preferences = context.getSharedPreferences(packageName + "_preferences", 0);
							SharedPreferences.Editor editor = preferences.edit();
							String myNickname = hasgoldusr.getUserEmail();
							editor.putString("buyuseremail", myNickname);
							editor.commit();

							chkresult = true;

						} else {

							lastisgold = false;

							chkresult = false;
						}

					} catch (ParseException e) {
						e.printStackTrace();
						lastisgold = false;
						chkresult = false;

					}

					// Exact email comparison marks the current user as the latest buyer. This
					// later decides whether showrenew is raised.
					if (hasgoldusr.getUserEmail().equals(email)) {
						setrenewtrue = true;
					}

				} else {
					lastisgold = false;
					chkresult = false;
				}
				
				
				
				// lastgold is reread from the local row before it is updated, so it keeps the
				// pre-call value that the deletion loop tests. When gold drops to 0 for the user
				// who was the latest buyer, MyApplication.showrenew is set.
				if (localmeuser != null) {
					
				lastgold = localmeuser.getIsgold();
				
				if(lastgold!=(chkresult?1:0)){
					
					db.updateusergoldinfo(localmeuser, chkresult?1:0);
					
					if(!chkresult&&setrenewtrue){
					
					MyApplication.showrenew=true;
					
					}
					
				}
				
				}
			
				
			}

			// Downloads start only after every member has been processed, with keys already
			// filtered against allkeys.
			if (downloadkeys.size() > 0) {
				TransferController.downloadicons(context, downloadkeys);
			}

			// In invite mode, leftover local users are kept.
			if (isinvite) {

			} else {

				for (int i = 0; i < luserdatas.size(); i++) {
					
					// Applies only when gold was lost in this call after the local row had isgold
					// 1. If the departing user is the stored buyer, the stored email is cleared,
					// that user's name goes to quitbuyusername, and showrenew is cleared.
					if(!lastisgold&&localmeuser!=null&&lastgold==1){
						
		                 String packageName = context.getPackageName();
		                 SharedPreferences preferences = this.context.getSharedPreferences(packageName + "_preferences",0);
		                 String nickname = preferences.getString("buyuseremail", "");
		                 if (luserdatas.get(i).getUserEmail().equals(nickname)) {
		                     SharedPreferences.Editor editor = preferences.edit();                                             
		                     editor.putString("buyuseremail", "");
		                     editor.commit();
		                     
		                     MyApplication.quitbuyusername = luserdatas.get(i).getUserName();
		                     MyApplication.showrenew=false;
		                 }
					}

					db.deleteuser(luserdatas.get(i).getUserEmail());
					Log.v("mtest", "download  user delete" + luserdatas.get(i).getUserID());

				}
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Orders users by the text of spare field 3. It is applied only to hasgoldusers, whose entries
	 * were checked to be non-null.
	 */
	static Comparator<UserDao> comparator = new Comparator<UserDao>() {

		@Override
		public int compare(UserDao lhs, UserDao rhs) {

			return lhs.getUserSpareField3().compareTo(rhs.getUserSpareField3());

		}
	};

	/**
	 * Dispatches each remote record by data type: 0 task, 1 note, 2 event (only with both start
	 * and end times), 3 birthday, 4 or 5 contact, 6 anniversary. Other types are ignored. An empty
	 * list returns before any database read.
	 */
	public void downloadalldata(String circleid, List<FamilyAllData> fallghtdata) {

		if (fallghtdata.size() > 0) {

			ArrayList<EventDao> lEventDaos = db.geteventbycircleid(circleid);

			ArrayList<ContactsDao> lContactsDaos = db.getallcontacts(circleid);

			ArrayList<TaskDao> lTaskDaos = db.gettaskbycircleid(circleid);

			ArrayList<BirthdayDao> lBirthdayDaos = db.getallBirthdays(circleid);
			
			ArrayList<AnnivDao> lAnnivDaos = db.getallAnnivers(circleid);

			ArrayList<NoteDao> leveNoteDaos = db.getnotebycircleid(circleid);

			boolean needrefresh = false;
			for (FamilyAllData a : fallghtdata) {

				if (a.getDataType() == 0) {
					// needrefresh is threaded through each helper, which can set it but never
					// clears it. Contact changes never set it.
					needrefresh = downloadtask(a, needrefresh, lTaskDaos);
				}  else if (a.getDataType() == 1) {
					needrefresh = downloadnote(a, needrefresh, leveNoteDaos);
				} else if (a.getDataType() == 2) {

					if (a.getEvEndTime() != null && a.getEvStartTime() != null) {

						needrefresh = downloadevent(a, needrefresh, lEventDaos);
					}
				} else if (a.getDataType() == 3) {
					needrefresh = downloadbirthday(a, needrefresh, lBirthdayDaos);
				} else if ((a.getDataType() == 4) || (a.getDataType() == 5)) {
					downloadcontact(a, lContactsDaos);
				} else if (a.getDataType() == 6) {
					needrefresh = downloadanniver(a, needrefresh, lAnnivDaos);
				}
			}

			if (needrefresh) {
				// One intent with the "allchange" action is re-targeted with setClass and
				// broadcast to each of the five widget providers in turn.
				// MyApplication.needrefresh is then raised for the app.
				Intent widgetServiceIntent = new Intent(context, ProvideMonth.class);
				widgetServiceIntent.setAction("allchange");
				context.sendBroadcast(widgetServiceIntent);

				widgetServiceIntent.setClass(context, ProvideToday.class);
				context.sendBroadcast(widgetServiceIntent);

				widgetServiceIntent.setClass(context, ProvideEvents.class);
				context.sendBroadcast(widgetServiceIntent);

	
				widgetServiceIntent.setClass(context, ProvideShopping.class);
				context.sendBroadcast(widgetServiceIntent);
				
				widgetServiceIntent.setClass(context, ProvideList.class);
				context.sendBroadcast(widgetServiceIntent);

				MyApplication.needrefresh = true;

			}
		}
	}

	/**
	 * Matches tokens by device token. An unknown token is inserted. A matched token is updated
	 * only when its user ID or endpoint ARN differs. Local tokens of the circle missing from the
	 * remote list are deleted. An empty remote list skips all of this, so no token is deleted.
	 */
	public void downloadtokendata(String circleid, List<FamilyToken> fallghttokendata) {
		if (fallghttokendata.size() > 0) {

			ArrayList<FamilyToken> ltokendao = db.gettokensyncbycircleid(circleid);

			for (FamilyToken a : fallghttokendata) {

				FamilyToken ltoken = null;

				for (int i = 0; i < ltokendao.size(); i++) {
					if (ltokendao.get(i).getDeviceToken().equals(a.getDeviceToken())) {
						ltoken = ltokendao.get(i);
						ltokendao.remove(i);
						break;
					}

				}

				if (ltoken == null) {
					db.inserttoken(a, 0);

				} else if (ltoken.getUserID().equals(a.getUserID())
						&& ltoken.getEndpointArn().equals(a.getEndpointArn())) {
				} else {
					db.updatetoken(a, 0);
				}

			}

			for (int i = 0; i < ltokendao.size(); i++) {

				db.deletetoken(ltokendao.get(i));

			}
		}

	}

	/**
	 * Only actions with no equal local row are considered, and matching relies on ActionDao.equals
	 * accepting a FamilyActivitys. Matched local rows are left untouched.
	 * MyApplication.needrefresh is set whenever the list is non-empty, even if nothing was
	 * inserted.
	 */
	public void downloadactiondata(String circleid, List<FamilyActivitys> fallghtactivitydata, String useremail,
			long uptime, SharedPreferences.Editor editor) {
		if (fallghtactivitydata.size() > 0) {

			ArrayList<ActionDao> lActionDao = db.getallactions(circleid);

			UserDao localuserdata = db.getuserbyuserID(useremail);

			boolean iscontains1;

			for (FamilyActivitys action : fallghtactivitydata) {

				ActionDao laction = null;

				for (int i = 0; i < lActionDao.size(); i++) {
					if (lActionDao.get(i).equals(action)) {
						laction = lActionDao.get(i);
						break;
					}

				}

				if (laction == null) {

					ActionDao roomAttendee = DaoHelper.getActionDao(action);
					// For an unregistered local user, edit types 16 to 18 are kept only when the
					// user's email appears in the space-separated share IDs. For example, "a@x
					// b@x" keeps the action for b@x and drops it for c@x.
					if (roomAttendee.getEditType() <= 18 && roomAttendee.getEditType() >= 16
							&& (!localuserdata.isRegister())) {
						iscontains1 = false;
						if (roomAttendee.getShareUserIDs() != null) {
							String sUserIDs[] = roomAttendee.getShareUserIDs().split(" ");
							for (int n = 0; n < sUserIDs.length; n++) {
								if (sUserIDs[n].equals(useremail)) {
									iscontains1 = true;
									break;
								}
							}
						}
						if (!iscontains1) {
							continue;
						}
					}

					// An action is stored only if another user made it, at or before uptime, with
					// edit type at most 18. It is stored with sync status 2, and the
					// "<circleid>showaction" preference is committed for each one.
					if (!roomAttendee.getEditUserID().equals(useremail) && roomAttendee.getEditDateTime() <= uptime
							&& roomAttendee.getEditType() <= 18) {
						roomAttendee.setSyncstatus(2);
						db.insertaction(roomAttendee, false);
						editor.putBoolean(circleid + "showaction", true);
						editor.commit();

					}

				}

			}
			MyApplication.needrefresh = true;


		}
	}

	/**
	 * The local comments are loaded once and shared across records. Each matched comment is
	 * removed from the list by downloadcomments.
	 */
	public void downloadcommentdata(String circleid, List<FamilyComments> fallcommentdata, String useremail,
			boolean isinvite) {
		if (fallcommentdata.size() > 0) {

			ArrayList<CommentsDao> lcommentdata = db.getallcomments(circleid);

			for (FamilyComments a : fallcommentdata) {

				downloadcomments(a, circleid, useremail, isinvite, lcommentdata);

			}

		}
	}

	/**
	 * Matches on the task's local PK. Deletion does not set needrefresh. One fixed data ID goes to
	 * updatedeleteshoppinglist instead of deletetask. An update needs a strictly newer timestamp:
	 * remote 1000 against local 1000 writes nothing. A deleted record with no local row is
	 * ignored.
	 */
	private boolean downloadtask(FamilyAllData a, boolean needrefresh, ArrayList<TaskDao> lTaskDaos) {
		TaskDao ltaskDao = null;

		for (int i = 0; i < lTaskDaos.size(); i++) {

			if (lTaskDaos.get(i).getTpLocalPK().equals(a.getDataID())) {
				ltaskDao = lTaskDaos.get(i);
				lTaskDaos.remove(i);
				break;

			}

		}

		if (ltaskDao != null) {

			if (a.isDataHasDeleted() != null && a.isDataHasDeleted()) {
				if (a.getDataID().equals("BB6AE91B-9B8D-4AA3-A916-D9B5E69A4E3C") ) {
					db.updatedeleteshoppinglist(a);
				}else{
				db.deletetask(a.getDataID(), a.getDataFamilyID());
				}
			} else {
				TaskDao tDao = DaoHelper.getTaskDao(a);
				
				if(tDao.getLastUpdateTime() > ltaskDao.getLastUpdateTime()){
				db.updatetask(tDao.getTpLocalPK(), tDao, false,null,
						null, null,null);
				needrefresh = true;
}
			}

		} else {
			if (a.isDataHasDeleted() != null && a.isDataHasDeleted()) {

			} else {
				TaskDao tDao = DaoHelper.getTaskDao(a);
				db.inserttask(tDao, false,null, null, null);
				needrefresh = true;
			}

		}
		return needrefresh;
		
	}

	/**
	 * Same rules as downloadtask, keyed on the note's local PK. Deleting a note does not set
	 * needrefresh.
	 */
	private boolean downloadnote(FamilyAllData a, boolean needrefresh, ArrayList<NoteDao> leveNoteDaos) {
		NoteDao ltaskDao = null;

		for (int i = 0; i < leveNoteDaos.size(); i++) {

			if (leveNoteDaos.get(i).getnLocalPK().equals(a.getDataID())) {
				ltaskDao = leveNoteDaos.get(i);
				leveNoteDaos.remove(i);
				break;

			}

		}

		if (ltaskDao != null) {

			if (a.isDataHasDeleted() != null && a.isDataHasDeleted()) {
				db.deletenote(a.getDataID());
			} else {

				NoteDao tDao = DaoHelper.getNoteDao(a);
				
				if(tDao.getnLastUpdateTime() > ltaskDao.getnLastUpdateTime()){
				db.updatenote(tDao.getnLocalPK(), tDao, false,null,
						null,null);
				needrefresh = true;}
			}
		} else {
			if (a.isDataHasDeleted() != null && a.isDataHasDeleted()) {

			} else {
				NoteDao tDao = DaoHelper.getNoteDao(a);
				db.insertnote(tDao, false, null);
				needrefresh = true;
			}

		}
		return needrefresh;
		
	}

	/**
	 * No branch here deletes an event. A null deleted flag is set to false before conversion, so
	 * the converted EventDao carries the flag either way. Inserts pass the record's user ID, and
	 * every insert sets needrefresh.
	 */
	private boolean downloadevent(FamilyAllData a, boolean needrefresh, ArrayList<EventDao> levents) {
		EventDao ltaskDao = null;

		for (int i = 0; i < levents.size(); i++) {

			if (levents.get(i).getEventID().equals(a.getDataID())) {
				ltaskDao = levents.get(i);
				levents.remove(i);
				break;

			}

		}
		if (ltaskDao != null) {

			if (a.isDataHasDeleted() == null) {
				a.setDataHasDeleted(false);
			}

			EventDao e = DaoHelper.geteventdao(a);
			if (e.getLastUpdatateTime() > ltaskDao.getLastUpdatateTime()) {
				db.updateevent(e, false,null,  null, null);
				needrefresh = true;
			}
		} else {

			if (a.isDataHasDeleted() == null) {
				a.setDataHasDeleted(false);
			}
			EventDao e = DaoHelper.geteventdao(a);
			db.insertevent(e, false,a.getDataUserID(),null);

			needrefresh = true;
		}
		return needrefresh;
	}

	/**
	 * Unlike tasks and notes, deleting a birthday sets needrefresh. The delete uses the local
	 * birthday ID.
	 */
	private boolean downloadbirthday(FamilyAllData a, boolean needrefresh, ArrayList<BirthdayDao> lBirthdays) {

		BirthdayDao ltaskDao = null;
		for (int i = 0; i < lBirthdays.size(); i++) {

			if (lBirthdays.get(i).getBirthdayID().equals(a.getDataID())) {
				ltaskDao = lBirthdays.get(i);
				lBirthdays.remove(i);
				break;

			}

		}

		if (ltaskDao != null) {

			if (a.isDataHasDeleted() != null && a.isDataHasDeleted()) {
				db.deletebirthday(ltaskDao.getBirthdayID());
				needrefresh = true;
			} else {

				BirthdayDao e = DaoHelper.getBirthdayDao(a);
				if (e.getLastUpdateTime() > ltaskDao.getLastUpdateTime()) {
					db.updatebirthday(e, false,null, null);
					needrefresh = true;
				}
			}

		} else {

			if (a.isDataHasDeleted() != null && a.isDataHasDeleted()) {

			} else {
				BirthdayDao e = DaoHelper.getBirthdayDao(a);
				db.insertbirthday(e, false,null, null);
				needrefresh = true;
			}

		}
		return needrefresh;

	}

	/**
	 * Same rules as downloadbirthday, except that the matched row stays in lAnniv.
	 */
	private boolean downloadanniver(FamilyAllData a, boolean needrefresh, ArrayList<AnnivDao> lAnniv) {

		AnnivDao ltaskDao = null;
		for (int i = 0; i < lAnniv.size(); i++) {

			if (lAnniv.get(i).getDataID().equals(a.getDataID())) {
				ltaskDao = lAnniv.get(i);
				break;

			}

		}

		if (ltaskDao != null) {

			if (a.isDataHasDeleted() != null && a.isDataHasDeleted()) {
				db.deleteanniver(a.getDataID());
				needrefresh = true;
			} else {

				AnnivDao e = DaoHelper.getAnniverDao(a);
				if (e.getLastupdatetime()  > ltaskDao.getLastupdatetime() ) {
					db.updateannvi(e, false,null, null);
					needrefresh = true;
				}
			}

		} else {

			if (a.isDataHasDeleted() != null && a.isDataHasDeleted()) {

			} else {
				AnnivDao e = DaoHelper.getAnniverDao(a);
				db.insertannvi(e, false,null, null);
				needrefresh = true;
			}

		}
		return needrefresh;

	}
	
	
	/**
	 * Same insert, update and delete rules as the other helpers. No refresh flag is returned, so
	 * contact changes never trigger the widget broadcast.
	 */
	private void downloadcontact(FamilyAllData a, ArrayList<ContactsDao> contactsDaos) {
		ContactsDao lContactsDao = null;
		for (int i = 0; i < contactsDaos.size(); i++) {

			if (contactsDaos.get(i).getContactID().equals(a.getDataID())) {
				lContactsDao = contactsDaos.get(i);
				contactsDaos.remove(i);
				break;

			}

		}

		if (lContactsDao != null) {

			if (a.isDataHasDeleted() != null && a.isDataHasDeleted()) {
				db.deletecontact(a.getDataID());
			} else {
				ContactsDao e = DaoHelper.getContactsDao(a);

				if (e.getLastUpdateTime() > lContactsDao.getLastUpdateTime()) {
					db.updatecontact(e, false);

				}

			}

		} else {

			if (a.isDataHasDeleted() != null && a.isDataHasDeleted()) {

			} else {
				ContactsDao e = DaoHelper.getContactsDao(a);

				db.insertcontact(e, false);

			}

		}

	}
	
	
	/**
	 * A new, non-deleted comment gets sync status 3 when this is not an invite and the memo
	 * involves the user. Updates require a strictly newer comment sync date. Inserts, deletions
	 * and updates each raise MyApplication.needrefresh.
	 */
	private void downloadcomments(FamilyComments action, String circleid, String useaemail, boolean isinvite,
			ArrayList<CommentsDao> lcommentdata) {

		CommentsDao laction = null;
		for (int i = 0; i < lcommentdata.size(); i++) {
			if (lcommentdata.get(i).getCommentID().equals(action.getCommentID())) {
				laction = lcommentdata.get(i);
				lcommentdata.remove(i);
				break;
			}

		}

		if (laction == null) {
			if (action.getCommentIsDeleted() != null && action.getCommentIsDeleted()) {

			} else {

				CommentsDao roomAttendee = DaoHelper.getCommentsDao(action);
				
				if(!isinvite&&commentcontainsme(roomAttendee.getMemoID(),circleid,useaemail)){
					roomAttendee.setSyncstatus(3);
				}
				
				db.insertcomments(roomAttendee, false,null);

				MyApplication.needrefresh = true;
			}

		} else {
			if (action.getCommentIsDeleted() != null && action.getCommentIsDeleted()) {
				db.deletecomment(action.getCommentID());
				MyApplication.needrefresh = true;

			} else {
				CommentsDao roomAttendee = DaoHelper.getCommentsDao(action);
				if (roomAttendee.getCommentSyncDate() > laction.getCommentSyncDate()) {

					db.updatecomments(roomAttendee, false);
					MyApplication.needrefresh = true;
				}

			}

		}

	}
	
	/**
	 * Returns true when the first note with this local PK in the circle was created by the user,
	 * or when any stored comment on that memo is theirs. Comments inserted earlier in the same
	 * batch count. If no note is found, the result is false even if the user commented.
	 */
	private boolean commentcontainsme(String memoid, String circleid, String useraemail) {
		boolean result=false;
		 ArrayList<NoteDao> noteDaos =db.getnotebylocalpk(circleid, memoid);
		 if(noteDaos!=null&&noteDaos.size()>0){
			 if(noteDaos.get(0).getnCreateUserId().equals(useraemail)){
				 return true;
			 }else{
				 ArrayList<CommentsDao> comments=db.getthismemocomments(circleid, memoid);
				 if(comments!=null&&comments.size()>0){
					 for(int i=0;i<comments.size();i++){
						 if(comments.get(i).getCommentUserEmail().equals(useraemail)){
							 result=true;
							 break;
						 }
					 }
					 
				 }
				 
			 }
		 }
		 Log.v("mtest", "comment"+result);
		 return result;
		 
	}

}
