/*
 * Shows one month as a grid of 28, 35 or 42 day cells, with the selected day's entries listed
 * underneath. getInstance stores a pager position and a user filter. onCreateView binds the views,
 * then initdata1 and initdata work out the month and fill daynum, the selection and the cell
 * layout. refresh then starts MyTask, which runs getevent off the main thread to fill meventlist,
 * a map from date string to entries. Its onPostExecute attaches the list adapter and marks each
 * cell's dots. Every step shares daynum, selwhich, lastclick, hasclick and meventlist, so cell
 * indexes, daynum indexes and cell view ids must stay the same numbers.
 */
package com.obrevio.famcal.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.AnniverActivity;
import com.obrevio.famcal.activity.BirthdayActivity;
import com.obrevio.famcal.activity.EventDetails;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.adapter.EventInfoadapter;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.RemindGoldDialog;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.EventDataColorHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.setview.LongClick;
import com.obrevio.famcal.view.MonthPointView;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Hosts the month grid and handles clicks and long clicks on the entry list. It also receives
 * refresh callbacks through LongClickInterface after LongClick is registered in initdata1.
 */
public class MonthSubFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        LongClickInterface {
    private ListView mlistview;
    /**
     * One row container per grid week. Rows 5 and 6 are shown or hidden by initdata, depending on
     * how many cells daynum holds.
     */
    private LinearLayout heng1_lin, heng2_lin, heng3_lin, heng4_lin, heng5_lin, heng6_lin;
    /**
     * Cells are named by row digit then column digit. setdayrl maps dayRC to cell number
     * (R-1)*7+C, so day11 is cell 1 and day27 is cell 14.
     */
    private MonthPointView day11_tv, day12_tv, day13_tv, day14_tv, day15_tv, day16_tv, day17_tv;
    /**
     * Column headers. setweektext fills them starting at firstdayofweek.
     */
    private TextView week1_tv, week2_tv, week3_tv, week4_tv, week5_tv, week6_tv, week7_tv;
    private MonthPointView day21_tv, day22_tv, day23_tv, day24_tv, day25_tv, day26_tv, day27_tv;
    private MonthPointView day31_tv, day32_tv, day33_tv, day34_tv, day35_tv, day36_tv, day37_tv;
    private MonthPointView day41_tv, day42_tv, day43_tv, day44_tv, day45_tv, day46_tv, day47_tv;
    private MonthPointView day51_tv, day52_tv, day53_tv, day54_tv, day55_tv, day56_tv, day57_tv;
    private MonthPointView day61_tv, day62_tv, day63_tv, day64_tv, day65_tv, day66_tv, day67_tv;
    /**
     * Week-of-year labels, one per row. setdayrl writes them only when the user's showweeknum flag
     * is 1.
     */
    private TextView weeknum1_tv, weeknum2_tv, weeknum3_tv, weeknum4_tv, weeknum5_tv, weeknum6_tv;
    private View line5, line6;
    /**
     * Cells in the order setdayrl registered them. Because the calls run in order 1..n, index j
     * here is the same day as daynum[j], which onPostExecute depends on.
     */
    private ArrayList<MonthPointView> monthViews;
    /**
     * One density-independent pixel converted to pixels for this screen.
     */
    private int dip1;
    private LinearLayout showweeknum_lin;
    /**
     * Width in pixels of the week-number column, 20 dp. initdata subtracts it from width when that
     * column is visible.
     */
    private int dipweeknum;

    private Typeface typeface;

    private String[] weekstring;
    /**
     * Dates of all grid cells as year-month-day strings. The parsing code reads the month from
     * characters 5 to 7 and the day from 8 to 10. The array length is 28, 35 or 42, and it is also
     * the key format of meventlist for timed events.
     */
    private String[] daynum;
    private ArrayList<EventDao> eventDaos;
    /**
     * The displayed month: nowgc shifted by position minus 6000 months.
     */
    private GregorianCalendar gc;
    /**
     * True when gc falls in the same year and month as nowgc. In that case setdayrl preselects
     * today instead of the 1st.
     */
    private boolean currentmontth;
    /**
     * When true, cells from the neighbouring months are clickable as well. Otherwise clicks on
     * them are ignored.
     */
    private boolean shownextday;
    /**
     * The "today" reference. It is cloned from MyApplication.nowgc when that is set, so changes to
     * gc never touch the shared value.
     */
    private GregorianCalendar nowgc;

    /**
     * Becomes true once a day has been chosen by a click or by a notification time. setdayrl then
     * keeps that choice instead of defaulting to today or the 1st.
     */
    private boolean hasclick;
    /**
     * Date string of the selected cell, returned by gettime.
     */
    private String time;
    /**
     * Index into daynum of the selected cell, and also the key used to pick which bucket the list
     * shows.
     */
    private int selwhich;
    /**
     * The hosting activity, captured in onCreate. It is used for the database, resources, the
     * window size and starting activities.
     */
    private Activity context;
    private String userid;
    private UserDao userDao;
    private CircleDBHelper db;

    /**
     * Index of the last cell in the displayed month. initdata sets it only where a month change
     * follows a cell past index 7, and otherwise it keeps its earlier value.
     */
    private int endposition;
    /**
     * Index of the first cell in the displayed month. initdata sets it only where a month change
     * happens inside the first row, and otherwise it keeps its earlier value.
     */
    private int startpositon;
    /**
     * First and last daynum strings. getevent queries entries for this inclusive range.
     */
    private String starttime;
    private String endtime;


    /**
     * Screen width in pixels, reduced by dipweeknum when week numbers are shown. It is passed to
     * every cell through setdata.
     */
    private int width;
    private String circleid;
    private int firstdayofweek;
    /**
     * The user's other-member colour setting, passed to the database when loading circle members.
     */
    private String showothercolors;

    private TimeZone timeZone;
    private EventInfoadapter infoadapter;
    /**
     * Mirrors setUserVisibleHint. onCreateView uses it to decide whether to load events
     * immediately.
     */
    private boolean isvisible;
    /**
     * Guard against overlapping loads. refresh sets it, and onPostExecute clears it only when
     * monthViews holds cells.
     */
    private boolean isgetdata;
    private ArrayList<UserDao> userDaos = new ArrayList<>();
    /**
     * Pager position from the arguments. 6000 maps to the month of nowgc, 6001 to the next month
     * and 5999 to the previous one.
     */
    private int position;
    private View view;
    /**
     * Becomes true only at the end of onCreateView. Before that, setUserVisibleHint records
     * visibility but cannot refresh because the views are not bound yet.
     */
    private boolean candraw = false;
    private int height;
    /**
     * Space-separated user filter handed to the event helper. getevent replaces null with an empty
     * string.
     */
    private String showwhouserid;
    /**
     * Every circle member id followed by a space, rebuilt each time userDaos is replaced.
     */
    private String allemails;
    private MyTask signintask;
    private SPHelper spHelper;
    /**
     * Text sizes in sp: 12 and 11 normally, 14 and 13 when MyApplication.DisplayTextSize is 2.
     */
    private int textsize12;
    private int textsize11;
    private LongClick longClick;
    /**
     * View id of the currently highlighted cell. Cells get ids equal to their daynum index, so
     * this is also that index.
     */
    private int lastclick;
    /**
     * Placeholder view shown whenever the week-number column is shown, so the rows stay aligned.
     */
    private TextView zhanwei_tv;

