/*
 * Builds and keeps up to date a scrolling agenda of a circle's calendar items, grouped by day. On
 * view creation a background thread queries events, local calendar items, birthdays and
 * anniversaries for a 60-day window from the shared date MyApplication.gc. It keeps only items
 * matching the member IDs selected in shareemails and buckets them into a TreeMap keyed by
 * "yyyy-MM-dd" strings, and the handler then attaches the adapter on the main thread.
 * Pull-to-refresh extends the window backwards, load-more extends it forwards, and refresh()
 * re-queries the current agendastart–agendaend window; all three merge day keys into mRealData and
 * mRealGroup. Scrolling writes the top visible day's year and month back into MyApplication.gc and
 * updates the titles.
 */
package com.obrevio.famcal.large.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.adapter.AdagentAdapter;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.AgendaListenerInterface;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.setview.LongClick;
import com.obrevio.famcal.view.LoadMoreListView;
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

public class LargeAgendaFragment extends Fragment implements LongClickInterface, OnScrollListener,
        AgendaListenerInterface, OnClickListener {
    /**
     * Host activity captured in onCreate; used for the database helper, preferences, resources,
     * starting activities and finding the title views that live in the activity layout.
     */
    private Activity context;
    /**
     * Month names indexed directly by Calendar.MONTH (0 to 11) when building the title text.
     */
    private String[] monthStringsall;
    private TextView main_title_tv;
    private TextView title_tv;
    private FloatingActionButton add_iv;
    private ImageView xiabiao_iv;
    private LoadMoreListView adagent_lv;
    private CircleDBHelper db;
    private String circleID;
    private String userid;
    /**
     * Day key to the items shown on that day. Because keys are zero-padded "yyyy-MM-dd" strings,
     * the TreeMap's string order is also date order.
     */
    private TreeMap<String, ArrayList<EventDao>> mRealData = new TreeMap<>();
    /**
     * Day keys in display order; list positions, setSelection and the scroll handler all index
     * into this list, so it must stay in step with mRealData.
     */
    private ArrayList<String> mRealGroup = new ArrayList<>();
    /**
     * Number of days one window spans. The first load uses it once; onRefresh and onLoadMore
     * multiply it by mRefCount or mLoadCount.
     */
    private int mGrouth = 60;
    /**
     * Grows by one each time a forward load finds nothing, so the next attempt spans more days:
     * the second try covers 2 × 60 = 120 days.
     */
    private int mLoadCount = 1;
    /**
     * Backward counterpart of mLoadCount, raised by onRefresh when the earlier span is empty.
     */
    private int mRefCount = 1;
    /**
     * Start and end of the window currently loaded; refresh() re-queries exactly this range,
     * getdata widens both in place, onRefresh moves only the start and onLoadMore moves only the
     * end.
     */
    private GregorianCalendar agendastart;
    private GregorianCalendar agendaend;
    private AdagentAdapter adagentadapter;
    private Typeface typeface;
    private SharedPreferences sp;
    /**
     * Space-separated user IDs (from getUserID) whose items are shown, each followed by a space,
     * e.g. "u1 u2 ".
     */
    private String shareemails = "";
    /**
     * Every circle member's ID in the same format. When shareemails equals it, all members are
     * selected, and items matching no selected ID are still shown.
     */
    private String allemails;
    private int firstdayofweek;
    private LongClick longClick;
    private boolean isfirstpress;
    private String showothercolors;
    private SPHelper spHelper;
    private TimeZone timeZone;
    /**
     * Zone offset in milliseconds, raw offset plus DST savings; a zone at UTC+8 with no DST gives
     * 8 × 3,600,000 = 28,800,000.
     */
    private int rowofset;
    private UserDao userDao;
    /**
     * Member selection saved under the preference key "calendarshowemail", restored in
     * onCreateView.
     */
    private String lastshareemail;
    /**
     * One formatter shared by all key building; its time zone is reset before each use because
     * some item kinds are keyed by UTC date and others by the user's zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private boolean stopscroll;
    /**
     * Circle members returned with their display colours; passed to the adapter and used to build
     * allemails and userarray.
     */
    private ArrayList<UserDao> userDaos = new ArrayList<>();
    /**
     * Member labels: "All" first when there is more than one member, then each member's name, or
     * email when the name is null.
     */
    private ArrayList<String> userarray = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        db = new CircleDBHelper(context);

        spHelper = SPHelper.getInstance(context);
        // The zone comes from SPHelper, so every calendar in this screen uses that zone rather
        // than being built without one.
        timeZone = spHelper.getTimeZone();

        // Recomputed in refresh(), so a zone change made elsewhere takes effect on the next
        // refresh.
        rowofset = timeZone.getOffset(System.currentTimeMillis());

        GregorianCalendar calendar = new GregorianCalendar(timeZone);

        // The shared date is set to now only when no other screen has set it yet.
        if(MyApplication.gc==null) {
            MyApplication.gc = (GregorianCalendar) calendar.clone();
        }
        // A pending notification time overrides the shared date once and is reset to 0 so it is
        // not applied again on the next creation.
        if (MyApplication.notifitime != 0) {
            calendar.setTimeInMillis(MyApplication.notifitime);
            MyApplication.notifitime = 0;
            MyApplication.gc = (GregorianCalendar) calendar.clone();
        }


        String packageName = context.getPackageName();
        // Opens the app's default preferences file, named after the package plus "_preferences".
        sp = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
        monthStringsall = context.getResources().getStringArray(R.array.monthStringsall);

        lastshareemail = sp.getString("calendarshowemail", "");

        // Stores 2 under "defaultview"; commit() writes synchronously before onCreate returns.
        Editor editor = sp.edit();
        editor.putInt("defaultview", 2);
        editor.commit();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agendafragment, container, false);
        initviews(view);
        // Stays true until setlvadapter has attached the first adapter.
        isfirstpress = true;
        userid = sp.getString("userID", "");
        userDao = db.getuserbyuserID(userid);
        // Circle ID and colour setting come from the signed-in user's record, looked up by the
        // stored "userID".
        circleID = userDao.getCircleID();
        showothercolors = userDao.getOtherusercolors();
        userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors, userid);

        // The LongClick helper is built with the circle and user, then given this fragment as its
        // callback through addlongclick.
        longClick = new LongClick(context, circleID, db, userDao);
        firstdayofweek = userDao.getFirstDayofWeek();
        longClick.addlongclick(this);


        // "All" is offered only when at least two members exist; a single member gets just their
        // own label.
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


        // Concatenates every member ID plus a space, e.g. members u1 and u2 give "u1 u2 ".
        for (int i = 0; i < userDaos.size(); i++) {
            shareemails = shareemails + userDaos.get(i).getUserID() + " ";
        }
        allemails = shareemails;

        // With no saved selection, every member is selected.
        if (lastshareemail == null || lastshareemail.equals("")) {
            lastshareemail = shareemails;
        }

        shareemails = lastshareemail;

        // The saved selection is kept only if at least one of its IDs still appears in allemails;
        // otherwise it falls back to all members, so a selection left from another circle cannot
        // hide everything.
        String[] temp = shareemails.split(" ");
        boolean haveemail = false;
        for (int i = 0; i < temp.length; i++) {
            if ((" " + allemails).contains(" " + temp[i] + " ")) {
                haveemail = true;
                break;
            }
        }
        if (!haveemail) {
            shareemails = allemails;
        }

        // Fresh containers so a recreated view never reuses keys from a previous view.
        mRealData = new TreeMap<>();
        mRealGroup = new ArrayList<>();


        // Window for day D of the shared date: from D at 00:00:00.000 to D + 60 days at
        // 23:59:59.999.
        GregorianCalendar startgc = (GregorianCalendar) MyApplication.gc.clone();
        GregorianCalendar endgc = (GregorianCalendar) MyApplication.gc.clone();

        // HOUR_OF_DAY is set after HOUR, and the last set field decides the hour, so the result is
        // midnight (or 23:xx for the end).
        startgc.set(Calendar.HOUR, 0);
        startgc.set(Calendar.HOUR_OF_DAY, 0);
        startgc.set(Calendar.MINUTE, 0);
        startgc.set(Calendar.SECOND, 0);
        startgc.set(Calendar.MILLISECOND, 0);

        endgc.add(Calendar.DAY_OF_MONTH, mGrouth);
        endgc.set(Calendar.HOUR, 11);
        endgc.set(Calendar.HOUR_OF_DAY, 23);
        endgc.set(Calendar.MINUTE, 59);
        endgc.set(Calendar.SECOND, 59);
        endgc.set(Calendar.MILLISECOND, 999);

        agendastart = (GregorianCalendar) startgc.clone();
        agendaend = (GregorianCalendar) endgc.clone();

        // Database reads run off the main thread; the empty message 0 lets the handler attach the
        // adapter on the main thread once initdata has filled mRealData and mRealGroup.
        new Thread(new Runnable() {

            @Override
            public void run() {
                initdata();
                handler.sendEmptyMessage(0);
            }
        }).start();

        return view;
    }

    private void initviews(View view) {
        // The marker image and both title views are looked up in the host activity's layout, not
        // in this fragment's view, so they depend on the activity having inflated them.
        xiabiao_iv = (ImageView) context.findViewById(R.id.xiabiao_iv);
        xiabiao_iv.setVisibility(View.VISIBLE);
        main_title_tv = (TextView) context.findViewById(R.id.mian_title_tv);
        title_tv = (TextView) context.findViewById(R.id.title_tv);
        add_iv = (FloatingActionButton) view.findViewById(R.id.add_iv);
        adagent_lv = (LoadMoreListView) view.findViewById(R.id.adagent_lv);
        // This fragment receives the list's pull-to-refresh and load-more callbacks, plus its
        // scroll events.
        adagent_lv.setXListViewListener(this);
        adagent_lv.setPullLoadEnable(true);
        adagent_lv.setPullRefreshEnable(true);
        adagent_lv.setOnScrollListener(this);
        add_iv.setOnClickListener(this);
    }

    /**
     * Main-thread handler for the loader thread's message 0.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setlvadapter();
            }
        }

    };


    /**
     * Shows the shared date's month name and year in both title views.
     */
    private void settextview() {

        main_title_tv.setText(monthStringsall[MyApplication.gc.get(Calendar.MONTH)] + " " + MyApplication.gc.get(Calendar.YEAR));
        title_tv.setText(monthStringsall[MyApplication.gc.get(Calendar.MONTH)] + " " + MyApplication.gc.get(Calendar.YEAR));

    }

    /**
     * Loads the window set in onCreateView; runs on the background thread.
     */
    private synchronized void initdata() {
        mRealGroup.clear();
        getdata(agendastart, agendaend);
    }

    /**
     * Builds a new adapter from the current mRealData and mRealGroup; later updates reach it
     * through setdata.
     */
    private void setlvadapter() {
        adagentadapter = new AdagentAdapter(context, mRealData, mRealGroup, userDaos, db, circleID, typeface, longClick,
                userDao, timeZone);
        adagent_lv.setDivider(null);
        adagent_lv.setAdapter(adagentadapter);

        isfirstpress = false;
    }

    /**
     * Queries all item kinds for the range, filters by selected members, widens the range month by
     * month while nothing is found, then buckets the items by day and keeps roughly the first 25
     * items' worth of days.
     */
    private void getdata(GregorianCalendar startgc, GregorianCalendar endgc) {
        TreeMap<String, ArrayList<EventDao>> RealEventData;
        GregorianCalendar start = (GregorianCalendar) startgc.clone();
        GregorianCalendar end = (GregorianCalendar) endgc.clone();

        long startlong = start.getTimeInMillis();
        long endlong = end.getTimeInMillis();
        // Selected IDs; trailing empty pieces are dropped by split, so "u1 u2 " gives two IDs.
        String[] temp = shareemails.split(" ");
        ArrayList<EventDao> events = db.getalleventorquery(circleID, startlong, endlong, null, false, timeZone);

        ArrayList<EventDao> newevents = new ArrayList<>();

        // An event is kept when its whoMembers text contains any selected ID, e.g. selection "u2 "
        // keeps an event with whoMembers containing "u2". An event with no match, or null
        // whoMembers, is kept only when all members are selected.
        for (int i = 0; i < events.size(); i++) {
            boolean isHave = false;
            if (events.get(i).getWhoMembers() != null) {
                for (int j = 0; j < temp.length; j++) {
                    if (events.get(i).getWhoMembers().contains(temp[j])) {
                        isHave = true;
                        newevents.add(events.get(i));
                        break;
                    }
                }
            }
            if(!isHave){
                if (shareemails.equals(allemails)) {
                    newevents.add(events.get(i));
                }
            }

        }

        // Local device calendar items are added only when the signed-in user is in the selection
        // and the user's show-local setting is 1; they take the user's own colour, and empty
        // titles become "No Title".
        if (shareemails.contains(userid)) {
            if (userDao.getIsShowLocalCal() == 1) {
                ArrayList<EventDao> localdata = db.getlocaleventlist(startlong, endlong,null, false, circleID);
                for (int i = 0; i < localdata.size(); i++) {
                    localdata.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                    if (localdata.get(i).getTitle() == null || localdata.get(i).getTitle().equals("")) {
                        localdata.get(i).setTitle("No Title");
                    }
                    newevents.add(localdata.get(i));
                }

            }
        }

        // Birthdays are converted to EventDao so every kind shares one list and one bucketing
        // path.
        ArrayList<BirthdayDao> bds = db.getbirthdaysbymonth(circleID, startlong, endlong, start.get(Calendar.YEAR),
                end.get(Calendar.YEAR),null, false, timeZone);
        if (bds.size() > 0) {
            ArrayList<EventDao> events2 = DaoHelper.changebirthdaydaotoeventdao(bds);
            for (int j = 0; j < events2.size(); j++) {
                newevents.add(events2.get(j));
            }
        }

        // Anniversaries are converted the same way.
        ArrayList<AnnivDao> ads = db.getanniverarybymonth(circleID, startlong, endlong, null, false, timeZone, userDao);
        if (ads.size() > 0) {
            ArrayList<EventDao> events2 = DaoHelper.changeanniverdaytoeventdao(ads);
            for (int j = 0; j < events2.size(); j++) {
                newevents.add(events2.get(j));
            }
        }

        // Nothing found: widen the range by a month on each side until something turns up or the span exceeds a year
        while (newevents.size() == 0) {
            // Both the local copies and the fields move, so after widening, refresh() re-queries
            // the widened window. One pass turns day D..D+60 into one month earlier..one month
            // later.
            start.add(Calendar.MONTH, -1);
            end.add(Calendar.MONTH, 1);
            if (agendastart != null) {
                agendastart.add(Calendar.MONTH, -1);
            }
            if (agendaend != null) {
                agendaend.add(Calendar.MONTH, 1);
            }

            ArrayList<EventDao> events0 = db.getalleventorquery(circleID, start.getTimeInMillis(), end.getTimeInMillis(), null, false, timeZone);
            // The list is rebuilt from scratch on each pass so items from a narrower pass are not
            // added twice.
            newevents = new ArrayList<>();
            for (int i = 0; i < events0.size(); i++) {
                boolean isHave = false;
                if (events0.get(i).getWhoMembers() != null) {
                    for (int j = 0; j < temp.length; j++) {
                        if (events0.get(i).getWhoMembers().contains(temp[j])) {
                            isHave = true;
                            newevents.add(events0.get(i));
                            break;
                        }
                    }
                }
                if(!isHave){
                    if (shareemails.equals(allemails)) {
                        newevents.add(events0.get(i));
                    }
                }
            }

            if (shareemails.contains(userid)) {
                if (userDao.getIsShowLocalCal() == 1) {
                    ArrayList<EventDao> localdata = db.getlocaleventlist(start.getTimeInMillis(), end.getTimeInMillis(),null, false, circleID);
                    for (int i = 0; i < localdata.size(); i++) {
                        localdata.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                        if (localdata.get(i).getTitle() == null || localdata.get(i).getTitle().equals("")) {
                            localdata.get(i).setTitle("No Title");
                        }
                        newevents.add(localdata.get(i));
                    }

                }
            }

            ArrayList<BirthdayDao> bds0 = db.getbirthdaysbymonth(circleID, start.getTimeInMillis(), end.getTimeInMillis(), start.get(Calendar.YEAR),
                    end.get(Calendar.YEAR), null, false, timeZone);
            if (bds0.size() > 0) {
                ArrayList<EventDao> events2 = DaoHelper.changebirthdaydaotoeventdao(bds0);
                for (int j = 0; j < events2.size(); j++) {
                    newevents.add(events2.get(j));
                }
            }

            ArrayList<AnnivDao> ads0 = db.getanniverarybymonth(circleID, start.getTimeInMillis(), end.getTimeInMillis(), null, false, timeZone, userDao);
            if (ads0.size() > 0) {
                ArrayList<EventDao> events2 = DaoHelper.changeanniverdaytoeventdao(ads0);
                for (int j = 0; j < events2.size(); j++) {
                    newevents.add(events2.get(j));
                }
            }

            // The check runs after each pass, so an empty range still ends the loop once the span
            // is large enough.
            if (newevents.size() > 0 || Math.abs(DateFormateHelper.getmonthSub(start, end)) > 12) {
                break;
            }
        }

        // Buckets by day using the final, possibly widened, bounds.
        TreeMap<String, ArrayList<EventDao>> alldata = getData(newevents, start, end);

        // Keys come out of the TreeMap in ascending date order.
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, ArrayList<EventDao>> entry : alldata.entrySet()) {
            keys.add(entry.getKey());
        }

        // Appends the kept days to mRealGroup as a side effect and returns only those days.
        RealEventData = addNonAlldayData(keys, alldata);
        mRealData = RealEventData;
    }

    /**
     * Copies days in order and appends each to mRealGroup. It stops after the day that pushes the
     * running item count above 25, and that day is still kept: days with 10, 10 and 8 items give
     * counts 10, 20, 28, so all three are kept and the loop ends. Days with empty lists are kept
     * without adding to the count.
     */
    private TreeMap<String, ArrayList<EventDao>> addNonAlldayData(ArrayList<String> keys,
                                                                  TreeMap<String, ArrayList<EventDao>> alldata) {
        TreeMap<String, ArrayList<EventDao>> RealEventData0 = new TreeMap<>();
        int count = 0;
        for (String data : keys) {
            RealEventData0.put(data, alldata.get(data));

            mRealGroup.add(data);
            if (!RealEventData0.get(data).isEmpty()) {
                count += RealEventData0.get(data).size();
            }
            if (count > 25) {
                break;
            }
        }
        return RealEventData0;
    }

    /**
     * Sorts each item into day keys by kind: birthdays by their UTC date; events spread across
     * every day they cover; other items by their UTC start date only. An empty or null list gives
     * an empty map.
     */
    private TreeMap<String, ArrayList<EventDao>> getData(ArrayList<EventDao> newevents, GregorianCalendar startgc,
                                                         GregorianCalendar endgc) {
        TreeMap<String, ArrayList<EventDao>> alldata = new TreeMap<>();
        ArrayList<EventDao> dates = newevents;
        GregorianCalendar start = (GregorianCalendar) startgc.clone();
        GregorianCalendar end = (GregorianCalendar) endgc.clone();
        if (dates != null && !dates.isEmpty()) {
            for (EventDao itemDao : dates) {
                if (itemDao.isIsbirthday()) {
                    String value;
                    // Birthday keys use the UTC calendar date of getBirthdaydate, so the day does
                    // not shift with the user's zone.
                    GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                    calendar.setTimeInMillis((itemDao.getBirthdaydate()));
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    value = sdf.format(calendar.getTime());


                    ArrayList<EventDao> tempdata;
                    if (!alldata.containsKey(value)) {
                        tempdata = new ArrayList<>();
                    } else {
                        tempdata = alldata.get(value);
                    }
                    tempdata.add(itemDao);
                    alldata.put(value, tempdata);
                } else {
                    String value;
                    GregorianCalendar ssstart = new GregorianCalendar(timeZone);
                    GregorianCalendar seend = new GregorianCalendar(timeZone);
                    if (itemDao.isIsevent()) {
                        // All-day events are read as UTC dates, so their day keys do not shift
                        // with the user's zone.
                        if (itemDao.getRepeatIsAllDay() == 1) {
                            ssstart.setTimeZone(TimeZone.getTimeZone("UTC"));
                            seend.setTimeZone(TimeZone.getTimeZone("UTC"));
                            ssstart.setTimeInMillis(itemDao.getRepeatStartTime());
                            seend.setTimeInMillis(itemDao.getRepeatEndTime());



                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // All-day times are compared against the window start shifted by the
                            // zone offset. All-day items ending at or before that point are left
                            // out, so one that ended the day before the window does not appear on
                            // its first day.
                            if (start.getTimeInMillis() + rowofset < itemDao.getRepeatEndTime()) {
                                fenFaData(itemDao, alldata, ssstart, seend, start, end);
                            }

                        } else {
                            ssstart.setTimeInMillis(itemDao.getRepeatStartTime());
                            seend.setTimeInMillis(itemDao.getRepeatEndTime());

                            // A timed event ending exactly at local midnight is treated as ending
                            // the previous day, so 10:00 one day to 00:00 the next is listed on
                            // the first day only.
                            if (seend.get(Calendar.HOUR) == 0 && seend.get(Calendar.HOUR_OF_DAY) == 0 &&
                                    seend.get(Calendar.MINUTE) == 0 && seend.get(Calendar.SECOND) == 0 &&
                                    seend.get(Calendar.MILLISECOND) == 0) {

                                seend.add(Calendar.DAY_OF_MONTH, -1);
                            }

                            // Timed events are keyed by the user's zone so keys match the local
                            // days shown.
                            sdf.setTimeZone(timeZone);

                            fenFaData(itemDao, alldata, ssstart, seend, start, end);

                        }

                    } else {
                        // Items that are neither birthdays nor events get one key, their UTC start
                        // date, with no spreading across days.
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        ssstart.setTimeZone(TimeZone.getTimeZone("UTC"));
                        seend.setTimeZone(TimeZone.getTimeZone("UTC"));
                        ssstart.setTimeInMillis(itemDao.getRepeatStartTime());
                        value = sdf.format(ssstart.getTime());

                        ArrayList<EventDao> tempdata;
                        if (!alldata.containsKey(value)) {
                            tempdata = new ArrayList<>();
                        } else {
                            tempdata = alldata.get(value);
                        }
                        tempdata.add(itemDao);
                        alldata.put(value, tempdata);

                    }
                }
            }
        }
        return alldata;
    }

    /**
     * Adds the item under its first visible day and under every following day up to its end day,
     * never past the window's end day. The caller must set sdf's zone first, and ssstart is
     * changed in place.
     */
    private void fenFaData(EventDao itemDao, TreeMap<String, ArrayList<EventDao>> alldata, GregorianCalendar ssstart,
                           GregorianCalendar seend, GregorianCalendar start, GregorianCalendar end) {
        String value;

        // An item that began before the window is moved onto the window's first day, so an ongoing
        // multi-day item still shows at the top of the loaded range.
        if (ssstart.before(start)) {
            if (ssstart.getTimeInMillis() - start.getTimeInMillis() < rowofset) {
                ssstart.set(Calendar.YEAR, start.get(Calendar.YEAR));
            }

            ssstart.set(Calendar.MONTH, start.get(Calendar.MONTH));
            ssstart.set(Calendar.DAY_OF_MONTH, start.get(Calendar.DAY_OF_MONTH));

            value = sdf.format(ssstart.getTime());
        } else {
            value = sdf.format(ssstart.getTime());
        }

        ArrayList<String> timeslot = new ArrayList<>();
        // Steps one day at a time, recording each next day's key, until ssstart reaches the end's
        // date or the window's last day. Item days 3–5 in a long window give first key day 3 and
        // extra keys days 4 and 5; if the window ends on day 4, only day 4 is added.
        if (!seend.before(ssstart)) {
            while ((seend.get(Calendar.YEAR) != ssstart.get(Calendar.YEAR)) || (seend.get(Calendar.MONTH) != ssstart.get(Calendar.MONTH)) ||
                    (seend.get(Calendar.DAY_OF_MONTH) != ssstart.get(Calendar.DAY_OF_MONTH))) {
                if ((end.get(Calendar.YEAR) == ssstart.get(Calendar.YEAR)) && (end.get(Calendar.MONTH) == ssstart.get(Calendar.MONTH)) &&
                        (end.get(Calendar.DAY_OF_MONTH) == ssstart.get(Calendar.DAY_OF_MONTH))) {
                    break;
                }
                ssstart.add(Calendar.DAY_OF_MONTH, 1);
                String timevalue = sdf.format(ssstart.getTime());
                timeslot.add(timevalue);
            }
        }


        // Appends to the day's existing list when present, so several items share one key.
        ArrayList<EventDao> tempdata;
        if (!alldata.containsKey(value)) {
            tempdata = new ArrayList<>();
        } else {
            tempdata = alldata.get(value);
        }
        tempdata.add(itemDao);
        alldata.put(value, tempdata);

        // Adds the same item object under each following day.
        if (!timeslot.isEmpty()) {
            for (String timstr : timeslot) {
                ArrayList<EventDao> temptimedata;
                if (!alldata.containsKey(timstr)) {
                    temptimedata = new ArrayList<>();
                } else {
                    temptimedata = alldata.get(timstr);
                }
                temptimedata.add(itemDao);
                alldata.put(timstr, temptimedata);
            }
        }
    }

    @Override
    public synchronized void refresh() {

        timeZone = spHelper.getTimeZone();
        rowofset = timeZone.getOffset(System.currentTimeMillis());

        // Cleared before the query, so if nothing is found the adapter receives empty data.
        mRealData.clear();
        mRealGroup.clear();

        long startlong = agendastart.getTimeInMillis();
        long endlong = agendaend.getTimeInMillis();
        String[] temp = shareemails.split(" ");
        ArrayList<EventDao> events = db.getalleventorquery(circleID, startlong, endlong, null, false, timeZone);

        ArrayList<EventDao> newevents = new ArrayList<>();

        for (int i = 0; i < events.size(); i++) {
            boolean isHave = false;
            if (events.get(i).getWhoMembers() != null) {
                for (int j = 0; j < temp.length; j++) {
                    if (events.get(i).getWhoMembers().contains(temp[j])) {
                        isHave = true;
                        newevents.add(events.get(i));
                        break;
                    }
                }
            }
            if(!isHave){
                if (shareemails.equals(allemails)) {
                    newevents.add(events.get(i));
                }
            }
        }

        if (shareemails.contains(userid)) {
            if (userDao.getIsShowLocalCal() == 1) {
                ArrayList<EventDao> localdata = db.getlocaleventlist(startlong, endlong,null, false, circleID);
                for (int i = 0; i < localdata.size(); i++) {
                    localdata.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                    if (localdata.get(i).getTitle() == null || localdata.get(i).getTitle().equals("")) {
                        localdata.get(i).setTitle("No Title");
                    }
                    newevents.add(localdata.get(i));
                }

            }
        }

        ArrayList<BirthdayDao> bds = db.getbirthdaysbymonth(circleID, startlong, endlong, agendastart.get(Calendar.YEAR),
                agendaend.get(Calendar.YEAR), null, false, timeZone);
        if (bds.size() > 0) {
            ArrayList<EventDao> events2 = DaoHelper.changebirthdaydaotoeventdao(bds);
            for (int j = 0; j < events2.size(); j++) {
                newevents.add(events2.get(j));
            }
        }

        ArrayList<AnnivDao> ads = db.getanniverarybymonth(circleID, startlong, endlong, null, false, timeZone, userDao);
        if (ads.size() > 0) {
            ArrayList<EventDao> events2 = DaoHelper.changeanniverdaytoeventdao(ads);
            for (int j = 0; j < events2.size(); j++) {
                newevents.add(events2.get(j));
            }
        }

        if (newevents.size() > 0) {
            TreeMap<String, ArrayList<EventDao>> updatealldata = getData(newevents, agendastart, agendaend);

            ArrayList<String> updatekeys = new ArrayList<>();
            for (Map.Entry<String, ArrayList<EventDao>> entry : updatealldata.entrySet()) {
                updatekeys.add(entry.getKey());
            }
            TreeMap<String, ArrayList<EventDao>> updateRealdata = new TreeMap<>();

            ArrayList<String> refkeys = new ArrayList<>();
            for (String str : updatekeys) {
                updateRealdata.put(str, updatealldata.get(str));
                refkeys.add(str);

            }

            // Since both containers were just cleared, each key is added once, in ascending order.
            for (String date : refkeys) {
                if (!mRealGroup.contains(date)) {
                    mRealGroup.add(date);
                }

                if (mRealData.get(date) == null) {
                    mRealData.put(date, updateRealdata.get(date));
                }
            }

        }


        // Before the loader thread has attached an adapter there is nothing to update;
        // setlvadapter later reads the fields directly.
        if (adagentadapter != null) {
            adagentadapter.setdata(mRealData, mRealGroup, timeZone);
            adagentadapter.setuserdaos(userDaos, userDao);
            adagentadapter.notifyDataSetChanged();

        }

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Records whether the list is idle.
        if (scrollState == SCROLL_STATE_IDLE) {
            stopscroll = true;
        } else {
            stopscroll = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Posts the first visible position as message 2 for mHandler2, which updates the shared
        // date and title.
        Message msg = mHandler2.obtainMessage();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putInt("item", firstVisibleItem);
        msg.setData(bundle);
        mHandler2.sendMessage(msg);

    }

    /**
     * Ends both the refresh and load-more indicators.
     */
    private void onLoad() {
        adagent_lv.stopRefresh();
        adagent_lv.stopLoadMore();

    }

    @Override
    public synchronized void onRefresh() {
        GregorianCalendar endMy = null;
        if (mRealGroup != null && mRealGroup.size() != 0) {
            // Keys are "yyyy-MM-dd", so characters 0–4, 5–7 and 8–10 are year, month and day.
            final String sortby_year = mRealGroup.get(0).substring(0, 4);
            String sortby_month = mRealGroup.get(0).substring(5, 7);
            String sortby_day = mRealGroup.get(0).substring(8, 10);
            endMy = new GregorianCalendar(timeZone);
            endMy.set(Calendar.YEAR, Integer.parseInt(sortby_year));
            endMy.set(Calendar.MONTH, Integer.parseInt(sortby_month) - 1);
            endMy.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sortby_day));

            endMy.add(Calendar.DAY_OF_MONTH, -1);
            endMy.set(Calendar.HOUR, 11);
            endMy.set(Calendar.HOUR_OF_DAY, 23);
            endMy.set(Calendar.MINUTE, 59);
            endMy.set(Calendar.SECOND, 59);
            endMy.set(Calendar.MILLISECOND, 999);
        } else {
            // With nothing loaded, the span ends at the current time.
            endMy = new GregorianCalendar(timeZone);

        }

        GregorianCalendar startgc = (GregorianCalendar) endMy.clone();
        GregorianCalendar endgc = (GregorianCalendar) endMy.clone();

        startgc.add(Calendar.DAY_OF_MONTH, -mGrouth * mRefCount);
        startgc.set(Calendar.HOUR, 0);
        startgc.set(Calendar.HOUR_OF_DAY, 0);
        startgc.set(Calendar.MINUTE, 0);
        startgc.set(Calendar.SECOND, 0);
        startgc.set(Calendar.MILLISECOND, 0);

        // Only the start moves; agendaend is unchanged, so refresh() later covers the old window
        // and this new span.
        agendastart = (GregorianCalendar) startgc.clone();
        long startlong = startgc.getTimeInMillis();
        long endlong = endgc.getTimeInMillis();
        String[] temp = shareemails.split(" ");
        ArrayList<EventDao> events = db.getalleventorquery(circleID, startlong, endlong, null, false, timeZone);
        ArrayList<EventDao> newevents = new ArrayList<>();

        for (int i = 0; i < events.size(); i++) {
            boolean isHave = false;
            if (events.get(i).getWhoMembers() != null) {
                for (int j = 0; j < temp.length; j++) {
                    if (events.get(i).getWhoMembers().contains(temp[j])) {
                        isHave = true;
                        newevents.add(events.get(i));
                        break;
                    }
                }

            }
            if(!isHave){
                if (shareemails.equals(allemails)) {
                    newevents.add(events.get(i));
                }
            }

        }

        if (shareemails.contains(userid)) {
            if (userDao.getIsShowLocalCal() == 1) {
                ArrayList<EventDao> localdata = db.getlocaleventlist(startlong, endlong, null,false, circleID);
                for (int i = 0; i < localdata.size(); i++) {
                    localdata.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                    if (localdata.get(i).getTitle() == null || localdata.get(i).getTitle().equals("")) {
                        localdata.get(i).setTitle("No Title");
                    }
                    newevents.add(localdata.get(i));
                }

            }
        }

        ArrayList<BirthdayDao> bds = db.getbirthdaysbymonth(circleID, startlong, endlong, startgc.get(Calendar.YEAR),
                endgc.get(Calendar.YEAR), null, false, timeZone);
        if (bds.size() > 0) {
            ArrayList<EventDao> events2 = DaoHelper.changebirthdaydaotoeventdao(bds);
            for (int j = 0; j < events2.size(); j++) {
                newevents.add(events2.get(j));
            }
        }

        ArrayList<AnnivDao> ads = db.getanniverarybymonth(circleID, startlong, endlong, null, false, timeZone, userDao);
        if (ads.size() > 0) {
            ArrayList<EventDao> events2 = DaoHelper.changeanniverdaytoeventdao(ads);
            for (int j = 0; j < events2.size(); j++) {
                newevents.add(events2.get(j));
            }
        }

        if (newevents.size() > 0) {
            TreeMap<String, ArrayList<EventDao>> updatealldata = getData(newevents, startgc, endgc);
            ArrayList<String> updatekeys = new ArrayList<>();
            for (Map.Entry<String, ArrayList<EventDao>> entry : updatealldata.entrySet()) {
                updatekeys.add(entry.getKey());
            }

            int count = 0;
            TreeMap<String, ArrayList<EventDao>> updateRealdata = new TreeMap<>();

            ArrayList<String> refkeys = new ArrayList<>();
            // Take the days closest to the current top first
            Collections.reverse(updatekeys);
            for (String date : updatekeys) {
                updateRealdata.put(date, updatealldata.get(date));
                refkeys.add(date);

                if (!updateRealdata.get(date).isEmpty()) {
                    count += updateRealdata.get(date).size();
                }

                if (count > 25) {
                    break;
                }
            }

            // Snapshot of the old order, taken before mRealGroup is replaced.
            ArrayList<String> keys0 = (ArrayList<String>) mRealGroup.clone();


            // refkeys goes back to ascending order; new earlier days come first and old days
            // follow, so mRealGroup stays ascending.
            Collections.reverse(refkeys);
            mRealGroup = refkeys;
            for (String date : keys0) {
                if (!mRealGroup.contains(date)) {
                    mRealGroup.add(date);
                }
            }

            // Old lists are put back after the new ones, so a day present in both keeps its
            // previously loaded list.
            TreeMap<String, ArrayList<EventDao>> mRealData0 = (TreeMap<String, ArrayList<EventDao>>) mRealData.clone();


            for (String date : refkeys) {
                mRealData.put(date, updateRealdata.get(date));
            }


            for (String date : keys0) {
                mRealData.put(date, mRealData0.get(date));
            }

            // The adapter gets the data here but is notified only when mHandler2 handles message
            // 1.
            if (adagentadapter != null) {
                adagentadapter.setdata(mRealData, mRealGroup, timeZone);
            }
            onLoad();
        } else {
            // The next pull spans one more multiple of mGrouth days; agendastart has already moved
            // back.
            mRefCount++;
            adagent_lv.stopRefresh();
        }

        // Message 1 is always sent, even when nothing was found. Its key is the span's end day in
        // the user's zone, and the handler scrolls to that key's index, or -1 when the key is not
        // loaded.
        Message msg = new Message();
        msg.what = 1;
        Bundle bundle = new Bundle();
        sdf.setTimeZone(timeZone);
        bundle.putString("key", sdf.format(endgc.getTime()));
        msg.setData(bundle);
        mHandler2.sendMessage(msg);
    }

    @Override
    public synchronized void onLoadMore() {
        GregorianCalendar endMy = null;
        if (mRealGroup != null && mRealGroup.size() != 0) {
            String sortby_year = mRealGroup.get(mRealGroup.size() - 1).substring(0, 4);
            String sortby_month = mRealGroup.get(mRealGroup.size() - 1).substring(5, 7);
            String sortby_day = mRealGroup.get(mRealGroup.size() - 1).substring(8, 10);
            endMy = new GregorianCalendar(timeZone);
            endMy.set(Calendar.YEAR, Integer.parseInt(sortby_year));
            endMy.set(Calendar.MONTH, Integer.parseInt(sortby_month) - 1);
            endMy.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sortby_day));

            endMy.add(Calendar.DAY_OF_MONTH, +1);
            endMy.set(Calendar.HOUR, 0);
            endMy.set(Calendar.HOUR_OF_DAY, 0);
            endMy.set(Calendar.MINUTE, 0);
            endMy.set(Calendar.SECOND, 0);
            endMy.set(Calendar.MILLISECOND, 0);
        } else {
            endMy = new GregorianCalendar(timeZone);
        }

        GregorianCalendar startgc = (GregorianCalendar) endMy.clone();
        GregorianCalendar endgc = (GregorianCalendar) endMy.clone();
        endgc.add(Calendar.DAY_OF_MONTH, mGrouth * mLoadCount);
        endgc.set(Calendar.HOUR, 11);
        endgc.set(Calendar.HOUR_OF_DAY, 23);
        endgc.set(Calendar.MINUTE, 59);
        endgc.set(Calendar.SECOND, 59);
        endgc.set(Calendar.MILLISECOND, 999);

        // Only the end moves, so refresh() later covers the widened window.
        agendaend = (GregorianCalendar) endgc.clone();

        long startlong = startgc.getTimeInMillis();
        long endlong = endgc.getTimeInMillis();
        String[] temp = shareemails.split(" ");
        ArrayList<EventDao> events = db.getalleventorquery(circleID, startlong, endlong, null, false, timeZone);

        ArrayList<EventDao> newevents = new ArrayList<>();

        for (int i = 0; i < events.size(); i++) {
            boolean isHave = false;
            if (events.get(i).getWhoMembers() != null) {
                for (int j = 0; j < temp.length; j++) {
                    if (events.get(i).getWhoMembers().contains(temp[j])) {
                        isHave = true;
                        newevents.add(events.get(i));
                        break;
                    }
                }

            }
            if(!isHave){
                if (shareemails.equals(allemails)) {
                    newevents.add(events.get(i));
                }
            }

        }

        if (shareemails.contains(userid)) {
            if (userDao.getIsShowLocalCal() == 1) {
                ArrayList<EventDao> localdata = db.getlocaleventlist(startlong, endlong, null,false, circleID);
                for (int i = 0; i < localdata.size(); i++) {
                    localdata.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                    if (localdata.get(i).getTitle() == null || localdata.get(i).getTitle().equals("")) {
                        localdata.get(i).setTitle("No Title");
                    }
                    newevents.add(localdata.get(i));
                }

            }
        }

        ArrayList<BirthdayDao> bds = db.getbirthdaysbymonth(circleID, startlong, endlong, startgc.get(Calendar.YEAR),
                endgc.get(Calendar.YEAR),null, false, timeZone);
        if (bds.size() > 0) {
            ArrayList<EventDao> events2 = DaoHelper.changebirthdaydaotoeventdao(bds);
            for (int j = 0; j < events2.size(); j++) {
                newevents.add(events2.get(j));
            }
        }

        ArrayList<AnnivDao> ads = db.getanniverarybymonth(circleID, startlong, endlong,null, false, timeZone, userDao);
        if (ads.size() > 0) {
            ArrayList<EventDao> events2 = DaoHelper.changeanniverdaytoeventdao(ads);
            for (int j = 0; j < events2.size(); j++) {
                newevents.add(events2.get(j));
            }
        }

        if (newevents.size() > 0) {
            TreeMap<String, ArrayList<EventDao>> newalldata = getData(newevents, startgc, endgc);
            ArrayList<String> newkeys = new ArrayList<>();
            for (Map.Entry<String, ArrayList<EventDao>> entry : newalldata.entrySet()) {
                newkeys.add(entry.getKey());
            }
            int count = 0;
            TreeMap<String, ArrayList<EventDao>> newRealdata = new TreeMap<>();

            ArrayList<String> refkeys = new ArrayList<>();

            // Ascending keys with the same 25-item cap as addNonAlldayData, so the days nearest
            // the old end are kept.
            for (String date : newkeys) {
                newRealdata.put(date, newalldata.get(date));
                refkeys.add(date);

                if (!newRealdata.get(date).isEmpty()) {
                    count += newRealdata.get(date).size();
                }

                if (count > 25) {
                    break;
                }
            }

            // Appended in ascending order after existing days; a day already present is neither
            // duplicated nor overwritten.
            for (String date : refkeys) {
                if (!mRealGroup.contains(date)) {
                    mRealGroup.add(date);
                }

                if (mRealData.get(date) == null) {
                    mRealData.put(date, newRealdata.get(date));
                }

            }


            if (adagentadapter != null) {
                adagentadapter.setdata(mRealData, mRealGroup, timeZone);
                adagentadapter.notifyDataSetChanged();
            }
            onLoad();
        } else {
            // The next load-more spans one more multiple of mGrouth days.
            mLoadCount++;
            adagent_lv.stopLoadMore();
        }
    }

    /**
     * Main-thread handler: message 1 notifies the adapter and scrolls to the day in "key"; message
     * 2 syncs the shared date to the day at the first visible position.
     */
    private Handler mHandler2 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                String key = msg.getData().getString("key");
                if (adagentadapter != null) {
                    adagentadapter.notifyDataSetChanged();
                }

                adagent_lv.setSelection(mRealGroup.indexOf(key));

            } else if (msg.what == 2) {

                // The position indexes mRealGroup directly. If reading or parsing the key throws,
                // newgc stays at the current time in the user's zone.
                int item = msg.getData().getInt("item");
                GregorianCalendar newgc = new GregorianCalendar(timeZone);
                try {
                    if (mRealGroup.size() > 0) {
                        if (mRealGroup != null) {
                            String keys = mRealGroup.get(item);
                            newgc.set(Calendar.YEAR, Integer.parseInt(keys.substring(0, 4)));
                            newgc.set(Calendar.MONTH, Integer.parseInt(keys.substring(5, 7)) - 1);
                            newgc.set(Calendar.DAY_OF_MONTH, Integer.parseInt(keys.substring(8, 10)));
                        }
                    }
                } catch (Exception e) {

                }
                // Year, month and day are copied, so the shared date follows the first visible day.
                MyApplication.gc.set(Calendar.YEAR, newgc.get(Calendar.YEAR));
                MyApplication.gc.set(Calendar.MONTH, newgc.get(Calendar.MONTH));
                MyApplication.gc.set(Calendar.DATE, newgc.get(Calendar.DATE));

                // Titles change only when MyApplication.whichview is 2 or 8.
                if (MyApplication.whichview == 2 || MyApplication.whichview == 8) {
                    settextview();
                }
            }
            // Returning false lets the Handler's own handleMessage run as well; this Handler adds
            // nothing there.
            return false;
        }
    });

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_iv:
                // The new-event screen starts at the current time in the user's zone, as a new (0)
                // non-all-day (0) item, with request code 1.
                GregorianCalendar addcalendar = new GregorianCalendar(timeZone);
                Intent addintent = new Intent();
                addintent.setClass(context, CircleEvent.class);
                Bundle bundle = new Bundle();
                bundle.putInt("neworupdate", 0);
                bundle.putInt("allday", 0);
                bundle.putSerializable("calendar", addcalendar);
                addintent.putExtras(bundle);
                startActivityForResult(addintent, 1);
                break;
            case R.id.settoday_tv:
                settoday();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String packageName = context.getPackageName();
        userid = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE).getString("userID", "");

        // Both temp1 and temp0 split the selection as it was before this resume.
        String[] temp1 = shareemails.split(" ");
        userDao = db.getuserbyuserID(userid);
        showothercolors = userDao.getOtherusercolors();
        userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors, userid);
        // Rebuilt from the current member list, so removed members drop out.
        allemails = "";
        for (int i = 0; i < userDaos.size(); i++) {
            allemails = allemails + userDaos.get(i).getUserID() + " ";
        }
        String[] temp0 = shareemails.split(" ");
        boolean haveemail = false;
        for (int i = 0; i < temp0.length; i++) {
            if ((" " + allemails).contains(" " + temp0[i] + " ")) {
                haveemail = true;
                break;
            }
        }
        // When none of the selected IDs remain, all members are selected.
        if (!haveemail) {
            shareemails = allemails;

        } else {
            // Kept IDs are rebuilt in member-list order: old "u3 u1 " with members u1, u2, u3
            // becomes "u1 u3 ".
            shareemails = "";
            for (int i = 0; i < userDaos.size(); i++) {
                for (int j = 0; j < temp1.length; j++) {
                    if (userDaos.get(i).getUserID().equals(temp1[j])) {
                        shareemails = shareemails + userDaos.get(i).getUserID() + " ";
                    }
                }
            }
        }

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
            // Several members get "All" first, then each name, or email when the name is null.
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

        // firstdaychange is checked first; either flag causes one refresh with a reloaded user and
        // is cleared, so the refresh happens once per change.
        if (MyApplication.firstdaychange) {
            userDao = db.getuserbyuserID(userid);
            refresh();
            MyApplication.firstdaychange = false;
        } else {
            if (MyApplication.needupdate) {

                MyApplication.needupdate = false;
                userDao = db.getuserbyuserID(userid);
                refresh();
            }
        }
    }

    /**
     * Returns the current selection as space-separated user IDs.
     */
    public String getshareemail() {
        return shareemails;
    }

    public synchronized void settoday() {
        // Resets the shared date to now. If today has no loaded key, it jumps to the nearest
        // loaded day, then scrolls there and updates the titles. With nothing loaded it keeps
        // today's key, and indexOf gives -1.
        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        MyApplication.gc = (GregorianCalendar) calendar.clone();

        sdf.setTimeZone(timeZone);
        String keys = sdf.format(calendar.getTime());
        if (!mRealGroup.contains(keys) && mRealGroup.size() > 0) {
            keys = getLatelyData(calendar, mRealGroup);
        }
        MyApplication.gc.set(Calendar.YEAR, Integer.parseInt(keys.substring(0, 4)));
        MyApplication.gc.set(Calendar.MONTH, Integer.parseInt(keys.substring(5, 7)) - 1);
        MyApplication.gc.set(Calendar.DAY_OF_MONTH, Integer.parseInt(keys.substring(8, 10)));

        adagent_lv.setSelection(mRealGroup.indexOf(keys));
        settextview();
    }

    // Returns the loaded day nearest to the given calendar
    private String getLatelyData(GregorianCalendar calendar,
                                 ArrayList<String> olddays) {
        // Loaded keys are parsed into midnight calendars in the default zone. The given calendar
        // is set to midnight in place inside the loop, so only the first distance uses its
        // original time; a strict < keeps the earlier index when two days are equally near.
        GregorianCalendar targetgc;
        long timesoffset;
        String str;

        str = olddays.get(0);
        targetgc = new GregorianCalendar(Integer.parseInt(str.substring(0, 4)),
                Integer.parseInt(str.substring(5, 7)) - 1, Integer.parseInt(str.substring(8, 10)));
        timesoffset = Math.abs(targetgc.getTimeInMillis() - calendar.getTimeInMillis());
        int flagindex = 0;
        for (int i = 0; i < olddays.size(); i++) {
            str = olddays.get(i);
            targetgc = new GregorianCalendar(Integer.parseInt(str.substring(0, 4)),
                    Integer.parseInt(str.substring(5, 7)) - 1, Integer.parseInt(str.substring(8, 10)));
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (Math.abs(targetgc.getTimeInMillis() - calendar.getTimeInMillis()) < timesoffset) {
                timesoffset = Math.abs(targetgc.getTimeInMillis() - calendar.getTimeInMillis());
                flagindex = i;
            }
        }
        return olddays.get(flagindex);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the window is rebuilt from the shared date if it was never set, then
        // reloaded and the titles updated.
        if (!hidden) {
            if (agendastart == null || agendaend == null) {
                GregorianCalendar startgc = (GregorianCalendar) MyApplication.gc.clone();
                GregorianCalendar endgc = (GregorianCalendar) MyApplication.gc.clone();
                startgc.set(Calendar.HOUR, 0);
                startgc.set(Calendar.HOUR_OF_DAY, 0);
                startgc.set(Calendar.MINUTE, 0);
                startgc.set(Calendar.SECOND, 0);
                startgc.set(Calendar.MILLISECOND, 0);

                endgc.add(Calendar.DAY_OF_MONTH, mGrouth);
                endgc.set(Calendar.HOUR, 11);
                endgc.set(Calendar.HOUR_OF_DAY, 23);
                endgc.set(Calendar.MINUTE, 59);
                endgc.set(Calendar.SECOND, 59);
                endgc.set(Calendar.MILLISECOND, 999);

                agendastart = (GregorianCalendar) startgc.clone();
                agendaend = (GregorianCalendar) endgc.clone();
            }
            refresh();
            settextview();
        }

    }

    public void fragmentrefresh(boolean clear) {
        // Returns before onCreateView has set up the views.
        if (add_iv == null) {
            return;
        }
        // When clear is true, the add button is tinted for theme 0 to 3; any other theme value
        // keeps the current tint. A refresh runs either way.
        if (clear) {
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
        refresh();
    }

    public void setchildshareemail(String shareemail) {
        // Replaces the selection with the given string, which must use the same space-separated ID
        // format, and reloads the current window.
        shareemails = shareemail;
        refresh();
    }
}
