/*
 * Shows one week of a shared circle calendar as a seven-column grid: a header row of dates, a
 * strip of stacked all-day events, and a scrolling 24-hour area where timed events are drawn as
 * positioned boxes. Each instance stands for the week lying (position minus 6000) weeks from the
 * current date. onCreate fixes that anchor, and initdata builds the seven day calendars and the
 * background grid. refresh then starts MyTask, which loads events on a worker thread through
 * getdata and draws them in onPostExecute. The lists mGres, mGroup1, mMap and mDownList share one
 * index per day column, and a long press on the grid opens event creation at the touched half
 * hour.
 */
package com.obrevio.famcal.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.EventDetails;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.DODayData;
import com.obrevio.famcal.dao.DoWeekData;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UIDOEvent;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.EventDataColorHelper;
import com.obrevio.famcal.helper.EventDataDayHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.Utils;
import com.obrevio.famcal.helper.WeekNewHelper;
import com.obrevio.famcal.view.Currenttimeline;
import com.obrevio.famcal.view.TextViewBorder;
import com.obrevio.famcal.view.WeekBackView;
import com.beesoft.famcal.huawei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.TreeMap;

public class HengWeekItemFragment extends Fragment {
    private ArrayList<UserDao> userDaos = new ArrayList<>();
    private CircleDBHelper db;
    private String userID;
    private String circleID;
    private UserDao userDao;
    private TextView day1_tv, day2_tv, day3_tv, day4_tv, day5_tv, day6_tv, day7_tv;
    private TextView week1_tv, week2_tv, week3_tv, week4_tv, week5_tv, week6_tv, week7_tv;
    private RelativeLayout back1, back2, back3, back4, back5, back6, back7;
    /**
     * Zero-based index of the week's first day, read from the user. setdaytext adds it to a column
     * index and wraps at 7 to pick the weekday label. getweekfirstday compares it with the
     * one-based Calendar.DAY_OF_WEEK, hence the extra minus one there.
     */
    private int firstdayofweek;
    private GregorianCalendar currentgc;
    /**
     * Calendar.DAY_OF_WEEK of currentgc, from 1 for Sunday to 7 for Saturday. Because currentgc is
     * shifted by whole weeks, this equals today's weekday for every position.
     */
    private int dayofweek;
    /**
     * Week offset index: 6000 is the current week, 5999 the week before and 6001 the week after.
     * Each step moves currentgc by seven days.
     */
    private int position;

    private RelativeLayout linearLayout;
    private Activity context;
    /**
     * The seven shown days in column order, starting from the user's first day of week. Filled
     * anew in initdata each time the view is created, and read by getdata, the header text and
     * the long-press handler.
     */
    private ArrayList<GregorianCalendar> mGres = new ArrayList<GregorianCalendar>();
    private int weeknum = 7;
    /**
     * Pixel width of all seven day columns together, which is the available width minus the 33dp
     * hour-label gutter. One column is mWidth / 7 wide.
     */
    private int mWidth;
    /**
     * 全天
     **/
    private TreeMap<String, ArrayList<EventDao>> mUpData = new TreeMap<String, ArrayList<EventDao>>();
    /**
     * 24小时
     **/
    private TreeMap<String, ArrayList<EventDao>> mDownData = new TreeMap<String, ArrayList<EventDao>>();
    /**
     * 24小时
     **/
    private ArrayList<ArrayList<UIDOEvent>> mDownList = new ArrayList<ArrayList<UIDOEvent>>();
    /**
     * Per-day maps returned by EventDataDayHelper, index-aligned with mGres. add24HourEvents looks
     * up an event's type in them to decide whether the box gets its title text.
     */
    private ArrayList<HashMap<Integer, Integer>> mMap = new ArrayList<HashMap<Integer, Integer>>();
    private WeekNewHelper weekNewHelper;

    /**
     * Seven "yyyy-MM-dd" keys in column order, used to find each day's all-day list in mUpData.
     * They must use the same format and time zone as the keys built in getdata.
     */
    private ArrayList<String> mGroup1 = new ArrayList<String>();

    private SimpleDateFormat sdf;
    RelativeLayout mweekfram;
    private String[] weekshortstring;
    private TimeZone timeZone;
    /**
     * Formats event start and end times as zero-padded "HH:mm", the only shape set24hour can
     * parse.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");

    private int textsize11, textsize14;
    /**
     * Current moment in the chosen time zone. It is renewed in getdata, so the now-line and the
     * today check reflect the time of the latest refresh.
     */
    private GregorianCalendar nowCalendar;


    private SPHelper spHelper;
    private int realwidth;
    private MyTask myTask;
    private boolean has;
    private FrameLayout mMyFrame, mAllDayFrame;
    private Runnable mRunnable1;
    private Handler mHandler4;
    public GregorianCalendar mClickCalendar; //点击的日期

    private int mFirstEveLog;//滚动到当前时间的位置

    private int hourstart = 0;//数据起始时间
    private int hourend = 24;//数据结束时间
    /**
     * Set in initdata to 50dp in pixels. Every vertical position in the timed grid is a number of
     * hours times this value.
     */
    private int height;//每小时高度
    private int dip1, dip5, dip33, dip50, dip13;//dp之间的转换
    private int numlow = 0;

