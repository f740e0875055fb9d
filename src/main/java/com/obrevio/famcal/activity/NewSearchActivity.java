/*
 * Runs a search screen over one family circle's data with three tabs: events, to-dos and memos.
 * Each change in search_et escapes the text, cancels any running MyTask and starts a new one,
 * which loads matching events off the UI thread for a range from one year back to one year ahead.
 * gettaskdata and getnotedata then load tasks and memos at once on the UI thread. Results are
 * bucketed into sorted group keys and maps that the three adapters read: day keys for events, list
 * keys for tasks and month keys for memos. Pull-to-refresh and load-more widen the event range by
 * six months at either end and merge the new day groups into mRealGroup and mRealData.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.adapter.AdagentAdapter;
import com.obrevio.famcal.adapter.NoteAdapter;
import com.obrevio.famcal.adapter.SearchTaskAdapter;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.SearchTaskDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.AgendaListenerInterface;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.impletems.TaskNotififidataset;
import com.obrevio.famcal.s3helper.MSyncImageLoader;
import com.obrevio.famcal.setview.LongClick;
import com.obrevio.famcal.view.LoadMoreListView;
import com.beesoft.famcal.huawei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Acts as its own listener for the tab clicks, the pull and load callbacks of LoadMoreListView
 * (registered through setXListViewListener), the results of the LongClick menu and the change
 * callback of the task adapter.
 */
public class NewSearchActivity extends BaseActivity implements View.OnClickListener, AgendaListenerInterface, AbsListView.OnScrollListener,LongClickInterface,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener, TaskNotififidataset {
    /**
     * Database helper behind every query on this screen. It is also handed to LongClick and to the
     * adapters, so they read the same store.
     */
    private CircleDBHelper db;
    private LoadMoreListView lv;
    private ExpandableListView expendlv;
    private RelativeLayout event_rl,meno_rl,todo_rl;
    private TextView event_num,todo_num,meno_num,noresult_tv,refresh_more_tv;
    private Toolbar toolbar;
    /**
     * Selected tab: 1 is events (shown in lv), 2 is to-dos and 3 is memos (both shown in
     * expendlv). Almost every reload, adapter binding and empty-view toggle branches on this
     * value.
     */
    private int searchwhich=1;

    /**
     * Raw task rows from the last task search, before gettaskdata arranges them into list groups.
     */
    private ArrayList<TaskDao> taskDaos = new ArrayList<TaskDao>();
    private ArrayList<EventDao> eventDaos = new ArrayList<EventDao>();
    private String circleID;
    private int duesoon;
    private ArrayList<UserDao> userDaos = new ArrayList<UserDao>();
    private SearchTaskAdapter realadapter;
    private Activity context;
    /**
     * Memo results keyed by a "yyyy-MM" month string. mnotegrouplist holds the same keys in
     * newest-first order, and the expandable list indexes its groups through that list.
     */
    private TreeMap<String, ArrayList<NoteDao>> alllist = new TreeMap<String, ArrayList<NoteDao>>();
    private NoteAdapter realadapter2;
    private AdagentAdapter realadapter3;
    /**
     * Local PKs of task lists that have at least one matching direct task, in comparator1 order.
     * It runs parallel to lists, and each entry is also a key into alltasks.
     */
    private ArrayList<String> mgroup = new ArrayList<String>();
    private ArrayList<String> mnotegrouplist = new ArrayList<String>();
    /**
     * List rows matching mgroup position by position.
     */
    private ArrayList<TaskDao> lists = new ArrayList<TaskDao>();
    /**
     * Rows for each list group: direct tasks, each followed by its own subtasks.
     */
    private TreeMap<String, ArrayList<TaskDao>> alltasks = new TreeMap<String, ArrayList<TaskDao>>();

    private int mGrouth = 60;
    private int mMonthGrouth = 6;//每次加载的数据范围
    /**
     * Counters raised whenever a load-more or a refresh finds nothing in its new window.
     */
    private int mLoadCount = 1;
    private int mRefCount = 1;

    private UserDao userDao;
    private View headview,footview;
    /**
     * Current search text in its escaped form; null or empty means no search. getdata compares its
     * own argument against this field to tell whether its results still belong to the text on
     * screen.
     */
    private String querystr;
    private MSyncImageLoader mSyncImageLoader;
    private int screenWidth;
    private String userID;
    private LongClick longClick;
    private SPHelper spHelper;
    private TimeZone timeZone;
    /**
     * Offset of the chosen zone in milliseconds, set in onCreate and used by getData and fenFaData
     * when they place all-day events against the range start.
     */
    private int rowofset;
    private EditText search_et;
    /**
     * The single event search in flight. It is cancelled before each new one starts and when the
     * text is cleared.
     */
    private MyTask signintask;

    /**
     * Bounds of the event range currently covered. Every text change resets them to one year
     * either side of now; onRefresh moves agendastart back and onLoadMore moves agendaend forward.
     */
    private GregorianCalendar agendaend,agendastart;

