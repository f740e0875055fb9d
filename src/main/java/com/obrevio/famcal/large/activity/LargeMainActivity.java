/*
 * Main screen for the large-screen layout. It hosts one content fragment, chosen by the global
 * code MyApplication.whichview, inside either a portrait layout with a toolbar and drawer or a
 * landscape layout with a side panel. onCreate sets themes, loads the user and circle from
 * preferences and the local database, and works out whichview from intent extras. It then builds
 * the views, and setview posts mRunnable, which sets the menus, picks a fragment and sends handler
 * message 1 to swap it into content_frame. Drawer clicks, side-list clicks, activity results, the
 * back key and rotation all change whichview and go through this same path. syncrefresh runs after
 * each download broadcast or server check (a 15-second timer started in onResume and stopped in
 * onPause) and refreshes the header, menus and fragments.
 */
package com.obrevio.famcal.large.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.famcal.activity.ActionActivity;
import com.obrevio.famcal.activity.BaseActivity;
import com.obrevio.famcal.activity.ChristmasActivity;
import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.ExportSetActivity;
import com.obrevio.famcal.activity.FaqActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.NewSearchActivity;
import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.activity.Welcoming;
import com.obrevio.famcal.adapter.LargeMainAdapter;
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
import com.obrevio.famcal.fragment.ContactFragment;
import com.obrevio.famcal.fragment.ContactListItemFragment;
import com.obrevio.famcal.fragment.TasksFragment;
import com.obrevio.famcal.fragment.TasksListItemFragment;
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
import com.obrevio.famcal.large.fragment.LargeCalendarAllFragment;
import com.obrevio.famcal.large.fragment.LargeContactsFragment;
import com.obrevio.famcal.large.fragment.LargeMemoFragment;
import com.obrevio.famcal.large.fragment.LargeTaskFragment;
import com.obrevio.famcal.large.fragment.LargeTodayFragment;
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
 * The activity is its own click listener for the drawer and side-panel rows. Through ChoosePhoto
 * it receives the bitmap that PhotoHelper returns for the circle header image. The
 * FragmentInterface callbacks syncrefresh and activityrefresh let fragments and the sync task ask
 * it to redraw.
 */