    private ScrollView mScroll;//底部的scorllview
    private ViewTreeObserver vto;
    /**
     * Row height of one all-day event, 20dp. The all-day stacking and the frame-height rules are
     * multiples of it.
     */
    private int mEveryHeight;
    private Currenttimeline mCurrentTimeLine;//当前时间的线
    /**
     * Last touch point on mMyFrame. The touch listener stores it because the long-click callback
     * receives no coordinates.
     */
    private float touchX;
    private float touchY;
    /**
     * Equals the back-step i computed in getweekfirstday, which in the current week is also
     * today's column. Used to place the now-line horizontally.
     */
    private int nowposition;//今天在本周中的位置

    /**
     * Creates an instance with its week index and measured width in the argument bundle. onCreate
     * reads the values back, and they survive when the system re-creates the fragment.
     */
    public static HengWeekItemFragment getInstance(int position, int realwidth) {
        HengWeekItemFragment sf = new HengWeekItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("realwidth", realwidth);
        sf.setArguments(bundle);
        return sf;
    }

    /**
     * Resolves the anchor date for this page, the user and circle IDs, and the text sizes. Views
     * do not exist yet, so the runnable only captures mMyFrame for later use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        spHelper = SPHelper.getInstance(context);
        timeZone = spHelper.getTimeZone();
        Bundle args = getArguments();
        // Fallback when no arguments are present, which shows the current week.
        position = 6000;
        if (args != null) {
            position = args.getInt("position");
            realwidth = args.getInt("realwidth");
        }
        currentgc = new GregorianCalendar(timeZone);

        // Example: position 6002 gives +14 days and 5999 gives -7 days. The weekday is kept, so
        // getweekfirstday only has to step back within the week.
        currentgc.add(Calendar.DAY_OF_MONTH, (position - 6000) * 7);
        dayofweek = currentgc.get(Calendar.DAY_OF_WEEK);
        db = new CircleDBHelper(context);

        String packageName = context.getPackageName();
        // Empty strings come back when the keys are missing; initdata then looks up users by those
        // values.
        SharedPreferences sp = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
        userID = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");


        nowCalendar = new GregorianCalendar(timeZone);

        mHandler4 = new Handler();

        // DisplayTextSize 2 selects the larger pair, 13 for event boxes and 16 for header text.
        // setdayandweektext repeats this choice.
        if (MyApplication.DisplayTextSize == 2) {
            textsize11 = 13;
            textsize14 = 16;
        } else {
            textsize11 = 11;
            textsize14 = 14;
        }
        // Removes child 0 of mMyFrame, which is where onLongClick inserts the highlight. It must
        // therefore run after that insertion and before anything else is placed at index 0.
        mRunnable1 = new Runnable() {
            @Override
            public void run() {// 移除长按时添加的高亮视图
                mMyFrame.removeViewAt(0);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, and the fragment framework attaches the returned view.
        // initviews must come before initdata, because initdata adds views to the layouts found
        // there.
        View view = LayoutInflater.from(context).inflate(R.layout.hengweekitemview, null);
        initviews(view);
        initdata();
        return view;
    }

    private void initviews(View view) {
        back1 = (RelativeLayout) view.findViewById(R.id.back1);
        back2 = (RelativeLayout) view.findViewById(R.id.back2);
        back3 = (RelativeLayout) view.findViewById(R.id.back3);
        back4 = (RelativeLayout) view.findViewById(R.id.back4);
        back5 = (RelativeLayout) view.findViewById(R.id.back5);
        back6 = (RelativeLayout) view.findViewById(R.id.back6);
        back7 = (RelativeLayout) view.findViewById(R.id.back7);

        mweekfram = (RelativeLayout) view.findViewById(R.id.notallday_rl);

        mMyFrame = (FrameLayout) view.findViewById(R.id.myWeekFrame);
        mAllDayFrame = (FrameLayout) view.findViewById(R.id.allDayFrame);
        linearLayout = (RelativeLayout) view.findViewById(R.id.scrollinsi);

        day1_tv = (TextView) view.findViewById(R.id.day1_tv);
        day2_tv = (TextView) view.findViewById(R.id.day2_tv);
        day3_tv = (TextView) view.findViewById(R.id.day3_tv);
        day4_tv = (TextView) view.findViewById(R.id.day4_tv);
        day5_tv = (TextView) view.findViewById(R.id.day5_tv);

        day6_tv = (TextView) view.findViewById(R.id.day6_tv);
        day7_tv = (TextView) view.findViewById(R.id.day7_tv);

        week1_tv = (TextView) view.findViewById(R.id.week1_tv);
        week2_tv = (TextView) view.findViewById(R.id.week2_tv);
        week3_tv = (TextView) view.findViewById(R.id.week3_tv);
        week4_tv = (TextView) view.findViewById(R.id.week4_tv);
        week5_tv = (TextView) view.findViewById(R.id.week5_tv);

        week6_tv = (TextView) view.findViewById(R.id.week6_tv);
        week7_tv = (TextView) view.findViewById(R.id.week7_tv);
        mScroll = (ScrollView) view.findViewById(R.id.myScroll);
        // The observer is taken from the scroll view, so the one-time scroll in globalListener
        // happens only after the grid has been laid out. Before layout there is no height to
        // scroll into.
        vto = mScroll.getViewTreeObserver();
        dip50 = dip2px(context, 50);
        vto.addOnGlobalLayoutListener(globalListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Scrolls so the current hour sits at the top; for example, 14:xx scrolls to 14 *
            // dip50 pixels, and only the hour is used. The listener unregisters itself so later
            // layout passes do not override the user's scrolling.
            int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = nowCalendar.get(Calendar.MINUTE);
            float y = (hour - hourstart) * dip50;
            mFirstEveLog = (int) y;
            mScroll.smoothScrollTo(0, mFirstEveLog);
            mScroll.getViewTreeObserver().removeGlobalOnLayoutListener(globalListener);
        }
    };

    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                for (int i = 0; i < mGres.size(); i++) {
                    if (i < mMap.size() && i < mDownList.size()) {
                        GregorianCalendar gc = mGres.get(i);
                        add24HourEvents(mMap.get(i), mDownList.get(i), gc, i);
                    }
                }
                mAllDayFrame.setVisibility(View.VISIBLE);
                ArrayList<UIDOEvent> result = new ArrayList<>();
                ArrayList<Integer> yarr = new ArrayList<Integer>();
                int height = 0;
                if (mUpData != null && !mUpData.isEmpty()) {
                    for (int i = 0; i < mGroup1.size(); i++) {
                        String key = mGroup1.get(i);
                        ArrayList<EventDao> eventDaos = mUpData.get(key);
                        if (eventDaos != null && !eventDaos.isEmpty()) {
                            Collections.sort(eventDaos, comparator3);
                            for (EventDao eve : eventDaos) {
                                if (eve.getIsFirst() == 1) {
                                    Rect rect = weekNewHelper.getRectbyTime(true, eve, mWidth, i, dip2px(context, 1), mEveryHeight);
                                    if (!result.isEmpty()) {
                                        for (int n = 0; n < 3; n++) {
                                            for (UIDOEvent uie1 : result) {
                                                if (Rect.intersects(rect, uie1.getRect())) {
                                                    rect.top = rect.top + mEveryHeight + 1;
                                                }
                                                rect.bottom = rect.top + mEveryHeight;
                                                yarr.add(rect.bottom);
                                            }
                                        }
                                    }
                                    UIDOEvent uie1 = new UIDOEvent(eve);
                                    uie1.setRect(rect);
                                    result.add(uie1);
                                }
                            }
                        }
                    }
                } else {
                    mAllDayFrame.setVisibility(View.GONE);
                }
                if (!yarr.isEmpty()) {
                    height = Collections.max(yarr) / (mEveryHeight);
                } else {
                    height = 1;
                }

                linearLayout.removeAllViews();
                weekNewHelper.addWeekView2Show(linearLayout, Color.rgb(11, 11, 11), null, result, height, mEveryHeight, false, mWidth, timeZone);
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, mEveryHeight * height + height + 4);
                linearLayout.setLayoutParams(params);

                if (mUpData != null && !mUpData.isEmpty()) {
                    switch (height) {
                        case 1:
                            mAllDayFrame.getLayoutParams().height = mEveryHeight + 4 + dip2px(context, 2);
                            break;
                        case 2:
                            mAllDayFrame.getLayoutParams().height = mEveryHeight * 2 + 5 + dip2px(context, 2);
                            break;
                        case 3:
                            mAllDayFrame.getLayoutParams().height = mEveryHeight * 3 + 6 + dip2px(context, 2);
                            break;
                        default:
                            mAllDayFrame.getLayoutParams().height = mEveryHeight * 3 + 10 + mEveryHeight / 2 + dip2px(context, 2);
                            break;
                    }
                }
            }
        }
    };

    /***
     * 一些初始化变量
     **/
    private void initdata() {
        // Loads the signed-in user, then all circle members with their display colours. A user row
        // must exist for userID, because its first day of week and colour settings are read
        // directly.
        userDao = db.getuserbyuserID(userID);
        userDaos = db.getuserbycircleidandsetcolor(circleID, userDao.getOtherusercolors(), userID);
        // Space-separated list of every member's userID, with a trailing space. It is passed to
        // the event query both as the member list and as the set of users to show.
        allemails = "";
        for (int i = 0; i < userDaos.size(); i++) {
            allemails = allemails + userDaos.get(i).getUserID() + " ";
        }
        firstdayofweek = userDao.getFirstDayofWeek();
        // Needs firstdayofweek set just above and back1 to back7 found in initviews, since it may
        // colour today's header cell.
        GregorianCalendar week1 = getweekfirstday();

        dip33 = dip2px(context, 33);
        dip5 = dip2px(context, 5);
        dip1 = dip2px(context, 1);
        dip13 = dip2px(context, 13);
        // A zero realwidth means the caller had no measured width, so the default display width is
        // used instead.
        if (realwidth != 0) {
            mWidth = realwidth - dip33;
        } else {
            mWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - dip33;

        }

        height = dip2px(context, 50);
        mEveryHeight = dip2px(context, 20);
        numlow = hourend - hourstart;

        // Draws the hour grid behind the events: numlow (24) rows of 50dp, sized to the columns
        // plus the 33dp gutter. mMyFrame gets the same size so event coordinates line up with the
        // grid lines.
        WeekBackView weekBackView = new WeekBackView(context, height, dip33, dip1 / 2, mWidth + dip2px(context, 33), numlow, dip2px(context, 10), dip1 * 1);
        weekBackView.setX(0);
        weekBackView.setY(0);
        mweekfram.addView(weekBackView);

        ViewGroup.LayoutParams layoutParams = weekBackView.getLayoutParams();
        layoutParams.width = mWidth + dip2px(context, 33);
        layoutParams.height = height * numlow;
        weekBackView.setLayoutParams(layoutParams);
        mMyFrame.setLayoutParams(layoutParams);

        mMyFrame.removeAllViews();//第一次创建的时候先把之前的View清除

        // Raising the grid and then the event frame leaves the event frame on top, so it receives
        // touches.
        mweekfram.bringToFront();
        mMyFrame.bringToFront();
        weekshortstring = context.getResources().getStringArray(R.array.weekstring);
        // Each day is a clone of the week start moved forward i days. The entries are therefore
        // independent and keep the current time of day.
        mGres.clear();
        for (int i = 0; i < weeknum; i++) {
            GregorianCalendar currentgc = (GregorianCalendar) week1.clone();
            currentgc.add(Calendar.DAY_OF_MONTH, i);
            mGres.add(currentgc);
        }
        // Must follow filling mGres, because the header text reads day numbers from it.
        setdayandweektext();

        // Keys carry the user's time zone; day boundaries computed in another zone would miss
        // mUpData entries.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(timeZone);
        mGroup1.clear();
        mGroup1.add(sdf.format(mGres.get(0).getTime()));
        mGroup1.add(sdf.format(mGres.get(1).getTime()));
        mGroup1.add(sdf.format(mGres.get(2).getTime()));
        mGroup1.add(sdf.format(mGres.get(3).getTime()));
        mGroup1.add(sdf.format(mGres.get(4).getTime()));
        mGroup1.add(sdf.format(mGres.get(5).getTime()));
        mGroup1.add(sdf.format(mGres.get(6).getTime()));

        // weekNewHelper must exist before refresh, because both getdata and onPostExecute use it.
        weekNewHelper = new WeekNewHelper(context);
        refresh();
    }

