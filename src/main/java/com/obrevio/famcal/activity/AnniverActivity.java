/*
 * Creates or edits an anniversary record for the user's circle and saves it to the local database.
 * onCreate picks a theme and reads the user and circle IDs from the default shared preferences.
 * initviews then builds the views, and initdata fills them, either with today's date for a new
 * record or with the stored record named by the "anniverID" extra. Share members, notified
 * members, the repeat rule and up to five reminders are edited through dialogs and the
 * AnnualActivity screen, which report back through getshareemail, getnotiyemail, onDateSet and
 * onActivityResult. Saving checks the name and date, writes the record, and starts a background
 * thread for the push and emails before the screen closes.
 */
package com.obrevio.famcal.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.dao.reminditemdao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.InviatePeopleDialog;
import com.obrevio.famcal.dialog.RemindDialog;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetColorUtils;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.GetNotifyEmails;
import com.obrevio.famcal.impletems.GetShareEmails;
import com.obrevio.famcal.push.PushHelper;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements the date picker callback, view clicks and both member dialogs' callbacks, so every
 * edit lands in this object's fields, where savedata reads it.
 */
public class AnniverActivity extends AllBaseActivity implements
		DatePickerDialog.OnDateSetListener, View.OnClickListener,  GetShareEmails,
		GetNotifyEmails {
	/**
	 * Current user's ID from preferences. It becomes the creator of a new record, is skipped when
	 * emailing, and hides the notify row when the current user is the only member who could be
	 * notified.
	 */
	private String userID = "";
	/**
	 * Circle the record belongs to; used to load the edited record and stored on the saved one.
	 */
	private String circleID = "";
	private Toolbar toolbar;
	private ImageView ask_iv;
	private RelativeLayout ask_rl;
	private EditText name_et;
	private RelativeLayout howday_rl;
	private RelativeLayout show_how_rl;
	private RelativeLayout show_howday_rl;
	private TextView date_tv;
	private TextView remindfive, remindfour, remindthree, remindtwo, remindone;
	private RelativeLayout remind_rl5, remind_rl4, remind_rl3, remind_rl2, remind_rl1;
	private RelativeLayout remove_rl5, remove_rl4, remove_rl3, remove_rl2, remove_rl1;
	private TextView addremind;
	private EditText note_et;
	/**
	 * ID of the record to edit, from the "anniverID" extra; not used when neworupdate is 0.
	 */
	private String dataID;
	/**
	 * The stored record when editing; savedata copies its ID, creator, creation date and spare
	 * fields so an update keeps them. Stays null for a new record.
	 */
	private AnnivDao currentannivDao;
	private CircleDBHelper db;
	private RelativeLayout assign_rl;
	private TextView assign_tv;
	/**
	 * Repeat rule as space-separated tokens; "Annual" or null shows the plain annual label.
	 */
	private String repeat;
	private TextView repeat_tv;
	/**
	 * Space-separated user IDs the record is shared with; a new record starts with only the
	 * current user.
	 */
	private String shareemails = "";
	private InviatePeopleDialog assigndialog;
	/**
	 * Space-separated user IDs to notify; empty means nobody is notified.
	 */
	private String assignemails = "";
	/**
	 * All members of the user's circle. getuser searches only this list, so an ID outside the
	 * circle resolves to null.
	 */
	private ArrayList<UserDao> userDaos = new ArrayList<UserDao>();
	private LinearLayout share_lin;

	/**
	 * Pixel size of a 25dp member icon; dip5 is the 5dp right margin between icons.
	 */
	private int dip25;
	private int dip5;
	/**
	 * Every circle member's ID, each followed by a space. A share list equal to this exact string
	 * means everyone and is drawn as one all-members icon.
	 */
	private String allemails = "";
	/**
	 * Labels for the share dialog: "All" first when the circle has two or more members, then each
	 * member's name, or the email when the name is null.
	 */
	private ArrayList<String> userarray = new ArrayList<String>();

	private UserDao userDao;

	/**
	 * Names shown in the notify row. publish only runs when this is non-empty, and getshareemail
	 * reuses it when the share list becomes everyone.
	 */
	private String assignstring;

	private TimeZone timeZone;

	// 界面初进来时显示的日期，新建的话默认显示当前日期。
	private GregorianCalendar mFromGre;
	// 与选择日期相关的变量
	private DatePickerDialog datedialog;
	/**
	 * User's first day of week; the pickers receive firstdayofweek + 1.
	 */
	private int firstdayofweek;

	/**
	 * Choices offered by every RemindDialog, in minutes, built at the end of initdata.
	 */
	private ArrayList<reminditemdao> remindstringchoice = new ArrayList<reminditemdao>();
	/**
	 * 0 for a new record and any other value for an edit, read from the "neworupdate" extra. The
	 * keyboard timer hides the keyboard only when it is 1.
	 */
	private int neworupdate;

	/**
	 * Date format from the settings, used every time date_tv is written.
	 */
	private int mDateFomat;

	/**
	 * True under the dark theme; passed to the date picker so it matches.
	 */
	private boolean isdark;
	
	/**
	 * Shared members who are not child accounts; only they are offered in the notify dialog.
	 */
	private ArrayList<UserDao> authUserDaos = new ArrayList<UserDao>();
	/**
	 * Labels for authUserDaos, with "All" first when there are two or more.
	 */
	private ArrayList<String> authuserarray = new ArrayList<String>();

	private SPHelper spHelper;
	
	/**
	 * If the date picker is open, it is dismissed and a new one is shown at mFromGre's date with
	 * the same first day, year range and tap setting, so the picker stays open after the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (datedialog != null && datedialog.isVisible()) {
			datedialog.dismiss();

			datedialog = DatePickerDialog.newInstance(AnniverActivity.this, mFromGre.get(Calendar.YEAR), mFromGre.get(Calendar.MONTH), mFromGre.get(Calendar.DAY_OF_MONTH), timeZone, isdark);
			datedialog.setFirstDayOfWeek(firstdayofweek + 1);
			GregorianCalendar newC = new GregorianCalendar(timeZone);
			// Years run from 1850 to the current year in the user's time zone, so no later year
			// can be picked.
			datedialog.setYearRange(1850, newC.get(Calendar.YEAR));

			datedialog.setCloseOnSingleTapDay(false);
			datedialog.show(getFragmentManager(), "1");

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be chosen before setContentView, so all of this branch runs first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The tablet check is stored globally in MyApplication.ispad and chooses between the phone
		// styles and the dialog-when-large styles.
		if (DateFormateHelper.isTablet(this)) {
			MyApplication.ispad = true;
		} else {
			MyApplication.ispad = false;

		}

		// MyApplication.backtheme chooses the dark or light family, and whichtheme (0 to 3)
		// chooses one of four colours; any other value leaves the manifest theme. Phones also get
		// a status bar colour and are locked to portrait; tablets are not.
		if (MyApplication.backtheme) {
			isdark = true;
			if (!MyApplication.ispad) {
				switch (MyApplication.whichtheme) {
				case 0:
					setTheme(R.style.BlackCirclebluetheme);
					break;
				case 1:
					setTheme(R.style.BlackCircleorangetheme);
					break;
				case 2:
					setTheme(R.style.BlackCirclegreentheme);
					break;
				case 3:
					setTheme(R.style.BlackCirclepurpletheme);
					break;
				}
				SetStatusBarColorUntil.setStatusBarColor(this, 1);
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				switch (MyApplication.whichtheme) {
				case 0:
					setTheme(R.style.BlackCirclebluethemedialogwhenlarge);
					break;
				case 1:
					setTheme(R.style.BlackCircleorangethemedialogwhenlarge);
					break;
				case 2:
					setTheme(R.style.BlackCirclegreenthemedialogwhenlarge);
					break;
				case 3:
					setTheme(R.style.BlackCirclepurplethemedialogwhenlarge);
					break;
				}
			}

		} else {
			isdark = false;
			if (!MyApplication.ispad) {
				switch (MyApplication.whichtheme) {
				case 0:
					setTheme(R.style.Circlebluetheme);
					break;
				case 1:
					setTheme(R.style.Circleorangetheme);
					break;
				case 2:
					setTheme(R.style.Circlegreentheme);
					break;
				case 3:
					setTheme(R.style.Circlepurpletheme);
					break;
				}
				SetStatusBarColorUntil.setStatusBarColor(this, 1);
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				switch (MyApplication.whichtheme) {
				case 0:
					setTheme(R.style.Circlebluethemedialogwhenlarge);
					break;
				case 1:
					setTheme(R.style.Circleorangethemedialogwhenlarge);
					break;
				case 2:
					setTheme(R.style.Circlegreenthemedialogwhenlarge);
					break;
				case 3:
					setTheme(R.style.Circlepurplethemedialogwhenlarge);
					break;
				}
			}

		}
		setContentView(R.layout.anniveractivity);
		// getPackageName() + "_preferences" is the file used by the default shared preferences;
		// missing keys give empty IDs.
		SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		db = new CircleDBHelper(AnniverActivity.this);
		userID = preferences.getString("userID", "");
		circleID = preferences.getString("circleID", "");

		// The current user's record must exist in the local database, because its first day of
		// week is read at once and its circle ID is used in initdata.
		userDao = db.getuserbyuserID(userID);
		firstdayofweek = userDao.getFirstDayofWeek();

		dip25 = DateFormateHelper.dip2px(AnniverActivity.this, 25);
		dip5 = DateFormateHelper.dip2px(AnniverActivity.this, 5);
		this.mDateFomat = DateFormateHelper.findDateFormatBySettings(this);

		// initviews runs before the colours and the time zone are set. initdata runs after them
		// because it needs textcolor, texthintcolor and timeZone, so this order must stay.
		initviews();
		new SetColorUtils().setannivericoncolorfilter(this);

		if (MyApplication.backtheme) {
			textcolor = getResources().getColor(R.color.blackthemetextcolor);
			texthintcolor = getResources().getColor(R.color.blackgraytext);
		} else {
			textcolor = getResources().getColor(R.color.textcolorblack);
			texthintcolor = getResources().getColor(R.color.signin_user_bg);
		}

		spHelper = SPHelper.getInstance(this);
		timeZone = spHelper.getTimeZone();

		initdata();
	}

	/**
	 * Finds every view, wires the toolbar's save item to onMenuItemClick, makes the navigation
	 * icon finish without saving, and sends all clickable rows to onClick.
	 */
	private void initviews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.inflateMenu(R.menu.circleeventmenu);
		toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.save));
		toolbar.setOnMenuItemClickListener(onMenuItemClick);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobcancelback));

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		show_how_rl = (RelativeLayout) findViewById(R.id.how_todo_rl);
		show_howday_rl = (RelativeLayout) findViewById(R.id.how_daytodo_rl);

		remindfive = (TextView) findViewById(R.id.remindfive);
		remindfour = (TextView) findViewById(R.id.remindfour);
		remindthree = (TextView) findViewById(R.id.remindthree);
		remindtwo = (TextView) findViewById(R.id.remindtwo);
		remindone = (TextView) findViewById(R.id.remindone);
		addremind = (TextView) findViewById(R.id.addnewremind);

		remind_rl1 = (RelativeLayout) findViewById(R.id.remindrlone);
		remove_rl1 = (RelativeLayout) findViewById(R.id.removeone);
		remind_rl2 = (RelativeLayout) findViewById(R.id.remindrltwo);
		remove_rl2 = (RelativeLayout) findViewById(R.id.removetwo);
		remind_rl3 = (RelativeLayout) findViewById(R.id.remindrlthree);
		remove_rl3 = (RelativeLayout) findViewById(R.id.removethree);
		remind_rl4 = (RelativeLayout) findViewById(R.id.remindrlfour);
		remove_rl4 = (RelativeLayout) findViewById(R.id.removefour);
		remind_rl5 = (RelativeLayout) findViewById(R.id.remindrlfive);
		remove_rl5 = (RelativeLayout) findViewById(R.id.removefive);

		name_et = (EditText) findViewById(R.id.name_et);
		date_tv = (TextView) findViewById(R.id.anniver_date);
		ask_rl = (RelativeLayout) findViewById(R.id.how_rl);
		howday_rl = (RelativeLayout) findViewById(R.id.howday_rl);

		ask_iv = (ImageView) findViewById(R.id.how_iv);

		note_et = (EditText) findViewById(R.id.note_et);

		assign_rl = (RelativeLayout) findViewById(R.id.assign_rl);
		assign_tv = (TextView) findViewById(R.id.assign_tv);
		share_lin = (LinearLayout) findViewById(R.id.share_lin);
		repeat_tv = (TextView) findViewById(R.id.repeat_tv);

		assign_tv.setOnClickListener(this);
		ask_rl.setOnClickListener(this);
		howday_rl.setOnClickListener(this);
		date_tv.setOnClickListener(this);
		remindfive.setOnClickListener(this);
		remindfour.setOnClickListener(this);
		remindthree.setOnClickListener(this);
		remindtwo.setOnClickListener(this);
		remindone.setOnClickListener(this);
		remove_rl1.setOnClickListener(this);
		remove_rl2.setOnClickListener(this);
		remove_rl3.setOnClickListener(this);
		remove_rl4.setOnClickListener(this);
		remove_rl5.setOnClickListener(this);
		addremind.setOnClickListener(this);
		share_lin.setOnClickListener(this);
		repeat_tv.setOnClickListener(this);

		name_et.requestFocus();

		// The timer fires on a background thread after 200 ms. By then onCreate has already run
		// initdata and set neworupdate, so an edit (1) hides the keyboard and anything else shows
		// it for the focused name field.
		final Timer keyboardTimer = new Timer();
		keyboardTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				if (neworupdate == 1) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(AllBaseActivity.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(name_et.getWindowToken(), 0);

				} else {
					InputMethodManager m = (InputMethodManager) name_et.getContext().getSystemService(INPUT_METHOD_SERVICE);
					m.showSoftInput(name_et, 0);
				}
				keyboardTimer.cancel();
			}
		}, 200);
	}

	/**
	 * Reads the extras and fills the form either from today or from the stored record. It then
	 * builds the share icons, the notify row, both member label lists and the reminder choices.
	 * getExtras() assumes the activity was started with extras.
	 */
	private void initdata() {
		neworupdate = getIntent().getExtras().getInt("neworupdate");
		dataID = getIntent().getExtras().getString("anniverID");

		if (MyApplication.backtheme) {
			show_how_rl.getBackground().setColorFilter(getResources().getColor(R.color.memocommentsback), PorterDuff.Mode.SRC_IN);
			show_howday_rl.getBackground().setColorFilter(getResources().getColor(R.color.memocommentsback), PorterDuff.Mode.SRC_IN);
		} else {
			show_how_rl.getBackground().setColorFilter(getResources().getColor(R.color.widgetgray), PorterDuff.Mode.SRC_IN);
			show_howday_rl.getBackground().setColorFilter(getResources().getColor(R.color.widgetgray), PorterDuff.Mode.SRC_IN);

		}
		userDaos = db.getuserbycircleid(userDao.getCircleID());

		// Every reminder row starts with the one-day text (1440 minutes), so a row opened later
		// starts at one day unless a stored alert overrides it.
		setremindtext(24 * 60, remindone, "Notification");
		setremindtext(24 * 60, remindtwo, "Notification");
		setremindtext(24 * 60, remindthree, "Notification");
		setremindtext(24 * 60, remindfour, "Notification");
		setremindtext(24 * 60, remindfive, "Notification");

		// 需要以当前时区展示时间，所以要通过当前时区获取日历
		GregorianCalendar newC = new GregorianCalendar(timeZone);
		// mFromGre keeps the date's fields in UTC, while today's date comes from newC in the
		// user's time zone. Example: at 23:30 on 4 May in a UTC+8 zone, mFromGre gets 4 May, and
		// savedata later stores midnight UTC of 4 May.
		mFromGre = new GregorianCalendar();
		// 设置为UTC标准时间，防止本地为UTC时间时，向上调整时差
		mFromGre.setTimeZone(TimeZone.getTimeZone("UTC"));

		// New record: today's date, shared only with the current user, nobody notified, annual
		// repeat. This branch does not write date_tv.
		if (neworupdate == 0) {

			mFromGre.set(Calendar.YEAR, newC.get(Calendar.YEAR));
			mFromGre.set(Calendar.MONTH, newC.get(Calendar.MONTH));
			mFromGre.set(Calendar.DAY_OF_MONTH, newC.get(Calendar.DATE));

			toolbar.setTitle(getResources().getString(R.string.newanniver));

			shareemails = userDao.getUserID();
			assignemails = "";
			repeat = "Annual";
		} else {
			// Edit: if the record is missing, the screen closes and the rest of initdata is
			// skipped.
			currentannivDao = db.getAnniversById(circleID, dataID);
			if (currentannivDao == null) {
				finish();
				return;
			}
			name_et.setText(currentannivDao.getTitle());
			repeat = currentannivDao.getRepeat();
			name_et.setSelection(currentannivDao.getTitle().length());
			note_et.setText(currentannivDao.getNote());

			// The stored millis are midnight UTC as written by savedata, so reading the fields in
			// UTC gives back the same day.
			mFromGre.setTimeInMillis(currentannivDao.getDate());

			toolbar.setTitle(getResources().getString(R.string.editanniver));

			shareemails = currentannivDao.getWhoMembers();
			assignemails = currentannivDao.getNotify();

			if (assignemails == null) {
				assignemails = "";
			}

			// Stored alerts are space-separated day codes, one per reminder row, decoded here into
			// day counts. "3" means one week and becomes 7 days, codes of 4 or more mean code - 4
			// days, and 0, 1 and 2 are already days. Example: "0 7 18" gives on the day, 3 days
			// and 14 days, which setremindtext shows as 2 weeks.
			String alerts = currentannivDao.getAlerts();

			if (alerts != null && !alerts.equals("")) {
				String[] alertarray = alerts.split(" ");
				if (alertarray.length == 0) {
					remind_rl1.setVisibility(View.GONE);
					remind_rl2.setVisibility(View.GONE);
					remind_rl3.setVisibility(View.GONE);
					remind_rl4.setVisibility(View.GONE);
					remind_rl5.setVisibility(View.GONE);
				} else {

					// Five codes fill every row, so the add button is hidden. Rows beyond the code
					// count are not touched by this loop.
					if (alertarray.length == 5) {
						addremind.setVisibility(View.GONE);
					} else {
						addremind.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < alertarray.length; i++) {
						if (alertarray[i].equals("3")) {
							alertarray[i] = "7";
						} else if (Integer.parseInt(alertarray[i]) >= 4) {
							alertarray[i] = Integer.parseInt(alertarray[i]) - 4 + "";
						}

						// Row i + 1 is shown and labelled with code i converted from days to
						// minutes; an empty code hides the row instead.
						if (i == 0) {
							remind_rl1.setVisibility(View.VISIBLE);

							if (alertarray[0].equals("")) {
								remind_rl1.setVisibility(View.GONE);
							} else {
								setremindtext(Integer.parseInt(alertarray[0]) * 24 * 60, remindone, "Notification");
							}

						} else if (i == 1) {
							remind_rl2.setVisibility(View.VISIBLE);
							if (alertarray[1].equals("")) {
								remind_rl2.setVisibility(View.GONE);
							} else {
								setremindtext(Integer.parseInt(alertarray[1]) * 24 * 60, remindtwo, "Notification");
							}

						} else if (i == 2) {
							remind_rl3.setVisibility(View.VISIBLE);
							if (alertarray[2].equals("")) {
								remind_rl3.setVisibility(View.GONE);
							} else {
								setremindtext(Integer.parseInt(alertarray[2]) * 24 * 60, remindthree, "Notification");
							}

						} else if (i == 3) {
							remind_rl4.setVisibility(View.VISIBLE);
							if (alertarray[3].equals("")) {
								remind_rl4.setVisibility(View.GONE);
							} else {
								setremindtext(Integer.parseInt(alertarray[3]) * 24 * 60, remindfour, "Notification");
							}

						} else if (i == 4) {
							remind_rl5.setVisibility(View.VISIBLE);
							if (alertarray[4].equals("")) {
								remind_rl5.setVisibility(View.GONE);
							} else {
								setremindtext(Integer.parseInt(alertarray[4]) * 24 * 60, remindfive, "Notification");
							}

						}
					}
				}
			} else {
				// No alerts: all five rows are hidden, leaving only the add button.
				remind_rl1.setVisibility(View.GONE);
				remind_rl2.setVisibility(View.GONE);
				remind_rl3.setVisibility(View.GONE);
				remind_rl4.setVisibility(View.GONE);
				remind_rl5.setVisibility(View.GONE);
			}

			// date_tv shows the stored date with its weekday in the user's date format.
			CharSequence endCdate = DateFormateHelper.NewEventDate2Show(this, mFromGre.get(Calendar.DAY_OF_WEEK), mFromGre.get(Calendar.YEAR), mFromGre.get(Calendar.MONTH),
					mFromGre.get(Calendar.DAY_OF_MONTH), mDateFomat);

			date_tv.setText(endCdate);

		}

		// Each repeat token becomes a label through settimesday, joined with " ,". Cutting the
		// last character leaves a trailing space; for example, two tokens give "A ,B ".
		if (repeat == null || repeat.equals("Annual")) {
			repeat_tv.setText(getResources().getString(R.string.annual));
		} else {

			String[] strs = repeat.split(" ");
			ArrayList<String> arrayList = new ArrayList<String>();

			for (int j = 0; j < strs.length; j++) {
				arrayList.add(strs[j]);
			}

			String text = "";
			for (int i = 0; i < arrayList.size(); i++) {
				text = text + DateFormateHelper.settimesday(AnniverActivity.this, arrayList.get(i)) + " ,";
			}
			text = text.substring(0, text.length() - 1);
			repeat_tv.setText(text);

		}

		// The share labels and allemails are both built from the circle's member list, in the same
		// order.
		if (userDaos.size() > 1) {
			userarray.add("All");
		}

		for (int i = 0; i < userDaos.size(); i++) {
			if (userDaos.get(i).getUserName() == null) {
				userarray.add(userDaos.get(i).getUserEmail());

			} else {

				userarray.add(userDaos.get(i).getUserName());
			}

			allemails = allemails + userDaos.get(i).getUserID() + " ";
		}
		// Each notify ID found in the circle adds its name. IDs not found are skipped, which can
		// leave a trailing ", " that is trimmed below. Example: notify "a b" with b unknown gives
		// "NameA, ", then "NameA".
		share_lin.removeAllViews();
		String assignname = "";
		if (assignemails != null && !assignemails.equals("") && !assignemails.equals(" ")) {
			String[] strscs = assignemails.split(" ");
			for (int i = 0; i < strscs.length; i++) {
				UserDao userDao = getuser(strscs[i]);
				if (userDao != null) {
					if (i != strscs.length - 1) {
						assignname = assignname + userDao.getUserName() + ", ";
					} else {
						assignname = assignname + userDao.getUserName();
					}
				}

			}
		}
		if (assignname.equals("")) {
			assign_tv.setText(R.string.notifywho);
			assign_tv.setTextColor(texthintcolor);
		} else {
			if (assignname.length() >= 2 && assignname.substring(assignname.length() - 2, assignname.length()).equals(", ")) {
				assignname = assignname.substring(0, assignname.length() - 2);
			}

			assign_tv.setText(assignname);
			assign_tv.setTextColor(textcolor);
		}

		assignstring = assignname;
		// A share list equal to allemails, trailing space included, means everyone: one
		// all-members icon is shown, and every non-child member may be notified.
		if (allemails.equals(shareemails)) {

			MyUserIcon userIcon = new MyUserIcon(AnniverActivity.this);
			userIcon.setinfo(null, 5, true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip25, dip25);
			params.setMargins(0, 0, dip5, 0);
			userIcon.setLayoutParams(params);
			share_lin.addView(userIcon);

            authUserDaos.clear();
            for (int i = 0; i < userDaos.size(); i++) {
                if (userDaos.get(i).getIschildaccount() == 0) {
                    authUserDaos.add(userDaos.get(i));
                }
            }

		} else {
			// Otherwise the share list is rebuilt from the IDs still in the circle, each followed
			// by a space, so former members drop out. Non-child members among them become
			// notifiable.
			authUserDaos.clear();
			if (shareemails != null && !shareemails.equals("")) {
				int lin = getWindowManager().getDefaultDisplay().getWidth();
				int allwidth = (int) (lin - DateFormateHelper.dip2px(AnniverActivity.this, 85));
				// Icons that fit = (screen width - 85dp) / 30dp. Example: on a 1080 px screen
				// where dip2px gives 255 and 90, 825 / 90 = 9, so 12 shared members show 9 icons
				// plus " +3".
				int len = allwidth / DateFormateHelper.dip2px(AnniverActivity.this, 30);
				// 判断是否不在账号下

				if (shareemails != null && !shareemails.equals("")) {
					String[] strs = shareemails.split(" ");

					shareemails = "";
					for (int i = 0; i < strs.length; i++) {

						boolean isexist = false;

						for (int j = 0; j < userDaos.size(); j++) {
							if (strs[i].equals(userDaos.get(j).getUserID())) {
								isexist = true;
								break;
							}
						}
						if (isexist == true) {
							UserDao userDao = getuser(strs[i]);
                            if (userDao.getIschildaccount() == 0) {
                                authUserDaos.add(userDao);
                            }
							shareemails = shareemails + strs[i] + " ";
						}

					}
				}
				if (shareemails != null && !shareemails.equals("")) {
					String[] strs = shareemails.split(" ");

					if (strs.length <= len) {
						len = strs.length;
					}
					for (int i = 0; i < len; i++) {
						MyUserIcon userIcon = new MyUserIcon(AnniverActivity.this);

						UserDao userDao = getuser(strs[i]);
						// A member icon that rounds to a bitmap is shown as an image; otherwise
						// MyUserIcon draws from the member's data.
						Bitmap bitmap = BitmapHelper.toRoundBitmap(userDao.getUserIcon(), true);

						if (bitmap != null) {
							userIcon.setImageBitmap(bitmap);
						} else {
							userIcon.setinfo(userDao, 5, false);
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip25, dip25);
						params.setMargins(0, 0, dip5, 0);
						userIcon.setLayoutParams(params);
						share_lin.addView(userIcon);
					}

					if (strs.length > len) {
						TextView textView = new TextView(AnniverActivity.this);

						textView.setPadding(0, 0, 0, dip5);
						textView.setText(" +" + (strs.length - len));
						share_lin.addView(textView);
					}

				}

			}
			// The rebuilt list ends with a space, like allemails, so this second check can match
			// even when the stored list did not match at the first check. The individual icons are
			// then replaced by the all-members icon.
			if (shareemails != null && shareemails.equals(allemails)) {
				share_lin.removeAllViews();
				MyUserIcon userIcon = new MyUserIcon(AnniverActivity.this);
				userIcon.setinfo(null, 5, true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip25, dip25);
				params.setMargins(0, 0, dip5, 0);
				userIcon.setLayoutParams(params);
				share_lin.addView(userIcon);
			}
		}
        // "All" leads the notify labels only when two or more members are eligible.
        if (authUserDaos.size() > 1) {
            authuserarray.add("All");
        }
        for (int i = 0; i < authUserDaos.size(); i++) {
            if (authUserDaos.get(i).getUserName() == null) {
                authuserarray.add(authUserDaos.get(i).getUserEmail());
            } else {
                authuserarray.add(authUserDaos.get(i).getUserName());
            }

        }
        // The notify row is hidden when nobody is eligible or the only eligible member is the
        // current user; && binds tighter than || here.
        if (authUserDaos.size() == 1 && authUserDaos.get(0).getUserID().equals(userID) || authUserDaos.size() < 1) {
            assign_rl.setVisibility(View.GONE);
        } else {
            assign_rl.setVisibility(View.VISIBLE);
        }
		// Reminder choices in minutes: none (-1), on the day (0), 1 day, 2 days and 1 week.
		remindstringchoice.clear();
		reminditemdao reminditemdao = new reminditemdao();
		reminditemdao.setMinute(-1);
		reminditemdao.setName(getString(R.string.nonotification));
		// mode 为0的话接送的是 0
		reminditemdao.setType(0);
		remindstringchoice.add(reminditemdao);

		reminditemdao = new reminditemdao();
		reminditemdao.setMinute(0);
		reminditemdao.setName(getString(R.string.ondayofevent));
		remindstringchoice.add(reminditemdao);

		reminditemdao = new reminditemdao();
		reminditemdao.setMinute(1 * 24 * 60);
		reminditemdao.setName("1 " + getString(R.string.beforebyday));
		remindstringchoice.add(reminditemdao);

		reminditemdao = new reminditemdao();
		reminditemdao.setMinute(2 * 24 * 60);
		reminditemdao.setName("2 " + getString(R.string.beforebydays));
		reminditemdao.setType(0);
		remindstringchoice.add(reminditemdao);
		
		reminditemdao = new reminditemdao();
		reminditemdao.setMinute(1 * 7 * 24 * 60);
		reminditemdao.setName("1 " + getString(R.string.beforebyweek));
		reminditemdao.setType(0);
		remindstringchoice.add(reminditemdao);
		
	}

	/**
	 * Turns a minute count into a label using the largest whole unit: weeks when divisible by
	 * 10080, days by 1440, hours by 60, otherwise minutes, with singular text for a count of 1.
	 * Examples: 1440 gives 1 day, 4320 gives 3 days, 20160 gives 2 weeks, 90 gives 90 minutes. Any
	 * type other than "Notification" appends the as-email text.
	 */
	public void setremindtext(int minute, TextView view, String type) {
		String append;
		if (type.equals("Notification")) {
			append = "";
		} else {
			append = " " + getString(R.string.asemail);
		}
		if (minute % 60 == 0) {

			int hour = minute / 60;

			// Zero minutes uses the on-the-day label, with no number.
			if (minute == 0) {
				view.setText(getString(R.string.ondayofevent) + append);
			} else if (hour % 24 == 0) {
				int day = hour / 24;
				if (day % 7 == 0) {
					int week = day / 7;
					if (week == 1) {
						view.setText(week + " " + getString(R.string.beforebyweek) + append);
					}else{
						view.setText(week + " " + getString(R.string.beforebyweeks) + append);
					}
				}else{
					if (day == 1) {
						view.setText(day + " " + getString(R.string.beforebyday) + append);
					} else {
						view.setText(day + " " + getString(R.string.beforebydays) + append);
					}
				}
				
			} else {
				if (hour == 1) {
					view.setText(hour + " " + getString(R.string.beforebyhour) + append);
				} else {
					view.setText(hour + " " + getString(R.string.beforebyhours) + append);
				}
			}
		} else {
			if (minute == 1) {
				view.setText(minute + " " + getString(R.string.beforebyminute) + append);
			} else {
				view.setText(minute + " " + getString(R.string.beforebyminutes) + append);
			}
		}

	}

	/**
	 * Save sets MyApplication.needupdate even when the checks then fail. An empty name or an empty
	 * date label shows a toast and keeps the screen open. The listener always returns true, so the
	 * click is consumed.
	 */
	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			if (menuItem.getItemId() == R.id.save_rl) {
				MyApplication.needupdate = true;
				if (name_et.getText().toString().equals("")) {
					Toast.makeText(AnniverActivity.this, R.string.nameisneed, Toast.LENGTH_SHORT).show();

				} else if (date_tv.getText().toString().equals("")) {
					Toast.makeText(AnniverActivity.this, R.string.dateisneed, Toast.LENGTH_SHORT).show();

				} else {
					savedata();
				}

			}
			return true;
		}
	};


	/**
	 * Builds a fresh AnnivDao from the form instead of changing the loaded one. On update, only
	 * the fields set here and those copied from currentannivDao go into the record.
	 */
	private void savedata() {

		// Zeroing the time fields makes the stored millis midnight UTC of the chosen day, which is
		// what initdata expects when it reads the date back.
		mFromGre.set(GregorianCalendar.HOUR_OF_DAY, 0);
		mFromGre.set(GregorianCalendar.MINUTE, 0);
		mFromGre.set(GregorianCalendar.SECOND, 0);
		mFromGre.set(GregorianCalendar.MILLISECOND, 0);

		String dataaction = "";
		AnnivDao annivDao = new AnnivDao();
		// Trailing spaces are removed from both ID lists before they are stored.
		if (shareemails != null && !shareemails.equals("")) {
			shareemails = DateFormateHelper.deletelastspace(shareemails);
		}

		if (assignemails != null && !assignemails.equals("")) {
			assignemails = DateFormateHelper.deletelastspace(assignemails);
		}

		annivDao.setIsdelete(0);
		annivDao.setNote(note_et.getText().toString());
		annivDao.setNotify(assignemails);
		annivDao.setRepeat(repeat);
		annivDao.setTitle(name_et.getText().toString());

		annivDao.setWhoMembers(shareemails);
		annivDao.setCircleID(circleID);
		// savealert turns the visible reminder rows into the day-code string.
		annivDao.setAlerts(savealert());
		annivDao.setDate(mFromGre.getTimeInMillis());
		annivDao.setLastupdatetime(System.currentTimeMillis());
		
		annivDao.setSyncstatus(1);
		// A new record gets a random UUID and the current user as creator. The action text tells
		// publish whether the push is for an addition.
		if (neworupdate == 0) {
			annivDao.setDataID(UUID.randomUUID().toString());
			annivDao.setCreateUserID(userID);
			annivDao.setCreateDate(System.currentTimeMillis());
			dataaction = "Anniversary added";
			db.insertannvi(annivDao, true, userID, userDao.getUserName());
		} else {
			annivDao.setDataID(currentannivDao.getDataID());
			annivDao.setCreateDate(currentannivDao.getCreateDate());
			annivDao.setCreateUserID(currentannivDao.getCreateUserID());
			annivDao.setDataSpareField1(currentannivDao.getDataSpareField1());
			annivDao.setDataSpareField2(currentannivDao.getDataSpareField2());
			annivDao.setDataSpareField3(currentannivDao.getDataSpareField3());
			annivDao.setDataSpareField4(currentannivDao.getDataSpareField4());
			annivDao.setDataSpareField5(currentannivDao.getDataSpareField5());

			dataaction = "Anniversary updated";

			db.updateannvi(annivDao, true, userID, userDao.getUserName());
		}
		// publish does its network work on its own thread, so finish runs immediately after it
		// starts.
		publish(dataaction, annivDao);
		finish();

	}

	/**
	 * Runs only when notify names are shown. On a new thread it builds the push text with
	 * PushHelper, publishes it, and splits the text at the first newline into subject and body. It
	 * then emails each notified circle member whose email notification is 1 and whose email
	 * differs from userID. An IOException while publishing is printed, and the emails are still
	 * sent.
	 */
	private void publish(final String type, final AnnivDao annivDao) {

		if (assignstring != null && !assignstring.equals("")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					PushHelper pushHelper = new PushHelper(AnniverActivity.this, userDao.getCircleID(), db);
					boolean isadd = false;
					if (type.contains("added")) {
						isadd = true;
					}
					String snsAll = pushHelper.setsnsid(AnniverActivity.this, null, null, null, null, annivDao, userDao.getUserName(), isadd, userID);
					try {
						pushHelper.setpublish();
					} catch (IOException e) {
						e.printStackTrace();
					}

					int number = snsAll.indexOf("\n");
					int length = snsAll.length();
					String subject = snsAll.substring(0, number);
					String msg = snsAll.substring(number + 1, length);
					String[] strs = assignemails.split(" ");

					for (int i = 0; i < strs.length; i++) {
						UserDao userDao = getuser(strs[i]);
						if (userDao != null) {
							if (userDao.getEmailnotification() == 1 && !userDao.getUserEmail().equals(userID)) {

								GregorianCalendar newC = new GregorianCalendar(timeZone);

								DateFormateHelper.sendemail(AnniverActivity.this, userDao.getUserEmail(), subject, msg, AnniverActivity.this.userDao.getUserName(), userDao.getUserName());

							}
						}

					}

				}
			}).start();
		}

	}


	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

		mFromGre.set(Calendar.YEAR, year);
		mFromGre.set(Calendar.MONTH, month);
		mFromGre.set(Calendar.DAY_OF_MONTH, day);

		CharSequence endCdate = DateFormateHelper.NewEventDate2Show(this, mFromGre.get(Calendar.DAY_OF_WEEK), year, month, day, mDateFomat);

		date_tv.setText(endCdate);

	}

	/**
	 * Separator between codes in the alerts string, matching the split(" ") in initdata.
	 */
	private String formatafter = " ";

	/**
	 * Appends the code of each visible row in order 1 to 5, separated by spaces, so hidden rows
	 * drop out and the codes close up. isShown also requires every parent to be visible. Example:
	 * rows 1 and 3 visible with on the day and one week give "0 3".
	 */
	private String savealert() {
		String alerts = "";

		if (remind_rl1.isShown()) {
			if (!alerts.equals("")) {
				alerts = formatafter + getwhichday(remindone);
			} else {
				alerts = "" + getwhichday(remindone);
			}
		}
		if (remind_rl2.isShown()) {
			if (alerts != null && !alerts.equals("")) {
				alerts = alerts + formatafter + getwhichday(remindtwo);
			} else {
				alerts = alerts + getwhichday(remindtwo);
			}

		}
		if (remind_rl3.isShown()) {
			if (alerts != null && !alerts.equals("")) {
				alerts = alerts + formatafter + getwhichday(remindthree);
			} else {
				alerts = alerts + getwhichday(remindthree);
			}

		}
		if (remind_rl4.isShown()) {
			if (alerts != null && !alerts.equals("")) {
				alerts = alerts + formatafter + getwhichday(remindfour);
			} else {
				alerts = alerts + getwhichday(remindfour);
			}

		}
		if (remind_rl5.isShown()) {
			if (alerts != null && !alerts.equals("")) {
				alerts = alerts + formatafter + getwhichday(remindfive);
			} else {
				alerts = alerts + getwhichday(remindfive);
			}

		}

		return alerts;
	}

	/**
	 * Turns a row label back into the code that initdata decodes: on the day 0, 1 day 1, 2 days 2,
	 * 1 week 3. Any other n days gives n + 4 and w weeks gives 7w + 4. Examples: 3 days gives 7, 2
	 * weeks gives 18. A label with neither day nor week words is returned unchanged.
	 */
	private String getwhichday(TextView view) {
		String string = view.getText().toString();
		String result = string;
		if (string.equals(getString(R.string.ondayofevent))) {
			result = 0 + "";
		} else if (string.equals(1 + " " + getString(R.string.beforebyday))) {
			result = 1 + "";
		} else if (string.equals(2 + " " + getString(R.string.beforebydays))) {
			result = 2 + "";
		} else if (string.equals(1 + " " + getString(R.string.beforebyweek))) {
			result = 3 + "";
		} else {
			String[] strs = string.split(" ");
			int trim = Integer.parseInt(strs[0]);

			if (string.contains(getString(R.string.beforebyday)) || string.contains(getString(R.string.beforebydays))) {
				result = (trim + 4) + "";
			} else if (string.contains(getString(R.string.beforebyweek)) || string.contains(getString(R.string.beforebyweeks))) {
				result = (7 * trim + 4) + "";
			}
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View arg0) {
		// The two how rows each toggle their help panel open and shut.
		switch (arg0.getId()) {
		case R.id.how_rl:
			if(show_how_rl.isShown()){
				show_how_rl.setVisibility(View.GONE);
			}else{
				show_how_rl.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.howday_rl:

			if(show_howday_rl.isShown()){
				show_howday_rl.setVisibility(View.GONE);
			}else{
				show_howday_rl.setVisibility(View.VISIBLE);
			}
			break;

		// The notify dialog offers only authUserDaos and reports back through getnotiyemail.
		case R.id.assign_tv:
			assigndialog = new InviatePeopleDialog(this, authUserDaos, assignemails, authuserarray, null, 0, false);
			assigndialog.show(getFragmentManager(), "");
			assigndialog.setnotifyshareemail(this);
			break;
		case R.id.anniver_date:
			// Opens the picker at mFromGre with the same settings that onConfigurationChanged uses
			// to reopen it.
			datedialog = DatePickerDialog.newInstance(AnniverActivity.this, mFromGre.get(Calendar.YEAR), mFromGre.get(Calendar.MONTH), mFromGre.get(Calendar.DAY_OF_MONTH), timeZone, isdark);
			datedialog.setFirstDayOfWeek(firstdayofweek + 1);
			GregorianCalendar newC = new GregorianCalendar(timeZone);
			datedialog.setYearRange(1850, newC.get(Calendar.YEAR));

			datedialog.setCloseOnSingleTapDay(false);
			datedialog.show(getFragmentManager(), "1");
			break;
		case R.id.remindfive:
			// Tapping a reminder row opens RemindDialog with that row's text, row view, the add
			// button and the slot number 1 to 5.
			RemindDialog where = new RemindDialog(this, remindstringchoice, remindfive.getText().toString(), remind_rl5, remindfive, addremind, 5, remindstringchoice, 1);
			where.show(getFragmentManager(), "");
			break;
		case R.id.remindfour:
			RemindDialog where1 = new RemindDialog(this, remindstringchoice, remindfour.getText().toString(), remind_rl4, remindfour, addremind, 4, remindstringchoice, 1);
			where1.show(getFragmentManager(), "");
			break;
		case R.id.remindone:
			RemindDialog where2 = new RemindDialog(this, remindstringchoice, remindone.getText().toString(), remind_rl1, remindone, addremind, 1, remindstringchoice, 1);
			where2.show(getFragmentManager(), "");
			break;
		case R.id.remindthree:
			RemindDialog where3 = new RemindDialog(this, remindstringchoice, remindthree.getText().toString(), remind_rl3, remindthree, addremind, 3, remindstringchoice, 1);
			where3.show(getFragmentManager(), "");
			break;
		case R.id.remindtwo:
			RemindDialog where4 = new RemindDialog(this, remindstringchoice, remindtwo.getText().toString(), remind_rl2, remindtwo, addremind, 2, remindstringchoice, 1);
			where4.show(getFragmentManager(), "");
			break;
		case R.id.removefive:
			// Removing only hides the row, so savealert skips it. The add button returns because
			// fewer than five rows now show.
			remind_rl5.setVisibility(View.GONE);
			addremind.setVisibility(View.VISIBLE);
			break;
		case R.id.removefour:
			remind_rl4.setVisibility(View.GONE);
			addremind.setVisibility(View.VISIBLE);
			break;
		case R.id.removeone:
			remind_rl1.setVisibility(View.GONE);
			addremind.setVisibility(View.VISIBLE);
			break;
		case R.id.removethree:
			remind_rl3.setVisibility(View.GONE);
			addremind.setVisibility(View.VISIBLE);
			break;
		case R.id.removetwo:
			remind_rl2.setVisibility(View.GONE);
			addremind.setVisibility(View.VISIBLE);
			break;
		case R.id.repeat_tv:
			Intent returnIntent = new Intent();
			returnIntent.setClass(AnniverActivity.this, AnnualActivity.class);
			returnIntent.putExtra("repeat", repeat);
			startActivityForResult(returnIntent, 100);
			break;
		case R.id.addnewremind:
			RemindDialog remindDialog;
			// Add fills a hidden slot. When four rows show, the missing one is opened and the add
			// button hidden; otherwise the first hidden row among 1 to 4 is opened. Example: rows
			// 1 and 3 shown gives row 2. The dialog then opens for the chosen row.
			if (remind_rl1.isShown() && remind_rl2.isShown() && remind_rl3.isShown() && remind_rl4.isShown()) {
				remind_rl5.setVisibility(View.VISIBLE);
				addremind.setVisibility(View.GONE);
				remindDialog = new RemindDialog(this, remindstringchoice, remindfive.getText().toString(), remind_rl5, remindfive, addremind, 5, remindstringchoice, 1);
			} else if (remind_rl1.isShown() && remind_rl2.isShown() && remind_rl3.isShown() && remind_rl5.isShown()) {
				remind_rl4.setVisibility(View.VISIBLE);
				addremind.setVisibility(View.GONE);
				remindDialog = new RemindDialog(this, remindstringchoice, remindfour.getText().toString(), remind_rl4, remindfour, addremind, 4, remindstringchoice, 1);
			} else if (remind_rl1.isShown() && remind_rl2.isShown() && remind_rl4.isShown() && remind_rl5.isShown()) {
				remind_rl3.setVisibility(View.VISIBLE);
				addremind.setVisibility(View.GONE);
				remindDialog = new RemindDialog(this, remindstringchoice, remindthree.getText().toString(), remind_rl3, remindthree, addremind, 3, remindstringchoice, 1);
			} else if (remind_rl1.isShown() && remind_rl3.isShown() && remind_rl4.isShown() && remind_rl5.isShown()) {
				remind_rl2.setVisibility(View.VISIBLE);
				addremind.setVisibility(View.GONE);
				remindDialog = new RemindDialog(this, remindstringchoice, remindtwo.getText().toString(), remind_rl2, remindtwo, addremind, 2, remindstringchoice, 1);
			} else if (remind_rl2.isShown() && remind_rl3.isShown() && remind_rl4.isShown() && remind_rl5.isShown()) {
				remind_rl1.setVisibility(View.VISIBLE);
				addremind.setVisibility(View.GONE);
				remindDialog = new RemindDialog(this, remindstringchoice, remindone.getText().toString(), remind_rl1, remindone, addremind, 1, remindstringchoice, 1);
			} else if (remind_rl1.isShown() && remind_rl2.isShown() && remind_rl3.isShown()) {
				remind_rl4.setVisibility(View.VISIBLE);
				remindDialog = new RemindDialog(this, remindstringchoice, remindfour.getText().toString(), remind_rl4, remindfour, addremind, 4, remindstringchoice, 1);
			} else if (remind_rl1.isShown() && remind_rl2.isShown()) {
				remind_rl3.setVisibility(View.VISIBLE);
				remindDialog = new RemindDialog(this, remindstringchoice, remindthree.getText().toString(), remind_rl3, remindthree, addremind, 3, remindstringchoice, 1);
			} else if (remind_rl1.isShown()) {
				remind_rl2.setVisibility(View.VISIBLE);
				remindDialog = new RemindDialog(this, remindstringchoice, remindtwo.getText().toString(), remind_rl2, remindtwo, addremind, 2, remindstringchoice, 1);
			} else {
				remind_rl1.setVisibility(View.VISIBLE);
				remindDialog = new RemindDialog(this, remindstringchoice, remindone.getText().toString(), remind_rl1, remindone, addremind, 1, remindstringchoice, 1);

			}
			remindDialog.show(getFragmentManager(), "");
			break;
		case R.id.share_lin:
			// The share dialog lists every circle member and reports back through getshareemail.
			InviatePeopleDialog inviateEmailDialog = new InviatePeopleDialog(this, userDaos, shareemails, userarray, null, 1, false);
			inviateEmailDialog.show(getFragmentManager(), "");
			inviateEmailDialog.setsharegaremeail(this);
			break;
		}
	}

	/**
	 * Linear search of userDaos by user ID. Returns the last match, or null when the ID is not a
	 * circle member.
	 */
	private UserDao getuser(String id) {
		UserDao userDao3 = null;
		for (int i = 0; i < userDaos.size(); i++) {
			if (userDaos.get(i).getUserID().equals(id)) {
				userDao3 = userDaos.get(i);
			}
		}
		return userDao3;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 with result code 1 carries the new repeat rule, labelled the same way as in
		// initdata; other results leave repeat unchanged.
		if (requestCode == 100 && resultCode == 1) {
			repeat = data.getStringExtra("repeat");
			if (repeat == null || repeat.equals("Annual")) {
				repeat_tv.setText(getResources().getString(R.string.annual));
			} else {

				String[] strs = repeat.split(" ");
				ArrayList<String> arrayList = new ArrayList<String>();

				for (int j = 0; j < strs.length; j++) {
					arrayList.add(strs[j]);
				}

				String text = "";
				for (int i = 0; i < arrayList.size(); i++) {
					text = text + DateFormateHelper.settimesday(AnniverActivity.this, arrayList.get(i)) + " ,";
				}
				text = text.substring(0, text.length() - 1);
				repeat_tv.setText(text);

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void getshareemail(String emails) {
		shareemails = emails;
		share_lin.removeAllViews();
        authUserDaos.clear();
		String emailnames = "";
		if (emails != null && !emails.equals("")) {
			// Everyone chosen: assignemails is kept, and its shown names carry over with a ", "
			// that is trimmed below. An empty assignstring gives ", ", which trims to nothing and
			// shows the hint.
			if (emails.equals(allemails)) {
				// 新增需要判断文字后面是否需要加逗号的
				MyUserIcon userIcon = new MyUserIcon(AnniverActivity.this);
				userIcon.setinfo(null, 5, true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip25, dip25);
				params.setMargins(0, 0, dip5, 0);
				userIcon.setLayoutParams(params);
				share_lin.addView(userIcon);

				emailnames = assignstring + ", ";

                for (int i = 0; i < userDaos.size(); i++) {
                    if (userDaos.get(i).getIschildaccount() == 0) {
                        authUserDaos.add(userDaos.get(i));
                    }

                }
			} else {
				int lin = getWindowManager().getDefaultDisplay().getWidth();
				int allwidth = (int) (lin - DateFormateHelper.dip2px(AnniverActivity.this, 85));
				int len = allwidth / DateFormateHelper.dip2px(AnniverActivity.this, 30);
				// Notify IDs survive only if they are also in the new share list, in share-list
				// order. Example: shared "a b c" with notify "c a" becomes "a c ". Each shared ID
				// must be a circle member here.
				String[] strsemai = emails.split(" ");

				String[] strnotify = null;
				if (assignemails != null && !assignemails.equals("")) {
					strnotify = assignemails.split(" ");

				}

				assignemails = "";
				emailnames = "";

				for (int i = 0; i < strsemai.length; i++) {
					UserDao userDao = getuser(strsemai[i]);
					if (strnotify != null) {
						for (int n = 0; n < strnotify.length; n++) {
							UserDao userDao2 = getuser(strnotify[n]);
							if (userDao2 != null && userDao.getUserID().equals(userDao2.getUserID())) {
								emailnames = emailnames + userDao.getUserName() + ", ";
								assignemails = assignemails + userDao.getUserID() + " ";
								break;
							}
						}
					}

                    if (userDao.getIschildaccount() == 0) {
                        authUserDaos.add(userDao);
                    }

				}

				// Icons are capped by screen width as in initdata, with a " +n" count for the
				// rest.
				String[] strs = emails.split(" ");
				if (strs.length <= len) {
					len = strs.length;
				}
				for (int i = 0; i < len; i++) {
					MyUserIcon userIcon = new MyUserIcon(AnniverActivity.this);

					UserDao userDao = getuser(strs[i]);
					Bitmap bitmap = BitmapHelper.toRoundBitmap(userDao.getUserIcon(), true);

					if (bitmap != null) {
						userIcon.setImageBitmap(bitmap);
					} else {
						userIcon.setinfo(userDao, 5, false);
					}

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip25, dip25);
					params.setMargins(0, 0, dip5, 0);
					userIcon.setLayoutParams(params);
					share_lin.addView(userIcon);
				}

				if (strs.length > len) {
					TextView textView = new TextView(AnniverActivity.this);

					textView.setPadding(0, 0, 0, dip5);

					textView.setText(" +" + (strs.length - len));
					share_lin.addView(textView);
				}
			}
		} else if(currentannivDao!=null&&currentannivDao.getWhoMembers()!=null) {
			
				shareemails = currentannivDao.getWhoMembers();

			
		}
        // Notify labels are rebuilt from the new eligible members, with the same "All" and
        // visibility rules as initdata.
        authuserarray.clear();
        if (authUserDaos.size() > 1) {
            authuserarray.add("All");
        }
        for (int i = 0; i < authUserDaos.size(); i++) {
            if (authUserDaos.get(i).getUserName() == null) {
                authuserarray.add(authUserDaos.get(i).getUserEmail());
            } else {
                authuserarray.add(authUserDaos.get(i).getUserName());
            }

        }
        if (authUserDaos.size() == 1 && authUserDaos.get(0).getUserID().equals(userID) || authUserDaos.size() < 1) {
            assign_rl.setVisibility(View.GONE);
        } else {
            assign_rl.setVisibility(View.VISIBLE);
        }
		// Drops the final ", " left by either branch.
		if(emailnames != null && !emailnames.equals("")){
			emailnames = emailnames.substring(0, emailnames.length() - 2);
		}
		if (emailnames.equals("")) {
			assign_tv.setText(R.string.notifywho);
			assign_tv.setTextColor(texthintcolor);
		} else {
			assign_tv.setText(emailnames);
			assign_tv.setTextColor(textcolor);
		}
		assignstring = emailnames;
	}

	/**
	 * Colours for a filled notify row and for its hint, set in onCreate from the theme before
	 * initdata uses them.
	 */
	private int textcolor;
	private int texthintcolor;

	@Override
	public void getnotiyemail(String emails) {
		this.assignemails = emails;
		String name = "";

		if (this.assignemails != null && !this.assignemails.equals("")) {
			String[] strs = assignemails.split(" ");

			for (int i = 0; i < strs.length; i++) {
				UserDao userDao = getuser(strs[i]);
				if (i != strs.length - 1) {
					name = name + userDao.getUserName() + ", ";
				} else {
					name = name + userDao.getUserName();
				}
			}
		}
		if (name.equals("")) {
			assign_tv.setText(R.string.notifywho);
			assign_tv.setTextColor(texthintcolor);
		} else {
			assign_tv.setText(name);
			assign_tv.setTextColor(textcolor);
		}
		assignstring = name;
	}

}
