/*
 * Shows one week as a fragment: a header of seven dates, an all-day strip and a scrollable 24-hour
 * grid of timed events. The page index picks the week, with 6000 meaning the current week.
 * initdata or setdata build the seven day calendars in mGres and their date keys in mGroup1.
 * refresh then runs MyTask: its background step getdata loads the events and splits them into
 * mUpData and mDownData with per-day layouts, and its main-thread step draws them. Tapping a box
 * opens its details, and a long press on an empty slot opens event creation at that half hour.
 * mGres, mGroup1 and the layout fields are shared, so the date setup must finish before refresh or
 * setchangeconfigurewidth runs.
 */
package com.obrevio.famcal.fragment;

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
import com.obrevio.famcal.helper.DateFormateHelper;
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

/**
 * All drawing goes into three places: mMyFrame for timed events, linearLayout inside mAllDayFrame
 * for the all-day strip, and the header text views. All of them exist only after onCreateView.
 */
public class WeekSubFragment extends Fragment {
    /**
     * Calendar.DAY_OF_WEEK of currentgc, from 1 to 7. getweekfirstday uses it to step back to the
     * week's first day.
     */
    private int dayofweek;
    private String userID;
    /**
     * Today shifted by whole weeks according to position; it is the anchor date from which the
     * displayed week is found.
     */
    private GregorianCalendar currentgc;
    private Activity context;
    private CircleDBHelper db;
    /**
     * Set only in onCreate and setdata, so it stays fixed while the page is open. It is used for
     * the initial scroll and for today's time line.
     */
    private GregorianCalendar nowCalendar;
    private RelativeLayout linearLayout;
    private ScrollView mScroll;
    private FrameLayout mMyFrame;
    private RelativeLayout mweekfram;
    private String[] weekshortstring;
    private TextView day1_tv, day2_tv, day3_tv, day4_tv, day5_tv, day6_tv, day7_tv, week1_tv, week2_tv, week3_tv, week4_tv,
            week5_tv, week6_tv, week7_tv;

    /**
     * The user's chosen first weekday, read from UserDao. 0 lines up with Calendar.SUNDAY, because
     * getweekfirstday subtracts this value plus one from DAY_OF_WEEK.
     */
    private int firstdayofweek;

    /**
     * Background cells behind the seven header columns. Only today's cell is tinted, and only on
     * the current week's page.
     */
    private RelativeLayout back1, back2, back3, back4, back5, back6, back7;
    /**
     * Pager index: 6000 is the current week, and each step away from it moves seven days.
     */
    private int position;
    private MyTask myTask;
    /**
     * Column index, 0 to 6, of currentgc within its week, set by getweekfirstday. add24HourEvents
     * uses it as the x column of the current-time line.
     */
    private int nowposition;

    /**
     * Stores the shown user and the page index in the arguments, so onCreate can rebuild the same
     * page after the system recreates the fragment.
     */
    public static WeekSubFragment getInstance(String userid, int position) {
        WeekSubFragment sf = new WeekSubFragment();
        Bundle bundle = new Bundle();
        bundle.putString("showuserid", userid);
        bundle.putInt("position", position);

        sf.setArguments(bundle);
        return sf;
    }


    /**
     * First hour shown in the grid; it offsets every y position (event boxes, time line, initial
     * scroll and long-press hour). It is never assigned in this class, so it stays 0 and rows
     * start at midnight.
     */
    private int hourstart;

    /**
     * Exclusive end hour; hourend - hourstart gives numlow, the number of hour rows drawn.
     */
    private int hourend = 24;
    /**
     * Pixel height of one hour row (50 dp), set in initdata.
     */
    private int height;
    private int numlow;

    private Currenttimeline mCurrentTimeLine;

    private ViewTreeObserver vto;

    private SPHelper spHelper;

    private FrameLayout mAllDayFrame;

    private TimeZone timeZone;

    /**
     * Only stores whose events to show; nothing is redrawn here, so the change appears on the next
     * getdata.
     */
    public void setshowwho(String showwhouserid) {
        this.showwhouserid = showwhouserid;
    }

    private UserDao userDao;
    private ArrayList<UserDao> userDaos = new ArrayList<UserDao>();
    private String circleID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        db = new CircleDBHelper(context);
        spHelper = SPHelper.getInstance(context);
        timeZone = spHelper.getTimeZone();

        // Without arguments the page falls back to 6000, the current week.
        Bundle bundle = getArguments();
        position = 6000;
        if (bundle != null) {
            position = bundle.getInt("position");
            showwhouserid = bundle.getString("showuserid", "");

        }
        currentgc = new GregorianCalendar(timeZone);
        // Moves today by whole weeks: position 6002 moves 14 days forward and 5999 moves 7 days
        // back. The weekday is kept; getweekfirstday later snaps to the start of the week.
        currentgc.add(Calendar.DAY_OF_MONTH, (position - 6000) * 7);
        dayofweek = currentgc.get(Calendar.DAY_OF_WEEK);

        db = new CircleDBHelper(context);

        String packageName = context.getPackageName();
        // The signed-in user and circle IDs come from the default shared preferences file; both
        // fall back to an empty string when missing.
        SharedPreferences preferences = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
        userID = preferences.getString("userID", "");
        circleID = preferences.getString("circleID", "");

        nowCalendar = new GregorianCalendar(timeZone);

        mHandler4 = new Handler();

