/*
 * Builds the tablet Today screen's data off the main thread and shows it in an expandable list.
 * getdata reads the user, the circle and today's range from CircleDBHelper and fills two parallel
 * lists: group titles (groupdata) and child rows (childalldata). These hold an events group with
 * today's birthdays and anniversaries, one group per shown task or shopping list, and a memos
 * group; both lists are then posted to the main thread. The first load goes onCreateView, getdata,
 * then handler message 0 to setlvadapter, which builds the adapter; later loads go refresh,
 * getdata, then handler2 message 1, which hands the new lists to the existing adapter. Row clicks
 * and long clicks pick their action from the row's fab_type tag.
 */
package com.obrevio.famcal.large.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.ActionActivity;
import com.obrevio.famcal.activity.AnniverActivity;
import com.obrevio.famcal.activity.BirthdayActivity;
import com.obrevio.famcal.activity.ChristmasActivity;
import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.EditTask;
import com.obrevio.famcal.activity.EventDetails;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.NewComment;
import com.obrevio.famcal.activity.NewMemo;
import com.obrevio.famcal.activity.NoteDetials;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.CommentsDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.dialog.RemindGoldDialog;
import com.obrevio.famcal.floatingbutton.FloatingActionButtonCollection;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.LanguageUtil;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.FragmentInterface;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.impletems.TaskNotififidataset;
import com.obrevio.famcal.large.adapter.LargeTodayAdapter;
import com.obrevio.famcal.s3helper.MSyncImageLoader;
import com.obrevio.famcal.setview.LongClick;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The tablet Today screen, twin of the phone's TodayFragment: today's events, birthdays and
 * anniversaries, the shown task and shopping lists and today's memos in one expandable list, the
 * new-comment banner and the quick-add buttons.
 */
public class LargeTodayFragment extends Fragment implements View.OnClickListener, TaskNotififidataset, LongClickInterface, ActivityInterface {
    /**
     * Today's comments shown by the banner; getdata replaces it on each load.
     */
    private ArrayList<CommentsDao> commentsDaos = new ArrayList<CommentsDao>();
    private Typeface typeface;
    /**
     * Parallel to groupdata: the list at index i holds the rows of the group titled
     * groupdata.get(i). The field is only replaced on the main thread, through the post at the end
     * of getdata.
     */
    private ArrayList<ArrayList<EventDao>> childalldata;
    /**
     * Group titles. Events and memos use eventstring and notestring; a list group uses the list
     * title plus "TASKS" or "SHOPPING".
     */
    private ArrayList<String> groupdata;
    private LargeTodayAdapter adapter;
    private Toolbar toolbar;
    private FloatingActionButton addevent, addshopping, addtask, addnote;
    private FloatingActionButtonCollection floatingcollection;
    private ExpandableListView expandlv;
    private Activity context;
    /**
     * 1 makes getalltasks include completed tasks; read from the user record on each load.
     */
    private int showcompleted;
    private TimeZone timeZone;
    private RelativeLayout newcomment_rl;
    private MyUserIcon newcomment_ic;
    private TextView newcomment_tv;
    private CommentsDao currentcomment;
    private DownloadOkReceiver downloadOkReceiver;
    private MSyncImageLoader mSyncImageLoader;
    private String userid;
    private String circleID;
    private UserDao userDao;
    private ArrayList<UserDao> userDaos;
    private CircleDBHelper db;
    private SharedPreferences sp;
    private SPHelper spHelper;
    private int screenWidth;
    private String eventstring;
    private String notestring;
    /**
     * Emails of every circle member, each followed by a comma, e.g. "a@x,b@y,"; passed to
     * gettodaynote.
     */
    private String alluserstr;
    private FragmentInterface fragmentInterface;
    private LongClick noteLongClick;
    private TextView not_tv;

