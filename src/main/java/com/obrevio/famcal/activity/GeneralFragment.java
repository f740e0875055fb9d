/*
 * Shows and edits one user's general calendar settings as an Android preference screen. onCreate
 * inflates the preference XML, then initviews looks up each preference, wires click handling and
 * registers for changes to the default SharedPreferences, and only then does initdata load the
 * user's record from CircleDBHelper to fill in values and summaries. A click on a non-checkbox
 * entry opens a dialog or activity, and the results come back through setcolor, onTimeZoneSet,
 * getshareemail and getnotiyemail. A change to a checkbox or list value arrives in
 * onSharedPreferenceChanged, which copies it into the user record and the database and raises
 * MyApplication refresh flags. The change listener is removed in onDestroy, or earlier when a
 * dark-mode or language change restarts the hosting activity.
 */
package com.obrevio.famcal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Time;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.adapter.ChooseCalendarColoradapter;
import com.obrevio.famcal.adapter.ChooseThemeAdapter;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.InviatePeopleDialog;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.LanguageUtil;
import com.obrevio.famcal.helper.PermissionUtils;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.ChooseColor;
import com.obrevio.famcal.impletems.GetNotifyEmails;
import com.obrevio.famcal.impletems.GetShareEmails;
import com.obrevio.famcal.large.activity.LargeSettingActivity;
import com.obrevio.famcal.timezone.TimeZoneInfo;
import com.obrevio.famcal.timezone.TimeZonePickerDialog;
import com.obrevio.famcal.timezone.TimeZonePickerUtils;
import com.obrevio.famcal.view.MemberIconsDrawable;
import com.obrevio.famcal.widget.ProvideEvents;
import com.obrevio.famcal.widget.ProvideList;
import com.obrevio.famcal.widget.ProvideMonth;
import com.obrevio.famcal.widget.ProvideShopping;
import com.obrevio.famcal.widget.ProvideToday;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click listener, preference-change listener, color receiver, time zone receiver
 * and member-picker receiver, so every dialog it opens reports back to this same instance.
 */
