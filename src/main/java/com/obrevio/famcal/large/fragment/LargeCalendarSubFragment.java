/*
 * Shows one month page of a large-screen family calendar. The page builds a grid of 28, 35 or 42
 * "yyyy-MM-dd" day strings for the month that lies position-6000 months from the current date,
 * binds each grid cell to a LargeMonthView and loads that range's events on a background task.
 * Setup runs in a fixed order: onCreate reads the arguments and preferences, then onCreateView
 * finds the views, initdata1 loads the user and computes the grid (daynum, mDayNumberList, the
 * mGroup rows), and initdata styles the headers and binds every cell. refresh starts MyTask. Its
 * background step, getevent, fills the per-day map meventlist and the per-row maps mAllData1..6.
 * Its main-thread step draws row bars or per-cell lists. A tap on a cell opens that day's event
 * list, or a new-event screen when the day is empty. changefirstday and setchangeconfigurewidth
 * redo the grid or the layout after settings or screen size change.
 */
package com.obrevio.famcal.large.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.CalendarShowEventList;
import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.EventDetails;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.EventDataColorHelper;
import com.obrevio.famcal.helper.EventDataHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.view.LargeMonthView;
import com.beesoft.famcal.huawei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The fragment keeps all grid state in fields, so the methods must run in the order described
 * above: daynum, userDao, gc and firstdayofweek have to be set before initdata, setdayrel or
 * getevent read them.
 */
public class LargeCalendarSubFragment extends Fragment {
    private Activity context;
    private View view;
    /**
     * Weekday labels from resources, indexed 0..6; header column c shows entry (firstdayofweek +
     * c) mod 7.
     */
    private String[] weekstring;
    /**
     * Grid cells in row-major order, index 0 being the top-left cell. Each entry is "yyyy-MM-dd",
     * and code everywhere parses substrings 0-4 (year), 5-7 (month) and 8-10 (day). The length is
     * always 28, 35 or 42 and sets the number of visible rows.
     */
    private String[] daynum;
    private int textsize11;
    private int textsize12;
    /**
     * True when the displayed month and year equal nowgc's; then today's cell becomes the default
     * selection instead of the 1st.
     */
    private boolean currentmontth;
    /**
     * Current date moved by position-6000 months; only its YEAR and MONTH are read afterwards, so
     * its day-of-month does not matter.
     */
    private GregorianCalendar gc;
    private LinearLayout showweeknum_lin;
    private FrameLayout lin1;
    private FrameLayout lin2;
    private FrameLayout lin3;
    private FrameLayout lin4;
    private FrameLayout lin5;
    private FrameLayout lin6;
    private RelativeLayout rl1;
    private RelativeLayout rl2;
    private RelativeLayout rl3;
    private RelativeLayout rl4;
    private RelativeLayout rl5;
    private RelativeLayout rl6;
    /**
     * Cells are named by row digit then column digit; setdayrel numbers them 1..42 row by row, so
     * day11_rl is cell 1 and day67_rl is cell 42.
     */
    private LargeMonthView day11_rl;
    private LargeMonthView day12_rl;
    private LargeMonthView day13_rl;
    private LargeMonthView day14_rl;
    private LargeMonthView day15_rl;
    private LargeMonthView day16_rl;
    private LargeMonthView day17_rl;
    private LargeMonthView day21_rl;
    private LargeMonthView day22_rl;
    private LargeMonthView day23_rl;
    private LargeMonthView day24_rl;
    private LargeMonthView day25_rl;
    private LargeMonthView day26_rl;
    private LargeMonthView day27_rl;
    private LargeMonthView day31_rl;
    private LargeMonthView day32_rl;
    private LargeMonthView day33_rl;
    private LargeMonthView day34_rl;
    private LargeMonthView day35_rl;
    private LargeMonthView day36_rl;
    private LargeMonthView day37_rl;
    private LargeMonthView day41_rl;
    private LargeMonthView day42_rl;
    private LargeMonthView day43_rl;
    private LargeMonthView day44_rl;
    private LargeMonthView day45_rl;
    private LargeMonthView day46_rl;
    private LargeMonthView day47_rl;
    private TextView weeknum1_tv;
    private TextView weeknum2_tv;
    private TextView weeknum3_tv;
    private TextView weeknum4_tv;
    private TextView weeknum5_tv;
    private TextView weeknum6_tv;
    private TextView week1_tv;
    private TextView week2_tv;
    private TextView week3_tv;
    private TextView week4_tv;
    private TextView week5_tv;
    private TextView week6_tv;
    private TextView week7_tv;
    private LargeMonthView day51_rl;
    private LargeMonthView day52_rl;
    private LargeMonthView day53_rl;
    private LargeMonthView day54_rl;
    private LargeMonthView day55_rl;
    private LargeMonthView day56_rl;
    private LargeMonthView day57_rl;
    private LargeMonthView day61_rl;
    private LargeMonthView day62_rl;
    private LargeMonthView day63_rl;
    private LargeMonthView day64_rl;
    private LargeMonthView day65_rl;
    private LargeMonthView day66_rl;
    private LargeMonthView day67_rl;
    private String userid;
    private String circleid;
    private int dip1;
    private TimeZone timeZone;
    private boolean shownextday;
    private int width;
    private int height;
    private boolean isshowtext;
    /**
     * 0..6 value from the user record. It picks the first header label, the weekend columns and
     * the Calendar first-day used for week numbers (0 maps to Calendar.SUNDAY).
     */
    private int firstdayofweek;
    /**
     * Set when a notification time was pending at bind time, so that onPostExecute opens the
     * matched day's list once data exists.
     */
    private boolean needintent;
    private int dipweeknum;
    /**
     * Once true, cell highlighting follows selwhich instead of defaulting to today or to the 1st
     * of the month.
     */
    private boolean hasclick;
    /**
     * Grid index of the highlighted cell; cells use their grid index as view id, so getlastclickrl
     * can find the cell by this value.
     */
    private int lastclick;
    private GregorianCalendar nowgc;
    private  String time;
    /**
     * Sorted events of the selected day, taken from meventlist; null when that day has no entry.
     */
    private  ArrayList<EventDao> eventDaos;
    /**
     * Guard that lets only one load run at a time; refresh sets it and onPostExecute clears it.
     */
    private  boolean isgetdata;
    private EventDataHelper mEventDataHelper;
    private  String starttime;
    private  String endtime;
    private UserDao userDao;
    private ArrayList<UserDao> userDaos=new ArrayList<>();
    /**
     * Per-row maps from day string to events, built by getweekdata on the background thread and
     * drawn by drawweekview.
     */
    private TreeMap<String, ArrayList<EventDao>> mAllData1;
    private TreeMap<String, ArrayList<EventDao>> mAllData2;
    private TreeMap<String, ArrayList<EventDao>> mAllData3;
    private TreeMap<String, ArrayList<EventDao>> mAllData4;
    private TreeMap<String, ArrayList<EventDao>> mAllData5;
    private TreeMap<String, ArrayList<EventDao>> mAllData6;
    private String allemails;
    private String showothercolors;
    private CircleDBHelper db;
    private SPHelper spHelper;
    /**
     * Day string to every event stored for that day, filled by getevent; it feeds cell taps and
     * the birthday and event flags on each cell.
     */
    private TreeMap<String, ArrayList<EventDao>> meventlist=new TreeMap<>();
    /**
     * Day map built by the latest getevent run; onPostExecute publishes it as meventlist.
     */
    private TreeMap<String, ArrayList<EventDao>> loadedeventlist;
    /**
     * Formatted dates of the seven cells in each row. mGroup5 stays empty for a 28-cell grid and
     * mGroup6 for anything under 42 cells.
     */
    private ArrayList<String> mGroup1 = new ArrayList<String>();
    private ArrayList<String> mGroup2 = new ArrayList<String>();
    private ArrayList<String> mGroup3 = new ArrayList<String>();
    private ArrayList<String> mGroup4= new ArrayList<String>();
    private ArrayList<String> mGroup5 = new ArrayList<String>();
    private ArrayList<String> mGroup6 = new ArrayList<String>();
    /**
     * Scratch maps handed to EventDataHelper.getDataView for each row; they are cleared before
     * each rebuild.
     */
    private HashMap<String,ArrayList<Integer> > mG1=new HashMap<>();
    private HashMap<String,ArrayList<Integer> > mG2=new HashMap<>();
    private HashMap<String,ArrayList<Integer> > mG3=new HashMap<>();
    private HashMap<String,ArrayList<Integer> > mG4=new HashMap<>();
    private HashMap<String,ArrayList<Integer> > mG5=new HashMap<>();
    private HashMap<String,ArrayList<Integer> > mG6=new HashMap<>();
    /**
     * Midnight calendars in timeZone, one per grid cell, in the same order as daynum.
     */
    private ArrayList<GregorianCalendar> mDayNumberList = new ArrayList<>();
    /**
     * Last grid index that belongs to the displayed month; it bounds the last row when events are
     * loaded and drawn. shownextday widens it to the last cell.
     */
    private int endosition;
    /**
     * First grid index that belongs to the displayed month; it bounds the first row. shownextday
     * widens it to 0.
     */
    private int stratposition;
    /**
     * Index into daynum of the selected cell.
     */
    private int selwhich;
    /**
     * Formats mDayNumberList entries so they match daynum keys; its time zone is set in
     * initdata1 and changefirstday.
     */
    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    private Typeface typeface;
    /**
     * Becomes true only after onCreateView has bound the cells, so a visibility change before that
     * does not start a load.
     */
    private boolean candraw=false;
    /**
     * Pager index: 6000 shows nowgc's month, 6001 the next month and 5999 the previous one.
     */
    private int position;
    private String showwhouserid;
    /**
     * Cells in the order setdayrel bound them, so entry i corresponds to daynum[i].
     */
    private ArrayList<LargeMonthView> monthViews;
    private boolean isvisible=false;
    /**
     * Latest loading task; it is cancelled before a replacement is started and in onDestroy.
     */
    private MyTask signintask;
    /**
     * Packs the space-separated user-id filter and the pager position into the arguments; onCreate
     * and initdata1 read them back.
     */
    public static LargeCalendarSubFragment getInstance(String who,int position) {
        LargeCalendarSubFragment sf = new LargeCalendarSubFragment();
        Bundle args = new Bundle();
        args.putString("showuserid", who);
        args.putInt("position", position);
        sf.setArguments(args);
        return sf;

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Opens the database helper here; onDestroy releases it. DisplayTextSize 2 selects the
        // larger sizes 13/14, any other value selects 11/12.
        super.onCreate(savedInstanceState);
        context=getActivity();
        Bundle args = getArguments();
        position=args.getInt("position");
        showwhouserid=args.getString("showuserid","");
        db=new CircleDBHelper(context);
        Log.v("mtest","position"+position);
        spHelper= SPHelper.getInstance(context);
        timeZone=spHelper.getTimeZone();
        shownextday=spHelper.isShownextday();
        if (MyApplication.DisplayTextSize == 2) {
            textsize11 = 13;
            textsize12 = 14;
        } else {
            textsize11 = 11;
            textsize12 = 12;
        }
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initviews must run first, and initdata1 must fill daynum, userDao and gc before initdata
        // binds cells from them.
        view=LayoutInflater.from(context).inflate(R.layout.largesetcalview,null);
        initviews(view);
        initdata1();
        initdata();
        // Set only after all cells are bound, because a load that finishes earlier would find no
        // cells to fill.
        candraw=true;
        // The pager may have reported this page visible before the view existed, so the load
        // starts here in that case.
        if (isvisible) {
            refresh();
        }

        return view;
    }