    /**
     * 获得显示的第一天
     **/
    private GregorianCalendar getweekfirstday() {
        // Steps currentgc back to the first day of its week. Example: a Wednesday (DAY_OF_WEEK 4)
        // with firstdayofweek 1 gives i = 2, two days back to Monday. A Sunday (1) with
        // firstdayofweek 1 gives -1, which wraps to 6, six days back to the previous Monday.
        GregorianCalendar week1 = (GregorianCalendar) currentgc.clone();


        int i = dayofweek - firstdayofweek - 1;
        if (i < 0) {
            i = 7 + i;
        }

        week1.add(GregorianCalendar.DATE, -i);
        // Reused as today's column when drawing the now-line.
        nowposition = i;
        // Only the current week tints a header cell, and the tinted cell is column i, which is
        // today.
        if (position == 6000)//对和今天同一周的今天背景色赋值
        {
            int mColor = 0;
            // backtheme picks the darker variant of the four theme colours. A whichtheme outside 0
            // to 3 leaves mColor at 0.
            if (MyApplication.backtheme) {
                switch (MyApplication.whichtheme) {
                    case 0:
                        mColor = context.getResources().getColor(R.color.blackalphablue_theme);
                        break;
                    case 1:
                        mColor = context.getResources().getColor(R.color.blackalphaorange_theme);
                        break;
                    case 2:
                        mColor = context.getResources().getColor(R.color.blackalphagreen_theme);
                        break;
                    case 3:
                        mColor = context.getResources().getColor(R.color.blackalphapurple_theme);
                        break;
                }

            } else {
                switch (MyApplication.whichtheme) {
                    case 0:
                        mColor = context.getResources().getColor(R.color.alphablue_theme);
                        break;
                    case 1:
                        mColor = context.getResources().getColor(R.color.alphaorange_theme);
                        break;
                    case 2:
                        mColor = context.getResources().getColor(R.color.alphagreen_theme);
                        break;
                    case 3:
                        mColor = context.getResources().getColor(R.color.alphapurple_theme);
                        break;
                }

            }
            switch (i) {
                case 0:
                    back1.setBackgroundColor(mColor);
                    break;
                case 1:
                    back2.setBackgroundColor(mColor);
                    break;
                case 2:
                    back3.setBackgroundColor(mColor);
                    break;
                case 3:
                    back4.setBackgroundColor(mColor);
                    break;
                case 4:
                    back5.setBackgroundColor(mColor);
                    break;
                case 5:
                    back6.setBackgroundColor(mColor);
                    break;
                case 6:
                    back7.setBackgroundColor(mColor);
                    break;
            }
        }
        return week1;
    }

