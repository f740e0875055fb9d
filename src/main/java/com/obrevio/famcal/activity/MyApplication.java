/*
 * Holds process-wide state as static fields that activities read and write directly: display and
 * theme choices, purchase and refresh flags, product ids, request codes, color palettes and a
 * shared bitmap cache. At process start, onCreate fetches the SPHelper instance, clears
 * widgetrefresh, registers one set of activity lifecycle callbacks and records the device country.
 * Those callbacks keep two tallies. A started-minus-stopped count sets needupdate once no activity
 * is left started, and resume and pause totals are compared by isApplicationInForeground. The
 * callbacks also apply the language and font scale to every activity as it is created.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.helper.LanguageUtil;
import com.obrevio.famcal.helper.SPHelper;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class MyApplication extends Application {


	private static int started = 0;
	private static int stopped = 0;
	public static int DisplayTextSize;
	public static final boolean istest = true;
	public static final String Paid_Id_VFGOLD = "hw_fc_lt_t25";
	public static final String Paid_ID_VFGOLDcompare = "hw_fc_lt_t60_readded";
	public static final String Paid_Id_VFMonth = "hw_fc_ars_1m_t2";
	public static final String Paid_Id_VFYearFree = "hw_fc_ars_1y_t12";
	public static final String Paid_ID_VFMonthcompare = "hw_fc_ars_1m_t5";
	public static final String Paid_ID_VFYearcompare = "hw_fc_ars_1y_t24";

	public static boolean checkowner = false;

	public static final String EVENT_REFRESH_LANGUAGE = "changelanguage";

	public static final String ONE_TIME_EVENT = "one time event";

	/**
	 * Running totals bumped by onActivityResumed and onActivityPaused; they only grow, and only
	 * their difference is used.
	 */
	private static int resumed = 0;
	private static int paused = 0;
	public static boolean oneshow = false;
	public static boolean twoshow = false;
	public static boolean threeshow = false;
	public static boolean fourshow = false;
	public static boolean fiveshow = false;
	public static boolean showrenew = false;
	public static int systemhour;
	public static boolean syshour = false;
	public static boolean widgetrefresh;
	public static float scale = 1.1f;
	public static int whichtheme;
	public static final int itemshowtime = 1000;
	public static final String AdID = "testb65czjivt9";
	public static GregorianCalendar nowgc, gc;// 用于储存日历

	public static boolean fromtodaywidget = false;
	public static boolean ispro = false;
	public static boolean isIAB = false;
	public static boolean havebuyed = true;
	public static DbManagerTask dbManagerTask;
	public static boolean needrefresh = false;
	public static int whichview = 1;
	public static int whichsettingview = 1;
	public static int whichmainview = 0;
	public static boolean firstdaychange = false;
	public static long notifitime;
	public static boolean backtheme= false;
	public static int oldposition;
	public static boolean changetheme;
	public static boolean changeshowwho;
	public static boolean getdataok = true;
	public static boolean requestpermission;
	public static ArrayList<String> allkeys = new ArrayList<>();
	public static boolean ischangeingemail;
	public static String actionID;
	public static boolean actionmenuexpand;
	public static boolean actionistaskorshoppinglist;

	public static final boolean nextnewversion = false;
	public static boolean ispad;
	public static final String platform = "HMS";
	public static final String key = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAk92W2BZICTlIPIrVv9i/Asi0F2MOt01eSDs+ax1Jb2Tzj1QJMJoNQSycg+dtSHbIKKeGV0rQmJvyUxWTr9zanAzRbLdSpBBheEBe8sLX5veqeCC9WIGxOow0MTX3RgCx2YAzWtyON+qoBxShcrScpQqo3bAiTseJk0UB/v6j40WuPHJKEFqpvMshU0voYGrdMyxmEnzCit2BchyfOJmHg6E9ymMhaYYu5oA9LwoAzkiSoV8ddtqi+MKCKHLfLetmnzYS6NBgnZJaagH8Snrd58iBBl1WXdmpKy095N+VD1ELY1pvD/L6acArH13/XaIExXX242yKnNbXWzHP2RPgwkTuCIf+FQ/Tm5VGtSibY4Hnt8Kzrzg/1jDZ+CwTKcmDFT/lvomrxcLhXckUoyMkgf5PRtb061w5FcCKG2cYwF0i1YFdwAgA3nhdNbwDsQU5pVTHOJIdEjNk967gbfHLy9fasJNSCLdTUYFy8lq1KbMBEV0gf+67i6JGF6jiiJhXAgMBAAE=";

	public static final String PERMISSIONACCEPT = "A_Accept";
	public static final String PERMISSIONDENY = "A_Deny";
	public static final String PERMISSIONUSER = "A_DisclosureView";

	public static final String NoTitle = "No Title";


	public static boolean needupdate;
	public static HashMap<String, Bitmap> mImageCaches = new HashMap<String, Bitmap>();
	public static final String specialemailcolor = "ColorForJointEvents";
	public static String localcountry;
	public static final String PRINTJOB = "OK";
	public static final String authurl = "com.beesoft.famcal.huawei.fileProvider";

	/**
	 * Country codes packed into one string, separated by a comma and a space, rather than held in
	 * a list.
	 */
	public static String country = "AU, ZA, DE, DK, NL, SE, GB, AT, CL, DZ, FR, IE, IR, NO, UA, VN, CH, HU, IL, FI, AM, BN, LV, ES, IN";


	/**
	 * Distinct request codes, so results coming back through onActivityResult can be matched to
	 * the flow that started them.
	 */
	public static final int REQ_CODE_BUY = 1111;
	public static final int REQ_CODE_LOGIN = 1112;
	public static final int REQ_CODE_BUYWITHPRICE_CONTINUE = 1113;
	public static String quitbuyusername;
	public static int paddaxiao;

	/**
	 * Both palettes hold 24 colors, so any index valid in one is valid in the other.
	 */
	public static final int[] COLOR_RGB_CALEN = new int[] { Color.rgb(172, 114, 94),Color.rgb(208, 107, 100),
			Color.rgb(248, 58, 34),Color.rgb(250, 87, 60),Color.rgb(255, 117, 55),Color.rgb(255,173, 70),
			Color.rgb(66, 214, 146) , Color.rgb(22, 167, 101),Color.rgb(123, 209, 72),Color.rgb(179, 220, 108),
			Color.rgb(251, 233, 131) ,Color.rgb(250, 209, 101) ,Color.rgb(146, 225, 192) ,Color.rgb(159, 225, 231),
			Color.rgb(159, 198, 231) ,Color.rgb(73, 134, 231) ,Color.rgb(154, 156, 255) ,Color.rgb(185, 154, 255),
			Color.rgb(194, 194, 194) ,Color.rgb(202, 189, 191) ,Color.rgb(204, 166, 172) ,
			Color.rgb(246, 145, 178),Color.rgb(205, 116, 230),Color.rgb(164, 122, 226)
	};


	public static final int[] COLOR_RGB_TEXT = new int[] { Color.rgb(110,49, 28),Color.rgb(154, 34, 26),
			Color.rgb(179, 20, 0),Color.rgb(180, 26, 1),Color.rgb(194, 64, 5),Color.rgb(187,107, 7),
			Color.rgb(1, 158, 86) , Color.rgb(3, 127, 71),Color.rgb(62, 152, 8),Color.rgb(109,164, 15),
			Color.rgb(188, 161, 10) , Color.rgb(202, 152, 21),Color.rgb(30, 180, 117) , Color.rgb(47, 187, 200),
			Color.rgb(59, 144, 216), Color.rgb(11, 78, 185), Color.rgb(81, 83, 195)
			,Color.rgb(117, 80, 199),Color.rgb(122, 122, 122), Color.rgb(151, 127, 130)
			, Color.rgb(161, 102, 112) , Color.rgb(205, 73, 116), Color.rgb(149, 55, 175),
			Color.rgb(114, 68, 182)
	};




	private SPHelper spHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before the callbacks are registered, since onActivityCreated hands
		// spHelper to LanguageUtil for each new activity.
		spHelper = SPHelper.getInstance(this);
		widgetrefresh = false;
		this
				.registerActivityLifecycleCallbacks(callbacks);//只在主线程运行 不需要担心资源同步问题

		// Read once at startup, so a locale change made while the process runs is not picked up
		// here until the next launch.
		localcountry = Locale.getDefault().getCountry();

	}


    /**
     * With one activity on screen the totals are 1 and 0, so this returns true; after it pauses
     * they are 1 and 1, so false. Going from activity A to B, A pauses first (1,1) and B then
     * resumes (2,1), so it is true again.
     */
    public static boolean isApplicationInForeground() {
		Log.v("mtest","oncre sync"+resumed + "   "+paused);
        return resumed > paused;
    }
	ActivityLifecycleCallbacks callbacks = new ActivityLifecycleCallbacks() {

		@Override
		public void onActivityStopped(Activity activity) {
			// Counts activities started but not yet stopped; reaching zero means none is visible,
			// which raises needupdate for whoever checks it next.
			mFinalCount--;
			if (mFinalCount == 0){
				needupdate = true;
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Paired with the decrement in onActivityStopped; a new activity starts before the old
			// one stops, so the count goes 1 to 2 to 1 and never touches zero in between.
			mFinalCount++;
			if (mFinalCount == 1){
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityResumed(Activity activity) {
			resumed ++;
		}

		@Override
		public void onActivityPaused(Activity activity) {
			paused ++;
		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// The language is set before the font scale; PermissionActivity is routed to
			// setfontscalenormal and every other activity to setfontscale, both given spHelper.
			LanguageUtil.changeAppLanguage(activity);
			if (activity instanceof PermissionActivity){
				LanguageUtil.setfontscalenormal(activity,spHelper);
			}else {
				LanguageUtil.setfontscale(activity,spHelper);
			}

		}
	};

	/**
	 * Each entry is a separate bit, 1 shifted left by 0 to 6, so any combination of the seven fits
	 * in one int: 1 | 4 | 16 gives 21, and 21 & 4 is nonzero while 21 & 2 is zero.
	 */
	public static final int[] weekints = new int[]{1, 2, 4, 8, 16, 32, 64};

	/**
	 * Instance field read and written only by the callbacks above; it starts at 0 when the
	 * Application object is created.
	 */
	private int mFinalCount;
	public static boolean havebuyuser = false;


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext because MultiDex needs the attached base context to
		// load the extra dex files before any class in them is used.
		MultiDex.install(this);
	}





}