public class GeneralFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener, ChooseColor,
        TimeZonePickerDialog.OnTimeZoneSetListener,GetShareEmails, GetNotifyEmails {
    /**
     * These checkboxes are bound to keys in the default SharedPreferences; toggling one there is
     * what reaches onSharedPreferenceChanged.
     */
    private CheckBoxPreference email_notifiation, hourformat_cb, show_month,shownewcomment_cb,show_completed,
    passcode, show_local_cb, show_alert_cb,shownextinmonth_cb,showendtime_cb,showweeknum_cb,darkmode_cp;
    private ListPreference firstdayofweek_lp, duration_lp, startwith, language_lp,fontsize_lp;
    private Preference show_calendar_pr, defaultmember_pr,defaultnotify_pr,colorjoint_pr;
    private  Preference timezone_pr,user_theme_pr;
    private Activity context;
    private SharedPreferences prefs;
    private String[] weekstringall,backthemestring,fonttringall,themestring;
    private String[] viewstringall,viewstringfreeall,largeviewstringfreeall,largeviewstringall,defaultduratiostring;
    /**
     * Cached from the user record by initdata; theme indexes themestring, themecolor and
     * blackthemecolor.
     */
    private int whichview, hourformat, theme;
    private String[] backthemeid = {"0","1"};
    /**
     * Stored view ids for the phone list when MyApplication.isIAB is set, in display order;
     * position i matches viewstringall[i], so id "7" sits at position 2.
     */
    private String[] viewidString = {"0","1","7","8","9","2", "3", "4", "5","6","13"};
    /**
     * Subset of viewidString offered when MyApplication.isIAB is not set; its labels come from
     * viewstringfreeall.
     */
    private String[] viewidfreeString = {"0","7","8","9","2", "3", "4"};
    /**
     * Tablet counterpart of viewidString, aligned with largeviewstringall; it has no "8" entry.
     */
    private String[] largeviewidString = {"0","1","7","9","2", "3", "4", "5","6","13"};
    private String[] largeviewidfreeString = {"0","7","9","2", "3", "4"};
    /**
     * Entry values are simply positions, so firstday, duration and whichlanguage must stay within
     * the length of these arrays and of their label arrays.
     */
    private String[] weekstringid = {"0","1", "2", "3", "4", "5", "6"};
    private String[] durationid = {"0", "1", "2", "3", "4", "5", "6", "7", "8"};
    private String[] languageid = {"0", "1", "2", "3", "4", "5", "6", "7","8"};
    private String userID, circleID;
    private SPHelper spHelper;
    private UserDao userDao;
    private Toolbar toolbar;
    private CircleDBHelper db;
    private ArrayList<UserDao> userDaos = new ArrayList<UserDao>();
    private ArrayList<String> userarray = new ArrayList<String>();
    /**
     * allemails is built from the members' user IDs, each followed by a space; shareemails is
     * either that whole string or the picker's selection.
     */
    private String shareemails = "", allemails = "";
    private ArrayList<UserDao> authUserDaos = new ArrayList<UserDao>();
    private ArrayList<String> authuserarray = new ArrayList<String>();
    private String assignemails = "";
    private PreferenceCategory event_category;
    /**
     * nowlanguage stays -1 until the user picks a language in this session.
     */
    int nowlanguage = -1,whichlanguage;
    private String[] languagestringall;
    private boolean isshowtext;
    private int  showcompleted;
    private int showlocal, showalert,showweeknum,shownewcomment,emailnotification,showeventendtime;
    private RingtonePreference tone_lv;
    /**
     * Records which action asked for permission code 3: 1 for the calendar-list entry, 2 for the
     * local-calendar checkbox; mPermissionGrant reads it.
     */
    private int clickwhich;
    private String defaultmembers;
    private Preference alert_lp;
    private String[] fontsizeid = {"0","1"};
    /**
     * fontsize is zero-based here, one less than the value SPHelper stores.
     */
    private int fontsize,showusercolor,jointcolor,duration,firstday;
    /**
     * Indexed by theme, so theme must be 0 to 3; blackthemecolor is used instead while
     * MyApplication.backtheme is set.
     */
    private int []themecolor = {Color.rgb(0,164,228),Color.rgb(252,110,81),Color.rgb(146,207,80),Color.rgb(169,151,230)};
    private int []blackthemecolor = {Color.rgb(0,122,170),Color.rgb(188,82,60),Color.rgb(109,155,60),Color.rgb(125,88,172)};
    /**
     * Lets showTimezoneDialog find a picker that is already showing and dismiss it before adding
     * another.
     */
    private static final String FRAG_TAG_TIME_ZONE_PICKER = "TimeZonePicker";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: preferences must be inflated before initviews can find them,
        // and initviews sets prefs, which initdata reads.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.general);
        context = getActivity();
        spHelper = SPHelper.getInstance(context);
        db = new CircleDBHelper(context);
        initviews();
        initdata();
    }
    @SuppressLint("NewApi")
    private void initviews() {
        // The toolbar belongs to the hosting activity and is recolored directly when the theme
        // changes.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        event_category = (PreferenceCategory) findPreference("eventcategory");
        user_theme_pr = findPreference("user_theme");
        email_notifiation = (CheckBoxPreference) findPreference("email_notification");
        hourformat_cb = (CheckBoxPreference) findPreference("user_24hourformat");
        show_month = (CheckBoxPreference) findPreference("user_showmonth");
        show_completed = (CheckBoxPreference) findPreference("user_showcompleted");
        passcode = (CheckBoxPreference) findPreference("passcode");
        show_calendar_pr = findPreference("showwhichclaendar");
        show_local_cb = (CheckBoxPreference) findPreference("use_local");
        firstdayofweek_lp = (ListPreference) findPreference("setting_firstday");
        duration_lp = (ListPreference) findPreference("setting_duration");
        alert_lp = findPreference("setting_alert");

        startwith = (ListPreference) findPreference("user_view");
        language_lp = (ListPreference) findPreference("setting_language");
        showweeknum_cb=(CheckBoxPreference)findPreference("show_weeknumber");
        shownewcomment_cb=(CheckBoxPreference)findPreference("comment_notification");
        showendtime_cb=(CheckBoxPreference)findPreference("show_endtime");
        colorjoint_pr=(Preference)findPreference("colorforjointevents");
        timezone_pr = (Preference) findPreference("timezone");
        tone_lv = (RingtonePreference) findPreference("tone");
        defaultmember_pr=(Preference)findPreference("setting_defaultmember");
        defaultnotify_pr=(Preference)findPreference("setting_defaultnotify");
        show_alert_cb=(CheckBoxPreference)findPreference("setting_isalert");
        darkmode_cp=(CheckBoxPreference)findPreference("user_darkmode");
        shownextinmonth_cb=(CheckBoxPreference)findPreference("show_next");
        fontsize_lp=(ListPreference)findPreference("fontsize");

        // Only these preferences need click handling; the checkboxes and lists save their own
        // values and are handled through the change listener.
        alert_lp.setOnPreferenceClickListener(this);
        timezone_pr.setOnPreferenceClickListener(this);
        passcode.setOnPreferenceClickListener(this);
        user_theme_pr.setOnPreferenceClickListener(this);
        show_calendar_pr.setOnPreferenceClickListener(this);
        defaultmember_pr.setOnPreferenceClickListener(this);
        defaultnotify_pr.setOnPreferenceClickListener(this);
        colorjoint_pr=(Preference)findPreference("colorforjointevents");
        colorjoint_pr.setOnPreferenceClickListener(this);
        // From here on, every write to the default preferences file reaches
        // onSharedPreferenceChanged, including writes made by setChecked and setValue further down
        // in initdata.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Loads the user record and the circle members, then sets every preference's value and summary
     * from them; refresh calls it again later.
     */
    private void initdata(){
        backthemestring = getResources().getStringArray(R.array.backtheme);
        languagestringall = getResources().getStringArray(R.array.languagearray);
        weekstringall=getResources().getStringArray(R.array.weekstringall);
        fonttringall=getResources().getStringArray(R.array.fonttringall);
        largeviewstringall = getResources().getStringArray(R.array.largeviewstringall);
        largeviewstringfreeall = getResources().getStringArray(R.array.largeviewstringfreeall);
        viewstringall = getResources().getStringArray(R.array.viewstringall);
        viewstringfreeall = getResources().getStringArray(R.array.viewstringfreeall);
        themestring = getResources().getStringArray(R.array.themestring);
        defaultduratiostring=getResources().getStringArray(R.array.defaultduratiostring);
        // This is the file name that PreferenceManager uses by default, so getdataSP reads the
        // same store as prefs.
        SharedPreferences getdataSP = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        userID = getdataSP.getString("userID", "");
        // The rest of the method dereferences this record, so a user row must exist for the stored
        // userID.
        userDao = db.getuserbyuserID(userID);
        circleID = userDao.getCircleID();
        userDaos = db.getuserbycircleid(circleID);
        // Authorized users of the same circle feed the default-notify picker, and userDaos feeds
        // the default-member picker.
        authUserDaos = db.getauthuserbycircleid(userDao.getCircleID());
        firstday = userDao.getFirstDayofWeek();
        duration = userDao.getDefaultDuration();
        whichview = userDao.getWhichview();
        showcompleted=userDao.getShowcompleted();
        hourformat = userDao.getHourformat();
        isshowtext = userDao.isIsmonthtext();
        theme = userDao.getUserTheme();
        emailnotification=userDao.getEmailnotification();
        showusercolor=userDao.getUserownercolor();
        showlocal = userDao.getIsShowLocalCal();
        showalert = userDao.getIsshowalert();
        showweeknum = userDao.getShowweeknum();
        shownewcomment = userDao.getShownewcomments();
        showeventendtime = userDao.getShoweventendtime();
        whichlanguage = userDao.getWhichlanguage();
        jointcolor = userDao.getJointColor();
        // SPHelper keeps the size one-based; after subtracting 1 it indexes the two-entry
        // fontsizeid and fonttringall arrays, so the stored value must be 1 or 2.
        fontsize= spHelper.getfontsize()-1;
        authuserarray.clear();
        userarray.clear();
        // "All" is added only when there are at least two users, so in that case the display list
        // is one longer than authUserDaos.
        if (authUserDaos.size() > 1) {
            authuserarray.add("All");
        }
        for (int i = 0; i < authUserDaos.size(); i++) {
            // A user with no name is shown by email instead.
            if (authUserDaos.get(i).getUserName() == null) {
                authuserarray.add(authUserDaos.get(i).getUserEmail());
            } else {
                authuserarray.add(authUserDaos.get(i).getUserName());
            }
        }
        if (userDaos.size() > 1) {
            userarray.add("All");
        }
        allemails = "";
        // Builds the member labels and allemails together; with members u1 and u2, allemails
        // becomes "u1 u2 ", trailing space included, and getshareemail compares against exactly
        // that.
        for (int i = 0; i < userDaos.size(); i++) {
            if (userDaos.get(i).getUserName() == null) {
                userarray.add(userDaos.get(i).getUserEmail());
            } else {
                userarray.add(userDaos.get(i).getUserName());
            }
            allemails = allemails + userDaos.get(i).getUserID()+" ";
        }
        // The default members are either the literal "all" or a space-separated list of user IDs.
        defaultmembers=spHelper.getDefaultWhoMembers();
        assignemails=spHelper.getDefaultNotifyMembers();
        String assignemailsarray = "";
        // An empty value, or one made of a single space, leaves the notify summary blank.
        if(assignemails !=null && !assignemails.equals("") && !assignemails.equals(" ")) {
            String[] m =assignemails.split(" ");
            for (int i = 0;i < m.length;i++){
                // IDs that match no circle member are skipped, so if the last ID is unknown the
                // text ends in ", ": with "a b x" and x unknown, the result is "NameA, NameB, ",
                // which the trim below shortens to "NameA, NameB".
                UserDao tempuser=getuser(m[i]);
                if(tempuser!=null) {
                    if (i != m.length - 1) {
                        assignemailsarray = assignemailsarray + tempuser.getUserName() + ", ";
                    } else {
                        assignemailsarray = assignemailsarray + tempuser.getUserName();
                    }
                }
            }
        }
        if(assignemailsarray.equals("")){

            defaultnotify_pr.setSummary("");

        }else{
            //删除最后的","  和 空格
            if (assignemailsarray.length() >= 2) {
                // Checks only the final two characters, so at most one trailing separator is
                // removed.
                if (assignemailsarray.substring(assignemailsarray.length()-2,assignemailsarray.length()).equals(", ")) {
                    assignemailsarray = assignemailsarray.substring(0, assignemailsarray.length() - 2);
                }
            }
            defaultnotify_pr.setSummary(assignemailsarray);
        }
        // "all" expands to every member's ID, so the icon row shows the whole circle as chosen.
        if(defaultmembers.equals(("all"))) {
            shareemails = allemails;
        }else{
            shareemails = defaultmembers;
        }
        // The member icons are drawn into a 280 by 26 dp box and used as the summary in place of
        // text.
        MemberIconsDrawable id = new MemberIconsDrawable(context,shareemails,  allemails, userDaos);
        id.setBounds(0, DateFormateHelper.dip2px(context, 0), DateFormateHelper.dip2px(context, 280), DateFormateHelper.dip2px(context, 26));
        // The "img" text only carries the span: the ImageSpan covers characters 0 to 3 and is
        // drawn in their place.
        SpannableStringBuilder ssb = new SpannableStringBuilder("img");
        ImageSpan imageSpan = new ImageSpan(id,DynamicDrawableSpan.ALIGN_BASELINE);
        ssb.setSpan(imageSpan, 0 , 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        defaultmember_pr.setSummary(ssb);


        Drawable dotdrable = this.getResources().getDrawable(R.drawable.widget_event_oval);
        // jointcolor indexes MyApplication.COLOR_RGB_CALEN; SRC_ATOP paints that color over the
        // oval only where the oval is drawn, so its shape is kept.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(MyApplication.COLOR_RGB_CALEN[jointcolor], PorterDuff.Mode.SRC_ATOP);
        dotdrable.setColorFilter(colorFilter);
        // Bounds from 8 to 22 dp give a 14 dp dot that sits lower than the text baseline.
        dotdrable.setBounds(0, DateFormateHelper.dip2px(context, 8), DateFormateHelper.dip2px(context, 14), DateFormateHelper.dip2px(context, 22));
        SpannableStringBuilder ssb1 = new SpannableStringBuilder("img");
        ImageSpan imageSpan1 = new ImageSpan(dotdrable,DynamicDrawableSpan.ALIGN_BASELINE);
        ssb1.setSpan(imageSpan1, 0 , 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorjoint_pr.setSummary(ssb1);


        // Dark mode and "show next" are read from the preference store, not the user record, with
        // defaults of false and true.
        if(prefs.getBoolean("user_darkmode",false)){
            darkmode_cp.setChecked(true);
        }else{
            darkmode_cp.setChecked(false);
        }

        if(prefs.getBoolean("show_next",true)){
            shownextinmonth_cb.setChecked(true);
        }else{
            shownextinmonth_cb.setChecked(false);
        }

        // The "start with" choices depend on whether the device is a tablet and whether
        // MyApplication.isIAB is set, which gives four possible entry sets.
        if(MyApplication.ispad){
            if(MyApplication.isIAB){
                startwith.setEntryValues(largeviewidString);
                startwith.setEntries(largeviewstringall);
            }else{
                startwith.setEntryValues(largeviewidfreeString);
                startwith.setEntries(largeviewstringfreeall);
            }
        }else {
            if(MyApplication.isIAB){
                startwith.setEntryValues(viewidString);
                startwith.setEntries(viewstringall);
            }else{
                startwith.setEntryValues(viewidfreeString);
                startwith.setEntries(viewstringfreeall);
            }
        }
        // Converts the stored view id into its position in the full id array; ids 0 and 1 already
        // equal their positions and are left unchanged. On a phone, view 7 becomes position 2, and
        // viewidString[2] is "7".
        int whichshowview=whichview;
        if(MyApplication.ispad){
            switch (whichview){

                case 2:
                    whichshowview = 4;
                    break;
                case 3:
                    whichshowview = 5;
                    break;
                case 4:
                    whichshowview = 6;
                    break;
                case 5:
                    whichshowview = 7;
                    break;
                case 6:
                    whichshowview = 8;
                    break;
                case 7:
                    whichshowview = 2;
                    break;
                case 9:
                    whichshowview = 3;
                    break;
                case 13:
                    whichshowview = 9;
                    break;
            }
            // Without isIAB, tablet positions 1, 7, 8 and 9 (ids "1", "5", "6", "13") are not
            // offered, so the choice falls back to position 0.
            if(!MyApplication.isIAB){
                if(whichshowview ==1||whichshowview ==7||whichshowview ==8||whichshowview==9){
                    whichshowview=0;
                }
            }
            // Summary and value come from the full tablet arrays, because whichshowview is a
            // position in them even when only the free subset is listed.
            startwith.setSummary(largeviewstringall[whichshowview]);
            startwith.setValue(largeviewidString[whichshowview]);
        }else {
            switch (whichview){
                case 2:
                    whichshowview = 5;
                    break;
                case 3:
                    whichshowview = 6;
                    break;
                case 4:
                    whichshowview = 7;
                    break;
                case 5:
                    whichshowview = 8;
                    break;
                case 6:
                    whichshowview = 9;
                    break;
                case 7:
                    whichshowview = 2;
                    break;
                case 8:
                    whichshowview = 3;
                    break;
                case 9:
                    whichshowview = 4;
                    break;
                case 13:
                    whichshowview = 10;
                    break;
            }
            // On a phone without isIAB, positions 1, 8, 9 and 10 (ids "1", "5", "6", "13") fall
            // back to position 0.
            if(!MyApplication.isIAB){
                if(whichshowview ==1||whichshowview ==8||whichshowview ==9||whichshowview==10){
                    whichshowview=0;
                }
            }

            startwith.setSummary(viewstringall[whichshowview]);
            startwith.setValue(viewidString[whichshowview]);
        }

        firstdayofweek_lp.setEntryValues(weekstringid);
        firstdayofweek_lp.setEntries(weekstringall);
        // firstday must be 0 to 6 and duration 0 to 8, or these lookups throw
        // ArrayIndexOutOfBoundsException.
        firstdayofweek_lp.setSummary(weekstringall[firstday]);
        firstdayofweek_lp.setValue(weekstringid[firstday]);
        fontsize_lp.setEntryValues(fontsizeid);
        fontsize_lp.setEntries(fonttringall);
        fontsize_lp.setSummary(fonttringall[fontsize]);
        fontsize_lp.setValue(fontsizeid[fontsize]);
        duration_lp.setEntryValues(durationid);
        duration_lp.setEntries(defaultduratiostring);
        duration_lp.setSummary(defaultduratiostring[duration]);
        duration_lp.setValue(durationid[duration]);

            // When no language is stored yet, one is picked from the device's country code; a
            // country not listed keeps the value from the user record. In this branch only the
            // entries and summary are set.
            if (getdataSP.getString("setting_language", "").equals("")) {
                // getCountry returns the region part of the locale, such as "DE", not the language
                // code.
                String lan = Locale.getDefault().getCountry();
                switch (lan) {
                    case "DE":// German
                        whichlanguage = 1;
                        break;
                    case "ES":// Spanish
                        whichlanguage = 2;
                        break;
                    case "FI":// Finnish
                        whichlanguage = 3;
                        break;
                    case "FR":// French
                        whichlanguage = 4;
                        break;
                    case "IT":// Italian
                        whichlanguage = 5;
                        break;
                    case "JP":// Japanese
                        whichlanguage = 6;
                        break;
                    case "PT":// Portuguese
                        whichlanguage = 7;
                        break;
                    case "CN":// Simplified Chinese
                        whichlanguage = 8;
                        break;
                }
                language_lp.setEntryValues(languageid);
                language_lp.setEntries(languagestringall);
                language_lp.setSummary(languagestringall[whichlanguage]);
            } else {
                // A stored language is the index string written by the list, for example "4" for
                // the fifth entry.
                whichlanguage = Integer.parseInt(getdataSP.getString("setting_language", ""));
                language_lp.setEntryValues(languageid);
                language_lp.setEntries(languagestringall);
                language_lp.setSummary(languagestringall[whichlanguage]);
                language_lp.setValue(languageid[whichlanguage]);
            }
        // The user record keeps these flags as ints, and each checkbox is checked only for exactly
        // 1.
        if(emailnotification==1){
            email_notifiation.setChecked(true);
        }else{
            email_notifiation.setChecked(false);
        }
        if (hourformat == 1) {
            hourformat_cb.setChecked(true);
        } else {
            hourformat_cb.setChecked(false);
        }
        if (showlocal == 1) {
            show_local_cb.setChecked(true);
        } else {
            show_local_cb.setChecked(false);
        }
        if (showalert == 1) {
            show_alert_cb.setChecked(true);
        } else {
            show_alert_cb.setChecked(false);
        }
        // Unlike the flags above, any non-zero showcompleted value counts as checked.
        if (showcompleted == 0) {
            show_completed.setChecked(false);
        } else {
            show_completed.setChecked(true);
        }
        if (isshowtext) {
            show_month.setChecked(true);
        } else {
            show_month.setChecked(false);
        }
        if(showweeknum ==1){
            showweeknum_cb.setChecked(true);
        }else{
            showweeknum_cb.setChecked(false);
        }
        if(shownewcomment == 1){
            shownewcomment_cb.setChecked(true);
        }else{
            shownewcomment_cb.setChecked(false);
        }
        if(showeventendtime == 1){
            showendtime_cb.setChecked(true);
        }else{
            showendtime_cb.setChecked(false);
        }
        settonesummary();
        // A shared color for joint events has no use with one member or none, so that entry is
        // taken off the screen.
        if(userDaos.size()<=1){
            event_category.removePreference(colorjoint_pr);
        }
        TimeZonePickerUtils ti=new TimeZonePickerUtils(context);
        // Falls back to the device's current time zone when none is stored, and shows it in
        // GMT-offset form for the current moment.
        timezone_pr.setSummary(ti.getGmtDisplayName(context, prefs.getString("timezone",Time.getCurrentTimezone()),System.currentTimeMillis(),false));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if(preference.getKey().equals("setting_defaultmember")){
            // Opens the member picker over every circle member, with the current default selection
            // preselected.
            InviatePeopleDialog inviatePeopleDialog = new InviatePeopleDialog(context,  userDaos, shareemails, userarray, null, 1, false);
            inviatePeopleDialog.show(getFragmentManager(), "");
            // The picker sends its result through the GetShareEmails interface, which lands in
            // getshareemail.
            inviatePeopleDialog.setsharegaremeail(GeneralFragment.this);
        }
        if(preference.getKey().equals("setting_defaultnotify")){
            // The notify picker lists only authorized users and sends its result to getnotiyemail.
            InviatePeopleDialog inviatePeopleDialog = new InviatePeopleDialog(context,  authUserDaos, assignemails, authuserarray, null, 0, false);
            inviatePeopleDialog.show(getFragmentManager(), "");
            inviatePeopleDialog.setnotifyshareemail(GeneralFragment.this);
        }
        if (preference.getKey().equals("export")) {
            Intent exportSetIntent = new Intent();
            exportSetIntent.setClass(context, ExportSetActivity.class);
            startActivity(exportSetIntent);
        }
        if (preference.getKey().equals("timezone")) {
            showTimezoneDialog();
        }

        // Calendar access is requested first; when permission code 3 is granted, mPermissionGrant
        // opens the calendar list because clickwhich is 1.
        if (preference.getKey().equals("showwhichclaendar")) {
            clickwhich = 1;
            PermissionUtils.requestPermission(context,
                    3, mPermissionGrant);
        }
        // Builds a color grid in a dialog; the adapter receives this fragment as its ChooseColor,
        // so a pick calls setcolor.
        if (preference.getKey().equals("colorforjointevents")) {
            AlertDialog.Builder whocalendarDialog = new AlertDialog.Builder(context);
            View reminder_color = LayoutInflater.from(context).inflate(
                    R.layout.calendar_color_choicer, null);
            GridView colors_gridView = (GridView) reminder_color.findViewById(R.id.colors_gridView);
            whocalendarDialog.setView(reminder_color);
            final AlertDialog dialog_calendar_color = whocalendarDialog.create();
            dialog_calendar_color.show();
            dialog_calendar_color.setCanceledOnTouchOutside(true);
            ChooseCalendarColoradapter mAdapter = new ChooseCalendarColoradapter(context,
                    null, dialog_calendar_color, jointcolor, this,false,null);
            colors_gridView.setAdapter(mAdapter);

        }

        // Shows the theme names as a single-choice list with the current theme marked.
        if (preference.getKey().equals("user_theme")) {
            View savechoice = LayoutInflater.from(context).inflate(R.layout.savewhicheventchoice, null);
            AlertDialog.Builder savechoicebuilder = new AlertDialog.Builder(context);
            savechoicebuilder.setView(savechoice);
            final AlertDialog dialog_whicheventforsave = savechoicebuilder.create();
            dialog_whicheventforsave.setCanceledOnTouchOutside(true);
            dialog_whicheventforsave.show();
            ListView saveChoicelv = (ListView) savechoice.findViewById(R.id.choice_item_lv);
            final ChooseThemeAdapter chooseThemeAdapter = new ChooseThemeAdapter(
                    context, theme,themestring);
            saveChoicelv.setAdapter(chooseThemeAdapter);
           saveChoicelv.setDivider(null);
            saveChoicelv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int i, long l) {
                    dialog_whicheventforsave.dismiss();
                    // Picking the current theme again only closes the dialog; otherwise the
                    // record, toolbar, global theme and status bar are all updated at once.
                    if (theme != i) {
                        theme = i;
                        chooseThemeAdapter.setposition(theme);
                        user_theme_pr.setSummary(themestring[theme]);
                        userDao.setUserTheme(theme);
                        db.updateusernomoral(userDao);
                        // With dark mode on, theme 2 colors the toolbar blackthemecolor[2] rather
                        // than themecolor[2].
                        if (MyApplication.backtheme) {
                            toolbar.setBackgroundColor(blackthemecolor[theme]);
                        } else {
                            toolbar.setBackgroundColor(themecolor[theme]);
                        }

                        // The theme is kept both in MyApplication for the running process and in
                        // SPHelper for later launches, and changetheme marks other screens for
                        // redraw.
                        MyApplication.whichtheme = theme;
                        spHelper.setWhichtheme(theme);;
                        SetStatusBarColorUntil.setStatusBarColor(context, -2);
                        MyApplication.changetheme = true;
                    }
                }
            });
        }
        if (preference.getKey().equals("setting_alert")) {
            Intent intent = new Intent();
            intent.setClass(context, DefaultAlertActivity.class);
            startActivity(intent);
        }
        // The framework toggles a CheckBoxPreference before calling this listener. These lines set
        // it back to match "setpasscode", and because setChecked stores the "passcode" key, the
        // test below reads that same value.
        if (preference.getKey().equals("passcode")) {
            if (prefs.getBoolean("setpasscode", false)) {
                passcode.setChecked(true);
            } else {
                passcode.setChecked(false);
            }
            // A passcode that is already set opens the change screen; otherwise the set-up screen
            // opens with "which" = 1.
            if (prefs.getBoolean("passcode", false)) {
                Intent intent = new Intent();
                intent.setClass(context, ChangePasscodeActivity.class);
                startActivity(intent);

            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("which",1);
                intent.putExtras(bundle);
                intent.setClass(context, SettingPasscodeActivity.class);
                startActivity(intent);
            }
        }
        return false;
    }



    /**
     * Applies each changed setting to the user record and the database, then raises the
     * MyApplication flags that other screens check.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String s) {
        // A null key names no setting, so there is nothing to apply.
        if (s == null) {
            return;
        } else {
            // The record is reloaded first, so each update writes onto the values currently stored
            // rather than a copy held since initdata.
            userDao = db.getuserbyuserID(userID);
            switch (s) {
                // Dark mode is applied by setting the global flags and then finishing and
                // restarting the settings activity with no transition.
                case "user_darkmode":
                    if (prefs.getBoolean("user_darkmode", false)) {
                        MyApplication.backtheme = true;
                    } else {
                        MyApplication.backtheme = false;
                    }
                    MyApplication.changetheme = true;
                    MyApplication.needupdate=true;
                    MyApplication.whichsettingview = 2;
                    MyApplication.whichmainview =MyApplication.whichview;
                    EventBus.getDefault().post("changelanguage");
                    // The listener is removed before the restart so this finishing fragment no
                    // longer handles preference writes.
                    prefs.unregisterOnSharedPreferenceChangeListener(this);
                    Intent intent;
                    // Tablets use LargeSettingActivity and phones use GeneralSetting.
                    if(MyApplication.ispad){
                        intent = new Intent(context, LargeSettingActivity.class);
                    }else{
                        intent = new Intent(context, GeneralSetting.class);
                    }
                    context.finish();
                    context.startActivity(intent);
                    context.overridePendingTransition(0, 0);
                    break;
                case "setting_language":
                    // The value is an index from 0 to 8; "4", for example, gives French below.
                    int newlanguage = Integer.parseInt(prefs.getString("setting_language", ""));
                    nowlanguage = newlanguage;
                    language_lp.setSummary(languagestringall[newlanguage]);
                    userDao.setWhichlanguage(newlanguage);
                    db.updateuserwhichlanguage(userDao);
                    MyApplication.needupdate=true;
                    Resources resources = context.getResources();//获得res资源对象
                    DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
                    Configuration config = resources.getConfiguration();//获得设置对象
                    // Index order matches languagestringall and the country switch in initdata.
                    switch (newlanguage){
                        case 0:// English
                            config.locale = Locale.US;
                            break;
                        case 1:// German
                            config.locale = Locale.GERMANY;
                            break;
                        case 2:// Spanish
                            config.locale = new Locale("es","ES");;
                            break;
                        case 3:// Finnish
                            config.locale = new Locale("fi","FI");;
                            break;
                        case 4:// French
                            config.locale = Locale.FRANCE;
                            break;
                        case 5:// Italian
                            config.locale = Locale.ITALY;
                            break;
                        case 6:// Japanese
                            config.locale = Locale.JAPAN;
                            break;
                        case 7:// Portuguese
                            config.locale = new Locale("pt","PT");
                            break;
                        case 8:// Simplified Chinese
                            config.locale = Locale.CHINA;
                            break;
                    }
                    MyApplication.whichsettingview = 2;
                    MyApplication.whichmainview =MyApplication.whichview;
                    // The locale is applied to the resources before LanguageUtil runs and before
                    // the activity restarts, so the new screen loads strings in the new language.
                    resources.updateConfiguration(config, dm);
                    LanguageUtil.changeAppLanguage(context.getApplicationContext());

                    // One intent is sent to five widget providers in turn; setClass changes only
                    // the target, so each one receives the "allchange" action.
                    Intent widgetintent = new Intent(context, ProvideMonth.class);
                    widgetintent.setAction("allchange");
                    context.sendBroadcast(widgetintent);
                    widgetintent.setClass(context, ProvideToday.class);
                    context.sendBroadcast(widgetintent);
                    widgetintent.setClass(context, ProvideEvents.class);
                    context.sendBroadcast(widgetintent);
                    widgetintent.setClass(context, ProvideShopping.class);
                    context.sendBroadcast(widgetintent);
                    widgetintent.setClass(context, ProvideList.class);
                    context.sendBroadcast(widgetintent);
                    EventBus.getDefault().post("changelanguage");
                    prefs.unregisterOnSharedPreferenceChangeListener(this);

                    Intent intent1;
                    if(MyApplication.ispad){
                        intent1 = new Intent(context, LargeSettingActivity.class);
                    }else{
                        intent1 = new Intent(context, GeneralSetting.class);
                    }
                    context.finish();
                    context.startActivity(intent1);
                    context.overridePendingTransition(0, 0);
                    break;

				
				
                case "fontsize":
                    // The list value is zero-based and MyApplication.DisplayTextSize is one-based;
                    // "1" gives size 2, the same offset initdata takes away.
                    int newfontsize = Integer.parseInt(prefs.getString("fontsize", ""));
                    MyApplication.DisplayTextSize = newfontsize+1;
                    fontsize_lp.setSummary(fonttringall[newfontsize]);
                    MyApplication.firstdaychange = true;
                    MyApplication.needupdate = true;
                    MyApplication.changetheme = true;
                    MyApplication.needupdate=true;
                    MyApplication.whichsettingview = 2;
                    break;
                // On Android 8.0 and later, three change flags are also raised in SPHelper.
                case "tone":
                    settonesummary();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        spHelper.setIscommentchange(true);
                        spHelper.setIslocalchange(true);
                        spHelper.setIspushchange(true);
                    }
                    break;

                // Each checkbox case turns the boolean into a 0/1 flag on the user record and
                // writes it through the matching database update.
                case "show_endtime":
                    if(prefs.getBoolean("show_endtime",false)){
                        showeventendtime = 1;
                    }else{
                        showeventendtime = 0;
                    }
                    userDao.setShoweventendtime(showeventendtime);
                    db.updateusershoweventendtime(userDao);
                    MyApplication.needupdate=true;
                    break;
                case "comment_notification":
                    if(prefs.getBoolean("comment_notification",false)){
                        shownewcomment = 1 ;
                    }else{
                        shownewcomment = 0;
                    }
                    userDao.setShownewcomments(shownewcomment);
                    db.updateusernomoral(userDao);
                    MyApplication.needupdate=true;
                    break;
                case "show_weeknumber":

                    if(prefs.getBoolean("show_weeknumber",false)){
                        showweeknum = 1;
                    }else{
                        showweeknum = 0;
                    }

                    userDao.setShowweeknum(showweeknum);
                    db.updateusernomoral(userDao);
                    MyApplication.needupdate=true;
                    break;
                case "email_notification":
                    if(prefs.getBoolean("email_notification",false)){
                        emailnotification = 1;
                    }else{
                        emailnotification = 0;
                    }
                    userDao.setEmailnotification(emailnotification);
                    db.updateusernomoral(userDao);
                    break;
                // Turning on local calendars needs permission first, so it is saved later in
                // mPermissionGrant under code 3 with clickwhich set to 2. Turning it off is saved
                // at once.
                case "use_local":
                    if (prefs.getBoolean("use_local", false)) {
                        showlocal = 1;
                        clickwhich = 2;
                        PermissionUtils.requestPermission(context,
                                3, mPermissionGrant);
                    } else {
                        showlocal = 0;
                        userDao.setIsShowLocalCal(showlocal);
                        db.updateusernomoral(userDao);
                        MyApplication.needupdate=true;
                    }
                    break;
                // Both branches write through updateusershowalert and differ only in the value
                // stored.
                case "setting_isalert":
                    if (prefs.getBoolean("setting_isalert", false)) {
                        showalert = 1;
                        userDao.setIsshowalert(showalert);
                        db.updateusershowalert(userDao);
                    } else {
                        showalert = 0;
                        userDao.setIsshowalert(showalert);
                        db.updateusershowalert(userDao);
                    }
                    break;
                case "user_24hourformat":

                    if (prefs.getBoolean("user_24hourformat", false)) {
                        hourformat = 1;
                    } else {
                        hourformat = 0;
                    }
                    userDao.setHourformat(hourformat);
                    db.updateuserhourformat(userDao);
                    MyApplication.needupdate=true;
                    break;


                case "user_showcompleted":
                    if (prefs.getBoolean("user_showcompleted", false)) {
                        showcompleted = 1;
                    } else {
                        showcompleted = 0;
                    }
                    userDao.setShowcompleted(showcompleted);
                    db.updateusershowcompleted(userDao);
                    MyApplication.needupdate=true;
                    break;
                case "user_showmonth":
                    if (prefs.getBoolean("user_showmonth", false)) {
                        isshowtext = true;
                    } else {
                        isshowtext = false;
                    }
                    MyApplication.firstdaychange=true;
                    userDao.setIsmonthtext(isshowtext);
                    db.updateusernomoral(userDao);
                    MyApplication.needupdate=true;
                    break;
                case "setting_firstday":
                    // The stored value is the weekday position from weekstringid, used both for
                    // the label and for the record.
                    int newweektemp = Integer.parseInt(prefs.getString("setting_firstday", ""));
                    firstdayofweek_lp.setSummary(weekstringall[newweektemp]);
                    userDao.setFirstDayofWeek(newweektemp);
                    db.updateusernomoral(userDao);
                    MyApplication.firstdaychange = true;
                    MyApplication.needupdate = true;
                    break;
                case "setting_duration":
                    int newduration = Integer.parseInt(prefs.getString("setting_duration", ""));
                    duration_lp.setSummary(defaultduratiostring[newduration]);
                    userDao.setDefaultDuration(newduration);
                    db.updateusernomoral(userDao);
                    break;
                // Converts the chosen view id into the position of its label, using the same table
                // as initdata; ids without a case, such as 0 and 1, are used as they are.
                case "user_view":
                    int newwhichview = Integer.parseInt(prefs.getString("user_view", ""));
                    int whichtext=0;
                    switch (newwhichview){
                        case 2:
                            whichtext = 5;
                            break;
                        case 3:
                            whichtext = 6;
                            break;
                        case 4:
                            whichtext = 7;
                            break;
                        case 5:
                            whichtext = 8;
                            break;
                        case 6:
                            whichtext = 9;
                            break;
                        case 7:
                            whichtext = 2;
                            break;
                        case 8:
                            whichtext = 3;
                            break;
                        case 9:
                            whichtext = 4;
                            break;
                        case 13:
                            whichtext = 10;
                            break;
                        default:
                            whichtext=newwhichview;
                            break;
                    }

                    // On a tablet the second switch overrides the phone position for the ids it
                    // lists: "9" becomes 3 here, while on a phone it becomes 4.
                    if(MyApplication.ispad){
                        switch (newwhichview){
                            case 2:
                                whichtext = 4;
                                break;
                            case 3:
                                whichtext = 5;
                                break;
                            case 4:
                                whichtext = 6;
                                break;
                            case 5:
                                whichtext = 7;
                                break;
                            case 6:
                                whichtext = 8;
                                break;
                            case 7:
                                whichtext = 2;
                                break;
                            case 9:
                                whichtext = 3;
                                break;
                            case 13:
                                whichtext = 9;
                                break;
                        }

                        startwith.setSummary(largeviewstringall[whichtext]);
                    }else{

                        startwith.setSummary(viewstringall[whichtext]);
                    }

                    // The record keeps the view id itself, not the label position.
                    userDao.setWhichview(newwhichview);
                    db.updateuserwhichview(userDao);
                    break;
                // "show_next" is read straight from the preferences elsewhere, so only the update
                // flag is needed here.
                case "show_next":
                    MyApplication.needupdate=true;
                    break;
            }
        }
    }
    /** Shows the chosen reminder tone's title, or "none"; a tone that no longer exists leaves the summary as it is. */
    private void settonesummary() {
        // An empty stored value means no tone is chosen.
        if (prefs.getString("tone", "").equals("")) {
            tone_lv.setSummary("none");
        } else {
            // The stored value is a ringtone URI string.
            Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(prefs.getString("tone", "")));
            if (ringtone != null) {
                tone_lv.setSummary(ringtone.getTitle(context));
            }
        }
    }
    /**
     * Opens the time zone picker, starting from the current time and the device's zone rather than
     * the stored preference.
     */
    private void showTimezoneDialog() {
        Bundle b = new Bundle();
        b.putLong("bundle_event_start_time", System.currentTimeMillis());
        b.putString("bundle_event_time_zone", Time.getCurrentTimezone());
        FragmentManager fm = this.getFragmentManager();
        TimeZonePickerDialog tzpd = (TimeZonePickerDialog) fm.findFragmentByTag(FRAG_TAG_TIME_ZONE_PICKER);
        // A picker that is still registered under the tag is dismissed first, so two never stack.
        if (tzpd != null) {
            tzpd.dismiss();
        }
        tzpd = new TimeZonePickerDialog();
        tzpd.setArguments(b);
        tzpd.setOnTimeZoneSetListener(this);
        tzpd.show(fm, FRAG_TAG_TIME_ZONE_PICKER);

    }

    @Override
    public void onTimeZoneSet(TimeZoneInfo tzi) {
        TimeZonePickerUtils ti1=new TimeZonePickerUtils(context);
        CharSequence tz = ti1.getGmtDisplayName(context, tzi.mTzId,System.currentTimeMillis(),false);

        timezone_pr.setSummary(tz);
        // commit writes synchronously; the "timezone" key it triggers has no case in
        // onSharedPreferenceChanged.
        prefs.edit().putString("timezone",tzi.mTzId).commit();
        MyApplication.needupdate=true;
        // Only the today, month and events widget providers receive "eventinfochange"; the list
        // and shopping widgets do not.
        Intent i = new Intent(context, ProvideToday.class);
        i.setAction("eventinfochange");
        context.sendBroadcast(i);
        i.setClass(context, ProvideMonth.class);
        context.sendBroadcast(i);
        i.setClass(context, ProvideEvents.class);
        context.sendBroadcast(i);
    }

    @Override
    public void onResume() {
        // Runs each time the screen comes back into view, so a passcode set or removed in another
        // activity shows here.
        user_theme_pr.setSummary(themestring[theme]);
        if (prefs.getBoolean("setpasscode", false)) {
            passcode.setChecked(true);
        } else {
            passcode.setChecked(false);
        }
        super.onResume();
    }

    /**
     * Receives permission results; code 3 is the request made for both calendar actions, and
     * clickwhich tells them apart.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            Log.v("mtest","resuest"+requestCode);
            switch (requestCode) {

                case 3:
                    if (clickwhich == 1) {
                        Intent intent = new Intent();
                        intent.setClass(context, ShowCalendarActivity.class);
                        startActivity(intent);

                    } else {
                        // showlocal was set to 1 in onSharedPreferenceChanged before the request,
                        // so granting saves the enabled state.
                        userDao.setIsShowLocalCal(showlocal);
                        db.updateusernomoral(userDao);
                        show_local_cb.setChecked(true);
                        MyApplication.needupdate=true;

                    }
                    break;
                // For code 111, only a request started from the local-calendar checkbox unchecks
                // the box again.
                case 111:
                    if (clickwhich == 2) {
                        show_local_cb.setChecked(false);
                    }
                    break;

            }
        }
    };


    /**
     * Forwards the system result to PermissionUtils, which calls back into mPermissionGrant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.requestPermissionsResult(context, requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    public void setcolor(Boolean b, int which1, UserDao userDaonew) {
        jointcolor = which1;
        userDao.setJointColor(jointcolor);

        Drawable dotdrable = this.getResources().getDrawable(R.drawable.widget_event_oval);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter( MyApplication.COLOR_RGB_CALEN[jointcolor],  PorterDuff.Mode.SRC_ATOP);
        dotdrable.setColorFilter(colorFilter);
        dotdrable.setBounds(0, DateFormateHelper.dip2px(context, 8), DateFormateHelper.dip2px(context, 14), DateFormateHelper.dip2px(context, 22));
        SpannableStringBuilder ssb = new SpannableStringBuilder("img");
        ImageSpan imageSpan = new ImageSpan(dotdrable,DynamicDrawableSpan.ALIGN_BASELINE);
        ssb.setSpan(imageSpan, 0 , 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorjoint_pr.setSummary(ssb);

        db.updateusernomoral(userDao);
    }

    @Override
    public void onDestroy() {
        // Stops change callbacks once the fragment is gone; a second unregister after a restart
        // case has no effect.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
    /**
     * Linear scan over circle members; returns null when no ID matches, and with duplicate IDs the
     * last match wins.
     */
    private UserDao getuser(String id){
        UserDao user=null;
        for (int i=0;i<userDaos.size();i++){
            if(userDaos.get(i).getUserID().equals(id)){
                user=userDaos.get(i);
            }
        }
        return user;
    }
    /**
     * Reloads everything from the database and SPHelper, replacing the cached lists and summaries.
     */
    public void refresh(){
        initdata();
    }
    
    @Override
    public void getshareemail(String shares) {
        shareemails=shares;
        MemberIconsDrawable id = new MemberIconsDrawable(context,shares,  allemails, userDaos);
        id.setBounds(0, DateFormateHelper.dip2px(context, 0), DateFormateHelper.dip2px(context, 280), DateFormateHelper.dip2px(context, 26));
        SpannableStringBuilder ssb = new SpannableStringBuilder("img");
        ImageSpan imageSpan = new ImageSpan(id,DynamicDrawableSpan.ALIGN_BASELINE);
        ssb.setSpan(imageSpan, 0 , 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        defaultmember_pr.setSummary(ssb);
        // A selection equal to allemails, such as "u1 u2 " for a two-member circle, is stored as
        // "all"; any other selection is stored after DateFormateHelper.deletelastspace.
        if(shares.equals(allemails)){
            spHelper.setDefaultWhoMembers("all");
        }else{
           String test= DateFormateHelper.deletelastspace(shares);
            
            spHelper.setDefaultWhoMembers(test);
            
        }
        
    }
    
    @Override
    public void getnotiyemail(String notitys) {
        assignemails=notitys;
        
        String assignemailsarray = "";
        if(assignemails !=null && !assignemails.equals("")) {
            String[] m =assignemails.split(" ");
            for (int i = 0;i < m.length;i++){
                // Each lookup result is dereferenced, so every selected ID must belong to a circle
                // member; "a b" becomes "NameA, NameB".
                UserDao tempuser=getuser(m[i]);
                if (i != m.length - 1) {
                    assignemailsarray = assignemailsarray + tempuser.getUserName() + ", ";
                } else {
                    assignemailsarray = assignemailsarray + tempuser.getUserName();
                }
                
            }
        }
        if(assignemailsarray.equals("")){

            defaultnotify_pr.setSummary("");

        }else{
            defaultnotify_pr.setSummary(assignemailsarray);
        }
        // An empty selection clears the stored default; otherwise the string is passed through
        // DateFormateHelper.deletelastspace before saving.
        if(assignemails.equals("")){
            spHelper.setDefaultNotifyMembers("");
        }else{
            String test=DateFormateHelper.deletelastspace(notitys);
            spHelper.setDefaultNotifyMembers(test);
            
        }
       
        
    }
}