        // The larger display-text setting (2) gets 12 sp labels and 13 sp event text; any other
        // setting uses 11 for both.
        if (MyApplication.DisplayTextSize == 2) {
            textsize11 = 12;
            realtextsize11 = 13;
        } else {
            textsize11 = 11;
            realtextsize11 = 11;
        }
        // Removes child 0 of the event frame. That is the temporary highlight the long-press
        // handler inserts at index 0 before opening event creation, and this runnable is posted
        // 200 ms later.
        mRunnable1 = new Runnable() {

            @Override
            public void run() {
                mMyFrame.removeViewAt(0);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout params are not applied.
        // Views are bound before initdata, which writes the header texts and sizes the grid.
        View view = LayoutInflater.from(context).inflate(R.layout.weekitemview, null);
        initviews(view);
        initdata();
        return view;
    }

    /**
     * Binds the header, all-day and grid views, and registers a one-shot layout listener for the
     * initial scroll.
     */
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

        vto = mScroll.getViewTreeObserver();

        // dip50 is 50 dp, the same as the hour rows, and is used only for the initial scroll
        // offset.
        dip50 = dip2px(context, 50);

        vto.addOnGlobalLayoutListener(globalListener);
    }

    /**
     * Runs after the first layout pass, when the scroll view can scroll, and brings the current
     * hour row to the top. It then removes itself so later layouts do not scroll back. Example at
     * 09:40, hourstart 0, density 2: 9 × 100 px = 900 px; the minutes are ignored.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
            int min = nowCalendar.get(Calendar.MINUTE);
            float positionheight = (hour - hourstart) * dip50;
            mFirstEveLog = (int) positionheight;

            mScroll.smoothScrollTo(0, mFirstEveLog);

            mScroll.getViewTreeObserver().removeGlobalOnLayoutListener(globalListener);
        }
    };

    /**
     * Recomputes the column width for the current screen and redraws both sections from the
     * already loaded mDownData and mUpData. It runs on the calling thread and does not query the
     * database. It needs mGres and sdf from initdata or setdata.
     */
    public void setchangeconfigurewidth() {

        WindowManager wm1 = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        // Tablets start from the full display width, minus 300 dp when the display is landscape or
        // square. Every device then subtracts the 33 dp hour-label gutter. Example: a 1080 px
        // phone at density 3 leaves 1080 - 99 = 981 px for seven columns.
        if (DateFormateHelper.isTablet(context)) {
            mWidth = wm1.getDefaultDisplay().getWidth(); // 获取屏幕宽度
            if (wm1.getDefaultDisplay().getHeight() <= wm1.getDefaultDisplay().getWidth()) {
                mWidth = mWidth - dip2px(context, 300);
            }
            mWidth = mWidth - dip33;
        } else {
            mWidth = wm1.getDefaultDisplay().getWidth() - dip33; // 获取屏幕宽度
        }

        // removeAllViewsInLayout clears old event views without requesting a layout. mMap and
        // mDownList are rebuilt so that index i matches mGres index i.
        mMyFrame.removeAllViewsInLayout();
        mMap.clear();
        mDownList.clear();
        for (int i = 0; i < mGres.size(); i++) {
            String key = sdf.format(mGres.get(i).getTime());
            ArrayList<EventDao> temp = new ArrayList<>();
            // A day with no timed events gets an empty list, so every day still yields a map and a
            // result and the indexes stay aligned.
            if (mDownData.get(key) != null && !mDownData.get(key).isEmpty()) {
                temp = mDownData.get(key);
            }
            DODayData doDayData = EventDataDayHelper.getUIDoevents(false, i, mWidth, temp, height,
                    timeZone.getID(), dip1);
            mMap.add(doDayData.getMap());
            mDownList.add(doDayData.getResult());

        }

        // The size checks keep the loop from reading past mMap or mDownList if they are shorter
        // than mGres.
        for (int i = 0; i < mGres.size(); i++) {
            if (i < mMap.size() && i < mDownList.size()) {
                GregorianCalendar gc = mGres.get(i);
                add24HourEvents(mMap.get(i), mDownList.get(i), gc, i);
            }
        }

        // The strip is shown first and hidden again below if there is no all-day data. Events are
        // placed day by day in mGroup1 order, whose index is the column passed to getRectbyTime.
        mAllDayFrame.setVisibility(View.VISIBLE);
        ArrayList<UIDOEvent> alldayresult1 = new ArrayList<>();
        ArrayList<Integer> alldaybottomV = new ArrayList<>();
        if (mUpData != null && !mUpData.isEmpty()) {
            for (int i = 0; i < mGroup1.size(); i++) {
                String key = mGroup1.get(i);
                ArrayList<EventDao> upEvents = mUpData.get(key);

                if (upEvents == null || upEvents.isEmpty()) {
                    continue;
                }
                // Each day's list is sorted in place with comparator3, so birthdays and longer
                // events claim the upper rows first. Only entries whose isFirst value is 1 get a
                // box.
                Collections.sort(upEvents, comparator3);

                for (EventDao event : upEvents) {

                    if (event.getIsFirst() == 1) {
                        Rect rect = weekNewHelper.getRectbyTime(true, event, mWidth, i, dip2px(context, 1), mEveryHeight);
                        if (!alldayresult1.isEmpty()) {
                            // Up to three passes over every box placed so far. Each overlap pushes
                            // the new box down one row plus 1 px, and each comparison records its
                            // bottom. If getRectbyTime gives top 0 and bottom 20 with mEveryHeight
                            // 20, one overlap gives top 21 and bottom 41, so row becomes 41 / 20 =
                            // 2.
                            for (int j = 0; j <= 2; j++) {
                                for (UIDOEvent doe : alldayresult1) {
                                    if (Rect.intersects(rect, doe.getRect())) {
                                        rect.top += mEveryHeight + 1;
                                    }
                                    rect.bottom = rect.top + mEveryHeight;
                                    alldaybottomV.add(rect.bottom);
                                }
                            }

                        }
                        UIDOEvent uidoEvent = new UIDOEvent(event);
                        uidoEvent.setRect(rect);
                        alldayresult1.add(uidoEvent);

                    }

                }

            }
        } else {
            mAllDayFrame.setVisibility(View.GONE);
        }

        // row is the number of stacked all-day rows, from integer division of the lowest recorded
        // bottom. When no bottom was recorded, for example with a single box, it stays 1.
        int row;
        if (!alldaybottomV.isEmpty()) {
            row = Collections.max(alldaybottomV) / mEveryHeight;
        } else {
            row = 1;
        }

        linearLayout.removeAllViews();

        weekNewHelper.addWeekView2Show(linearLayout, Color.rgb(11, 11, 11), null,
                alldayresult1, row, mEveryHeight, false, mWidth, timeZone);

        // The strip's content height is row rows plus 4 px, plus 1 px per row for the gaps between
        // rows.
        TableRow.LayoutParams rlpa = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mEveryHeight * (row) + 4 + (row));
        linearLayout.setLayoutParams(rlpa);