    private void setdayandweektext() {
        if (MyApplication.DisplayTextSize == 2) {
            textsize11 = 13;
            textsize14 = 16;
        } else {
            textsize11 = 11;
            textsize14 = 14;
        }

        // Columns 0 to 6 each pair a day-number view with its weekday view.
        setdaytext(day1_tv, week1_tv, 0);
        setdaytext(day2_tv, week2_tv, 1);
        setdaytext(day3_tv, week3_tv, 2);
        setdaytext(day4_tv, week4_tv, 3);
        setdaytext(day5_tv, week5_tv, 4);
        setdaytext(day6_tv, week6_tv, 5);
        setdaytext(day7_tv, week7_tv, 6);
    }

    private void setdaytext(TextView daytext, TextView weektext, int i) {
        daytext.setText("" + mGres.get(i).get(Calendar.DAY_OF_MONTH));
        // Example: firstdayofweek 1 and column 6 give 7, which wraps to 0, so the last column
        // reads the first entry of the weekday array.
        int j = i + firstdayofweek;
        if (j >= 7) {
            j = j - 7;
        }
        weektext.setText(weekshortstring[j]);
        weektext.setTextSize(textsize14);
        daytext.setTextSize(textsize14);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db != null) {
            // Releases the database helper opened in onCreate.
            db.disponse();
        }
        // After cancel, AsyncTask delivers onCancelled instead of onPostExecute, so nothing is
        // drawn into the destroyed views.
        if (myTask != null) {
            myTask.cancel(true);
        }
    }

    private String allemails;


    /**
     * Loads a week of events off the main thread and draws them on it. Only the newest instance
     * draws, because refresh cancels the previous one before starting another. A cancelled one may
     * still be loading, so loads take turns on the fragment's lock.
     */
    @SuppressLint("StaticFieldLeak")
    private class MyTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Fills mUpData, mDownData, mMap and mDownList for onPostExecute. The lock keeps two
            // loads from clearing and filling them at once, and a task cancelled before its turn
            // does not load.
            synchronized (HengWeekItemFragment.this) {
                if (!isCancelled()) {
                    getdata();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Clears the previous event boxes, now-line and any highlight before redrawing, so a
            // refresh does not stack duplicates.
            mMyFrame.removeAllViewsInLayout();
            // Timed events are drawn first. The size checks skip days for which getdata produced
            // no layout.
            for (int i = 0; i < mGres.size(); i++) {
                if (i < mMap.size() && i < mDownList.size()) {
                    GregorianCalendar gc = mGres.get(i);
                    Log.v("mtest", "ccccs" + position + "  " + has);

                    add24HourEvents(mMap.get(i), mDownList.get(i), gc, i);
                }
            }
            mAllDayFrame.setVisibility(View.VISIBLE);
            ArrayList<UIDOEvent> result = new ArrayList<>();
            ArrayList<Integer> yarr = new ArrayList<Integer>();
            // Counts all-day rows, and within this method it shadows the hour-height field of the
            // same name.
            int height = 0;
            if (mUpData != null && !mUpData.isEmpty()) {
                for (int i = 0; i < mGroup1.size(); i++) {
                    String key = mGroup1.get(i);
                    ArrayList<EventDao> eventDaos = mUpData.get(key);
                    if (eventDaos != null && !eventDaos.isEmpty()) {
                        // Puts birthdays, then events with a larger getKuaday or marked all-day,
                        // ahead of the others, so they are placed first and take the upper rows.
                        Collections.sort(eventDaos, comparator3);
                        for (EventDao eve : eventDaos) {

                            // Only entries whose isFirst is 1 get a box; the rest are skipped.
                            if (eve.getIsFirst() == 1) {
                                Rect rect = weekNewHelper.getRectbyTime(true, eve, mWidth, i, dip2px(context, 1), mEveryHeight);
                                if (!result.isEmpty()) {
                                    // Each overlap with an already placed box pushes the new box
                                    // down one row (row height plus a 1-pixel gap). The whole list
                                    // is rechecked three times, so a box moved past one event is
                                    // tested again against earlier ones. Example with 20px rows:
                                    // three overlapping events get tops 0, 21 and 42. Every
                                    // resulting bottom is recorded in yarr.
                                    for (int n = 0; n < 3; n++) {
                                        for (UIDOEvent uie1 : result) {
                                            Rect srect = uie1.getRect();
                                            boolean is = Rect.intersects(rect, srect);
                                            if (is) {
                                                rect.top = rect.top + mEveryHeight + 1;
                                            }
                                            rect.bottom = rect.top + mEveryHeight;
                                            yarr.add(rect.bottom);
                                        }
                                    }
                                }
                                UIDOEvent uie1 = new UIDOEvent(eve);
                                uie1.setRect(rect);
                                result.add(uie1);
                            }
                        }
                    }
                }
            } else {
                mAllDayFrame.setVisibility(View.GONE);
            }
            // Rows needed equals the deepest bottom divided by the row height, rounded down; a
            // bottom of 62 with 20px rows gives 3. When no overlap check ran, one row is assumed.
            if (!yarr.isEmpty()) {
                height = Collections.max(yarr) / (mEveryHeight);
            } else {
                height = 1;
            }

            linearLayout.removeAllViews();
            weekNewHelper.addWeekView2Show(linearLayout, Color.rgb(11, 11, 11), null, result, height, mEveryHeight, false, mWidth, timeZone);
            // Each row adds its height plus one pixel for the gap, and 4 pixels of margin are
            // added at the end.
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, mEveryHeight * height + height + 4);
            linearLayout.setLayoutParams(params);

            // The visible strip grows with the row count up to three rows. From four rows on it
            // stays at three and a half rows plus margins; for example, 20px rows give 80px plus
            // 2dp. The height only changes while all-day events exist, since the strip is hidden
            // otherwise.
            if (mUpData != null && !mUpData.isEmpty()) {
                switch (height) {
                    case 1:
                        mAllDayFrame.getLayoutParams().height = mEveryHeight + 4 + dip2px(context, 2);//防止格子挡住
                        break;
                    case 2:
                        mAllDayFrame.getLayoutParams().height = mEveryHeight * 2 + 5 + dip2px(context, 2);
                        break;
                    case 3:
                        mAllDayFrame.getLayoutParams().height = mEveryHeight * 3 + 6 + dip2px(context, 2);
                        break;
                    default:
                        mAllDayFrame.getLayoutParams().height = mEveryHeight * 3 + 10 + mEveryHeight / 2 + dip2px(context, 2);
                        break;
                }
            }
        }

    }

    //获得数据
    private void getdata() {
        // Runs on the worker thread. It re-reads the time zone and rebuilds currentgc and
        // nowCalendar, so a refresh after a zone change or a long pause uses current values. The
        // seven day calendars in mGres are not rebuilt here.
        timeZone = spHelper.getTimeZone();
        currentgc = new GregorianCalendar(timeZone);

        currentgc.add(Calendar.DAY_OF_MONTH, (position - 6000) * 7);
        dayofweek = currentgc.get(Calendar.DAY_OF_WEEK);

        nowCalendar = new GregorianCalendar(timeZone);

        GregorianCalendar mStartTime = (GregorianCalendar) mGres.get(0).clone();

        // The query window starts on the first shown day at 00:00:00.000. Calendar uses the
        // HOUR_OF_DAY set last, so the earlier HOUR call does not change the result.
        mStartTime.set(Calendar.HOUR, 0);
        mStartTime.set(Calendar.HOUR_OF_DAY, 0);
        mStartTime.set(Calendar.MINUTE, 0);
        mStartTime.set(Calendar.SECOND, 0);
        mStartTime.set(Calendar.MILLISECOND, 0);

        GregorianCalendar mEndTime = (GregorianCalendar) mGres.get(mGres.size() - 1).clone();
        // The window ends on the last shown day at 23:59:59.999, so events on any of the seven
        // days fall within it.
        mEndTime.set(Calendar.HOUR, 11);
        mEndTime.set(Calendar.HOUR_OF_DAY, 23);
        mEndTime.set(Calendar.MINUTE, 59);
        mEndTime.set(Calendar.SECOND, 59);
        mEndTime.set(Calendar.MILLISECOND, 999);

        // Every circle member is shown, since the show list equals the full member list.
        String showuserids = allemails;


        ArrayList<EventDao> eventdata = EventDataColorHelper.geteventdataandsetcolorbyshowuserid(true, db, circleID, userID, mStartTime, mEndTime, allemails, showuserids, userDaos, userDao, timeZone);
        // If getWeekData returns null, these cleared maps stay empty and the week draws no events.
        mUpData.clear();
        mDownData.clear();
        mMap.clear();
        mDownList.clear();
        DoWeekData doWeekData = weekNewHelper.getWeekData(eventdata, mStartTime, mEndTime, mGres.size(), timeZone);

        if (doWeekData != null) {
            mUpData = doWeekData.getUpData();//全天时间的数据
            mDownData = doWeekData.getDownData();//24小时数据


        }
        for (int i = 0; i < mGres.size(); i++) {

            // Same key format as mGroup1, built from the same seven days.
            String key = sdf.format(mGres.get(i).getTime());
            ArrayList<EventDao> eventdatas = new ArrayList<>();
            if (mDownData.get(key) != null && !mDownData.get(key).isEmpty()) {
                eventdatas = mDownData.get(key);
            }
            //这里主要是对同一时间的数据大小排序，得到每个列表显示的事件的位置

            DODayData aa = EventDataDayHelper.getUIDoevents(false, i, mWidth, eventdatas, height, timeZone.getID(), dip1);
            mMap.add(aa.getMap());
            mDownList.add(aa.getResult());//每天要显示的事件
        }
    }

    /**
     * 24小时事件增加到视图
     **/
    public void add24HourEvents(HashMap<Integer, Integer> map, ArrayList<UIDOEvent> uieDOList, final GregorianCalendar gc, final int position) {
        // Draws one day's laid-out timed events into mMyFrame, adds the now-line if the day is
        // today, and installs the frame's touch and long-press handlers again. topH is the pixel
        // offset of the first shown hour, 0 while hourstart is 0, so rect tops map directly to
        // frame Y.
        float topH = hourstart * height;

        if (uieDOList != null && !uieDOList.isEmpty()) {
            for (final UIDOEvent uie : uieDOList) {


                // This tag is overwritten with the title below whenever the title is shown.
                TextViewBorder theView = Utils.getTVB(context, uie.d, Color.rgb(11, 11, 11));
                theView.setTag("WeekSubFragment");
                EventDao eve = uie.d;

                // Only events whose type maps to 2 or less get a title and padding; the others are
                // drawn as bare coloured boxes.
                if (map.get(uie.d.getType()) <= 2) {
                    String text1;
                    if (uie.d.getTitle() == null || uie.d.getTitle().equals("")) {
                        text1 = "No Title";//无标题
                    } else {
                        text1 = uie.d.getTitle();//小标题
                    }
                    theView.setTag(text1);
                    String temp = set24hour(sdf1.format(eve.getRepeatStartTime())) + " - " + set24hour(sdf1.format(eve.getRepeatEndTime()));
                    theView.setText(text1);
                    theView.setPadding(dip5, 0, dip5, 0);
                    theView.setGravity(Gravity.START);
                }

                theView.setTextSize(textsize11);
                theView.setLayoutParams(new TableRow.LayoutParams(uie.getRect().width(), uie.getRect().height()));
                // Boxes shift right by the 33dp gutter that holds the hour labels.
                theView.setX(uie.getRect().left + dip33);
                theView.setY(uie.getRect().top - topH);

                // Opens the details screen with the event object itself as a serializable extra.
                theView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent it = new Intent();
                        Bundle bundle = new Bundle();
                        it.setClass(context, EventDetails.class);
                        bundle.putSerializable("eventdao", uie.d);
                        it.putExtras(bundle);
                        context.startActivity(it);
                    }
                });

                mMyFrame.addView(theView);

            }
        }
        // Compares year, month and day separately, so only the column holding today's date gets
        // the line, whatever week offset is shown.
        if (gc.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH) && gc.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH) && gc.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
            int i = nowCalendar.get(Calendar.DAY_OF_WEEK);
            int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = nowCalendar.get(Calendar.MINUTE);
            // Example with 50px hours: 14:30 gives 14 * 50 + 30 * 50 / 60 = 725. The 60f avoids
            // integer division, which would turn 50 / 60 into 0 and drop the minutes.
            float y = (hour - hourstart) * height + minute * (height / 60f);
            mCurrentTimeLine = new Currenttimeline(context, mWidth / 7, dip1 * 3, dip1);
            TableRow.LayoutParams pp = new TableRow.LayoutParams(mWidth / 7, dip13);
            mCurrentTimeLine.setLayoutParams(pp);
            mCurrentTimeLine.setY(y);

            // The line spans one column, and its column comes from nowposition, not from the
            // DAY_OF_WEEK read above.
            mCurrentTimeLine.setX(nowposition * (mWidth / 7) + dip33);
            mMyFrame.addView(mCurrentTimeLine);
        }
        // Returning false leaves the touch unconsumed, so the frame's long-click detection still
        // runs. Both listeners are set again for every day drawn, and the last one set is the one
        // in effect.
        mMyFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                return false;
            }
        });
        mMyFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                float eX = touchX;
                float eY = touchY;
                // Column from the X position: with mWidth 700 and a 33px gutter, eX 250 gives (250
                // - 33) / 100 = 2, the third day. Values past the last column are clamped to 6.
                int widint = (int) ((eX - dip33) / (mWidth / 7));

                // Hour row from Y: eY 725 with 50px hours gives row 14. Since 725 is at least 700
                // + 25, it lies in the lower half, so the slot starts at 14:30.
                int heightnum1 = (int) (eY / height);

                int heightnum = heightnum1 + hourstart;
                if (widint >= 7) {
                    widint = 6;
                }
                // The helpers take a one-based column, hence widint + 1.
                final int whichday = getClickDay(widint + 1);//转换格式 把哪一天转换未对应具体时间
                final int whichmon = getClickMonth(widint + 1);
                final int whichyear = getClickYear(widint + 1);
                TextView mHighlihgtView = new TextView(context);
                mHighlihgtView.setLayoutParams(new TableRow.LayoutParams(mWidth / 7, height));

                mHighlihgtView.setX(widint * (mWidth / 7) + dip33);
                mHighlihgtView.setY(height * (heightnum1));
                mHighlihgtView.setBackgroundColor(Color.parseColor("#B0E0E6"));


                if (eY >= height * heightnum1 && eY < height * heightnum1 + height / 2) {
                    mHighlihgtView.setY(height * (heightnum1) + 2);
                    // gc only serves as the base to clone, supplying the time zone and remaining
                    // fields. Year, month and day come from the touched column.
                    mClickCalendar = (GregorianCalendar) gc.clone();
                    mClickCalendar.set(Calendar.YEAR, whichyear);
                    mClickCalendar.set(Calendar.MONTH, whichmon);
                    mClickCalendar.set(Calendar.DAY_OF_MONTH, whichday);
                    mClickCalendar.set(Calendar.HOUR_OF_DAY, heightnum);
                    mClickCalendar.set(Calendar.MINUTE, 0);
                    mClickCalendar.set(Calendar.SECOND, 0);
                    mClickCalendar.set(Calendar.MILLISECOND, 0);
                }
                if (eY >= height * heightnum1 + height / 2 && eY < (heightnum1 + 1) * height) {
                    mHighlihgtView.setY(height * (heightnum1) + 2 + height / 2);
                    mClickCalendar = (GregorianCalendar) gc.clone();
                    mClickCalendar.set(Calendar.YEAR, whichyear);
                    mClickCalendar.set(Calendar.MONTH, whichmon);
                    mClickCalendar.set(Calendar.DAY_OF_MONTH, whichday);
                    mClickCalendar.set(Calendar.HOUR_OF_DAY, heightnum);
                    mClickCalendar.set(Calendar.MINUTE, 30);
                    mClickCalendar.set(Calendar.SECOND, 0);
                    mClickCalendar.set(Calendar.MILLISECOND, 0);
                }
                // The new-event screen opens only for X inside the day columns and when
                // mClickCalendar is set; a touch in the hour gutter opens nothing.
                if (eX >= dip33 && eX <= mWidth + dip33 && mClickCalendar != null) {
                    // Inserted at index 0, below the event boxes, which is also where mRunnable1
                    // removes it 200 ms later.
                    mMyFrame.addView(mHighlihgtView, 0);

                    GregorianCalendar mClickCalendar1 = (GregorianCalendar) mClickCalendar.clone();
                    Intent it = new Intent();
                    Bundle bundle = new Bundle();
                    // A clone is sent, so later long presses that change mClickCalendar do not
                    // alter this extra.
                    bundle.putSerializable("calendar", mClickCalendar1);

                    it.setClass(context, CircleEvent.class);
                    bundle.putInt("neworupdate", 0);
                    bundle.putInt("allday", 0);
                    it.putExtras(bundle);
                    startActivity(it);
                    mHandler4.postDelayed(mRunnable1, 200);
                }


                // Returning false reports the long click as not handled.
                return false;
            }
        });
    }


    /**
     * Recomputes the column width for a new available width and replaces the grid background with
     * one of that size. It then clears the drawn events and reloads through refresh.
     */
    public void widthrefresh(int realwidth) {
        this.realwidth = realwidth;
        if (realwidth != 0) {
            mWidth = realwidth - dip33;
        } else {
            mWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - dip33;

        }
        if (realwidth != 0) {
            mWidth = realwidth - dip33;
        } else {
            mWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - dip33;

        }
        WeekBackView weekBackView = new WeekBackView(context, height, dip33, dip1 / 2, mWidth + dip2px(context, 33), numlow, dip2px(context, 10), dip1 * 1);
        weekBackView.setX(0);
        weekBackView.setY(0);
        mweekfram.removeAllViews();
        mweekfram.addView(weekBackView);

        ViewGroup.LayoutParams layoutParams = weekBackView.getLayoutParams();
        layoutParams.width = mWidth + dip2px(context, 33);
        layoutParams.height = height * numlow;
        weekBackView.setLayoutParams(layoutParams);
        mMyFrame.setLayoutParams(layoutParams);

        mMyFrame.removeAllViews();

        mweekfram.bringToFront();
        mMyFrame.bringToFront();
        refresh();
    }

    /**
     * 刷新界面
     **/
    public void refresh() {
        // Cancelling the old task keeps an earlier load from drawing after a newer one starts.
        if (myTask != null) {
            myTask.cancel(true);
        }
        myTask = new MyTask();
        // The thread-pool executor lets several week pages load at once, instead of queuing on
        // AsyncTask's serial default executor.
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Converts dp to pixels, rounded to nearest: at density 1.5, 33dp gives 49.5 + 0.5 = 50
     * pixels.
     */
    public static int dip2px(Context context, float f) {
        final float f2 = context.getResources().getDisplayMetrics().density;
        return (int) (f * f2 + .5f);
    }

    /**
     * 24小时 or 12小时转换
     **/
    public String set24hour(String text) {
        // Turns an "HH:mm" string into display form. With systemhour 2, whole hours drop minutes
        // and the leading zero ("09:00" becomes "9"), and other times stay as given ("09:30").
        // Otherwise afternoon hours lose 12 and get a "P" suffix: "14:05" becomes "2:05P" and
        // "12:00" becomes "12P", while "09:30" becomes "9:30".
        String timeString = "";
        int hours = Integer.parseInt(text.substring(0, 2));

        int minutes = Integer.parseInt(text.substring(3, 5));

        if (MyApplication.systemhour == 2) {
            if (minutes == 0) {
                timeString = hours + "";
            } else {
                timeString = text;
            }
        } else {
            if (hours > 12) {
                if (minutes == 0) {
                    timeString = (hours - 12) + "P";
                } else if (minutes < 10) {
                    timeString = (hours - 12) + ":" + "0" + minutes + "P";
                } else {
                    timeString = (hours - 12) + ":" + minutes + "P";
                }
            } else {
                if (hours == 12) {
                    if (minutes == 0) {
                        timeString = hours + "P";
                    } else if (minutes < 10) {
                        timeString = hours + ":" + "0" + minutes + "P";
                    } else {
                        timeString = hours + ":" + minutes + "P";
                    }
                } else {
                    if (hours == 0) {
                        hours = 12;
                    }
                    if (minutes == 0) {
                        timeString = hours + "";
                    } else if (minutes < 10) {
                        timeString = hours + ":" + "0" + minutes;
                    } else {
                        timeString = hours + ":" + minutes;
                    }
                }
            }
        }
        return timeString;
    }

    /**
     * 由于不是按照时间先后进行的排序，所以这里简单的拿个东西给他们归类
     **/
    static Comparator<EventDao> comparator3 = new Comparator<EventDao>() {

        // Orders all-day candidates, with birthdays before non-birthdays. Between two of the same
        // kind, one whose getKuaday is above 1 comes before one that is not; when that ties, an
        // all-day one comes before one that is not. Pairs that tie on both return 0.
        @Override
        public int compare(EventDao dao1, EventDao dao2) {
            if (dao1.isIsbirthday() == dao2.isIsbirthday()) {
                if ((dao1.getKuaday() > 1) != (dao2.getKuaday() > 1)) {
                    return dao1.getKuaday() > 1 ? -1 : 1;
                } else if ((dao1.getRepeatIsAllDay() == 1) != (dao2.getRepeatIsAllDay() == 1)) {
                    return dao1.getRepeatIsAllDay() == 1 ? -1 : 1;
                } else {
                    return 0;
                }

            } else if (dao1.isIsbirthday()) {
                return -1;

            } else {
                return 1;
            }

        }

    };

    /**
     * 返回选中的天数
     **/
    public int getClickDay(int i) {
        // i is the one-based column, and the day of month comes from the matching entry in mGres.
        int m = mGres.get(i - 1).get(Calendar.DAY_OF_MONTH);

        return m;
    }

    /**
     * 返回选中的月份
     **/
    public int getClickMonth(int i) {
        // Calendar.MONTH is zero-based, so the value can be set straight back into a Calendar.
        int m = mGres.get(i - 1).get(Calendar.MONTH);
        return m;
    }

    /**
     * 返回选中的年份
     **/
    public int getClickYear(int i) {
        // Year of the column, needed when a week spans a year boundary.
        int m = mGres.get(i - 1).get(Calendar.YEAR);
        return m;
    }
}
