/*
 * Displays one calendar event handed over in the intent and lets the user adjust its reminders (up
 * to five), edit it, delete it, export it or copy it into the circle. The event is either a device
 * calendar row (islocal 1) or a circle event stored through CircleDBHelper. onCreate picks a theme
 * and builds helpers, initviews binds views and listeners, and initdata reads the intent and
 * preferences before setdata fills the screen; setdata runs again from onActivityResult after
 * CircleEvent returns an edited event. The visible reminder rows and their label text are the
 * working state: on leaving, saveremind (device events) or getremindstr (circle events) parses
 * those labels back into stored reminders. Delete and edit dialogs record the chosen list position
 * in savewhich and route it to a delete routine or to CircleEvent, and most exits set result code
 * 1 with a "time" extra before finishing.
 */
package com.obrevio.famcal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.DOReminder;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.EventRecurrence;
import com.obrevio.famcal.dao.MemoPattersDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.dao.reminditemdao;
import com.obrevio.famcal.db.CalHelper;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.RemindDialog;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.EditEventHelper;
import com.obrevio.famcal.helper.ICSHelper;
import com.obrevio.famcal.helper.ReminderHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetColorUtils;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.large.activity.LargeMainActivity;
import com.obrevio.famcal.push.PushHelper;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The activity is its own click listener for the edit button, the share row, the five reminder
 * rows and the add-reminder button; onClick dispatches on the view id.
 */
