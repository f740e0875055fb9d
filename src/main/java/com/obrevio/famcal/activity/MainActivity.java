/*
 * Runs the phone main screen around MyApplication.whichview, a number naming the content: 1 today,
 * 2 and 8 CalendarFragment, 3 and 4 list overviews, 5 notes, 6 and 13 contacts, 7 birthdays, 9
 * MonthFragment, 10 HengWeekFragment, 11 and 12 single lists, 14 anniversaries. onCreate derives
 * it from the user's default and the launching intent. Drawer taps, the title popup, the back key
 * and CircleGold results store a new number and call setview, whose runnable builds the fragment,
 * title and menus before a handler message swaps it in. Sync results arrive through syncrefresh,
 * and while resumed a timer re-checks the user every 15 seconds.
 */
package com.obrevio.famcal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.famcal.adapter.MainAdapter;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.RateDialog;
import com.obrevio.famcal.dialog.RemindGoldDialog;
import com.obrevio.famcal.fragment.AnniverFragment;
import com.obrevio.famcal.fragment.BirthdayFragment;
import com.obrevio.famcal.fragment.CalendarFragment;
import com.obrevio.famcal.fragment.ContactFragment;
import com.obrevio.famcal.fragment.ContactListItemFragment;
import com.obrevio.famcal.fragment.HengWeekFragment;
import com.obrevio.famcal.fragment.MonthFragment;
import com.obrevio.famcal.fragment.NotesFragment;
import com.obrevio.famcal.fragment.TasksFragment;
import com.obrevio.famcal.fragment.TasksListItemFragment;
import com.obrevio.famcal.fragment.TodayFragment;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.GoldHelper;
import com.obrevio.famcal.helper.LanguageUtil;
import com.obrevio.famcal.helper.PermissionUtils;
import com.obrevio.famcal.helper.PhotoHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetColorUtils;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.ChoosePhoto;
import com.obrevio.famcal.impletems.FragmentInterface;
import com.obrevio.famcal.notification.AnniverService;
import com.obrevio.famcal.notification.BirthdayService;
import com.obrevio.famcal.notification.EventService;
import com.obrevio.famcal.view.MyUserIcon;
import com.obrevio.famcal.view.TodayDrawable;
import com.obrevio.famcal.widget.ProvideEvents;
import com.obrevio.famcal.widget.ProvideList;
import com.obrevio.famcal.widget.ProvideMonth;
import com.obrevio.famcal.widget.ProvideShopping;
import com.obrevio.famcal.widget.ProvideToday;
import com.obrevio.famcal.widget.WidgetRefreshService;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.appbar.AppBarLayout;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The phone main screen: a drawer over one content frame that shows the view chosen by
 * MyApplication.whichview (the phone twin of LargeMainActivity). The week view (10) is the
 * landscape one and brings its own toolbar.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, FragmentInterface, ChoosePhoto {
    private String userID;
    private String circleID;
    private UserDao userDao;
    private UserDao registeruser;
    private CircleDBHelper db;
    private SharedPreferences sp;
    private SPHelper spHelper;
    private TimeZone timeZone;
    private String[] itemarray;
    /**
     * Set in onAttachFragment to the latest attached fragment that implements ActivityInterface;
     * syncrefresh and onResume ask it to refresh.
     */
    private ActivityInterface activityInterface;
    private boolean showaction;
    private TextView main_title_tv;
    private ImageView xiabiao_iv;
    /**
     * The fragment shown now, replaced each time mRunnable runs; the back key, the title tap and
     * permission results reach it through this field.
     */
    private Fragment fragment;
    private Toolbar toolbar;
    private AppBarLayout main_bar;
    private RelativeLayout main_title_rl;
    private TextView search_tv;
    private TextView setting_tv;
    private TextView faq_tv;
    private TextView help_tv;
    private RelativeLayout left_rl;
    private DrawerLayout drawerlayout;
    /**
     * Device text for the help mail, built by fillinfo just before the share intents are made.
     */
    private String info;
    private MyUserIcon user_icon;
    private TextView circlename_tv;
    private TextView user_name;
    private RelativeLayout noback_rl;
    private RelativeLayout user_info_rl;
    private RecyclerView choose_lv;
    private MainAdapter adapter;
    private DbManagerTask mdbManagerTask;
    private ProgressDialog progressDialog;
    /**
     * Gates the polling timer. It is cleared on the timer thread when a FIND_USER request starts,
     * and set again on the main thread by onResume or syncrefresh, so the timer skips its turns
     * until one of those runs.
     */
    private volatile boolean syncok;
    private MenuItem completed_menu;
    private MenuItem uncompleted_menu;
    private MenuItem delete_menu;
    private MenuItem export_menu;
    private MenuItem order_menu;
    private MenuItem checkall_menu;
    private MenuItem uncheckall_menu;
    private MenuItem deleteall_menu;
    private MenuItem christmas_menu;
    private MenuItem title_sync_menu;
    private MenuItem title_action_menu;
    private MenuItem title_contact_menu;
    private MenuItem title_import_menu;
    private MenuItem title_today_menu;
    private MenuItem title_coll_menu;
    private MenuItem title_sort_menu;
    private MenuItem title_tasksort_menu;
    /**
     * True unless the launching intent says otherwise; together with a sign-in it allows the first
     * full download of the family's data.
     */
    private boolean fromfirstcoming;
    /**
     * Whether another activity started this screen; the back key then just finishes, and the
     * single-list fragments get it for their own back handling.
     */
    private boolean fromactivity;
    /**
     * Tells CircleGold which paid feature was asked for: 1 the small month, 2 to 4 drawer
     * positions 5 to 7 (position minus 3), 5 export.
     */
    private int jumpfrom;
    /**
     * True between onResume and a pause that is not for a permission dialog; syncrefresh does
     * nothing while this is false.
     */
    private boolean onactivity;
    /**
     * Set by a drawer tap that picks another view; onDrawerSlide applies it once the drawer is
     * nearly shut, and onDrawerClosed clears it.
     */
    private boolean needchange = false;
    /**
     * True once the drawer has closed and false while it is open, so slide events after the drawer
     * is shut do not switch the view again.
     */
    private boolean isclose;
    /**
     * Set when a free user taps a Gold drawer item; onDrawerSlide then opens CircleGold once the
     * drawer nearly shuts.
     */
    private boolean jumpgold;
    private BannerView google_adview;
    private DownloadOkReceiver downloadOkReceiver;
    private PhotoHelper photoHelper;
    /**
     * True from loading the banner until the ad loads or fails; if a sync ends first, syncrefresh
     * re-applies the app language instead.
     */
    private boolean languagechange = false;
    /**
     * Taken from the intent's loadtask extra; when set for views 3 or 4, initdata opens the
     * remembered list instead of the overview.
     */
    private boolean loadtask;
    private Timer timer;
    private TimerTask timerTask;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cleared before any permission request; onPause reads it to tell a permission dialog
        // apart from leaving the screen.
        MyApplication.requestpermission = false;
        MyApplication.ispad = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The text-size theme is set first and the colour theme below is applied over it; a
        // whichtheme outside 0 to 3 keeps only the text-size one.
        if (MyApplication.DisplayTextSize == 2) {
            setTheme(R.style.FamCalLargeTextTheme);
        } else {
            setTheme(R.style.FamCalNormalTextTheme);
        }
        if (MyApplication.backtheme) {
            switch (MyApplication.whichtheme) {
                case 0:
                    setTheme(R.style.BlackmainCirclebluetheme);
                    break;
                case 1:
                    setTheme(R.style.BlackmainCircleorangetheme);
                    break;
                case 2:
                    setTheme(R.style.BlackmainCirclegreentheme);
                    break;
                case 3:
                    setTheme(R.style.BlackmainCirclepurpletheme);
                    break;
            }
        } else {
            switch (MyApplication.whichtheme) {
                case 0:
                    setTheme(R.style.mainCirclebluetheme);
                    break;
                case 1:
                    setTheme(R.style.mainCircleorangetheme);
                    break;
                case 2:
                    setTheme(R.style.mainCirclegreentheme);
                    break;
                case 3:
                    setTheme(R.style.mainCirclepurpletheme);
                    break;
            }
        }
        setContentView(R.layout.mainactivity);
        spHelper = SPHelper.getInstance(this);
        timeZone = spHelper.getTimeZone();
        // Read after the themes above were already chosen from the earlier values; setbacktheme
        // and setfontsize below use these new ones.
        MyApplication.backtheme = spHelper.isDarkTheme();
        MyApplication.DisplayTextSize = spHelper.getfontsize();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("downloadokrefresh");
        downloadOkReceiver = new DownloadOkReceiver();
        // Unregistered in onDestroy.
        registerReceiver(downloadOkReceiver, intentFilter);
        db = new CircleDBHelper(this);
        // mdbManagerTask is the base activity's dbManagerTask under a second name; both refer to
        // the same task object.
        mdbManagerTask = dbManagerTask;
        sp = getSharedPreferences(getPackageName() + "_preferences", 0);

        userID = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        userDao = db.getuserbyuserID(userID);
        // The first registered member of the family decides Gold: its purchase data is refreshed,
        // and isgold 1 turns isIAB on. A family with no registered member leaves isIAB as it was.
        ArrayList<UserDao> userlist = db.getuserbycircleid(circleID);
        for (int i = 0; i < userlist.size(); i++) {
            if (userlist.get(i).isRegister()) {
                registeruser = userlist.get(i);
                GoldHelper goldheper = new GoldHelper(this, userlist, userlist.get(i), userDao, db, userID);
                goldheper.getpurchasedata();
                if (userlist.get(i).getIsgold() == 1) {
                    MyApplication.isIAB = true;
                } else {
                    MyApplication.isIAB = false;
                }
                break;
            }
        }
        // A pro build is always treated as Gold.
        if (MyApplication.ispro) {
            MyApplication.isIAB = true;
        }
        // Date checks, widget refresh and database updates run off the main thread so onCreate can
        // go on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initthreaddata();
            }
        }).start();
        photoHelper = new PhotoHelper(MainActivity.this, this);
        // The stored default view is zero-based. The intent checks below may override it, and a
        // pending whichmainview overrides them all.
        MyApplication.whichview = userDao.getWhichview() + 1;
        Intent intent = getIntent();
        if (intent.getIntExtra("fromwhich", -1) == 0) {
            MyApplication.whichview = 1;
        }
        // After an expiry notice the today view opens with a Gold reminder, kind 3 for birthdays
        // and 4 otherwise.
        if (intent.getBooleanExtra("fromexpreid", false)) {
            MyApplication.whichview = 1;
            if (intent.getBooleanExtra("frombirthday", false)) {
                new RemindGoldDialog(MainActivity.this, 3).show();
            } else {
                new RemindGoldDialog(MainActivity.this, 4).show();
            }
        }
        if (intent.getBooleanExtra("fromnotification", false)) {
            MyApplication.whichview = 1;
        }
        int whichview = intent.getIntExtra("whichview", -1);
        // A calendar request keeps the agenda or small month if one is already chosen, otherwise
        // it falls back to month view 2. It jumps to the given start time, or to now when that is
        // 0.
        if (whichview == 2) {
            if (MyApplication.whichview != 8 && MyApplication.whichview != 9) {
                MyApplication.whichview = 2;
            }
            long starttime = intent.getLongExtra("starttime", 0);
            if (starttime == 0) {
                MyApplication.notifitime = System.currentTimeMillis();
            } else {
                MyApplication.notifitime = starttime;
            }
        } else if (whichview == 3 || whichview == 4) {
            MyApplication.whichview = whichview;
            // Shopping or task overview requests open the remembered list by default, unless
            // loadtask is false.
            loadtask = intent.getBooleanExtra("loadtask", true);
        } else if (whichview == 7 || whichview == 11 || whichview == 12 || whichview == 14) {
            MyApplication.whichview = whichview;
        }
        if (intent.getStringExtra("actionID") != null) {
            MyApplication.actionID = intent.getStringExtra("actionID");
        }
        fromactivity = intent.getBooleanExtra("fromactivity", false);
        fromfirstcoming = intent.getBooleanExtra("fromfirstcoming", true);
        // A pending whichmainview wins over every intent choice and is consumed here; it also
        // cancels the list jump, the jump time and the first-run download.
        if (MyApplication.whichmainview != 0) {
            MyApplication.whichview = MyApplication.whichmainview;
            MyApplication.whichmainview = 0;
            loadtask = false;
            MyApplication.notifitime = 0;
            fromfirstcoming = false;
        }

        new SetColorUtils().settodayiconcolorfilter(MainActivity.this);
        initviews();
        boolean issignin = false;
        if (intent.getExtras() != null) {
            issignin = intent.getExtras().getBoolean("issignin", false);
        }
        // Asks for several permissions when local calendars are shown, otherwise only request 0,
        // whose grant does nothing in mPermissionGrant.
        if (userDao.getIsShowLocalCal() == 1) {
            PermissionUtils.requestMultiPermissions(MainActivity.this, mPermissionGrant);
        } else {
            PermissionUtils.requestPermission(MainActivity.this, 0, mPermissionGrant);
        }
        // Right after sign-in on a first start, and only while circleID + "alldata" is still "0",
        // the whole family's data is downloaded behind a dialog that cannot be cancelled;
        // syncrefresh dismisses it.
        if (fromfirstcoming && issignin) {
            String datafirst = sp.getString(circleID + "alldata", "0");
            if (datafirst.equals("0")) {
                syncok = true;
                progressDialog = ProgressDialog.show(MainActivity.this,
                        getResources().getString(R.string.loading), getResources().getString(R.string.loadingtip), false, false);
                mdbManagerTask.setuserandcircleid(circleID, userID);
                mdbManagerTask.setinterface(MainActivity.this);
                mdbManagerTask.setjustdownload(true, false);
                mdbManagerTask.executeOnExecutor(DbManagerType.GET_CIRCLE_DATA);
                syncok = false;
                fromfirstcoming = false;
            }
            // One intent is reused: setClass retargets the same "allchange" action to each of the
            // five widget providers in turn.
            Intent intent4 = new Intent(MainActivity.this, ProvideMonth.class);
            intent4.setAction("allchange");
            sendBroadcast(intent4);
            intent4.setClass(MainActivity.this, ProvideToday.class);
            sendBroadcast(intent4);
            intent4.setClass(MainActivity.this, ProvideEvents.class);
            sendBroadcast(intent4);
            intent4.setClass(MainActivity.this, ProvideShopping.class);
            sendBroadcast(intent4);
            intent4.setClass(MainActivity.this, ProvideList.class);
            sendBroadcast(intent4);
        }
        // Theme colours, the drawer adapter and the first setview all depend on the whichview
        // fixed above.
        initdata();
        showadmob();
        showRateMe(MainActivity.this);
    }

    /**
     * Runs on the worker thread started in onCreate.
     */
    private void initthreaddata() {
        GregorianCalendar gc = new GregorianCalendar(timeZone);
        int year = gc.get(Calendar.YEAR);
        int month = gc.get(Calendar.MONTH) + 1;
        int day = gc.get(Calendar.DAY_OF_MONTH);
        // Widgets are told of a new day once per calendar date in the chosen time zone, or again
        // after a stored error. For example, a last date of the 3rd opened on the 4th broadcasts
        // "mydatachange" and stores the 4th.
        if (year != spHelper.getLastyear()
                || month != spHelper.getLastmonth()
                || day != spHelper.getLastday() || spHelper.isLasterror()) {
            Intent intent4 = new Intent(MainActivity.this, ProvideMonth.class);
            intent4.setAction("mydatachange");
            sendBroadcast(intent4);
            intent4.setClass(MainActivity.this, ProvideToday.class);
            sendBroadcast(intent4);
            intent4.setClass(MainActivity.this, ProvideEvents.class);
            sendBroadcast(intent4);
            intent4.setClass(MainActivity.this, ProvideShopping.class);
            sendBroadcast(intent4);
            intent4.setClass(MainActivity.this, ProvideList.class);
            sendBroadcast(intent4);
            spHelper.setLastday(day);
            spHelper.setLasterror(false);
            spHelper.setLastmonth(month);
            spHelper.setLastyear(year);
        }
        startService(new Intent(this, WidgetRefreshService.class));
        // The default shopping list has a fixed key, so it is inserted only when this family lacks
        // it, never twice.
        if (!db.hasshoppingist(circleID, "BB6AE91B-9B8D-4AA3-A916-D9B5E69A4E3C")) {
            insertdefaultshoppinglist(circleID);
        }
        // If the saved user belongs to a different family than the saved circle, the sign-in is
        // cleared and the welcome screen replaces this one.
        if (!userDao.getCircleID().equals(circleID)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("circleID", "");
            editor.putString("userID", "");
            editor.putBoolean("hassingin", false);
            editor.commit();
            MyApplication.isIAB = false;
            Intent intent2 = new Intent();
            intent2.setClass(MainActivity.this, Welcoming.class);
            startActivity(intent2);
            finish();
        }
        get24timehour();
        initdevicetoken();
        // The user record carries "Android" plus the app's versionName; when that differs it is
        // rewritten and marked with sync status 1.
        if (userDao.getUserVersion() == null || !userDao.getUserVersion().equals("Android" + getVersion())) {
            userDao.setUserVersion("Android" + getVersion());
            userDao.setSyncstatus(1);
            db.updateusernomoral(userDao);
        }
    }

    private void initdevicetoken() {
        boolean needget = sp.getBoolean("neednewtoken", true);
        // Runs only while the "neednewtoken" preference is true, which is its default, and only
        // when the base task exists.
        if (needget) {
            if (dbManagerTask != null) {
                dbManagerTask.setuserandcircleid(circleID, userDao.getUserEmail());
                dbManagerTask.execute(DbManagerType.CREATE_TOKEN);
            }
        }
    }

    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.mainactivitymenu);
        toolbar.setNavigationIcon(R.drawable.title_main_back);
        title_today_menu = toolbar.getMenu().findItem(R.id.title_today_rl);
        title_coll_menu = toolbar.getMenu().findItem(R.id.title_coll_rl);
        title_sync_menu = toolbar.getMenu().findItem(R.id.title_sync_rl);
        title_action_menu = toolbar.getMenu().findItem(R.id.title_action_rl);
        title_tasksort_menu = toolbar.getMenu().findItem(R.id.title_tasksort_rl);
        title_sort_menu = toolbar.getMenu().findItem(R.id.title_sort_rl);
        title_contact_menu = toolbar.getMenu().findItem(R.id.title_addcontactgroup_rl);
        title_import_menu = toolbar.getMenu().findItem(R.id.title_import_rl);
        completed_menu = toolbar.getMenu().findItem(R.id.completed_rl);
        uncompleted_menu = toolbar.getMenu().findItem(R.id.uncompleted_rl);
        delete_menu = toolbar.getMenu().findItem(R.id.delete_rl);
        order_menu = toolbar.getMenu().findItem(R.id.order_rl);
        uncheckall_menu = toolbar.getMenu().findItem(R.id.uncheckall_rl);
        checkall_menu = toolbar.getMenu().findItem(R.id.checkall_rl);
        deleteall_menu = toolbar.getMenu().findItem(R.id.deleteall_rl);
        export_menu = toolbar.getMenu().findItem(R.id.export_rl);
        christmas_menu = toolbar.getMenu().findItem(R.id.title_christmas_rl);
        google_adview = (BannerView) findViewById(R.id.google_adview);
        // The navigation button opens the drawer, except in the contact-group view (13) and the
        // single-list views (11, 12), where it goes to the fragment as a back step.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.whichview == 13) {
                    if (fragment instanceof ContactListItemFragment) {
                        ((ContactListItemFragment) fragment).setonNativityclick();
                    }
                } else if (MyApplication.whichview == 11 || MyApplication.whichview == 12) {
                    if (fragment instanceof TasksListItemFragment) {
                        ((TasksListItemFragment) fragment).setonNativityclick(fromactivity);
                    }
                } else {
                    drawerlayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        main_bar = (AppBarLayout) findViewById(R.id.main_bar);
        drawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        left_rl = (RelativeLayout) findViewById(R.id.left_drawer);
        user_icon = (MyUserIcon) left_rl.findViewById(R.id.user_ig);
        RelativeLayout user_info_rl_head = (RelativeLayout) left_rl.findViewById(R.id.user_ig_rl);
        // The header is tinted with the user's chosen calendar colour, an index into
        // COLOR_RGB_CALEN.
        user_info_rl_head.getBackground().setColorFilter(MyApplication.COLOR_RGB_CALEN[userDao.getSetedshowcolor()], PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= 21) {
            user_info_rl_head.setElevation(DateFormateHelper.dip2px(MainActivity.this, 5));
        }
        user_name = (TextView) left_rl.findViewById(R.id.user_name_tv);
        circlename_tv = (TextView) left_rl.findViewById(R.id.user_cirlcename_tv);
        noback_rl = (RelativeLayout) left_rl.findViewById(R.id.defaultback);
        user_info_rl = (RelativeLayout) left_rl.findViewById(R.id.user_info_rl);
        choose_lv = (RecyclerView) left_rl.findViewById(R.id.left_lv);
        search_tv = (TextView) left_rl.findViewById(R.id.search_tv);
        setting_tv = (TextView) left_rl.findViewById(R.id.setting_tv);
        faq_tv = (TextView) left_rl.findViewById(R.id.faq_tv);
        help_tv = (TextView) left_rl.findViewById(R.id.help_tv);
        left_rl.findViewById(R.id.search_rl).setOnClickListener(this);
        left_rl.findViewById(R.id.setting_rl).setOnClickListener(this);
        left_rl.findViewById(R.id.faq_rl).setOnClickListener(this);
        left_rl.findViewById(R.id.help_rl).setOnClickListener(this);
        user_icon.setOnClickListener(this);
        user_info_rl.setOnClickListener(this);
        noback_rl.setOnClickListener(this);

        xiabiao_iv = (ImageView) findViewById(R.id.xiabiao_iv);
        main_title_rl = (RelativeLayout) findViewById(R.id.main_title_rl);
        main_title_tv = (TextView) findViewById(R.id.mian_title_tv);
        main_title_rl.setOnClickListener(this);
        SetStatusBarColorUntil.adddrawableStatusBarColor(MainActivity.this, drawerlayout, 1);
        // The action icon shows whether circleID + "showaction" is on; syncrefresh and onResume
        // repeat this check later.
        showaction = sp.getBoolean(circleID + "showaction", false);
        if (showaction) {
            title_action_menu.setIcon(R.drawable.title_action_show);
        } else {
            title_action_menu.setIcon(R.drawable.title_action);
        }

        drawerlayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
                // Switch the view only once the drawer has almost fully closed
                if (v <= 0.01 && !isclose && needchange) {
                    needchange = false;
                    // Before the switch, overview views are redirected. With shoppingwhich or
                    // taskwhich 2 the remembered list opens. Contacts with contactwhich other than
                    // 1 open group view 13, and the group resets to "all" if the saved group has
                    // no contacts left.
                    if (MyApplication.whichview == 3) {
                        if (sp.getInt("shoppingwhich", 0) == 2) {
                            chooselist(true);
                        }
                    } else if (MyApplication.whichview == 4) {
                        if (sp.getInt("taskwhich", 0) == 2) {
                            chooselist(false);
                        }
                    } else if (MyApplication.whichview == 6) {
                        if (sp.getInt("contactwhich", 0) != 1) {
                            MyApplication.whichview = 13;
                            String whichgroup = sp.getString("choosegroup", "all");
                            if (!whichgroup.equals("all") && db.getcontactbyid(circleID, whichgroup).size() == 0) {
                                sp.edit().putString("choosegroup", "all").commit();
                            }
                        }
                    }
                    setview(0);
                } else if (v <= 0.01 && !isclose && !needchange && !MyApplication.isIAB && jumpgold) {
                    jumpgold = false;
                    Intent intent = new Intent();
                    intent.putExtra("from", jumpfrom);
                    intent.setClass(MainActivity.this, CircleGold.class);
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onDrawerOpened(View view) {
                isclose = false;
            }

            @Override
            public void onDrawerClosed(View view) {
                isclose = true;
                needchange = false;
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
    }

    // Picks the last chosen shopping (11) or task (12) list when one still exists, else the overview (3 or 4)
    private void chooselist(boolean isshopping) {
        String key = isshopping ? "chooseshoppinglist" : "chooselist";
        String whichlist = sp.getString(key, "");
        ArrayList<TaskDao> tasksdata = db.gettasksbylocalpk(circleID, whichlist);
        // When the lookup by the remembered key returns nothing, the first list of that kind is
        // remembered instead, and with no lists at all the overview opens. For example, for tasks
        // with two lists left, the first one is stored and view 12 opens.
        if (tasksdata.size() == 0) {
            ArrayList<TaskDao> lists = isshopping ? db.getshoppinglists(circleID) : db.gettasklists(circleID);
            if (lists.size() == 0) {
                whichlist = "";
            } else {
                whichlist = lists.get(0).getTpLocalPK();
                sp.edit().putString(key, whichlist).commit();
            }
        }
        if (whichlist != null && !whichlist.equals("")) {
            MyApplication.whichview = isshopping ? 11 : 12;
        } else {
            MyApplication.whichview = isshopping ? 3 : 4;
        }
    }

    // The phone meaning of "defaultview", written by CalendarFragment (1 agenda, 4 month) and MonthFragment (3)
    private int calendarview() {
        // Any other value, including the default 4, maps to month view 2.
        switch (sp.getInt("defaultview", 4)) {
            case 1:
                return 8;
            case 3:
                return 9;
            default:
                return 2;
        }
    }

    private void initdata() {
        setbacktheme();
        // Gold-only views 6, 7 and 14 fall back to today for free users.
        if (!MyApplication.isIAB) {
            if (MyApplication.whichview == 6 || MyApplication.whichview == 7 || MyApplication.whichview == 14) {
                MyApplication.whichview = 1;
            }
        }
        MyApplication.oldposition = 6000;
        MyApplication.gc = new GregorianCalendar(timeZone);
        itemarray = getResources().getStringArray(R.array.mianitem);
        adapter = new MainAdapter(MainActivity.this, itemarray, MyApplication.whichview);
        adapter.setOnItemClickListener(new MainAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 8 opens export, or CircleGold with jumpfrom 5, straight away and leaves
                // the drawer and the view as they are.
                if (position == 8) {
                    Intent intent2 = new Intent();
                    if (MyApplication.isIAB) {
                        intent2.setClass(MainActivity.this, ExportSetActivity.class);
                    } else {
                        jumpfrom = 5;
                        intent2.putExtra("from", jumpfrom);
                        intent2.setClass(MainActivity.this, CircleGold.class);
                    }
                    startActivity(intent2);
                    return;
                }
                // Positions 5 to 7 are Gold items: a free user gets jumpgold and jumpfrom 2 to 4,
                // and the view stays.
                if (!MyApplication.isIAB && (position == 5 || position == 6 || position == 7)) {
                    jumpgold = true;
                    needchange = false;
                    jumpfrom = position - 3;
                } else if (position == 7) {
                    needchange = MyApplication.whichview != 14;
                    MyApplication.whichview = 14;
                } else if (position == 1) {
                    int nowview = MyApplication.whichview;
                    needchange = nowview != 2 && nowview != 8 && nowview != 9 && nowview != 10;
                    if (needchange) {
                        MyApplication.whichview = calendarview();
                    }
                } else {
                    // Any other position p opens view p + 1, so position 4 gives notes, view 5;
                    // needchange is false when that view is already shown.
                    needchange = MyApplication.whichview != position + 1;
                    MyApplication.whichview = position + 1;
                }
                // The adapter's highlight moves now, but the fragment changes only in
                // onDrawerSlide, after the drawer closes.
                if (needchange) {
                    adapter.setwhichview(MyApplication.whichview);
                    adapter.notifyDataSetChanged();
                }
                drawerlayout.closeDrawers();
            }
        });
        // The drawer list does not scroll on its own.
        LinearLayoutManager manager = new LinearLayoutManager(MainActivity.this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        choose_lv.setLayoutManager(manager);
        choose_lv.setAdapter(adapter);

        // A requested list jump is applied once and cleared, then the first view is shown.
        if (loadtask && (MyApplication.whichview == 3 || MyApplication.whichview == 4)) {
            chooselist(MyApplication.whichview == 3);
            adapter.setwhichview(MyApplication.whichview);
        }
        loadtask = false;
        setview(0);
    }

    private void showchristmasmenuitem(boolean show) {
        if (christmas_menu != null) {
            // Visible only when the caller passes true (the today view), SPHelper reports the
            // Christmas flag and the user is not Gold.
            christmas_menu.setVisible(show && spHelper != null && spHelper.isIschristmas() && !MyApplication.isIAB);
        }
    }

    // Shows just the given title menu items
    private void showtitlemenus(MenuItem... items) {
        // Every title item except the Christmas one, which showchristmasmenuitem handles, is
        // hidden first, so a call with no items leaves the bar empty.
        completed_menu.setVisible(false);
        uncompleted_menu.setVisible(false);
        delete_menu.setVisible(false);
        order_menu.setVisible(false);
        checkall_menu.setVisible(false);
        uncheckall_menu.setVisible(false);
        deleteall_menu.setVisible(false);
        export_menu.setVisible(false);
        title_import_menu.setVisible(false);
        title_contact_menu.setVisible(false);
        title_sync_menu.setVisible(false);
        title_action_menu.setVisible(false);
        title_coll_menu.setVisible(false);
        title_today_menu.setVisible(false);
        title_sort_menu.setVisible(false);
        title_tasksort_menu.setVisible(false);
        for (MenuItem item : items) {
            item.setVisible(true);
        }
    }

    /**
     * Message 1 commits whatever fragment mRunnable last stored in the field.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setfragment(fragment);
                    break;
                default:
                    break;
            }
        }
    };

    // Picks the fragment, title and menus for the current view, then shows it
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Free users can't stay on Gold views: 6, 7 and 14 become today, and the small month 9
            // becomes month view 2.
            if (!MyApplication.isIAB) {
                if (MyApplication.whichview == 6 || MyApplication.whichview == 7 || MyApplication.whichview == 14) {
                    MyApplication.whichview = 1;
                }
                if (MyApplication.whichview == 9) {
                    MyApplication.whichview = 2;
                }
            }
            hideAnimate();
            // Reset for every view: the title tap and its arrow are off and the drawer icon is
            // back; only the calendar and contact-group views turn the tap on again.
            main_title_rl.setEnabled(false);
            xiabiao_iv.setVisibility(View.GONE);
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.title_main_back));
            showchristmasmenuitem(MyApplication.whichview == 1);
            // View 10 hides the app bar and turns the screen to landscape; every other view
            // restores the bar and portrait.
            if (MyApplication.whichview == 10) {
                main_bar.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                main_bar.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            switch (MyApplication.whichview) {
                case 1:
                    fragment = new TodayFragment();
                    main_title_tv.setText(R.string.main_today);
                    showtitlemenus(title_sync_menu, title_action_menu);
                    break;
                case 2:
                case 8:
                    fragment = new CalendarFragment();
                    main_title_rl.setEnabled(true);
                    showtitlemenus(title_coll_menu, title_today_menu);
                    break;
                case 3:
                    fragment = TasksFragment.getInstance(true);
                    main_title_tv.setText(R.string.main_shopping);
                    showtitlemenus();
                    break;
                case 4:
                    fragment = TasksFragment.getInstance(false);
                    main_title_tv.setText(R.string.main_task);
                    showtitlemenus();
                    break;
                case 5:
                    fragment = new NotesFragment();
                    main_title_tv.setText(R.string.main_note);
                    showtitlemenus();
                    break;
                case 6:
                    fragment = new ContactFragment();
                    main_title_tv.setText(R.string.main_contacts);
                    showtitlemenus(title_contact_menu);
                    break;
                case 7:
                    fragment = new BirthdayFragment();
                    main_title_tv.setText(R.string.main_birthday);
                    showtitlemenus();
                    break;
                case 9:
                    fragment = new MonthFragment();
                    main_title_rl.setEnabled(true);
                    showtitlemenus(title_coll_menu, title_today_menu);
                    break;
                case 10:
                    fragment = new HengWeekFragment();
                    showtitlemenus();
                    break;
                case 11:
                    // The single-list views open the list key that chooselist remembered.
                    fragment = TasksListItemFragment.getInstance(sp.getString("chooseshoppinglist", ""), true);
                    toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
                    showtitlemenus(title_tasksort_menu);
                    break;
                case 12:
                    fragment = TasksListItemFragment.getInstance(sp.getString("chooselist", ""), false);
                    toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
                    showtitlemenus(title_tasksort_menu);
                    break;
                case 13:
                    fragment = ContactListItemFragment.getInstance(sp.getString("choosegroup", "all"));
                    main_title_rl.setEnabled(true);
                    toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
                    showtitlemenus(title_import_menu);
                    break;
                case 14:
                    fragment = AnniverFragment.getInstance();
                    main_title_tv.setText(R.string.main_anniversaries);
                    // AnniverFragment filters by type from this item
                    showtitlemenus(title_coll_menu);
                    break;
            }
            // The fragment is committed from a later handler message rather than inside this
            // runnable.
            mHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Queues mRunnable on the main handler after delaymill ms; 0 runs it on a later turn of the
     * loop.
     */
    public void setview(long delaymill) {
        mHandler.postDelayed(mRunnable, delaymill);
    }

    /**
     * Stops the sync item's spinning action view and removes it, so the plain icon shows again.
     */
    private void hideAnimate() {
        if (title_sync_menu != null) {
            final View actionView = title_sync_menu.getActionView();
            if (null != actionView) {
                actionView.clearAnimation();
                title_sync_menu.setActionView(null);
            }
        }
    }

    public void setfragment(Fragment fragment) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            // Allowing state loss keeps a switch that lands after the state was saved from
            // throwing; any other failure is ignored and the old fragment stays.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    @Override
    public void syncrefresh() {
        super.syncrefresh();
        // Acts only while the screen is active; otherwise flags it reads, such as needrefresh,
        // stay set for the next call.
        if (onactivity) {
            // the Today sync item turns until a sync is done
            hideAnimate();
            // after the sign-in's and each later sync, the reminders are armed from the data as it is now
            startService(new Intent(this, EventService.class));
            startService(new Intent(this, BirthdayService.class));
            startService(new Intent(this, AnniverService.class));
            showchristmasmenuitem(MyApplication.whichview == 1);
            // Re-applies the app language if the banner had not yet done so.
            if (languagechange) {
                LanguageUtil.changeAppLanguage(MainActivity.this);
                languagechange = false;
            }
            if (MyApplication.showrenew) {
                new RemindGoldDialog(MainActivity.this, 0).show();
                MyApplication.showrenew = false;
            }
            if (MyApplication.quitbuyusername != null && !MyApplication.quitbuyusername.equals("")) {
                new RemindGoldDialog(MainActivity.this, -1, MyApplication.quitbuyusername).show();
                MyApplication.quitbuyusername = null;
            }
            showaction = sp.getBoolean(circleID + "showaction", false);
            if (showaction) {
                title_action_menu.setIcon(R.drawable.title_action_show);
            } else {
                title_action_menu.setIcon(R.drawable.title_action);
            }
            if (MyApplication.isIAB && google_adview != null) {
                google_adview.setVisibility(View.GONE);
            }
            itemarray = getResources().getStringArray(R.array.mianitem);
            adapter.setdata(itemarray);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showuserinfo();
            // Lets the polling timer send its next request.
            syncok = true;
            // A finished download refreshes the fragment's data with false; a theme change
            // refreshes it with true.
            if (MyApplication.needrefresh) {
                if (activityInterface != null) {
                    activityInterface.fragmentrefresh(false);
                }
                MyApplication.needrefresh = false;
            }
            if (MyApplication.changetheme && activityInterface != null) {
                activityInterface.fragmentrefresh(true);
                MyApplication.changetheme = false;
            }
        }
    }

    // Drawer header: user name and icon, family name and photo
    private void showuserinfo() {
        // Reloaded so that name and icon changes made elsewhere show here.
        userDao = db.getuserbyuserID(userID);
        user_name.setText(userDao.getUserName());
        String usericon = userDao.getUserIcon();
        if (usericon != null && !usericon.equals("")) {
            user_icon.setImageBitmap(BitmapHelper.toRoundBitmap(usericon, false));
        } else {
            user_icon.setinfo(userDao, 1, false);
        }
        ArrayList<UserDao> userlist = db.getuserbycircleid(circleID);
        for (int i = 0; i < userlist.size(); i++) {
            if (userlist.get(i).isRegister()) {
                registeruser = userlist.get(i);
                break;
            }
        }
        // The family photo comes from the user if registered, otherwise from the registered
        // member; with neither, the plain header shows.
        String imgstr = null;
        if (userDao.isRegister()) {
            imgstr = userDao.getCircleImg();
        } else if (registeruser != null) {
            imgstr = registeruser.getCircleImg();
        }
        if (imgstr != null) {
            Bitmap bitmap = BitmapHelper.stringtobitmap(imgstr);
            user_info_rl.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            noback_rl.setVisibility(View.GONE);
            user_info_rl.setVisibility(View.VISIBLE);
        } else {
            noback_rl.setVisibility(View.VISIBLE);
            user_info_rl.setVisibility(View.GONE);
        }
        if (registeruser != null) {
            circlename_tv.setText(registeruser.getCircleName());
        }
    }

    public class DownloadOkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is consumed by syncrefresh. When no loading dialog was ever created here it
            // runs at once; otherwise the sync callback handles it.
            MyApplication.needrefresh = true;
            if (progressDialog == null) {
                syncrefresh();
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ActivityInterface) {
            activityInterface = (ActivityInterface) fragment;
        }
    }

    @Override
    protected void onDestroy() {
        // Marked inactive first, so a late syncrefresh does nothing.
        onactivity = false;
        super.onDestroy();
        unregisterReceiver(downloadOkReceiver);
        if (MyApplication.allkeys != null) {
            MyApplication.allkeys.clear();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled fully here, in this order: close the drawer; step the sub-views
        // up (list items to their fragment, group 13 to contacts 6, landscape week 10 to month 2);
        // then either finish or start a fresh StartActivity task.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (drawerlayout.isDrawerOpen(Gravity.LEFT)) {
                drawerlayout.closeDrawers();
            } else if (MyApplication.whichview == 11 || MyApplication.whichview == 12) {
                ((TasksListItemFragment) fragment).onkeydown(fromactivity);
            } else if (MyApplication.whichview == 13) {
                MyApplication.whichview = 6;
                setview(0);
            } else if (MyApplication.whichview == 10) {
                MyApplication.whichview = 2;
                adapter.setwhichview(MyApplication.whichview);
                setview(0);
            } else if (fromactivity) {
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("fromwhich", 1);
                intent.setClass(MainActivity.this, StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            // super is never called, so the platform's default back action does not run.
            return false;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 100 and up belong to PhotoHelper and are passed on only on success.
        if (requestCode >= 100) {
            if (resultCode == Activity.RESULT_OK && photoHelper != null) {
                photoHelper.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }
        if (MyApplication.isIAB) {
            if (google_adview != null) {
                google_adview.setVisibility(View.GONE);
            }
            showchristmasmenuitem(false);
        }
        // CircleGold answers which Gold view was asked for once it is bought
        if (resultCode >= 11 && resultCode <= 14) {
            // resultCode minus 11 indexes the array: 11 gives contacts (6), 12 birthdays (7), 13
            // anniversaries (14) and 14 the small month (9).
            int[] views = {6, 7, 14, 9};
            MyApplication.whichview = views[resultCode - 11];
            adapter.setwhichview(MyApplication.whichview);
            adapter.notifyDataSetChanged();
            setview(0);
        } else if (fragment != null) {
            // All other results go to the current fragment.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.faq_rl:
                startActivity(new Intent(MainActivity.this, FaqActivity.class));
                break;
            case R.id.search_rl:
                startActivity(new Intent(MainActivity.this, NewSearchActivity.class));
                break;
            case R.id.setting_rl:
            case R.id.user_ig:
                // Settings and the user icon need a network connection.
                if (DateFormateHelper.isNetworkConnected(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, SettingActivity.class));
                } else {
                    Toast.makeText(MainActivity.this, R.string.needinternet, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.help_rl:
                fillinfo();
                // The help mail goes only to apps whose package or activity name contains one of
                // the listed words. The first match becomes the chooser's main intent and the rest
                // are added as initial intents.
                Intent intent4 = new Intent(Intent.ACTION_SEND);
                intent4.setType("text/plain");
                String[] emails = {"feedback@mail.example"};
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent4, 0);
                for (ResolveInfo resolveInfo : resInfo) {
                    if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                            resolveInfo.activityInfo.name.toLowerCase().contains("mail") || resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox")
                            || resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")
                            || resolveInfo.activityInfo.name.toLowerCase().contains("blue")) {
                        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShareIntent.setType("text/plain");
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "FamCal Feedback");
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, info);
                        targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
                        targetedShareIntents.add(targetedShareIntent);
                    }
                }
                if (targetedShareIntents.size() > 0) {
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.user_email));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivityForResult(chooserIntent, 3);
                } else {
                    Toast.makeText(MainActivity.this, "Can't find mail application", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.main_title_rl:
                // The title popup switches among calendar views, and free users get a smaller
                // menu. Their small-month item opens CircleGold with jumpfrom 1, whose result 14
                // returns to view 9.
                if (MyApplication.whichview == 2 || MyApplication.whichview == 8 || MyApplication.whichview == 9) {
                    if (MyApplication.gc == null) {
                        MyApplication.gc = new GregorianCalendar(timeZone);
                    }
                    PopupMenu popupMenu = new PopupMenu(MainActivity.this, main_title_rl);
                    if (MyApplication.isIAB) {
                        popupMenu.inflate(R.menu.maintitlemenu);
                    } else {
                        popupMenu.inflate(R.menu.maintitlemenufree);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            int newview = MyApplication.whichview;
                            switch (menuItem.getItemId()) {
                                case R.id.month_iv:
                                    newview = 2;
                                    break;
                                case R.id.adgent_iv:
                                    newview = 8;
                                    break;
                                case R.id.week_iv:
                                    newview = 10;
                                    break;
                                case R.id.minmonth_iv:
                                    if (MyApplication.isIAB) {
                                        newview = 9;
                                    } else {
                                        Intent intent6 = new Intent();
                                        intent6.setClass(MainActivity.this, CircleGold.class);
                                        jumpfrom = 1;
                                        intent6.putExtra("from", jumpfrom);
                                        startActivityForResult(intent6, 1);
                                    }
                                    break;
                            }
                            // Only a real change rebuilds the fragment.
                            if (newview != MyApplication.whichview) {
                                MyApplication.whichview = newview;
                                adapter.setwhichview(newview);
                                setview(0);
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                } else if (MyApplication.whichview == 13) {
                    ((ContactListItemFragment) fragment).sorttitle();
                }
                break;
            case R.id.user_info_rl:
            case R.id.defaultback:
                // Once granted, request 1 leads to PhotoHelper choosing the family photo, which
                // comes back through setphoto.
                PermissionUtils.requestPermission(MainActivity.this, 1, mPermissionGrant);
                break;
            default:
                break;
        }
    }

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // Code 1 starts the photo choice and 3 refreshes the view; other codes, such as 0 from
            // onCreate, do nothing here.
            switch (requestCode) {
                case 1:
                    photoHelper.choosephoto(false, 1);
                    break;
                case 3:
                    activityrefresh();
                    break;
            }
        }
    };

    @Override
    public void setphoto(Bitmap photobitmap) {
        noback_rl.setVisibility(View.GONE);
        user_info_rl.setVisibility(View.VISIBLE);
        user_info_rl.setBackgroundDrawable(new BitmapDrawable(getResources(), photobitmap));
        // The photo is stored as a string in the registered member's circleImg column, where
        // showuserinfo reads it. With no registered member it shows only until the next
        // showuserinfo.
        if (registeruser != null) {
            registeruser.setCircleImg(BitmapHelper.bitmaptostring(photobitmap, true));
            db.updateusercoloum("circleImg", registeruser);
        }
    }

    @Override
    public void deletephoto() {

    }

    private static final String DEFAULT_PREF_GROUP = "app_rater";
    private static final String DEFAULT_PREFERENCE_LAUNCH_COUNT = "launch_count";
    private static final String DEFAULT_PREFERENCE_FIRST_LAUNCH = "first_launch_time";
    private static final String DEFAULT_PREFERENCE_DONT_SHOW = "flag_dont_show";
    private static final int DEFAULT_LAUNCHES_BEFORE_PROMPT = 5;
    private static final int DEFAULT_DAYS_BEFORE_PROMPT = 3;

    public void showRateMe(final Context context) {
        // The country is remembered in localcountry only for the listed codes, and this happens
        // even when the prompt is turned off.
        String country = Locale.getDefault().getCountry();
        if (country.equals("DE") || country.equals("ES") || country.equals("FI")
                || country.equals("FR") || country.equals("IT") || country.equals("JA")
                || country.equals("PT") || country.equals("CN")) {
            MyApplication.localcountry = country;
        }
        final SharedPreferences ratingSettings = context.getSharedPreferences(DEFAULT_PREF_GROUP, 0);
        SharedPreferences.Editor editor = ratingSettings.edit();
        // Once the don't-show flag is set, launches are no longer counted.
        if (ratingSettings.getBoolean(DEFAULT_PREFERENCE_DONT_SHOW, false)) {
            return;
        }
        long launch_count = ratingSettings.getLong(DEFAULT_PREFERENCE_LAUNCH_COUNT, 0) + 1;
        editor.putLong(DEFAULT_PREFERENCE_LAUNCH_COUNT, launch_count);
        long date_firstLaunch = ratingSettings.getLong(DEFAULT_PREFERENCE_FIRST_LAUNCH, 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(DEFAULT_PREFERENCE_FIRST_LAUNCH, date_firstLaunch);
        }
        editor.commit();
        // The prompt needs 5 or more counted launches and 3 days since the first, which is 3 × 24
        // × 60 × 60 × 1000 = 259,200,000 ms. For example, the fifth onCreate two days in shows
        // nothing.
        if (launch_count >= DEFAULT_LAUNCHES_BEFORE_PROMPT
                && System.currentTimeMillis() >= date_firstLaunch + (DEFAULT_DAYS_BEFORE_PROMPT * 24 * 60 * 60 * 1000l)) {
            String checkcountry = MyApplication.localcountry != null ? MyApplication.localcountry : country;
            // Users in countries contained in MyApplication.country never see the dialog.
            if (!MyApplication.country.contains(checkcountry)) {
                RateDialog dialog = new RateDialog();
                dialog.show(((Activity) context).getFragmentManager(), "");
            }
        }
    }

    private void insertdefaultshoppinglist(String circleID) {
        TaskDao shoppingDao = new TaskDao();
        shoppingDao.setDelete(false);
        shoppingDao.setLastUpdateTime(0);
        shoppingDao.setTpIsList(true);
        shoppingDao.setIsshowlist(1);
        shoppingDao.setTpCircleID(circleID);
        shoppingDao.setTpStatus(10);
        shoppingDao.setTpTitle("Shopping List");
        shoppingDao.setWhoEdit("Android");
        shoppingDao.setTpRecordDate(System.currentTimeMillis());
        // This is the same fixed key that initthreaddata checks for, which keeps this to one
        // default list per family.
        shoppingDao.setTpLocalPK("BB6AE91B-9B8D-4AA3-A916-D9B5E69A4E3C");
        shoppingDao.setTpShowCompleted(true);
        shoppingDao.setTpListSortNumber(0);
        shoppingDao.setSyncstatus(3);
        // The list is shared with the current user's email when the user record is loaded.
        if (userDao != null) {
            shoppingDao.setTpShareEmails(userDao.getUserEmail());
        }
        db.insertshoppinglist(shoppingDao);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] per, int[] grantResult) {
        if (per != null && per.length != 0) {
            // A contacts result in views 6 or 13 belongs to the contact fragment; everything else
            // goes through PermissionUtils to mPermissionGrant.
            if (per[0].equals(android.Manifest.permission.READ_CONTACTS)
                    && (MyApplication.whichview == 6 || MyApplication.whichview == 13)) {
                fragment.onRequestPermissionsResult(requestCode, per, grantResult);
            } else {
                PermissionUtils.requestPermissionsResult(MainActivity.this, requestCode, per, grantResult, mPermissionGrant);
            }
        }
    }

    @Override
    public void activityrefresh() {
        // Overview views may jump into the remembered list before the view is rebuilt and the
        // drawer highlight updated.
        if (MyApplication.whichview == 3 || MyApplication.whichview == 4) {
            chooselist(MyApplication.whichview == 3);
        }
        setview(0);
        if (adapter != null) {
            adapter.setwhichview(MyApplication.whichview);
            adapter.notifyDataSetChanged();
        }
    }

    private void showadmob() {
        // Only free users load a banner. The language is re-applied when the ad loads or fails,
        // and languagechange marks that as pending until then.
        if (!MyApplication.isIAB) {
            AdParam adParam = new AdParam.Builder().build();
            google_adview.loadAd(adParam);
            languagechange = true;
            google_adview.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    LanguageUtil.changeAppLanguage(MainActivity.this);
                    languagechange = false;
                }

                @Override
                public void onAdFailed(int errorCode) {
                    super.onAdFailed(errorCode);
                    LanguageUtil.changeAppLanguage(MainActivity.this);
                    languagechange = false;
                }
            });
        }
    }

    public void get24timehour() {
        int hourformat = userDao.getHourformat();
        // -1 means no choice yet, so the system 12/24 setting decides and is saved. Any value
        // other than "24" means 12-hour, while "24" or no setting means 24-hour; for example, "12"
        // gives systemhour 1, syshour false and hourformat 0.
        if (hourformat == -1) {
            String hourStyle = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
            if (hourStyle != null && !hourStyle.equals("24")) {
                MyApplication.systemhour = 1;
                MyApplication.syshour = false;
                hourformat = 0;
            } else {
                MyApplication.systemhour = 2;
                MyApplication.syshour = true;
                hourformat = 1;
            }
            userDao.setHourformat(hourformat);
            db.updateuserhourformat(userDao);
        } else {
            // A stored 1 is 24-hour and any other value 12-hour; the choice is mirrored into
            // SPHelper.
            if (hourformat == 1) {
                MyApplication.systemhour = 2;
                MyApplication.syshour = true;
            } else {
                MyApplication.systemhour = 1;
                MyApplication.syshour = false;
            }
            spHelper.setHourformat(hourformat);
        }
    }

    public void fillinfo() {
        info = "";
        info = info + "Model : " + android.os.Build.MODEL + "\n";
        info = info + "Release : " + android.os.Build.VERSION.RELEASE + "\n";
        info = info + "App : " + getVersion() + "\n";
    }

    public String getVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.isIAB && google_adview != null) {
            google_adview.setVisibility(View.GONE);
        }
        // Only userID is reread from preferences; circleID keeps its onCreate value.
        userID = sp.getString("userID", "");
        showaction = sp.getBoolean(circleID + "showaction", false);
        if (showaction) {
            title_action_menu.setIcon(R.drawable.title_action_show);
        } else {
            title_action_menu.setIcon(R.drawable.title_action);
        }
        onactivity = true;
        // Resuming lets the timer send a request even if one from before the pause never answered.
        syncok = true;
        if (MyApplication.changetheme && activityInterface != null) {
            setbacktheme();
            activityInterface.fragmentrefresh(true);
            MyApplication.changetheme = false;
        }
        showuserinfo();
        setfontsize();
        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        // The today item shows the day of month in the chosen time zone, e.g. 7 on the 7th.
        title_today_menu.setIcon(new TodayDrawable(this, calendar.get(Calendar.DATE) + ""));
        get24timehour();
        // Checks the user on the server every 15 seconds while the screen is active
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread. It needs a registered member for the password and
                // sends FIND_USER with the current user's email.
                if (syncok && registeruser != null) {
                    syncok = false;
                    mdbManagerTask.setemailandpassword(userDao.getUserEmail(),
                            registeruser.getUserPwd(), null);
                    mdbManagerTask.setformfirst(false);
                    mdbManagerTask.setinterface(MainActivity.this);
                    mdbManagerTask.execute(DbManagerType.FIND_USER);
                }
            }
        };
        // A daemon timer starting at once and repeating every 15,000 ms; one is made only when
        // none exists.
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(timerTask, 0, 15000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause caused by a permission dialog keeps the polling and just consumes the flag; any
        // other pause cancels the running task, the timer and its task.
        if (!MyApplication.requestpermission) {
            onactivity = false;
            mdbManagerTask.cancel();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } else {
            MyApplication.requestpermission = false;
        }
    }

    private void setfontsize() {
        // Sizes are in sp: 16 for large text (DisplayTextSize 2), otherwise 14.
        int size = MyApplication.DisplayTextSize == 2 ? 16 : 14;
        search_tv.setTextSize(size);
        setting_tv.setTextSize(size);
        faq_tv.setTextSize(size);
        help_tv.setTextSize(size);
        if (adapter != null) {
            adapter.setfontsize();
        }
    }

    private void setbacktheme() {
        int whitecolor;
        // The dark theme uses the dark-theme text colour and backgrounds for the drawer; otherwise
        // the drawer has dark text on white.
        if (MyApplication.backtheme) {
            whitecolor = getResources().getColor(R.color.blackthemetextcolor);
            left_rl.setBackgroundColor(getResources().getColor(R.color.blacktheme));
            noback_rl.setBackgroundColor(getResources().getColor(R.color.defaultphotobackblack));
        } else {
            whitecolor = getResources().getColor(R.color.circle_black);
            left_rl.setBackgroundColor(getResources().getColor(R.color.white));
            noback_rl.setBackgroundColor(getResources().getColor(R.color.defaultphotoback));
        }
        search_tv.setTextColor(whitecolor);
        setting_tv.setTextColor(whitecolor);
        faq_tv.setTextColor(whitecolor);
        help_tv.setTextColor(whitecolor);
        circlename_tv.setTextColor(whitecolor);
        user_name.setTextColor(whitecolor);
    }
}
