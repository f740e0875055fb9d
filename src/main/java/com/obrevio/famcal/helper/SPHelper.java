/*
 * Stores and reads app settings in one private SharedPreferences file, with one getter and setter
 * pair per key, and also holds the Comparator that orders tasks using two of those settings.
 * Getters supply a default when a key is absent. Every setter writes through its own editor with
 * commit, so the value is on disk when the call returns. One instance is shared through
 * getInstance. The comparator reads its sort flags through that shared static instance, so
 * getInstance must have run before any sort uses it.
 */
package com.obrevio.famcal.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;

import com.obrevio.famcal.dao.TaskDao;

import java.util.Comparator;
import java.util.TimeZone;

public class SPHelper {
	private Context context;
	private SharedPreferences sp;

	private static SPHelper spHelper;

	private float fontscale;//字体大小

	private int pushnotificationnum; //推送通知次数

	private int localremindnum; //本地通知次数

	private int commentnotificationnum; //评论次数

	/**
	 * Creates the instance on the first call and returns the same one after that. The context
	 * passed on later calls is ignored, so the instance keeps the first caller's context.
	 */
	public static SPHelper getInstance(Context context) {
		if (null == spHelper) {
			spHelper = new SPHelper(context);
		}
		return spHelper;
	}

	public SPHelper(Context context) {
		this.context = context;
		// The name is the package name plus "_preferences", the same name Android uses for the
		// app's default shared preferences, so keys written through preference screens are read
		// here too.
		sp = context.getSharedPreferences(context.getPackageName()
				+ "_preferences", Context.MODE_PRIVATE);
	}

	public int getfontsize() {
		int font = 0;
		// The font size is kept as a string, so it is parsed and then shifted up by one. For
		// example, an absent key gives "0" → 1, and "2" gives 3. A value that is not an integer
		// makes parseInt throw NumberFormatException.
		String fontstr = sp.getString("fontsize", "0");
		font = Integer.parseInt(fontstr)+1;
		return font;
	}

	public boolean isIspushchange() {
		// Defaults to true when the key has never been written; the local and comment flags below
		// do the same.
		return sp.getBoolean("pushchange", true);
	}