    /**
     * Looks up and caches every header, row, week-number and cell view; it does no data work.
     */
    private void initviews(View view) {
        showweeknum_lin=(LinearLayout)view.findViewById(R.id.showweeknum_lin);
        weekstring=context.getResources().getStringArray(R.array.weekstring);
        week1_tv=(TextView)view.findViewById(R.id.week1_tv);
        week2_tv=(TextView)view.findViewById(R.id.week2_tv);
        week3_tv=(TextView)view.findViewById(R.id.week3_tv);
        week4_tv=(TextView)view.findViewById(R.id.week4_tv);
        week5_tv=(TextView)view.findViewById(R.id.week5_tv);
        week6_tv=(TextView)view.findViewById(R.id.week6_tv);
        week7_tv=(TextView)view.findViewById(R.id.week7_tv);

        lin1=(FrameLayout)view.findViewById(R.id.heng1_fl);
        lin2=(FrameLayout)view.findViewById(R.id.heng2_fl);
        lin3=(FrameLayout)view.findViewById(R.id.heng3_fl);
        lin4=(FrameLayout)view.findViewById(R.id.heng4_fl);
        lin5=(FrameLayout)view.findViewById(R.id.heng5_fl);
        lin6=(FrameLayout)view.findViewById(R.id.heng6_fl);
        weeknum1_tv=(TextView)view.findViewById(R.id.weeknum1_tv);
        weeknum2_tv=(TextView)view.findViewById(R.id.weeknum2_tv);
        weeknum3_tv=(TextView)view.findViewById(R.id.weeknum3_tv);
        weeknum4_tv=(TextView)view.findViewById(R.id.weeknum4_tv);
        weeknum5_tv=(TextView)view.findViewById(R.id.weeknum5_tv);
        weeknum6_tv=(TextView)view.findViewById(R.id.weeknum6_tv);
        day11_rl=(LargeMonthView)view.findViewById(R.id.heng11_lin);
        day12_rl=(LargeMonthView)view.findViewById(R.id.heng12_lin);
        day13_rl=(LargeMonthView)view.findViewById(R.id.heng13_lin);
        day14_rl=(LargeMonthView)view.findViewById(R.id.heng14_lin);
        day15_rl=(LargeMonthView)view.findViewById(R.id.heng15_lin);
        day16_rl=(LargeMonthView)view.findViewById(R.id.heng16_lin);
        day17_rl=(LargeMonthView)view.findViewById(R.id.heng17_lin);
        day21_rl=(LargeMonthView)view.findViewById(R.id.heng21_lin);
        day22_rl=(LargeMonthView)view.findViewById(R.id.heng22_lin);
        day23_rl=(LargeMonthView)view.findViewById(R.id.heng23_lin);
        day24_rl=(LargeMonthView)view.findViewById(R.id.heng24_lin);
        day25_rl=(LargeMonthView)view.findViewById(R.id.heng25_lin);
        day26_rl=(LargeMonthView)view.findViewById(R.id.heng26_lin);
        day27_rl=(LargeMonthView)view.findViewById(R.id.heng27_lin);
        day31_rl=(LargeMonthView)view.findViewById(R.id.heng31_lin);
        day32_rl=(LargeMonthView)view.findViewById(R.id.heng32_lin);
        day33_rl=(LargeMonthView)view.findViewById(R.id.heng33_lin);
        day34_rl=(LargeMonthView)view.findViewById(R.id.heng34_lin);
        day35_rl=(LargeMonthView)view.findViewById(R.id.heng35_lin);
        day36_rl=(LargeMonthView)view.findViewById(R.id.heng36_lin);
        day37_rl=(LargeMonthView)view.findViewById(R.id.heng37_lin);
        day41_rl=(LargeMonthView)view.findViewById(R.id.heng41_lin);
        day42_rl=(LargeMonthView)view.findViewById(R.id.heng42_lin);
        day43_rl=(LargeMonthView)view.findViewById(R.id.heng43_lin);
        day44_rl=(LargeMonthView)view.findViewById(R.id.heng44_lin);
        day45_rl=(LargeMonthView)view.findViewById(R.id.heng45_lin);
        day46_rl=(LargeMonthView)view.findViewById(R.id.heng46_lin);
        day47_rl=(LargeMonthView)view.findViewById(R.id.heng47_lin);
        day51_rl=(LargeMonthView)view.findViewById(R.id.heng51_lin);
        day52_rl=(LargeMonthView)view.findViewById(R.id.heng52_lin);
        day53_rl=(LargeMonthView)view.findViewById(R.id.heng53_lin);
        day54_rl=(LargeMonthView)view.findViewById(R.id.heng54_lin);
        day55_rl=(LargeMonthView)view.findViewById(R.id.heng55_lin);
        day56_rl=(LargeMonthView)view.findViewById(R.id.heng56_lin);
        day57_rl=(LargeMonthView)view.findViewById(R.id.heng57_lin);
        day61_rl=(LargeMonthView)view.findViewById(R.id.heng61_lin);
        day62_rl=(LargeMonthView)view.findViewById(R.id.heng62_lin);
        day63_rl=(LargeMonthView)view.findViewById(R.id.heng63_lin);
        day64_rl=(LargeMonthView)view.findViewById(R.id.heng64_lin);
        day65_rl=(LargeMonthView)view.findViewById(R.id.heng65_lin);
        day66_rl=(LargeMonthView)view.findViewById(R.id.heng66_lin);
        day67_rl=(LargeMonthView)view.findViewById(R.id.heng67_lin);

        rl1=(RelativeLayout)view.findViewById(R.id.heng1_rl);
        rl2=(RelativeLayout)view.findViewById(R.id.heng2_rl);
        rl3=(RelativeLayout)view.findViewById(R.id.heng3_rl);
        rl4=(RelativeLayout)view.findViewById(R.id.heng4_rl);
        rl5=(RelativeLayout)view.findViewById(R.id.heng5_rl);
        rl6=(RelativeLayout)view.findViewById(R.id.heng6_rl);

    }