    /**
     * The only state stored here is the argument bundle. onCreate and initdata1 read it back, so
     * the values survive the fragment being recreated.
     */
    public static MonthSubFragment getInstance(String showuserid, int position) {
        MonthSubFragment f = new MonthSubFragment();
        Bundle b = new Bundle();
        b.putString("showuserid", showuserid);
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    /**
     * Rebinds the member list and the current user, then rebuilds the grid through initdata. It
     * reads spHelper, so it must not be called before onCreate has run. allemails is rebuilt here
     * because initdata rebuilds it again from the database anyway, and getevent needs it to match
     * userDaos.
     */
    public void setdata(ArrayList<UserDao> userDaos, UserDao userDao, String showwhouserid) {
        this.userDaos = userDaos;
        this.userDao = userDao;
        this.showwhouserid = showwhouserid;
        this.firstdayofweek = userDao.getFirstDayofWeek();
        allemails = "";
        for (int i = 0; i < userDaos.size(); i++) {
            allemails += (userDaos.get(i).getUserID() + " ");
        }
        timeZone = spHelper.getTimeZone();
        shownextday = spHelper.isShownextday();
        // If neighbouring-month cells just became unclickable, a selection sitting on one of them
        // has to move back into the month.
        if (!shownextday && hasclick) {
            MonthPointView month_rl = getlastclickrl();
            if (null != month_rl) {
                if (!month_rl.getisthismonth()) {
                    month_rl.setisselected(false);
                    // Example: if the month starts at cell 3, a selection on cell 1 or 2 is moved
                    // to cell 3 and highlighted there. A selection on a trailing next-month cell
                    // past endposition moves to startpositon as well.
                    if (selwhich < startpositon || selwhich > endposition) {
                        selwhich = startpositon;
                        lastclick = selwhich;
                        MonthPointView lastrl = getlastclickrl();
                        if (null != lastrl) {
                            lastrl.setisselected(true);
                        }
                    }
                }
            }
        }
        // initdata replays setdayrl on every cell, which reapplies the adjusted selwhich to the
        // highlights.
        initdata();
    }

    public void setshowwho(String showwhouserid) {
        this.showwhouserid = showwhouserid;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        Bundle args = getArguments();
        // The bundle from getInstance must be present. args is not checked for null here, unlike
        // in initdata1.
        position = args.getInt("position");
        showwhouserid = args.getString("showuserid", "");
        // Opened here and released in onDestroy through disponse. Every database call in this
        // class uses this one helper.
        db = new CircleDBHelper(context);
        dipweeknum = DateFormateHelper.dip2px(context, (float) 20.0);
        spHelper = SPHelper.getInstance(context);
        timeZone = spHelper.getTimeZone();
        shownextday = spHelper.isShownextday();
        // Larger preset sizes for display text size setting 2. initdata repeats the same choice,
        // so a change to that setting is picked up on the next rebuild.
        if (MyApplication.DisplayTextSize == 2) {
            textsize11 = 13;
            textsize12 = 14;
        } else {
            textsize11 = 11;
            textsize12 = 12;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters. initviews must bind the widgets before initdata writes to them.
        // candraw is set only afterwards, so a refresh request from setUserVisibleHint never runs
        // against unbound views.
        view = LayoutInflater.from(context).inflate(R.layout.newmonthviewitem, null);
        initviews(view);
        initdata1();
        initdata();
        candraw = true;
        // Covers the case where the page became visible before its view existed.
        // setUserVisibleHint could not load the events then, so the load happens here.
        if (isvisible) {
            refresh();
        }
        return view;
    }

    /**
     * Binds every grid widget by id and wires the list's click handlers to this fragment. The
     * screen size read here is overwritten by initdata, which also subtracts the week-number
     * column.
     */
    private void initviews(View view) {
        showweeknum_lin = view.findViewById(R.id.showweeknum_lin);
        WindowManager wm1 = context.getWindow().getWindowManager();
        Display display = wm1.getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        mlistview = view.findViewById(R.id.mlistview);
        heng1_lin = view.findViewById(R.id.heng1_lin);
        heng2_lin = view.findViewById(R.id.heng2_lin);
        heng3_lin = view.findViewById(R.id.heng3_lin);
        heng4_lin = view.findViewById(R.id.heng4_lin);
        heng5_lin = view.findViewById(R.id.heng5_lin);
        heng6_lin = view.findViewById(R.id.heng6_lin);
        day11_tv = view.findViewById(R.id.heng11_tv);
        day12_tv = view.findViewById(R.id.heng12_tv);
        day13_tv = view.findViewById(R.id.heng13_tv);
        day14_tv = view.findViewById(R.id.heng14_tv);
        day15_tv = view.findViewById(R.id.heng15_tv);
        day16_tv = view.findViewById(R.id.heng16_tv);
        day17_tv = view.findViewById(R.id.heng17_tv);

        day21_tv = view.findViewById(R.id.heng21_tv);
        day22_tv = view.findViewById(R.id.heng22_tv);
        day23_tv = view.findViewById(R.id.heng23_tv);
        day24_tv = view.findViewById(R.id.heng24_tv);
        day25_tv = view.findViewById(R.id.heng25_tv);
        day26_tv = view.findViewById(R.id.heng26_tv);
        day27_tv = view.findViewById(R.id.heng27_tv);

        day31_tv = view.findViewById(R.id.heng31_tv);
        day32_tv = view.findViewById(R.id.heng32_tv);
        day33_tv = view.findViewById(R.id.heng33_tv);
        day34_tv = view.findViewById(R.id.heng34_tv);
        day35_tv = view.findViewById(R.id.heng35_tv);
        day36_tv = view.findViewById(R.id.heng36_tv);
        day37_tv = view.findViewById(R.id.heng37_tv);

        day41_tv = view.findViewById(R.id.heng41_tv);
        day42_tv = view.findViewById(R.id.heng42_tv);
        day43_tv = view.findViewById(R.id.heng43_tv);
        day44_tv = view.findViewById(R.id.heng44_tv);
        day45_tv = view.findViewById(R.id.heng45_tv);
        day46_tv = view.findViewById(R.id.heng46_tv);
        day47_tv = view.findViewById(R.id.heng47_tv);

        day51_tv = view.findViewById(R.id.heng51_tv);
        day52_tv = view.findViewById(R.id.heng52_tv);
        day53_tv = view.findViewById(R.id.heng53_tv);
        day54_tv = view.findViewById(R.id.heng54_tv);
        day55_tv = view.findViewById(R.id.heng55_tv);
        day56_tv = view.findViewById(R.id.heng56_tv);
        day57_tv = view.findViewById(R.id.heng57_tv);

        day61_tv = view.findViewById(R.id.heng61_tv);
        day62_tv = view.findViewById(R.id.heng62_tv);
        day63_tv = view.findViewById(R.id.heng63_tv);
        day64_tv = view.findViewById(R.id.heng64_tv);
        day65_tv = view.findViewById(R.id.heng65_tv);
        day66_tv = view.findViewById(R.id.heng66_tv);
        day67_tv = view.findViewById(R.id.heng67_tv);

        week1_tv = view.findViewById(R.id.week1_tv);
        week2_tv = view.findViewById(R.id.week2_tv);
        week3_tv = view.findViewById(R.id.week3_tv);
        week4_tv = view.findViewById(R.id.week4_tv);
        week5_tv = view.findViewById(R.id.week5_tv);
        week6_tv = view.findViewById(R.id.week6_tv);
        week7_tv = view.findViewById(R.id.week7_tv);

        weeknum1_tv = view.findViewById(R.id.weeknum1_tv);
        weeknum2_tv = view.findViewById(R.id.weeknum2_tv);
        weeknum3_tv = view.findViewById(R.id.weeknum3_tv);
        weeknum4_tv = view.findViewById(R.id.weeknum4_tv);
        weeknum5_tv = view.findViewById(R.id.weeknum5_tv);
        weeknum6_tv = view.findViewById(R.id.weeknum6_tv);

        line5 = view.findViewById(R.id.line5);
        line6 = view.findViewById(R.id.line6);
        zhanwei_tv = view.findViewById(R.id.zhanwei_tv);
        mlistview.setOnItemClickListener(this);
        mlistview.setOnItemLongClickListener(this);
    }

    /**
     * Date string to the entries that fall on that day. Timed events are keyed by local date
     * strings from getstringtime, and birthdays and anniversaries by getutcstringtime. A multi-day
     * event appears once in each day's list. getevent builds a new map on a background thread and
     * swaps it in when complete, and the main thread reads it.
     */
    private volatile TreeMap<String, ArrayList<EventDao>> meventlist = new TreeMap<>();
    /**
     * Builds a new map for every date from starttime to endtime, sorts the selected day's list in
     * it, and then makes it meventlist. It runs inside MyTask.doInBackground. Any exception, such
     * as a parse failure, is swallowed, which leaves the previous map in place.
     */
    private void getevent() {
        try {
            String[] days = this.daynum;
            int sel = selwhich;
            ArrayList<EventDao> eventDaos = new ArrayList<>();
            TreeMap<String, ArrayList<EventDao>> meventlist = new TreeMap<>();
            GregorianCalendar monthstartgc = new GregorianCalendar(timeZone);
            // Year from characters 0 to 4, month from 5 to 7 minus 1 because Calendar months start
            // at 0, and day from 8 to 10.
            monthstartgc.set(Calendar.YEAR, Integer.parseInt(starttime.substring(0, 4)));
            monthstartgc.set(Calendar.MONTH, Integer.parseInt(starttime.substring(5, 7)) - 1);
            monthstartgc.set(Calendar.DAY_OF_MONTH, Integer.parseInt(starttime.substring(8, 10)));
            // Calendar resolves the hour from the field set last, so HOUR_OF_DAY 0 decides
            // midnight whatever HOUR held.
            monthstartgc.set(GregorianCalendar.HOUR, 0);
            monthstartgc.set(GregorianCalendar.HOUR_OF_DAY, 0);
            monthstartgc.set(GregorianCalendar.MINUTE, 0);
            monthstartgc.set(GregorianCalendar.SECOND, 0);
            monthstartgc.set(GregorianCalendar.MILLISECOND, 0);

            GregorianCalendar monthendgc = new GregorianCalendar(timeZone);
            monthendgc.set(Calendar.YEAR, Integer.parseInt(endtime.substring(0, 4)));
            monthendgc.set(Calendar.MONTH, Integer.parseInt(endtime.substring(5, 7)) - 1);
            monthendgc.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endtime.substring(8, 10)));
            // Here too HOUR_OF_DAY, set after HOUR, wins. The range therefore ends at 23:59:59.999
            // on the last grid day, inclusive.
            monthendgc.set(GregorianCalendar.HOUR, 11);
            monthendgc.set(GregorianCalendar.HOUR_OF_DAY, 23);
            monthendgc.set(GregorianCalendar.MINUTE, 59);
            monthendgc.set(GregorianCalendar.SECOND, 59);
            monthendgc.set(GregorianCalendar.MILLISECOND, 999);

            // The helper below receives this filter, and an empty string is used when none was
            // set.
            if (showwhouserid == null) {
                showwhouserid = "";
            }
            showwhouserid.split(" ");
            // Every entry in the grid range, already tagged as event, birthday or anniversary. All
            // the buckets below come from this list.
            ArrayList<EventDao> monthdaos = EventDataColorHelper.geteventdataandsetcolorbyshowuserid(false, db, circleid,
                    userid, monthstartgc, monthendgc, allemails, showwhouserid, userDaos, userDao,timeZone);
            // The standard-time offset only, without daylight saving. It shifts all-day events in
            // the branch below.
            int timeoff=timeZone.getRawOffset();
            for (int i = 0; i < monthdaos.size(); i++) {
                EventDao eventDao = monthdaos.get(i);
                // Birthday and anniversary entries are both flagged as birthdays. The anniversary
                // flag then tells them apart, and each lands in a single bucket rather than being
                // spread across days.
                if (eventDao.isIsbirthday()) {
                    if (eventDao.isIsanniverary()) {
                        // Anniversaries are keyed by their begin time formatted as a UTC date
                        // string, so the local time zone cannot move them to a neighbouring day.
                        String daynum = DateFormateHelper.getutcstringtime(eventDao.getBegin());
                        ArrayList<EventDao> childs = new ArrayList<>();
                        if (!meventlist.containsKey(daynum)) {
                            childs = new ArrayList<>();
                        } else {
                            childs = meventlist.get(daynum);
                        }
                        eventDao.setIsbirthday(true);
                        eventDao.setIsanniverary(true);
                        childs.add(eventDao);
                        meventlist.put(daynum, childs);
                        //这个地方的daynum都是UTC模式下的时间字符串
                        Log.v("mtest", "anni"+daynum+"   "+eventDao.getTitle());
                    } else {
                        // Birthdays are keyed by their birthday date, formatted as a UTC date
                        // string in the same way as anniversaries.
                        String daynum = DateFormateHelper.getutcstringtime(eventDao.getBirthdaydate());
                        ArrayList<EventDao> childs = new ArrayList<>();
                        if (!meventlist.containsKey(daynum)) {
                            childs = new ArrayList<>();
                        } else {
                            childs = meventlist.get(daynum);
                        }
                        eventDao.setIsbirthday(true);
                        childs.add(eventDao);
                        meventlist.put(daynum, childs);
                    }
                } else {
                    // Number of extra days the event covers. The loop below files it under oneday
                    // + 1 consecutive dates.
                    int oneday =0;
                    long start=eventDao.getRepeatStartTime();
                    long end=eventDao.getRepeatEndTime();
                    // All-day times are shifted by the raw offset and then divided into whole
                    // days. For example, a span of 86,400,000 ms gives oneday = 1.
                    if (eventDao.getRepeatIsAllDay() == 1){
                        start=start-timeoff;
                        end=end-timeoff;
                        oneday = (int) (((end - start) / 3600 / 24) / 1000);
                    } else {
                        GregorianCalendar startgc = new GregorianCalendar(timeZone);
                        GregorianCalendar endgc = new GregorianCalendar(timeZone);
                        startgc.setTimeInMillis(start);
                        endgc.setTimeInMillis(end);

                        // An end exactly at local midnight is pulled back by 1 ms. An event from
                        // 22:00 to the following midnight then counts only for its start day.
                        // Zero-length events are left unchanged.
                        if (start!=end && endgc.get(GregorianCalendar.MILLISECOND)==0 && endgc.get(GregorianCalendar.MINUTE)==0 && endgc.get(GregorianCalendar.HOUR_OF_DAY)==0){
                            endgc.setTimeInMillis(end-1);
                        }

                        // Whole days between the two calendars as computed by
                        // DateFormateHelper.getDaySub, truncated to int.
                        oneday = (int) DateFormateHelper.getDaySub(startgc,endgc);

                    }
                    Log.v("mtest","daytest"+oneday+eventDao.getTitle());
                    // Each pass advances from the start by k calendar days in timeZone. For
                    // all-day events that start was already shifted by the raw offset.
                    for (int k = 0; k < (oneday + 1); k++) {
                        GregorianCalendar tmpgc = new GregorianCalendar(timeZone);
                        tmpgc.setTimeInMillis(start);
                        tmpgc.add(Calendar.DAY_OF_MONTH, k);
                        String daynum = DateFormateHelper.getstringtime(tmpgc);
                        //这个地方的daynum都是正常的本地或者log时间的字符串
                        Log.v("mtest","daytest"+daynum+eventDao.getTitle());
                        ArrayList<EventDao> childs = new ArrayList<>();
                        if (!meventlist.containsKey(daynum)) {
                            childs = new ArrayList<>();
                        } else {
                            childs = meventlist.get(daynum);
                        }
                        // Empty titles are replaced on the entry itself, so the comparator and the
                        // list always get a non-empty title for timed events.
                        if (eventDao.getTitle() == null || eventDao.getTitle().equals("")) {
                            eventDao.setTitle("No Title");
                        }
                        eventDao.setIsevent(true);
                        childs.add(eventDao);
                        meventlist.put(daynum, childs);
                    }
                }
            }
            // If the selected day has no entries, eventDaos is null. onPostExecute passes that
            // null on to the adapter.
            eventDaos = meventlist.get(days[sel]);
            if (eventDaos != null) {//点击的那一天的事件进行按照规则排序
                Collections.sort(eventDaos, comparator);
            }
            this.meventlist = meventlist;
        } catch (Exception e) {

        }


    }

