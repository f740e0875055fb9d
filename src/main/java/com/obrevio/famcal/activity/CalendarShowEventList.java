/*
 * Shows every calendar item that falls on one chosen day for the family circle, and lets the user
 * open, long-press or add items from that list. onCreate applies the theme, loads the current user
 * and the circle members from CircleDBHelper, and reads the chosen day and the selected member ids
 * from the intent. initdata parses the day, then getdata collects shared events, local calendar
 * events, birthdays and anniversaries, filters them, and sorts them with the static comparator.
 * refresh repeats that collection later and pushes the result into the adapter that setlist
 * created. The fields year, month, day, showwhouserid and eventDaos are shared by all of these
 * steps.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.adapter.EventInfoadapter;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.setview.LongClick;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Implements LongClickInterface so the LongClick helper can call back into refresh(). Implements
 * View.OnClickListener for the add button.
 */
public class CalendarShowEventList extends AllBaseActivity implements View.OnClickListener, LongClickInterface {
    private Activity context;

    private EventInfoadapter infoadapter;
    /**
     * Holds the list the adapter shows. getdata and refresh both replace it with a new list, so
     * the adapter only sees new contents through setdata.
     */
    private ArrayList<EventDao> eventDaos = new ArrayList<EventDao>();
    /**
     * Holds all members of the circle. It is used to colour each event by the member who created
     * it, and to build allemails.
     */
    private ArrayList<UserDao> userDaos = new ArrayList<UserDao>();

    private FloatingActionButton add_iv;

    private TimeZone timeZone;

    private LongClick noteLongClick;

    /**
     * The chosen day as passed in the intent. Characters 0–3 hold the year, 5–6 the month and 8–9
     * the day.
     */
    private String date;
    private int year;
    /**
     * Stored 1-based as parsed from date, so every Calendar.MONTH call subtracts 1.
     */
    private int month;
    private int day;
    private String[] monthStringsall;
    /**
     * Space-separated ids of the members whose events should be shown.
     */
    private String showwhouserid;
    private ListView mlistview;
    private String circleID;
    /**
     * Every circle member id, each followed by one space. For members "a" and "b" this is "a b ".
     * When showwhouserid equals it exactly, every member is selected.
     */
    private String allemails;

    private Toolbar toolbar;

    private SPHelper spHelper;

    private CircleDBHelper db;
    /**
     * The signed-in user. Its owner colour, circle id and local-calendar setting drive the
     * filtering below.
     */
    private UserDao userDao;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sets the base theme. The switches below override it by dark mode, device type and theme
        // index, and any index outside 0–3 keeps this one.
        setTheme(R.style.FamCalNormalTextTheme);
        if (MyApplication.backtheme) {
            if (MyApplication.ispad == false) {
                switch (MyApplication.whichtheme) {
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

                    default:
                        break;
                }

                // On phones the status bar is recoloured and the screen is locked to portrait.
                // Tablets get dialog-when-large styles and keep free rotation.
                SetStatusBarColorUntil.setStatusBarColor(this, 1);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                switch (MyApplication.whichtheme) {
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

                    default:
                        break;
                }
            }
        } else {
            if (MyApplication.ispad == false) {
                switch (MyApplication.whichtheme) {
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

                    default:
                        break;
                }
                SetStatusBarColorUntil.setStatusBarColor(this, 1);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                switch (MyApplication.whichtheme) {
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

                    default:
                        break;
                }
            }
        }
        // Inflated only after the final setTheme call, so the views pick up the chosen style.
        setContentView(R.layout.showeventlistdialog);
        context = CalendarShowEventList.this;

        db = new CircleDBHelper(context);
        // Reads the app's default preferences file, named after the package with "_preferences"
        // appended, in private mode (0).
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
        String userID = sp.getString("userID", "");
        // Needs a stored user row for this id. If none exists, the getOtherusercolors call on the
        // next line has no object to work on.
        userDao = db.getuserbyuserID(userID);
        String otherusercolors = userDao.getOtherusercolors();
        circleID = userDao.getCircleID();
        // Loads the circle's members, passing the current user's stored colour settings and id
        // along with the circle id.
        userDaos = db.getuserbycircleidandsetcolor(circleID, otherusercolors, userID);
        allemails = "";
        // Builds allemails in the same space-separated form as showwhouserid, so the two strings
        // can be compared for the show-everyone case.
        for (int i = 0; i < userDaos.size(); i++) {
            allemails += userDaos.get(i).getUserID() + " ";
        }