    /**
     * Sorts today's events: all-day events first (a larger getRepeatIsAllDay goes first), then by
     * earlier start, then by title, then by smaller islocal. For example, an all-day lhs (1)
     * against a timed rhs (0) returns -1, so the all-day event comes first whatever its start.
     */
    static Comparator<EventDao> comparator = new Comparator<EventDao>() {

        @Override
        public int compare(EventDao lhs, EventDao rhs) {
            if (lhs.getRepeatIsAllDay() == rhs.getRepeatIsAllDay()) {
                if (lhs.getRepeatStartTime() == rhs.getRepeatStartTime()) {
                    if (lhs.getTitle().equals(rhs.getTitle())) {
                        if (lhs.getIslocal() > rhs.getIslocal()) {
                            return 1;
                        } else if (lhs.getIslocal() < rhs.getIslocal()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } else {
                        // Titles are never null here, because getdata replaces a null or empty
                        // title with "No Title" before sorting.
                        return lhs.getTitle().compareTo(rhs.getTitle());
                    }
                } else {
                    if (lhs.getRepeatStartTime() > rhs.getRepeatStartTime()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            } else {
                if (lhs.getRepeatIsAllDay() > rhs.getRepeatIsAllDay()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    };

    /**
     * Sorts task-list rows: a higher tpStatus first, so a shopping list (status 10) comes before a
     * list with status 0. Rows with the same status go by ascending list sort number, then by
     * title.
     */
    static Comparator<TaskDao> comparator1 = new Comparator<TaskDao>() {
        @Override
        public int compare(TaskDao o1, TaskDao o2) {
            if (o1.getTpStatus() == o2.getTpStatus()) {
                if (o1.getTpListSortNumber() == o2.getTpListSortNumber()) {
                    return o1.getTpTitle().compareTo(o2.getTpTitle());
                } else {
                    if (o1.getTpListSortNumber() > o2.getTpListSortNumber()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            } else {
                if (o1.getTpStatus() > o2.getTpStatus()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    };

    /**
     * Bound to the main thread's looper because the fragment is created there. Message 0 ends the
     * first load: it applies the font scale and builds the adapter. Message 1 comes from the
     * widget start-up path in initviews.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LanguageUtil.setfontscale(context, spHelper);
                    setlvadapter();
                    break;
                case 1:
                    floatingcollection.collesitems();
                default:
                    break;
            }
        }
    };

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                // The activity is started from the host activity, so its result goes to the host,
                // not to this fragment.
                case R.id.title_action_rl:
                    Intent toaction = new Intent();
                    toaction.setClass(context, ActionActivity.class);
                    // The host opens the item the activity feed answers with (result codes 11 to 20)
                    context.startActivityForResult(toaction, 1);
                    break;
                // Only starts the spinning sync icon on this menu item; the action view is
                // replaced by a rotating image.
                case R.id.title_sync_rl:
                    MenuItem item1 = toolbar.getMenu().findItem(item.getItemId());
                    if (item1 != null) {
                        showAnimate(item1);
                    }
                    break;
                case R.id.title_christmas_rl:
                    Intent toChristmas = new Intent();
                    toChristmas.setClass(context, ChristmasActivity.class);
                    context.startActivityForResult(toChristmas, 1);
                    break;
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        db = new CircleDBHelper(context);
        // The file name the framework uses for default shared preferences, the package name plus
        // "_preferences", so these values are the ones the rest of the app writes there.
        sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        userid = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        eventstring = context.getResources().getString(R.string.EVENTS);
        notestring = context.getResources().getString(R.string.MEMOS);
        mSyncImageLoader = new MSyncImageLoader();
        // Image loader used by the adapter for row images; its cache directory is fixed here.
        mSyncImageLoader.setCacheDir("/mnt/sdcard/FamCal/IMAGESFOLDER/");
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("downloadok");
        downloadOkReceiver = new DownloadOkReceiver();
        // Listens for "downloadok" broadcasts for the fragment's whole life; onDestroy unregisters
        // it.
        context.registerReceiver(downloadOkReceiver, intentfilter);
        // Screen width in pixels, passed to the adapter.
        screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        userDao = db.getuserbyuserID(userid);
        // Circle members, with colours set from this user's choice of colours for the other users.
        userDaos = db.getuserbycircleidandsetcolor(circleID, userDao.getOtherusercolors(), userid);
        spHelper = SPHelper.getInstance(context);
        timeZone = spHelper.getTimeZone();
    }

    /**
     * The host activity must implement FragmentInterface, or the cast throws ClassCastException;
     * the task-list click uses it to make the host switch views.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            fragmentInterface = (FragmentInterface) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.todayfragment, container, false);
        initviews(view);
        // getdata posts its lists to handler before this message is sent. Both go through the same
        // main-thread queue in order, so groupdata and childalldata are set before setlvadapter
        // reads them.
        new Thread(new Runnable() {
            public void run() {
                getdata();
                handler.sendEmptyMessage(0);
            }
        }).start();
        return view;
    }

    private void initviews(View view) {
        // The toolbars belong to the activity, so they are looked up on it and not on this view;
        // both toolbars share one menu listener.
        toolbar = (Toolbar) context.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        Toolbar toolbarheng = (Toolbar) context.findViewById(R.id.toolbarheng);
        toolbarheng.setOnMenuItemClickListener(onMenuItemClick);
        newcomment_ic = (MyUserIcon) view.findViewById(R.id.user_iv);
        newcomment_rl = (RelativeLayout) view.findViewById(R.id.new_rl);
        newcomment_tv = (TextView) view.findViewById(R.id.new_tv);
        not_tv = (TextView) view.findViewById(R.id.no_tv);
        floatingcollection = view.findViewById(R.id.floatingcollection);
        addevent = (FloatingActionButton) view.findViewById(R.id.addevent);
        addshopping = (FloatingActionButton) view.findViewById(R.id.additem);
        addtask = (FloatingActionButton) view.findViewById(R.id.addtask);
        addnote = (FloatingActionButton) view.findViewById(R.id.addmemo);
        expandlv = (ExpandableListView) view.findViewById(R.id.expan_lv);

        // Each button opens an editor and passes "calendar", the current time in the chosen zone.
        // Index 0 opens a new event (not all-day), 1 a shopping item, 2 a task and 3 a memo.
        // extenditems is called after every choice, even when a toast is shown instead.
        floatingcollection.setOnItemClickListener(new FloatingActionButtonCollection.OnItemClickListener() {

            @Override
            public void onItemClick(int itemIndex) {
                Intent to = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("calendar", new GregorianCalendar(timeZone));
                switch (itemIndex) {
                    case 0:
                        to.setClass(context, CircleEvent.class);
                        bundle.putInt("neworupdate", 0);
                        bundle.putInt("allday", 0);
                        to.putExtras(bundle);
                        startActivity(to);
                        break;
                    case 1:
                        // With no shopping list (or, below, no task list) there is nowhere to add
                        // the item, so only a toast is shown.
                        if (db.getshoppinglists(circleID).size() == 0) {
                            Toast.makeText(context, R.string.nolisttip, Toast.LENGTH_SHORT).show();
                        } else {
                            bundle.putBoolean("isshopping", true);
                            to.setClass(context, EditTask.class);
                            to.putExtras(bundle);
                            startActivity(to);
                        }
                        break;
                    case 2:
                        if (db.gettasklists(circleID).size() == 0) {
                            Toast.makeText(context, R.string.nolisttip, Toast.LENGTH_SHORT).show();
                        } else {
                            to.setClass(context, EditTask.class);
                            to.putExtras(bundle);
                            startActivity(to);
                        }
                        break;
                    case 3:
                        to.setClass(context, NewMemo.class);
                        to.putExtras(bundle);
                        startActivity(to);
                        break;
                }
                floatingcollection.extenditems();
            }
        });
        newcomment_rl.setOnClickListener(this);
        // One-shot flag, cleared here. A helper thread waits 300 ms and then sends message 1, so
        // collesitems runs on the main thread after that delay.
        if (MyApplication.fromtodaywidget) {
            MyApplication.fromtodaywidget = false;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(1);
                }
            }).start();
        }

        // Returning true consumes the click, so the list does not collapse groups; all groups stay
        // expanded as setlvadapter left them.
        expandlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        expandlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter tags each row with fab_type: 1 for an event, birthday or
                // anniversary, 3 for a row of a task or shopping list, 4 for a memo.
                int fab_type = (int) v.getTag(R.id.fab_type);
                Intent to = new Intent();
                Bundle bundle = new Bundle();
                switch (fab_type) {
                    case 1:
                        // Birthdays and anniversaries both carry isIsbirthday; isIsanniverary
                        // tells them apart. Their editors open only when MyApplication.isIAB is
                        // set; otherwise RemindGoldDialog shows, with 4 for an anniversary and 3
                        // for a birthday. Plain events open EventDetails with the whole EventDao.
                        if (childalldata.size() > groupPosition && childalldata.get(groupPosition) != null && childalldata.get(groupPosition).get(childPosition) != null) {
                            EventDao eventDao = childalldata.get(groupPosition).get(childPosition);
                            if (eventDao.isIsbirthday()) {
                                if (eventDao.isIsanniverary()) {
                                    if (MyApplication.isIAB) {
                                        bundle.putString("anniverID", eventDao.getBirthdayID());
                                        bundle.putInt("neworupdate", 1);
                                        to.putExtras(bundle);
                                        to.setClass(context, AnniverActivity.class);
                                        startActivity(to);
                                    } else {
                                        new RemindGoldDialog(context, 4).show();
                                    }
                                } else {
                                    if (MyApplication.isIAB) {
                                        bundle.putString("birthdayID", eventDao.getBirthdayID());
                                        bundle.putInt("neworupdate", 1);
                                        to.putExtras(bundle);
                                        to.setClass(context, BirthdayActivity.class);
                                        startActivity(to);
                                    } else {
                                        new RemindGoldDialog(context, 3).show();
                                    }
                                }
                            } else {
                                to.setClass(context, EventDetails.class);
                                bundle.putSerializable("eventdao", (Serializable) eventDao);
                                to.putExtras(bundle);
                                startActivityForResult(to, 1);
                            }
                        }
                        break;
                    // A tap on any row of a list group moves the host to that list. The group's
                    // first row gives tasklocalfk, and the title suffix picks the view. For
                    // example, "GroceriesSHOPPING" ends in "PPING", not "TASKS", so whichview
                    // becomes 3 and the id is stored under "chooseshoppinglist".
                    case 3:
                        if (childalldata.size() > groupPosition && childalldata.get(groupPosition) != null && childalldata.get(groupPosition).size() != 0 && childalldata.get(groupPosition).get(0) != null) {
                            SharedPreferences.Editor editor = sp.edit();
                            String tasklocalfk = childalldata.get(groupPosition).get(0).getTasklocalfk();
                            String groupname = groupdata.get(groupPosition);
                            if (groupname.substring(groupname.length() - 5).equals("TASKS")) {
                                MyApplication.whichview = 4;
                                editor.putString("chooselist", tasklocalfk);
                            } else {
                                MyApplication.whichview = 3;
                                editor.putString("chooseshoppinglist", tasklocalfk);
                            }
                            // commit writes synchronously, so the host's activityrefresh reads the
                            // new choice.
                            editor.commit();
                            fragmentInterface.activityrefresh();
                        }
                        break;
                    case 4:
                        if (childalldata != null && childalldata.get(groupPosition) != null && childalldata.get(groupPosition).size() > 0 && childalldata.get(groupPosition).get(childPosition) != null) {
                            to.setClass(context, NoteDetials.class);
                            bundle.putString("id", childalldata.get(groupPosition).get(childPosition).getNotepk());
                            to.putExtras(bundle);
                            startActivity(to);
                        }
                        break;
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        // The position tags say which group and row the view stands for. Rows tagged 0 are
        // ignored. Returning true consumes the long press, so no click follows.
        expandlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                int fab_type = (int) itemView.getTag(R.id.fab_type);
                if (fab_type != 0) {
                    int fab_midposition = (int) itemView.getTag(R.id.fab_groupposition);
                    int fab_i = (int) itemView.getTag(R.id.fab_childposition);
                    switch (fab_type) {
                        case 1:
                            // Event-like rows become the DAO that LongClick expects, with a mode
                            // code for each kind: 6 for an anniversary (its dataID is the event
                            // ID), 5 for a birthday and 1 for a plain event.
                            if (fab_midposition < childalldata.size() && fab_i < childalldata.get(fab_midposition).size()) {
                                EventDao eventDao = childalldata.get(fab_midposition).get(fab_i);
                                if (eventDao.isIsbirthday()) {
                                    if (eventDao.isIsanniverary()) {
                                        AnnivDao annivDao = new AnnivDao();
                                        annivDao.setCircleID(circleID);
                                        annivDao.setDataID(eventDao.getEventID());
                                        annivDao.setNotify(eventDao.getNotifyMembers());
                                        annivDao.setTitle(eventDao.getTitle());
                                        noteLongClick.showanniverlongclick(annivDao, 6);
                                    } else {
                                        BirthdayDao birdao = new BirthdayDao();
                                        birdao.setCircleID(circleID);
                                        birdao.setBirthdayID(eventDao.getBirthdayID());
                                        birdao.setBirthdayName(eventDao.getBirthdayname());
                                        birdao.setBirthdayNotify(eventDao.getBirthdaynofify());
                                        noteLongClick.showlongclick(null, null, null, null, birdao, 5);
                                    }
                                } else {
                                    noteLongClick.showlongclick(eventDao, null, null, null, null, 1);
                                }
                            }
                            break;
                        case 4:
                            // A memo row is turned back into a NoteDao: the row title carries the
                            // memo HTML and repeatStartTime carries the memo date; mode 3 is
                            // passed.
                            EventDao noteevent = childalldata.get(fab_midposition).get(fab_i);
                            NoteDao noteDao = new NoteDao();
                            noteDao.setnCircleID(circleID);
                            noteDao.setNoteimageids(noteevent.getNoteimageids());
                            noteDao.setnContentHtml(noteevent.getTitle());
                            noteDao.setnLocalPK(noteevent.getNotepk());
                            noteDao.setDataSpareField1(noteevent.getDataSpareField1());
                            noteDao.setnDate(noteevent.getRepeatStartTime());
                            noteLongClick.showlongclick(null, null, noteDao, null, null, 3);
                            break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * synchronized keeps a refresh thread and the first-load thread from running this at the same
     * time on one fragment. It reloads the user, circle, members and comments, then builds new
     * group and row lists and posts them to the main thread.
     */
    private synchronized void getdata() {
        timeZone = spHelper.getTimeZone();
        userDao = db.getuserbyuserID(userid);
        showcompleted = userDao.getShowcompleted();
        circleID = userDao.getCircleID();
        userDaos = db.getuserbycircleidandsetcolor(circleID, userDao.getOtherusercolors(), userid);
        // Example: members a@x and b@y give "a@x,b@y,".
        alluserstr = "";
        for (int j = 0; j < userDaos.size(); j++) {
            alluserstr = alluserstr + userDaos.get(j).getUserEmail() + ",";
        }
        commentsDaos = db.getallshowtodaycomments(circleID);
        // Rebuilt on each load so that long-press actions use the current circle and user; this
        // fragment is registered as its listener.
        noteLongClick = new LongClick(context, circleID, db, userDao);
        noteLongClick.addlongclick(this);
        // Kept local so the adapter goes on showing the old lists until the post at the end swaps
        // both in together.
        final ArrayList<String> groupdata = new ArrayList<>();
        final ArrayList<ArrayList<EventDao>> childalldata = new ArrayList<ArrayList<EventDao>>();

        // Today in the chosen time zone, from 00:00:00.000 (start) to 23:59:59.999 (end); both
        // calendars begin at the current instant.
        Calendar c = new GregorianCalendar(timeZone);
        GregorianCalendar c1 = new GregorianCalendar(timeZone);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c1.set(Calendar.HOUR_OF_DAY, 23);
        c1.set(Calendar.MINUTE, 59);
        c1.set(Calendar.MILLISECOND, 999);
        c1.set(Calendar.SECOND, 59);
        long start = c.getTimeInMillis();
        long end = c1.getTimeInMillis();
        ArrayList<EventDao> events = new ArrayList<>();

        // Events of the circle that fall in today's range. When IsShowLocalCal is 1, the
        // device-calendar events are added too, coloured with this user's own colour from
        // COLOR_RGB_CALEN.
        ArrayList<EventDao> queryevents = db.getalleventorquery(circleID, start, end, null, false, timeZone);
        if (userDao.getIsShowLocalCal() == 1) {
            ArrayList<EventDao> localevents = db.getlocaleventlist(start, end, null, false, circleID);
            for (int i = 0; i < localevents.size(); i++) {
                EventDao eventDao = localevents.get(i);
                eventDao.setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                queryevents.add(eventDao);
            }
        }
        // First pass, all-day events only. They are stored at UTC midnight, so today's local date
        // is rebuilt as a UTC day, cs to ce, 86,400,000 ms apart. An event is kept if it starts at
        // or before cs and ends no earlier than ce minus 10,000 ms. A one-day event whose end is
        // at ce passes; one that ended at cs does not.
        for (EventDao event : queryevents) {
            if (event.getRepeatIsAllDay() == 1) {
                if (event.getTitle() == null || event.getTitle().equals("")) {
                    event.setTitle("No Title");
                }
                GregorianCalendar cs = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                cs.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
                cs.set(Calendar.MILLISECOND, 0);
                GregorianCalendar ce = (GregorianCalendar) cs.clone();
                ce.add(Calendar.DATE, 1);
                if (cs.getTimeInMillis() >= event.getRepeatStartTime()
                        && ce.getTimeInMillis() - 10000 <= event.getRepeatEndTime()) {
                    events.add(event);
                }
            }
        }
        // Second pass adds timed events unfiltered, since the query already limited them to today;
        // the sort below sets their final order.
        for (EventDao event : queryevents) {
            if (event.getRepeatIsAllDay() == 0) {
                if (event.getTitle() == null || event.getTitle().equals("")) {
                    event.setTitle("No Title");
                }
                events.add(event);
            }
        }
        Collections.sort(events, comparator);
        ArrayList<EventDao> allevent = new ArrayList<>();
        // Anniversaries, then birthdays, come ahead of the sorted events. The events group is
        // added only when at least one row exists.
        ArrayList<AnnivDao> anniverarybymonth = db.getanniverarybymonth(circleID, start, end, null, false, timeZone, userDao);
        if (anniverarybymonth.size() > 0) {
            allevent.addAll(DaoHelper.changeanniverdaytoeventdao(anniverarybymonth));
        }
        ArrayList<BirthdayDao> birthdays = db.gettodaybirthdays(circleID, timeZone);
        if (birthdays.size() > 0) {
            allevent.addAll(DaoHelper.changebirthdaydaotoeventdao(birthdays));
        }
        allevent.addAll(events);
        if (allevent.size() > 0) {
            groupdata.add(eventstring);
            childalldata.add(allevent);
        }

        // List rows (isTpIsList) are collected apart. Every other non-project task is filed in a
        // TreeMap under its tpLocalFK, the local key of its parent list or parent task. Project
        // rows and tasks with a null tpLocalFK are left out.
        ArrayList<TaskDao> task = db.getalltasks(circleID, showcompleted == 1);
        Map<String, ArrayList<TaskDao>> maptasks = new TreeMap<>();
        ArrayList<TaskDao> tasklist = new ArrayList<>();
        for (int i = 0; i < task.size(); i++) {
            TaskDao taskDao = task.get(i);
            if (taskDao.isTpIsList()) {
                tasklist.add(taskDao);
            } else if (!taskDao.isTpIsProject()) {
                String tpLocalFK = taskDao.getTpLocalFK();
                if (tpLocalFK != null) {
                    ArrayList<TaskDao> taskstemp = new ArrayList<>();
                    // Reuses the list already stored for this parent, or starts a new one.
                    if (maptasks.containsKey(tpLocalFK)) {
                        taskstemp = maptasks.get(tpLocalFK);
                    }
                    taskstemp.add(taskDao);
                    maptasks.put(tpLocalFK, taskstemp);
                }
            }
        }
        Collections.sort(tasklist, comparator1);
        for (int i = 0; i < tasklist.size(); i++) {
            ArrayList<EventDao> fourth = new ArrayList<>();
            TaskDao taskListDao = tasklist.get(i);
            // A list becomes a group only when it is marked shown (isshowlist 1) and has at least
            // one task under it.
            if (taskListDao.getIsshowlist() == 1) {
                // Status 10 marks a shopping list; the title suffix below keeps this so the click
                // handler can read it back.
                boolean isshopping = taskListDao.getTpStatus() == 10;
                ArrayList<TaskDao> tempstaskDaos = maptasks.get(taskListDao.getTpLocalPK());
                if (tempstaskDaos != null && tempstaskDaos.size() > 0) {
                    if (isshopping) {
                        groupdata.add(taskListDao.getTpTitle() + "SHOPPING");
                    } else {
                        groupdata.add(taskListDao.getTpTitle() + "TASKS");
                    }
                    // Each direct task is followed by its own subtasks, found under the task's
                    // local key and sorted with spHelper.comparator. The rows are flattened into
                    // one list, one level deep; direct tasks are marked as parent tasks before
                    // conversion.
                    for (int j = 0; j < tempstaskDaos.size(); j++) {
                        TaskDao taskDao = tempstaskDaos.get(j);
                        taskDao.setIsparenttask(true);
                        fourth.add(DaoHelper.changetaskdaotoeventdao(taskDao, isshopping));
                        ArrayList<TaskDao> levels = maptasks.get(taskDao.getTpLocalPK());
                        if (levels != null && levels.size() > 0) {
                            Collections.sort(levels, spHelper.comparator);
                            fourth.addAll(DaoHelper.changetaskdaotoeventdao(levels, false));
                        }
                    }
                    childalldata.add(fourth);
                }
            }
        }
        // Memos are queried by UTC day. Both calendars move to UTC with their instants unchanged,
        // then are reset to 00:00:00.000 and 23:59:59.999 of the UTC date each instant falls on.
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        c1.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c1.set(Calendar.HOUR_OF_DAY, 23);
        c1.set(Calendar.MINUTE, 59);
        c1.set(Calendar.MILLISECOND, 999);
        c1.set(Calendar.SECOND, 59);
        ArrayList<NoteDao> noteDaos = db.gettodaynote(circleID, userid, c, c1, alluserstr);
        if (noteDaos.size() > 0) {
            groupdata.add(notestring);
            childalldata.add(DaoHelper.changenotedaotoeventdao(noteDaos));
        }
        // Swaps both lists in on the main thread. Because this runs before the caller's follow-up
        // message, the adapter code always sees a group list and a row list from the same load.
        handler.post(new Runnable() {
            public void run() {
                LargeTodayFragment.this.groupdata = groupdata;
                LargeTodayFragment.this.childalldata = childalldata;
            }
        });
    }

    /**
     * Runs once per first load: shows the banner, builds a new adapter over the current lists,
     * expands every group and registers this fragment with the adapter. The empty-text view shows
     * when there are no groups.
     */
    public void setlvadapter() {
        showcomments();
        adapter = new LargeTodayAdapter(context, db, circleID, userDao, userDaos, childalldata, groupdata, typeface, mSyncImageLoader, expandlv, screenWidth, timeZone, eventstring, notestring);
        expandlv.setGroupIndicator(null);
        expandlv.setAdapter(adapter);
        expandlv.setDivider(null);
        for (int i = 0; i < groupdata.size(); i++) {
            expandlv.expandGroup(i);
        }
        adapter.setimplet(LargeTodayFragment.this);
        if (groupdata.size() == 0) {
            not_tv.setVisibility(View.VISIBLE);
        } else {
            not_tv.setVisibility(View.GONE);
        }
    }

    // The new-comment banner: the first unread comment's author and the count
    private void showcomments() {
        if (commentsDaos.size() > 0) {
            currentcomment = commentsDaos.get(0);
            newcomment_rl.setVisibility(View.VISIBLE);
            UserDao userDaos2 = null;
            for (int k = 0; k < userDaos.size(); k++) {
                // A comment's user email is matched against each member's user ID; with no match
                // the icon is left as it was.
                if (currentcomment.getCommentUserEmail().equals(userDaos.get(k).getUserID())) {
                    userDaos2 = userDaos.get(k);
                    break;
                }
            }
            if (userDaos2 != null) {
                String path = userDaos2.getUserIcon();
                if (path == null || path.equals("")) {
                    newcomment_ic.setinfo(userDaos2, 8, false);
                } else {
                    // A member with an icon path gets a round bitmap made from that file;
                    // otherwise setinfo draws the member icon.
                    Bitmap bitmap = BitmapHelper.toRoundBitmap(path, false);
                    newcomment_ic.setImageBitmap(bitmap);
                }
            }
            int size = commentsDaos.size();
            if (size == 1) {
                newcomment_tv.setText(context.getString(R.string.Memo_1NewComment));
            } else {
                // Every "2" in the plural text is replaced by the count, so five comments turn the
                // "2" into "5".
                newcomment_tv.setText(context.getString(R.string.Memo_2NewComments).replace("2", "" + size));
            }
        } else {
            newcomment_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Rereads the signed-in user. MyApplication.needupdate is a one-shot flag: when set, it
     * triggers a reload and is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        userid = sp.getString("userID", "");
        userDao = db.getuserbyuserID(userid);
        if (MyApplication.needupdate) {
            refresh();
            MyApplication.needupdate = false;
        }
    }

    private void showAnimate(MenuItem item) {
        Animation rotation = AnimationUtils.loadAnimation(context, R.anim.loadingrefresh);
        rotation.setDuration(1000);
        ImageView iv = (ImageView) getLayoutInflater().inflate(R.layout.action_view, null);
        iv.setImageResource(R.drawable.title_sync);
        item.setActionView(iv);
        iv.startAnimation(rotation);
    }

    @Override
    public void onClick(View v) {
        // Opens the comments screen only while the banner holds a comment.
        if (v.getId() == R.id.new_rl && currentcomment != null) {
            Intent to = new Intent();
            to.setClass(context, NewComment.class);
            context.startActivity(to);
        }
    }

    /**
     * Callback from the registered listeners; reloads the data.
     */
    @Override
    public void getdate() {
        refresh();
    }

    /**
     * Refresh path. It feeds the new lists to the existing adapter instead of building a new one,
     * then updates the empty text and the banner; by then the post from getdata has already
     * swapped the lists in.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (adapter != null) {
                    adapter.setdata(childalldata, groupdata, userDaos, userDao, expandlv, timeZone);
                    if (groupdata.size() == 0) {
                        not_tv.setVisibility(View.VISIBLE);
                    } else {
                        not_tv.setVisibility(View.GONE);
                    }
                }
                showcomments();
            }
        }
    };

    /**
     * A downloaded image is shown at once if an ImageView in the list is tagged with its uuid;
     * otherwise needrefresh is set so the row gets it on a later reload.
     */
    public class DownloadOkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String string = intent.getStringExtra("uuid");
            final ImageView imageView = (ImageView) expandlv.findViewWithTag(string);
            if (imageView != null) {
                Bitmap bitmap = BitmapHelper.getbitmapbyuuid(context, string);
                imageView.setImageBitmap(bitmap);
            } else {
                MyApplication.needrefresh = true;
            }
        }
    }

    /**
     * Does nothing until the first load has built the adapter. The reload runs on a new thread,
     * then handler2 message 1 applies it.
     */
    @Override
    public void refresh() {
        if (adapter != null) {
            new Thread(new Runnable() {
                public void run() {
                    getdata();
                    handler2.sendEmptyMessage(1);
                }
            }).start();
        }
    }

    /**
     * When shown, recolours the floating buttons for the theme: 1 orange, 2 green, 3 purple, any
     * other value blue. The data is reloaded whether shown or not.
     */
    @Override
    public void fragmentrefresh(boolean ifonshow) {
        if (ifonshow) {
            int color;
            switch (MyApplication.whichtheme) {
                case 1:
                    color = context.getResources().getColor(R.color.orange_theme);
                    break;
                case 2:
                    color = context.getResources().getColor(R.color.green_theme);
                    break;
                case 3:
                    color = context.getResources().getColor(R.color.purple_theme);
                    break;
                default:
                    color = context.getResources().getColor(R.color.blue_theme);
                    break;
            }
            floatingcollection.setOnBackground(color);
            addevent.setBackgroundTintList(ColorStateList.valueOf(color));
            addshopping.setBackgroundTintList(ColorStateList.valueOf(color));
            addtask.setBackgroundTintList(ColorStateList.valueOf(color));
            addnote.setBackgroundTintList(ColorStateList.valueOf(color));
        }
        refresh();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        context.unregisterReceiver(downloadOkReceiver);
        super.onDestroy();
    }
}