    /**
     * Styles the header and binds every cell through setdayrel. It needs daynum, userDao, gc and
     * firstdayofweek already set, and it replaces monthViews with a fresh list each time.
     */
    private void initdata() {
        setlinecolor(view);
        // Clones the shared date so this page never moves MyApplication.nowgc.
        if (MyApplication.nowgc == null) {
            nowgc = new GregorianCalendar(timeZone);
        } else {
            nowgc = (GregorianCalendar) MyApplication.nowgc.clone();
        }
        if (userDao.isIsmonthtext()){
            isshowtext=true;
        }else{
            isshowtext=false;
        }
        // Width buckets set the global paddaxiao: 1280 or less gives 1, up to 1920 gives 2, wider
        // gives 3; for example 1600 gives 2.
        Display display = context.getWindow().getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        if (width <= 1280) {
            MyApplication.paddaxiao = 1;
        } else if (width <= 1920) {
            MyApplication.paddaxiao = 2;
        } else {
            MyApplication.paddaxiao = 3;
        }
        // When the display is landscape or square, 300dp is taken off the width before the cells
        // are sized from it.
        if (display.getHeight() <= display.getWidth()) {
            width -= DateFormateHelper.dip2px(context, 300);
        }
        // The week-number column takes dipweeknum (20dp, from initdata1) out of the width that the
        // seven columns share.
        if(userDao.getShowweeknum()==1){
            width-=dipweeknum;
            showweeknum_lin.setVisibility(View.VISIBLE);
        }else{
            showweeknum_lin.setVisibility(View.GONE);
        }
        height = display.getHeight();
        if (gc.get(Calendar.MONTH) == nowgc.get(Calendar.MONTH)&&gc.get(Calendar.YEAR)==nowgc.get(Calendar.YEAR)) {
            currentmontth = true;
        } else {
            currentmontth = false;
        }
        int weekendcolor=context.getResources().getColor(R.color.weekenddaycolor);
        int normalcolor=context.getResources().getColor(R.color.circle_gray);
        monthViews=new ArrayList<>();
        week1_tv.setTextColor(normalcolor);
        week2_tv.setTextColor(normalcolor);
        week3_tv.setTextColor(normalcolor);
        week4_tv.setTextColor(normalcolor);
        week5_tv.setTextColor(normalcolor);
        week6_tv.setTextColor(normalcolor);
        week7_tv.setTextColor(normalcolor);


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
        // The two coloured columns are always the ones showing weekstring[0] and weekstring[6];
        // for firstdayofweek 2 those are columns 5 and 6, since (2+4) mod 7 = 6 and (2+5) mod 7 =
        // 0.
        switch (firstdayofweek) {
            case 0:
                week1_tv.setTextColor(weekendcolor);
                week7_tv.setTextColor(weekendcolor);
                break;
            case 1:
                week6_tv.setTextColor(weekendcolor);
                week7_tv.setTextColor(weekendcolor);
                break;
            case 2:
                week5_tv.setTextColor(weekendcolor);
                week6_tv.setTextColor(weekendcolor);
                break;
            case 3:
                week4_tv.setTextColor(weekendcolor);
                week5_tv.setTextColor(weekendcolor);
                break;
            case 4:
                week3_tv.setTextColor(weekendcolor);
                week4_tv.setTextColor(weekendcolor);
                break;
            case 5:
                week2_tv.setTextColor(weekendcolor);
                week3_tv.setTextColor(weekendcolor);
                break;
            case 6:
                week1_tv.setTextColor(weekendcolor);
                week2_tv.setTextColor(weekendcolor);
                break;
        }





        // A pending notification time selects the grid cell with the same month and day, compared
        // in timeZone; if several cells match, the last one wins. The value is reset to 0 so it is
        // handled once.
        if(MyApplication.notifitime!=0){
            needintent=true;
            GregorianCalendar notificationgc=new GregorianCalendar(timeZone);
            notificationgc.setTimeInMillis(MyApplication.notifitime);
            for (int i = 0; i < daynum.length; i++) {
                int day = Integer.parseInt(daynum[i].substring(8, 10));
                int year = Integer.parseInt(daynum[i].substring(0, 4));
                int month = Integer.parseInt(daynum[i].substring(5, 7));
                if (month == notificationgc.get(Calendar.MONTH)+1 && day == notificationgc.get(Calendar.DATE)) {
                    selwhich = i;
                    hasclick = true;
                }
            }
            MyApplication.notifitime=0;
        }

        // Rows 1-4 are always bound; rows 5 and 6, with their week numbers, are bound or hidden
        // according to the grid length.
        setdayrel(day11_rl, 1);
        setdayrel(day12_rl, 2);
        setdayrel(day13_rl, 3);
        setdayrel(day14_rl, 4);
        setdayrel(day15_rl, 5);
        setdayrel(day16_rl, 6);
        setdayrel(day17_rl, 7);
        setdayrel(day21_rl, 8);
        setdayrel(day22_rl, 9);
        setdayrel(day23_rl, 10);
        setdayrel(day24_rl, 11);
        setdayrel(day25_rl, 12);
        setdayrel(day26_rl, 13);
        setdayrel(day27_rl, 14);
        setdayrel(day31_rl, 15);
        setdayrel(day32_rl, 16);
        setdayrel(day33_rl, 17);
        setdayrel(day34_rl, 18);
        setdayrel(day35_rl, 19);
        setdayrel(day36_rl, 20);
        setdayrel(day37_rl, 21);
        setdayrel(day41_rl, 22);
        setdayrel(day42_rl, 23);
        setdayrel(day43_rl, 24);
        setdayrel(day44_rl, 25);
        setdayrel(day45_rl, 26);
        setdayrel(day46_rl, 27);
        setdayrel(day47_rl, 28);



        // A 35-cell grid shows five rows and hides row six; a 42-cell grid shows both extra rows.
        if (daynum.length > 28 && daynum.length <= 35) {
            setdayrel(day51_rl, 29);
            setdayrel(day52_rl, 30);
            setdayrel(day53_rl, 31);
            setdayrel(day54_rl, 32);
            setdayrel(day55_rl, 33);
            setdayrel(day56_rl, 34);
            setdayrel(day57_rl, 35);

            rl5.setVisibility(View.VISIBLE);
            rl6.setVisibility(View.GONE);
            weeknum5_tv.setVisibility(View.VISIBLE);
            weeknum6_tv.setVisibility(View.GONE);

        } else if (daynum.length > 35) {
            setdayrel(day51_rl, 29);
            setdayrel(day52_rl, 30);
            setdayrel(day53_rl, 31);
            setdayrel(day54_rl, 32);
            setdayrel(day55_rl, 33);
            setdayrel(day56_rl, 34);
            setdayrel(day57_rl, 35);
            setdayrel(day61_rl, 36);
            setdayrel(day62_rl, 37);
            setdayrel(day63_rl, 38);
            setdayrel(day64_rl, 39);
            setdayrel(day65_rl, 40);
            setdayrel(day66_rl, 41);
            setdayrel(day67_rl, 42);

            rl5.setVisibility(View.VISIBLE);
            rl6.setVisibility(View.VISIBLE);
            weeknum5_tv.setVisibility(View.VISIBLE);
            weeknum6_tv.setVisibility(View.VISIBLE);
        } else {
            weeknum5_tv.setVisibility(View.GONE);
            weeknum6_tv.setVisibility(View.GONE);
            rl5.setVisibility(View.GONE);
            rl6.setVisibility(View.GONE);
        }
        // Initial selected date, returned by gettime and used as the default date for a new event.
        time=daynum[selwhich];
    }

    /**
     * Wraps the label index past the end of the week, for example firstdayofweek 5 with whichone 3
     * gives 8, which becomes index 1.
     */
    private String getwhichtextset(int firstdayofweek,int whichone){
        int which=0;
        int noAddDay = firstdayofweek+whichone;
        if (noAddDay <= 6) {
            which = noAddDay;
        } else {
            which = noAddDay - 7;
        }

        String which_text = weekstring[which];
        return which_text;
    }


