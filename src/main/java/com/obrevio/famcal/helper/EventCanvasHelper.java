/*
 * Renders printable day, week and month calendar pages as bitmaps. Each public entry point loads
 * the circle's events for the chosen members, buckets them into instance fields, and then draws a
 * title, a grid and event boxes on an Android Canvas. The canvas size is a multiple of dim: 595 by
 * 842 units for a day, 842 by 595 for a week or month. The constructor resolves the signed-in
 * user, the circle members and the default member filter once; everything else is recomputed per
 * page. Drawing helpers read sizes, date keys and layout tables from fields that the entry point
 * must set first, and all three entry points overwrite the same fields, so one instance builds one
 * page at a time.
 */
package com.obrevio.famcal.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.DoWeekData;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UIDOEvent;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.beesoft.famcal.huawei.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class EventCanvasHelper {
	private Activity context;
	private SPHelper spHelper;
	private TimeZone timeZone;
	private CircleDBHelper db;
	private String userID;
	private UserDao userDao;
	private String circleID;
	private String showothercolors;
	/**
	 * Every circle member's user ID, each followed by one space (two members give "a b "). It is
	 * the member filter used whenever a caller passes a null or empty showwhouserid.
	 */
	private String allemails = "";
	/**
	 * Formats day keys as yyyy-MM-dd. The month drawing code switches this formatter to UTC for
	 * all-day events and leaves it that way, so any code that depends on its zone must set the
	 * zone first.
	 */
	private SimpleDateFormat sdf;
	
	private ArrayList<UserDao> userDaos = new ArrayList<UserDao>();
	/**
	 * Height of the day-number strip at the top of each month cell. It is set in
	 * getmonthcanvasbitmap and read by the slot drawing helpers as the y offset of slot 0.
	 */
	private float daynumheight;
	private EventDataHelper mEventDataHelper;
	
	/**
	 * Indices into daynum set by initdata. stratposition is the first grid cell of the displayed
	 * month in the first row; endosition is the last cell of that month, or the last grid cell by
	 * default. They bound the event query ranges of the first and last rows.
	 */
	private int stratposition;
	private int endosition;
	/**
	 * For each grid row of the month page, maps a day key to the events shown in that row. Built
	 * by getweekdata(int, int, ...) and read by getDataView.
	 */
	private TreeMap<String, ArrayList<EventDao>> mAllData1;
	private TreeMap<String, ArrayList<EventDao>> mAllData2;
	private TreeMap<String, ArrayList<EventDao>> mAllData3;
	private TreeMap<String, ArrayList<EventDao>> mAllData4;
	private TreeMap<String, ArrayList<EventDao>> mAllData5;
	private TreeMap<String, ArrayList<EventDao>> mAllData6;
	
	/**
	 * First and last grid keys of the month page; getevent turns them into the query range.
	 */
	private String starttime;
	private String endtime;
	
    private float mDashBoardLength;
    private String[] monthStringsall;
	/**
	 * Event drawing metrics shared between an entry point and its helpers. Each entry point
	 * assigns the ones its helpers read before any drawing starts.
	 */
	private float eventcolorwidth;
	private float eventtextmarlfft;
	private float eventtextsize;
	private float eventtextbaseline;
	private float mEventHeight;
	private float eventshubetweenspace;
	private float eventhengberweenspace;
	/**
	 * Number of event slots that fit under the day number in a month cell. The last of them,
	 * maxorinum - 1, is the slot where an overflow count can replace an event.
	 */
	private int maxorinum;
	
    private String[] weekstring;
    private String weekstr;

    /**
     * Set once a " +n" count has been drawn for the current day, so MiniMore2Show draws at most
     * one per cell. getDataView clears it before each day.
     */
    private boolean huaguole;
	
	/**
	 * The yyyy-MM-dd keys of the seven cells in each month grid row. The week page reuses mGroup1
	 * for its seven days.
	 */
	private ArrayList<String> mGroup1 = new ArrayList<String>();
    private ArrayList<String> mGroup2 = new ArrayList<String>();
    private ArrayList<String> mGroup3 = new ArrayList<String>();
    private ArrayList<String> mGroup4 = new ArrayList<String>();
    private ArrayList<String> mGroup5 = new ArrayList<String>();
    private ArrayList<String> mGroup6 = new ArrayList<String>();

    /**
     * For each month row, maps a day key to the slot numbers already taken in that cell. This
     * includes slots reserved for multi-day bars that started on an earlier day of the row.
     */
    private HashMap<String, ArrayList<Integer>> mG1 = new HashMap<String, ArrayList<Integer>>();
    private HashMap<String, ArrayList<Integer>> mG2 = new HashMap<String, ArrayList<Integer>>();
    private HashMap<String, ArrayList<Integer>> mG3 = new HashMap<String, ArrayList<Integer>>();
    private HashMap<String, ArrayList<Integer>> mG4 = new HashMap<String, ArrayList<Integer>>();
    private HashMap<String, ArrayList<Integer>> mG5 = new HashMap<String, ArrayList<Integer>>();
    private HashMap<String, ArrayList<Integer>> mG6 = new HashMap<String, ArrayList<Integer>>();

    /**
     * One calendar per month grid cell in the user's time zone, parallel to daynum. initdata
     * formats them into the mGroup keys.
     */
    private ArrayList<GregorianCalendar> mDayNumberList = new ArrayList<GregorianCalendar>();
	
	/**
	 * Birthday and anniversary events keyed by date string, used only to draw the small icons
	 * beside a month cell's day number.
	 */
	private TreeMap<String, ArrayList<EventDao>> meventlist = new TreeMap<String, ArrayList<EventDao>>();
	float noalldayeventbetween;
	float noalldayeventshubetween;
	float noalldaytextsize;

    /**
     * The month grid cells as yyyy-MM-dd strings; the array holds 28, 35 or 42 entries. Code
     * throughout reads year, month and day at character positions 0-4, 5-7 and 8-10, so every
     * entry must keep that layout.
     */
    private String[] daynum;
    /**
     * The user's first weekday as a 0-based index where 0 matches Sunday. getweekfirstday
     * subtracts one from Calendar.DAY_OF_WEEK (1 to 7) before comparing with it, and the same
     * number indexes weekstring.
     */
    private int firstdayofweek;
	private WeekNewHelper weekNewHelper;
	private boolean currentmontth;
	private int numcloum;
	/**
	 * Space-separated IDs of the members whose events are drawn. Each entry point replaces an
	 * empty value with allemails before loading events.
	 */
	private String showwhouserid;
	/**
	 * Day page events: uplists holds birthdays and all-day events for the top band, and downlists
	 * holds the timed ones for the hour grid.
	 */
	private ArrayList<EventDao> uplists = new ArrayList<EventDao>();
	private ArrayList<EventDao> downlists = new ArrayList<EventDao>();
	
    /**
     * Week page events from WeekNewHelper, keyed by yyyy-MM-dd. mUpData feeds the all-day band and
     * mDownData feeds each day's hour column.
     */
    private TreeMap<String, ArrayList<EventDao>> mUpData = new TreeMap<String, ArrayList<EventDao>>();
    private TreeMap<String, ArrayList<EventDao>> mDownData = new TreeMap<String, ArrayList<EventDao>>();
    
    private ArrayList<ArrayList<UIDOEvent>>  mDownList = new ArrayList<ArrayList<UIDOEvent>>();
    private ArrayList<HashMap<Integer, Integer>> mMap = new ArrayList<HashMap<Integer,Integer>>();

	/**
	 * The seven consecutive days of the week page, starting on the user's first weekday.
	 */
	private ArrayList<GregorianCalendar> mGres = new ArrayList<GregorianCalendar>();
	/**
	 * All-day bars placed in the week band together with their rectangles. drawweekallday rebuilds
	 * this list and getWeekcanvasbitmap draws it afterwards.
	 */
	private ArrayList<UIDOEvent> passEvent = new ArrayList<UIDOEvent>();
	


	/**
	 * Loads the signed-in user, then the circle's members coloured according to that user's
	 * other-member colour setting. It then builds allemails from the member IDs, prepares the date
	 * formatter, and reads the first weekday and the localized weekday and month names that every
	 * page uses.
	 */
	public EventCanvasHelper(Activity context) {
		this.context = context;
		db = new CircleDBHelper(context);
		spHelper = SPHelper.getInstance(context);
    	timeZone = spHelper.getTimeZone();
		// Reads the app's default preferences file, named after the package with "_preferences"
		// appended. With no stored ID, the user lookup is made with an empty string.
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE);
	    userID = sharedPreferences.getString("userID", "");
		userDao = db.getuserbyuserID(userID);
		showothercolors = userDao.getOtherusercolors();
		circleID = userDao.getCircleID();
		userDaos = db.getuserbycircleidandsetcolor(circleID, showothercolors, userID);
		allemails = "";
		for (int i = 0; i < userDaos.size(); i++) {
			allemails = allemails + userDaos.get(i).getUserID() + " ";
		}
		sdf = new SimpleDateFormat("yyyy-MM-dd");
	    // Every date key this class formats uses the user's chosen zone from SPHelper rather than
	    // the device zone, so events fall on the days the user sees.
	    sdf.setTimeZone(timeZone);
	    firstdayofweek =userDao.getFirstDayofWeek();
	    weekstring = context.getResources().getStringArray(R.array.weekstringall);
        monthStringsall = context.getResources().getStringArray(R.array.monthStringsall);
        weekstr = context.getResources().getString(R.string.mainweek);
	}
	
	
	
	
	/**
	 * Draws one day: a title, an all-day band of up to five rows, 25 hour lines labelled from 12
	 * AM to 12 AM, and the timed events laid out by getUIDoevents. The bitmap is 595·dim by
	 * 842·dim in ARGB_8888, so dim = 2 gives 1190 by 1684 pixels, and every size below scales with
	 * dim.
	 */
	public Bitmap getDayCanvasBitmap(int dim, GregorianCalendar mn,String showwhouserid) {
		
		final int mSeparatorLineColor = Color.rgb(170,170, 170);
		final int mBackgroundFColor = Color.rgb(236,236,236);
        final int hourseTextColor = Color.rgb(51,51, 51);
        final int EventTextColor = Color.rgb(51,51, 51);
		
        // 3*dim/2 is integer division and happens before the result is stored as a float: dim = 1
        // gives 1, dim = 2 gives 3, dim = 3 gives 4. getUIDoevents reads these three fields later.
        noalldayeventbetween = 3*dim/2;
        noalldayeventshubetween = 2*dim;
        noalldaytextsize = 10*dim;
        
        final float upbetween = 2*dim;
        eventcolorwidth = 2*dim;
        eventtextmarlfft = 3*dim;
        
        final float mHoureTextSize = 9*dim;
        final float datesize = 25*dim;
        final float mEventTextSize = 11*dim;
        //左侧时间栏的宽度
        final float mHoureTextWidth = 40*dim;
        // On this page mEventHeight just copies the time column width; only the month page's
        // helpers read it as a bar height.
        mEventHeight = mHoureTextWidth;
		
        final int sizebandaoxiao = 595*dim;
        final float mHoureTextMarginRight = 5*dim;
        final int sizebandaoshang = 842*dim;
		final float mCanvasMarginLeftright = 23*dim,mCanvasMarginTop = 56*dim;
		final float mMarginHaveDate = 8*dim;
		final float mCanvasdatetextmarginbottom = 18*dim;
		final float datetextheight = 17*dim;

        final Bitmap bitmap = Bitmap.createBitmap(sizebandaoxiao, sizebandaoshang,  Bitmap.Config.ARGB_8888);
		
		final Canvas mCanvas = new Canvas(bitmap);
		final float mBackgroundFCWidth = dim;
		
		mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
				Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		mCanvas.drawColor(Color.WHITE);

		final Paint mPaint =new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
		mPaint.setAntiAlias(true);//抗锯齿
		
		// The filter must be resolved before getdayevent, which passes this field to the event
		// query. Null and empty both mean every circle member.
		this.showwhouserid = showwhouserid;
		if (this.showwhouserid == null) {
			this.showwhouserid = "";
		}
		if (this.showwhouserid.equals("")) {
			this.showwhouserid = allemails;
		}
		
		getdayevent(mn);
		
		mPaint.setColor(EventTextColor);
		mPaint.setTextSize(datesize);
		String text = DateFormateHelper.printdaytime(context, mn);
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();		
		// y = height/2 - (top + bottom)/2 centres the text's font box in the 56·dim title strip,
		// because FontMetrics.top is negative and bottom is positive. The same formula centres the
		// other single-line labels on all three pages.
		mCanvas.drawText(text, 
				mCanvasMarginLeftright, mCanvasMarginTop/2-fontMetrics.top/2-fontMetrics.bottom/2, 
				mPaint); 
		
		// From here on, (0, 0) is the top-left corner of the all-day band inside the page margins.
		mCanvas.translate(mCanvasMarginLeftright, mCanvasMarginTop);
		
		// The band shows at most five all-day rows, and events beyond that are not drawn. Its
		// height is the rows times 17·dim plus a 2·dim gap above each row and below the last. At
		// dim = 1, three events give 3·17 + 4·2 = 59. With no events the band still reserves one
		// empty row: 17 + 2·2 = 21.
		int upcounts = uplists.size();
		if(upcounts>5){
			upcounts =5;
		}
		float hei = upcounts*datetextheight+(upcounts+1)*upbetween;
		if (upcounts==0) {
			hei =  datetextheight*1+upbetween*2;
		}
		
		//画最上面的全天事件区域
		float mAllUpHeight = hei;
		mPaint.setColor(mBackgroundFColor);
		final float totalwidth = sizebandaoxiao-mCanvasMarginLeftright-mCanvasMarginLeftright;
		mCanvas.drawRect(0, 0, totalwidth, mAllUpHeight, mPaint);
		

		 //All day
        mPaint.setColor(EventTextColor);
        mPaint.setTextSize(mHoureTextSize);
        mPaint.measureText("All day");
        mPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fontMetrics2 = mPaint.getFontMetrics();
		
        // "All day" is centred horizontally in the 40·dim time column and vertically in the band.
        mCanvas.drawText("All day", mHoureTextWidth/2, mAllUpHeight/2-fontMetrics2.top/2-fontMetrics2.bottom/2, mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);

		mPaint.setColor(EventTextColor);
		mPaint.setTextSize(mEventTextSize);
		Paint.FontMetrics upf = mPaint.getFontMetrics();
		float halfrowheight = datetextheight/2;
		// Baseline offset that centres event text in a 17·dim row; row j's baseline is this offset
		// plus the row's top.
		float uphei = halfrowheight-upf.bottom/2-upf.top/2;
		
		for (int j = 0; j < upcounts; j++) {
			EventDao eventDao = uplists.get(j);
			mPaint.setColor(uplists.get(j).getWhichcolor());
			// Row j's top is j row heights plus j + 1 gaps, so at dim = 1, j = 2 gives 2·17 + 3·2
			// = 40. The coloured box spans from the time column to just inside the band's right
			// edge.
			float rowtop = datetextheight*j+upbetween*(j+1);
			float rowright = totalwidth-mBackgroundFCWidth;
			mCanvas.drawRect(mHoureTextWidth, rowtop, rowright, (j+1)*datetextheight+upbetween*(j+1), mPaint);
			
			String eventname;
			float bitsize;
			// Birthday rows show the person's name after an icon chosen by the anniversary flag,
			// centred vertically on the row. bitsize records the icon width plus a margin, so the
			// name starts after the icon and its width budget shrinks by the same amount.
			if (eventDao.isIsbirthday()) {
				eventname = eventDao.getBirthdayname();
				Bitmap bit;
				if (Utils.getwhiteorblackcolor(eventDao.getColorint())) {
					if (eventDao.isIsanniverary()) {
						bit = getRes(context, "smallanniverblack");
					}else {
						bit = getRes(context,"widgetbirthday");
					}
					
					mCanvas.drawBitmap(bit, mHoureTextWidth+eventtextmarlfft,
							rowtop+halfrowheight-bit.getHeight()/2, mPaint);
				}else {
					if (eventDao.isIsanniverary()) {
						bit = getRes(context, "smallanniverblack");
					}else {
						bit = getRes(context,"widgetbirthday");
					}
					
					mCanvas.drawBitmap(bit, mHoureTextWidth+eventtextmarlfft,
							rowtop+halfrowheight-bit.getHeight()/2, mPaint);
				}
				bitsize = eventtextmarlfft+bit.getWidth();
			}else {
				eventname = eventDao.getTitle();
				bitsize = 0;
			}
			//计算名字
			float walleventtextwidth = mPaint.measureText(eventname);
			// A title wider than its space is cut with breakText to the characters that fit in
			// that space minus the width of "...", and "..." is then appended. With 100 units free
			// and "..." measuring 10, only the characters fitting in 90 units are kept.
			float dotswidth = mPaint.measureText("...");
			float eventtextmaxwidth = rowright-mHoureTextWidth-eventtextmarlfft;
			if (eventDao.isIsbirthday()) {
				eventtextmaxwidth =eventtextmaxwidth-bitsize;
			}
			
			if (walleventtextwidth > eventtextmaxwidth) {
				int wordcount = mPaint.breakText(eventname, 0, eventname.length(), true, eventtextmaxwidth-dotswidth, null);
				eventname = eventname.substring(0, wordcount)+"...";
			}
			mPaint.setColor(EventTextColor);
			mCanvas.drawText(eventname, mHoureTextWidth+eventtextmarlfft+bitsize, uphei+datetextheight*j+upbetween*(j+1), mPaint);
		}
		
		//画中间的每一行
		final float mainview = 24;
		// The hour rows share the height left after the title, the bottom margin, the all-day band
		// and an 8·dim strip. At dim = 1 with an empty band this is (842 - 56 - 18 - 21 - 8) / 24
		// ≈ 30.8 units per hour.
		final float mHoureHeightT = (sizebandaoshang-mCanvasMarginTop-mCanvasdatetextmarginbottom-mAllUpHeight-mMarginHaveDate)/mainview;
		mCanvas.translate(0, mAllUpHeight);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(mSeparatorLineColor);
		
		for (int i = 0; i <= (int) mainview; i++) {
			// The lines start 8·dim below the band, one per hour boundary, including both
			// midnights. The -0.5 shifts each 1-unit stroke up by half a unit.
			float dashh = mMarginHaveDate+i*mHoureHeightT-0.5f;
			mCanvas.drawLine(mHoureTextWidth,dashh,totalwidth,dashh,mPaint); 
		}
		
		mPaint.setTextAlign(Paint.Align.RIGHT);
		mPaint.setColor(hourseTextColor);
		mPaint.setTextSize(mHoureTextSize);
		Paint.FontMetrics tthourespm = mPaint.getFontMetrics();
		// Baseline that centres a label vertically on its hour line, raised by 2 units.
		float tthourespmhei = mMarginHaveDate-2-tthourespm.bottom/2-tthourespm.top/2;
        
		// Labels map 0 and 24 to "12 AM", 1 to 11 to "n AM", 12 to "12 PM", and 13 to 23 to "n-12
		// PM", so 15 prints "3 PM".
		for (int i = 0; i <= (int)mainview; i++) {
			String houreString = "";
			if (i == 0) {
				houreString = "12 AM";
            }
            else if(i <= 11){
            	houreString = i+" AM";
            }else if(i < 24) {
            	houreString = (i > 12 ? i-12 : i)+" PM";
            }else {
            	houreString = "12 AM";
            }
			
			mCanvas.drawText(houreString, mHoureTextWidth-mHoureTextMarginRight, i*mHoureHeightT+tthourespmhei, mPaint);
		}

		
		// Moves the origin to the 12 AM line at the left edge of the event column. getUIDoevents
		// measures event tops from midnight at this origin, and with dayoweek true it uses the
		// whole column width starting at x = 0.
		mCanvas.translate(mHoureTextWidth, mMarginHaveDate);
		final float totalhoursehang = totalwidth-mHoureTextWidth;
		getUIDoevents(true, 1, totalhoursehang, downlists, mHoureHeightT, timeZone,mCanvas,mPaint,mn);

		return bitmap;
	}
	
	

	/**
	 * Draws one week in landscape, 842·dim by 595·dim. The page has a date-range title with the
	 * week number, weekday labels, a frame, the all-day band from drawweekallday, 25 hour lines,
	 * and seven day columns filled by getUIDoevents. Its event text is 7·dim, smaller than the day
	 * page's.
	 */
	public Bitmap getWeekcanvasbitmap(int dim,GregorianCalendar gc,String showwhouserid){
	        noalldayeventbetween = 3*dim/2;
	        final float upbetween = 2*dim;
	        noalldayeventshubetween = upbetween;
	        final float weektextsize = 7*dim;
	        noalldaytextsize = weektextsize;
	        eventcolorwidth = upbetween;
	        eventtextmarlfft = 3*dim;
	        //左侧时间栏的宽度
	        mEventHeight = 40*dim;
	        final float mHoureTextWidth = mEventHeight;
			
	        final int sizebandaoxiao = 842*dim;
	        final int sizebandaoshang = 595*dim;
	        
			final float mCanvasMarginLeftright = 23*dim;
	        final float mCanvasMarginTop = 56*dim;
			final float mCanvasMarginbottom = 18*dim;
			final float datesize = 21*dim;
			final float yearsize = 14*dim;
			final float toptextmarginbottom = 10*dim;
			final float alldaytextsize = 9*dim;
			final float mdatetextmarginbottom = 5*dim;
			final float alldayeventheight = 17*dim;
	        final int mSeparatorLineColor = Color.rgb(170,170, 170);
			final float topmarginhav = 8*dim;
	        final int mBackgroundFColor = Color.rgb(236,236,236);
	        final int mevntTextColor = Color.rgb(51, 51, 51);

			this.showwhouserid = showwhouserid;
			
			if (this.showwhouserid == null) {
				this.showwhouserid = "";
			}
			if (this.showwhouserid.equals("")) {
				this.showwhouserid = allemails;
			}
	        
	        final Bitmap bitmap = Bitmap.createBitmap(sizebandaoxiao, 
	        		sizebandaoshang,
	        		Bitmap.Config.ARGB_8888);

	        final Canvas mCanvas = new Canvas(bitmap);
	        
	        mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
	                Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
	        mCanvas.drawColor(Color.WHITE);
	        
	        final Paint mPaint =new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
            mPaint.setAntiAlias(true);//抗锯齿
            
            // This must run before the title and labels. It fills mGres, whose first and last days
            // form the title, and the mUpData and mDownData maps drawn below.
            getweekdata(gc);

    		mPaint.setColor(mevntTextColor);
    		mPaint.setTextSize(datesize);
					
			String text = DateFormateHelper.printweeektime(context, mGres.get(0), mGres.get(6), monthStringsall);
			
			Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
					
			float font1w = mPaint.measureText(text);
			float titlecenter = mCanvasMarginTop/2;
			
			mCanvas.drawText(text, 
					mCanvasMarginLeftright, titlecenter-fontMetrics.top/2-fontMetrics.bottom/2, 
					mPaint); 
			
			mPaint.setColor(mevntTextColor);
			mPaint.setTextSize(yearsize);
			// The week number comes from the calendar passed in, so it follows that calendar's own
			// week rules rather than firstdayofweek.
			int week = gc.get(Calendar.WEEK_OF_YEAR);
			mPaint.getFontMetrics();
			// Drawn 10·dim right of the title using the title's font metrics, so both texts share
			// one baseline even though this one is smaller.
			mCanvas.drawText(weekstr+" "+week, 
					font1w + mCanvasMarginLeftright + toptextmarginbottom, titlecenter-fontMetrics.top/2-fontMetrics.bottom/2, 
					mPaint);
			
			String[] weekStrings= setdayandweektext();

			mPaint.setColor(mevntTextColor);
	        mPaint.setTextSize(weektextsize);
	        // Weekday labels sit on a baseline just above the frame's top line: the font's bottom
	        // plus a 2·dim gap above the 56·dim margin.
	        float weektextbaseline = mCanvasMarginTop-mPaint.getFontMetrics().bottom-upbetween;
	        
	        for (int i = 0; i < weekStrings.length; i++) {
	        	float wle = mPaint.measureText(weekStrings[i]);
	        	// Each day column is the frame width minus the time column, divided by 7. At dim =
	        	// 1 that is (842 - 46 - 40) / 7 = 108 units, and each label is centred in its
	        	// column.
	        	float daywidth = (sizebandaoxiao-mCanvasMarginLeftright*2-mHoureTextWidth)/7;
	        	mCanvas.drawText(weekStrings[i], 
						mCanvasMarginLeftright+mHoureTextWidth+i*daywidth+(daywidth-wle)/2,  
						weektextbaseline, 
						mPaint);
			}
	        
	        mCanvas.translate(mCanvasMarginLeftright, mCanvasMarginTop);
	        mPaint.setStrokeWidth(1);
	        mPaint.setColor(mSeparatorLineColor);
	        
			//画外面的四条线
	        float framewidth = sizebandaoxiao-mCanvasMarginLeftright*2;
			mCanvas.drawLine(0, 0, framewidth, 0, mPaint);
	        float heightoutside = sizebandaoshang-mCanvasMarginbottom-mCanvasMarginTop;
			mCanvas.drawLine(0, heightoutside, framewidth, heightoutside, mPaint);
			mCanvas.drawLine(0, 0, 0, heightoutside, mPaint);
			mCanvas.drawLine(framewidth, 0, framewidth, heightoutside, mPaint);	
	        
	        float maxwidth = framewidth-mHoureTextWidth;
	        
	       // This call only computes rectangles into passEvent and returns the band height; it
	       // draws nothing. That lets the grey fill below be painted first and the bars drawn over
	       // it. The rectangles are in frame coordinates because the time column width is passed
	       // as the left offset.
	       float upwidth = drawweekallday((int) mHoureTextWidth, dim, mCanvas, mPaint,maxwidth,noalldayeventbetween,upbetween,alldayeventheight);
	       
	        mPaint.setColor(mBackgroundFColor);
	        mCanvas.drawRect(0, 0, framewidth, upwidth, mPaint);
	        
	        //画all day 三个字
	        mPaint.setColor(mevntTextColor);
            mPaint.setTextSize(alldaytextsize);
            mPaint.measureText("All day");
            mPaint.setTextAlign(Paint.Align.CENTER);

            Paint.FontMetrics fontMetrics2 = mPaint.getFontMetrics();
    		
            mCanvas.drawText("All day", mHoureTextWidth/2, upwidth/2-fontMetrics2.top/2-fontMetrics2.bottom/2, mPaint);
            mPaint.setTextAlign(Paint.Align.LEFT);
			
			mPaint.setTextSize(alldaytextsize);
			Paint.FontMetrics fontMetrics3 = mPaint.getFontMetrics();
			float halfeventheight = alldayeventheight/2;
			float baseline = halfeventheight-fontMetrics3.top/2-fontMetrics3.bottom/2;

			for (int l = 0; l < passEvent.size(); l++) {
				EventDao eventDao = passEvent.get(l).d;
				Rect rect = passEvent.get(l).getRect();
                int color = eventDao.getWhichcolor();

                // Rebuilds the colour with full alpha, keeping only the red, green and blue bytes
                // of whichcolor.
                mPaint.setColor(Color.argb(255, (color & 0x00ff0000)>>16, (color & 0x0000ff00)>>8, color & 0x000000ff));
                mCanvas.drawRect(rect, mPaint);
                
                float eventnamewidth;
                String eventname;
                if (eventDao.isIsbirthday()) {
					eventname = eventDao.getBirthdayname();
					Bitmap bit;
					
					if (Utils.getwhiteorblackcolor(eventDao.getColorint())) {
                        if (eventDao.isIsanniverary()) {
                        	bit = getRes(context, "smallanniverblack");
						}else {
							bit = getRes(context,"widgetbirthday");
						}
						
						mCanvas.drawBitmap(bit, rect.left+eventtextmarlfft,
								 rect.top+halfeventheight-bit.getHeight()/2, mPaint);
					}else {
						if (eventDao.isIsanniverary()) {
							bit = getRes(context, "smallanniverblack");
						}else {
							bit = getRes(context,"widgetbirthday");
						}
						
						mCanvas.drawBitmap(bit, rect.left+eventtextmarlfft,
								 rect.top+halfeventheight-bit.getHeight()/2, mPaint);
					}
                    // For birthdays the text starts after a margin, the icon and a second margin,
                    // and that width is taken out of the budget. Other titles start one margin in
                    // and may use the whole bar width.
                    eventnamewidth = eventtextmarlfft + eventtextmarlfft + bit.getWidth();
				}else {
					eventname = eventDao.getTitle();
					eventnamewidth = eventtextmarlfft;
				}
					
				//计算名字
				float walleventtextwidth = mPaint.measureText(eventname);
				float dotswidth = mPaint.measureText("...");
				float eventtextmaxwidth = rect.right-rect.left;
				if (eventDao.isIsbirthday()) {
					eventtextmaxwidth = eventtextmaxwidth-eventnamewidth;
				}
				
				if (walleventtextwidth > eventtextmaxwidth) {
					int wordcount = mPaint.breakText(eventname, 0, eventname.length(), true, eventtextmaxwidth-dotswidth, null);
					eventname = eventname.substring(0, wordcount)+"...";
				}
				mPaint.setColor(mevntTextColor);
				mCanvas.drawText(eventname, rect.left+eventnamewidth, rect.top+baseline, mPaint);
			}
			
			// The origin moves below the all-day band; the hour lines and labels are drawn
			// relative to it.
			mCanvas.translate(0, upwidth);
			
			mPaint.setTextSize(weektextsize);
            Paint.FontMetrics tthours = mPaint.getFontMetrics();
			float tthourhei = topmarginhav-2-tthours.bottom/2-tthours.top/2;
			
			final float mainbestview = 24;
			// The hour height is what remains of the page after the title, the bottom margin, the
			// band, an 8·dim top strip and a further 10·dim, split over 24 hours. At dim = 1 with
			// a 21-unit band this is (595 - 56 - 18 - 21 - 8 - 10) / 24 ≈ 20.1.
			final float mHoureHeightT = (sizebandaoshang-mCanvasMarginTop-mCanvasMarginbottom-upwidth-topmarginhav-toptextmarginbottom)/mainbestview;
	        
			mPaint.setStrokeWidth(1);
			mPaint.setColor(mSeparatorLineColor);
			
			for (int k = 0; k <= (int)(mainbestview); k++) {
				float hei = topmarginhav+k*mHoureHeightT-0.5f;
				mCanvas.drawLine(mHoureTextWidth, hei, framewidth, hei, mPaint);
			}
			
			mPaint.setTextAlign(Paint.Align.RIGHT);
			mPaint.setColor(mevntTextColor);
			mPaint.setTextSize(weektextsize);
			for (int i = 0; i <= (int)mainbestview; i++) {
				String houreString = "";
				if (i == 0) {
					houreString = "12 AM";
                }
                else if(i <= 11){
                	houreString = i+" AM";
                }else if(i < 24) {
                	houreString = (i > 12 ? i-12 : i)+" PM";
                }else {
                	houreString = "12 AM";
                }
				mCanvas.drawText(houreString, mHoureTextWidth-mdatetextmarginbottom, i*mHoureHeightT+tthourhei, mPaint);
			}
			
			// The origin moves to the 12 AM line of the first day column. Column i then starts at
			// maxwidth/7·i, the same offset getUIDoevents derives from its dateday argument.
			mCanvas.translate(mHoureTextWidth, topmarginhav);
			
			mPaint.setColor(mSeparatorLineColor);
			for (int i = 0; i < 7; i++) {
				float columnx = maxwidth/7*i;
				mCanvas.drawLine(columnx, 0, columnx, heightoutside-toptextmarginbottom-topmarginhav-upwidth, mPaint);
			}
			
			// Each day's timed events are looked up by its yyyy-MM-dd key. A day with none gets an
			// empty list, so getUIDoevents draws nothing there.
			for (int i = 0; i < mGres.size(); i++) {
				String mGetGreDate = sdf.format(mGres.get(i).getTime());
				ArrayList<EventDao> meventlist = new ArrayList<EventDao>();
				if (mDownData.get(mGetGreDate) != null && !mDownData.get(mGetGreDate).isEmpty()) {
					meventlist = mDownData.get(mGetGreDate);
				}
				Log.v("mtest", "mUpDatassssizeemid"+mGetGreDate+"   "+meventlist.size());
				getUIDoevents(false, i, maxwidth, meventlist, mHoureHeightT,
						timeZone,mCanvas,mPaint,mGres.get(i));
			}
			
	        return bitmap;
	    }
	

	/**
	 * Lays out the week's all-day bars without drawing them. Days are visited in order. Each day's
	 * events are sorted with comparator4, and only those whose isFirst is 1 get a rectangle,
	 * spanning getKuaday columns from that day. A rectangle that meets one already placed moves
	 * down one row (row height plus gap), checked in up to three passes. Bars whose bottom falls
	 * below the fifth row are dropped. The return value is the band height for the rows used, from
	 * one to five.
	 */
	private float drawweekallday(int passaddwidth,int dim,Canvas mCanvas,Paint mPaint,float maxwidth,float horizontalbetween,float upbetween,float everyhei){
		
		//周视图最上面的全天事件
		passEvent.clear();
		
		ArrayList<Integer> hei = new ArrayList<Integer>();
		
		if (mUpData != null && !mUpData.isEmpty()) {
			for (int i = 0; i < mGroup1.size(); i++) {
				String k = mGroup1.get(i);
				ArrayList<EventDao> valueall = mUpData.get(k);

				if (valueall != null && !valueall.isEmpty()) {
					Collections.sort(valueall, comparator4);
					for (EventDao eventDao : valueall) {
						if (eventDao.getIsFirst() == 1) {
							// Argument order matters here. horizontalbetween fills getRectbyTime's
							// upbetween parameter and becomes the side inset, while upbetween
							// fills hou and becomes the first row's top.
							Rect rect = getRectbyTime(eventDao,maxwidth,i,everyhei,passaddwidth,horizontalbetween,upbetween);
						
							if (passEvent != null && !passEvent.isEmpty()) {
								// Each pass compares the rect against every placed bar and pushes
								// it down one row per overlap. At dim = 1 (row 17, gap 2) the
								// first row spans 2 to 19, and one push gives 21 to 38. Rows are
								// 19 apart, so adjacent rows never touch. Every bottom seen is
								// collected in hei for sizing the band.
								for (int k2 = 0; k2 < 3; k2++) {
									for (UIDOEvent uiDoEvent : passEvent) {
										if (Rect.intersects(rect, uiDoEvent.getRect())) {
											rect.top = (int) (rect.top + (everyhei+upbetween));
										}
										rect.bottom = (int) (rect.top+ everyhei);
										hei.add(rect.bottom);
									}	
								}
							}
							
							// At dim = 1 the limit is 5·17 + 6·2 = 97. A fifth-row bar ends at 2 +
							// 4·19 + 17 = 95 and is kept; a sixth-row bar ends at 114 and is
							// skipped.
							if (rect.bottom > (5 * everyhei+6 * upbetween)) {
								continue;
							}
							UIDOEvent uiDoEvent = new UIDOEvent(eventDao);
							uiDoEvent.setRect(rect);
							passEvent.add(uiDoEvent);
						}
					}
				}
			}
		}
		
		// The row count is the largest collected bottom divided by the row height, truncated and
		// capped at 5; with nothing collected it stays at 1. A bottom of 38 with rows of 17 gives
		// 2 rows and a band of 2·17 + 3·2 = 40.
		int dashboardlength = 1;
		if (!hei.isEmpty()) {
			int hhdd = Collections.max(hei);
			dashboardlength = (int) (hhdd/everyhei);
		}

		if (dashboardlength > 5) {
			dashboardlength = 5;
		}
		
		return dashboardlength*everyhei+(dashboardlength+1)*upbetween;
	}
	
	/**
	 * Returns the integer rectangle for a bar that starts in column todaycellnumber and covers
	 * getKuaday columns of width maxwidth/7. It is inset by half of upbetween on each side, with
	 * top hou and height everyhei. Example: maxwidth 756, column 2, three days, left offset 40 and
	 * inset 1 give left = 40 + 216 + 0.5 → 256 and right = 40 + 216 + 324 - 0.5 → 579, after the
	 * int casts truncate.
	 */
	public Rect getRectbyTime(EventDao eventDao,float maxwidth,int todaycellnumber,float everyhei,float passaddwidth,float upbetween,float hou){
		
		Rect rect = new Rect();
		int kuaday = eventDao.getKuaday();
		float todayrwidth = maxwidth/7;
		float cellleft = passaddwidth + todaycellnumber * todayrwidth;
		float halfbetween = upbetween/2;
		rect.set((int)(cellleft+halfbetween), (int)hou, (int)(cellleft+todayrwidth*kuaday-halfbetween), (int)(everyhei+hou));
		return rect;
	}
	
	/**
	 * Loads the week page's data. It builds seven days starting on the user's first weekday, puts
	 * their keys in mGroup1, and queries the selected members' events from 00:00:00.000 of the
	 * first day to 23:59:59.999 of the last. WeekNewHelper then splits these into the all-day and
	 * timed maps. If it returns null, both maps stay empty from the clear calls above.
	 */
	private void getweekdata(GregorianCalendar mcontget){
		GregorianCalendar todayGre = getweekfirstday(mcontget);
	 
	 	mGres.clear();
	 	mGroup1.clear();
	 
	 	for (int i = 0; i < 7; i++) {
	 		// Each day is a clone of the week start moved forward i days, so the entries of mGres
	 		// never share one calendar object.
	 		GregorianCalendar gregorianCalendar = (GregorianCalendar) todayGre.clone();
	 		gregorianCalendar.add(GregorianCalendar.DATE, i);
	 		mGres.add(gregorianCalendar);
	 	}
	 
	 	sdf = new SimpleDateFormat("yyyy-MM-dd");
	 	sdf.setTimeZone(timeZone);
	 	mGroup1.add(sdf.format(mGres.get(0).getTime()));
	 	mGroup1.add(sdf.format(mGres.get(1).getTime()));
	 	mGroup1.add(sdf.format(mGres.get(2).getTime()));
	 	mGroup1.add(sdf.format(mGres.get(3).getTime()));
	 	mGroup1.add(sdf.format(mGres.get(4).getTime()));
	 	mGroup1.add(sdf.format(mGres.get(5).getTime()));
	 	mGroup1.add(sdf.format(mGres.get(6).getTime()));

	 	weekNewHelper = new WeekNewHelper(context);

	 	GregorianCalendar gMinDate = (GregorianCalendar) mGres.get(0).clone();
	 	// HOUR_OF_DAY is set after HOUR, so it is the one that decides the hour. The range
	 	// therefore starts at midnight of the first day and ends one millisecond before the
	 	// midnight after the last day.
	 	gMinDate.set(GregorianCalendar.HOUR, 0);
	 	gMinDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
	 	gMinDate.set(GregorianCalendar.MINUTE, 0);
	 	gMinDate.set(GregorianCalendar.SECOND, 0);
	 	gMinDate.set(GregorianCalendar.MILLISECOND, 0);
	 			
	 	GregorianCalendar gMaxDate = (GregorianCalendar) mGres.get(mGres.size()-1).clone();
	 	gMaxDate.set(GregorianCalendar.HOUR, 11);
	 	gMaxDate.set(GregorianCalendar.HOUR_OF_DAY, 23);
	 	gMaxDate.set(GregorianCalendar.MINUTE, 59);
	 	gMaxDate.set(GregorianCalendar.SECOND, 59);
	 	gMaxDate.set(GregorianCalendar.MILLISECOND, 999);
	 			
	 	ArrayList<EventDao> mlists = EventDataColorHelper.geteventdataandsetcolorbyshowuserid(true,db, circleID, userID, gMinDate, gMaxDate, allemails, showwhouserid, userDaos, userDao,timeZone);

	 	mUpData.clear();
	 	mDownData.clear();
	 	mMap.clear();
	 	mDownList.clear();
	 			
	 	DoWeekData doWeekData = weekNewHelper.getWeekData(mlists, gMinDate, gMaxDate, mGres.size(),timeZone);
	 	if (doWeekData != null) {
	 		mUpData = doWeekData.getUpData();
	 		mDownData = doWeekData.getDownData();
	 		Log.v("mtest", mUpData.size()+" mUpDatassssizeemid "+mDownData.size()+"   "+mlists.size());
	 	}
	}
	
	
	/**
	 * Steps back to the user's first weekday. DAY_OF_WEEK runs from 1 (Sunday) to 7, so poor = day
	 * - firstdayofweek - 1, wrapped into 0-6, is how many days to go back. With firstdayofweek 1,
	 * a Wednesday (4) gives 2 and lands on Monday, and a Sunday (1) gives -1 → 6, the Monday
	 * before. The clone keeps the input's time of day.
	 */
	private GregorianCalendar getweekfirstday(GregorianCalendar mcontget){
	    int firstDayOfWeek = mcontget.get(Calendar.DAY_OF_WEEK);
		GregorianCalendar dgc = (GregorianCalendar) mcontget.clone();
		int poor = firstDayOfWeek - firstdayofweek - 1;
	    if(poor < 0){
	    	poor = poor + 7;
	    }
	    dgc.add(Calendar.DATE, -poor);
		return dgc;
	}
	
	
	private String[] setdayandweektext(){
		String[] currentweek = new String[7];
		currentweek[0] = setdaytext(0);
		currentweek[1] = setdaytext(1);
		currentweek[2] = setdaytext(2);
		currentweek[3] = setdaytext(3);
		currentweek[4] = setdaytext(4);
		currentweek[5] = setdaytext(5);
		currentweek[6] = setdaytext(6);
		
		return currentweek;
	}
	
	/**
	 * Label for column i: the weekday name at (firstdayofweek + i) wrapped into 0-6, a space, and
	 * the day of the month. With firstdayofweek 6, column 2 uses weekstring[1].
	 */
	private String setdaytext(int textdaynum){
		int daydatetext = mGres.get(textdaynum).get(Calendar.DATE);
		int whichday = firstdayofweek + textdaynum;
		if (whichday >= 7) {
			whichday = whichday-7;
		}
		String daytext = weekstring[whichday]+" "+daydatetext;
		return daytext;
	}
	
	
	/**
	 * Draws one month in landscape as an ARGB_4444 bitmap, in a fixed order. getcalendar builds
	 * daynum, initdata turns it into row keys and the first and last in-month cells, and getevent
	 * loads and buckets the events into the row maps. Only then is the grid drawn and each row's
	 * events placed by drawweekview. maxorinum is measured before the first drawweekview because
	 * slot placement reads it.
	 */
	public Bitmap getmonthcanvasbitmap(int dim,GregorianCalendar mcontget,String showwhouserid){
		
		final int sizebandaoxiao = 842*dim;
        final int sizebandaoshang = 595*dim;
        
        mEventHeight = 13*dim;
        eventshubetweenspace = 1*dim;
        // 1*dim/2 is integer division. dim = 1 gives 0, so month bars then have no horizontal
        // inset; dim = 2 or 3 gives 1.
        eventhengberweenspace = 1*dim/2;
        eventcolorwidth = 2*dim;
        eventtextmarlfft = 3*dim;
        eventtextsize = 7*dim;
        
		final float mCanvasMarginLeftright = 23*dim;
		final float mCanvasMarginTop = 56*dim;
		final float mCanvasdatetextmarginbottom = 18*dim;
		
		final int mSeparatorLineColor = Color.rgb(170,170, 170);
		final int eventtextcolor = Color.rgb(51, 51, 51);
		final int everytimetextcolor = Color.rgb(51, 51, 51);
		final int nextmonthcolor = Color.rgb(117,117, 117);
		final int footsize = 8*dim;
		
		final float yearsize = 21*dim;
		
		// Calendar.MONTH is 0-based. Adding 1 matches the two-digit month inside the daynum keys,
		// which is compared to grey out cells from other months.
		int currentmonthoftoday = mcontget.get(Calendar.MONTH)+1;

		this.showwhouserid = showwhouserid;
		
		if (this.showwhouserid == null) {
			this.showwhouserid = "";
		}
		if (this.showwhouserid.equals("")) {
			this.showwhouserid = allemails;
		}
		
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(timeZone);
		
		getcalendar(mcontget);
				
		initdata();
		
		// The query range is the whole visible grid, including the cells of the neighbouring
		// months.
		starttime = daynum[0];
		endtime = daynum[daynum.length-1];
		getevent();
        
        Bitmap bitmap = Bitmap.createBitmap(sizebandaoxiao, sizebandaoshang,Bitmap.Config.ARGB_4444);
        
        Canvas mCanvas = new Canvas(bitmap);
        mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
                Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        mCanvas.drawColor(Color.WHITE);  

        Paint mPaint =new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
		mPaint.setAntiAlias(true);//抗锯齿
		
		//外框四条线的端点
		float[] floats = {
        		mCanvasMarginLeftright, mCanvasMarginTop,
        		sizebandaoxiao-mCanvasMarginLeftright, 
        		mCanvasMarginTop, 
        		mCanvasMarginLeftright, 
        		mCanvasMarginTop,
        		mCanvasMarginLeftright,
        		sizebandaoshang-mCanvasdatetextmarginbottom, 
        		mCanvasMarginLeftright, 
        		sizebandaoshang-mCanvasdatetextmarginbottom,
        		sizebandaoxiao-mCanvasMarginLeftright,
        		sizebandaoshang-mCanvasdatetextmarginbottom, 
        		sizebandaoxiao-mCanvasMarginLeftright, 
        		mCanvasMarginTop,
        		sizebandaoxiao-mCanvasMarginLeftright, 
        		sizebandaoshang-mCanvasdatetextmarginbottom,
        };
		
		float[] line = new float[2];
		line[0] = mCanvasMarginLeftright;
		line[1] = mCanvasMarginTop;
		
        //设置字体大小  
        mPaint.setTextSize(yearsize);
        mPaint.setColor(eventtextcolor);
        
        String text = monthStringsall[mcontget.get(Calendar.MONTH)]+" "+mcontget.get(Calendar.YEAR);
        
		Paint.FontMetrics fontMetrics1 = mPaint.getFontMetrics();		
		mCanvas.drawText(text, mCanvasMarginLeftright, mCanvasMarginTop/2-fontMetrics1.top/2-fontMetrics1.bottom/2, mPaint); 
        
        mPaint.setColor(mSeparatorLineColor);
        mPaint.setStrokeWidth(1);
        
        // Eight vertical lines at multiples of the column width bound the seven columns; the width
        // is (842 - 46) / 7 ≈ 113.7 units at dim = 1.
        for(int m=0;m < 8; m++) {
    		mCanvas.drawLine(line[0]+(float)((sizebandaoxiao-2*mCanvasMarginLeftright)/7)*m,
    				line[1],
    				line[0]+(float)((sizebandaoxiao-2*mCanvasMarginLeftright)/7)*m, 
    				sizebandaoshang-mCanvasdatetextmarginbottom, mPaint);
    	}
        
        // The row count follows the grid size: 28, 35 or 42 cells give 4, 5 or 6 rows, with
        // numcloum + 1 horizontal lines.
        numcloum = daynum.length/7;
        
        for(int j=0;j<(numcloum+1);j++){
        	mCanvas.drawLine(line[0], 
        			line[1]+(float)((sizebandaoshang-mCanvasMarginTop-mCanvasdatetextmarginbottom)/(numcloum))*j, 
        			line[0]+(sizebandaoxiao-2*mCanvasMarginLeftright), 
        			line[1]+(float)((sizebandaoshang-mCanvasMarginTop-mCanvasdatetextmarginbottom)/numcloum)*j, mPaint);
        }
        
        String[] bottonstring= setweektext(firstdayofweek);
	      
        mPaint.setTextSize(eventtextsize);
        
        mPaint.setColor(eventtextcolor);
        Paint.FontMetrics fontMetrics2 = mPaint.getFontMetrics();
        
        // Weekday names start at firstdayofweek and are centred over each column on a baseline
        // just above the grid.
        for(int k=0;k<bottonstring.length;k++){
        	float hengwidth = mPaint.measureText(bottonstring[k]);
        	mCanvas.drawText(bottonstring[k], line[0]+(float)((sizebandaoxiao-2*mCanvasMarginLeftright)/7)*k+((float)((sizebandaoxiao-2*mCanvasMarginLeftright)/7)-hengwidth)/2, 
        			mCanvasMarginTop-fontMetrics2.bottom-eventcolorwidth, mPaint);
        }
        
        mPaint.setColor(everytimetextcolor);
        mPaint.setTextSize(footsize);
        
        Paint.FontMetrics fontMetrics3 = mPaint.getFontMetrics();
        // The top strip of every cell holds the day number and is the footer font's height plus
        // 4·dim. Event slots begin below it.
        daynumheight = fontMetrics3.bottom-fontMetrics3.top+4*dim;
        float rowheight = (sizebandaoshang-mCanvasdatetextmarginbottom-mCanvasMarginTop)/numcloum;
        // Slots per cell are the space under the strip divided by the bar height plus gap,
        // truncated. At dim = 1 with five rows, each row is (595 - 18 - 56) / 5 = 104.2 units. If
        // the strip came out near 13, (104.2 - 13) / 14 ≈ 6.5 gives 6 slots.
        float hei = (rowheight-daynumheight)/(mEventHeight+eventshubetweenspace);
        
        maxorinum = (int) hei;
        
        float todaydatetextbasehei = daynumheight/2-fontMetrics2.bottom/2-fontMetrics2.top/2;
        float cellwidth = (sizebandaoxiao-2*mCanvasMarginLeftright)/7;
        
        for(int l= 0;l<daynum.length;l++){
        	// Parsing the day digits drops a leading zero, so a key ending in 05 prints 5.
        	String eventstring = ""+Integer.parseInt(daynum[l].substring(8,10));
        	String getmonth = daynum[l].substring(5,7);
        	float width = mPaint.measureText(eventstring);
        	
        	// Cell l sits in row l/7 and column l%7, so l = 17 is row 2, column 3.
        	int count = l/7;
        	int m = l%7;
        	
        	if (Integer.parseInt(getmonth) == currentmonthoftoday) {
        		mPaint.setColor(everytimetextcolor);
    		}else {
    			mPaint.setColor(nextmonthcolor);
    		}
        	// The day number is right-aligned against the cell's right edge, one text margin in.
        	mCanvas.drawText(eventstring, 
        			(m+1)*cellwidth+line[0]-width-eventtextmarlfft, 
        			rowheight*count+line[1]+todaydatetextbasehei, mPaint);
        	
        	ArrayList<EventDao> bodaylist = meventlist.get(daynum[l]);
			if (bodaylist != null && !bodaylist.isEmpty()) {
				boolean hasanniver = false;
				boolean hasbirthday = false;
				
				// Scans the day's birthday list for both kinds of event. It stops as soon as it
				// has seen both an anniversary and a birthday, since both icons will then be
				// drawn.
				for (int k = 0; k < bodaylist.size(); k++) {
					EventDao eventDao = bodaylist.get(k);
					if (eventDao.isIsanniverary()) {
						if (hasbirthday) {
							hasanniver = true;
							break;
						}else {
							hasanniver = true;
						}
					}else {
						if (hasanniver) {
							hasbirthday = true;
							break;
						}else {
							hasbirthday = true;
						}
					}
				}
				
				float anniverbirthdaywidth = 0;
				Bitmap bitmap2;
				// The anniversary icon goes first, at the cell's left. When both icons appear, the
				// birthday icon is shifted right by the anniversary icon's width plus a margin.
				if (hasanniver) {	
					bitmap2 = getRes(context, "smallanniverblack");

					mCanvas.drawBitmap(bitmap2, 
							m*cellwidth+line[0]+eventtextmarlfft, 
							rowheight*count+line[1]+(daynumheight/2-bitmap2.getHeight()/2),
							mPaint);
					anniverbirthdaywidth = bitmap2.getWidth()+eventtextmarlfft;
				}
				
				if (hasbirthday) {	
					bitmap2 = getRes(context, "widgetbirthday");
					
					mCanvas.drawBitmap(bitmap2, 
							anniverbirthdaywidth+line[0]+cellwidth*m+eventtextmarlfft, 
							rowheight*count+line[1]+(daynumheight/2-bitmap2.getHeight()/2),
							mPaint);
				}
			}
        }
        
        // xlist holds the column boundaries relative to the grid's left edge, from 0 to 7 column
        // widths. Index k also serves as the width of a bar k days long in addMonthView2Show.
        ArrayList<Float> xlist = new ArrayList<Float>();
        xlist.add((float)((sizebandaoxiao-2*mCanvasMarginLeftright)/7)*0);
        xlist.add((float)((sizebandaoxiao-2*mCanvasMarginLeftright)/7)*1);
        xlist.add((float)((sizebandaoxiao-2*mCanvasMarginLeftright)/7)*2);
        xlist.add((float)((sizebandaoxiao-2*mCanvasMarginLeftright)/7)*3);
        xlist.add((float)((sizebandaoxiao-2*mCanvasMarginLeftright)/7)*4);
        xlist.add((float)((sizebandaoxiao-2*mCanvasMarginLeftright)/7)*5);
        xlist.add((float)((sizebandaoxiao-2*mCanvasMarginLeftright)/7)*6);
        xlist.add((float)((sizebandaoxiao-2*mCanvasMarginLeftright)/7)*7);
        
        // From here the origin is the top-left of the current grid row. Each drawweekview draws
        // one row, and the translate that follows moves down one row height.
        mCanvas.translate(mCanvasMarginLeftright, mCanvasMarginTop);
        mPaint.setColor(eventtextcolor);
		mPaint.setTextSize(eventtextsize);
		Paint.FontMetrics textFontMetrics = mPaint.getFontMetrics();
		
		// Baseline offset that centres event text in a 13·dim bar; MiniMore2Show uses it too.
		eventtextbaseline = mEventHeight/2-textFontMetrics.bottom/2-textFontMetrics.top/2;
		
        // The first row's range starts at stratposition, the first cell of the displayed month,
        // and the last row's range ends at endosition. These match the ranges getevent used to
        // build mAllData1 and the final row's map.
        drawweekview(xlist, stratposition, 6, mAllData1, mG1, mGroup1, mCanvas, mPaint);
        
        mCanvas.translate(0, ((float)(sizebandaoshang-mCanvasMarginTop-mCanvasdatetextmarginbottom)/numcloum)*(1));
        drawweekview(xlist, 7, 13, mAllData2, mG2, mGroup2, mCanvas, mPaint);
        
        mCanvas.translate(0, ((float)(sizebandaoshang-mCanvasMarginTop-mCanvasdatetextmarginbottom)/numcloum)*(1));
        drawweekview(xlist, 14, 20, mAllData3, mG3, mGroup3, mCanvas, mPaint);
        
        mCanvas.translate(0, ((float)(sizebandaoshang-mCanvasMarginTop-mCanvasdatetextmarginbottom)/numcloum)*(1));
        drawweekview(xlist, 21, 27, mAllData4, mG4, mGroup4, mCanvas, mPaint);
        
        // A 28-cell grid has only four rows. 35 cells add a fifth row ending at endosition; 42
        // cells add a full fifth row and a sixth ending at endosition.
        if (daynum.length != 28) {
			if (daynum.length > 35) {
				mCanvas.translate(0, ((float)(sizebandaoshang-mCanvasMarginTop-mCanvasdatetextmarginbottom)/numcloum)*(1));
		        drawweekview(xlist, 28, 34, mAllData5, mG5, mGroup5, mCanvas, mPaint);
		        
		        mCanvas.translate(0, ((float)(sizebandaoshang-mCanvasMarginTop-mCanvasdatetextmarginbottom)/numcloum)*(1));
		        drawweekview(xlist, 35, endosition, mAllData6, mG6, mGroup6, mCanvas, mPaint);
			}else {
				mCanvas.translate(0, ((float)(sizebandaoshang-mCanvasMarginTop-mCanvasdatetextmarginbottom)/numcloum)*(1));
		        drawweekview(xlist, 28, endosition, mAllData5, mG5, mGroup5, mCanvas, mPaint);
			}
		}

		return bitmap;
	}
	
	/**
	 * Loads the day's events for the selected members and splits them. Birthdays and events with
	 * getRepeatIsAllDay() == 1 go to uplists for the top band; everything else goes to downlists
	 * for the hour grid. Both lists are cleared first, so the previous page's events never carry
	 * over.
	 */
	public void getdayevent(GregorianCalendar mCurrentDate){
		GregorianCalendar startdate = mCurrentDate;

		uplists.clear();
		downlists.clear();
		ArrayList<EventDao> listsall =  EventDataColorHelper.getdayeventandcolor(db, circleID, userID, startdate, allemails, showwhouserid, userDaos, userDao,timeZone);
		
		for (int h = 0; h < listsall.size(); h++) {
			if (listsall.get(h).isIsbirthday()) {
				uplists.add(listsall.get(h));
			}else {
				//全天事件放在上面
				if (listsall.get(h).getRepeatIsAllDay() == 1) {
					uplists.add(listsall.get(h));
				}else {
					downlists.add(listsall.get(h));
				}
			}
		}
	}
	

	
	/**
	 * Lays out and draws the timed events of one day column. Events are sorted by start, grouped
	 * into clusters that overlap in time, and given side-by-side columns within each cluster;
	 * counts maps each cluster to its column count. The day page (dayoweek true) clips multi-day
	 * events to the shown day. The week page (false) draws from the raw start time in column
	 * dateday, of width maxwidth/7.
	 */
	public void getUIDoevents(boolean dayoweek,int dateday,float maxwidth,ArrayList<EventDao> eventDaos,float mHoureHeightT,
			TimeZone supportTimeZone,Canvas mCanvas,Paint mPaint,GregorianCalendar mCellGre){
        float mCellWidth;
        float istartdate;

        // On the week page, maxwidth becomes one day's width and istartdate that column's left
        // edge: with 756 units, dateday 3 starts at 324.
        if (!dayoweek) {
        	maxwidth = maxwidth/7;
            istartdate = dateday * maxwidth;
		}else {
        	istartdate = 0;
		}

        mPaint.setTextAlign(Paint.Align.LEFT);
        
        HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
        if (eventDaos != null && !eventDaos.isEmpty()) {

            // Sorting by getRepeatStartTime makes the clustering below visit events, and number
            // them, in start order.
            Collections.sort(eventDaos,comparator3);

            // tempsortList drops each event once it has been handled, so its head is the earliest
            // event not yet visited and seeds the next cluster window.
            ArrayList<EventDao> tempsortList = (ArrayList<EventDao>) eventDaos.clone();
            
            int type = -1;

            //把时间上连在一起的事件分成同一类
            for (EventDao eventDao : eventDaos) {
                long matStart = tempsortList.get(0).getBegin();
                long matEnd = tempsortList.get(0).getEnd();
                int linenumber = 0;
                for(int i = 0;i < eventDaos.size();i++) {
                    long mFirstStart = eventDaos.get(i).getBegin();
                    long mFirestStop = eventDaos.get(i).getEnd();
                    if (mFirstStart >= matStart
                            && mFirstStart < matEnd) {
                        matStart = matStart < mFirstStart ? matStart : mFirstStart;
                        matEnd = matEnd > mFirestStop ? matEnd : mFirestStop;
                        if (eventDaos.get(i).getLine_numb() == 0) {
                            eventDaos.get(i).setLine_numb(linenumber);
                            linenumber++;
                        }
                    }
				}

                if (eventDao.getLine_numb() == 0) {
                    ++type;
                    eventDao.setType(type);
                }else {
                    eventDao.setType(type);
                }
                
                counts.put(type, eventDao.getLine_numb());
                tempsortList.remove(eventDao);
            }
            
            HashMap<Integer, ArrayList<EventDao>> typelists = new HashMap<Integer, ArrayList<EventDao>>();
            for (EventDao eventDao : eventDaos) {
                if (!typelists.containsKey(eventDao.getType())) {
                    ArrayList<EventDao> templists = new ArrayList<EventDao>();
                    templists.add(eventDao);
                    typelists.put(eventDao.getType(), templists);
                }else {
                    ArrayList<EventDao> temlists = typelists.get(eventDao.getType());
                    temlists.add(eventDao);
                    typelists.put(eventDao.getType(), temlists);
                }
            }
            
            ArrayList<Integer> keylists = new ArrayList<Integer>();
            
            for (Map.Entry<Integer, ArrayList<EventDao>> entry : typelists.entrySet()) {	   
                keylists.add(entry.getKey());
            }
            
            //每一类里面分配列
            for (Integer key : keylists) {
                // Within each cluster, an event joins the first column whose check finds no end
                // after the event's start; otherwise it opens a new column. Because mextenddata is
                // overwritten on every pass of the inner loop, only the column's last event is
                // compared. Example: 9-11, 10-12 and 11-13 go to columns 0, 1 and 0, so the
                // cluster has 2 columns.
                ArrayList<ArrayList<EventDao>> finallists = new ArrayList<ArrayList<EventDao>>();
                for (EventDao buc : typelists.get(key)) {
                    if (finallists.isEmpty()) {
                        ArrayList<EventDao> lineev = new ArrayList<EventDao>();
                        buc.setLine_numb(0);
                        lineev.add(buc);
                        finallists.add(lineev);
                    }else {

                        boolean currentfinish = false;
                        boolean changenumber = false;
                        for (int i = 0;i < finallists.size();i++){
                            ArrayList<EventDao> lineeventDaos = finallists.get(i);
                            boolean mextenddata = false;
                            for (int j = 0; j < lineeventDaos.size(); j++) {
                                EventDao dempev = lineeventDaos.get(j);
                                mextenddata = dempev.getEnd() > buc.getBegin();
                            }

                            if (mextenddata) {
                                changenumber = true;
                            }else {
                                buc.setLine_numb(i);
                                lineeventDaos.add(buc);
                                currentfinish = true;
                                break;
                            }

                        }
                        if (!currentfinish) {
                            if (changenumber) {
                                ArrayList<EventDao> lineev = new ArrayList<EventDao>();
                                buc.setLine_numb(finallists.size());
                                lineev.add(buc);
                                finallists.add(lineev);
                            }
                        }
                    }
                }
                
                // The final column count of each cluster is what sizes each event's width when
                // drawing.
                if (!finallists.isEmpty()) {
                	counts.put(key, finallists.size());
				}
            }
        }
        
        for (int mcount = 0; mcount < eventDaos.size(); mcount++) {
			EventDao eventDao = eventDaos.get(mcount);
			if (dayoweek) {
				int lines = counts.get(eventDao.getType());
                // Day page columns leave one gap between neighbours. 500 units, 2 columns and a
                // gap of 1 give 249.5 units each, with the second column starting at 250.5.
                mCellWidth = (maxwidth-(lines-1)*noalldayeventbetween) / lines;

                float mleft = eventDao.getLine_numb()*mCellWidth + eventDao.getLine_numb()*noalldayeventbetween;
                
                GregorianCalendar eventstartgc = new GregorianCalendar(supportTimeZone);
                eventstartgc.setTimeInMillis(eventDao.getBegin());
                
                int daystartday = eventstartgc.get(Calendar.DATE);
                
                GregorianCalendar eventendgc = new GregorianCalendar(supportTimeZone);
                eventendgc.setTimeInMillis(eventDao.getEnd());
                int dayendday = eventendgc.get(Calendar.DATE);
                
                // Only the day of the month is compared. A part that starts on an earlier day is
                // drawn from midnight of the shown day, and a part that ends later runs to the
                // next midnight, so at most one day's height is drawn.
                int currentday = mCellGre.get(Calendar.DATE);
                
                //跨天的事件只画当天的部分
                if (currentday != daystartday) {
                	eventstartgc = (GregorianCalendar) mCellGre.clone();
                	eventstartgc.set(Calendar.HOUR_OF_DAY, 0);
                	eventstartgc.set(Calendar.MINUTE, 0);
                	eventstartgc.set(Calendar.SECOND, 0);
                	eventstartgc.set(Calendar.MILLISECOND, 0);
				}
                
                if (currentday != dayendday) {
        			eventendgc = (GregorianCalendar) mCellGre.clone();
        			eventendgc.add(Calendar.DATE, 1);
                	eventendgc.set(Calendar.HOUR_OF_DAY, 0);
                	eventendgc.set(Calendar.MINUTE, 0);
                	eventendgc.set(Calendar.SECOND, 0);
                	eventendgc.set(Calendar.MILLISECOND, 0);
				}
                
				int stmin = eventstartgc.get(Calendar.MINUTE);
				int stday = eventstartgc.get(Calendar.HOUR_OF_DAY);
				
				long starttime = eventstartgc.getTimeInMillis();
				// Height is the event's minutes times the hour height over 60. Events of 30
				// minutes or less get half an hour, so a title fits: 90 minutes at 30 units per
				// hour is 45 units, and 10 minutes becomes 15.
				double durance = (eventendgc.getTimeInMillis() - starttime)/60000.0;
                float st = (float) (mHoureHeightT*durance/60.0);
                if (durance <= 30) {
                    st = mHoureHeightT/2;
                }
				
                // The top is hours plus minutes from midnight: 14:30 at 30 units per hour is 435.
                float bow = stday*mHoureHeightT+stmin*(mHoureHeightT/60);

                String daytextstring = DateFormateHelper.printeventtime(eventDao, supportTimeZone)+"\n";
                int color = eventDao.getWhichcolor();
                int myRed = (color & 0x00ff0000) >> 16;
                int myGreen = (color & 0x0000ff00) >> 8;
                int myBlue  =  color & 0x000000ff;

                // The box is the event colour at alpha 125, with a fully opaque strip
                // eventcolorwidth wide on its left edge. Both are inset by half the vertical gap
                // at top and bottom.
                mPaint.setColor(Color.argb(125, myRed, myGreen, myBlue));
                Log.v("mtest", "aaaawhat   draw  "+eventDao.getRepeatStartTime()+"     "+lines+"   "+stday+"   "+mleft+"    "+bow+"    "+mCellWidth+"   "+st+"  "+eventDao.getTitle());
                
                mCanvas.drawRect(mleft, bow+noalldayeventshubetween/2, mleft+mCellWidth, bow+st-noalldayeventshubetween/2, mPaint);

                mPaint.setColor(Color.argb(255, myRed, myGreen, myBlue));
                mCanvas.drawRect(mleft, bow+noalldayeventshubetween/2, 
                		mleft+eventcolorwidth,
                		bow+st-noalldayeventshubetween/2, mPaint);
               
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(noalldaytextsize);
                textPaint.setColor(Color.rgb(51, 51, 51));

                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // maxn counts the whole text lines that fit: one line's descent minus top is
                // reserved, the rest is divided by the line height, and one is added. With a
                // 45-unit box, 14 reserved and 12-unit lines, (31 / 12) + 1 = 3, so the time line
                // from printeventtime is put above the title. With fewer than 3 lines only the
                // title is shown.
                float f = fontMetrics.descent - fontMetrics.ascent;
                
                float toph = st - (fontMetrics.descent - fontMetrics.top);
                
                String eventdayname = eventDao.getTitle();

                int maxn = (int) (toph/f)+1;
                if (maxn >= 3) {
                	eventdayname = daytextstring+eventdayname;
                }
                // From API 18 the text goes through getfan's StaticLayout, which wraps and limits
                // lines itself. Older systems use the manual wrapping in drawmulitext.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    getfan(eventdayname, mCanvas, mleft+eventtextmarlfft, bow, textPaint, (int)(mCellWidth-eventtextmarlfft), maxn);
                }else {
                	drawmulitext(eventdayname, mCanvas, mleft+eventtextmarlfft, bow, textPaint, (int)(mCellWidth-eventtextmarlfft), maxn, f,-fontMetrics.top);
				}
			}else {
				GregorianCalendar eventstartgc = new GregorianCalendar(supportTimeZone);
				eventstartgc.setTimeInMillis(eventDao.getBegin());
				int stmin = eventstartgc.get(Calendar.MINUTE);
				int stday = eventstartgc.get(Calendar.HOUR_OF_DAY);
				
				new GregorianCalendar(supportTimeZone).setTimeInMillis(eventDao.getEnd());
				
                long starttime = eventDao.getBegin();
				double durance = (eventDao.getEnd() - starttime)/60000.0;
				
				int lines = counts.get(eventDao.getType());
				
                // Week columns reserve one gap per column and are offset by half a gap. A 108-unit
                // day, 2 columns and a gap of 1 give 53 units each, with lefts at 0.5 and 54.5.
                mCellWidth = (maxwidth-noalldayeventbetween*lines)/lines;
                float mleft = eventDao.getLine_numb()*mCellWidth + eventDao.getLine_numb()*noalldayeventbetween + noalldayeventbetween/2;
                Log.v("mtest", mCellWidth+"txtwidth "+mleft+"  "+eventDao.getTitle());

                float minuteheight = mHoureHeightT/60;
                // Unlike the day page, the height is not clipped to the day, so the box follows
                // the event's full duration from its start time.
                float st = (float) (minuteheight*durance);
                if (durance <=30) {
                    st = mHoureHeightT/2;
                }              

                float bow = stday*mHoureHeightT+stmin*minuteheight;

                int color = eventDao.getWhichcolor();
                int myRed = (color & 0x00ff0000) >> 16;
                int myGreen = (color & 0x0000ff00) >> 8;
                int myBlue  =  color & 0x000000ff;

                mPaint.setColor(Color.argb(125, myRed, myGreen, myBlue));
                Log.v("mtest", "aaaawhat   draw  "+eventDao.getRepeatStartTime()+"     "+lines+"   "+stday+"   "+mleft+"    "+bow+"    "+mCellWidth+"   "+st+"  "+eventDao.getTitle());
                
                mCanvas.drawRect(mleft+istartdate, bow+noalldayeventshubetween/2, mleft+mCellWidth+istartdate, bow+st-noalldayeventshubetween/2, mPaint);

                mPaint.setColor(Color.argb(255, myRed, myGreen, myBlue));
                mCanvas.drawRect(mleft+istartdate, bow+noalldayeventshubetween/2, eventcolorwidth+mleft+istartdate, bow+st-noalldayeventshubetween/2, mPaint);

                String daytextstring = DateFormateHelper.printeventtime(eventDao, supportTimeZone)+"\n";

                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(noalldaytextsize);
                textPaint.setColor(Color.rgb(51, 51, 51));
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float f = fontMetrics.descent - fontMetrics.ascent;
                
                float toph = st - (fontMetrics.descent - fontMetrics.top);

                String eventdayname = eventDao.getTitle();
                
                int maxn = (int) (toph/f)+1;
                if (maxn >= 3) {
                	eventdayname = daytextstring+eventdayname;
                }
				// If the leftover space is at least 95% of a line, one more line is allowed: 2.96
				// lines of room gives maxn 3, which then becomes 4.
				if (toph%f/f >= 0.95) {
					++maxn;		
				}
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
	                getfan(eventdayname, mCanvas, mleft+eventtextmarlfft+istartdate, bow, textPaint, (int)(mCellWidth-eventtextmarlfft), maxn);
				}else {
					drawmulitext(eventdayname, mCanvas, mleft+eventtextmarlfft+istartdate, bow, textPaint, (int)(mCellWidth-eventtextmarlfft), maxn, f,-fontMetrics.top);
				}
			}
		}
	}
	
	/**
	 * Draws text in at most maxlines lines of width maxwidth, spaced f apart, with the first
	 * baseline at ydraw + vecaearbastop. Each line runs up to the next newline. A line that is too
	 * wide is cut by breakText and pulled back to just after its last space, unless the next
	 * character is itself a space, which is then skipped. Example: if "Team lu" of "Team lunch"
	 * fits, "Team " is drawn and "lunch" carries to the next line.
	 */
	private void drawmulitext(String addtoText,Canvas canvas,float xdraw,float ydraw,TextPaint textPaint,int maxwidth, int maxlines,float f,float vecaearbastop){
        String uptext = addtoText;
        for (int k = 0; k < maxlines; k++) {
            if (uptext.contains("\n")) {
                int huanhang = uptext.indexOf("\n");
                String substr = uptext.substring(0, huanhang);
                float textwidth = textPaint.measureText(substr);
                if (textwidth > maxwidth) {
                    String linetext = substr;
                    huanhang = textPaint.breakText(linetext, 0, linetext.length(), true, maxwidth, null);
                    substr = linetext.substring(0, huanhang);
                    String zuihoumeige = linetext.substring(huanhang, huanhang+1);
                    if (zuihoumeige.equals(" ")) {
                        huanhang = huanhang + 1;
                    }else {
                        if (substr.contains(" ")) {
                            for (int i = 0; i < substr.length(); i++) {
                                String gg = substr.substring(substr.length()-i-1, substr.length()-i);
                                if (gg.equals(" ")) {
                                    huanhang = substr.length() - i;
                                    substr = linetext.substring(0, huanhang);
                                    break;
                                }
                            }
                        }
                    }
                    //剩下的部分在下一行继续画
                    uptext = uptext.substring(huanhang);
                }else {
                    // A line that fits consumes its newline as well. A line that was cut keeps the
                    // rest of that line, newline included, for the next pass.
                    uptext = uptext.substring(huanhang+1);
                }
                canvas.drawText(substr, xdraw, ydraw+k*f+vecaearbastop, textPaint);
            }else {
                float textwidth = textPaint.measureText(uptext);
                if (textwidth > maxwidth) {
                    int wordcount = textPaint.breakText(uptext, 0, uptext.length(), true, maxwidth, null);
                    String substr = uptext.substring(0, wordcount);
                    String zuihoumeige = uptext.substring(wordcount, wordcount+1);
                    if (zuihoumeige.equals(" ")) {
                        wordcount = wordcount + 1;
                    }else {
                        if (substr.contains(" ")) {
                            for (int i = 0; i < substr.length(); i++) {
                                String gg = substr.substring(substr.length()-i-1, substr.length()-i);
                                if (gg.equals(" ")) {
                                    wordcount = substr.length() - i;
                                    substr = uptext.substring(0, wordcount);
                                    break;
                                }
                            }
                        }
                    }
                    
                    uptext = uptext.substring(wordcount);
                    canvas.drawText(substr, xdraw, ydraw+k*f+vecaearbastop, textPaint);
                }else {
                	// Once the remaining text fits on one line it is drawn and the method returns
                	// early.
                	canvas.drawText(uptext, xdraw, ydraw+k*f+vecaearbastop, textPaint);
                    return;
                }
            }
        }
    }
	
	
	/**
	 * Draws text wrapped to maxwidth and limited to linecount lines through StaticLayout. The
	 * constructor that takes a text direction, an ellipsize mode and a maximum line count is
	 * looked up by reflection from its parameter list. The String parameter named context is the
	 * text, not the Activity. Overflow is ellipsized at the start. The canvas is saved, moved to
	 * (moveX, moveY) for the layout's top-left, and restored, so the caller's translation is
	 * unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void getfan(String context,Canvas canvas,float moveX,float moveY,TextPaint textPaint,int maxwidth,int linecount){
  		Class clazz = null;  
  		try {  
  		    clazz = Class.forName("android.text.StaticLayout");  
  		} catch (ClassNotFoundException e1) {  
  		    e1.printStackTrace();  
  		}  
  		clazz.getConstructors();      
  		Constructor con = null;  
  		try {  
  		    con = clazz.getConstructor(new Class[] { CharSequence.class,int.class, int.class, TextPaint.class, int.class,  
  		                Layout.Alignment.class, TextDirectionHeuristic.class, float.class, float.class,boolean.class, TextUtils.TruncateAt.class,  
  		                int.class, int.class });  
  		} catch (NoSuchMethodException e) {  
  		    e.printStackTrace();  
  		}  
  		StaticLayout layout = null;  
  		try {  
  		    if (con != null) layout = (StaticLayout) con.newInstance(new Object[] {  
  		            ""+context, 0, context.length(), textPaint, maxwidth,  
  		            Layout.Alignment.ALIGN_NORMAL,  
  		            TextDirectionHeuristics.FIRSTSTRONG_LTR, 1.0F, 0.0F, true,  
  		            TextUtils.TruncateAt.START, 1000, linecount });  
  		} catch (InstantiationException e) {  
  		    e.printStackTrace();  
  		} catch (IllegalAccessException e) {  
  		    e.printStackTrace();  
  		} catch (InvocationTargetException e) {  
  		    e.printStackTrace();  
  		}   
        if (layout == null) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            drawmulitext(context, canvas, moveX, moveY, textPaint, maxwidth, linecount, fm.descent - fm.ascent, -fm.top);
            return;
        }
        canvas.save();  
        canvas.translate(moveX, moveY);
        layout.draw(canvas);  
        canvas.restore();
    }
	


    /**
     * Orders month events. Anniversaries come first, sorted by title, then birthdays, sorted by
     * name. Other events follow, all-day before timed, then by repeat start time, by title, and by
     * islocal ascending. The String overload is a helper on this anonymous class, not part of
     * Comparator, and compares strings lexicographically.
     */
    static Comparator<EventDao> comparator = new Comparator<EventDao>()
    {
        public int compare(String s1, String s2)
        {
                //升序
                if (s1.equals(s2)) {
					return 0;
				}else {
					return s1.compareTo(s2);
				}
        }

        @Override
        public int compare(EventDao o1, EventDao o2)
        {
            boolean o1a = o1.isIsanniverary();
            boolean o2a = o2.isIsanniverary();
            boolean o1k = o1.isIsbirthday();
            boolean o2k = o2.isIsbirthday();
            if (o1a == o2a) {
                if (!o1a) {
                    if (o1k == o2k) {
                        if (!o1k) {
                            if (o1.getRepeatIsAllDay() == o2.getRepeatIsAllDay()) {
                                if(o1.getRepeatStartTime() == o2.getRepeatStartTime()){
                                    if (o1.getTitle().equals(o2.getTitle())) {
                                        if (o1.getIslocal() > o2.getIslocal()) {
                                            return 1;
                                        }else if (o1.getIslocal() < o2.getIslocal()) {
                                            return -1;
                                        }else if (o1.getIslocal() == o2.getIslocal()) {
                                            return 0;
                                        }
                                        return 0;
                                    }else{
                                        return compare(o1.getTitle(), o2.getTitle());
                                    }
                                }else {
                                    if (o1.getRepeatStartTime() > o2.getRepeatStartTime()) {
                                        return 1;
                                    }else if (o1.getRepeatStartTime() < o2.getRepeatStartTime()) {
                                        return -1;
                                    }else if (o1.getRepeatStartTime() == o2.getRepeatStartTime()) {
                                        return 0;
                                    }
                                    return 0;
                                }
                            }else {
                                if (o1.getRepeatIsAllDay() > o2.getRepeatIsAllDay()) {
                                    return -1;
                                }else if (o1.getRepeatIsAllDay() < o2.getRepeatIsAllDay()) {
                                    return 1;
                                }else if (o1.getRepeatIsAllDay() == o2.getRepeatIsAllDay()) {
                                    return 0;
                                }
                                return 0;
                            }
                        }else {
                            return compare(o1.getBirthdayname(), o2.getBirthdayname());
                        }
                    }else {
                        if (o1k) {
                            return -1;
                        }
                        return 1;
                    }
                }else {
                    return compare(o1.getTitle(), o2.getTitle());
                }
            }else {
                if (o1a) {
                    return -1;
                }
                return 1;
            }
        }

    };

    /**
     * Sorts slot numbers ascending; drawMonthView reads the last element as the highest slot
     * taken.
     */
    static Comparator<Integer> comparator2 = new Comparator<Integer>()
    {
        @Override
        public int compare(Integer s1, Integer s2)
        {
            if (s1 < s2) {
                return -1;
            }else {
                return 1;
            }
        }

    };

    /**
     * Orders timed events by repeat start time, earliest first, for the column layout in
     * getUIDoevents.
     */
    static Comparator<EventDao> comparator3 = new Comparator<EventDao>()
    {
        @Override
        public int compare(EventDao s1, EventDao s2)
        {
            if (s1.getRepeatStartTime() > s2.getRepeatStartTime()) {
                return 1;
            }else if (s1.getRepeatStartTime() == s2.getRepeatStartTime()) {
                return 0;
            }else {
                return -1;
            }
        }

    };

    /**
     * Orders a day's week-band events, birthdays first. Among events of the same kind, multi-day
     * events come first, then all-day events; pairs alike in both compare equal.
     */
    static Comparator<EventDao> comparator4 = new Comparator<EventDao>()
    {
        @Override
        public int compare(EventDao o1, EventDao o2)
        {
            if (o1.isIsbirthday() == o2.isIsbirthday()) {
                //跨天和全天的排在前面
                if ((o1.getKuaday() > 1) != (o2.getKuaday() > 1)) {
                    return o1.getKuaday() > 1 ? -1 : 1;
                } else if ((o1.getRepeatIsAllDay() == 1) != (o2.getRepeatIsAllDay() == 1)) {
                    return o1.getRepeatIsAllDay() == 1 ? -1 : 1;
                }
                return 0;
            }
            if (o1.isIsbirthday()) {
                return -1;
            }
            return 1;
        }

    };
    

	/**
	 * Turns daynum into per-cell calendars and row keys. It steps one day per cell from midnight
	 * of the first cell in the user's zone, cloning each day into mDayNumberList. stratposition is
	 * the index in the first row where the month changes; a month whose first day is in column 3
	 * gives 3. endosition is the last index after 7 before the month changes, or the last cell
	 * when it never does. The keys then fill mGroup1 to mGroup6, seven per row.
	 */
	private void initdata(){
		mEventDataHelper = new EventDataHelper(context, null, 0, 0, 0);
        GregorianCalendar startDateGre = new GregorianCalendar(timeZone);

        startDateGre.set(GregorianCalendar.YEAR,Integer.parseInt(daynum[0].substring(0, 4)));
        startDateGre.set(GregorianCalendar.MONTH,Integer.parseInt(daynum[0].substring(5, 7)) - 1);
        startDateGre.set(GregorianCalendar.DAY_OF_MONTH, Integer.parseInt(daynum[0].substring(8,10)));
        startDateGre.set(GregorianCalendar.HOUR,0);
        startDateGre.set(GregorianCalendar.HOUR_OF_DAY, 0);
        startDateGre.set(GregorianCalendar.MINUTE, 0);
        startDateGre.set(GregorianCalendar.SECOND, 0);
        startDateGre.set(GregorianCalendar.MILLISECOND, 0);

        mDayNumberList.clear();
        stratposition = 0;
        endosition = daynum.length-1;

        for (int i = 0; i < daynum.length; i++) {
            if (i != 0 && (i < 7)){
                if (!daynum[i].substring(5,7).equals(daynum[i-1].substring(5,7))) {
                    stratposition = i;
                }
            }
            if (i > 7){
                if (i != daynum.length - 1 && !daynum[i].substring(5,7).equals(daynum[i+1].substring(5,7))) {
                    endosition = i;
                }
            }
            GregorianCalendar daygre = new GregorianCalendar(timeZone);
            daygre = (GregorianCalendar) startDateGre.clone();
            mDayNumberList.add(daygre);
            startDateGre.add(GregorianCalendar.DAY_OF_MONTH,1);
        }

        mGroup1.clear();
        mGroup2.clear();
        mGroup3.clear();
        mGroup4.clear();
        mGroup5.clear();
        mGroup6.clear();
        mGroup1.add(sdf.format(mDayNumberList.get(0).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(1).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(2).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(3).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(4).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(5).getTime()));
        mGroup1.add(sdf.format(mDayNumberList.get(6).getTime()));

        mGroup2.add(sdf.format(mDayNumberList.get(7).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(8).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(9).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(10).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(11).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(12).getTime()));
        mGroup2.add(sdf.format(mDayNumberList.get(13).getTime()));

        mGroup3.add(sdf.format(mDayNumberList.get(14).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(15).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(16).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(17).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(18).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(19).getTime()));
        mGroup3.add(sdf.format(mDayNumberList.get(20).getTime()));

        mGroup4.add(sdf.format(mDayNumberList.get(21).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(22).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(23).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(24).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(25).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(26).getTime()));
        mGroup4.add(sdf.format(mDayNumberList.get(27).getTime()));

        // Rows five and six are filled only when the grid has them; a 28-cell grid leaves mGroup5
        // and mGroup6 empty.
        if (daynum.length == 35) {
            mGroup5.add(sdf.format(mDayNumberList.get(28).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(29).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(30).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(31).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(32).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(33).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(34).getTime()));
        }else if (daynum.length == 42) {
            mGroup5.add(sdf.format(mDayNumberList.get(28).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(29).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(30).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(31).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(32).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(33).getTime()));
            mGroup5.add(sdf.format(mDayNumberList.get(34).getTime()));

            mGroup6.add(sdf.format(mDayNumberList.get(35).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(36).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(37).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(38).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(39).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(40).getTime()));
            mGroup6.add(sdf.format(mDayNumberList.get(41).getTime()));													
		}
	}
	
	
	/**
	 * Builds daynum for the month of now, and records whether that month and year are the current
	 * ones in the user's zone.
	 */
	private void getcalendar(GregorianCalendar now){
		
		GregorianCalendar nowdate = new GregorianCalendar(timeZone);
		getCalendar(now.get(Calendar.YEAR),now.get(Calendar.MONTH)+1, 1);
		if ((now.get(Calendar.MONTH) == nowdate.get(Calendar.MONTH))&&(now.get(Calendar.YEAR) == nowdate.get(Calendar.YEAR))) {
			currentmontth = true;
		}else {
			currentmontth = false;
		}
	}
	

	/**
	 * Fills daynum with the month grid. dayOfWeek, the number of leading cells from the previous
	 * month, is the weekday of the 1st minus firstdayofweek, wrapped by adding 7. Weekday 3 with
	 * first day 1 gives 2; with first day 5 it gives 5. The grid is the smallest of 28, 35 or 42
	 * cells that holds the leading cells plus the month: 31 days with 5 leading cells is 36, so
	 * 42.
	 */
	public void getCalendar(int year, int month,int datee) {  
        boolean isLeapyear = DateFormateHelper.isLeapYear(year);            //是否为闰年  
        int daysOfMonth = DateFormateHelper.getDaysOfMonth(isLeapyear, month);      //某月的总天数  
        int tomorrowweek = DateFormateHelper.getWeekdayOfMonth(year, month);
        int dayOfWeek;
        if (firstdayofweek <= tomorrowweek){
        	dayOfWeek = tomorrowweek - firstdayofweek ;
		}else {			
			dayOfWeek = tomorrowweek+(7-firstdayofweek);
		}
        
        // Day number of the first leading cell. A 30-day previous month with 2 leading cells
        // starts at 29, giving 29 and 30.
        int dayOfLastMonth = DateFormateHelper.getDaysOfMonth(isLeapyear, month-1)-dayOfWeek+1;
        
        int addcounts = daysOfMonth+dayOfWeek;
        
        int dayOfNextMonth = 1;  								    //下一月的日期  
        if (addcounts > 35) {
			daynum = new String[42];
		}else if (addcounts > 28) {
			daynum = new String[35];
		}else {
			daynum = new String[28];
		}
        
        for (int i = 0, j = dayOfLastMonth; i < daynum.length; i++) {  
                if(i < dayOfWeek) {    //前一个月日期的填充 
                        int month1=0;
                        int year1=0;
                        // January's leading cells belong to December of the previous year, and
                        // December's trailing cells to January of the next.
                        if ((month-1) < 1) {
                                month1 = 12;
                                year1 = year - 1;
                        }else {
                                month1 = month -1;
                                year1 = year;
                        }
                        // Keys are built as year-month-day, with changedate for the month and day.
                        // Other methods read them at fixed character positions.
                        daynum[i] = ""+year1 + "-" + DateFormateHelper.changedate(month1) + "-" + DateFormateHelper.changedate(j);  
                        j++;  
                }else if(i < dayOfWeek + daysOfMonth) { //当前日期填充  
                        daynum[i] = ""+year + "-" + DateFormateHelper.changedate(month) + "-" + DateFormateHelper.changedate(i-dayOfWeek+1);   
                }else {                 //下一月日期填充  
                        int month2=0;
                        int year2=0;
	                        if ((month+1) > 12) {
	                                month2 = 1;
	                                year2 = year + 1;
	                        }else {
	                                month2 = month +1;
	                                year2 = year;
	                        }
                        daynum[i] = year2 + "-" + DateFormateHelper.changedate(month2) + "-" + DateFormateHelper.changedate(dayOfNextMonth); 
                        dayOfNextMonth++;  
                }  
        }
	}
	
	/**
	 * Returns seven weekday names starting at startday. getwhichtextset wraps indices above 6, so
	 * startday 5 gives indices 5, 6, 0, 1, 2, 3, 4.
	 */
	private String[] setweektext(int startday){
		String[] week = new String[7];
		week[0] = weekstring[startday];
		week[1] = getwhichtextset(startday, 1);
		week[2] = getwhichtextset(startday, 2);
		week[3] = getwhichtextset(startday, 3);
		week[4] = getwhichtextset(startday, 4);
		week[5] = getwhichtextset(startday, 5);
		week[6] = getwhichtextset(startday, 6);
		
		return week;
	}
	
	private String getwhichtextset(int baseshu,int baseaddnum){
		int row = baseshu+baseaddnum;
		if (row > 6) {
			row = row - 7;
		}
		String k = weekstring[row];
		return k;
	}

	
	/**
	 * Loads every event in the visible grid for the selected members, from 00:00:00.000 of the
	 * first cell to 23:59:59.999 of the last, in the user's zone. After sorting with comparator,
	 * each row's map is rebuilt by getweekdata over that row's cell range, and the slot tables mG1
	 * to mG6 start empty. Birthdays are also gathered into meventlist under the date
	 * getutcstringtime gives for their birthday date.
	 */
	private void getevent(){
		GregorianCalendar starteventtime = new GregorianCalendar(timeZone);
		starteventtime.set(Calendar.YEAR, Integer.parseInt(starttime.substring(0,4)));
		starteventtime.set(Calendar.MONTH, Integer.parseInt(starttime.substring(5,7))-1);
		starteventtime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(starttime.substring(8,10)));
		starteventtime.set(GregorianCalendar.HOUR_OF_DAY,0);
		starteventtime.set(GregorianCalendar.MINUTE,0);
		starteventtime.set(GregorianCalendar.SECOND, 0);
		starteventtime.set(GregorianCalendar.MILLISECOND, 0);
		
		GregorianCalendar endeventtime = new GregorianCalendar(timeZone);
		endeventtime.set(Calendar.YEAR, Integer.parseInt(endtime.substring(0,4)));
		endeventtime.set(Calendar.MONTH, Integer.parseInt(endtime.substring(5,7))-1);
		endeventtime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endtime.substring(8,10)));
		endeventtime.set(GregorianCalendar.HOUR_OF_DAY,23);
		endeventtime.set(GregorianCalendar.MINUTE,59);
		endeventtime.set(GregorianCalendar.SECOND, 59);
		endeventtime.set(GregorianCalendar.MILLISECOND, 999);

		showwhouserid.split(" ");
		
		ArrayList<EventDao> mlists = EventDataColorHelper.geteventdataandsetcolorbyshowuserid(false,db, circleID, userID, starteventtime, endeventtime, allemails, showwhouserid, userDaos, userDao,timeZone);

		mAllData1 = new TreeMap<String, ArrayList<EventDao>>();
		mAllData2 = new TreeMap<String, ArrayList<EventDao>>();
		mAllData3 = new TreeMap<String, ArrayList<EventDao>>();
		mAllData4 = new TreeMap<String, ArrayList<EventDao>>();
		mAllData5 = new TreeMap<String, ArrayList<EventDao>>();
		mAllData6 = new TreeMap<String, ArrayList<EventDao>>();
		mG1.clear();
		mG2.clear();
		mG3.clear();
		mG4.clear();
		mG5.clear();
		mG6.clear();
		
		Collections.sort(mlists, comparator);
		
		getweekdata(stratposition, 6,1,mlists,mGroup1);
		getweekdata(7, 13,2,mlists,mGroup2);
        getweekdata(14, 20,3,mlists,mGroup3);
        getweekdata(21, 27,4,mlists,mGroup4);

        if (daynum.length != 28) {
            if (daynum.length > 35) {
                getweekdata(28, 34,5,mlists,mGroup5);
                getweekdata(35, endosition,6,mlists,mGroup6);
            }else if (daynum.length <= 35) {
                getweekdata(28, endosition,5,mlists,mGroup5);
            }
        }
        meventlist.clear();
        for (int j = 0; j < mlists.size(); j++) {
			EventDao eventDao = mlists.get(j);
			if (eventDao.isIsbirthday()) {
				String dataString = DateFormateHelper.getutcstringtime(eventDao.getBirthdaydate());
				ArrayList<EventDao> bodaylist;
				if (!meventlist.containsKey(dataString)) {
					bodaylist = new ArrayList<EventDao>();
				}else {
					bodaylist = meventlist.get(dataString);
				}
				eventDao.setIsbirthday(true);
				bodaylist.add(eventDao);
				meventlist.put(dataString, bodaylist);
			}
		}
	}
	
	
	/**
	 * Builds one month row's map. It keeps copies of the events that overlap the row's range, from
	 * the start cell to the end cell. It then merges the two getMonthData results so each day's
	 * list holds the first result's events followed by the second's. Since each row works on its
	 * own copies, kuaday and other fields set while placing one row do not reach another row.
	 */
	private void getweekdata(int start,int end,int maxoritongshangnum,ArrayList<EventDao> mlists,ArrayList<String> mGroup1){
		ArrayList<EventDao> eventviews = new ArrayList<EventDao>();
		GregorianCalendar eventstarttime = new GregorianCalendar(timeZone);
		eventstarttime.set(Calendar.YEAR, Integer.parseInt(daynum[start].substring(0,4)));
		eventstarttime.set(Calendar.MONTH, Integer.parseInt(daynum[start].substring(5,7))-1);
		eventstarttime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(daynum[start].substring(8,10)));
		eventstarttime.set(GregorianCalendar.HOUR_OF_DAY,0);
		eventstarttime.set(GregorianCalendar.MINUTE,0);
		eventstarttime.set(GregorianCalendar.SECOND, 0);
		eventstarttime.set(GregorianCalendar.MILLISECOND, 0);
		
		GregorianCalendar endeventtime = new GregorianCalendar(timeZone);
		endeventtime.set(Calendar.YEAR, Integer.parseInt(daynum[end].substring(0,4)));
		endeventtime.set(Calendar.MONTH, Integer.parseInt(daynum[end].substring(5,7))-1);
		endeventtime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(daynum[end].substring(8,10)));
		endeventtime.set(GregorianCalendar.HOUR_OF_DAY,23);
		endeventtime.set(GregorianCalendar.MINUTE,59);
		endeventtime.set(GregorianCalendar.SECOND, 59);
		endeventtime.set(GregorianCalendar.MILLISECOND, 999);
		
		for (int in = 0; in < mlists.size(); in++) {
			EventDao li = getCopyEvent(mlists.get(in));
			// All-day events are compared against the range shifted by the zone's raw offset,
			// which turns a range starting at local midnight into UTC midnight of the same date.
			// That is the frame in which drawMonthView reads all-day times. In UTC+8, local
			// midnight is 16:00 UTC the day before, and adding 8 hours gives 00:00 UTC. The raw
			// offset excludes daylight saving time.
			if (li.getRepeatIsAllDay() == 1) {
				int offset = timeZone.getRawOffset();
				if(li.getRepeatStartTime() 
						< endeventtime.getTimeInMillis()+(long)offset && 
						li.getRepeatEndTime() 
						> eventstarttime.getTimeInMillis()+(long)offset){
					eventviews.add(li);
				}
			}else {
				// Timed events overlap when they start before the range ends and end after it
				// starts. A zero-length event exactly at the range start is also kept.
				if(li.getRepeatStartTime() < endeventtime.getTimeInMillis() ){
					if (li.getRepeatEndTime() > eventstarttime.getTimeInMillis()) {
						eventviews.add(li);
					}else if (li.getRepeatEndTime()==eventstarttime.getTimeInMillis()) {
						if(li.getRepeatEndTime()==li.getRepeatStartTime()){
							eventviews.add(li);
						}
					}
				}
			}
		}
		
		// maxoritongshangnum selects which row field receives the result. The parameter mGroup1
		// here is that row's day keys, not the field of the same name.
		switch (maxoritongshangnum) {
			case 1:
				mAllData1 = mEventDataHelper.getMonthData(0, eventviews, eventstarttime, endeventtime, timeZone);
				TreeMap<String, ArrayList<EventDao>> dempl = mEventDataHelper.getMonthData(1, eventviews, eventstarttime, endeventtime, timeZone);
				addNonAlldayData(mGroup1, mAllData1, dempl);
				
				break;
			case 2:
				mAllData2 = mEventDataHelper.getMonthData(0, eventviews, eventstarttime, endeventtime, timeZone);
				TreeMap<String, ArrayList<EventDao>> demp2 = mEventDataHelper.getMonthData(1, eventviews, eventstarttime, endeventtime, timeZone);
				addNonAlldayData(mGroup1, mAllData2, demp2);
				
				break;
			case 3:
				mAllData3 = mEventDataHelper.getMonthData(0, eventviews, eventstarttime, endeventtime, timeZone);
				TreeMap<String, ArrayList<EventDao>> demp3 = mEventDataHelper.getMonthData(1, eventviews, eventstarttime, endeventtime, timeZone);
				addNonAlldayData(mGroup1, mAllData3, demp3);
				
				break;
			case 4:
				mAllData4 = mEventDataHelper.getMonthData(0, eventviews, eventstarttime, endeventtime, timeZone);
				TreeMap<String, ArrayList<EventDao>> demp4 = mEventDataHelper.getMonthData(1, eventviews, eventstarttime, endeventtime, timeZone);
				addNonAlldayData(mGroup1, mAllData4, demp4);
				
				break;
			case 5:
				mAllData5 = mEventDataHelper.getMonthData(0, eventviews, eventstarttime, endeventtime, timeZone);
				TreeMap<String, ArrayList<EventDao>> demp5 = mEventDataHelper.getMonthData(1, eventviews, eventstarttime, endeventtime, timeZone);
				addNonAlldayData(mGroup1, mAllData5, demp5);
				
				break;
			case 6:
				mAllData6 = mEventDataHelper.getMonthData(0, eventviews, eventstarttime, endeventtime, timeZone);
				TreeMap<String, ArrayList<EventDao>> demp6 = mEventDataHelper.getMonthData(1, eventviews, eventstarttime, endeventtime, timeZone);
				addNonAlldayData(mGroup1, mAllData6, demp6);
				
				break;

			default:
				break;
		}
	}
	
	/**
	 * Copies the listed fields into a new EventDao; fields not listed keep the new object's
	 * defaults. For events whose islocal is not 1, an all-day end gets one millisecond added.
	 * drawview and AfterMoreData take one millisecond off all-day ends when walking days.
	 */
	private EventDao getCopyEvent(EventDao mlists){    
		EventDao eventDao = new EventDao(); 
		eventDao.setContent(mlists.getContent());
		eventDao.setTitle(mlists.getTitle());
		eventDao.setWhere(mlists.getWhere());
		eventDao.setCalendar_color(mlists.getCalendar_color());
		eventDao.setEvent_color(mlists.getEvent_color());
		eventDao.setLocal_id(mlists.getLocal_id()); 
		eventDao.setIslocal(mlists.getIslocal());
		eventDao.setIsevent(mlists.isIsevent());
		eventDao.setCalendar_name(mlists.getCalendar_name());
		eventDao.setDtstart(mlists.getDtstart());
		eventDao.setDtend(mlists.getDtend());
		eventDao.setTimezone(mlists.getTimezone());
		eventDao.setCalendar_id(mlists.getCalendar_id());
		eventDao.setRepeat(mlists.getRepeat());
		eventDao.setRepeatIsAllDay(mlists.getRepeatIsAllDay());
		eventDao.setRepeatStartTime(mlists.getRepeatStartTime());
		eventDao.setRepeatEndTime(mlists.getRepeatEndTime());
		eventDao.setOriginalEventID(mlists.getOriginalEventID());
		eventDao.setEvent_sync_id(mlists.getEvent_sync_id());
		eventDao.setEventstatus(mlists.getEventstatus());
		
		eventDao.setWhichcolor(mlists.getWhichcolor());
		eventDao.setColorint(mlists.getColorint());
		
		if (mlists.getIslocal() != 1) {
			if (eventDao.getRepeatIsAllDay() == 1) {
				eventDao.setRepeatEndTime(mlists.getRepeatEndTime()+1);
			}
		}
		
		return eventDao;
	}
	
	/**
	 * Merges day by day into mTempAllData. A day it lacks takes mTempDayData's list; otherwise
	 * mTempDayData's events are appended after its own. When neither map has the day, null is
	 * stored, which getDataView treats as no events.
	 */
	private void addNonAlldayData(ArrayList<String> data, TreeMap<String, ArrayList<EventDao>> mTempAllData, TreeMap<String, ArrayList<EventDao>> mTempDayData) {
		if(data.size() > 0) {
			for (String dayStr:data) {
				ArrayList<EventDao> tempArray;
				if (!mTempAllData.containsKey(dayStr)) {
					tempArray = mTempDayData.get(dayStr); 
				}else {
					tempArray = mTempAllData.get(dayStr);
					ArrayList<EventDao> tp = mTempDayData.get(dayStr);
					if (tp != null && !tp.isEmpty()) {
						for (EventDao dd : tp) {
							tempArray.add(dd);
						}
					}
				}
				mTempAllData.put(dayStr, tempArray);
			}
		}
	}
	
	/**
	 * Converts one row's first and last cell indices into calendars at midnight and at
	 * 23:59:59.999 in the user's zone, then hands the row to getDataView. The first calendar is
	 * the row's left edge for carried-over bars; the second stops multi-day bars at the row's end.
	 */
	private void drawweekview(ArrayList<Float> xlist,int startposition,int endposition,TreeMap<String, ArrayList<EventDao>> alldata,
			HashMap<String, ArrayList<Integer>> GC,ArrayList<String> mGroups,Canvas mCanvas,Paint mPaint){
		
		GregorianCalendar eventstarttime = new GregorianCalendar(timeZone);
		eventstarttime.set(Calendar.YEAR, Integer.parseInt(daynum[startposition].substring(0,4)));
		eventstarttime.set(Calendar.MONTH, Integer.parseInt(daynum[startposition].substring(5,7))-1);
		eventstarttime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(daynum[startposition].substring(8,10)));
		eventstarttime.set(GregorianCalendar.HOUR_OF_DAY,0);
		eventstarttime.set(GregorianCalendar.MINUTE,0);
		eventstarttime.set(GregorianCalendar.SECOND, 0);
		eventstarttime.set(GregorianCalendar.MILLISECOND, 0);
		
		GregorianCalendar endeventtime = new GregorianCalendar(timeZone);
		endeventtime.set(Calendar.YEAR, Integer.parseInt(daynum[endposition].substring(0,4)));
		endeventtime.set(Calendar.MONTH, Integer.parseInt(daynum[endposition].substring(5,7))-1);
		endeventtime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(daynum[endposition].substring(8,10)));
		endeventtime.set(GregorianCalendar.HOUR_OF_DAY,23);
		endeventtime.set(GregorianCalendar.MINUTE,59);
		endeventtime.set(GregorianCalendar.SECOND, 59);
		endeventtime.set(GregorianCalendar.MILLISECOND, 999);
		getDataView(xlist,daynum.length,GC,mGroups,alldata,eventstarttime,endeventtime,timeZone,mCanvas,mPaint);
	}
	
	/**
	 * Draws one month row. moreshow marks the columns where a " +n" must replace the last slot
	 * because a multi-day event from an earlier column overflows there. rowCounter records each
	 * day's event count, which that decision uses. Events are placed day by day in list order, and
	 * huaguole is cleared for each day so each cell shows at most one count. A null or empty row
	 * map draws nothing.
	 */
	public void getDataView(ArrayList<Float> xlist,int daylength,HashMap<String, ArrayList<Integer>> GC,ArrayList<String> mGroups,TreeMap<String, ArrayList<EventDao>> mAllData, GregorianCalendar eventstarttime,GregorianCalendar endeventtime,TimeZone timeZone,Canvas mCanvas,Paint mPaint) {	
			Boolean[] moreshow = new Boolean[7];
			for (int i = 0; i < 7; i++) {
				moreshow[i] =  false;
			}
			
			if (mAllData == null || mAllData.isEmpty()) {
				return;
			}

			//每天的事件个数
			TreeMap<String, Integer> rowCounter = new TreeMap<String, Integer>();
			for (int i = 0; i < mGroups.size(); i++) {
				ArrayList<EventDao> buchong = mAllData.get(mGroups.get(i));
				if (buchong != null) {
					rowCounter.put(mGroups.get(i), buchong.size());	
				}else {
					rowCounter.put(mGroups.get(i), 0);	
				}
			}
			for (int j = 0; j<mGroups.size(); j++) {
				huaguole = false;
				String key = mGroups.get(j);
			
				ArrayList<EventDao> values = mAllData.get(key);
			
				if (values != null) {
					Log.v("mtest", key+"endtime111222    "+values.size());
					
					for (int k = 0; k < values.size(); k++) {
						EventDao eventDao = values.get(k);
						drawMonthView(xlist,daylength,j,k,eventDao,key,GC,values,eventstarttime,endeventtime,rowCounter,mGroups,moreshow,timeZone,mCanvas,mPaint);
					}
				}
			}
		}
	
	/**
	 * Places one event in a slot of day cell time (column 0-6) of its row, or draws a " +n" count
	 * instead. Slots are numbered from 0 under the day number; slot oriNum, one below maxorinum,
	 * is the last visible one. An event is drawn in the cell where it starts (startman equals key)
	 * or, when getIs_pre() is 1, in the row's first cell. Multi-day bars then reserve their slot
	 * on the later days of the row in GC.
	 */
	private void drawMonthView(ArrayList<Float> xlist,int daylength,int time, int end,EventDao didoTask,String key,
			HashMap<String, ArrayList<Integer>> GC, 
			ArrayList<EventDao> buchong,GregorianCalendar lezhi,GregorianCalendar weichi,
			TreeMap<String, Integer> rowCounter,ArrayList<String> mGroups,
			Boolean[] moreshow,
			TimeZone supportTimeZone,Canvas mCanvas,Paint mPaint){
		GregorianCalendar currentGC = new GregorianCalendar(supportTimeZone);
		// currentday, formatted just below, is the key of the row's first cell, where events
		// carried over from an earlier row are drawn.
		sdf.setTimeZone(supportTimeZone);
		//这一周第一天
		String currentday = sdf.format(lezhi.getTime());
		
		// All-day start times are read in UTC and timed ones in the user's zone. The shared sdf
		// keeps whichever zone was set last.
		if (didoTask.getRepeatIsAllDay() == 1) {
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			currentGC.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		currentGC.setTimeInMillis(didoTask.getRepeatStartTime());
		String startman = sdf.format(currentGC.getTime());
		ArrayList<Integer> alreadyused = GC.get(key);
		Log.v("mtest", "aaaawhat"+maxorinum);
		// With maxorinum 6, slots 0-4 take events and slot 5 takes either the last event or the
		// count, so a day with 8 events shows +3.
		int oriNum = maxorinum - 1;
		int alreadynum;
		// alreadynum is the highest slot taken in this cell, capped at oriNum. Every lower slot
		// not in alreadyused is a gap left by bars that started on earlier days.
		if (alreadyused != null && !alreadyused.isEmpty()) {
			Collections.sort(alreadyused, comparator2);
			alreadynum = alreadyused.get(alreadyused.size()-1);			
		}else {
			alreadynum = 0;
		}
		
		if (alreadynum > oriNum) {
			alreadynum = oriNum;
		}
		ArrayList<Integer> prto = new ArrayList<Integer>();
		for (int i = 0; i <= alreadynum; i++) {
			prto.add(i);
		}
		
		//还没有被占用的行
		ArrayList<Integer> oldresult = new ArrayList<Integer>();

		if (!prto.isEmpty()) {
			for (Integer ty : prto) {
				if (alreadyused != null && !alreadyused.contains(ty)) {
					Log.v("mtest", "endtime2  "+ty+"  "+didoTask.getTitle());
					oldresult.add(ty);
				}
			}
		}
		
		// Branch with a free gap: the event goes into the lowest gap if it starts in this cell.
		if (!oldresult.isEmpty()) {
			// When the cell is full and an earlier event already marked this column for overflow,
			// the count is drawn first. freecount counts the gaps below oriNum, and each event
			// that starts in this cell uses one. Slot oriNum is released from GC, and the count is
			// the day's events minus the visible slots left.
			if (alreadynum == oriNum && moreshow[time]) {
				int freecount = 0;
				for (int i = 0; i < oldresult.size(); i++) {
					if (oldresult.get(i) < oriNum) {
						freecount++;
					}
				}
				for (int i = 0; i < buchong.size(); i++) {
					EventDao eventDao = buchong.get(i);
					GregorianCalendar startgc = new GregorianCalendar(supportTimeZone);
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					format.setTimeZone(supportTimeZone);
					if (eventDao.getRepeatIsAllDay() == 1) {
						format.setTimeZone(TimeZone.getTimeZone("UTC"));
						startgc.setTimeZone(TimeZone.getTimeZone("UTC"));
					}
					startgc.setTimeInMillis(eventDao.getRepeatStartTime());
					if ((format.format(startgc.getTime()).equals(key) || eventDao.getIs_pre() == 1 && key.equals(currentday))
							&& --freecount < 0) {
						break;
					}
				}
				if (freecount <= 0) {
					freecount = 0;
				}
				GC.get(key).remove(Integer.valueOf(oriNum));
				int morecount = buchong.size() - (oriNum - freecount);
				MiniMore2Show(xlist, time, oriNum, buchong, key, morecount < 1 ? 1 : morecount, mCanvas, mPaint);
				Log.v("mtest", "endtime  moreshow  num "+freecount+"   "+alreadynum+"  "+didoTask.getTitle());
			}
			// A lowest gap at or beyond the last visible slot means the event cannot be shown, so
			// only the count is drawn.
			if (oldresult.get(0) >= oriNum) {
				MiniMore2Show(xlist, time, oldresult.get(0), buchong, key, buchong.size()-oriNum, mCanvas, mPaint);
				return;
			}
			// The event takes the lowest gap. A multi-day event then walks from the later of its
			// start and the row's first day to the earlier of its end day and the row's last day.
			// It reserves the gap on each later day and sets kuaday to the number of days covered.
			if (startman.equals(key) || didoTask.getIs_pre() == 1 && key.equals(currentday)) {
				addMonthView2Show(xlist, didoTask, time, oldresult.get(0), key, supportTimeZone, mCanvas, mPaint);
				alreadyused.add(oldresult.get(0));
				Collections.sort(alreadyused, comparator2);
				GC.put(key, alreadyused);
				
				if (didoTask.getKuaday() != 1) {
					GregorianCalendar gSta = new GregorianCalendar(supportTimeZone);
					GregorianCalendar gEnd = new GregorianCalendar(supportTimeZone);
					if (didoTask.getRepeatIsAllDay() == 1) {
						gSta.setTimeZone(TimeZone.getTimeZone("UTC"));
						gEnd.setTimeZone(TimeZone.getTimeZone("UTC"));
						gSta.setTimeInMillis(didoTask.getRepeatStartTime());
						gEnd.setTimeInMillis(didoTask.getRepeatEndTime());
						sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					}else{
						gSta.setTimeInMillis(didoTask.getRepeatStartTime());
						gEnd.setTimeInMillis(didoTask.getRepeatEndTime());
						sdf.setTimeZone(supportTimeZone);
					}
					
					if (gSta.before(lezhi)) {
						gSta.set(GregorianCalendar.YEAR, lezhi.get(GregorianCalendar.YEAR));
						gSta.set(GregorianCalendar.MONTH, lezhi.get(GregorianCalendar.MONTH));
						gSta.set(GregorianCalendar.DAY_OF_MONTH, lezhi.get(GregorianCalendar.DAY_OF_MONTH));						
					}
					
					ArrayList<String> date = new ArrayList<String>();
					int col = 1;
					if (!gEnd.before(gSta)) {
						while ((gEnd.get(GregorianCalendar.YEAR) != gSta.get(GregorianCalendar.YEAR)
								|| gEnd.get(GregorianCalendar.MONTH) != gSta.get(GregorianCalendar.MONTH)
								|| gEnd.get(GregorianCalendar.DAY_OF_MONTH) != gSta
										.get(GregorianCalendar.DAY_OF_MONTH))
								&&((weichi.get(GregorianCalendar.YEAR) != gSta.get(GregorianCalendar.YEAR)
										|| weichi.get(GregorianCalendar.MONTH) != gSta.get(GregorianCalendar.MONTH)
										|| weichi.get(GregorianCalendar.DAY_OF_MONTH) != gSta
												.get(GregorianCalendar.DAY_OF_MONTH)))) {
							gSta.add(GregorianCalendar.DAY_OF_MONTH, 1);
							date.add(sdf.format(gSta.getTime()));
							col++;
						}
					}
					didoTask.setKuaday(col);
					
					if (!date.isEmpty()) {
						for (String ti : date) {
							if (!GC.containsKey(ti)) {
								ArrayList<Integer> bbppll = new ArrayList<Integer>();
								bbppll.add(oldresult.get(0));
								GC.put(ti, bbppll);
							}else {
								ArrayList<Integer> cappll = GC.get(ti);
								cappll.add(oldresult.get(0));
								GC.put(ti, cappll);
							}
						}
					}
				}
			}
		} else {
			// No gaps: the next slot is one above the highest taken. When nothing is recorded for
			// this cell yet, it is the event's index in the day's list.
			int counters = end;
			if (alreadyused != null) {
				counters = alreadynum + 1;
			}
			Log.v("mtest", "endtime3  meiyoushihou  "+counters+"  "+didoTask.getTitle());
			
			// Slots below the last visible one are drawn directly, in the cell where the event
			// starts or, for carried-over events, in the row's first cell.
			if (counters < oriNum) {
				if (!startman.equals(key) && (didoTask.getIs_pre() != 1 || !key.equals(currentday))) {
					Log.v("mtest", "endtime4  meiyouaddmonthview "+currentday+"  "+didoTask.getTitle()+"  "+startman+"   "+didoTask.getIs_pre());
				}else {
					Log.v("mtest", "endtime4  addmonthview "+currentday+"  "+didoTask.getTitle()+"   "+startman+"  "+didoTask.getIs_pre());
					drawview(xlist, GC, didoTask, time, counters, key, alreadyused, currentGC, lezhi, weichi, supportTimeZone, mCanvas, mPaint);
				}
			}else if (counters == oriNum) {
				
				// Last visible slot, with an overflow mark on this column. The count is drawn,
				// then the days this event would span (come to go, clipped to column 6) are
				// checked. If any of them has more than oriNum + 1 events, the later columns of
				// that span are marked too. The slot is still reserved, on later days as well
				// through AfterMoreData.
				if (moreshow[time]) {
					int go = 6;
					int come = time;
					MiniMore2Show(xlist,time, counters, buchong, key, buchong.size()-oriNum, mCanvas, mPaint);
					
					if (startman.equals(key)) {
						int last = time+didoTask.getKuaday()-1;
						if (last <= 6) {
							go = last;
						}
					}else if (didoTask.getIs_pre() == 1 && key.equals(currentday)) {
						int last = didoTask.getKuaday()-1;
						if (last <= 6) {
							go = last;
						}
						come = 0;
					}else {
						come = 0;
						go = 0;
					}
					if (come+go != 0) {
						boolean extendweek = false;
						for (int cumo = come; cumo <= go; cumo++) {
							String extentday = mGroups.get(cumo);
							if (rowCounter.get(extentday) > oriNum+1) {
								Log.v("mtest", "endtime  time"+extentday+"   "+String.valueOf(rowCounter.get(extentday)));
								extendweek = true;
								break;
							}
						}
						Log.v("mtest", "endtime showmore"+didoTask.getTitle()+"  "+come+"  "+go+"   "+extendweek);
						if (extendweek) {
		                    for (int eex = come + 1; eex <= go; eex ++){
		                        moreshow[eex] = true;
		                    }
						}
					}
					
					if (alreadyused == null) {
						alreadyused = new ArrayList<Integer>();
					}
                    alreadyused.add(counters);
					GC.put(key,alreadyused);
					Log.v("mtest", "endtime5  mimore view meizai"+didoTask.getTitle());
					AfterMoreData(counters,didoTask,key,GC,weichi,supportTimeZone);
					return;
				}
				// A one-day event fills the last slot only when it is the day's last event (the
				// list size equals oriNum + 1); otherwise the count takes the slot.
				if (didoTask.getKuaday() <= 1) {
					if (oriNum+1 == buchong.size()) {
						drawview(xlist, GC, didoTask, time, counters, key, alreadyused, currentGC, lezhi, weichi, supportTimeZone, mCanvas, mPaint);
					}else {
						MiniMore2Show(xlist,time, counters, buchong, key, buchong.size()-oriNum, mCanvas, mPaint);
						if (alreadyused == null) {
							alreadyused = new ArrayList<Integer>();
						}
                        alreadyused.add(counters);
						GC.put(key,alreadyused);
						Log.v("mtest", "endtime5  mimore view meizai"+didoTask.getTitle());
						AfterMoreData(counters,didoTask,key,GC,weichi,supportTimeZone);
					}
				}else {
					Log.v("mtest", "endtime showmore"+didoTask.getTitle()+didoTask.getKuaday());
					
					int go;
					int come;
					
					// For a multi-day event, the span runs from its start column to its last day
					// in the row. If any day in it overflows, the count replaces the bar and the
					// later columns are marked; if none does, the bar is drawn normally.
					if (startman.equals(key)) {
						go = time+didoTask.getKuaday()-1;
						come = time;
						if (go > 6) {
							go = 6;
						}
					}else if (didoTask.getIs_pre() != 1 || !key.equals(currentday)) {
						come = 0;
						go = 0;
					}else {
						Log.v("mtest", "endtime  kueday"+didoTask.getTitle()+"  "+didoTask.getKuaday());
						go = didoTask.getKuaday()-1;
						come = 0;
						if (go > 6) {
							go = 6;
						}
					}
					// come and go both 0 means the event neither starts here nor is carried into
					// this cell, so nothing is drawn.
					if (come+go != 0) {
						boolean extendweek = false;
						for (int cumo = come; cumo <= go; cumo++) {
							String extentday = mGroups.get(cumo);
							if (rowCounter.get(extentday) > oriNum+1) {
								Log.v("mtest", "endtime  time"+extentday+"   "+String.valueOf(rowCounter.get(extentday)));
								extendweek = true;
								break;
							}
						}
						Log.v("mtest", "endtime showmore"+didoTask.getTitle()+"  "+come+"  "+go+"   "+extendweek);
						if (extendweek) {
							MiniMore2Show(xlist,time, counters, buchong, key, buchong.size()-oriNum, mCanvas, mPaint);
							for (int eex = come + 1; eex <= go; eex ++){
		                        mGroups.get(eex);
		                        moreshow[eex] = true;
		                    }
							if (alreadyused == null) {
								alreadyused = new ArrayList<Integer>();
							}
	                        alreadyused.add(counters);
							GC.put(key,alreadyused);
							Log.v("mtest", "endtime5  mimore view meizai"+didoTask.getTitle());
							AfterMoreData(counters,didoTask,key,GC,weichi,supportTimeZone);
							return;
						}
						drawview(xlist, GC, didoTask, time, counters, key, alreadyused, currentGC, lezhi, weichi, supportTimeZone, mCanvas, mPaint);
						return;
					}
				}
			}else {
				// Past the last slot with an overflow mark: the count is drawn at slot oriNum at
				// most. An event that would have spanned overflowing days marks the later columns
				// and reserves its slot ahead.
				if (moreshow[time]) {
					MiniMore2Show(xlist,time, counters > oriNum ? oriNum : counters, buchong, key, buchong.size()-oriNum, mCanvas, mPaint);
					
					int go;
					int come = time;
					boolean extendweek = false;
					
					if (startman.equals(key)) {
						int last = time+didoTask.getKuaday()-1;
						go = 6;
						if (last <= 6) {
							go = last;
						}
					}else {
						go = 6;
						if (didoTask.getIs_pre() == 1 && key.equals(currentday)) {
							int last = didoTask.getKuaday()-1;
							if (last <= 6) {
								go = last;
							}
							come = 0;
						}else {
							come = 0;
							go = 0;
						}
					}
					if (come+go != 0) {
						for (int cumo = come; cumo <= go; cumo++) {
							String extentday = mGroups.get(cumo);
							if (rowCounter.get(extentday) > oriNum+1) {
								Log.v("mtest", "endtime  time"+extentday+"   "+String.valueOf(rowCounter.get(extentday)));
								extendweek = true;
								break;
							}
						}
						Log.v("mtest", "endtime showmore"+didoTask.getTitle()+"  "+come+"  "+go+"   "+extendweek);
						if (extendweek) {
							for (int eex = come +1; eex <= go; eex ++){
								moreshow[eex] = true;
						    }
							Log.v("mtest", "endtime5  mimore view meizai"+didoTask.getTitle());
							AfterMoreData(counters,didoTask,key,GC,weichi,supportTimeZone);
						}
					}
					return;
				}
				
				// An unmarked cell already past its last slot still shows the count where the
				// event starts, and reserves the slot for the event's remaining days.
				if (startman.equals(key) || didoTask.getIs_pre()==1 && key.equals(currentday)) {
					MiniMore2Show(xlist,time, counters > oriNum ? oriNum : counters, buchong, key, buchong.size()-oriNum, mCanvas, mPaint);
					
					if (alreadyused == null) {
						alreadyused = new ArrayList<Integer>();
					}
                    alreadyused.add(counters);
					GC.put(key,alreadyused);
					Log.v("mtest", "endtime5  mimore view meizai"+didoTask.getTitle());
					AfterMoreData(counters,didoTask,key,GC,weichi,supportTimeZone);					
					return;
				}
			}
		}
	}
	
	
	/**
	 * Draws the bar in slot so, records the slot for this day, and for a multi-day event reserves
	 * it on the following days of the row. The day walk runs from the later of the event's start
	 * and the row's first day to the earlier of its end day and weichi. Each later day's key gets
	 * the slot, and kuaday is then updated to the number of days walked within the row.
	 */
	private void drawview(ArrayList<Float> xlist,HashMap<String, ArrayList<Integer>> GC,EventDao didoTask,int time,int so,String currentday,
			ArrayList<Integer> alreadyused, GregorianCalendar currentGC,
			GregorianCalendar lezhi,GregorianCalendar weichi,
			TimeZone supportTimeZone,
			Canvas mCanvas,Paint mPaint){

		addMonthView2Show(xlist,didoTask, time, so, currentday, supportTimeZone,mCanvas,mPaint);
	
		ArrayList<Integer> usedlist;
		if (alreadyused == null) {
			usedlist = new ArrayList<Integer>();
		}else {
			usedlist = alreadyused;
		}
		usedlist.add(so);
		GC.put(currentday, usedlist);

		if (didoTask.getKuaday() != 1) {
			GregorianCalendar gSta = new GregorianCalendar(supportTimeZone);
			GregorianCalendar gEnd = new GregorianCalendar(supportTimeZone);
			if (didoTask.getRepeatIsAllDay() == 1) {
				gSta.setTimeZone(TimeZone.getTimeZone("UTC"));
				gEnd.setTimeZone(TimeZone.getTimeZone("UTC"));
				gSta.setTimeInMillis(didoTask.getRepeatStartTime());
				gEnd.setTimeInMillis(didoTask.getRepeatEndTime()-1);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			}else{
				gSta.setTimeInMillis(didoTask.getRepeatStartTime());
				gEnd.setTimeInMillis(didoTask.getRepeatEndTime());
				// A timed event that ends exactly at midnight has its end moved back one
				// millisecond, so the day it ends on is not counted. Monday 10:00 to Wednesday
				// 00:00 covers Monday and Tuesday, giving kuaday 2.
				if (gEnd.get(GregorianCalendar.HOUR_OF_DAY) == 0) {
					if (gEnd.get(GregorianCalendar.MINUTE) == 0) {
						if (gEnd.get(GregorianCalendar.MILLISECOND) == 0) {
							gEnd.setTimeInMillis(didoTask.getRepeatEndTime()-1);
						}
					}
				}
				
				sdf.setTimeZone(supportTimeZone);
			}
			
			// A start before the row is moved to the row's first date, keeping its time of day, so
			// the walk never reserves days of an earlier row.
			if (gSta.before(lezhi)) {
				gSta.set(GregorianCalendar.YEAR, lezhi.get(GregorianCalendar.YEAR));
				gSta.set(GregorianCalendar.MONTH, lezhi.get(GregorianCalendar.MONTH));
				gSta.set(GregorianCalendar.DAY_OF_MONTH, lezhi.get(GregorianCalendar.DAY_OF_MONTH));						
			}
			
			ArrayList<String> date = new ArrayList<String>();
			int kk = 1;
			if (!gEnd.before(gSta)) {
				while ((gEnd.get(GregorianCalendar.YEAR) != gSta.get(GregorianCalendar.YEAR)
						|| gEnd.get(GregorianCalendar.MONTH) != gSta.get(GregorianCalendar.MONTH)
						|| gEnd.get(GregorianCalendar.DAY_OF_MONTH) != gSta
								.get(GregorianCalendar.DAY_OF_MONTH))
						&&((weichi.get(GregorianCalendar.YEAR) != gSta.get(GregorianCalendar.YEAR)
								|| weichi.get(GregorianCalendar.MONTH) != gSta.get(GregorianCalendar.MONTH)
								|| weichi.get(GregorianCalendar.DAY_OF_MONTH) != gSta
										.get(GregorianCalendar.DAY_OF_MONTH)))) {
					gSta.add(GregorianCalendar.DAY_OF_MONTH, 1);
					date.add(sdf.format(gSta.getTime()));
					kk++;
				}
			}
			didoTask.setKuaday(kk);
			
			if (!date.isEmpty()) {
				for (String ti : date) {
					if (!GC.containsKey(ti)) {
						ArrayList<Integer> bbppll = new ArrayList<Integer>();
						bbppll.add(so);
						GC.put(ti, bbppll);
					}else {
						ArrayList<Integer> cappll = GC.get(ti);
						cappll.add(so);
						GC.put(ti, cappll);
					}
				}
			}
		}
	}
	
	
	//跨天事件在后面的日期里占用同一行
	private void AfterMoreData(int pto,EventDao dao,String currentday,HashMap<String, ArrayList<Integer>> GC,GregorianCalendar weichi,TimeZone supportTimeZone){
		// Called when the event was counted rather than drawn; one-day events need no reservation.
		// The walk starts at currentday's date and stops at the event's end day or at weichi. Each
		// day passed gets slot pto in GC, and kuaday is set to the number of days covered.
		if (dao.getKuaday() == 1) {

		}else {
			Log.v("mtest", "endtime6"+dao.getTitle()+"   "+dao.getKuaday());
			GregorianCalendar gSta = new GregorianCalendar(supportTimeZone);
			GregorianCalendar gEnd = new GregorianCalendar(supportTimeZone);
			if (dao.getRepeatIsAllDay() == 1) {
				gSta.setTimeZone(TimeZone.getTimeZone("UTC"));
				gEnd.setTimeZone(TimeZone.getTimeZone("UTC"));
				gSta.setTimeInMillis(dao.getRepeatStartTime());
				gEnd.setTimeInMillis(dao.getRepeatEndTime()-1);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			}else{
				gSta.setTimeInMillis(dao.getRepeatStartTime());
				gEnd.setTimeInMillis(dao.getRepeatEndTime());
				sdf.setTimeZone(supportTimeZone);
			}
			
			// gg is the cell's date on a calendar created now, so it carries the current time of
			// day. A start before it is moved to that date, keeping its own time.
			GregorianCalendar gg = new GregorianCalendar(supportTimeZone);
			int year = Integer.valueOf(currentday.substring(0,4));
            int month = Integer.valueOf(currentday.substring(5,7));
            int day = Integer.valueOf(currentday.substring(8,10));
            gg.set(GregorianCalendar.YEAR, year);
            gg.set(GregorianCalendar.MONTH, month - 1);
            gg.set(GregorianCalendar.DAY_OF_MONTH, day);
			
            	if (gSta.before(gg)) {
    				gSta.set(GregorianCalendar.YEAR, gg.get(GregorianCalendar.YEAR));
    				gSta.set(GregorianCalendar.MONTH, gg.get(GregorianCalendar.MONTH));
    				gSta.set(GregorianCalendar.DAY_OF_MONTH, gg.get(GregorianCalendar.DAY_OF_MONTH));						
    			}
            int j = 1;
            ArrayList<String> date = new ArrayList<String>();
			if (!gEnd.before(gSta)) {
				while ((gEnd.get(GregorianCalendar.YEAR) != gSta.get(GregorianCalendar.YEAR)
						|| gEnd.get(GregorianCalendar.MONTH) != gSta.get(GregorianCalendar.MONTH)
						|| gEnd.get(GregorianCalendar.DAY_OF_MONTH) != gSta
								.get(GregorianCalendar.DAY_OF_MONTH))
						&&((weichi.get(GregorianCalendar.YEAR) != gSta.get(GregorianCalendar.YEAR)
								|| weichi.get(GregorianCalendar.MONTH) != gSta.get(GregorianCalendar.MONTH)
								|| weichi.get(GregorianCalendar.DAY_OF_MONTH) != gSta
										.get(GregorianCalendar.DAY_OF_MONTH)))) {
					gSta.add(GregorianCalendar.DAY_OF_MONTH, 1);
					date.add(sdf.format(gSta.getTime()));
					j++;
				}
			}
			dao.setKuaday(j);
			
			if (!date.isEmpty()) {
				for (String ti : date) {
					Log.v("mtest", "endtime6"+dao.getTitle()+"   "+ti+"   "+pto);
					if (!GC.containsKey(ti)) {
						ArrayList<Integer> bbppll = new ArrayList<Integer>();
						
						bbppll.add(pto);
						GC.put(ti, bbppll);
					}else {
						ArrayList<Integer> cappll = GC.get(ti);
						cappll.add(pto);
						GC.put(ti, cappll);
					}
				}
			}
		}
	}
	
	
	/**
	 * 在格子里显示还有多少个事件没画出来（" +n"），每天只画一次
	 */
	private void MiniMore2Show(ArrayList<Float> xlist,int x_time, int y,
			ArrayList<EventDao> buchong,String 
			currentday,
			int shenghuo,Canvas mCanvas,Paint mPaint){
		
		// Geometry matches a bar in slot y. x is the column's left edge plus the bar inset. The
		// baseline is y bar heights and y gaps below the day-number strip, plus the centring
		// offset.
		mPaint.setTextSize(eventtextsize);
        mPaint.setColor(Color.rgb(51, 51, 51));
        
        if (!huaguole) {
            String wsiw = " +"+shenghuo;
			
            mCanvas.drawText(wsiw, 
					xlist.get(x_time)+eventhengberweenspace , 
					mEventHeight*y+daynumheight+eventtextbaseline+y*eventshubetweenspace , 
					mPaint);
		}
       
      // The flag is set even on calls that drew nothing, so only the first call for a cell
      // produces a count.
      huaguole = true;
	}
	
	/**
	 * Draws a month bar in column x_time, slot y. Its top is y·(13·dim + 1·dim) below the
	 * day-number strip. Its width is xlist.get(kuaday) for spans of 1 to 7 days (0 otherwise),
	 * less the inset on each side. The title, or "No Title" when empty, is cut with "..." to fit.
	 * The opaque colour strip is drawn last, so it lies on top of the fill.
	 */
	private void addMonthView2Show(ArrayList<Float> xlist,EventDao eventDao,int x_time, int y,String day,TimeZone supportTimeZone,
			Canvas mCanvas,Paint mPaint){
		
		GregorianCalendar gc = new GregorianCalendar(supportTimeZone);
		GregorianCalendar gc1 = new GregorianCalendar(supportTimeZone);
		
		gc.setTimeInMillis(eventDao.getRepeatStartTime());
		gc1.setTimeInMillis(eventDao.getRepeatEndTime());
		//开始和结束都在零点的事件
		int allisfalse = 0;
		// A start and end both at 00:00 (hour, minute and millisecond checked) on different
		// instants counts as multi-day and gets a fill even when kuaday is 1.
		if (gc1.get(GregorianCalendar.HOUR_OF_DAY) == 0 && gc1.get(GregorianCalendar.MINUTE) == 0
				&& gc1.get(GregorianCalendar.MILLISECOND) == 0 && gc.get(GregorianCalendar.HOUR_OF_DAY) == 0
				&& gc.get(GregorianCalendar.MINUTE) == 0 && gc.get(GregorianCalendar.MILLISECOND) == 0
				&& !gc.equals(gc1)) {
			allisfalse = 1;
		}
		
		final int color = eventDao.getWhichcolor();
		int myRed = (color & 0x00ff0000) >> 16;
        int myGreen = (color & 0x0000ff00) >> 8;
        int myBlue  =  color & 0x000000ff;
        int transparentcolor = Color.argb(125, myRed, myGreen, myBlue);
        
        float[] hsbvals = (float[]) ColorUtil.rgb2hsb(myBlue, color >> 8 & 0xff, color >> 16 & 0xff).clone();
        hsbvals[2] = (float) (hsbvals[2]-0.6);
        
        int mTriSize = eventDao.getKuaday();
        
        Log.v("mtest", "endtime5"+mTriSize+"   "+eventDao.getTitle());
        String eventname = eventDao.getTitle();
        if (eventname == null || eventname.equals("")) {
			eventname = "No Title";
		}

       	float bgaddtowhousewidth = 0;
		// Spans outside 1 to 7 leave the width at 0, so only the colour strip and text remain
		// visible.
		switch (mTriSize) {
			case 1:
				bgaddtowhousewidth = xlist.get(1);
				break;
			case 2:
				bgaddtowhousewidth = xlist.get(2);
				break;
			case 3:
				bgaddtowhousewidth = xlist.get(3);
				break;
			case 4:
				bgaddtowhousewidth = xlist.get(4);
				break;
			case 5:
				bgaddtowhousewidth = xlist.get(5);
				break;
			case 6:
				bgaddtowhousewidth = xlist.get(6);
				break;
			case 7:
				bgaddtowhousewidth = xlist.get(7);
				break;
	
			default:
				break;
		}
		
       	// When MyApplication.paddaxiao is 1, the bar is one unit wider.
       	if (MyApplication.paddaxiao == 1) {
       		bgaddtowhousewidth = bgaddtowhousewidth+1;
		}
       
        //draw color
        if(eventDao.getRepeatIsAllDay() == 1){
        	// All-day bars always get the translucent fill.
        	mPaint.setColor(transparentcolor);	
        	mCanvas.drawRect(xlist.get(x_time)+eventhengberweenspace, 
        			mEventHeight*y+daynumheight+eventshubetweenspace*y , 
        			xlist.get(x_time)+bgaddtowhousewidth-eventhengberweenspace, 
        			mEventHeight*y+mEventHeight+daynumheight+y*eventshubetweenspace, mPaint);
        	
        	mPaint.setColor(Color.rgb(51, 51, 51));
		}else if(mTriSize <= 1 && eventDao.getIs_pre() != 1 && eventDao.getIs_next() != 1 && allisfalse == 0){
			// A one-day timed event whose getIs_pre() and getIs_next() are not 1, and that is not
			// midnight-to-midnight, gets no fill; only its text and colour strip show.
			mPaint.setColor(Color.rgb(51, 51, 51));
        }else {
        	mPaint.setColor(transparentcolor);
        	mCanvas.drawRect(xlist.get(x_time)+eventhengberweenspace, 
        			mEventHeight*y+daynumheight+eventshubetweenspace*y, 
        			xlist.get(x_time)+bgaddtowhousewidth-eventhengberweenspace, 
        			mEventHeight*y+mEventHeight+daynumheight+y*eventshubetweenspace, mPaint);
        	
        	mPaint.setColor(Color.rgb(51, 51, 51));
		}
        
    	mPaint.setTextSize(eventtextsize);
        float eventnamwidth = mPaint.measureText(eventname);
        float footwidth = mPaint.measureText("...");
        // The text budget is the bar width minus the text margin and both insets. At dim = 1 a
        // one-day bar gives about 113.7 - 3 - 0 = 110.7 units.
        float textmaxwidth = bgaddtowhousewidth-eventtextmarlfft-eventhengberweenspace*2;
        
        if (eventnamwidth > textmaxwidth) {
			int wordcount = mPaint.breakText(eventname, 
    				0, 
    				eventname.length(), 
    				true, 
    				textmaxwidth-footwidth,
    				null);
			eventname = eventname.substring(0, wordcount)+"...";
		}
		mCanvas.drawText(eventname, xlist.get(x_time)+eventhengberweenspace+eventtextmarlfft, mEventHeight*y+daynumheight+eventtextbaseline+eventshubetweenspace*y, mPaint);
    	
    	mPaint.setColor(Color.argb(255, myRed, myGreen, myBlue));
    	mCanvas.drawRect(xlist.get(x_time)+eventhengberweenspace, 
    			mEventHeight*y+daynumheight+eventshubetweenspace*y, 
    			xlist.get(x_time)+ eventhengberweenspace+ eventcolorwidth, 
    			mEventHeight*y+mEventHeight+daynumheight+y*eventshubetweenspace, mPaint);
	}
	
	/**
	 * Looks up a drawable by name in the app's own package and decodes it again on every call. The
	 * day, week and month pages use it for the birthday and anniversary icons.
	 */
	public Bitmap getRes(Context context, String name) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int identifier = context.getResources().getIdentifier(name, "drawable", applicationInfo.packageName);
		return BitmapFactory.decodeResource(context.getResources(), identifier);
	}

}
