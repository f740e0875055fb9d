/*
 * Lets the user edit an event's repeat rule in a dialog and turns the choices into an
 * iCalendar-style RRULE string and a readable summary. The constructor takes the current rule
 * text, the event's date and the TextView that shows the summary. onCreateDialog fills the
 * controls from that rule, or from defaults when the text is "one time event". Listeners on the
 * switch, spinners, weekday boxes and month radio group keep labels, visibility and the done
 * button in step, and store parts such as BYDAY in fields. Pressing done picks one get* builder by
 * frequency and end type, stores mRRULE for getRule, and writes the summary into the caller's
 * TextView.
 */
package com.obrevio.famcal.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.EditEventHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.beesoft.famcal.huawei.R;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The fragment has a constructor with arguments, which the lint check would reject. When the
 * system recreates the fragment, only the no-argument constructor runs, so onCreateDialog must
 * rebuild its state from the saved Bundle.
 */
@SuppressLint("ValidFragment")
public class RepeatDialog extends DialogFragment implements View.OnClickListener,
		android.widget.AdapterView.OnItemSelectedListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,DatePickerDialog.OnDateSetListener{

	/**
	 * A clone of the event's date. It supplies the default checked weekday, the day number in the
	 * monthly summary and the ordinal used for the monthly BYDAY.
	 */
	private GregorianCalendar mCheckStateCalen;// 选中日的Calendar对象
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SPHelper spHelper;
	private TimeZone timeZone;
	private boolean mHasByday = false;
	/**
	 * Kept in UTC and shown through the UTC sdf, so only its year, month and day matter for
	 * display. setuntildate later turns that day into end-of-day in the user's time zone.
	 */
	private GregorianCalendar mUntilCalen;// 选中的UNTIL日期，新建规则时默认为选中日期加一个月
	/**
	 * Stays "" until done is pressed with repeat switched on, so getRule returns "" before that.
	 */
	private String mRRULE = "";
	/**
	 * Pieces that the get* builders join into mRRULE. BYDAY is shared: weekly rules put a day list
	 * such as "SU,MO" in it, monthly rules put an ordinal plus a weekday in it.
	 */
	private String FREQ = "";
	private String UNTIL = "";
	private String INTERVAL = "";
	private String WKST = "";
	private String COUNT = "";
	private String BYDAY = "";
	/**
	 * true means a monthly rule by day of month (month1). false means by weekday ordinal (month2).
	 * Every assignment shown sets mHasByday to the opposite value.
	 */
	private boolean mIsFirst = true;
	// 组件
	private Dialog mDialong;

	private Switch mRepeatSwitch;
	private Spinner mFreqSpinner;
	private TextView mIntervalPre_tv;
	private EditText mInterval_et;
	private TextView mIntervalType_tv;
	private LinearLayout mWeekLayout;
	private CheckBox mCheckBox1;
	private CheckBox mCheckBox2;
	private CheckBox mCheckBox3;
	private CheckBox mCheckBox4;
	private CheckBox mCheckBox5;
	private CheckBox mCheckBox6;
	private CheckBox mCheckBox7;
	private RadioGroup monthGroup;
	private RadioButton month1;
	private RadioButton month2;
	private Spinner mEndSpinner;
	private TextView mUntil2_tv;
	private EditText mEndCount_et;
	private TextView mEndCount_tv;
	private Button mRepeatDone_btn;
	private Context mContext;
	/**
	 * The incoming rule text. The exact value "one time event" means the event does not repeat
	 * yet.
	 */
	private String mOriRule;

	/**
	 * The last frequency position passed to repeatRecurrence (0 day, 1 week, 2 month, 3 year). The
	 * interval watcher reads it to pick the unit label.
	 */
	private int choosewhich;
	private int firstdayofweek;
	/**
	 * The caller's view that receives the summary. After recreation it is fetched again from
	 * CircleEvent.gettextview().
	 */
	private TextView mRepeat_btn;
	DatePickerDialog datePickerDialog;
	private boolean isdark;

	public RepeatDialog() {
	}

	/**
	 * The event calendar is cloned, so later edits here do not change the caller's object. Its
	 * date and time fields are copied into a fresh UTC calendar, so the until date shows the same
	 * calendar day when it is formatted with the UTC sdf.
	 */
	public RepeatDialog(Context mContext,String rrulestr,GregorianCalendar mCalen,TextView repeat_btn,int firstdayofweek,boolean isdark){
		this.spHelper = SPHelper.getInstance(mContext);
		this.timeZone = spHelper.getTimeZone();
		this.firstdayofweek = firstdayofweek;
		this.mContext = mContext;
		this.mOriRule = rrulestr;
		this.mCheckStateCalen = (GregorianCalendar) mCalen.clone();
		this.mUntilCalen = new GregorianCalendar();
		mUntilCalen.setTimeZone(TimeZone.getTimeZone("UTC"));
		mUntilCalen.set(GregorianCalendar.YEAR, mCalen.get(GregorianCalendar.YEAR));
		mUntilCalen.set(GregorianCalendar.MONTH,
				mCalen.get(GregorianCalendar.MONTH));
		mUntilCalen.set(GregorianCalendar.DATE,
				mCalen.get(GregorianCalendar.DATE));
		mUntilCalen.set(GregorianCalendar.HOUR,
				mCalen.get(GregorianCalendar.HOUR));
		mUntilCalen.set(GregorianCalendar.MINUTE,
				mCalen.get(GregorianCalendar.MINUTE));
		mUntilCalen.set(GregorianCalendar.SECOND,
				mCalen.get(GregorianCalendar.SECOND));
		mUntilCalen.set(GregorianCalendar.MILLISECOND,
				mCalen.get(GregorianCalendar.MILLISECOND));
		this.mRepeat_btn = repeat_btn;
		this.isdark = isdark;
	}

	
	/**
	 * Builds the view, fills the controls from mOriRule, and only then attaches listeners. The
	 * programmatic checks and selections made while filling therefore do not run the handlers
	 * below.
	 */
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Activity mActivity = getActivity();
		// Must match mUntilCalen's UTC zone, otherwise the displayed until date could shift by a
		// day.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    	mContext = mActivity;
    	// After recreation, the constructor arguments are gone. These four values come back from
    	// onSaveInstanceState, and the helper and time zone are looked up again.
    	if (savedInstanceState != null) {
            mUntilCalen =  (GregorianCalendar) savedInstanceState.getSerializable("mUntilCalen");
            mCheckStateCalen = (GregorianCalendar) savedInstanceState.getSerializable("mCheckStateCalen");
            firstdayofweek  = savedInstanceState.getInt("firstdayofweek");
            mOriRule  = savedInstanceState.getString("rule");
            mRepeat_btn = CircleEvent.gettextview();
            spHelper = SPHelper.getInstance(mContext);
            timeZone = spHelper.getTimeZone();
        }

		mDialong = new Dialog(mContext);
		mDialong.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View mView = View.inflate(mContext, R.layout.recurrence_dialog,
				null);

		mFreqSpinner = (Spinner) mView.findViewById(R.id.freqSpinner); // 重复频述下拉列表
		mRepeatSwitch = (Switch) mView.findViewById(R.id.repeat_switch);
		mIntervalPre_tv = (TextView) mView.findViewById(R.id.intervalPreText);
		mInterval_et = (EditText) mView.findViewById(R.id.interval);
		mIntervalType_tv = (TextView) mView.findViewById(R.id.intervalPostText);
		mWeekLayout = (LinearLayout) mView.findViewById(R.id.weekCheckboxLayout);
		mCheckBox1 = (CheckBox)mView.findViewById(R.id.checkBox1);
		mCheckBox2 = (CheckBox)mView.findViewById(R.id.checkBox2);
		mCheckBox3 = (CheckBox)mView.findViewById(R.id.checkBox3);
		mCheckBox4 = (CheckBox)mView.findViewById(R.id.checkBox4);
		mCheckBox5 = (CheckBox)mView.findViewById(R.id.checkBox5);
		mCheckBox6 = (CheckBox)mView.findViewById(R.id.checkBox6);
		mCheckBox7 = (CheckBox)mView.findViewById(R.id.checkBox7);
		mCheckBox1.getPaint().setAntiAlias(true);
		monthGroup = (RadioGroup)mView.findViewById(R.id.monthGroup);
		mEndCount_et = (EditText)mView.findViewById(R.id.endCount);
		mEndCount_tv = (TextView)mView.findViewById(R.id.postEndCount);
		// A count of "0" is replaced with "1", so COUNT can never be zero. The setText call runs
		// this watcher again with "1". The label is singular for "" or "1": typing "3" shows
		// "events".
		mEndCount_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals("0")) {
					mEndCount_et.setText("1");
					mEndCount_et.setSelection(1);
				}
				if (mEndCount_et.getText().toString().equals("")||mEndCount_et.getText().toString().equals("1")) {
					mEndCount_tv.setText("event");
				}else{
					mEndCount_tv.setText("events");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The same zero guard as the count field. Done is disabled while the interval is empty,
		// and also when weekly (position 1) is chosen with no weekday checked.
		mInterval_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals("0")) {
					mInterval_et.setText("1");
					mInterval_et.setSelection(1);
				}
				if (s.toString().equals("")) {
					mRepeatDone_btn.setEnabled(false);
				}else{
					if (mFreqSpinner.getSelectedItemPosition() == 1&&!mCheckBox1.isChecked()&&!mCheckBox2.isChecked()&&!mCheckBox3.isChecked()&&!mCheckBox4.isChecked()&&!mCheckBox5.isChecked()&&!mCheckBox6.isChecked()&&!mCheckBox7.isChecked()) {
						mRepeatDone_btn.setEnabled(false);
					}else{
						mRepeatDone_btn.setEnabled(true);
					}
				}
				// Empty text also counts as singular. For example "2" with choosewhich 2 gives
				// "months", and "1" with choosewhich 1 gives "week".
				if (mInterval_et.getText().toString().equals("1")||mInterval_et.getText().toString().equals("")) {
					switch (choosewhich) {
					case 0:
						mIntervalType_tv.setText("day");
						break;
					case 1:
						mIntervalType_tv.setText("week");
						break;
					case 2:
						mIntervalType_tv.setText("month");
						break;
					case 3:
						mIntervalType_tv.setText("year");
						break;
					}
				}else{
					switch (choosewhich) {
					case 0:
						mIntervalType_tv.setText("days");
						break;
					case 1:
						mIntervalType_tv.setText("weeks");
						break;
					case 2:
						mIntervalType_tv.setText("months");
						break;
					case 3:
						mIntervalType_tv.setText("years");
						break;
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		month1 = (RadioButton)mView.findViewById(R.id.month1);
		month2 = (RadioButton)mView.findViewById(R.id.month2);
		mEndSpinner = (Spinner)mView.findViewById(R.id.endSpinner);
		mUntil2_tv = (TextView)mView.findViewById(R.id.untilDate_tv);
		mRepeatDone_btn = (Button)mView.findViewById(R.id.repaet_done_btn);
		
		// 补充月选
		month2.setText(EditEventHelper.getMon(mCheckStateCalen));
		
		// 初始化界面
		if (!mOriRule.equals("one time event")) {
			// The rule already repeats. Frequency, end type (0 forever, 1 until, 2 times) and
			// interval are read back through the EditEventHelper parsers.
			mRepeatSwitch.setChecked(true);
			// 设置频循选项
			mFreqSpinner.setSelection(EditEventHelper
					.getFreqSelectionByRRule(mOriRule));
			// 设置结束重复周期选项, 0代表forever, 1代表until, 2代表times;
			mEndSpinner.setSelection(EditEventHelper
					.getEndSelectionByRRule(mOriRule));

			// 设置interval
			mInterval_et.setText(""
					+ EditEventHelper.getIntervalByRRule(mOriRule));
			// Puts the caret after the restored digits, so typing appends to them.
			mInterval_et.setSelection((""
					+ EditEventHelper.getIntervalByRRule(mOriRule)).length());

			// 设置星期按钮的选择情况
			if (mFreqSpinner.getSelectedItemPosition() == 1) {
				// Each abbreviation checks its own box. Any other entry falls back to checking the
				// event's own weekday.
				for (String day : EditEventHelper.getCheckBoxState(mOriRule)) {
					if (day.equals("Sun")) {
						mCheckBox1.setChecked(true);
					} else if (day.equals("Mon")) {
						mCheckBox2.setChecked(true);
					} else if (day.equals("Tue")) {
						mCheckBox3.setChecked(true);
					} else if (day.equals("Wed")) {
						mCheckBox4.setChecked(true);
					} else if (day.equals("Thu")) {
						mCheckBox5.setChecked(true);
					} else if (day.equals("Fri")) {
						mCheckBox6.setChecked(true);
					} else if (day.equals("Sat")) {
						mCheckBox7.setChecked(true);
					} else {// 没有Byday的状况
						getCheckState(mCheckStateCalen);
					}
				}
			}
			
			// 设置月单选按钮的初始选择项
			if (mFreqSpinner.getSelectedItemPosition() == 2) {
				if (EditEventHelper.getMon(mOriRule) == 0) {// getMon返回0时，mIsFirst = true
					mIsFirst = true;
					mHasByday = false;
					month1.setChecked(true);
				} else {
					// BYDAY is rebuilt from the event date, not copied from the rule. For an event
					// on the third such weekday of its month, DAY_OF_WEEK_IN_MONTH is 3, so BYDAY
					// starts with "3", followed by getSuoXie's text.
					BYDAY = mCheckStateCalen.get(GregorianCalendar.DAY_OF_WEEK_IN_MONTH) + EditEventHelper.getSuoXie(mCheckStateCalen);
					mHasByday = true;
					mIsFirst = false;
					month2.setChecked(true);
				}
			}

			// 设置by下拉列表状态, 选中 until,则正常显示；选中 times,则显示个数；修改until的文字为具体的日期
			if(mEndSpinner.getSelectedItemPosition() == 1){
				// A copy, so later changes from the date picker do not touch the parser's
				// calendar.
				mUntilCalen = (GregorianCalendar) EditEventHelper.getUntilGre(mOriRule).clone();
			}
			if(mEndSpinner.getSelectedItemPosition() == 2){
				// This setText runs the count watcher, which also sets the singular or plural
				// label.
				mEndCount_et.setText(EditEventHelper.getTimesByRRule(mOriRule));
			}
		} else {
			// The defaults for a new rule are: repeat on, weekly, with the event's weekday
			// checked. The until date is one month after the event.
			mRepeatSwitch.setChecked(true);
			mFreqSpinner.setSelection(1);
			getCheckState(mCheckStateCalen);
			mUntilCalen.add(GregorianCalendar.MONTH, 1);// 结束重复规则的日期,默认为选中日期加一个月
		}
		// Runs for both branches, so the until field always shows a date even when the end type is
		// not until.
		mUntil2_tv.setText(sdf.format(mUntilCalen.getTime()));

		// 初始视图显示
		 viewEnableByCheckable(mRepeatSwitch.isChecked());
		
		//设置监听
		mRepeatSwitch.setOnCheckedChangeListener(this);
		// Attached after filling. When the spinners report their selection, repeatRecurrence and
		// endViewVisibilty set the visibility of the dependent views.
		mFreqSpinner.setOnItemSelectedListener(this);
		mCheckBox1.setOnCheckedChangeListener(this);
		mCheckBox2.setOnCheckedChangeListener(this);
		mCheckBox3.setOnCheckedChangeListener(this);
		mCheckBox4.setOnCheckedChangeListener(this);
		mCheckBox5.setOnCheckedChangeListener(this);
		mCheckBox6.setOnCheckedChangeListener(this);
		mCheckBox7.setOnCheckedChangeListener(this);
		monthGroup.setOnCheckedChangeListener(this);
		mEndSpinner.setOnItemSelectedListener(this);
		mUntil2_tv.setOnClickListener(this);
		mRepeatDone_btn.setOnClickListener(this);
		mDialong.setContentView(mView);
		return mDialong;
	}



	/**
	 * 根据选中日期是星期几勾选对应的星期按钮
	 * 
	 * @param checkCalen
	 *            选中日期的calen对象
	 */
	private void getCheckState(GregorianCalendar checkCalen) {
		// Only ever checks a box and never unchecks one, so it adds the event's weekday to any
		// days already checked.
		switch (checkCalen.get(GregorianCalendar.DAY_OF_WEEK)) {
		case GregorianCalendar.SUNDAY:
			mCheckBox1.setChecked(true);
			break;
		case GregorianCalendar.MONDAY:
			mCheckBox2.setChecked(true);
			break;
		case GregorianCalendar.TUESDAY:
			mCheckBox3.setChecked(true);
			break;
		case GregorianCalendar.WEDNESDAY:
			mCheckBox4.setChecked(true);
			break;
		case GregorianCalendar.THURSDAY:
			mCheckBox5.setChecked(true);
			break;
		case GregorianCalendar.FRIDAY:
			mCheckBox6.setChecked(true);
			break;
		case GregorianCalendar.SATURDAY:
			mCheckBox7.setChecked(true);
			break;
		}
	}

	/**
	 * choose what recurrence will be repeated.
	 * 
	 * @param which
	 */
	private void repeatRecurrence(int which) {
		// Saved so that the interval watcher can relabel the unit later without knowing the
		// spinner position.
		choosewhich = which;
		switch (which) {
		case 0:// daily
			if (mInterval_et.getText().toString().equals("1")) {
				mIntervalType_tv.setText("day");
			} else {
				mIntervalType_tv.setText("days");
			}
			mWeekLayout.setVisibility(View.GONE); // week选择隐藏
			monthGroup.setVisibility(View.GONE);
			break;
		case 1:// week
			// Each time weekly is chosen, the event's weekday is checked again, so a weekly rule
			// starts with at least that day.
			getCheckState(mCheckStateCalen);
			if (mInterval_et.getText().toString().equals("1")) {
				mIntervalType_tv.setText("week");
			} else {
				mIntervalType_tv.setText("weeks");
			}
			mWeekLayout.setVisibility(View.VISIBLE);
			monthGroup.setVisibility(View.GONE);
			break;
		case 2:// monthly
			if (mInterval_et.getText().toString().equals("1")) {
				mIntervalType_tv.setText("month");
			} else {
				mIntervalType_tv.setText("months");
			}
			mWeekLayout.setVisibility(View.GONE);
			monthGroup.setVisibility(View.VISIBLE);
			break;
		case 3:// Yearly
			if (mInterval_et.getText().toString().equals("1")) {
				mIntervalType_tv.setText("year");
			} else {
				mIntervalType_tv.setText("years");
			}
			mWeekLayout.setVisibility(View.GONE);
			monthGroup.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * execute different visibility to different EditText, TextView by their
	 * selection triggers.
	 * 
	 * @param which
	 */
	private void endViewVisibilty(int which) {
		// Position 0 (forever) hides both end inputs, 1 shows only the until date, and 2 shows the
		// count field and its label.
		switch (which) {
		case 0:// forever
			mUntil2_tv.setVisibility(View.GONE);
			mEndCount_et.setVisibility(View.GONE);
			mEndCount_tv.setVisibility(View.GONE);
			break;
		case 1:// until
			mUntil2_tv.setVisibility(View.VISIBLE);
			mEndCount_et.setVisibility(View.GONE);
			mEndCount_tv.setVisibility(View.GONE);
			break;
		case 2:// times
			mUntil2_tv.setVisibility(View.GONE);
			mEndCount_et.setVisibility(View.VISIBLE);
			mEndCount_tv.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 当参数为true时，将所有的itemView置为可用，当参数为false时，将所有的itemView置为不可用
	 * @param isEnable 
	 */
	private void viewEnableByCheckable(boolean isEnable) {
		// The switch and the done button are not touched here, so the user can always turn
		// repeating back on or confirm "one time event".
		if (isEnable) {
			mFreqSpinner.setEnabled(true); // 重复频述下拉列表
			mIntervalPre_tv.setEnabled(true);
			mInterval_et.setEnabled(true);
			mIntervalType_tv.setEnabled(true);
			mCheckBox1.setEnabled(true);
			mCheckBox2.setEnabled(true);
			mCheckBox3.setEnabled(true);
			mCheckBox4.setEnabled(true);
			mCheckBox5.setEnabled(true);
			mCheckBox6.setEnabled(true);
			mCheckBox7.setEnabled(true);
			month1.setEnabled(true);
			month2.setEnabled(true);
			mEndSpinner.setEnabled(true);
			mUntil2_tv.setEnabled(true);
			mEndCount_et.setEnabled(true);
			mEndCount_tv.setEnabled(true);

		}else{
			mFreqSpinner.setEnabled(false); // 重复频述下拉列表
			mIntervalPre_tv.setEnabled(false);
			mInterval_et.setEnabled(false);
			mIntervalType_tv.setEnabled(false);
			mCheckBox1.setEnabled(false);
			mCheckBox2.setEnabled(false);
			mCheckBox3.setEnabled(false);
			mCheckBox4.setEnabled(false);
			mCheckBox5.setEnabled(false);
			mCheckBox6.setEnabled(false);
			mCheckBox7.setEnabled(false);
			month1.setEnabled(false);
			month2.setEnabled(false);
			mEndSpinner.setEnabled(false);
			mUntil2_tv.setEnabled(false);
			mEndCount_et.setEnabled(false);
			mEndCount_tv.setEnabled(false);
		}
	}		
					
	@Override				
	public void onClick(View v) {						
		switch (v.getId()) {					
			case R.id.untilDate_tv: // 设置until时间		
				// Opens the picker at the current until date. The picked day comes back through
				// onDateSet.
				datePickerDialog = DatePickerDialog.newInstance(this, mUntilCalen.get(GregorianCalendar.YEAR), mUntilCalen.get(GregorianCalendar.MONTH), mUntilCalen.get(GregorianCalendar.DATE), timeZone,isdark);
				// The picker receives firstdayofweek plus one, not the stored value itself.
				datePickerDialog.setFirstDayOfWeek(firstdayofweek+1);
				datePickerDialog.setYearRange(1970, 2036);
				datePickerDialog.setCloseOnSingleTapDay(false);
				datePickerDialog.show(getFragmentManager(),"1");
			break;		
			case R.id.repaet_done_btn:						
				// The dialog is closed and dropped first. The controls are still held in fields,
				// so reading them below keeps working.
				if (mDialong.isShowing()) {					
					mDialong.dismiss();				
					mDialong = null;			
				}					
				if (mRepeatSwitch.isChecked()) {	
					// An empty count falls back to "1". Only the count builders put COUNT into the
					// rule.
					COUNT = mEndCount_et.getText().toString();	
					if (COUNT == null || COUNT.equals("")) {				
						COUNT = "1";			
					}				
					
					// Spinner positions 0 to 3 map to DAILY, WEEKLY, MONTHLY and YEARLY, and WKST
					// is always "SU".
					switch (mFreqSpinner.getSelectedItemPosition()) {							
					case 0:		
						FREQ = "DAILY";	
						WKST = "SU";				
						switch (mEndSpinner.getSelectedItemPosition()) {				
						case 0:// daily forever					
							getDaylyForever();							
							break;				
						case 1: // daily until					
							getDaylyUntil();														
							break;				
						case 2:// daily count							
							getDaylyCount();								
							break;				
						}		
						break;				
									
					case 1://weekly		
						FREQ = "WEEKLY";	
						WKST = "SU";			
						// Weekly builders read BYDAY, so it must be rebuilt from the checkboxes
						// before the end-type switch.
						getBodyOfWeekkly();
						switch (mEndSpinner.getSelectedItemPosition()) {	
							case 0:// weekly Forever			
								getWeeklyForever();				
								break;			
							case 1:// weekly Until			
								getWeeklyUntil();			
															
								break;			
							case 2:// weekly COUNT			
								getWeeklyCount();			
								break;			
						}
						break;			
					case 2:	// monthly		
						FREQ = "MONTHLY";		
						WKST = "SU";			
						switch (mEndSpinner.getSelectedItemPosition()) {			
							case 0:// monthly forever				
								getMonthlyForever();			
								break;			
							case 1:// monthly until				
								getMonthlyUntil();			
								break;							
							case 2:// monthly count				
								getMonthlyCount();				
								break;			
						}			
						break;			
					case 3: // yearly				
						FREQ = "YEARLY";	
						WKST = "SU";				
						switch (mEndSpinner.getSelectedItemPosition()) {			
						case 0:// yearly forever	
							getYearlyForever();				
							break;		
						case 1:// yearly until		
							getYearlyUntil();		
							break;				
						case 2:// yearly count			
							getYearlyCount();			
							break;			
						}		
						break;								
			
					}
					String freqString = "";
					String on = "";
					// This local shadows the INTERVAL field and holds the raw text even when it is
					// "1", which the summary needs.
					String INTERVAL = mInterval_et.getText().toString();
					boolean isOne = INTERVAL.equals("1") ? true : false;
					if (FREQ.equals("WEEKLY")) {
						freqString = isOne ? "week" : "weeks";
						on = " on " + getOn();
					}else if (FREQ.equals("DAILY")) {
						freqString = isOne ? "day" : "days";
					}else if (FREQ.equals("MONTHLY")) {
						freqString = isOne ? "month" : "months";
						// By day of month this gives, for example, " on 15". By weekday, getMon's
						// text is appended directly with no " on " prefix.
						on = mIsFirst?" on " + mCheckStateCalen.get(GregorianCalendar.DATE) : EditEventHelper.getMon(mCheckStateCalen);
					}else if(FREQ.equals("YEARLY")){
						freqString = isOne ? "year" : "years";
					}
					// Built from the end spinner. For example, interval "2", weekly with Sun and
					// Sat, and count 3 give "Every 2 weeks on Sun,Sat; after 3 occurrences".
					String except = "";
					switch (mEndSpinner.getSelectedItemPosition()) {			
					case 0:// forever
						except = "forever";					
						break;		
					case 1:// until		
						except = "until " + sdf.format(mUntilCalen.getTime());
						break;				
					case 2:// count			
						String COUNT = mEndCount_et.getText().toString();
						if (COUNT == null || COUNT.equals("")) {							
							COUNT = "1";						
						}
						except = "after " + COUNT + " occurrences";
						break;			
					}
					/*实现的格式如 Every 2 weeks on Sun,Sat; until 2015-05-31*/
					mRepeat_btn.setText("Every " + INTERVAL + " " + freqString +  on +"; "+ except);				
				} else {									
					// With repeat off, only the text changes. mRRULE keeps whatever it held
					// before.
					mRepeat_btn.setText("one time event");				
				}				
				break;						
								
			default:				
				break;			
		}		
	}						
											
	@Override				
	public void onItemSelected(AdapterView<?> parent, View view, int position,	
			long id) {							
		// Choosing a frequency refills an empty interval with "1" and re-enables done before
		// updating labels and visibility.
		switch (parent.getId()) {							
		case R.id.freqSpinner:	
			if (mInterval_et.getText().toString().equals("")) {
				mInterval_et.setText("1");
				mInterval_et.setSelection(1);
			}
			mRepeatDone_btn.setEnabled(true);
			repeatRecurrence(position);		
			break;	
		case R.id.endSpinner:		
			endViewVisibilty(position);			
			break;		
		}
	}								
	@Override						
	public void onNothingSelected(AdapterView<?> parent) {					
	}								
											
	@Override					
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Turning repeat on or off also enables or disables every rule control at once.
		case R.id.repeat_switch:
			if (mInterval_et.getText().toString().equals("")) {
				mInterval_et.setText("1");
				mInterval_et.setSelection(1);
			}
			mRepeatDone_btn.setEnabled(true);
			viewEnableByCheckable(isChecked);
			break;
		// Each weekday box follows the same rule. Checking a box refills an empty interval and
		// enables done. Unchecking the last checked day checks it again, which calls this method
		// again with isChecked true, so at least one weekday always stays checked.
		case R.id.checkBox1:
			if (isChecked) {
				if (mInterval_et.getText().toString().equals("")) {
					mInterval_et.setText("1");
					mInterval_et.setSelection(1);
				}
				mRepeatDone_btn.setEnabled(true);
			}else{
				if (mCheckBox2.isChecked()||mCheckBox3.isChecked()||mCheckBox4.isChecked()||mCheckBox5.isChecked()||mCheckBox6.isChecked()||mCheckBox7.isChecked()) {

				}else{
					mCheckBox1.setChecked(true);
				}
			}
			break;
		case R.id.checkBox2:
			if (isChecked) {
				if (mInterval_et.getText().toString().equals("")) {
					mInterval_et.setText("1");
					mInterval_et.setSelection(1);
				}
				mRepeatDone_btn.setEnabled(true);
			}else{
				if (mCheckBox1.isChecked()||mCheckBox3.isChecked()||mCheckBox4.isChecked()||mCheckBox5.isChecked()||mCheckBox6.isChecked()||mCheckBox7.isChecked()) {

				}else{
					mCheckBox2.setChecked(true);
				}
			}
			break;
		case R.id.checkBox3:
			if (isChecked) {
				if (mInterval_et.getText().toString().equals("")) {
					mInterval_et.setText("1");
					mInterval_et.setSelection(1);
				}
				mRepeatDone_btn.setEnabled(true);
			}else{
				if (mCheckBox2.isChecked()||mCheckBox1.isChecked()||mCheckBox4.isChecked()||mCheckBox5.isChecked()||mCheckBox6.isChecked()||mCheckBox7.isChecked()) {

				}else{
					mCheckBox3.setChecked(true);
				}
			}
			break;
		case R.id.checkBox4:
			if (isChecked) {
				if (mInterval_et.getText().toString().equals("")) {
					mInterval_et.setText("1");
					mInterval_et.setSelection(1);
				}
				mRepeatDone_btn.setEnabled(true);
			}else{
				if (mCheckBox2.isChecked()||mCheckBox3.isChecked()||mCheckBox1.isChecked()||mCheckBox5.isChecked()||mCheckBox6.isChecked()||mCheckBox7.isChecked()) {
				}else{
					mCheckBox4.setChecked(true);
				}
			}
			break;
		case R.id.checkBox5:
			if (isChecked) {
				if (mInterval_et.getText().toString().equals("")) {
					mInterval_et.setText("1");
					mInterval_et.setSelection(1);
				}
				mRepeatDone_btn.setEnabled(true);
			}else{
				if (mCheckBox2.isChecked()||mCheckBox3.isChecked()||mCheckBox4.isChecked()||mCheckBox1.isChecked()||mCheckBox6.isChecked()||mCheckBox7.isChecked()) {
				}else{
					mCheckBox5.setChecked(true);
				}
			}
			break;
		case R.id.checkBox6:
			if (isChecked) {
				if (mInterval_et.getText().toString().equals("")) {
					mInterval_et.setText("1");
					mInterval_et.setSelection(1);
				}
				mRepeatDone_btn.setEnabled(true);
			}else{
				if (mCheckBox2.isChecked()||mCheckBox3.isChecked()||mCheckBox4.isChecked()||mCheckBox5.isChecked()||mCheckBox1.isChecked()||mCheckBox7.isChecked()) {
				}else{
					mCheckBox6.setChecked(true);
				}
			}
			break;
		case R.id.checkBox7:
			if (isChecked) {
				if (mInterval_et.getText().toString().equals("")) {
					mInterval_et.setText("1");
					mInterval_et.setSelection(1);
				}
				mRepeatDone_btn.setEnabled(true);
			}else{
				if (mCheckBox2.isChecked()||mCheckBox3.isChecked()||mCheckBox4.isChecked()||mCheckBox5.isChecked()||mCheckBox6.isChecked()||mCheckBox1.isChecked()) {
				}else{
					mCheckBox7.setChecked(true);
				}
			}
			break;
		}

	}		

	
	@Override		
	public void onCheckedChanged(RadioGroup group, int checkedId) {		
		// month1 selects a repeat on the same day number. month2 selects a repeat on the same
		// weekday ordinal, with BYDAY built from the event date.
		switch (checkedId) {
		case R.id.month1:
			mIsFirst = true;
			mHasByday = false;
			break;
		case R.id.month2:
			// For example, the second such weekday of the month gives DAY_OF_WEEK_IN_MONTH 2, so
			// BYDAY is "2" followed by getSuoXie's text for that weekday.
			BYDAY = mCheckStateCalen.get(GregorianCalendar.DAY_OF_WEEK_IN_MONTH)
					+ EditEventHelper.getSuoXie(mCheckStateCalen);
			mIsFirst = false;
			mHasByday = true;
			break;
		}
	}


	/**
	 * Help generate a word body of a specific WEEKLY recurrence rule that
	 * repeat by multiple days.
	 */
	private void getBodyOfWeekkly() {
		// Codes are collected in Sunday-to-Saturday box order, whatever order the boxes were
		// clicked in.
		ArrayList<String> weeklyHolder = new ArrayList<String>();

		if (mCheckBox1.isChecked()) {
			weeklyHolder.add("SU");
		}
		if (mCheckBox2.isChecked()) {
			weeklyHolder.add("MO");
		}
		if (mCheckBox3.isChecked()) {
			weeklyHolder.add("TU");
		}
		if (mCheckBox4.isChecked()) {
			weeklyHolder.add("WE");
		}
		if (mCheckBox5.isChecked()) {
			weeklyHolder.add("TH");
		}
		if (mCheckBox6.isChecked()) {
			weeklyHolder.add("FR");
		}
		if (mCheckBox7.isChecked()) {
			weeklyHolder.add("SA");
		}

		// Joins the codes with commas and no trailing comma. Monday and Friday give "MO,FR", and
		// no checked box gives "".
		BYDAY = "";
		for (int i = 0; i < weeklyHolder.size(); i++) {
			if (i != weeklyHolder.size() - 1) {
				BYDAY += weeklyHolder.get(i) + ",";// 形成的格式如：SU,MO
			} else {
				BYDAY += weeklyHolder.get(i);
			}
		}
	}

	/**
	 * Builds the display text of the checked week days, e.g. "Sun,Mon".
	 */
	private String getOn() {
		// Uses the same box order as getBodyOfWeekkly, so the summary and BYDAY always list the
		// same days. Sunday and Saturday give "Sun,Sat".
		String on = "";
		ArrayList<String> OnHolder = new ArrayList<String>();
		if (mCheckBox1.isChecked()) {
			OnHolder.add("Sun");
		}
		if (mCheckBox2.isChecked()) {
			OnHolder.add("Mon");
		}
		if (mCheckBox3.isChecked()) {
			OnHolder.add("Tue");
		}
		if (mCheckBox4.isChecked()) {
			OnHolder.add("Wed");
		}
		if (mCheckBox5.isChecked()) {
			OnHolder.add("Thu");
		}
		if (mCheckBox6.isChecked()) {
			OnHolder.add("Fri");
		}
		if (mCheckBox7.isChecked()) {
			OnHolder.add("Sat");
		}

		for (int i = 0; i < OnHolder.size(); i++) {
			if (i != OnHolder.size() - 1) {
				on += OnHolder.get(i) + ",";
			} else {
				on += OnHolder.get(i);
			}
		}
		return on;
	}

	/**
	 * Every builder follows one pattern: INTERVAL is written only when the text is not "1". For
	 * example, interval 2 with BYDAY "SU,SA" gives "FREQ=WEEKLY;INTERVAL=2;WKST=SU;BYDAY=SU,SA".
	 */
	private void getWeeklyForever() {
		if (!mInterval_et.getText().toString().equals("1")) {
			INTERVAL = mInterval_et.getText().toString();
			mRRULE = "FREQ=" + FREQ + ";INTERVAL=" + INTERVAL + ";WKST=" + WKST
					+ ";BYDAY=" + BYDAY;
		} else {
			mRRULE = "FREQ=" + FREQ + ";WKST=" + WKST + ";BYDAY=" + BYDAY;
		}
	}

	/**
	 * setuntildate must run first, because UNTIL is read right after it. UNTIL comes before
	 * INTERVAL in the string.
	 */
	private void getWeeklyUntil() {
		setuntildate();
		if (!mInterval_et.getText().toString().equals("1")) {
			INTERVAL = mInterval_et.getText().toString();
			mRRULE = "FREQ=" + FREQ + ";UNTIL=" + UNTIL + ";INTERVAL="
					+ INTERVAL + ";WKST=" + WKST + ";BYDAY=" + BYDAY;
		} else {
			mRRULE = "FREQ=" + FREQ + ";UNTIL=" + UNTIL + ";WKST=" + WKST
					+ ";BYDAY=" + BYDAY;
		}
	}

	/**
	 * COUNT comes after INTERVAL. For example, interval 1 and count 5 with BYDAY "MO" give
	 * "FREQ=WEEKLY;COUNT=5;WKST=SU;BYDAY=MO".
	 */
	private void getWeeklyCount() {
		if (!mInterval_et.getText().toString().equals("1")) {
			INTERVAL = mInterval_et.getText().toString();
			mRRULE = "FREQ=" + FREQ + ";INTERVAL=" + INTERVAL + ";COUNT="
					+ COUNT + ";WKST=" + WKST + ";BYDAY=" + BYDAY;
		} else {
			mRRULE = "FREQ=" + FREQ + ";COUNT=" + COUNT + ";WKST=" + WKST
					+ ";BYDAY=" + BYDAY;
		}
	}

	/**
	 * Daily rules carry no BYDAY. Interval 3 gives "FREQ=DAILY;INTERVAL=3;WKST=SU".
	 */
	private void getDaylyForever() {
		if (!mInterval_et.getText().toString().equals("1")) {
			INTERVAL = mInterval_et.getText().toString();
			mRRULE = "FREQ=" + FREQ + ";INTERVAL=" + INTERVAL + ";WKST=" + WKST;
		} else {
			mRRULE = "FREQ=" + FREQ + ";WKST=" + WKST;
		}
	}

	private void getDaylyUntil() {
		setuntildate();
		if (!mInterval_et.getText().toString().equals("1")) {
			INTERVAL = mInterval_et.getText().toString();
			mRRULE = "FREQ=" + FREQ + ";UNTIL=" + UNTIL + ";INTERVAL="
					+ INTERVAL + ";WKST=" + WKST;
		} else {
			mRRULE = "FREQ=" + FREQ + ";UNTIL=" + UNTIL + ";WKST=" + WKST;
		}
	}

	private void getDaylyCount() {
		if (!mInterval_et.getText().toString().equals("1")) {
			INTERVAL = mInterval_et.getText().toString();
			mRRULE = "FREQ=" + FREQ + ";INTERVAL=" + INTERVAL + ";COUNT="
					+ COUNT + ";WKST=" + WKST;
		} else {
			mRRULE = "FREQ=" + FREQ + ";COUNT=" + COUNT + ";WKST=" + WKST;
		}
	}

	/**
	 * There are four variants, from the interval being 1 or not and from mHasByday. BYDAY is added
	 * only when month2 was chosen.
	 */
	private void getMonthlyForever() {
		if (!mInterval_et.getText().toString().equals("1")) {
			INTERVAL = mInterval_et.getText().toString();
			if (mHasByday) {
				mRRULE = "FREQ=" + FREQ + ";INTERVAL=" + INTERVAL + ";WKST="
						+ WKST + ";BYDAY=" + BYDAY;
			} else {// 由第XX日触发的
				mRRULE = "FREQ=" + FREQ + ";INTERVAL=" + INTERVAL + ";WKST="
						+ WKST;
			}
		} else {
			if (mHasByday) {
				mRRULE = "FREQ=" + FREQ + ";WKST=" + WKST + ";BYDAY=" + BYDAY;
			} else {// 由第XX日触发的
				mRRULE = "FREQ=" + FREQ + ";WKST=" + WKST;
			}
		}
	}

	/**
	 * UNTIL comes from setuntildate. The BYDAY choice is the same as in getMonthlyForever.
	 */
	private void getMonthlyUntil() {
		setuntildate();
		if (!mInterval_et.getText().toString().equals("1")) {
			INTERVAL = mInterval_et.getText().toString();
			if (mHasByday) {
				mRRULE = "FREQ=" + FREQ + ";UNTIL=" + UNTIL + ";INTERVAL="
						+ INTERVAL + ";WKST=" + WKST + ";BYDAY=" + BYDAY;
			} else {// 由第XX日触发的
				mRRULE = "FREQ=" + FREQ + ";UNTIL=" + UNTIL + ";INTERVAL="
						+ INTERVAL + ";WKST=" + WKST;
			}
		} else {
			if (mHasByday) {
				mRRULE = "FREQ=" + FREQ + ";UNTIL=" + UNTIL + ";WKST=" + WKST
						+ ";BYDAY=" + BYDAY;
			} else {// 由第XX日触发的
				mRRULE = "FREQ=" + FREQ + ";UNTIL=" + UNTIL + ";WKST=" + WKST;
			}
		}
	}

	private void getMonthlyCount() {
		if (!mInterval_et.getText().toString().equals("1")) {
			INTERVAL = mInterval_et.getText().toString();
			if (mHasByday) {
				mRRULE = "FREQ=" + FREQ + ";INTERVAL=" + INTERVAL + ";COUNT="
						+ COUNT + ";WKST=" + WKST + ";BYDAY=" + BYDAY;
			} else {// 由第XX日触发的
				mRRULE = "FREQ=" + FREQ + ";INTERVAL=" + INTERVAL + ";COUNT="
						+ COUNT + ";WKST=" + WKST;
			}
		} else {
			if (mHasByday) {
				mRRULE = "FREQ=" + FREQ + ";COUNT=" + COUNT + ";WKST=" + WKST
						+ ";BYDAY=" + BYDAY;
			} else {// 由第XX日触发的
				mRRULE = "FREQ=" + FREQ + ";COUNT=" + COUNT + ";WKST=" + WKST;
			}
		}
	}

	/**
	 * Yearly rules, like daily ones, carry no BYDAY, and INTERVAL is dropped when it is 1.
	 */
	private void getYearlyForever() {
		if (!mInterval_et.getText().toString().equals("1")) {
			INTERVAL = mInterval_et.getText().toString();
			mRRULE = "FREQ=" + FREQ + ";INTERVAL=" + INTERVAL + ";WKST=" + WKST;
		} else {
			mRRULE = "FREQ=" + FREQ + ";WKST=" + WKST;
		}
	}
	
	/**
	 * The clone keeps the same instant. After the zone switch, the year, month and day are set
	 * again from the UTC calendar, so the day shown to the user is kept. Setting 23:59:59 in the
	 * user's zone includes that whole day. Milliseconds are kept from the clone. The result is
	 * formatted by DateFormateHelper.format2445.
	 */
	private void setuntildate() {
		GregorianCalendar gCalendar = (GregorianCalendar)mUntilCalen.clone();
		gCalendar.setTimeZone(timeZone);
		gCalendar.set(GregorianCalendar.YEAR, mUntilCalen.get(GregorianCalendar.YEAR));
		gCalendar.set(GregorianCalendar.MONTH, mUntilCalen.get(GregorianCalendar.MONTH));
		gCalendar.set(GregorianCalendar.DATE, mUntilCalen.get(GregorianCalendar.DATE));
		gCalendar.set(GregorianCalendar.HOUR_OF_DAY, 23);
		gCalendar.set(GregorianCalendar.MINUTE, 59);
		gCalendar.set(GregorianCalendar.SECOND, 59);
		UNTIL = DateFormateHelper.format2445(gCalendar.getTimeInMillis());
	}

	/**
	 * Same shape as getDaylyUntil, but with FREQ set to YEARLY.
	 */
	private void getYearlyUntil() {
		setuntildate();
		if (!mInterval_et.getText().toString().equals("1")) {
			INTERVAL = mInterval_et.getText().toString();
			mRRULE = "FREQ=" + FREQ + ";UNTIL=" + UNTIL + ";INTERVAL="
					+ INTERVAL + ";WKST=" + WKST;
		} else {
			mRRULE = "FREQ=" + FREQ + ";UNTIL=" + UNTIL + ";WKST=" + WKST;
		}
	}

	/**
	 * Count-ended yearly rule. COUNT was already defaulted to "1" in onClick when the field was
	 * empty.
	 */
	private void getYearlyCount() {
		if (!mInterval_et.getText().toString().equals("1")) {
			INTERVAL = mInterval_et.getText().toString();
			mRRULE = "FREQ=" + FREQ + ";INTERVAL=" + INTERVAL + ";COUNT="
					+ COUNT + ";WKST=" + WKST;
		} else {
			mRRULE = "FREQ=" + FREQ + ";COUNT=" + COUNT + ";WKST=" + WKST;
		}
	}

	/**
	 * The RRULE built on the last done press, or "" if none has been built.
	 */
	public String getRule() {
		return mRRULE;
	}
	
	/**
	 * Saves exactly the four values that onCreateDialog reads back after recreation. Keys here and
	 * there must stay in sync.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mCheckStateCalen", mCheckStateCalen);
        outState.putSerializable("mUntilCalen", mUntilCalen);
        outState.putString("rule", mOriRule);
        outState.putInt("firstdayofweek", firstdayofweek);
    }

	/**
	 * Only year, month and day change. The time of day already in mUntilCalen is kept, and
	 * setuntildate overwrites the hour, minute and second anyway.
	 */
	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear,
			int dayOfMonth) {
		mUntilCalen.set(Calendar.YEAR, year);
		mUntilCalen.set(Calendar.MONTH, monthOfYear);
		mUntilCalen.set(Calendar.DATE, dayOfMonth);
		// Keeps the formatter in UTC, matching mUntilCalen, so the label shows exactly the picked
		// day.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		mUntil2_tv.setText(sdf.format(mUntilCalen.getTime()));
	}
}