    /**
     * Orders task lists: a higher tpStatus comes first, then the lower list sort number, then the
     * title in string order. Example: lists with statuses 2 and 0 put the status-2 list first; two
     * status-0 lists with sort numbers 3 and 1 put the one numbered 1 first.
     */
    static Comparator<TaskDao> comparator1 = new Comparator<TaskDao>() {
        // String helper for the title tie-break: equal titles give 0, otherwise plain compareTo.
        public int compare(String s1, String s2) {
            if (s1.equals(s2)) {
                return 0;
            }
            return s1.compareTo(s2);
        }

        @Override
        public int compare(TaskDao lhs, TaskDao rhs) {
            if (lhs.getTpStatus() == rhs.getTpStatus()) {
                if (lhs.getTpListSortNumber() == rhs.getTpListSortNumber()) {
                    return compare(lhs.getTpTitle(), rhs.getTpTitle());
                } else {
                    if (lhs.getTpListSortNumber() > rhs.getTpListSortNumber()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            } else {
                if (lhs.getTpStatus() > rhs.getTpStatus()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    };
    /**
     * Sorts "yyyy-MM" memo month keys newest first by parsing the year from characters 0–3 and the
     * month from characters 5–6. Example: for "2023-11" against "2024-02" the years are 2023 <
     * 2024, so it returns 1 and "2024-02" sorts ahead. A key shorter than seven characters, or one
     * that is not numeric at those positions, throws.
     */
    Comparator<String> comparator = new Comparator<String>() {

        @Override
        public int compare(String lhs, String rhs) {
            int l = Integer
                    .parseInt(lhs.substring(0, 4));
            int r = Integer
                    .parseInt(rhs.substring(0, 4));
            int l1 = Integer.parseInt(lhs.substring(5, 7));
            int r1 = Integer.parseInt(rhs.substring(5, 7));
            // Within the same year a later month returns -1, so it comes first. Keys come from
            // TreeMap keys, so no two are equal.
            if (l == r) {
                if (l1 > r1) {
                    return -1;
                }
                return 1;
            } else if (l > r) {
                return  -1;
            }

            return 1;
        }

    };

    /**
     * Orders memos newest first by the UTC calendar day of nDate. Memos on the same day are
     * ordered by nRecordDate, newest first, and identical record instants give 0.
     */
    Comparator<NoteDao> comparator2 = new Comparator<NoteDao>() {

        @Override
        public int compare(NoteDao lhs, NoteDao rhs) {
            GregorianCalendar lhsday = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            lhsday.setTimeInMillis(lhs.getnDate());
            GregorianCalendar rhsday = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            rhsday.setTimeInMillis(rhs.getnDate());


            // Both calendars are cut back to UTC midnight so that only the day is compared. HOUR
            // and HOUR_OF_DAY are both cleared to cover the 12-hour and the 24-hour fields.
            lhsday.set(GregorianCalendar.HOUR, 0);
            lhsday.set(GregorianCalendar.HOUR_OF_DAY, 00);
            lhsday.set(GregorianCalendar.MINUTE, 0);
            lhsday.set(GregorianCalendar.SECOND, 0);
            lhsday.set(GregorianCalendar.MILLISECOND, 0);

            rhsday.set(GregorianCalendar.HOUR, 0);
            rhsday.set(GregorianCalendar.HOUR_OF_DAY, 00);
            rhsday.set(GregorianCalendar.MINUTE, 0);
            rhsday.set(GregorianCalendar.SECOND, 0);
            rhsday.set(GregorianCalendar.MILLISECOND, 0);

            // Both calendars are built with the same zone and defaults, so equals here comes down
            // to comparing the truncated instants.
            if (lhsday.equals(rhsday)) {
                GregorianCalendar lhsrecord = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                lhsrecord.setTimeInMillis(lhs.getnRecordDate());
                GregorianCalendar rhsrecord = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                rhsrecord.setTimeInMillis(rhs.getnRecordDate());

                if (lhsrecord.equals(rhsrecord)) {
                    return 0;
                } else if (lhsrecord.after(rhsrecord)) {
                    return -1;
                } else {
                    return 1;
                }

            } else if (lhsday.after(rhsday)) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * Event rows keyed by "yyyy-MM-dd" day, where an event spanning several days appears under
     * every day it covers. mRealGroup holds the same keys in display order, and positions in lv
     * are indexes into it.
     */
    private TreeMap<String,ArrayList<EventDao>> mRealData = new TreeMap<String, ArrayList<EventDao>>();
    private ArrayList<String> mRealGroup = new ArrayList<String>();
    /**
     * Result counts shown in the three tab labels.
     */
    private int todonum;
    private int memonum;
    private int eventnum;
    /**
     * Emails of all circle members, each followed by a comma, passed to the memo search.
     */
    private String alluserstr;
    /**
     * Fill of unselected tabs: the dark theme colour or white, chosen by MyApplication.backtheme.
     */
    private int backcolor;
    private Typeface typeface;
    /**
     * Accent colour of the selected theme, set in initview. It is used for tab strokes, the
     * selected tab fill and the text of unselected tab labels, and it is 0 until initview runs.
     */
    private int themeclor=0;
    private int themealpahcolor=0;
    /**
     * Receives the "downloadok" broadcast; registered in onCreate and unregistered in onDestroy.
     */
    private DownloadOkReceiver downloadOkReceiver;
    /**
     * Shared "yyyy-MM-dd" formatter that produces every event day key. getData switches its time
     * zone before each use, so fenFaData formats in whichever zone its caller set last.
     */
    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A base text theme is applied first and then overridden by one of four colour themes
        // chosen by MyApplication.whichtheme, in dark or light form per MyApplication.backtheme. A
        // value outside 0–3 keeps the base theme. Every setTheme call comes before setContentView
        // so the layout inflates with it.
        setTheme(R.style.FamCalNormalTextTheme);
        if (MyApplication.backtheme) {
            if (!MyApplication.ispad) {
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
                }
                SetStatusBarColorUntil.setStatusBarColor(this,1);
                // Phones are locked to portrait and get the status bar tint. Tablets take the
                // dialog-when-large styles instead and keep rotation.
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
                }
            }

        } else {
            if (!MyApplication.ispad) {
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
                }
                SetStatusBarColorUntil.setStatusBarColor(this,1);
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
                }
            }
        }
        setContentView(R.layout.searchactivity);
        context=this;

        db=new CircleDBHelper(context);

        // Signed-in user and circle come from the app's default preferences file. A missing key
        // gives an empty string, which is then used in the database lookups below.
        SharedPreferences prefs= getSharedPreferences(getPackageName()+ "_preferences", Activity.MODE_PRIVATE);
        userID=prefs.getString("userID", "");
        circleID=prefs.getString("circleID", "");
        // The user's row supplies the member colours, the upcoming-days setting, the owner colour
        // and the local-calendar flag read by every event query.
        userDao=db.getuserbyuserID(userID);
        longClick=new LongClick(context,circleID,db,userDao);
        longClick.addlongclick(this);
        // One more than the user's upcoming-days setting.
        duesoon=userDao.getUpComingMean()+1;
        mSyncImageLoader=new MSyncImageLoader();
        String cacheDir = "/mnt/sdcard/FamCal/IMAGESFOLDER/";
        // Image cache folder for the loader that the memo adapter uses.
        mSyncImageLoader.setCacheDir(cacheDir);
        //注册广播器
        IntentFilter filter = new IntentFilter();
        // A finished image download is announced by this action; DownloadOkReceiver then fills in
        // or reloads the memo images.
        filter.addAction("downloadok");
        downloadOkReceiver=new DownloadOkReceiver();
        context.registerReceiver(downloadOkReceiver, filter);

        // Width passed to the memo adapter. On tablets the pre-draw listener in initview later
        // replaces it with the measured width of the layout.
        screenWidth=context.getWindowManager().getDefaultDisplay().getWidth();
        if (MyApplication.backtheme) {
            backcolor = getResources().getColor(R.color.blacktheme);
        } else {
            backcolor = getResources().getColor(R.color.white);
        }

        // initview has to run before initdata: initdata hands lv and expendlv to the adapters and
        // calls initselewhich, which uses the tab views and themeclor.
        initview();
        spHelper = SPHelper.getInstance(context);
        timeZone=spHelper.getTimeZone();
        // The zone's offset from UTC now, daylight time included only while it is in force.
        // Example: Europe/Berlin gives 7,200,000 ms in summer and 3,600,000 ms in winter.
        rowofset = timeZone.getOffset(System.currentTimeMillis());
        initdata();

    }

    /**
     * Builds the member list, the first event range and the three adapters, then shows the events
     * tab. The adapters receive the shared result collections, so later in-place changes to those
     * collections reach them after a notify.
     */
    private void initdata() {
        // Circle members with colours set from the user's other-user colour setting. Two members
        // give two emails, each followed by a comma, including a trailing one.
        userDaos=  db.getuserbycircleidandsetcolor(circleID, userDao.getOtherusercolors(),userID);
        alluserstr="";
        for (int i = 0; i < userDaos.size(); i++) {
            alluserstr=alluserstr+userDaos.get(i).getUserEmail()+",";

        }
        // search range: one year back to one year ahead
        GregorianCalendar nowCal=new GregorianCalendar(timeZone);
        GregorianCalendar startgregoriancalendar=(GregorianCalendar)nowCal.clone();
        GregorianCalendar endgregoriancalendar=(GregorianCalendar)nowCal.clone();


        startgregoriancalendar.add(GregorianCalendar.YEAR, -1);
        // HOUR and HOUR_OF_DAY are both set so that the start lands on local midnight in timeZone.
        startgregoriancalendar.set(GregorianCalendar.HOUR,0);
        startgregoriancalendar.set(GregorianCalendar.HOUR_OF_DAY,00);
        startgregoriancalendar.set(GregorianCalendar.MINUTE, 0);
        startgregoriancalendar.set(GregorianCalendar.SECOND, 0);
        startgregoriancalendar.set(GregorianCalendar.MILLISECOND, 0);

        endgregoriancalendar.add(GregorianCalendar.YEAR, 1);
        // The end goes to 23:59:59.999 on the same date next year, so the range includes that
        // whole day.
        endgregoriancalendar.set(GregorianCalendar.HOUR,11);
        endgregoriancalendar.set(GregorianCalendar.HOUR_OF_DAY, 23);
        endgregoriancalendar.set(GregorianCalendar.MINUTE, 59);
        endgregoriancalendar.set(GregorianCalendar.SECOND, 59);
        endgregoriancalendar.set(GregorianCalendar.MILLISECOND, 999);
        // Clones keep agendastart and agendaend separate from the local calendars and from each
        // other.
        agendastart=(GregorianCalendar) startgregoriancalendar.clone();
        agendaend=(GregorianCalendar) endgregoriancalendar.clone();

        // The event adapter gets mRealData and mRealGroup; the task adapter gets alltasks, lists
        // and mgroup; the memo adapter gets alllist and mnotegrouplist.
        realadapter3=new AdagentAdapter(context,mRealData,mRealGroup,userDaos,db,circleID,typeface,longClick,userDao,timeZone);

        realadapter=new SearchTaskAdapter(context,alltasks,lists,mgroup,userDaos,db,userDao,typeface);
        // Registers this activity as the task adapter's callback, which arrives in getdate.
        realadapter.setimplet(this);
        realadapter2=new NoteAdapter(context,alllist,mnotegrouplist,userDaos,typeface,longClick,mSyncImageLoader,expendlv,screenWidth,timeZone);


        lv.setVisibility(View.VISIBLE);
        expendlv.setVisibility(View.GONE);
        // false, because the adapters already hold the empty collections and need no data push
        // yet.
        initselewhich(false);
        lv.setDivider(null);
    }



    /**
     * Converts dp to whole pixels, rounding half up. Example: 5 dp at density 2.0 gives 5 × 2 +
     * 0.5 = 10.5, truncated to 10; at density 1.5 it gives 8.0, so 8.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Binds the right list to the adapter for searchwhich, sets which tab is selected and the
     * colours of the labels, and shows noresult_tv when that tab has no groups. With flage true
     * the current result collections are pushed into the adapter first; initdata passes false and
     * tab clicks pass true.
     */
    private void initselewhich(boolean flage) {
        setrefreshtext();
        if (searchwhich==1) {
            lv.setAdapter(realadapter3);
            if (flage) {
                eventadaptersetdata();
                realadapter3.notifyDataSetChanged();
            }


            // Only the events tab allows pull-to-refresh and load-more, because only its date
            // range can be widened.
            lv.setPullLoadEnable(true);
            lv.setPullRefreshEnable(true);


            meno_num.setTextColor(themeclor);
            todo_num.setTextColor(themeclor);
            // The selected tab's label turns white over the solid theme fill; the other labels
            // keep the theme colour over backcolor.
            event_num.setTextColor(getResources().getColor(R.color.white));
            event_rl.setSelected(true);
            todo_rl.setSelected(false);
            meno_rl.setSelected(false);
            if (mRealGroup.size() > 0) {
                noresult_tv.setVisibility(View.GONE);
            } else {
                noresult_tv.setVisibility(View.VISIBLE);
            }

        }else if (searchwhich==2) {
            expendlv.setAdapter(realadapter);
            if (flage) {
                // The task adapter receives expendlv too; no notify follows here.
                realadapter.setdata(alltasks,lists,mgroup,expendlv);
            }

            meno_num.setTextColor(themeclor);
            event_num.setTextColor(themeclor);
            todo_num.setTextColor(getResources().getColor(R.color.white));

            lv.setPullLoadEnable(false);
            lv.setPullRefreshEnable(false);
            event_rl.setSelected(false);
            todo_rl.setSelected(true);
            meno_rl.setSelected(false);
            if (mgroup.size() > 0) {
                noresult_tv.setVisibility(View.GONE);
            } else {
                noresult_tv.setVisibility(View.VISIBLE);
            }
        } else if (searchwhich==3) {
            expendlv.setAdapter(realadapter2);
            if (flage) {
                realadapter2.setdata(alllist,mnotegrouplist,userDaos,expendlv,timeZone);
                realadapter2.notifyDataSetChanged();
            }
            lv.setPullLoadEnable(false);
            lv.setPullRefreshEnable(false);
            // Every memo month group is expanded in code, because the group-click listener
            // consumes taps and the user cannot open a group.
            for(int i=0;i<mnotegrouplist.size();i++){
                expendlv.expandGroup(i);
            }
            event_rl.setSelected(false);
            todo_rl.setSelected(false);
            meno_rl.setSelected(true);
            todo_num.setTextColor(themeclor);
            event_num.setTextColor(themeclor);
            meno_num.setTextColor(getResources().getColor(R.color.white));
            if (mnotegrouplist.size() > 0) {
                noresult_tv.setVisibility(View.GONE);
            } else {
                noresult_tv.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onResume() {
        // Tasks and memos are reloaded on return so that changes made in EditTask, EditSubTask or
        // NoteDetials show up. Events are not reloaded here.
        super.onResume();
        if (searchwhich==2){
            gettaskdata();
        }else if (searchwhich==3){
            getnotedata();
        }

    }

    /**
     * Rebuilds the memo month groups from a database search for querystr across all member emails.
     * Memos are sorted newest first and then bucketed by month, and mnotegrouplist receives the
     * keys newest first. The adapter is updated only while the memo tab is showing; the other tabs
     * rebind it on a tab switch.
     */
    private void getnotedata() {
        alllist.clear();
        // With an empty or null query only alllist is cleared, and the label and notelist keep
        // their last values.
        if(querystr!=null&&!querystr.equals("")){
            notelist = db.getsearchnotes(circleID,querystr,alluserstr);
            Collections.sort(notelist, comparator2);
            for (int i = 0; i < notelist.size(); i++) {
                ArrayList<NoteDao> contentlist;
                NoteDao dao=notelist.get(i);
                // The month key is the first seven characters of the UTC date string, which
                // comparator later reads as year and month. Example: a date string starting
                // "2024-03-15" gives "2024-03".
                String day=DateFormateHelper.getutcstringtime(dao.getnDate());
                day=day.substring(0, 7);
                if (alllist.containsKey(day)) {

                    contentlist=alllist.get(day);

                }else {
                    contentlist=new ArrayList<NoteDao>();

                }
                // Memos were sorted before bucketing, so each month's list keeps the comparator2
                // order, newest first.
                contentlist.add(dao);
                alllist.put(day, contentlist);
            }
            mnotegrouplist.clear();
            for (Map.Entry<String, ArrayList<NoteDao>> entry : alllist.entrySet())
            {
                String key=entry.getKey();
                mnotegrouplist.add(key);
            }
            // TreeMap iteration is ascending, so comparator turns the keys around to newest month
            // first.
            Collections.sort(mnotegrouplist, comparator);
            if(realadapter2!=null&&searchwhich==3){
                realadapter2.setdata(alllist,mnotegrouplist,userDaos,expendlv,timeZone);
                realadapter2.notifyDataSetChanged();
            }
            // The tab label shows the number of matched memos.
            if (notelist!=null&&notelist.size()!=0){
                memonum=notelist.size();
            }else{
                memonum=0;
            }
            meno_num.setText(this.getResources().getString(R.string.memo)+"("+memonum+")");
        }
        if (searchwhich==3){
            if (mnotegrouplist.size()>0){
                noresult_tv.setVisibility(View.GONE);
            }else{
                noresult_tv.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Rebuilds the to-do tree from a search. List tasks become groups, and each group's rows are
     * its direct tasks, each followed by that task's subtasks. Example: list L (PK "L1"), task A
     * (FK "L1", PK "A1") and subtask S (FK "A1") give mgroup ["L1"], lists [L] and alltasks {"L1":
     * [A, S]}, with A marked as a parent. Lists that have no direct child are left out.
     */
    private void gettaskdata() {
        // All three collections are cleared first, so an empty query leaves an empty tree for the
        // adapter.
        alltasks.clear();
        mgroup.clear();
        lists.clear();
        if(querystr!=null&&!querystr.equals("")){
            SearchTaskDao searchTaskDao= db.getallsearchtasks(circleID, querystr);
            taskDaos = searchTaskDao.getTaskDaos();
            TreeMap<String, ArrayList<TaskDao>> chaildmap = new TreeMap<String, ArrayList<TaskDao>>();
            ArrayList<TaskDao> listlist = new ArrayList<TaskDao>();
            for (int i = 0; i < taskDaos.size(); i++) {

                TaskDao dao = taskDaos.get(i);
                // Project rows are skipped, and rows without an FK have no parent to sit under.
                // The rest are filed under their FK, whether that points at a list or at another
                // task.
                if (dao.isTpIsList()) {
                    listlist.add(dao);

                } else if (!dao.isTpIsProject()) {
                    String FK = dao.getTpLocalFK();
                    if (FK != null) {

                        ArrayList<TaskDao> chaildlist;
                        if (chaildmap.containsKey(FK)) {
                            chaildlist = chaildmap.get(FK);
                        } else {
                            chaildlist = new ArrayList<TaskDao>();
                        }
                        chaildlist.add(dao);

                        chaildmap.put(FK, chaildlist);
                    }
                }
            }
            // Group order follows comparator1: status, then list sort number, then title.
            Collections.sort(listlist, comparator1);
            for (int i = 0; i < listlist.size(); i++) {

                TaskDao listdao = listlist.get(i);
                ArrayList<TaskDao> loftasks = chaildmap.get(listdao.getTpLocalPK());
                // Only lists with at least one direct child get a group, so a matching list with
                // no matching tasks does not show.
                if (loftasks != null && loftasks.size() > 0) {

                    mgroup.add(listdao.getTpLocalPK());
                    lists.add(listdao);

                    // Direct tasks and, further down, each task's subtasks are ordered by the
                    // shared comparator in SPHelper.
                    Collections.sort(loftasks, spHelper.comparator);

                    ArrayList<TaskDao> alldaos = new ArrayList<TaskDao>();
                    for (int j = 0; j < loftasks.size(); j++) {
                        TaskDao dao = loftasks.get(j);
                        // Marking the direct task as a parent makes a tap on it open EditTask;
                        // other rows open EditSubTask.
                        dao.setIsparenttask(true);
                        alldaos.add(dao);
                        ArrayList<TaskDao> chaildlist = chaildmap.get(dao.getTpLocalPK());
                        if (chaildlist != null && chaildlist.size() > 0) {
                            Collections.sort(chaildlist, spHelper.comparator);
                            alldaos.addAll(chaildlist);
                        }

                    }
                    alltasks.put(listdao.getTpLocalPK(), alldaos);

                }

            }
            // The adapter is updated only while the to-do tab is showing.
            if (realadapter!=null&&searchwhich==2) {
                realadapter.setdata(alltasks,lists,mgroup,expendlv);
            }
            if (taskDaos!=null&&taskDaos.size()!=0){
                // The label count comes from getNumsize of the search result, not from the number
                // of rows kept in the tree.
                todonum=searchTaskDao.getNumsize();
            }else{
                todonum=0;
            }
            todo_num.setText(this.getResources().getString(R.string.todo)+"("+todonum+")");
        }
        if (searchwhich == 2) {
            if (mgroup.size() > 0) {
                noresult_tv.setVisibility(View.GONE);
            } else {
                noresult_tv.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Binds the views and listeners, builds the theme-coloured tab backgrounds, and installs the
     * text watcher that drives every search.
     */
    private void initview() {
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        // The menu's save item is reused as a clear button with a cancel icon and no title. It
        // stays hidden until text is entered.
        toolbar.inflateMenu(R.menu.circleeventmenu);
        toolbar.getMenu().findItem(R.id.save_rl).setTitle("");
        toolbar.getMenu().findItem(R.id.save_rl).setIcon(getResources().getDrawable(R.drawable.searchcancel));
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noresult_tv=(TextView) findViewById(R.id.noresult);
        refresh_more_tv=(TextView) findViewById(R.id.refreshmore);

        event_rl=(RelativeLayout) findViewById(R.id.event_rl);
        todo_rl=(RelativeLayout) findViewById(R.id.todo_rl);
        meno_rl=(RelativeLayout) findViewById(R.id.meno_rl);

        event_num=(TextView) findViewById(R.id.eventnum_tv);
        todo_num=(TextView) findViewById(R.id.todonum_tv);
        meno_num=(TextView) findViewById(R.id.memonum_tv);
        lv=(LoadMoreListView) findViewById(R.id.search_lv);
        expendlv=(ExpandableListView) findViewById(R.id.note_lv);
        search_et = (EditText) findViewById(R.id.search_et);
        event_rl.setOnClickListener(this);
        todo_rl.setOnClickListener(this);
        meno_rl.setOnClickListener(this);
        // lv reports pull-to-refresh and load-more to this activity through onRefresh and
        // onLoadMore.
        lv.setXListViewListener(this);
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);
        lv.setOnScrollListener(this);
        lv.setOnItemLongClickListener(this);
        lv.setOnItemClickListener(this);
        // Pulling on lv stays disabled until a query exists; onTextChanged switches it on and off.
        lv.setenable(false);
        expendlv.setGroupIndicator(null);
        expendlv.setDivider(null);
        toolbar.getMenu().findItem(R.id.save_rl).setVisible(false);



        // Stroke width of 1 dp and corner radius of 5 dp, both converted to pixels for the tab
        // shapes.
        int setup=1;
        int round=5;
        setup = dip2px(context, setup);
        round = dip2px(context, round);
        // On tablets the list width is read from the laid-out container on its first pre-draw and
        // passed to the memo adapter.
        if (MyApplication.ispad) {
            // on tablets the list width is the measured layout width, not the screen width
            final LinearLayout all_lin = (LinearLayout) findViewById(R.id.all_lin);
            all_lin.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    screenWidth = all_lin.getMeasuredWidth();
                    if (realadapter2 != null) {
                        realadapter2.setissearch(true, screenWidth);
                    }
                    // The listener removes itself so the width is taken only once; returning true
                    // lets that frame draw.
                    all_lin.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
        // Picks the solid and translucent accents for the four themes, in dark or light form. A
        // theme index outside 0–3 leaves both at 0.
        if (MyApplication.backtheme) {
            switch (MyApplication.whichtheme) {
                case 0:
                    themeclor = getResources().getColor(R.color.blackblue_theme);
                    themealpahcolor = getResources().getColor(R.color.blackalphablue_theme);
                    break;
                case 1:
                    themeclor = getResources().getColor(R.color.blackorange_theme);
                    themealpahcolor = getResources().getColor(R.color.blackalphaorange_theme);
                    break;
                case 2:
                    themeclor = getResources().getColor(R.color.blackgreen_theme);
                    themealpahcolor = getResources().getColor(R.color.blackalphagreen_theme);
                    break;
                case 3:
                    themeclor = getResources().getColor(R.color.blackpurple_theme);
                    themealpahcolor = getResources().getColor(R.color.blackalphapurple_theme);
                    break;
            }
        } else {
            switch (MyApplication.whichtheme) {
                case 0:
                    themeclor = getResources().getColor(R.color.blue_theme);
                    themealpahcolor = getResources().getColor(R.color.alphablue_theme);
                    break;
                case 1:
                    themeclor = getResources().getColor(R.color.orange_theme);
                    themealpahcolor = getResources().getColor(R.color.alphaorange_theme);
                    break;
                case 2:
                    themeclor = getResources().getColor(R.color.green_theme);
                    themealpahcolor = getResources().getColor(R.color.alphagreen_theme);
                    break;
                case 3:
                    themeclor = getResources().getColor(R.color.purple_theme);
                    themealpahcolor = getResources().getColor(R.color.alphapurple_theme);
                    break;
            }
        }
        event_num.setTextColor(themeclor);
        todo_num.setTextColor(themeclor);
        meno_num.setTextColor(themeclor);
        // Each tab gets three shapes with the same stroke: a translucent theme fill when focused
        // or pressed while unselected, a solid theme fill when selected, and backcolor otherwise.
        GradientDrawable efocus = new GradientDrawable();
        efocus.setShape(GradientDrawable.RECTANGLE);
        efocus.setStroke(setup, themeclor);
        efocus.setColor(themealpahcolor);
        // Corner radii come in pairs for top-left, top-right, bottom-right and bottom-left, so the
        // events tab rounds only its left corners. The memo tab below rounds its right corners,
        // and the to-do tab between them stays square.
        float[] ecrad = { round, round, 0f, 0f, 0, 0, round, round };
        efocus.setCornerRadii(ecrad);


        GradientDrawable eselect = new GradientDrawable();
        eselect.setShape(GradientDrawable.RECTANGLE);
        eselect.setStroke(setup, themeclor);
        eselect.setColor(themeclor);
        eselect.setCornerRadii(ecrad);

        GradientDrawable edefualt = new GradientDrawable();
        edefualt.setShape(GradientDrawable.RECTANGLE);
        edefualt.setStroke(setup, themeclor);
        edefualt.setColor(backcolor);
        edefualt.setCornerRadii(ecrad);

        StateListDrawable estate = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the empty default state set must
        // stay last.
        estate.addState(new int[] { android.R.attr.state_focused }, efocus);
        estate.addState(new int[] { android.R.attr.state_selected }, eselect);
        estate.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_selected }, efocus);
        estate.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_selected }, eselect);
        estate.addState(new int[] {}, edefualt);
        event_rl.setBackgroundDrawable(estate);

        // On Lollipop and later a ripple in the theme colour wraps the same state list and
        // replaces the background set just above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            RippleDrawable edrawable = new RippleDrawable(ColorStateList.valueOf(themeclor), estate,null);
            event_rl.setBackground(edrawable);
        }

        GradientDrawable mfocus = new GradientDrawable();
        mfocus.setShape(GradientDrawable.RECTANGLE);
        mfocus.setStroke(setup, themeclor);
        mfocus.setColor(themealpahcolor);
        float[] mcrad = { 0f, 0f, round, round, round, round, 0, 0 };
        mfocus.setCornerRadii(mcrad);

        GradientDrawable mselect = new GradientDrawable();
        mselect.setShape(GradientDrawable.RECTANGLE);
        mselect.setStroke(setup, themeclor);
        mselect.setColor(themeclor);
        mselect.setCornerRadii(mcrad);

        GradientDrawable mdefualt = new GradientDrawable();
        mdefualt.setShape(GradientDrawable.RECTANGLE);
        mdefualt.setStroke(setup, themeclor);
        mdefualt.setColor(backcolor);
        mdefualt.setCornerRadii(mcrad);

        StateListDrawable mstate = new StateListDrawable();
        mstate.addState(new int[] { android.R.attr.state_focused }, mfocus);
        mstate.addState(new int[] { android.R.attr.state_selected }, mselect);
        mstate.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_selected }, mfocus);
        mstate.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_selected }, mselect);
        mstate.addState(new int[] {}, mdefualt);
        meno_rl.setBackgroundDrawable(mstate);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            RippleDrawable mdrawable = new RippleDrawable(ColorStateList.valueOf(themeclor), mstate,null);
            meno_rl.setBackground(mdrawable);
        }


        GradientDrawable tfocus = new GradientDrawable();
        tfocus.setShape(GradientDrawable.RECTANGLE);
        tfocus.setStroke(setup, themeclor);
        tfocus.setColor(themealpahcolor);
        float[] tcrad = { 0f, 0f, 0f, 0f, 0, 0, 0, 0 };
        tfocus.setCornerRadii(tcrad);

        GradientDrawable tselect = new GradientDrawable();
        tselect.setShape(GradientDrawable.RECTANGLE);
        tselect.setStroke(setup, themeclor);
        tselect.setColor(themeclor);
        tselect.setCornerRadii(tcrad);

        GradientDrawable tdefualt = new GradientDrawable();
        tdefualt.setShape(GradientDrawable.RECTANGLE);
        tdefualt.setStroke(setup, themeclor);
        tdefualt.setColor(backcolor);
        tdefualt.setCornerRadii(tcrad);

        StateListDrawable tstate = new StateListDrawable();
        tstate.addState(new int[] { android.R.attr.state_focused }, tfocus);
        tstate.addState(new int[] { android.R.attr.state_selected }, tselect);
        tstate.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_selected }, tfocus);
        tstate.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_selected }, tselect);
        tstate.addState(new int[] {}, tdefualt);
        todo_rl.setBackgroundDrawable(tstate);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            RippleDrawable tdrawable = new RippleDrawable(ColorStateList.valueOf(themeclor), tstate,null);
            todo_rl.setBackground(tdrawable);
        }
        // Focus moves to the search box, and the soft keyboard is requested 200 ms later from a
        // Timer thread.
        search_et.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {

                InputMethodManager inputManager = (InputMethodManager) search_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(search_et, 0);

            }

        }, 200);



        // Returning true consumes group taps, so groups never collapse or expand by touch; the
        // memo tab expands all of them in code.
        expendlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        // Taps act only on rows tagged with fab_type 1. A memo row opens NoteDetials with the
        // memo's local PK as "id".
        expendlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                if (searchwhich==3) {
                    int flag = (Integer) v.getTag(R.id.fab_type);
                    if (flag == 1) {
                        Intent intent = new Intent();
                        intent.setClass(context, NoteDetials.class);
                        Bundle bundle = new Bundle();
                        NoteDao temp_dao = alllist.get(mnotegrouplist.get(groupPosition)).get(childPosition);
                        String pk = temp_dao.getnLocalPK();
                        bundle.putString("id", pk);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }else if (searchwhich==2) {
                    int flag = (Integer) v.getTag(R.id.fab_type);
                    if (flag == 1) {

                        // A task row opens an editor in update mode (neworupdate 1) with the
                        // task's PK. Project rows return without doing anything.
                        TaskDao dao = alltasks.get(mgroup.get(groupPosition)).get(childPosition);
                        if (dao.isTpIsProject()) return false;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("neworupdate", 1);
                        // The parent is looked up by the task's FK; when the first row found has
                        // status 10, the editor also gets isshopping set to true.
                        ArrayList<TaskDao> isshoppinglist=db.gettasksbylocalpk(circleID, dao.getTpLocalFK());
                        if (isshoppinglist!=null&&isshoppinglist.size()>0) {
                            if (isshoppinglist.get(0).getTpStatus() == 10) {
                                bundle.putBoolean("isshopping", true);
                            }
                        }

                        bundle.putString("pk", dao.getTpLocalPK());
                        if (dao.isIsparenttask()) {
                            intent.setClass(context, EditTask.class);
                        } else {

                            intent.setClass(context, EditSubTask.class);


                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                return false;
            }
        });


        // Long presses read the group and child positions from the row's tags rather than from the
        // flat position, then open the LongClick menu with the memo (type 3) or the task (type 2)
        // in its slot. Returning true consumes the press.
        expendlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (searchwhich==3) {
                    int flag = (Integer) view.getTag(R.id.fab_type);

                    if (flag == 1) {
                        int groupposition = (Integer) view.getTag(R.id.fab_groupposition);
                        int childposition = (Integer) view.getTag(R.id.fab_childposition);
                        ArrayList<NoteDao> daos = alllist.get(mnotegrouplist.get(groupposition));
                        NoteDao dao = daos.get(childposition);
                        longClick.showlongclick(null, null, dao, null, null, 3);

                    }
                }else if (searchwhich==2) {
                    int flag = (Integer) view.getTag(R.id.fab_type);
                    if (flag == 1) {
                        int groupposition = (Integer) view.getTag(R.id.fab_groupposition);
                        int childposition = (Integer) view.getTag(R.id.fab_childposition);
                        TaskDao dao = alltasks.get(mgroup.get(groupposition)).get(childposition);
                        longClick.showlongclick(null, dao, null, null, null, 2);
                    }
                }

                return true;
            }

        });


        search_et.addTextChangedListener(new TextWatcher() {

            //输入完之后会自动监测，根据数据库查询结果自行改变联想词条内容。
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change resets the event range to one year either side of now, dropping any
                // widening done by refresh or load-more.
                GregorianCalendar nowCal = new GregorianCalendar(
                        timeZone);
                GregorianCalendar startgregoriancalendar = (GregorianCalendar) nowCal
                        .clone();
                GregorianCalendar endgregoriancalendar = (GregorianCalendar) nowCal
                        .clone();

                startgregoriancalendar.add(GregorianCalendar.YEAR, -1);
                startgregoriancalendar.set(GregorianCalendar.HOUR, 0);
                startgregoriancalendar.set(GregorianCalendar.HOUR_OF_DAY, 00);
                startgregoriancalendar.set(GregorianCalendar.MINUTE, 0);
                startgregoriancalendar.set(GregorianCalendar.SECOND, 0);
                startgregoriancalendar.set(GregorianCalendar.MILLISECOND, 0);

                endgregoriancalendar.add(GregorianCalendar.YEAR, 1);
                endgregoriancalendar.set(GregorianCalendar.HOUR, 11);
                endgregoriancalendar.set(GregorianCalendar.HOUR_OF_DAY, 23);
                endgregoriancalendar.set(GregorianCalendar.MINUTE, 59);
                endgregoriancalendar.set(GregorianCalendar.SECOND, 59);
                endgregoriancalendar.set(GregorianCalendar.MILLISECOND, 999);
                agendastart = (GregorianCalendar) startgregoriancalendar
                        .clone();
                agendaend = (GregorianCalendar) endgregoriancalendar
                        .clone();
                querystr = s.toString();
                // Empty text cancels the running event search, disables pulling, restores the
                // plain tab labels and clears every result collection, then pushes the empty
                // collections into all three adapters.
                if (querystr.equals("")) {
                    if (signintask!=null){
                        signintask.cancel(true);
                    }

                    lv.setenable(false);
                    toolbar.getMenu().findItem(R.id.save_rl).setVisible(false);
                    event_num.setText(R.string.event);
                    todo_num.setText(R.string.todo);
                    meno_num.setText(R.string.memo);
                    mRealData.clear();
                    mRealGroup.clear();
                    alltasks.clear();
                    mgroup.clear();
                    taskDaos.clear();
                    mnotegrouplist.clear();
                    alllist.clear();
                    noresult_tv.setVisibility(View.VISIBLE);
                    if (realadapter3 != null) {
                        eventadaptersetdata();
                        realadapter3.notifyDataSetChanged();
                    }

                    if (realadapter2 != null) {
                        realadapter2.setdata(alllist, mnotegrouplist, userDaos, expendlv, timeZone);
                        realadapter2.notifyDataSetChanged();
                    }

                    if (realadapter != null) {
                        realadapter.setdata(alltasks, lists, mgroup, expendlv);
                    }
                } else {
                    lv.setenable(true);
                    toolbar.getMenu().findItem(R.id.save_rl).setVisible(true);
                    // Before use, each _ and each % gets a slash in front and each single quote is
                    // doubled. querystr keeps this escaped form, and getdata compares its argument
                    // against it.
                    if (querystr.contains("_")) {
                        querystr = querystr.replaceAll("_", "/_");
                    }
                    if (querystr.contains("'")) {
                        querystr = querystr.replaceAll("'", "''");
                    }
                    if (querystr.contains("%")) {
                        querystr = querystr.replaceAll("%", "/%");
                    }
                    // cancel(true) interrupts the previous task, but its doInBackground checks
                    // isCancelled only before it starts getdata.
                    if (signintask != null) {
                        signintask.cancel(true);
                    }
                    signintask = new MyTask();
                    signintask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, querystr);
                    // Tasks and memos are searched synchronously on the UI thread right after the
                    // event task has been queued.
                    gettaskdata();
                    getnotedata();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }


    /**
     * On the events tab with text entered but no day groups, shows a hint in which the "xxxx"
     * placeholder is replaced by agendastart as a date. The hint is hidden in every other case.
     */
    private void setrefreshtext() {

        if (searchwhich == 1) {
            if (search_et.getText().toString() == null || search_et.getText().toString().equals("")) {
                refresh_more_tv.setVisibility(View.GONE);
                return;
            }
            if (mRealGroup.size() > 0) {
                refresh_more_tv.setVisibility(View.GONE);

            } else {
                refresh_more_tv.setVisibility(View.VISIBLE);
                String more = getResources().getString(R.string.refreshmore).replace("xxxx", DateFormateHelper.getyearmonthday(this, agendastart.getTimeInMillis(), timeZone));
                refresh_more_tv.setText(more);
            }
        } else {
            refresh_more_tv.setVisibility(View.GONE);
        }

    }

    /**
     * Runs getdata off the UI thread for the escaped query it is given. onPostExecute, on the UI
     * thread, pushes the day groups to the event adapter and updates the count, the hint and the
     * empty view. onPostExecute does not run for a task that was cancelled.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }

            // The range is read from agendastart and agendaend when the task runs, not when it was
            // queued.
            getdata(agendastart, agendaend, params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            eventadaptersetdata();
            realadapter3.notifyDataSetChanged();

            seteventnum();
            setrefreshtext();
            if (searchwhich == 1) {

                if (mRealGroup.size() > 0) {
                    noresult_tv.setVisibility(View.GONE);
                } else {
                    noresult_tv.setVisibility(View.VISIBLE);
                }

            }
        }
    }


    /**
     * The clear item empties the search box, which fires the empty-text branch of onTextChanged.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick=new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.save_rl:
                    search_et.setText("");
                    break;
                default:
                    break;
            }
            return true;
        }
    };


    /**
     * Hands mRealData, mRealGroup and the zone to the event adapter and toggles noresult_tv on the
     * events tab. Callers notify the adapter themselves.
     */
    private void eventadaptersetdata(){
        int mgroupsize = 0;
        if (mRealGroup != null) {
            mgroupsize = mRealGroup.size();
        }

        if(searchwhich==1) {
            if (mRealGroup.size() > 0) {
                noresult_tv.setVisibility(View.GONE);
            } else {
                noresult_tv.setVisibility(View.VISIBLE);
            }
        }

        // Passing the references again matters because onRefresh replaces mRealGroup with a new
        // list object and getdata replaces both with new ones.
        realadapter3.setdata(mRealData,mRealGroup,timeZone);


    }

    /**
     * Synchronous version of MyTask: runs getdata for the current range and query on the calling
     * thread, then refreshes the events list and its empty view.
     */
    private void geteventdata(){
        getdata(agendastart,agendaend,querystr);
        eventadaptersetdata();
        realadapter3.notifyDataSetChanged();
        if (searchwhich == 1) {
            if (mRealGroup.size() > 0) {
                noresult_tv.setVisibility(View.GONE);
            } else {
                noresult_tv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tab click swaps which list is visible, sets searchwhich and rebinds with flage true,
        // so the chosen adapter gets the current results.
        switch (v.getId()) {
            case R.id.event_rl:
                lv.setVisibility(View.VISIBLE);
                expendlv.setVisibility(View.GONE);
                searchwhich=1;
                initselewhich(true);
                break;
            case R.id.meno_rl:
                lv.setVisibility(View.GONE);
                expendlv.setVisibility(View.VISIBLE);
                searchwhich=3;
                initselewhich(true);
                break;

            case R.id.todo_rl:
                expendlv.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
                searchwhich=2;
                initselewhich(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void getdate() {
        // Callback from the task adapter, registered through setimplet, that rebuilds the task
        // tree.
        gettaskdata();
    }

    /**
     * 获取某一段时间的数据
     */
    private synchronized void getdata(GregorianCalendar firstSimpleDate, GregorianCalendar secondSimpleDate,String querystr) {
        // Works on clones so the caller's range calendars stay unchanged. Matches come from four
        // sources merged into one list: circle events; the device calendar when the user's
        // isShowLocalCal is 1; birthdays; and anniversaries, the last two converted to EventDao.
        // Being synchronized, two calls to getdata run one after the other.
        GregorianCalendar temp1 = (GregorianCalendar) firstSimpleDate.clone();
        GregorianCalendar temp2 = (GregorianCalendar) secondSimpleDate.clone();
        long starttime=temp1.getTimeInMillis();
        long endtime=temp2.getTimeInMillis();
        ArrayList<EventDao> mgoogledaos = db.getalleventorquery(circleID,starttime,endtime,querystr,true,timeZone);
        if (userDao.getIsShowLocalCal()==1) {
            ArrayList<EventDao> notgeteventlist = db.getlocaleventlist(starttime, endtime, querystr,true,circleID);
            for (int i = 0; i < notgeteventlist.size(); i++) {
                EventDao eventdao = notgeteventlist.get(i);
                // Device-calendar events take the colour at the owner's colour index in
                // COLOR_RGB_CALEN.
                eventdao.setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                mgoogledaos.add(notgeteventlist.get(i));
            }
        }
        // The birthday query receives the start and end years as well as the instants.
        ArrayList<BirthdayDao> bdaylist=db.getbirthdaysbymonth(circleID,starttime,endtime,firstSimpleDate.get(GregorianCalendar.YEAR),secondSimpleDate.get(GregorianCalendar.YEAR),querystr,true,timeZone);
        if (bdaylist.size()>0) {
            ArrayList<EventDao> bdayeventdaos = DaoHelper.changebirthdaydaotoeventdao(bdaylist);
            for (int i = 0; i < bdayeventdaos.size(); i++) {
                mgoogledaos.add(bdayeventdaos.get(i));
            }

        }

        ArrayList<AnnivDao> anniverdaylist=db.getanniverarybymonth(circleID, starttime,endtime, querystr,true, timeZone,userDao);
        if (anniverdaylist.size()>0) {
            ArrayList<EventDao> annivereventdaos = DaoHelper.changeanniverdaytoeventdao(anniverdaylist);
            for (int i = 0; i < annivereventdaos.size(); i++) {
                mgoogledaos.add(annivereventdaos.get(i));
            }

        }
        // Runs only when the first pass matched nothing. Each pass moves temp1 back and temp2
        // forward by one month, and the loop ends once the list is non-empty or getmonthSub
        // reports a gap of more than 12 months between them.
        while (mgoogledaos.size() == 0) {
            temp1.add(GregorianCalendar.MONTH, -1);
            temp2.add(GregorianCalendar.MONTH, 1);
            mgoogledaos = db.getalleventorquery(circleID,starttime,endtime,querystr,true,timeZone);
            if (userDao.getIsShowLocalCal()==1) {
                ArrayList<EventDao> notgeteventlist = db.getlocaleventlist(starttime, endtime, querystr,true,circleID);
                for (int i = 0; i < notgeteventlist.size(); i++) {
                    EventDao eventdao = notgeteventlist.get(i);
                    eventdao.setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                    mgoogledaos.add(notgeteventlist.get(i));
                }
            }
            ArrayList<BirthdayDao> bdaylist1=db.getbirthdaysbymonth(circleID,starttime,endtime,firstSimpleDate.get(GregorianCalendar.YEAR),secondSimpleDate.get(GregorianCalendar.YEAR),querystr,true,timeZone);

            if (bdaylist1.size()>0) {
                ArrayList<EventDao> bdayeventdaos = DaoHelper.changebirthdaydaotoeventdao(bdaylist1);
                for (int i = 0; i < bdayeventdaos.size(); i++) {
                    mgoogledaos.add(bdayeventdaos.get(i));
                }
            }

            ArrayList<AnnivDao> anniverdaylist1=db.getanniverarybymonth(circleID, starttime,endtime,  querystr,true, timeZone,userDao);
            if (anniverdaylist1.size()>0) {
                ArrayList<EventDao> annivereventdaos = DaoHelper.changeanniverdaytoeventdao(anniverdaylist1);
                for (int i = 0; i < annivereventdaos.size(); i++) {
                    mgoogledaos.add(annivereventdaos.get(i));
                }

            }

            if (mgoogledaos.size()>0||(Math
                    .abs(DateFormateHelper.getmonthSub(temp1, temp2)) > 12) ) {
                break;
            }
        }



        // The day buckets are built over temp1 and temp2, which this loop may have moved outward.
        TreeMap<String,ArrayList<EventDao>> alldate = getData(mgoogledaos,temp1,temp2);
        ArrayList<String> mgroups = new ArrayList<String>();
        for (Map.Entry<String, ArrayList<EventDao>> entry : alldate.entrySet())
        {

            String datekey=entry.getKey();
            mgroups.add(datekey);
        }

        // Both fields get new, empty collections before the query check, so the adapter keeps the
        // ones it was handed until eventadaptersetdata passes these on. They are filled only when
        // this call's query still equals this.querystr, with addNonAlldayData filling mRealGroup
        // and returning the new map.
        mRealGroup = new ArrayList<String>();
        mRealData = new TreeMap<String, ArrayList<EventDao>>();
        // only publish results that still match the current query
        if(querystr.equals(this.querystr)) {
            mRealData = addNonAlldayData(mgroups, alldate);
        }
    }

    /**
     * Buckets items into "yyyy-MM-dd" day keys and returns them in ascending key order. Birthdays
     * go under their UTC birth date; all-day and timed events are spread by fenFaData over every
     * day they cover; other items go under the UTC day of their start. Null or empty input gives
     * an empty map.
     */
    private TreeMap<String, ArrayList<EventDao>> getData(ArrayList<EventDao> daos,
                                                         GregorianCalendar temp1, GregorianCalendar temp2) {
        TreeMap<String,ArrayList<EventDao>> currentData=new TreeMap<String, ArrayList<EventDao>>();
        // fenFaData receives these clones of the range, so the caller's calendars are never
        // touched.
        GregorianCalendar firstSimpleDate= (GregorianCalendar) temp1.clone();
        GregorianCalendar secondSimpleDate= (GregorianCalendar) temp2.clone();
        if(daos==null||daos.isEmpty()){
            return currentData;
        }
        for (EventDao dao : daos) {
            if(dao.isIsbirthday()){

                GregorianCalendar birthday=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                birthday.setTimeInMillis(dao.getBirthdaydate());
                // The zone of the shared formatter is set right before formatting, because other
                // branches change it.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String dateString1 = sdf.format(birthday.getTime());
                ArrayList<EventDao> datalist;
                if(!currentData.containsKey(dateString1)){
                    datalist=new ArrayList<EventDao>();
                }else
                {
                    datalist=currentData.get(dateString1);
                }
                datalist.add(dao);
                currentData.put(dateString1,datalist);
            }else
            {
                GregorianCalendar timesatr = new GregorianCalendar(
                        timeZone);


                GregorianCalendar timeend = new GregorianCalendar(
                        timeZone);

                if(dao.isIsevent()){
                    // All-day events are read in UTC, and their day keys are formatted in UTC too.
                    if(dao.getRepeatIsAllDay()==1){
                        //全部日程的算法
                        timesatr.setTimeZone(TimeZone
                                .getTimeZone("UTC"));
                        timeend.setTimeZone(TimeZone
                                .getTimeZone("UTC"));
                        timesatr.setTimeInMillis(dao.getRepeatStartTime());
                        timeend.setTimeInMillis(dao.getRepeatEndTime());
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // An all-day event is skipped when its end is not after the range start
                        // plus rowofset. Example: a zone whose current offset from UTC is
                        // two hours adds 7,200,000 ms to the start before comparing it with the
                        // stored end.
                        if (firstSimpleDate.getTimeInMillis()+rowofset<dao.getRepeatEndTime()) {
                            fenFaData(dao, currentData, timesatr,
                                    timeend, firstSimpleDate, secondSimpleDate);
                        }

                    }else
                    {
                        timesatr.setTimeInMillis(dao.getRepeatStartTime());
                        timeend.setTimeInMillis(dao.getRepeatEndTime());
                        // A timed event ending exactly at local midnight has its end moved back
                        // one day so it is not listed on a day it never occupies. Example:
                        // 2024-05-01 22:00 to 2024-05-02 00:00 gets an end of 2024-05-01 00:00,
                        // the same day as its start, so only the 2024-05-01 key receives it.
                        if (timeend.get(GregorianCalendar.HOUR) == 0&& timeend.get(GregorianCalendar.HOUR_OF_DAY) == 0
                                && timeend.get(GregorianCalendar.MINUTE) == 0
                                && timeend.get(GregorianCalendar.SECOND) == 0
                                && timeend.get(GregorianCalendar.MILLISECOND) == 0) {
                            timeend.add(GregorianCalendar.DAY_OF_MONTH, -1);
                        }
                        // Timed events get day keys in the user's chosen zone.
                        sdf.setTimeZone(timeZone);
                        fenFaData(dao, currentData, timesatr, timeend,
                                firstSimpleDate, secondSimpleDate);
                    }


                }else
                {
                    // Items that are neither birthdays nor events go only under the UTC day of
                    // their start, with no spreading.
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    timesatr.setTimeZone(TimeZone.getTimeZone("UTC"));
                    timeend.setTimeZone(TimeZone.getTimeZone("UTC"));
                    timesatr.setTimeInMillis(dao.getRepeatStartTime());
                    String key = sdf.format(timesatr.getTime());
                    ArrayList<EventDao> templist ;
                    if(!currentData.containsKey(key)){
                        templist = new ArrayList<EventDao>();
                    }else
                    {
                        templist = currentData.get(key);
                    }
                    templist.add(dao);
                    currentData.put(key, templist);
                }

            }
        }


        return currentData;
    }

    /**
     * Adds item to the bucket for its first visible day and to each following day up to its end
     * day, formatting keys with sdf in whatever zone the caller set. firstSimpleDate is the item's
     * start and is moved in place; the last two arguments are the visible range. Example: an event
     * from 2024-05-01 to 2024-05-03 inside the range lands under 2024-05-01, 2024-05-02 and
     * 2024-05-03.
     */
    private  void fenFaData(EventDao item, TreeMap<String,ArrayList<EventDao>> currentData,
                                       GregorianCalendar firstSimpleDate, GregorianCalendar secondSimpleDate, GregorianCalendar monthfirstsimpledateTemp, GregorianCalendar monthsecondSimpleDateTemp ) {
        String dateString1 ;
        // An item that starts before the range has its start date moved onto the range start date,
        // so days before the range get no bucket.
        if (firstSimpleDate.before(monthfirstsimpledateTemp)){
            if(firstSimpleDate.getTimeInMillis()-monthfirstsimpledateTemp.getTimeInMillis()<rowofset){
                firstSimpleDate.set(GregorianCalendar.YEAR, monthfirstsimpledateTemp.get(GregorianCalendar.YEAR));
            }
            firstSimpleDate.set(GregorianCalendar.MONTH, monthfirstsimpledateTemp.get(GregorianCalendar.MONTH));
            firstSimpleDate.set(GregorianCalendar.DAY_OF_MONTH, monthfirstsimpledateTemp.get(GregorianCalendar.DAY_OF_MONTH));
            dateString1 = sdf.format(firstSimpleDate.getTime());
        }else
        {
            dateString1 = sdf.format(firstSimpleDate.getTime());
        }
        ArrayList<String> otherday=new ArrayList<String>();
        // The day walk runs only when the end is not before the start. It stops at the item's end
        // day, or earlier at the range end day, so no key lies past the range.
        if (!secondSimpleDate.before(firstSimpleDate)) {

            while ((secondSimpleDate.get(GregorianCalendar.YEAR)!=firstSimpleDate
                    .get(GregorianCalendar.YEAR))||(secondSimpleDate.get(GregorianCalendar.MONTH)!=firstSimpleDate
                    .get(GregorianCalendar.MONTH))||(secondSimpleDate.get(GregorianCalendar.DAY_OF_MONTH)!=firstSimpleDate
                    .get(GregorianCalendar.DAY_OF_MONTH))) {
                if ((monthsecondSimpleDateTemp.get(GregorianCalendar.YEAR)==firstSimpleDate
                        .get(GregorianCalendar.YEAR))&&(monthsecondSimpleDateTemp.get(GregorianCalendar.MONTH)==firstSimpleDate
                        .get(GregorianCalendar.MONTH))&&(monthsecondSimpleDateTemp.get(GregorianCalendar.DAY_OF_MONTH)==firstSimpleDate
                        .get(GregorianCalendar.DAY_OF_MONTH))) {
                    break;
                }
                firstSimpleDate.add(GregorianCalendar.DAY_OF_MONTH, 1);
                String dateString = sdf.format(firstSimpleDate.getTime());
                otherday.add(dateString);
            }
        }
        ArrayList<EventDao> templist ;
        // The first day's key is always filled, even when the walk added nothing.
        if(!currentData.containsKey(dateString1)){
            templist = new ArrayList<EventDao>();
        }else
        {
            templist = currentData.get(dateString1);
        }
        templist.add(item);

        currentData.put(dateString1, templist);
        if (!otherday.isEmpty()) {
            for( String  other: otherday){
                ArrayList<EventDao> templist1 ;
                if(!currentData.containsKey(other)){
                    templist1 = new ArrayList<EventDao>();
                }else
                {
                    templist1 = currentData.get(other);
                }
                templist1.add(item);

                currentData.put(other, templist1);
            }
        }


    }

    /**
     * Copies the given day groups into a new map, appends each key to mRealGroup in the given
     * ascending order, and sets eventnum to the number of rows over all days, so a three-day event
     * counts three times.
     */
    private TreeMap<String,ArrayList<EventDao>> addNonAlldayData(ArrayList<String> mgroups,TreeMap<String,ArrayList<EventDao>> currentData) {
        int alleventnumsize=0;
        TreeMap<String,ArrayList<EventDao>> alleventadapterdatas=new TreeMap<String, ArrayList<EventDao>>();
        for (String group:mgroups ) {

            ArrayList<EventDao> events=currentData.get(group);
            alleventadapterdatas.put(group,events);
            mRealGroup.add(group);

            if (!alleventadapterdatas.get(group).isEmpty()) {
                alleventnumsize+=alleventadapterdatas.get(group).size();

            }
        }
        eventnum=alleventnumsize;
        return alleventadapterdatas;
    }

    private void seteventnum()
    {
        // Tab label in the form of the event string followed by the count in parentheses, for
        // example "Event(12)" with 12 rows.
        event_num.setText(this.getResources().getString(R.string.event)+"("+eventnum+")");
    }

    @Override
    public void refresh() {
        if(searchwhich==1){
            mRealData.clear();
            mRealGroup.clear();
            long starttime=agendastart.getTimeInMillis();
            long endtime=agendaend.getTimeInMillis();
            ArrayList<EventDao> mgoogledaos = db.getalleventorquery(circleID,starttime,endtime,querystr,true,timeZone);
            if (userDao.getIsShowLocalCal()==1) {
                ArrayList<EventDao> notgeteventlist = db.getlocaleventlist(starttime, endtime, querystr,true,circleID);
                for (int i = 0; i < notgeteventlist.size(); i++) {
                    EventDao eventdao = notgeteventlist.get(i);
                    eventdao.setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                    mgoogledaos.add(notgeteventlist.get(i));
                }
            }
            ArrayList<BirthdayDao> bdaylist=db.getbirthdaysbymonth(circleID,starttime,endtime,agendastart.get(GregorianCalendar.YEAR),agendaend.get(GregorianCalendar.YEAR),querystr,true,timeZone);
            if (bdaylist.size()>0) {
                ArrayList<EventDao> bdayeventdaos = DaoHelper.changebirthdaydaotoeventdao(bdaylist);
                for (int i = 0; i < bdayeventdaos.size(); i++) {
                    mgoogledaos.add(bdayeventdaos.get(i));
                }

            }

            ArrayList<AnnivDao> anniverdaylist=db.getanniverarybymonth(circleID, starttime,endtime, querystr,true, timeZone,userDao);
            if (anniverdaylist.size()>0) {
                ArrayList<EventDao> annivereventdaos = DaoHelper.changeanniverdaytoeventdao(anniverdaylist);
                for (int i = 0; i < annivereventdaos.size(); i++) {
                    mgoogledaos.add(annivereventdaos.get(i));
                }

            }
            if (mgoogledaos != null&&mgoogledaos.size()>0){
                TreeMap<String,ArrayList<EventDao>> alldate = getData(mgoogledaos,agendastart,agendaend);
                ArrayList<String> mgroups = new ArrayList<String>();
                for (Map.Entry<String, ArrayList<EventDao>> entry : alldate.entrySet())
                {

                    String datekey=entry.getKey();
                    mgroups.add(datekey);
                }

                TreeMap<String,ArrayList<EventDao>> test1=new TreeMap<String, ArrayList<EventDao>>();
                ArrayList<String> testr1 = new ArrayList<String>();



                // Here the count is the number of items matched, not the per-day row count that
                // addNonAlldayData and onActivityResult use.
                eventnum=(mgoogledaos.size());
                seteventnum();
                String one;
                for (int i=0;i<mgroups.size();i++){
                    one= mgroups.get(i);
                    test1.put(one,alldate.get(one));
                    testr1.add(one);
                }

                for (int j=0;j<testr1.size();j++){
                    String str=testr1.get(j);
                    if(!mRealGroup.contains(str)) {
                        mRealGroup.add(str);
                    }


                    // Both collections were cleared at the start, so every day key is new at this
                    // point.
                    if (mRealData.get(str)==null){
                        mRealData.put(str,test1.get(str));
                    }

                }


            }

            eventadaptersetdata();
            realadapter3.notifyDataSetChanged();


        }else if (searchwhich==2){
            gettaskdata();
        }else
        {
            getnotedata();
        }

    }

    @Override
    public void syncrefresh() {
        // Runs after the base class sync refresh. Events reload only when there is a query, while
        // tasks and memos reload regardless, their loaders handling an empty query on their own.
        super.syncrefresh();
        if(searchwhich==1){
            if (querystr!=null&&!querystr.equals("")) {
                refresh();
            }

        }else if (searchwhich==2){
            gettaskdata();
        }else if (searchwhich==3)
        {
            getnotedata();
        }
    }

    /**
     * Pull-to-refresh: widens the event range six months (mMonthGrouth) into the past and places
     * the new days in front of the current ones. Example: agendastart 2023-03-10 00:00 gives a new
     * window from 2022-09-10 00:00 to 2023-03-09 23:59:59.999, and agendastart moves to
     * 2022-09-10.
     */
    public void onRefresh() {
        if (querystr != null
                && !querystr.equals("")){
            GregorianCalendar temp1 = agendastart;
            GregorianCalendar temp2 = ((GregorianCalendar) agendastart
                    .clone());
            temp1 = ((GregorianCalendar) temp2.clone());
            temp2.add(GregorianCalendar.MONTH, -(mMonthGrouth));
            temp2.set(GregorianCalendar.HOUR, 0);
            temp2.set(GregorianCalendar.HOUR_OF_DAY, 00);
            temp2.set(GregorianCalendar.MINUTE, 00);
            temp2.set(GregorianCalendar.SECOND, 00);
            temp2.set(GregorianCalendar.MILLISECOND, 0);
            // One millisecond is taken off the old start so that the new window ends just before
            // the existing range and the two share no instant.
            temp1.add(GregorianCalendar.MILLISECOND, -1);
            agendastart=(GregorianCalendar) temp2.clone();
            long starttime=temp2.getTimeInMillis();
            long endtime=temp1.getTimeInMillis();
            ArrayList<EventDao> mgoogledaos = db.getalleventorquery(circleID,starttime,endtime,querystr,true,timeZone);
            if (userDao.getIsShowLocalCal()==1) {
                ArrayList<EventDao> notgeteventlist = db.getlocaleventlist(starttime, endtime, querystr,true,circleID);
                for (int i = 0; i < notgeteventlist.size(); i++) {
                    EventDao eventdao = notgeteventlist.get(i);
                    eventdao.setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                    mgoogledaos.add(notgeteventlist.get(i));
                }
            }
            ArrayList<BirthdayDao> bdaylist=db.getbirthdaysbymonth(circleID,starttime,endtime,temp2.get(GregorianCalendar.YEAR),temp1.get(GregorianCalendar.YEAR),querystr,true,timeZone);
            if (bdaylist.size()>0) {
                ArrayList<EventDao> bdayeventdaos = DaoHelper.changebirthdaydaotoeventdao(bdaylist);
                for (int i = 0; i < bdayeventdaos.size(); i++) {
                    mgoogledaos.add(bdayeventdaos.get(i));
                }

            }

            ArrayList<AnnivDao> anniverdaylist=db.getanniverarybymonth(circleID, starttime,endtime, querystr,true, timeZone,userDao);
            if (anniverdaylist.size()>0) {
                ArrayList<EventDao> annivereventdaos = DaoHelper.changeanniverdaytoeventdao(anniverdaylist);
                for (int i = 0; i < annivereventdaos.size(); i++) {
                    mgoogledaos.add(annivereventdaos.get(i));
                }

            }
            if (mgoogledaos != null&&mgoogledaos.size()>0) {
                TreeMap<String, ArrayList<EventDao>> alldate = getData(mgoogledaos, temp2, temp1);
                ArrayList<String> mgroups = new ArrayList<String>();
                for (Map.Entry<String, ArrayList<EventDao>> entry : alldate.entrySet()) {

                    String datekey = entry.getKey();
                    mgroups.add(datekey);
                }

                TreeMap<String, ArrayList<EventDao>> datas = new TreeMap<String, ArrayList<EventDao>>();
                ArrayList<String> groups = new ArrayList<String>();
                int count = 0;
                // mgroups is reversed here and groups is reversed back below, so groups ends in
                // ascending day order. eventnum grows by the per-day row count of the new window.
                Collections.reverse(mgroups);
                for (String data : mgroups) {
                    datas.put(data, alldate.get(data));
                    groups.add(data);
                    if (!datas.get(data).isEmpty()) {
                        count += datas.get(data).size();

                    }
                }
                eventnum += (count);
                seteventnum();

                // The new days become the head of mRealGroup, and the old keys follow unless they
                // are already present. mRealGroup is now a new list object, which
                // eventadaptersetdata passes to the adapter.
                ArrayList<String> groupclone = (ArrayList<String>) mRealGroup.clone();
                Collections.reverse(groups);
                mRealGroup = groups;
                for (String group : groupclone) {
                    if (!mRealGroup.contains(group)) {
                        mRealGroup.add(group);
                    }
                }
                // Old entries are written back after the new ones, so for a day key found in both
                // windows the old list is kept.
                TreeMap<String, ArrayList<EventDao>> dataclone = (TreeMap<String, ArrayList<EventDao>>) mRealData.clone();
                for (String group : groups) {
                    mRealData.put(group, datas.get(group));
                }
                for (String group : groupclone) {

                    mRealData.put(group, dataclone.get(group));
                }
                eventadaptersetdata();
                onLoad();
            } else {
                // When nothing is found, agendastart has still moved back six months; mRefCount
                // goes up and only the refresh spinner stops.
                mRefCount++;
                lv.stopRefresh();

            }
            setrefreshtext();
            // In both cases a message asks mHandler2 to scroll to the day just before the old
            // start, formatted with sdf in its current zone. The handler runs after this method
            // returns.
            Message msg = new Message();
            msg.what = 1;
            Bundle bun = new Bundle();
            bun.putString("key", sdf.format(temp1.getTime()));
            msg.setData(bun);
            mHandler2.sendMessage(msg);
        }
    }

    /**
     * Load-more: widens the event range six months into the future. Example: agendaend 2025-03-10
     * 23:59:59.999 gives a window from 2025-03-11 00:00:00.000 to 2025-09-10 23:59:59.999, which
     * becomes agendaend. New day keys go after the existing ones and fill only days that mRealData
     * lacks.
     */
    public void onLoadMore() {




        if (querystr != null
                && !querystr.equals("")){
            GregorianCalendar temp1 = agendaend;
            GregorianCalendar temp2 = ((GregorianCalendar) agendaend
                    .clone());
            temp1 = ((GregorianCalendar) temp2.clone());
            temp2.add(GregorianCalendar.MONTH, mMonthGrouth);
            temp2.set(GregorianCalendar.HOUR, 11);
            temp2.set(GregorianCalendar.HOUR_OF_DAY, 23);
            temp2.set(GregorianCalendar.MINUTE, 59);
            temp2.set(GregorianCalendar.SECOND, 59);
            temp2.set(GregorianCalendar.MILLISECOND, 999);
            agendaend=(GregorianCalendar) temp2.clone();
            // Adding one millisecond starts the new window right after the old end, so the two do
            // not overlap.
            temp1.add(GregorianCalendar.MILLISECOND, 1);
            long starttime = temp1.getTimeInMillis();
            long endtime = temp2.getTimeInMillis();
            ArrayList<EventDao> mgoogledaos = db.getalleventorquery(circleID, starttime, endtime, querystr, true, timeZone);
            if (userDao.getIsShowLocalCal() == 1) {
                ArrayList<EventDao> notgeteventlist = db.getlocaleventlist(starttime, endtime, querystr, true, circleID);
                for (int i = 0; i < notgeteventlist.size(); i++) {
                    EventDao eventdao = notgeteventlist.get(i);
                    eventdao.setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                    mgoogledaos.add(notgeteventlist.get(i));
                }
            }
            ArrayList<BirthdayDao> bdaylist = db.getbirthdaysbymonth(circleID, starttime, endtime, temp1.get(GregorianCalendar.YEAR), temp2.get(GregorianCalendar.YEAR), querystr, true, timeZone);
            if (bdaylist.size() > 0) {
                ArrayList<EventDao> bdayeventdaos = DaoHelper.changebirthdaydaotoeventdao(bdaylist);
                for (int i = 0; i < bdayeventdaos.size(); i++) {
                    mgoogledaos.add(bdayeventdaos.get(i));
                }

            }

            ArrayList<AnnivDao> anniverdaylist = db.getanniverarybymonth(circleID, starttime, endtime, querystr, true, timeZone, userDao);
            if (anniverdaylist.size() > 0) {
                ArrayList<EventDao> annivereventdaos = DaoHelper.changeanniverdaytoeventdao(anniverdaylist);
                for (int i = 0; i < annivereventdaos.size(); i++) {
                    mgoogledaos.add(annivereventdaos.get(i));
                }

            }
            if (mgoogledaos != null && mgoogledaos.size() > 0) {
                TreeMap<String, ArrayList<EventDao>> alldate = getData(mgoogledaos, temp1, temp2);
                ArrayList<String> mgroups = new ArrayList<String>();
                for (Map.Entry<String, ArrayList<EventDao>> entry : alldate.entrySet()) {

                    String datekey = entry.getKey();
                    mgroups.add(datekey);
                }

                TreeMap<String, ArrayList<EventDao>> datas = new TreeMap<String, ArrayList<EventDao>>();
                ArrayList<String> groups = new ArrayList<String>();
                int count = 0;
                for (String data : mgroups) {
                    datas.put(data, alldate.get(data));
                    groups.add(data);
                    if (!datas.get(data).isEmpty()) {
                        count += datas.get(data).size();

                    }
                }
                // eventnum grows by the per-day row count of the new window.
                eventnum += (count);
                seteventnum();

                for (String group : groups) {
                    if (!mRealGroup.contains(group)) {
                        mRealGroup.add(group);
                    }

                }

                for (String group : groups) {

                    if (mRealData.get(group) == null) {
                        mRealData.put(group, datas.get(group));
                    }


                }

                eventadaptersetdata();
                realadapter3.notifyDataSetChanged();

                onLoad();
            } else {
                // When nothing is found, agendaend has still moved forward; mLoadCount goes up and
                // only the load spinner stops.
                mLoadCount++;

                lv.stopLoadMore();

            }


        }




    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        if (arg0==1&&arg1==1){

            mRealData.clear();
            mRealGroup.clear();
            String alldaystring = arg2.getStringExtra("time");
            long starttime=agendastart.getTimeInMillis();
            long endtime=agendaend.getTimeInMillis();
            ArrayList<EventDao> mgoogledaos = db.getalleventorquery(circleID,starttime,endtime,querystr,true,timeZone);
            if (userDao.getIsShowLocalCal()==1) {
                ArrayList<EventDao> notgeteventlist = db.getlocaleventlist(starttime, endtime, querystr,true,circleID);
                for (int i = 0; i < notgeteventlist.size(); i++) {
                    EventDao eventdao = notgeteventlist.get(i);
                    eventdao.setEvent_color(MyApplication.COLOR_RGB_CALEN[userDao.getUserownercolor()]);
                    mgoogledaos.add(notgeteventlist.get(i));
                }
            }
            ArrayList<BirthdayDao> bdaylist=db.getbirthdaysbymonth(circleID,starttime,endtime,agendastart.get(GregorianCalendar.YEAR),agendaend.get(GregorianCalendar.YEAR),querystr,true,timeZone);
            if (bdaylist.size()>0) {
                ArrayList<EventDao> bdayeventdaos = DaoHelper.changebirthdaydaotoeventdao(bdaylist);
                for (int i = 0; i < bdayeventdaos.size(); i++) {
                    mgoogledaos.add(bdayeventdaos.get(i));
                }

            }

            ArrayList<AnnivDao> anniverdaylist=db.getanniverarybymonth(circleID, starttime,endtime, querystr,true, timeZone,userDao);
            if (anniverdaylist.size()>0) {
                ArrayList<EventDao> annivereventdaos = DaoHelper.changeanniverdaytoeventdao(anniverdaylist);
                for (int i = 0; i < annivereventdaos.size(); i++) {
                    mgoogledaos.add(annivereventdaos.get(i));
                }

            }
            if (mgoogledaos != null&&mgoogledaos.size()>0){
                TreeMap<String,ArrayList<EventDao>> alldate = getData(mgoogledaos,agendastart,agendaend);
                ArrayList<String> mgroups = new ArrayList<String>();
                for (Map.Entry<String, ArrayList<EventDao>> entry : alldate.entrySet())
                {

                    String datekey=entry.getKey();
                    mgroups.add(datekey);
                }

                TreeMap<String,ArrayList<EventDao>> test1=new TreeMap<String, ArrayList<EventDao>>();
                ArrayList<String> testr1 = new ArrayList<String>();



                int count = 0;
                String one;
                for (int i=0;i<mgroups.size();i++){
                    one= mgroups.get(i);
                    test1.put(one,alldate.get(one));
                    if (!test1.get(one).isEmpty()) {
                        count += test1.get(one).size();
                    }
                    testr1.add(one);
                }
                eventnum=count;
                seteventnum();

                for (int j=0;j<testr1.size();j++){
                    String str=testr1.get(j);
                    if(!mRealGroup.contains(str)) {
                        mRealGroup.add(str);
                    }


                    if (mRealData.get(str)==null){
                        mRealData.put(str,test1.get(str));
                    }

                }


            }

            eventadaptersetdata();
            Message msg=new Message();
            msg.what=1;
            Bundle bun = new Bundle();
            bun.putString("key", alldaystring);
            msg.setData(bun);
            // Scrolling goes through mHandler2, so it happens after eventadaptersetdata and the
            // adapter notify.
            mHandler2.sendMessage(msg);
        }


    }
    /**
     * Created along with the activity on the UI thread, so its messages run there after the
     * posting method has returned. Message 1 notifies the event adapter and moves lv to the index
     * of the "key" day in mRealGroup; a key that is not in the list gives index -1.
     */
    private Handler mHandler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1){
                String key=msg.getData().getString("key");
                realadapter3.notifyDataSetChanged();
                lv.setSelection(mRealGroup.indexOf(key));
            }
            return false;
        }
    });

    /**
     * Ends both pull indicators once new data has been merged.
     */
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }

    /**
     * Consumes long presses on lv without acting on them.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in onCreate. It runs before super.onDestroy.
        context.unregisterReceiver(downloadOkReceiver);
        super.onDestroy();
    }




    /**
     * Handles "downloadok" broadcasts. When the memo adapter reports a last position of 0, the tab
     * that is showing is reloaded; otherwise the ImageView tagged with the downloaded uuid is
     * filled in, if it can be found in lv.
     */
    public class DownloadOkReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (realadapter2.getlastposition()==0){
                refresh();

            }else {
                String uuid = intent.getStringExtra("uuid");
                ImageView imageView = (ImageView) lv.findViewWithTag(uuid);
                if (imageView != null) {
                    // The last two characters of the uuid are dropped, and each memo whose image
                    // id string contains what remains has its view, tagged with its local PK, made
                    // visible.
                    String lastuuid = uuid.substring(0, uuid.length() - 2);
                    for (int i = 0; i < notelist.size(); i++) {
                        if (notelist.get(i).getNoteimageids() != null && !notelist.get(i).getNoteimageids().equals("")) {
                            if (notelist.get(i).getNoteimageids().contains(lastuuid)) {

                                LinearLayout primageview = (LinearLayout) lv.findViewWithTag(notelist.get(i).getnLocalPK());
                                if (primageview != null) {
                                    primageview.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }
                    // The bitmap is loaded by uuid and set on the tagged view found above.
                    Bitmap bitmap = BitmapHelper.getbitmapbyuuid(context, uuid);
                    imageView.setImageBitmap(bitmap);
                }


            }

        }

    }
    /**
     * Last memo search result. getnotedata replaces it, and DownloadOkReceiver reads it to match
     * image ids.
     */
    ArrayList<NoteDao> notelist=new ArrayList<NoteDao>();


}