public class LargeMainActivity extends BaseActivity implements View.OnClickListener, FragmentInterface, AdapterView.OnItemClickListener,
        ChoosePhoto {
    /**
     * Read from the "userID" key of the package's default preferences and read again in onResume.
     * An empty string means nobody is signed in.
     */
    private String userID;
    /**
     * The circle whose data the screen shows. It is also the prefix of several per-circle
     * preference keys such as "showaction", "alldata" and "firsttime".
     */
    private String circleID;
    /**
     * Current user, loaded by userID in onCreate, onResume and syncrefresh. It supplies the stored
     * view, the hour format, the colour index and the email used for sync.
     */
    private UserDao userDao;
    /**
     * The first member of the circle for whom isRegister is true. It supplies the circle name, the
     * circle image fallback and the password used by the periodic FIND_USER check. It stays null
     * when no member is registered, and the timer then never runs.
     */
    private UserDao registeruser;
    /**
     * Local database helper for the circle. All user, task, list and contact reads and writes in
     * this screen go through it.
     */
    private CircleDBHelper db;
    /**
     * The "<package>_preferences" file holding the sign-in ids, the chosen list keys
     * ("chooseshoppinglist", "chooselist", "choosegroup") and the view choices ("shoppingwhich",
     * "taskwhich", "contactwhich", "defaultview").
     */
    private SharedPreferences sp;
    private SPHelper spHelper;
    /**
     * Time zone from SPHelper. Every GregorianCalendar built here uses it, so the day change check
     * and the today icon follow the app setting, not the device zone.
     */
    private TimeZone timeZone;
    /**
     * Labels from R.array.mianitem shared by both navigation adapters. syncrefresh loads them
     * again so a language change shows up in both lists.
     */
    private String[] itemarray;
    /**
     * The most recently attached fragment that implements ActivityInterface. syncrefresh and
     * onResume call fragmentrefresh on it after new data arrives or the theme changes.
     */
    private ActivityInterface activityInterface;
    private TextView title_tv;
    /**
     * Mirrors the per-circle preference circleID+"showaction" and picks which action icon both
     * toolbars show.
     */
    private boolean showaction ;
    private TextView main_title_tv;
    private ImageView xiabiao_iv;
    /**
     * Fragment most recently built by mRunnable or one of the set*fragment helpers. Handler
     * message 1 and onActivityResult commit it. The back key, the navigation icon and the title
     * tap cast it by view code.
     */
    private Fragment fragment;
    /**
     * Portrait toolbar inflated with mainactivitymenu. Its items are cached by getmenuitem.
     */
    private Toolbar toolbar;
    private RelativeLayout setting_rl;
    private RelativeLayout faq_rl;
    private RelativeLayout help_rl;
    private RelativeLayout tellfriend_rl;
    private RelativeLayout search_rl;
    private TextView search_tv;
    private TextView setting_tv;
    private TextView faq_tv;
    private TextView tell_tv;
    private TextView help_tv;
    /**
     * Drawer panel. The "left_" fields are looked up inside it, while the unprefixed fields with
     * the same ids are looked up from the activity root.
     */
    private RelativeLayout left_rl;
    private RelativeLayout left_search_rl;
    private RelativeLayout left_setting_rl;
    private RelativeLayout left_help_rl;
    private RelativeLayout left_faqs_rl;
    private RelativeLayout left_tellfriend_rl;
    private DrawerLayout drawerlayout;
    /**
     * Device text built by fillinfo and used as the body of the feedback mail.
     */
    private String info;
    private MyUserIcon user_icon;
    private TextView circlename_tv;
    private TextView user_name;
    private TextView left_user_name;
    private TextView left_circlename_tv;
    private RelativeLayout left_noback_rl;
    private RelativeLayout noback_rl;
    private RelativeLayout left_user_info_rl;
    private RelativeLayout user_info_rl;
    /**
     * Landscape side list bound to ladapter. Its rows switch the view at once.
     */
    private RecyclerView choose_lv;
    /**
     * Drawer list bound to adapter. Its rows change the view only after the drawer has closed.
     */
    private RecyclerView left_choose_lv;
    /**
     * Side-panel adapter. setwhichview plus notifyDataSetChanged moves its highlight to the
     * current view code.
     */
    private LargeMainAdapter ladapter;
    /**
     * Drawer adapter. Its highlight is kept in step with whichview in the same way as ladapter.
     */
    private MainAdapter adapter;
    /**
     * Portrait title area. It is enabled only in calendar views, where a tap opens the
     * month/agenda/week popup.
     */
    private RelativeLayout main_title_rl;

    private MyUserIcon left_user_icon;
    /**
     * Landscape toolbar inflated with largemainlandmenu. Its items are cached under the right_
     * fields, some of them through ids shared with the portrait menu.
     */
    private Toolbar toolbarheng;
    /**
     * Same instance as the inherited dbManagerTask. It runs the first full download and the
     * periodic FIND_USER check, and onPause cancels it.
     */
    private DbManagerTask mdbManagerTask;
    /**
     * Blocking dialog shown only during the first full download after sign-in, and dismissed in
     * syncrefresh. DownloadOkReceiver calls syncrefresh directly only while this is null.
     */
    private ProgressDialog progressDialog;
    /**
     * Volatile because the timer thread reads and clears it while the UI thread sets it. It lets
     * only one FIND_USER request be in flight: the timer task sets it false before executing, and
     * syncrefresh or onResume sets it true again.
     */
    private volatile boolean syncok;
    private MenuItem completed_menu;//右上角的完成
    private MenuItem uncompleted_menu;//右上角的未完成
    private MenuItem delete_menu;//右上角的删除
    private MenuItem export_menu;//右上角的分享
    private MenuItem order_menu;//右上角的排序
    private MenuItem checkall_menu;//右上角的全选
    private MenuItem uncheckall_menu;//右上角的全不选
    private MenuItem deleteall_menu;
    private MenuItem christmas_menu;
    private MenuItem title_sync_menu;
    private MenuItem title_action_menu;
    private MenuItem title_contact_menu;
    private MenuItem title_import_menu;
    /**
     * True when the activity was entered straight from sign-in, defaulting to true when the extra
     * is absent. It is cleared once the first download starts or a whichmainview request takes
     * over.
     */
    private boolean fromfirstcoming;
    /**
     * Value sent as the "from" extra to CircleGold. Drawer rows 5, 6 and 7 give position-3 (2, 3,
     * 4), the export row gives 5 and the month popup item gives 1.
     */
    private int jumpfrom;
    /**
     * True between onResume and onPause or onDestroy. syncrefresh does nothing while it is false,
     * so background results never touch a paused screen.
     */
    private boolean onactivity;
    private MenuItem title_today_menu;
    private MenuItem title_coll_menu;

    /**
     * Set by a drawer row click that picks a different view. onDrawerSlide consumes it when the
     * drawer is almost closed, so the fragment swap does not run during the close animation.
     */
    private boolean needchange = false;
    /**
     * Landscape flag. Every view-building method uses it to choose between the toolbarheng/right_
     * menu set with Large* fragments and the portrait toolbar set.
     */
    private boolean island;
    private NestedScrollView scrollView;
    private RelativeLayout right_rl;
    /**
     * Portrait-only bar, hidden whenever the landscape side panel is shown.
     */
    private RelativeLayout right_bar_rl;
    private AppBarLayout main_rightbar_rl;
    private AppBarLayout mian_leftbar_rl;
    private LinearLayout main_left_lin;
    private LinearLayout main_right_lin;
    private TextView line_tv;
    private MenuItem right_checkall_menu;
    private MenuItem right_uncheckall_menu;
    private MenuItem right_deleteall_menu;
    private MenuItem right_action_menu;
    private MenuItem right_order_menu;
    private MenuItem right_import_menu;
    private MenuItem right_tasksort_menu;
    private MenuItem right_export_menu;
    private MenuItem right_christmas_menu;
    /**
     * Drawer closed flag maintained by the drawer listener. onDrawerSlide acts only while it is
     * false, that is, during a close that started from an open drawer.
     */
    private boolean isclose;
    /**
     * Banner ad view. It loads only for users without a purchase and is hidden whenever isIAB is
     * true in onResume, syncrefresh or onActivityResult.
     */
    private BannerView google_adview;
    /**
     * Registered in onCreate for the "downloadokrefresh" action and unregistered in onDestroy.
     */
    private DownloadOkReceiver downloadOkReceiver;
    private TextView right_search_tv;
    private TextView right_setting_tv;
    private TextView right_faq_tv;
    private TextView right_tell_tv;
    private TextView right_help_tv;
    /**
     * Handles picking a circle header photo. Request codes of 100 and above in onActivityResult
     * are routed to it.
     */
    private PhotoHelper photoHelper;
    /**
     * Set when an ad load starts and cleared once LanguageUtil has applied the app language again,
     * either from the ad callbacks or from syncrefresh.
     */
    private boolean languagechange = false;
    /**
     * Asks initdata to open the stored shopping or task list directly (views 11 and 12) instead of
     * the overview. It is consumed once.
     */
    private boolean loadtask;
    private MenuItem title_sort_menu;
    private MenuItem title_tasksort_menu;
    private MenuItem right_sort_menu;
    /**
     * Set by a drawer click on a paid row while the user has no purchase. onDrawerSlide then opens
     * CircleGold once the drawer has closed.
     */
    private boolean jumpgold;

    /**
     * Order matters here: themes must be set before setContentView so the layout inflates with
     * them, and whichview must be final before initviews and initdata build the first screen.
     */
    @SuppressLint({"SourceLockedOrientationActivity", "RestrictedApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reset so that onPause treats the next pause as a real pause and stops sync, not as a
        // permission dialog.
        MyApplication.requestpermission = false;
        if (DateFormateHelper.isTablet(LargeMainActivity.this)) {
            MyApplication.ispad = true;
        } else {
            MyApplication.ispad = false;
        }
        // The text-size theme is applied first and the colour theme second, so colour attributes
        // override it. Both read the MyApplication globals as they stand. spHelper refreshes those
        // globals only after setContentView, for later reads.
        if (MyApplication.DisplayTextSize == 2) {
            setTheme(R.style.FamCalLargeTextTheme);
        } else {
            setTheme(R.style.FamCalNormalTextTheme);
        }
        if (MyApplication.backtheme) {
            // whichtheme 0 to 3 selects blue, orange, green or purple. Any other value leaves only
            // the text-size theme in place.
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
        // An orientation that is neither landscape nor portrait leaves island at its default
        // false, which gives the portrait layout.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            island = true;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            island = false;
        }
        setContentView(R.layout.newmainactivity);
        spHelper = SPHelper.getInstance(this);
        timeZone = spHelper.getTimeZone();
        MyApplication.backtheme = spHelper.isDarkTheme();
        MyApplication.DisplayTextSize = spHelper.getfontsize();
        // Download-finished broadcasts mark data as stale and trigger syncrefresh through
        // DownloadOkReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("downloadokrefresh");
        downloadOkReceiver = new DownloadOkReceiver();
        registerReceiver(downloadOkReceiver, intentFilter);
        db = new CircleDBHelper(this);
        mdbManagerTask = dbManagerTask;
        // Provisional value. The stored user view and the intent extras below overwrite it.
        MyApplication.whichview = 1;
        sp = getSharedPreferences(getPackageName() + "_preferences", 0);

        // Empty defaults when no sign-in has been stored. getuserbyuserID is then asked for an
        // empty id.
        userID = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        userDao = db.getuserbyuserID(userID);
        // The purchase state comes from the first registered member only: isgold == 1 gives isIAB
        // true. GoldHelper is started for that member to fetch purchase data. With no registered
        // member, isIAB keeps whatever value it already had.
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
        // A pro build counts as purchased whatever the member's gold flag says.
        if (MyApplication.ispro) {
            MyApplication.isIAB = true;
        }
        // Date checks, widget broadcasts, database writes and the circle consistency check run off
        // the main thread so startup is not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initthreaddata();
            }
        }).start();
        photoHelper = new PhotoHelper(LargeMainActivity.this, this);
        // The user record stores the view 0-based, while whichview codes start at 1: a stored 0
        // opens view 1 (today) and a stored 7 opens view 8 (agenda).
        MyApplication.whichview = userDao.getWhichview() + 1;
        // The extras below override the stored view in order, so a later matching check wins.
        // "fromwhich" 0 forces the today view.
        int fromid = getIntent().getIntExtra("fromwhich", -1);
        if (fromid == 0) {
            MyApplication.whichview = 1;
        }
        // Opened from an expiry notice: show the today view with renewal dialog type 3 for
        // birthdays or type 4 otherwise.
        Boolean fromexpreid = getIntent().getBooleanExtra("fromexpreid", false);
        if (fromexpreid) {
            MyApplication.whichview = 1;
            Boolean frombirthday = getIntent().getBooleanExtra("frombirthday", false);
            if (frombirthday) {
                RemindGoldDialog dialog = new RemindGoldDialog(LargeMainActivity.this, 3);
                dialog.show();
            } else {
                RemindGoldDialog dialog = new RemindGoldDialog(LargeMainActivity.this, 4);
                dialog.show();
            }
        }

        Boolean fromtodaywidget = getIntent().getBooleanExtra("fromtodaywidget", false);
        if (fromtodaywidget) {
            MyApplication.whichview = 1;
            MyApplication.fromtodaywidget = true;
        }
        Boolean fromnotification = getIntent().getBooleanExtra("fromnotification", false);
        if (fromnotification) {
            MyApplication.whichview = 1;
        }

        // Month widget tap: open calendar view 2 at the tapped start time, or at the current time
        // when no start time was sent (0).
        Boolean frommonthwidget = getIntent().getBooleanExtra("frommonthwidget", false);
        if (frommonthwidget) {
            MyApplication.whichview = 2;

            Long starttime = getIntent().getLongExtra("starttime", 0);
            if (starttime == 0) {
                MyApplication.notifitime = System.currentTimeMillis();
            } else {
                MyApplication.notifitime = starttime;
            }
        }

        if (getIntent().getIntExtra("whichview", -1) == 7) {
            MyApplication.whichview = 7;
        }

        if (getIntent().getIntExtra("whichview", -1) == 14) {
            MyApplication.whichview = 14;
        }

        // For shopping (3) and tasks (4), loadtask defaults to true when the extra is missing, so
        // initdata opens the stored list.
        if (getIntent().getIntExtra("whichview", -1) == 3) {
            MyApplication.whichview = 3;
            if (getIntent().getBooleanExtra("loadtask", true)) {
                loadtask = true;
            }
        }
        if (getIntent().getIntExtra("whichview", -1) == 4) {
            MyApplication.whichview = 4;
            if (getIntent().getBooleanExtra("loadtask", true)) {
                loadtask = true;
            }
        }
        // Keeps agenda view 8 when the stored view already gave 8, so a calendar request does not
        // override the user's calendar mode.
        if (getIntent().getIntExtra("whichview", -1) == 2) {
            if (MyApplication.whichview == 8) {
                MyApplication.whichview = 8;
            } else {
                MyApplication.whichview = 2;
            }
            Long starttime = getIntent().getLongExtra("starttime", 0);
            if (starttime == 0) {
                MyApplication.notifitime = System.currentTimeMillis();
            } else {
                MyApplication.notifitime = starttime;
            }
        }

        if (getIntent().getIntExtra("whichview", -1) == 11) {
            MyApplication.whichview = 11;
        } else if (getIntent().getIntExtra("whichview", -1) == 12) {
            MyApplication.whichview = 12;
        }

        fromfirstcoming = getIntent().getBooleanExtra("fromfirstcoming", true);
        // A pending whichmainview request overrides everything set above. It also clears the list
        // loading, the widget time and the first-entry flag, then zeroes itself so it applies only
        // once.
        if (MyApplication.whichmainview != 0) {
            MyApplication.whichview = MyApplication.whichmainview;
            MyApplication.whichmainview = 0;
            loadtask = false;
            MyApplication.notifitime = 0;
            MyApplication.fromtodaywidget = false;
            fromfirstcoming = false;
        }

        new SetColorUtils().settodayiconcolorfilter(LargeMainActivity.this);
        initviews();
        // Landscape shows the side list and right toolbar and hides the portrait bar. Portrait
        // does the reverse.
        if (island) {
            main_left_lin.setVisibility(View.VISIBLE);
            main_rightbar_rl.setVisibility(View.VISIBLE);
            right_bar_rl.setVisibility(View.GONE);
        } else {
            main_left_lin.setVisibility(View.GONE);
            main_rightbar_rl.setVisibility(View.GONE);
            right_bar_rl.setVisibility(View.VISIBLE);
        }
        Intent intent = getIntent();
        boolean issignin = false;
        if (intent != null && intent.getExtras() != null) {
            issignin = intent.getExtras().getBoolean("issignin", false);
        }
        // Users who show the local calendar need several permissions at once. Everyone else gets
        // the single request with code 0.
        if (userDao.getIsShowLocalCal() == 1) {
            PermissionUtils.requestMultiPermissions(LargeMainActivity.this,
                    mPermissionGrant);
        } else {
            PermissionUtils.requestPermission(LargeMainActivity.this, 0, mPermissionGrant);
        }
        // Only right after sign-in: if the circle's "alldata" preference is still "0", a full
        // download runs behind a non-cancelable progress dialog. The widgets are told "allchange"
        // either way.
        if (fromfirstcoming && issignin) {
            String datafirst = sp.getString(circleID + "alldata", "0");
            if (datafirst.equals("0")) {
                syncok = true;
                progressDialog = ProgressDialog.show(LargeMainActivity.this,
                        getResources().getString(R.string.loading), getResources().getString(R.string.loadingtip), false, false);
                mdbManagerTask.setuserandcircleid(circleID, userID);
                mdbManagerTask.setinterface(LargeMainActivity.this);
                // Download-only mode for the initial fetch, with the activity as the callback
                // interface, so syncrefresh runs when it finishes.
                mdbManagerTask.setjustdownload(true, false);
                mdbManagerTask.executeOnExecutor(DbManagerType.GET_CIRCLE_DATA);
                syncok = false;
                fromfirstcoming = false;
            }
            // The same intent is reused for all five widget providers: setClass retargets it and
            // the "allchange" action stays.
            Intent intent4 = new Intent(LargeMainActivity.this, ProvideMonth.class);
            intent4.setAction("allchange");
            sendBroadcast(intent4);

            intent4.setClass(LargeMainActivity.this, ProvideToday.class);
            sendBroadcast(intent4);

            intent4.setClass(LargeMainActivity.this, ProvideEvents.class);
            sendBroadcast(intent4);

            intent4.setClass(LargeMainActivity.this, ProvideShopping.class);
            sendBroadcast(intent4);

            intent4.setClass(LargeMainActivity.this, ProvideList.class);
            sendBroadcast(intent4);
        }

        // Sends an empty message 0 after a 200 ms pause. mHandler has no case for 0, so it falls
        // to the default branch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    mHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // initdata must run after initviews because it fills the lists and calls setview, which
        // touches the cached menu items.
        initdata();
        showadmob();
        showRateMe(LargeMainActivity.this);
    }

    /**
     * Runs on a background thread. On the first launch of a new day, or after a stored error, it
     * broadcasts "mydatachange" to the five widget providers and records the date. For example, a
     * stored date of 2/28 with today 3/1 differs in month and day, so the widgets refresh and 3/1
     * is saved. It then ensures the default shopping list exists, checks that the user still
     * belongs to the stored circle, and stamps the app version on the user record.
     */
    private void initthreaddata() {
        GregorianCalendar gc = new GregorianCalendar(timeZone);
        int year = gc.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added to match the 1-based month kept by spHelper:
        // March gives 2 + 1 = 3.
        int month = gc.get(Calendar.MONTH) + 1;
        int day = gc.get(Calendar.DAY_OF_MONTH);
        if (year != spHelper.getLastyear()
                || month != spHelper.getLastmonth()
                || day != spHelper.getLastday() || spHelper.isLasterror()) {
            Intent intent4 = new Intent(LargeMainActivity.this, ProvideMonth.class);
            intent4.setAction("mydatachange");
            sendBroadcast(intent4);

            intent4.setClass(LargeMainActivity.this, ProvideToday.class);
            sendBroadcast(intent4);

            intent4.setClass(LargeMainActivity.this, ProvideEvents.class);
            sendBroadcast(intent4);

            intent4.setClass(LargeMainActivity.this, ProvideShopping.class);
            sendBroadcast(intent4);

            intent4.setClass(LargeMainActivity.this, ProvideList.class);
            sendBroadcast(intent4);

            // The date is recorded only after all broadcasts, so an interrupted run repeats the
            // refresh on the next launch.
            spHelper.setLastday(day);
            spHelper.setLasterror(false);
            spHelper.setLastmonth(month);
            spHelper.setLastyear(year);
        }
        startService(new Intent(this, WidgetRefreshService.class));
        // The fixed local key marks the default shopping list, so it is created once per circle
        // and never duplicated on later launches.
        if (!db.hasshoppingist(circleID, "BB6AE91B-9B8D-4AA3-A916-D9B5E69A4E3C")) {
            insertdefaultshoppinglist(circleID);
        }
        // The loaded user belongs to a different circle than the stored one: sign-in data is
        // cleared, the purchase flag is reset and Welcoming replaces this screen. The rest of this
        // method still runs afterwards on this thread.
        if (!userDao.getCircleID().equals(circleID)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("circleID", "");
            editor.putString("userID", "");
            editor.putBoolean("hassingin", false);
            // commit, not apply, so the sign-in keys are cleared on disk before Welcoming starts.
            editor.commit();

            MyApplication.isIAB = false;
            Intent intent2 = new Intent();
            intent2.setClass(LargeMainActivity.this, Welcoming.class);
            startActivity(intent2);
            finish();
        }
        get24timehour();
        initdevicetoken();
        // The version string is "Android" plus versionName. Whenever it is empty or differs from
        // the running build, the record is updated with syncstatus 1 and saved through
        // updateusernomoral.
        if (userDao.getUserVersion() == null || userDao.getUserVersion().equals("")) {
            userDao.setUserVersion("Android" + getVersion());
            userDao.setSyncstatus(1);
            db.updateusernomoral(userDao);
        } else {
            if (!userDao.getUserVersion().equals("Android" + getVersion())) {
                userDao.setUserVersion("Android" + getVersion());
                userDao.setSyncstatus(1);
                db.updateusernomoral(userDao);
            }
        }
    }

    /**
     * While the "neednewtoken" preference is true (the default), each call starts a CREATE_TOKEN
     * task with the circle and the user's email. Nothing here clears the flag.
     */
    private void initdevicetoken() {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", 0);
        boolean needget = sharedPreferences.getBoolean("neednewtoken", true);
        if (needget) {
            if (dbManagerTask != null) {
                dbManagerTask.setuserandcircleid(circleID, userDao.getUserEmail());
                dbManagerTask.execute(DbManagerType.CREATE_TOKEN);
            }
        }
    }

    /**
     * Must run after both toolbars have inflated their menus. findItem returns null for ids
     * missing from a menu, which is why the Christmas items are null-checked before use. The
     * landscape menu shares the portrait ids, so right_checkall_menu is the completed_rl item,
     * right_uncheckall_menu the uncompleted_rl item and right_deleteall_menu the delete_rl item.
     */
    private void getmenuitem() {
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

        right_action_menu = toolbarheng.getMenu().findItem(R.id.title_action_rl);
        right_tasksort_menu = toolbarheng.getMenu().findItem(R.id.title_tasksort_rl);
        right_import_menu = toolbarheng.getMenu().findItem(R.id.title_import_rl);
        right_checkall_menu = toolbarheng.getMenu().findItem(R.id.completed_rl);
        right_uncheckall_menu = toolbarheng.getMenu().findItem(R.id.uncompleted_rl);
        right_deleteall_menu = toolbarheng.getMenu().findItem(R.id.delete_rl);
        right_order_menu = toolbarheng.getMenu().findItem(R.id.order_rl);
        right_export_menu = toolbarheng.getMenu().findItem(R.id.export_rl);
        right_sort_menu = toolbarheng.getMenu().findItem(R.id.title_sorttype_rl);
        right_christmas_menu = toolbarheng.getMenu().findItem(R.id.title_christmas_rl);
    }

    /**
     * Inflates both toolbars' menus, caches their items, wires the navigation icon and every
     * drawer and panel row to onClick, colours the drawer header and installs the drawer listener
     * that performs deferred view switches.
     */
    private void initviews() {
        toolbarheng = (Toolbar) findViewById(R.id.toolbarheng);
        right_rl = (RelativeLayout) findViewById(R.id.lightright_rl);
        scrollView = (NestedScrollView) findViewById(R.id.scrollview);
        // Menus are inflated before getmenuitem runs, otherwise every cached item would be null.
        toolbarheng.inflateMenu(R.menu.largemainlandmenu);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.mainactivitymenu);
        toolbar.setNavigationIcon(R.drawable.title_main_back);
        getmenuitem();
        google_adview = (BannerView) findViewById(R.id.google_adview);
        // One navigation icon, three meanings. In contact group view 13 and in list item views 11
        // and 12 it acts as a back arrow handled by the fragment. Everywhere else it opens the
        // drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.whichview == 13) {
                    if (fragment instanceof ContactListItemFragment) {
                        ((ContactListItemFragment) fragment).setonNativityclick();
                    }
                } else {
                    if (MyApplication.whichview == 11 || MyApplication.whichview == 12) {
                        if (fragment instanceof TasksListItemFragment) {
                            ((TasksListItemFragment) fragment).setonNativityclick(false);
                        }
                    } else {
                        drawerlayout.openDrawer(Gravity.LEFT);
                    }
                }
            }
        });
        right_bar_rl = (RelativeLayout) findViewById(R.id.right_port_rl);
        drawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        left_rl = (RelativeLayout) findViewById(R.id.left_drawer);
        left_help_rl = (RelativeLayout) left_rl.findViewById(R.id.help_rl);
        left_search_rl = (RelativeLayout) left_rl.findViewById(R.id.search_rl);
        left_setting_rl = (RelativeLayout) left_rl.findViewById(R.id.setting_rl);
        left_faqs_rl = (RelativeLayout) left_rl.findViewById(R.id.faq_rl);
        left_tellfriend_rl = (RelativeLayout) left_rl.findViewById(R.id.tellfriend);
        left_user_icon = (MyUserIcon) left_rl.findViewById(R.id.user_ig);
        RelativeLayout user_info_rl_head = (RelativeLayout) left_rl.findViewById(R.id.user_ig_rl);
        search_tv = (TextView) left_rl.findViewById(R.id.search_tv);
        setting_tv = (TextView) left_rl.findViewById(R.id.setting_tv);
        faq_tv = (TextView) left_rl.findViewById(R.id.faq_tv);
        help_tv = (TextView) left_rl.findViewById(R.id.help_tv);
        tell_tv = (TextView) left_rl.findViewById(R.id.tell_tv);

        // The header background is tinted with the calendar colour at the user's setedshowcolor
        // index in COLOR_RGB_CALEN.
        user_info_rl_head.getBackground().setColorFilter(MyApplication.COLOR_RGB_CALEN[userDao.getSetedshowcolor()], PorterDuff.Mode.SRC_IN);
        // View elevation exists only from API 21, so older devices keep a flat header.
        if (Build.VERSION.SDK_INT >= 21) {
            user_info_rl_head.setElevation(DateFormateHelper.dip2px(LargeMainActivity.this, 5));
        }

        left_user_name = (TextView) left_rl.findViewById(R.id.user_name_tv);
        left_circlename_tv = (TextView) left_rl.findViewById(R.id.user_cirlcename_tv);
        left_noback_rl = (RelativeLayout) left_rl.findViewById(R.id.defaultback);
        left_user_info_rl = (RelativeLayout) left_rl.findViewById(R.id.user_info_rl);

        left_choose_lv = (RecyclerView) left_rl.findViewById(R.id.left_lv);

        xiabiao_iv = (ImageView) findViewById(R.id.xiabiao_iv);
        main_title_rl = (RelativeLayout) findViewById(R.id.main_title_rl);
        main_title_tv = (TextView) findViewById(R.id.mian_title_tv);
        main_title_rl.setOnClickListener(this);
        line_tv = (TextView) findViewById(R.id.line_tv);
        main_left_lin = (LinearLayout) findViewById(R.id.main_left_lin);
        main_right_lin = (LinearLayout) findViewById(R.id.main_right_lin);
        mian_leftbar_rl = (AppBarLayout) findViewById(R.id.left_bar);
        main_rightbar_rl = (AppBarLayout) findViewById(R.id.right_bar);
        title_tv = (TextView) findViewById(R.id.title_tv);
        user_icon = (MyUserIcon) findViewById(R.id.user_ig);
        user_name = (TextView) findViewById(R.id.user_name_tv);
        circlename_tv = (TextView) findViewById(R.id.user_cirlcename_tv);
        noback_rl = (RelativeLayout) findViewById(R.id.defaultback);
        user_info_rl = (RelativeLayout) findViewById(R.id.user_info_rl);

        choose_lv = (RecyclerView) findViewById(R.id.left_lv);

        setting_rl = (RelativeLayout) findViewById(R.id.setting_rl);
        search_rl = (RelativeLayout) findViewById(R.id.search_rl);

        right_search_tv = (TextView) findViewById(R.id.search_tv);
        right_setting_tv = (TextView) findViewById(R.id.setting_tv);
        right_faq_tv = (TextView) findViewById(R.id.faq_tv);
        right_tell_tv = (TextView) findViewById(R.id.tell_tv);
        right_help_tv = (TextView) findViewById(R.id.help_tv);
        faq_rl = (RelativeLayout) findViewById(R.id.faq_rl);
        tellfriend_rl = (RelativeLayout) findViewById(R.id.tellfriend);
        help_rl = (RelativeLayout) findViewById(R.id.help_rl);

        left_help_rl.setOnClickListener(this);
        left_search_rl.setOnClickListener(this);
        left_setting_rl.setOnClickListener(this);
        left_faqs_rl.setOnClickListener(this);
        left_tellfriend_rl.setOnClickListener(this);
        left_user_info_rl.setOnClickListener(this);
        left_user_icon.setOnClickListener(this);
        left_noback_rl.setOnClickListener(this);
        user_info_rl.setOnClickListener(this);
        user_icon.setOnClickListener(this);
        search_rl.setOnClickListener(this);
        setting_rl.setOnClickListener(this);
        tellfriend_rl.setOnClickListener(this);
        faq_rl.setOnClickListener(this);
        help_rl.setOnClickListener(this);
        noback_rl.setOnClickListener(this);
        // The tell-a-friend row is hidden in both panels, although its click handler remains.
        tellfriend_rl.setVisibility(View.GONE);
        left_tellfriend_rl.setVisibility(View.GONE);
        SetStatusBarColorUntil.addlargedrawableStatusBarColor(LargeMainActivity.this, drawerlayout, 1);
        // Icon state is read per circle, so switching circles shows that circle's setting.
        showaction = sp.getBoolean(circleID + "showaction", false);
        if (showaction) {
            title_action_menu.setIcon(R.drawable.title_action_show);
            right_action_menu.setIcon(R.drawable.title_action_show);
        } else {
            title_action_menu.setIcon(R.drawable.title_action);
            right_action_menu.setIcon(R.drawable.title_action);
        }

        // The listener turns a drawer close into a view change. Rows set whichview and needchange,
        // and the work below runs once the slide offset reaches almost 0.
        drawerlayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
                // Switch the view only once the drawer has almost fully closed
                if (v <= 0.01 && !isclose && needchange) {
                    needchange = false;
                    // Shopping overview: when "shoppingwhich" is 2 the user last viewed a single
                    // list. If the stored key no longer has tasks, the first shopping list is used
                    // and saved. With no lists the key becomes empty and the overview (3) shows,
                    // otherwise list item view 11 opens.
                    if (MyApplication.whichview == 3) {
                        MyApplication.whichview = 3;
                        String whichlist;
                        String packageName = LargeMainActivity.this.getPackageName();
                        SharedPreferences pr = LargeMainActivity.this.getSharedPreferences(packageName + "_preferences",
                                0);
                        int which = pr.getInt("shoppingwhich", 0);
                        if (which == 2) {
                            whichlist = pr.getString("chooseshoppinglist", "");//sp本地pk
                            SharedPreferences.Editor editor1 = pr.edit();
                            ArrayList<TaskDao> tasksdata = db.gettasksbylocalpk(circleID, whichlist);
                            if (tasksdata.size() == 0) {
                                ArrayList<TaskDao> lists = db.getshoppinglists(circleID);
                                if (lists.size() == 0) {
                                    whichlist = "";
                                } else {
                                    whichlist = lists.get(0).getTpLocalPK();
                                    editor1.putString("chooseshoppinglist", whichlist);
                                    editor1.commit();
                                }
                            }
                            if (whichlist == null || whichlist.equals("")) {
                                MyApplication.whichview = 3;
                            } else {
                                MyApplication.whichview = 11;
                            }
                        } else {
                            MyApplication.whichview = 3;
                        }

                        setview(0);
                    } else if (MyApplication.whichview == 4) {
                        MyApplication.whichview = 4;
                        String whichlist;
                        String packageName = LargeMainActivity.this.getPackageName();
                        SharedPreferences pr = LargeMainActivity.this.getSharedPreferences(packageName + "_preferences",
                                0);
                        int which = pr.getInt("taskwhich", 0);
                        if (which == 2) {
                            whichlist = pr.getString("chooselist", "");//sp本地pk
                            SharedPreferences.Editor editor1 = pr.edit();
                            ArrayList<TaskDao> tasksdata = db.gettasksbylocalpk(circleID, whichlist);
                            if (tasksdata.size() == 0) {
                                ArrayList<TaskDao> lists = db.gettasklists(circleID);
                                if (lists.size() == 0) {
                                    whichlist = "";
                                } else {
                                    whichlist = lists.get(0).getTpLocalPK();
                                    editor1.putString("chooselist", whichlist);
                                    editor1.commit();
                                }
                            }
                            if (whichlist == null || whichlist.equals("")) {
                                MyApplication.whichview = 4;
                            } else {
                                MyApplication.whichview = 12;
                            }
                        } else {
                            MyApplication.whichview = 4;
                        }

                        setview(0);
                    } else if (MyApplication.whichview == 6) {
                        MyApplication.whichview = 6;
                        String packageName = LargeMainActivity.this.getPackageName();
                        SharedPreferences pr = LargeMainActivity.this.getSharedPreferences(packageName + "_preferences",
                                0);
                        int which = pr.getInt("contactwhich", 0);
                        if (which == 1) {
                            MyApplication.whichview = 6;
                        } else {
                            MyApplication.whichview = 13;
                            String whichgroup = pr.getString("choosegroup", "all");
                            if (!whichgroup.equals("all")) {
                                if (db.getcontactbyid(circleID, whichgroup).size() == 0) {
                                    SharedPreferences.Editor editor = pr.edit();
                                    editor.putString("choosegroup", "all");
                                    editor.commit();
                                }
                            }
                        }
                        setview(0);
                    } else {
                        setview(0);
                    }
                } else if (v <= 0.01 && !isclose && !needchange && !MyApplication.isIAB && jumpgold) {
                    jumpgold = false;
                    Intent intent = new Intent();
                    intent.putExtra("from", jumpfrom);
                    intent.setClass(LargeMainActivity.this, CircleGold.class);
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
                // A close that never slid below the threshold drops the pending change here, so it
                // cannot fire on the next slide.
                if (needchange) {
                    needchange = false;
                }
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
    }

    /**
     * Rotation is handled in place. Landscape closes the drawer because the side list replaces it.
     * Views whose fragment is the same in both orientations (1, 2, 5, 7, 8, 10, 14) only get menus
     * and titles updated. Shopping, task and contact views are rebuilt because each orientation
     * uses a different fragment class, for example TasksFragment in portrait and LargeTaskFragment
     * in landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v("mtest", "mainonConfigurationChanged");
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            main_left_lin.setVisibility(View.VISIBLE);
            main_rightbar_rl.setVisibility(View.VISIBLE);
            right_bar_rl.setVisibility(View.GONE);
            island = true;
            drawerlayout.closeDrawers();
            if (MyApplication.whichview == 1 || MyApplication.whichview == 5 ||
                    MyApplication.whichview == 7 || MyApplication.whichview == 2 || MyApplication.whichview == 8
                    || MyApplication.whichview == 10 || MyApplication.whichview == 14) {
                notchangesetview();
            } else {
                setview(0);
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            main_left_lin.setVisibility(View.GONE);
            main_rightbar_rl.setVisibility(View.GONE);
            right_bar_rl.setVisibility(View.VISIBLE);
            island = false;

            if (MyApplication.whichview == 1 || MyApplication.whichview == 5 ||
                    MyApplication.whichview == 7 || MyApplication.whichview == 2 || MyApplication.whichview == 8
                    || MyApplication.whichview == 10 || MyApplication.whichview == 14) {
                notchangesetview();
            } else {
                setview(0);
            }
        }
        // Both adapters have their highlight reset because the rebuild above may have moved a free
        // user to another view code.
        if (adapter != null) {
            adapter.setwhichview(MyApplication.whichview);
            adapter.notifyDataSetChanged();
        }

        if (ladapter != null) {
            ladapter.setwhichview(MyApplication.whichview);
            ladapter.notifyDataSetChanged();
        }
    }

    /**
     * Alias for an immediate setview, used by the side-panel clicks.
     */
    private void getwhichfragment() {
        setview(0);
    }

    /**
     * Applies the background theme, moves free users off paid views, sets up both navigation lists
     * and their click rules, sets the Christmas menu items, and then shows the first view, opening
     * a stored list when loadtask asks for it.
     */
    private void initdata() {
        setbacktheme();

        // Calendar view 2, contacts 6, birthdays 7 and anniversaries 14 need a purchase, so a free
        // user starting on one of them lands on today (1).
        if (!MyApplication.isIAB) {
            if (MyApplication.whichview == 2 || MyApplication.whichview == 6
                    || MyApplication.whichview == 7 || MyApplication.whichview == 14) {
                MyApplication.whichview = 1;
            }
        }
        MyApplication.oldposition = 6000;

        MyApplication.gc = new GregorianCalendar(timeZone);
        itemarray = getResources().getStringArray(R.array.mianitem);

        adapter = new MainAdapter(LargeMainActivity.this, itemarray, MyApplication.whichview);
        LinearLayoutManager manager = new LinearLayoutManager(LargeMainActivity.this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // Drawer rows use 0-based positions and view codes are position+1. Each branch only sets
        // whichview, needchange and whether to close the drawer. The actual switch happens in
        // onDrawerSlide.
        adapter.setOnItemClickListener(new MainAdapter.OnItemClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onItemClick(View view, int position) {
                // This local flag shadows the isclose field and only decides whether to close the
                // drawer here.
                boolean isclose = false;
                // Row 8 is export: it opens ExportSetActivity for purchasers, and CircleGold with
                // from 5 for everyone else, without changing the view.
                if (position == 8) {
                    if (MyApplication.isIAB) {
                        Intent intent2 = new Intent();
                        intent2.setClass(LargeMainActivity.this, ExportSetActivity.class);
                        startActivity(intent2);
                    } else {
                        Intent intent2 = new Intent();
                        intent2.setClass(LargeMainActivity.this, CircleGold.class);
                        jumpfrom = 5;
                        intent2.putExtra("from", jumpfrom);
                        startActivity(intent2);
                    }
                } else {
                    // Rows 5 to 7 are paid for free users. For example row 6 gives jumpfrom 6-3 =
                    // 3. The drawer closes with needchange false, so onDrawerSlide takes the
                    // jumpgold branch and opens CircleGold.
                    if (!MyApplication.isIAB && (position == 5 || position == 6 || position == 7)) {
                        isclose = true;
                        jumpgold = true;
                        needchange = false;
                        jumpfrom = position - 3;
                    } else {
                        // For purchasers row 7 maps to anniversaries (14), not 8, so the
                        // position+1 rule does not apply to it.
                        if (MyApplication.isIAB && position == 7) {
                            if (MyApplication.whichview == 14) {
                                isclose = true;
                                needchange = false;
                            } else {
                                isclose = true;
                                needchange = true;
                                MyApplication.whichview = 14;
                            }
                        } else {
                            // Tapping the row of the current view only closes the drawer.
                            int nowview = MyApplication.whichview;
                            if (nowview == position+1) {
                                isclose = true;
                                needchange = false;
                            } else {
                                // In any calendar mode (2, 8, 10), tapping the calendar row
                                // (position 1) keeps the current mode and just closes the drawer.
                                if (MyApplication.whichview == 2 || MyApplication.whichview == 8 || MyApplication.whichview == 10) {
                                    if (position == 1) {
                                        needchange = false;
                                        isclose = true;
                                    } else {
                                        needchange = true;
                                        MyApplication.whichview = position+1;
                                        isclose = true;
                                        if (MyApplication.whichview == 2) {
                                            String packageName = LargeMainActivity.this.getPackageName();
                                            SharedPreferences pr = LargeMainActivity.this.getSharedPreferences(packageName + "_preferences",
                                                    0);
                                            int wm = pr.getInt("defaultview", 0);
                                            if (wm == 0) {
                                                MyApplication.whichview = 2;
                                            } else if (wm == 1) {
                                                MyApplication.whichview = 2;
                                            } else if (wm == 2) {
                                                MyApplication.whichview = 8;
                                            } else if (wm == 3) {
                                                MyApplication.whichview = 10;
                                            }
                                        }
                                    }

                                } else {
                                    needchange = true;
                                    MyApplication.whichview = position+1;
                                    isclose = true;

                                    // Picking the calendar row uses the "defaultview" preference:
                                    // 0 or 1 gives month 2, 2 gives agenda 8, 3 gives week 10, and
                                    // any other value leaves 2.
                                    if (MyApplication.whichview == 2) {
                                        String packageName = LargeMainActivity.this.getPackageName();
                                        SharedPreferences pr = LargeMainActivity.this.getSharedPreferences(packageName + "_preferences",
                                                0);
                                        int wm = pr.getInt("defaultview", 0);
                                        if (wm == 0) {
                                            MyApplication.whichview = 2;
                                        } else if (wm == 1) {
                                            MyApplication.whichview = 2;
                                        } else if (wm == 2) {
                                            MyApplication.whichview = 8;
                                        } else if (wm == 3) {
                                            MyApplication.whichview = 10;
                                        }
                                    }
                                }
                            }
                        }

                    }

                    if (isclose) {
                        // The highlight moves at once, before the drawer finishes closing, so the
                        // list shows the new choice during the animation.
                        if (needchange) {
                            adapter.setwhichview(MyApplication.whichview);
                            adapter.notifyDataSetChanged();
                            drawerlayout.closeDrawers();
                        } else {
                            drawerlayout.closeDrawers();
                        }
                    }

                }
            }
        });
        left_choose_lv.setLayoutManager(manager);
        left_choose_lv.setAdapter(adapter);


        ladapter = new LargeMainAdapter(LargeMainActivity.this, itemarray, MyApplication.whichview);
        // Side-panel rows follow the same position rules as the drawer but switch immediately
        // through getwhichfragment. Free users tapping rows 5 to 7 go straight to CircleGold for
        // request 1.
        ladapter.setOnItemClickListener(new LargeMainAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == 8) {
                    if (MyApplication.isIAB) {
                        Intent intent2 = new Intent();
                        intent2.setClass(LargeMainActivity.this, ExportSetActivity.class);
                        startActivity(intent2);
                    } else {
                        Intent intent2 = new Intent();
                        jumpfrom = 5;
                        intent2.putExtra("from", jumpfrom);
                        intent2.setClass(LargeMainActivity.this, CircleGold.class);
                        startActivity(intent2);
                    }
                } else {
                    if (!MyApplication.isIAB && (position == 5 || position == 6 || position == 7)) {
                        jumpfrom = position - 3;
                        Intent intent4 = new Intent();
                        intent4.putExtra("from", jumpfrom);
                        intent4.setClass(LargeMainActivity.this, CircleGold.class);
                        startActivityForResult(intent4, 1);
                    } else {
                        if (MyApplication.isIAB && position == 7) {
                            if (MyApplication.whichview == 14) {

                            } else {
                                MyApplication.whichview = 14;
                                ladapter.setwhichview(MyApplication.whichview);
                                ladapter.notifyDataSetChanged();
                                getwhichfragment();
                            }
                        } else {
                            if (MyApplication.whichview == position + 1) {

                            } else {
                                if (MyApplication.whichview == 2 || MyApplication.whichview == 8
                                        || MyApplication.whichview == 10) {
                                    if (position == 1) {

                                    } else {
                                        MyApplication.whichview = position + 1;
                                        if (position == 1) {
                                            SharedPreferences pr = LargeMainActivity.this.sp;
                                            // Here "defaultview" defaults to 1 and has no case for
                                            // 0, so a missing or 0 value leaves month view 2 from
                                            // position+1.
                                            int wm = pr.getInt("defaultview", 1);
                                            if (wm == 1) {
                                                MyApplication.whichview = 2;
                                            } else if (wm == 2) {
                                                MyApplication.whichview = 8;
                                            } else if (wm == 3) {
                                                MyApplication.whichview = 10;
                                            }
                                        }
                                        ladapter.setwhichview(MyApplication.whichview);
                                        ladapter.notifyDataSetChanged();
                                        getwhichfragment();
                                    }
                                } else {
                                    MyApplication.whichview = position + 1;
                                    if (position == 1) {
                                        SharedPreferences pr = LargeMainActivity.this.sp;
                                        int wm = pr.getInt("defaultview", 1);
                                        if (wm == 1) {
                                            MyApplication.whichview = 2;
                                        } else if (wm == 2) {
                                            MyApplication.whichview = 8;
                                        } else if (wm == 3) {
                                            MyApplication.whichview = 10;
                                        }
                                    }
                                    ladapter.setwhichview(MyApplication.whichview);
                                    ladapter.notifyDataSetChanged();
                                    getwhichfragment();
                                }
                            }
                        }
                    }

                }
            }
        });
        // Both lists get layout managers that refuse vertical scrolling, so the rows stay fixed
        // and the surrounding scroll view does the scrolling.
        LinearLayoutManager manager2 = new LinearLayoutManager(LargeMainActivity.this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        choose_lv.setLayoutManager(manager2);
        choose_lv.setAdapter(ladapter);

        // The landscape Christmas item shows whenever the flag is set and there is no purchase.
        // The portrait one shows only on the today view.
        if (spHelper != null && spHelper.isIschristmas() && !MyApplication.isIAB) {
            if (right_christmas_menu != null) {
                right_christmas_menu.setVisible(true);
            }
            if (MyApplication.whichview == 1) {
                if (christmas_menu != null) {
                    christmas_menu.setVisible(true);
                }
            } else {
                if (christmas_menu != null) {
                    christmas_menu.setVisible(false);
                }
            }
        } else {
            if (right_christmas_menu != null) {
                right_christmas_menu.setVisible(false);
            }
            if (christmas_menu != null) {
                christmas_menu.setVisible(false);
            }
        }
        // Entry from a shopping or task request: the stored list key is checked against the
        // database the same way as in onDrawerSlide, falling back to the first list. A usable key
        // opens list item view 11 or 12. loadtask is cleared so later refreshes show the overview.
        if (loadtask) {
            if (MyApplication.whichview ==3 ) {
                SharedPreferences pr = LargeMainActivity.this.getSharedPreferences(getPackageName() + "_preferences", 0);
                String whichlist = pr.getString("chooseshoppinglist", "");//sp本地pk
                SharedPreferences.Editor editor1 = pr.edit();
                ArrayList<TaskDao> tasksdata = db.gettasksbylocalpk(circleID, whichlist);
                if (tasksdata.size() == 0) {
                    ArrayList<TaskDao> lists = db.getshoppinglists(circleID);
                    if (lists.size() == 0) {
                        whichlist = "";
                    } else {
                        whichlist = lists.get(0).getTpLocalPK();
                        editor1.putString("chooseshoppinglist", whichlist);
                        editor1.commit();
                    }
                }
                if (whichlist != null && !whichlist.equals("")) {
                    MyApplication.whichview = 11;
                    setview(0);
                } else {
                    setview(0);
                }
                loadtask = false;
            } else {
                if (MyApplication.whichview == 4) {
                    SharedPreferences pr = LargeMainActivity.this.getSharedPreferences(getPackageName() + "_preferences", 0);
                    String whichlist = pr.getString("chooselist", "");//sp本地pk
                    SharedPreferences.Editor editor1 = pr.edit();
                    ArrayList<TaskDao> tasksdata = db.gettasksbylocalpk(circleID, whichlist);
                    if (tasksdata.size() == 0) {
                        ArrayList<TaskDao> lists = db.gettasklists(circleID);
                        if (lists.size() == 0) {
                            whichlist = "";
                        } else {
                            whichlist = lists.get(0).getTpLocalPK();
                            editor1.putString("chooselist", whichlist);
                            editor1.commit();
                        }
                    }
                    if (whichlist != null && !whichlist.equals("")) {
                        MyApplication.whichview = 12;
                        setview(0);
                    } else {
                        setview(0);
                    }
                    loadtask = false;
                }
            }

        } else {
            setview(0);
        }
    }

    // Updates menus and titles for the current view without replacing the fragment
    public void notchangesetview() {
        // Unlike mRunnable, calendar view 2 is not turned into 8 here. Only views 6, 7 and 14 fall
        // back to today.
        if (!MyApplication.isIAB) {
            if (MyApplication.whichview == 6 || MyApplication.whichview == 7 || MyApplication.whichview == 14) {
                MyApplication.whichview = 1;
            }
        }
        // Only codes 1, 2, 5, 7, 8, 10 and 14 have cases, and onConfigurationChanged calls this
        // only for those. Any other code leaves the menu items as the lines before the switch set
        // them.
        if (island) {
            toolbarheng.setNavigationIcon(null);
            right_checkall_menu.setVisible(false);
            right_uncheckall_menu.setVisible(false);
            right_deleteall_menu.setVisible(false);
            right_sort_menu.setVisible(false);
            switch (MyApplication.whichview) {
                case 1:
                    right_action_menu.setVisible(true);
                    right_import_menu.setVisible(false);
                    right_order_menu.setVisible(false);
                    right_export_menu.setVisible(false);
                    right_tasksort_menu.setVisible(false);
                    title_tv.setText(R.string.main_today);
                    break;
                case 2:
                    right_action_menu.setVisible(false);
                    right_import_menu.setVisible(false);
                    right_order_menu.setVisible(false);
                    right_export_menu.setVisible(false);
                    right_tasksort_menu.setVisible(false);
                    break;
                case 5:
                    right_action_menu.setVisible(false);
                    right_import_menu.setVisible(false);
                    right_order_menu.setVisible(false);
                    right_export_menu.setVisible(false);
                    right_tasksort_menu.setVisible(false);
                    title_tv.setText(R.string.main_note);
                    break;
                case 7:
                    right_action_menu.setVisible(false);
                    right_import_menu.setVisible(false);
                    right_order_menu.setVisible(false);
                    right_export_menu.setVisible(false);
                    right_tasksort_menu.setVisible(false);
                    title_tv.setText(R.string.main_birthday);
                    break;
                case 8:
                    right_action_menu.setVisible(false);
                    right_import_menu.setVisible(false);
                    right_order_menu.setVisible(false);
                    right_export_menu.setVisible(false);
                    right_tasksort_menu.setVisible(false);
                    break;
                case 10:
                    right_action_menu.setVisible(false);
                    right_import_menu.setVisible(false);
                    right_order_menu.setVisible(false);
                    right_export_menu.setVisible(false);
                    right_tasksort_menu.setVisible(false);
                    break;
                case 14:
                    right_action_menu.setVisible(false);
                    right_import_menu.setVisible(false);
                    right_order_menu.setVisible(false);
                    right_export_menu.setVisible(false);
                    right_tasksort_menu.setVisible(false);
                    right_sort_menu.setVisible(true);
                    break;
            }
        } else {
            // Portrait: the title popup is disabled, all selection and edit items are hidden and
            // any sync animation is stopped before the per-view items are turned on.
            main_title_rl.setEnabled(false);
            completed_menu.setVisible(false);
            uncompleted_menu.setVisible(false);
            delete_menu.setVisible(false);
            order_menu.setVisible(false);
            checkall_menu.setVisible(false);
            uncheckall_menu.setVisible(false);
            deleteall_menu.setVisible(false);
            export_menu.setVisible(false);
            hideAnimate();
            switch (MyApplication.whichview) {
                case 1:
                    main_title_tv.setText(R.string.main_today);
                    xiabiao_iv.setVisibility(View.GONE);
                    title_import_menu.setVisible(false);
                    title_contact_menu.setVisible(false);
                    toolbar.setNavigationIcon(getResources()
                            .getDrawable(R.drawable.title_main_back));
                    title_sync_menu.setVisible(true);
                    showchristmasmenuitem(true);
                    title_action_menu.setVisible(true);
                    title_coll_menu.setVisible(false);
                    title_today_menu.setVisible(false);
                    title_sort_menu.setVisible(false);
                    title_tasksort_menu.setVisible(false);
                    toolbar.setTitle(getResources().getString(R.string.main_today));
                    break;
                // Calendar modes enable the title area for the mode popup and show the collection
                // and today items. The title text is not set here.
                case 2:
                    main_title_rl.setEnabled(true);
                    title_import_menu.setVisible(false);
                    title_contact_menu.setVisible(false);
                    toolbar.setNavigationIcon(getResources()
                            .getDrawable(R.drawable.title_main_back));
                    title_sync_menu.setVisible(false);
                    showchristmasmenuitem(false);
                    title_action_menu.setVisible(false);
                    title_coll_menu.setVisible(true);
                    title_today_menu.setVisible(true);
                    title_sort_menu.setVisible(false);
                    title_tasksort_menu.setVisible(false);
                    break;
                case 5:
                    main_title_tv.setText(R.string.main_note);
                    xiabiao_iv.setVisibility(View.GONE);
                    title_import_menu.setVisible(false);
                    title_contact_menu.setVisible(false);
                    toolbar.setNavigationIcon(getResources()
                            .getDrawable(R.drawable.title_main_back));
                    title_sync_menu.setVisible(false);
                    showchristmasmenuitem(false);
                    title_action_menu.setVisible(false);
                    title_coll_menu.setVisible(false);
                    title_today_menu.setVisible(false);
                    title_sort_menu.setVisible(false);
                    title_tasksort_menu.setVisible(false);
                    toolbar.setTitle(getResources()
                            .getString(R.string.main_note));
                    break;
                case 7:
                    if (MyApplication.isIAB) {
                        xiabiao_iv.setVisibility(View.GONE);
                        main_title_tv.setText(R.string.main_birthday);
                        title_import_menu.setVisible(false);
                        title_contact_menu.setVisible(false);
                        toolbar.setNavigationIcon(getResources()
                                .getDrawable(R.drawable.title_main_back));
                        title_sync_menu.setVisible(false);
                        showchristmasmenuitem(false);
                        title_action_menu.setVisible(false);
                        title_coll_menu.setVisible(false);
                        title_today_menu.setVisible(false);
                        title_sort_menu.setVisible(false);
                        title_tasksort_menu.setVisible(false);
                        toolbar.setTitle(getResources()
                                .getString(R.string.main_birthday));
                    }
                    break;
                case 8:
                    main_title_rl.setEnabled(true);
                    title_import_menu.setVisible(false);
                    title_contact_menu.setVisible(false);
                    toolbar.setNavigationIcon(getResources()
                            .getDrawable(R.drawable.title_main_back));
                    title_sync_menu.setVisible(false);
                    showchristmasmenuitem(false);
                    title_action_menu.setVisible(false);
                    title_coll_menu.setVisible(true);
                    title_today_menu.setVisible(true);
                    title_sort_menu.setVisible(false);
                    title_tasksort_menu.setVisible(false);
                    break;
                case 10:
                    main_title_rl.setEnabled(true);
                    title_import_menu.setVisible(false);
                    title_contact_menu.setVisible(false);
                    toolbar.setNavigationIcon(getResources()
                            .getDrawable(R.drawable.title_main_back));
                    title_sync_menu.setVisible(false);
                    showchristmasmenuitem(false);
                    title_action_menu.setVisible(false);
                    title_coll_menu.setVisible(true);
                    title_today_menu.setVisible(true);
                    title_sort_menu.setVisible(false);
                    title_tasksort_menu.setVisible(false);
                    break;
                case 14:
                    xiabiao_iv.setVisibility(View.GONE);
                    main_title_tv.setText(R.string.main_anniversaries);
                    title_import_menu.setVisible(false);
                    title_contact_menu.setVisible(false);
                    toolbar.setNavigationIcon(getResources()
                            .getDrawable(R.drawable.title_main_back));
                    title_sync_menu.setVisible(false);
                    showchristmasmenuitem(false);
                    title_action_menu.setVisible(false);
                    title_coll_menu.setVisible(true);
                    title_today_menu.setVisible(false);
                    title_sort_menu.setVisible(false);
                    title_tasksort_menu.setVisible(false);
                    toolbar.setTitle(getResources()
                            .getString(R.string.main_anniversaries));
                    break;
            }
        }
    }

    /**
     * The Christmas item appears only when the caller asks for it, the Christmas flag is on and
     * the user has no purchase. Every other call hides it.
     */
    private void showchristmasmenuitem(boolean show) {
        if (show && spHelper != null && spHelper.isIschristmas() && !MyApplication.isIAB) {
            if (christmas_menu != null) {
                christmas_menu.setVisible(true);
            }
        } else {
            if (christmas_menu != null) {
                christmas_menu.setVisible(false);
            }
        }
    }

    /**
     * Created on the main thread during field initialization, so its messages run on the UI
     * thread. Message 1 commits the fragment built by mRunnable. Messages 11 and 12 come from the
     * showchristmasdialog thread and show or hide the Christmas entry.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setfragment(fragment);
                    break;
                case 11:
                    // The first time the Christmas window is reached, the flag is stored and both
                    // items become visible (portrait only on the today view), before
                    // ChristmasActivity opens for request 1.
                    if (!spHelper.isIschristmas()) {
                        spHelper.setIschristmas(true);
                        if (right_christmas_menu != null) {
                            right_christmas_menu.setVisible(true);
                        }
                        if (MyApplication.whichview == 1) {
                            if (christmas_menu != null) {
                                christmas_menu.setVisible(true);
                            }
                        }
                    }
                    Intent intent2 = new Intent();
                    intent2.setClass(LargeMainActivity.this, ChristmasActivity.class);
                    startActivityForResult(intent2, 1);
                    break;
                case 12:
                    if (right_christmas_menu != null) {
                        right_christmas_menu.setVisible(false);
                    }
                    if (christmas_menu != null) {
                        christmas_menu.setVisible(false);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    // Picks the fragment and menu state for the current view, then shows it
    private Runnable mRunnable = new Runnable() {

        // Free users also move from month view 2 to agenda view 8, matching the title popup, where
        // the month item sends free users to CircleGold.
        @Override
        public void run() {
            if (!MyApplication.isIAB) {
                if (MyApplication.whichview == 6 || MyApplication.whichview == 7 || MyApplication.whichview == 14) {
                    MyApplication.whichview = 1;
                }
                if (MyApplication.whichview == 2) {
                    MyApplication.whichview = 8;
                }
            }
            // Landscape uses the Large* fragments. Shopping and task codes 3/11 and 4/12 share
            // LargeTaskFragment, with true for shopping and false for tasks, because the landscape
            // layout has no separate list item fragment.
            if (island) {
                toolbarheng.setNavigationIcon(null);
                right_checkall_menu.setVisible(false);
                right_uncheckall_menu.setVisible(false);
                right_deleteall_menu.setVisible(false);
                // Task sort is hidden first and switched back on only by the overview cases 3 and
                // 4.
                right_tasksort_menu.setVisible(false);
                right_sort_menu.setVisible(false);
                switch (MyApplication.whichview) {
                    case 1:
                        fragment = new LargeTodayFragment();
                        right_action_menu.setVisible(true);
                        right_import_menu.setVisible(false);
                        right_order_menu.setVisible(false);
                        right_export_menu.setVisible(false);
                        title_tv.setText(R.string.main_today);
                        break;
                    case 2:
                        fragment = new LargeCalendarAllFragment();
                        right_action_menu.setVisible(false);
                        right_import_menu.setVisible(false);
                        right_order_menu.setVisible(false);
                        right_export_menu.setVisible(false);

                        title_tv.setText(R.string.maincalendar);
                        break;
                    case 3:
                        fragment = LargeTaskFragment.getInstance(true);
                        right_action_menu.setVisible(false);
                        right_import_menu.setVisible(false);
                        right_order_menu.setVisible(true);
                        right_export_menu.setVisible(true);
                        right_tasksort_menu.setVisible(true);

                        title_tv.setText(R.string.main_shopping);
                        break;
                    case 4:
                        fragment = LargeTaskFragment.getInstance(false);
                        right_action_menu.setVisible(false);
                        right_import_menu.setVisible(false);
                        right_order_menu.setVisible(true);
                        right_export_menu.setVisible(true);
                        right_tasksort_menu.setVisible(true);
                        title_tv.setText(R.string.main_task);
                        break;
                    case 5:
                        title_tv.setText(R.string.main_note);
                        fragment = new LargeMemoFragment();
                        right_action_menu.setVisible(false);
                        right_import_menu.setVisible(false);
                        right_order_menu.setVisible(false);
                        right_export_menu.setVisible(false);
                        break;
                    case 6:
                        title_tv.setText(R.string.main_contacts);
                        fragment = new LargeContactsFragment();
                        right_action_menu.setVisible(false);
                        right_import_menu.setVisible(true);
                        right_order_menu.setVisible(false);
                        right_export_menu.setVisible(false);
                        break;
                    case 7:
                        title_tv.setText(R.string.main_birthday);
                        fragment = new BirthdayFragment();
                        right_action_menu.setVisible(false);
                        right_import_menu.setVisible(false);
                        right_order_menu.setVisible(false);
                        right_export_menu.setVisible(false);
                        break;
                    case 8:
                        fragment = new LargeCalendarAllFragment();
                        right_action_menu.setVisible(false);
                        right_import_menu.setVisible(false);
                        right_order_menu.setVisible(false);
                        right_export_menu.setVisible(false);

                        title_tv.setText(R.string.maincalendar);
                        break;
                    case 10:
                        fragment = new LargeCalendarAllFragment();
                        right_action_menu.setVisible(false);
                        right_import_menu.setVisible(false);
                        right_order_menu.setVisible(false);
                        right_export_menu.setVisible(false);

                        title_tv.setText(R.string.maincalendar);
                        break;
                    case 11:
                        fragment = LargeTaskFragment.getInstance(true);
                        right_action_menu.setVisible(false);
                        right_import_menu.setVisible(false);
                        right_order_menu.setVisible(true);
                        right_export_menu.setVisible(true);

                        title_tv.setText(R.string.main_shopping);
                        break;
                    case 12:
                        fragment = LargeTaskFragment.getInstance(false);
                        right_action_menu.setVisible(false);
                        right_import_menu.setVisible(false);
                        right_order_menu.setVisible(true);
                        right_export_menu.setVisible(true);
                        title_tv.setText(R.string.main_task);
                        break;
                    case 13:
                        title_tv.setText(R.string.main_contacts);
                        fragment = new LargeContactsFragment();
                        right_action_menu.setVisible(false);
                        right_import_menu.setVisible(true);
                        right_order_menu.setVisible(false);
                        right_export_menu.setVisible(false);
                        break;
                    case 14:
                        title_tv.setText(R.string.main_anniversaries);
                        fragment = new AnniverFragment();
                        right_action_menu.setVisible(false);
                        right_import_menu.setVisible(false);
                        right_order_menu.setVisible(false);
                        right_export_menu.setVisible(false);
                        right_sort_menu.setVisible(true);
                        break;
                }
            } else {
                // Portrait branch: the same reset as notchangesetview, then each case builds its
                // fragment and sets the nav icon. List item views 11 and 12 and group view 13 show
                // the mobback arrow, which the navigation handler in initviews routes to the
                // fragment.
                main_title_rl.setEnabled(false);
                completed_menu.setVisible(false);
                uncompleted_menu.setVisible(false);
                delete_menu.setVisible(false);
                order_menu.setVisible(false);
                checkall_menu.setVisible(false);
                uncheckall_menu.setVisible(false);
                deleteall_menu.setVisible(false);
                export_menu.setVisible(false);
                hideAnimate();
                switch (MyApplication.whichview) {
                    case 1:
                        fragment = new LargeTodayFragment();
                        main_title_tv.setText(R.string.main_today);
                        xiabiao_iv.setVisibility(View.GONE);
                        title_import_menu.setVisible(false);
                        title_contact_menu.setVisible(false);
                        toolbar.setNavigationIcon(getResources()
                                .getDrawable(R.drawable.title_main_back));
                        title_sync_menu.setVisible(true);
                        showchristmasmenuitem(true);
                        title_action_menu.setVisible(true);
                        title_coll_menu.setVisible(false);
                        title_today_menu.setVisible(false);
                        title_sort_menu.setVisible(false);
                        title_tasksort_menu.setVisible(false);
                        toolbar.setTitle(getResources().getString(R.string.main_today));

                        break;
                    case 2:
                        fragment = new LargeCalendarAllFragment();
                        main_title_rl.setEnabled(true);
                        title_import_menu.setVisible(false);
                        title_contact_menu.setVisible(false);
                        toolbar.setNavigationIcon(getResources()
                                .getDrawable(R.drawable.title_main_back));
                        title_sync_menu.setVisible(false);
                        showchristmasmenuitem(false);
                        title_action_menu.setVisible(false);
                        title_coll_menu.setVisible(true);
                        title_today_menu.setVisible(true);
                        title_sort_menu.setVisible(false);
                        title_tasksort_menu.setVisible(false);
                        break;
                    case 3:
                        fragment = TasksFragment.getInstance(true);
                        main_title_tv.setText(R.string.main_shopping);
                        xiabiao_iv.setVisibility(View.GONE);
                        title_import_menu.setVisible(false);
                        title_contact_menu.setVisible(false);
                        toolbar.setNavigationIcon(getResources()
                                .getDrawable(R.drawable.title_main_back));
                        title_sync_menu.setVisible(false);
                        showchristmasmenuitem(false);
                        title_action_menu.setVisible(false);
                        title_coll_menu.setVisible(false);
                        title_today_menu.setVisible(false);
                        title_sort_menu.setVisible(false);
                        title_tasksort_menu.setVisible(false);
                        toolbar.setTitle(getResources()
                                .getString(R.string.main_shopping));
                        break;
                    case 4:
                        fragment = TasksFragment.getInstance(false);
                        main_title_tv.setText(R.string.main_task);
                        xiabiao_iv.setVisibility(View.GONE);
                        title_import_menu.setVisible(false);
                        title_contact_menu.setVisible(false);
                        toolbar.setNavigationIcon(getResources()
                                .getDrawable(R.drawable.title_main_back));
                        title_sync_menu.setVisible(false);
                        showchristmasmenuitem(false);
                        title_action_menu.setVisible(false);
                        title_coll_menu.setVisible(false);
                        title_today_menu.setVisible(false);
                        title_sort_menu.setVisible(false);
                        title_tasksort_menu.setVisible(false);
                        toolbar.setTitle(getResources()
                                .getString(R.string.main_task));
                        break;
                    case 5:
                        fragment = new LargeMemoFragment();
                        main_title_tv.setText(R.string.main_note);
                        xiabiao_iv.setVisibility(View.GONE);
                        title_import_menu.setVisible(false);
                        title_contact_menu.setVisible(false);
                        toolbar.setNavigationIcon(getResources()
                                .getDrawable(R.drawable.title_main_back));
                        title_sync_menu.setVisible(false);
                        showchristmasmenuitem(false);
                        title_action_menu.setVisible(false);
                        title_coll_menu.setVisible(false);
                        title_today_menu.setVisible(false);
                        title_sort_menu.setVisible(false);
                        title_tasksort_menu.setVisible(false);
                        toolbar.setTitle(getResources()
                                .getString(R.string.main_note));
                        break;
                    case 6:
                        // Paid views 6, 7 and 14 are built only for purchasers. The demotion at
                        // the top already moved free users to view 1, so the guard changes nothing
                        // for them.
                        if (MyApplication.isIAB) {
                            fragment = new ContactFragment();
                            xiabiao_iv.setVisibility(View.GONE);
                            main_title_tv.setText(R.string.main_contacts);
                            title_import_menu.setVisible(false);
                            title_contact_menu.setVisible(true);
                            toolbar.setNavigationIcon(getResources()
                                    .getDrawable(R.drawable.title_main_back));
                            title_sync_menu.setVisible(false);
                            showchristmasmenuitem(false);
                            title_action_menu.setVisible(false);
                            title_coll_menu.setVisible(false);
                            title_today_menu.setVisible(false);
                            title_sort_menu.setVisible(false);
                            title_tasksort_menu.setVisible(false);
                            toolbar.setTitle(getResources()
                                    .getString(R.string.main_contacts));
                        }
                        break;
                    case 7:
                        if (MyApplication.isIAB) {
                            fragment = new BirthdayFragment();
                            xiabiao_iv.setVisibility(View.GONE);
                            main_title_tv.setText(R.string.main_birthday);
                            title_import_menu.setVisible(false);
                            title_contact_menu.setVisible(false);
                            toolbar.setNavigationIcon(getResources()
                                    .getDrawable(R.drawable.title_main_back));
                            title_sync_menu.setVisible(false);
                            showchristmasmenuitem(false);
                            title_action_menu.setVisible(false);
                            title_coll_menu.setVisible(false);
                            title_today_menu.setVisible(false);
                            title_sort_menu.setVisible(false);
                            title_tasksort_menu.setVisible(false);
                            toolbar.setTitle(getResources()
                                    .getString(R.string.main_birthday));
                        }
                        break;
                    case 8:
                        fragment = new LargeCalendarAllFragment();
                        main_title_rl.setEnabled(true);
                        title_import_menu.setVisible(false);
                        title_contact_menu.setVisible(false);
                        toolbar.setNavigationIcon(getResources()
                                .getDrawable(R.drawable.title_main_back));
                        title_sync_menu.setVisible(false);
                        showchristmasmenuitem(false);
                        title_action_menu.setVisible(false);
                        title_coll_menu.setVisible(true);
                        title_today_menu.setVisible(true);
                        title_sort_menu.setVisible(false);
                        title_tasksort_menu.setVisible(false);
                        break;
                    // Code 9 is handled only in portrait, with the same calendar fragment as 8 and
                    // 10. In landscape it matches no case.
                    case 9:
                        fragment = new LargeCalendarAllFragment();
                        main_title_rl.setEnabled(true);
                        title_import_menu.setVisible(false);
                        title_contact_menu.setVisible(false);
                        toolbar.setNavigationIcon(getResources()
                                .getDrawable(R.drawable.title_main_back));
                        title_sync_menu.setVisible(false);
                        showchristmasmenuitem(false);
                        title_action_menu.setVisible(false);
                        title_coll_menu.setVisible(true);
                        title_today_menu.setVisible(true);
                        title_sort_menu.setVisible(false);
                        title_tasksort_menu.setVisible(false);
                        break;
                    case 10:
                        fragment = new LargeCalendarAllFragment();
                        main_title_rl.setEnabled(true);
                        title_import_menu.setVisible(false);
                        title_contact_menu.setVisible(false);
                        toolbar.setNavigationIcon(getResources()
                                .getDrawable(R.drawable.title_main_back));
                        title_sync_menu.setVisible(false);
                        showchristmasmenuitem(false);
                        title_action_menu.setVisible(false);
                        title_coll_menu.setVisible(true);
                        title_today_menu.setVisible(true);
                        title_sort_menu.setVisible(false);
                        title_tasksort_menu.setVisible(false);
                        break;
                    case 11:
                        xiabiao_iv.setVisibility(View.GONE);
                        // The list item fragment is built from the key stored in preferences,
                        // which the callers have already checked or reset.
                        String lastshoppinglist = sp.getString("chooseshoppinglist", "");
                        fragment = TasksListItemFragment.getInstance(lastshoppinglist, true);
                        title_import_menu.setVisible(false);
                        title_contact_menu.setVisible(false);
                        toolbar.setNavigationIcon(getResources()
                                .getDrawable(R.drawable.mobback));
                        title_sync_menu.setVisible(false);
                        showchristmasmenuitem(false);
                        title_action_menu.setVisible(false);
                        title_coll_menu.setVisible(false);
                        title_today_menu.setVisible(false);
                        title_sort_menu.setVisible(false);
                        title_tasksort_menu.setVisible(true);
                        break;
                    case 12:
                        xiabiao_iv.setVisibility(View.GONE);
                        String lasttasklist = sp.getString("chooselist", "");
                        fragment = TasksListItemFragment.getInstance(lasttasklist, false);
                        title_import_menu.setVisible(false);
                        title_contact_menu.setVisible(false);
                        toolbar.setNavigationIcon(getResources()
                                .getDrawable(R.drawable.mobback));
                        title_sync_menu.setVisible(false);
                        showchristmasmenuitem(false);
                        title_action_menu.setVisible(false);
                        title_coll_menu.setVisible(false);
                        title_today_menu.setVisible(false);
                        title_sort_menu.setVisible(false);
                        title_tasksort_menu.setVisible(true);
                        break;
                    case 13:
                        main_title_rl.setEnabled(true);
                        xiabiao_iv.setVisibility(View.GONE);
                        // "all" is the default group when none has been chosen.
                        String choosegroup = sp.getString("choosegroup", "all");
                        fragment = ContactListItemFragment.getInstance(choosegroup);
                        title_import_menu.setVisible(true);
                        title_contact_menu.setVisible(false);
                        toolbar.setNavigationIcon(getResources()
                                .getDrawable(R.drawable.mobback));
                        title_sync_menu.setVisible(false);
                        showchristmasmenuitem(false);
                        title_action_menu.setVisible(false);
                        title_coll_menu.setVisible(false);
                        title_today_menu.setVisible(false);
                        title_sort_menu.setVisible(false);
                        title_tasksort_menu.setVisible(false);
                        break;
                    case 14:
                        if (MyApplication.isIAB) {
                            fragment = new AnniverFragment();
                            xiabiao_iv.setVisibility(View.GONE);
                            main_title_tv.setText(R.string.main_anniversaries);
                            title_import_menu.setVisible(false);
                            title_contact_menu.setVisible(false);
                            toolbar.setNavigationIcon(getResources()
                                    .getDrawable(R.drawable.title_main_back));
                            title_sync_menu.setVisible(false);
                            showchristmasmenuitem(false);
                            title_action_menu.setVisible(false);
                            title_coll_menu.setVisible(false);
                            title_today_menu.setVisible(false);
                            title_sort_menu.setVisible(false);
                            title_tasksort_menu.setVisible(false);
                            toolbar.setTitle(getResources()
                                    .getString(R.string.main_anniversaries));
                        }
                        break;
                }
            }
            // Menus are set in this message and the fragment is committed in a later one. A view
            // code with no case leaves fragment unchanged, so message 1 commits the previous
            // instance again.
            mHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Every caller in this screen passes 0. Posting still defers the work until the current
     * callback returns, so code that sets whichview and then calls setview sees the new fragment
     * only afterwards.
     */
    public void setview(long delaymill) {
        mHandler.postDelayed(mRunnable, delaymill);
    }

    /**
     * Callback after a sync or download. It runs only while the screen is active: it refreshes
     * reminders, the Christmas and action items, one-time dialogs, the list labels, the user
     * header and the circle image, then lets the timer check again and refreshes fragments for new
     * data or a theme change.
     */
    @Override
    public void syncrefresh() {
        super.syncrefresh();
        if (onactivity) {
            // after the sign-in's and each later sync, the reminders are armed from the data as it is now
            startService(new Intent(this, EventService.class));
            startService(new Intent(this, BirthdayService.class));
            startService(new Intent(this, AnniverService.class));
            if (spHelper != null && spHelper.isIschristmas() && !MyApplication.isIAB) {
                if (right_christmas_menu != null) {
                    right_christmas_menu.setVisible(true);
                }
                if (MyApplication.whichview == 1) {
                    if (christmas_menu != null) {
                        christmas_menu.setVisible(true);
                    }
                } else {
                    if (christmas_menu != null) {
                        christmas_menu.setVisible(false);
                    }
                }
            } else {
                if (right_christmas_menu != null) {
                    right_christmas_menu.setVisible(false);
                }
                if (christmas_menu != null) {
                    christmas_menu.setVisible(false);
                }
            }
            // Ad callbacks normally restore the app language. If neither has run yet, it is
            // restored here and the flag cleared.
            if (languagechange) {
                LanguageUtil.changeAppLanguage(LargeMainActivity.this);
                languagechange = false;
            }
            // Each one-shot dialog clears its global flag after showing, so later syncs do not
            // show it again.
            if (MyApplication.showrenew) {
                RemindGoldDialog dialog = new RemindGoldDialog(LargeMainActivity.this, 0);
                dialog.show();
                MyApplication.showrenew = false;
            }

            if (MyApplication.quitbuyusername != null && !MyApplication.quitbuyusername.equals("")) {
                RemindGoldDialog dialog = new RemindGoldDialog(LargeMainActivity.this, -1,
                        MyApplication.quitbuyusername);
                dialog.show();
                MyApplication.quitbuyusername = null;
            }
            showaction = sp.getBoolean(circleID + "showaction", false);
            if (showaction) {
                title_action_menu.setIcon(R.drawable.title_action_show);
                right_action_menu.setIcon(R.drawable.title_action_show);
            } else {
                title_action_menu.setIcon(R.drawable.title_action);
                right_action_menu.setIcon(R.drawable.title_action);
            }
            if (MyApplication.isIAB) {
                if (google_adview != null) {
                    google_adview.setVisibility(View.GONE);
                }
            }
            // Labels are reloaded in case the app language changed since the adapters were built.
            itemarray = getResources().getStringArray(R.array.mianitem);
            ladapter.setdata(itemarray);
            adapter.setdata(itemarray);
            // After the first download this closes the loading dialog. The field keeps its value,
            // so DownloadOkReceiver still sees it as set later.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            userDao = db.getuserbyuserID(userID);
            user_name.setText(userDao.getUserName());
            left_user_name.setText(userDao.getUserName());
            String usericon = userDao.getUserIcon();
            if (usericon != null && !usericon.equals("")) {
                Bitmap bitmap = BitmapHelper.toRoundBitmap(usericon, false);
                user_icon.setImageBitmap(bitmap);
                left_user_icon.setImageBitmap(bitmap);
            } else {
                user_icon.setinfo(userDao, 11, false);
                left_user_icon.setinfo(userDao, 1, false);
            }

            ArrayList<UserDao> userlist = db.getuserbycircleid(circleID);
            for (int i = 0; i < userlist.size(); i++) {
                if (userlist.get(i).isRegister()) {
                    registeruser = userlist.get(i);
                    break;
                }
            }

            // A registered user shows their own circle image, and an unregistered member shows the
            // registered member's image. With no image, both panels show the default placeholder.
            String imgstr = null;
            if (userDao.isRegister()) {
                imgstr = userDao.getCircleImg();
            } else {
                if (registeruser != null) {
                    imgstr = registeruser.getCircleImg();
                }

            }
            if (imgstr != null) {
                Bitmap bitmap = BitmapHelper.stringtobitmap(imgstr);
                BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                user_info_rl.setBackgroundDrawable(bd);
                left_user_info_rl.setBackgroundDrawable(bd);
                noback_rl.setVisibility(View.GONE);
                user_info_rl.setVisibility(View.VISIBLE);
                left_noback_rl.setVisibility(View.GONE);
                left_user_info_rl.setVisibility(View.VISIBLE);
            } else {
                noback_rl.setVisibility(View.VISIBLE);
                user_info_rl.setVisibility(View.GONE);
                left_noback_rl.setVisibility(View.VISIBLE);
                left_user_info_rl.setVisibility(View.GONE);
            }

            if (registeruser != null) {
                circlename_tv.setText(registeruser.getCircleName());
                left_circlename_tv.setText(registeruser.getCircleName());
            }
            // Lets the next timer tick start another FIND_USER request.
            syncok = true;
            // needrefresh is consumed even with no fragment interface attached, in which case that
            // refresh is skipped.
            if (MyApplication.needrefresh) {
                if (activityInterface != null) {
                    activityInterface.fragmentrefresh(false);
                }
                MyApplication.needrefresh = false;
            }
            // When onResume has not already consumed changetheme, the bars and divider get the
            // light accent colour and the fragment redraws with fragmentrefresh(true).
            if (MyApplication.changetheme && activityInterface != null) {
                switch (MyApplication.whichtheme) {
                    case 0:
                        main_left_lin.setBackgroundColor(getResources().getColor(R.color.blue_theme));
                        main_rightbar_rl.setBackgroundColor(getResources().getColor(R.color.blue_theme));
                        mian_leftbar_rl.setBackgroundColor(getResources().getColor(R.color.blue_theme));
                        line_tv.setBackgroundColor(getResources().getColor(R.color.blue_theme));
                        main_right_lin.setBackgroundColor(getResources().getColor(R.color.blue_theme));
                        break;
                    case 1:
                        main_left_lin.setBackgroundColor(getResources().getColor(R.color.orange_theme));
                        main_rightbar_rl.setBackgroundColor(getResources().getColor(R.color.orange_theme));
                        mian_leftbar_rl.setBackgroundColor(getResources().getColor(R.color.orange_theme));
                        line_tv.setBackgroundColor(getResources().getColor(R.color.orange_theme));
                        main_right_lin.setBackgroundColor(getResources().getColor(R.color.orange_theme));
                        break;
                    case 2:
                        main_left_lin.setBackgroundColor(getResources().getColor(R.color.green_theme));
                        main_rightbar_rl.setBackgroundColor(getResources().getColor(R.color.green_theme));
                        mian_leftbar_rl.setBackgroundColor(getResources().getColor(R.color.green_theme));
                        line_tv.setBackgroundColor(getResources().getColor(R.color.green_theme));
                        main_right_lin.setBackgroundColor(getResources().getColor(R.color.green_theme));
                        break;
                    case 3:
                        main_left_lin.setBackgroundColor(getResources().getColor(R.color.purple_theme));
                        main_rightbar_rl.setBackgroundColor(getResources().getColor(R.color.purple_theme));
                        mian_leftbar_rl.setBackgroundColor(getResources().getColor(R.color.purple_theme));
                        line_tv.setBackgroundColor(getResources().getColor(R.color.purple_theme));
                        main_right_lin.setBackgroundColor(getResources().getColor(R.color.purple_theme));
                        break;
                }
                activityInterface.fragmentrefresh(true);
                MyApplication.changetheme = false;
            }
        }
    }

    /**
     * Inner receiver bound to this activity. It marks data as needing a refresh and runs
     * syncrefresh at once only when no loading dialog has ever been shown. Otherwise the flag
     * waits for the next syncrefresh.
     */
    public class DownloadOkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyApplication.needrefresh = true;
            if (progressDialog == null) {
                syncrefresh();
            }

        }
    }

    /**
     * Each attached fragment that implements ActivityInterface becomes the refresh target. A
     * fragment that does not implement it throws a ClassCastException, which is swallowed, so the
     * previous target stays in place.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment != null) {
            try {
                activityInterface = (ActivityInterface) fragment;
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        onactivity = false;
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(downloadOkReceiver);
        if (MyApplication.allkeys != null) {
            MyApplication.allkeys.clear();
        }
    }

    /**
     * Back in landscape: shopping and task views (3, 4, 11, 12) let LargeTaskFragment step back,
     * and every other view restarts StartActivity in a cleared task with fromwhich 1. Back in
     * portrait: list item views go back through TasksListItemFragment, group view 13 returns to
     * overview 6, and other views restart StartActivity the same way. super.onKeyDown is not
     * called for any key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (island) {
                if ((MyApplication.whichview == 3 || MyApplication.whichview == 4
                        || MyApplication.whichview == 11 || MyApplication.whichview == 12)) {
                    ((LargeTaskFragment) fragment).onkeydown();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("fromwhich", 1);
                    intent.setClass(LargeMainActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            } else {
                if (MyApplication.whichview == 11) {
                    ((TasksListItemFragment) fragment).onkeydown(false);
                } else if (MyApplication.whichview == 12) {
                    ((TasksListItemFragment) fragment).onkeydown(false);
                } else if (MyApplication.whichview == 13) {
                    MyApplication.whichview = 6;
                    setview(0);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("fromwhich", 1);
                    intent.setClass(LargeMainActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            return false;
        }
        return false;
    }

    /**
     * Request codes of 100 and above belong to PhotoHelper and are handled only on RESULT_OK.
     * Lower codes may follow a purchase, so ads and Christmas items are hidden once isIAB is true.
     * Result codes 10 to 20 then ask for a specific view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (photoHelper != null) {
                    photoHelper.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else {
            if (MyApplication.isIAB) {
                if (google_adview != null) {
                    google_adview.setVisibility(View.GONE);
                }
                if (right_christmas_menu != null) {
                    right_christmas_menu.setVisible(false);
                }
                if (christmas_menu != null) {
                    christmas_menu.setVisible(false);
                }
            }
            // Result 10 only resynchronizes the side-panel highlight.
            if (resultCode == 10) {
                ladapter.setwhichview(MyApplication.whichview);
            } else if (resultCode == 11) {
                MyApplication.whichview = 6;
                adapter.setwhichview(MyApplication.whichview);
                ladapter.setwhichview(MyApplication.whichview);
                setcontactfragment();
                setfragment(fragment);
            } else if (resultCode == 12) {
                MyApplication.whichview = 7;
                adapter.setwhichview(MyApplication.whichview);
                ladapter.setwhichview(MyApplication.whichview);
                setbirthdayfragment();
                setfragment(fragment);
            } else if (resultCode == 13) {
                MyApplication.whichview = 14;
                adapter.setwhichview(MyApplication.whichview);
                ladapter.setwhichview(MyApplication.whichview);
                setanniversaryfragment();
                setfragment(fragment);
            } else if (resultCode == 14) {
                MyApplication.whichview = 2;
                adapter.setwhichview(MyApplication.whichview);
                ladapter.setwhichview(MyApplication.whichview);
                setminimonthfragment();
                setfragment(fragment);
            } else if (resultCode == 15) {
                MyApplication.whichview = 3;
                adapter.setwhichview(MyApplication.whichview);
                ladapter.setwhichview(MyApplication.whichview);
                setShoppingfragment();
                setfragment(fragment);
            } else if (resultCode == 16) {
                MyApplication.whichview = 4;
                adapter.setwhichview(MyApplication.whichview);
                ladapter.setwhichview(MyApplication.whichview);
                setTaskfragment();
                setfragment(fragment);
            } else if (resultCode == 17) {
                MyApplication.whichview = 11;
                adapter.setwhichview(MyApplication.whichview);
                ladapter.setwhichview(MyApplication.whichview);
                setshoppinglistfragment();
                setfragment(fragment);
            } else if (resultCode == 18) {
                MyApplication.whichview = 12;
                adapter.setwhichview(MyApplication.whichview);
                ladapter.setwhichview(MyApplication.whichview);
                settasklistfragment();
                setfragment(fragment);
            } else if (resultCode == 19) {
                MyApplication.whichview = 5;
                adapter.setwhichview(MyApplication.whichview);
                ladapter.setwhichview(MyApplication.whichview);
                setmemofragment();
                setfragment(fragment);
            } else if (resultCode == 20) {
                if (MyApplication.isIAB) {
                    MyApplication.whichview = 2;
                } else {
                    MyApplication.whichview = 10;
                }
                adapter.setwhichview(MyApplication.whichview);
                ladapter.setwhichview(MyApplication.whichview);
                seteventfragment();
                setfragment(fragment);
            }  else {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Same menu and fragment setup as view 6 in mRunnable, minus the purchase guard:
     * LargeContactsFragment in landscape, ContactFragment in portrait.
     */
    private void setcontactfragment() {
        if (island) {
            toolbarheng.setNavigationIcon(null);
            right_checkall_menu.setVisible(false);
            right_uncheckall_menu.setVisible(false);
            right_deleteall_menu.setVisible(false);
            right_tasksort_menu.setVisible(false);
            right_sort_menu.setVisible(false);
            right_action_menu.setVisible(false);
            right_import_menu.setVisible(true);
            right_order_menu.setVisible(false);
            right_export_menu.setVisible(false);
            title_tv.setText(R.string.main_contacts);
            fragment = new LargeContactsFragment();
        } else {
            main_title_rl.setEnabled(false);
            completed_menu.setVisible(false);
            uncompleted_menu.setVisible(false);
            delete_menu.setVisible(false);
            order_menu.setVisible(false);
            checkall_menu.setVisible(false);
            uncheckall_menu.setVisible(false);
            deleteall_menu.setVisible(false);
            export_menu.setVisible(false);
            hideAnimate();

            fragment = new ContactFragment();
            main_title_tv.setText(R.string.main_contacts);
            title_import_menu.setVisible(false);
            title_contact_menu.setVisible(true);
            toolbar.setNavigationIcon(getResources()
                    .getDrawable(R.drawable.title_main_back));
            title_sync_menu.setVisible(false);
            showchristmasmenuitem(false);
            title_action_menu.setVisible(false);
            title_coll_menu.setVisible(false);
            title_today_menu.setVisible(false);
            title_sort_menu.setVisible(false);
            title_tasksort_menu.setVisible(false);
            toolbar.setTitle(getResources().getString(R.string.main_contacts));
        }
    }

    /**
     * Mirrors view 7 in mRunnable for both orientations, without the purchase guard.
     */
    private void setbirthdayfragment() {
        if (island) {
            toolbarheng.setNavigationIcon(null);
            right_checkall_menu.setVisible(false);
            right_uncheckall_menu.setVisible(false);
            right_deleteall_menu.setVisible(false);
            right_tasksort_menu.setVisible(false);
            right_sort_menu.setVisible(false);
            right_action_menu.setVisible(false);
            right_import_menu.setVisible(false);
            right_order_menu.setVisible(false);
            right_export_menu.setVisible(false);
            title_tv.setText(R.string.main_birthday);
            fragment = new BirthdayFragment();
        } else {
            main_title_rl.setEnabled(false);
            completed_menu.setVisible(false);
            uncompleted_menu.setVisible(false);
            delete_menu.setVisible(false);
            order_menu.setVisible(false);
            checkall_menu.setVisible(false);
            uncheckall_menu.setVisible(false);
            deleteall_menu.setVisible(false);
            export_menu.setVisible(false);
            hideAnimate();

            fragment = new BirthdayFragment();
            main_title_tv.setText(R.string.main_birthday);
            title_import_menu.setVisible(false);
            title_contact_menu.setVisible(false);
            toolbar.setNavigationIcon(getResources()
                    .getDrawable(R.drawable.title_main_back));
            title_sync_menu.setVisible(false);
            showchristmasmenuitem(false);
            title_action_menu.setVisible(false);
            title_coll_menu.setVisible(false);
            title_today_menu.setVisible(false);
            title_sort_menu.setVisible(false);
            title_tasksort_menu.setVisible(false);
            toolbar.setTitle(getResources().getString(R.string.main_birthday));
        }
    }

    /**
     * Mirrors view 14 in mRunnable. In landscape the sort item is hidden first and then shown, so
     * it ends up visible.
     */
    private void setanniversaryfragment() {
        if (island) {
            toolbarheng.setNavigationIcon(null);
            right_checkall_menu.setVisible(false);
            right_uncheckall_menu.setVisible(false);
            right_deleteall_menu.setVisible(false);
            right_tasksort_menu.setVisible(false);
            right_sort_menu.setVisible(false);
            right_action_menu.setVisible(false);
            right_import_menu.setVisible(false);
            right_order_menu.setVisible(false);
            right_export_menu.setVisible(false);
            right_sort_menu.setVisible(true);
            title_tv.setText(R.string.main_anniversaries);
            fragment = new AnniverFragment();
        } else {
            main_title_rl.setEnabled(false);
            completed_menu.setVisible(false);
            uncompleted_menu.setVisible(false);
            delete_menu.setVisible(false);
            order_menu.setVisible(false);
            checkall_menu.setVisible(false);
            uncheckall_menu.setVisible(false);
            deleteall_menu.setVisible(false);
            export_menu.setVisible(false);
            hideAnimate();

            main_title_tv.setText(R.string.main_anniversaries);
            fragment = new AnniverFragment();
            title_import_menu.setVisible(false);
            title_contact_menu.setVisible(false);
            toolbar.setNavigationIcon(getResources()
                    .getDrawable(R.drawable.title_main_back));
            title_sync_menu.setVisible(false);
            showchristmasmenuitem(false);
            title_action_menu.setVisible(false);
            title_coll_menu.setVisible(false);
            title_today_menu.setVisible(false);
            title_sort_menu.setVisible(false);
            title_tasksort_menu.setVisible(false);
            toolbar.setTitle(getResources().getString(R.string.main_anniversaries));
        }
    }

    /**
     * Mirrors view 4. Landscape shows the order, export and task sort items with
     * LargeTaskFragment(false).
     */
    private void setTaskfragment() {
        if (island) {
            toolbarheng.setNavigationIcon(null);

            right_checkall_menu.setVisible(false);
            right_uncheckall_menu.setVisible(false);
            right_deleteall_menu.setVisible(false);
            right_tasksort_menu.setVisible(false);
            right_sort_menu.setVisible(false);
            right_action_menu.setVisible(false);
            right_import_menu.setVisible(false);
            right_order_menu.setVisible(true);
            right_export_menu.setVisible(true);
            right_tasksort_menu.setVisible(true);
            fragment = LargeTaskFragment.getInstance(false);
            title_tv.setText(R.string.main_task);


        } else {
            main_title_rl.setEnabled(false);
            completed_menu.setVisible(false);
            uncompleted_menu.setVisible(false);
            delete_menu.setVisible(false);
            order_menu.setVisible(false);
            checkall_menu.setVisible(false);
            uncheckall_menu.setVisible(false);
            deleteall_menu.setVisible(false);
            export_menu.setVisible(false);
            hideAnimate();

            main_title_tv.setText(R.string.main_task);
            xiabiao_iv.setVisibility(View.GONE);
            fragment = TasksFragment.getInstance(false);

            title_import_menu.setVisible(false);
            title_contact_menu.setVisible(false);
            toolbar.setNavigationIcon(getResources()
                    .getDrawable(R.drawable.title_main_back));
            title_sync_menu.setVisible(false);
            showchristmasmenuitem(false);
            title_action_menu.setVisible(false);
            title_coll_menu.setVisible(false);
            title_today_menu.setVisible(false);
            title_sort_menu.setVisible(false);
            title_tasksort_menu.setVisible(false);
            toolbar.setTitle(getResources()
                    .getString(R.string.main_task));
        }
    }

    /**
     * Mirrors view 3, with the shopping flag true for the task fragment.
     */
    private void setShoppingfragment() {
        if (island) {
            toolbarheng.setNavigationIcon(null);
            right_checkall_menu.setVisible(false);
            right_uncheckall_menu.setVisible(false);
            right_deleteall_menu.setVisible(false);
            right_tasksort_menu.setVisible(false);
            right_sort_menu.setVisible(false);
            right_action_menu.setVisible(false);
            right_import_menu.setVisible(false);
            right_order_menu.setVisible(true);
            right_export_menu.setVisible(true);
            right_tasksort_menu.setVisible(true);
            fragment = LargeTaskFragment.getInstance(true);
            title_tv.setText(R.string.main_shopping);
        } else {
            main_title_rl.setEnabled(false);
            completed_menu.setVisible(false);
            uncompleted_menu.setVisible(false);
            delete_menu.setVisible(false);
            order_menu.setVisible(false);
            checkall_menu.setVisible(false);
            uncheckall_menu.setVisible(false);
            deleteall_menu.setVisible(false);
            export_menu.setVisible(false);
            hideAnimate();

            main_title_tv.setText(R.string.main_shopping);
            xiabiao_iv.setVisibility(View.GONE);
            fragment = TasksFragment.getInstance(true);
            title_import_menu.setVisible(false);
            title_contact_menu.setVisible(false);
            toolbar.setNavigationIcon(getResources()
                    .getDrawable(R.drawable.title_main_back));
            title_sync_menu.setVisible(false);
            showchristmasmenuitem(false);
            title_action_menu.setVisible(false);
            title_coll_menu.setVisible(false);
            title_today_menu.setVisible(false);
            title_sort_menu.setVisible(false);
            title_tasksort_menu.setVisible(false);
            toolbar.setTitle(getResources()
                    .getString(R.string.main_shopping));
        }
    }

    /**
     * In landscape the task list view uses the same LargeTaskFragment(false) as the overview.
     * Portrait opens the stored "chooselist" list with a back arrow and task sort.
     */
    private void settasklistfragment() {
        if (island) {
            toolbarheng.setNavigationIcon(null);

            right_checkall_menu.setVisible(false);
            right_uncheckall_menu.setVisible(false);
            right_deleteall_menu.setVisible(false);
            right_tasksort_menu.setVisible(false);
            right_sort_menu.setVisible(false);
            right_action_menu.setVisible(false);
            right_import_menu.setVisible(false);
            right_order_menu.setVisible(true);
            right_export_menu.setVisible(true);
            right_tasksort_menu.setVisible(true);
            fragment = LargeTaskFragment.getInstance(false);
            title_tv.setText(R.string.main_task);


        } else {
            main_title_rl.setEnabled(false);
            completed_menu.setVisible(false);
            uncompleted_menu.setVisible(false);
            delete_menu.setVisible(false);
            order_menu.setVisible(false);
            checkall_menu.setVisible(false);
            uncheckall_menu.setVisible(false);
            deleteall_menu.setVisible(false);
            export_menu.setVisible(false);
            hideAnimate();

            xiabiao_iv.setVisibility(View.GONE);
            String lasttasklist = sp.getString("chooselist", "");
            fragment = TasksListItemFragment.getInstance(lasttasklist, false);
            title_import_menu.setVisible(false);
            title_contact_menu.setVisible(false);
            toolbar.setNavigationIcon(getResources()
                    .getDrawable(R.drawable.mobback));
            title_sync_menu.setVisible(false);
            showchristmasmenuitem(false);
            title_action_menu.setVisible(false);
            title_coll_menu.setVisible(false);
            title_today_menu.setVisible(false);
            title_sort_menu.setVisible(false);
            title_tasksort_menu.setVisible(true);
        }
    }

    /**
     * Shopping counterpart of settasklistfragment, reading "chooseshoppinglist" and passing true
     * for shopping.
     */
    private void setshoppinglistfragment() {
        if (island) {
            toolbarheng.setNavigationIcon(null);
            right_checkall_menu.setVisible(false);
            right_uncheckall_menu.setVisible(false);
            right_deleteall_menu.setVisible(false);
            right_tasksort_menu.setVisible(false);
            right_sort_menu.setVisible(false);
            right_action_menu.setVisible(false);
            right_import_menu.setVisible(false);
            right_order_menu.setVisible(true);
            right_export_menu.setVisible(true);
            right_tasksort_menu.setVisible(true);
            fragment = LargeTaskFragment.getInstance(true);
            title_tv.setText(R.string.main_shopping);
        } else {
            main_title_rl.setEnabled(false);
            completed_menu.setVisible(false);
            uncompleted_menu.setVisible(false);
            delete_menu.setVisible(false);
            order_menu.setVisible(false);
            checkall_menu.setVisible(false);
            uncheckall_menu.setVisible(false);
            deleteall_menu.setVisible(false);
            export_menu.setVisible(false);
            hideAnimate();
            xiabiao_iv.setVisibility(View.GONE);
            String lastshoppinglist = sp.getString("chooseshoppinglist", "");
            fragment = TasksListItemFragment.getInstance(lastshoppinglist, true);
            title_import_menu.setVisible(false);
            title_contact_menu.setVisible(false);
            toolbar.setNavigationIcon(getResources()
                    .getDrawable(R.drawable.mobback));
            title_sync_menu.setVisible(false);
            showchristmasmenuitem(false);
            title_action_menu.setVisible(false);
            title_coll_menu.setVisible(false);
            title_today_menu.setVisible(false);
            title_sort_menu.setVisible(false);
            title_tasksort_menu.setVisible(true);
        }
    }

    /**
     * Memo uses LargeMemoFragment in both orientations. Only the titles and menus differ.
     */
    private void setmemofragment() {
        if (island) {
            toolbarheng.setNavigationIcon(null);
            right_checkall_menu.setVisible(false);
            right_uncheckall_menu.setVisible(false);
            right_deleteall_menu.setVisible(false);
            right_tasksort_menu.setVisible(false);
            right_sort_menu.setVisible(false);
            right_action_menu.setVisible(false);
            right_import_menu.setVisible(false);
            right_order_menu.setVisible(false);
            right_export_menu.setVisible(false);
            title_tv.setText(R.string.main_note);
            fragment = new LargeMemoFragment();
        } else {
            main_title_rl.setEnabled(false);
            completed_menu.setVisible(false);
            uncompleted_menu.setVisible(false);
            delete_menu.setVisible(false);
            order_menu.setVisible(false);
            checkall_menu.setVisible(false);
            uncheckall_menu.setVisible(false);
            deleteall_menu.setVisible(false);
            export_menu.setVisible(false);
            hideAnimate();

            main_title_tv.setText(R.string.main_note);
            xiabiao_iv.setVisibility(View.GONE);
            fragment = new LargeMemoFragment();
            title_import_menu.setVisible(false);
            title_contact_menu.setVisible(false);
            toolbar.setNavigationIcon(getResources()
                    .getDrawable(R.drawable.title_main_back));
            title_sync_menu.setVisible(false);
            showchristmasmenuitem(false);
            title_action_menu.setVisible(false);
            title_coll_menu.setVisible(false);
            title_today_menu.setVisible(false);
            title_sort_menu.setVisible(false);
            title_tasksort_menu.setVisible(false);
            toolbar.setTitle(getResources()
                    .getString(R.string.main_note));
        }
    }


    /**
     * Calendar entry for result 20. In portrait the title area is first disabled by the common
     * reset and then enabled again for the mode popup.
     */
    private void seteventfragment() {
        if (island) {
            toolbarheng.setNavigationIcon(null);
            right_checkall_menu.setVisible(false);
            right_uncheckall_menu.setVisible(false);
            right_deleteall_menu.setVisible(false);
            right_tasksort_menu.setVisible(false);
            right_sort_menu.setVisible(false);
            right_action_menu.setVisible(false);
            right_import_menu.setVisible(false);
            right_order_menu.setVisible(false);
            right_export_menu.setVisible(false);
            fragment = new LargeCalendarAllFragment();
            title_tv.setText(R.string.maincalendar);
        } else {
            main_title_rl.setEnabled(false);
            completed_menu.setVisible(false);
            uncompleted_menu.setVisible(false);
            delete_menu.setVisible(false);
            order_menu.setVisible(false);
            checkall_menu.setVisible(false);
            uncheckall_menu.setVisible(false);
            deleteall_menu.setVisible(false);
            export_menu.setVisible(false);
            hideAnimate();

            main_title_rl.setEnabled(true);
            fragment = new LargeCalendarAllFragment();
            title_import_menu.setVisible(false);
            title_contact_menu.setVisible(false);
            toolbar.setNavigationIcon(getResources()
                    .getDrawable(R.drawable.title_main_back));
            title_sync_menu.setVisible(false);
            showchristmasmenuitem(false);
            title_action_menu.setVisible(false);
            title_coll_menu.setVisible(true);
            title_today_menu.setVisible(true);
            title_sort_menu.setVisible(false);
            title_tasksort_menu.setVisible(false);
        }
    }


    /**
     * Same setup as seteventfragment, used for month result 14. The specific mode comes from
     * whichview, set by the caller.
     */
    private void setminimonthfragment() {
        if (island) {
            toolbarheng.setNavigationIcon(null);
            right_checkall_menu.setVisible(false);
            right_uncheckall_menu.setVisible(false);
            right_deleteall_menu.setVisible(false);
            right_tasksort_menu.setVisible(false);
            right_sort_menu.setVisible(false);
            right_action_menu.setVisible(false);
            right_import_menu.setVisible(false);
            right_order_menu.setVisible(false);
            right_export_menu.setVisible(false);
            fragment = new LargeCalendarAllFragment();
            title_tv.setText(R.string.maincalendar);
        } else {
            main_title_rl.setEnabled(false);
            completed_menu.setVisible(false);
            uncompleted_menu.setVisible(false);
            delete_menu.setVisible(false);
            order_menu.setVisible(false);
            checkall_menu.setVisible(false);
            uncheckall_menu.setVisible(false);
            deleteall_menu.setVisible(false);
            export_menu.setVisible(false);
            hideAnimate();

            fragment = new LargeCalendarAllFragment();
            main_title_rl.setEnabled(true);
            title_import_menu.setVisible(false);
            title_contact_menu.setVisible(false);
            toolbar.setNavigationIcon(getResources()
                    .getDrawable(R.drawable.title_main_back));
            title_sync_menu.setVisible(false);
            showchristmasmenuitem(false);
            title_action_menu.setVisible(false);
            title_coll_menu.setVisible(true);
            title_today_menu.setVisible(true);
            title_sort_menu.setVisible(false);
            title_tasksort_menu.setVisible(false);
        }
    }

    /**
     * Stops any sync spin animation and removes the action view so the sync item shows its plain
     * icon again.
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

    /**
     * Replaces whatever is in content_frame. commitAllowingStateLoss lets a queued message commit
     * even after the state has been saved. Any exception, such as from a finished activity, is
     * swallowed and the old content stays.
     */
    public void setfragment(Fragment fragment) {

        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.content_frame, fragment);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // One handler serves the matching rows of the drawer and the landscape panel, since both
        // use the same view ids.
        switch (v.getId()) {
            case R.id.faq_rl:
                Intent intent = new Intent();
                intent.setClass(LargeMainActivity.this, FaqActivity.class);
                startActivity(intent);
                break;
            case R.id.search_rl:
                Intent intent1 = new Intent();
                intent1.setClass(LargeMainActivity.this, NewSearchActivity.class);
                startActivity(intent1);
                break;
            // Settings open only with a network connection. Otherwise a short toast asks for
            // internet.
            case R.id.setting_rl:
                if (DateFormateHelper.isNetworkConnected(LargeMainActivity.this)) {
                    Intent intent3 = new Intent();
                    intent3.setClass(LargeMainActivity.this, LargeSettingActivity.class);
                    startActivity(intent3);
                } else {
                    Toast.makeText(LargeMainActivity.this, R.string.needinternet, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.help_rl:
                // fillinfo runs first so the body holds model, Android release and app version.
                fillinfo();
                Intent intent4 = new Intent(Intent.ACTION_SEND);
                intent4.setType("text/plain");
                String[] emails = {"feedback@mail.example"};
                String subject = "FamCal Feedback";
                // The body is copied before the loop because the loop variable named info shadows
                // the field.
                String content = info;
                List<Intent> targetedShareIntents = new ArrayList<Intent>();

                List<ResolveInfo> resInfo = LargeMainActivity.this.getPackageManager().queryIntentActivities(intent4, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShareIntent.setType("text/plain");
                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "Famcal");

                        // Only handlers whose package or activity name contains "mail", "inbox",
                        // "blue" or the K-9 package are kept. Each is pinned to its package with
                        // the feedback address, subject and body.
                        if (info.activityInfo.packageName.toLowerCase().contains("mail") ||
                                info.activityInfo.name.toLowerCase().contains("mail") || info.activityInfo.packageName.toLowerCase().contains("inbox")
                                || info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")
                                || info.activityInfo.name.toLowerCase().contains("blue")) {
                            targetedShareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
                            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, content);
                            targetedShareIntent.setPackage(info.activityInfo.packageName);
                            targetedShareIntents.add(targetedShareIntent);
                        }
                    }
                    if (targetedShareIntents.size() > 0) {
                        // The first mail app becomes the chooser target and the rest are added as
                        // initial intents. For example, with three matches the chooser shows all
                        // three. With no match only a toast appears.
                        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.user_email));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                        startActivityForResult(chooserIntent, 3);
                    } else {
                        Toast.makeText(LargeMainActivity.this, "Can't find mail application", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.main_title_rl:
                // In calendar views the title opens a popup. Purchasers get the full menu and free
                // users the free one, and the month item is always hidden. Choosing a mode that is
                // already active does nothing. Otherwise the calendar fragment is asked to swap
                // its inner view.
                if (MyApplication.whichview == 2 || MyApplication.whichview == 8 || MyApplication.whichview == 9
                        || MyApplication.whichview == 10) {
                    if (MyApplication.gc == null) {
                        MyApplication.gc = new GregorianCalendar(timeZone);
                    }
                    PopupMenu popupMenu = new PopupMenu(LargeMainActivity.this, main_title_rl);
                    if (MyApplication.isIAB) {
                        popupMenu.inflate(R.menu.maintitlemenu);
                    } else {
                        popupMenu.inflate(R.menu.maintitlemenufree);
                    }
                    popupMenu.getMenu().findItem(R.id.month_iv).setVisible(false);
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.minmonth_iv:
                                    // Month mode needs a purchase. Free users are sent to
                                    // CircleGold with from 1 instead.
                                    if (MyApplication.isIAB) {
                                        if (MyApplication.whichview != 2) {
                                            MyApplication.whichview = 2;
                                            if (fragment instanceof LargeCalendarAllFragment) {
                                                ((LargeCalendarAllFragment) fragment).setfragment();
                                            }
                                        }
                                    } else {
                                        Intent intent6 = new Intent();
                                        intent6.setClass(LargeMainActivity.this, CircleGold.class);
                                        jumpfrom = 1;
                                        intent6.putExtra("from", jumpfrom);
                                        startActivityForResult(intent6, 1);
                                    }
                                    break;
                                case R.id.adgent_iv:
                                    if (MyApplication.whichview != 8) {
                                        MyApplication.whichview = 8;
                                        if (fragment instanceof LargeCalendarAllFragment) {
                                            ((LargeCalendarAllFragment) fragment).setfragment();
                                        }
                                    }
                                    break;
                                case R.id.week_iv:
                                    if (MyApplication.whichview != 10) {
                                        MyApplication.whichview = 10;
                                        if (fragment instanceof LargeCalendarAllFragment) {
                                            ((LargeCalendarAllFragment) fragment).setfragment();
                                        }
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                } else {
                    // In contact group view the title tap asks the fragment to sort.
                    if (MyApplication.whichview == 13) {
                        ((ContactListItemFragment) fragment).sorttitle();
                    }
                }
                break;
            case R.id.user_ig:
                if (DateFormateHelper.isNetworkConnected(LargeMainActivity.this)) {
                    Intent intent5 = new Intent();
                    intent5.setClass(LargeMainActivity.this, LargeSettingActivity.class);
                    startActivity(intent5);
                } else {
                    Toast.makeText(LargeMainActivity.this, R.string.needinternet, Toast.LENGTH_SHORT).show();
                }
                break;
            // Both header states (image set or placeholder) request permission code 1. When
            // granted, mPermissionGrant opens the photo picker.
            case R.id.user_info_rl:
                PermissionUtils.requestPermission(LargeMainActivity.this, 1,
                        mPermissionGrant);
                break;
            case R.id.defaultback:
                PermissionUtils.requestPermission(LargeMainActivity.this, 1,
                        mPermissionGrant);
                break;
            case R.id.tellfriend:
                Intent intent2 = new Intent(Intent.ACTION_SEND);
                intent2.setType("text/plain");
                String tellfrieds = getResources().getString(R.string.tellfriendsubject);

                List<Intent> targetedShareIntents2 = new ArrayList<Intent>();
                List<ResolveInfo> resInfo2 = LargeMainActivity.this.getPackageManager().queryIntentActivities(intent2, 0);
                if (!resInfo2.isEmpty()) {
                    for (ResolveInfo info : resInfo2) {
                        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShareIntent.setType("text/plain");
                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "Famcal");

                        if (info.activityInfo.packageName.toLowerCase().contains("mail") ||
                                info.activityInfo.name.toLowerCase().contains("mail") || info.activityInfo.packageName.toLowerCase().contains("inbox")
                                || info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")
                                || info.activityInfo.name.toLowerCase().contains("blue")) {
                            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, tellfrieds);
                            // The share text has its iOS and Android placeholders replaced with
                            // the store links from resources. Mail filtering and the chooser work
                            // as for feedback.
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.tellfriendcontent)
                                    .replace("iosversionurl", getResources().getString(R.string.iosappurl))
                                    .replace("androidversionurl", getString(R.string.androidappurl)));
                            targetedShareIntent.setPackage(info.activityInfo.packageName);
                            targetedShareIntents2.add(targetedShareIntent);
                        }
                    }
                    if (targetedShareIntents2.size() > 0) {
                        Intent chooserIntent = Intent.createChooser(targetedShareIntents2.remove(0), getResources().getString(R.string.user_email));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents2.toArray(new Parcelable[]{}));
                        startActivityForResult(chooserIntent, 3);
                    } else {
                        Toast.makeText(LargeMainActivity.this, "Can't find mail application", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The icon is set from the current flag and ActionActivity opens for request 1. The
            // new value is read back in onResume.
            case R.id.title_action_rl:
                if (showaction) {
                    right_action_menu.setIcon(R.drawable.title_action_show);
                    title_action_menu.setIcon(R.drawable.title_action_show);
                } else {
                    right_action_menu.setIcon(R.drawable.title_action);
                    title_action_menu.setIcon(R.drawable.title_action);
                }
                Intent intent6 = new Intent();
                intent6.setClass(LargeMainActivity.this, ActionActivity.class);
                startActivityForResult(intent6, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Called by PermissionUtils once a request is granted: code 1 opens the photo picker and code
     * 3 rebuilds the current view. Other codes do nothing.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 1:
                    changeicon(LargeMainActivity.this);
                    break;
                case 3:
                    activityrefresh();
                    break;
            }
        }
    };

    private void changeicon(Activity activity) {
        // Opens PhotoHelper's chooser with mode 1. The picked bitmap comes back through setphoto.
        photoHelper.choosephoto(false, 1);
    }

    /**
     * Shows the picked bitmap behind both headers at once. If a registered member exists, the
     * bitmap is encoded to a string and stored as that member's circle image in the "circleImg"
     * column. Otherwise only the display changes.
     */
    @Override
    public void setphoto(Bitmap photobitmap) {
        left_noback_rl.setVisibility(View.GONE);
        left_user_info_rl.setVisibility(View.VISIBLE);
        noback_rl.setVisibility(View.GONE);
        user_info_rl.setVisibility(View.VISIBLE);
        BitmapDrawable bd = new BitmapDrawable(getResources(), photobitmap);
        user_info_rl.setBackgroundDrawable(bd);
        left_user_info_rl.setBackgroundDrawable(bd);
        if (registeruser != null) {
            registeruser.setCircleImg(BitmapHelper.bitmaptostring(photobitmap, true));
            db.updateusercoloum("circleImg", registeruser);
        }
    }

    @Override
    public void deletephoto() {

    }

    /**
     * Keyed per circle: the first call records the time. Once three days have passed
     * (3*24*60*60*1000 = 259,200,000 ms, computed as long because of the l suffix), hasflurry is
     * set, which stops any further checks, and the registered users of the circle are queried. The
     * editor is committed on every call.
     */
    public void showmembernumberinflurry() {
        sp = getSharedPreferences(getPackageName() + "_preferences",
                0);
        boolean hasflurry = sp.getBoolean(circleID + "hasflurry", false);
        SharedPreferences.Editor editor = sp.edit();
        if (!hasflurry) {
            long firsttime = sp.getLong(circleID + "firsttime", 0);
            if (firsttime == 0) {
                editor.putLong(circleID + "firsttime", System.currentTimeMillis());
            } else {
                if (((System.currentTimeMillis() - firsttime) >= (3 * 24 * 60 * 60 * 1000l))) {//三天以后
                    editor.putBoolean(circleID + "hasflurry", true);
                    db.getauthuserbycircleid(circleID);
                }
            }
        }
        editor.commit();

    }

    /**
     * Skipped once "nevershow" is set or after a purchase. A background thread reads network time
     * so the device clock cannot move the window.
     */
    private void showchristmasdialog() {
        if (!sp.getBoolean("nevershow", false) && !MyApplication.isIAB) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long networktime = DateFormateHelper.getnetworktimereal();
                    SharedPreferences.Editor editor = sp.edit();
                    // Inside the fixed time window the dialog shows at most three times, at most
                    // once per day in timeZone. For example, counts 0 and 1 on different days give
                    // 1 and 2, and at 3 it stops. Past the window the flag is cleared for good and
                    // message 12 hides the items.
                    if (1577059200000L <= networktime && 1577923199999L >= networktime) {
                        long lasttime = sp.getLong("lasttime", 0);
                        int showtimes = sp.getInt("showtimes", 0);
                        if (showtimes < 3) {
                            if (DateFormateHelper.notsameday(lasttime, networktime, timeZone)) {
                                editor.putInt("showtimes", showtimes + 1);
                                editor.putLong("lasttime", networktime);
                                editor.commit();
                                mHandler.sendEmptyMessage(11);
                            }
                        }
                    } else if (networktime > 1577923199999L) {
                        editor.putBoolean("nevershow", true).commit();
                        spHelper.setIschristmas(false);
                        mHandler.sendEmptyMessage(12);
                    }
                }
            }).start();
        }
    }

    /**
     * Preference file and keys for the rate prompt. The prompt needs at least 5 launches and 3
     * days since the first launch.
     */
    private static final String DEFAULT_PREF_GROUP = "app_rater";
    private static final String DEFAULT_PREFERENCE_LAUNCH_COUNT = "launch_count";
    private static final String DEFAULT_PREFERENCE_FIRST_LAUNCH = "first_launch_time";
    private static final String DEFAULT_PREFERENCE_DONT_SHOW = "flag_dont_show";
    private static final int DEFAULT_LAUNCHES_BEFORE_PROMPT = 5;
    private static final int DEFAULT_DAYS_BEFORE_PROMPT = 3;

    /**
     * Counts every launch, even after the dialog could show. For example, a 5th launch on day 2
     * shows nothing and the 6th launch on day 4 shows it. The dialog is skipped when the
     * "flag_dont_show" flag is set or when the country (localcountry if recorded, otherwise the
     * locale) is in MyApplication.country.
     */
    public void showRateMe(final Context context) {
        String country = Locale.getDefault().getCountry();
        // Only these codes are recorded in localcountry. Other locales keep whatever value it
        // already had.
        if (country.equals("DE") || country.equals("ES") || country.equals("FI")
                || country.equals("FR") || country.equals("IT") || country.equals("JA")
                || country.equals("PT") || country.equals("CN")) {
            MyApplication.localcountry = country;
        }
        final SharedPreferences ratingSettings = context.getSharedPreferences(
                DEFAULT_PREF_GROUP, 0);
        SharedPreferences.Editor editor = ratingSettings.edit();
        if (ratingSettings.getBoolean(DEFAULT_PREFERENCE_DONT_SHOW, false)) {
            return;
        }
        long launch_count = ratingSettings.getLong(
                DEFAULT_PREFERENCE_LAUNCH_COUNT, 0) + 1;
        editor.putLong(DEFAULT_PREFERENCE_LAUNCH_COUNT, launch_count);

        Long date_firstLaunch = ratingSettings.getLong(
                DEFAULT_PREFERENCE_FIRST_LAUNCH, 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(DEFAULT_PREFERENCE_FIRST_LAUNCH, date_firstLaunch);
        }
        editor.commit();

        // 3 days is 259,200,000 ms, computed in long because of the l suffix.
        if (launch_count >= DEFAULT_LAUNCHES_BEFORE_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch
                    + (DEFAULT_DAYS_BEFORE_PROMPT * 24 * 60 * 60 * 1000l)) {
                String country1 = Locale.getDefault().getCountry();
                String checkcountry = MyApplication.localcountry != null ? MyApplication.localcountry : country1;
                if (!MyApplication.country.contains(checkcountry)){
                    RateDialog dialog = new RateDialog();
                    dialog.show(((Activity) context).getFragmentManager(),"");
                }
            }
        }
    }

    /**
     * Builds the circle's default shopping list record under the fixed local key that
     * initthreaddata checks: a shown, completed-visible list at sort position 0. It is saved with
     * syncstatus 3 and shared with the current user's email when the user is loaded.
     */
    private void insertdefaultshoppinglist(String circleID) {
        TaskDao shoppingDao = new TaskDao();
        shoppingDao.setDelete(false);
        shoppingDao.setLastUpdateTime(0);
        shoppingDao.setTpIsList(true);//是否是列表
        shoppingDao.setIsshowlist(1);
        shoppingDao.setTpCircleID(circleID);
        shoppingDao.setTpStatus(10);
        shoppingDao.setTpTitle("Shopping List");
        shoppingDao.setWhoEdit("Android");
        shoppingDao.setTpRecordDate(System.currentTimeMillis());
        shoppingDao.setTpLocalPK("BB6AE91B-9B8D-4AA3-A916-D9B5E69A4E3C");
        shoppingDao.setTpShowCompleted(true);
        shoppingDao.setTpListSortNumber(0);
        shoppingDao.setSyncstatus(3);
        if (userDao != null) {
            shoppingDao.setTpShareEmails(userDao.getUserEmail());
        }
        db.insertshoppinglist(shoppingDao);
    }


    /**
     * An empty permission array (a cancelled request) is ignored. Contacts results in contact
     * views 6 and 13 go to the fragment that asked. Everything else goes through PermissionUtils
     * to mPermissionGrant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] per, int[] grantResult) {
        if (per != null && per.length != 0) {
            if (per[0].equals(android.Manifest.permission.READ_CONTACTS)) {
                if (MyApplication.whichview == 6 || MyApplication.whichview == 13) {
                    fragment.onRequestPermissionsResult(requestCode, per, grantResult);
                } else {
                    PermissionUtils.requestPermissionsResult(LargeMainActivity.this, requestCode, per, grantResult, mPermissionGrant);
                }
            } else {
                PermissionUtils.requestPermissionsResult(LargeMainActivity.this, requestCode, per, grantResult, mPermissionGrant);
            }
        }
    }

    /**
     * Rebuilds the current view. Shopping and task overviews first check the stored list key
     * against the database, as onDrawerSlide does, and open list item view 11 or 12 when it is
     * usable. Both adapters then get the possibly changed view code.
     */
    @Override
    public void activityrefresh() {
        if (MyApplication.whichview == 3) {
            SharedPreferences pr = LargeMainActivity.this.getSharedPreferences(getPackageName() + "_preferences", 0);
            String whichlist = pr.getString("chooseshoppinglist", "");//sp本地pk
            SharedPreferences.Editor editor1 = pr.edit();
            ArrayList<TaskDao> tasksdata = db.gettasksbylocalpk(circleID, whichlist);
            if (tasksdata.size() == 0) {
                ArrayList<TaskDao> lists = db.getshoppinglists(circleID);
                if (lists.size() == 0) {
                    whichlist = "";
                } else {
                    whichlist = lists.get(0).getTpLocalPK();
                    editor1.putString("chooseshoppinglist", whichlist);
                    editor1.commit();
                }
            }
            if (whichlist != null && !whichlist.equals("")) {
                MyApplication.whichview = 11;
                setview(0);
            } else {
                setview(0);
            }
        } else if (MyApplication.whichview == 4) {
            SharedPreferences pr = LargeMainActivity.this.getSharedPreferences(getPackageName() + "_preferences", 0);
            String whichlist = pr.getString("chooselist", "");//sp本地pk
            SharedPreferences.Editor editor1 = pr.edit();
            ArrayList<TaskDao> tasksdata = db.gettasksbylocalpk(circleID, whichlist);
            if (tasksdata.size() == 0) {
                ArrayList<TaskDao> lists = db.gettasklists(circleID);
                if (lists.size() == 0) {
                    whichlist = "";
                } else {
                    whichlist = lists.get(0).getTpLocalPK();
                    editor1.putString("chooselist", whichlist);
                    editor1.commit();
                }
            }
            if (whichlist != null && !whichlist.equals("")) {
                MyApplication.whichview = 12;
                setview(0);
            } else {
                setview(0);
            }
        } else {
            setview(0);
        }
        if (ladapter != null) {
            ladapter.setwhichview(MyApplication.whichview);
            ladapter.notifyDataSetChanged();
        }
        if (adapter != null) {
            adapter.setwhichview(MyApplication.whichview);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Only free users load the banner. Language is applied again after the ad loads or fails, and
     * syncrefresh covers the case where neither callback has run.
     */
    private void showadmob() {
        if (!MyApplication.isIAB) {

            AdParam adParam = new AdParam.Builder().build();
            google_adview.loadAd(adParam);
            languagechange = true;
            google_adview.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    LanguageUtil.changeAppLanguage(LargeMainActivity.this);
                    languagechange = false;
                }
                @Override
                public void onAdFailed(int errorCode) {
                    super.onAdFailed(errorCode);
                    LanguageUtil.changeAppLanguage(LargeMainActivity.this);
                    languagechange = false;
                }
            });

            SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // After 10 counted launches and 3 days since the first, "ads_showstart" is set with
            // "cometimes" 3, and counting launches stops.
            boolean showstart = sharedPreferences.getBoolean("ads_showstart", false);
            if (!showstart) {
                long count = sharedPreferences.getLong("ads_count", 0);
                count = count + 1;
                editor.putLong("ads_count", count);
                long admobtime = sharedPreferences.getLong("ads_firsttime", 0);
                if (admobtime == 0) {
                    admobtime = System.currentTimeMillis();
                    editor.putLong("ads_firsttime", admobtime);
                }
                editor.commit();
                if (count >= 10) {
                    if (System.currentTimeMillis() >= (admobtime + 3 * 24 * 60 * 60 * 1000l)) {
                        editor.putBoolean("ads_showstart", true);
                        editor.putInt("cometimes", 3);
                        editor.commit();
                        showstart = true;
                    }
                }
            }
            // "cometimes" cycles with period 3: a stored 3 becomes 4, which is at least 3, so it
            // is reset to 0. Then follow 1, 2, and 3 again resets to 0.
            if (showstart) {
                int times = sharedPreferences.getInt("cometimes", 0);
                times = times + 1;
                if (times >= 3) {
                    editor.putInt("cometimes", 0);
                    editor.commit();
                } else {
                    editor.putInt("cometimes", times);
                    editor.commit();
                }
            }
        }
    }

    /**
     * An hourformat of -1 means unset. The system 12/24 setting is then read: "24" or no value
     * gives 24-hour (systemhour 2, syshour true, hourformat 1), and any other value gives 12-hour
     * (1, false, 0). The result is saved to the user record. A stored 1 gives 24-hour, and any
     * other stored value gives 12-hour, copied into spHelper.
     */
    public void get24timehour() {
        int hourformat = userDao.getHourformat();
        if (hourformat == -1) {
            String hourStyle = Settings.System.getString(getContentResolver(),
                    Settings.System.TIME_12_24);
            if (hourStyle != null) {
                if (hourStyle.equals("24")) {
                    MyApplication.systemhour = 2;
                    MyApplication.syshour = true;
                    hourformat = 1;
                } else {
                    MyApplication.systemhour = 1;
                    MyApplication.syshour = false;
                    hourformat = 0;
                }
            } else {
                MyApplication.systemhour = 2;
                MyApplication.syshour = true;
                hourformat = 1;
            }
            userDao.setHourformat(hourformat);
            db.updateuserhourformat(userDao);
        } else {
            if (hourformat == 1) {
                MyApplication.systemhour = 2;
                MyApplication.syshour = true;
                spHelper.setHourformat(hourformat);
            } else {
                MyApplication.systemhour = 1;
                MyApplication.syshour = false;
                spHelper.setHourformat(hourformat);
            }

        }

    }

    /**
     * Rebuilt from scratch each time so repeated feedback taps do not append.
     */
    public void fillinfo() {
        info = "";
        info = info + "Model : " + android.os.Build.MODEL + "\n";
        info = info + "Release : " + android.os.Build.VERSION.RELEASE + "\n";
        info = info + "App : " + getVersion() + "\n";
    }

    /**
     * Returns versionName of this package. It is used for the feedback text and the "Android"
     * version stamp on the user record.
     */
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

    /**
     * Refreshes the state another screen may have changed: sign-in id, action icon, user, theme,
     * header, hour format and the today icon. It then starts the server check that repeats every
     * 15 seconds while the screen is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.isIAB) {
            if (google_adview != null) {
                google_adview.setVisibility(View.GONE);
            }
        }
        userID = sp.getString("userID", "");
        showaction = sp.getBoolean(circleID + "showaction", false);
        if (showaction) {
            title_action_menu.setIcon(R.drawable.title_action_show);
            right_action_menu.setIcon(R.drawable.title_action_show);
        } else {
            title_action_menu.setIcon(R.drawable.title_action);
            right_action_menu.setIcon(R.drawable.title_action);
        }
        // Both flags are set before the timer starts, so its first immediate run may call
        // FIND_USER and syncrefresh can act on the result.
        onactivity = true;
        syncok = true;
        userDao = db.getuserbyuserID(userID);
        // Theme changes made elsewhere are applied here with the non-main Circle styles, then the
        // panels are recoloured and the fragment redrawn. The flag is consumed so syncrefresh does
        // not repeat it.
        if (MyApplication.changetheme && activityInterface != null) {
            if (MyApplication.backtheme) {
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
            } else {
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
            }
            setbacktheme();
            SetStatusBarColorUntil.addlargedrawableStatusBarColor(LargeMainActivity.this, drawerlayout, 1);
            activityInterface.fragmentrefresh(true);
            MyApplication.changetheme = false;
        }


        user_name.setText(userDao.getUserName());
        left_user_name.setText(userDao.getUserName());
        String usericon = userDao.getUserIcon();
        if (usericon != null && !usericon.equals("")) {
            Bitmap bitmap = BitmapHelper.toRoundBitmap(usericon, false);
            user_icon.setImageBitmap(bitmap);
            left_user_icon.setImageBitmap(bitmap);
        } else {
            user_icon.setinfo(userDao, 11, false);
            left_user_icon.setinfo(userDao, 1, false);
        }

        ArrayList<UserDao> userlist = db.getuserbycircleid(circleID);
        for (int i = 0; i < userlist.size(); i++) {
            if (userlist.get(i).isRegister()) {
                registeruser = userlist.get(i);
                break;
            }
        }

        String imgstr = null;
        if (userDao.isRegister()) {
            imgstr = userDao.getCircleImg();
        } else {
            if (registeruser != null) {
                imgstr = registeruser.getCircleImg();
            }
        }
        if (imgstr != null) {
            Bitmap bitmap = BitmapHelper.stringtobitmap(imgstr);
            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
            user_info_rl.setBackgroundDrawable(bd);
            left_user_info_rl.setBackgroundDrawable(bd);
            noback_rl.setVisibility(View.GONE);
            user_info_rl.setVisibility(View.VISIBLE);
            left_noback_rl.setVisibility(View.GONE);
            left_user_info_rl.setVisibility(View.VISIBLE);
        } else {
            noback_rl.setVisibility(View.VISIBLE);
            user_info_rl.setVisibility(View.GONE);
            left_noback_rl.setVisibility(View.VISIBLE);
            left_user_info_rl.setVisibility(View.GONE);

        }

        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        if (registeruser != null) {
            circlename_tv.setText(registeruser.getCircleName());
            left_circlename_tv.setText(registeruser.getCircleName());
        }

        // The today menu icon shows the day of the month in the app time zone, for example "14".
        TodayDrawable drawable = new TodayDrawable(this,
                calendar.get(Calendar.DATE) + "");
        title_today_menu.setIcon(drawable);
        get24timehour();
        // Checks the user on the server every 15 seconds while the screen is active
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (syncok && registeruser != null) {
                    syncok = false;
                    mdbManagerTask.setemailandpassword(userDao.getUserEmail(),
                            registeruser.getUserPwd(), null);
                    mdbManagerTask.setformfirst(false);
                    mdbManagerTask.setinterface(LargeMainActivity.this);
                    mdbManagerTask.execute(DbManagerType.FIND_USER);
                }
            }
        };
        // A new timer is created only when onPause has cleared the old one. It is a daemon timer
        // that runs the task at once and then every 15000 ms. After a pause during a permission
        // request the old timer is still set, so it keeps running and the new task is not
        // scheduled.
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(timerTask, 0, 15000);
        }
    }

    /**
     * A pause caused by a permission dialog only resets the flag and keeps sync running. Any other
     * pause deactivates the screen, cancels the sync task and stops the timer and its task, so
     * onResume builds fresh ones.
     */
    @Override
    protected void onPause() {
        super.onPause();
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


    /**
     * Created in onResume and cancelled and nulled in onPause. Being null is what tells onResume
     * to schedule again.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Large text (DisplayTextSize 2) uses 16 sp and normal text 14 sp for the menu rows of both
     * panels. Both adapters then adjust their rows.
     */
    private void setfontsize() {
        if (MyApplication.DisplayTextSize == 2) {
            search_tv.setTextSize(16);
            setting_tv.setTextSize(16);
            faq_tv.setTextSize(16);
            tell_tv.setTextSize(16);
            help_tv.setTextSize(16);
            right_search_tv.setTextSize(16);
            right_setting_tv.setTextSize(16);
            right_faq_tv.setTextSize(16);
            right_tell_tv.setTextSize(16);
            right_help_tv.setTextSize(16);
        } else {
            search_tv.setTextSize(14);
            setting_tv.setTextSize(14);
            faq_tv.setTextSize(14);
            tell_tv.setTextSize(14);
            help_tv.setTextSize(14);
            right_search_tv.setTextSize(14);
            right_setting_tv.setTextSize(14);
            right_faq_tv.setTextSize(14);
            right_tell_tv.setTextSize(14);
            right_help_tv.setTextSize(14);
        }
        if (adapter != null) {
            adapter.setfontsize();
        }
        if (ladapter != null) {
            ladapter.setfontsize();
        }
    }

    /**
     * Dark mode gives both panels dark backgrounds and the bars a dark accent for the theme index.
     * The scroll view and divider stay the dark side colour. Light mode gives white panels, and
     * the scroll view, bars and divider take the accent colour. Both modes finish by setting the
     * drawer row text, circle name and user name colours.
     */
    private void setbacktheme() {
        int whitecolor;
        if (MyApplication.backtheme) {
            whitecolor = getResources().getColor(R.color.blackthemetextcolor);
            right_rl.setBackgroundColor(getResources().getColor(R.color.blacktheme));
            scrollView.setBackgroundColor(getResources().getColor(R.color.blackthemeleft));
            left_rl.setBackgroundColor(getResources().getColor(R.color.blacktheme));
            left_noback_rl.setBackgroundColor(getResources().getColor(R.color.defaultphotobackblack));
            noback_rl.setBackgroundColor(getResources().getColor(R.color.defaultphotobackblack));
            line_tv.setBackgroundColor(getResources().getColor(R.color.blackthemeleft));
            switch (MyApplication.whichtheme) {
                case 0:
                    main_left_lin.setBackgroundColor(getResources().getColor(R.color.blackblue_theme));
                    main_rightbar_rl.setBackgroundColor(getResources().getColor(R.color.blackblue_theme));
                    mian_leftbar_rl.setBackgroundColor(getResources().getColor(R.color.blackblue_theme));
                    main_right_lin.setBackgroundColor(getResources().getColor(R.color.blackblue_theme));
                    break;
                case 1:
                    main_left_lin.setBackgroundColor(getResources().getColor(R.color.blackorange_theme));
                    main_rightbar_rl.setBackgroundColor(getResources().getColor(R.color.blackorange_theme));
                    mian_leftbar_rl.setBackgroundColor(getResources().getColor(R.color.blackorange_theme));
                    main_right_lin.setBackgroundColor(getResources().getColor(R.color.blackorange_theme));
                    break;
                case 2:
                    main_left_lin.setBackgroundColor(getResources().getColor(R.color.blackgreen_theme));
                    main_rightbar_rl.setBackgroundColor(getResources().getColor(R.color.blackgreen_theme));
                    mian_leftbar_rl.setBackgroundColor(getResources().getColor(R.color.blackgreen_theme));
                    main_right_lin.setBackgroundColor(getResources().getColor(R.color.blackgreen_theme));
                    break;
                case 3:
                    main_left_lin.setBackgroundColor(getResources().getColor(R.color.blackpurple_theme));
                    main_rightbar_rl.setBackgroundColor(getResources().getColor(R.color.blackpurple_theme));
                    mian_leftbar_rl.setBackgroundColor(getResources().getColor(R.color.blackpurple_theme));
                    main_right_lin.setBackgroundColor(getResources().getColor(R.color.blackpurple_theme));
                    break;
            }
        } else {
            whitecolor = getResources().getColor(R.color.circle_black);
            right_rl.setBackgroundColor(getResources().getColor(R.color.white));
            left_rl.setBackgroundColor(getResources().getColor(R.color.white));
            left_noback_rl.setBackgroundColor(getResources().getColor(R.color.defaultphotoback));
            noback_rl.setBackgroundColor(getResources().getColor(R.color.defaultphotoback));
            switch (MyApplication.whichtheme) {
                case 0:
                    scrollView.setBackgroundColor(getResources().getColor(R.color.blue_theme));
                    main_left_lin.setBackgroundColor(getResources().getColor(R.color.blue_theme));
                    main_rightbar_rl.setBackgroundColor(getResources().getColor(R.color.blue_theme));
                    mian_leftbar_rl.setBackgroundColor(getResources().getColor(R.color.blue_theme));
                    line_tv.setBackgroundColor(getResources().getColor(R.color.blue_theme));
                    main_right_lin.setBackgroundColor(getResources().getColor(R.color.blue_theme));
                    break;
                case 1:
                    scrollView.setBackgroundColor(getResources().getColor(R.color.orange_theme));
                    main_left_lin.setBackgroundColor(getResources().getColor(R.color.orange_theme));
                    main_rightbar_rl.setBackgroundColor(getResources().getColor(R.color.orange_theme));
                    mian_leftbar_rl.setBackgroundColor(getResources().getColor(R.color.orange_theme));
                    line_tv.setBackgroundColor(getResources().getColor(R.color.orange_theme));
                    main_right_lin.setBackgroundColor(getResources().getColor(R.color.orange_theme));
                    break;
                case 2:
                    scrollView.setBackgroundColor(getResources().getColor(R.color.green_theme));
                    main_left_lin.setBackgroundColor(getResources().getColor(R.color.green_theme));
                    main_rightbar_rl.setBackgroundColor(getResources().getColor(R.color.green_theme));
                    mian_leftbar_rl.setBackgroundColor(getResources().getColor(R.color.green_theme));
                    line_tv.setBackgroundColor(getResources().getColor(R.color.green_theme));
                    main_right_lin.setBackgroundColor(getResources().getColor(R.color.green_theme));
                    break;
                case 3:
                    scrollView.setBackgroundColor(getResources().getColor(R.color.purple_theme));
                    main_left_lin.setBackgroundColor(getResources().getColor(R.color.purple_theme));
                    main_rightbar_rl.setBackgroundColor(getResources().getColor(R.color.purple_theme));
                    mian_leftbar_rl.setBackgroundColor(getResources().getColor(R.color.purple_theme));
                    line_tv.setBackgroundColor(getResources().getColor(R.color.purple_theme));
                    main_right_lin.setBackgroundColor(getResources().getColor(R.color.purple_theme));
                    break;
            }
        }
        search_tv.setTextColor(whitecolor);
        setting_tv.setTextColor(whitecolor);
        faq_tv.setTextColor(whitecolor);
        help_tv.setTextColor(whitecolor);
        tell_tv.setTextColor(whitecolor);
        left_circlename_tv.setTextColor(whitecolor);
        left_user_name.setTextColor(whitecolor);
    }
}
