/*
 * Creates a new event for a shared circle, or edits an existing one stored either in the circle
 * database or in the device calendar provider. onCreate picks a theme and builds the views.
 * initdata then loads the signed-in user and circle members from CircleDBHelper and, based on the
 * neworupdate intent extra, runs adddata or editdata; setdata fills the date, reminder, sharing
 * and color sections afterward. Pickers and dialogs write back into shared fields: mFromGre and
 * mToGre hold start and end, shareemails and assignemails hold space-separated member IDs, and
 * showcoloremail and showwhichcolor hold the color. Saving goes through newsave, editsave or
 * savelocal, which read those fields and the visible reminder rows, write the event, set the
 * activity result and finish.
 */
package com.obrevio.famcal.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.obrevio.famcal.attentent.AccountSpecifier;
import com.obrevio.famcal.attentent.AttendeeHelper;
import com.obrevio.famcal.attentent.BaseRecipientAdapter;
import com.obrevio.famcal.attentent.CalendarEventModel;
import com.obrevio.famcal.attentent.ChipsUtil;
import com.obrevio.famcal.attentent.EmailAddressAdapter;
import com.obrevio.famcal.attentent.RecipientAdapter;
import com.obrevio.famcal.attentent.RecipientEditTextView;
import com.obrevio.famcal.attentent.Rfc822InputFilter;
import com.obrevio.famcal.attentent.Rfc822Validator;
import com.obrevio.famcal.dao.DOAttendee;
import com.obrevio.famcal.dao.DOReminder;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.EventRecurrence;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.dao.reminditemdao;
import com.obrevio.famcal.db.CalHelper;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.ChooseColorDialog;
import com.obrevio.famcal.dialog.InviatePeopleDialog;
import com.obrevio.famcal.dialog.RemindDialog;
import com.obrevio.famcal.dialog.RepeatDialog;
import com.obrevio.famcal.dialog.RepeatEndDialog;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.EditEventHelper;
import com.obrevio.famcal.helper.PermissionUtils;
import com.obrevio.famcal.helper.ReminderHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetColorUtils;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.GetNotifyEmails;
import com.obrevio.famcal.impletems.GetShareEmails;
import com.obrevio.famcal.impletems.RepeatInertface;
import com.obrevio.famcal.impletems.SetColorBack;
import com.obrevio.famcal.push.PushHelper;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Implements the callback interfaces of the pickers and dialogs it opens. Date and time pickers
 * write mFromGre and mToGre, GetShareEmails and GetNotifyEmails return the chosen member IDs,
 * SetColorBack returns the chosen color and RepeatInertface returns the chosen rule or rule end.
 * Each callback updates a field and its matching label; nothing is persisted until one of the save
 * paths runs.
 */
