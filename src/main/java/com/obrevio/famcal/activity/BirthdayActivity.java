/*
 * Lets the user create or edit one birthday in the current circle: a name, a note, a date that may
 * omit the year, up to five reminder rows and a set of circle members to notify. onCreate applies
 * the theme and reads the signed-in user and circle from preferences. initviews then wires the
 * views, and initdata fills them with defaults for a new record or with the stored record being
 * edited. The chosen date, reminders and notify list live in fields and in the reminder label
 * texts. On save, savedata reads them into a BirthdayDao and inserts or updates it through
 * CircleDBHelper, and publish sends a push and emails on a background thread when anyone is
 * chosen.
 */
package com.obrevio.famcal.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.dao.reminditemdao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.InviatePeopleDialog;
import com.obrevio.famcal.dialog.RemindDialog;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetColorUtils;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.GetNotifyEmails;
import com.obrevio.famcal.push.PushHelper;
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
 * The activity handles clicks on its own views, receives the calendar picker's result through
 * onDateSet, and receives the notify dialog's choice through getnotiyemail.
 */
public class BirthdayActivity extends AllBaseActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener, GetNotifyEmails{
    
    private Toolbar toolbar;
    /**
     * Reminder rows 1 to 5. A row counts as set only while it is shown, because savealert and the
     * add-button logic both test isShown rather than reading stored state.
     */
    private RelativeLayout remind_rl1,remind_rl2,remind_rl3,remind_rl4,remind_rl5;
    /**
     * Tappable areas inside each reminder row; tapping one hides its row and so removes that
     * reminder from what savealert writes.
     */
    private RelativeLayout remove_rl1,remove_rl2,remove_rl3,remove_rl4,remove_rl5;
    /**
     * Labels of the five reminder rows. Their text is the only place a chosen reminder is kept;
     * getwhichday parses it back into a numeric code at save time.
     */
    private TextView remindfive,remindfour,remindthree,remindtwo,remindone;
    private RelativeLayout assign_rl;
    private TextView date_tv,assign_tv,age_tv;
    private TextView addremind;
    private EditText name_et;
    private EditText note_et;
    private SPHelper spHelper;
    private UserDao userDao;
    private int textcolor,texthintcolor;
    private String userID;
    private String circleID;
    private DatePickerDialog datedialog;
    private GregorianCalendar mFromGre;
    private TimeZone timeZone;
    /**
     * 0 when creating a birthday (also the result when the extra is absent), any other value when
     * editing the record named by birthdayID.
     */
    private int neworupdate;
    private CircleDBHelper db;
    private InviatePeopleDialog dialog;
    /**
     * Authorised members of the user's circle. They feed the notify dialog, the display names in
     * the notify label and the token lookup in getuser.
     */
    private ArrayList<UserDao> userDaos;
    /**
     * Record loaded in edit mode. savedata copies its ID, creation time and spare fields into the
     * updated record; it stays null in new mode.
     */
    private BirthdayDao currentbirthdao;
    /**
     * Space-separated tokens that getuser matches against user IDs. Loading adds a trailing space,
     * and savedata strips the last space before storing.
     */
    private String assignemails = "";
    private String allemails = "";
    private String birthdayID;
    /**
     * Labels for the notify dialog: "All" first when the circle has more than one member, then
     * each member's name, or the email when the name is null.
     */
    private ArrayList<String> userarray = new ArrayList<String>();
    /**
     * Reminder options offered by RemindDialog, rebuilt at the end of initdata.
     */
    private ArrayList<reminditemdao> remindstringchoice = new ArrayList<reminditemdao>();
    /**
     * Comma-separated display names of the people to notify; publish sends nothing while it is
     * empty.
     */
    private String assignstring;
    private Switch switchbutton;
    private RelativeLayout without_rl;
    private LinearLayout age_lin;
    /**
     * Zero-based month (0 is January, as in Calendar) used while the birthday has no year.
     */
    private int withoutmonth;
    /**
     * Zero-based day of month, so 0 stands for the 1st; every display and the save add one.
     */
    private int withoutday;
     private String[] monthStringsshort;
    private int firstdayofweek;
    private int dip25,dip5;
    // Separator between the stored reminder entries of a birthday
    private String formatafter = "-/* Separator */-";
    /**
     * 1 when the birthday is stored without a year, 0 otherwise. The switch sets it, and the date
     * click and savedata read it.
     */
    private int withoutyear = 0;
    /**
     * Passed to the date picker so the picker follows the dark or light theme choice.
     */
    private boolean isdark;
    private int mDateFomat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below; Android refuses window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The tablet flag is recomputed on every creation and stored in the shared MyApplication
        // state that the theme switch just below reads.
        if (DateFormateHelper.isTablet(BirthdayActivity.this)){
            MyApplication.ispad = true;
        }else{
            MyApplication.ispad = false;
        }
        // backtheme selects the dark style family and whichtheme picks one of four colour
        // variants, 0 to 3. Any other index sets no style here. setTheme has to run before
        // setContentView so the layout inflates with the chosen style.
        if (MyApplication.backtheme){
            isdark = true;
            if (MyApplication.ispad){
                switch (MyApplication.whichtheme){
                    case 0:
                        this.setTheme(R.style.BlackCirclebluethemedialogwhenlarge);
                        break;
                    case 1:
                        this.setTheme(R.style.BlackCircleorangethemedialogwhenlarge);
                        break;
                    case 2:
                        this.setTheme(R.style.BlackCirclegreenthemedialogwhenlarge);
                        break;
                    case 3:
                        this.setTheme(R.style.BlackCirclepurplethemedialogwhenlarge);
                        break;


                }
            }else{
                switch (MyApplication.whichtheme){
                    case 0:
                        this.setTheme(R.style.BlackCirclebluetheme);
                        break;
                    case 1:
                        this.setTheme(R.style.BlackCircleorangetheme);
                        break;
                    case 2:
                        this.setTheme(R.style.BlackCirclegreentheme);
                        break;
                    case 3:
                        this.setTheme(R.style.BlackCirclepurpletheme);
                        break;


                }
                // Only phones get the status bar colour and are locked to portrait; tablets keep
                // rotation and use the dialog-when-large styles.
                SetStatusBarColorUntil.setStatusBarColor(this,1);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }else{
            isdark = false;
            if (MyApplication.ispad){
                switch (MyApplication.whichtheme){
                    case 0:
                        this.setTheme(R.style.Circlebluethemedialogwhenlarge);
                        break;
                    case 1:
                        this.setTheme(R.style.Circleorangethemedialogwhenlarge);
                        break;
                    case 2:
                        this.setTheme(R.style.Circlegreenthemedialogwhenlarge);
                        break;
                    case 3:
                        this.setTheme(R.style.Circlepurplethemedialogwhenlarge);
                        break;


                }
            }else{
                switch (MyApplication.whichtheme){
                    case 0:
                        this.setTheme(R.style.Circlebluetheme);
                        break;
                    case 1:
                        this.setTheme(R.style.Circleorangetheme);
                        break;
                    case 2:
                        this.setTheme(R.style.Circlegreentheme);
                        break;
                    case 3:
                        this.setTheme(R.style.Circlepurpletheme);
                        break;


                }
                SetStatusBarColorUntil.setStatusBarColor(this,1);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }
        setContentView(R.layout.birthdayactivity);
        // Reads the app's default shared preferences file. A missing userID or circleID becomes an
        // empty string.
        SharedPreferences sharedPerferences = getSharedPreferences(this.getPackageName()+"_preferences",
                MODE_PRIVATE);
        db = new CircleDBHelper(this);
        userID = sharedPerferences.getString("userID", "");
        circleID = sharedPerferences.getString("circleID", "");
        // The signed-in user's record supplies the week start here and the circle ID that initdata
        // uses to load members.
        userDao = db.getuserbyuserID(userID);
        firstdayofweek = userDao.getFirstDayofWeek();
        dip25 = dip2px(BirthdayActivity.this,25);
        dip5 = dip2px(BirthdayActivity.this,5);
        mDateFomat = DateFormateHelper.findDateFormatBySettings(this);
        monthStringsshort = getResources().getStringArray(R.array.monthStringsshort);

        // initviews must run before initdata, which writes into the views it looks up. The text
        // colours and timeZone are also set before initdata, because it uses them for the notify
        // label and for today's date.
        initviews();
        new SetColorUtils().setbirthdayiconcolorfilter(this);
        if (MyApplication.backtheme){
            textcolor = getResources().getColor(R.color.blackthemetextcolor);
            texthintcolor = getResources().getColor(R.color.blackgraytext);
        }else{
            textcolor = getResources().getColor(R.color.textcolorblack);
            texthintcolor = getResources().getColor(R.color.signin_user_bg);
        }
        spHelper = SPHelper.getInstance(this);
        timeZone = spHelper.getTimeZone();



        initdata();



    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only while the calendar picker is on screen. It dismisses that picker and shows a
        // new one built from mFromGre, with the same week start, year range and tap setting as the
        // click path, so the date in progress carries over.
        if(datedialog!=null&&datedialog.isVisible()){
            datedialog.dismiss();
            datedialog = DatePickerDialog.newInstance(this, mFromGre.get(Calendar.YEAR),
                    mFromGre.get(Calendar.MONTH), mFromGre.get(Calendar.DAY_OF_MONTH), timeZone, isdark);
            datedialog.setFirstDayOfWeek(firstdayofweek+1);
            GregorianCalendar calendar = new GregorianCalendar(timeZone);
            // Years run from 1850 to the current year in the user's time zone, so the picker
            // offers no future year.
            datedialog.setYearRange(1850, calendar.get(Calendar.YEAR));
            datedialog.setCloseOnSingleTapDay(false);
            datedialog.show(getFragmentManager(), "1");

        }

    }

    private void initviews()  {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The save_rl item is retitled Save; its taps go to onMenuItemClick, which checks the name
        // and then saves.
        toolbar.inflateMenu(R.menu.circleeventmenu);
        toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.save));
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        // Back navigation closes the screen and writes nothing.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobcancelback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        without_rl = (RelativeLayout) findViewById(R.id.withoutyear_rl);
        age_lin = (LinearLayout) findViewById(R.id.oldlin);
        remindfive = (TextView) findViewById(R.id.remindfive);
        remindfour = (TextView) findViewById(R.id.remindfour);
        remindthree = (TextView) findViewById(R.id.remindthree);
        remindtwo = (TextView) findViewById(R.id.remindtwo);
        remindone = (TextView) findViewById(R.id.remindone);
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
        addremind = (TextView) findViewById(R.id.addnewremind);
        name_et = (EditText) findViewById(R.id.name_et);
        date_tv = (TextView) findViewById(R.id.birthday_date);
        age_tv = (TextView) findViewById(R.id.birthday_age);
        note_et = (EditText) findViewById(R.id.note_et);
        assign_rl = (RelativeLayout) findViewById(R.id.assign_rl);
        assign_tv = (TextView) findViewById(R.id.assign_tv);
        switchbutton = (Switch) findViewById(R.id.switch_btn);
        assign_tv.setOnClickListener(this);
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
        // Toggling changes only withoutyear, the age line and the date text. mFromGre keeps its
        // year, so switching back off shows the full date again.
        switchbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    withoutyear = 1;
                    age_lin.setVisibility(View.GONE);
                    // The year-less text is built from withoutmonth and withoutday, not from
                    // mFromGre, so a date picked in the calendar picker does not appear here.
                    date_tv.setText(DateFormateHelper.BirthdayDate2Show(BirthdayActivity.this,withoutmonth,withoutday+1,mDateFomat));
                } else {
                    age_lin.setVisibility(View.VISIBLE);
                    withoutyear = 0;
                    CharSequence fromDate = DateFormateHelper.NewEventDate2Show(BirthdayActivity.this,
                            mFromGre.get(Calendar.DAY_OF_WEEK), mFromGre.get(Calendar.YEAR), mFromGre.get(Calendar.MONTH),mFromGre.get(Calendar.DAY_OF_MONTH),mDateFomat);
                    date_tv.setText(fromDate);
                }
            }
        });
         // The name field takes focus. After 200 ms a Timer thread hides the keyboard in edit mode
         // and shows it for a new record. The delay matters because neworupdate is only set in
         // initdata, which runs after this method returns.
         name_et.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (neworupdate == 1) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(name_et.getWindowToken(), 0);
                } else {
                    InputMethodManager inputManager = (InputMethodManager) name_et.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(name_et, 0);

                }
            }

        }, 200);



    }
    private void initdata(){
        // The launching intent must carry extras. getInt returns 0 when neworupdate is missing,
        // which selects new mode.
        Bundle extras = getIntent().getExtras();
        neworupdate = extras.getInt("neworupdate");
        birthdayID = extras.getString("birthdayID");
        userDaos = db.getauthuserbycircleid(userDao.getCircleID());
        // All five labels start at one day before (1440 minutes gives "1 " plus the one-day text);
        // in edit mode the stored alert overwrites them below.
        setremindtext(1440,remindone,"Notification");
        setremindtext(1440,remindtwo,"Notification");
        setremindtext(1440,remindthree,"Notification");
        setremindtext(1440,remindfour,"Notification");
        setremindtext(1440,remindfive,"Notification");
        // Today is taken in the user's time zone and its year, month and day are copied into a UTC
        // calendar. Once savedata clears the time fields, the stored value is midnight UTC of that
        // local day.
        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        mFromGre = new GregorianCalendar();
        mFromGre.setTimeZone(TimeZone.getTimeZone("UTC"));
        mFromGre.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        mFromGre.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        mFromGre.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        // Year-less defaults come from today's date; the day is kept zero-based, so the 15th is
        // stored as 14.
        withoutday = mFromGre.get(Calendar.DAY_OF_MONTH) - 1;
        withoutmonth = mFromGre.get(Calendar.MONTH);
        if (neworupdate == 0) {
            toolbar.setTitle(getResources().getString(R.string.newbirthday));
            for(UserDao userDao1 : userDaos){
            }
        } else {
            toolbar.setTitle(getResources().getString(R.string.editbirthday));
            // Edit mode needs at least one match for circleID and birthdayID and uses the first
            // one.
            currentbirthdao = (BirthdayDao) db.getBirthdayByID(circleID,birthdayID).get(0);
            // The stored millis is read back in UTC, the same zone savedata wrote it in, so month
            // and day come out as they were saved.
            mFromGre.setTimeInMillis(currentbirthdao.getBirthdayDate());
            withoutday = mFromGre.get(Calendar.DAY_OF_MONTH) - 1;
            withoutmonth = mFromGre.get(Calendar.MONTH);
            withoutyear = currentbirthdao.getWithoutyear();
            name_et.setText(currentbirthdao.getBirthdayName());
            note_et.setText(currentbirthdao.getBirthdayNote());
            name_et.setSelection(currentbirthdao.getBirthdayName().length());
            String alert = currentbirthdao.getAlert();
            // A non-empty list gets a trailing space and null becomes empty, so the dialog and
            // later appends always see a space-terminated list.
            assignemails = currentbirthdao.getBirthdayNotify();
            if (assignemails != null && !assignemails.equals("")) {
                assignemails = assignemails+ " ";
            }else{
                assignemails = "";
            }
            if (alert != null && !alert.equals("")) {
                // The stored alert is split on formatafter's literal text, with its regex
                // characters escaped. Codes are then turned into days: "3" means 7, a code of 4 or
                // more means code minus 4, and 0 to 2 are already days. Example: "7" becomes 3
                // days, then 3 * 24 * 60 = 4320 minutes, shown as 3 days before.
                String str[] = alert.split("\\-\\/\\* Separator \\*\\/\\-");
                if (str.length == 0) {
                    remind_rl1.setVisibility(View.GONE);
                    remind_rl2.setVisibility(View.GONE);
                    remind_rl3.setVisibility(View.GONE);
                    remind_rl4.setVisibility(View.GONE);
                    remind_rl5.setVisibility(View.GONE);
                } else {
                    // Five stored entries use every row, so the add button is hidden; fewer
                    // entries leave it visible.
                    if (str.length == 5) {
                        addremind.setVisibility(View.GONE);
                    } else {
                        addremind.setVisibility(View.VISIBLE);
                    }
                    // Entry i drives row i + 1, and an empty entry hides its row. Rows past the
                    // entry count keep their layout visibility.
                    for (int i = 0; i < str.length; i++) {
                        if (str[i].equals("3")) {
                            str[i] = "7";
                        } else if (Integer.parseInt(str[i]) >= 4) {
                            str[i] = (Integer.parseInt(str[i]) - 4) + "";
                        }
                        if (i == 0) {
                            remind_rl1.setVisibility(View.VISIBLE);
                            if (str[0].equals("")) {
                                remind_rl1.setVisibility(View.GONE);
                            } else {
                                setremindtext(Integer.parseInt(str[0]) * 24 * 60, remindone, "Notification");
                            }
                        } else if (i == 1) {
                            remind_rl2.setVisibility(View.VISIBLE);
                            if (str[1].equals("")) {
                                remind_rl2.setVisibility(View.GONE);
                            } else {
                                setremindtext(Integer.parseInt(str[1]) * 24 * 60, remindtwo, "Notification");
                            }
                        } else if (i == 2) {
                            remind_rl3.setVisibility(View.VISIBLE);
                            if (str[2].equals("")) {
                                remind_rl3.setVisibility(View.GONE);
                            } else {
                                setremindtext(Integer.parseInt(str[2]) * 24 * 60, remindthree, "Notification");
                            }
                        } else if (i == 3) {
                            remind_rl4.setVisibility(View.VISIBLE);
                            if (str[3].equals("")) {
                                remind_rl4.setVisibility(View.GONE);
                            } else {
                                setremindtext(Integer.parseInt(str[3]) * 24 * 60, remindfour, "Notification");
                            }
                        } else if (i == 4) {
                            remind_rl5.setVisibility(View.VISIBLE);
                            if (str[4].equals("")) {
                                remind_rl5.setVisibility(View.GONE);
                            } else {
                                setremindtext(Integer.parseInt(str[4]) * 24 * 60, remindfive, "Notification");
                            }
                        }
                    }
                }

            } else {
                remind_rl1.setVisibility(View.GONE);
                remind_rl2.setVisibility(View.GONE);
                remind_rl3.setVisibility(View.GONE);
                remind_rl4.setVisibility(View.GONE);
                remind_rl5.setVisibility(View.GONE);
            }
        }
        // Both modes end here. A year-less birthday shows only month and day, hides the age line
        // and turns the switch on. Otherwise the full date with its weekday is shown.
        if (withoutyear == 1) {
            without_rl.setVisibility(View.VISIBLE);
            age_lin.setVisibility(View.GONE);
            switchbutton.setChecked(true);
            date_tv.setText(DateFormateHelper.BirthdayDate2Show(BirthdayActivity.this,withoutmonth,withoutday+1,mDateFomat));
        } else {
            age_lin.setVisibility(View.VISIBLE);
            CharSequence fromDate = DateFormateHelper.NewEventDate2Show(BirthdayActivity.this,
                    mFromGre.get(Calendar.DAY_OF_WEEK), mFromGre.get(Calendar.YEAR), mFromGre.get(Calendar.MONTH), mFromGre.get(Calendar.DAY_OF_MONTH),mDateFomat);
            switchbutton.setChecked(false);
            date_tv.setText(fromDate);
        }
        // The age is the plain difference of calendar years and ignores whether the birthday has
        // passed this year. For 0 or ±1 the singular text has its "1" replaced by the number;
        // other values use the plural text with its "2" replaced. Example: a gap of 5 years shows
        // the plural text with 5.
        GregorianCalendar calendar1 = new GregorianCalendar(timeZone);
        int old = calendar1.get(Calendar.YEAR) - mFromGre.get(Calendar.YEAR);
        if (Math.abs(old) == 1 || old == 0){
            age_tv.setText(getString(R.string.Birthday_1YearOld).replace("1",""+old));
        }else{
            age_tv.setText(getString(R.string.Birthday_2YearsOld).replace("2",""+old));
        }
        // userarray is only appended to; initdata runs once per creation, so the list starts
        // empty.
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
        // Joins the names of assigned members with ", " and skips tokens that match no member.
        // split(" ") drops the empty piece after the trailing space. An unknown last token can
        // leave a trailing ", ", which is trimmed below; for example, tokens for A and an unknown
        // ID give "A, ", shown as "A".
        String whohave = "";
        if (assignemails != null && !assignemails.equals("")) {
            String[] assigns = assignemails.split(" ");
            for (int i = 0; i < assigns.length; i++) {
                UserDao assignuser = getuser(assigns[i]);
                if (assignuser!=null){
                    if (i != assigns.length - 1) {
                        whohave = whohave + assignuser.getUserName() + ", ";
                    } else {
                        whohave = whohave + assignuser.getUserName();
                    }
                }
            }
        }

        if (whohave.equals("")) {
            assign_tv.setText(R.string.notifywho);
            assign_tv.setTextColor(texthintcolor);
        } else {
            if (whohave.length() >= 2 && whohave.substring(whohave.length() - 2, whohave.length()).equals(", ")) {
                whohave = whohave.substring(0, whohave.length() - 2);
            }
            assign_tv.setText(whohave);
            assign_tv.setTextColor(textcolor);
        }
        // From here on, assignstring decides whether publish sends anything.
        assignstring = whohave;
        // Option minutes are -1 for none, 0 for the day itself, 1440 for one day, 2880 for two
        // days and 10080 for one week. Their names match the labels that getwhichday turns into
        // codes 0 to 3.
        remindstringchoice.clear();
        reminditemdao remindd1 = new reminditemdao();
        remindd1.setMinute(-1);
        remindd1.setName(getString(R.string.nonotification));
        remindd1.setType(0);
        remindstringchoice.add(remindd1);
        reminditemdao remindd2 = new reminditemdao();
        remindd2.setMinute(0);
        remindd2.setName(getString(R.string.ondayofevent));
        remindd1.setType(0);
        remindstringchoice.add(remindd2);

        reminditemdao remindd3 = new reminditemdao();
        remindd3.setMinute(1440);
        String byday1 = "1 "+getString(R.string.beforebyday);
        remindd3.setName(byday1);
        remindd1.setType(0);
        remindstringchoice.add(remindd3);
        reminditemdao remindd5 = new reminditemdao();
        remindd5.setMinute(2880);
        String str = getString(R.string.beforebydays);
        remindd5.setName("2 "+str);
        remindd5.setType(0);
        remindstringchoice.add(remindd5);


        reminditemdao remindd7 = new reminditemdao();
        remindd7.setMinute(10080);
        String byweek1 = "1 "+getString(R.string.beforebyweek);
        remindd7.setName(byweek1);
        remindd7.setType(0);
        remindstringchoice.add(remindd7);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.assign_tv:
                    // The notify dialog opens only when MyApplication.isIAB is set; otherwise
                    // CircleGold is started. The dialog gets the current token list and the member
                    // labels, and reports the new list through getnotiyemail, registered with
                    // setnotifyshareemail.
                    if (MyApplication.isIAB){
                        dialog = new InviatePeopleDialog(BirthdayActivity.this,
                                userDaos, assignemails,userarray,null,0,false);
                        dialog.show(getFragmentManager(), "");
                        dialog.setnotifyshareemail(BirthdayActivity.this);
                    }else{
                        intent = new Intent();
                        intent.setClass(BirthdayActivity.this, CircleGold.class);
                        startActivity(intent);
                    }


                break;
            // Each row label opens RemindDialog with the options, the label's current text, that
            // row and label, the add button and the row number 1 to 5. The dialog writes the
            // chosen option back into the label.
            case R.id.remindfive:
                new RemindDialog(BirthdayActivity.this, remindstringchoice, remindfive
                        .getText().toString(), remind_rl5, remindfive,addremind, 5, remindstringchoice,1).show(getFragmentManager(), "");
                break;
            case R.id.remindone:
                new RemindDialog(BirthdayActivity.this, remindstringchoice, remindone
                        .getText().toString(), remind_rl1, remindone,addremind, 1, remindstringchoice,1).show(getFragmentManager(), "");
                break;
            case R.id.remindtwo:
                new RemindDialog(BirthdayActivity.this, remindstringchoice, remindtwo
                        .getText().toString(), remind_rl2, remindtwo, addremind,2, remindstringchoice,1).show(getFragmentManager(), "");
                break;
            case R.id.remindthree:
                new RemindDialog(BirthdayActivity.this, remindstringchoice, remindthree
                        .getText().toString(), remind_rl3, remindthree, addremind,3, remindstringchoice,1).show(getFragmentManager(), "");
                break;
            case R.id.remindfour:
                new RemindDialog(BirthdayActivity.this, remindstringchoice, remindfour
                        .getText().toString(), remind_rl4, remindfour, addremind,4, remindstringchoice,1).show(getFragmentManager(), "");
                break;
            // Always reveals the lowest-numbered hidden row and opens RemindDialog for it. The
            // first five branches cover four rows already shown: the missing row appears and the
            // add button is hidden, since all five slots are then in use. Examples: with rows 1
            // and 3 shown, row 2 is revealed; with none shown, row 1. isShown is also false when
            // an ancestor view is hidden.
            case R.id.addnewremind:
                RemindDialog remindDialog;
                if (remind_rl1.isShown() && remind_rl2.isShown() && remind_rl3.isShown() && remind_rl4.isShown()) {
                    remind_rl5.setVisibility(View.VISIBLE);
                    addremind.setVisibility(View.GONE);
                    remindDialog = new RemindDialog(BirthdayActivity.this, remindstringchoice, remindfive.getText().toString(), remind_rl5, remindfive,addremind,5, remindstringchoice,1);
                } else if (remind_rl1.isShown() && remind_rl2.isShown() && remind_rl3.isShown() && remind_rl5.isShown()) {
                    remind_rl4.setVisibility(View.VISIBLE);
                    addremind.setVisibility(View.GONE);
                    remindDialog = new RemindDialog(BirthdayActivity.this, remindstringchoice, remindfour.getText().toString(), remind_rl4, remindfour,addremind, 4, remindstringchoice,1);
                } else if (remind_rl1.isShown() && remind_rl2.isShown() && remind_rl4.isShown() && remind_rl5.isShown()) {
                    remind_rl3.setVisibility(View.VISIBLE);
                    addremind.setVisibility(View.GONE);
                    remindDialog = new RemindDialog(BirthdayActivity.this, remindstringchoice, remindthree.getText().toString(), remind_rl3, remindthree,addremind, 3, remindstringchoice,1);
                } else if (remind_rl1.isShown() && remind_rl3.isShown() && remind_rl4.isShown() && remind_rl5.isShown()) {
                    remind_rl2.setVisibility(View.VISIBLE);
                    addremind.setVisibility(View.GONE);
                    remindDialog = new RemindDialog(BirthdayActivity.this, remindstringchoice, remindtwo.getText().toString(), remind_rl2, remindtwo,addremind, 2, remindstringchoice,1);
                } else if (remind_rl2.isShown() && remind_rl3.isShown() && remind_rl4.isShown() && remind_rl5.isShown()) {
                    remind_rl1.setVisibility(View.VISIBLE);
                    addremind.setVisibility(View.GONE);
                    remindDialog = new RemindDialog(BirthdayActivity.this, remindstringchoice, remindone.getText().toString(), remind_rl1, remindone,addremind, 1, remindstringchoice,1);
                } else if (remind_rl1.isShown() && remind_rl2.isShown() && remind_rl3.isShown()) {
                    remind_rl4.setVisibility(View.VISIBLE);
                    remindDialog = new RemindDialog(BirthdayActivity.this, remindstringchoice, remindfour.getText().toString(), remind_rl4, remindfour,addremind, 4, remindstringchoice,1);
                } else if (remind_rl1.isShown() && remind_rl2.isShown()) {
                    remind_rl3.setVisibility(View.VISIBLE);
                    remindDialog = new RemindDialog(BirthdayActivity.this, remindstringchoice, remindthree.getText().toString(), remind_rl3, remindthree,addremind, 3, remindstringchoice,1);
                } else if (remind_rl1.isShown()) {
                    remind_rl2.setVisibility(View.VISIBLE);
                    remindDialog = new RemindDialog(BirthdayActivity.this, remindstringchoice, remindtwo.getText().toString(), remind_rl2, remindtwo,addremind, 2, remindstringchoice,1);
                } else {
                    remind_rl1.setVisibility(View.VISIBLE);
                    remindDialog = new RemindDialog(BirthdayActivity.this, remindstringchoice, remindone.getText().toString(), remind_rl1, remindone,addremind, 1, remindstringchoice,1);
                }

                remindDialog.show(getFragmentManager(), "");
                break;
            // Hiding the row is enough to drop the reminder, because savealert skips hidden rows.
            // The label keeps its text and shows it again if the row is re-added. The add button
            // returns because a slot is now free.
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
            case R.id.removetwo:
                remind_rl2.setVisibility(View.GONE);
                addremind.setVisibility(View.VISIBLE);
                break;
            case R.id.removethree:
                remind_rl3.setVisibility(View.GONE);
                addremind.setVisibility(View.VISIBLE);
                break;
            case R.id.birthday_date:
                // Full dates use the calendar picker. Year-less dates use the month and day
                // number-picker dialog built below.
                if (withoutyear != 1){
                    datedialog = DatePickerDialog.newInstance(BirthdayActivity.this, mFromGre.get(Calendar.YEAR),
                            mFromGre.get(Calendar.MONTH), mFromGre.get(Calendar.DAY_OF_MONTH), timeZone, isdark);
                    datedialog.setFirstDayOfWeek(firstdayofweek+1);
                    GregorianCalendar calendar = new GregorianCalendar(timeZone);
                    datedialog.setYearRange(1850, calendar.get(Calendar.YEAR));
                    datedialog.setCloseOnSingleTapDay(false);
                    datedialog.show(getFragmentManager(), "1");
                }else{
                    // Month/day picker for birthdays stored without a year
                    View view1 = View.inflate(BirthdayActivity.this, R.layout.priority_numpicker, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(BirthdayActivity.this);
                    builder.setView(view1);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();

                    TextView title_tv = (TextView) view1
                            .findViewById(androidx.media.R.id.title);
                    RelativeLayout cancel_rl = (RelativeLayout) view1
                            .findViewById(R.id.cancel);
                    RelativeLayout ok_rl = (RelativeLayout) view1
                            .findViewById(R.id.ok);
                    TextView ok_tv = (TextView) view1
                            .findViewById(R.id.ok_tv);
                    TextView cancel_tv = (TextView) view1
                            .findViewById(R.id.cancel_tv);
                    title_tv.setText("Pick Date...");
                    // The picker listeners write withoutmonth and withoutday as soon as a value
                    // changes. Cancel therefore only closes the dialog and leaves the date text as
                    // it was, while OK also refreshes the text from those fields.
                    cancel_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    ok_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            date_tv.setText(DateFormateHelper.BirthdayDate2Show(BirthdayActivity.this,
                                    withoutmonth, withoutday+1,mDateFomat ));
                        }
                    });
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    final NumberPicker shuzi_np;
                    final NumberPicker zimm_np;
                    // zimm_np carries months 0 to 11, shown with the short month names. shuzi_np
                    // carries day indexes from 0, shown as "1" to "31" through the labels array
                    // built next.
                    zimm_np = (NumberPicker) view1
                            .findViewById(R.id.add_numpicker_shuzi_np);
                    shuzi_np = (NumberPicker) view1
                            .findViewById(R.id.add_numpicker_zimm_np);

                    shuzi_np.setMinValue(0);
                    zimm_np.setMinValue(0);
                    zimm_np.setMaxValue(11);
                    zimm_np.setValue(withoutmonth);
                    String[] zimm_string;
                    // Thirty-one labels cover the longest month; a smaller max value simply shows
                    // only the leading labels.
                    zimm_string = new String[31];
                    int j0 = 0;
                    while (j0 < zimm_string.length) {
                        zimm_string[j0] = (j0 + 1)+"";
                        j0++;
                    }
                    // Highest day index per month: 30 (31 days) for months 0, 2, 4, 6, 7, 9 and
                    // 11; 29 for 3, 5, 8 and 10; 28 for month 1. The 29th of February stays
                    // selectable because no year applies.
                    if (withoutmonth == 0 || withoutmonth == 2 || withoutmonth == 4 || withoutmonth == 6 || withoutmonth == 7 || withoutmonth == 9 || withoutmonth == 11) {
                        shuzi_np.setMaxValue(30);
                    } else if (withoutmonth == 3 || withoutmonth == 5 || withoutmonth == 8 || withoutmonth == 10) {
                        shuzi_np.setMaxValue(29);
                    } else {
                        shuzi_np.setMaxValue(28);
                    }



                    shuzi_np.setDisplayedValues(zimm_string);


                    shuzi_np.setValue(withoutday);

                    zimm_np.setDisplayedValues(monthStringsshort);
                    shuzi_np.setFocusable(false);
                    zimm_np.setFocusable(false);

                    // A day change only stores the zero-based index; nothing is written to the
                    // database until savedata.
                    shuzi_np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            System.out.println("asdasdsaddd");
                            withoutday = newVal;
                        }
                    });
                    zimm_np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            // When the new month's max is below the chosen day, the day resets to
                            // index 0, the 1st, rather than being clamped. Example: index 30 (the
                            // 31st) and then month 3 gives 30 > 29, so the day becomes the 1st.
                            withoutmonth = newVal;
                            if (withoutmonth == 0 || withoutmonth == 2 || withoutmonth == 4 || withoutmonth == 6 || withoutmonth == 7 || withoutmonth == 9 || withoutmonth == 11) {
                                shuzi_np.setMaxValue(30);
                            } else if (withoutmonth == 3 || withoutmonth == 5 || withoutmonth == 8 || withoutmonth == 10) {
                                shuzi_np.setMaxValue(29);
                                if (withoutday>29){
                                    withoutday = 0;
                                }
                            } else {
                                shuzi_np.setMaxValue(28);
                                if (withoutday>28){
                                    withoutday = 0;
                                }
                            }

                            // Pushes withoutday back into the day picker so it shows any reset
                            // value.
                            shuzi_np.setValue(withoutday);
                        }
                    });

                }

                break;
            default:
                break;

        }
    }


    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // needupdate is raised before the name check, so it is set even when the save is
            // refused. An empty name only shows a toast and keeps the screen open. Returning true
            // marks every menu tap as handled.
            if (item.getItemId() == R.id.save_rl) {
                MyApplication.needupdate = true;
                if (name_et.getText().toString().equals("")) {
                    Toast.makeText(BirthdayActivity.this, R.string.nameisneed, Toast.LENGTH_SHORT).show();
                } else {
                    savedata();

                }
            }
            return true;
        }
    };

    private void savedata() {
        // Clearing the time fields makes the stored millis midnight UTC of the chosen day, since
        // mFromGre is in UTC.
        mFromGre.set(Calendar.HOUR_OF_DAY, 0);
        mFromGre.set(Calendar.MINUTE, 0);
        mFromGre.set(Calendar.SECOND, 0);
        mFromGre.set(Calendar.MILLISECOND, 0);
        BirthdayDao birthdayDao = new BirthdayDao();
        if (neworupdate == 0) {
            birthdayDao.setAlert(savealert());
            if (withoutyear == 1){
                // Year-less birthdays are stored in year 2000, a leap year, so a 29 February
                // choice stays valid. withoutday is zero-based, hence the + 1.
                mFromGre.set(Calendar.YEAR,2000);
                mFromGre.set(Calendar.MONTH,withoutmonth);
                mFromGre.set(Calendar.DAY_OF_MONTH,withoutday+1);
                birthdayDao.setBirthdayDate(mFromGre.getTimeInMillis());
                birthdayDao.setWithoutyear(1);
            }else{
                birthdayDao.setWithoutyear(0);
                birthdayDao.setBirthdayDate(mFromGre.getTimeInMillis());
            }
            // A new record gets a random UUID and creation and update times of now. Both paths set
            // isDelete 0 and syncstatus 1.
            birthdayDao.setBirthdayID(UUID.randomUUID().toString());
            birthdayDao.setBirthdayName(name_et.getText().toString());
            birthdayDao.setBirthdayNote(note_et.getText().toString());
            birthdayDao.setCircleID(circleID);
            birthdayDao.setCreateDate(System.currentTimeMillis());
            birthdayDao.setIsDelete(0);
            birthdayDao.setLastUpdateTime(System.currentTimeMillis());
            birthdayDao.setSyncstatus(1);
            if (assignemails != null && !assignemails.equals("")) {
                // Strips the trailing space added on load, so the stored list has single
                // separators only.
                assignemails = DateFormateHelper.deletelastspace(assignemails);
            }
            birthdayDao.setBirthdayNotify(assignemails);
            db.insertbirthday(birthdayDao,true,userID,userDao.getUserName());
            // publish runs after the insert, and finish then closes the screen while publish's
            // thread may still be running.
            publish("Birthday added",birthdayDao);
        } else {
            birthdayDao.setAlert(savealert());
            if (withoutyear == 1){
                mFromGre.set(Calendar.YEAR,2000);
                mFromGre.set(Calendar.MONTH,withoutmonth);
                mFromGre.set(Calendar.DAY_OF_MONTH,withoutday+1);
                birthdayDao.setBirthdayDate(mFromGre.getTimeInMillis());
                birthdayDao.setWithoutyear(1);
            }else{
                birthdayDao.setWithoutyear(0);
                birthdayDao.setBirthdayDate(mFromGre.getTimeInMillis());
            }
            // The update keeps the original ID, creation time and five spare fields from the
            // loaded record. Name, note, date, alert and notify list all come from the screen.
            birthdayDao.setBirthdayID(currentbirthdao.getBirthdayID());
            birthdayDao.setBirthdayName(name_et.getText().toString());
            birthdayDao.setBirthdayNote(note_et.getText().toString());
            birthdayDao.setCircleID(circleID);
            birthdayDao.setCreateDate(currentbirthdao.getCreateDate());
            birthdayDao.setIsDelete(0);
            if (assignemails != null && !assignemails.equals("")) {
                assignemails = DateFormateHelper.deletelastspace(assignemails);
            }
            birthdayDao.setBirthdayNotify(assignemails);
            birthdayDao.setLastUpdateTime(System.currentTimeMillis());
            birthdayDao.setSyncstatus(1);
            birthdayDao.setDataSpareField1(currentbirthdao.getDataSpareField1());
            birthdayDao.setDataSpareField2(currentbirthdao.getDataSpareField2());
            birthdayDao.setDataSpareField3(currentbirthdao.getDataSpareField3());
            birthdayDao.setDataSpareField4(currentbirthdao.getDataSpareField4());
            birthdayDao.setDataSpareField5(currentbirthdao.getDataSpareField5());
            db.updatebirthday(birthdayDao, true,userID,userDao.getUserName());
            publish("Birthday updated",birthdayDao);
        }
        finish();

    }

    /**
     * type only selects add or update wording, through whether it contains "added". birthdayDao is
     * the record just saved.
     */
    private void publish(final String type, final BirthdayDao birthdayDao) {


        // Sends nothing unless at least one assigned token resolved to a member name when the list
        // was last shown.
        if (assignstring != null && !assignstring.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushHelper publish = new PushHelper(BirthdayActivity.this,userDao.getCircleID(),db);
                    boolean isadd = false;
                    if (type.contains("added")) {
                        isadd = true;
                    }
                    // setsnsid returns the text used for the emails. setpublish follows, and an
                    // IOException there is only printed, so the emails are still sent.
                    String puhsh = publish.setsnsid(BirthdayActivity.this,null,null,birthdayDao,null,null,
                            userDao.getUserName(),isadd,userID);
                    try {

                        publish.setpublish();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // First line is the mail subject, the rest is the body
                    int pos = puhsh.indexOf("\n");
                    int endi = puhsh.length();
                    String strsubject = puhsh.substring(0,pos);
                    String content = puhsh.substring( pos+1, endi);
                    // Each token is resolved with getuser, and unknown tokens are skipped. A
                    // member is mailed only when getEmailnotification is 1 and the member's email
                    // does not equal userID.
                    final String[] invite = assignemails.split(" ");
                    for (int i = 0; i < invite.length; i++) {
                        UserDao user = getuser(invite[i]);
                        if ((user != null)) {
                            if ((user.getEmailnotification() == 1 && !user.getUserEmail().equals(userID))) {
                                final GregorianCalendar calendar = new GregorianCalendar(
                                        timeZone);
                                DateFormateHelper.sendemail(BirthdayActivity.this,user.getUserEmail(),strsubject,content,
                                        userDao.getUserName(),user.getUserName());

                            }
                        }
                    }

                }
            }).start();
        }

    }

    /**
     * Joins the codes of the shown rows, in row order 1 to 5, with formatafter between them.
     * Hidden rows are left out, and no shown rows gives an empty string. Example: rows 1 and 3
     * showing the on-the-day text and the one-week text produce "0", the separator, then "3".
     */
    private String savealert() {
        String remindstring = "";
        if (remind_rl1.isShown()) {
            if (!"".equals("")) {
                remindstring = formatafter+ getwhichday(remindone);
            } else {
                remindstring = remindstring + getwhichday(remindone);
            }
        }
        if (remind_rl2.isShown()) {
            if (remindstring != null && !remindstring.equals("")) {
                remindstring = remindstring+ formatafter + getwhichday(remindtwo);
            } else {
                remindstring = remindstring + getwhichday(remindtwo);
            }
        }
        if (remind_rl3.isShown()) {
            if (remindstring != null && !remindstring.equals("")) {
                remindstring = remindstring + formatafter+ getwhichday(remindthree);
            } else {
                remindstring = remindstring + getwhichday(remindthree);
            }
        }
        if (remind_rl4.isShown()) {
            if (remindstring != null && !remindstring.equals("")) {
                remindstring = remindstring + formatafter + getwhichday(remindfour);
            } else {
                remindstring = remindstring + getwhichday(remindfour);
            }
        }
        if (remind_rl5.isShown()) {
            if (remindstring != null && !remindstring.equals("")) {
                remindstring =remindstring + formatafter+ getwhichday(remindfive);
            } else {
                remindstring = remindstring + getwhichday(remindfive);
            }
        }
        return remindstring;
    }
    /**
     * Turns a label into a code that initdata can decode. The fixed labels give 0 to 3: on the
     * day, 1 day, 2 days and 1 week. Other day counts give N + 4 and week counts 7N + 4; for
     * example, "3 days" gives 7 and "2 weeks" gives 18, decoded back to 3 and 14 days. A label
     * with neither unit is returned as is. The parameter shadows the remindone field, and any row
     * label may be passed.
     */
    private String getwhichday(TextView remindone) {
        String result = "";
        String day = remindone.getText().toString();
        if (day.equals(getString(R.string.ondayofevent))){
            result = "0";
        }else  if (day.equals("1 "+getString(R.string.beforebyday))){
            result = "1";
        }else  if (day.equals("2 "+getString(R.string.beforebydays))){
            result = "2";
        }else  if (day.equals("1 "+getString(R.string.beforebyweek))){
            result = "3";
        }else{
            String str[] = day.split(" ");
            int i = Integer.parseInt(str[0]);
            if (day.contains(getString(R.string.beforebyday))|| day.contains(getString(R.string.beforebydays))){
                result = (i + 4) + "";
            }else if( day.contains(getString(R.string.beforebyweek)) || day.contains(getString(R.string.beforebyweeks))) {
                result = (7 * i+4) + "";
            }else{
                result = day;
            }

        }

        return result;
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int dayOfMonth) {
        mFromGre.set(Calendar.YEAR,year);
        mFromGre.set(Calendar.MONTH,month);
        mFromGre.set(Calendar.DAY_OF_MONTH,dayOfMonth);
        CharSequence fromDate = DateFormateHelper.NewEventDate2Show(BirthdayActivity.this,
                mFromGre.get(Calendar.DAY_OF_WEEK), year, month, dayOfMonth, mDateFomat);
        date_tv.setText(fromDate);
        GregorianCalendar calendar1 = new GregorianCalendar(timeZone);
        int old = calendar1.get(Calendar.YEAR) - mFromGre.get(Calendar.YEAR);
        if (Math.abs(old) == 1 || old == 0){
            age_tv.setText(getString(R.string.Birthday_1YearOld).replace("1",""+old));
        }else{
            age_tv.setText(getString(R.string.Birthday_2YearsOld).replace("2",""+old));
        }
    }

    /**
     * Linear scan by user ID over userDaos; returns the last match, or null when no member
     * matches.
     */
    private UserDao getuser(String tag) {
        UserDao assignuser = null;
        for (int i = 0; i < userDaos.size(); i++) {
            if (userDaos.get(i).getUserID().equals(tag)) {
                assignuser = userDaos.get(i);
            }
        }
        return assignuser;
    }
    /**
     * Converts dp to pixels, rounding to the nearest pixel: at density 1.5, 5 dp gives 7.5 + 0.5 =
     * 8.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Turns a minute count into a label. A count of 0 gives the on-the-day text; whole weeks are
     * checked before whole days, then hours, then minutes, each singular for a count of 1 and
     * plural otherwise. Examples: 10080 gives "1 " with the week text, 2880 gives "2 " with the
     * days text, 120 gives "2 " with the hours text and 90 gives "90 " with the minutes text. Any
     * type other than "Notification" appends the asemail text.
     */
    public void setremindtext(int remindmin,TextView textView,String type){
        String emailorn = "";
        if (type.equals("Notification")){
            emailorn = "";
        }else{
            emailorn = " "+getString(R.string.asemail);
        }
        if (remindmin % (60) == 0){
            int hour = remindmin / 60;
            if (remindmin == 0){
                String ondayofevent = getString(R.string.ondayofevent);
                textView.setText(ondayofevent+ emailorn);
            }else if(hour % 24 == 0){
                int day = hour / 24;
                if (day % 7 == 0){
                    int week = day / 7;
                    if (week == 1){
                        String oneweek = getString(R.string.beforebyweek);
                        textView.setText(week+" "+oneweek+ emailorn);
                    }else{
                        String oneweek = getString(R.string.beforebyweeks);
                        textView.setText(week+" "+oneweek+ emailorn);
                    }
                }else{
                    if (day == 1){
                        String oneday = getString(R.string.beforebyday);
                        textView.setText(day+" "+oneday+ emailorn);
                    }else{
                        String oneday = getString(R.string.beforebydays);
                        textView.setText(day+" "+oneday+ emailorn);
                    }
                }
            }else{
                if (hour == 1){
                    String onehour = getString(R.string.beforebyhour);
                    textView.setText(hour+" "+onehour+ emailorn);
                }else{
                    String onehour = getString(R.string.beforebyhours);
                    textView.setText(hour+" "+onehour+ emailorn);
                }
            }
        }else{
            if (remindmin == 1){
                String oneminute = getString(R.string.beforebyminute);
                textView.setText(remindmin+" "+oneminute+ emailorn);
            }else{
                String oneminute = getString(R.string.beforebyminutes);
                textView.setText(remindmin+" "+oneminute+ emailorn);
            }
        }
    }

     @Override
     public void getnotiyemail(String string){
         assignemails  = string;
         String whohave = "";
         if (assignemails != null && !assignemails.equals("")) {
             String[] assigns = assignemails.split(" ");
             for (int i = 0; i < assigns.length; i++) {
                 UserDao assignuser = getuser(assigns[i]);
                 if (i != assigns.length - 1) {
                     whohave = whohave + assignuser.getUserName() + ", ";
                 } else {
                     whohave = whohave + assignuser.getUserName();
                 }
             }
         }

         if (whohave.equals("")) {
             assign_tv.setText(R.string.notifywho);
             assign_tv.setTextColor(texthintcolor);
         } else {
             assign_tv.setText(whohave);
             assign_tv.setTextColor(textcolor);
         }
         assignstring = whohave;


     }

}