    /**
     * Order used for a day's list: anniversaries first, sorted by title, then birthdays by person
     * name, then regular events. Among events, the higher getRepeatIsAllDay value comes first,
     * then earlier start time, then title, then lower getIslocal value.
     */
    static Comparator<EventDao> comparator = new Comparator<EventDao>() {
        // Plain String ordering used for titles and names. A null name or title makes it throw.
        public int compare(String lhs, String rhs) {
            if (lhs.equals(rhs)) {
                return 0;
            } else {
                return lhs.compareTo(rhs);
            }
        }

        @Override
        public int compare(EventDao left, EventDao right) {
            // Each flag is reduced to 0 or 1 so mixed pairs can be ranked by comparing integers.
            int leftani = 0, rightani = 0, leftbirthday = 0, rightbirthday = 0;
            if (left.isIsanniverary()) {
                leftani = 1;
            }
            if (right.isIsanniverary()) {
                rightani = 1;
            }
            if (left.isIsbirthday()) {
                leftbirthday = 1;
            }
            if (right.isIsbirthday()) {
                rightbirthday = 1;
            }
            // From here the nesting goes from coarsest to finest. Anniversary rank decides first,
            // birthday rank second, and the event fields last.
            if (leftani == rightani) {
                if (leftani == 0) {
                    if (leftbirthday == rightbirthday) {
                        if (leftbirthday == 0) {
                            // A higher getRepeatIsAllDay value sorts earlier, which puts entries
                            // flagged 1 above timed ones.
                            if (left.getRepeatIsAllDay() == right.getRepeatIsAllDay()) {
                                if (left.getRepeatStartTime() == right.getRepeatStartTime()) {
                                    // Same start time: ties are broken by title and then by
                                    // getIslocal ascending. Only equal values in all of these
                                    // return 0.
                                    if (left.getTitle().equals(right.getTitle())) {
                                        if (left.getIslocal() > right.getIslocal()) {
                                            return  1;
                                        } else if (left.getIslocal() < right.getIslocal()) {
                                            return -1;
                                        } else if (left.getIslocal() == right.getIslocal()) {
                                            return 0;
                                        }
                                    } else {
                                        return compare(left.getTitle(), right.getTitle());
                                    }
                                } else if (left.getRepeatStartTime() > right.getRepeatStartTime()) {
                                    return 1;
                                } else if (left.getRepeatStartTime() < right.getRepeatStartTime()) {
                                    return -1;
                                } else if (left.getRepeatStartTime() == right.getRepeatStartTime()) {
                                    return 0;
                                }
                            } else if (left.getRepeatIsAllDay() > right.getRepeatIsAllDay()) {
                                return -1;
                            } else if (left.getRepeatIsAllDay() < right.getRepeatIsAllDay()) {
                                return 1;
                            } else if (left.getRepeatIsAllDay() == right.getRepeatIsAllDay()) {
                                return 0;
                            }

                        } else {
                            // Both entries are birthdays, so they are ordered by the person's name
                            // rather than the title.
                            return compare(left.getBirthdayname(), right.getBirthdayname());
                        }

                    } else if (leftbirthday > rightbirthday) {
                        // A birthday sorts above a regular event.
                        return -1;
                    } else if (leftbirthday < rightbirthday) {
                        return 1;
                    } else if (leftbirthday == rightbirthday) {
                        return 0;
                    }

                } else {
                    return compare(left.getTitle(), right.getTitle());
                }

            } else if (leftani > rightani) {// 纪念日排在上面
                return -1;
            } else if (leftani < rightani) {
                return 1;
            } else if (leftani == rightani) {

                return 0;
            }

            // Unreachable after the exhaustive branches above, but needed so the method compiles.
            return 0;
        }
    };