public class CircleEvent extends NormalBaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, GetShareEmails,
		GetNotifyEmails,SetColorBack, RepeatInertface {

	/**
	 * Title bar plus the cancel and save rows. Cancel finishes without writing anything, and save
	 * runs the same logic as the toolbar save item.
	 */
	private RelativeLayout title_bar_rl;
	private RelativeLayout event_cancel;
	private RelativeLayout event_save;
	private TextView save_tv;

	/**
	 * The title is the only required input, since both save handlers refuse an empty title with a
	 * toast. The location is a TextView filled from the location search result rather than typed.
	 */
	private EditText mEventTilte_et;
	private TextView meventlocation_et;
	private EditText mEventDescription_et;

	/**
	 * These labels are display only. The real values live in mFromGre and mToGre, and the labels
	 * are rewritten from them after every change.
	 */
	private TextView mFromDate_tv;
	private TextView mToDate_tv;
	private TextView mFromTime_tv;
	private TextView mToTime_tv;

	/**
	 * Five reminder rows, each with a label and a remove button. A row's visibility is the only
	 * record that its reminder exists: getremindstr and saveReminder read isShown and the label
	 * text, so hiding a row drops that reminder when saving.
	 */
	private RelativeLayout  remind_rl1,remind_rl2,remind_rl3,remind_rl4,remind_rl5,color_rl;
	private TextView remindone,remindtwo,remindthree,remindfour, remindfive;
	private TextView addremind;
	private RelativeLayout remove_rl1,remove_rl2,remove_rl3,remove_rl4, remove_rl5;
	/**
	 * Slot number 1 to 5 of the reminder row whose dialog was opened last. It is assigned in
	 * onClick and not read anywhere in this class.
	 */
	private int whichremind;

	private CheckBox mCheckBox;
	/**
	 * Static so that the static gettextview can hand the repeat label to other classes. It
	 * therefore points at the label of the most recently created instance.
	 */
	private static TextView mRepeat_tv;

	/**
	 * The user's chosen time zone from SPHelper. Timed events use it, while all-day events switch
	 * their calendars to UTC.
	 */
	private TimeZone timeZone;
	/**
	 * Start and end being edited. Both use UTC while the event is all-day and timeZone otherwise;
	 * onCheckedChanged switches between the two zones but keeps the calendar date.
	 */
	private GregorianCalendar mFromGre;
	private GregorianCalendar mToGre;
	/**
	 * Copy of the start as loaded in editdata, i.e. the occurrence the user opened. The save paths
	 * compare it with mFromGre to see whether the day moved, and subtract the series start from it
	 * to get the occurrence's offset within a recurring series.
	 */
	private GregorianCalendar firstgc;

	/**
	 * Kept so that onConfigurationChanged can tell whether a picker is showing and reopen it with
	 * the current values.
	 */
	private DatePickerDialog formdatedialog;
	private DatePickerDialog todatedialog;
	private TimePickerDialog formtimedialog;
	private TimePickerDialog totimedialog;

	/**
	 * Null until the user opens the repeat dialog. After that the save paths read getRule() from
	 * it, with an empty rule meaning one time event; while it is null they keep the stored rule.
	 */
	private RepeatDialog mRepeatDialogFragment;

	/**
	 * Set to 1 when the intent asks to edit an existing event; any other value means a new event
	 * is being added.
	 */
	private int neworupdate = 0;
	private CircleDBHelper db;
	/**
	 * 1 for an all-day event and 0 for a timed one. It decides the zone of mFromGre and mToGre,
	 * the reminder options offered, and how times are snapped to day boundaries when saving.
	 */
	private int isallday;
	/**
	 * Length of the loaded event in whole minutes, set in editdata. The start pickers reuse it so
	 * that moving the start of an existing event keeps its length.
	 */
	private long eventdurationminute;
	/**
	 * Edit scope taken from the intent: 0 saves this and following occurrences, 1 saves all
	 * occurrences and 2 saves this occurrence only. editsave may raise 0 to 1.
	 */
	private int savewhich;

	/**
	 * 1 when the edited event lives in the device calendar provider rather than the circle
	 * database. setdata then shows the attendee and calendar rows, and saving goes through
	 * savelocal.
	 */
	private int editlocalorcircle = 0;
	private ReminderHelper mReminderHelper;
	private DOReminder mDoReminder;
	private CalHelper mCalenHelper;

	private LinearLayout share_lin, color_lin;
	private RelativeLayout calendar_rl, assign_rl;
	private ImageView color_iv;
	private TextView calendar_tv, assign_tv, title_tv;
	private MultiAutoCompleteTextView mAttendeesList;
	/**
	 * Space-separated member IDs. shareemails lists who the event is for and assignemails who gets
	 * notified. While editing, each ID is followed by a space, the same shape as allemails; the
	 * save paths strip the final space before storing.
	 */
	private String shareemails = "";
	private String assignemails = "";
	/**
	 * Names of the notified members joined with ", ". publish sends notifications only when this
	 * is non-empty.
	 */
	private String assignstring;

	private ArrayList<DOAttendee> mAttendeeList;
	private ArrayList<DOReminder> mReminderList;
	/**
	 * The user's default reminders for all-day and timed events, from ReminderHelper. Element 0
	 * supplies the default minutes and an extra entry in remindstringchoice.
	 */
	private ArrayList<DOReminder> firstalldayremind;
	private ArrayList<DOReminder> firstnotalldayremind;
	private AttendeeHelper mAttendeeHelper;

	private TextView repeatend_tv;
	/**
	 * Options handed to every RemindDialog. The list is cleared and rebuilt whenever the all-day
	 * state is applied, so it always matches the current kind of event.
	 */
	private ArrayList<reminditemdao> remindstringchoice = new ArrayList<reminditemdao>();
	/**
	 * Index 0 is unused. Indices 1 to 5 hold the method label and the minutes of the loaded
	 * reminders for slots 1 to 5.
	 */
	private String[] methodshow = { "", "", "", "", "", "" };
	private Integer[] minshow = { 0, 0, 0, 0, 0, 0 };

	private SharedPreferences sp;

	/**
	 * repeatstart is the rule body chosen in the repeat dialog; repeat is repeatstart followed by
	 * repeatend.
	 */
	private String repeat, repeatstart;

	/**
	 * Settings code 1 to 8 for the default length of a new event; adddata shows how many minutes
	 * each code adds.
	 */
	private int defaultduration;
	private String DURATION = "";
	/**
	 * Coordinates kept as strings, set from the location search result or from geocoding. When lat
	 * is non-empty, the save paths store the pair as "lat,lng".
	 */
	private String lat, lng;
	private String[] mMethodArray;

	private Toolbar toolbar;
	private Rfc822Validator mEmailValidator;

	private InviatePeopleDialog dialog,assigndialog;
	private SPHelper spHelper;

	private EventDao eventDao;
	/**
	 * Circle members along with their display colors. userarray holds their names, or their email
	 * when the name is null, with "All" in front when there are at least two members; in that case
	 * a userarray index is one past the matching userDaos index.
	 */
	private ArrayList<UserDao> userDaos;
	private ArrayList<String> userarray = new ArrayList<String>();
	private UserDao userDao;
	/**
	 * Every member ID followed by a space, in userDaos order. When shareemails equals this string
	 * the event is shared with everyone, and the single all-members icon is shown.
	 */
	private String allemails = "";
	/**
	 * Holds either a member ID or the literal ColorForJointEvents. showwhichcolor is the index
	 * into MyApplication.COLOR_RGB_CALEN that is used to tint color_iv.
	 */
	private String showcoloremail = "";
	private int showwhichcolor;
	private int mDateFomat;
	/**
	 * shareUserDaos holds the members currently in the share list and drives the color choice.
	 * authUserDaos and authuserarray feed the notify picker the same way that userDaos and
	 * userarray feed the share picker.
	 */
	private ArrayList<UserDao> shareUserDaos=new ArrayList<UserDao>();
	private ArrayList<UserDao> authUserDaos=new ArrayList<UserDao>();
	private ArrayList<String> authuserarray=new ArrayList<String>();
	/**
	 * IDs the calendar currently shows, read from the calendarshowemail preference and split on
	 * spaces. On save the code checks whether any sharer is among them.
	 */
	private String[] needshowusers;
	private String lastshareemail;
	/**
	 * True under the dark theme; passed to the pickers so that they match it.
	 */
	private boolean isdark;
	private int userjointcolor;
	private String showothercolors;
	/**
	 * 1 when new events should start with the default reminder row visible.
	 */
	private int showalert;
	private int textcolor, texthintcolor;
	
	/**
	 * End part of the rule from the repeat-end dialog, such as an UNTIL or COUNT clause. An empty
	 * string means the series never ends.
	 */
	private String repeatend = "";
	/**
	 * 25dp and 5dp converted to pixels: the size and the right margin of each member icon.
	 */
	private int dip25;
	private int dip5;
	/**
	 * First day of the week from the user settings; the date pickers receive this value plus one.
	 */
	private int firstdayofweek;
	private boolean havepressrepeat = false;
	private boolean havepressrepeatend = false;
	/**
	 * Tells setchooserepeat what kind of text arrives: 1 for a rule body, 2 for the rule end.
	 * Opening the repeat-end dialog sets it to 2.
	 */
	private int choosewhich = 1;

	/**
	 * Toolbar save item. It applies the same logic as the save row in onClick.
	 */
	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (item.getItemId() == R.id.save_rl) {
				// An empty title blocks saving and only shows a toast.
				if (mEventTilte_et.getText().toString().equals("")) {
					Toast.makeText(CircleEvent.this, "Event title is needed.", Toast.LENGTH_SHORT).show();
				} else {
					if (neworupdate == 1) {
						// Events from the device calendar are saved through savelocal; every other
						// event is a circle event.
						if (eventDao.getIslocal() == 1) {
							savelocal(CircleEvent.this);
						} else {
							// Looks for any sharer who is already visible in the calendar filter.
							// String.split drops trailing empty strings, so the trailing space in
							// shareemails does not add an empty ID.
							String[] withoutcuoemail=shareemails.split(" ");
							boolean haswhonotshow=false;
							for (int i = 0; i < withoutcuoemail.length; i++) {
								for (int j = 0; j < needshowusers.length; j++) {
									if(withoutcuoemail[i].equals(needshowusers[j])){
										haswhonotshow=true;
										break;
									}
								}
								if (haswhonotshow) {
									break;
								}
							}
							// None of the sharers is visible, so the color owner's ID is appended
							// to calendarshowemail and the saved event will appear;
							// MyApplication.changeshowwho flags the change. For example,
							// shareemails "u1 u2 " with only "u3" visible gives "u3 u1" when u1
							// owns the color.
							if (!haswhonotshow) {
								String packagename = getPackageName();
								SharedPreferences.Editor saveuserdata = getSharedPreferences(packagename+"_preferences",Context.MODE_PRIVATE).edit();
								// Trimmed first so that appending does not leave a double space
								// when the stored preference ended in a space.
								lastshareemail=lastshareemail.trim();
								lastshareemail=lastshareemail+" "+showcoloremail;
								saveuserdata.putString("calendarshowemail", lastshareemail);
								MyApplication.changeshowwho=true;
								saveuserdata.commit();
							}
							// editsave picks the write path according to savewhich.
							editsave();
						}
					} else {
						// New event: the same visibility check as above, but without the trim, and
						// then newsave inserts the event.
						String[] withoutcuoemail=shareemails.split(" ");
						boolean haswhonotshow=false;
						for (int i = 0; i < withoutcuoemail.length; i++) {
							for (int j = 0; j < needshowusers.length; j++) {
								if(withoutcuoemail[i].equals(needshowusers[j])){
									haswhonotshow=true;
									break;
								}
							}
							if (haswhonotshow) {
								break;
							}
						}
						if (!haswhonotshow) {
							String packagename = getPackageName();
							SharedPreferences.Editor saveuserdata = getSharedPreferences(packagename+"_preferences",Context.MODE_PRIVATE).edit();
							lastshareemail=lastshareemail+" "+showcoloremail;
							saveuserdata.putString("calendarshowemail", lastshareemail);
							MyApplication.changeshowwho=true;
							saveuserdata.commit();
						}
						newsave();
					}
				}
			}
			return true;
		}
	};

	/**
	 * The theme has to be set before setContentView inflates the layout. Each whichtheme value 0
	 * to 3 maps to a light or dark theme according to MyApplication.backtheme. Tablets get a
	 * dialog-when-large variant, and the status bar tint is skipped for them.
	 */
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The tablet check is stored globally in MyApplication.ispad.
		if(DateFormateHelper.isTablet(this)){
			MyApplication.ispad = true;
		}else{
			MyApplication.ispad = false;
		}
		if (MyApplication.backtheme) {
			isdark=true;
			if(!MyApplication.ispad){
				switch (MyApplication.whichtheme){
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
			}else
			{
				switch (MyApplication.whichtheme){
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
			isdark=false;
			if(!MyApplication.ispad){
				switch (MyApplication.whichtheme){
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
			}else
			{
				switch (MyApplication.whichtheme){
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

		// initviews must run before initdata, because initdata, adddata, editdata and setdata all
		// write into the views it finds.
		setContentView(R.layout.circleevent);

		db = new CircleDBHelper(this);
		mCalenHelper = new CalHelper();
		// Icon size and margin in pixels; dip2px explains the rounding.
		dip25 = dip2px(this, (float) 25);
		dip5 = dip2px(this, (float) 5);

		mAttendeeHelper = new AttendeeHelper(this);
		mReminderHelper = new ReminderHelper(this);
		spHelper = SPHelper.getInstance(this);
		// Zone used for timed events. It is read before initdata so that editdata can build its
		// calendars in it.
		timeZone = spHelper.getTimeZone();
		initviews();
		// Tints the event icons to match the theme. The text and hint colors chosen next tell
		// filled labels apart from placeholder labels.
		SetColorUtils setColorUtils = new SetColorUtils();
		setColorUtils.seteventiconcolorfilter(CircleEvent.this);
		if (MyApplication.backtheme) {
			textcolor = getResources().getColor(R.color.blackthemetextcolor);
			texthintcolor = getResources().getColor(R.color.blackgraytext);
		} else {
			textcolor = getResources().getColor(R.color.textcolorblack);
			texthintcolor = getResources().getColor(R.color.signin_user_bg);
		}
		initdata();
	}

	/**
	 * Recreates pickers after rotation. Each picker still showing is dismissed and reopened with
	 * the current start or end and the same tag "1" or "2", so onDateSet can still tell start from
	 * end. The time pickers also get their listener again, because the new instance has none.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!isFinishing()) {
			// dismissAllowingStateLoss avoids an exception when the fragment state has already
			// been saved.
			if (formdatedialog != null && formdatedialog.isVisible()) {
				formdatedialog.dismissAllowingStateLoss();
				formdatedialog = DatePickerDialog.newInstance(CircleEvent.this, mFromGre.get(Calendar.YEAR),
						mFromGre.get(Calendar.MONTH), mFromGre.get(Calendar.DAY_OF_MONTH), false,timeZone,isdark);
				formdatedialog.setFirstDayOfWeek(firstdayofweek+1);
				formdatedialog.setYearRange(1902, 2036);
				formdatedialog.setCloseOnSingleTapDay(false);
				formdatedialog.show(getFragmentManager(), "1");
			}
			if (todatedialog != null && todatedialog.isVisible()) {
				todatedialog.dismissAllowingStateLoss();
				todatedialog = DatePickerDialog.newInstance(CircleEvent.this, mToGre.get(Calendar.YEAR),
						mToGre.get(Calendar.MONTH), mToGre.get(Calendar.DAY_OF_MONTH),timeZone,isdark);
				todatedialog.setFirstDayOfWeek(firstdayofweek+1);
				todatedialog.setYearRange(1902, 2036);
				todatedialog.setCloseOnSingleTapDay(false);
				todatedialog.show(getFragmentManager(), "2");
			}
			if (formtimedialog != null && formtimedialog.isVisible()) {
				formtimedialog.dismissAllowingStateLoss();
				formtimedialog = TimePickerDialog.newInstance(CircleEvent.this, mFromGre.get(Calendar.HOUR_OF_DAY),
						mFromGre.get(Calendar.MINUTE), MyApplication.syshour,isdark);
				formtimedialog.setCloseOnSingleTapMinute(false);
				formtimedialog.show(getFragmentManager(), "1");
				// Same start-time handling as the from_time click in onClick.
				formtimedialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
						mFromGre.set(Calendar.HOUR_OF_DAY, hourOfDay);
						mFromGre.set(Calendar.MINUTE, minute);
						mToGre = (GregorianCalendar) mFromGre.clone();
						if (neworupdate == 1) {
							mToGre.add(Calendar.MINUTE, (int) eventdurationminute);
						} else {
							switch (defaultduration) {
							case 1:
								mToGre.add(Calendar.MINUTE, 5);
								break;
							case 2:
								mToGre.add(Calendar.MINUTE, 15);
								break;
							case 3:
								mToGre.add(Calendar.MINUTE, 30);
								break;
							case 4:
								mToGre.add(Calendar.MINUTE, 45);
								break;
							case 5:
								mToGre.add(Calendar.MINUTE, 60);
								break;
							case 6:
								mToGre.add(Calendar.MINUTE, 120 - 30);
								break;
							case 7:
								mToGre.add(Calendar.MINUTE, 120);
								break;
							case 8:
								mToGre.add(Calendar.DAY_OF_YEAR, 1);
								break;
							}
						}
						mToDate_tv.setText(DateFormateHelper.NewEventDate2Show(CircleEvent.this,
								mToGre.get(Calendar.DAY_OF_WEEK), mToGre.get(Calendar.YEAR), mToGre.get(Calendar.MONTH),
								mToGre.get(Calendar.DAY_OF_MONTH),mDateFomat));

						mFromDate_tv.setText(DateFormateHelper.NewEventDate2Show(CircleEvent.this,
								mFromGre.get(Calendar.DAY_OF_WEEK), mFromGre.get(Calendar.YEAR),
								mFromGre.get(Calendar.MONTH), mFromGre.get(Calendar.DAY_OF_MONTH),mDateFomat));
						mToTime_tv.setText(DateFormateHelper.getFormatTime(mToGre.get(Calendar.HOUR_OF_DAY),
								mToGre.get(Calendar.MINUTE)));
						mFromTime_tv.setText(DateFormateHelper.getFormatTime(hourOfDay, minute));
					}
				});

			}
			if (totimedialog != null && totimedialog.isVisible()) {
				totimedialog.dismissAllowingStateLoss();
				totimedialog = TimePickerDialog.newInstance(CircleEvent.this, mToGre.get(Calendar.HOUR_OF_DAY),
						mToGre.get(Calendar.MINUTE), MyApplication.syshour,isdark);
				totimedialog.setCloseOnSingleTapMinute(false);
				totimedialog.show(getFragmentManager(), "2");
				// Same end-time handling as the to_time click in onClick.
				totimedialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
						mToGre.set(Calendar.HOUR_OF_DAY, hourOfDay);
						mToGre.set(Calendar.MINUTE, minute);
						if (mToGre.before(mFromGre)) {
							mFromGre = (GregorianCalendar) mToGre.clone();
						}
						mFromDate_tv.setText(DateFormateHelper.NewEventDate2Show(CircleEvent.this,
								mFromGre.get(Calendar.DAY_OF_WEEK), mFromGre.get(Calendar.YEAR),
								mFromGre.get(Calendar.MONTH), mFromGre.get(Calendar.DAY_OF_MONTH),mDateFomat));
						mFromTime_tv.setText(DateFormateHelper.getFormatTime(mFromGre.get(Calendar.HOUR_OF_DAY),
								mFromGre.get(Calendar.MINUTE)));
						mToTime_tv.setText(DateFormateHelper.getFormatTime(hourOfDay, minute));
					}
				});
			}
		}
	}
	
	/**
	 * Finds every view and wires it up: clicks go to onClick, the all-day box to onCheckedChanged
	 * and the toolbar menu to onMenuItemClick. The navigation icon cancels by finishing.
	 */
	private void initviews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.inflateMenu(R.menu.circleeventmenu);
		toolbar.setOnMenuItemClickListener(onMenuItemClick);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobcancelback));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		mAttendeesList = (MultiAutoCompleteTextView) findViewById(R.id.invite_people);
		share_lin = (LinearLayout) findViewById(R.id.share_lin);
		calendar_rl = (RelativeLayout) findViewById(R.id.caledar_rl);
		title_tv = (TextView) findViewById(R.id.dayfragment_event_tt_tv);
		title_bar_rl = (RelativeLayout) findViewById(R.id.title_bar_rl);
		save_tv = (TextView) findViewById(R.id.dayfragment_event_save_tv);
		color_lin = (LinearLayout) findViewById(R.id.color_lin);
		color_rl = (RelativeLayout) findViewById(R.id.color_rl);
		color_iv = (ImageView) findViewById(R.id.color_iv);
		mEventTilte_et = (EditText) findViewById(R.id.EventTitle_et);
		meventlocation_et = (TextView) findViewById(R.id.Eventlocation_et);
		mEventDescription_et = (EditText) findViewById(R.id.Description_et);

		mFromDate_tv = (TextView) findViewById(R.id.from_date);
		mToDate_tv = (TextView) findViewById(R.id.to_date);
		mFromTime_tv = (TextView) findViewById(R.id.from_time);
		mToTime_tv = (TextView) findViewById(R.id.to_time);

		mCheckBox = (CheckBox) findViewById(R.id.all_day_checkBox);
		mRepeat_tv = (TextView) findViewById(R.id.repeat_btn);
		repeatend_tv = (TextView) findViewById(R.id.repeatend_tv);

		remindone = (TextView) findViewById(R.id.remindone);
		remindtwo = (TextView) findViewById(R.id.remindtwo);
		addremind = (TextView) findViewById(R.id.addnewremind);
		remindthree = (TextView) findViewById(R.id.remindthree);
		remindfour = (TextView) findViewById(R.id.remindfour);
		remindfive = (TextView) findViewById(R.id.remindfive);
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

		event_cancel = (RelativeLayout) findViewById(R.id.dayfragment_event_cancel_rl);
		event_save = (RelativeLayout) findViewById(R.id.dayfragment_event_save_rl);

		calendar_tv = (TextView) findViewById(R.id.calendar_tv);
		assign_rl = (RelativeLayout) findViewById(R.id.assign_rl);
		assign_tv = (TextView) findViewById(R.id.assign_tv);
		assign_tv.setOnClickListener(this);
		color_lin.setOnClickListener(this);
		meventlocation_et.setOnClickListener(this);
		calendar_tv.setOnClickListener(this);
		mCheckBox.setOnCheckedChangeListener(this);

		remindone.setOnClickListener(this);
		remindthree.setOnClickListener(this);
		remindtwo.setOnClickListener(this);
		remindfour.setOnClickListener(this);
		remindfive.setOnClickListener(this);
		remove_rl1.setOnClickListener(this);
		remove_rl2.setOnClickListener(this);
		remove_rl3.setOnClickListener(this);
		remove_rl4.setOnClickListener(this);
		remove_rl5.setOnClickListener(this);
		addremind.setOnClickListener(this);
		mRepeat_tv.setOnClickListener(this);
		repeatend_tv.setOnClickListener(this);
		event_cancel.setOnClickListener(this);
		event_save.setOnClickListener(this);
		share_lin.setOnClickListener(this);
		mFromDate_tv.setOnClickListener(this);
		mFromTime_tv.setOnClickListener(this);
		mToDate_tv.setOnClickListener(this);
		mToTime_tv.setOnClickListener(this);
	}
	
	/**
	 * Loads the signed-in user and circle data, then fills the fields for a new or edited event.
	 * The order matters: userDaos, allemails and needshowusers must be ready before adddata or
	 * editdata runs, and setdata must come last because it reads mFromGre, isallday and eventDao.
	 */
	private void initdata() {
		SharedPreferences sp = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		// The userID preference must name a user known to CircleDBHelper, because userDao is
		// dereferenced right away.
		String accountname = sp.getString("userID", "");
		lastshareemail=sp.getString("calendarshowemail", "");
		userDao = db.getuserbyuserID(accountname);
		userjointcolor=userDao.getJointColor();
		showothercolors=userDao.getOtherusercolors();
		firstdayofweek=userDao.getFirstDayofWeek();
		userDaos = db.getuserbycircleidandsetcolor(userDao.getCircleID(),showothercolors,accountname);
		authUserDaos=db.getauthuserbycircleid(userDao.getCircleID());
		// "All" is added only when there are at least two entries, so a one-member circle offers
		// just that member.
		if(userDaos.size()>1){
			userarray.add("All");
		}
		if(authUserDaos.size()>1){
			authuserarray.add("All");
		}
		// A member with no name is shown by email.
		for (int i = 0; i < authUserDaos.size(); i++) {
			if (authUserDaos.get(i).getUserName()==null) {
				authuserarray.add(authUserDaos.get(i).getUserEmail());
			} else {
				authuserarray.add(authUserDaos.get(i).getUserName());
			}
		}
		for (int i = 0; i < userDaos.size(); i++) {
			
				if (userDaos.get(i).getUserName()==null) {
					userarray.add(userDaos.get(i).getUserEmail());
				} else {
					userarray.add(userDaos.get(i).getUserName());
				}
			
			// Builds allemails as "id1 id2 ... " with a trailing space, the format that
			// shareemails is later compared against.
			allemails = allemails + userDaos.get(i).getUserID() + " ";
			
		}
		// With no saved filter, every member counts as visible.
		if(lastshareemail==null||lastshareemail.equals("")){
	    	lastshareemail=allemails;
	    }
		

		needshowusers=lastshareemail.split(" ");
		defaultduration = userDao.getDefaultDuration();
		showalert=userDao.getIsshowalert();
		mDateFomat=DateFormateHelper.findDateFormatBySettings(this);
		// The launching intent must carry extras including neworupdate. Edits also need eventdao
		// and savewhich; new events need calendar and may carry allday.
		Bundle b = getIntent().getExtras();

		neworupdate = b.getInt("neworupdate");
		if (neworupdate == 1) {
			title_tv.setText(R.string.editevent);
			toolbar.setTitle(getResources().getString(R.string.editevent));
			editdata();
		} else {
			adddata();
			title_tv.setText(R.string.addevent);
			toolbar.setTitle(getResources().getString(R.string.addevent));
		}
		setdata();
	}
	
	/**
	 * Sets up a new event. The start comes from the calendar extra and the end from the default
	 * duration; the default share and notify lists come from SPHelper, filtered to current
	 * members.
	 */
	private void adddata() {
		isallday = getIntent().getIntExtra("allday", 0);
		mFromGre = (GregorianCalendar) getIntent().getSerializableExtra("calendar");
		mToGre = (GregorianCalendar) mFromGre.clone();
		// Default duration codes: 1 adds 5 minutes, 2 adds 15, 3 adds 30, 4 adds 45, 5 adds 60, 6
		// adds 90 (120 - 30), 7 adds 120 and 8 adds one day. Any other code leaves the end equal
		// to the start. For example, a 09:00 start with code 3 ends at 09:30.
		switch (defaultduration) {
		case 1:
			mToGre.add(Calendar.MINUTE, 5);
			break;
		case 2:
			mToGre.add(Calendar.MINUTE, 15);
			break;
		case 3:
			mToGre.add(Calendar.MINUTE, 30);
			break;
		case 4:
			mToGre.add(Calendar.MINUTE, 45);
			break;
		case 5:
			mToGre.add(Calendar.MINUTE, 60);
			break;
		case 6:
			mToGre.add(Calendar.MINUTE, 120 - 30);
			break;
		case 7:
			mToGre.add(Calendar.MINUTE, 120);
			break;
		case 8:
			mToGre.add(Calendar.DAY_OF_YEAR, 1);
			break;
		}

		mRepeat_tv.setText("one time event");
		repeatend_tv.setVisibility(View.GONE);
		
		// Default notify IDs that are no longer circle members are dropped. With defaults "a b z"
		// and members a, b and c, assignemails becomes "a b ".
		String defaultnotifymembers=spHelper.getDefaultNotifyMembers();
		if (!defaultnotifymembers.equals("")) {
			String[] defaultnotifymemberarrya=defaultnotifymembers.split(" ");
			String realnotifyemail="";
			for (int i = 0; i < defaultnotifymemberarrya.length; i++) {
				boolean isnotifyinall=true;
				for (int j = 0; j < userDaos.size(); j++) {
					if(defaultnotifymemberarrya[i].equals(userDaos.get(j).getUserID())){
						isnotifyinall=false;
						break;
					}
				}
				if (!isnotifyinall) {
					// getuser returns the member whose ID equals the argument, so this appends the
					// same ID that was just matched.
					realnotifyemail=realnotifyemail+ getuser(defaultnotifymemberarrya[i]).getUserID() +" ";
				}
			}
			assignemails=realnotifyemail;
		}
		// Starts by sharing with every member, in the same order and with the same trailing space
		// as allemails.
		String defaultwhomembers=spHelper.getDefaultWhoMembers();
		for (int i = 0; i < userDaos.size(); i++) {
			shareemails=shareemails+userDaos.get(i).getUserID() + " ";
		}
		// A stored list other than empty or "all" narrows sharing to the listed IDs that are still
		// in the circle. If none remain, sharing falls back to everyone.
		if ((!defaultwhomembers.equals(""))&&(!defaultwhomembers.equals("all"))) {
			String[] defaultwhomemberarrya=defaultwhomembers.split(" ");
			String realwhoemail="";
			for (int i = 0; i < defaultwhomemberarrya.length; i++) {
				boolean iswhoinall=true;
				for (int j = 0; j < userDaos.size(); j++) {
					if(defaultwhomemberarrya[i].equals(userDaos.get(j).getUserID())){
						iswhoinall=false;
						break;
					}
				}
				if (!iswhoinall) {
					realwhoemail=realwhoemail+ getuser(defaultwhomemberarrya[i]).getUserID() +" ";
				}
			}
			if(realwhoemail.equals("")){
				shareemails=allemails;
			}else {
				shareemails=realwhoemail;
			}
		} 
	}

	/**
	 * Loads an existing event from the eventdao extra into the fields and labels. For all-day
	 * events the calendars switch to UTC before the times are set, so a stored UTC midnight reads
	 * as the intended date.
	 */
	private void editdata() {
		eventDao = (EventDao) getIntent().getSerializableExtra("eventdao");
		savewhich = getIntent().getIntExtra("savewhich", 0);
		
		// Editing only this occurrence turns it into a standalone event, so its rule is shown and
		// saved as one time event.
		if (savewhich == 2) {
			eventDao.setRepeat("one time event");
		}
		isallday = eventDao.getRepeatIsAllDay();
		mFromGre = new GregorianCalendar(timeZone);
		mToGre = new GregorianCalendar(timeZone);
		firstgc = new GregorianCalendar(timeZone);
		
		editlocalorcircle = eventDao.getIslocal();
		shareemails = eventDao.getWhoMembers();
		assignemails = eventDao.getNotifyMembers();
		// A trailing space is added so that the lists have the same "id " shape as allemails and
		// the picker output.
		if (shareemails == null) {
			shareemails = "";
		}else {
			shareemails = shareemails + " ";
		}
		if (assignemails == null) {
			assignemails = "";
		}else {
			assignemails = assignemails + " ";
		}

		if (isallday==1) {
			mFromGre.setTimeZone(TimeZone.getTimeZone("UTC"));
			mToGre.setTimeZone(TimeZone.getTimeZone("UTC"));
			firstgc.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		mFromGre.setTimeInMillis(eventDao.getRepeatStartTime());
		mToGre.setTimeInMillis(eventDao.getRepeatEndTime());
		
		// Loaded length in whole minutes, rounded down; for example, 10:00 to 11:30 gives 90.
		eventdurationminute = (mToGre.getTimeInMillis() - mFromGre.getTimeInMillis()) / 1000 / 60;
		// An all-day end is cut to midnight of its day, so the labels show the end date without a
		// time.
		if (isallday == 1) {
			mToGre.set(Calendar.HOUR_OF_DAY, 0);
			mToGre.set(Calendar.HOUR, 0);
			mToGre.set(Calendar.MINUTE, 0);
			mToGre.set(Calendar.SECOND, 0);
			mToGre.set(Calendar.MILLISECOND, 0);
		}
		// Snapshot of the loaded occurrence's start, which the save paths compare against later
		// edits.
		firstgc = (GregorianCalendar) mFromGre.clone();

		mEventTilte_et.setText(eventDao.getTitle());
		mEventTilte_et.setSelection(eventDao.getTitle().length());
		mEventDescription_et.setText(eventDao.getContent());
		meventlocation_et.setText(eventDao.getWhere());

		// A null rule is shown as one time event. For a real rule, the repeat-end label is
		// prepared but stays hidden.
		repeat = eventDao.getRepeat();
		if (repeat != null) {
			if (repeat.equals("one time event")) {
				mRepeat_tv.setText("one time event");
				repeatend_tv.setVisibility(View.GONE);
			} else {
				repeatstart=repeat;
				mRepeat_tv.setText(EditEventHelper.getRRule2Show(repeat, mFromGre));
				setrepeatendtv();
				repeatend_tv.setVisibility(View.GONE);
			}
		} else {
			mRepeat_tv.setText("one time event");
			repeatend_tv.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Focuses the title, sets the all-day box and fills the date and time labels. It then sets up
	 * the reminder, sharing and color sections, which differ for device-calendar events and circle
	 * events.
	 */
	private void setdata() {
		mEventTilte_et.requestFocus();
		// After 200 ms, on a java.util.Timer thread, the keyboard is hidden when editing and shown
		// for the title when adding.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				if (neworupdate==1) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEventTilte_et.getWindowToken(), 0);
				} else {
					
	                InputMethodManager inputManager = (InputMethodManager) mEventTilte_et.getContext().getSystemService(  
	                         Context.INPUT_METHOD_SERVICE);  
	                inputManager.showSoftInput(mEventTilte_et, 0);  
				}
                
			}
		}, 200);
		
		// setChecked calls onCheckedChanged when it changes the box's state, which resets the
		// reminder rows and options. The reminder setup further down runs after it and decides the
		// final state.
		if (isallday==1) {
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setChecked(false);
		}

		mFromTime_tv
				.setText(DateFormateHelper.getFormatTime(mFromGre.get(Calendar.HOUR_OF_DAY), mFromGre.get(Calendar.MINUTE)));
		mToTime_tv.setText(DateFormateHelper.getFormatTime(mToGre.get(Calendar.HOUR_OF_DAY), mToGre.get(Calendar.MINUTE)));
		mFromDate_tv.setText(DateFormateHelper.NewEventDate2Show(CircleEvent.this, mFromGre.get(Calendar.DAY_OF_WEEK),
				mFromGre.get(Calendar.YEAR), mFromGre.get(Calendar.MONTH), mFromGre.get(Calendar.DAY_OF_MONTH),mDateFomat));

		mToDate_tv.setText(DateFormateHelper.NewEventDate2Show(CircleEvent.this, mToGre.get(Calendar.DAY_OF_WEEK),
				mToGre.get(Calendar.YEAR), mToGre.get(Calendar.MONTH), mToGre.get(Calendar.DAY_OF_MONTH),mDateFomat));

		mMethodArray = CircleEvent.this.getResources().getStringArray(R.array.reminder_method_labels);
		firstalldayremind = mReminderHelper.setcircleremind(1, userDao);
		firstnotalldayremind = mReminderHelper.setcircleremind(0, userDao);
		// Default reminder minutes: the user's first default for this kind of event, or 1440 (one
		// day) for all-day and 15 for timed events when there is none.
		Integer defaultremind = 0;
		if (isallday == 1) {
			if (firstalldayremind != null && firstalldayremind.size() > 0) {
				defaultremind = firstalldayremind.get(0).getMinutes();
			} else {
				defaultremind = 1440;
			}
		} else {
			if (firstnotalldayremind != null && firstnotalldayremind.size() > 0) {
				defaultremind = firstnotalldayremind.get(0).getMinutes();
			} else {
				defaultremind = 15;
			}
		}

		// Device-calendar event: reminders and attendees come from the provider by local_id. The
		// color row is hidden, and the attendee list and calendar name are shown instead of the
		// member rows.
		if (editlocalorcircle == 1) {
			color_rl.setVisibility(View.GONE);
			// The validator is created only on this branch. saveAttendee relies on it and is
			// reached only through savelocal.
			mEmailValidator = new Rfc822Validator(null);
			mReminderList = mReminderHelper.getAllReminder(eventDao.getLocal_id());
			mAttendeeList = mAttendeeHelper.getAllAttendee(eventDao.getLocal_id());
			sp = CircleEvent.this.getSharedPreferences(CircleEvent.this.getPackageName() + "_preferences",
					Context.MODE_MULTI_PROCESS);
			// Contact suggestions need READ_CONTACTS. Without the permission, focusing the
			// attendee field asks for it with request code 2, and mPermissionGrant sets up the
			// suggestions once it is granted.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				mAttendeesList.setTokenizer(new Rfc822Tokenizer());
				initMultiAutoCompleteTextView((RecipientEditTextView) mAttendeesList);
			}
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				mAttendeesList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							PermissionUtils.requestPermission(CircleEvent.this, 2, mPermissionGrant);
						}
					}
				});
			}

			if (mAttendeeList != null && !mAttendeeList.isEmpty()) {
				updateAttendees(mAttendeeList);
			}
			mAttendeesList.setVisibility(View.VISIBLE);
			share_lin.setVisibility(View.GONE);
			assign_rl.setVisibility(View.GONE);
			calendar_rl.setVisibility(View.VISIBLE);
			calendar_tv.setText(eventDao.getCalendar_name());
			
			// Shows as many reminder rows as there are stored reminders; the add row disappears
			// once there are five.
			EditEventHelper.getnewReminderView(mReminderList.size(), remind_rl1, remind_rl2, remind_rl3, remind_rl4,remind_rl5, neworupdate);
			if (mReminderList.size() >= 5) {
				addremind.setVisibility(View.GONE);
			} else{
				addremind.setVisibility(View.VISIBLE);
			}
			editnewinitReminder(mReminderList, defaultremind);

		} else {
			// Circle event: the member icons, notify row and color row are shown and the attendee
			// field is hidden.
			color_rl.setVisibility(View.VISIBLE);
			assign_rl.setVisibility(View.VISIBLE);
			share_lin.removeAllViews();
			mAttendeesList.setVisibility(View.GONE);
			share_lin.setVisibility(View.VISIBLE);
			calendar_rl.setVisibility(View.GONE);
			// Builds the notify label from member names; IDs that no longer match a member are
			// skipped.
			String assignemail = "";
			if ((assignemails != null) && (!assignemails.equals("")) && (!assignemails.equals(" "))) {
				String[] Ae = assignemails.split(" ");

				for (int i = 0; i < Ae.length; i++) {
					UserDao userdao = getuser(Ae[i]);
					if (userdao != null) {
						if (i != Ae.length - 1) {
							assignemail = assignemail + userdao.getUserName() + ", ";
						} else {
							assignemail = assignemail + userdao.getUserName();
						}
					}

				}

			}

			if (assignemail.equals("")) {
				assign_tv.setText(R.string.notifywho);
				assign_tv.setTextColor(texthintcolor);
			} else {
				// Skipping a final ID leaves a trailing ", ". For example, "a b x " with x unknown
				// gives "Ann, Bob, ", which is trimmed here to "Ann, Bob".
				if ((assignemail.length() >= 2)
						&& (assignemail.substring(assignemail.length() - 2, assignemail.length()).equals(", "))) {
					assignemail = assignemail.substring(0, assignemail.length() - 2);
				}
				assign_tv.setText(assignemail);
				assign_tv.setTextColor(textcolor);
			}
			assignstring = assignemail;

			// Shared with everyone: a single all-members icon is shown, and every member counts as
			// a sharer for the color choice.
			if (allemails.equals(shareemails)) {
				MyUserIcon myUserIcon = new MyUserIcon(this);
				myUserIcon.setinfo(null, 5, true);
				LinearLayout.LayoutParams layoutParamss = new LinearLayout.LayoutParams(dip25,
						dip25);
				layoutParamss.setMargins(0, 0, dip5, 0);
				myUserIcon.setLayoutParams(layoutParamss);
				share_lin.addView(myUserIcon);
				shareUserDaos=(ArrayList<UserDao>) userDaos.clone();
			} else {
				// Otherwise the list is filtered to current members and shareemails is rebuilt in
				// the same "id " form. One icon per sharer is shown, as far as space allows.
				shareUserDaos.clear();
				if (!shareemails.equals("")){
					// Icons fit into the screen width minus 85dp, at 30dp each. At 1080 px and
					// density 3 that is (1080 - 255) / 90 = 9 icons, so with 12 sharers 9 icons
					// are shown followed by "+3".
					float w = getWindowManager().getDefaultDisplay().getWidth();
					int picwidth = (int) (w - dip2px(this, (float) 85));
					int shownum = picwidth / dip2px(this, (float) 30);
					if (shareemails!=null && !shareemails.equals("")) {
						String allshareusers[]=shareemails.split(" ");
						shareemails="";
						for (int i = 0; i < allshareusers.length; i++) {
							boolean isin=true;
							for (int j = 0; j < userDaos.size(); j++) {
								if (allshareusers[i].equals(userDaos.get(j).getUserID())) {
									isin=false;
									break;
								}
							}
							if (!isin) {
								UserDao markUserDao=getuser(allshareusers[i]);
								shareUserDaos.add(markUserDao);
								shareemails=shareemails+allshareusers[i]+" ";
							}
						}
					}

					if ((shareemails!=null)&&(!shareemails.equals(""))) {
						String[] shareemail = shareemails.split(" ");
						if (shareemail.length <= shownum) {
							shownum = shareemail.length;
						}

						for (int i = 0; i < shownum; i++) {
							MyUserIcon myUserIcon = new MyUserIcon(this);
							UserDao userdao = getuser(shareemail[i]);
							// A round photo is used when the member has one; otherwise MyUserIcon
							// draws the icon from the member's info.
							Bitmap bitmap = BitmapHelper.toRoundBitmap(userdao.getUserIcon(), true);
							if (bitmap != null) {
								myUserIcon.setImageBitmap(bitmap);
							} else {
								myUserIcon.setinfo(userdao, 5, false);
							}

							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip25,
									dip25);
							layoutParams.setMargins(0, 0, dip5, 0);
							myUserIcon.setLayoutParams(layoutParams);
							share_lin.addView(myUserIcon);
						}
						if (shareemail.length > shownum) {
							TextView moretext = new TextView(CircleEvent.this);
							moretext.setPadding(0, 0, 0, dip5);
							moretext.setText(" " + "+" + (shareemail.length - shownum));
							share_lin.addView(moretext);
						}
					}
				}
				
				// Filtering may leave exactly every member, in which case the icons are replaced
				// by the single all-members icon.
				if (shareemails.equals(allemails)) {
					share_lin.removeAllViews();
					MyUserIcon myUserIcon = new MyUserIcon(this);
					myUserIcon.setinfo(null, 5, true);
					LinearLayout.LayoutParams layoutParamss = new LinearLayout.LayoutParams(dip25,
							dip25);
					layoutParamss.setMargins(0, 0, dip5, 0);
					myUserIcon.setLayoutParams(layoutParamss);
					share_lin.addView(myUserIcon);
				}
			}
			// Chooses the color. When editing, the saved choice is kept if it is
			// ColorForJointEvents or a member found in allemails. If the saved member is no longer
			// a sharer, it falls back to the current user when they are sharing, otherwise to the
			// first sharer. New events use the joint color for two or more sharers and the
			// sharer's own color for one.
			if (shareUserDaos != null&&shareUserDaos.size()>0) {

				if (neworupdate == 1) {
					showcoloremail = eventDao.getShowcolor();
					if (showcoloremail==null) {
						showcoloremail="";
					}
					// contains is a substring test on the space-separated list, so any ID that
					// appears inside allemails passes.
					if (allemails!=null&&(!allemails.contains(showcoloremail))
							&&(!showcoloremail.equals("ColorForJointEvents"))) {
						showcoloremail="";
					}
					if (showcoloremail != null && !showcoloremail.equals("")) {
						if (showcoloremail.equals("ColorForJointEvents")) {
							showwhichcolor = userjointcolor;
						} else {
							if (shareemails.contains(showcoloremail)) {
								for (int i = 0; i < shareUserDaos.size(); i++) {
									if (showcoloremail.equals(shareUserDaos.get(i).getUserID())) {
										showwhichcolor=shareUserDaos.get(i).getSetedshowcolor();
										break;
									}
								}
							} else {
								if (shareemails.contains(userDao.getUserID())) {
									showcoloremail = userDao.getUserID();
									showwhichcolor = userDao.getUserownercolor();
								} else {
									showcoloremail = shareUserDaos.get(0).getUserID();
									showwhichcolor=shareUserDaos.get(0).getSetedshowcolor();
								}
							}
						}
					} else {
						if (shareemails.contains(userDao.getUserID())) {
							showcoloremail = userDao.getUserID();
							showwhichcolor = userDao.getUserownercolor();
						} else {
							showcoloremail = shareUserDaos.get(0).getUserID();
							showwhichcolor=shareUserDaos.get(0).getSetedshowcolor();
						}
					}
				} else {
					if (shareUserDaos.size() > 1) {
						showcoloremail = "ColorForJointEvents";
						showwhichcolor = userjointcolor;
					} else {
						showcoloremail = shareUserDaos.get(0).getUserID();
						showwhichcolor=shareUserDaos.get(0).getSetedshowcolor();
					}
				}
			} else {
				// No sharers. An edit keeps the joint color if that was saved, otherwise uses the
				// user's own color, and clears a saved member who is no longer in the circle. A
				// new event keeps the initial showwhichcolor of 0.
				if (neworupdate == 1) {
					showcoloremail = eventDao.getShowcolor();
					if (showcoloremail==null) {
						showcoloremail="";
					}
					if (showcoloremail.equals("ColorForJointEvents")) {
						showwhichcolor = userjointcolor;
					}else{
						showcoloremail = eventDao.getShowcolor();
						showwhichcolor = userDao.getUserownercolor();
					}
					if(showcoloremail==null){
						showcoloremail="";
					}
					if (allemails!=null&&(!allemails.contains(showcoloremail))) {
						showcoloremail="";
					}
				} 
			}
			// showwhichcolor must be a valid index into MyApplication.COLOR_RGB_CALEN.
			color_iv.setColorFilter(MyApplication.COLOR_RGB_CALEN[showwhichcolor]);
			// Edits load the event's own reminders. New events start with the user's defaults only
			// when showalert is 1, and with no reminders otherwise.
			if (neworupdate == 1) {
				mReminderList =mReminderHelper.getcircleremind(eventDao);
				
			} else {
				if(showalert==1){
					if(isallday==1){
						mReminderList =firstalldayremind;
					}else{
						mReminderList =firstnotalldayremind;
					}
				}else{
					mReminderList=new ArrayList<DOReminder>();
				}
				
			}
			if (mReminderList.size() >= 5) {
				addremind.setVisibility(View.GONE);
			} else {
				addremind.setVisibility(View.VISIBLE);
			}
			EditEventHelper.getnewReminderView(mReminderList.size(), remind_rl1, remind_rl2, remind_rl3, remind_rl4, remind_rl5, neworupdate);
			editnewinitReminder(mReminderList, defaultremind);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Handles every clickable view wired in initviews. The dialogs it opens report back through
	 * this activity's callback interfaces.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The location search result comes back to onActivityResult with request code 1.
			case R.id.Eventlocation_et:
				Intent Location_intent = new Intent();
				Location_intent.setClass(this, LocationSearchActivity.class);
				startActivityForResult(Location_intent, 1);
				break;
			// Reveals a hidden reminder row and opens its dialog. The first five checks cover the
			// case where four rows are already showing: the missing row is revealed and the add
			// row hidden, since that makes five. Otherwise rows fill in the order 1, 2, 3, 4; for
			// example, with rows 1 and 2 showing, row 3 is revealed.
			case R.id.addnewremind:
				RemindDialog mRemindDialogFragment;
				if (remind_rl1.isShown()&&remind_rl2.isShown()&&remind_rl3.isShown()&&remind_rl4.isShown()) {
					remind_rl5.setVisibility(View.VISIBLE);
					addremind.setVisibility(View.GONE);
					mRemindDialogFragment = new RemindDialog(CircleEvent.this, remindstringchoice,
							remindfive.getText().toString(), remind_rl5, remindfive, addremind, 5, remindstringchoice,
							isallday);
					whichremind = 5;
				}else if (remind_rl1.isShown()&&remind_rl2.isShown()&&remind_rl3.isShown()&&remind_rl5.isShown()) {
					remind_rl4.setVisibility(View.VISIBLE);
					addremind.setVisibility(View.GONE);
					mRemindDialogFragment = new RemindDialog(CircleEvent.this, remindstringchoice,
							remindfour.getText().toString(), remind_rl4, remindfour, addremind, 4, remindstringchoice,
							isallday);
					whichremind = 4;
				}else if (remind_rl1.isShown()&&remind_rl2.isShown()&&remind_rl4.isShown()&&remind_rl5.isShown()) {
					remind_rl3.setVisibility(View.VISIBLE);
					addremind.setVisibility(View.GONE);
					mRemindDialogFragment = new RemindDialog(CircleEvent.this, remindstringchoice,
							remindthree.getText().toString(), remind_rl3, remindthree, addremind, 3, remindstringchoice,
							isallday);
					whichremind = 3;
				}else if (remind_rl1.isShown()&&remind_rl3.isShown()&&remind_rl4.isShown()&&remind_rl5.isShown()) {
					remind_rl2.setVisibility(View.VISIBLE);
					addremind.setVisibility(View.GONE);
					mRemindDialogFragment = new RemindDialog(CircleEvent.this, remindstringchoice,
							remindtwo.getText().toString(), remind_rl2, remindtwo, addremind, 2, remindstringchoice,
							isallday);
					whichremind = 2;
				}
				else if (remind_rl2.isShown()&&remind_rl3.isShown()&&remind_rl4.isShown()&&remind_rl5.isShown()) {
					remind_rl1.setVisibility(View.VISIBLE);
					addremind.setVisibility(View.GONE);
					mRemindDialogFragment = new RemindDialog(CircleEvent.this, remindstringchoice,
							remindone.getText().toString(), remind_rl1, remindone, addremind, 1, remindstringchoice,
							isallday);
					whichremind = 1;
				}else if (remind_rl1.isShown()&&remind_rl2.isShown()&&remind_rl3.isShown()) {
					remind_rl4.setVisibility(View.VISIBLE);
					mRemindDialogFragment = new RemindDialog(CircleEvent.this, remindstringchoice,
							remindfour.getText().toString(), remind_rl4, remindfour, addremind, 4, remindstringchoice,
							isallday);
					whichremind = 4;
				}  else if (remind_rl1.isShown()&&remind_rl2.isShown()) {
					remind_rl3.setVisibility(View.VISIBLE);
					mRemindDialogFragment = new RemindDialog(CircleEvent.this, remindstringchoice,
							remindthree.getText().toString(), remind_rl3, remindthree, addremind, 3, remindstringchoice,
							isallday);
					whichremind = 3;
				} else if (remind_rl1.isShown()) {
					remind_rl2.setVisibility(View.VISIBLE);
					mRemindDialogFragment = new RemindDialog(CircleEvent.this, remindstringchoice,
							remindtwo.getText().toString(), remind_rl2, remindtwo, addremind, 2, remindstringchoice,
							isallday);
					whichremind = 2;
				} else {
					remind_rl1.setVisibility(View.VISIBLE);
					mRemindDialogFragment = new RemindDialog(CircleEvent.this, remindstringchoice,
							remindone.getText().toString(), remind_rl1, remindone, addremind, 1, remindstringchoice,
							isallday);
					whichremind = 1;
				}

				mRemindDialogFragment.show(getFragmentManager(), "");

				break;
			case R.id.assign_tv:
				// Notify picker over authUserDaos; its result comes back through getnotiyemail.
				assigndialog = new InviatePeopleDialog(CircleEvent.this, authUserDaos, assignemails, authuserarray, null, 0,false);
				assigndialog.show(getFragmentManager(), "");
				assigndialog.setnotifyshareemail(CircleEvent.this);
				break;
			case R.id.color_lin:
				// The color dialog opens only when there are sharers, and the joint choice is
				// offered only for two or more.
				if (shareUserDaos!=null&&shareUserDaos.size()>0) {
					boolean isjoint=false;
					if (shareUserDaos.size()>1) {
						isjoint=true;
					}
					ChooseColorDialog mRemindDialogFragment1 = new ChooseColorDialog(CircleEvent.this, shareUserDaos,showcoloremail,showwhichcolor,isjoint,userjointcolor);
					mRemindDialogFragment1.show(getFragmentManager(), "");
					mRemindDialogFragment1.setwhichemail(CircleEvent.this);
				}
				
				break;

			case R.id.dayfragment_event_cancel_rl:
				finish();
				break;
			// Same save logic as onMenuItemClick.
			case R.id.dayfragment_event_save_rl:
				if (mEventTilte_et.getText().toString().equals("")) {
					Toast.makeText(CircleEvent.this, "Event title is needed.", Toast.LENGTH_SHORT).show();

				} else {
					if (neworupdate == 1) {
						if (eventDao.getIslocal() == 1) {
							savelocal(this);
						} else {
							String[] withoutcuoemail=shareemails.split(" ");
							boolean haswhonotshow=false;
							for (int i = 0; i < withoutcuoemail.length; i++) {
								for (int j = 0; j < needshowusers.length; j++) {
									if(withoutcuoemail[i].equals(needshowusers[j])){
										haswhonotshow=true;
										break;
									}
								}
								if (haswhonotshow) {
									break;
								}
							}
							if (!haswhonotshow) {
								String packagename = getPackageName();
					    		SharedPreferences.Editor saveuserdata = getSharedPreferences(packagename+"_preferences",Context.MODE_PRIVATE).edit();
					    		lastshareemail=lastshareemail.trim();
					    		lastshareemail=lastshareemail+" "+showcoloremail;
								saveuserdata.putString("calendarshowemail", lastshareemail);
								MyApplication.changeshowwho=true;
								saveuserdata.commit();
							}
							editsave();
						}
					} else {
						String[] withoutcuoemail=shareemails.split(" ");
						boolean haswhonotshow=false;
						for (int i = 0; i < withoutcuoemail.length; i++) {
							for (int j = 0; j < needshowusers.length; j++) {
								if(withoutcuoemail[i].equals(needshowusers[j])){
									haswhonotshow=true;
									break;
								}
							}
							if (haswhonotshow) {
								break;
							}
						}
						if (!haswhonotshow) {
							String packagename = getPackageName();
				    		SharedPreferences.Editor saveuserdata = getSharedPreferences(packagename+"_preferences",Context.MODE_PRIVATE).edit();
							lastshareemail=lastshareemail+" "+showcoloremail;
							saveuserdata.putString("calendarshowemail", lastshareemail);
							MyApplication.changeshowwho=true;
							saveuserdata.commit();
						}
						newsave();
					}
				}
				break;
			// Start date picker with tag "1"; onDateSet uses the tag to tell the start from the
			// end. Years are limited to 1902 through 2036.
			case R.id.from_date:
				formdatedialog = DatePickerDialog.newInstance(this, mFromGre.get(Calendar.YEAR),
						mFromGre.get(Calendar.MONTH), mFromGre.get(Calendar.DAY_OF_MONTH), false,timeZone,isdark);
				formdatedialog.setFirstDayOfWeek(firstdayofweek+1);
				formdatedialog.setYearRange(1902, 2036);
				formdatedialog.setCloseOnSingleTapDay(false);
				formdatedialog.show(getFragmentManager(), "1");
				break;
			// Start time: sets the start, then puts the end at the start plus the loaded length
			// when editing, or plus the default duration when adding, so the end never falls
			// before the start. For example, a 60-minute event moved to 14:15 ends at 15:15.
			case R.id.from_time:
				formtimedialog = TimePickerDialog.newInstance(CircleEvent.this, mFromGre.get(Calendar.HOUR_OF_DAY),
						mFromGre.get(Calendar.MINUTE), MyApplication.syshour,isdark);
				formtimedialog.setCloseOnSingleTapMinute(false);
				formtimedialog.show(getFragmentManager(), "1");
				formtimedialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
						mFromGre.set(Calendar.HOUR_OF_DAY, hourOfDay);
						mFromGre.set(Calendar.MINUTE, minute);
						mToGre = (GregorianCalendar) mFromGre.clone();
						if (neworupdate == 1) {
							mToGre.add(Calendar.MINUTE, (int) eventdurationminute);
						} else {
							switch (defaultduration) {
							case 1:
								mToGre.add(Calendar.MINUTE, 5);
								break;
							case 2:
								mToGre.add(Calendar.MINUTE, 15);
								break;
							case 3:
								mToGre.add(Calendar.MINUTE, 30);
								break;
							case 4:
								mToGre.add(Calendar.MINUTE, 45);
								break;
							case 5:
								mToGre.add(Calendar.MINUTE, 60);
								break;
							case 6:
								mToGre.add(Calendar.MINUTE, 120 - 30);
								break;
							case 7:
								mToGre.add(Calendar.MINUTE, 120);
								break;
							case 8:
								mToGre.add(Calendar.DAY_OF_YEAR, 1);
								break;
							}
						}
						mToDate_tv.setText(DateFormateHelper.NewEventDate2Show(CircleEvent.this,
								mToGre.get(Calendar.DAY_OF_WEEK), mToGre.get(Calendar.YEAR), mToGre.get(Calendar.MONTH),
								mToGre.get(Calendar.DAY_OF_MONTH),mDateFomat));

						mFromDate_tv.setText(DateFormateHelper.NewEventDate2Show(CircleEvent.this,
								mFromGre.get(Calendar.DAY_OF_WEEK), mFromGre.get(Calendar.YEAR),
								mFromGre.get(Calendar.MONTH), mFromGre.get(Calendar.DAY_OF_MONTH),mDateFomat));
						mToTime_tv.setText(DateFormateHelper.getFormatTime(mToGre.get(Calendar.HOUR_OF_DAY),
								mToGre.get(Calendar.MINUTE)));
						mFromTime_tv.setText(DateFormateHelper.getFormatTime(hourOfDay, minute));
					}
				});

				break;
			// Tapping a reminder label reopens its dialog with the current text so the user can
			// change it.
			case R.id.remindfive:
				RemindDialog remindDialogFragment5 = new RemindDialog(CircleEvent.this, remindstringchoice, remindfive
						.getText().toString(), remind_rl5, remindfive, addremind, 5, remindstringchoice, isallday);
				remindDialogFragment5.show(getFragmentManager(), "");
				whichremind = 5;

				break;
			case R.id.remindfour:
				RemindDialog remindDialogFragment4 = new RemindDialog(CircleEvent.this, remindstringchoice, remindfour
						.getText().toString(), remind_rl4, remindfour, addremind, 4, remindstringchoice, isallday);
				remindDialogFragment4.show(getFragmentManager(), "");
				whichremind = 4;

				break;
			case R.id.remindone:
				RemindDialog remindDialogFragment1 = new RemindDialog(CircleEvent.this, remindstringchoice, remindone
						.getText().toString(), remind_rl1, remindone, addremind, 1, remindstringchoice, isallday);
				remindDialogFragment1.show(getFragmentManager(), "");
				whichremind = 1;

				break;
			case R.id.remindthree:
				RemindDialog remindDialogFragment3 = new RemindDialog(CircleEvent.this, remindstringchoice, remindthree
						.getText().toString(), remind_rl3, remindthree, addremind, 3, remindstringchoice, isallday);
				remindDialogFragment3.show(getFragmentManager(), "");
				whichremind = 3;

				break;
			case R.id.remindtwo:
				RemindDialog remindDialogFragment2 = new RemindDialog(CircleEvent.this, remindstringchoice, remindtwo
						.getText().toString(), remind_rl2, remindtwo, addremind, 2, remindstringchoice, isallday);
				remindDialogFragment2.show(getFragmentManager(), "");
				whichremind = 2;

				break;
			// Hiding the row is enough to remove the reminder, because saving reads only visible
			// rows. The add row returns since fewer than five rows now show.
			case R.id.removefive:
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
			// RepeatDialog receives the current label, the start and the label view. Keeping the
			// instance lets the save paths read getRule() later.
			case R.id.repeat_btn:
				mRepeatDialogFragment = new RepeatDialog(this, mRepeat_tv.getText().toString(), mFromGre, mRepeat_tv,firstdayofweek,isdark);
				mRepeatDialogFragment.show(getFragmentManager(), "");

				break;
			// Marks the next setchooserepeat result as the rule end.
			case R.id.repeatend_tv:
				choosewhich = 2;
				havepressrepeatend = true;
				RepeatEndDialog repeatendDialogFragment = new RepeatEndDialog(CircleEvent.this, repeatend, mFromGre, timeZone);
				repeatendDialogFragment.show(getFragmentManager(), "");
				repeatendDialogFragment.SetRepeatInertface(this);
				break;
			// Share picker over all members; its result comes back through getshareemail.
			case R.id.share_lin:
				InviatePeopleDialog dialog = new InviatePeopleDialog(CircleEvent.this, userDaos, shareemails,
						userarray, null, 1,false);
				dialog.show(getFragmentManager(), "");
				dialog.setsharegaremeail(this);
				break;
			// End date picker with tag "2".
			case R.id.to_date:
				todatedialog = DatePickerDialog.newInstance(this, mToGre.get(Calendar.YEAR),
						mToGre.get(Calendar.MONTH), mToGre.get(Calendar.DAY_OF_MONTH), false,timeZone,isdark);

				todatedialog.setFirstDayOfWeek(firstdayofweek+1);
				todatedialog.setYearRange(1902, 2036);
				todatedialog.setCloseOnSingleTapDay(false);
				todatedialog.show(getFragmentManager(), "2");
				break;
			// End time: if the new end falls before the start, the start is moved to the end so
			// the range is never negative. Both sets of labels are then rewritten.
			case R.id.to_time:
				totimedialog = TimePickerDialog.newInstance(CircleEvent.this, mToGre.get(Calendar.HOUR_OF_DAY),
						mToGre.get(Calendar.MINUTE), MyApplication.syshour,isdark);
				totimedialog.setCloseOnSingleTapMinute(false);
				totimedialog.show(getFragmentManager(), "2");
				totimedialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
						mToGre.set(Calendar.HOUR_OF_DAY, hourOfDay);
						mToGre.set(Calendar.MINUTE, minute);
						if (mToGre.before(mFromGre)) {
							mFromGre = (GregorianCalendar) mToGre.clone();
						}
						mFromDate_tv.setText(DateFormateHelper.NewEventDate2Show(CircleEvent.this,
								mFromGre.get(Calendar.DAY_OF_WEEK), mFromGre.get(Calendar.YEAR),
								mFromGre.get(Calendar.MONTH), mFromGre.get(Calendar.DAY_OF_MONTH),mDateFomat));
						mFromTime_tv.setText(DateFormateHelper.getFormatTime(mFromGre.get(Calendar.HOUR_OF_DAY),
								mFromGre.get(Calendar.MINUTE)));
						mToTime_tv.setText(DateFormateHelper.getFormatTime(hourOfDay, minute));
					}
				});
				break;

		}
	}
	
	/**
	 * Writes a new circle event row with a fresh UUID, used for the scopes this and following
	 * (savewhich 0) and this occurrence only (savewhich 2). It then publishes the change and sets
	 * the activity result. eventDao must be set, because its rule and start fields are read
	 * without a null check.
	 */
	private EventDao setneweventdao() {
		String oldrepeat = eventDao.getRepeat();
		EventDao neweventDao = new EventDao();
		neweventDao.setContent(mEventDescription_et.getText().toString());
		neweventDao.seteCircleID(userDao.getCircleID());
		neweventDao.setEventID(UUID.randomUUID().toString());
		neweventDao.setHasDeleted(0);
		neweventDao.setLastUpdatateTime(System.currentTimeMillis());

		// This occurrence only: the new row records the source event's ID and the occurrence's
		// start and end.
		if ((eventDao != null) && (savewhich == 2)) {
			neweventDao.setOriginalEventID(eventDao.getEventID());
			neweventDao.setOriginalStartTime(eventDao.getRepeatStartTime());
			neweventDao.setOriginalEndTime(eventDao.getRepeatEndTime());
		}
		if (eventDao != null) {

			neweventDao.setLocal_id(eventDao.getLocal_id());

			neweventDao.setDataSpareField1(eventDao.getDataSpareField1());
			neweventDao.setDataSpareField2(eventDao.getDataSpareField2());
			neweventDao.setDataSpareField3(eventDao.getDataSpareField3());
			neweventDao.setDataSpareField4(eventDao.getDataSpareField4());
			neweventDao.setDataSpareField5(eventDao.getDataSpareField5());
		}
		// The rule comes from the dialog if the user opened it, with empty meaning one time event;
		// otherwise the stored rule is kept.
		if (mRepeatDialogFragment != null) {
			if(mRepeatDialogFragment.getRule().equals("")){
				neweventDao.setRepeat("one time event");
			}else{
				neweventDao.setRepeat(mRepeatDialogFragment.getRule());
			}
		}else {
			if (eventDao != null) {
				neweventDao.setRepeat(eventDao.getRepeat());
			}else {
				neweventDao.setRepeat("one time event");
			}
		}
		// For this and following with a COUNT rule that has already had occurrences, and whose
		// rule the user did not change, the count is reduced by the occurrences already past. The
		// ternary is true when no repeat dialog was opened or its rule equals the old one.
		if (savewhich == 0 && oldrepeat.contains("COUNT") && (eventDao.getOccurretimes() > 0)&&(mRepeatDialogFragment != null&&!mRepeatDialogFragment.getRule().equals(oldrepeat) ? false : true)) {
			Log.v("mtest", "repeat" + oldrepeat);
			// indexOf finds COUNT and the 6 skips over "COUNT=". Up to five characters are read
			// and only digits are kept, so "FREQ=DAILY;COUNT=10" gives "10".
			int conutstart = 6 + oldrepeat.indexOf("COUNT");
			int countsum = 0;
			String count = "";
			for (int i = conutstart; (i < conutstart + 5) && (i < oldrepeat.length()); i++) {
				if ((oldrepeat.charAt(i) >= 48) && (oldrepeat.charAt(i) <= 57)) {
					count = count + oldrepeat.charAt(i);
				}
			}
			if (!count.equals("")) {
				countsum = Integer.parseInt(count);
			}

			// Subtracts the occurrences already used up: COUNT=10 with 3 past becomes COUNT=7. A
			// result of 0 or less keeps the original count.
			int newcount = countsum - eventDao.getOccurretimes();
			if (newcount <= 0) {
				newcount = countsum;
			}
			StringBuilder newrepeat = new StringBuilder(oldrepeat);
			newrepeat.replace(conutstart, conutstart + count.length(), "" + newcount);
			Log.v("mtest", "newrepeat" + newrepeat.toString() + "  " + countsum + "  " + newcount + "  " + conutstart
					+ "   " + count.length() + "   " + eventDao.getOccurretimes());
			neweventDao.setRepeat(newrepeat.toString());
		}

		// Stored lists drop the trailing space; editdata adds it back when loading.
		if(shareemails!=null&&!shareemails.equals("")){
			shareemails=DateFormateHelper.deletelastspace(shareemails);
		}
		if(assignemails!=null&&!assignemails.equals("")){
			assignemails=DateFormateHelper.deletelastspace(assignemails);
		}
		neweventDao.setWhoMembers(shareemails);
		neweventDao.setNotifyMembers(assignemails);
		neweventDao.setRepeatIsAllDay(isallday);
		// All-day events span 00:00:00 to 23:59:59 in UTC. Timed events are trimmed to whole
		// minutes.
		if (isallday == 1) {
			mFromGre.set(Calendar.HOUR_OF_DAY, 0);
			mFromGre.set(Calendar.MINUTE, 0);
			mFromGre.set(Calendar.SECOND, 0);
			mFromGre.set(Calendar.MILLISECOND, 0);
			mToGre.set(Calendar.HOUR_OF_DAY, 23);
			mToGre.set(Calendar.MINUTE, 59);
			mToGre.set(Calendar.SECOND, 59);
			mToGre.set(Calendar.MILLISECOND, 0);
		} else {
			mFromGre.set(Calendar.SECOND, 0);
			mToGre.set(Calendar.SECOND, 0);
			mFromGre.set(Calendar.MILLISECOND, 0);
			mToGre.set(Calendar.MILLISECOND, 0);
		}
		neweventDao.setRepeatStartTime(mFromGre.getTimeInMillis());
		neweventDao.setRepeatEndTime(mToGre.getTimeInMillis());
		
		neweventDao.setTitle(mEventTilte_et.getText().toString());
		neweventDao.setWhere(meventlocation_et.getText().toString());
		neweventDao.setWhoEdit("Android");
		neweventDao.setSharebylocal(0);
		neweventDao.setAlarmsString(getremindstr(neweventDao));
		neweventDao.setSyncstatus(1);
		neweventDao.setEventstarttime(eventDao.getEventstarttime());
		neweventDao.setDataauserID(eventDao.getDataauserID());
		neweventDao.setShowcolor(showcoloremail);
		if ((lat != null) && (!lat.equals(""))) {
			neweventDao.setEventCoordinate(lat + "," + lng);
		}
		setchangetimeByday(neweventDao);
		// The new row is inserted before publishing, and the result intent carries it back to the
		// caller.
		db.insertevent(neweventDao, true, userDao.getUserID(),userDao.getUserName());
		publish(neweventDao, "Event updated");
		Intent intent = new Intent();
		intent.putExtra("eventdao", neweventDao);
		CircleEvent.this.setResult(1, intent);
		// Returns the original eventDao, not the new row; the callers in this class ignore the
		// return value.
		return eventDao;
	}

	/**
	 * Rewrites the whole series in place and keeps its event ID. isneedupdatedate is true when a
	 * recurring event stays recurring; needupdatefollowdate is true when the user moved the edited
	 * occurrence to another day. The series start is recomputed from the edited occurrence, and
	 * the result intent then carries that occurrence's new times for display.
	 */
	private void savealleventdao(boolean isneedupdatedate,boolean needupdatefollowdate){
		EventDao neweventDao = new EventDao();
		neweventDao.setDataSpareField1(eventDao.getDataSpareField1());
		neweventDao.setDataSpareField2(eventDao.getDataSpareField2());
		neweventDao.setDataSpareField3(eventDao.getDataSpareField3());
		neweventDao.setDataSpareField4(eventDao.getDataSpareField4());
		neweventDao.setDataSpareField5(eventDao.getDataSpareField5());
		neweventDao.setContent(mEventDescription_et.getText().toString());
		neweventDao.seteCircleID(userDao.getCircleID());
		neweventDao.setEventID(eventDao.getEventID());
		neweventDao.setHasDeleted(eventDao.getHasDeleted());
		neweventDao.setLastUpdatateTime(System.currentTimeMillis());
		neweventDao.setOriginalEndTime(eventDao.getOriginalEndTime());
		neweventDao.setOriginalStartTime(eventDao.getOriginalStartTime());
		neweventDao.setOriginalEventID(eventDao.getOriginalEventID());
		neweventDao.setLocal_id(eventDao.getLocal_id());
		if (mRepeatDialogFragment != null) {
			if(mRepeatDialogFragment.getRule().equals("")){
				neweventDao.setRepeat("one time event");
			}else{
				neweventDao.setRepeat(mRepeatDialogFragment.getRule());
			}
		}else {
			if (eventDao != null) {
				neweventDao.setRepeat(eventDao.getRepeat());
			}else {
				neweventDao.setRepeat("one time event");
			}
		}
		if(shareemails!=null&&!shareemails.equals("")){
			shareemails=DateFormateHelper.deletelastspace(shareemails);
		}
		if(assignemails!=null&&!assignemails.equals("")){
			assignemails=DateFormateHelper.deletelastspace(assignemails);
		}
		neweventDao.setNotifyMembers(assignemails);
		neweventDao.setWhoMembers(shareemails);
		neweventDao.setRepeatIsAllDay(isallday);
		
		// The edited occurrence lies firstgc - eventstarttime after the series start, and moving
		// it to a new day moves the series start by the same amount. For example, moving an
		// occurrence four days into the series one day later also moves the series start one day
		// later. Only the date fields are copied, so the time of day stays as edited.
		if (isneedupdatedate) {
			if (needupdatefollowdate) {
				GregorianCalendar tempgc ;
				if (isallday == 1) {
					tempgc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
					mFromGre.set(Calendar.HOUR_OF_DAY, 0);
					mFromGre.set(Calendar.MINUTE, 0);
					mFromGre.set(Calendar.SECOND, 0);
					mFromGre.set(Calendar.MILLISECOND, 0);
					mToGre.set(Calendar.HOUR_OF_DAY, 23);
					mToGre.set(Calendar.MINUTE, 59);
					mToGre.set(Calendar.SECOND, 59);
					mToGre.set(Calendar.MILLISECOND, 0);
				} else {
					tempgc = new GregorianCalendar(timeZone);
					mFromGre.set(Calendar.SECOND, 0);
					mToGre.set(Calendar.SECOND, 0);
					mFromGre.set(Calendar.MILLISECOND, 0);
					mToGre.set(Calendar.MILLISECOND, 0);
				}
				tempgc.setTimeInMillis(mFromGre.getTimeInMillis()-(firstgc.getTimeInMillis()-eventDao.getEventstarttime()));
				
				long duration=mToGre.getTimeInMillis()-mFromGre.getTimeInMillis();
				mFromGre.set(Calendar.YEAR, tempgc.get(Calendar.YEAR));
				mFromGre.set(Calendar.MONTH, tempgc.get(Calendar.MONTH));
				mFromGre.set(Calendar.DAY_OF_MONTH, tempgc.get(Calendar.DAY_OF_MONTH));
				
				tempgc.setTimeInMillis(tempgc.getTimeInMillis()+duration);
				mToGre.set(Calendar.YEAR, tempgc.get(Calendar.YEAR));
				mToGre.set(Calendar.MONTH, tempgc.get(Calendar.MONTH));
				mToGre.set(Calendar.DAY_OF_MONTH, tempgc.get(Calendar.DAY_OF_MONTH));
			} else{
				GregorianCalendar tempgc = new GregorianCalendar(timeZone);
				tempgc.setTimeInMillis(eventDao.getEventstarttime());
				
				long duration=mToGre.getTimeInMillis()-mFromGre.getTimeInMillis();
				mFromGre.set(Calendar.YEAR, tempgc.get(Calendar.YEAR));
				mFromGre.set(Calendar.MONTH, tempgc.get(Calendar.MONTH));
				mFromGre.set(Calendar.DAY_OF_MONTH, tempgc.get(Calendar.DAY_OF_MONTH));
				
				tempgc.setTimeInMillis(eventDao.getEventstarttime()+duration);
				
				mToGre.set(Calendar.YEAR, tempgc.get(Calendar.YEAR));
				mToGre.set(Calendar.MONTH, tempgc.get(Calendar.MONTH));
				mToGre.set(Calendar.DAY_OF_MONTH, tempgc.get(Calendar.DAY_OF_MONTH));
			}
		}
		// Final snap to day bounds or whole minutes, as in setneweventdao.
		if (isallday == 1) {
			mFromGre.set(Calendar.HOUR_OF_DAY, 0);
			mFromGre.set(Calendar.MINUTE, 0);
			mFromGre.set(Calendar.SECOND, 0);
			mFromGre.set(Calendar.MILLISECOND, 0);
			mToGre.set(Calendar.HOUR_OF_DAY, 23);
			mToGre.set(Calendar.MINUTE, 59);
			mToGre.set(Calendar.SECOND, 59);
			mToGre.set(Calendar.MILLISECOND, 0);
		} else {
			mFromGre.set(Calendar.SECOND, 0);
			mToGre.set(Calendar.SECOND, 0);
			mFromGre.set(Calendar.MILLISECOND, 0);
			mToGre.set(Calendar.MILLISECOND, 0);
		}
		neweventDao.setRepeatStartTime(mFromGre.getTimeInMillis());
		neweventDao.setRepeatEndTime(mToGre.getTimeInMillis());
		
		neweventDao.setTitle(mEventTilte_et.getText().toString());
		neweventDao.setWhere(meventlocation_et.getText().toString());
		neweventDao.setWhoEdit("Android");
		neweventDao.setSharebylocal(eventDao.getSharebylocal());
		neweventDao.setAlarmsString(getremindstr(neweventDao));
		neweventDao.setSyncstatus(1);
		neweventDao.setEventstarttime(eventDao.getEventstarttime());
		neweventDao.setDataauserID(eventDao.getDataauserID());
		neweventDao.setShowcolor(showcoloremail);
		if ((lat != null) && (!lat.equals(""))) {
			neweventDao.setEventCoordinate(lat + "," + lng);
		}else {
			neweventDao.setEventCoordinate("");
		}
		setchangetimeByday(neweventDao);
		// The old title is passed along with the updated row.
		db.updateevent(neweventDao, true, userDao.getUserID(),userDao.getUserName(), eventDao.getTitle());
		publish(neweventDao, "Event updated");
		Intent intent = new Intent();
		// For the caller, the times are moved back to the edited occurrence: either the series
		// start plus the same offset, or the edited times placed on firstgc's date.
		if (isneedupdatedate) {
			if (needupdatefollowdate) {
				GregorianCalendar tempgc ;
				if (isallday == 1) {
					tempgc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
				} else {
					tempgc = new GregorianCalendar(timeZone);
				}
				
				tempgc.setTimeInMillis(mFromGre.getTimeInMillis()+(firstgc.getTimeInMillis()-eventDao.getEventstarttime()));
				long duration=mToGre.getTimeInMillis()-mFromGre.getTimeInMillis();
				neweventDao.setRepeatStartTime(tempgc.getTimeInMillis());
				neweventDao.setRepeatEndTime(tempgc.getTimeInMillis()+duration);
			} else{
				GregorianCalendar startgc=(GregorianCalendar) mFromGre.clone();
				GregorianCalendar endgc=(GregorianCalendar) mToGre.clone();
				startgc.set(Calendar.YEAR, firstgc.get(Calendar.YEAR));
				startgc.set(Calendar.MONTH, firstgc.get(Calendar.MONTH));
				startgc.set(Calendar.DAY_OF_MONTH, firstgc.get(Calendar.DAY_OF_MONTH));
				neweventDao.setRepeatStartTime(startgc.getTimeInMillis());
				neweventDao.setRepeatEndTime(startgc.getTimeInMillis()+(mToGre.getTimeInMillis()-mFromGre.getTimeInMillis()));
			}
		}
		
		intent.putExtra("eventdao", neweventDao);
		CircleEvent.this.setResult(1, intent);
		// MyApplication.needupdate asks other screens to reload their data.
		MyApplication.needupdate=true;
	}
	
	/**
	 * Ends the old series just before the edited occurrence by writing an UNTIL clause, and resets
	 * the event's start and end to the series start with the same length. editsave calls this
	 * after setneweventdao, which must read the untouched rule first.
	 */
	private void updatedatefutureevent() {
		String oldrepeat = eventDao.getRepeat();
		// UNTIL is the day before the occurrence: for all-day events the same UTC date minus one,
		// for timed events 23:59:59 of the previous day in timeZone.
		GregorianCalendar gregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		if (eventDao.getRepeatIsAllDay() == 1) {
			gregorianCalendar.setTimeInMillis(eventDao.getRepeatStartTime());
			gregorianCalendar.add(Calendar.DAY_OF_MONTH, -1);
		} else {
			gregorianCalendar.setTimeZone(timeZone);
			gregorianCalendar.setTimeInMillis(eventDao.getRepeatStartTime());
			gregorianCalendar.add(Calendar.DAY_OF_MONTH, -1);
			gregorianCalendar.set(Calendar.HOUR_OF_DAY, 23);
			gregorianCalendar.set(Calendar.MINUTE, 59);
			gregorianCalendar.set(Calendar.SECOND, 59);
		}
		String Until = "UNTIL=" + DateFormateHelper.format2445(gregorianCalendar.getTimeInMillis()) + ";";
		String wkststring = "";
		// WKST is cut out here and appended again after the UNTIL, so it ends the rule. The form
		// with ";" is tried first, and the bare form is used when WKST is last.
		if (oldrepeat.contains("WKST")) {
			String wkst = "";
			int index = 5 + oldrepeat.indexOf("WKST=");
			for (int i = index; (i < oldrepeat.length()) && (i < oldrepeat.length()); i++) {
				if (!(oldrepeat.charAt(i) == ';')) {
					wkst = wkst + oldrepeat.charAt(i);
				} else {
					break;
				}
			}
			wkststring = "WKST=" + wkst + ";";
			if (!oldrepeat.contains(wkststring)) {
				wkststring = "WKST=" + wkst;
			}
			oldrepeat = oldrepeat.replace(wkststring, "");
		}

		// COUNT is removed because the series now ends by UNTIL.
		if (oldrepeat.contains("COUNT")) {
			String count = "";
			int index = 6 + oldrepeat.indexOf("COUNT=");
			for (int i = index; (i < oldrepeat.length()) && (i < oldrepeat.length()); i++) {
				if (!(oldrepeat.charAt(i) == ';')) {
					count = count + oldrepeat.charAt(i);
				} else {
					break;
				}
			}
			String count2 = "COUNT=" + count + ";";
			if (!oldrepeat.contains(count2)) {
				count2 = "COUNT=" + count;
			}
			oldrepeat = oldrepeat.replace(count2, "");
		}

		String newrepeat = "";
		// An existing UNTIL is replaced; otherwise one is appended, after a ";" if needed. For
		// example, "FREQ=WEEKLY;COUNT=5;WKST=SU" becomes "FREQ=WEEKLY;UNTIL=...;WKST=SU".
		if (oldrepeat.contains("UNTIL")) {
			String until = "";
			int index = 6 + oldrepeat.indexOf("UNTIL=");
			for (int i = index; (i < oldrepeat.length()) && (i < oldrepeat.length()); i++) {
				if (!(oldrepeat.charAt(i) == ';')) {
					until = until + oldrepeat.charAt(i);
				} else {
					break;
				}
			}
			String untilstring2 = "UNTIL=" + until + ";";
			if (!oldrepeat.contains(untilstring2)) {
				untilstring2 = "UNTIL=" + until;
			}
			newrepeat = oldrepeat.replace(untilstring2, Until);
		} else {
			if (oldrepeat.length() >= 1) {
				String lastword = oldrepeat.substring(oldrepeat.length() - 1, oldrepeat.length());
				if (lastword.equals(";")) {
					newrepeat = oldrepeat + Until;
				} else {
					newrepeat = oldrepeat + ";" + Until;
				}
			} else {
				newrepeat = oldrepeat + Until;
			}
		}
		newrepeat = newrepeat + wkststring;

		eventDao.setRepeat(newrepeat);
		// Start and end move back to the series start, keeping the event's length.
		eventDao.setRepeatEndTime(eventDao.getEventstarttime() + (eventDao.getRepeatEndTime() - eventDao.getRepeatStartTime()));
		eventDao.setRepeatStartTime(eventDao.getEventstarttime());
		eventDao.setLastUpdatateTime(System.currentTimeMillis());
		db.updaterepeat(eventDao, userDao.getUserID(),userDao.getUserName());

	}
	
	/**
	 * Saves an event that lives in the device calendar through CalendarContract. Scope 0 ends the
	 * old series and inserts a new one, and scope 1 updates or replaces the event. Scope 2 inserts
	 * a cancelled exception plus a new standalone event, but only when the event has a sync id.
	 * Reminders and attendees are then written for the resulting event ID and the activity
	 * finishes.
	 */
	private void savelocal(Activity cir) {
		if (mEventTilte_et.getText().toString().equals("")) {
			Toast.makeText(cir, "Empty event not created.", Toast.LENGTH_SHORT).show();
			MyApplication.needupdate = true;
		} else {
			long dtstart_l = eventDao.getRepeatStartTime();
			String rule = eventDao.getRepeat();
			boolean needupdatefollow=false;
			boolean changedate = false;
			// For all occurrences the date shift below is always applied. needupdatefollow adds
			// the series move when the day changed, as in savealleventdao.
			if (savewhich == 1) {
				if ((firstgc.get(Calendar.DAY_OF_MONTH) != mFromGre.get(Calendar.DAY_OF_MONTH))
						|| (firstgc.get(Calendar.MONTH) != mFromGre.get(Calendar.MONTH))
						|| (firstgc.get(Calendar.YEAR) != mFromGre.get(Calendar.YEAR))) {
					changedate = true;
					needupdatefollow=true;
				} else {
					changedate = true;
				}
			}
			boolean sethasalarm = false;
			// HAS_ALARM is 1 when any reminder row is visible.
			if (remind_rl1.isShown() || remind_rl2.isShown() || remind_rl3.isShown() || remind_rl4.isShown()||remind_rl5.isShown()) {
				sethasalarm = true;
			} else {
				sethasalarm = false;
			}
			ContentValues eventValues = new ContentValues();
			// Applied only when the event was recurring and stays recurring; the shift works as in
			// savealleventdao.
			if (changedate && !eventDao.getRepeat().equals("one time event") && !mRepeat_tv.getText().toString()
					.equals("one time event")) {
				if (needupdatefollow) {
					GregorianCalendar tempgc ;
					if (isallday == 1) {
						tempgc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
						mFromGre.set(Calendar.HOUR_OF_DAY, 0);
						mFromGre.set(Calendar.MINUTE, 0);
						mFromGre.set(Calendar.SECOND, 0);
						mFromGre.set(Calendar.MILLISECOND, 0);
						mToGre.set(Calendar.HOUR_OF_DAY, 23);
						mToGre.set(Calendar.MINUTE, 59);
						mToGre.set(Calendar.SECOND, 59);
						mToGre.set(Calendar.MILLISECOND, 0);
					} else {
						tempgc = new GregorianCalendar(timeZone);
						mFromGre.set(Calendar.SECOND, 0);
						mToGre.set(Calendar.SECOND, 0);
						mFromGre.set(Calendar.MILLISECOND, 0);
						mToGre.set(Calendar.MILLISECOND, 0);
					}
					tempgc.setTimeInMillis(mFromGre.getTimeInMillis()-(firstgc.getTimeInMillis()-eventDao.getEventstarttime()));
					
					long duration=mToGre.getTimeInMillis()-mFromGre.getTimeInMillis();
					mFromGre.set(Calendar.YEAR, tempgc.get(Calendar.YEAR));
					mFromGre.set(Calendar.MONTH, tempgc.get(Calendar.MONTH));
					mFromGre.set(Calendar.DAY_OF_MONTH, tempgc.get(Calendar.DAY_OF_MONTH));
					
					tempgc.setTimeInMillis(tempgc.getTimeInMillis()+duration);
					mToGre.set(Calendar.YEAR, tempgc.get(Calendar.YEAR));
					mToGre.set(Calendar.MONTH, tempgc.get(Calendar.MONTH));
					mToGre.set(Calendar.DAY_OF_MONTH, tempgc.get(Calendar.DAY_OF_MONTH));
				} else {
					GregorianCalendar tempgc = new GregorianCalendar(timeZone);
					tempgc.setTimeInMillis(eventDao.getEventstarttime());
					
					long duration=mToGre.getTimeInMillis()-mFromGre.getTimeInMillis();
					mFromGre.set(Calendar.YEAR, tempgc.get(Calendar.YEAR));
					mFromGre.set(Calendar.MONTH, tempgc.get(Calendar.MONTH));
					mFromGre.set(Calendar.DAY_OF_MONTH, tempgc.get(Calendar.DAY_OF_MONTH));
					
					tempgc.setTimeInMillis(eventDao.getEventstarttime()+duration);
					
					mToGre.set(Calendar.YEAR, tempgc.get(Calendar.YEAR));
					mToGre.set(Calendar.MONTH, tempgc.get(Calendar.MONTH));
					mToGre.set(Calendar.DAY_OF_MONTH, tempgc.get(Calendar.DAY_OF_MONTH));
				}
			}
			// Captured after the shift, and used again as DTSTART when a recurring event is
			// updated in place for all occurrences.
			long dtstart = mFromGre.getTimeInMillis();
			eventValues.put(CalendarContract.Events.EVENT_COLOR, eventDao.getEvent_color());
			eventValues.put(CalendarContract.Events.CALENDAR_ID, eventDao.getCalendar_id());

			eventValues.put(CalendarContract.Events.HAS_ALARM, sethasalarm ? 1 : 0);
			eventDao.setTitle(mEventTilte_et.getText().toString());
			eventDao.setContent(mEventDescription_et.getText().toString());
			eventDao.setWhere(meventlocation_et.getText().toString());
			eventValues.put(CalendarContract.Events.TITLE, eventDao.getTitle());
			eventValues.put(CalendarContract.Events.DESCRIPTION, eventDao.getContent());
			eventValues.put(CalendarContract.Events.EVENT_LOCATION, eventDao.getWhere());
			// Read before the all-day branch overwrites dtstart. Scope 0 compares it with the new
			// start to decide whether the old event is deleted.
			long olddtstart = eventDao.getDtstart();

			// Provider all-day events use UTC midnights. The end moves one day forward, and the
			// whole days in between give the DURATION, truncated by integer division. For example,
			// start and end both at 00:00 on the same day become one day apart, giving P1D.
			if (isallday == 1) {

				mToGre.add(Calendar.DAY_OF_MONTH, 1);
				int daysum = (int) ((mToGre.getTimeInMillis() - mFromGre.getTimeInMillis()) / (1000 * 60 * 60 * 24));
				DURATION = "P" + daysum + "D";
				eventValues.put(CalendarContract.Events.ALL_DAY, 1);
				mFromGre.set(Calendar.HOUR_OF_DAY, 0);
				mFromGre.set(Calendar.MINUTE, 0);
				mFromGre.set(Calendar.SECOND, 0);
				mFromGre.set(Calendar.MILLISECOND, 0);
				mToGre.set(Calendar.HOUR_OF_DAY, 0);
				mToGre.set(Calendar.MINUTE, 0);
				mToGre.set(Calendar.SECOND, 0);
				mToGre.set(Calendar.MILLISECOND, 0);
				eventDao.setDtstart(mFromGre.getTimeInMillis());
				eventValues.put(CalendarContract.Events.DTSTART, eventDao.getDtstart());
				eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
				eventDao.setRepeatIsAllDay(1);
			} else {
				eventDao.setRepeatIsAllDay(0);
				eventValues.put(CalendarContract.Events.ALL_DAY, 0);
				int Duration = (int) ((mToGre.getTimeInMillis() / 1000 - mFromGre.getTimeInMillis() / 1000));
				DURATION = "P" + Duration + "S";
				eventValues.put(CalendarContract.Events.DTSTART, mFromGre.getTimeInMillis());
				eventDao.setDtstart(eventDao.getDtstart());
				eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, mFromGre.getTimeZone().getID());
				eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, eventDao.getTimezone());
			}
			eventDao.setRepeatStartTime(mFromGre.getTimeInMillis());

			eventDao.setRepeatEndTime(mToGre.getTimeInMillis());
			// One-time events get DTEND. Recurring events get RRULE and DURATION, the form
			// CalendarContract expects for repeating events.
			if (mRepeat_tv.getText().toString().equals("one time event")) {

				eventValues.put(CalendarContract.Events.DTEND, mToGre.getTimeInMillis());
				eventDao.setRepeat("one time event");
			} else {
				if (mRepeatDialogFragment == null) {
					eventValues.put(CalendarContract.Events.RRULE, eventDao.getRepeat());
				} else {
					if(mRepeatDialogFragment.getRule().equals("")){
						eventDao.setRepeat("one time event");
					}else{
						eventDao.setRepeat(mRepeatDialogFragment.getRule());
					}
					eventValues.put(CalendarContract.Events.RRULE, mRepeatDialogFragment.getRule());
				}
				eventValues.put(CalendarContract.Events.DURATION, DURATION);
			}
			int allday = eventDao.getRepeatIsAllDay() == 0 ? 0 : 1;
			// This and following: the old event is cut off with UNTIL and a new event is inserted.
			// If the start did not change, the old event is deleted first.
			if (savewhich == 0) {
				Log.v("mtest", "comehere savewhcih");
				// local_id must parse as a long provider row ID.
				long id3 = Long.parseLong(eventDao.getLocal_id());
				if (olddtstart == eventDao.getRepeatStartTime()) {
					mCalenHelper.delEvents(cir, id3);
				}
				EventRecurrence eventRecurrence = new EventRecurrence();
				eventRecurrence.parse(rule);
				long until = 0;
				// For all-day events UNTIL is the day before the occurrence; for timed events it
				// is one second before midnight of the occurrence day, in the event's zone.
				if (allday != 0) {
					firstgc.add(Calendar.DATE, -1);
					until = firstgc.getTimeInMillis();
				} else {
					GregorianCalendar newgc = new GregorianCalendar(TimeZone.getTimeZone(eventDao.getTimezone()));
					newgc.set(Calendar.YEAR, firstgc.get(Calendar.YEAR));
					newgc.set(Calendar.MONTH, firstgc.get(Calendar.MONTH));
					newgc.set(Calendar.DAY_OF_MONTH, firstgc.get(Calendar.DAY_OF_MONTH));
					newgc.set(Calendar.HOUR_OF_DAY, 0);
					newgc.set(Calendar.MINUTE, 0);
					newgc.set(Calendar.SECOND, 0);
					newgc.set(Calendar.MILLISECOND, 0);
					until = newgc.getTimeInMillis() - (1000);
				}

				eventRecurrence.until = DateFormateHelper.format2445(until);
				ContentValues values = new ContentValues();
				values.put(Events.DTSTART, olddtstart);
				values.put(CalendarContract.Events.RRULE, eventRecurrence.toString());

				ContentUris.withAppendedId(Events.CONTENT_URI, id3);
				Log.v("mtest", "comehere savewhcih222"+eventRecurrence.toString());
				// Same COUNT reduction as in setneweventdao, applied to the new event's rule.
				if (rule.contains("COUNT") && (eventDao.getOccurretimes() > 0)&&(mRepeatDialogFragment != null&&!mRepeatDialogFragment.getRule().equals(rule) ? false : true)) {
					Log.v("mtest", "repeat" + rule);
					int conutstart = 6 + rule.indexOf("COUNT");
					int countsum = 0;
					String count = "";
					for (int i = conutstart; (i < conutstart + 5) && (i < rule.length()); i++) {
						if ((rule.charAt(i) >= 48) && (rule.charAt(i) <= 57)) {
							count = count + rule.charAt(i);
						}
					}
					if (!count.equals("")) {
						countsum = Integer.parseInt(count);
					}

					int newcount = countsum - eventDao.getOccurretimes();
					if (newcount <= 0) {
						newcount = countsum;
					}
					StringBuilder newrepeat = new StringBuilder(rule);
					newrepeat.replace(conutstart, conutstart + count.length(), "" + newcount);
					eventDao.setRepeat(newrepeat.toString());
					eventValues.put(CalendarContract.Events.RRULE, newrepeat.toString());
				}
				setchangelocaltimebyday(eventValues);
				mCalenHelper.modifyEventForCalendar(cir, id3, values);
				// insertEventForCalendar returns the new row ID, which becomes local_id; the
				// reminders are saved as new rows for it.
				long eventid = mCalenHelper.insertEventForCalendar(cir, eventValues);
				eventDao.setLocal_id(eventid + "");
				saveReminder(eventid, true);
				saveAttendee(eventid);
				
				Intent intent = new Intent();
				intent.putExtra("eventdao", eventDao);
				CircleEvent.this.setResult(1, intent);
				MyApplication.needupdate = true;
				CircleEvent.this.finish();
			} else if (savewhich == 1) {
				// A zero dtend marks a recurring event, because this code clears it whenever it
				// writes a rule. Recurring to one-time deletes and re-inserts the event; recurring
				// to recurring updates it in place.
				if (eventDao.getDtend() == 0) {
					if (mRepeat_tv.getText().toString().equals("one time event")) {
						eventDao.setDtend(mToGre.getTimeInMillis());
						long id3 = Long.parseLong(eventDao.getLocal_id());
						mCalenHelper.delEvents(cir, id3);
						long eventid = mCalenHelper.insertEventForCalendar(cir, eventValues);
						eventDao.setLocal_id(eventid + "");
						saveReminder(eventid, true);
						saveAttendee(eventid);
						Intent intent = new Intent();
						intent.putExtra("eventdao", eventDao);
						CircleEvent.this.setResult(1, intent);
						MyApplication.needupdate = true;
						CircleEvent.this.finish();
					} else {
						if(changedate){
							
							eventDao.setDtend(0);
							eventValues.put(Events.DTSTART, dtstart);
							
							setchangelocaltimebyday(eventValues);
							int updateresult = mCalenHelper.modifyEventForCalendar(cir, Long.parseLong(eventDao.getLocal_id()),
									eventValues);
							if (updateresult == -1) {
								Toast.makeText(cir, "Fail to Update.", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(cir, "Update successfully.", Toast.LENGTH_LONG).show();

							}
							saveReminder(Long.parseLong(eventDao.getLocal_id()), false);
							saveAttendee(Long.parseLong(eventDao.getLocal_id()));
							Intent intent = new Intent();
							// The result intent carries the edited occurrence's times, computed as
							// in savealleventdao.
							if (needupdatefollow) {
								GregorianCalendar tempgc ;
								if (isallday == 1) {
									tempgc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
								} else {
									tempgc = new GregorianCalendar(timeZone);
								}
								
								tempgc.setTimeInMillis(mFromGre.getTimeInMillis()+(firstgc.getTimeInMillis()-eventDao.getEventstarttime()));
								long duration=mToGre.getTimeInMillis()-mFromGre.getTimeInMillis();
								eventDao.setRepeatStartTime(tempgc.getTimeInMillis());
								eventDao.setRepeatEndTime(tempgc.getTimeInMillis()+duration);
							} else{
								GregorianCalendar startgc=(GregorianCalendar) mFromGre.clone();
								GregorianCalendar endgc=(GregorianCalendar) mToGre.clone();
								startgc.set(Calendar.YEAR, firstgc.get(Calendar.YEAR));
								startgc.set(Calendar.MONTH, firstgc.get(Calendar.MONTH));
								startgc.set(Calendar.DAY_OF_MONTH, firstgc.get(Calendar.DAY_OF_MONTH));
								
								eventDao.setRepeatStartTime(startgc.getTimeInMillis());
								eventDao.setRepeatEndTime(startgc.getTimeInMillis()+(mToGre.getTimeInMillis()-mFromGre.getTimeInMillis()));
							}
							
							intent.putExtra("eventdao", eventDao);
							CircleEvent.this.setResult(1, intent);
							MyApplication.needupdate = true;
						}
						

						// Finishes whether or not the date changed.
						CircleEvent.this.finish();
					}
				} else {
					// A one-time event that stays one-time is updated in place; turning it
					// recurring deletes it and re-inserts it with the rule.
					if (mRepeat_tv.getText().toString().equals("one time event")) {

						int updateresult = mCalenHelper.modifyEventForCalendar(cir, Long.parseLong(eventDao.getLocal_id()),
								eventValues);
						if (updateresult == -1) {
							Toast.makeText(cir, "Fail to Update.", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(cir, "Update successfully", Toast.LENGTH_LONG).show();

						}
						eventDao.setDtend(mToGre.getTimeInMillis());
						saveReminder(Long.parseLong(eventDao.getLocal_id()), false);
						saveAttendee(Long.parseLong(eventDao.getLocal_id()));
						Intent intent = new Intent();
						intent.putExtra("eventdao", eventDao);
						CircleEvent.this.setResult(1, intent);
						MyApplication.needupdate = true;
						CircleEvent.this.finish();
					} else {
						eventDao.setDtend(0);
						long id3 = Long.parseLong(eventDao.getLocal_id());
						mCalenHelper.delEvents(cir, id3);
						setchangelocaltimebyday(eventValues);
						long eventid = mCalenHelper.insertEventForCalendar(cir, eventValues);
						eventDao.setLocal_id(eventid + "");
						saveReminder(eventid,true);
						saveAttendee(eventid);
						MyApplication.needupdate = true;
						Intent intent = new Intent();
						intent.putExtra("eventdao", eventDao);
						CircleEvent.this.setResult(1, intent);
						CircleEvent.this.finish();
					}
				}
			} else {
				// This occurrence only. When the event has no sync id, nothing is written and the
				// activity stays open.
				Log.v("mtest", "tests comehere");
				long eventid = 0;
				if (eventDao.getEvent_sync_id() != null) {
					Log.v("mtest", "tests comehere");
					ContentValues cvSync = new ContentValues();

					// cancelled exception for the original instance
					cvSync.put(Events.TITLE, eventDao.getTitle());
					cvSync.put(Events.EVENT_TIMEZONE, eventDao.getTimezone());
					cvSync.put(Events.ALL_DAY, allday);
					cvSync.put(Events.CALENDAR_ID, eventDao.getCalendar_id());
					cvSync.put(Events.DTSTART, eventDao.getRepeatStartTime());
					cvSync.put(Events.DTEND, eventDao.getRepeatEndTime());
					// The cancelled row is tied to its series by the original sync id and the
					// occurrence's original start.
					cvSync.put(Events.ORIGINAL_SYNC_ID, eventDao.getEvent_sync_id());
					cvSync.put(Events.ORIGINAL_INSTANCE_TIME, dtstart_l);
					cvSync.put(Events.STATUS, Events.STATUS_CANCELED);
					if (eventDao.getRepeatIsAllDay() == 1) {
						cvSync.put(Events.ORIGINAL_ALL_DAY, 1);
					}
					mCalenHelper.insertEventForCalendar(CircleEvent.this, cvSync);
					eventid = mCalenHelper.insertEventForCalendar(CircleEvent.this, eventValues);
					eventDao.setLocal_id(eventid + "");
					saveReminder(eventid, true);
					saveAttendee(eventid);
					Intent intent = new Intent();
					intent.putExtra("eventdao", eventDao);
					CircleEvent.this.setResult(1, intent);
					MyApplication.needupdate = true;
					CircleEvent.this.finish();
				}
			}
		}
	}

	/**
	 * Sends the save to the right path for its scope. Editing this and following from the first
	 * occurrence is the same as editing all, so scope 0 becomes 1 when the loaded occurrence is
	 * the series start.
	 */
	private void editsave() {
		if (savewhich == 0) {
			if(firstgc.getTimeInMillis() == eventDao.getEventstarttime()){
				savewhich = 1;
			}
		}
		switch (savewhich) {
		case 0:
			// save this and following events as a new event, then end the old recurrence before it
			setneweventdao();
			updatedatefutureevent();
			MyApplication.needupdate = true;
			finish();
			break;
		case 1:// all event
			// One-time events, and recurring events being made one-time, keep their own dates. A
			// series that stays recurring has its dates worked out again, with the follow flag set
			// when the day changed.
			if (eventDao.getRepeat().equals("one time event")) {
				savealleventdao(false,false);
			} else {
				if (mRepeat_tv.getText().toString().equals("one time event")) {
					savealleventdao(false,false);
				} else {
					if((firstgc.get(Calendar.DAY_OF_MONTH) == mFromGre.get(Calendar.DAY_OF_MONTH))
							&&(firstgc.get(Calendar.MONTH) == mFromGre.get(Calendar.MONTH))
							&&(firstgc.get(Calendar.YEAR) == mFromGre.get(Calendar.YEAR))) {
						savealleventdao(true,false);
					} else{
						savealleventdao(true,true);
					}
				}
			}
			finish();
			break;
		case 2:// this event only
			setneweventdao();
			MyApplication.needupdate = true;
			finish();
			break;
		}
	}
	
	/**
	 * Inserts a new circle event built from the form, returns its start as the "time" extra,
	 * publishes it and finishes. If the repeat dialog was never opened, the event is one time.
	 */
	private void newsave(){
		EventDao neweventDao = new EventDao();
		neweventDao.setContent(mEventDescription_et.getText().toString());
		neweventDao.seteCircleID(userDao.getCircleID());
		neweventDao.setEventID(UUID.randomUUID().toString());
		neweventDao.setHasDeleted(0);
		neweventDao.setLastUpdatateTime(System.currentTimeMillis());
		if (mRepeatDialogFragment != null) {
			if(mRepeatDialogFragment.getRule().equals("")){
				neweventDao.setRepeat("one time event");
			}else{
				neweventDao.setRepeat(mRepeatDialogFragment.getRule());
			}
		}else {
			neweventDao.setRepeat("one time event");
		}
		if(shareemails!=null&&!shareemails.equals("")){
			shareemails=DateFormateHelper.deletelastspace(shareemails);
		}
		if(assignemails!=null&&!assignemails.equals("")){
			assignemails=DateFormateHelper.deletelastspace(assignemails);
		}
		neweventDao.setNotifyMembers(assignemails);
		neweventDao.setWhoMembers(shareemails);
		neweventDao.setRepeatIsAllDay(isallday);
		if (isallday == 1) {
			mFromGre.set(Calendar.HOUR_OF_DAY, 0);
			mFromGre.set(Calendar.MINUTE, 0);
			mFromGre.set(Calendar.SECOND, 0);
			mFromGre.set(Calendar.MILLISECOND, 0);
			mToGre.set(Calendar.HOUR_OF_DAY, 23);
			mToGre.set(Calendar.MINUTE, 59);
			mToGre.set(Calendar.SECOND, 59);
			mToGre.set(Calendar.MILLISECOND, 0);
		} else {
			mFromGre.set(Calendar.SECOND, 0);
			mToGre.set(Calendar.SECOND, 0);
			mFromGre.set(Calendar.MILLISECOND, 0);
			mToGre.set(Calendar.MILLISECOND, 0);
		}
		neweventDao.setRepeatStartTime(mFromGre.getTimeInMillis());
		neweventDao.setRepeatEndTime(mToGre.getTimeInMillis());
		neweventDao.setTitle(mEventTilte_et.getText().toString());
		neweventDao.setWhere(meventlocation_et.getText().toString());
		neweventDao.setWhoEdit("Android");
		neweventDao.setSharebylocal(0);
		neweventDao.setAlarmsString(getremindstr(neweventDao));
		neweventDao.setSyncstatus(1);
		neweventDao.setShowcolor(showcoloremail);
		if ((lat != null) && (!lat.equals(""))) {
			neweventDao.setEventCoordinate(lat + "," + lng);
		}
		setchangetimeByday(neweventDao);
		db.insertevent(neweventDao, true, userDao.getUserID(), userDao.getUserName());
		Intent intent = new Intent();
		intent.putExtra("time", DateFormateHelper.getstringtime(neweventDao.getRepeatStartTime(), timeZone));
		CircleEvent.this.setResult(1, intent);
		MyApplication.needupdate = true;
		publish(neweventDao, "Event added");
		finish();
	}
	
	/**
	 * When someone is to be notified, a background thread publishes the change via PushHelper. It
	 * then emails each notified member who has email notification turned on, except the current
	 * user. A type containing "added" marks a new event.
	 */
	private void publish(final EventDao eventDao, final String type) {
		if ((assignstring != null) && (!assignstring.equals(""))) {
			// A space is added back so that the split below produces the same IDs the stored list
			// had.
			assignemails = assignemails + " ";
			new Thread(new Runnable() {
				@Override
				public void run() {
					PushHelper pushHelper = new PushHelper(CircleEvent.this, userDao.getCircleID(), db);
					boolean haveinvite;
					if (type.contains("added")) {
						haveinvite = true;
					} else {
						haveinvite = false;
					}
					String snsmesage = pushHelper.setsnsid(CircleEvent.this, eventDao, null, null, null, null, userDao.getUserName(),
							haveinvite, userDao.getUserID());

					try {
						pushHelper.setpublish();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The message must contain a newline: the text before the first one becomes
					// the title and the rest the body.
					int start = snsmesage.indexOf("\n");
					int end = snsmesage.length();
					String title = snsmesage.substring(0, start);
					String content = snsmesage.substring(start + 1, end);
					String[] notifyemails = assignemails.split(" ");
					for (int i = 0; i < notifyemails.length; i++) {
						UserDao userDao2 = getuser(notifyemails[i]);
						if ((userDao2 != null) && (userDao2.getEmailnotification() == 1)&&!userDao2.getUserEmail().equals(userDao.getUserEmail())) {
							GregorianCalendar gc_showstart = new GregorianCalendar(timeZone);
							gc_showstart.setTimeInMillis(eventDao.getRepeatStartTime());
							DateFormateHelper.sendemail(CircleEvent.this,userDao2.getUserEmail(), title, content,userDao.getUserName(),userDao2.getUserName());
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Turns a reminder label into three colon-separated numbers, with the count negated. Minute
	 * labels fill the third field, hour labels the second, and day and week labels the first,
	 * weeks multiplied by 7. The on-day-of-event label and all-day day or week labels carry -9 in
	 * the middle field. For example, "15 minutes before" gives "0:0:-15" and "1 week before" on an
	 * all-day event gives "-7:-9:0". A numbered label with no known unit gives "".
	 */
	private String getremindstring(String remindstr,int allday) {
		String remindstring = "";
		if (remindstr.equals(getString(R.string.attimeofevent))) {
			remindstring = "0:0:0";
		} else if (remindstr.equals(getString(R.string.ondayofevent))) {
			remindstring = "0:-9:0";
		} else {
			int remindvalue = -Integer.parseInt(remindstr.split(" ")[0]);
			if (remindstr.contains(getString(R.string.beforebyminute))
					|| remindstr.contains(getString(R.string.beforebyminutes))) {
				remindstring = "0:0:" + remindvalue;
			} else if (remindstr.contains(getString(R.string.beforebyhour))
					|| remindstr.contains(getString(R.string.beforebyhours))) {
				remindstring = "0:" + remindvalue + ":0";
			} else if (remindstr.contains(getString(R.string.beforebyday))
					|| remindstr.contains(getString(R.string.beforebydays))) {
				if (allday==1) {
					remindstring = remindvalue+":-9:0";
				} else {
					remindstring = remindvalue+":0:0";
				}
			} else if (remindstr.contains(getString(R.string.beforebyweek))
					|| remindstr.contains(getString(R.string.beforebyweeks))) {
				if (allday==1) {
					remindstring = remindvalue * 7+":-9:0";
				} else {
					remindstring = remindvalue *7+":0:0";
				}
			}
		}

		return remindstring;
	}
	
	/**
	 * Joins the strings of the visible rows in slot order with single spaces. For example, with
	 * rows 1 and 3 showing the result might be "0:0:-15 -1:0:0".
	 */
	private String getremindstr(EventDao eventDao) {
		int allday=eventDao.getRepeatIsAllDay();
		String remindstr="";
		if (remind_rl1.isShown()) {
			String remindstr1 = remindone.getText().toString();
			remindstr1 = getremindstring(remindstr1,allday);
			remindstr=remindstr+remindstr1;
		}
		if (remind_rl2.isShown()) {
			if (!remindstr.equals("")) {
				remindstr=remindstr+" ";
			}
			String remindstr2 = remindtwo.getText().toString();
			remindstr2 = getremindstring(remindstr2,allday);
			remindstr=remindstr+remindstr2;
		}
		if (remind_rl3.isShown()) {
			if (!remindstr.equals("")) {
				remindstr=remindstr+" ";
			}
			String remindstr3 = remindthree.getText().toString();
			remindstr3 = getremindstring(remindstr3,allday);
			remindstr=remindstr+remindstr3;
		}
		if (remind_rl4.isShown()) {
			if (!remindstr.equals("")) {
				remindstr=remindstr+" ";
			}
			String remindstr4 = remindfour.getText().toString();
			remindstr4 = getremindstring(remindstr4,allday);
			remindstr=remindstr+remindstr4;
		}
		if (remind_rl5.isShown()) {
			if (!remindstr.equals("")) {
				remindstr=remindstr+" ";
			}
			String remindstr5 = remindfive.getText().toString();
			remindstr5 = getremindstring(remindstr5,allday);
			remindstr=remindstr+remindstr5;
		}
		return remindstr;
	}
	
	/**
	 * Request 1 is the location search and request 2 a repeat rule; RESULT_OK is -1. Coordinates
	 * are kept only when the result says it has them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == -1) {
				meventlocation_et.setText(data.getExtras().getString("Location", ""));
				if (data.getExtras().getBoolean("hascoor")) {
					lat = "" + data.getExtras().getDouble("lat");
					lng = "" + data.getExtras().getDouble("lng");
				} else {
					data.getExtras().getString("Location", "");
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == -1) {
				repeatstart = data.getExtras().getString("repeatrule", "");
				setrepeatend();
			}
		}
	}
	
	/**
	 * Geocodes an address. It builds the query URL with the quoted, URL-encoded address and passes
	 * it to getValues, which posts it, stores lat and lng, and writes them to that event when the
	 * ID is above 0. The network call runs on the calling thread.
	 */
	public Object getLatlng(String address,long eventdaoid) {
		String api = "http://maps.google.com/maps/api/geocode/json?address="
				+ URLEncoder.encode("\"" + address + "\"") + "&language=zh-CN&sensor=false";
		return getValues(null, api,eventdaoid);
	}
	
	/**
	 * Returns the raw body, or "" when there is no response. Any parse problem, such as an empty
	 * results array, is swallowed and leaves lat and lng as they were.
	 */
	private Object getValues(Map<String, Object> params, String URL,long eventdaoid) {
		String result = "";

		HttpResponse httpResponse = post(params, URL);
		Log.v("mtest", URL + "token");
		if (httpResponse != null) {
			try {
				result = EntityUtils.toString(httpResponse.getEntity());
				httpResponse.removeHeaders("operator");
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			JsonParser parser = new JsonParser();
			JsonElement el = parser.parse(result);
			JsonObject json = el.getAsJsonObject();
			JsonArray jsonArray=json.getAsJsonArray("results");
			JsonObject  jsonObject2 = jsonArray.get(0).getAsJsonObject();
			JsonObject  jsonObject3=  jsonObject2.getAsJsonObject("geometry").getAsJsonObject("location");
			lat=jsonObject3.get("lat").getAsString();
			lng=jsonObject3.get("lng").getAsString();
			if (eventdaoid>0) {
				db.updatelocationcoor(lat+","+lng, eventdaoid);
			}
		} catch (Exception e) {
			// the response holds no coordinates
		}

		return result;
	}
	
	/**
	 * POSTs to URL, form-encoding params when there are any. Every failure is logged and gives
	 * null.
	 */
	private HttpResponse post(Map<String, Object> params, String URL) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(URL);
		request.addHeader("charset", "UTF-8");
		request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		HttpResponse httpResponse = null;
		if ((params != null) && (params.size() > 0)) {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			Set<String> keys = params.keySet();
			for (String key : keys) {
				formparams.add(new BasicNameValuePair(key, (String) params.get(key)));
			}

			try {
				request.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
				httpResponse = httpClient.execute(request);
			} catch (UnsupportedEncodingException e1) {

				e1.printStackTrace();
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} else {
			try {
				httpResponse = httpClient.execute(request);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return httpResponse;
	}

	/**
	 * Switching all-day moves both calendars between UTC and timeZone. Their year, month and day
	 * are copied back from clones taken before the zone change; without that, 07:00 in a UTC+8
	 * zone would read as 23:00 the previous day in UTC. All reminder rows are then reset and the
	 * option list is rebuilt for the new kind of event.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int remindval=15;
		if (isChecked) {
			isallday = 1;
			GregorianCalendar tempst =(GregorianCalendar) mFromGre.clone();
			GregorianCalendar tempend =(GregorianCalendar) mToGre.clone();
			mFromGre.setTimeZone(TimeZone.getTimeZone("UTC"));
			mToGre.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			mFromGre.set(Calendar.YEAR, tempst.get(Calendar.YEAR));
			mFromGre.set(Calendar.MONTH, tempst.get(Calendar.MONTH));
			mFromGre.set(Calendar.DAY_OF_MONTH, tempst.get(Calendar.DAY_OF_MONTH));
			
			mToGre.set(Calendar.YEAR, tempend.get(Calendar.YEAR));
			mToGre.set(Calendar.MONTH, tempend.get(Calendar.MONTH));
			mToGre.set(Calendar.DAY_OF_MONTH, tempend.get(Calendar.DAY_OF_MONTH));
			mFromTime_tv.setVisibility(View.GONE);
			mToTime_tv.setVisibility(View.GONE);
			if (firstalldayremind!=null&&firstalldayremind.size()>0) {
				remindval=firstalldayremind.get(0).getMinutes();
			} else {
				remindval=1440;
			}
		} else {
			isallday = 0;

			GregorianCalendar tempst =(GregorianCalendar) mFromGre.clone();
			GregorianCalendar tempend =(GregorianCalendar) mToGre.clone();
			mFromGre.setTimeZone(timeZone);
			mToGre.setTimeZone(timeZone);
			
			mFromGre.set(Calendar.YEAR, tempst.get(Calendar.YEAR));
			mFromGre.set(Calendar.MONTH, tempst.get(Calendar.MONTH));
			mFromGre.set(Calendar.DAY_OF_MONTH, tempst.get(Calendar.DAY_OF_MONTH));
			
			mToGre.set(Calendar.YEAR, tempend.get(Calendar.YEAR));
			mToGre.set(Calendar.MONTH, tempend.get(Calendar.MONTH));
			mToGre.set(Calendar.DAY_OF_MONTH, tempend.get(Calendar.DAY_OF_MONTH));
			mFromTime_tv.setVisibility(View.VISIBLE);
			mToTime_tv.setVisibility(View.VISIBLE);
			if (firstnotalldayremind!=null&&firstnotalldayremind.size()>0) {
				remindval=firstnotalldayremind.get(0).getMinutes();
			} else {
				remindval=15;
			}
		}

		// Every row is hidden and reset to the default label, so old labels cannot carry over
		// between kinds of event. isShown is false for a GONE row, so each check below passes. New
		// events with showalert 1 get row 1 back with the default.
		remind_rl1.setVisibility(View.GONE);
		remind_rl2.setVisibility(View.GONE);
		remind_rl3.setVisibility(View.GONE);
		remind_rl4.setVisibility(View.GONE);
		remind_rl5.setVisibility(View.GONE);
		addremind.setVisibility(View.VISIBLE);
		
		
		if (!remind_rl1.isShown()) {
			setremindtext(remindval, remindone,"Notification");
		}
		if (neworupdate==0&&showalert==1) {
			remind_rl1.setVisibility(View.VISIBLE);
			setremindtext(remindval, remindone,"Notification");
		}
		
		if (!remind_rl2.isShown()) {
			setremindtext(remindval, remindtwo,"Notification");
		}
		
		if (!remind_rl3.isShown()) {
			setremindtext(remindval, remindthree,"Notification");
		}
		
		if (!remind_rl4.isShown()) {
			setremindtext(remindval, remindfour,"Notification");
		}
		if (!remind_rl5.isShown()) {
			setremindtext(remindval, remindfive,"Notification");
		}
		// Builds the option list for the new kind of event. The user's default reminder label is
		// added at the end when it is not already in the list.
		remindstringchoice.clear();
		if (isallday == 1) {
			reminditemdao reminditemdao = new reminditemdao();
			reminditemdao.setMinute(-1);
			reminditemdao.setName(getString(R.string.deletenotification));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(0);
			reminditemdao.setName(getString(R.string.ondayofevent));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(24 * 60);
			reminditemdao.setName("1 " + getString(R.string.beforebyday));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(2 * 24 * 60);
			reminditemdao.setName("2 " + getString(R.string.beforebydays));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(24 * 60 * 7);
			reminditemdao.setName("1 " + getString(R.string.beforebyweek));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);
		} else {
			reminditemdao reminditemdao = new reminditemdao();
			reminditemdao.setMinute(-1);
			reminditemdao.setName(getString(R.string.deletenotification));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(0);
			reminditemdao.setName(getString(R.string.attimeofevent));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(5);
			reminditemdao.setName("5 " + getString(R.string.beforebyminutes));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(15);
			reminditemdao.setName("15 " + getString(R.string.beforebyminutes));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(30);
			reminditemdao.setName("30 " + getString(R.string.beforebyminutes));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(60);
			reminditemdao.setName("1 " + getString(R.string.beforebyhour));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(60 * 2);
			reminditemdao.setName("2 " + getString(R.string.beforebyhours));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(60 * 3);
			reminditemdao.setName("3 " + getString(R.string.beforebyhours));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(60 * 4);
			reminditemdao.setName("4 " + getString(R.string.beforebyhours));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(60 * 12);
			reminditemdao.setName("12 " + getString(R.string.beforebyhours));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(24 * 60);
			reminditemdao.setName("1 " + getString(R.string.beforebyday));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(24 * 60);
			reminditemdao.setName("2 " + getString(R.string.beforebydays));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(24 * 60 * 7);
			reminditemdao.setName("1 " + getString(R.string.beforebyweek));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);
		}

		if (isallday == 1) {
			if (firstalldayremind!=null&&firstalldayremind.size()>0) {
				DOReminder doReminder = firstalldayremind.get(0);
				TextView textView = new TextView(CircleEvent.this);
				setremindtext(doReminder.getMinutes(), textView, EditEventHelper.getStringMethod(doReminder.getMethod(), mMethodArray));
				String value = textView.getText().toString();
				boolean needadd = true;
				for (int j = 0; j < remindstringchoice.size(); j++) {
					if (remindstringchoice.get(j).getName().equals(value)) {
						needadd = false;
						break;
					}
				}
				if (needadd) {
					remindstringchoice.add(getremindao(value));
				}
			}
		} else {
			if (firstnotalldayremind!=null&&firstnotalldayremind.size()>0) {
				DOReminder doReminder = firstnotalldayremind.get(0);
				TextView textView = new TextView(CircleEvent.this);
				setremindtext(doReminder.getMinutes(), textView, EditEventHelper.getStringMethod(doReminder.getMethod(), mMethodArray));
				String value = textView.getText().toString();
				boolean needadd = true;
				for (int j = 0; j < remindstringchoice.size(); j++) {
					if (remindstringchoice.get(j).getName().equals(value)) {
						needadd = false;
						break;
					}
				}
				if (needadd) {
					remindstringchoice.add(getremindao(value));
				}
			}
		}

	}
	
	/**
	 * Tag "1" is the start picker: the start date is set and the end is rebuilt from the start
	 * plus the loaded length, or plus the default duration when adding. Any other tag is the end
	 * picker: if the new end is not after the start, the start becomes a copy of the end.
	 */
	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {

		if (dialog.getTag().equals("1")) {
			mFromGre.set(Calendar.YEAR, year);
			mFromGre.set(Calendar.MONTH, monthOfYear);
			mFromGre.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dateString = "";
			dateString = DateFormateHelper.NewEventDate2Show(CircleEvent.this, mFromGre.get(Calendar.DAY_OF_WEEK),
					year, monthOfYear, dayOfMonth,mDateFomat);
			mFromDate_tv.setText(dateString);
			mToGre.set(Calendar.YEAR, year);
			mToGre.set(Calendar.MONTH, monthOfYear);
			mToGre.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// This clone replaces the date just set on mToGre, so the end always follows the new
			// start.
			mToGre = (GregorianCalendar) mFromGre.clone();
			if (neworupdate == 1) {
				mToGre.add(Calendar.MINUTE, (int) eventdurationminute);
				if (isallday == 1) {
					mToGre.add(Calendar.SECOND, 1);
				}
			} else {
				switch (defaultduration) {
				case 1:
					mToGre.add(Calendar.MINUTE, 5);
					break;
				case 2:
					mToGre.add(Calendar.MINUTE, 15);
					break;
				case 3:
					mToGre.add(Calendar.MINUTE, 30);
					break;
				case 4:
					mToGre.add(Calendar.MINUTE, 45);
					break;
				case 5:
					mToGre.add(Calendar.MINUTE, 60);
					break;
				case 6:
					mToGre.add(Calendar.MINUTE, 120 - 30);
					break;
				case 7:
					mToGre.add(Calendar.MINUTE, 120);
					break;
				case 8:
					mToGre.add(Calendar.DAY_OF_YEAR, 1);
					break;
				}
			}
			dateString = DateFormateHelper.NewEventDate2Show(CircleEvent.this, mToGre.get(Calendar.DAY_OF_WEEK), mToGre.get(Calendar.YEAR),
					mToGre.get(Calendar.MONTH), mToGre.get(Calendar.DAY_OF_MONTH),mDateFomat);
			mToDate_tv.setText(dateString);
		} else {
			GregorianCalendar toftempgc = new GregorianCalendar(timeZone);

			toftempgc.set(Calendar.YEAR, year);
			toftempgc.set(Calendar.MONTH, monthOfYear);
			toftempgc.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mToGre.set(Calendar.YEAR, year);
			mToGre.set(Calendar.MONTH, monthOfYear);
			mToGre.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dateString = "";
			dateString = DateFormateHelper.NewEventDate2Show(CircleEvent.this, mToGre.get(Calendar.DAY_OF_WEEK), year,
					monthOfYear, dayOfMonth,mDateFomat);
			mToDate_tv.setText(dateString);
			if (!mToGre.after(mFromGre)) {
				mFromGre = (GregorianCalendar) mToGre.clone();
				dateString = DateFormateHelper.NewEventDate2Show(CircleEvent.this, mFromGre.get(Calendar.DAY_OF_WEEK), year,
						monthOfYear, dayOfMonth,mDateFomat);
				mFromDate_tv.setText(dateString);
				mFromTime_tv.setText(DateFormateHelper.getFormatTime(mFromGre.get(Calendar.HOUR_OF_DAY),
						mFromGre.get(Calendar.MINUTE)));
			}
		}

	}
	
	/**
	 * Lets other classes reach the repeat label; see the mRepeat_tv field.
	 */
	public static TextView gettextview() {
		return mRepeat_tv;

	}
	
	/**
	 * Notify picker callback: stores the IDs and shows the members' names joined by ", ", or the
	 * hint when the list is empty. Every ID must belong to a member, since getuser's result is
	 * dereferenced.
	 */
	@Override
	public void getnotiyemail(String assignemails) {
		this.assignemails = assignemails;
		String assignemail = "";
		if ((this.assignemails != null) && (!this.assignemails.equals(""))) {
			String[] Ae = this.assignemails.split(" ");

			for (int i = 0; i < Ae.length; i++) {
				UserDao userdao = getuser(Ae[i]);

				if (i != Ae.length - 1) {
					assignemail = assignemail + userdao.getUserName() + ", ";
				} else {
					assignemail = assignemail + userdao.getUserName();
				}

			}

		}
		if (assignemail.equals("")) {
			assign_tv.setText(R.string.notifywho);
			assign_tv.setTextColor(texthintcolor);
		} else {
			assign_tv.setText(assignemail);
			assign_tv.setTextColor(textcolor);
		}
		assignstring = assignemail;
	}
	
	/**
	 * Share picker callback: stores the IDs and redraws the icons as setdata does. It then resets
	 * the color to the joint color for two or more sharers, or to the single sharer's color.
	 * Choosing nobody restores the event's stored list, so eventDao must be set in that case.
	 */
	@Override
	public void getshareemail(String email) {

		this.shareemails = email;
		share_lin.removeAllViews();
		if ((this.shareemails != null) && (!this.shareemails.equals(""))) {
			if (this.shareemails.equals(allemails)) {
				MyUserIcon myUserIcon = new MyUserIcon(this);
				myUserIcon.setinfo(null, 5, true);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip25, dip25);
				layoutParams.setMargins(0, 0, dip5, 0);
				myUserIcon.setLayoutParams(layoutParams);
				share_lin.addView(myUserIcon);
				shareUserDaos=(ArrayList<UserDao>) userDaos.clone();
			} else {
				shareUserDaos.clear();
			float w = getWindowManager().getDefaultDisplay().getWidth();
			int picwidth = (int) (w - dip2px(this, (float) 85));
			int shownum = picwidth / dip2px(this, (float) 30);
			if (this.shareemails!=null && !this.shareemails.equals("")) {
				String allshareusers[]=this.shareemails.split(" ");
				for (int i = 0; i < allshareusers.length; i++) {
					UserDao markUserDao=getuser(allshareusers[i]);
					shareUserDaos.add(markUserDao);
				}
			}
			String[] shareemail = this.shareemails.split(" ");
			if (shareemail.length <= shownum) {
				shownum = shareemail.length;
			}

			for (int i = 0; i < shownum; i++) {
				MyUserIcon myUserIcon = new MyUserIcon(this);
				UserDao userdao = getuser(shareemail[i]);
				Bitmap bitmap = BitmapHelper.toRoundBitmap(userdao.getUserIcon(), true);
				if (bitmap != null) {
					myUserIcon.setImageBitmap(bitmap);
				} else {
					myUserIcon.setinfo(userdao, 5, false);
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip25,
						dip25);
				layoutParams.setMargins(0, 0, dip5, 0);
				myUserIcon.setLayoutParams(layoutParams);
				share_lin.addView(myUserIcon);
			}
			if (shareemail.length > shownum) {
				TextView moretext = new TextView(CircleEvent.this);
				moretext.setPadding(0, 0, 0, dip5);
				moretext.setText(" " + "+" + (shareemail.length - shownum));
				share_lin.addView(moretext);
			}
		}
		} else {
			if (eventDao.getWhoMembers() != null) {
				shareemails = eventDao.getWhoMembers();
			}
		}
		if (shareUserDaos!=null&&shareUserDaos.size()>0) {
			if (shareUserDaos.size()>1) {
				showcoloremail="ColorForJointEvents";
				showwhichcolor=userjointcolor;
			} else {
				showcoloremail =shareUserDaos.get(0).getUserID();
				showwhichcolor=shareUserDaos.get(0).getSetedshowcolor();
			}
		}
		color_iv.setColorFilter(MyApplication.COLOR_RGB_CALEN[showwhichcolor]);
		
		
	}
	
	/**
	 * Linear search of userDaos by ID. The last match wins, and null means the ID is not a member.
	 */
	private UserDao getuser(String email) {
		UserDao user = null;
		for (int i = 0; i < userDaos.size(); i++) {
			if (userDaos.get(i).getUserID().equals(email)) {
				user = userDaos.get(i);
			}
		}
		return user;
	}
	
	/**
	 * Converts dp to pixels, rounding to nearest: 25dp at density 2.0 gives 50.5, which casts to
	 * 50.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Writes the visible reminder rows for event id. When an existing provider event is edited in
	 * place, slot n updates or deletes the stored reminder at index n - 1, and a visible slot with
	 * no stored reminder is inserted. For a newly inserted event ID, every visible row becomes a
	 * new reminder.
	 */
	private void saveReminder(long id, boolean isnewevent) {
		// True only when editing and isnewevent is false.
		if (neworupdate == 1 ? (isnewevent ? false : true) : false) {
			if (remind_rl1.isShown()) {
				if (mReminderList.size() >= 1) {
					mDoReminder = mReminderList.get(0);
					reminditemdao reminditemdao = getremindao(remindone.getText().toString());
					mDoReminder.setMinutes(reminditemdao.getMinute());
					mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
					mReminderHelper.upDateReminder(mDoReminder);
				} else {
					mDoReminder = new DOReminder();
					mDoReminder.setEvent_id(id);
					reminditemdao reminditemdao = getremindao(remindone.getText().toString());
					mDoReminder.setMinutes(reminditemdao.getMinute());
					mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
					mReminderHelper.newReminder(mDoReminder);
				}
			} else {
				if (mReminderList.size() >= 1) {
					mDoReminder = mReminderList.get(0);
					mReminderHelper.delReminder(mDoReminder.get_id());
				}
			}

			if (remind_rl2.isShown()) {
				if (mReminderList.size() >= 2) {
					mDoReminder = mReminderList.get(1);
					reminditemdao reminditemdao = getremindao(remindtwo.getText().toString());
					mDoReminder.setMinutes(reminditemdao.getMinute());
					mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
					mReminderHelper.upDateReminder(mDoReminder);
				} else {
					mDoReminder = new DOReminder();
					mDoReminder.setEvent_id(id);
					reminditemdao reminditemdao = getremindao(remindtwo.getText().toString());
					mDoReminder.setMinutes(reminditemdao.getMinute());
					mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
					mReminderHelper.newReminder(mDoReminder);
				}
			} else {
				if (mReminderList.size() >= 2) {
					mDoReminder = mReminderList.get(1);
					mReminderHelper.delReminder(mDoReminder.get_id());
				}
			}

			if (remind_rl3.isShown()) {
				if (mReminderList.size() >= 3) {
					mDoReminder = mReminderList.get(2);
					reminditemdao reminditemdao = getremindao(remindthree.getText().toString());
					mDoReminder.setMinutes(reminditemdao.getMinute());
					mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
					mReminderHelper.upDateReminder(mDoReminder);
				} else {
					mDoReminder = new DOReminder();
					mDoReminder.setEvent_id(id);
					reminditemdao reminditemdao = getremindao(remindthree.getText().toString());
					mDoReminder.setMinutes(reminditemdao.getMinute());
					mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
					mReminderHelper.newReminder(mDoReminder);
				}
			} else {
				if (mReminderList.size() >= 3) {
					mDoReminder = mReminderList.get(2);
					mReminderHelper.delReminder(mDoReminder.get_id());
				}
			}

			if (remind_rl4.isShown()) {
				if (mReminderList.size() >= 4) {
					mDoReminder = mReminderList.get(3);
					reminditemdao reminditemdao = getremindao(remindfour.getText().toString());
					mDoReminder.setMinutes(reminditemdao.getMinute());
					mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
					mReminderHelper.upDateReminder(mDoReminder);
				} else {
					mDoReminder = new DOReminder();
					mDoReminder.setEvent_id(id);
					reminditemdao reminditemdao = getremindao(remindfour.getText().toString());
					mDoReminder.setMinutes(reminditemdao.getMinute());
					mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
					mReminderHelper.newReminder(mDoReminder);
				}
			} else {
				if (mReminderList.size() >= 4) {
					mDoReminder = mReminderList.get(3);
					mReminderHelper.delReminder(mDoReminder.get_id());
				}
			}
			
			if (remind_rl5.isShown()) {
				if (mReminderList.size() >= 5) {
					mDoReminder = mReminderList.get(4);
					reminditemdao reminditemdao = getremindao(remindfive.getText().toString());
					mDoReminder.setMinutes(reminditemdao.getMinute());
					mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
					mReminderHelper.upDateReminder(mDoReminder);
				} else {
					mDoReminder = new DOReminder();
					mDoReminder.setEvent_id(id);
					reminditemdao reminditemdao = getremindao(remindfive.getText().toString());
					mDoReminder.setMinutes(reminditemdao.getMinute());
					mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
					mReminderHelper.newReminder(mDoReminder);
				}
			} else {
				if (mReminderList.size() >= 5) {
					mDoReminder = mReminderList.get(4);
					mReminderHelper.delReminder(mDoReminder.get_id());
				}
			}
		} else {
			if (remind_rl1.isShown()) {
				mDoReminder = new DOReminder();
				mDoReminder.setEvent_id(id);
				reminditemdao reminditemdao = getremindao(remindone.getText().toString());
				mDoReminder.setMinutes(reminditemdao.getMinute());
				mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
				mReminderHelper.newReminder(mDoReminder);
			}

			if (remind_rl2.isShown()) {
				mDoReminder = new DOReminder();
				mDoReminder.setEvent_id(id);
				reminditemdao reminditemdao = getremindao(remindtwo.getText().toString());
				mDoReminder.setMinutes(reminditemdao.getMinute());
				mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
				mReminderHelper.newReminder(mDoReminder);
			}

			if (remind_rl3.isShown()) {
				mDoReminder = new DOReminder();
				mDoReminder.setEvent_id(id);
				reminditemdao reminditemdao = getremindao(remindthree.getText().toString());
				mDoReminder.setMinutes(reminditemdao.getMinute());
				mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
				mReminderHelper.newReminder(mDoReminder);
			}

			if (remind_rl4.isShown()) {
				mDoReminder = new DOReminder();
				mDoReminder.setEvent_id(id);
				reminditemdao reminditemdao = getremindao(remindfour.getText().toString());
				mDoReminder.setMinutes(reminditemdao.getMinute());
				mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
				mReminderHelper.newReminder(mDoReminder);
			}
			if (remind_rl5.isShown()) {
				mDoReminder = new DOReminder();
				mDoReminder.setEvent_id(id);
				reminditemdao reminditemdao = getremindao(remindfive.getText().toString());
				mDoReminder.setMinutes(reminditemdao.getMinute());
				mDoReminder.setMethod(setremindmethod(reminditemdao.getType()));
				mReminderHelper.newReminder(mDoReminder);
			}
		}

	}
	
	/**
	 * Rewrites the attendees. When editing, every attendee stored for the current local_id is
	 * deleted, then each valid address in the field is inserted for id.
	 */
	private void saveAttendee(long id) {
		if (neworupdate == 1) {
			ArrayList<DOAttendee> attendees = mAttendeeHelper.getAllAttendee(eventDao.getLocal_id());
			if (attendees != null && !attendees.isEmpty()) {
				for (DOAttendee doAttendee : attendees) {
					mAttendeeHelper.delAttendee(doAttendee.get_id());
				}

			}
		}

		if (mAttendeesList != null) {
			// With setRemoveInvalid on, performValidation drops invalid addresses from the field
			// before it is parsed; the flag is turned off again afterward.
			mEmailValidator.setRemoveInvalid(true);
			mAttendeesList.performValidation();
			LinkedHashSet<Rfc822Token> addresses = EditEventHelper.getAddressesFromList(mAttendeesList.getText()
					.toString(), mEmailValidator);
			synchronized (this) {
				for (final Rfc822Token address : addresses) {
					String name = address.getName();
					String emailAddr = address.getAddress();
					CalendarEventModel.Attendee attendee = new CalendarEventModel.Attendee(name, emailAddr);
					if (TextUtils.isEmpty(attendee.mName)) {
						attendee.mName = attendee.mEmail;
					}

					DOAttendee doAttendee = new DOAttendee();
					doAttendee.setEvent_id(id);
					doAttendee.setAttendeeName(address.getName());
					doAttendee.setAttendeeEmail(attendee.mEmail);
					doAttendee.setAttendeeRelationship(1);
					doAttendee.setAttendeeStatus(3);
					doAttendee.setAttendeeType(2);
					mAttendeeHelper.newAttendee(doAttendee);
				}
			}

			mEmailValidator.setRemoveInvalid(false);
		}

	}
	
	/**
	 * Uses chip-style suggestions when ChipsUtil supports them, and a plain email adapter
	 * otherwise. Both get the RFC 822 tokenizer, the validator and the input filter.
	 */
	private MultiAutoCompleteTextView initMultiAutoCompleteTextView(RecipientEditTextView list) {
		if (ChipsUtil.supportsChipsUi()) {
			mAddressAdapter = new RecipientAdapter(this);
			list.setAdapter((BaseRecipientAdapter) mAddressAdapter);
			list.setOnFocusListShrinkRecipients(false);
		} else {
			mAddressAdapter = new EmailAddressAdapter(this);
			list.setAdapter((EmailAddressAdapter) mAddressAdapter);
		}
		list.setTokenizer(new Rfc822Tokenizer());
		list.setValidator(mEmailValidator);
		list.setFilters(sRecipientFilters);
		return list;
	}
	
	private static InputFilter[] sRecipientFilters = new InputFilter[] { new Rfc822InputFilter() };
	private AccountSpecifier mAddressAdapter;
	
	/**
	 * Inverse of setremindtext: reads a label's leading number and unit back into minutes, with
	 * type 1 when the label contains the as-email text. For example, "2 hours before" gives 120,
	 * and the on-day and at-time labels give 0.
	 */
	public reminditemdao getremindao(String name) {
		Integer minute = 0;
		reminditemdao reminditemdao = new reminditemdao();
		reminditemdao.setName(name);
		if (name.contains(getString(R.string.attimeofevent))) {
			if (name.contains(getString(R.string.asemail))) {
				reminditemdao.setMinute(0);
				reminditemdao.setType(1);
			} else {
				reminditemdao.setMinute(0);
				reminditemdao.setType(0);
			}
		} else if (name.contains(getString(R.string.ondayofevent))) {
			if (name.contains(getString(R.string.asemail))) {
				reminditemdao.setMinute(0);
				reminditemdao.setType(1);
			} else {
				reminditemdao.setMinute(0);
				reminditemdao.setType(0);
			}
		} else {
			Integer remindvalue = Integer.parseInt(name.split(" ")[0]);
			if (name.contains(getString(R.string.beforebyminute)) || name.contains(getString(R.string.beforebyminutes))) {
				minute = remindvalue;
			} else if (name.contains(getString(R.string.beforebyhour)) || name.contains(getString(R.string.beforebyhours))) {
				minute = remindvalue * 60;
			} else if (name.contains(getString(R.string.beforebyday)) || name.contains(getString(R.string.beforebydays))) {
				minute = remindvalue * 24 * 60;
			} else if (name.contains(getString(R.string.beforebyweek)) || name.contains(getString(R.string.beforebyweeks))) {
				minute = remindvalue * 24 * 60 * 7;
			}
			reminditemdao.setMinute(minute);
			if (name.contains(getString(R.string.asemail))) {
				reminditemdao.setType(1);
			} else {
				reminditemdao.setType(0);
			}
		}

		return reminditemdao;
	}
	
	/**
	 * Shows each stored attendee's email followed by ", ".
	 */
	private void updateAttendees(ArrayList<DOAttendee> attendees) {
		mAttendeesList.setText(null);
		for (DOAttendee attendee : attendees) {
			mAttendeesList.append(attendee.getAttendeeEmail() + ", ");
		}
	}
	
	/**
	 * Sets every slot to the default first, so a row revealed later starts with it, then fills
	 * slots 1 to n from the first five stored reminders. The options are rebuilt for the current
	 * kind of event, and any loaded label not already offered, such as "10 minutes before", is
	 * added so RemindDialog can show it.
	 */
	private void editnewinitReminder(ArrayList<DOReminder> mReminderList, Integer defaultremind) {

		setremindtext(defaultremind, remindone,"Notification");

		setremindtext(defaultremind, remindtwo,"Notification");

		setremindtext(defaultremind, remindthree,"Notification");

		setremindtext(defaultremind, remindfour,"Notification");

		setremindtext(defaultremind, remindfive,"Notification");

		// value is capped at five entries because there are only five slots.
		String[] value = new String[mReminderList.size()];
		if (mReminderList.size() > 5) {
			value = new String[5];
		}
		switch (mReminderList.size()) {
		case 0:
			break;
		case 1:
			minshow[1] = mReminderList.get(0).getMinutes();
			methodshow[1]=EditEventHelper.getStringMethod(mReminderList.get(0).getMethod(), mMethodArray);
			setremindtext(minshow[1], remindone,methodshow[1]);
			value[0] = remindone.getText().toString();
			break;
		case 2:
			minshow[1] = mReminderList.get(0).getMinutes();
			minshow[2] = mReminderList.get(1).getMinutes();
			methodshow[1]=EditEventHelper.getStringMethod(mReminderList.get(0).getMethod(), mMethodArray);
			methodshow[2]=EditEventHelper.getStringMethod(mReminderList.get(1).getMethod(), mMethodArray);

			setremindtext(minshow[1], remindone,methodshow[1]);
			setremindtext(minshow[2], remindtwo,methodshow[2]);

			value[0] = remindone.getText().toString();
			value[1] = remindtwo.getText().toString();
			break;
		case 3:
			minshow[1] = mReminderList.get(0).getMinutes();
			minshow[2] = mReminderList.get(1).getMinutes();
			minshow[3] = mReminderList.get(2).getMinutes();
			methodshow[1]=EditEventHelper.getStringMethod(mReminderList.get(0).getMethod(), mMethodArray);
			methodshow[2]=EditEventHelper.getStringMethod(mReminderList.get(1).getMethod(), mMethodArray);
			methodshow[3]=EditEventHelper.getStringMethod(mReminderList.get(2).getMethod(), mMethodArray);

			setremindtext(minshow[1], remindone ,methodshow[1]);
			setremindtext(minshow[2], remindtwo,methodshow[2]);
			setremindtext(minshow[3], remindthree,methodshow[3]);

			value[0] = remindone.getText().toString();
			value[1] = remindtwo.getText().toString();
			value[2] = remindthree.getText().toString();
			break;
		case 4:
			minshow[1] = mReminderList.get(0).getMinutes();
			minshow[2] = mReminderList.get(1).getMinutes();
			minshow[3] = mReminderList.get(2).getMinutes();
			minshow[4] = mReminderList.get(3).getMinutes();
			methodshow[1]=EditEventHelper.getStringMethod(mReminderList.get(0).getMethod(), mMethodArray);
			methodshow[2]=EditEventHelper.getStringMethod(mReminderList.get(1).getMethod(), mMethodArray);
			methodshow[3]=EditEventHelper.getStringMethod(mReminderList.get(2).getMethod(), mMethodArray);
			methodshow[4]=EditEventHelper.getStringMethod(mReminderList.get(3).getMethod(), mMethodArray);

			setremindtext(minshow[1], remindone ,methodshow[1]);
			setremindtext(minshow[2], remindtwo,methodshow[2]);
			setremindtext(minshow[3], remindthree,methodshow[3]);
			setremindtext(minshow[4], remindfour,methodshow[4]);

			value[0] = remindone.getText().toString();
			value[1] = remindtwo.getText().toString();
			value[2] = remindthree.getText().toString();
			value[3] = remindfour.getText().toString();
			break;
		case 5:
			minshow[1] = mReminderList.get(0).getMinutes();
			minshow[2] = mReminderList.get(1).getMinutes();
			minshow[3] = mReminderList.get(2).getMinutes();
			minshow[4] = mReminderList.get(3).getMinutes();
			minshow[5] = mReminderList.get(4).getMinutes();
			methodshow[1]=EditEventHelper.getStringMethod(mReminderList.get(0).getMethod(), mMethodArray);
			methodshow[2]=EditEventHelper.getStringMethod(mReminderList.get(1).getMethod(), mMethodArray);
			methodshow[3]=EditEventHelper.getStringMethod(mReminderList.get(2).getMethod(), mMethodArray);
			methodshow[4]=EditEventHelper.getStringMethod(mReminderList.get(3).getMethod(), mMethodArray);
			methodshow[5]=EditEventHelper.getStringMethod(mReminderList.get(4).getMethod(), mMethodArray);

			setremindtext(minshow[1], remindone,methodshow[1]);
			setremindtext(minshow[2], remindtwo ,methodshow[2]);
			setremindtext(minshow[3], remindthree,methodshow[3]);
			setremindtext(minshow[4], remindfour,methodshow[4]);
			setremindtext(minshow[5], remindfive,methodshow[5]);

			value[0] = remindone.getText().toString();
			value[1] = remindtwo.getText().toString();
			value[2] = remindthree.getText().toString();
			value[3] = remindfour.getText().toString();
			value[4] = remindfive.getText().toString();
			break;
		default:
			minshow[1] = mReminderList.get(0).getMinutes();
			minshow[2] = mReminderList.get(1).getMinutes();
			minshow[3] = mReminderList.get(2).getMinutes();
			minshow[4] = mReminderList.get(3).getMinutes();
			minshow[5] = mReminderList.get(4).getMinutes();
			methodshow[1]=EditEventHelper.getStringMethod(mReminderList.get(0).getMethod(), mMethodArray);
			methodshow[2]=EditEventHelper.getStringMethod(mReminderList.get(1).getMethod(), mMethodArray);
			methodshow[3]=EditEventHelper.getStringMethod(mReminderList.get(2).getMethod(), mMethodArray);
			methodshow[4]=EditEventHelper.getStringMethod(mReminderList.get(3).getMethod(), mMethodArray);
			methodshow[5]=EditEventHelper.getStringMethod(mReminderList.get(4).getMethod(), mMethodArray);


			setremindtext(minshow[1], remindone,methodshow[1]);
			setremindtext(minshow[2], remindtwo ,methodshow[2]);
			setremindtext(minshow[3], remindthree,methodshow[3]);
			setremindtext(minshow[4], remindfour,methodshow[4]);
			setremindtext(minshow[5], remindfive,methodshow[5]);

			value[0] = remindone.getText().toString();
			value[1] = remindtwo.getText().toString();
			value[2] = remindthree.getText().toString();
			value[3] = remindfour.getText().toString();
			value[4] = remindfive.getText().toString();
			break;
		}

		remindstringchoice.clear();

		if (isallday == 1) {
			reminditemdao reminditemdao = new reminditemdao();
			reminditemdao.setMinute(-1);
			reminditemdao.setName(getString(R.string.deletenotification));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(0);
			reminditemdao.setName(getString(R.string.ondayofevent));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(24 * 60);
			reminditemdao.setName("1 " + getString(R.string.beforebyday));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(2 * 24 * 60);
			reminditemdao.setName("2 " + getString(R.string.beforebydays));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(24 * 60 * 7);
			reminditemdao.setName("1 " + getString(R.string.beforebyweek));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);
		} else {
			reminditemdao reminditemdao = new reminditemdao();
			reminditemdao.setMinute(-1);
			reminditemdao.setName(getString(R.string.deletenotification));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(0);
			reminditemdao.setName(getString(R.string.attimeofevent));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(5);
			reminditemdao.setName("5 " + getString(R.string.beforebyminutes));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(15);
			reminditemdao.setName("15 " + getString(R.string.beforebyminutes));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(30);
			reminditemdao.setName("30 " + getString(R.string.beforebyminutes));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(60);
			reminditemdao.setName("1 " + getString(R.string.beforebyhour));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(60 * 2);
			reminditemdao.setName("2 " + getString(R.string.beforebyhours));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(60 * 3);
			reminditemdao.setName("3 " + getString(R.string.beforebyhours));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(60 * 4);
			reminditemdao.setName("4 " + getString(R.string.beforebyhours));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(60 * 12);
			reminditemdao.setName("12 " + getString(R.string.beforebyhours));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(24 * 60);
			reminditemdao.setName("1 " + getString(R.string.beforebyday));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(24 * 60 * 1);
			reminditemdao.setName("2 " + getString(R.string.beforebydays));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);

			reminditemdao = new reminditemdao();
			reminditemdao.setMinute(24 * 60 * 7);
			reminditemdao.setName("1 " + getString(R.string.beforebyweek));
			reminditemdao.setType(0);
			remindstringchoice.add(reminditemdao);
		}

		// Each loaded label missing from the options is appended, parsed back by getremindao.
		for (int i = 0; i < value.length; i++) {
			boolean needadd = true;
			for (int j = 0; j < remindstringchoice.size(); j++) {
				if (remindstringchoice.get(j).getName().equals(value[i])) {
					needadd = false;
					break;
				}
			}
			if (needadd) {
				remindstringchoice.add(getremindao(value[i]));
			}
		}

		if (isallday == 1) {
			if (firstalldayremind!=null&&firstalldayremind.size()>0) {
				DOReminder doReminder = firstalldayremind.get(0);
				TextView textView = new TextView(CircleEvent.this);
				setremindtext(doReminder.getMinutes(), textView, EditEventHelper.getStringMethod(doReminder.getMethod(), mMethodArray));
				String value2 = textView.getText().toString();
				boolean needadd = true;
				for (int j = 0; j < remindstringchoice.size(); j++) {
					if (remindstringchoice.get(j).getName().equals(value2)) {
						needadd = false;
						break;
					}
				}
				if (needadd) {
					remindstringchoice.add(getremindao(value2));
				}
			}
		} else {
			if (firstnotalldayremind!=null&&firstnotalldayremind.size()>0) {
				DOReminder doReminder = firstnotalldayremind.get(0);
				TextView textView = new TextView(CircleEvent.this);
				setremindtext(doReminder.getMinutes(), textView, EditEventHelper.getStringMethod(doReminder.getMethod(), mMethodArray));
				String value2 = textView.getText().toString();
				boolean needadd = true;
				for (int j = 0; j < remindstringchoice.size(); j++) {
					if (remindstringchoice.get(j).getName().equals(value2)) {
						needadd = false;
						break;
					}
				}
				if (needadd) {
					remindstringchoice.add(getremindao(value2));
				}
			}
		}
	}
	
	/**
	 * Converts minutes to a label: whole hours become hours, whole days become days and whole
	 * weeks become weeks. For example, 1440 gives "1 day", 10080 "1 week", 120 "2 hours" and 90
	 * "90 minutes"; 0 gives the on-day or at-time label depending on isallday. Any method other
	 * than "Notification" appends the as-email text.
	 */
	public void setremindtext(int remindvalue, TextView textView,String method) {
		if (remindvalue % 60 == 0) {
			remindvalue = remindvalue / 60;
			String value;
			if(method.equals("Notification")){
				value="";
			}else{
				value=" "+getString(R.string.asemail);
			}
			if (remindvalue == 0) {
				if (isallday == 1) {
					textView.setText(getString(R.string.ondayofevent)+ value);
				} else {
					textView.setText(getString(R.string.attimeofevent)+ value);
				}
			} else if (remindvalue % 24 == 0) {
				remindvalue = remindvalue / 24;
				if (remindvalue % 7 == 0) {
					remindvalue = remindvalue / 7;
					if (remindvalue == 1) {
						textView.setText(remindvalue + " " + getString(R.string.beforebyweek)+ value);
					} else {
						textView.setText(remindvalue + " " + getString(R.string.beforebyweeks)+ value);
					}
				} else {
					if (remindvalue == 1) {
						textView.setText(remindvalue + " " + getString(R.string.beforebyday)+ value);
					} else {
						textView.setText(remindvalue + " " + getString(R.string.beforebydays)+ value);

					}
				}
			} else {
				if (remindvalue == 1) {
					textView.setText(remindvalue + " " + getString(R.string.beforebyhour)+ value);
				} else {
					textView.setText(remindvalue + " " + getString(R.string.beforebyhours)+ value);
				}
			}
		} else {
			String value;
			if(method.equals("Notification")){
				value="";
			}else{
				value=" "+getString(R.string.asemail);
			}
			if (remindvalue == 1) {
				textView.setText(remindvalue + " " + getString(R.string.beforebyminute) + value);
			} else {
				textView.setText(remindvalue + " " + getString(R.string.beforebyminutes) + value);
			}
		}
	}
	
	/**
	 * Color dialog callback; email is either a member ID or ColorForJointEvents.
	 */
	@Override
	public void setwhichemail(String email, int Sethemecolor) {
		showcoloremail = email;
		showwhichcolor = Sethemecolor;
		color_iv.setColorFilter(MyApplication.COLOR_RGB_CALEN[showwhichcolor]);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.requestPermissionsResult(CircleEvent.this, requestCode, permissions, grantResults, mPermissionGrant);

	}

	/**
	 * Request code 2 is the contacts request made from the attendee field; once it is granted, the
	 * suggestions are set up.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {

		@Override
		public void onPermissionGranted(int requestCode) {
			switch (requestCode) {
			case 2:
				mAttendeesList.setTokenizer(new Rfc822Tokenizer());
				initMultiAutoCompleteTextView((RecipientEditTextView) mAttendeesList);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Result of RepeatDialog or RepeatEndDialog. With choosewhich 1 the text is the rule body and
	 * the labels are refreshed. Otherwise it is the end part and is appended to repeatstart; the
	 * keyboard is hidden 200 ms later on a Timer thread.
	 */
	@Override
	public void setchooserepeat(String rule2) {
		Log.v("mtest", "testrepeat  a "+rule2+"   "+repeatstart);
		if (choosewhich==1) {
			this.repeatstart=rule2;
			setrepeatend();
		} else {
			
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					
					timer.cancel();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( getWindow().getDecorView().getWindowToken(), 0 );
                    
				}
			}, 200);
			
			repeatend=rule2;
			repeat=repeatstart+repeatend;
			setrepeatendtv();
			
		}
	}
	
	/**
	 * Refreshes the repeat and end labels and recomputes repeat from repeatstart and repeatend. An
	 * empty or null repeatstart means one time event.
	 */
	private void setrepeatend(){
		if (repeatstart!=null && !repeatstart.equals("")) {
			repeatend_tv.setVisibility(View.GONE);
			if (repeatstart.equals("one time event")) {
				mRepeat_tv.setText("one time event");
			} else {
				mRepeat_tv.setText(EditEventHelper.getRRule2Show(repeatstart + repeatend, mFromGre));
			}
		} else {
			mRepeat_tv.setText("one time event");
			repeatend_tv.setVisibility(View.GONE);
		}
		setrepeatendtv();
		repeat=repeatstart+repeatend;
	}
	
	/**
	 * Shows when the series ends. For UNTIL, the first eight characters are read as year, month
	 * and day, the month is made zero-based, and the date is shown as yyyy-MM-dd in UTC after the
	 * ends text. For COUNT, the leading digits are read: 0 or 1 uses the singular text, and larger
	 * counts use the plural text with its 2 replaced by the count. With no end part, the never
	 * text is shown.
	 */
	private void setrepeatendtv() {
		String repeatendstring="";
		if (repeatend!=null && !repeatend.equals("")) {
			if (repeatend.contains("UNTIL")) {
				String until = "";
				int index = 6 + repeatend.indexOf("UNTIL=");
				for (int i = index; (i < repeatend.length()) && (i < repeatend.length()); i++) {
					if (!(repeatend.charAt(i) == ';')) {
						until = until + repeatend.charAt(i);
					} else {
						break;
					}
				}
				int year = Integer.parseInt(until.substring(0, 4));
				int month = Integer.parseInt(until.substring(4, 6));
				month = month - 1;
				int day = Integer.parseInt(until.substring(6, 8));
				GregorianCalendar startCal = new GregorianCalendar();
				startCal.setTimeZone(TimeZone.getTimeZone("UTC"));
				startCal.set(Calendar.YEAR, year);
				startCal.set(Calendar.MONTH, month);
				startCal.set(Calendar.DAY_OF_MONTH, day);
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				sf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String dateString = sf.format(startCal.getTime());
				repeatendstring=getResources().getString(R.string.ends) + " " + dateString;
			} else if (repeatend.contains("COUNT")) {
				String count = "";
				int countsingle = 0;
				int index = 6 + repeatend.indexOf("COUNT=");
				for (int i = index; (i < repeatend.length()) && (i < repeatend.length()); i++) {
					if (repeatend.charAt(i) == ';') {
						break;
					}
					if ((repeatend.charAt(i) >= 48) && (repeatend.charAt(i) <= 57)) {
						count = count + repeatend.charAt(i);
						countsingle = Integer.parseInt(count);
					} else {
						break;
					}
				}
				if ((countsingle == 1) || (countsingle == 0)) {
					count = "after " + countsingle + " occurrences";
					repeatendstring=getResources().getString(R.string.after1occurences);
				} else {
					repeatendstring=getResources().getString(R.string.after2occurences).replace("2", ""+countsingle);
				}
			}
		}else{
			repeatendstring=getResources().getString(R.string.never);
		}
		repeatend_tv.setText(repeatendstring);
	}

	/**
	 * The activity is passed as the listener to newInstance, but each time picker gets its own
	 * listener right after show, and that listener does the work.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		
	}
	private void setchangetimeByday(EventDao eventDao2) {

	}
	
	private void setchangelocaltimebyday(ContentValues values) {
	}
	
	/**
	 * Maps a reminder type to a provider method: 1 (as email) gives 2,
	 * CalendarContract.Reminders.METHOD_EMAIL, and anything else gives 0, METHOD_DEFAULT.
	 */
	public int setremindmethod(int type){
		if (type==0) {
			return 0;
		} else if (type==1) {
			return 2;
		}
		return 0;
	}
	
	

}
