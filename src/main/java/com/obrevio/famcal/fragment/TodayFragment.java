/*
 * Builds and shows a "today" screen that groups the current day's calendar events, birthdays and
 * anniversaries, visible task and shopping lists, and notes into one expandable list, with a
 * banner for new comments and a floating button set for adding items. Loading always runs in
 * getdata() on a worker thread and builds a new groupdata/childalldata pair, then a
 * main-thread Handler applies it. The first load builds the adapter through setlvadapter(). Later
 * reloads from onResume, refresh, getdate and additemrefresh only run once that adapter exists,
 * and push fresh lists into it through handler2. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy swaps in downloaded images.
 */
package com.obrevio.famcal.fragment;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.obrevio.famcal.adapter.TodayAdapter;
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
 * Serves as the click target for the comment banner, as the dataset-change callback for the
 * adapter and long-click helper, and as the refresh target for the hosting activity.
 */
public class TodayFragment extends Fragment implements View.OnClickListener, TaskNotififidataset, LongClickInterface, ActivityInterface {
    private ArrayList<NoteDao> noteDaos;
    private ArrayList<CommentsDao> commentsDaos = new ArrayList<CommentsDao>();
    private ArrayList<EventDao> eventDaos;
    private Typeface typeface;
    /**
     * Parallel to groupdata: childalldata.get(i) holds the rows shown under the header
     * groupdata.get(i), so both lists must always be appended together and in the same order.
     */
    private ArrayList<ArrayList<EventDao>> childalldata;
    /**
     * Group header strings: the localized events or memos title, or a list title with "TASKS" or
     * "SHOPPING" appended, which the child click handler later reads back.
     */
    private ArrayList<String> groupdata;
    private TodayAdapter adapter;
    private Toolbar toolbar;
    private FloatingActionButton addevent, addshopping, addtask, addnote;
    private FloatingActionButtonCollection floatingcollection;
    private RelativeLayout erl;
    private ExpandableListView expandlv;
    private Activity context;
    /**
     * Copied from the user record; 1 makes the task query include completed items.
     */
    private int showcompleted;
    private TimeZone timeZone;
    private RelativeLayout newcomment_rl;
    private MyUserIcon newcomment_ic;
    private TextView newcomment_tv;
    /**
     * First entry of commentsDaos, shown in the banner; the banner click opens the comment screen
     * only while this is set.
     */
    private CommentsDao currentcomment;
    private DownloadOkReceiver downloadOkReceiver;
    private MSyncImageLoader mSyncImageLoader;
    /**
     * The user's upcoming-window setting plus one, passed straight to the adapter.
     */
    private int duesoon;
    private String userid;
    private String circleID;
    private UserDao userDao;
    private ArrayList<UserDao> userDaos;
    private CircleDBHelper db;
    private SharedPreferences sp;
    private int screenWidth;
    private String eventstring;
    private String notestring;
    /**
     * Every circle member's email followed by a comma, used to filter today's notes.
     */
    private String alluserstr;
    /**
     * Set in onAttach from the host activity and used to make the host switch views after a list
     * row is tapped.
     */
    private FragmentInterface fragmentInterface;
    /**
     * Rebuilt on every getdata() call so it always uses the current circle and user, and reports
     * changes back to this fragment.
     */
    private LongClick noteLongClick;
    private TextView not_tv;
    /**
     * Orders event rows: all-day events come before timed ones, then earlier repeat start time
     * first, then title alphabetically, and finally the islocal flag decides between otherwise
     * equal rows.
     */
    static Comparator<EventDao> comparator = new Comparator<EventDao>() {

        @Override
        public int compare(EventDao lhs, EventDao rhs) {
            if (lhs.getRepeatIsAllDay() == rhs.getRepeatIsAllDay()) {
            	 if (lhs.getRepeatStartTime()==rhs.getRepeatStartTime()) {
            		 if (lhs.getTitle().equals(rhs.getTitle())) {
                		 // For equal titles the row whose islocal is greater is treated as
                		 // larger, so it sorts after the other row.
                		 if (lhs.getIslocal()>rhs.getIslocal()) {
 							return 1;
 						}else if (lhs.getIslocal()<rhs.getIslocal()) {
 							return -1;
 						}else {
 							return 0;
 						}
                	 }else {
                		 return lhs.getTitle().compareTo(rhs.getTitle());
                	 }
                 }else {
                	 if (lhs.getRepeatStartTime()>rhs.getRepeatStartTime()) {
                		 return 1;
                	 }else {
                		 return -1;
                	 }
                 }
            } else {
                // A higher getRepeatIsAllDay value sorts first, which puts all-day events (1)
                // ahead of timed ones (0).
                if (lhs.getRepeatIsAllDay() > rhs.getRepeatIsAllDay()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    };
    /**
     * Orders task list headers: a higher status comes first, then a lower list sort number, then
     * title alphabetically.
     */
    static Comparator<TaskDao> comparator1 = new Comparator<TaskDao>() {
        @Override

        public int compare(TaskDao o1, TaskDao o2) {
            if (o1.getTpStatus() == o2.getTpStatus()) {
                if (o1.getTpListSortNumber() == o2.getTpListSortNumber()) {
                    return compare(o1.getTpTitle(), o2.getTpTitle());
                } else {
                    if (o1.getTpListSortNumber() > o2.getTpListSortNumber()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            } else {
                // Higher status returns -1, so a list with status 10 (the shopping marker in
                // getdata) sorts ahead of lower statuses.
                if (o1.getTpStatus() > o2.getTpStatus()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }

        // Title tie-breaker; equal strings give 0, otherwise plain String ordering.
        public int compare(String a, String b) {
            if (a.equals(b)) {
                return 0;
            } else {
                return a.compareTo(b);
            }
        }

    };
  	/**
  	 * Bound to the thread that creates the fragment, the main thread, so the worker threads below
  	 * post here to touch views.
  	 */
  	Handler handler = new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			// What 0 means: the first load has finished, so apply the font scale and build the
  			// adapter. What 1 means: the launch came from the today widget, so the floating button
  			// set calls collesitems().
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
    private SPHelper spHelper;
    /**
     * Toolbar menu handler; it returns true for every item, so the click is always consumed.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.title_action_rl:
                    Intent toaction = new Intent();
                    toaction.setClass(context, ActionActivity.class);
                    startActivity(toaction);
                    break;
                case R.id.title_sync_rl:
                    // Looks the item up again in the toolbar menu and only animates it when it is
                    // still present.
                    MenuItem item1 = toolbar.getMenu().findItem(item.getItemId());
                    if (item1 != null) {
                        showAnimate(item1);
                    }
                    break;
                case R.id.title_christmas_rl:
                    Intent toChristmas = new Intent();
                    toChristmas.setClass(context, ChristmasActivity.class);
                    // Started on the activity, not the fragment, so request code 1 is delivered to
                    // the activity's own result handler.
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
        db = new CircleDBHelper(getActivity());
        // The package name plus "_preferences" is the name Android uses for the app's default
        // SharedPreferences, so these values are shared with the rest of the app.
        String spname = context.getPackageName();
        sp = context.getSharedPreferences(spname + "_preferences",
                Context.MODE_PRIVATE);
        userid = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        eventstring = context.getResources().getString(R.string.EVENTS);
        notestring = context.getResources().getString(R.string.MEMOS);
        mSyncImageLoader = new MSyncImageLoader();
        mSyncImageLoader.setCacheDir("/mnt/sdcard/FamCal/IMAGESFOLDER/");
        // Listens for the "downloadok" broadcast so images that finish downloading can be put into
        // list rows that are already on screen.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("downloadok");
        downloadOkReceiver = new DownloadOkReceiver();
        context.registerReceiver(downloadOkReceiver, intentfilter);

        WindowManager wm = context.getWindowManager();
        @SuppressWarnings("deprecation")
        int width = wm.getDefaultDisplay().getWidth();
        screenWidth = width;
        Log.v("mtest", "user    " + userid);
        // Loads the signed-in user first, because the member query needs that user's chosen colors
        // for other members.
        userDao = db.getuserbyuserID(userid);
        userDaos = db.getuserbycircleidandsetcolor(circleID,
                userDao.getOtherusercolors(), userid);
        spHelper = SPHelper.getInstance(context);
        timeZone = spHelper.getTimeZone();
    }

    /**
     * Casts the host to FragmentInterface; a host that does not implement it throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            // Attach to this interface
            fragmentInterface = (FragmentInterface) activity;
        }
    }

    /**
     * Inflates the layout and wires it, then loads data off the main thread; the adapter does not
     * exist until the handler receives message 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.todayfragment, container, false);
        initviews(view);
        // getdata() does database work, so it runs on a worker thread and hands off to the main
        // thread through handler.
        new Thread(new Runnable() {
            public void run() {
                getdata();
                handler.sendEmptyMessage(0);
            }
        }).start();
        return view;
    }

    /**
     * Wires the toolbar menu, the floating add buttons, the comment banner and the list's click
     * and long-click handlers.
     */
    private void initviews(View view) {
        toolbar = (Toolbar) context.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        newcomment_ic = (MyUserIcon) view.findViewById(R.id.user_iv);
        newcomment_rl = (RelativeLayout) view.findViewById(R.id.new_rl);
        newcomment_tv = (TextView) view.findViewById(R.id.new_tv);
        not_tv = (TextView) view.findViewById(R.id.no_tv);

        // The four add buttons are kept separately so fragmentrefresh() can tint them to match the
        // theme.
        floatingcollection = view.findViewById(R.id.floatingcollection);
        addevent = (FloatingActionButton) view.findViewById(R.id.addevent);
        addshopping = (FloatingActionButton) view.findViewById(R.id.additem);
        addtask = (FloatingActionButton) view.findViewById(R.id.addtask);
        addnote = (FloatingActionButton) view.findViewById(R.id.addmemo);
        expandlv = (ExpandableListView) view.findViewById(R.id.expan_lv);


        // Item indices 0 to 3 open new event, new shopping item, new task and new memo; each path
        // calls extenditems() when done.
        floatingcollection.setOnItemClickListener(new FloatingActionButtonCollection.OnItemClickListener() {

            @Override
            public void onItemClick(int itemIndex) {
                Intent to = new Intent();
                Bundle bundle = new Bundle();
                // Every add screen receives the current moment in the user's time zone as its
                // "calendar" extra.
                bundle.putSerializable("calendar",
                        new GregorianCalendar(timeZone));
                switch (itemIndex) {
                    case 0:
                        to.setClass(context, CircleEvent.class);
                        bundle.putInt("neworupdate", 0);
                        bundle.putInt("allday", 0);
                        to.putExtras(bundle);
                        startActivity(to);
                        floatingcollection.extenditems();
                        break;
                    // A shopping item can only be added when the circle has at least one shopping
                    // list; otherwise a toast is shown and nothing opens.
                    case 1:
                        ArrayList shoppings = db.getshoppinglists(circleID);
                        ArrayList shoping = new ArrayList<>();
                        for (int i = 0; i < shoppings.size(); i++) {
                            shoping.add(shoppings.get(i));
                        }

                        // The copy into shoping keeps the same count, so this is a plain emptiness
                        // check on the circle's shopping lists.
                        if (shoping.size() == 0) {
                            Toast.makeText(context, R.string.nolisttip, Toast.LENGTH_SHORT).show();
                        } else {
                            bundle.putBoolean("isshopping", true);
                            to.setClass(context, EditTask.class);
                            to.putExtras(bundle);
                            startActivity(to);
                        }
                        floatingcollection.extenditems();
                        break;
                    // Same as the shopping case but for task lists, and without the isshopping
                    // flag.
                    case 2:
                        ArrayList ts = db.gettasklists(circleID);
                        ArrayList tsd = new ArrayList<>();
                        for (int i = 0; i < ts.size(); i++) {
                            tsd.add(ts.get(i));
                        }
                        if (tsd.size() == 0) {
                            Toast.makeText(context, R.string.nolisttip, Toast.LENGTH_SHORT).show();
                        } else {
                            to.setClass(context, EditTask.class);
                            to.putExtras(bundle);
                            startActivity(to);
                        }
                        floatingcollection.extenditems();
                        break;
                    case 3:
                        to.setClass(context, NewMemo.class);
                        to.putExtras(bundle);
                        startActivity(to);
                        floatingcollection.extenditems();
                        break;
                }
            }
        });
        newcomment_rl.setOnClickListener(this);
        // Set by the widget launch path; it is cleared at once so the delayed collesitems() call
        // runs only once per widget launch.
        if (MyApplication.fromtodaywidget) {
            MyApplication.fromtodaywidget = false;
            // Waits 300 ms on a worker thread before posting message 1, so the main thread is
            // never blocked while waiting.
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

        // Consuming every group click keeps the groups in the expanded state that setlvadapter()
        // sets.
        expandlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }

        });
        // Chooses the action from the row's fab_type tag: 1 is an event, birthday or anniversary,
        // 3 is a task or shopping row, 4 is a note.
        expandlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                int fab_type = (int) v.getTag(R.id.fab_type);
                Intent to = new Intent();
                Bundle bundle = new Bundle();
                switch (fab_type) {
                    case 1:
                        // Checks the group index and the child entries before reading them, since
                        // the data can be swapped by a reload.
                        if (childalldata.size() > groupPosition && childalldata.get(groupPosition) != null && childalldata.get(groupPosition).get(childPosition) != null) {
                            if (childalldata.get(groupPosition).get(childPosition).isIsbirthday()) {
                                if (childalldata.get(groupPosition).get(childPosition).isIsanniverary()) {
                                    // Birthday and anniversary editors only open when
                                    // MyApplication.isIAB is true; otherwise RemindGoldDialog is
                                    // shown.
                                    if (MyApplication.isIAB) {
                                        bundle.putString("anniverID", childalldata.get(groupPosition).get(childPosition).getBirthdayID());
                                        bundle.putInt("neworupdate", 1);
                                        to.putExtras(bundle);
                                        to.setClass(context, AnniverActivity.class);
                                        startActivity(to);
                                    } else {
                                        new RemindGoldDialog(context, 4).show();
                                    }
                                } else {
                                    if (MyApplication.isIAB) {
                                        bundle.putString("birthdayID", childalldata.get(groupPosition).get(childPosition).getBirthdayID());
                                        bundle.putInt("neworupdate", 1);
                                        to.putExtras(bundle);
                                        to.setClass(context, BirthdayActivity.class);
                                        startActivity(to);
                                    } else {
                                        new RemindGoldDialog(context, 3).show();
                                    }
                                }

                            } else {
                                // Plain events open their detail screen with the EventDao passed
                                // as a Serializable extra.
                                to.setClass(context, EventDetails.class);
                                bundle.putSerializable("eventdao", (Serializable) childalldata.get(groupPosition).get(childPosition));
                                to.putExtras(bundle);
                                startActivityForResult(to, 1);
                            }
                        }
                        break;
                    // Any task row opens its whole list in the host: the list key is read from the
                    // group's first child, and the header suffix chooses tasks or shopping.
                    case 3:
                        if (childalldata.size() > groupPosition && childalldata.get(groupPosition) != null && childalldata.get(groupPosition).size() != 0 && childalldata.get(groupPosition).get(0) != null) {
                            String spname = context.getPackageName();
                            SharedPreferences sp = context.getSharedPreferences(spname + "_preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            String tasklocalfk = childalldata.get(groupPosition).get(0).getTasklocalfk();
                            // Takes the last five characters of the header. For example
                            // "Chores"+"TASKS" ends in "TASKS" and picks view 4; "Food"+"SHOPPING"
                            // ends in "PPING" and picks view 3.
                            String substring = groupdata.get(groupPosition).substring(groupdata.get(groupPosition).length() - 5, groupdata.get(groupPosition).length());
                            if (substring.equals("TASKS")) {
                                MyApplication.whichview = 4;
                                editor.putString("chooselist", tasklocalfk);
                            } else {
                                MyApplication.whichview = 3;
                                editor.putString("chooseshoppinglist", tasklocalfk);
                            }
                            // The chosen list has to be written before activityrefresh(), so the
                            // host reads the new selection when it rebuilds.
                            editor.commit();
                            fragmentInterface.activityrefresh();
                        }
                        break;
                    // Opens a note by its primary key, carried in the row's notepk field.
                    case 4:
                        if (childalldata != null && childalldata.get(groupPosition) != null && childalldata.get(groupPosition).size() > 0 && childalldata.get(groupPosition).get(childPosition) != null) {
                            to.setClass(context, NoteDetials.class);
                            bundle.putString("id", childalldata.get(groupPosition).get(childPosition).getNotepk());
                            to.putExtras(bundle);
                            startActivity(to);
                        }
                        break;
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

        // Group and child indices come from tags on the row view, not from the flat position,
        // because the flat position mixes headers and children.
        expandlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView,
                                           int position, long id) {
                // Rows whose fab_type is 0 get no long-click menu, but the event is still
                // consumed.
                int fab_type = (int) itemView.getTag(R.id.fab_type);
                if (fab_type != 0) {
                    int fab_midposition = (int) itemView
                            .getTag(R.id.fab_groupposition);
                    int fab_i = (int) itemView.getTag(R.id.fab_childposition);
                    switch (fab_type) {

                        // Event rows are turned into an AnnivDao, a BirthdayDao or passed as they
                        // are, so LongClick receives the type it expects for each kind.
                        case 1:
                            if (fab_midposition < childalldata.size() && fab_i < childalldata.get(fab_midposition).size()) {
                                if (childalldata.get(fab_midposition).get(fab_i).isIsbirthday()) {
                                    if (childalldata.get(fab_midposition).get(fab_i).isIsanniverary()) {
                                        AnnivDao annivDao = new AnnivDao();
                                        annivDao.setCircleID(circleID);
                                        annivDao.setDataID(childalldata.get(fab_midposition).get(fab_i).getEventID());
                                        annivDao.setNotify(childalldata.get(fab_midposition).get(fab_i).getNotifyMembers());
                                        annivDao.setTitle(childalldata.get(fab_midposition).get(fab_i).getTitle());
                                        noteLongClick.showanniverlongclick(annivDao, 6);
                                    } else {
                                        BirthdayDao birdao = new BirthdayDao();
                                        birdao.setCircleID(circleID);
                                        birdao.setBirthdayID(childalldata.get(fab_midposition).get(fab_i).getBirthdayID());
                                        birdao.setBirthdayName(childalldata.get(fab_midposition).get(fab_i).getBirthdayname());
                                        birdao.setBirthdayNotify(childalldata.get(fab_midposition).get(fab_i).getBirthdaynofify());
                                        noteLongClick.showlongclick(null, null, null, null, birdao, 5);
                                    }
                                } else {
                                    EventDao eventDao = childalldata.get(fab_midposition).get(fab_i);
                                    noteLongClick.showlongclick(eventDao, null, null,
                                            null, null, 1);
                                }

                            }

                            break;
                        // Rebuilds a NoteDao from the row: the note content is stored in the row's
                        // title and the note date in its repeat start time.
                        case 4:

                            NoteDao noteDao = new NoteDao();
                            noteDao.setnCircleID(circleID);
                            noteDao.setNoteimageids(childalldata.get(fab_midposition).get(fab_i).getNoteimageids());
                            noteDao.setnContentHtml(childalldata.get(fab_midposition).get(fab_i).getTitle());
                            noteDao.setnLocalPK(childalldata.get(fab_midposition).get(fab_i).getNotepk());
                            noteDao.setDataSpareField1(childalldata.get(fab_midposition).get(fab_i).getDataSpareField1());
                            noteDao.setnDate(childalldata.get(fab_midposition).get(fab_i).getRepeatStartTime());
                            noteLongClick.showlongclick(null, null,
                                    noteDao, null, null, 3);

                            break;
                    }
                }
                return true;
            }

        });
    }

    /**
     * Synchronized so reloads started from several callbacks run one at a time; each one rebuilds
     * groupdata, childalldata, comments and user data from the database.
     */
    private synchronized void getdata() {
        Log.v("mtest", "datafirst");
        timeZone = spHelper.getTimeZone();
        userDao = db.getuserbyuserID(userid);
        showcompleted = userDao.getShowcompleted();
        circleID = userDao.getCircleID();
        // Example: a stored upcoming value of 6 gives duesoon 7.
        duesoon = userDao.getUpComingMean() + 1;
        userDaos = db.getuserbycircleidandsetcolor(circleID,
                userDao.getOtherusercolors(), userid);
        // With two members this becomes each email followed by a comma, including a trailing comma
        // after the last one.
        alluserstr = "";
        for (int j = 0; j < userDaos.size(); j++) {
            alluserstr = alluserstr + userDaos.get(j).getUserEmail() + ",";
        }
        commentsDaos = db.getallshowtodaycomments(circleID);
        // Created here, not once, so long-click actions pick up the circle ID read just above.
        noteLongClick = new LongClick(context, circleID, db, userDao);
        noteLongClick.addlongclick(this);
        // Fresh list objects are created on every load, so the adapter is handed new references
        // through setdata().
        final ArrayList<String> groupdata = new ArrayList<>();
        final ArrayList<ArrayList<EventDao>> childalldata = new ArrayList<ArrayList<EventDao>>();

        // get events
        Calendar c = new GregorianCalendar(timeZone);
        // Today runs from 00:00:00.000 to 23:59:59.999 in the user's time zone; both bounds are
        // inclusive in milliseconds.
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
        eventDaos = new ArrayList<>();

        ArrayList<EventDao> queryevents = db.getalleventorquery(
                circleID, start, end, null, false, timeZone);
        // Device calendar events are merged in only when the user enables them, and they take the
        // user's own color from COLOR_RGB_CALEN.
        if (userDao.getIsShowLocalCal() == 1) {
            ArrayList<EventDao> localevents = db.getlocaleventlist(start, end, null, false, circleID);
            for (int i = 0; i < localevents.size(); i++) {
                EventDao eventDao = localevents.get(i);
                eventDao.setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                queryevents.add(eventDao);
            }
        }
        // Same list object as the eventDaos field, so the filtered events stay in that field too.
        ArrayList<EventDao> events = eventDaos;

        // First pass keeps all-day events, so they can be checked against today's UTC date before
        // timed events are added.
        for (EventDao event : queryevents) {
            if (event.getRepeatIsAllDay() == 1) {
                if (event.getTitle() == null || event.getTitle().equals("")) {
                    event.setTitle("No Title");
                }
                // The raw Calendar field numbers are YEAR (1), MONTH (2), DATE (5), HOUR (10),
                // HOUR_OF_DAY (11), MINUTE (12), SECOND (13) and MILLISECOND (14): today's local
                // date at UTC midnight.
                GregorianCalendar cs = new GregorianCalendar(
                        TimeZone.getTimeZone("UTC"));
                cs.set(1, c.get(Calendar.YEAR));
                cs.set(2, c.get(Calendar.MONTH));
                cs.set(5, c.get(Calendar.DATE));
                cs.set(10, 0);
                cs.set(11, 0);
                cs.set(12, 0);
                cs.set(13, 0);
                cs.set(14, 0);

                // ce is the next UTC midnight, one day after cs.
                GregorianCalendar ce = (GregorianCalendar) cs.clone();
                ce.add(5, 1);
                // Keeps an all-day event only if it starts at or before today's UTC midnight and
                // ends no earlier than 10 seconds before tomorrow's. For example, an end 5 seconds
                // before midnight passes, but one 20 seconds before does not.
                if (cs.getTimeInMillis() >= event.getRepeatStartTime()
                        && ce.getTimeInMillis() - 10000 <= event
                        .getRepeatEndTime()) {
                    events.add(event);
                }
            }
        }
        // Second pass adds every timed event the query returned, with no further date check.
        for (EventDao event : queryevents) {
            if (event.getRepeatIsAllDay() == 0) {
                if (event.getTitle() == null || event.getTitle().equals("")) {
                    event.setTitle("No Title");
                }
                events.add(event);
            }
        }
        // Only regular and local events are sorted; anniversaries and birthdays are added in front
        // of them afterwards in query order.
        Collections.sort(events, comparator);
        // Group order in the events section: anniversaries, then birthdays, then the sorted
        // events.
        ArrayList<EventDao> allevent = new ArrayList<>();
        ArrayList<AnnivDao> anniverarybymonth = db.getanniverarybymonth(
                circleID, start, end, null, false, timeZone, userDao);
        ArrayList<EventDao> anniverdaotoeventdao;
        if (anniverarybymonth.size() > 0) {
            anniverdaotoeventdao = DaoHelper
                    .changeanniverdaytoeventdao(anniverarybymonth);
            for (int i = 0; i < anniverdaotoeventdao.size(); i++) {
                allevent.add(anniverdaotoeventdao.get(i));
            }

        }
        ArrayList<BirthdayDao> birthdays = db.gettodaybirthdays(circleID,
                timeZone);
        ArrayList<EventDao> birthdaydaotoeventdao;
        if (birthdays.size() > 0) {
            birthdaydaotoeventdao = DaoHelper
                    .changebirthdaydaotoeventdao(birthdays);
            for (int i = 0; i < birthdaydaotoeventdao.size(); i++) {
                allevent.add(birthdaydaotoeventdao.get(i));
            }

        }
        if (events.size() > 0) {
            for (int j = 0; j < events.size(); j++) {
                allevent.add(events.get(j));
            }
        }


        // The events header is added only when there is at least one row, so groupdata and
        // childalldata stay the same length.
        if (allevent.size() > 0) {
            groupdata.add(eventstring);
            childalldata.add(allevent);
        }
        boolean peekads;
        if (showcompleted == 1) {
            peekads = true;
        } else {
            peekads = false;
        }

        // Returns list headers, projects and items in one flat list; it is split below.
        ArrayList<TaskDao> task = db.getalltasks(circleID, peekads);

        // Maps a parent's local PK to its children. A TreeMap keeps keys in order; items with a
        // null parent key are dropped.
        Map<String, ArrayList<TaskDao>> maptasks = new TreeMap<>();
        ArrayList<TaskDao> tasklist = new ArrayList<>();
        for (int i = 0; i < task.size(); i++) {
            TaskDao taskDao = task.get(i);
            // List headers are kept apart, project rows are skipped, and every other row is filed
            // under its parent key.
            if (taskDao.isTpIsList()) {
                tasklist.add(taskDao);
            } else if (!taskDao.isTpIsProject()) {
                String tpLocalFK = taskDao.getTpLocalFK();
                if (tpLocalFK != null) {
                    ArrayList<TaskDao> taskstemp = new ArrayList<>();
                    if (maptasks.containsKey(tpLocalFK)) {
                        taskstemp = maptasks.get(tpLocalFK);
                    }
                    taskstemp.add(taskDao);
                    maptasks.put(tpLocalFK, taskstemp);
                }
            }
        }
        // Lists are ordered before groups are built, so group order follows comparator1.
        Collections.sort(tasklist, comparator1);
        ArrayList<EventDao> fourth;
        for (int i = 0; i < tasklist.size(); i++) {
            fourth = new ArrayList<>();
            TaskDao taskListDao = tasklist.get(i);
            // Hidden lists and lists without direct items add no group at all.
            if (taskListDao.getIsshowlist() == 1) {
                boolean isshopping;
                // Status 10 marks a shopping list; this flag picks the header suffix and how
                // top-level rows convert.
                if (taskListDao.getTpStatus() == 10) {
                    isshopping = true;
                } else {
                    isshopping = false;
                }
                // Direct items of the list are looked up by the list's local PK.
                ArrayList<TaskDao> tempstaskDaos = maptasks.get(taskListDao.getTpLocalPK());
                if (tempstaskDaos != null && tempstaskDaos.size() > 0) {
                    if (isshopping) {
                        groupdata.add(taskListDao.getTpTitle() + "SHOPPING");
                    } else {
                        groupdata.add(taskListDao.getTpTitle() + "TASKS");
                    }
                    // Each direct item is followed by its own sub-items. Example: list L1 holds
                    // task T1, and T1 holds S; the map has L1→[T1] and T1→[S], so the group rows
                    // are T1 then S.
                    for (int j = 0; j < tempstaskDaos.size(); j++) {
                        TaskDao taskDao = tempstaskDaos.get(j);
                        taskDao.setIsparenttask(true);
                        EventDao eventDao = DaoHelper
                                .changetaskdaotoeventdao(taskDao, isshopping);
                        fourth.add(eventDao);
                        // Sub-items are found by the parent task's PK, sorted with
                        // spHelper.comparator, and always converted with isshopping false.
                        ArrayList<TaskDao> levels = maptasks.get(taskDao.getTpLocalPK());
                        if (levels != null && levels.size() > 0) {
                            Collections.sort(levels, spHelper.comparator);
                            ArrayList<EventDao> eventDaos2 = DaoHelper.changetaskdaotoeventdao(levels, false);
                            fourth.addAll(eventDaos2);
                        }
                    }

                    childalldata.add(fourth);

                }
            }
        }
        noteDaos = new ArrayList<>();
        // The note query gets its own day bounds: both calendars are switched to UTC and set to
        // 00:00:00.000 and 23:59:59.999 again.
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
        ArrayList<NoteDao> daos = db.gettodaynote(circleID, userid, c, c1, alluserstr);
        for (int i = 0; i < daos.size(); i++) {
            noteDaos.add(daos.get(i));
        }


        // The memos group is always appended last, after every task and shopping group.
        if (noteDaos.size() > 0) {
            groupdata.add(notestring);
            ArrayList<EventDao> noteeventdaos = DaoHelper.changenotedaotoeventdao(noteDaos);
            childalldata.add(noteeventdaos);
        }
        handler.post(new Runnable() {
            public void run() {
                TodayFragment.this.groupdata = groupdata;
                TodayFragment.this.childalldata = childalldata;
            }
        });
        Log.v("mtest", "datalast");


    }

    /**
     * Builds the adapter for the first time from the loaded data; it must run on the main thread
     * after getdata() has finished.
     */
    public void setlvadapter() {
        // Banner text and icon come from the first pending comment; with no comments the banner is
        // hidden.
        if (commentsDaos.size() > 0) {
            currentcomment = commentsDaos.get(0);
            newcomment_rl.setVisibility(View.VISIBLE);
            UserDao userDaos2 = null;
            // Finds the comment's author by comparing the comment's getCommentUserEmail value with
            // each member's user ID; if no member matches, the icon is left unchanged.
            for (int k = 0; k < userDaos.size(); k++) {

                if (currentcomment.getCommentUserEmail().equals(
                        userDaos.get(k).getUserID())) {
                    userDaos2 = userDaos.get(k);
                    break;
                }
            }

            if (userDaos2 != null) {
                String path = userDaos2.getUserIcon();
                // Members without an icon path get a drawn placeholder from setinfo; otherwise the
                // file at the path is drawn as a round bitmap.
                if (path == null || path.equals("")) {
                    newcomment_ic.setinfo(userDaos2, 8, false);
                } else {
                    Bitmap bitmap = BitmapHelper.toRoundBitmap(path, false);
                    newcomment_ic.setImageBitmap(bitmap);
                }
            }

            int size = commentsDaos.size();
            // One comment uses the singular string; otherwise each "2" in the plural string is
            // replaced with the count, so 5 comments show "5".
            if (size == 1) {
                newcomment_tv.setText(context
                        .getString(R.string.Memo_1NewComment) + "");
            } else {
                newcomment_tv.setText(context
                        .getString(R.string.Memo_2NewComments).replace("2",
                                "" + size)
                        + "");
            }

        } else {
            newcomment_rl.setVisibility(View.GONE);

        }
        // A new adapter is built on every call, so the headers, colors and time zone reflect the
        // last load.
        adapter = new TodayAdapter(context, db, circleID, userDao, userDaos, childalldata, groupdata, duesoon, typeface, mSyncImageLoader, expandlv, screenWidth, timeZone, eventstring, notestring);
        expandlv.setGroupIndicator(null);
        expandlv.setAdapter(adapter);
        expandlv.setDivider(null);
        // Every group starts expanded; the group click handler then stops the user from collapsing
        // them.
        for (int i = 0; i < groupdata.size(); i++) {
            expandlv.expandGroup(i);
        }
        adapter.setimplet(TodayFragment.this);
        // The empty-state label shows only when no group was added, meaning no events, lists or
        // notes today.
        if (groupdata.size() == 0) {
            not_tv.setVisibility(View.VISIBLE);
        } else {
            not_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the user every time; a full reload happens only when MyApplication.needupdate is
     * set, and the flag is then cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v("mtest", "onresumeeeeee day");
        userid = sp.getString("userID", "");
        userDao = db.getuserbyuserID(userid);
        if (MyApplication.needupdate) {
            // Before the first load has built the adapter nothing is reloaded here, because
            // onCreateView's load is already running.
            if (adapter != null) {
                new Thread(new Runnable() {
                    public void run() {
                        getdata();
                        handler2.sendEmptyMessage(1);
                    }
                }).start();
            }
            // The comment banner is refreshed right away on the main thread, separate from the
            // background reload.
            commentsDaos = db.getallshowtodaycomments(circleID);

            if (commentsDaos.size() > 0) {
                currentcomment = commentsDaos.get(0);
                UserDao userDaos2 = null;
                newcomment_rl.setVisibility(View.VISIBLE);
                for (int k = 0; k < userDaos.size(); k++) {
                    if (currentcomment.getCommentUserEmail().equals(
                            userDaos.get(k).getUserID())) {
                        userDaos2 = userDaos.get(k);
                        break;
                    }
                }
                if (userDaos2 != null) {
                    String path = userDaos2.getUserIcon();
                    if (path == null || path.equals("")) {
                        newcomment_ic.setinfo(userDaos2, 8, false);
                    } else {
                        Bitmap bitmap = BitmapHelper.toRoundBitmap(path, false);
                        newcomment_ic.setImageBitmap(bitmap);
                    }
                }

                int size = commentsDaos.size();
                if (size == 1) {
                    newcomment_tv.setText(context
                            .getString(R.string.Memo_1NewComment) + "");
                } else {
                    newcomment_tv
                            .setText(context
                                    .getString(R.string.Memo_2NewComments)
                                    .replace("2", "" + size) + "");
                }

            } else {
                newcomment_rl.setVisibility(View.GONE);

            }

            MyApplication.needupdate = false;
        }


    }

    /**
     * Replaces the sync menu item's view with an icon that runs the refresh animation for 1000 ms.
     */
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
        Intent to = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("calendar", new GregorianCalendar(timeZone));
        switch (v.getId()) {
            case R.id.new_rl:
                // The banner only opens the comment screen after setlvadapter or a refresh has
                // picked a current comment.
                if (currentcomment != null) {
                    to.setClass(context, NewComment.class);
                    context.startActivity(to);
                }
                break;
        }

    }

    /**
     * Callback used to ask for a reload; it does nothing until the adapter exists.
     */
    @Override
    public void getdate() {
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
     * Fixes a ListView's height to fit all rows by measuring each row with unspecified size; it
     * returns without change when there is no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            Log.v("mtest", listItem.getMeasuredHeight() + "listItem.getMeasuredHeight()");
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, 3 rows of 100 px with a 2 px
        // divider give 300 + 2×2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Reloads after an item is added, using the same background path and handler as the other
     * refresh methods.
     */
    public void additemrefresh() {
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
     * Applies a background reload to the existing adapter instead of building a new one, then
     * updates the empty label and comment banner.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (adapter != null) {
                        adapter.setdata(childalldata, groupdata, userDaos, userDao, duesoon,
                                expandlv, timeZone);
                        if (groupdata.size()==0) {
                        	not_tv.setVisibility(View.VISIBLE);
    					}else {
    						not_tv.setVisibility(View.GONE);
    					}
                        
                    }
                    // commentsDaos was reloaded by getdata() on the worker thread, so the banner
                    // reflects the same load as the list.
                    if (commentsDaos.size() > 0) {
                        currentcomment = commentsDaos.get(0);
                        newcomment_rl.setVisibility(View.VISIBLE);
                        UserDao userDaos2 = null;
                        for (int k = 0; k < userDaos.size(); k++) {
                            Log.v("mtest", currentcomment.getCommentUserEmail() + "userid" + userDaos.get(k).getUserID());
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
                                Bitmap localBitmap = BitmapHelper.toRoundBitmap(path, false);
                                newcomment_ic.setImageBitmap(localBitmap);
                            }
                        }

                        int size = commentsDaos.size();
						if (size == 1) {
							newcomment_tv.setText(context
									.getString(R.string.Memo_1NewComment) + "");
						} else {
							newcomment_tv
									.setText(context
											.getString(
													R.string.Memo_2NewComments)
											.replace("2", "" + size) + "");
						}
                    } else {
                        newcomment_rl.setVisibility(View.GONE);
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Handles the "downloadok" broadcast: the "uuid" extra names the finished image, which is also
     * the tag of the ImageView showing it.
     */
    public class DownloadOkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String string = intent.getStringExtra("uuid");
            // Only rows currently on screen carry a view with this tag.
            final ImageView imageView = (ImageView) expandlv.findViewWithTag(string);
            if (imageView != null) {
                string.substring(0, string.length() - 2);
                Bitmap bitmap = BitmapHelper.getbitmapbyuuid(context, string);
                imageView.setImageBitmap(bitmap);
            } else {
                // When no row shows the image, the shared needrefresh flag is set so the image can
                // be picked up on a later refresh.
                MyApplication.needrefresh = true;
            }
        }

    }

    /**
     * Starts a background reload when the adapter exists and always updates the comment banner
     * right away, using the circle ID from the last load.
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
        commentsDaos = db.getallshowtodaycomments(circleID);
        if (commentsDaos.size() > 0) {
            currentcomment = commentsDaos.get(0);
            newcomment_rl.setVisibility(View.VISIBLE);
            UserDao userDaos2 = null;
            for (int k = 0; k < userDaos.size(); k++) {

                if (currentcomment.getCommentUserEmail().equals(
                        userDaos.get(k).getUserID())) {
                    userDaos2 = userDaos.get(k);
                    break;
                }
            }

            if (userDaos2 != null) {
                String path = userDaos2.getUserIcon();
                if (path == null || path.equals("")) {
                    newcomment_ic.setinfo(userDaos2, 8, false);
                } else {
                    Bitmap bitmap = BitmapHelper.toRoundBitmap(path, false);
                    newcomment_ic.setImageBitmap(bitmap);
                }
            }

            int size = commentsDaos.size();
            if (size == 1) {
                newcomment_tv.setText(context
                        .getString(R.string.Memo_1NewComment) + "");
            } else {
                newcomment_tv
                        .setText(context
                                .getString(R.string.Memo_2NewComments)
                                .replace("2", "" + size) + "");
            }

        } else {
            newcomment_rl.setVisibility(View.GONE);

        }

    }

    /**
     * Tints the floating buttons to the current theme's color when the fragment is being shown,
     * then reloads in every case.
     */
    @Override
    public void fragmentrefresh(boolean ifonshow) {
        if (ifonshow) {
        	// Only themes 0 to 3 have a color here; any other value leaves the current tint
        	// unchanged.
        	switch (MyApplication.whichtheme) {
			case 0:
				floatingcollection.setOnBackground(context.getResources().getColor(R.color.blue_theme));
				addevent.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_theme)));
				addshopping.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_theme)));
				addtask.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_theme)));
				addnote.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_theme)));
				break;
			case 1:
				floatingcollection.setOnBackground(context.getResources().getColor(R.color.orange_theme));
				addevent.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.orange_theme)));
				addshopping.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.orange_theme)));
				addtask.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.orange_theme)));
				addnote.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.orange_theme)));
				break;
			case 2:
				floatingcollection.setOnBackground(context.getResources().getColor(R.color.green_theme));
				addevent.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_theme)));
				addshopping.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_theme)));
				addtask.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_theme)));
				addnote.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_theme)));
				break;
			case 3:
				floatingcollection.setOnBackground(context.getResources().getColor(R.color.purple_theme));
				addevent.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_theme)));
				addshopping.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_theme)));
				addtask.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_theme)));
				addnote.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_theme)));
				break;
			
			}
        }
        refresh();
    }

    /**
     * Unregisters the receiver registered in onCreate; if it stayed registered it would keep
     * running, and reading expandlv, after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        context.unregisterReceiver(downloadOkReceiver);
        super.onDestroy();
    }

}