	public void setIspushchange(boolean ispushchange) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("pushchange", ispushchange);
		// commit writes synchronously and returns a success flag that is dropped here. Every
		// setter in this class follows this edit, put, commit pattern.
		editor.commit();
	}

	public boolean isIslocalchange() {
		return sp.getBoolean("localchange", true);
	}

	public void setIslocalchange(boolean islocalchange) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("localchange", islocalchange);
		editor.commit();
	}
	public boolean isIscommentchange() {
		return sp.getBoolean("commentchange", true);
	}

	public void setIscommentchange(boolean iscommentchange) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("commentchange", iscommentchange);
		editor.commit();
	}

	public int getPushnotificationnum() {
		// Counts default to 0 until first set.
		return sp.getInt("pushnum", 0);
	}

	public void setPushnotificationnum(int pushnotificationnum) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("pushnum", pushnotificationnum);
		editor.commit();
	}

	public int getLocalremindnum() {
		return sp.getInt("localnum", 0);
	}

	public void setLocalremindnum(int localremindnum) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("localnum", localremindnum);
		editor.commit();
	}

	public int getCommentnotificationnum() {
		return sp.getInt("commentnum", 0);
	}

	public void setCommentnotificationnum(int commentnotificationnum) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("commentnum", commentnotificationnum);
		editor.commit();
	}

	//获取夜间模式

	public boolean isDarkTheme() {
		// This class has no setter for user_darkmode, so the value comes from another writer of
		// the same file or stays false.
		boolean isDarkMode = sp.getBoolean("user_darkmode", false);
		return isDarkMode;
	}

	public boolean isIschristmas() {
		return sp.getBoolean("ischristmas", false);
	}

	public void setIschristmas(boolean ischristmas) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("ischristmas", ischristmas);
		editor.commit();
	}

	public boolean isHassetpermission() {
		return sp.getBoolean("haspermission", false);
	}

	public void setHassetpermission(boolean hassetpermission) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("haspermission", hassetpermission);
		editor.commit();
	}

	public boolean isShownextday() {
		// Unlike the other flags in this block, show_next defaults to true.
		return sp.getBoolean("show_next", true);
	}

	public void setShownextday(boolean shownextday) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("show_next", shownextday);
		editor.commit();
	}

	public boolean isHasShowGuide() {
		return sp.getBoolean("hasshowguide", false);
	}

	public void setHasShowGuide(boolean hasShowGuide) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("hasshowguide", hasShowGuide);
		editor.commit();
	}

	public boolean isUncompletedup() {
		// Read by the comparator below: when true, tasks are grouped by status first.
		return sp.getBoolean("uncompletedup",false);
	}

	public void setUncompletedup(boolean uncompletedup) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("uncompletedup", uncompletedup);
		editor.commit();
	}

	public boolean isSortbyalphat() {
		// Read by the comparator below: when true, titles decide the order before record dates.
		return sp.getBoolean("sortbyalphat",false);
	}

	public void setSortbyalphat(boolean sortbyalphat) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("sortbyalphat", sortbyalphat);
		editor.commit();
	}
	public boolean isShowcompleted() {
		return sp.getBoolean("showcompleted",false);
	}

	public void setShowcompleted(boolean showcompleted) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("showcompleted", showcompleted);
		editor.commit();
	}

	/**
	 * Reads sortbyalphat and uncompletedup afresh on every comparison, so changing them affects
	 * the next sort. They are read through the static spHelper rather than this instance, so
	 * getInstance must have been called first.
	 */
	public Comparator<TaskDao> comparator=   new Comparator<TaskDao>() {
		// Natural String order, case-sensitive: "B" sorts before "a" because uppercase letters
		// have lower codes. Used as the last tie-break in the date-first branches.
		public int compare(String s1, String s2) {
			if(s1.equals(s2)) {
				return 0;
			}
			return s1.compareTo(s2);
		}

        @Override
        public int compare(TaskDao d1, TaskDao d2) {
			int result = 0;
			// Alphabetical mode: titles are compared without case first, then with case. Only
			// exact title matches fall back to record date, newest first.
			if (spHelper.isSortbyalphat()){
				if (spHelper.isUncompletedup()){
					// With uncompletedup on, status decides first and the lower status sorts
					// ahead; for example, status 0 against 1 gives -1.
					if (d1.getTpStatus() == d2.getTpStatus()){
						if (d1.getTpTitle().toLowerCase().equals(d2.getTpTitle().toLowerCase())) {
							if (d1.getTpTitle().equals(d2.getTpTitle())) {

								if (d1.getTpRecordDate() == d2.getTpRecordDate()) {
									result = 0;
								} else if (d1.getTpRecordDate() > d2.getTpRecordDate()) {
									// A later record date returns -1, so a d1 dated 200 sorts
									// before a d2 dated 100.
									result = -1;
								} else {
									result = 1;
								}
							}else {
								result = d1.getTpTitle().compareTo(d2.getTpTitle());
							}

						}else {
							// Titles that differ ignoring case: "apple" against "Banana" compares
							// "apple" to "banana" and gives a negative result, so letter case does
							// not split the list.
							result = d1.getTpTitle().toLowerCase().compareTo(d2.getTpTitle().toLowerCase());
						}
					}else {
						if (d1.getTpStatus()>d2.getTpStatus()){
							result = 1;
						}else {
							result = -1;
						}
					}
				}else {
					if (d1.getTpTitle().toLowerCase().equals(d2.getTpTitle().toLowerCase())) {
						if (d1.getTpTitle().equals(d2.getTpTitle())) {

							if (d1.getTpRecordDate() == d2.getTpRecordDate()) {
								result = 0;
							} else if (d1.getTpRecordDate() > d2.getTpRecordDate()) {
								result = -1;
							} else {
								result = 1;
							}
						}else {
							result = d1.getTpTitle().compareTo(d2.getTpTitle());
						}

					}else {
						result = d1.getTpTitle().toLowerCase().compareTo(d2.getTpTitle().toLowerCase());
					}
				}
			}else {

				// Date mode: newest record date first, with ties broken by title in case-sensitive
				// order. With uncompletedup on, status is compared before the date.
				if (spHelper.isUncompletedup()){
					if (d1.getTpStatus() == d2.getTpStatus()){
						if (d1.getTpRecordDate() == d2.getTpRecordDate()){
							// Logs both tasks' local keys at error level on every date tie in this
							// branch.
							Log.e("mtest","test"+d1.getTpLocalPK()+"  "+d2.getTpLocalPK());
							result = compare(d1.getTpTitle(),d2.getTpTitle());
						}else {
							if (d1.getTpRecordDate()>d2.getTpRecordDate()){
								result = -1;
							}else {
								result = 1;
							}
						}
					}else {
						if (d1.getTpStatus()>d2.getTpStatus()){
							result = 1;
						}else {
							result = -1;
						}
					}
				}else {
					if (d1.getTpRecordDate() == d2.getTpRecordDate()){
						result = compare(d1.getTpTitle(),d2.getTpTitle());
					}else {
						if (d1.getTpRecordDate()>d2.getTpRecordDate()){
							result = -1;
						}else {
							result = 1;
						}
					}
				}


			}
            return result;
        }
    };

	public int getHourformat() {
		// Defaults to 1 when unset.
		return sp.getInt("hourformat", 1);
	}

	public void setHourformat(int hourformat) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("hourformat", hourformat);
		editor.commit();
	}

	public int getChooseType() {
		return sp.getInt("choosetype",0);
	}

	public void setChooseType(int choosetype) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("choosetype", choosetype);
		editor.commit();
	}

	public TimeZone getTimeZone() {
		// With no stored ID, the device's current zone ID is used. TimeZone.getTimeZone returns
		// GMT for an ID it does not recognize.
		return TimeZone.getTimeZone(sp.getString("timezone", Time.getCurrentTimezone()));
	}

	public void setTimeZone(String timezone) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("timezone", timezone);
		editor.commit();
	}

	public int getWhichtheme() {
		return sp.getInt("whichtheme",0);
	}

	public void setWhichtheme(int whichtheme) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("whichtheme", whichtheme);
		editor.commit();
	}

	/**
	 * 保存保存默认通知人
	 * @param defaultnotifymembers
	 */
	public void setDefaultNotifyMembers(String defaultnotifymembers){
		SharedPreferences.Editor editor = sp.edit();
		// Stored under the key "defaultnofify", and the getter reads the same spelling, so both
		// must change together.
		editor.putString("defaultnofify", defaultnotifymembers);
		editor.commit();
	}

	public String getDefaultNotifyMembers(){
		String defualtnotifymembers = sp.getString("defaultnofify","");
		//todo 这里要检查一下是不是合法的Member;
		return defualtnotifymembers;
	}

	/**
	 * 保存默认attendees
	 * @param defaultWhoMembers
	 */
	public void setDefaultWhoMembers(String defaultWhoMembers){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("defaultmembers", defaultWhoMembers);
		editor.commit();
	}
	public String getDefaultWhoMembers(){
		// Defaults to "all" when nothing has been saved, while the notify-members getter above
		// defaults to an empty string.
		String whomembers = sp.getString("defaultmembers","all");
		return whomembers;
	}


	public int getLastyear() {
		// Year, month and day are three separate int keys, each defaulting to 0. Each is written
		// by its own commit, so the three are not saved together in one step.
		return sp.getInt("lastyear",0);
	}

	public void setLastyear(int lastyear) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("lastyear", lastyear);
		editor.commit();
	}

	public int getLastmonth() {
		return sp.getInt("lastmonth",0);
	}

	public void setLastmonth(int lastmonth) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("lastmonth", lastmonth);
		editor.commit();
	}

	public int getLastday() {
		return sp.getInt("lastday",0);
	}

	public void setLastday(int lastday) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("lastday", lastday);
		editor.commit();
	}

	public boolean isLasterror() {
		return sp.getBoolean("lasterror",false);
	}

	public void setLasterror(boolean lasterror) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("lasterror", lasterror);
		editor.commit();
	}
}