    /**
     * First-time setup, run from onCreateView before initdata. It loads the signed-in user from
     * the "userID" preference, the circle and its members. It registers this fragment with
     * LongClick and computes the month, daynum, starttime and endtime. lastclick takes selwhich's
     * current value as the starting highlight id.
     */
    private void initdata1(){
        String name = context.getPackageName();
        userid = context.getSharedPreferences(name + "_preferences", 0).getString("userID", "");
        // The user record is used without a null check, so the preference must hold an id that
        // exists in the database.
        userDao = db.getuserbyuserID(userid);

        if(timeZone==null){
            spHelper = SPHelper.getInstance(context);
            timeZone = spHelper.getTimeZone();
        }
        //allemails
        showothercolors = userDao.getOtherusercolors();
        circleid = userDao.getCircleID();
        userDaos = db.getuserbycircleidandsetcolor(circleid, showothercolors, userid);
        allemails = "";
        for (int i = 0; i < userDaos.size(); i++) {
            allemails += (userDaos.get(i).getUserID() + " ");
        }
        // LongClick gets the circle and user for its dialogs. Registering this fragment means
        // LongClick can call refresh after it has changed an entry.
        longClick = new LongClick(context,circleid,db,userDao);
        longClick.addlongclick(this);
        WindowManager wm1 = context.getWindow().getWindowManager();
        Display display = wm1.getDefaultDisplay();
        width = display.getWidth();

        height = display.getHeight();
        circleid = userDao.getCircleID();
        firstdayofweek = userDao.getFirstDayofWeek();
        // Cloned so that shifting gc later never moves the shared today value.
        if (MyApplication.nowgc == null) {
            nowgc = new GregorianCalendar(timeZone);
        } else {
            nowgc = (GregorianCalendar) MyApplication.nowgc.clone();
        }
        gc = (GregorianCalendar) nowgc.clone();

        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("position");
            showwhouserid = args.getString("showuserid", "");
        }
        // Example: position 6002 shifts two months forward from nowgc. Calendar carries the shift
        // into the year when needed.
        gc.add(Calendar.MONTH, position - 6000);
        // getCalendar expects a 1-based month and builds daynum with the grid size chosen for that
        // month.
        getCalendar(gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH) + 1, 1);
        if (gc.get(GregorianCalendar.MONTH) == nowgc.get(GregorianCalendar.MONTH) &&
                gc.get(GregorianCalendar.YEAR) == nowgc.get(GregorianCalendar.YEAR)) {
            currentmontth = true;
        } else {
            currentmontth = false;
        }
        lastclick = selwhich;
        starttime = daynum[0];
        endtime = daynum[daynum.length - 1];
        dip1 = DateFormateHelper.dip2px(context, (float) 1);
    }

    /**
     * Rebuilds the whole month page from the database: user, members, month, the daynum grid, the
     * month's first and last indexes, header texts and colours, and every cell through setdayrl.
     * It is called on first display and by setdata. It never reads events, so cell dots stay until
     * MyTask runs again.
     */
    private void initdata() {
        monthViews = new ArrayList<>();
        dip1 = DateFormateHelper.dip2px(context, (float) 1);
        if (MyApplication.DisplayTextSize == 2) {
            textsize11 = 13;
            textsize12 = 14;
        } else {
            textsize11 = 11;
            textsize12 = 12;
        }
        weekstring = context.getResources().getStringArray(R.array.weekstring);
        String name = context.getPackageName();
        userid = context.getSharedPreferences(name + "_preferences", 0).getString("userID", "");
        userDao = db.getuserbyuserID(userid);

        WindowManager wm1 = context.getWindow().getWindowManager();
        Display display = wm1.getDefaultDisplay();
        width = display.getWidth();
        // A visible week-number column takes dipweeknum pixels, so the cell width handed to
        // setdayrl is reduced by that amount.
        if (userDao.getShowweeknum() == 1) {
            showweeknum_lin.setVisibility(View.VISIBLE);
            width = width - dipweeknum;
        }else{
            showweeknum_lin.setVisibility(View.GONE);
        }
        showothercolors = userDao.getOtherusercolors();
        circleid = userDao.getCircleID();
        userDaos = db.getuserbycircleidandsetcolor(circleid, showothercolors, userid);
        allemails = "";
        for (int i = 0; i < userDaos.size(); i++) {
            allemails += (userDaos.get(i).getUserID() + " ");
        }
        firstdayofweek = userDao.getFirstDayofWeek();
        if (MyApplication.nowgc == null) {
            nowgc = new GregorianCalendar(timeZone);
        } else {
            nowgc = (GregorianCalendar) MyApplication.nowgc.clone();
        }
        // Recomputed on every call, so a later change to MyApplication.nowgc moves both today and
        // the displayed month.
        gc = (GregorianCalendar) nowgc.clone();

        gc.add(Calendar.MONTH, position - 6000);
        getCalendar(gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH) + 1, 1);
        if (gc.get(GregorianCalendar.MONTH) == nowgc.get(GregorianCalendar.MONTH) &&
                gc.get(GregorianCalendar.YEAR) == nowgc.get(GregorianCalendar.YEAR)) {
            currentmontth = true;
        } else {
            currentmontth = false;
        }
        starttime = daynum[0];
        endtime = daynum[daynum.length - 1];
        //startpositon
        for (int i = 0; i < daynum.length; i++) {
            if (i != 0) {
                if (i < 7) {
                    if (!(daynum[i].substring(5, 7).equals(daynum[i - 1].substring(5, 7)))) {
                        startpositon = i;
                    }
                }
            }
            if (i > 7) {
                if (i != daynum.length - 1) {
                    if (!(daynum[i].substring(5, 7).equals(daynum[i + 1].substring(5, 7)))) {
                        endposition = i;
                    }
                }
            }
        }
        // Every header first gets the gray colour. The switch below then picks two columns for
        // weekenddaycolor.
        int textColor = context.getResources().getColor(R.color.weekenddaycolor);
        int textcolor2 = context.getResources().getColor(R.color.circle_gray);
        week1_tv.setTextColor(textcolor2);
        week2_tv.setTextColor(textcolor2);
        week3_tv.setTextColor(textcolor2);
        week4_tv.setTextColor(textcolor2);
        week5_tv.setTextColor(textcolor2);
        week6_tv.setTextColor(textcolor2);
        week7_tv.setTextColor(textcolor2);
        week1_tv.setTextSize(textsize12);
        week2_tv.setTextSize(textsize12);
        week3_tv.setTextSize(textsize12);
        week4_tv.setTextSize(textsize12);
        week5_tv.setTextSize(textsize12);
        week6_tv.setTextSize(textsize12);
        week7_tv.setTextSize(textsize12);
        weeknum1_tv.setTextSize(textsize11);
        weeknum2_tv.setTextSize(textsize11);
        weeknum3_tv.setTextSize(textsize11);
        weeknum4_tv.setTextSize(textsize11);
        weeknum5_tv.setTextSize(textsize11);
        weeknum6_tv.setTextSize(textsize11);
        setweektext(firstdayofweek);
        // The two highlighted columns move one place left each time firstdayofweek goes up by 1.
        // With 0 they are the first and last columns, with 1 the sixth and seventh, and with 6 the
        // first and second.
        switch (firstdayofweek) {
            case 0:
                week1_tv.setTextColor(textColor);
                week7_tv.setTextColor(textColor);
                break;
            case 1:
                week6_tv.setTextColor(textColor);
                week7_tv.setTextColor(textColor);
                break;
            case 2:
                week6_tv.setTextColor(textColor);
                week5_tv.setTextColor(textColor);
                break;
            case 3:
                week5_tv.setTextColor(textColor);
                week4_tv.setTextColor(textColor);
                break;
            case 4:
                week4_tv.setTextColor(textColor);
                week3_tv.setTextColor(textColor);
                break;
            case 5:
                week3_tv.setTextColor(textColor);
                week2_tv.setTextColor(textColor);
                break;
            case 6:
                week1_tv.setTextColor(textColor);
                week2_tv.setTextColor(textColor);
                break;
        }

        // The placeholder follows the same flag as the week-number column, so the header row lines
        // up with the grid.
        if (userDao.getShowweeknum() == 1) {
            zhanwei_tv.setVisibility(View.VISIBLE);
        } else {
            zhanwei_tv.setVisibility(View.GONE);
        }//表示是否显示周数 如果显示的话，就需要显示一个站位

        // A pending notification time preselects its day. Only the month and day are compared, not
        // the year, and the last matching cell wins. The time is then cleared, so it applies to
        // one rebuild only.
        if (MyApplication.notifitime != 0) {
            GregorianCalendar temgc = new GregorianCalendar(timeZone);
            temgc.setTimeInMillis(MyApplication.notifitime);
            for (int i = 0; i < daynum.length; i++) {
                int daystr = Integer.parseInt(daynum[i].substring(8, 10));
                Integer.parseInt(daynum[i].substring(0, 4));
                int str1 = Integer.parseInt(daynum[i].substring(5, 7));
                if (str1 == temgc.get(GregorianCalendar.MONTH) + 1 && daystr == temgc.get(GregorianCalendar.DATE)) {
                    selwhich = i;
                    hasclick = true;
                }
            }
            MyApplication.notifitime = 0;
        }//通过日期和循环来找到需要显示的点击位置
        // Cell numbers are 1-based, and setdayrl reads daynum[which - 1]. Calling them in order
        // also keeps monthViews indexes equal to daynum indexes.
        setdayrl(day11_tv, 1);
        setdayrl(day12_tv, 2);
        setdayrl(day13_tv, 3);
        setdayrl(day14_tv, 4);
        setdayrl(day15_tv, 5);
        setdayrl(day16_tv, 6);
        setdayrl(day17_tv, 7);

        setdayrl(day21_tv, 8);
        setdayrl(day22_tv, 9);
        setdayrl(day23_tv, 10);
        setdayrl(day24_tv, 11);
        setdayrl(day25_tv, 12);
        setdayrl(day26_tv, 13);
        setdayrl(day27_tv, 14);

        setdayrl(day31_tv, 15);
        setdayrl(day32_tv, 16);
        setdayrl(day33_tv, 17);
        setdayrl(day34_tv, 18);
        setdayrl(day35_tv, 19);
        setdayrl(day36_tv, 20);
        setdayrl(day37_tv, 21);

        setdayrl(day41_tv, 22);
        setdayrl(day42_tv, 23);
        setdayrl(day43_tv, 24);
        setdayrl(day44_tv, 25);
        setdayrl(day45_tv, 26);
        setdayrl(day46_tv, 27);
        setdayrl(day47_tv, 28);
        // The number of rows follows the daynum length: 28 cells fill rows 1 to 4, 35 add row 5,
        // and 42 add row 6. Hidden rows also hide their week number and separator line.
        if (daynum.length > 28 && daynum.length <= 35) {
            setdayrl(day51_tv, 29);
            setdayrl(day52_tv, 30);
            setdayrl(day53_tv, 31);
            setdayrl(day54_tv, 32);
            setdayrl(day55_tv, 33);
            setdayrl(day56_tv, 34);
            setdayrl(day57_tv, 35);
            heng5_lin.setVisibility(View.VISIBLE);
            heng6_lin.setVisibility(View.GONE);
            weeknum5_tv.setVisibility(View.VISIBLE);
            weeknum6_tv.setVisibility(View.GONE);
            line5.setVisibility(View.VISIBLE);
            line6.setVisibility(View.GONE);
        } else if (daynum.length > 35) {
            setdayrl(day51_tv, 29);
            setdayrl(day52_tv, 30);
            setdayrl(day53_tv, 31);
            setdayrl(day54_tv, 32);
            setdayrl(day55_tv, 33);
            setdayrl(day56_tv, 34);
            setdayrl(day57_tv, 35);

            setdayrl(day61_tv, 36);
            setdayrl(day62_tv, 37);
            setdayrl(day63_tv, 38);
            setdayrl(day64_tv, 39);
            setdayrl(day65_tv, 40);
            setdayrl(day66_tv, 41);
            setdayrl(day67_tv, 42);
            heng5_lin.setVisibility(View.VISIBLE);
            heng6_lin.setVisibility(View.VISIBLE);
            weeknum5_tv.setVisibility(View.VISIBLE);
            weeknum6_tv.setVisibility(View.VISIBLE);
            line5.setVisibility(View.VISIBLE);
            line6.setVisibility(View.VISIBLE);
        } else {
            weeknum5_tv.setVisibility(View.GONE);
            weeknum6_tv.setVisibility(View.GONE);
            heng5_lin.setVisibility(View.GONE);
            heng6_lin.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
            line6.setVisibility(View.GONE);
        }
        // time follows selwhich after the setdayrl calls, because those calls can move selwhich to
        // today or to the 1st.
        time = daynum[selwhich];
    }

    /**
     * Fills daynum for the month given as a 1-based number: trailing days of the previous month,
     * then the whole month, then leading days of the next month. day is not used. The grid has
     * just enough full weeks for the leading days plus the month.
     */
    public void getCalendar(int year, int month, int day) {
        boolean isLeapYear = DateFormateHelper.isLeapYear(year);
        int daysOfMonth = DateFormateHelper.getDaysOfMonth(isLeapYear, month);//这里是当月一共有多少天

        // The month's first weekday as DateFormateHelper numbers it, compared against
        // firstdayofweek to count leading cells.
        int dayOfWeek = DateFormateHelper.getWeekdayOfMonth(year, month);
        int days = 0;
        // Example: firstdayofweek 3 and dayOfWeek 1 give 7 - 3 + 1 = 5 leading cells, while
        // firstdayofweek 1 and dayOfWeek 3 give 2.
        if (firstdayofweek <= dayOfWeek) {
            days = dayOfWeek - firstdayofweek;
        } else {
            days = 7 - firstdayofweek + dayOfWeek;
        }//本月第一天前面需要补上的上月天数

        int lastDay = DateFormateHelper.getDaysOfMonth(isLeapYear, month - 1);//算出了上一月的天数。
        // The first leading day number. Example: a 30-day previous month with 2 leading cells
        // starts at 29 and runs 29, 30.
        int m = lastDay - days + 1;
        int n = 1;

        // Example: 31 days plus 5 leading cells is 36, which needs 42 cells. 30 plus 2 is 32,
        // which needs 35. 28 plus 0 fits exactly in 28.
        if (daysOfMonth + days > 35) {
            daynum = new String[42];
        } else if (daysOfMonth + days > 28) {
            daynum = new String[35];
        } else {
            daynum = new String[28];
        }
        for (int i = 0; i < daynum.length; i++) {// 首先对整个daynum片面赋值的时候是上个月，然后是这个月的，再然后是下个月的，依次进行赋值
            if (i < days) {
                // January's leading cells belong to December of the previous year.
                if (month - 1 < 1) {
                    daynum[i] = (year - 1) + "-" + DateFormateHelper.changedate(12) + "-" + DateFormateHelper.changedate(m);
                } else {
                    daynum[i] = (year) + "-" + DateFormateHelper.changedate(month - 1) + "-" + DateFormateHelper.changedate(m);
                }
                m++;
            } else if (i < daysOfMonth + days) {
                // Cell i holds day i - days + 1 of the month, so the cell at index days is the
                // 1st.
                daynum[i] = (year) + "-" + DateFormateHelper.changedate(month) + "-" + DateFormateHelper.changedate((i - days + 1));

            } else {
                // December's trailing cells roll over into January of the next year, and n counts
                // up from 1.
                if (month + 1 > 12) {
                    daynum[i] = (year + 1) + "-" + DateFormateHelper.changedate(1) + "-" + DateFormateHelper.changedate(n);
                } else {
                    daynum[i] = (year) + "-" + DateFormateHelper.changedate(month + 1) + "-" + DateFormateHelper.changedate(n);
                }
                n++;
            }
        }
    }


    public String gettime() {
        return time;
    }

    /**
     * Sets up grid cell number which (1-based) from daynum[which - 1]. It shows the day number and
     * width, writes the row's week number, and sets today, selected and in-month states. It also
     * installs the click handler, then appends the cell to monthViews. It can move selwhich, so
     * initdata calls it before reading time.
     */
    private void setdayrl(final MonthPointView tv, final int which) {
        int date = Integer.parseInt(daynum[which - 1].substring(8, 10));
        int year = Integer.parseInt(daynum[which - 1].substring(0, 4));
        int month = Integer.parseInt(daynum[which - 1].substring(5, 7));
        tv.setday(date);
        tv.setdata(width);

        if (userDao.getShowweeknum() == 1) {
            // Only the first cell of each row writes the week number. which / 7 then gives the
            // row: cells 1, 8 and 36 give rows 0, 1 and 5.
            if (which % 7 == 1) {
                // Uses Calendar.getInstance with its default time zone and minimal-days setting,
                // and changes only the first day of the week to match the user.
                Calendar c = Calendar.getInstance();
                c.set(year, month - 1, date);
                switch (firstdayofweek) {
                    case 0:
                        c.setFirstDayOfWeek(Calendar.SUNDAY);
                        break;
                    case 1:
                        c.setFirstDayOfWeek(Calendar.MONDAY);
                        break;
                    case 2:
                        c.setFirstDayOfWeek(Calendar.TUESDAY);
                        break;
                    case 3:
                        c.setFirstDayOfWeek(Calendar.WEDNESDAY);
                        break;
                    case 4:
                        c.setFirstDayOfWeek(Calendar.THURSDAY);
                        break;
                    case 5:
                        c.setFirstDayOfWeek(Calendar.FRIDAY);
                        break;
                    case 6:
                        c.setFirstDayOfWeek(Calendar.SATURDAY);
                        break;
                }
                // The week of year for the row's first cell, under the first day of week chosen
                // above.
                int wn = c.get(Calendar.WEEK_OF_YEAR);
                switch (which / 7) {
                    case 0:
                        weeknum1_tv.setText(wn + "");
                        break;
                    case 1:
                        weeknum2_tv.setText(wn + "");
                        break;
                    case 2:
                        weeknum3_tv.setText("" + wn);
                        break;
                    case 3:
                        weeknum4_tv.setText("" + wn);
                        break;
                    case 4:
                        weeknum5_tv.setText("" + wn);
                        break;
                    case 5:
                        weeknum6_tv.setText("" + wn);
                        break;
                }
            }
        }

        // Marks today. On the current month with nothing clicked, today also becomes the
        // selection, though the highlight is applied only through hasclick or a click.
        if (year == nowgc.get(GregorianCalendar.YEAR) && month == nowgc.get(GregorianCalendar.MONTH) + 1
                && date == nowgc.get(GregorianCalendar.DATE)) {
            if (currentmontth && !hasclick) {//先判断是不是这个月，然后就直接让这一天显示今天
                selwhich = which - 1;
            }
            tv.setistoday(true);
        } else {
            tv.setistoday(false);
        }//这一块主要是判断这个日期是不是今天用圆圈进行标注
        // On any other month with nothing clicked, the 1st of the month is highlighted and
        // selected. The list shows its bucket once the adapter exists.
        if (!currentmontth && month == gc.get(GregorianCalendar.MONTH) + 1 && date == 1) {
            if (!hasclick) {
                tv.setisselected(true);
                selwhich = which - 1;
                if(infoadapter!=null){
                    eventDaos = meventlist.get(daynum[selwhich]);
                    infoadapter.setdata(eventDaos, userDao);
                }

            }
        }
        //当月中是不是有点击事件的某一天

        if (selwhich == (which - 1) && hasclick) {//给当天画上框，旁边提醒
            tv.setisselected(true);
            if(infoadapter!=null){
                eventDaos = meventlist.get(daynum[selwhich]);
                infoadapter.setdata(eventDaos, userDao);
            }

        }
        // Cells outside gc's month get the out-of-month look. shownextday is passed so the cell
        // knows whether it still counts as selectable.
        if (year == gc.get(GregorianCalendar.YEAR) && month == gc.get(GregorianCalendar.MONTH) + 1) {
            tv.setisthismonth(true, shownextday);
        } else tv.setisthismonth(false, shownextday);
        // Runs for every cell, so after the last call lastclick equals the final selwhich.
        lastclick = selwhich;
        // The view id equals the daynum index, which is what getlastclickrl and lastclick rely on.
        tv.setId(which - 1);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In-month cells always accept clicks, while neighbouring-month cells accept them
                // only when shownextday is on. Both paths clear the old highlight before the new
                // one is set.
                if (tv.getisthismonth()) {
                    hasclick = true;
                    MonthPointView lastrl = getlastclickrl();
                    if (null != lastrl) {
                        lastrl.setisselected(false);//取消之前选中的日期
                    }
                    tv.setisselected(true);
                    getdaydate(which - 1);//加载用户点击那一天的事件
                } else {
                    if (shownextday) {
                        hasclick = true;
                        MonthPointView lastrl = getlastclickrl();
                        if (null != lastrl) {
                            lastrl.setisselected(false);//取消之前选中的日期
                        }
                        tv.setisselected(true);
                        getdaydate(which - 1);//加载用户点击那一天的事件
                    }
                }
            }
        });
        monthViews.add(tv);
    }

    /**
     * Selects the cell whose date string equals time and shows its bucket if the adapter exists.
     * The cell highlights are not changed. If no cell matches, time is still stored but selwhich
     * stays as it was.
     */
    public void settodaytime(String time) {
        this.time = time;
        if(daynum!=null){
            for (int i = 0; i < daynum.length; i++) {
                if (time.equals(daynum[i])) {
                    selwhich = i;
                    if(infoadapter!=null){
                        eventDaos = meventlist.get(daynum[selwhich]);
                        infoadapter.setdata(eventDaos, userDao);
                    }

                    break;
                }
            }
        }

    }

    /**
     * Looks up the cell whose view id is lastclick. findViewById returns null when no view carries
     * that id. This needs the view built in onCreateView.
     */
    public MonthPointView getlastclickrl() {
        MonthPointView month_rl = view.findViewById(lastclick);
        return month_rl;
    }


    /**
     * Makes cell which the selection. It sorts that day's bucket, updates time and lastclick, and
     * pushes the list to the adapter. The sorted list is returned, or null for a day without
     * entries.
     */
    public ArrayList<EventDao> getdaydate(int which) {
        selwhich = which;
        eventDaos = meventlist.get(daynum[which]);
        if (eventDaos != null) {//点击的那一天的事件进行按照规则排序
            Collections.sort(eventDaos, comparator);
        }
        time = daynum[which];
        lastclick = which;
        selwhich = which;
        if(infoadapter!=null){
            infoadapter.setdata(eventDaos, userDao);
        }

        return eventDaos;
    }

    /**
     * Wraps a weekday index into 0 to 6. Example: firstdayofweek 5 with offset 3 gives 8, which
     * becomes weekstring[1].
     */
    private String getwhichtextset(int firstdayofweek, int offset) {
        int whichtext = 0;
        int index = firstdayofweek + offset;
        if (index > 6) {
            whichtext = index - 7;
        } else {
            whichtext = index;
        }
        return weekstring[whichtext];
    }

    /**
     * Header column k shows weekstring[(firstdayofweek + k - 1) mod 7], so the columns line up
     * with the leading-cell count in getCalendar.
     */
    private void setweektext(int firstdayofweek) {
        week1_tv.setText(weekstring[firstdayofweek]);
        week2_tv.setText(getwhichtextset(firstdayofweek, 1));
        week3_tv.setText(getwhichtextset(firstdayofweek, 2));
        week4_tv.setText(getwhichtextset(firstdayofweek, 3));
        week5_tv.setText(getwhichtextset(firstdayofweek, 4));
        week6_tv.setText(getwhichtextset(firstdayofweek, 5));
        week7_tv.setText(getwhichtextset(firstdayofweek, 6));
    }

    /**
     * Loads events when the page becomes visible, but only once its views exist. Earlier calls
     * just record visibility for onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isvisible = true;
            if (candraw) {
                refresh();
            }
        } else {
            isvisible = false;
        }
    }

    /**
     * Opens the tapped entry. Anniversaries and birthdays open their editors only when
     * MyApplication.isIAB is set, and otherwise a RemindGoldDialog is shown. Regular events are
     * passed whole to EventDetails. The size check skips taps beyond the current list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.mlistview:
                if (eventDaos.size() > position){
                    EventDao eventDao1 = eventDaos.get(position);
                    if (eventDao1.isIsbirthday()) {
                        if (eventDao1.isIsanniverary()) {
                            Intent intent = new Intent();
                            if (MyApplication.isIAB) {
                                intent.setClass(context, AnniverActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("anniverID", eventDaos.get(position).getEventID());
                                bundle.putInt("neworupdate", 1);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            } else {
                                new RemindGoldDialog(context,4).show();
                            }
                        } else {
                            Intent intent = new Intent();
                            if (MyApplication.isIAB) {
                                Bundle bundle = new Bundle();
                                bundle.putString("birthdayID", eventDao1.getBirthdayID());
                                bundle.putInt("neworupdate", 1);
                                intent.putExtras(bundle);
                                intent.setClass(context, BirthdayActivity.class);
                                context.startActivity(intent);
                            } else {
                                new RemindGoldDialog(context,3).show();
                            }
                        }
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(context, EventDetails.class);
                        bundle.putSerializable("eventdao", eventDao1);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
                break;

        }
    }

    /**
     * Long press builds the minimal record that LongClick needs for each kind of entry, with its
     * own mode number. It returns true so the press is consumed and no item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.mlistview:
                if (eventDaos.size()>position){
                    EventDao eventDao1 = eventDaos.get(position);
                    if (eventDao1.isIsbirthday()) {
                        if (eventDao1.isIsanniverary()) {
                            AnnivDao annivDao = new AnnivDao();
                            annivDao.setCircleID(eventDao1.geteCircleID());
                            annivDao.setDataID(eventDao1.getEventID());
                            annivDao.setNotify(eventDao1.getNotifyMembers());
                            annivDao.setTitle(eventDao1.getTitle());
                            longClick.showanniverlongclick(annivDao,6);

                        } else {
                            BirthdayDao birthdayDao = new BirthdayDao();
                            birthdayDao.setCircleID(circleid);
                            birthdayDao.setBirthdayID(eventDao1.getBirthdayID());
                            birthdayDao.setBirthdayNotify(eventDao1.getBirthdaynofify());
                            birthdayDao.setBirthdayName(eventDao1.getBirthdayname());
                            longClick.showlongclick(null, null, null, null, birthdayDao, 5);
                        }
                    } else {
                        longClick.showlongclick(eventDao1, null, null, null, null, 1);
                    }
                }
                break;
        }
        return true;
    }
    /**
     * Starts a background load unless one is already pending. The guard is released in
     * onPostExecute. A previous task is cancelled before the new one starts on the shared thread
     * pool.
     */
    @Override
    public void refresh() {
        if (!isgetdata){
            isgetdata = true;
            if(signintask!=null){
                signintask.cancel(true);
            }
            signintask =new MyTask();
            signintask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
        }
    }

    /**
     * Releases the database helper opened in onCreate and stops any pending load.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db!=null){
            db.disponse();
        }
        if(signintask!=null){
            signintask.cancel(true);
        }
    }

    /**
     * Runs getevent off the main thread and applies the result on it. The background thread swaps
     * in a new meventlist, and the main thread then reads it and sets eventDaos.
     */
    private class MyTask extends AsyncTask<String,Integer,String>{

        @Override
        protected String doInBackground(String... strings) {
            getevent();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Re-reads and sorts the selected day's bucket, because selwhich may have changed
            // while the task ran.
            eventDaos = meventlist.get(daynum[selwhich]);
            if (eventDaos != null) {//点击的那一天的事件进行按照规则排序
                Collections.sort(eventDaos, comparator);
            }

            // A new adapter is created on every load, replacing the earlier one. setdayrl and
            // getdaydate then update it through setdata.
            infoadapter = new EventInfoadapter(context, eventDaos, userDaos, true, userDao, timeZone);
            mlistview.setAdapter(infoadapter);

            mlistview.setDivider(null);
            if (monthViews != null && !monthViews.isEmpty()) {
                for (int j = 0; j < monthViews.size(); j++) {
                    // Index j is both the cell and its date, because monthViews was filled in
                    // daynum order.
                    ArrayList<EventDao> eventDaos = meventlist.get(daynum[j]);
                    ArrayList<EventDao> notbirthdayevent = new ArrayList<>();
                    // Flags are cleared first, so a day whose entries disappeared loses its
                    // markers.
                    monthViews.get(j).hasbirthday(false);
                    monthViews.get(j).hasaniverday(false);
                    if (eventDaos != null && !eventDaos.isEmpty()) {
                        for (int k = 0; k < eventDaos.size(); k++) {
                            if (eventDaos.get(k).isIsanniverary()) {
                                monthViews.get(j).hasaniverday(true);
                                break;
                            }
                        }
                        // Birthdays that are not anniversaries set the birthday marker. Entries
                        // not flagged as birthdays are passed to hasevent for the event dots.
                        // Anniversaries carry the birthday flag, so they are never counted as
                        // events.
                        for (int k = 0; k < eventDaos.size(); k++) {
                            if (eventDaos.get(k).isIsbirthday() && !eventDaos.get(k).isIsanniverary()) {
                                monthViews.get(j).hasbirthday(true);
                            } else if(!eventDaos.get(k).isIsbirthday()){
                                notbirthdayevent.add(eventDaos.get(k));
                            }
                        }
                        monthViews.get(j).hasevent(notbirthdayevent);
                    } else {
                        monthViews.get(j).hasevent(null);
                    }
                }
                // Lets the next refresh start a new load. This runs only when monthViews holds
                // cells.
                isgetdata = false;
            }
        }


    }
}
