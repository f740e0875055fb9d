/*
 * Lets the user choose default reminder times for timed and all-day events and saves them to the
 * current user's database record. Stored values are list indexes, except that custom choices are
 * encoded past the list end: timed ones as minutes plus 12, all-day ones as days plus 4. initdata
 * decodes the stored values into summaries. A preference click opens an AlertSetDialog whose
 * callback encodes the choice back, and each change is written with updateusernomoral. List
 * positions 6 to 8 and 9 to 11 are swapped relative to the stored codes, so every read and write
 * remaps them.
 */
package com.obrevio.famcal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.dao.reminditemdao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.AlertSetDialog;
import com.beesoft.famcal.huawei.R;

@SuppressLint("NewApi")
public class DefaultAlertFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceClickListener{
	
	private Preference alert_lp;
	private Preference allday_laert_lp;
	private SharedPreferences prefs;
	/**
	 * Stored code for each list position: positions 6 to 8 hold codes 9 to 11, and positions 9 to
	 * 11 hold codes 6 to 8.
	 */
	private String[] alertid={"0","1","2","3","4","5","9","10","11","6","7","8"};
	private String[] defaultalertstring;
	private String[] alldayalertid={"0","1","2","3"};
	private String[] defaultalldayalertstring;
	private int alert;
	private int alldayalert;
	private Activity context;
	private CircleDBHelper db;
	/**
	 * Custom timed reminder in minutes, passed to the dialog as its starting value.
	 */
	private int minutes;
	/**
	 * Custom all-day reminder in whole days.
	 */
	private int days;
	/**
	 * Always true here, so initdata takes the path that decodes custom values.
	 */
	private boolean yuchuli=true;
	private boolean iscustom=false;
	private boolean alldayiscustom=false;
	private String userID;
	private UserDao userDao;
	

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		addPreferencesFromResource(R.xml.defaultalert);
		context=getActivity();
		db = new CircleDBHelper(context);
		initviews();
		initdata();
	}
	@Override
	public void onDestroy() {
		// Pairs with the registration in initviews, so preference changes no longer call back into
		// a destroyed fragment.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	private void initviews(){
		alert_lp=(Preference)findPreference("alert");
		allday_laert_lp=(Preference)findPreference("alldayalert");
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
        alert_lp.setOnPreferenceClickListener(this);
        allday_laert_lp.setOnPreferenceClickListener(this);
		
	}
	private void initdata(){
		defaultalertstring=getResources().getStringArray(R.array.defaultalertstring);
		// Entries 6, 7 and 8 start from one shared string; the digit 2 in each is replaced with 3,
		// 4 and 12 respectively.
		defaultalertstring[6]=defaultalertstring[6].replace("2", "3");
		defaultalertstring[7]=defaultalertstring[7].replace("2", "4");
		defaultalertstring[8]=defaultalertstring[8].replace("2", "12");
		defaultalldayalertstring=getResources().getStringArray(R.array.defaultalldayalertstring);
		String packtagename=context.getPackageName();
		// The user ID comes from the package's default-named preferences file and selects which
		// user row is loaded.
		SharedPreferences p =context.getSharedPreferences(packtagename+"_preferences", Context.MODE_PRIVATE);
		userID = p.getString("userID", "");
		userDao=db.getuserbyuserID(userID);
        alert =  userDao.getDefaultAlert();
		alldayalert = userDao.getDefaultAllDayAlert();
		// Swaps stored codes 6 to 8 with list positions 9 to 11 and back. A stored 12 is shown as
		// position 3 rather than as a zero-minute custom reminder.
		if(alert==6){
			alert=9;
		}else if(alert==7) {
			alert=10;
		}else if(alert==8){
			alert=11;
		}else if(alert==9){
			alert=6;
		}else if(alert==10){
			alert=7;
		}else if(alert==11){
			alert=8;
		}else if(alert==12&&yuchuli){
			alert=3;
		}
		if(yuchuli){
			// For example, a stored 42 gives 30 custom minutes, selects position 12 and takes its
			// summary from setnotificationtext.
			if(alert>=12){
				minutes=alert-12;
				alert=12;
				iscustom=true;
				reminditemdao r=setnotificationtext(minutes, false);
				alert_lp.setSummary(r.getName());
			}else{
				alert_lp.setSummary(defaultalertstring[alert]);			
			}
			// For example, a stored 6 means 2 custom days, converted to 2880 minutes for the
			// summary text.
			if(alldayalert>=4){
				days=alldayalert-4;
				alldayalert=4;
				alldayiscustom=true;
				reminditemdao r=setnotificationtext(days*24*60, true);
				allday_laert_lp.setSummary(r.getName());
			}else{
				allday_laert_lp.setSummary(defaultalldayalertstring[alldayalert]);
			}
		}else{
			// Out-of-range indexes fall back to position 1.
			if(alert>=alertid.length){
				alert=1;
			}
			if(alldayalert>=alldayalertid.length){
				alldayalert=1;
			}
			alert_lp.setSummary(defaultalertstring[alert]);
			allday_laert_lp.setSummary(defaultalldayalertstring[alldayalert]);

		}

	}
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if(key.equals("alert")){
			// The preference holds the stored code as a string that must parse as an integer. The
			// raw code goes to userDao first, then is remapped to a list position for the summary.
			int tmp=Integer.parseInt(prefs.getString("alert", ""));
			userDao.setDefaultAlert((tmp));
			if(tmp==9){
				tmp=6;
			}else if(tmp==10){
				tmp=7;
			}else if(tmp==11){
				tmp=8;
			}else if(tmp==6){
				tmp=9;
			}else if(tmp==7){
				tmp=10;
			}else if(tmp==8){
				tmp=11;
			}
			alert_lp.setSummary(defaultalertstring[tmp]);
			db.updateusernomoral(userDao);
		}else if(key.equals("alldayalert")){
			int tmp=Integer.parseInt(prefs.getString("alldayalert", ""));
			allday_laert_lp.setSummary(defaultalldayalertstring[tmp]);
			userDao.setDefaultAllDayAlert(tmp);
			db.updateusernomoral(userDao);
		}
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference.getKey().equals("alert")){
			AlertSetDialog alertSetDialog=new AlertSetDialog(context,defaultalertstring,false,alert,minutes);
			alertSetDialog.setImpleted(new AlertSetDialog.SetRemindOK() {
				@Override
				public void SetOk(int position, int minute, boolean custom) {
					alert=position;
					if(custom){
						reminditemdao r=setnotificationtext(minute, false);
						int t=r.getMinute();
						minutes=t;
						alert_lp.setSummary(r.getName());
						// Custom timed choices are saved as minutes plus 12, so 30 minutes is
						// stored as 42.
						userDao.setDefaultAlert(t+12);
					}else{
					    alert_lp.setSummary(defaultalertstring[alert]);
						// Converts the chosen list position back to its stored code with the same
						// swap as initdata.
						if(position==9){
							position=6;
						}else if(position==10){
							position=7;
						}else if(position==11){
							position=8;
						}else if(position==6){
							position=9;
						}else if(position==7){
							position=10;
						}else if(position==8){
							position=11;
						}
						userDao.setDefaultAlert(position);
					}
					db.updateusernomoral(userDao);
				}
			});
			alertSetDialog.show();
		}else if(preference.getKey().equals("alldayalert")){
			AlertSetDialog alertSetDialog=new AlertSetDialog(context,defaultalldayalertstring,true,alldayalert,days);
			alertSetDialog.setImpleted(new AlertSetDialog.SetRemindOK() {
				@Override
				public void SetOk(int position, int minute, boolean custom) {
					alldayalert=position;
					if(custom){
						reminditemdao r=setnotificationtext(minute, true);
						int t=r.getMinute();
						// Minutes become whole days, stored as days plus 4, so 2880 minutes gives
						// 2 days, stored as 6.
						int tt=t/24/60;
						days=tt;
						allday_laert_lp.setSummary(r.getName());
						userDao.setDefaultAllDayAlert(tt+4);
					}else{
					    allday_laert_lp.setSummary(defaultalldayalertstring[alldayalert]);
						userDao.setDefaultAllDayAlert(position);
					}
					db.updateusernomoral(userDao);
				}
			});
			alertSetDialog.show();
		}
		// Returning false leaves the click unconsumed.
		return false;
	}
	/**
	 * Builds the summary text for a reminder of t minutes, using the largest unit that divides it
	 * evenly, and returns that text with t unchanged. Timed reminders try minutes, hours, days and
	 * weeks: 90 gives 90 minutes, 120 gives 2 hours, 1440 gives 1 day and 10080 gives 1 week.
	 * All-day reminders use only days or weeks, so 2880 gives 2 days. Zero gives the at-time or
	 * on-day text.
	 */
	public reminditemdao setnotificationtext(int t,boolean isallday){
		int xs = 5;//day s
		String sswhichday="";
		int remindertime=t;
		if(remindertime==0){
			xs=6;
			if(isallday){
				sswhichday=context.getResources().getString(R.string.ondayofevent);
			}else {
				sswhichday=context.getResources().getString(R.string.attimeofevent);
			}

		}else{
			if(isallday){
				// Integer division drops any part of a day, so 1500 minutes reads as 1 day.
				if(remindertime%(7*24*60)!=0){
					remindertime=remindertime/(24*60);
					xs=5;//day s
				}else{
					remindertime=remindertime/(7*24*60);	
					xs=2;//week s
				}
				
			}else{
				if(remindertime%60!=0){
					xs=4;//minutes s
				}else{
					remindertime=remindertime/60;
					if(remindertime%24!=0){
						xs=3;//hour s
					}else{
						remindertime=remindertime/24;
						// Leaves xs at its starting value of 5, so whole days use the day strings.
						if(remindertime%7!=0){
							//day s
						}else{
							remindertime=remindertime/7;	
							xs=2;//week s
						}
					}
				}
			}
			switch (xs) {
			case 6:
				break;
			case 5:
				if(remindertime==1){
					sswhichday=remindertime+" "+context.getResources().getString(R.string.beforebyday);
				}else{
					sswhichday=remindertime+" "+context.getResources().getString(R.string.beforebydays);
				}
			     break;
			case 4:
				if(remindertime==1){
					sswhichday=remindertime+" "+context.getResources().getString(R.string.beforebyminute);
				}else{
					sswhichday=remindertime+" "+context.getResources().getString(R.string.beforebyminutes);
				}
			     break;
			case 3:
				if(remindertime==1){
					sswhichday=remindertime+" "+context.getResources().getString(R.string.beforebyhour);
				}else{
					sswhichday=remindertime+" "+context.getResources().getString(R.string.beforebyhours);
				}
			     break;
			case 2:
				if(remindertime==1){
					sswhichday=remindertime+" "+context.getResources().getString(R.string.beforebyweek);
				}else{
					sswhichday=remindertime+" "+context.getResources().getString(R.string.beforebyweeks);
				}
			     break;
			}
		}
		reminditemdao r=new reminditemdao();
		r.setName(sswhichday);
		r.setMinute(t);
		return r;
	}
}
