/*
 * Shows the family circle's calendar either as a paged month view or as an agenda list of days,
 * both following one shared selected date in MyApplication.gc. onCreate seeds that date and the
 * default view. onCreateView loads the user and circle, builds the member filter string and, for
 * the agenda, loads events on a worker thread before a Handler installs the list adapter. Each
 * agenda load gathers circle events, local events, birthdays and anniversaries, filters them by
 * member, then getData and fenFaData group them under "yyyy-MM-dd" day keys in a TreeMap. Pull to
 * refresh, load more, onResume, refresh and getshareemail extend or rebuild that window.
 */
package com.obrevio.famcal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.adapter.AdagentAdapter;
import com.obrevio.famcal.adapter.CalendarPageAdapter;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.dialog.InviatePeopleDialog;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.AgendaListenerInterface;
import com.obrevio.famcal.impletems.GetShareEmails;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.setview.LongClick;
import com.obrevio.famcal.view.LoadMoreListView;
import com.obrevio.famcal.view.MonthView;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class CalendarFragment extends Fragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, AgendaListenerInterface, AbsListView.OnScrollListener, LongClickInterface, ActivityInterface, GetShareEmails {
    /**
     * The host activity, taken in onCreate; besides resources it is used to find the toolbar,
     * title text, arrow icon and title bar, which live in the activity layout rather than in this
     * fragment's layout.
     */
    private Activity context;
    private FloatingActionButton add_iv;
    private AdagentAdapter adagentadapter;
    private LoadMoreListView adagent_lv;
    /**
     * True when the agenda list replaces the month pager. onCreate sets it from
     * MyApplication.whichview (8 gives the agenda, 2 the month view) and the title popup toggles
     * it; most loading paths check it first and do nothing for the hidden view.
     */
    private boolean showadagent = false;
    /**
     * Raw offset plus DST savings of the chosen time zone, in milliseconds. getData and fenFaData
     * add it when comparing all-day times, which are read in UTC, with the local range start; it
     * is recomputed every time timeZone is reloaded from SPHelper.
     */
    private int rowofset;
    private String userid;
    /**
     * Circle members as returned by getuserbycircleidandsetcolor; their user IDs, joined with
     * spaces, form allemails and their names or emails fill userarray.
     */
    private ArrayList<UserDao> userDaos;
    private String circleID;
    private UserDao userDao;
    private ViewPager viewPager;
    private CalendarPageAdapter adapter;
    private boolean isfirstcoming;
    private String[] monthStringsall;
    private TextView bar_tv;
    private Handler mHandler;
    private Runnable mRunnable;
    private GregorianCalendar agendaend;
    /**
     * Size in days of one agenda load. initdata covers the selected day plus 60 days, and
     * onRefresh and onLoadMore span 60 times mRefCount or mLoadCount days.
     */
    private int mGrouth = 60;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Day key "yyyy-MM-dd" to the entries shown on that day. Being a TreeMap, its keys iterate in
     * date order, which the loaders rely on when they copy keys into mRealGroup; the same map
     * object is handed to adagentadapter through setdata.
     */
    private TreeMap<String, ArrayList<EventDao>> mRealData;
    /**
     * Ordered day keys of the agenda list. A key's index here is treated as the list position in
     * setSelection and in the onScroll to mHandler2 path, so this list and mRealData must be
     * rebuilt together.
     */
    private ArrayList<String> mRealGroup = new ArrayList<>();
    /**
     * Set by handler2 once a background agenda reload has reached the adapter; the agenda popup
     * item only starts another worker thread while it is true and clears it first, so reloads from
     * that path do not overlap.
     */
    private boolean notifinok = true;
    /**
     * True while the agenda list is idle; onScroll only reports the first visible row while the
     * list is moving.
     */
    private boolean stopscroll;
    /**
     * True until the agenda adapter has been built by setlvadapter or by the popup. While it is
     * true, switching to the agenda does a full first load on the main thread instead of a reload
     * of the existing window.
     */
    private boolean isfirstpress;
    private CalendarViewPageFragment fragment;
    private Typeface typeface;
    private int firstdayofweek;
    private Typeface typeface2;
    private String showothercolors;
    private Toolbar toolbar;
    private CircleDBHelper db;
    private LongClick longClick;
    /**
     * Saved member filter read from preference "calendarshowemail", in the same space-separated
     * user ID form as shareemails.
     */
    private String lastshareemail;
    private GregorianCalendar agendastart;
    private SharedPreferences sp;
    /**
     * Grow by one each time load more or refresh finds nothing, so the next try covers 60 times
     * that many days; they are never reset in the shown code.
     */
    private int mLoadCount = 1;
    private int mRefCount = 1;
    private ImageView xiabiao_iv;
    private RelativeLayout title_rl;
    private TimeZone timeZone;
    private SPHelper spHelper;
    /**
     * Space-separated IDs of the members whose entries are shown, each followed by a space, for
     * example "u1 u2 ". When it equals allemails the filter means everyone, and entries with no
     * matching member are shown too.
     */
    private String shareemails="";
    /**
     * Labels for the member chooser dialog: "All" first when the circle has more than one member,
     * then each member's name, or the email when the name is null.
     */
    private ArrayList<String> userarray = new ArrayList<>();
    /**
     * Every member's user ID in shareemails form; equality with shareemails is the test for the
     * "All" selection.
     */
    private String allemails;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       context = getActivity();
        db = new CircleDBHelper(context);
        isfirstcoming = true;
        spHelper = SPHelper.getInstance(context);
        timeZone = spHelper.getTimeZone();
        // Offset used by the all-day comparisons; for example UTC+8 without DST gives 28,800,000
        // ms.
        rowofset = timeZone.getOffset(System.currentTimeMillis());
        // MyApplication.gc is the shared selected date and is only initialised when null, so a
        // date chosen earlier survives a recreated fragment. nowgc is always reset to the current
        // time and is what the toolbar's today item returns to.
        GregorianCalendar gc =new GregorianCalendar(timeZone);
        if (MyApplication.gc==null){
            MyApplication.gc =(GregorianCalendar) gc.clone();
        }
        MyApplication.nowgc =(GregorianCalendar) gc.clone();

        // A pending notification time moves the selected date once and is then zeroed, so the next
        // creation of the fragment does not jump there again.
        if (MyApplication.notifitime!=0){
            gc.setTimeInMillis(MyApplication.notifitime);
            MyApplication.notifitime =0;
            MyApplication.gc =(GregorianCalendar) gc.clone();
        }

        // Page 6000 of the pager stands for the current month; onCreateView shifts this by the
        // month distance to the selected date.
        MyApplication.oldposition = 6000;
        mHandler = new Handler();
        monthStringsall = context.getResources().getStringArray(R.array.monthStringsall);
        String packageName = context.getPackageName();
        sp = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
        lastshareemail = sp.getString("calendarshowemail", "");
        SharedPreferences.Editor editor = sp.edit();
        // whichview 2 opens the month view and stores defaultview 4; 8 opens the agenda and stores
        // defaultview 1. Any other value leaves showadagent false and the preference untouched;
        // commit writes synchronously.
        if (MyApplication.whichview == 2) {
            showadagent = false;
            editor.putInt("defaultview",4);
        } else if (MyApplication.whichview == 8) {
            editor.putInt("defaultview",1);
            showadagent = true;
        }

        editor.commit();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initviews must run first because it binds viewPager and adagent_lv, which the code below
        // and the background load use.
        View view = inflater.inflate(R.layout.calendarfragment, container,false);
        initviews(view);
        isfirstpress = true;

        String packageName = context.getPackageName();
        SharedPreferences sp = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);


        // The stored user ID must match a row: the returned UserDao is used at once for circle ID,
        // colours and first weekday.
        userid = sp.getString("userID", "");
        userDao = db.getuserbyuserID(userid);
        circleID = userDao.getCircleID();
        showothercolors = userDao.getOtherusercolors();
        userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors,userid);
        longClick = new LongClick(context, circleID, db, userDao);
        firstdayofweek = userDao.getFirstDayofWeek();
        longClick.addlongclick(this);
        // userarray is cleared first so repeated view creation does not duplicate labels.
        userarray.clear();
        if (userDaos.size() > 1) {
            userarray.add("All");
        }
        for (int i = 0; i < userDaos.size(); i++) {
            if (userDaos.get(i).getUserName() == null) {
                userarray.add(userDaos.get(i).getUserEmail());
            } else {
                userarray.add(userDaos.get(i).getUserName());
            }
        }

        for (int i = 0; i < userDaos.size(); i++) {
            shareemails = shareemails + userDaos.get(i).getUserID() + " ";

        }
        // With no saved filter the full member list is used, so a new user sees everyone.
        allemails = shareemails;
        if (lastshareemail == null || lastshareemail.equals("")) {
            lastshareemail = shareemails;
        }

        shareemails = lastshareemail;
        // Keeps the saved filter if at least one of its IDs is still a whole ID in allemails; if
        // none is, members have changed and the filter falls back to everyone.
        String[] emailemails = shareemails.split(" ");
        boolean haveemail = false;
        for (int i = 0; i < emailemails.length; i++) {
            if ((" " + allemails).contains(" " + emailemails[i] + " ")) {
                haveemail = true;
                break;
            }
        }
        if (!haveemail)
            shareemails = allemails;

        // Page 6000 is the current month; offset by the month distance to the selected date
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        MyApplication.oldposition = 6000;
        // The +1 balances the 1-based month on the right. Example: selected date in January and
        // the device clock in March of year Y gives (12Y+0)+1-(12Y+3) = -2, so the pager opens on
        // page 5998. The current month comes from Calendar.getInstance(), in the device zone.
        int currentposition = (MyApplication.gc.get(Calendar.YEAR) * 12 + MyApplication.gc.get(Calendar.MONTH)) + 1 - (year * 12 + month);

        MyApplication.oldposition = currentposition + MyApplication.oldposition;
        // The adapter receives the filter so every month page shows the same members as the
        // agenda.
        adapter = new CalendarPageAdapter(getChildFragmentManager(),shareemails);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(MyApplication.oldposition);
        // initdata reads the database, so it runs on a worker thread; handler, created with the
        // fragment, then builds the list adapter on that thread's looper. In month mode both steps
        // do nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initdata();
                handler.sendEmptyMessage(0);
            }
        }).start();

        return view;
    }

    private void initviews(final View view) {

        // Title, arrow and toolbar are found through the activity, while the pager, add button and
        // list come from this fragment's inflated view.
        xiabiao_iv = (ImageView) context.findViewById(R.id.xiabiao_iv);
        bar_tv = (TextView) context
                .findViewById(R.id.mian_title_tv);
        toolbar = (Toolbar) context.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        viewPager = view.findViewById(R.id.viewpager);
        add_iv = view.findViewById(R.id.add_iv);
        adagent_lv = view.findViewById(R.id.adagent_lv);
        title_rl = (RelativeLayout) context.findViewById(R.id.main_title_rl);

        xiabiao_iv.setVisibility(View.VISIBLE);


        add_iv.setOnClickListener(this);

        // This fragment receives page changes, the list's pull-to-refresh and load-more callbacks,
        // and scroll events.
        viewPager.setOnPageChangeListener(this);
        adagent_lv.setXListViewListener(this);
        adagent_lv.setPullLoadEnable(true);
        adagent_lv.setPullRefreshEnable(true);
        adagent_lv.setOnScrollListener(this);
        // Only one of the two views is visible at a time, matching showadagent.
        if (showadagent) {
            viewPager.setVisibility(View.GONE);
            adagent_lv.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            adagent_lv.setVisibility(View.GONE);
        }
    }

    private void initdata() {
        // Builds the first agenda window from the selected date: start at 00:00:00.000 of that
        // day, end at 23:59:59.999 sixty days later. HOUR_OF_DAY is set after HOUR, so it decides
        // the hour; for example a selected day D at 15:20 gives D 00:00 to D+60 23:59:59.999.
        // agendastart and agendaend keep this window for refresh, onActivityResult and the popup
        // reload.
        if (showadagent) {
            mRealData = new TreeMap<>();
            mRealGroup = new ArrayList<>();
            GregorianCalendar gc = (GregorianCalendar) MyApplication.gc.clone();
            GregorianCalendar gcEnd = (GregorianCalendar) MyApplication.gc.clone();
            gc.set(Calendar.HOUR, 0);
            gc.set(Calendar.HOUR_OF_DAY, 0);
            gc.set(Calendar.MINUTE, 0);
            gc.set(Calendar.SECOND, 0);
            gc.set(Calendar.MILLISECOND, 0);
            gcEnd.add(Calendar.DAY_OF_MONTH, mGrouth);
            gcEnd.set(Calendar.HOUR, 11);
            gcEnd.set(Calendar.HOUR_OF_DAY, 23);
            gcEnd.set(Calendar.MINUTE, 59);
            gcEnd.set(Calendar.SECOND, 59);
            gcEnd.set(Calendar.MILLISECOND, 999);

            agendastart = (GregorianCalendar) gc.clone();
            agendaend = (GregorianCalendar) gcEnd.clone();

            getdata(agendastart, agendaend);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is sent by the worker thread in onCreateView once initdata has filled
            // mRealData and mRealGroup.
            if (msg.what == 0) {
                setlvadapter();
            }
        }

        ;

    };

    private void setlvadapter() {

        // Runs only in agenda mode; clearing isfirstpress stops the title popup from loading the
        // first window a second time.
        if (showadagent) {
            adagentadapter = new AdagentAdapter(context, mRealData, mRealGroup, userDaos, db, circleID, typeface,
                    longClick, userDao, timeZone);
            adagent_lv.setDivider(null);
            adagent_lv.setAdapter(adagentadapter);
            isfirstpress = false;
        }
    }

    private void getdata(GregorianCalendar start, GregorianCalendar end) {

        // Works on clones because the widening loop below moves both ends and the caller's
        // agendastart and agendaend must stay as they are.
        GregorianCalendar startgc = (GregorianCalendar) start.clone();
        GregorianCalendar endgc = (GregorianCalendar) end.clone();
        long startlong = startgc.getTimeInMillis();
        long endlong = endgc.getTimeInMillis();
        String[] emailemails = shareemails.split(" ");
        ArrayList<EventDao> alldates = db.getalleventorquery(circleID,
                startlong, endlong, null, false, timeZone);
        ArrayList<EventDao> sharealldate = new ArrayList<>();
        // An event is kept when its member string contains any selected ID. Events with no
        // members, or with no match, are kept only when the filter is everyone; for example with
        // filter "u1 " an event for u2 is dropped, but with the full list it is kept.
        for (int i = 0; i < alldates.size(); i++) {
            boolean isshow = false;
            if (alldates.get(i).getWhoMembers() != null) {
                for (int j = 0; j < emailemails.length; j++) {
                    if (alldates.get(i).getWhoMembers().contains(emailemails[j])) {
                        sharealldate.add(alldates.get(i));
                        isshow = true;
                        break;
                    }
                }
            }

            if (!isshow && shareemails.equals(allemails)) {
                sharealldate.add(alldates.get(i));
            }
        }


        // Device calendar events are added only when the filter includes the current user and that
        // user enabled local calendars; they take the owner's colour and a blank title becomes "No
        // Title".
        if (shareemails.contains(userid) && userDao.getIsShowLocalCal() == 1) {
            ArrayList<EventDao> localevents = db.getlocaleventlist(startlong,
                    endlong, null, false, circleID);
            for (int i = 0; i < localevents.size(); i++) {
                localevents.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                if (localevents.get(i).getTitle() == null || localevents.get(i).getTitle().equals("")) {
                    localevents.get(i).setTitle("No Title");
                }
                sharealldate.add(localevents.get(i));
            }

        }

        // Birthdays and anniversaries are converted to EventDao and added without the member
        // filter.
        ArrayList<BirthdayDao> birthdayarr = db.getbirthdaysbymonth(circleID, startlong, endlong, startgc.get(Calendar.YEAR), endgc.get(Calendar.YEAR), null, false,timeZone);

        if (birthdayarr.size() > 0) {
            ArrayList<EventDao> birtheventdaos = DaoHelper.changebirthdaydaotoeventdao(birthdayarr);
            for (int i = 0; i < birtheventdaos.size(); i++) {
                sharealldate.add(birtheventdaos.get(i));
            }
        }

        ArrayList<AnnivDao> alldate = db.getanniverarybymonth(circleID, startlong, endlong, null, false, timeZone, userDao);
        if (alldate.size() > 0) {
            ArrayList<EventDao> anniverdays = DaoHelper.changeanniverdaytoeventdao(alldate);
            for (int j = 0; j < anniverdays.size(); j++) {
                sharealldate.add(anniverdays.get(j));
            }
        }
        // Widen the range month by month until something is found or the span exceeds a year
        while (sharealldate.size() == 0) {
            startgc.add(Calendar.MONTH, -1);
            endgc.add(Calendar.MONTH, 1);
            ArrayList<EventDao> widetalldates = db.getalleventorquery(circleID, startgc.getTimeInMillis(), endgc.getTimeInMillis(), null, false, timeZone);
            sharealldate = new ArrayList<>();
            for (int i = 0; i < widetalldates.size(); i++) {
                boolean isshow = false;
                if (widetalldates.get(i).getWhoMembers() != null) {
                    for (int j = 0; j < emailemails.length; j++) {
                        if (widetalldates.get(i).getWhoMembers().contains(emailemails[j])) {
                            sharealldate.add(widetalldates.get(i));
                            isshow = true;
                            break;
                        }
                    }
                }
                if (!isshow && shareemails.equals(allemails)) {
                    sharealldate.add(widetalldates.get(i));
                }
            }

            if (shareemails.contains(userid) && userDao.getIsShowLocalCal() == 1) {
                ArrayList<EventDao> localevents = db.getlocaleventlist(startgc.getTimeInMillis(),
                        endgc.getTimeInMillis(), null, false, circleID);
                for (int i = 0; i < localevents.size(); i++) {
                    localevents.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                    if (localevents.get(i).getTitle() == null || localevents.get(i).getTitle().equals("")) {
                        localevents.get(i).setTitle("No Title");
                    }
                    sharealldate.add(localevents.get(i));
                }
            }
            ArrayList<BirthdayDao> birthdayarr1 = db.getbirthdaysbymonth(circleID, startgc.getTimeInMillis(), endgc.getTimeInMillis(), startgc.get(Calendar.YEAR), endgc.get(Calendar.YEAR), null, false,timeZone);

            if (birthdayarr1.size() > 0) {
                ArrayList<EventDao> birtheventdaos = DaoHelper.changebirthdaydaotoeventdao(birthdayarr1);
                for (int i = 0; i < birtheventdaos.size(); i++) {
                    sharealldate.add(birtheventdaos.get(i));
                }
            }

            ArrayList<AnnivDao> alldate1 = db.getanniverarybymonth(circleID, startgc.getTimeInMillis(), endgc.getTimeInMillis(), null, false, timeZone, userDao);
            if (alldate1.size() > 0) {
                ArrayList<EventDao> anniverdays = DaoHelper.changeanniverdaytoeventdao(alldate1);
                for (int j = 0; j < anniverdays.size(); j++) {
                    sharealldate.add(anniverdays.get(j));
                }
            }
            // Each pass adds a month on both sides; the loop also ends once
            // DateFormateHelper.getmonthSub reports more than 12 between the two ends, so a circle
            // with no entries does not loop forever.
            if (sharealldate.size() > 0 || Math.abs(DateFormateHelper.getmonthSub(startgc, endgc)) > 12) {
                break;
            }
        }

        // The local mRealGroup here shadows the field; addNonAlldayData appends the kept keys to
        // the field, which initdata has just reset, and its result becomes the field mRealData.
        TreeMap<String, ArrayList<EventDao>> mRealData = getData(sharealldate, startgc, endgc);
        ArrayList<String> mRealGroup = new ArrayList<>();
        for (Map.Entry<String, ArrayList<EventDao>> entry : mRealData.entrySet()) {
            mRealGroup.add(entry.getKey());
        }
        this.mRealData = addNonAlldayData(mRealGroup, mRealData);

    }

    @Override
    public void onResume() {
        super.onResume();
        // changeshowwho signals that a new filter was saved while this fragment was paused; the
        // saved value is read once and the flag cleared.
        if (MyApplication.changeshowwho) {

            String packageName = context.getPackageName();
            sp = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
            lastshareemail = sp.getString("calendarshowemail", "");
            if (lastshareemail != null && !lastshareemail.equals("")) {
                shareemails = lastshareemail;
            }
            MyApplication.changeshowwho = false;
        }

        sp.edit();
        userid = sp.getString("userID", "");
        String[] emailemailfixed = shareemails.split(" ");
        // User and member data are re-read because colours or membership may have changed while
        // paused, and allemails is rebuilt from the current members.
        userDao = db.getuserbyuserID(userid);
        showothercolors = userDao.getOtherusercolors();
        userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors, userid);
        allemails = "";
        for (int i = 0; i < userDaos.size(); i++) {
            allemails = allemails + userDaos.get(i).getUserID() + " ";
        }
        // If any saved ID still occurs, the filter is rebuilt in member order from exact ID
        // matches only, which drops removed members; for example saved "u3 u1 " with members u1,
        // u2, u3 becomes "u1 u3 ". Otherwise it falls back to everyone.
        String[] emailemails = shareemails.split(" ");
        boolean haveemail = false;
        for (int j = 0; j < emailemails.length; j++) {
            if ((" " + allemails).contains(" " + emailemails[j] + " ")) {
                haveemail = true;
                break;
            }
        }
        if (!haveemail) {

            shareemails = allemails;
        } else {
            String fixedemails = "";
            for (int i = 0; i < userDaos.size(); i++) {
                for (int j = 0; j < emailemailfixed.length; j++) {
                    if (userDaos.get(i).getUserID().equals(emailemailfixed[j])) {
                        fixedemails = fixedemails + userDaos.get(i).getUserID() + " ";
                    }
                }

            }
            shareemails = fixedemails;

        }

        // The chooser labels are rebuilt by member count; with exactly one member no "All" entry
        // is offered.
        if (userDaos.size() == 0) {

            userarray.clear();
            if (userDaos.size() > 1) {
                userarray.add("All");
            }
            for (int i = 0; i < userDaos.size(); i++) {
                if (userDaos.get(i).getUserName() == null) {
                    userarray.add(userDaos.get(i).getUserEmail());
                } else {
                    userarray.add(userDaos.get(i).getUserName());
                }

            }
            shareemails = "";

            for (int i = 0; i < userDaos.size(); i++) {
                shareemails = shareemails + userDaos.get(i).getUserID() + " ";

            }

        } else if (userDaos.size() == 1) {
            userarray.clear();
            for (int i = 0; i < userDaos.size(); i++) {
                if (userDaos.get(i).getUserName() == null) {
                    userarray.add(userDaos.get(i).getUserEmail());
                } else {
                    userarray.add(userDaos.get(i).getUserName());
                }

            }
        } else {
            userarray.clear();
            userarray.add("All");
            for (int i = 0; i < userDaos.size(); i++) {
                if (userDaos.get(i).getUserName() == null) {
                    userarray.add(userDaos.get(i).getUserEmail());
                } else {
                    userarray.add(userDaos.get(i).getUserName());
                }

            }
        }
        // Only one branch runs per resume, in this order. The first resume sets the title from the
        // selected month and clears needupdate because the views were just built; later resumes
        // redraw after a first weekday change or after needupdate was raised elsewhere.
        if (isfirstcoming) {
            bar_tv.setText(monthStringsall[MyApplication.gc.get(Calendar.MONTH)] + " " + MyApplication.gc.get(Calendar.YEAR));
            userDao = db.getuserbyuserID(userid);
            mHandler.postDelayed(mRunnable, 0);
            MyApplication.needupdate = false;
            isfirstcoming = false;
        } else if (MyApplication.firstdaychange) {
            userDao = db.getuserbyuserID(userid);
            if (adapter != null) {
                adapter.setchangefirstday(userDaos, userDao, shareemails);
            }
            if (showadagent) {
                refresh();
            }
            MyApplication.firstdaychange = false;
        } else if (MyApplication.needupdate) {
            MyApplication.needupdate = false;
            userDao = db.getuserbyuserID(userid);
            if (showadagent) {
                refresh();
            } else {
                // In month mode the time zone is reloaded before the pages redraw, since it may
                // have been changed in settings.
                timeZone = spHelper.getTimeZone();
                rowofset = timeZone.getOffset(System.currentTimeMillis());

                if (adapter != null) {
                    adapter.setchangefirstday(userDaos, userDao, shareemails);
                }
            }
        }
    }

    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread after the popup's background reload; it hands the rebuilt
            // lists to the adapter and only then sets notifinok, allowing the next reload.
            if (msg.what == 0) {
                if (adagentadapter != null) {
                    adagentadapter.setdata(mRealData, mRealGroup, timeZone);
                    adagentadapter.notifyDataSetChanged();
                }
                notifinok = true;
            }
        }

    };

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int id = menuItem.getItemId();
            switch (id) {
                case R.id.title_coll_rl:
                    // Opens the member chooser; the dialog reports the new filter through
                    // getshareemail because this fragment is passed as its GetShareEmails.
                    InviatePeopleDialog inviatePeopleDialog = new InviatePeopleDialog(context, userDaos, shareemails, userarray, null, 1, true);
                    inviatePeopleDialog.show();
                    inviatePeopleDialog.setsharegaremeail(CalendarFragment.this);
                    return true;
                case R.id.title_today_rl:
                    GregorianCalendar gc;
                    // Today means the time captured in onCreate, or the current time in the chosen
                    // zone when that is missing.
                    if (MyApplication.nowgc == null) {
                        gc = new GregorianCalendar(timeZone);
                    } else {
                        gc = (GregorianCalendar) MyApplication.nowgc.clone();
                    }
                    MyApplication.gc = (GregorianCalendar) gc.clone();
                    if (showadagent) {
                        // When today has no row in the agenda, the nearest loaded day is used; the
                        // chosen key is parsed back into MyApplication.gc so the title shows that
                        // day's month. If nothing is loaded, indexOf gives -1.
                        String today = sdf.format(gc.getTime());
                        if (!mRealGroup.contains(today)) {
                            if (mRealGroup.size() > 0) {
                                today = getLatelyData(gc, mRealGroup);

                            }
                        }
                        MyApplication.gc.set(Calendar.YEAR, Integer.parseInt(today.substring(0, 4)));
                        MyApplication.gc.set(Calendar.MONTH, Integer.parseInt(today.substring(5, 7)) - 1);
                        MyApplication.gc.set(Calendar.DATE, Integer.parseInt(today.substring(8, 10)));
                        adagent_lv.setSelection(mRealGroup.indexOf(today));
                    } else {


                        // In month view the pager jumps to page 6000, the current month.
                        MyApplication.oldposition = 6000;
                        viewPager.setCurrentItem(MyApplication.oldposition);
                    }

                    // The adapter's fragment map is keyed by the page position as a string; the
                    // visible page marks today and the previously clicked day cell is deselected.
                    if (adapter.getfragement() != null) {
                        fragment = (CalendarViewPageFragment) adapter.getfragement()
                                .get("" + viewPager.getCurrentItem());
                        if (fragment != null) {
                            MonthView lastclickrl = fragment.getlastclickrl();
                            fragment.settodaytime(gc.get(Calendar.YEAR) + "-"
                                    + DateFormateHelper.changedate(gc.get(Calendar.MONTH) + 1) + "-"
                                    + DateFormateHelper.changedate(gc.get(Calendar.DATE)));
                            if (lastclickrl != null) {
                                lastclickrl.setisselected(false);
                            }
                        }
                    }


                    bar_tv.setText(monthStringsall[MyApplication.gc
                            .get(Calendar.MONTH)] + " " + MyApplication.gc.get(Calendar.YEAR));
                    return true;

                default:
                    return true;
            }
        }
    };

    /**
     * Opens the same member chooser as the toolbar item, for callers outside this fragment.
     */
    public void sort() {
        InviatePeopleDialog inviatePeopleDialog = new InviatePeopleDialog(context, userDaos, shareemails, userarray, null, 1, true);
        inviatePeopleDialog.show();
        inviatePeopleDialog.setsharegaremeail(CalendarFragment.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add_iv:
                // A new event defaults to now in the chosen zone. In month view the year, month
                // and day are replaced by the day selected on the visible page, read from its
                // "yyyy-MM-dd" string by position; the time of day stays now.
                GregorianCalendar calendar = new GregorianCalendar(timeZone);
                if (!showadagent) {
                    if (adapter.getfragement() != null) {
                        fragment = (CalendarViewPageFragment) adapter.getfragement().get(
                                "" + viewPager.getCurrentItem());
                        String timestring = null;
                        if (fragment != null) {
                            timestring = fragment.gettime();
                            if (timestring != null) {
                                int thisyear = Integer.parseInt(timestring
                                        .substring(0, 4));
                                int thismonth = Integer.parseInt(timestring
                                        .substring(5, 7)) - 1;
                                int thisday = Integer.parseInt(timestring
                                        .substring(8, 10));
                                calendar.set(Calendar.YEAR, thisyear);
                                calendar.set(Calendar.MONTH, thismonth);
                                calendar.set(Calendar.DATE, thisday);

                            }
                        }

                    }

                }
                // Opens the event editor as a new event (neworupdate 0, not all-day); request code
                // 1 routes the result to onActivityResult.
                Intent in = new Intent();
                in.setClass(context, CircleEvent.class);
                Bundle bundle = new Bundle();
                bundle.putInt("neworupdate", 0);
                bundle.putInt("allday", 0);

                bundle.putSerializable("calendar", calendar);
                in.putExtras(bundle);
                startActivityForResult(in, 1);
                break;

            case R.id.main_title_rl:
                // A new popup is inflated on every click; outside touch and focus let it close
                // when the user taps elsewhere.
                final View popview = context.getLayoutInflater().inflate(R.layout.showcal_pop, null);
                final PopupWindow more_pop = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                more_pop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.touming));
                more_pop.setOutsideTouchable(true);
                more_pop.update();
                more_pop.setTouchable(true);
                more_pop.setFocusable(true);
                if (!more_pop.isShowing()) {
                    more_pop.showAsDropDown(title_rl);
                }
                LinearLayout showada_lin = (LinearLayout) popview.findViewById(R.id.showada_lin);
                LinearLayout showcalendar_lin = (LinearLayout) popview.findViewById(R.id.showcalendar_lin);

                showada_lin.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        more_pop.dismiss();

                        if (!showadagent) {

                            showadagent = true;
                            viewPager.setVisibility(View.GONE);
                            adagent_lv.setVisibility(View.VISIBLE);
                            // The first switch to the agenda loads the 60-day window on the main
                            // thread and builds the adapter right away, since no earlier load
                            // exists.
                            if (isfirstpress) {
                                isfirstpress = false;
                                mRealData = new TreeMap<>();
                                mRealGroup = new ArrayList<>();
                                GregorianCalendar gc = (GregorianCalendar) MyApplication.gc.clone();
                                GregorianCalendar gcEnd = (GregorianCalendar) MyApplication.gc.clone();
                                gc.set(Calendar.HOUR, 0);
                                gc.set(Calendar.HOUR_OF_DAY, 0);
                                gc.set(Calendar.MINUTE, 0);
                                gc.set(Calendar.SECOND, 0);
                                gc.set(Calendar.MILLISECOND, 0);
                                gcEnd.add(Calendar.DAY_OF_MONTH, mGrouth);
                                gcEnd.set(Calendar.HOUR, 11);
                                gcEnd.set(Calendar.HOUR_OF_DAY, 23);
                                gcEnd.set(Calendar.MINUTE, 59);
                                gcEnd.set(Calendar.SECOND, 59);
                                gcEnd.set(Calendar.MILLISECOND, 999);

                                agendastart = (GregorianCalendar) gc.clone();
                                agendaend = (GregorianCalendar) gcEnd.clone();
                                getdata(agendastart, agendaend);

                                adagentadapter = new AdagentAdapter(context, mRealData, mRealGroup, userDaos, db, circleID, typeface, longClick, userDao, timeZone);
                                adagent_lv.setDivider(null);
                                adagent_lv.setAdapter(adagentadapter);
                            } else {
                                // Later switches reload the stored window on a worker thread; if
                                // notifinok is still false from a reload in progress, nothing is
                                // started and the current data stays.
                                if (notifinok) {
                                    notifinok = false;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The found days are copied in key order into new lists,
                                            // which replace the shown ones only before handler2
                                            // runs, so the adapter's lists never change off the main
                                            // thread; when nothing is found they stay empty and
                                            // handler2 still runs.
                                            final TreeMap<String, ArrayList<EventDao>> newdata = new TreeMap<>();
                                            final ArrayList<String> newgroup = new ArrayList<>();
                                            long sta = agendastart.getTimeInMillis();
                                            long endl = agendaend.getTimeInMillis();
                                            String[] emailemails = shareemails.split(" ");
                                            ArrayList<EventDao> alldates = db.getalleventorquery(circleID,
                                                    sta, endl, null, false, timeZone);
                                            ArrayList<EventDao> sharealldate = new ArrayList<>();
                                            for (int i = 0; i < alldates.size(); i++) {
                                                boolean isshow = false;

                                                if (alldates.get(i).getWhoMembers() != null) {
                                                    for (int j = 0; j < emailemails.length; j++) {

                                                        if (alldates.get(i).getWhoMembers().contains(emailemails[j])) {

                                                            sharealldate.add(alldates.get(i));
                                                            isshow = true;
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (!isshow && shareemails.equals(allemails)) {
                                                    sharealldate.add(alldates.get(i));
                                                }
                                            }


                                            if (shareemails.contains(userid) && userDao.getIsShowLocalCal() == 1) {
                                                ArrayList<EventDao> localevents = db.getlocaleventlist(sta,
                                                        endl, null, false, circleID);
                                                for (int i = 0; i < localevents.size(); i++) {
                                                    localevents.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                                                    if (localevents.get(i).getTitle() == null || localevents.get(i).getTitle().equals("")) {
                                                        localevents.get(i).setTitle("No Title");
                                                    }
                                                    sharealldate.add(localevents.get(i));
                                                }
                                            }
                                            addbirthdaysandanniversaries(sharealldate, agendastart, agendaend);
                                            if (sharealldate.size() > 0) {
                                                TreeMap<String, ArrayList<EventDao>> mRealData = getData(sharealldate, agendastart, agendaend);
                                                ArrayList<String> keys = new ArrayList<String>();

                                                for (Map.Entry<String, ArrayList<EventDao>> entry : mRealData.entrySet()) {

                                                    keys.add(entry.getKey());
                                                }


                                                TreeMap<String, ArrayList<EventDao>> todaydata = new TreeMap<>();
                                                ArrayList<String> arrayList = new ArrayList<>();
                                                for (String string : keys) {


                                                    todaydata.put(string, mRealData.get(string));
                                                    arrayList.add(string);


                                                }
                                                for (String string : arrayList) {
                                                    if (!newgroup.contains(string)) {
                                                        newgroup.add(string);
                                                    }
                                                    if (newdata.get(string) == null) {
                                                        newdata.put(string, todaydata.get(string));
                                                    }

                                                }

                                            }
                                            CalendarFragment.this.mRealData = newdata;
                                            mRealGroup = newgroup;
                                            handler2.sendEmptyMessage(0);
                                        }
                                    }).start();


                                }
                            }
                        }
                    }
                });

                showcalendar_lin.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        more_pop.dismiss();
                        // Switching back to the month view recomputes the page from the selected
                        // date with the same formula as onCreateView, then refreshes the visible
                        // page with fresh member data and the current filter.
                        if (showadagent) {
                            showadagent = false;
                            viewPager.setVisibility(View.VISIBLE);
                            adagent_lv.setVisibility(View.GONE);
                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            MyApplication.oldposition = 6000;
                            int currentposition = (MyApplication.gc.get(Calendar.YEAR) * 12 + MyApplication.gc.get(Calendar.MONTH)) + 1 - (year * 12 + month);
                            MyApplication.oldposition = currentposition + MyApplication.oldposition;

                            viewPager.setCurrentItem(MyApplication.oldposition);
                            if (adapter.getfragement() != null) {
                                userDao = db.getuserbyuserID(userid);
                                showothercolors = userDao.getOtherusercolors();
                                userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors, userid);
                                fragment = (CalendarViewPageFragment) adapter.getfragement()
                                        .get("" + viewPager.getCurrentItem());
                                if (fragment != null) {
                                    fragment.setdata(userDaos, userDao);
                                    fragment.setshowwho(shareemails);
                                    fragment.refresh();
                                }
                            } else {
                                // Used when the adapter has no page fragments yet.
                                mHandler.post(mRunnable);
                            }
                        }
                    }
                });
                break;


            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 1:
                        // Result 1 from the event editor reloads the current agenda window so the
                        // saved event appears, then scrolls to the day named in the "time" extra;
                        // this reads from data, so result 1 must come with an Intent.
                        if (showadagent) {
                            mRealData.clear();
                            mRealGroup.clear();
                            String today = data.getStringExtra("time");
                            long sta = agendastart.getTimeInMillis();
                            long endl = agendaend.getTimeInMillis();
                            String[] emailemails = shareemails.split(" ");
                            ArrayList<EventDao> alldates = db.getalleventorquery(circleID,
                                    sta, endl, null, false, timeZone);
                            ArrayList<EventDao> sharealldate = new ArrayList<>();
                            for (int i = 0; i < alldates.size(); i++) {
                                boolean isshow = false;
                                if (alldates.get(i).getWhoMembers() != null) {
                                    for (int j = 0; j < emailemails.length; j++) {
                                        if (alldates.get(i).getWhoMembers().contains(emailemails[j])) {
                                            sharealldate.add(alldates.get(i));
                                            isshow = true;
                                            break;
                                        }
                                    }
                                }
                                if (!isshow && shareemails.equals(allemails)) {
                                    sharealldate.add(alldates.get(i));
                                }
                            }

                            if (shareemails.contains(userid) && userDao.getIsShowLocalCal() == 1) {
                                ArrayList<EventDao> localevents = db.getlocaleventlist(sta,
                                        endl, null, false, circleID);
                                for (int i = 0; i < localevents.size(); i++) {
                                    localevents.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                                    if (localevents.get(i).getTitle() == null || localevents.get(i).getTitle().equals("")) {
                                        localevents.get(i).setTitle("No Title");;
                                    }
                                    sharealldate.add(localevents.get(i));
                                }
                            }
                            addbirthdaysandanniversaries(sharealldate, agendastart, agendaend);
                            if (sharealldate.size() > 0) {
                                TreeMap<String, ArrayList<EventDao>> mRealData = getData(sharealldate, agendastart, agendaend);
                                ArrayList<String> keys = new ArrayList<String>();

                                for (Map.Entry<String, ArrayList<EventDao>> entry : mRealData.entrySet()) {

                                    keys.add(entry.getKey());
                                }


                                TreeMap<String, ArrayList<EventDao>> todaydata = new TreeMap<>();
                                ArrayList<String> arrayList = new ArrayList<>();
                                for (String string : keys) {


                                    todaydata.put(string, mRealData.get(string));
                                    arrayList.add(string);


                                }
                                for (String string : arrayList) {
                                    if (!mRealGroup.contains(string)) {
                                        mRealGroup.add(string);
                                    }
                                    if (CalendarFragment.this.mRealData.get(string) == null) {
                                        CalendarFragment.this.mRealData.put(string, todaydata.get(string));
                                    }

                                }

                                if (adagentadapter != null) {
                                    adagentadapter.setdata(CalendarFragment.this.mRealData, mRealGroup, timeZone);
                                }
                                Message message = new Message();
                                message.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("key", today);
                                message.setData(bundle);
                                // The scroll is queued through mHandler2 so it runs after this
                                // callback returns and the adapter has its new data.
                                mHandler2.sendMessage(message);
                            } else if (adagentadapter != null) {
                                adagentadapter.setdata(mRealData, mRealGroup, timeZone);
                                adagentadapter.notifyDataSetChanged();
                            }
                        }

                        break;
                    case 2:
                        break;
                    case 3:
                        break;

                    default:
                        break;
                }

        }
    }

    private Handler mHandler2 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 scrolls to a given day key; if the key is not loaded, indexOf gives -1.
            if (msg.what == 1) {
                String today = msg.getData().getString("key");
                if (adagentadapter != null) {
                    adagentadapter.notifyDataSetChanged();
                    adagent_lv.setSelection(mRealGroup.indexOf(today));
                }
            } else if (msg.what == 2) {
                // Message 2 comes from onScroll: the first visible row's day key sets the year,
                // month and day of MyApplication.gc, so the title follows the list. An index beyond the
                // list or a key that cannot be parsed is swallowed and leaves returntime at now;
                // gc then takes the date of returntime.
                int position = msg.getData().getInt("item");
                GregorianCalendar returntime = new GregorianCalendar(timeZone);
                try {
                    if (mRealGroup.size() > 0 && mRealGroup != null) {
                        String string = mRealGroup.get(position);
                        returntime.set(Calendar.YEAR, Integer.parseInt(string.substring(0, 4)));
                        returntime.set(Calendar.MONTH, Integer.parseInt(string.substring(5, 7)) - 1);
                        returntime.set(Calendar.DATE, Integer.parseInt(string.substring(8, 10)));
                    }
                } catch (Exception e) {

                }
                MyApplication.gc.set(Calendar.YEAR, returntime.get(Calendar.YEAR));
                MyApplication.gc.set(Calendar.MONTH, returntime.get(Calendar.MONTH));
                MyApplication.gc.set(Calendar.DATE, returntime.get(Calendar.DATE));
                if (MyApplication.whichview == 2 || MyApplication.whichview == 8) {
                    bar_tv.setText(monthStringsall[MyApplication.gc.get(Calendar.MONTH)] + " " + MyApplication.gc.get(Calendar.YEAR));
                }

            }
            return false;
        }
    });

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.v("mtest", "calendar"+"onPageSelected" + position);
        // The month steps by one in the direction of the move; for example going from page 6000 to
        // 6001 adds one month, and 6000 to 5999 subtracts one.
        if (MyApplication.oldposition > position) {

            MyApplication.gc.add(Calendar.MONTH, -1);


        } else if (MyApplication.oldposition < position) {

            MyApplication.gc.add(Calendar.MONTH, 1);
        }
        MyApplication.oldposition = position;
        bar_tv.setText(monthStringsall[MyApplication.gc
                .get(Calendar.MONTH)] + " " + MyApplication.gc.get(Calendar.YEAR));
        // After the first resume, mRunnable is posted with a 100 ms delay on each page change.
        if (!isfirstcoming) {
            mHandler.postDelayed(mRunnable, 100);

        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Copies days in key order into a new map and appends each key to the field mRealGroup,
     * stopping once more than 25 entries have been collected; the day that crosses 25 is still
     * kept. For example days holding 10, 10 and 8 entries reach 28 on the third day, so three days
     * are kept.
     */
    private TreeMap<String, ArrayList<EventDao>> addNonAlldayData(ArrayList<String> mRealGroup, TreeMap<String, ArrayList<EventDao>> mRealData) {

        TreeMap<String, ArrayList<EventDao>> addnonalldaydata = new TreeMap<>();
        int neednumber = 0;
        for (String string : mRealGroup) {

            addnonalldaydata.put(string, mRealData.get(string));
            this.mRealGroup.add(string);
            if (!addnonalldaydata.get(string).isEmpty()) {
                neednumber = neednumber + addnonalldaydata.get(string).size();
            }
            if (neednumber > 25) {
                break;
            }

        }
        return addnonalldaydata;
    }

    /**
     * Groups entries into day keys. Birthdays and non-event entries take the UTC day of their
     * date; all-day events are spread over days in UTC and timed events in the user's zone by
     * fenFaData. The shared sdf has its zone switched before every format, and fenFaData relies on
     * the zone set here. A null or empty list gives an empty map.
     */
    private TreeMap<String, ArrayList<EventDao>> getData(ArrayList<EventDao> alldates, GregorianCalendar start, GregorianCalendar end) {
        TreeMap<String, ArrayList<EventDao>> groupData = new TreeMap<>();
        GregorianCalendar startgc = (GregorianCalendar) start.clone();
        GregorianCalendar endgc = (GregorianCalendar) end.clone();
        if (alldates != null && !alldates.isEmpty()) {
            for (EventDao event : alldates) {
                if (event.isIsbirthday()) {
                    GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

                    gc.setTimeInMillis(event.getBirthdaydate());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String key = sdf.format(gc.getTime());

                    ArrayList<EventDao> value;
                    if (!groupData.containsKey(key)) {
                        value = new ArrayList<>();
                    } else {
                        value = groupData.get(key);
                    }
                    value.add(event);
                    groupData.put(key, value);
                } else {
                    GregorianCalendar gcstart = new GregorianCalendar(timeZone);
                    GregorianCalendar gcend = new GregorianCalendar(timeZone);
                    if (event.isIsevent()) {
                        if (event.getRepeatIsAllDay() == 1) {
                            gcstart.setTimeZone(TimeZone.getTimeZone("UTC"));
                            gcend.setTimeZone(TimeZone.getTimeZone("UTC"));
                            gcstart.setTimeInMillis(event.getRepeatStartTime());
                            gcend.setTimeInMillis(event.getRepeatEndTime());
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // An all-day event is placed only if it ends after the range start
                            // moved by rowofset. Example: UTC+8, range start at local midnight is
                            // 16:00 UTC of the previous day; adding 8 h gives 00:00 UTC of the
                            // same day, the scale the UTC-read all-day times use.
                            if ((startgc.getTimeInMillis() + rowofset) < event.getRepeatEndTime()) {
                                fenFaData(event, groupData, gcstart, gcend, startgc, endgc);
                            }

                        } else {
                            gcstart.setTimeInMillis(event.getRepeatStartTime());
                            gcend.setTimeInMillis(event.getRepeatEndTime());
                            // An end exactly at midnight belongs to the previous day
                            if (gcend.get(Calendar.HOUR) == 0 && gcend.get(Calendar.HOUR_OF_DAY) == 0 && gcend.get(Calendar.MINUTE) == 0 && gcend.get(Calendar.SECOND) == 0 && gcend.get(Calendar.MILLISECOND) == 0) {
                                gcend.add(Calendar.DAY_OF_MONTH, -1);
                            }
                            // Timed events are keyed by their local day in the chosen zone.
                            sdf.setTimeZone(timeZone);
                            fenFaData(event, groupData, gcstart, gcend, startgc, endgc);

                        }

                    } else {

                        // Non-event entries are keyed only by the UTC day of their start time and
                        // are not spread over several days.
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        gcstart.setTimeZone(TimeZone.getTimeZone("UTC"));
                        gcend.setTimeZone(TimeZone.getTimeZone("UTC"));
                        gcstart.setTimeInMillis(event.getRepeatStartTime());
                        String key = sdf.format(gcstart.getTime());
                        ArrayList<EventDao> value;
                        if (!groupData.containsKey(key)) {
                            value = new ArrayList<>();
                        } else {
                            value = groupData.get(key);
                        }
                        value.add(event);
                        groupData.put(key, value);


                    }

                }
            }
        }

        return groupData;

    }

    // Adds the event under its first visible day and every following day up to its end or the range end
    private void fenFaData(EventDao event,
                           TreeMap<String, ArrayList<EventDao>> groupData,
                           GregorianCalendar gcstart, GregorianCalendar gcend, GregorianCalendar startgc, GregorianCalendar endgc) {

        String k;
        // An event that began before the range gets its date moved to the range's first day so its
        // first key is a visible day. The year is copied only when the start minus range start is
        // below rowofset, which holds for any earlier start when the offset is zero or positive.
        if (gcstart.before(startgc)) {

            if ((gcstart.getTimeInMillis() - startgc.getTimeInMillis()) < rowofset) {
                gcstart.set(Calendar.YEAR, startgc.get(Calendar.YEAR));
            }
            gcstart.set(Calendar.MONTH, startgc.get(Calendar.MONTH));
            gcstart.set(Calendar.DATE, startgc.get(Calendar.DATE));
            k = sdf.format(gcstart.getTime());

        } else {
            k = sdf.format(gcstart.getTime());

        }

        ArrayList<String> list = new ArrayList<>();
        // Steps one day at a time from the start, adding each following day's key until the
        // calendar date equals the event's end date or the range's end date. Example: an event
        // from Monday 10:00 to Wednesday 09:00 gets Monday as k, then Tuesday and Wednesday in the
        // list. An end before the start adds no further days.
        if (!gcend.before(gcstart)) {
            while (
                    (gcend.get(Calendar.YEAR) != gcstart.get(Calendar.YEAR) ||
                            gcend.get(Calendar.MONTH) != gcstart.get(Calendar.MONTH) ||
                            gcend.get(Calendar.DATE) != gcstart.get(Calendar.DATE)) &&
                            (endgc.get(Calendar.YEAR) != gcstart.get(Calendar.YEAR) ||
                                    endgc.get(Calendar.MONTH) != gcstart.get(Calendar.MONTH) ||
                                    endgc.get(Calendar.DATE) != gcstart.get(Calendar.DATE))) {
                gcstart.add(Calendar.DATE, 1);
                list.add(sdf.format(gcstart.getTime()));
            }

        }

        ArrayList<EventDao> value;
        // The first key is added before the list, so a multi-day event appears once on every day
        // it covers.
        if (!groupData.containsKey(k)) {
            value = new ArrayList<>();
        } else {
            value = groupData.get(k);
        }
        value.add(event);
        groupData.put(k, value);
        if (!list.isEmpty()) {


            for (String key : list) {
                ArrayList<EventDao> value2;
                if (!groupData.containsKey(key)) {
                    value2 = new ArrayList<>();
                } else {
                    value2 = groupData.get(key);
                }
                value2.add(event);
                groupData.put(key, value2);
            }
        }

    }

    @Override
    public void onRefresh() {
        GregorianCalendar now;
        // Pull to refresh loads earlier days. The new window ends at 23:59:59.999 of the day
        // before the first loaded row, or at now when nothing is loaded, and starts 60 times
        // mRefCount days earlier at midnight. Example: first row on day D with mRefCount 1 gives
        // D-61 00:00 to D-1 23:59:59.999.
        if (mRealGroup == null || (mRealGroup != null && mRealGroup.size() == 0)) {
            now = new GregorianCalendar(timeZone);
        } else {
            String nowtime = mRealGroup.get(0);
            String nowtimeyear = nowtime.substring(0, 4);
            String nowtimemonth = nowtime.substring(5, 7);
            String nowtimeday = nowtime.substring(8, 10);
            now = new GregorianCalendar(timeZone);
            now.set(Calendar.YEAR, Integer.parseInt(nowtimeyear));
            now.set(Calendar.MONTH, Integer.parseInt(nowtimemonth) - 1);
            now.set(Calendar.DATE, Integer.parseInt(nowtimeday));
            now.add(Calendar.DAY_OF_MONTH, -1);
            now.set(Calendar.HOUR, 11);
            now.set(Calendar.HOUR_OF_DAY, 23);
            now.set(Calendar.MINUTE, 59);
            now.set(Calendar.SECOND, 59);
            now.set(Calendar.MILLISECOND, 999);
        }
        GregorianCalendar today = (GregorianCalendar) now.clone();
        GregorianCalendar todays = (GregorianCalendar) today.clone();
        todays.add(Calendar.DAY_OF_MONTH, -mGrouth * mRefCount);
        todays.set(Calendar.HOUR, 0);
        todays.set(Calendar.HOUR_OF_DAY, 0);
        todays.set(Calendar.MINUTE, 0);
        todays.set(Calendar.SECOND, 0);
        todays.set(Calendar.MILLISECOND, 0);
        // agendastart moves back even if nothing is found, so refresh later covers this earlier
        // range too.
        agendastart = (GregorianCalendar) todays.clone();
        long sta = todays.getTimeInMillis();
        long endl = today.getTimeInMillis();

        String[] emailemails = shareemails.split(" ");
        ArrayList<EventDao> alldates = db.getalleventorquery(circleID,
                sta, endl, null, false, timeZone);
        ArrayList<EventDao> sharealldate = new ArrayList<>();
        for (int i = 0; i < alldates.size(); i++) {
            boolean isshow = false;
            if (alldates.get(i).getWhoMembers() != null) {
                for (int j = 0; j < emailemails.length; j++) {
                    if (alldates.get(i).getWhoMembers().contains(emailemails[j])) {
                        sharealldate.add(alldates.get(i));
                        isshow = true;
                        break;
                    }
                }
            }
            if (!isshow && shareemails.equals(allemails)) {
                sharealldate.add(alldates.get(i));
            }
        }

        if (shareemails.contains(userid) && userDao.getIsShowLocalCal() == 1) {
            ArrayList<EventDao> localevents = db.getlocaleventlist(sta,
                    endl, null, false, circleID);
            for (int i = 0; i < localevents.size(); i++) {
                localevents.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                if (localevents.get(i).getTitle() == null || localevents.get(i).getTitle().equals("")) {
                    localevents.get(i).setTitle("No Title");
                }
                sharealldate.add(localevents.get(i));
            }

        }

        addbirthdaysandanniversaries(sharealldate, todays, today);
        if (sharealldate.size() > 0) {
            TreeMap<String, ArrayList<EventDao>> mRealData = getData(sharealldate, todays, today);
            ArrayList<String> keys = new ArrayList<String>();
            int neednumber = 0;
            for (Map.Entry<String, ArrayList<EventDao>> entry : mRealData.entrySet()) {

                keys.add(entry.getKey());
            }


            TreeMap<String, ArrayList<EventDao>> todaydata = new TreeMap<>();
            ArrayList<String> arrayList = new ArrayList<>();
            // Take the days closest to the current top of the list first
            Collections.reverse(keys);
            // Keys are walked from the latest day backwards until more than 25 entries are
            // collected, so only the days nearest the current top are added.
            for (String string : keys) {


                todaydata.put(string, mRealData.get(string));
                arrayList.add(string);
                if (!todaydata.get(string).isEmpty()) {
                    neednumber = neednumber + todaydata.get(string).size();
                }
                if (neednumber > 25) {
                    break;
                }

            }
            ArrayList<String> clonemRealGroup = (ArrayList<String>) mRealGroup.clone();
            // Back in ascending order, the new days become the head of mRealGroup and the
            // previously loaded days follow.
            Collections.reverse(arrayList);

            mRealGroup = arrayList;
            for (String string : clonemRealGroup) {
                if (!mRealGroup.contains(string)) {
                    mRealGroup.add(string);
                }

            }
            // The old days are put back from a copy after the new days are added, so their entries
            // survive in mRealData.
            TreeMap<String, ArrayList<EventDao>> clonemRealData = (TreeMap<String, ArrayList<EventDao>>) this.mRealData.clone();
            for (String string : arrayList) {
                this.mRealData.put(string, todaydata.get(string));

            }
            for (String string : clonemRealGroup) {
                this.mRealData.put(string, clonemRealData.get(string));
            }


            if (adagentadapter != null) {
                adagentadapter.setdata(this.mRealData, mRealGroup, timeZone);
            }

            onLoad();
        } else {
            // When nothing is found, the next pull covers a window one multiple of 60 days wider,
            // and only the refresh indicator is closed.
            mRefCount = mRefCount + 1;
            adagent_lv.stopRefresh();
        }
        // The list then scrolls to the day just before the old first row; if that day holds no
        // entries, indexOf gives -1.
        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("key", sdf.format(today.getTime()));
        message.setData(bundle);
        mHandler2.sendMessage(message);
    }

    @Override
    public void onLoadMore() {
        GregorianCalendar now;
        // Load more mirrors onRefresh forward: start at 00:00 of the day after the last loaded
        // row, or now when nothing is loaded, and end at 23:59:59.999 sixty times mLoadCount days
        // later; agendaend moves to that end even if fewer days are kept.
        if (mRealGroup == null || (mRealGroup != null && mRealGroup.size() == 0)) {
            now = new GregorianCalendar(timeZone);
        } else {
            String nowtime = mRealGroup.get(mRealGroup.size() - 1);
            String nowtimeyear = nowtime.substring(0, 4);
            String nowtimemonth = nowtime.substring(5, 7);
            String nowtimeday = nowtime.substring(8, 10);
            now = new GregorianCalendar(timeZone);
            now.set(Calendar.YEAR, Integer.parseInt(nowtimeyear));
            now.set(Calendar.MONTH, Integer.parseInt(nowtimemonth) - 1);
            now.set(Calendar.DATE, Integer.parseInt(nowtimeday));
            now.add(Calendar.DAY_OF_MONTH, 1);
            now.set(Calendar.HOUR, 0);
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
        }
        GregorianCalendar today = (GregorianCalendar) now.clone();
        GregorianCalendar todays = (GregorianCalendar) today.clone();
        todays.add(Calendar.DAY_OF_MONTH, mGrouth * mLoadCount);
        todays.set(Calendar.HOUR, 11);
        todays.set(Calendar.HOUR_OF_DAY, 23);
        todays.set(Calendar.MINUTE, 59);
        todays.set(Calendar.SECOND, 59);
        todays.set(Calendar.MILLISECOND, 999);
        agendaend = (GregorianCalendar) todays.clone();

        long sta = today.getTimeInMillis();
        long endl = todays.getTimeInMillis();
        String[] emailemails = shareemails.split(" ");
        ArrayList<EventDao> alldates = db.getalleventorquery(circleID,
                sta, endl, null, false, timeZone);
        ArrayList<EventDao> sharealldate = new ArrayList<>();
        for (int i = 0; i < alldates.size(); i++) {
            boolean isshow = false;
            if (alldates.get(i).getWhoMembers() != null) {
                for (int j = 0; j < emailemails.length; j++) {
                    if (alldates.get(i).getWhoMembers().contains(emailemails[j])) {
                        sharealldate.add(alldates.get(i));
                        isshow = true;
                        break;
                    }
                }
            }
            if (!isshow && shareemails.equals(allemails)) {
                sharealldate.add(alldates.get(i));
            }

        }

        if (shareemails.contains(userid) && userDao.getIsShowLocalCal() == 1) {
            ArrayList<EventDao> localevents = db.getlocaleventlist(sta,
                    endl, null, false, circleID);
            for (int i = 0; i < localevents.size(); i++) {
                localevents.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                if (localevents.get(i).getTitle() == null || localevents.get(i).getTitle().equals("")) {
                    localevents.get(i).setTitle("No Title");;
                }
                sharealldate.add(localevents.get(i));
            }

        }

        ArrayList<BirthdayDao> birthdayarr = db.getbirthdaysbymonth(circleID, sta, endl, today.get(Calendar.YEAR), todays.get(Calendar.YEAR), null, false,timeZone);

        if (birthdayarr.size() > 0) {
            ArrayList<EventDao> birtheventdaos = DaoHelper.changebirthdaydaotoeventdao(birthdayarr);
            for (int i = 0; i < birtheventdaos.size(); i++) {
                sharealldate.add(birtheventdaos.get(i));
            }
        }

        ArrayList<AnnivDao> alldate = db.getanniverarybymonth(circleID, sta, endl, null, false, timeZone, userDao);
        if (alldate.size() > 0) {
            ArrayList<EventDao> anniverdays = DaoHelper.changeanniverdaytoeventdao(alldate);
            for (int j = 0; j < anniverdays.size(); j++) {
                sharealldate.add(anniverdays.get(j));
            }
        }
        if (sharealldate.size() > 0) {
            TreeMap<String, ArrayList<EventDao>> mRealData = getData(sharealldate, today, todays);
            ArrayList<String> keys = new ArrayList<String>();
            int neednumber = 0;
            for (Map.Entry<String, ArrayList<EventDao>> entry : mRealData.entrySet()) {

                keys.add(entry.getKey());
            }


            TreeMap<String, ArrayList<EventDao>> todaydata = new TreeMap<>();
            ArrayList<String> arrayList = new ArrayList<>();
            // Only the earliest days are appended, up to the point where more than 25 entries have
            // been collected; days already loaded keep their entries.
            for (String string : keys) {


                todaydata.put(string, mRealData.get(string));
                arrayList.add(string);
                if (!todaydata.get(string).isEmpty()) {
                    neednumber = neednumber + todaydata.get(string).size();
                }
                if (neednumber > 25) {
                    break;
                }

            }
            for (String string : arrayList) {
                if (!mRealGroup.contains(string)) {
                    mRealGroup.add(string);
                }
                if (CalendarFragment.this.mRealData.get(string) == null) {
                    CalendarFragment.this.mRealData.put(string, todaydata.get(string));
                }

            }


            if (adagentadapter != null) {
                adagentadapter.setdata(CalendarFragment.this.mRealData, mRealGroup, timeZone);
                adagentadapter.notifyDataSetChanged();
            }
            onLoad();
        } else {
            // When nothing is found, the next attempt spans one more multiple of 60 days and only
            // the load-more indicator is closed.
            mLoadCount = mLoadCount + 1;
            adagent_lv.stopLoadMore();
        }

    }

    private void onLoad() {
        // Closes both indicators, since a success may answer either a refresh or a load more.
        adagent_lv.stopRefresh();
        adagent_lv.stopLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            stopscroll = true;
        } else {
            stopscroll = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Message message = mHandler2.obtainMessage();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putInt("item", firstVisibleItem);
        message.setData(bundle);
        // Row positions are reported only while the list is moving in agenda mode, so settling at
        // rest or the month view do not change the title.
        if (!stopscroll && showadagent) {
            mHandler2.sendMessage(message);
        }

    }

    /**
     * Returns the loaded day key nearest to today by absolute millisecond distance. Keys are read
     * as midnight in the default zone and today is set to midnight inside the loop, which also
     * changes the caller's calendar; ties keep the earlier index. Example: keys for the 5th, 9th
     * and 20th and today the 8th give distances of 3 and 1 days, so the 9th wins.
     */
    private String getLatelyData(GregorianCalendar today, ArrayList<String> Date) {
        String date = Date.get(0);
        String settime = date.substring(0, 4);
        String settime2 = date.substring(5, 7);
        String settime3 = date.substring(8, 10);
        GregorianCalendar todays = new GregorianCalendar(Integer.parseInt(settime), Integer.parseInt(settime2) - 1, Integer.parseInt(settime3));

        long minusone = Math.abs((todays.getTimeInMillis() - today.getTimeInMillis()));
        int latedateposition = 0;
        for (int i = 0; i < Date.size(); i++) {
            String nextdate = Date.get(i);
            String settime0 = nextdate.substring(0, 4);

            String settime20 = nextdate.substring(5, 7);
            String settime30 = nextdate.substring(8, 10);

            GregorianCalendar todays2 = new GregorianCalendar(Integer.parseInt(settime0), Integer.parseInt(settime20) - 1, Integer.parseInt(settime30));

            today.set(Calendar.HOUR, 0);
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            long time = Math.abs(todays2.getTimeInMillis() - today.getTimeInMillis());
            if (time < minusone) {
                minusone = Math.abs(todays2.getTimeInMillis() - today.getTimeInMillis());
                latedateposition = i;

            }

        }

        return Date.get(latedateposition);

    }

    /**
     * Adds the circle's birthdays and anniversaries from start to end (the agenda window,
     * agendastart to agendaend, or a page getData loads) to the list as events.
     */
    private void addbirthdaysandanniversaries(ArrayList<EventDao> sharealldate, GregorianCalendar start, GregorianCalendar end) {
        long sta = start.getTimeInMillis();
        long endl = end.getTimeInMillis();
        ArrayList<BirthdayDao> birthdayarr = db.getbirthdaysbymonth(circleID, sta, endl, start.get(Calendar.YEAR), end.get(Calendar.YEAR), null, false,timeZone);
        if (birthdayarr.size() > 0) {
            ArrayList<EventDao> birtheventdaos = DaoHelper.changebirthdaydaotoeventdao(birthdayarr);
            for (int i = 0; i < birtheventdaos.size(); i++) {
                sharealldate.add(birtheventdaos.get(i));
            }
        }
        ArrayList<AnnivDao> alldate = db.getanniverarybymonth(circleID, sta, endl, null, false, timeZone, userDao);
        if (alldate.size() > 0) {
            ArrayList<EventDao> anniverdays = DaoHelper.changeanniverdaytoeventdao(alldate);
            for (int j = 0; j < anniverdays.size(); j++) {
                sharealldate.add(anniverdays.get(j));
            }
        }
    }

    @Override
    public void refresh() {
        // The time zone and rowofset are reloaded first because getData and fenFaData group with
        // them.
        timeZone = spHelper.getTimeZone();
        rowofset = timeZone.getOffset(System.currentTimeMillis());
        // The lists are cleared in place, so the adapter keeps the same objects; the whole stored
        // window is reloaded with no 25-entry limit, and member data on the adapter is updated as
        // well.
        mRealData.clear();
        mRealGroup.clear();
        long sta = agendastart.getTimeInMillis();
        long endl = agendaend.getTimeInMillis();

        String[] emailemails = shareemails.split(" ");
        ArrayList<EventDao> alldates = db.getalleventorquery(circleID,
                sta, endl, null, false, timeZone);
        ArrayList<EventDao> sharealldate = new ArrayList<>();
        for (int i = 0; i < alldates.size(); i++) {
            boolean isshow = false;
            if (alldates.get(i).getWhoMembers() != null) {
                for (int j = 0; j < emailemails.length; j++) {
                    if (alldates.get(i).getWhoMembers().contains(emailemails[j])) {
                        sharealldate.add(alldates.get(i));
                        isshow = true;
                        break;
                    }
                }
            }
            if (!isshow && shareemails.equals(allemails)) {
                sharealldate.add(alldates.get(i));
            }
        }

        if (shareemails.contains(userid) && userDao.getIsShowLocalCal() == 1) {
            ArrayList<EventDao> localevents = db.getlocaleventlist(sta,
                    endl, null, false, circleID);
            for (int i = 0; i < localevents.size(); i++) {
                localevents.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                if (localevents.get(i).getTitle() == null || localevents.get(i).getTitle().equals("")) {
                    localevents.get(i).setTitle("No Title");
                }
                sharealldate.add(localevents.get(i));
            }

        }

        addbirthdaysandanniversaries(sharealldate, agendastart, agendaend);
        if (sharealldate.size() > 0) {
            TreeMap<String, ArrayList<EventDao>> mRealData = getData(sharealldate, agendastart, agendaend);
            ArrayList<String> keys = new ArrayList<String>();

            for (Map.Entry<String, ArrayList<EventDao>> entry : mRealData.entrySet()) {

                keys.add(entry.getKey());
            }


            TreeMap<String, ArrayList<EventDao>> todaydata = new TreeMap<>();
            ArrayList<String> arrayList = new ArrayList<>();
            for (String string : keys) {


                todaydata.put(string, mRealData.get(string));
                arrayList.add(string);


            }
            for (String string : arrayList) {
                if (!mRealGroup.contains(string)) {
                    mRealGroup.add(string);
                }
                if (CalendarFragment.this.mRealData.get(string) == null) {
                    CalendarFragment.this.mRealData.put(string, todaydata.get(string));
                }
            }
        }

        if (adagentadapter != null) {
            adagentadapter.setdata(mRealData, mRealGroup, timeZone);
            adagentadapter.setuserdaos(userDaos, userDao);
            adagentadapter.notifyDataSetChanged();
        }
    }

    @Override
    public void fragmentrefresh(boolean onback) {
        // When returning, the add button is tinted for MyApplication.whichtheme 0 to 3; any other
        // value keeps the current tint.
        if (onback) {
            switch (MyApplication.whichtheme) {
                case 0:
                    add_iv.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_theme)));
                    break;
                case 1:
                    add_iv.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.orange_theme)));
                    break;
                case 2:
                    add_iv.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_theme)));
                    break;
                case 3:
                    add_iv.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_theme)));
                    break;
                default:
                    break;
            }
        }
        timeZone = spHelper.getTimeZone();
        rowofset = timeZone.getOffset(System.currentTimeMillis());
        // After the zone reload, the visible view redraws: the agenda through refresh, the month
        // pages with fresh member data and the current filter.
        if (showadagent) {
            refresh();
        } else {
            if (adapter != null) {
                userDao = db.getuserbyuserID(userid);
                showothercolors = userDao.getOtherusercolors();
                userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors, userid);
                adapter.setchangefirstday(userDaos, userDao, shareemails);
            }
        }
    }

    @Override
    public void getshareemail(String shareemails) {
        // The chooser's new filter is applied to the visible view only; it is not written to
        // preferences here.
        this.shareemails = shareemails;
        if (showadagent) {
            refresh();
        } else {
            if (adapter != null) {
                adapter.setshowwho(shareemails);
            }
        }
    }
}