        // The caller must supply extras. Both "showwhouserid" and "date" are read from them, and a
        // missing key falls back to an empty string.
        showwhouserid = getIntent().getExtras().getString("showwhouserid", "");
        date = getIntent().getExtras().getString("date", "");

        // The views must exist before initdata runs, because initdata sets the toolbar title and
        // the list adapter.
        initviews();
        spHelper = SPHelper.getInstance(context);
        // The time zone from SPHelper is used for every day boundary and database query below, so
        // it has to be read before initdata.
        timeZone = spHelper.getTimeZone();
        initdata();
    }

    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        add_iv = (FloatingActionButton) this.findViewById(R.id.add_iv);
        add_iv.setOnClickListener(this);

        mlistview = (ListView) this.findViewById(R.id.listview);

        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The birthday flag is set for both birthdays and anniversaries. The anniversary
                // flag then decides which editor opens, and each is opened with neworupdate 1 and
                // the matching id.
                if (eventDaos.get(position).isIsbirthday()) {
                    if (eventDaos.get(position).isIsanniverary()) {
                        Intent intent = new Intent();
                        intent.setClass(context, AnniverActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("anniverID", eventDaos.get(position).getEventID());
                        bundle.putInt("neworupdate", 1);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, BirthdayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("birthdayID", eventDaos.get(position).getBirthdayID());
                        bundle.putInt("neworupdate", 1);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(context, EventDetails.class);
                    // Ordinary events are passed whole as a Serializable to the details screen,
                    // not by id.
                    bundle.putSerializable("eventdao", (Serializable) eventDaos.get(position));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }

        });
        mlistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Builds a minimal AnnivDao or BirthdayDao from the event row's fields so that
                // LongClick gets the type it expects. The codes 6, 5 and 1 select which menu it
                // shows.
                if (eventDaos.get(i).isIsbirthday()) {
                    if (eventDaos.get(i).isIsanniverary()) {
                        AnnivDao annivdatanew = new AnnivDao();
                        EventDao eventDao = eventDaos.get(i);
                        annivdatanew.setCircleID(circleID);
                        annivdatanew.setDataID(eventDao.getEventID());
                        annivdatanew.setNotify(eventDao.getNotifyMembers());
                        annivdatanew.setTitle(eventDao.getTitle());
                        noteLongClick.showanniverlongclick(annivdatanew, 6);
                    } else {
                        BirthdayDao birthdayDaonew = new BirthdayDao();
                        EventDao eventDao = eventDaos.get(i);
                        birthdayDaonew.setCircleID(circleID);
                        birthdayDaonew.setBirthdayID(eventDao.getBirthdayID());
                        birthdayDaonew.setBirthdayNotify(eventDao.getBirthdaynofify());
                        birthdayDaonew.setBirthdayName(eventDao.getBirthdayname());
                        noteLongClick.showlongclick(null, null, null, null, birthdayDaonew, 5);
                    }
                } else {
                    noteLongClick.showlongclick(eventDaos.get(i), null, null, null, null, 1);
                }
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
    }

    private void getdata() {
        // Builds the chosen day's bounds in the user's zone, from 00:00:00.000 to 23:59:59.999.
        // Both ends are inclusive limits for the database queries.
        GregorianCalendar todayBegin = new GregorianCalendar(timeZone);
        GregorianCalendar todayEnd = new GregorianCalendar(timeZone);

        todayBegin.set(Calendar.YEAR, year);
        todayBegin.set(Calendar.MONTH, month - 1);
        todayBegin.set(Calendar.DAY_OF_MONTH, day);

        todayBegin.set(GregorianCalendar.HOUR_OF_DAY, 0);
        todayBegin.set(GregorianCalendar.MINUTE, 0);
        todayBegin.set(GregorianCalendar.SECOND, 0);
        todayBegin.set(GregorianCalendar.MILLISECOND, 0);

        todayEnd.set(Calendar.YEAR, year);
        todayEnd.set(Calendar.MONTH, month - 1);
        todayEnd.set(Calendar.DAY_OF_MONTH, day);

        todayEnd.set(GregorianCalendar.HOUR_OF_DAY, 23);
        todayEnd.set(GregorianCalendar.MINUTE, 59);
        todayEnd.set(GregorianCalendar.SECOND, 59);
        todayEnd.set(GregorianCalendar.MILLISECOND, 999);

        // Starts with a new list, because the adapter still holds the old one until setdata or
        // setlist is called.
        eventDaos = new ArrayList<EventDao>();
        ArrayList<EventDao> eventDaoslist1;

        // Returns the circle's events that overlap the day. Each one is then checked against the
        // selected members below.
        eventDaoslist1 = db.getalleventorquery(circleID, todayBegin.getTimeInMillis(), todayEnd.getTimeInMillis(), null, false, timeZone);

        ArrayList<EventDao> eventDaoslist = new ArrayList<EventDao>();

        // Splits the selected ids on single spaces. An empty showwhouserid gives one empty token.
        String[] showwholist = showwhouserid.split(" ");
        // An event is kept once it names any selected member. Its colour is first set to the
        // current user's owner colour, then replaced by the creator's colour if the creator is a
        // circle member.
        for (int i = 0; i < eventDaoslist1.size(); i++) {
            Log.v("mtest", "meile" + eventDaoslist1.get(i).getTitle());
            boolean isinshowlist = false;
            for (int j = 0; j < showwholist.length; j++) {

                if (eventDaoslist1.get(i).getWhoMembers() != null && eventDaoslist1.get(i).getWhoMembers().contains(showwholist[j])) {

                    // only count an exact member match, not a substring of another id
                    String[] whoemails = (eventDaoslist1.get(i).getWhoMembers() + " ").split(" ");
                    boolean isinwholist = false;
                    for (int m = 0; m < whoemails.length; m++) {
                        if (whoemails[m].equals(showwholist[j])) {
                            isinwholist = true;
                            break;
                        }
                    }
                    if (isinwholist) {
                        eventDaoslist1.get(i).setWhichcolor(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                        if (userDaos != null && userDaos.size() > 0) {
                            for (int m = 0; m < userDaos.size(); m++) {
                                if (eventDaoslist1.get(i).getDataauserID() != null && eventDaoslist1.get(i).getDataauserID().equals(userDaos.get(m).getUserID())) {
                                    eventDaoslist1.get(i).setWhichcolor(MyApplication.COLOR_RGB_CALEN[userDaos.get(m).getUserownercolor()]);
                                    break;
                                }
                            }
                        }
                        eventDaoslist.add(eventDaoslist1.get(i));
                        isinshowlist = true;
                        break;
                    }

                }

            }
            // Events that name none of the selected members are still kept when every member is
            // selected.
            if (!isinshowlist && allemails.equals(showwhouserid)) {
                eventDaoslist.add(eventDaoslist1.get(i));
            }
        }
        // Device calendar events are added only when the selection includes the current user and
        // that user has turned on local calendars. They take the user's own colour, and an empty
        // title becomes "No Title" so the comparator always has a title to compare.
        if (showwhouserid.contains(userDao.getUserID()) && userDao.getIsShowLocalCal() == 1) {
            ArrayList<EventDao> eventDaoslist2;
            eventDaoslist2 = db.getlocaleventlist(todayBegin.getTimeInMillis(), todayEnd.getTimeInMillis(), null, false, circleID);
            for (int i = 0; i < eventDaoslist2.size(); i++) {
                eventDaoslist2.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                eventDaoslist2.get(i).setWhichcolor(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                String itemeventtitle;
                if (eventDaoslist2.get(i).getTitle() == null || eventDaoslist2.get(i).getTitle().equals("")) {
                    itemeventtitle = "No Title";
                    eventDaoslist2.get(i).setTitle(itemeventtitle);
                }
                eventDaoslist.add(eventDaoslist2.get(i));
            }
        }

        // Birthdays are included only when MyApplication.isIAB is set. They are converted to
        // EventDao so that one list and one adapter can hold every kind of item.
        if (MyApplication.isIAB) {
            ArrayList<BirthdayDao> birthdayDaos = db.getbirthdaysbymonth(circleID, todayBegin.getTimeInMillis(), todayEnd.getTimeInMillis(),
                    todayBegin.get(Calendar.YEAR), todayEnd.get(Calendar.YEAR), null, false, timeZone);
            if (birthdayDaos.size() > 0) {
                ArrayList<EventDao> eventDaosm = DaoHelper.changebirthdaydaotoeventdao(birthdayDaos);
                for (int i = 0; i < eventDaosm.size(); i++) {
                    eventDaoslist.add(eventDaosm.get(i));
                }
            }
        }

        // Anniversaries are always included and converted the same way. The current user is passed
        // to the query along with the day bounds.
        ArrayList<AnnivDao> anniverDaos = db.getanniverarybymonth(circleID, todayBegin.getTimeInMillis(), todayEnd.getTimeInMillis(),
                null, false, timeZone, userDao);
        if (anniverDaos.size() > 0) {
            ArrayList<EventDao> eventDaosm2 = DaoHelper.changeanniverdaytoeventdao(anniverDaos);
            for (int i = 0; i < eventDaosm2.size(); i++) {
                eventDaoslist.add(eventDaosm2.get(i));
            }
        }

        // The first pass keeps all-day events that cover the whole chosen day, plus every birthday
        // and anniversary. All-day events that fail the check are dropped.
        for (EventDao eventDao : eventDaoslist) {
            Log.v("mtest", "meile" + eventDao.getTitle() + "  " + eventDao.getRepeatIsAllDay());
            if (!eventDao.isIsbirthday() && eventDao.getRepeatIsAllDay() == 1) {
                // all-day events are checked against the selected day in UTC
                GregorianCalendar calst = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                calst.set(Calendar.YEAR, todayBegin.get(Calendar.YEAR));
                calst.set(Calendar.MONTH, todayBegin.get(Calendar.MONTH));
                calst.set(Calendar.DAY_OF_MONTH, todayBegin.get(Calendar.DAY_OF_MONTH));

                calst.set(GregorianCalendar.HOUR, 0);
                calst.set(GregorianCalendar.HOUR_OF_DAY, 0);
                calst.set(GregorianCalendar.MINUTE, 0);
                calst.set(GregorianCalendar.SECOND, 0);
                calst.set(GregorianCalendar.MILLISECOND, 0);

                // Takes the next UTC midnight as the end of the day. If the day starts at T, calen
                // is T + 86,400,000 ms, and an event is kept when its start is at most T and its
                // end is at least T + 86,390,000. The 10-second slack lets an end stored just
                // before midnight still count.
                GregorianCalendar calen = (GregorianCalendar) calst.clone();
                calen.add(GregorianCalendar.DAY_OF_MONTH, 1);

                if (calst.getTimeInMillis() >= eventDao.getRepeatStartTime()
                        && calen.getTimeInMillis() - 10 * 1000 <= eventDao.getRepeatEndTime()) {
                    eventDaos.add(eventDao);
                }
            } else if (eventDao.isIsbirthday()) {
                eventDaos.add(eventDao);
            }
        }

        // The second pass adds timed events without any range check, since the database query
        // already limited them to the day.
        for (EventDao eventDao : eventDaoslist) {
            if (!eventDao.isIsbirthday() && eventDao.getRepeatIsAllDay() == 0) {
                eventDaos.add(eventDao);
            }
        }
        // The sort decides the final order, so the order of the two passes above only affects
        // items the comparator ranks as equal.
        Collections.sort(eventDaos, comparator);
    }

    private void initdata() {
        // Month names used for the title are indexed by month - 1.
        monthStringsall = context.getResources().getStringArray(R.array.monthStringsall);

        // LongClick gets this activity as its callback, so refresh() can rebuild the list after a
        // long-press action.
        noteLongClick = new LongClick(context, circleID,db,userDao);
        noteLongClick.addlongclick(this);

        GregorianCalendar todayBegin = new GregorianCalendar(timeZone);

        // Parses fixed character positions. A date string shorter than ten characters throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        year = Integer.parseInt(date.substring(0, 4));
        month = Integer.parseInt(date.substring(5, 7));
        day = Integer.parseInt(date.substring(8, 10));

        // The title reads "today" when the chosen day matches the current date in the user's zone.
        // Otherwise it takes the form month name, day and year; month 3 and day 9 give
        // monthStringsall[2] + " 9, " + year.
        if (todayBegin.get(Calendar.YEAR) == year && todayBegin.get(Calendar.MONTH) + 1 == month && todayBegin.get(Calendar.DAY_OF_MONTH) == day) {
            toolbar.setTitle(getResources().getString(R.string.main_today));
        } else {
            toolbar.setTitle(monthStringsall[month - 1] + " " + day + ", " + year);
        }

        switch (MyApplication.whichtheme) {
            case 0:
                context.getResources().getColor(R.color.blue_theme);
                break;
            case 1:
                context.getResources().getColor(R.color.orange_theme);

                break;
            case 2:
                context.getResources().getColor(R.color.green_theme);
                break;
            case 3:
                context.getResources().getColor(R.color.purple_theme);
                break;

            default:
                break;
        }

        // getdata fills eventDaos before setlist hands that list to the new adapter.
        getdata();
        setlist();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A changed member selection is re-read from the "calendarshowemail" preference before any
        // reload.
        if (MyApplication.changeshowwho) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
            showwhouserid = sp.getString("calendarshowemail", "");
        }
        // Reloads only after the adapter exists and only when MyApplication.needupdate is set. The
        // first resume after onCreate therefore does not load the data twice.
        if (infoadapter != null) {
            if (MyApplication.needupdate) {
                refresh();
            }
        }

    }

    private void setlist() {
        // The adapter receives the current eventDaos, the members list for colours, the current
        // user and the time zone.
        infoadapter = new EventInfoadapter(context, eventDaos, userDaos, false, userDao, timeZone);
        mlistview.setAdapter(infoadapter);
        mlistview.setDivider(null);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.add_iv:
                // Starts from the current time in the user's zone with only the date fields
                // changed. The new event therefore opens on the chosen day at the current time of
                // day.
                GregorianCalendar gc = new GregorianCalendar(timeZone);
                gc.set(Calendar.YEAR, year);
                gc.set(Calendar.MONTH, month - 1);
                gc.set(Calendar.DAY_OF_MONTH, day);

                Intent intent = new Intent();
                intent.setClass(context, CircleEvent.class);
                Bundle bundle = new Bundle();
                // neworupdate 0 opens CircleEvent in create mode, and allday 0 opens it as a timed
                // event.
                bundle.putInt("neworupdate", 0);
                bundle.putInt("allday", 0);
                bundle.putSerializable("calendar", gc);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);

                break;
        }
    }

    @Override
    public void refresh() {
        GregorianCalendar todayBegin = new GregorianCalendar(timeZone);
        GregorianCalendar todayEnd = new GregorianCalendar(timeZone);

        todayBegin.set(Calendar.YEAR, year);
        todayBegin.set(Calendar.MONTH, month - 1);
        todayBegin.set(Calendar.DAY_OF_MONTH, day);

        todayBegin.set(GregorianCalendar.HOUR_OF_DAY, 0);
        todayBegin.set(GregorianCalendar.MINUTE, 0);
        todayBegin.set(GregorianCalendar.SECOND, 0);
        todayBegin.set(GregorianCalendar.MILLISECOND, 0);

        todayEnd.set(Calendar.YEAR, year);
        todayEnd.set(Calendar.MONTH, month - 1);
        todayEnd.set(Calendar.DAY_OF_MONTH, day);

        todayEnd.set(GregorianCalendar.HOUR_OF_DAY, 23);
        todayEnd.set(GregorianCalendar.MINUTE, 59);
        todayEnd.set(GregorianCalendar.SECOND, 59);
        todayEnd.set(GregorianCalendar.MILLISECOND, 999);

        eventDaos = new ArrayList<EventDao>();
        ArrayList<EventDao> eventDaoslist1;

        eventDaoslist1 = db.getalleventorquery(circleID, todayBegin.getTimeInMillis(), todayEnd.getTimeInMillis(),
                null, false, timeZone);
        ArrayList<EventDao> eventDaoslist = new ArrayList<EventDao>();

        String[] showwholist = showwhouserid.split(" ");
        for (int i = 0; i < eventDaoslist1.size(); i++) {
            boolean isinshowlist = false;
            for (int j = 0; j < showwholist.length; j++) {

                // Here an event is kept when its member string names any selected id exactly.
                // Events with no members only get the current user's colour and are
                // kept just in the show-everyone case.
                if (eventDaoslist1.get(i).getWhoMembers() != null
                        && !eventDaoslist1.get(i).getWhoMembers().equals("")) {
                    if (Arrays.asList((eventDaoslist1.get(i).getWhoMembers() + " ").split(" ")).contains(showwholist[j])) {
                        eventDaoslist1.get(i).setWhichcolor(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                        if (userDaos != null && userDaos.size() > 0) {
                            for (int m = 0; m < userDaos.size(); m++) {
                                if (eventDaoslist1.get(i).getDataauserID() != null && eventDaoslist1.get(i).getDataauserID().equals(userDaos.get(m).getUserID())) {
                                    eventDaoslist1.get(i).setWhichcolor(MyApplication.COLOR_RGB_CALEN[userDaos.get(m).getUserownercolor()]);
                                    break;
                                }
                            }
                        }
                        eventDaoslist.add(eventDaoslist1.get(i));
                        isinshowlist = true;
                        break;
                    }
                } else {
                    eventDaoslist1.get(i).setWhichcolor(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                }

            }

            if (!isinshowlist && allemails.equals(showwhouserid)) {
                eventDaoslist.add(eventDaoslist1.get(i));
            }
        }
        // In this path, device calendar events are added when the selection includes the current
        // user and that user has local calendars turned on.
        if (showwhouserid.contains(userDao.getUserID()) && userDao.getIsShowLocalCal() == 1) {
            ArrayList<EventDao> eventDaoslist2;
            eventDaoslist2 = db.getlocaleventlist(todayBegin.getTimeInMillis(), todayEnd.getTimeInMillis(), null, false, circleID);
            for (int i = 0; i < eventDaoslist2.size(); i++) {
                eventDaoslist2.get(i).setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                eventDaoslist2.get(i).setWhichcolor(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                String itemeventtitle;
                if (eventDaoslist2.get(i).getTitle() == null || eventDaoslist2.get(i).getTitle().equals("")) {
                    itemeventtitle = "No Title";
                    eventDaoslist2.get(i).setTitle(itemeventtitle);
                }
                eventDaoslist.add(eventDaoslist2.get(i));
            }
        }

        if (MyApplication.isIAB) {
            ArrayList<BirthdayDao> birthdayDaos = db.getbirthdaysbymonth(circleID, todayBegin.getTimeInMillis(),
                    todayEnd.getTimeInMillis(), todayBegin.get(Calendar.YEAR), todayEnd.get(Calendar.YEAR), null, false, timeZone);
            if (birthdayDaos.size() > 0) {
                ArrayList<EventDao> eventDaosm = DaoHelper.changebirthdaydaotoeventdao(birthdayDaos);
                for (int i = 0; i < eventDaosm.size(); i++) {
                    Log.v("mtest", "birth" + "    " + eventDaosm.get(i).getBirthdaydate() + " " + eventDaosm.get(i).getBirthdayname());
                    eventDaoslist.add(eventDaosm.get(i));
                }
            }
        }

        ArrayList<AnnivDao> anniverDaos = db.getanniverarybymonth(circleID, todayBegin.getTimeInMillis(),
                todayEnd.getTimeInMillis(), null, false, timeZone, userDao);
        if (anniverDaos.size() > 0) {
            ArrayList<EventDao> eventDaosm2 = DaoHelper.changeanniverdaytoeventdao(anniverDaos);
            for (int i = 0; i < eventDaosm2.size(); i++) {
                eventDaoslist.add(eventDaosm2.get(i));
            }
        }

        // Uses the same two passes as getdata: all-day events checked against the UTC day plus
        // birthdays and anniversaries first, then timed events.
        for (EventDao eventDao : eventDaoslist) {
            if (!eventDao.isIsbirthday() && eventDao.getRepeatIsAllDay() == 1) {
                // all-day events are checked against the selected day in UTC
                GregorianCalendar calst = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                calst.set(Calendar.YEAR, todayBegin.get(Calendar.YEAR));
                calst.set(Calendar.MONTH, todayBegin.get(Calendar.MONTH));
                calst.set(Calendar.DAY_OF_MONTH, todayBegin.get(Calendar.DAY_OF_MONTH));

                calst.set(GregorianCalendar.HOUR, 0);
                calst.set(GregorianCalendar.HOUR_OF_DAY, 0);
                calst.set(GregorianCalendar.MINUTE, 0);
                calst.set(GregorianCalendar.SECOND, 0);
                calst.set(GregorianCalendar.MILLISECOND, 0);

                GregorianCalendar calen = (GregorianCalendar) calst.clone();
                calen.add(GregorianCalendar.DAY_OF_MONTH, 1);

                if (calst.getTimeInMillis() >= eventDao.getRepeatStartTime()
                        && calen.getTimeInMillis() - 10 * 1000 <= eventDao.getRepeatEndTime()) {
                    eventDaos.add(eventDao);
                }
            } else if (eventDao.isIsbirthday()) {
                eventDaos.add(eventDao);
            }
        }

        for (EventDao eventDao : eventDaoslist) {
            if (!eventDao.isIsbirthday() && eventDao.getRepeatIsAllDay() == 0) {
                eventDaos.add(eventDao);
            }
        }
        Collections.sort(eventDaos, comparator);
        // Hands the new list to the adapter. The adapter keeps no link to the old eventDaos.
        infoadapter.setdata(eventDaos, userDao);

    }


    /**
     * Orders anniversaries first, then birthdays, then all-day events, then timed events. For
     * example, an anniversary, a birthday, an all-day event and timed events at 9:00 and 8:00 sort
     * as anniversary, birthday, all-day, 8:00, 9:00.
     */
    static Comparator<EventDao> comparator = new Comparator<EventDao>() {

        // Used for titles and birthday names. A null first argument throws NullPointerException.
        public int compare(String s1, String s2) {
            if (s1.equals(s2))
                return 0;
            return s1.compareTo(s2);
        }

        @Override
        public int compare(EventDao eventDao, EventDao eventDao2) {
            int type1, type2,type3,type4;

            // Turns the two flags into 0/1 ranks, so a higher rank sorts earlier through the
            // returned -1.
            if (eventDao.isIsanniverary()) {
                type1 = 1;
            } else {
                type1 = 0;
            }

            if (eventDao2.isIsanniverary()) {
                type2 = 1;
            } else {
                type2 = 0;
            }
            if (eventDao.isIsbirthday()) {
                type3 = 1;
            } else {
                type3 = 0;
            }

            if (eventDao2.isIsbirthday()) {
                type4 = 1;
            } else {
                type4 = 0;
            }
            if (type1 == type2) {
                if (type1 == 0) {
                    if (type3 == type4) {
                        if (type3 == 0) {

                            // All-day events (value 1) come before timed ones (value 0). Events of
                            // the same kind are ordered by start time ascending, then by title.
                            if (eventDao.getRepeatIsAllDay() == eventDao2.getRepeatIsAllDay()) {

                                if (eventDao.getRepeatStartTime() == eventDao2.getRepeatStartTime()) {
                                    if (eventDao.getTitle().equals(eventDao2.getTitle())) {
                                        // When start time and title both match, the item with the
                                        // lower islocal value comes first.
                                        if (eventDao.getIslocal() > eventDao2.getIslocal()) {
                                            return 1;
                                        } else if (eventDao.getIslocal() < eventDao2.getIslocal()) {
                                            return -1;
                                        } else if (eventDao.getIslocal() == eventDao2.getIslocal()) {
                                            return 0;
                                        }
                                    }
                                    return compare(eventDao.getTitle(), eventDao2.getTitle());
                                } else if (eventDao.getRepeatStartTime() > eventDao2.getRepeatStartTime()) {
                                    return 1;
                                } else if (eventDao.getRepeatStartTime() < eventDao2.getRepeatStartTime()) {
                                    return -1;
                                } else if (eventDao.getRepeatStartTime() == eventDao2.getRepeatStartTime()) {
                                    return 0;
                                }
                            } else if (eventDao.getRepeatIsAllDay() > eventDao2.getRepeatIsAllDay()) {
                                return -1;
                            } else if (eventDao.getRepeatIsAllDay() < eventDao2.getRepeatIsAllDay()) {
                                return 1;
                            } else if (eventDao.getRepeatIsAllDay() == eventDao2.getRepeatIsAllDay()) {
                                return 0;
                            }
                        } else {
                            // Two birthdays that are not anniversaries are ordered by birthday
                            // name.
                            return compare(eventDao.getBirthdayname(), eventDao2.getBirthdayname());
                        }

                    } else if ( type3> type4) {
                        return -1;
                    } else if (type3 < type4) {
                        return 1;
                    } else if ( type3== type4) {
                        return 0;
                    }
                } else {
                    // Two anniversaries are ordered by title only.
                    return compare(eventDao.getTitle(), eventDao2.getTitle());
                }

            } else if (type1 > type2) {
                return -1;
            } else if (type1 < type2) {
                return 1;
            } else if (type1 == type2) {
                return 0;
            }

            return 0;
        }
    };
}