    /**
     * which is the 1-based cell number and reads daynum[which-1]. Each cell is sized width/7 by
     * height/12 and gets the row count daynum.length/7, which is 4, 5 or 6.
     */
    public void setdayrel(LargeMonthView day_rl, final int which) {
        int day = Integer.parseInt(daynum[which - 1].substring(8, 10));
        int year = Integer.parseInt(daynum[which - 1].substring(0, 4));
        int month = Integer.parseInt(daynum[which - 1].substring(5, 7));
        Log.v("mtest", "ttttte"+day+"  "+month+"    "+year);
        day_rl.setday(day, month, year, firstdayofweek, which, userDao.getShowweeknum());
        day_rl.setisselected(false);
        day_rl.setdata(width / 7, height / 12, dip1 * 3,typeface);
        day_rl.setlinecount(daynum.length / 7);
        // Only the first cell of each row (which 1, 8, 15, ...) computes a week number; which/7
        // then gives the row, for example 8/7 = 1 fills weeknum2_tv.
        if(userDao.getShowweeknum()==1&&which%7==1) {
            Calendar c = Calendar.getInstance();
            //Calendar month begins with 0
            c.set(year, month - 1, day);
            // Maps 0..6 to the Calendar constants 1..7 (SUNDAY..SATURDAY) so WEEK_OF_YEAR follows
            // the user's first day; the minimal days in the first week still come from the default
            // locale.
            switch (firstdayofweek) {
                case 0:
                    c.setFirstDayOfWeek(1);
                    break;
                case 1:
                    c.setFirstDayOfWeek(2);
                    break;
                case 2:
                    c.setFirstDayOfWeek(3);
                    break;
                case 3:
                    c.setFirstDayOfWeek(4);
                    break;
                case 4:
                    c.setFirstDayOfWeek(5);
                    break;
                case 5:
                    c.setFirstDayOfWeek(6);
                    break;
                case 6:
                    c.setFirstDayOfWeek(7);
                    break;
            }
            int weeknum = c.get(Calendar.WEEK_OF_YEAR);
            switch (which / 7) {
                case 0:
                    weeknum1_tv.setText(weeknum+"");
                    break;
                case 1:
                    weeknum2_tv.setText(weeknum+"");
                    break;
                case 2:
                    weeknum3_tv.setText(weeknum+"");
                    break;
                case 3:
                    weeknum4_tv.setText(weeknum+"");
                    break;
                case 4:
                    weeknum5_tv.setText(weeknum+"");
                    break;
                case 5:
                    weeknum6_tv.setText(weeknum+"");
                    break;
            }
        }

        // Today's cell is always marked. In the current month it also becomes the selection,
        // unless a cell was already clicked.
        if (year == nowgc.get(Calendar.YEAR) && month == nowgc.get(Calendar.MONTH) + 1 && day == nowgc.get(Calendar.DATE)) {
            if (currentmontth&&!hasclick) {
                selwhich = which-1;
            }
            day_rl.setistoday(true);
        } else {
            day_rl.setistoday(false);
        }
        // In other months the 1st of the displayed month is selected by default; leading days from
        // the previous month are excluded by the month check.
        if (!currentmontth && month == gc.get(Calendar.MONTH) + 1 && day == 1&&!hasclick) {
            day_rl.setisselected(true);
            selwhich=which-1;

        }

        // After a click or a matched notification, only the cell at selwhich is highlighted.
        if (selwhich == which-1&&hasclick) {

            day_rl.setisselected(true);
        }
        // Updated for every cell, so after the last cell it holds the final selection.
        lastclick = selwhich;
        if (year == gc.get(Calendar.YEAR) && month == gc.get(Calendar.MONTH) + 1) {
            day_rl.setisthismonth(true, shownextday);
        } else {
            day_rl.setisthismonth(false, shownextday);
        }

        // The grid index doubles as the view id that getlastclickrl looks up.
        day_rl.setId(which - 1);
        day_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasclick=true;
                LargeMonthView lastday_rl=getlastclickrl();
                if (lastday_rl != null) {
                    lastday_rl.setisselected(false);
                }
                day_rl.setisselected(true);
                getdaydate(which - 1);
                setlistview();
            }
        });
        // Appended in binding order, which keeps monthViews aligned with daynum.
        monthViews.add(day_rl);
    }
    /**
     * Finds the cell by the id set in setdayrel; the result can be null when no view carries that
     * id.
     */
    public LargeMonthView getlastclickrl() {
        LargeMonthView day_rl = (LargeMonthView) view.findViewById(lastclick);
        return day_rl;
    }
    /**
     * Sets the selection and returns the day's events sorted in place with
     * LargeTodayFragment.comparator, or null when the day has none. The sort also reorders the
     * list stored in meventlist.
     */
    public ArrayList<EventDao> getdaydate(int which) {
        selwhich=which;
        eventDaos = meventlist.get(daynum[which]);
        if (eventDaos != null) {
            Collections.sort(eventDaos, LargeTodayFragment.comparator);
        }
        time=daynum[which];
        lastclick = which;
        selwhich = which;
        return eventDaos;
    }
    /**
     * A day with events opens CalendarShowEventList with the date and user filter. An empty day
     * opens CircleEvent with neworupdate 0, allday 0 and request code 1.
     */
    public void setlistview() {
        if (eventDaos != null && eventDaos.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(context, CalendarShowEventList.class);
            Bundle bundle = new Bundle();
            bundle.putString("date", daynum[selwhich]);
            bundle.putString("showwhouserid",showwhouserid);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // The new-event calendar takes its year, month and day from the selected date and
            // keeps the current time of day; it keeps the current date entirely when gettime is
            // still null.
            GregorianCalendar calendar = new GregorianCalendar(timeZone);
            String selectdate = gettime();
            if (selectdate != null) {
                calendar.set(Calendar.YEAR, Integer.parseInt(selectdate.substring(0, 4)));
                calendar.set(Calendar.MONTH, Integer.parseInt(selectdate.substring(5, 7)) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(selectdate.substring(8, 10)));
            }
            Intent intent = new Intent();
            intent.setClass(context, CircleEvent.class);
            Bundle bundle = new Bundle();
            bundle.putInt("neworupdate", 0);
            bundle.putInt("allday", 0);
            bundle.putSerializable("calendar", calendar);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }

    }

    /**
     * Column 1 reads weekstring directly because the offset there is zero; the other columns wrap
     * through getwhichtextset.
     */
    private void setweektext(int firstdayofweek) {
        week1_tv.setText(weekstring[firstdayofweek]);
        week2_tv.setText(getwhichtextset(firstdayofweek,1));
        week3_tv.setText(getwhichtextset(firstdayofweek,2));
        week4_tv.setText(getwhichtextset(firstdayofweek,3));
        week5_tv.setText(getwhichtextset(firstdayofweek,4));
        week6_tv.setText(getwhichtextset(firstdayofweek,5));
        week7_tv.setText(getwhichtextset(firstdayofweek,6));
    }

    /**
     * Colours the grid lines by theme 0..3; any other theme value leaves linecolor at 0, which is
     * a fully transparent colour.
     */
    private void setlinecolor(View view) {
        TextView heng1_tv = (TextView) view.findViewById(R.id.heng1_line);
        TextView heng2_tv = (TextView) view.findViewById(R.id.heng2_line);
        TextView heng3_tv = (TextView) view.findViewById(R.id.heng3_line);
        TextView heng4_tv = (TextView) view.findViewById(R.id.heng4_line);
        TextView heng5_tv = (TextView) view.findViewById(R.id.heng5_line);
        TextView heng6_tv = (TextView) view.findViewById(R.id.heng6_line);

        TextView shu1_tv = (TextView) view.findViewById(R.id.shu1_line);
        TextView shu2_tv = (TextView) view.findViewById(R.id.shu2_line);
        TextView shu3_tv = (TextView) view.findViewById(R.id.shu3_line);
        TextView shu4_tv = (TextView) view.findViewById(R.id.shu4_line);
        TextView shu5_tv = (TextView) view.findViewById(R.id.shu5_line);
        TextView shu6_tv = (TextView) view.findViewById(R.id.shu6_line);
        TextView shu7_tv = (TextView) view.findViewById(R.id.shu7_line);
        int linecolor = 0;
        switch (MyApplication.whichtheme) {
            case 0:
                linecolor = context.getResources().getColor(R.color.calendar_backblue);
                break;
            case 1:
                linecolor = context.getResources().getColor(R.color.calendar_backorange);
                break;
            case 2:
                linecolor = context.getResources().getColor(R.color.calendar_backgreen);
                break;
            case 3:
                linecolor = context.getResources().getColor(R.color.calendar_backpurple);
                break;
        }

        heng1_tv.setBackgroundColor(linecolor);
        heng2_tv.setBackgroundColor(linecolor);
        heng3_tv.setBackgroundColor(linecolor);
        heng4_tv.setBackgroundColor(linecolor);
        heng5_tv.setBackgroundColor(linecolor);
        heng6_tv.setBackgroundColor(linecolor);

        shu1_tv.setBackgroundColor(linecolor);
        shu2_tv.setBackgroundColor(linecolor);
        shu3_tv.setBackgroundColor(linecolor);
        shu4_tv.setBackgroundColor(linecolor);
        shu5_tv.setBackgroundColor(linecolor);
        shu6_tv.setBackgroundColor(linecolor);
        shu7_tv.setBackgroundColor(linecolor);
    }
    /**
     * Loads the user from the database and computes the grid for this page. The user must exist,
     * because userDao is dereferenced without a check.
     */
    private void initdata1() {
        if(timeZone==null) {
            spHelper= SPHelper.getInstance(context);
            timeZone = spHelper.getTimeZone();
        }
        Bundle args = getArguments();
        if (args != null) {
            position=args.getInt("position");
            showwhouserid=args.getString("showuserid","");
        }
        SharedPreferences share;
        String packageName = context.getPackageName();
        share=context.getSharedPreferences(packageName+"_preferences",Activity.MODE_PRIVATE);
        userid=share.getString("userID","");
        userDao=db.getuserbyuserID(userid);
        showothercolors=userDao.getOtherusercolors();
        circleid=userDao.getCircleID();
        userDaos=db.getuserbycircleidandsetcolor(circleid,showothercolors,userid);


        // Space-separated user IDs with a trailing space, for example "a b ", passed to the event
        // query.
        allemails="";
        for (int i = 0; i < userDaos.size(); i++) {
            allemails+=userDaos.get(i).getUserID()+" ";
        }


        Display display = context.getWindow().getWindowManager().getDefaultDisplay();
        // 20dp reserved for the week-number column whenever week numbers are shown.
        dipweeknum=DateFormateHelper.dip2px(context,20);
        width = display.getWidth();
        if (width <= 1280) {
            MyApplication.paddaxiao = 1;
        } else if (width <= 1920) {
            MyApplication.paddaxiao = 2;
        } else {
            MyApplication.paddaxiao = 3;
        }
        if (display.getHeight() <= display.getWidth()) {
            width -= DateFormateHelper.dip2px(context, 300);
        }
        if(userDao.getShowweeknum()==1){
            width-=dipweeknum;
        }
        height = display.getHeight();
        if(userDao.isIsmonthtext()){
            isshowtext=true;
        }else{
            isshowtext=false;
        }
        circleid=userDao.getCircleID();
        firstdayofweek=userDao.getFirstDayofWeek();

        if (MyApplication.nowgc == null) {
            nowgc = new GregorianCalendar(timeZone);
        } else {
            nowgc = (GregorianCalendar) MyApplication.nowgc.clone();
        }
        // Moves a copy of now by position-6000 months; Calendar clamps the day, so 31 March with
        // offset -1 gives 28 or 29 February, and only the month is used afterwards.
        gc = (GregorianCalendar) nowgc.clone();
        gc.add(Calendar.MONTH, position-6000);

        getCalendar(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, 1);
        if (gc.get(Calendar.MONTH) == nowgc.get(Calendar.MONTH)&&gc.get(Calendar.YEAR)==nowgc.get(Calendar.YEAR)) {
            currentmontth = true;
        } else {
            currentmontth = false;
        }
        // The query window used by getevent spans the whole grid, including leading and trailing
        // days from the neighbouring months.
        starttime=daynum[0];
        endtime=daynum[daynum.length-1];
        dip1=DateFormateHelper.dip2px(context,1);
        // This local gc shadows the field. Starting at midnight of the first grid date, it
        // advances one day per cell to build mDayNumberList.
        GregorianCalendar gc=new GregorianCalendar(timeZone);
        gc.set(Calendar.YEAR,Integer.parseInt(daynum[0].substring(0,4)));
        gc.set(Calendar.MONTH,Integer.parseInt(daynum[0].substring(5, 7))-1);
        gc.set(Calendar.DATE,Integer.parseInt(daynum[0].substring(8, 10)));
        gc.set(Calendar.HOUR, 0);
        gc.set(Calendar.HOUR_OF_DAY, 0);
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        mDayNumberList.clear();
        endosition= daynum.length-1;
        // In the first row, stratposition becomes the index where the month changes, that is the
        // 1st of the displayed month; for example it is 3 when the 1st sits in the fourth column.
        // After row one, endosition becomes the last index whose next cell is in a different
        // month, that is the last day of the displayed month.
        for (int i = 0; i < daynum.length; i++) {
            if (i != 0 && i < 7) {
                if (!daynum[i].substring(5, 7).equals(daynum[i - 1].substring(5, 7))) {
                    stratposition = i;
                }
            }
            if (i > 7 && i != daynum.length - 1) {
                if (!daynum[i].substring(5, 7).equals(daynum[i + 1].substring(5, 7))) {
                    endosition = i;
                }
            }

            GregorianCalendar holidaydaygc = new GregorianCalendar(timeZone);
            GregorianCalendar eventdaygc2=(GregorianCalendar) gc.clone();
            mDayNumberList.add(eventdaygc2);
            gc.add(Calendar.DATE, 1);
        }

        // With shownextday, events load and draw for the whole grid, not only the displayed month.
        if (shownextday) {
            stratposition =0;
            endosition= daynum.length-1;
        }

        mGroup1.clear();
        mGroup2.clear();
        mGroup3.clear();
        mGroup4.clear();
        mGroup5.clear();
        mGroup6.clear();

        sdf.setTimeZone(timeZone);
        // Each row's seven dates are formatted with sdf to the same pattern as daynum, so they can
        // serve as keys into the per-row maps.
        mGroup1.add(sdf.format(mDayNumberList.get(0).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(1).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(2).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(3).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(4).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(5).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(6).getTime()));

        mGroup2.add(sdf.format(mDayNumberList.get(7).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(8).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(9).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(10).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(11).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(12).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(13).getTime()));

        mGroup3.add(sdf.format(mDayNumberList.get(14).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(15).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(16).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(17).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(18).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(19).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(20).getTime()));

        mGroup4.add(sdf.format(mDayNumberList.get(21).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(22).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(23).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(24).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(25).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(26).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(27).getTime()));

        // Row 5 is filled for grid lengths 35 and 42, row 6 only for 42.
        if (daynum.length == 35) {
            mGroup5.add(sdf.format(mDayNumberList.get(28).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(29).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(30).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(31).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(32).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(33).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(34).getTime()));
        }

        if (daynum.length == 42) {
            mGroup5.add(sdf.format(mDayNumberList.get(28).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(29).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(30).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(31).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(32).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(33).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(34).getTime()));

            mGroup6.add(sdf.format(mDayNumberList.get(35).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(36).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(37).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(38).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(39).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(40).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(41).getTime()));
        }

    }
    /**
     * Fills daynum for month m of year y: leading days from the previous month, the month itself,
     * and trailing days from the next month up to a full row. The d argument is not read.
     */
    public void getCalendar(int y, int m, int d) {
        boolean IsLeapYear = DateFormateHelper.isLeapYear(y);
        int countDays = DateFormateHelper.getDaysOfMonth(IsLeapYear, m);//获取当前月天数

        int weekday = DateFormateHelper.getWeekdayOfMonth(y,m);//获取当前月 第一天是星期几
        //如果是星期几 计算几个空白格
        int deviation=0;
        // Counts how many previous-month cells come before the 1st; for example firstdayofweek 1
        // with weekday 0 gives (7-1)+0 = 6, and weekday 3 gives 3-1 = 2.
        if (firstdayofweek<=weekday) {
            deviation=weekday-firstdayofweek;
        } else {
            deviation=(7-firstdayofweek)+weekday;
        }
        int tempMonth=m-1;//上个月
        int xiayuemonth=m+1;//下个月
        int tempDays = DateFormateHelper.getDaysOfMonth(IsLeapYear, tempMonth);//获取上个月的天数
        int xiayueday = 1;
        // Number of the first leading day; a previous month of 30 days with deviation 2 starts at
        // 29.
        int k = tempDays-deviation+1;
        // Grid length follows the cells used: 31 days plus deviation 6 is 37, which needs 42
        // cells; 28 days plus 0 fits exactly in 28.
        if(countDays+deviation>35){
            daynum=new String[42];
        }else if(countDays+deviation>28){
            daynum=new String[35];
        }else{
            daynum=new String[28];
        }
        for (int i = 0; i < daynum.length; i++) {
            if (i < deviation) {
                // For January the leading days are labelled December of the previous year.
                if(tempMonth<1){
                    daynum[i] = (y-1) + "-" + DateFormateHelper.changedate(12) + "-" + DateFormateHelper.changedate(k);
                }else {
                    daynum[i] = y + "-" + DateFormateHelper.changedate(tempMonth) + "-" + DateFormateHelper.changedate(k);
                }
                k++;
            } else if (i < countDays + deviation) {
                daynum[i] = y + "-" + DateFormateHelper.changedate(m) + "-" + DateFormateHelper.changedate(i - deviation + 1);
            } else {
                // For December the trailing days are labelled January of the next year.
                if(xiayuemonth>12){
                    daynum[i] = (y+1) + "-" + DateFormateHelper.changedate(1) + "-" + DateFormateHelper.changedate(xiayueday);
                }else{
                    daynum[i] = y + "-" + DateFormateHelper.changedate(xiayuemonth) + "-" + DateFormateHelper.changedate(xiayueday);
                }
                xiayueday++;
            }

        }
    }

    public String gettime() {
        return time;
    }


    /**
     * Runs on MyTask's background thread. It queries events for the whole grid and fills
     * loadedeventlist plus the per-row maps that onPostExecute draws.
     */
    private void getevent() {
        try {
            mEventDataHelper=new EventDataHelper(context,typeface,width,height,height/40);
            ArrayList<EventDao> eventDaos=new ArrayList<>();
            TreeMap<String, ArrayList<EventDao>> meventlist=new TreeMap<>();
            // The window runs from 00:00:00.000 of the first grid day to 23:59:59.999 of the last,
            // both in the user's time zone.
            GregorianCalendar startgc=new GregorianCalendar(timeZone);
            startgc.set(Calendar.YEAR,Integer.parseInt(starttime.substring(0, 4)));
            startgc.set(Calendar.MONTH,Integer.parseInt(starttime.substring(5, 7))-1);
            startgc.set(Calendar.DAY_OF_MONTH,Integer.parseInt(starttime.substring(8, 10)));
            startgc.set(Calendar.HOUR_OF_DAY,0);
            startgc.set(Calendar.MINUTE,0);
            startgc.set(Calendar.SECOND, 0);
            startgc.set(Calendar.MILLISECOND, 0);

            GregorianCalendar endgc=new GregorianCalendar(timeZone);
            endgc.set(Calendar.YEAR,Integer.parseInt(endtime.substring(0, 4)));
            endgc.set(Calendar.MONTH,Integer.parseInt(endtime.substring(5, 7))-1);
            endgc.set(Calendar.DAY_OF_MONTH,Integer.parseInt(endtime.substring(8, 10)));
            endgc.set(Calendar.HOUR_OF_DAY,23);
            endgc.set(Calendar.MINUTE,59);
            endgc.set(Calendar.SECOND, 59);
            endgc.set(Calendar.MILLISECOND, 999);

            if(showwhouserid==null){
                showwhouserid="";
            }

            String[] showwhouseridArr = showwhouserid.split(" ");
            // Fetches the window's events, already coloured, for the circle and the current user
            // filter.
            ArrayList<EventDao> mEventlist=EventDataColorHelper.geteventdataandsetcolorbyshowuserid(false,db,circleid,userid,
                            startgc,endgc,allemails,showwhouserid,userDaos,userDao,timeZone);

            mAllData1=new TreeMap<>();
            mAllData2=new TreeMap<>();
            mAllData3=new TreeMap<>();
            mAllData4=new TreeMap<>();
            mAllData5=new TreeMap<>();
            mAllData6=new TreeMap<>();
            mG1.clear();
            mG2.clear();
            mG3.clear();
            mG4.clear();
            mG5.clear();
            mG6.clear();
            ArrayList<EventDao> eventlist = mEventlist;
            // Sorted once here so every row and every day list inherits the comparator's order;
            // the first and last rows stop at stratposition and endosition.
            Collections.sort(eventlist, LargeTodayFragment.comparator);
            getweekdata(stratposition, 6, 1,eventlist,mGroup1);
            getweekdata(7, 13, 2,eventlist,mGroup2);
            getweekdata(14, 20, 3,eventlist,mGroup3);
            getweekdata(21, 27, 4,eventlist,mGroup4);
            if (daynum.length != 28) {
                if (daynum.length > 35) {
                    getweekdata(28, 34, 5,eventlist,mGroup5);
                    getweekdata(35, endosition, 6,eventlist,mGroup6);
                }else if (daynum.length <= 35) {
                    getweekdata(28, endosition, 5,eventlist,mGroup5);
                }
            }

            // The raw offset ignores daylight saving; all-day events are moved by this fixed
            // amount.
            int deviation=timeZone.getRawOffset();
            for (int i = 0; i < eventlist.size(); i++) {
                EventDao eventDao = eventlist.get(i);
                // Birthdays are keyed by the UTC date string of their birthday date and do not go
                // through the span calculation.
                if (eventDao.isIsbirthday()) {
                    String starttime=DateFormateHelper.getutcstringtime(eventDao.getBirthdaydate());
                    ArrayList<EventDao> bdlist;
                    if (!meventlist.containsKey(starttime)) {
                        bdlist = new ArrayList<EventDao>();
                    } else {
                        bdlist = meventlist.get(starttime);
                    }
                    eventDao.setIsbirthday(true);

                    bdlist.add(eventDao);
                    meventlist.put(starttime, bdlist);
                }else{
                    long startlong = eventDao.getRepeatStartTime();
                    long endlong = eventDao.getRepeatEndTime();
                    int day=0;
                    if (eventDao.getRepeatIsAllDay() == 1) {
                        // all-day events are keyed by their start shifted back by the raw zone offset
                        startlong -= deviation;
                        // Whole days spanned after the shift; an event running from midnight of
                        // one day to midnight two days later gives 2, so the loop below runs three
                        // times.
                        day = (int) ((endlong - deviation - startlong) / 3600 / 24 / 1000);
                    } else {
                        GregorianCalendar startgcd = new GregorianCalendar(timeZone);
                        GregorianCalendar endgcd = new GregorianCalendar(timeZone);
                        startgcd.setTimeInMillis(startlong);
                        endgcd.setTimeInMillis(endlong);
                        // A timed event that ends exactly at midnight, and is not zero-length, is
                        // pulled back 1 ms so the following day is not counted; 22:00 to 00:00
                        // then counts as one day.
                        if(startlong!=endlong&&endgcd.get(Calendar.MILLISECOND)==0&&endgcd.get(Calendar.MINUTE)==0&&endgcd.get(Calendar.HOUR_OF_DAY)==0){
                            endgcd.setTimeInMillis(endlong-1);
                        }
                        day = (int) DateFormateHelper.getDaySub(startgcd, endgcd);
                    }


                    for (int j = 0; j < day + 1; j++) {
                        GregorianCalendar copy = new GregorianCalendar(timeZone);
                        copy.setTimeInMillis(startlong);
                        copy.add(Calendar.DATE,j);
                        String currentdatetime = DateFormateHelper.getstringtime(copy.getTimeInMillis(), timeZone);
                        ArrayList<EventDao> listdata;
                        if (!meventlist.containsKey(currentdatetime)) {
                            listdata = new ArrayList<EventDao>();
                        } else {
                            listdata = meventlist.get(currentdatetime);
                        }
                        // Untitled events get "No Title" before they are stored; the same EventDao
                        // instance is stored, so the new title shows wherever that instance is
                        // listed.
                        if(eventDao.getTitle()==null||eventDao.getTitle().equals("")){
                            eventDao.setTitle("No Title");
                        }
                        eventDao.setIsevent(true);
                        listdata.add(eventDao);
                        meventlist.put(currentdatetime, listdata);
                    }

                }


            }


            // After a reload the selected day's list in the new map is sorted; onPostExecute then
            // publishes the map so that a later setlistview sees current data.
            eventDaos=meventlist.get(daynum[selwhich]);
            if(eventDaos!=null){
                Collections.sort(eventDaos, LargeTodayFragment.comparator);
            }
            time=daynum[selwhich];
            loadedeventlist=meventlist;

        }catch (Exception e){
            Log.e("mtest", "getevent failed", e);
        }
    }

    /**
     * Builds the window from midnight of cell startposition to the last millisecond of cell
     * endposition, and adds EventDataHelper's bar view for that row into the row's FrameLayout.
     */
    private void drawweekview(
            FrameLayout lin1,
            ArrayList<Integer> widths,
            ArrayList<Integer> lefts,
            int startposition,int endposition,
            TreeMap<String, ArrayList<EventDao>> mAllData,
            HashMap<String, ArrayList<Integer>> mG,
            ArrayList<String> mGroup){
        GregorianCalendar startgc=new GregorianCalendar(timeZone);
        startgc.set(Calendar.YEAR,Integer.parseInt(daynum[startposition].substring(0, 4)));
        startgc.set(Calendar.MONTH,Integer.parseInt(daynum[startposition].substring(5, 7))-1);
        startgc.set(Calendar.DAY_OF_MONTH,Integer.parseInt(daynum[startposition].substring(8, 10)));
        startgc.set(Calendar.HOUR_OF_DAY,0);
        startgc.set(Calendar.MINUTE,0);
        startgc.set(Calendar.SECOND, 0);
        startgc.set(Calendar.MILLISECOND, 0);

        GregorianCalendar endgc=new GregorianCalendar(timeZone);
        endgc.set(Calendar.YEAR,Integer.parseInt(daynum[endposition].substring(0, 4)));
        endgc.set(Calendar.MONTH,Integer.parseInt(daynum[endposition].substring(5, 7))-1);
        endgc.set(Calendar.DAY_OF_MONTH,Integer.parseInt(daynum[endposition].substring(8, 10)));
        endgc.set(Calendar.HOUR_OF_DAY,23);
        endgc.set(Calendar.MINUTE,59);
        endgc.set(Calendar.SECOND, 59);
        endgc.set(Calendar.MILLISECOND, 999);
        lin1.addView(mEventDataHelper.getDataView(widths,lefts,daynum.length,mG,mGroup,mAllData,startgc,endgc,timeZone));

    }

    /**
     * Keeps copies of events that overlap the row window, then asks EventDataHelper for all-day
     * (mode 0) and timed (mode 1) day maps and merges the timed map into the all-day one for the
     * row given by week.
     */
    private void getweekdata(int startposition, int endposition, int week,ArrayList<EventDao> mEventlist,ArrayList<String> mGroup) {
        ArrayList<EventDao> mWeekdata=new ArrayList<>();
        GregorianCalendar startgc=new GregorianCalendar(timeZone);
        startgc.set(Calendar.YEAR,Integer.parseInt(daynum[startposition].substring(0, 4)));
        startgc.set(Calendar.MONTH,Integer.parseInt(daynum[startposition].substring(5, 7))-1);
        startgc.set(Calendar.DAY_OF_MONTH,Integer.parseInt(daynum[startposition].substring(8, 10)));
        startgc.set(Calendar.HOUR_OF_DAY,0);
        startgc.set(Calendar.MINUTE,0);
        startgc.set(Calendar.SECOND, 0);
        startgc.set(Calendar.MILLISECOND, 0);

        GregorianCalendar endgc=new GregorianCalendar(timeZone);
        endgc.set(Calendar.YEAR,Integer.parseInt(daynum[endposition].substring(0, 4)));
        endgc.set(Calendar.MONTH,Integer.parseInt(daynum[endposition].substring(5, 7))-1);
        endgc.set(Calendar.DAY_OF_MONTH,Integer.parseInt(daynum[endposition].substring(8, 10)));
        endgc.set(Calendar.HOUR_OF_DAY,23);
        endgc.set(Calendar.MINUTE,59);
        endgc.set(Calendar.SECOND, 59);
        endgc.set(Calendar.MILLISECOND, 999);
        for (int i = 0; i < mEventlist.size(); i++) {
            EventDao todayEventDao = getCopyEvent(mEventlist.get(i));
            if (todayEventDao.getRepeatIsAllDay() == 1) {
                int i1 = timeZone.getRawOffset();
                // All-day overlap is tested against the window shifted by the raw offset, matching
                // the shift applied to all-day events in getevent.
                if (todayEventDao.getRepeatStartTime() < endgc.getTimeInMillis() + i1 && todayEventDao.getRepeatEndTime() > startgc.getTimeInMillis() + i1) {
                    mWeekdata.add(todayEventDao);
                }
            } else if (todayEventDao.getRepeatStartTime() < endgc.getTimeInMillis()) {// Non whole day
                if (todayEventDao.getRepeatEndTime() > startgc.getTimeInMillis()) {
                    mWeekdata.add(todayEventDao);
                } else if (todayEventDao.getRepeatEndTime() == startgc.getTimeInMillis()
                        && todayEventDao.getRepeatEndTime() == todayEventDao.getRepeatStartTime()) {
                    mWeekdata.add(todayEventDao);
                }
            }

        }
        switch (week) {
            case 1:

                mAllData1 = mEventDataHelper.getMonthData(0, mWeekdata, startgc, endgc,timeZone);
                TreeMap<String, ArrayList<EventDao>> notalldata1 = mEventDataHelper.getMonthData(1, mWeekdata, startgc, endgc,timeZone);
                addNonAlldayData(mGroup, mAllData1, notalldata1);
                break;
            case 2:
                mAllData2 = mEventDataHelper.getMonthData(0, mWeekdata, startgc, endgc,timeZone);
                TreeMap<String, ArrayList<EventDao>> notalldata2 = mEventDataHelper.getMonthData(1, mWeekdata, startgc, endgc,timeZone);
                addNonAlldayData(mGroup, mAllData2, notalldata2);
                break;
            case 3:
                mAllData3 = mEventDataHelper.getMonthData(0, mWeekdata, startgc, endgc,timeZone);
                TreeMap<String, ArrayList<EventDao>> notalldata3 = mEventDataHelper.getMonthData(1, mWeekdata, startgc, endgc,timeZone);
                addNonAlldayData(mGroup, mAllData3, notalldata3);
                break;
            case 4:
                mAllData4 = mEventDataHelper.getMonthData(0, mWeekdata, startgc, endgc,timeZone);
                TreeMap<String, ArrayList<EventDao>> notalldata4 = mEventDataHelper.getMonthData(1, mWeekdata, startgc, endgc,timeZone);
                addNonAlldayData(mGroup, mAllData4, notalldata4);
                break;
            case 5:
                mAllData5 = mEventDataHelper.getMonthData(0, mWeekdata, startgc, endgc,timeZone);
                TreeMap<String, ArrayList<EventDao>> notalldata5 = mEventDataHelper.getMonthData(1, mWeekdata, startgc, endgc,timeZone);
                addNonAlldayData(mGroup, mAllData5, notalldata5);
                break;
            case 6:
                mAllData6 = mEventDataHelper.getMonthData(0, mWeekdata, startgc, endgc,timeZone);
                TreeMap<String, ArrayList<EventDao>> notalldata6 = mEventDataHelper.getMonthData(1, mWeekdata, startgc, endgc,timeZone);
                addNonAlldayData(mGroup, mAllData6, notalldata6);
                break;
        }
    }

    /**
     * Copies the fields the row layout uses, so per-row changes never touch the shared event list.
     */
    private EventDao getCopyEvent(EventDao todayEvent) {
        EventDao todayEventDao = new EventDao();
        todayEventDao.setContent(todayEvent.getContent());
        todayEventDao.setTitle(todayEvent.getTitle());
        todayEventDao.setWhere(todayEvent.getWhere());
        todayEventDao.setCalendar_color(todayEvent.getCalendar_color());
        todayEventDao.setEvent_color(todayEvent.getEvent_color());
        todayEventDao.setLocal_id(todayEvent.getLocal_id());
        todayEventDao.setIslocal(todayEvent.getIslocal());
        todayEventDao.setIsevent(todayEvent.isIsevent());
        todayEventDao.setCalendar_name(todayEvent.getCalendar_name());
        todayEventDao.setDtstart(todayEvent.getDtstart());


        todayEventDao.setDtend(todayEvent.getDtend());
        todayEventDao.setTimezone(todayEvent.getTimezone());
        todayEventDao.setCalendar_id(todayEvent.getCalendar_id());
        todayEventDao.setRepeat(todayEvent.getRepeat());
        todayEventDao.setRepeatIsAllDay(todayEvent.getRepeatIsAllDay());
        todayEventDao.setRepeatStartTime(todayEvent.getRepeatStartTime());
        todayEventDao.setRepeatEndTime(todayEvent.getRepeatEndTime());
        todayEventDao.setOriginalEventID(todayEvent.getOriginalEventID());
        todayEventDao.setEvent_sync_id(todayEvent.getEvent_sync_id());
        todayEventDao.setEventstatus(todayEvent.getEventstatus());
        todayEventDao.setWhichcolor(todayEvent.getWhichcolor());
        todayEventDao.setColorint(todayEvent.getColorint());
        // With the extra millisecond, a non-local all-day event whose end falls exactly on the
        // shifted row start still passes the strict end-time test in getweekdata.
        if (todayEvent.getIslocal() != 1&&todayEventDao.getRepeatIsAllDay()==1) {// non-local all-day events: end moved 1 ms later
            todayEventDao.setRepeatEndTime(todayEvent.getRepeatEndTime() + 1);
        }
        return todayEventDao;
    }

    /**
     * For each row date, a date without all-day entries takes the timed list, which can be null.
     * Otherwise the timed events are appended after the all-day ones, so all-day items come first.
     * An empty mGroup leaves the map unchanged.
     */
    private void addNonAlldayData(ArrayList<String> mGroup, TreeMap<String, ArrayList<EventDao>> mAllData, TreeMap<String, ArrayList<EventDao>> notalldata) {
        ArrayList<EventDao> alldata;
        if (mGroup.size() > 0) {
            for (String choseday : mGroup) {
                if (!mAllData.containsKey(choseday)) {
                    alldata = notalldata.get(choseday);
                } else {
                    alldata = mAllData.get(choseday);
                    ArrayList<EventDao> appdata = notalldata.get(choseday);
                    if (appdata != null && !appdata.isEmpty()) {
                        for (EventDao eventDao : appdata) {
                            alldata.add(eventDao);
                        }
                    }
                }
                mAllData.put(choseday, alldata);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Recomputes width and height after a size change and redraws from the data already loaded,
     * without querying again. It returns early when no cells are bound yet.
     */
    public void setchangeconfigurewidth() {
        Display display = context.getWindow().getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        if (width <= 1280) {
            MyApplication.paddaxiao = 1;
        } else if (width <= 1920) {
            MyApplication.paddaxiao = 2;
        } else {
            MyApplication.paddaxiao = 3;
        }
        if (display.getHeight() <= display.getWidth()) {
            width -= DateFormateHelper.dip2px(context, 300);
        }
        if(userDao.getShowweeknum()==1){
            width-=dipweeknum;
            showweeknum_lin.setVisibility(View.VISIBLE);
        }else{
            showweeknum_lin.setVisibility(View.GONE);
        }
        height = display.getHeight();
        if(monthViews==null||monthViews.isEmpty()){
            return;
        }
        // A new helper picks up the new width and height; the old row views are removed so new
        // ones do not stack on top of them.
        mEventDataHelper=new EventDataHelper(context,typeface,width,height,height/40);
        lin1.removeAllViews();
        lin2.removeAllViews();
        lin3.removeAllViews();
        lin4.removeAllViews();
        lin5.removeAllViews();
        lin6.removeAllViews();
        if(isshowtext){
            ArrayList<Integer> lefts=new ArrayList<>();
            ArrayList<Integer> widths=new ArrayList<>();
            // Column positions come from width/7; a width of 1400 gives lefts 0, 200, ..., 1200
            // and widths of 200 each.
            double one=width/7.0;
            lefts.add(0);
            lefts.add((int)(0+1*one));
            lefts.add((int)(0+2*one));
            lefts.add((int)(0+3*one));
            lefts.add((int)(0+4*one));
            lefts.add((int)(0+5*one));
            lefts.add((int)(0+6*one));
            int w=(int)one;
            widths.add(w);
            widths.add(w);
            widths.add(w);
            widths.add(w);
            widths.add(w);
            widths.add(w);
            widths.add(w);

            mG1.clear();
            mG2.clear();
            mG3.clear();
            mG4.clear();
            mG5.clear();
            mG6.clear();
            drawweekview(lin1,widths,lefts,stratposition,6,mAllData1,mG1,mGroup1);
            drawweekview(lin2,widths,lefts,7,13,mAllData2,mG2,mGroup2);
            drawweekview(lin3,widths,lefts,14,20,mAllData3,mG3,mGroup3);
            drawweekview(lin4,widths,lefts,21,27,mAllData4,mG4,mGroup4);
            // A 28-cell grid has no fifth or sixth row to draw.
            if(daynum.length==28){
            }else if(daynum.length>35){
                drawweekview(lin5,widths,lefts,28,34,mAllData5,mG5,mGroup5);
                drawweekview(lin6,widths,lefts,35,endosition,mAllData6,mG6,mGroup6);
            }else{
                drawweekview(lin5,widths,lefts,28,endosition,mAllData5,mG5,mGroup5);
            }

            // In text mode the row bars show the events, so cells only flag birthdays and get no
            // event list of their own.
            for (int i = 0; i < monthViews.size(); i++) {
                ArrayList<EventDao> mEventlist= meventlist.get(daynum[i]);
                monthViews.get(i).hasbirthday(false);
                if(mEventlist!=null&&!mEventlist.isEmpty()){
                    for (int j = 0; j < mEventlist.size(); j++) {
                        if(mEventlist.get(j).isIsbirthday()&&!mEventlist.get(j).isIsanniverary()){
                            monthViews.get(i).hasbirthday(true);
                            break;
                        }
                    }
                }
                monthViews.get(i).hasevent(false,null);
            }
        }else{
            // Without text mode each cell is resized and given its own non-birthday events;
            // birthdays that are not anniversaries only raise the cell's birthday flag.
            for (int i = 0; i < monthViews.size(); i++) {
                monthViews.get(i).setdata(width/7, height/12,dip1 *3,typeface);
                ArrayList<EventDao>  mEventlist= meventlist.get(daynum[i]);
                ArrayList<EventDao> eventlistR=new ArrayList<>();
                monthViews.get(i).hasbirthday(false);
                if(mEventlist!=null&&!mEventlist.isEmpty()){
                    for (int j = 0; j < mEventlist.size(); j++) {
                        if(mEventlist.get(j).isIsbirthday()&&!mEventlist.get(j).isIsanniverary()){
                            monthViews.get(i).hasbirthday(true);
                        }else if(!mEventlist.get(j).isIsbirthday()){
                            eventlistR.add(mEventlist.get(j));
                        }

                    }
                    monthViews.get(i).hasevent(true,eventlistR);
                }else{
                    monthViews.get(i).hasevent(false,null);
                }
            }
        }


    }
    /**
     * Rebuilds the grid after a settings change: it rereads the text size, time zone, next-day
     * option and first weekday, recomputes daynum and the rows, rebinds the cells and reloads
     * events.
     */
    public void changefirstday(){
        if (MyApplication.DisplayTextSize == 2) {
            textsize11 = 13;
            textsize12 = 14;
        } else {
            textsize11 = 11;
            textsize12 = 12;
        }
        timeZone=spHelper.getTimeZone();
        shownextday=spHelper.isShownextday();
        // Keeps the row date strings in the same time zone as mDayNumberList, so they match
        // daynum.
        sdf.setTimeZone(timeZone);

        firstdayofweek=userDao.getFirstDayofWeek();

        if (MyApplication.nowgc == null) {
            nowgc = new GregorianCalendar(timeZone);
        } else {
            nowgc = (GregorianCalendar) MyApplication.nowgc.clone();
        }
        gc = (GregorianCalendar) nowgc.clone();
        gc.add(Calendar.MONTH, position-6000);

        getCalendar(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, 1);
        if (gc.get(Calendar.MONTH) == nowgc.get(Calendar.MONTH)&&gc.get(Calendar.YEAR)==nowgc.get(Calendar.YEAR)) {
            currentmontth = true;
        } else {
            currentmontth = false;
        }
        starttime=daynum[0];
        endtime=daynum[daynum.length-1];
        GregorianCalendar gc=new GregorianCalendar(timeZone);
        gc.set(Calendar.YEAR,Integer.parseInt(daynum[0].substring(0,4)));
        gc.set(Calendar.MONTH,Integer.parseInt(daynum[0].substring(5, 7))-1);
        gc.set(Calendar.DATE,Integer.parseInt(daynum[0].substring(8, 10)));
        gc.set(Calendar.HOUR, 0);
        gc.set(Calendar.HOUR_OF_DAY, 0);
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        mDayNumberList.clear();
        endosition= daynum.length-1;
        // Reset before the scan because the first row may contain no month change, and the
        // previous value must not carry over.
        stratposition=0;
        for (int i = 0; i < daynum.length; i++) {
            if (i != 0 && i < 7) {
                if (!daynum[i].substring(5, 7).equals(daynum[i - 1].substring(5, 7))) {
                    stratposition = i;
                }
            }
            if (i > 7 && i != daynum.length - 1) {
                if (!daynum[i].substring(5, 7).equals(daynum[i + 1].substring(5, 7))) {
                    endosition = i;
                }
            }

            GregorianCalendar holidaydaygc = new GregorianCalendar(timeZone);
            GregorianCalendar eventdaygc2=(GregorianCalendar) gc.clone();
            mDayNumberList.add(eventdaygc2);
            gc.add(Calendar.DATE, 1);
        }

        if (shownextday) {
            stratposition =0;
            endosition= daynum.length-1;
        }

        mGroup1.clear();
        mGroup2.clear();
        mGroup3.clear();
        mGroup4.clear();
        mGroup5.clear();
        mGroup6.clear();

        mGroup1.add(sdf.format(mDayNumberList.get(0).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(1).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(2).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(3).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(4).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(5).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(6).getTime()));

        mGroup2.add(sdf.format(mDayNumberList.get(7).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(8).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(9).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(10).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(11).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(12).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(13).getTime()));

        mGroup3.add(sdf.format(mDayNumberList.get(14).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(15).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(16).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(17).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(18).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(19).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(20).getTime()));

        mGroup4.add(sdf.format(mDayNumberList.get(21).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(22).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(23).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(24).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(25).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(26).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(27).getTime()));

        if (daynum.length == 35) {
            mGroup5.add(sdf.format(mDayNumberList.get(28).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(29).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(30).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(31).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(32).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(33).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(34).getTime()));
        }

        if (daynum.length == 42) {
            mGroup5.add(sdf.format(mDayNumberList.get(28).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(29).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(30).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(31).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(32).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(33).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(34).getTime()));

            mGroup6.add(sdf.format(mDayNumberList.get(35).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(36).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(37).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(38).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(39).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(40).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(41).getTime()));
        }


        // initdata rebinds every cell against the new grid; refresh then loads events unless a
        // load is already running.
        initdata();
        refresh();
    }

    /**
     * Replaces the user list, the current user and the filter, and rebuilds allemails; the grid
     * keeps its layout until changefirstday or a new view rebuilds it.
     */
    public void setdata(ArrayList<UserDao> userDaos, UserDao userDao,String showwhouserid) {
        this.userDaos=userDaos;
        this.userDao=userDao;
        this.showwhouserid=showwhouserid;
        firstdayofweek=userDao.getFirstDayofWeek();
        allemails="";
        for (int i = 0; i < userDaos.size(); i++) {
            allemails+=userDaos.get(i).getUserID()+" ";
        }
    }

    /**
     * The new filter takes effect on the next getevent run.
     */
    public void setshowwho(String showwhouserid) {
        this.showwhouserid=showwhouserid;
    }
    /**
     * Starts a load only when none is pending. It cancels the previous task, which has no effect
     * if that task has already finished, and runs on the thread pool so pages can load in
     * parallel.
     */
    public void refresh(){
        if (!isgetdata) {
            isgetdata=true;
            if(signintask!=null){
                signintask.cancel(true);
            }
            signintask=new MyTask();
            signintask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isvisible=true;
            if(candraw){
                refresh();
            }

        } else {
            isvisible=false;
        }
    }

    /**
     * doInBackground builds the data off the main thread; onPostExecute draws it on the main
     * thread and clears isgetdata.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            getevent();
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if(loadedeventlist!=null){
                meventlist=loadedeventlist;
                loadedeventlist=null;
                eventDaos=meventlist.get(daynum[selwhich]);
            }
            // If no cells are bound, the guard is released so that a later refresh can run.
            if(monthViews==null||monthViews.isEmpty()){
                isgetdata=false;
                return;
            }
            // Old row overlays are removed so that repeated loads do not stack new views on top of
            // them.
            lin1.removeAllViews();
            lin2.removeAllViews();
            lin3.removeAllViews();
            lin4.removeAllViews();
            lin5.removeAllViews();
            lin6.removeAllViews();

            if(isshowtext){
                ArrayList<Integer> lefts=new ArrayList<>();
                ArrayList<Integer> widths=new ArrayList<>();
                double one=width/7.0;
                lefts.add(0);
                lefts.add((int)(0+1*one));
                lefts.add((int)(0+2*one));
                lefts.add((int)(0+3*one));
                lefts.add((int)(0+4*one));
                lefts.add((int)(0+5*one));
                lefts.add((int)(0+6*one));
                int w=(int)one;
                widths.add(w);
                widths.add(w);
                widths.add(w);
                widths.add(w);
                widths.add(w);
                widths.add(w);
                widths.add(w);
                drawweekview(lin1,widths,lefts,stratposition,6,mAllData1,mG1,mGroup1);
                drawweekview(lin2,widths,lefts,7,13,mAllData2,mG2,mGroup2);
                drawweekview(lin3,widths,lefts,14,20,mAllData3,mG3,mGroup3);
                drawweekview(lin4,widths,lefts,21,27,mAllData4,mG4,mGroup4);
                if(daynum.length==28){
                }else if(daynum.length>35){
                    drawweekview(lin5,widths,lefts,28,34,mAllData5,mG5,mGroup5);
                    drawweekview(lin6,widths,lefts,35,endosition,mAllData6,mG6,mGroup6);
                }else{
                    drawweekview(lin5,widths,lefts,28,endosition,mAllData5,mG5,mGroup5);
                }

                for (int i = 0; i < monthViews.size(); i++) {
                    ArrayList<EventDao> mEventlist= meventlist.get(daynum[i]);
                    monthViews.get(i).hasbirthday(false);

                    // Both flags are reset first, so a day that has lost its birthday or
                    // anniversary loses the marker.
                    monthViews.get(i).hasaniverday(false);
                    if (mEventlist != null && !mEventlist.isEmpty()) {
                        // flag anniversaries first, then birthdays that are not anniversaries
                        for (int j = 0; j < mEventlist.size(); j++) {
                            if (mEventlist.get(j).isIsanniverary()) {
                                monthViews.get(i).hasaniverday(true);
                                break;
                            }
                        }

                        for (int j = 0; j < mEventlist.size(); j++) {
                            if(mEventlist.get(j).isIsbirthday()&&!mEventlist.get(j).isIsanniverary()){
                                monthViews.get(i).hasbirthday(true);
                                break;
                            }
                        }
                    }
                    monthViews.get(i).hasevent(false,null);
                }
            }else{
                for (int i = 0; i < monthViews.size(); i++) {
                    ArrayList<EventDao>  mEventlist= meventlist.get(daynum[i]);
                    ArrayList<EventDao> eventlistR=new ArrayList<>();

                    monthViews.get(i).hasbirthday(false);

                    monthViews.get(i).hasaniverday(false);
                    if(mEventlist!=null&&!mEventlist.isEmpty()){
                        // flag anniversaries first, then birthdays that are not anniversaries
                        for (int j = 0; j < mEventlist.size(); j++) {
                            if (mEventlist.get(j).isIsanniverary()) {
                                monthViews.get(i).hasaniverday(true);
                                break;
                            }
                        }

                        for (int j = 0; j < mEventlist.size(); j++) {
                            if(mEventlist.get(j).isIsbirthday()&&!mEventlist.get(j).isIsanniverary()){
                                monthViews.get(i).hasbirthday(true);
                            }else if(!mEventlist.get(j).isIsbirthday()){
                                eventlistR.add(mEventlist.get(j));
                            }

                        }
                        monthViews.get(i).hasevent(true,eventlistR);
                    }else{
                        monthViews.get(i).hasevent(false,null);
                    }
                }
            }
            // A pending notification day opens its list once, but only when no notification event
            // id is waiting, since that case wins below.
            if (needintent&&MyApplication.actionID==null) {
                getdaydate(selwhich);
                setlistview();
                needintent=false;
            }
            // Opens EventDetails for the first event with the notification's id in this circle,
            // then clears both the id and needintent so this happens only once.
            if (MyApplication.actionID!=null&&true) {
                ArrayList<EventDao> eventlist =db.getnotificationeventbyeventid(MyApplication.actionID,circleid);
                if (eventlist != null && eventlist.size() > 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(context, EventDetails.class);
                    bundle.putSerializable("eventdao", eventlist.get(0));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                MyApplication.actionID=null;
                needintent=false;
            }


            // Released last, so a refresh called while drawing is ignored instead of starting a
            // second load.
            isgetdata=false;
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(db!=null){
            db.disponse();
        }
        if(signintask!=null){
            signintask.cancel(true);
        }
    }

}