public class EventDetails extends AllBaseActivity implements View.OnClickListener {
    private TextView addremind;
    private CircleDBHelper db;
    private String userID;
    private String circleID;
    private EventDao eventDao;
    private ArrayList<UserDao> userDaos;
    private ScrollView scrollView;
    private TextView bywho_tv;
    private RelativeLayout invalite_rl;
    private TextView notify_tv;
    private RelativeLayout notify_rl;
    /**
     * Slot number, 1 to 5, of the reminder row whose RemindDialog was opened last; it is static,
     * so every instance of this activity shares one value.
     */
    private static int whichremind;
    private TextView remindone;
    private TextView remindtwo;
    private TextView remindthree;
    private TextView remindfour;
    private TextView remindfive;
    private TextView details_title;
    private TextView details_desc;
    private TextView details_location;
    private TextView details_repeat;
    private TextView details_time;
    private RelativeLayout desc_rl;
    private LinearLayout share_lin;
    private RelativeLayout notification_rl;
    private LinearLayout color_lin;
    private RelativeLayout share_event_rl;
    private FloatingActionButton edit_iv;
    private Toolbar toolbar;
    private UserDao userDao;
    private SPHelper spHelper;
    private TimeZone timeZone;
    private ICSHelper icsHelper;
    private CalHelper mCalendarHelper;
    private int dip25;
    private int dip5;
    /**
     * Space-separated user IDs the event is shared with. initdata seeds it with every circle
     * member, setdata narrows it to whoMembers entries that are still members, and the share and
     * deletethis paths strip the trailing space before storing it as WhoMembers.
     */
    private String shareemails="";
    /**
     * List position picked in the most recent choice dialog, or -1 until an item is tapped; each
     * dialog resets it to -1 and keeps its OK button disabled while it stays -1.
     */
    private int savewhich=-1;
    /**
     * Method labels from reminder_method_labels, handed to EditEventHelper.getStringMethod to turn
     * a DOReminder method into the text that setremindtext compares with "Notification".
     */
    private String[] mMethodArray;
    /**
     * Per-row method text and minutes for the reminder rows, filled at indexes 1 to 5 by
     * editnewinitReminder so that index k belongs to row k.
     */
    private String[] methodshow={"","","","","",""};
    private Integer[] minshow={0,0,0,0,0,0};
    private TextView line_tv;
    /**
     * Every circle member's user ID followed by a space, in userDaos order. setdata compares
     * whoMembers and the filtered shareemails with it to decide whether to draw one whole-circle
     * icon instead of per-member icons; the comparison is on exact strings, so the same members in
     * another order do not match.
     */
    private String allemails="";
    /**
     * Notify list of a circle event: notifyMembers with a trailing space appended, or "" when
     * notifyMembers is null.
     */
    private String assignemails="";
    private ReminderHelper mReminderHelper;
    /**
     * Reminders currently stored for the event. Its size decides how many rows start visible, and
     * saveremind pairs row k with index k-1 to update, insert or delete by position, so the list
     * must stay in the order it was loaded.
     */
    private ArrayList<DOReminder> mReminderList;
    private DOReminder mDoReminder;
    /**
     * Circle default reminders for all-day events (this one) and timed events (the next one).
     * Entry 0 gives the default minutes in setdata, and its label is added to the dialog choices
     * in editnewinitReminder.
     */
    private ArrayList<DOReminder> firstalldayremind;
    private ArrayList<DOReminder> firstnotalldayremind;
    /**
     * Read from the intent; when true, the toolbar back arrow opens the main screen instead of
     * returning a result to a caller.
     */
    private boolean fromnotification;
    /**
     * Static list of reminder choices passed by reference to every RemindDialog.
     * editnewinitReminder clears and refills it on each setdata, so one instance's rebuild
     * replaces the choices any other instance sees.
     */
    public static ArrayList<reminditemdao> remindstringchoice =new ArrayList<reminditemdao>();
    /**
     * Comma-separated member names last shown after "Notify".
     */
    private String assignstring;
    private HashMap latlngMap = new HashMap<>();
    private ArrayList mGroups = new ArrayList<>();
    private HashMap addressMap = new HashMap<>();
    private String mAddressPlace;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the window feature request and the theme to be set before
        // setContentView, so both happen here between super.onCreate and the layout inflation.
        super.onCreate(savedInstanceState);
        spHelper = SPHelper.getInstance(this);
        // Theme index read from preferences into a global. Values 0 to 3 pick the blue, orange,
        // green and purple styles below; any other value leaves the theme declared for the
        // activity.
        MyApplication.whichtheme = spHelper.getWhichtheme();
        //去标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The tablet flag is stored globally and later decides which main activity the back arrow
        // opens when the screen was launched from a notification.
        if (DateFormateHelper.isTablet(this)) {
            MyApplication.ispad = true;
        } else {
            MyApplication.ispad = false;
        }
        // backtheme selects the Black style family. Phones get the plain styles plus a status bar
        // colour call; tablets get the dialogwhenlarge variants and no status bar call.
        if (MyApplication.backtheme){
            if (!MyApplication.ispad){//手机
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
                SetStatusBarColorUntil.setStatusBarColor(this,1);
            }else {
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
        }else {
            if (!MyApplication.ispad){//手机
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
                SetStatusBarColorUntil.setStatusBarColor(this,1);
            }else {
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
        // Inflated only after the theme is fixed, so the views take its attributes.
        setContentView(R.layout.eventdetails);
        // Zone from preferences, used for every displayed time and for the "time" extra returned
        // to the caller.
        timeZone = spHelper.getTimeZone();
        db = new CircleDBHelper(this);
        // ICSHelper receives the database and the zone; in this activity it is used for the export
        // action of the toolbar.
        icsHelper = new ICSHelper(this,db,timeZone);
        mCalendarHelper = new CalHelper();
        mReminderHelper = new ReminderHelper(this);

        // Pixel sizes for the 25dp member icons and their 5dp right margin in share_lin, computed
        // once.
        dip25 = dip2px(this, 25);
        dip5 = dip2px(this, 5);


        // initviews must come before initdata, because initdata and setdata change the toolbar
        // menu items and the bound views.
        initviews();
        SetColorUtils setColorUtils = new SetColorUtils();
        setColorUtils.seteventdetailsiconcolorfilter(this);

        initdata();
    }

    @SuppressLint("ResourceAsColor")
    private void initdata() {
        // The line1 divider and the share row colours follow the dark or light theme.
        TextView line1 = findViewById(R.id.line1_tv);
        if(MyApplication.backtheme){

            share_event_rl.setBackgroundColor(getResources().getColor(R.color.memocommentsback));
            line1.setBackgroundColor(getResources().getColor(R.color.blackline_color));
       }else {
           share_event_rl.setBackgroundColor(getResources().getColor(R.color.white));
           line1.setBackgroundColor(getResources().getColor(R.color.dark_line_color));
        }
        // The intent is expected to carry an extras bundle with a serialized EventDao under
        // "eventdao"; fromnotification defaults to false when absent.
        eventDao = (EventDao) getIntent().getSerializableExtra("eventdao");
        fromnotification = getIntent().getExtras().getBoolean("fromnotification", false);
        mMethodArray = getResources().getStringArray(R.array.reminder_method_labels);
        // Device calendar event: the invite row is hidden and the share row, which copies the
        // event into the circle, is shown. The divider appears only on the light theme.
        if ( eventDao.getIslocal() ==1){
            invalite_rl.setVisibility(View.GONE);
            if (MyApplication.backtheme){
                line1.setVisibility(View.GONE);
            }else {
                line1.setVisibility(View.VISIBLE);
            }
            share_event_rl.setVisibility(View.VISIBLE);

            // Delete (save_rl, shown with the delete icon) and edit are offered only when the
            // calendar grants at least contributor access under CalendarContract. Export is hidden
            // for device events whatever the access level.
            if (eventDao.getCalendaracess_level() >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR){
                toolbar.getMenu().findItem(R.id.save_rl).setVisible(true);
                edit_iv.setVisibility(View.VISIBLE);
            }else {
                toolbar.getMenu().findItem(R.id.save_rl).setVisible(false);
                edit_iv.setVisibility(View.GONE);

            }
            toolbar.getMenu().findItem(R.id.export_rl).setVisible(false);

        }else {
            // Circle events are not copied into the circle again, so the share row is hidden.
            share_event_rl.setVisibility(View.GONE);
            Log.v("mtest","guid"+eventDao.getLocal_id());
        }
        // Same file name as the app's default shared preferences; userID and circleID fall back to
        // "" when missing.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        userID = sharedPreferences.getString("userID", "");
        circleID = sharedPreferences.getString("circleID", "");
        userDao = db.getuserbyuserID(userID);
        // Circle members, with their display colours resolved from the current user's colour
        // settings.
        userDaos = db.getuserbycircleidandsetcolor(circleID,userDao.getOtherusercolors(),userID);
        // Both strings start as the full member list; for members a and b each becomes "a b ",
        // keeping the trailing space that the later comparisons rely on.
        for (UserDao dao : userDaos) {
            allemails = allemails + dao.getUserID() + " ";
            shareemails = shareemails + dao.getUserID() + " ";
        }
        setdata();
    }

    /**
     * Fills every view from eventDao. It is called from initdata and again after an edit returns,
     * so each step sets visibility both ways instead of assuming the layout's initial state.
     */
    public void setdata() {
        // Circle default reminders for the current user, all-day first and then timed.
        firstalldayremind = mReminderHelper.setcircleremind(1,userDao);
        firstnotalldayremind = mReminderHelper.setcircleremind(0,userDao);
        // Fallback default minutes when the circle has no default: 1440 (one day) for all-day
        // events and 15 for timed ones. newReminderOnTime becomes the label given to every row in
        // editnewinitReminder before real reminders overwrite it, so a row shown later through the
        // add button starts with this default.
        int FIRST_ALLDAY_REMINDER_MINUTES = 1440;
        int FIRST_NOT_ALLDAY_REMINDER_MINUTES = 15;
        int newReminderOnTime;
        if (eventDao.getRepeatIsAllDay() == 1) {
            if (firstalldayremind != null && firstalldayremind.size() > 0) {
                newReminderOnTime= firstalldayremind.get(0).getMinutes();
            } else {
                newReminderOnTime= FIRST_ALLDAY_REMINDER_MINUTES;
            }
        } else {
            if (firstnotalldayremind != null && firstnotalldayremind.size() > 0) {
                newReminderOnTime= firstnotalldayremind.get(0).getMinutes();
            } else {
                newReminderOnTime= FIRST_NOT_ALLDAY_REMINDER_MINUTES;
            }
        }
        // Device events read their reminders by local id through ReminderHelper and never show the
        // notify row.
        if ( eventDao.getIslocal() ==1) {
            mReminderList = mReminderHelper.getAllReminder(eventDao.getLocal_id());
            if (mReminderList.size()>=5){
                addremind.setVisibility(View.GONE);
            }else {
                addremind.setVisibility(View.VISIBLE);
            }
            notify_rl.setVisibility(View.GONE);

        }else {
            // Circle events derive their reminder list from the event itself and show the members
            // to notify.
            mReminderList = mReminderHelper.getcircleremind(eventDao);
            assignemails = eventDao.getNotifyMembers();
            if (assignemails == null) {
                assignemails = "";
            }else {
                assignemails = assignemails + " ";
            }
            String assignstr = "";
            // Builds "Name, Name" from the IDs, skipping IDs that are not circle members.
            // String.split drops trailing empty strings, so "a b " gives ["a","b"], and with names
            // A and B the result is "A, B". If the last ID is unknown, as in "a x ", the result is
            // "A, ", which the check below trims to "A".
            if (assignemails != null && !assignemails.equals("") && !assignemails.equals(" ")) {
                String[] groups = assignemails.split(" ");
                for (int i = 0; i < groups.length; i++) {
                    UserDao dao = getuser(groups[i]);
                    if (dao!=null){
                        if (i != groups.length - 1) {
                            assignstr = assignstr + dao.getUserName() + ", ";
                        } else {
                            assignstr = assignstr + dao.getUserName();
                        }
                    }
                }
            }
            // No notify ID matched a member, so the row stays hidden and assignstring keeps its
            // previous value.
            if (assignstr.equals("")){
                notify_rl.setVisibility(View.GONE);
            }else {
                // Removes the trailing ", " left when the last ID was not a member.
                if (assignstr.length() >= 2 ) {
                    String lastStr = assignstr.substring(assignstr.length() - 2, assignstr.length());
                    if ( lastStr.equals(", ")){
                        assignstr = assignstr.substring(0, assignstr.length() - 2);
                    }
                }
                notify_rl.setVisibility(View.VISIBLE);
                notify_tv.setText("Notify "+assignstr);
                assignstring = assignstr;
            }
        }
        // Five rows is the maximum for both event kinds, so the add button hides at five or more
        // reminders.
        if (mReminderList.size()>=5){
            addremind.setVisibility(View.GONE);
        }else {
            addremind.setVisibility(View.VISIBLE);
        }
        // EditEventHelper decides row visibility from the reminder count; editnewinitReminder then
        // writes the labels.
        EditEventHelper.getnewReminderView(mReminderList.size(), remindone, remindtwo, remindthree, remindfour, remindfive,1);

        editnewinitReminder(mReminderList, newReminderOnTime);
        details_title.setText(eventDao.getTitle());
        // The location and description rows hide when the value is null or empty.
        if (eventDao.getWhere() == null || eventDao.getWhere().equals("")){
            details_location.setVisibility(View.GONE);
        }else {
            details_location.setVisibility(View.VISIBLE);
            details_location.setText(eventDao.getWhere());

        }
        if (eventDao.getContent() == null || eventDao.getContent().equals("")){
            desc_rl.setVisibility(View.GONE);
        }else {
            desc_rl.setVisibility(View.VISIBLE);
            details_desc.setText(eventDao.getContent());
            // setlinks replaces the plain text just set with a spanned copy when it finds phone
            // numbers or URLs.
            setlinks();
        }
        // Calendar for the recurrence summary. All-day events use UTC, the zone CalendarContract
        // uses for all-day start times, so the date does not shift in the user's zone.
        GregorianCalendar cal2 = new GregorianCalendar(timeZone);
        if(eventDao.getRepeatIsAllDay()==1){
            cal2.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        cal2.setTimeInMillis(eventDao.getRepeatStartTime());
        // "one time event" marks a non-repeating event; any other value is treated as a rule
        // string and rendered by EditEventHelper.
        if (eventDao.getRepeat().equals("one time event")){
            details_repeat.setVisibility(View.GONE);
        }else {
            details_repeat.setVisibility(View.VISIBLE);
            details_repeat.setText(EditEventHelper.getnewRRule2Show(this, eventDao.getRepeat(), cal2, true));
        }
        details_time.setText(DateFormateHelper.getdetailstime(this,eventDao,timeZone));
        String msg = "";
        // The creator's name is looked up among circle members; when none matches, the "created
        // by" line is hidden.
        String dataauserID = eventDao.getDataauserID();
        for (int i = 0; i < userDaos.size(); i++) {
            if (userDaos.get(i).getUserID().equals(dataauserID)) {
                msg = userDaos.get(i).getUserName();
            }
        }
        if (!msg.equals("")) {
            String bywho = getString(R.string.Event_CreateBy)+" " + msg;
            bywho_tv.setText(bywho);
            bywho_tv.setVisibility(View.VISIBLE);
       }else {
            bywho_tv.setVisibility(View.GONE);
       }
        // whoMembers is stored without the trailing space, so one is added before comparing it
        // with allemails.
        String whomembers = eventDao.getWhoMembers();
        share_lin.removeAllViews();
        // Shared with the whole circle: one generic icon (setinfo with a null user) replaces the
        // per-member icons.
        if ((whomembers+" ").equals(allemails)) {
            MyUserIcon publish_useriv = new MyUserIcon(this);
            publish_useriv.setinfo(null, 5, true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip25, dip25);
            lp.setMargins(0, 0, dip5, 0);
            publish_useriv.setLayoutParams(lp);
            share_lin.addView(publish_useriv);
        } else {
            // A null whoMembers draws no icons at all.
            if (whomembers!=null){
                shareemails = whomembers;
                // Number of 30dp icon slots that fit beside an 85dp margin. Example: a 1080 px
                // wide display at density 3 gives (1080 - 255) / 90 = 9 icons with integer
                // division.
                int count = (int) (getWindowManager().getDefaultDisplay().getWidth() - dip2px(this, 85)) / dip2px(this, 30);
                // Rebuilds shareemails keeping only IDs that are still circle members, each
                // followed by a space. Former members therefore get no icon and are not carried
                // into a share or deletethis copy.
                if (shareemails != null && !shareemails.equals("")) {
                    String[] groups = shareemails.split(" ");
                    shareemails = "";
                    for (int i = 0; i < groups.length; i++) {
                        boolean isdelete = true;
                        for (int j = 0; j < userDaos.size(); j++) {
                            if (groups[i].equals(userDaos.get(j).getUserID())) {
                                isdelete = false;
                            }
                        }
                        if (!isdelete) {
                            shareemails = shareemails  + groups[i] + " ";
                        }
                    }
                }
                if (shareemails != null && !shareemails.equals("")) {
                    String[] groups = shareemails.split(" ");
                    // count becomes the number of icons to draw, capped by the number of members.
                    if (groups.length <= count) {
                        count = groups.length;
                    }
                    for (int i = 0; i < count; i++) {
                        MyUserIcon publish_useriv = new MyUserIcon(this);
                        // Every ID here passed the membership filter, so getuser finds it. A
                        // member without a usable picture is drawn through MyUserIcon.setinfo
                        // instead of a round bitmap.
                        UserDao user = getuser(groups[i]);
                        Bitmap bm = BitmapHelper.toRoundBitmap(user.getUserIcon(), true);
                        if (bm != null) {
                            publish_useriv.setImageBitmap(bm);

                        } else {
                            publish_useriv.setinfo(user, 5, false);

                        }
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                dip25, dip25);
                        lp.setMargins(0, 0, dip5, 0);
                        publish_useriv.setLayoutParams(lp);
                        share_lin.addView(publish_useriv);
                    }
                    // Members beyond the icon limit are summarised as " +N"; with 12 members and
                    // room for 9 the text is " +3".
                    if (groups.length > count) {

                        TextView more = new TextView(this);
                        more.setPadding(0, 0, 0, dip5);
                        more.setText(" +" + (groups.length - count));
                        share_lin.addView(more);
                    }
                }
                // If the filtered list exactly matches allemails, the row collapses again to the
                // single whole-circle icon.
                if (shareemails.equals(allemails)) {
                    share_lin.removeAllViews();
                    MyUserIcon publish_useriv = new MyUserIcon(this);
                    publish_useriv.setinfo(null, 5, true);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            dip25, dip25);
                    lp.setMargins(0, 0, dip5, 0);
                    publish_useriv.setLayoutParams(lp);
                    share_lin.addView(publish_useriv);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Makes phone numbers and URLs in the description clickable. Both passes add spans to the same
     * SpannableString, so the URL pass keeps the phone spans.
     */
    private void setlinks() {
        String memotext = eventDao.getContent();
        //为phonenumber添加下划线
        ArrayList<MemoPattersDao>  phonenumbers = DateFormateHelper.getPhonenumbers(memotext);
        SpannableString s = new SpannableString(memotext);
        // Each phone match gets an underline and, over the same range, a ClickableSpan that opens
        // the dialer with "tel:" plus the number. Any exception from startActivity, such as no
        // dialer being installed, is swallowed.
        if (phonenumbers!=null&&phonenumbers.size()>0){
            for (int i =0;i<phonenumbers.size();i++){
                MemoPattersDao phone = phonenumbers.get(i);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                s.setSpan(underlineSpan, phone.getStart(), phone.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan c = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent phoneintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone.getContent()));
                            startActivity(phoneintent);
                        } catch (Exception e) {
                        }
                    }
                };
                s.setSpan(c, phone.getStart(), phone.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            // LinkMovementMethod is what delivers taps to ClickableSpan and URLSpan; without it
            // the spans are drawn but cannot be clicked.
            details_desc.setText(s);

            details_desc.setMovementMethod(LinkMovementMethod.getInstance());
        }
        ArrayList<MemoPattersDao>  memourls = DateFormateHelper.getmemourls(memotext);
        if (memourls!=null&&memourls.size()>0){
            for (int i = 0; i <memourls.size(); i++) {
                MemoPattersDao memourl = memourls.get(i);
                PackageManager pm = getPackageManager();
                if (!memourl.getContent().contains("http")){
                    memourl.setContent("http://"+memourl.getContent());
                }
                // The URL span is added only when some installed activity resolves ACTION_VIEW for
                // the URI; otherwise the text stays plain.
                List<ResolveInfo> appList = pm.queryIntentActivities(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(memourl.getContent())), 0);
                boolean isbrowser =false;
                if (!appList.isEmpty()){
                    isbrowser =true;
                }
                if (isbrowser){
                    URLSpan urlSpan = new URLSpan(memourl.getContent());
                    s.setSpan(urlSpan, memourl.getStart(), memourl.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Set again so the text carries the URL spans even when the phone pass found nothing.
            details_desc.setText(s);
            details_desc.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    /**
     * Binds the toolbar and views and attaches listeners; onCreate calls it before initdata.
     */
    private void initviews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.eventdetails));
        toolbar.inflateMenu(R.menu.eventdetialsmenu);
        // Titles are blanked so both actions show as icons only; save_rl carries the delete icon
        // and onMenuItemClick handles it as delete.
        toolbar.getMenu().findItem(R.id.save_rl).setTitle("");
        toolbar.getMenu().findItem(R.id.save_rl).setIcon(getResources().getDrawable(R.drawable.mobdelete));
        toolbar.getMenu().findItem(R.id.export_rl).setTitle("");
        toolbar.getMenu().findItem(R.id.export_rl).setIcon(getResources().getDrawable(R.drawable.exporte_iv));
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        // The back arrow saves reminder edits before leaving; onKeyDown repeats the same saving
        // for the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Device events write each reminder row straight to the calendar provider through
                // saveremind.
                if (eventDao.getIslocal() == 1){
                    saveremind(Long.parseLong(eventDao.getLocal_id()));
                }else {
                    // Circle events store their reminders as one encoded string, written only when
                    // it differs from the stored one. The inner test skips the case of an empty
                    // new string against a null stored value, since both mean no reminders. Sync
                    // status 1 and needupdate mark the change.
                    String newAlarstring = getremindstr();
                    if (!newAlarstring.equals(eventDao.getAlarmsString())) {
                        if (!newAlarstring.equals("") || eventDao.getAlarmsString() != null) {
                            MyApplication.needupdate = true;
                            eventDao.setAlarmsString(newAlarstring);
                            eventDao.setLastUpdatateTime(System.currentTimeMillis());
                            eventDao.setSyncstatus(1);
                            db.updateeventremind(eventDao,true,userID,userDao.getUserName());
                        }
                    }
                }
                // When opened from a notification there is no caller to return to, so the main
                // screen (LargeMainActivity on tablets) is started with fromnotification set.
                if (fromnotification) {
                    Intent mintent = new Intent();
                    Bundle mbundle = new Bundle();
                    mbundle.putBoolean("fromnotification", true);
                    mintent.putExtras(mbundle);
                    if (MyApplication.ispad) {
                        mintent.setClass(EventDetails.this, LargeMainActivity.class);
                    } else {
                        mintent.setClass(EventDetails.this, MainActivity.class);
                    }
                    startActivity(mintent);
                    finish();
                }else {
                    // Normal return: result 1, with the event start formatted in the user's zone
                    // under "time".
                    Intent intent = new Intent();
                    intent.putExtra("time", DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(),timeZone));
                    setResult(1, intent);
                    finish();
                }

            }
        });
        scrollView = findViewById(R.id.scroll);
        bywho_tv = findViewById(R.id.details_bywho);
        notify_tv = findViewById(R.id.notify_tv);
        notify_rl = findViewById(R.id.notify_rl);
        line_tv = findViewById(R.id.line_tv);
        color_lin = findViewById(R.id.details_color_lin);
        desc_rl  = findViewById(R.id.desc_rl);
        notification_rl = findViewById(R.id.notification_rl);
        details_title = findViewById(R.id.details_title);
        invalite_rl = findViewById(R.id.invite_rl);
        details_desc = findViewById(R.id.details_desc);
        details_location = findViewById(R.id.details_location);
        details_repeat = findViewById(R.id.details_repeat);
        share_lin = findViewById(R.id.share_lin);
        details_time = findViewById(R.id.details_time);
        remindone = findViewById(R.id.remindone);
        remindtwo = findViewById(R.id.remindtwo);
        remindthree = findViewById(R.id.remindthree);
        remindfour = findViewById(R.id.remindfour);
        remindfive = findViewById(R.id.remindfive);
        addremind = findViewById(R.id.addnewremind);
        edit_iv = findViewById(R.id.edit_iv);
        share_event_rl = findViewById(R.id.event_share_rl);
        // All of these views route their clicks to this activity's onClick.
        edit_iv.setOnClickListener(this);
        share_event_rl.setOnClickListener(this);
        remindone.setOnClickListener(this);
        remindtwo.setOnClickListener(this);
        remindthree.setOnClickListener(this);
        remindfour.setOnClickListener(this);
        remindfive.setOnClickListener(this);
        addremind.setOnClickListener(this);

    }
    /**
     * save_rl deletes, through the device or circle flow chosen by islocal, and export_rl hands
     * the event to ICSHelper.getcsvfile. Every item is reported as handled.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.save_rl:
                    if (eventDao.getIslocal() == 1){
                        deletelocal(EventDetails.this);
                    }else {
                        deletedialog();
                    }
                    break;
                case R.id.export_rl:
                    icsHelper.getcsvfile(eventDao);
                    break;
            }
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Copies a device event into the circle as a new event shared with the filtered member
            // list. It gets a fresh random eventID and keeps the device local_id, with
            // sharebylocal 1, no alarms and sync status 1. The activity then finishes without
            // setting a result.
            case R.id.event_share_rl:
                EventDao neweventdao = new EventDao();
                neweventdao.setContent(eventDao.getContent());
                neweventdao.seteCircleID(circleID);
                neweventdao.setEventID(UUID.randomUUID().toString());
                neweventdao.setLocal_id(eventDao.getLocal_id());
                neweventdao.setHasDeleted(0);
                // Drops the trailing space of the member list before it is stored.
                if (shareemails != null && !shareemails.equals("")) {
                    shareemails = DateFormateHelper.deletelastspace(shareemails);
                }
                neweventdao.setWhoMembers(shareemails);
                neweventdao.setLastUpdatateTime(System.currentTimeMillis());
                // A missing or empty rule counts as a one-time event, and the copy keeps the shown
                // occurrence's times.
                if (eventDao.getRepeat() == null || eventDao.getRepeat().equals("") || eventDao.getRepeat().equals("one time event")) {
                    neweventdao.setRepeat("one time event");
                    neweventdao.setRepeatStartTime(eventDao.getRepeatStartTime());
                    neweventdao.setRepeatEndTime(eventDao.getRepeatEndTime());
                } else {
                    neweventdao.setRepeat(eventDao.getRepeat());
                    // Repeating copies start at getEventstarttime and keep the occurrence's
                    // duration: for an occurrence from 10:00 to 11:00, the end is
                    // getEventstarttime plus one hour.
                    neweventdao.setRepeatEndTime(eventDao.getEventstarttime() + eventDao.getRepeatEndTime()-eventDao.getRepeatStartTime());
                    neweventdao.setRepeatStartTime(eventDao.getEventstarttime());
                }
                neweventdao.setRepeatIsAllDay(eventDao.getRepeatIsAllDay());
                neweventdao.setTitle(eventDao.getTitle());
                neweventdao.setWhere(eventDao.getWhere());
                neweventdao.setWhoEdit("Android");
                neweventdao.setSharebylocal(1);
                neweventdao.setAlarmsString("");
                neweventdao.setSyncstatus(1);
                neweventdao.setShowcolor(userID);
                // Inserted with the acting user's ID and name, like the other circle writes here;
                // needupdate is the global flag every write in this activity sets.
                db.insertevent(neweventdao,true,userDao.getUserID(),userDao.getUserName());
                MyApplication.needupdate =true;
                finish();
                break;
            // Each reminder row opens a RemindDialog with its current label, the row itself, the
            // add button, its slot number, the shared choice list and the all-day flag;
            // whichremind records the slot.
            case R.id.remindone:
                RemindDialog remindDialog = new RemindDialog(this, remindstringchoice, remindone.getText().toString(), remindone, addremind,1,remindstringchoice,eventDao.getRepeatIsAllDay());
                remindDialog.show(getFragmentManager(), "");
                whichremind=1;
                break;
            case R.id.remindfour:
                RemindDialog remindDialogfour = new RemindDialog(this, remindstringchoice, remindfour.getText().toString(), remindfour, addremind,4,remindstringchoice,eventDao.getRepeatIsAllDay());
                remindDialogfour.show(getFragmentManager(), "");
                whichremind=4;
                break;
            case R.id.remindfive:
                RemindDialog remindDialogfive = new RemindDialog(this, remindstringchoice, remindfive.getText().toString(), remindfive, addremind,5,remindstringchoice,eventDao.getRepeatIsAllDay());
                remindDialogfive.show(getFragmentManager(), "");
                whichremind=5;
                break;
            case R.id.remindtwo:
                RemindDialog remindDialogtwo = new RemindDialog(this, remindstringchoice, remindtwo.getText().toString(), remindtwo, addremind,2,remindstringchoice,eventDao.getRepeatIsAllDay());
                remindDialogtwo.show(getFragmentManager(), "");
                whichremind=2;
                break;
            case R.id.remindthree:
                RemindDialog remindDialogthree = new RemindDialog(this, remindstringchoice, remindthree.getText().toString(), remindthree, addremind,3,remindstringchoice,eventDao.getRepeatIsAllDay());
                remindDialogthree.show(getFragmentManager(), "");
                whichremind=3;
                break;
            // Device and circle events use different edit dialogs, because their choice lists and
            // the values passed to CircleEvent differ.
            case R.id.edit_iv:
                if (eventDao.getIslocal() == 1){
                    editlocaldailog();
                }else {
                    eventchoosedialog();
                }
                break;
            // Adds a reminder row. When four rows are visible, wherever the gap is, the hidden one
            // is shown and the add button hides because that makes five. Otherwise the first
            // hidden row after row one is shown: with rows one and two visible, row three is shown
            // and its dialog opens with whichremind 3. If row one is hidden, the final branch
            // shows it.
            case R.id.addnewremind:
                RemindDialog remindDialog1;
                // isShown also requires every ancestor to be visible, which a getVisibility check
                // would not.
                if (remindone.isShown() && remindtwo.isShown() && remindthree.isShown() && remindfour.isShown()) {
                    remindfive.setVisibility(View.VISIBLE);
                    addremind.setVisibility(View.GONE);
                    remindDialog1 = new RemindDialog(this, remindstringchoice, remindfive.getText().toString(), remindfive, addremind,5,remindstringchoice,eventDao.getRepeatIsAllDay());
                    whichremind = 5;
                }else if (remindone.isShown() && remindtwo.isShown() && remindthree.isShown() && remindfive.isShown()) {
                    remindfour.setVisibility(View.VISIBLE);
                    addremind.setVisibility(View.GONE);
                    remindDialog1 = new RemindDialog(this, remindstringchoice, remindfour.getText().toString(), remindfour,addremind,4,remindstringchoice,eventDao.getRepeatIsAllDay());
                    whichremind = 4;
                }else if (remindone.isShown() && remindtwo.isShown() && remindfour.isShown() && remindfive.isShown()) {
                    remindthree.setVisibility(View.VISIBLE);
                    addremind.setVisibility(View.GONE);
                    remindDialog1 = new RemindDialog(this, remindstringchoice, remindthree.getText().toString(), remindthree, addremind,3,remindstringchoice,eventDao.getRepeatIsAllDay());
                    whichremind = 3;
                }else if (remindone.isShown() && remindthree.isShown() && remindfour.isShown() && remindfive.isShown()) {
                    remindtwo.setVisibility(View.VISIBLE);
                    addremind.setVisibility(View.GONE);
                    remindDialog1 = new RemindDialog(this, remindstringchoice, remindtwo.getText().toString(), remindtwo, addremind,2,remindstringchoice,eventDao.getRepeatIsAllDay());
                    whichremind = 2;
                }else if ( remindtwo.isShown() && remindthree.isShown() && remindfour.isShown() && remindfive.isShown()) {
                    remindone.setVisibility(View.VISIBLE);
                    addremind.setVisibility(View.GONE);
                    remindDialog1 = new RemindDialog(this, remindstringchoice, remindone.getText().toString(), remindone, addremind,1,remindstringchoice,eventDao.getRepeatIsAllDay());
                    whichremind = 1;
                }else if (remindone.isShown() && remindtwo.isShown() && remindthree.isShown()) {
                    remindfour.setVisibility(View.VISIBLE);
                    remindDialog1 = new RemindDialog(this, remindstringchoice, remindfour.getText().toString(), remindfour,addremind,4,remindstringchoice,eventDao.getRepeatIsAllDay());
                    whichremind = 4;
                }else if (remindone.isShown() && remindtwo.isShown()) {
                    remindthree.setVisibility(View.VISIBLE);
                    remindDialog1 = new RemindDialog(this, remindstringchoice, remindthree.getText().toString(), remindthree, addremind,3,remindstringchoice,eventDao.getRepeatIsAllDay());
                    whichremind = 3;
                } else if (remindone.isShown()) {
                    remindtwo.setVisibility(View.VISIBLE);
                    remindDialog1 = new RemindDialog(this, remindstringchoice, remindtwo.getText().toString(), remindtwo, addremind,2,remindstringchoice,eventDao.getRepeatIsAllDay());
                    whichremind = 2;
                } else  {
                    remindone.setVisibility(View.VISIBLE);
                    remindDialog1 = new RemindDialog(this, remindstringchoice, remindone.getText().toString(), remindone, addremind,1,remindstringchoice,eventDao.getRepeatIsAllDay());
                    whichremind = 1;
                }
                // One dialog opens for whichever row was chosen above.
                remindDialog1.show(getFragmentManager(), "");
                break;
        }

    }

    /**
     * A result code of 1 is taken to carry an edited EventDao under "eventdao", which replaces
     * eventDao before setdata redraws. requestCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==1){
            eventDao = (EventDao) data.getSerializableExtra("eventdao");
            setdata();
        }
    }

    /**
     * Delete for device calendar events. A one-time event only needs confirmation; a repeating
     * event first asks which occurrences to delete.
     */
    private void deletelocal(Activity activity) {
        if (eventDao.getRepeat().equals("one time event")){
            LayoutInflater factory = LayoutInflater.from(this);
            AlertDialog.Builder cleardialog = new AlertDialog.Builder(this);
            cleardialog.setMessage(R.string.deleteeventtap).setPositiveButton(R.string.dialogok, null).setNegativeButton(R.string.dialogcancel, null);
            AlertDialog dialog = cleardialog.create();
            dialog.show();
            // The positive button exists only after show(). Its listener is replaced here so that
            // OK runs deletelocalall.
            Button okb = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deletelocalall(EventDetails.this);
                }
            });
        }else {
            ArrayList<String> deleteall_labels;
            boolean onlythis = false;
            // With an event_sync_id, the three-label array is used and a third action,
            // deletelocalonlythis, becomes reachable. Without one, the other label array is used
            // and position 0 already maps to deleteloaclfeture.
            if (eventDao.getEvent_sync_id()!=null){
                deleteall_labels = new ArrayList<String>(Arrays.asList(activity.getResources().getStringArray(R.array.delete_repeating_labels)));
                onlythis = true;
            }else {
                deleteall_labels = new ArrayList<String>(Arrays.asList(activity.getResources().getStringArray(R.array.delete_repeating_noonlythislabel)));
                onlythis = false;
            }
            // Reset so the OK button starts disabled until an item is tapped.
            savewhich =-1;

            View eventchoice = LayoutInflater.from(this).inflate(R.layout.savewhicheventchoice, null);
            AlertDialog.Builder cleardialog = new AlertDialog.Builder(this);
            cleardialog.setView(eventchoice).setTitle(R.string.dialogdelete).setPositiveButton(R.string.dialogok, null).setNegativeButton(R.string.dialogcancel, null);
            AlertDialog whichsavedialog = cleardialog.create();
            whichsavedialog.setCanceledOnTouchOutside(true);
            whichsavedialog.show();
            Button ok = whichsavedialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ListView mListView = eventchoice.findViewById(R.id.choice_item_lv);
            mListView.setAdapter(new ArrayAdapter(this, R.layout.my_simple_list_item_single_choice, deleteall_labels));
            mListView.setDivider(null);
            if (savewhich == -1) {
                ok.setEnabled(false);
            }
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    savewhich = position;
                    ok.setEnabled(true);
                }
            });
            // Copied into an effectively final local so the anonymous listener can read it.
            boolean finalOnlythis = onlythis;
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    whichsavedialog.dismiss();
                    // With a sync id, positions map 0→3, 1→1 and 2→2; without one, 0→1 and 1→2.
                    // Code 1 runs deleteloaclfeture, 2 runs deletelocalall, 3 runs
                    // deletelocalonlythis, and 0 does nothing.
                    int neworupdate = 2;
                    if (finalOnlythis){
                        switch (savewhich) {
                            case 0:
                                neworupdate = 3;
                                break;
                            case 1:
                                neworupdate = 1;
                                break;
                            case 2:
                                neworupdate = 2;
                                break;
                            default:
                                neworupdate = 0;
                                break;
                        }
                    }else {
                        switch (savewhich) {
                            case 0:
                                neworupdate = 1;
                                break;
                            case 1:
                                neworupdate = 2;
                                break;
                            default:
                                neworupdate = 0;
                                break;
                        }
                    }
                    switch (neworupdate) {
                        case 0:
                            break;
                        case 1:
                            deleteloaclfeture(activity);
                            break;
                        case 2:
                            deletelocalall(activity);
                            break;
                        case 3:
                            deletelocalonlythis(activity);
                            break;

                    }
                }
            });

        }
    }

    /**
     * Ends a repeating device event before the shown occurrence by rewriting the UNTIL of its rule
     * in the calendar provider.
     */
    private void deleteloaclfeture(Activity activity) {
        // When the shown occurrence starts where the series starts, ending the series before it
        // would leave nothing, so the whole event row is deleted instead. A delEvents result of -1
        // or 0 is reported as a failure.
        if (eventDao.getDtstart() == eventDao.getRepeatStartTime()){
            int mess = mCalendarHelper.delEvents(activity,Long.parseLong(eventDao.getLocal_id()));
            if (mess==-1||mess ==0){
                Toast.makeText(activity, R.string.deletefailed, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(activity, R.string.deletesucess, Toast.LENGTH_SHORT).show();
            }
            MyApplication.needupdate =true;
            Intent intent = new Intent();
            intent.putExtra("time",DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(),timeZone));
            setResult(1, intent);
            finish();
            return;
        }
        // EventRecurrence parses the rule so that until can be replaced without editing the text
        // by hand; toString rebuilds the rule.
        EventRecurrence mRecurrence = new EventRecurrence();
        mRecurrence.parse(eventDao.getRepeat());
        GregorianCalendar calendar = new GregorianCalendar();
        long newenddate ;
        // All-day: the occurrence start is a UTC midnight, so until becomes the UTC midnight one
        // day earlier.
        if (eventDao.getRepeatIsAllDay()==1){
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(eventDao.getRepeatStartTime());
            calendar.add(Calendar.DAY_OF_MONTH,-1);
            newenddate  =calendar.getTimeInMillis();

        }else {
            // Timed: takes the occurrence's calendar date in the user's zone, builds midnight of
            // that date in the event's own zone and subtracts one second. Example: an occurrence
            // at 09:00 on day D gives until 23:59:59 of day D-1 in the event's zone.
            calendar.setTimeZone(timeZone);
            calendar.setTimeInMillis(eventDao.getRepeatStartTime());
            GregorianCalendar calendar1 = new GregorianCalendar(TimeZone.getTimeZone(eventDao.getTimezone()));
            // Field numbers 1, 2, 5, 11, 12, 13 and 14 are Calendar.YEAR, MONTH, DAY_OF_MONTH,
            // HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND.
            calendar1.set(1, calendar.get(1));
            calendar1.set(2, calendar.get(2));
            calendar1.set(5, calendar.get(5));
            calendar1.set(11, 0);
            calendar1.set(12, 0);
            calendar1.set(13, 0);
            calendar1.set(14, 0);
            newenddate = calendar1.getTimeInMillis()-1000;
        }
        // The provider update by local id sends DTSTART unchanged alongside the rebuilt rule.
        mRecurrence.until = DateFormateHelper.format2445(newenddate);
        ContentValues updatevalues = new ContentValues();
        updatevalues.put(CalendarContract.Events.DTSTART, eventDao.getDtstart());
        updatevalues.put("rrule", mRecurrence.toString());
        mCalendarHelper.modifyEventForCalendar(activity,Long.parseLong(eventDao.getLocal_id()), updatevalues);
        MyApplication.needupdate =true;
        Intent intent = new Intent();
        intent.putExtra("time",DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(),timeZone));
        setResult(1, intent);
        finish();
    }

    /**
     * Deletes one occurrence of a synced repeating device event by inserting a cancelled exception
     * row. ORIGINAL_SYNC_ID ties the row to the series, ORIGINAL_INSTANCE_TIME names the
     * occurrence start, and STATUS_CANCELED hides it. deletelocal reaches this method only when
     * event_sync_id is non-null.
     */
    private void deletelocalonlythis(Activity activity) {
        ContentValues orininalupdatevalues = new ContentValues();
        orininalupdatevalues.put(CalendarContract.Events.TITLE, eventDao.getTitle());
        orininalupdatevalues.put(CalendarContract.Events.EVENT_TIMEZONE, eventDao.getTimezone());
        if (eventDao.getRepeatIsAllDay() == 1) {
            orininalupdatevalues.put(CalendarContract.Events.ALL_DAY, 1);
        }else {
            orininalupdatevalues.put(CalendarContract.Events.ALL_DAY, 0);
        }
        orininalupdatevalues.put(CalendarContract.Events.CALENDAR_ID, eventDao.getCalendar_id());
        // The exception row keeps the occurrence's own start and end.
        orininalupdatevalues.put(CalendarContract.Events.DTSTART, eventDao.getRepeatStartTime());
        orininalupdatevalues.put(CalendarContract.Events.DTEND, eventDao.getRepeatEndTime());
        orininalupdatevalues.put(CalendarContract.Events.ORIGINAL_SYNC_ID, eventDao.getEvent_sync_id());
        orininalupdatevalues.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, eventDao.getRepeatStartTime());
        orininalupdatevalues.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CANCELED);
        if (eventDao.getRepeatIsAllDay() == 1) {
            orininalupdatevalues.put(CalendarContract.Events.ORIGINAL_ALL_DAY, 1);
        }
        mCalendarHelper.insertEventForCalendar(activity,orininalupdatevalues);

        MyApplication.needupdate =true;
        Intent intent = new Intent();
        intent.putExtra("time",DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(),timeZone));
        setResult(1, intent);
        finish();
    }


    /**
     * Deletes the device event row by local id, removing every occurrence. The result and
     * needupdate are set whether or not the delete succeeded.
     */
    private void deletelocalall(Activity activity) {
        int mess = mCalendarHelper.delEvents(activity,Long.parseLong(eventDao.getLocal_id()));
        if (mess==-1||mess ==0){
            Toast.makeText(activity, R.string.deletefailed, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(activity, R.string.deletesucess, Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent();
        intent.putExtra("time",DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(),timeZone));
        setResult(1, intent);
        MyApplication.needupdate =true;
        finish();
    }

    /**
     * Delete for circle events. One-time events need only confirmation; repeating ones offer three
     * positions: 0 runs deletethis, 1 deletefeture and 2 deleteall. In both paths, the notify
     * members are informed through publish afterwards.
     */
    private void deletedialog() {
        if (eventDao.getRepeat().equals("one time event")) {
            AlertDialog.Builder cleardialog = new AlertDialog.Builder(this);
            cleardialog.setMessage(R.string.deleteeventtap).setPositiveButton(R.string.dialogok, null).setNegativeButton(R.string.dialogcancel, null);
            AlertDialog dialog = cleardialog.create();
            dialog.show();
            Button okb = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteall();
                    publish(eventDao, null, null, eventDao.getNotifyMembers());
                }
            });
        } else {
            savewhich=-1;
            View eventchoice = LayoutInflater.from(this).inflate(R.layout.savewhicheventchoice, null);
            AlertDialog.Builder cleardialog = new AlertDialog.Builder(this);
            cleardialog.setView(eventchoice).setTitle(R.string.dialogdelete).setPositiveButton(R.string.dialogok, null).setNegativeButton(R.string.dialogcancel, null);
            AlertDialog whichsavedialog = cleardialog.create();
            whichsavedialog.setCanceledOnTouchOutside(true);
            whichsavedialog.show();
            Button ok = whichsavedialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ListView mListView = eventchoice.findViewById(R.id.choice_item_lv);
            ArrayList<String> deleteall_labels = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.delete_repeating_labels)));
            mListView.setAdapter(new ArrayAdapter(this, R.layout.my_simple_list_item_single_choice, deleteall_labels));
            mListView.setDivider(null);
            RelativeLayout cancel_rl = eventchoice.findViewById(R.id.cancel);
            if (savewhich == -1) {
                ok.setEnabled(false);
            }
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    savewhich = position;
                    ok.setEnabled(true);
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    whichsavedialog.dismiss();
                    // Deleting from the first occurrence onward equals deleting everything, so
                    // position 1 becomes 2 when the shown occurrence starts at getEventstarttime.
                    if (savewhich == 1 && eventDao!=null){
                        if (eventDao.getRepeatStartTime() == eventDao.getEventstarttime()){
                            savewhich = 2;
                        }
                    }
                    switch (savewhich) {
                        case 0:
                            deletethis();
                            break;
                        case 1:
                            deletefeture();
                            break;
                        case 2:
                            deleteall();
                            break;
                    }
                    // Runs after the delete routine has called finish(). finish only schedules the
                    // close, so publish still runs, with eventDao as the routine left it.
                    publish(eventDao, null, null, eventDao.getNotifyMembers());
                }
            });
        }
    }

    /**
     * Notifies the assigned members about a change. It first joins the names of IDs that are
     * circle members; only if at least one matched does a background thread ask PushHelper for the
     * message, publish it and email the members who enabled email notification.
     */
    private void publish(EventDao eventDao, TaskDao taskDao, BirthdayDao birthdayDao, String mAssignNames) {
        String assignstr = "";
        if (mAssignNames != null && !mAssignNames.equals("")) {
            String[] groups = mAssignNames.split(" ");
            for (int i = 0; i < groups.length; i++) {
                UserDao user = getuser(groups[i]);
                if (user!=null){
                    if (i != groups.length - 1) {
                        assignstr = assignstr + user.getUserName() + ", ";
                    } else {
                        assignstr = assignstr  + user.getUserName();
                    }
                }
            }
        }
        if (assignstr != null && !assignstr.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String snsid;
                    PushHelper pushHelper = new PushHelper(EventDetails.this, userDao.getCircleID(), db);
                    // The returned message holds the title before its first newline and the body
                    // after it; both go into each email.
                    snsid = pushHelper.setsnsid(EventDetails.this, eventDao, taskDao, birthdayDao, null, null, userDao.getUserName(), false,userID);
                    try {
                        pushHelper.setpublish();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String[] groups = mAssignNames.split(" ");
                    int titleend = snsid.indexOf("\n");
                    int textend = snsid.length();
                    String title = snsid.substring(0, titleend);
                    String text = snsid.substring(titleend + 1, textend);

                    // Non-member IDs are skipped again, and a member whose email equals the
                    // current userID is not emailed.
                    for (int i = 0; i < groups.length; i++) {

                        UserDao user = getuser(groups[i]);
                        if (user!=null){
                            if (user.getEmailnotification()==1){
                                if (!user.getUserEmail().equals(userID)) {
                                    GregorianCalendar calendar = new GregorianCalendar(timeZone);

                                    DateFormateHelper.sendemail(EventDetails.this, user.getUserEmail(), title, text, userDao.getUserName(), user.getUserName());
                                }
                            }
                        }

                    }
                }
            }).start();
        }
    }

    /**
     * Circle events are deleted softly: updatedelete stores hasDeleted 1 and a new update time,
     * together with the acting user's ID and name.
     */
    private void deleteall() {
        eventDao.setHasDeleted(1);
        eventDao.setLastUpdatateTime(System.currentTimeMillis());
        db.updatedelete(eventDao,userDao.getUserID(),userDao.getUserName());
        Intent intent = new Intent();
        intent.putExtra("time",DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(),timeZone));
        setResult(1,intent);
        MyApplication.needupdate =true;
        finish();
    }

    /**
     * Deletes one occurrence of a circle series by inserting a separate one-time event with
     * hasDeleted 1. Its originalEventID and original start and end times point at the occurrence,
     * and the series row itself is left unchanged.
     */
    private void deletethis() {
        EventDao neweventdao = new EventDao();
        neweventdao.setContent(eventDao.getContent());
        neweventdao.seteCircleID(eventDao.geteCircleID());
        neweventdao.setEventID(UUID.randomUUID().toString());
        neweventdao.setHasDeleted(1);
        neweventdao.setLastUpdatateTime(System.currentTimeMillis());
        neweventdao.setOriginalEventID(eventDao.getEventID());
        neweventdao.setOriginalStartTime(eventDao.getRepeatStartTime());
        neweventdao.setOriginalEndTime(eventDao.getRepeatEndTime());
        neweventdao.setRepeat("one time event");
        // The member list loses its trailing space before being stored, as in the share path.
        if (shareemails != null && !shareemails.equals("")) {
            shareemails = DateFormateHelper.deletelastspace(shareemails);
        }
        neweventdao.setWhoMembers(shareemails);
        neweventdao.setRepeatIsAllDay(eventDao.getRepeatIsAllDay());
        neweventdao.setRepeatStartTime(eventDao.getRepeatStartTime());
        neweventdao.setRepeatEndTime(eventDao.getRepeatEndTime());
        neweventdao.setTitle(eventDao.getTitle());
        neweventdao.setWhere(eventDao.getWhere());
        neweventdao.setWhoEdit("Android");
        neweventdao.setSyncstatus(1);
        db.insertevent(neweventdao,true,userDao.getUserID(),userDao.getUserName());
        Intent intent = new Intent();
        intent.putExtra("time",DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(),timeZone));
        setResult(1,intent);
        MyApplication.needupdate =true;
        finish();
    }

    /**
     * Ends a circle series before the shown occurrence by editing its rule text: COUNT is removed,
     * UNTIL is replaced or added, and WKST is moved to the end. Example:
     * "FREQ=WEEKLY;COUNT=10;WKST=MO" loses "WKST=MO" and then "COUNT=10;", gains UNTIL after
     * "FREQ=WEEKLY;", and ends as "FREQ=WEEKLY;UNTIL=...;WKST=MO".
     */
    private void deletefeture() {
        String rrule = eventDao.getRepeat();
        String tmprrule = "";
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // All-day: one UTC day before the occurrence start. Timed: 23:59:59 of the previous day in
        // the user's zone.
        if (eventDao.getRepeatIsAllDay() == 1) {
            calendar.setTimeInMillis(eventDao.getRepeatStartTime());
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            calendar.setTimeZone(timeZone);
            calendar.setTimeInMillis(eventDao.getRepeatStartTime());
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
        }
        // The new UNTIL clause always ends with ";", so the WKST appended later stays separated
        // from it.
        tmprrule = "UNTIL=" + DateFormateHelper.format2445(calendar.getTimeInMillis()) + ";";

        // WKST is cut out here and re-appended after the UNTIL edit. Its value runs from after
        // "WKST=" to the next ";" or the end, and the trailing ";" is removed with it only when
        // one is present.
        String wkststring = "";
        if (rrule.contains("WKST")) {
            int ss = rrule.indexOf("WKST=") + 5;
            String wkststring2 = "";
            for (int i = ss; i < rrule.length(); i++) {
                if (i >= rrule.length() || rrule.charAt(i) == ';') {
                    break;
                }
                wkststring2 = wkststring2 + rrule.charAt(i);
            }
            wkststring ="WKST="+wkststring2+";";
            if (!rrule.contains(wkststring)){
                wkststring ="WKST="+wkststring2;
            }
            rrule = rrule.replace(wkststring, "");
        }
        // COUNT is dropped because an iCalendar rule may not carry both COUNT and UNTIL; the same
        // ";"-or-end scan finds its value.
        if (rrule.contains("COUNT")) {
            int ss = rrule.indexOf("COUNT=") + 6;
            String count = "";
            for (int i = ss; i < rrule.length(); i++) {
                if (i >= rrule.length() || rrule.charAt(i) == ';') {
                    break;
                }
                count = count + rrule.charAt(i);
            }
            count = "COUNT=" + count + ";";
            if (!rrule.contains(count)) {
                count = count.substring(0, count.length() - 1);
            }
            rrule = rrule.replace(count, "");
        }
        // An existing UNTIL is swapped for the new one. Otherwise the new clause is appended, with
        // a ";" added first when the rule does not already end with one.
        if (rrule.contains("UNTIL")) {
            int ss = rrule.indexOf("UNTIL=") + 6;
            String until2 = "";
            for (int i = ss; i < rrule.length(); i++) {
                if (i >= rrule.length() || rrule.charAt(i) == ';') {
                    break;
                }
                until2 = until2 + rrule.charAt(i);
            }
            String oldUntilstring = "UNTIL=" + until2 + ";";
            if (!rrule.contains(oldUntilstring)) {
                oldUntilstring = "UNTIL=" + until2;
            }
            String newUntilstring = tmprrule;
            rrule = rrule.replace(oldUntilstring, newUntilstring);
        } else {
            String lastone;
            if (rrule.length() >=1) {
                lastone = rrule.substring(rrule.length() - 1, rrule.length());
                if (lastone.equals(";")) {
                    rrule = rrule + tmprrule;
                } else {
                    rrule = rrule + ";" + tmprrule;
                }
            } else {
                rrule = rrule + tmprrule;
            }
        }
        // The WKST part, or "" when the rule had none, goes after the UNTIL clause.
        rrule = rrule + wkststring;
        eventDao.setRepeat(rrule);
        eventDao.setLastUpdatateTime(System.currentTimeMillis());
        // The stored series start moves from the shown occurrence back to getEventstarttime,
        // keeping its duration, before updaterepeat saves it.
        eventDao.setRepeatEndTime(eventDao.getEventstarttime() + eventDao.getRepeatEndTime()-eventDao.getRepeatStartTime());
        eventDao.setRepeatStartTime(eventDao.getEventstarttime());
        db.updaterepeat(eventDao,userDao.getUserID(),userDao.getUserName());
        Log.v("mtest", "repeat rrr" + rrule);
        Intent intent = new Intent();
        intent.putExtra("time",DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(),timeZone));
        setResult(1,intent);
        MyApplication.needupdate =true;
        finish();
    }

    /**
     * Edit for device events. A one-time event goes straight to CircleEvent; a repeating one first
     * asks which occurrences to change.
     */
    private void editlocaldailog() {
        if (eventDao.getRepeat().equals("one time event")) {
            Intent intent = new Intent();
            intent.setClass(this, CircleEvent.class);
            Bundle bundle = new Bundle();
            // One-time edits always pass savewhich 1, neworupdate 1 and the event; request code 1
            // routes the answer to onActivityResult.
            savewhich = 1;
            bundle.putInt("savewhich", savewhich);
            bundle.putInt("neworupdate", 1);
            bundle.putSerializable("eventdao", eventDao);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else {
            // As in deletelocal, the label array depends on event_sync_id, and the mapping below
            // adjusts for it.
            ArrayList<String> editstrlabels;
            if (eventDao.getEvent_sync_id()!=null){
                editstrlabels = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.delete_repeating_labels)));
            }else {
                editstrlabels = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.delete_repeating_noonlythislabel)));
            }
            savewhich=-1;
            View saveview = LayoutInflater.from(this).inflate(R.layout.savewhicheventchoice, null);
            AlertDialog.Builder cleardialog = new AlertDialog.Builder(this);
            cleardialog.setView(saveview).setTitle(R.string.dialogedit).setPositiveButton(R.string.dialogok, null).setNegativeButton(R.string.dialogcancel, null);
            AlertDialog whichsavedialog = cleardialog.create();
            whichsavedialog.setCanceledOnTouchOutside(true);
            whichsavedialog.show();
            Button ok = whichsavedialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ListView mListView = saveview.findViewById(R.id.choice_item_lv);
            mListView.setAdapter(new ArrayAdapter(this, R.layout.my_simple_list_item_single_choice, editstrlabels));
            mListView.setDivider(null);
            if (savewhich == -1) {
                ok.setEnabled(false);
            }
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    savewhich = position;
                    ok.setEnabled(true);
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    whichsavedialog.dismiss();
                    // Positions are translated before being sent as "savewhich": without a sync id
                    // 0→0 and 1→1; with one 0→2, 1→0 and 2→1. CircleEvent interprets the number.
                    int needcreatenewsync = savewhich;
                    Intent intent = new Intent();
                    intent.setClass(EventDetails.this, CircleEvent.class);
                    Bundle bundle = new Bundle();

                    if (eventDao.getEvent_sync_id() == null) {
                        switch (savewhich) {
                            case 0:
                                needcreatenewsync = 0;
                                break;
                            case 1:
                                needcreatenewsync = 1;
                                break;
                        }
                    } else {
                        switch (savewhich) {
                            case 0:
                                needcreatenewsync = 2;
                                break;
                            case 1:
                                needcreatenewsync = 0;
                                break;
                            case 2:
                                needcreatenewsync = 1;
                                break;
                        }
                    }
                    bundle.putInt("savewhich", needcreatenewsync);
                    bundle.putInt("neworupdate", 1);
                    bundle.putSerializable("eventdao", eventDao);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            });

        }
    }

    /**
     * Edit for circle events. One-time events open CircleEvent directly; repeating ones always
     * offer the three-label list.
     */
    private void eventchoosedialog() {
        if (eventDao.getRepeat().equals("one time event")) {
            Intent intent = new Intent();
            intent.setClass(this, CircleEvent.class);
            Bundle bundle = new Bundle();
            savewhich = 1;
            bundle.putInt("savewhich", savewhich);
            bundle.putInt("neworupdate", 1);
            bundle.putSerializable("eventdao", eventDao);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else {
            savewhich=-1;
            View saveview = LayoutInflater.from(this).inflate(R.layout.savewhicheventchoice, null);
            AlertDialog.Builder cleardialog = new AlertDialog.Builder(this);
            cleardialog.setView(saveview).setTitle(R.string.dialogedit).setPositiveButton(R.string.dialogok, null).setNegativeButton(R.string.dialogcancel, null);
            AlertDialog whichsavedialog = cleardialog.create();
            whichsavedialog.setCanceledOnTouchOutside(true);
            whichsavedialog.show();
            Button ok = whichsavedialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    whichsavedialog.dismiss();

                    Intent intent = new Intent();
                    intent.setClass(EventDetails.this, CircleEvent.class);
                    Bundle bundle = new Bundle();
                    // Positions map 0→2, 1→0 and 2→1 before being passed to CircleEvent as
                    // "savewhich". The OK listener is attached before the list is filled, but the
                    // button stays disabled until an item is tapped.
                    int neworupdate = savewhich;
                    switch (savewhich) {
                        case 0:
                            neworupdate = 2;
                            break;
                        case 1:
                            neworupdate = 0;
                            break;
                        case 2:
                            neworupdate = 1;
                            break;
                    }
                    bundle.putInt("savewhich", neworupdate);
                    bundle.putInt("neworupdate", 1);
                    bundle.putSerializable("eventdao", eventDao);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            });
            ListView mListView = saveview.findViewById(R.id.choice_item_lv);
            ArrayList<String> editstrlabels = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.delete_repeating_labels)));
            mListView.setAdapter(new ArrayAdapter(this, R.layout.my_simple_list_item_single_choice, editstrlabels));
            mListView.setDivider(null);
            if (savewhich == -1) {
                ok.setEnabled(false);
            }
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    savewhich = position;
                    ok.setEnabled(true);
                }
            });
        }
    }

    /**
     * Linear search of circle members by user ID. The last match wins, and null means the ID is
     * not a member; publish and the notify list check for null, while setdata's icon loop relies
     * on its earlier membership filter.
     */
    private UserDao getuser(String str) {
        UserDao tmpuser = null;
        for (int i = 0; i < userDaos.size(); i++) {

            if (userDaos.get(i).getUserID().equals(str)) {
                tmpuser = userDaos.get(i);
            }

        }
        return tmpuser;
    }
    /**
     * Converts dp to whole pixels, rounding half up: 25dp at density 2.625 is 65.625, plus 0.5
     * gives 66.125, which is cast to 66.
     */
    public static  int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Writes reminder labels into the five rows and rebuilds the shared choice list. Every row
     * first gets the default label from newReminderOnTime; then rows 1 to min(size, 5) are
     * overwritten from the list in order.
     */
    private void editnewinitReminder(ArrayList<DOReminder> mSetorNotificationList, Integer newReminderOnTime) {
        int size = mSetorNotificationList.size();
        setremindtext(newReminderOnTime, remindone, "Notification");
        setremindtext(newReminderOnTime, remindtwo, "Notification");
        setremindtext(newReminderOnTime, remindthree, "Notification");
        setremindtext(newReminderOnTime, remindfour, "Notification");
        setremindtext(newReminderOnTime, remindfive, "Notification");
        // One label per stored reminder, capped at five; the default case handles lists longer
        // than five by using the first five entries.
        String[] stringlabels = new String[size];
        if (size > 5) {
            stringlabels = new String[5];
        }
        switch (size) {
            case 0:
                break;
            case 1:
                minshow[1] = mSetorNotificationList.get(0).getMinutes();
                methodshow[1] = EditEventHelper.getStringMethod(mSetorNotificationList.get(0).getMethod(), mMethodArray);
                setremindtext(minshow[1], remindone, methodshow[1]);
                stringlabels[0] = remindone.getText().toString();
                break;
            case 2:
                minshow[1] = mSetorNotificationList.get(0).getMinutes();
                minshow[2] = mSetorNotificationList.get(1).getMinutes();
                methodshow[1] = EditEventHelper.getStringMethod(mSetorNotificationList.get(0).getMethod(), mMethodArray);
                methodshow[2] = EditEventHelper.getStringMethod(mSetorNotificationList.get(1).getMethod(), mMethodArray);
                setremindtext(minshow[1], remindone, methodshow[1]);
                setremindtext(minshow[2], remindtwo, methodshow[2]);
                stringlabels[0] = remindone.getText().toString();
                stringlabels[1] = remindtwo.getText().toString();
                break;
            case 3:
                minshow[1] = mSetorNotificationList.get(0).getMinutes();
                minshow[2] = mSetorNotificationList.get(1).getMinutes();
                minshow[3] = mSetorNotificationList.get(2).getMinutes();
                methodshow[1] = EditEventHelper.getStringMethod(mSetorNotificationList.get(0).getMethod(), mMethodArray);
                methodshow[2] = EditEventHelper.getStringMethod(mSetorNotificationList.get(1).getMethod(), mMethodArray);
                methodshow[3] = EditEventHelper.getStringMethod(mSetorNotificationList.get(2).getMethod(), mMethodArray);
                setremindtext(minshow[1], remindone, methodshow[1]);
                setremindtext(minshow[2], remindtwo, methodshow[2]);
                setremindtext(minshow[3], remindthree, methodshow[3]);
                stringlabels[0] = remindone.getText().toString();
                stringlabels[1] = remindtwo.getText().toString();
                stringlabels[2] = remindthree.getText().toString();
                break;
            case 4:
                minshow[1] = mSetorNotificationList.get(0).getMinutes();
                minshow[2] = mSetorNotificationList.get(1).getMinutes();
                minshow[3] = mSetorNotificationList.get(2).getMinutes();
                minshow[4] = mSetorNotificationList.get(3).getMinutes();
                methodshow[1] = EditEventHelper.getStringMethod(mSetorNotificationList.get(0).getMethod(), mMethodArray);
                methodshow[2] = EditEventHelper.getStringMethod(mSetorNotificationList.get(1).getMethod(), mMethodArray);
                methodshow[3] = EditEventHelper.getStringMethod(mSetorNotificationList.get(2).getMethod(), mMethodArray);
                methodshow[4] = EditEventHelper.getStringMethod(mSetorNotificationList.get(3).getMethod(), mMethodArray);
                setremindtext(minshow[1], remindone, methodshow[1]);
                setremindtext(minshow[2], remindtwo, methodshow[2]);
                setremindtext(minshow[3], remindthree, methodshow[3]);
                setremindtext(minshow[4], remindfour, methodshow[4]);
                stringlabels[0] = remindone.getText().toString();
                stringlabels[1] = remindtwo.getText().toString();
                stringlabels[2] = remindthree.getText().toString();
                stringlabels[3] = remindfour.getText().toString();

                break;
            case 5:
                minshow[1] = mSetorNotificationList.get(0).getMinutes();
                minshow[2] = mSetorNotificationList.get(1).getMinutes();
                minshow[3] = mSetorNotificationList.get(2).getMinutes();
                minshow[4] = mSetorNotificationList.get(3).getMinutes();
                minshow[5] = mSetorNotificationList.get(4).getMinutes();
                methodshow[1] = EditEventHelper.getStringMethod(mSetorNotificationList.get(0).getMethod(), mMethodArray);
                methodshow[2] = EditEventHelper.getStringMethod(mSetorNotificationList.get(1).getMethod(), mMethodArray);
                methodshow[3] = EditEventHelper.getStringMethod(mSetorNotificationList.get(2).getMethod(), mMethodArray);
                methodshow[4] = EditEventHelper.getStringMethod(mSetorNotificationList.get(3).getMethod(), mMethodArray);
                methodshow[5] = EditEventHelper.getStringMethod(mSetorNotificationList.get(4).getMethod(), mMethodArray);
                setremindtext(minshow[1], remindone, methodshow[1]);
                setremindtext(minshow[2], remindtwo, methodshow[2]);
                setremindtext(minshow[3], remindthree, methodshow[3]);
                setremindtext(minshow[4], remindfour, methodshow[4]);
                setremindtext(minshow[5], remindfive, methodshow[5]);
                stringlabels[0] = remindone.getText().toString();
                stringlabels[1] = remindtwo.getText().toString();
                stringlabels[2] = remindthree.getText().toString();
                stringlabels[3] = remindfour.getText().toString();
                stringlabels[4] = remindfive.getText().toString();
                break;
            default:
                minshow[1] = mSetorNotificationList.get(0).getMinutes();
                minshow[2] = mSetorNotificationList.get(1).getMinutes();
                minshow[3] = mSetorNotificationList.get(2).getMinutes();
                minshow[4] = mSetorNotificationList.get(3).getMinutes();
                minshow[5] = mSetorNotificationList.get(4).getMinutes();
                methodshow[1] = EditEventHelper.getStringMethod(mSetorNotificationList.get(0).getMethod(), mMethodArray);
                methodshow[2] = EditEventHelper.getStringMethod(mSetorNotificationList.get(1).getMethod(), mMethodArray);
                methodshow[3] = EditEventHelper.getStringMethod(mSetorNotificationList.get(2).getMethod(), mMethodArray);
                methodshow[4] = EditEventHelper.getStringMethod(mSetorNotificationList.get(3).getMethod(), mMethodArray);
                methodshow[5] = EditEventHelper.getStringMethod(mSetorNotificationList.get(4).getMethod(), mMethodArray);
                setremindtext(minshow[1], remindone, methodshow[1]);
                setremindtext(minshow[2], remindtwo, methodshow[2]);
                setremindtext(minshow[3], remindthree, methodshow[3]);
                setremindtext(minshow[4], remindfour, methodshow[4]);
                setremindtext(minshow[5], remindfive, methodshow[5]);
                stringlabels[0] = remindone.getText().toString();
                stringlabels[1] = remindtwo.getText().toString();
                stringlabels[2] = remindthree.getText().toString();
                stringlabels[3] = remindfour.getText().toString();
                stringlabels[4] = remindfive.getText().toString();
                break;
        }
        // Preset choices are a delete entry (minute -1) followed by the standard offsets. All-day
        // events get 0, 1440, 2880 and 10080 minutes; timed events get 0, 5, 15, 30, 60, 120, 180,
        // 240, 720, 1440, 2880 and 10080.
        remindstringchoice.clear();
        if (eventDao.getRepeatIsAllDay() == 1) {
            reminditemdao reminditemdao = new reminditemdao();
            reminditemdao.setMinute(-1);
            reminditemdao.setName(getString(R.string.deletenotification));
            reminditemdao.setType(0);
            remindstringchoice.add(reminditemdao);
            reminditemdao remind2 = new reminditemdao();
            remind2.setMinute(0);
            remind2.setName(getString(R.string.ondayofevent));
            reminditemdao.setType(0);
            remindstringchoice.add(remind2);
            reminditemdao remind3 = new reminditemdao();
            remind3.setMinute(1440);
            remind3.setName("1 " + getString(R.string.beforebyday));
            reminditemdao.setType(0);
            remindstringchoice.add(remind3);
            reminditemdao remind4 = new reminditemdao();
            remind4.setMinute(2880);
            remind4.setName("2 " + getString(R.string.beforebydays));
            remind4.setType(0);
            remindstringchoice.add(remind4);
            reminditemdao remind5 = new reminditemdao();
            remind5.setMinute(10080);
            remind5.setName("1 " + getString(R.string.beforebyweek));
            remind5.setType(0);
            remindstringchoice.add(remind5);
        } else {
            reminditemdao reminditemdao = new reminditemdao();
            reminditemdao.setMinute(-1);
            reminditemdao.setName(getString(R.string.deletenotification));
            reminditemdao.setType(0);
            remindstringchoice.add(reminditemdao);
            reminditemdao remind0 = new reminditemdao();
            remind0.setMinute(0);
            remind0.setName(getString(R.string.attimeofevent));
            remind0.setType(0);
            remindstringchoice.add(remind0);
            reminditemdao reminditemdao1 = new reminditemdao();
            reminditemdao1.setMinute(5);
            reminditemdao1.setName("5 " + getString(R.string.beforebyminutes));
            remind0.setType(0);
            remindstringchoice.add(reminditemdao1);
            reminditemdao remind1 = new reminditemdao();
            remind1.setMinute(15);
            remind1.setName("15 " + getString(R.string.beforebyminutes));
            remind0.setType(0);
            remindstringchoice.add(remind1);
            reminditemdao remind9 = new reminditemdao();
            remind9.setMinute(30);
            remind9.setName("30 " + getString(R.string.beforebyminutes));
            remind9.setType(0);
            remindstringchoice.add(remind9);
            reminditemdao remind2 = new reminditemdao();
            remind2.setMinute(60);
            remind2.setName("1 " + getString(R.string.beforebyhour));
            remind2.setType(0);
            remindstringchoice.add(remind2);
            reminditemdao remind6 = new reminditemdao();
            remind6.setMinute(120);
            remind6.setName("2 " + getString(R.string.beforebyhours));
            remind6.setType(0);
            remindstringchoice.add(remind6);
            reminditemdao rreminditemdao = new reminditemdao();
            rreminditemdao.setMinute(180);
            rreminditemdao.setName("3 " + getString(R.string.beforebyhours));
            rreminditemdao.setType(0);
            remindstringchoice.add(rreminditemdao);
            reminditemdao remind11 = new reminditemdao();
            remind11.setMinute(240);
            remind11.setName("4 " + getString(R.string.beforebyhours));
            remind11.setType(0);
            remindstringchoice.add(remind11);
            reminditemdao remind10 = new reminditemdao();
            remind10.setMinute(720);
            remind10.setName("12 " + getString(R.string.beforebyhours));
            remind10.setType(0);
            remindstringchoice.add(remind10);
            reminditemdao remind3 = new reminditemdao();
            remind3.setMinute(1440);
            remind3.setName("1 " + getString(R.string.beforebyday));
            remind3.setType(0);
            remindstringchoice.add(remind3);
            reminditemdao remind4 = new reminditemdao();
            remind4.setMinute(2880);
            remind4.setName("2 " + getString(R.string.beforebydays));
            remind4.setType(0);
            remindstringchoice.add(remind4);
            reminditemdao remind5 = new reminditemdao();
            remind5.setMinute(10080);
            remind5.setName("1 " + getString(R.string.beforebyweek));
            remind5.setType(0);
            remindstringchoice.add(remind5);
        }
        // Any current row label missing from the presets, such as a stored 45-minute reminder or
        // an email variant, is appended through getremindao so the dialog can offer it. The match
        // is on the exact label text.
        for (int i = 0; i < stringlabels.length; i++) {
            boolean hasselected = false;
            for (int j = 0; j < remindstringchoice.size(); j++) {
                if (remindstringchoice.get(j).getName().equals(stringlabels[i])) {
                    hasselected = true;
                }
            }
            if (hasselected == false) {
                remindstringchoice.add(getremindao(stringlabels[i]));
            }
        }

        // The circle default reminder's label is added the same way, so it can be chosen even when
        // it is not a preset.
        if (eventDao.getRepeatIsAllDay() == 1) {
            boolean hasselected = false;
            TextView tmptv = new TextView(this);
            if (firstalldayremind != null && firstalldayremind.size() > 0) {
                setremindtext(firstalldayremind.get(0).getMinutes(),tmptv, EditEventHelper.getStringMethod(firstalldayremind.get(0).getMethod(), mMethodArray));
                String mStringlabels = tmptv.getText().toString();
                for (int j = 0; j < remindstringchoice.size(); j++) {
                    if (remindstringchoice.get(j).getName().equals(mStringlabels)) {
                        hasselected = true;
                    }
                }
                if (hasselected == false) {
                    remindstringchoice.add(getremindao(mStringlabels));
                }
            }
        } else if (eventDao.getRepeatIsAllDay() == 0) {
            boolean hasselected = false;
            TextView tmptv = new TextView(this);
            if (firstnotalldayremind != null && firstnotalldayremind.size() > 0) {
                setremindtext(firstnotalldayremind.get(0).getMinutes(),tmptv, EditEventHelper.getStringMethod(firstnotalldayremind.get(0).getMethod(), mMethodArray));
                String mStringlabels = tmptv.getText().toString();
                for (int j = 0; j < remindstringchoice.size(); j++) {
                    if (remindstringchoice.get(j).getName().equals(mStringlabels)) {
                        hasselected = true;
                    }
                }
                if (hasselected == false) {
                    remindstringchoice.add(getremindao(mStringlabels));
                }
            }
        }
    }
    /**
     * Turns minutes and a method label into row text. Exact weeks, days or hours use the largest
     * fitting unit, other values stay in minutes, and 0 becomes "at time of event" or, for all-day
     * events, "on day of event". Any method other than "Notification" appends the email suffix.
     * Examples: 20160 gives 2 weeks, 2880 gives 2 days, 720 gives 12 hours and 90 gives 90
     * minutes.
     */
    public void setremindtext(int minutes, TextView remindtx, String method){
        String extror  = "";
        if (method.equals("Notification")){
            extror = "";
        }else {
            extror = " "+getString(R.string.asemail);
        }
        if (minutes%60==0){
            int hour = minutes/60;
            if (minutes==0){ //当0时 该时间
                if (eventDao.getRepeatIsAllDay() ==1){
                    remindtx.setText(getString(R.string.ondayofevent)+extror);
                }else {
                    remindtx.setText(getString(R.string.attimeofevent)+extror);
                }
            }else {

                // Tests run from hours upward: a whole number of hours is checked for whole days,
                // and whole days for whole weeks. The singular unit word is used only when the
                // count is 1.
                if (hour%24==0){
                    int day = hour/24;
                    if (day%7==0){ // 10080
                        int weeks = day/7;
                        if (weeks==1){
                            remindtx.setText(weeks+" "+getString(R.string.beforebyweek)+extror);
                        }else {
                            remindtx.setText(weeks+" "+getString(R.string.beforebyweeks)+extror);
                        }
                    }else {
                        if (day==1){
                            remindtx.setText(day+" "+getString(R.string.beforebyday)+extror);
                        }else {
                            remindtx.setText(day+" "+getString(R.string.beforebydays)+extror);
                        }
                    }
                }else { //60 120 180 240
                    if (hour==1){
                        remindtx.setText(hour+" "+getString(R.string.beforebyhour)+extror);
                    }else {
                        remindtx.setText(hour+" "+getString(R.string.beforebyhours)+extror);
                    }
                }
            }
        }else {
            if (minutes==1){
                remindtx.setText(minutes + " " + getString(R.string.beforebyminute)+extror);
            }else {
                remindtx.setText(minutes + " " + getString(R.string.beforebyminutes)+extror);
            }
        }
    }
    /**
     * Reverse of setremindtext: parses a label into minutes and a type, with type 1 when the label
     * contains the email suffix. The "at time" and "on day" labels map to 0 minutes. Otherwise the
     * first space-separated token must be an integer, multiplied by the unit found; for example, 2
     * with the hours word gives 120. A label with no known unit keeps 0 minutes.
     */
    public reminditemdao getremindao(String s1) {
        reminditemdao item = new reminditemdao();
        Integer minute = 0;
        item.setName(s1);
        if (s1.contains(getResources().getString(R.string.attimeofevent))) {
            if (s1.contains(getString(R.string.asemail))) {
                item.setMinute(0);
                item.setType(1);
            }else {
                item.setMinute(0);
                item.setType(0);
            }
        } else if (s1.contains(getResources().getString(R.string.ondayofevent))){
            if (s1.contains(getString(R.string.asemail))) {
                item.setMinute(0);
                item.setType(1);
            }else {
                item.setMinute(0);
                item.setType(0);
            }
        } else {
            String[] mm = s1.split(" ");
            Integer count = Integer.parseInt(mm[0]);
            // Singular forms are tested before plurals. Both words of each pair use the same
            // multiplier, so the result is the same even if one word contains the other.
            if (s1.contains(getString(R.string.beforebyminute))) {
                minute = count;
            } else if (s1.contains(getString(R.string.beforebyminutes))) {
                minute = count;
            } else if (s1.contains(getString(R.string.beforebyhour))) {
                minute = count * 60;
            } else if (s1.contains(getString(R.string.beforebyhours))) {
                minute = count * 60;
            } else if (s1.contains(getString(R.string.beforebyday))) {
                minute = count * 60 * 24;
            } else if (s1.contains(getString(R.string.beforebydays))) {
                minute = count * 60 * 24;
            } else if (s1.contains(getString(R.string.beforebyweek))) {
                minute = count * 60 * 24 * 7;
            } else if (s1.contains(getString(R.string.beforebyweeks))) {
                minute = count * 60 * 24 * 7;
            }
            item.setMinute(minute);
            if (s1.contains(getString(R.string.asemail))) {
                item.setType(1);
            }else {
                item.setType(0);
            }
        }
        return item;
    }

    /**
     * Writes the rows of a device event to the provider by position. For row k, a visible row
     * updates list entry k-1 if it exists or else inserts a new reminder for event_id; a hidden
     * row deletes entry k-1 if it exists. The method comes from the label's type through
     * setremindmethod.
     */
    private void saveremind(long event_id) {
        if (remindone.isShown()) {
            if (mReminderList.size() >= 1) { // 原来有
                mDoReminder = mReminderList.get(0);
                reminditemdao remin = getremindao(remindone.getText().toString());
                mDoReminder.setMinutes(remin.getMinute());
                mDoReminder.setMethod(setremindmethod(remin.getType()));
                mReminderHelper.upDateReminder(mDoReminder);
            } else { // 原来木有
                mDoReminder = new DOReminder();
                mDoReminder.setEvent_id(event_id);
                reminditemdao remin = getremindao(remindone.getText().toString());
                mDoReminder.setMinutes(remin.getMinute());
                mDoReminder.setMethod( setremindmethod(remin.getType()));
                mReminderHelper.newReminder(mDoReminder);
           }
        } else {
            if (mReminderList.size() >= 1) {
                mDoReminder = mReminderList.get(0);
                mReminderHelper.delReminder(mDoReminder.get_id());
            }
        }
        if (remindtwo.isShown()) {
            if (mReminderList.size() >= 2) {
                mDoReminder = mReminderList.get(1);
                reminditemdao remin = getremindao(remindtwo.getText().toString());
                mDoReminder.setMinutes(remin.getMinute());
                mDoReminder.setMethod( setremindmethod(remin.getType()));
                mReminderHelper.upDateReminder(mDoReminder);
            } else {
                mDoReminder = new DOReminder();
                mDoReminder.setEvent_id(event_id);
                reminditemdao remin = getremindao(remindtwo.getText().toString());
                mDoReminder.setMinutes(remin.getMinute());
                mDoReminder.setMethod(setremindmethod(remin.getType()));
                mReminderHelper.newReminder(mDoReminder);
            }
        } else {
            if (mReminderList.size() >= 2) {
                mDoReminder = mReminderList.get(1);
                mReminderHelper.delReminder(mDoReminder.get_id());
            }
        }
        if (remindthree.isShown()) {
            if (mReminderList.size() >= 3) {
                mDoReminder = mReminderList.get(2);
                reminditemdao remin = getremindao(remindthree.getText().toString());
                mDoReminder.setMinutes(remin.getMinute());
                mDoReminder.setMethod(setremindmethod(remin.getType()));
                mReminderHelper.upDateReminder(mDoReminder);
            } else {
                mDoReminder = new DOReminder();
                mDoReminder.setEvent_id(event_id);
                reminditemdao remin = getremindao(remindthree.getText().toString());
                mDoReminder.setMinutes(remin.getMinute());
                mDoReminder.setMethod( setremindmethod(remin.getType()));
                mReminderHelper.newReminder(mDoReminder);
            }
        } else {
            if (mReminderList.size() >= 3) {
                mDoReminder = mReminderList.get(2);
                mReminderHelper.delReminder(mDoReminder.get_id());
            }
        }
        if (remindfour.isShown()) {
            if (mReminderList.size() >= 4) {
                mDoReminder = mReminderList.get(3);
                reminditemdao remin = getremindao(remindfour.getText().toString());
                mDoReminder.setMinutes(remin.getMinute());
                mDoReminder.setMethod( setremindmethod(remin.getType()));
                mReminderHelper.upDateReminder(mDoReminder);
            } else {
                mDoReminder = new DOReminder();
                mDoReminder.setEvent_id(event_id);
                reminditemdao remin = getremindao(remindfour.getText().toString());
                mDoReminder.setMinutes(remin.getMinute());
                mDoReminder.setMethod( setremindmethod(remin.getType()));
                mReminderHelper.newReminder(mDoReminder);
            }
        } else {
            if (mReminderList.size() >= 4) {
                mDoReminder = mReminderList.get(3);
                mReminderHelper.delReminder(mDoReminder.get_id());
            }
        }
        if (remindfive.isShown()) {
            if (mReminderList.size() >= 5) {
                mDoReminder = mReminderList.get(4);
                reminditemdao remin = getremindao(remindfive.getText().toString());
                mDoReminder.setMinutes(remin.getMinute());
                mDoReminder.setMethod(setremindmethod(remin.getType()));
                mReminderHelper.upDateReminder(mDoReminder);
            } else {
                mDoReminder = new DOReminder();
                mDoReminder.setEvent_id(event_id);
                reminditemdao remin = getremindao(remindfive.getText().toString());
                mDoReminder.setMinutes(remin.getMinute());
                mDoReminder.setMethod( setremindmethod(remin.getType()));
                mReminderHelper.newReminder(mDoReminder);
            }
        } else {
            if (mReminderList.size() >= 5) {
                mDoReminder = mReminderList.get(4);
                mReminderHelper.delReminder(mDoReminder.get_id());
            }
        }

    }
    /**
     * Builds the circle reminder string: each visible row's encoded value in row order, joined by
     * single spaces, or "" when no row is visible.
     */
    private String getremindstr(){
        int repeatIsAllDay = eventDao.getRepeatIsAllDay();
        String reminderString = "";
        if (remindone.isShown()) {
            reminderString = reminderString + getremindstring(remindone.getText().toString(),repeatIsAllDay);
        }
        if (remindtwo.isShown()) {
            if (!reminderString.equals("")) {
                reminderString = reminderString + " ";
            }
            reminderString = reminderString  + getremindstring(remindtwo.getText().toString(),repeatIsAllDay);
        }
        if (remindthree.isShown()) {
            if (!reminderString.equals("")) {
                reminderString = reminderString + " ";
            }
            reminderString = reminderString  + getremindstring(remindthree.getText().toString(),repeatIsAllDay);
        }
        if (remindfour.isShown()) {
            if (!reminderString.equals("")) {
                reminderString = reminderString + " ";
            }
            reminderString = reminderString  + getremindstring(remindfour.getText().toString(),repeatIsAllDay);
        }
        if (remindfive.isShown()) {
            if (!reminderString.equals("")) {
                reminderString = reminderString + " ";
            }
            reminderString = reminderString  + getremindstring(remindfive.getText().toString(),repeatIsAllDay);
        }
        return reminderString;
    }

    /**
     * Encodes a label as a colon-separated triple of negated counts. Minutes go last (15 minutes
     * gives "0:0:-15"), hours in the middle (2 hours gives "0:-2:0"), and days first, with weeks
     * counted as seven days (1 week gives "-7:0:0"). For all-day events, the day and week forms
     * and the "on day of event" label carry -9 in the middle field. "at time of event" is "0:0:0",
     * and a label matching no unit gives "".
     */
    private String getremindstring(String s1, int repeatIsAllDay) {
        String reminderString1;
        if (s1.equals(getString(R.string.attimeofevent))) {
            reminderString1 = "0:0:0";
        } else if (s1.equals(getString(R.string.ondayofevent))){
            reminderString1  = "0:-9:0";
        }else {
            String[] mm = s1.split(" ");
            int an = -Integer.parseInt(mm[0]);
            if (s1.contains(getString(R.string.beforebyminute))) {
                //分钟分钟
                reminderString1  = "0:0:" + an;
            } else if (s1.contains(getString(R.string.beforebyminutes))) {
                reminderString1  = "0:0:" + an;
            } else if (s1.contains(getString(R.string.beforebyhour))) {
                reminderString1  = "0:" + an + ":0";
            } else if (s1.contains(getString(R.string.beforebyhours))) {
                reminderString1  = "0:" + an + ":0";
            } else if (s1.contains(getString(R.string.beforebyday))) {
                if (repeatIsAllDay == 1) {
                    reminderString1  = an + ":-9:0";
                } else {
                    reminderString1  = an + ":0:0";
                }
            } else if (s1.contains(getString(R.string.beforebydays))) {
                if (repeatIsAllDay == 1) {
                    reminderString1  = an + ":-9:0";
                } else {
                    reminderString1  = an + ":0:0";
                }
            } else if (s1.contains(getString(R.string.beforebyweek))) {
                if (repeatIsAllDay == 1) {
                    reminderString1  = an * 7 + ":-9:0";
                } else {
                    reminderString1  = an * 7 + ":0:0";
                }
            } else if (s1.contains(getString(R.string.beforebyweeks))) {
                if (repeatIsAllDay == 1) {
                    reminderString1  = an * 7 + ":-9:0";
                } else {
                    reminderString1  = an * 7 + ":0:0";
                }
            }else {
                reminderString1  = "";
            }
        }
        return reminderString1;
    }

    /**
     * Back key: on key down, saves reminders the same way as the toolbar arrow, then returns
     * result 1 and finishes; the notification branch of the arrow is not repeated here. Returning
     * false reports the key as not handled.
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        if (key == KeyEvent.KEYCODE_BACK) {//监听到返回信息
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (eventDao.getIslocal() == 1) {
                    saveremind(Long.parseLong(eventDao.getLocal_id()));
                } else {
                    String newAlarstring = getremindstr();
                    Log.v("mtest","weizhi"+newAlarstring +"   "+eventDao.getAlarmsString());
                    if (!newAlarstring.equals(eventDao.getAlarmsString())) {
                        if (!newAlarstring.equals("") || eventDao.getAlarmsString() != null) {
                            MyApplication.needupdate = true;
                            eventDao.setAlarmsString(newAlarstring);
                            eventDao.setLastUpdatateTime(System.currentTimeMillis());
                            eventDao.setSyncstatus(1);
                            db.updateeventremind(eventDao, true, userID, userDao.getUserName());
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("time", DateFormateHelper.getstringtime(eventDao.getRepeatStartTime(), timeZone));
                setResult(1, intent);
                finish();
            }
        }
        return false;
    }

    /**
     * Maps a choice type to the stored reminder method: type 1, used for labels with the email
     * suffix, gives 2; type 0 and any other value give 0.
     */
    public int setremindmethod(int type){
        int method =0;
        if (type ==0){
            method =0;
        }else  if (type ==1){
            method =2;
        }
        return method;
    }
}