        if (mUpData != null && !mUpData.isEmpty()) {

            // The outer frame grows with row up to three rows; four or more all get three and a
            // half rows. Example with mEveryHeight 40 px at density 2: one row gives 40 + 4 + 4 =
            // 48 px.
            switch (row) {
                case 1:
                    mAllDayFrame.getLayoutParams().height = mEveryHeight + 4
                            + dip2px(context, 2);
                    break;
                case 2:
                    mAllDayFrame.getLayoutParams().height = mEveryHeight * 2 + 5
                            + dip2px(context, 2);
                    break;
                case 3:
                    mAllDayFrame.getLayoutParams().height = mEveryHeight * 3 + 6
                            + dip2px(context, 2);
                    break;
                default:
                    mAllDayFrame.getLayoutParams().height = mEveryHeight * 3 + 10
                            + mEveryHeight / 2 + dip2px(context, 2);
                    break;
            }
        }
    }

    /**
     * Rebuilds the week from data supplied by the caller instead of the database: the anchor and
     * now dates in the current time zone, the member ID string, mGres, the header texts and the
     * date keys. It does not reload events; that needs a separate call to refresh. The header
     * views must already exist.
     */
    public synchronized void setdata(UserDao userDao, ArrayList<UserDao> userDaos, String userid) {
        timeZone = spHelper.getTimeZone();

        currentgc = new GregorianCalendar(timeZone);
        currentgc.add(Calendar.DAY_OF_MONTH, (position - 6000) * 7);
        dayofweek = currentgc.get(Calendar.DAY_OF_WEEK);

        nowCalendar = new GregorianCalendar(timeZone);

        this.userDaos = userDaos;
        this.userDao = userDao;
        showwhouserid = userid;

        firstdayofweek = userDao.getFirstDayofWeek();

        // allemails is the member user IDs, each followed by a space, for example "a b "; it is
        // passed to the event query.
        allemails = "";
        for (int i = 0; i < userDaos.size(); i++) {
            allemails += userDaos.get(i).getUserID() + " ";
        }

        // getweekfirstday must run after firstdayofweek is set, because it uses it to find the
        // week's first day. It also tints today's header cell.
        GregorianCalendar gc = getweekfirstday();

        weekshortstring = context.getResources().getStringArray(R.array.weekstring);

        // Both lists are cleared before refilling so they hold exactly seven entries. initdata,
        // which runs once on a fresh fragment, appends without clearing.
        mGres.clear();
        mGroup1.clear();
        for (int i = 0; i < weeknum; i++) {
            GregorianCalendar gre = (GregorianCalendar) gc.clone();
            gre.add(Calendar.DAY_OF_MONTH, i);
            mGres.add(gre);
        }
        setdayandweektext();

        // The day keys are formatted in the chosen time zone, the same zone that getWeekData
        // receives.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(timeZone);

        // mGroup1 holds the seven day keys in display order; mUpData is read through these keys.
        mGroup1.add(sdf.format(mGres.get(0).getTime()));
        mGroup1.add(sdf.format(mGres.get(1).getTime()));
        mGroup1.add(sdf.format(mGres.get(2).getTime()));
        mGroup1.add(sdf.format(mGres.get(3).getTime()));
        mGroup1.add(sdf.format(mGres.get(4).getTime()));
        mGroup1.add(sdf.format(mGres.get(5).getTime()));
        mGroup1.add(sdf.format(mGres.get(6).getTime()));

    }

    /**
     * First-time setup from the database. It loads the signed-in user and the circle members,
     * measures the screen, builds the hour-grid background and the seven day calendars and keys,
     * then starts the first load with refresh.
     */
    private void initdata() {
        userDao = db.getuserbyuserID(userID);
        // The member list comes back with colors applied from the user's stored colors for other
        // members.
        userDaos = db.getuserbycircleidandsetcolor(circleID, userDao.getOtherusercolors(), userID);

        allemails = "";
        for (int i = 0; i < userDaos.size(); i++) {
            allemails += userDaos.get(i).getUserID() + " ";
        }

        firstdayofweek = userDao.getFirstDayofWeek();// 从数据库读取这一天

        GregorianCalendar gc = getweekfirstday();

        // Pixel sizes are computed once from the display density; dip33 is the hour-label gutter
        // to the left of the day columns.
        dip33 = dip2px(context, 33);
        dip5 = dip2px(context, 5);
        dip1 = dip2px(context, 1);
        dip13 = dip2px(context, 13);

        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        int padW = wm.getDefaultDisplay().getWidth();
        /**
         * 添加ipad的大小值
         */
        if (MyApplication.ispad) {
            // Display widths up to 1280 px, up to 1920 px and larger set the shared paddaxiao to
            // 1, 2 and 3. This runs only when MyApplication.ispad is set.
            if (padW <= 1280) {
                MyApplication.paddaxiao = 1;
            } else if (padW <= 1920) {
                MyApplication.paddaxiao = 2;
            } else {
                MyApplication.paddaxiao = 3;
            }
        }
        if (DateFormateHelper.isTablet(context)) {
            mWidth = wm.getDefaultDisplay().getWidth(); // 获取屏幕宽度
            if (wm.getDefaultDisplay().getHeight() <= wm.getDefaultDisplay().getWidth()) {
                mWidth = mWidth - dip2px(context, 300);
            }
            mWidth = mWidth - dip33;
        } else {
            mWidth = wm.getDefaultDisplay().getWidth() - dip33; // 获取屏幕宽度
        }

        // Each hour row is 50 dp and each all-day row is 20 dp.
        height = dip2px(context, 50);
        mEveryHeight = dip2px(context, 20);

        numlow = (hourend - hourstart);


        // Background grid covering the gutter, seven columns and numlow hour rows. With 24 rows of
        // 50 dp at density 2 it is 2400 px tall.
        WeekBackView dayView = new WeekBackView(context, height, dip33, dip1 / 2, mWidth + dip2px(context, 33), numlow, dip2px(context, 10), dip1 * 1);

        dayView.setX(0);
        dayView.setY(0);

        mweekfram.addView(dayView);

        ViewGroup.LayoutParams rlpa = dayView.getLayoutParams();

        rlpa.width = mWidth + dip2px(context, 33);

        rlpa.height = (height) * (numlow);

        dayView.setLayoutParams(rlpa);

        // The event frame reuses the same params object, so it is exactly as large as the grid and
        // event y values line up with the hour rows.
        mMyFrame.setLayoutParams(rlpa);

        mMyFrame.removeAllViews();

        // Bringing the event frame to the front keeps event boxes and the long-press highlight
        // above the grid lines.
        mweekfram.bringToFront();
        mMyFrame.bringToFront();


        weekshortstring = context.getResources().getStringArray(R.array.weekstring);
        for (int i = 0; i < weeknum; i++) {
            GregorianCalendar gre = (GregorianCalendar) gc.clone();
            gre.add(Calendar.DAY_OF_MONTH, i);
            mGres.add(gre);
        }
        setdayandweektext();

        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(timeZone);

        mGroup1.add(sdf.format(mGres.get(0).getTime()));
        mGroup1.add(sdf.format(mGres.get(1).getTime()));
        mGroup1.add(sdf.format(mGres.get(2).getTime()));
        mGroup1.add(sdf.format(mGres.get(3).getTime()));
        mGroup1.add(sdf.format(mGres.get(4).getTime()));
        mGroup1.add(sdf.format(mGres.get(5).getTime()));
        mGroup1.add(sdf.format(mGres.get(6).getTime()));

        // weekNewHelper must exist before refresh, because getdata and onPostExecute both call it.
        weekNewHelper = new WeekNewHelper(context);
        refresh();
    }

    /**
     * Cancels a task that is still running, so a stale result is not drawn over a newer one;
     * AsyncTask skips onPostExecute for a cancelled task. The load runs on the thread pool, so it
     * can run alongside other pages' tasks.
     */
    public void refresh() {
        if (myTask != null) {
            myTask.cancel(true);
        }
        myTask = new MyTask();
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Loads in doInBackground and draws in onPostExecute on the main thread; the result string is
     * always null and is not read.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... params) {
            // getdata fills the shared maps and lists on the background thread; onPostExecute
            // reads them only after it finishes.
            getdata();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Repeats setchangeconfigurewidth's drawing steps without rebuilding mMap and
            // mDownList, which getdata has just filled.
            mMyFrame.removeAllViewsInLayout();

            for (int i = 0; i < mGres.size(); i++) {
                if (i < mMap.size() && i < mDownList.size()) {
                    GregorianCalendar gc = mGres.get(i);
                    add24HourEvents(mMap.get(i), mDownList.get(i), gc, i);
                }
            }
            mAllDayFrame.setVisibility(View.VISIBLE);
            ArrayList<UIDOEvent> alldayresult1 = new ArrayList<>();
            ArrayList<Integer> alldaybottomV = new ArrayList<>();
            if (mUpData != null && !mUpData.isEmpty()) {
                for (int i = 0; i < mGroup1.size(); i++) {
                    String key = mGroup1.get(i);
                    ArrayList<EventDao> upEvents = mUpData.get(key);

                    if (upEvents == null || upEvents.isEmpty()) {
                        continue;
                    }
                    Collections.sort(upEvents, comparator3);

                    for (EventDao event : upEvents) {

                        if (event.getIsFirst() == 1) {
                            Rect rect = weekNewHelper.getRectbyTime(true, event, mWidth, i, dip2px(context, 1), mEveryHeight);
                            if (!alldayresult1.isEmpty()) {
                                for (int j = 0; j <= 2; j++) {
                                    for (UIDOEvent doe : alldayresult1) {
                                        if (Rect.intersects(rect, doe.getRect())) {
                                            rect.top += mEveryHeight + 1;
                                        }
                                        rect.bottom = rect.top + mEveryHeight;
                                        alldaybottomV.add(rect.bottom);
                                    }
                                }

                            }
                            UIDOEvent uidoEvent = new UIDOEvent(event);
                            uidoEvent.setRect(rect);
                            alldayresult1.add(uidoEvent);

                        }

                    }

                }
            } else {
                mAllDayFrame.setVisibility(View.GONE);
            }

            int row;
            if (!alldaybottomV.isEmpty()) {
                row = Collections.max(alldaybottomV) / mEveryHeight;
            } else {
                row = 1;
            }

            linearLayout.removeAllViews();

            weekNewHelper.addWeekView2Show(linearLayout, Color.rgb(11, 11, 11), null,
                    alldayresult1, row, mEveryHeight, false, mWidth, timeZone);

            TableRow.LayoutParams rlpa = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mEveryHeight * (row) + 4 + (row));
            linearLayout.setLayoutParams(rlpa);

            if (mUpData != null && !mUpData.isEmpty()) {

                switch (row) {
                    case 1:
                        mAllDayFrame.getLayoutParams().height = mEveryHeight + 4
                                + dip2px(context, 2);
                        break;
                    case 2:
                        mAllDayFrame.getLayoutParams().height = mEveryHeight * 2 + 5
                                + dip2px(context, 2);
                        break;
                    case 3:
                        mAllDayFrame.getLayoutParams().height = mEveryHeight * 3 + 6
                                + dip2px(context, 2);
                        break;
                    default:
                        mAllDayFrame.getLayoutParams().height = mEveryHeight * 3 + 10
                                + mEveryHeight / 2 + dip2px(context, 2);
                        break;
                }
            }
        }

    }

    /**
     * Queries the events for the whole displayed week and lays them out per day. The range runs
     * from 00:00:00.000 on the first day to 23:59:59.999 on the last. HOUR_OF_DAY, set after HOUR,
     * is the hour field Calendar uses.
     */
    private synchronized void getdata() {
        GregorianCalendar firstgc = (GregorianCalendar) mGres.get(0).clone();
        firstgc.set(GregorianCalendar.HOUR, 0);
        firstgc.set(GregorianCalendar.HOUR_OF_DAY, 0);
        firstgc.set(GregorianCalendar.MINUTE, 0);
        firstgc.set(GregorianCalendar.SECOND, 0);
        firstgc.set(GregorianCalendar.MILLISECOND, 0);

        GregorianCalendar lastgc = (GregorianCalendar) mGres.get(mGres.size() - 1).clone();
        lastgc.set(GregorianCalendar.HOUR, 11);
        lastgc.set(GregorianCalendar.HOUR_OF_DAY, 23);
        lastgc.set(GregorianCalendar.MINUTE, 59);
        lastgc.set(GregorianCalendar.SECOND, 59);
        lastgc.set(GregorianCalendar.MILLISECOND, 999);

        ArrayList<EventDao> events = EventDataColorHelper.geteventdataandsetcolorbyshowuserid(true, db, circleID,
                userID, firstgc, lastgc, allemails, showwhouserid, userDaos, userDao, timeZone);

        // Results are cleared first, so if getWeekData returns null the maps stay empty and every
        // day gets an empty list below.
        mUpData.clear();
        mDownData.clear();
        mMap.clear();
        mDownList.clear();
        // getWeekData splits the events into mUpData, drawn in the all-day strip, and mDownData,
        // drawn in the hour grid, both keyed by yyyy-MM-dd day.
        DoWeekData doWeekData = weekNewHelper.getWeekData(events, firstgc, lastgc, mGres.size(), timeZone);
        if (doWeekData != null) {
            mUpData = doWeekData.getUpData();
            mDownData = doWeekData.getDownData();
        }

        for (int i = 0; i < mGres.size(); i++) {
            String key = sdf.format(mGres.get(i).getTime());
            ArrayList<EventDao> temp = new ArrayList<>();
            if (mDownData.get(key) != null && !mDownData.get(key).isEmpty()) {
                temp = mDownData.get(key);
            }
            // getUIDoevents turns one day's timed events into positioned boxes (getResult) and a
            // map keyed by event type (getMap). add24HourEvents reads that map to decide whether a
            // box gets its title.
            DODayData doDayData = EventDataDayHelper.getUIDoevents(false, i, mWidth, temp, height,
                    timeZone.getID(), dip1);
            mMap.add(doDayData.getMap());
            mDownList.add(doDayData.getResult());
        }

    }

    /**
     * Refreshes the text sizes, then fills each header column with its day number and weekday
     * label.
     */
    private void setdayandweektext() {
        if (MyApplication.DisplayTextSize == 2) {
            textsize11 = 12;
            realtextsize11 = 13;
        } else {
            textsize11 = 11;
            realtextsize11 = 11;
        }
        setdaytext(day1_tv, week1_tv, 0);
        setdaytext(day2_tv, week2_tv, 1);
        setdaytext(day3_tv, week3_tv, 2);
        setdaytext(day4_tv, week4_tv, 3);
        setdaytext(day5_tv, week5_tv, 4);
        setdaytext(day6_tv, week6_tv, 5);
        setdaytext(day7_tv, week7_tv, 6);
    }

    /**
     * The day number comes from mGres. The weekday label index is the column plus firstdayofweek,
     * wrapped below 7: firstdayofweek 2 and column 6 give 8, wrapped to 1.
     */
    private void setdaytext(TextView day_tv, TextView week_tv, int i) {
        day_tv.setText(mGres.get(i).get(Calendar.DAY_OF_MONTH) + "");
        int week = i + firstdayofweek;
        if (week >= 7) {
            week = week - 7;
        }
        week_tv.setText(weekshortstring[week]);
        day_tv.setTextSize(textsize11);
        week_tv.setTextSize(textsize11);

    }

    /**
     * Returns a copy of currentgc moved back to the start of its week; currentgc is left
     * unchanged. weizhi is how many days currentgc lies after that start. Example: Wednesday
     * (DAY_OF_WEEK 4) with firstdayofweek 1 gives 4 - 1 - 1 = 2 days back; with firstdayofweek 5
     * it gives -2, wrapped to 5.
     */
    private GregorianCalendar getweekfirstday() {
        GregorianCalendar weekfirstgc = (GregorianCalendar) currentgc.clone(); // 这儿要重新将值赋给gc 不能直接用之前的

        int weizhi = dayofweek - firstdayofweek - 1;

        if (weizhi < 0) {
            weizhi = weizhi + 7;
        }
        weekfirstgc.add(Calendar.DAY_OF_MONTH, -weizhi);
        nowposition = weizhi;

        // Only the current week's page tints a header cell; there weizhi is today's column. The
        // dark theme (backtheme) and the light theme each have four accent colors, and any other
        // whichtheme value leaves the color at 0.
        if (position == 6000) { // 当前所在的一周
            int currentcolor = 0;
            if (MyApplication.backtheme) {
                switch (MyApplication.whichtheme) {

                    case 0:
                        currentcolor = context.getResources().getColor(R.color.blackalphablue_theme);
                        break;
                    case 1:
                        currentcolor = context.getResources().getColor(R.color.blackalphaorange_theme);
                        break;
                    case 2:
                        currentcolor = context.getResources().getColor(R.color.blackalphagreen_theme);
                        break;
                    case 3:
                        currentcolor = context.getResources().getColor(R.color.blackalphapurple_theme);
                        break;

                }

            } else {
                switch (MyApplication.whichtheme) {

                    case 0:
                        currentcolor = context.getResources().getColor(R.color.alphablue_theme);
                        break;
                    case 1:
                        currentcolor = context.getResources().getColor(R.color.alphaorange_theme);
                        break;
                    case 2:
                        currentcolor = context.getResources().getColor(R.color.alphagreen_theme);
                        break;
                    case 3:
                        currentcolor = context.getResources().getColor(R.color.alphapurple_theme);
                        break;

                }
            }

            // Column weizhi maps to back1 through back7.
            switch (weizhi) {
                case 0:
                    back1.setBackgroundColor(currentcolor);
                    break;
                case 1:
                    back2.setBackgroundColor(currentcolor);
                    break;
                case 2:
                    back3.setBackgroundColor(currentcolor);
                    break;
                case 3:
                    back4.setBackgroundColor(currentcolor);
                    break;
                case 4:
                    back5.setBackgroundColor(currentcolor);
                    break;
                case 5:
                    back6.setBackgroundColor(currentcolor);
                    break;
                case 6:
                    back7.setBackgroundColor(currentcolor);
                    break;

            }
        }

        return weekfirstgc;
    }

    ;

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 这儿调用这个数据库这个方法
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the database helper and cancels the load task, so its onPostExecute does not
        // draw into views of a destroyed fragment.
        if (db != null)
            db.disponse();
        if (myTask != null) {
            myTask.cancel(true);
        }

    }

    /**
     * Days per page. The code that fills mGroup1 and the header always reads indexes 0 to 6, so it
     * relies on this being seven.
     */
    private int weeknum = 7;
    private TreeMap<String, ArrayList<EventDao>> mUpData = new TreeMap<String, ArrayList<EventDao>>(); // 上下两部分分开，不要一块儿画
    private TreeMap<String, ArrayList<EventDao>> mDownData = new TreeMap<String, ArrayList<EventDao>>();
    /**
     * Positioned timed-event boxes per day; index i matches mGres index i.
     */
    private ArrayList<ArrayList<UIDOEvent>> mDownList = new ArrayList<>();
    /**
     * Per-day maps from getUIDoevents, with the same indexing; add24HourEvents reads their values
     * as totals per event type.
     */
    private ArrayList<HashMap<Integer, Integer>> mMap = new ArrayList<>();
    private ArrayList<String> mGroup1 = new ArrayList<>();
    private ArrayList<GregorianCalendar> mGres = new ArrayList<>();
    /**
     * Last touch position in the event frame, kept because the long-click callback gets no
     * coordinates.
     */
    private float touchX;
    private float touchY;
    /**
     * Formats event start and end times as HH:mm for set24hour. No zone is set on it, so it uses
     * the device's default time zone.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");

    /**
     * Draws one day's timed events into the event frame, adds the current-time line if the day is
     * today, and installs the frame's touch and long-press handlers. Each call replaces the
     * handlers of the previous call, so the long-press handler copies begings from the last day
     * drawn.
     */
    public void add24HourEvents(HashMap<Integer, Integer> allevents, ArrayList<UIDOEvent> downData,
                                GregorianCalendar begings, int weekint) {

        int events01Width = mWidth / 7;

        // top is the pixel offset of the first shown hour; it is subtracted from each box's y so
        // that hour hourstart sits at 0.
        float top = hourstart * height;

        if (!(downData == null || downData.isEmpty())) {
            for (UIDOEvent doe : downData) {
                TextViewBorder tvb = Utils.getTVB(context, doe.d, Color.rgb(11, 11, 11));// 这里是滚动的周视图
                tvb.setTag("WeekSubFragment");
                final EventDao event = doe.d;

                // The title, with start padding, is set only when the day's map gives 2 or less
                // for this event's type. Empty or null titles show as "No Title".
                Integer totalNum = allevents.get(doe.d.getType());
                if (totalNum <= 2) {// 小于两个才添加中间两个
                    String text = "";
                    if (doe.d.getTitle() == null || doe.d.getTitle().equals("")) {
                        text = "No Title";
                    } else {
                        text = doe.d.getTitle();
                    }
                    tvb.setTag(text);
                    String formatstarttime = set24hour(sdf1.format(event.getRepeatStartTime()));
                    String formatendtime = set24hour(sdf1.format(event.getRepeatEndTime()));
                    String startend = formatstarttime + " - " + formatendtime;
                    tvb.setText(text);
                    tvb.setPadding(dip5, 0, dip5, 0);
                    tvb.setGravity(Gravity.START);// START的值是8388611、
                }
                tvb.setTextSize(realtextsize11);

                // Box size and position come straight from the rect computed by getUIDoevents,
                // shifted right by the gutter.
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(doe.getRect().width(), doe.getRect().height());

                tvb.setLayoutParams(rowParams);

                tvb.setX(doe.getRect().left + dip33);
                tvb.setY(doe.getRect().top - top);

                // Tapping a box opens EventDetails with the event passed as a Serializable extra.
                tvb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        intent.setClass(context, EventDetails.class);
                        mBundle.putSerializable("eventdao", doe.d);
                        intent.putExtras(mBundle);
                        context.startActivity(intent);
                    }
                });
                mMyFrame.addView(tvb);

            }
        }

        // The time line is drawn only on the day matching nowCalendar's date. Example: 14:30 with
        // 100 px rows gives 14 × 100 + 30 × (100 / 60) = 1450 px.
        if ((begings.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH))
                && (begings.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH))
                && (begings.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR))) {
            int weeZone = nowCalendar.get(Calendar.DAY_OF_WEEK);
            int mHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
            int mHour1 = nowCalendar.get(Calendar.MINUTE);
            float heightlen = (mHour - hourstart) * height + mHour1 * (height / 60.0F);

            // The line is one column wide and placed at column nowposition, right of the gutter.
            mCurrentTimeLine = new Currenttimeline(context, events01Width, dip1 * 3, dip1);
            TableRow.LayoutParams rowParams1 = new TableRow.LayoutParams(events01Width, dip13);
            mCurrentTimeLine.setLayoutParams(rowParams1);

            mCurrentTimeLine.setY(heightlen);// 当前时间 -
            // 第一个小时对应的头部高度
            mCurrentTimeLine.setX(nowposition * events01Width + dip33);
            mMyFrame.addView(mCurrentTimeLine);

        }

        // Returning false lets the touch carry on, so the long-click listener still fires and
        // reads these coordinates.
        mMyFrame.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                return false;
            }
        });

        mMyFrame.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                float x = touchX;
                float y = touchY;

                // Maps the press to a column and an hour row. Example with mWidth 700, dip33 33
                // and 100 px rows: x 233 gives (233 - 33) / 100 = column 2, and y 260 gives row 2,
                // which is hour hourstart + 2.
                int weekno = Math.min((int) ((x - dip33) / (mWidth / 7)), 6);
                int n = (int) (y / height); // 第几个格子
                int linhour = hourstart + n;
                int day = getClickDay(weekno + 1);
                int month = getClickMonth(weekno + 1);
                int year = getClickYear(weekno + 1);

                TextView mClickV = new TextView(context);
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(mWidth / 7, height);
                mClickV.setLayoutParams(rowParams);

                mClickV.setX(weekno * (mWidth / 7) + dip33);
                mClickV.setY(height * n);// 当前时间 - 第一个小时对应的头部高度
                mClickV.setBackgroundColor(Color.parseColor("#B0E0E6"));

                // The upper half of a row selects minute 0 and the lower half minute 30; y 260 in
                // row 2 is at least 200 + 50, so the slot starts at :30. A y exactly on a row's
                // top line counts as the upper half.
                if ((y >= height * (n) && y < height * (n) + (height / 2))) {
                    mClickV.setY(height * (n) + 2);
                    mClickCalendar = (GregorianCalendar) begings.clone();
                    mClickCalendar.set(GregorianCalendar.YEAR, year);
                    mClickCalendar.set(GregorianCalendar.MONTH, month);
                    mClickCalendar.set(GregorianCalendar.DAY_OF_MONTH, day);
                    mClickCalendar.set(GregorianCalendar.HOUR_OF_DAY, linhour);
                    mClickCalendar.set(GregorianCalendar.MINUTE, 0);
                    mClickCalendar.set(GregorianCalendar.SECOND, 0);
                    mClickCalendar.set(GregorianCalendar.MILLISECOND, 0);

                }
                if ((y >= height * (n) + (height / 2) && y < height * (n + 1))) {
                    mClickV.setY(height * (n) + 2 + (height / 2));
                    mClickCalendar = (GregorianCalendar) begings.clone();
                    mClickCalendar.set(GregorianCalendar.YEAR, year);
                    mClickCalendar.set(GregorianCalendar.MONTH, month);
                    mClickCalendar.set(GregorianCalendar.DAY_OF_MONTH, day);
                    mClickCalendar.set(GregorianCalendar.HOUR_OF_DAY, linhour);
                    mClickCalendar.set(GregorianCalendar.MINUTE, 30);
                    mClickCalendar.set(GregorianCalendar.SECOND, 0);
                    mClickCalendar.set(GregorianCalendar.MILLISECOND, 0);

                }

                // Only presses inside the day columns act. The highlight goes in at child index 0,
                // which mRunnable1 removes 200 ms later. CircleEvent opens with a copy of the
                // chosen time as a new timed event (neworupdate 0, allday 0). With no earlier
                // choice, the current time is used.
                if ((((x >= dip33) && (x <= (mWidth + dip33))))) {

                    mMyFrame.addView(mClickV, 0);

                    if (mClickCalendar == null) {
                        mClickCalendar = new GregorianCalendar(timeZone);
                    }
                    GregorianCalendar testcalendar = (GregorianCalendar) mClickCalendar.clone();
                    Intent intent = new Intent();
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("calendar", testcalendar);
                    intent.setClass(context, CircleEvent.class);
                    bundle1.putInt("neworupdate", 0);
                    bundle1.putInt("allday", 0);
                    intent.putExtras(bundle1);
                    startActivity(intent);
                    mHandler4.postDelayed(mRunnable1, 200);
                }
                return false;
            }
        });
    }

    /**
     * The three getClick methods take a 1-based column and read that day from mGres; column 1 is
     * the week's first day.
     */
    public int getClickDay(int clickView_ID) {
        GregorianCalendar gr = mGres.get(clickView_ID - 1);
        return gr.get(GregorianCalendar.DAY_OF_MONTH);
    }

    public int getClickMonth(int clickView_ID) {
        GregorianCalendar gr = mGres.get(clickView_ID - 1);
        return gr.get(GregorianCalendar.MONTH);
    }

    public int getClickYear(int clickView_ID) {
        GregorianCalendar gr = mGres.get(clickView_ID - 1);
        return gr.get(GregorianCalendar.YEAR);
    }

    private int dip1;
    private int dip33;
    private int dip50;
    private int mFirstEveLog;
    private int mWidth;
    private int textsize11;
    private int realtextsize11;
    private WeekNewHelper weekNewHelper;
    private Handler mHandler4;
    /**
     * Slot chosen by the last long press; it is kept between presses.
     */
    public GregorianCalendar mClickCalendar;
    private Runnable mRunnable1;
    private int dip5;
    private int dip13;
    private String allemails;
    private String showwhouserid;

    /**
     * On message 0 this main-thread handler redraws both sections from the loaded data, with the
     * same steps as onPostExecute. It is bound to the looper of the thread that creates the
     * fragment.
     */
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
                ArrayList<UIDOEvent> alldayresult1 = new ArrayList<>();
                ArrayList<Integer> alldaybottomV = new ArrayList<>();
                if (mUpData != null && !mUpData.isEmpty()) {
                    for (int i = 0; i < mGroup1.size(); i++) {
                        String key = mGroup1.get(i);
                        ArrayList<EventDao> upEvents = mUpData.get(key);

                        if (upEvents == null || upEvents.isEmpty()) {
                            continue;
                        }
                        Collections.sort(upEvents, comparator3);

                        for (EventDao event : upEvents) {

                            if (event.getIsFirst() == 1) {
                                Rect rect = weekNewHelper.getRectbyTime(true, event, mWidth, i, dip2px(context, 1), mEveryHeight);
                                if (!alldayresult1.isEmpty()) {
                                    for (int j = 0; j <= 2; j++) {
                                        for (UIDOEvent doe : alldayresult1) {
                                            if (Rect.intersects(rect, doe.getRect())) {
                                                rect.top += mEveryHeight + 1;
                                            }
                                            rect.bottom = rect.top + mEveryHeight;
                                            alldaybottomV.add(rect.bottom);
                                        }
                                    }

                                }
                                UIDOEvent uidoEvent = new UIDOEvent(event);
                                uidoEvent.setRect(rect);
                                alldayresult1.add(uidoEvent);

                            }

                        }

                    }
                } else {
                    mAllDayFrame.setVisibility(View.GONE);
                }

                int row;
                if (!alldaybottomV.isEmpty()) {
                    row = Collections.max(alldaybottomV) / mEveryHeight;
                } else {
                    row = 1;
                }

                linearLayout.removeAllViews();

                weekNewHelper.addWeekView2Show(linearLayout, Color.rgb(11, 11, 11), null,
                        alldayresult1, row, mEveryHeight, false, mWidth, timeZone);

                TableRow.LayoutParams rlpa = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mEveryHeight * (row) + 4 + (row));
                linearLayout.setLayoutParams(rlpa);

                if (mUpData != null && !mUpData.isEmpty()) {

                    switch (row) {
                        case 1:
                            mAllDayFrame.getLayoutParams().height = mEveryHeight + 4
                                    + dip2px(context, 2);
                            break;
                        case 2:
                            mAllDayFrame.getLayoutParams().height = mEveryHeight * 2 + 5
                                    + dip2px(context, 2);
                            break;
                        case 3:
                            mAllDayFrame.getLayoutParams().height = mEveryHeight * 3 + 6
                                    + dip2px(context, 2);
                            break;
                        default:
                            mAllDayFrame.getLayoutParams().height = mEveryHeight * 3 + 10
                                    + mEveryHeight / 2 + dip2px(context, 2);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Converts dp to pixels, adding 0.5 before truncating so the result rounds to the nearest
     * pixel: 33 dp at density 1.5 is 49.5, plus 0.5 gives 50.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Shortens an HH:mm string for event labels. It reads the hour from characters 0–1 and the
     * minutes from 3–4, so the input needs at least five characters. When systemhour is 2 it keeps
     * 24-hour form and drops :00 (14:00 → 14, 14:05 unchanged). Otherwise it uses 12-hour form
     * with P from noon on: 14:05 → 2:05P, 12:00 → 12P, 09:30 → 9:30, 00:15 → 12:15.
     */
    public String set24hour(String a) {

        String temphour = a.substring(0, 2);
        String tempminit = a.substring(3, 5);
        int hour = Integer.parseInt(temphour);
        int min = Integer.parseInt(tempminit);
        String suzhi = "";
        if (MyApplication.systemhour == 2) {
            if (min == 0) {
                suzhi = hour + "";
            } else {
                suzhi = a;
            }

        } else {
            if (hour > 12) {

                if (min == 0) {
                    suzhi = (hour - 12) + "P";
                } else if (min < 10) {
                    suzhi = (hour - 12) + ":0" + min + "P";
                } else {
                    suzhi = (hour - 12) + ":" + min + "P";
                }
            } else {
                String isPM = "";
                if (hour == 12) {
                    isPM = "P";
                } else if (hour == 0) {
                    hour = 12;
                }
                if (min == 0) {
                    suzhi = hour + isPM;
                } else if (min < 10) {
                    suzhi = hour + ":0" + min + isPM;
                } else {
                    suzhi = hour + ":" + min + isPM;
                }
            }

        }
        return suzhi;
    }

    /**
     * yyyy-MM-dd in the chosen time zone. It is created by initdata or setdata, so getdata and
     * setchangeconfigurewidth need one of them to run first.
     */
    private SimpleDateFormat sdf;

    /**
     * Pixel height of one all-day row, 20 dp.
     */
    private int mEveryHeight;

    /**
     * Orders a day's all-day events before placement, with birthdays first. Among the rest, an
     * event spanning more than one day comes before one that does not; when that ties, an
     * all-day event comes before a timed one. Pairs that tie on both return 0.
     */
    static Comparator<EventDao> comparator3 = new Comparator<EventDao>() {

        @Override
        public int compare(EventDao lhs, EventDao rhs) {
            if (lhs.isIsbirthday() == rhs.isIsbirthday()) {
                boolean lhsLong = lhs.getKuaday() > 1;
                boolean rhsLong = rhs.getKuaday() > 1;
                if (lhsLong != rhsLong) {
                    return lhsLong ? -1 : 1;
                }
                boolean lhsAllDay = lhs.getRepeatIsAllDay() == 1;
                boolean rhsAllDay = rhs.getRepeatIsAllDay() == 1;
                if (lhsAllDay != rhsAllDay) {
                    return lhsAllDay ? -1 : 1;
                }
                return 0;
            } else {
                if (lhs.isIsbirthday()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    };
}
