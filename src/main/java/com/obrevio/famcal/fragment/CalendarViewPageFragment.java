/*
 * Renders one month page of a paged calendar. It lays the month out as a 4-, 5- or 6-row grid of
 * day cells, padded with the neighbouring months' days, then loads that date range's events on a
 * background task and paints them either as bars across each week row or as markers inside each
 * cell. onCreate sets the time zone, database and text sizes. onCreateView inflates the layout,
 * and initviews runs initdata1 (user data, grid dates, week-row date groups) and then initdata
 * (cell binding, header labels). refresh starts MyTask: its getevent builds a new meventlist and
 * fills mAllData1–6 off the UI thread, and its onPostExecute publishes and draws them. Tapping a cell selects it and
 * opens either that day's event list or a new-event screen.
 */
package com.obrevio.famcal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.BirthdayActivity;
import com.obrevio.famcal.activity.CalendarShowEventList;
import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.EventDetails;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.adapter.EventInfoadapter;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.EventDataColorHelper;
import com.obrevio.famcal.helper.EventDataHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.setview.LongClick;
import com.obrevio.famcal.view.MonthView;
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
 * The LongClick helper built in initdata1 keeps this fragment as its LongClickInterface listener,
 * and refresh is the interface method it can call. The two AdapterView listeners serve the day
 * list whose id is cal_lv.
 */
public class CalendarViewPageFragment extends Fragment implements LongClickInterface, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * Week-of-year labels, one per grid row. They are filled by setdayrel only when the user's
	 * getShowweeknum() is 1.
	 */
	private TextView weeknum1_tv;
	private TextView weeknum2_tv;
	private TextView weeknum3_tv;
	private TextView weeknum4_tv;
	private TextView weeknum5_tv;
	private TextView weeknum6_tv;
	/**
	 * Per-row overlay containers. onPostExecute empties them and adds the event-bar view that
	 * drawweekview builds for each row.
	 */
	private FrameLayout lin1;
	private FrameLayout lin2;
	private FrameLayout lin3;
	private FrameLayout lin4;
	private FrameLayout lin5;
	private FrameLayout lin6;
	/**
	 * Row containers. rl5 and rl6 are hidden by initdata when the grid has fewer than 35 or 42
	 * cells.
	 */
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private RelativeLayout rl4;
	private RelativeLayout rl5;
	private RelativeLayout rl6;
	/**
	 * The digits give row then column: dayRC is bound by setdayrel to cell number (R-1)*7+C. For
	 * example, day23_rl is cell 10, which is daynum index 9.
	 */
	private MonthView day11_rl;
	private MonthView day12_rl;
	private MonthView day13_rl;
	private MonthView day14_rl;
	private MonthView day15_rl;
	private MonthView day16_rl;
	private MonthView day17_rl;
	private MonthView day21_rl;
	private MonthView day22_rl;
	private MonthView day23_rl;
	private MonthView day24_rl;
	private MonthView day25_rl;
	private MonthView day26_rl;
	private MonthView day27_rl;
	private MonthView day31_rl;
	private MonthView day32_rl;
	private MonthView day33_rl;
	private MonthView day34_rl;
	private MonthView day35_rl;
	private MonthView day36_rl;
	private MonthView day37_rl;
	private MonthView day41_rl;
	private MonthView day42_rl;
	private MonthView day43_rl;
	private MonthView day44_rl;
	private MonthView day45_rl;
	private MonthView day46_rl;
	private MonthView day47_rl;
	private MonthView day51_rl;
	private MonthView day52_rl;
	private MonthView day53_rl;
	private MonthView day54_rl;
	private MonthView day55_rl;
	private MonthView day56_rl;
	private MonthView day57_rl;
	private MonthView day61_rl;
	private MonthView day62_rl;
	private MonthView day63_rl;
	private MonthView day64_rl;
	private MonthView day65_rl;
	private MonthView day66_rl;
	private MonthView day67_rl;
	/**
	 * The reference "today": a clone of MyApplication.nowgc when that is set, otherwise the
	 * current time in timeZone. It decides the today marker and which page counts as the current
	 * month.
	 */
	private GregorianCalendar nowgc;
	private Activity context;
	private SPHelper spHelper;
	private TimeZone timeZone;
	/**
	 * Grid width in pixels. initdata reduces it by dipweeknum when the week-number column is
	 * shown, so the seven columns share only the remaining space.
	 */
	private int width;
	private int height;
	/**
	 * 20dp converted to pixels; the width taken by the week-number column.
	 */
	private int dipweeknum;
	private boolean isshowtext;
	/**
	 * Dates of every grid cell, 28, 35 or 42 entries, built by getCalendar. Every reader parses
	 * them by fixed substring positions (0–4 year, 5–7 month, 8–10 day), so each entry must keep
	 * that yyyy-MM-dd layout.
	 */
	private String[] daynum;
	private UserDao userDao;
	/**
	 * Weekday index 0–6, used both to rotate weekstring for the header and, plus one, as a
	 * Calendar weekday constant.
	 */
	private int firstdayofweek;
	private LinearLayout showweeknum_lin;
	/**
	 * Maps a day key to every event touching that day; getevent rebuilds it on each load. Lookups
	 * use daynum entries, so its keys must come out in the same format for a cell to find its
	 * events.
	 */
	private TreeMap<String,ArrayList<EventDao>> meventlist=new TreeMap<String,ArrayList<EventDao>>();
	/**
	 * Day map built by the latest getevent run; onPostExecute publishes it as meventlist.
	 */
	private TreeMap<String,ArrayList<EventDao>> loadedeventlist;
	/**
	 * Cells in the order setdayrel bound them, so index i here is daynum index i. Both initdata
	 * and onPostExecute rely on that match.
	 */
	private ArrayList<MonthView> monthViews;
	private EventInfoadapter infoadapter;
	private CircleDBHelper db;
	private String userid;
	/**
	 * Date string of the selected cell, returned by gettime and used as the default date for a new
	 * event.
	 */
	private String time;
	/**
	 * First and last cell dates; getevent turns them into the load window.
	 */
	private String starttime;
	private String endtime;
	/**
	 * True while a MyTask load runs; refresh drops calls until onPostExecute clears it.
	 */
	private boolean isgetdata;
	/**
	 * Events of the selected day only. It backs the list adapter and the item click handlers,
	 * whose positions index into it.
	 */
	private ArrayList<EventDao> eventDaos;
	private LongClick longClick;

	private ArrayList<UserDao> userDaos;
	/**
	 * Per-week-row event maps produced by getweekdata and drawn by drawweekview, one map per row.
	 */
	private TreeMap<String, ArrayList<EventDao>> mAllData1;
	private TreeMap<String, ArrayList<EventDao>> mAllData2;
	private TreeMap<String, ArrayList<EventDao>> mAllData3;
	private TreeMap<String, ArrayList<EventDao>> mAllData4;
	private TreeMap<String, ArrayList<EventDao>> mAllData5;
	private TreeMap<String, ArrayList<EventDao>> mAllData6;
	private EventDataHelper mEventDataHelper;
	/**
	 * Formatted dates of each row's seven cells. mGroup5 and mGroup6 stay empty when the grid has
	 * no such row.
	 */
	private ArrayList<String> mGroup1 = new ArrayList<String>();
	private ArrayList<String> mGroup2 = new ArrayList<String>();
	private ArrayList<String> mGroup3 = new ArrayList<String>();
	private ArrayList<String> mGroup4 = new ArrayList<String>();
	private ArrayList<String> mGroup5 = new ArrayList<String>();
	private ArrayList<String> mGroup6 = new ArrayList<String>();
	/**
	 * Per-row maps handed to the helper's getDataView; getevent clears them before each load.
	 */
	private HashMap<String, ArrayList<Integer>> mG1 = new HashMap<String,ArrayList<Integer>>();
	private HashMap<String, ArrayList<Integer>> mG2 = new HashMap<String,ArrayList<Integer>>();
	private HashMap<String, ArrayList<Integer>> mG3 = new HashMap<String,ArrayList<Integer>>();
	private HashMap<String, ArrayList<Integer>> mG4 = new HashMap<String,ArrayList<Integer>>();
	private HashMap<String, ArrayList<Integer>> mG5 = new HashMap<String,ArrayList<Integer>>();
	private HashMap<String, ArrayList<Integer>> mG6 = new HashMap<String,ArrayList<Integer>>();
	/**
	 * Midnight calendars for each grid cell, in timeZone, built alongside the mGroup lists.
	 */
	private ArrayList<GregorianCalendar> mDayNumberList=new ArrayList<GregorianCalendar>();
	/**
	 * Its zone is set to timeZone in onCreate and changefirstday, so the mGroup strings follow the
	 * user's chosen zone rather than the device zone.
	 */
	private SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Header and week-number text sizes: 13 and 14 when MyApplication.DisplayTextSize is 2,
	 * otherwise 11 and 12. textsize11 goes to the week numbers and textsize12 to the weekday
	 * headers.
	 */
	private int textsize11;
	private int textsize12;
	private TextView week1_tv;
	private TextView week2_tv;
	private TextView week3_tv;
	private TextView week4_tv;
	private TextView week5_tv;
	private TextView week6_tv;
	private TextView week7_tv;
	/**
	 * A calendar inside the displayed month; only its year and month fields are read.
	 */
	private GregorianCalendar gc;
	private String[] weekstring;
	/**
	 * isIsvisible and candraw form a lazy-load handshake. A refresh starts only once the page is
	 * both visible and has built its views, whichever happens last.
	 */
	private boolean isIsvisible=false;
	private boolean candraw=false;
	private String showwhouserid;
	private int dip1;
	private Typeface typeface;
	/**
	 * True when the page shows the same year and month as nowgc; in that case setdayrel selects
	 * today instead of the 1st.
	 */
	private boolean currentmontth;
	/**
	 * Index range of the grid handed to the first and last week rows for event bars. Outside
	 * shownextday mode it spans only the displayed month's own days.
	 */
	private int stratposition,endosition;
	private int duesoon;
	private String circleid;
	private String allemails;
	private String showothercolors;
	/**
	 * When true, neighbouring-month cells also get event bars: stratposition and endosition are
	 * widened to the whole grid.
	 */
	private boolean shownextday;




	/**
	 * Framework re-creation path. onCreate takes position and showwhouserid back from the
	 * arguments that the other constructor and setshowwho stored.
	 */
	public CalendarViewPageFragment() {

	}
	/**
	 * position is a pager index where 6000 is the current month: 6001 shows next month and 5999
	 * the previous one. Both values are also kept in the arguments, so a re-created page shows
	 * the same month and members.
	 */
	public CalendarViewPageFragment(String showwhouserid,int position){
        this.showwhouserid=showwhouserid;
        this.position=position;
        Bundle bundle = new Bundle();
        bundle.putString("showuserid", showwhouserid);
        bundle.putInt("position", position);
        setArguments(bundle);


	}

	/**
	 * Takes effect on the next getevent, that is, at the next refresh, and is kept in the
	 * arguments for a re-created page.
	 */
	public void setshowwho(String showwhouserid){
		this.showwhouserid=showwhouserid;
		getArguments().putString("showuserid", showwhouserid);
	}
	/**
	 * Runs from onCreateView after the view field is assigned. It looks up every widget, then
	 * initdata1 and initdata must run in that order, because initdata reads daynum, userDao and
	 * gc, which initdata1 creates.
	 */
	private void initviews(final View view) {

		showweeknum_lin =(LinearLayout)view.findViewById(R.id.showweeknum_lin);
		weekstring=context.getResources().getStringArray(R.array.weekstring);
		// this.view and the parameter are the same inflated root, since onCreateView stores it
		// before calling here.
		week1_tv=(TextView)this.view.findViewById(R.id.week1_tv);
		week2_tv=(TextView)this.view.findViewById(R.id.week2_tv);
		week3_tv=(TextView)this.view.findViewById(R.id.week3_tv);
		week4_tv=(TextView)this.view.findViewById(R.id.week4_tv);
		week5_tv=(TextView)this.view.findViewById(R.id.week5_tv);
		week6_tv=(TextView)this.view.findViewById(R.id.week6_tv);
		week7_tv=(TextView)this.view.findViewById(R.id.week7_tv);
		weeknum1_tv=(TextView)view.findViewById(R.id.weeknum1_tv);
		weeknum2_tv=(TextView)view.findViewById(R.id.weeknum2_tv);
		weeknum3_tv=(TextView)view.findViewById(R.id.weeknum3_tv);
		weeknum4_tv=(TextView)view.findViewById(R.id.weeknum4_tv);
		weeknum5_tv=(TextView)view.findViewById(R.id.weeknum5_tv);
		weeknum6_tv=(TextView)view.findViewById(R.id.weeknum6_tv);
		lin1=(FrameLayout)view.findViewById(R.id.heng1_fl);
		lin2=(FrameLayout)view.findViewById(R.id.heng2_fl);
		lin3=(FrameLayout)view.findViewById(R.id.heng3_fl);
		lin4=(FrameLayout)view.findViewById(R.id.heng4_fl);
		lin5=(FrameLayout)view.findViewById(R.id.heng5_fl);
		lin6=(FrameLayout)view.findViewById(R.id.heng6_fl);
		rl1=(RelativeLayout)view.findViewById(R.id.heng1_rl);
		rl2=(RelativeLayout)view.findViewById(R.id.heng2_rl);
		rl3=(RelativeLayout)view.findViewById(R.id.heng3_rl);
		rl4=(RelativeLayout)view.findViewById(R.id.heng4_rl);
		rl5=(RelativeLayout)view.findViewById(R.id.heng5_rl);
		rl6=(RelativeLayout)view.findViewById(R.id.heng6_rl);
		day11_rl=(MonthView) view.findViewById(R.id.heng11_lin);
		day12_rl=(MonthView) view.findViewById(R.id.heng12_lin);
		day13_rl=(MonthView) view.findViewById(R.id.heng13_lin);
		day14_rl=(MonthView) view.findViewById(R.id.heng14_lin);
		day15_rl=(MonthView) view.findViewById(R.id.heng15_lin);
		day16_rl=(MonthView) view.findViewById(R.id.heng16_lin);
		day17_rl=(MonthView) view.findViewById(R.id.heng17_lin);
		day21_rl=(MonthView) view.findViewById(R.id.heng21_lin);
		day22_rl=(MonthView) view.findViewById(R.id.heng22_lin);
		day23_rl=(MonthView) view.findViewById(R.id.heng23_lin);
		day24_rl=(MonthView) view.findViewById(R.id.heng24_lin);
		day25_rl=(MonthView) view.findViewById(R.id.heng25_lin);
		day26_rl=(MonthView) view.findViewById(R.id.heng26_lin);
		day27_rl=(MonthView) view.findViewById(R.id.heng27_lin);
		day31_rl=(MonthView) view.findViewById(R.id.heng31_lin);
		day32_rl=(MonthView) view.findViewById(R.id.heng32_lin);
		day33_rl=(MonthView) view.findViewById(R.id.heng33_lin);
		day34_rl=(MonthView) view.findViewById(R.id.heng34_lin);
		day35_rl=(MonthView) view.findViewById(R.id.heng35_lin);
		day36_rl=(MonthView) view.findViewById(R.id.heng36_lin);
		day37_rl=(MonthView) view.findViewById(R.id.heng37_lin);
		day41_rl=(MonthView) view.findViewById(R.id.heng41_lin);
		day42_rl=(MonthView) view.findViewById(R.id.heng42_lin);
		day43_rl=(MonthView) view.findViewById(R.id.heng43_lin);
		day44_rl=(MonthView) view.findViewById(R.id.heng44_lin);
		day45_rl=(MonthView) view.findViewById(R.id.heng45_lin);
		day46_rl=(MonthView) view.findViewById(R.id.heng46_lin);
		day47_rl=(MonthView) view.findViewById(R.id.heng47_lin);
		day51_rl=(MonthView) view.findViewById(R.id.heng51_lin);
		day52_rl=(MonthView) view.findViewById(R.id.heng52_lin);
		day53_rl=(MonthView) view.findViewById(R.id.heng53_lin);
		day54_rl=(MonthView) view.findViewById(R.id.heng54_lin);
		day55_rl=(MonthView) view.findViewById(R.id.heng55_lin);
		day56_rl=(MonthView) view.findViewById(R.id.heng56_lin);
		day57_rl=(MonthView) view.findViewById(R.id.heng57_lin);
		day61_rl=(MonthView) view.findViewById(R.id.heng61_lin);
		day62_rl=(MonthView) view.findViewById(R.id.heng62_lin);
		day63_rl=(MonthView) view.findViewById(R.id.heng63_lin);
		day64_rl=(MonthView) view.findViewById(R.id.heng64_lin);
		day65_rl=(MonthView) view.findViewById(R.id.heng65_lin);
		day66_rl=(MonthView) view.findViewById(R.id.heng66_lin);
		day67_rl=(MonthView) view.findViewById(R.id.heng67_lin);
		initdata1();
		initdata();
		// From here on the widgets exist, so setUserVisibleHint may start loads. If the page
		// became visible before this point, the refresh deferred then happens now.
		candraw=true;
		if (isIsvisible){
			refresh();
		}
	}
	/**
	 * Binds the grid to the current daynum and settings: line colours, header labels, weekend
	 * highlight, the cells themselves and the visibility of rows 5 and 6. It ends by pointing time
	 * at the selected cell, so it needs daynum and selwhich to be consistent.
	 */
	public void initdata(){
		setlinecolor(view);
		if (MyApplication.nowgc==null){
			nowgc =new GregorianCalendar(timeZone);
		}else {
			nowgc =(GregorianCalendar) MyApplication.nowgc.clone();
		}
		monthViews=new ArrayList<MonthView>();
		if (userDao.isIsmonthtext()){
			isshowtext=true;
		}else {
			isshowtext=false;
		}
		// Re-read from the display each time, so the week-number column's deduction is applied
		// once per call, not cumulatively.
		width = context.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		if ( userDao.getShowweeknum() == 1) {
			width = width-dipweeknum;
			showweeknum_lin.setVisibility(View.VISIBLE);
		}else{
			showweeknum_lin.setVisibility(View.GONE);
		}
		 // Recomputed here because nowgc may have just been re-cloned from MyApplication.nowgc.
		 if (gc.get(Calendar.MONTH)==nowgc.get(Calendar.MONTH)&&gc.get(Calendar.YEAR)==nowgc.get(Calendar.YEAR)){
				currentmontth=true;
			}else {
				currentmontth=false;
			}
		// Colour for the two weekend header columns; both theme branches resolve to the same
		// resource.
		int highcolor;
		if (MyApplication.backtheme) {
			highcolor = context.getResources().getColor(R.color.weekenddaycolor);
		} else {
			highcolor = context.getResources().getColor(R.color.weekenddaycolor);

		}
		int lowcolor = context.getResources().getColor(R.color.circle_gray);
		monthViews=new ArrayList<MonthView>();
		week1_tv.setTextColor(lowcolor);
		week2_tv.setTextColor(lowcolor);
		week3_tv.setTextColor(lowcolor);
		week4_tv.setTextColor(lowcolor);
		week5_tv.setTextColor(lowcolor);
		week6_tv.setTextColor(lowcolor);
		week7_tv.setTextColor(lowcolor);


		week1_tv.setTextSize(textsize12);
		week2_tv.setTextSize(textsize12);
		week3_tv.setTextSize(textsize12);
		week4_tv.setTextSize(textsize12);
		week5_tv.setTextSize(textsize12);
		week6_tv.setTextSize(textsize12);
		week7_tv.setTextSize(textsize12);

		weeknum1_tv.setTextSize(textsize11);
		weeknum2_tv.setTextSize(textsize11);
		weeknum3_tv.setTextSize(textsize11);
		weeknum4_tv.setTextSize(textsize11);
		weeknum5_tv.setTextSize(textsize11);
		weeknum6_tv.setTextSize(textsize11);
		// The switch highlights the header columns whose weekday index is 6 or 0. For example,
		// with firstdayofweek 1, column 6 holds index 6 and column 7 wraps to index 0.
		setweektext(firstdayofweek);
		switch (firstdayofweek) {
			case 0:
				week1_tv.setTextColor(highcolor);
				week7_tv.setTextColor(highcolor);
				break;
			case 1:
				week6_tv.setTextColor(highcolor);
				week7_tv.setTextColor(highcolor);
				break;
			case 2:
				week5_tv.setTextColor(highcolor);
				week6_tv.setTextColor(highcolor);
				break;
			case 3:
				week4_tv.setTextColor(highcolor);
				week5_tv.setTextColor(highcolor);
				break;
			case 4:
				week3_tv.setTextColor(highcolor);
				week4_tv.setTextColor(highcolor);
				break;
			case 5:
				week2_tv.setTextColor(highcolor);
				week3_tv.setTextColor(highcolor);
				break;
			case 6:
				week1_tv.setTextColor(highcolor);
				week2_tv.setTextColor(highcolor);
				break;

			default:
				break;
		}
		// Cells must be bound in grid order, because setdayrel appends each cell to monthViews and
		// later code pairs monthViews index i with daynum index i.
		setdayrel(day11_rl, 1);
		setdayrel(day12_rl, 2);
		setdayrel(day13_rl, 3);
		setdayrel(day14_rl, 4);
		setdayrel(day15_rl, 5);
		setdayrel(day16_rl, 6);
		setdayrel(day17_rl, 7);
		setdayrel(day21_rl, 8);
		setdayrel(day22_rl, 9);
		setdayrel(day23_rl, 10);
		setdayrel(day24_rl, 11);
		setdayrel(day25_rl, 12);
		setdayrel(day26_rl, 13);
		setdayrel(day27_rl, 14);
		setdayrel(day31_rl, 15);
		setdayrel(day32_rl, 16);
		setdayrel(day33_rl, 17);
		setdayrel(day34_rl, 18);
		setdayrel(day35_rl, 19);
		setdayrel(day36_rl, 20);
		setdayrel(day37_rl, 21);
		setdayrel(day41_rl, 22);
		setdayrel(day42_rl, 23);
		setdayrel(day43_rl, 24);
		setdayrel(day44_rl, 25);
		setdayrel(day45_rl, 26);
		setdayrel(day46_rl, 27);
		setdayrel(day47_rl, 28);
		// A 35-cell grid shows row 5 only, a 42-cell grid shows rows 5 and 6, and a 28-cell grid
		// hides both together with their week numbers. Rows 5 and 6 are left unbound in the
		// shorter cases.
		if (daynum.length > 28&&daynum.length<=35) {
			setdayrel(day51_rl, 29);
			setdayrel(day52_rl, 30);
			setdayrel(day53_rl, 31);
			setdayrel(day54_rl, 32);
			setdayrel(day55_rl, 33);
			setdayrel(day56_rl, 34);
			setdayrel(day57_rl, 35);
			rl5.setVisibility(View.VISIBLE);
			rl6.setVisibility(View.GONE);
			weeknum5_tv.setVisibility(View.VISIBLE);
			weeknum6_tv.setVisibility(View.GONE);
		}  else if (daynum.length > 35){
			setdayrel(day51_rl, 29);
			setdayrel(day52_rl, 30);
			setdayrel(day53_rl, 31);
			setdayrel(day54_rl, 32);
			setdayrel(day55_rl, 33);
			setdayrel(day56_rl, 34);
			setdayrel(day57_rl, 35);
			setdayrel(day61_rl, 36);
			setdayrel(day62_rl, 37);
			setdayrel(day63_rl, 38);
			setdayrel(day64_rl, 39);
			setdayrel(day65_rl, 40);
			setdayrel(day66_rl, 41);
			setdayrel(day67_rl, 42);
			rl5.setVisibility(View.VISIBLE);
			rl6.setVisibility(View.VISIBLE);
			weeknum5_tv.setVisibility(View.VISIBLE);
			weeknum6_tv.setVisibility(View.VISIBLE);
		}else {
			weeknum5_tv.setVisibility(View.GONE);
			weeknum6_tv.setVisibility(View.GONE);
			rl5.setVisibility(View.GONE);
			rl6.setVisibility(View.GONE);
		}
		// selwhich was set by setdayrel to today's cell or to the displayed month's 1st, so time
		// names the preselected day.
		time=daynum[selwhich];
	}
	/**
	 * Rotates weekstring by the first day of the week and wraps past 6. For example,
	 * firstdayofweek 5 plus 3 gives 8, which wraps to index 1.
	 */
	private String  getwhichtextset(int firstdayofweek,int plusnum){
		int tempint=firstdayofweek+plusnum;
		if (tempint>6){
			tempint=tempint-7;
		}
		return weekstring[tempint];
	}

	private void setweektext(int firstdayofweek) {
		week1_tv.setText(weekstring[firstdayofweek]);
		week2_tv.setText(getwhichtextset(firstdayofweek,1));
		week3_tv.setText(getwhichtextset(firstdayofweek,2));
		week4_tv.setText(getwhichtextset(firstdayofweek,3));
		week5_tv.setText(getwhichtextset(firstdayofweek,4));
		week6_tv.setText(getwhichtextset(firstdayofweek,5));
		week7_tv.setText(getwhichtextset(firstdayofweek,6));
	}
	/**
	 * Rebuilds the whole page after a setting change: text size, time zone, next-day display and
	 * first day of week are re-read. It then regenerates daynum, the row date groups and the cell
	 * bindings, and reloads events. It assumes userDao is already loaded.
	 */
	public void changefirstday(){
		if (MyApplication.DisplayTextSize==2) {
			textsize11=13;
			textsize12=14;
		}else {
			textsize11=11;
			textsize12=12;
		}
		timeZone=spHelper.getTimeZone();
		shownextday=spHelper.isShownextday();
        sdf.setTimeZone(timeZone);
		firstdayofweek=userDao.getFirstDayofWeek();
		if (MyApplication.nowgc==null){
			nowgc =new GregorianCalendar(timeZone);
		}else{
			nowgc = (GregorianCalendar) MyApplication.nowgc.clone();
		}
		gc = (GregorianCalendar) nowgc.clone();
		// The page's month is today shifted by position-6000 months. GregorianCalendar clamps the
		// day, so January 31 plus one month lands on the last day of February while the month
		// stays right.
		gc.add(Calendar.MONTH,position-6000);
		getCalendar(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, 1);
		if (gc.get(Calendar.MONTH)==nowgc.get(Calendar.MONTH)&&gc.get(Calendar.YEAR)==nowgc.get(Calendar.YEAR)){
			currentmontth=true;
		}else {
			currentmontth=false;
		}
		// The load window spans every visible cell, neighbouring-month days included.
		starttime = daynum[0];
		endtime = daynum[daynum.length - 1];
		// The hour fields are zeroed so each mDayNumberList entry sits at local midnight of its
		// cell.
		GregorianCalendar tempgc=new GregorianCalendar(timeZone);
		tempgc.set(Calendar.YEAR,Integer.parseInt(daynum[0].substring(0,4)));
		tempgc.set(Calendar.MONTH, Integer.parseInt(daynum[0].substring(5,7))-1);
		tempgc.set(Calendar.DATE,Integer.parseInt(daynum[0].substring(8,10)));
		tempgc.set(Calendar.HOUR,0);
		tempgc.set(Calendar.HOUR_OF_DAY,0);
		tempgc.set(Calendar.MINUTE,0);
		tempgc.set(Calendar.SECOND,0);
		tempgc.set(Calendar.MILLISECOND,0);
		mDayNumberList.clear();
		endosition=daynum.length-1;
		stratposition=0;
		// Within the first row, the index where the month digits change is the displayed month's
		// 1st; after row 1, an index whose next cell has another month is its last day. For
		// example, with 4 leading days stratposition is 4, and a 42-cell grid whose month ends at
		// index 36 gives endosition 36. stratposition stays 0 when the 1st is the first cell.
		for (int i = 0; i <daynum.length ; i++) {
			if (i!=0&&i<7){
				if (!daynum[i].substring(5,7).equals(daynum[i-1].substring(5,7))){
					stratposition=i;
				}
			}
			if (i>7&&i!=daynum.length-1){
				if (!daynum[i].substring(5,7).equals(daynum[i+1].substring(5,7))){
					endosition=i;
				}
			}
			new GregorianCalendar(timeZone);
			GregorianCalendar n=(GregorianCalendar) tempgc.clone();
			mDayNumberList.add(n);
			tempgc.add(Calendar.DAY_OF_MONTH,1);
		}
		// Next-day mode widens the bar range to the full grid.
		if (shownextday){
			stratposition=0;
			endosition=daynum.length-1;
		}
		// Rows 1–4 always exist because every grid has at least 28 cells; rows 5 and 6 are filled
		// only for 35- and 42-cell grids.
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
		if (daynum.length==35) {
			mGroup5.add(sdf.format(mDayNumberList.get(28).getTime()));
			mGroup5.add(sdf.format(mDayNumberList.get(29).getTime()));
			mGroup5.add(sdf.format(mDayNumberList.get(30).getTime()));
			mGroup5.add(sdf.format(mDayNumberList.get(31).getTime()));
			mGroup5.add(sdf.format(mDayNumberList.get(32).getTime()));
			mGroup5.add(sdf.format(mDayNumberList.get(33).getTime()));
			mGroup5.add(sdf.format(mDayNumberList.get(34).getTime()));
		}else if (daynum.length==42){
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
		// initdata rebinds the cells for the new layout before refresh draws events onto them.
		initdata();
		refresh();

	}
	
	/**
	 * Binds one cell to daynum[which-1], where which is the 1-based cell number. It sets size,
	 * today and selection state, and whether the cell is in the displayed month. It writes the
	 * row's week number when the cell starts a row, gives the cell the id which-1, and installs
	 * the click handler. It also moves selwhich and lastclick, so the order in which cells are
	 * bound decides the final selection.
	 */
	public void setdayrel(final MonthView tv, final int which) {
		int day = Integer.parseInt(daynum[which - 1].substring(8,10));
		int year = Integer.parseInt(daynum[which - 1].substring(0,4));
		int month = Integer.parseInt(daynum[which - 1].substring(5,7));
		tv.setday(day, month, year, firstdayofweek, which,
				userDao.getShowweeknum());
		tv.setisselected(false);
		// Column width is width/7, cell height height/12, and 3*dip1 a 3dp spacing in pixels.
		tv.setdata(width/(float)7,height/12,3*dip1, typeface);
		if (userDao.getShowweeknum() == 1) {
			// Only a row's first cell (which%7 == 1, i.e. 1, 8, 15, ...) computes the week number,
			// so each label reflects the row's first date.
			if (which%7==1){
				int weeknum;
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month-1, day);
				// Each case sets firstdayofweek+1, mapping index 0–6 onto Calendar.SUNDAY through
				// Calendar.SATURDAY, so WEEK_OF_YEAR counts weeks from the user's chosen first
				// day.
				switch (firstdayofweek) {
					case 0:
						calendar.setFirstDayOfWeek( 1 + 0 );
						break;
					case 1:
						calendar.setFirstDayOfWeek( 1 + 1 );
						break;
					case 2:
						calendar.setFirstDayOfWeek( 1 + 2 );
						break;
					case 3:
						calendar.setFirstDayOfWeek( 1 + 3 );
						break;
					case 4:
						calendar.setFirstDayOfWeek( 1 + 4 );
						break;
					case 5:
						calendar.setFirstDayOfWeek( 1 + 5 );
						break;
					case 6:
						calendar.setFirstDayOfWeek( 1 + 6 );
						break;
					default:
						break;
				}
				weeknum = calendar.get(Calendar.WEEK_OF_YEAR);

				// Integer division turns the row's first cell number into a row index: 1→0, 8→1,
				// 15→2, 22→3, 29→4, 36→5.
				switch(which / 7) {
					case 0:
						weeknum1_tv.setText(""+weeknum);
						break;
					case 1:
						weeknum2_tv.setText(""+weeknum);
						break;
					case 2:
						weeknum3_tv.setText(""+weeknum);
						break;
					case 3:
						weeknum4_tv.setText(""+weeknum);
						break;
					case 4:
						weeknum5_tv.setText(""+weeknum);
						break;
					case 5:
						weeknum6_tv.setText(""+weeknum);
						break;
					default:
						break;
				}
			}
		}
		// In the current month this leaves selwhich on today's cell.
		if (year==nowgc.get(Calendar.YEAR)&&month == (nowgc.get(Calendar.MONTH) + 1)&&day == nowgc.get(Calendar.DAY_OF_MONTH)){
			selwhich = which-1;
			tv.setistoday(true);
		}else{
			tv.setistoday(false);
		}
		// On other months the displayed month's 1st is preselected, and it overrides the today
		// match. A set MyApplication.notifitime additionally highlights the cell whose month and
		// day match that instant.
		if (!currentmontth){
			if (month==gc.get(Calendar.MONTH)+1&&day==1){
				tv.setisselected(true);
				selwhich=which-1;
			}
			if (MyApplication.notifitime!=0){
				GregorianCalendar calendar = new GregorianCalendar(timeZone);
				calendar.setTimeInMillis(MyApplication.notifitime);
				if (month==calendar.get(Calendar.MONTH)+1&&day==calendar.get(Calendar.DAY_OF_MONTH)){
					tv.setisselected(true);
				}
			}
		}
		// Keeps lastclick aligned with the preselected cell, so the first tap can clear its
		// highlight.
		lastclick=selwhich;
		// Cells outside the displayed year and month are flagged; shownextday is passed through to
		// the cell.
		if (year==gc.get(Calendar.YEAR)&& month == (gc.get(Calendar.MONTH) + 1)) {
			tv.setisthismonth(true,shownextday);
		} else {
			tv.setisthismonth(false,shownextday);
		}
		// The id equals the daynum index, which is how getlastclickrl later finds the previously
		// selected cell.
		tv.setId(which - 1);
		tv.setOnClickListener(new View.OnClickListener() {

			// A tap moves the highlight, loads that day's events through getdaydate, then
			// setlistview opens either the day's event list or a new-event screen.
			@Override
			public void onClick(View arg0) {
				MonthView lasttv = getlastclickrl();
				if (lasttv != null) {
					lasttv.setisselected(false);
				}
				tv.setisselected(true);
				getdaydate(which-1);
				setlistview();
			}
		});
		monthViews.add(tv);
	}
	 private int lastclick;
	private int position;
	/**
	 * Fills daynum for a year and a 1-based month. Leading cells come from the previous month,
	 * then all of this month's days, then next-month days up to a full number of rows. The
	 * dayOfWeek argument is not read.
	 */
	public void getCalendar(int year, int month, int dayOfWeek) {
		boolean isLeapyear = DateFormateHelper.isLeapYear(year);
		int daysOfMonth = DateFormateHelper.getDaysOfMonth(isLeapyear, month);
		int dayOfFirstWeek = DateFormateHelper.getWeekdayOfMonth(year, month);
		int perMonthDays;
		// Leading-day count: the gap from the chosen first weekday to the month's first weekday,
		// both compared on the same index scale. For example, firstdayofweek 1 and a month
		// starting on index 5 gives 4; firstdayofweek 6 and index 5 gives 7-6+5 = 6.
		if (firstdayofweek<=dayOfFirstWeek) {
			perMonthDays = dayOfFirstWeek - firstdayofweek;
		}else{
			perMonthDays = 7 - firstdayofweek + dayOfFirstWeek;
		}
		int premonth = month - 1;
		int prevDays = DateFormateHelper.getDaysOfMonth(isLeapyear, premonth);    // 上个月总天数
		prevDays = prevDays - perMonthDays + 1;    // 上个月要显示开始几号
		int nextDays = 1;    // 下个月的显示开始几号
		int tags = daysOfMonth + perMonthDays;   // 上个月显示的天数加当月天数

		// Rows are chosen by total cells used. A 31-day month with 6 leading days uses 37 cells,
		// so the grid has 42. A 28-day month with no leading days fits exactly in 28.
		if (tags > 35) daynum = new String[42];
		else if (tags > 28) daynum = new String[35];
		else  daynum = new String[28];
		String monthcode;
		// Each index falls into one of three segments: leading days, this month's days, and
		// trailing days counted up from 1.
		for ( int i = 0; i < daynum.length; i++)
		{
			int code = 12;
			if (i < perMonthDays)
			{ // 显示上个月的日期
				int showyear;
				if (premonth < 1)
				{
					code = 12;
					showyear = year - 1;
				}
				else
				{
					code = premonth;
					showyear = year;
				}
				monthcode = DateFormateHelper.changedate(code);
				int tempday=prevDays;
				daynum[i] = showyear + "-" + monthcode + "-" + DateFormateHelper.changedate(tempday);
				prevDays++;
			}
			else if (i < tags)    // 显示当月月份
			{
				code = month;
				monthcode = DateFormateHelper.changedate(code);
				// Offsetting by the leading count makes the first in-month cell day 1. For
				// example, with 4 leading days index 4 becomes day 01.
				daynum[i] = year + "-" + monthcode + "-" + DateFormateHelper.changedate(i
						- perMonthDays + 1);
			}
			else
			{ // 显示下个月月份
				// After December, the trailing days roll into January of the next year.
				code = month + 1;
				int showyear = year;
				if (code > 12)
				{
					showyear = year + 1;
					code = 1;
				}
				monthcode = DateFormateHelper.changedate(code);
				daynum[i] = showyear + "-" + monthcode + "-" + DateFormateHelper.changedate(nextDays);
				nextDays++;
			}
		}
	}

	/**
	 * Runs on the MyTask worker thread. It loads the whole grid's events, groups them per week row
	 * for bar drawing, and indexes them per day in a new map for cell markers and the day list.
	 * It finally sorts the selected day's list and writes time. All results go into fields that
	 * onPostExecute reads on the UI thread; the day map goes into loadedeventlist.
	 */
	private void getevent() {
		try {
			mEventDataHelper = new EventDataHelper(context,typeface,width,height,height/40);
			ArrayList<EventDao> eventDaos = new ArrayList<EventDao>();
			TreeMap<String,ArrayList<EventDao>> meventlist=new TreeMap<String,ArrayList<EventDao>>();
			// The window runs from the first cell's local midnight to the last cell's 23:59:59.999
			// in timeZone.
			GregorianCalendar smallgc=new GregorianCalendar(timeZone);
			smallgc.set(Calendar.YEAR,Integer.parseInt(starttime.substring(0,4)));
			smallgc.set(Calendar.MONTH, Integer.parseInt(starttime.substring(5,7))-1);
			smallgc.set(Calendar.DATE,Integer.parseInt(starttime.substring(8,10)));
			smallgc.set(Calendar.HOUR_OF_DAY,0);
			smallgc.set(Calendar.MINUTE,0);
			smallgc.set(Calendar.SECOND,0);
			smallgc.set(Calendar.MILLISECOND,0);
			GregorianCalendar bigxgc=new GregorianCalendar(timeZone);
			bigxgc.set(Calendar.YEAR,Integer.parseInt(endtime.substring(0,4)));
			bigxgc.set(Calendar.MONTH, Integer.parseInt(endtime.substring(5,7))-1);
			bigxgc.set(Calendar.DATE,Integer.parseInt(endtime.substring(8, 10)));
			bigxgc.set(Calendar.HOUR_OF_DAY,23);
			bigxgc.set(Calendar.MINUTE,59);
			bigxgc.set(Calendar.SECOND,59);
			bigxgc.set(Calendar.MILLISECOND,999);
            if (showwhouserid==null){
                showwhouserid="";
            }
            showwhouserid.split(" ");
			// Events come back already coloured for the current user, the circle members listed in
			// allemails and the showwhouserid filter.
			ArrayList<EventDao> alleventlist=EventDataColorHelper.geteventdataandsetcolorbyshowuserid(false,db, circleid,
					userid, smallgc, bigxgc, allemails,showwhouserid,userDaos,userDao,timeZone);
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
			// Sorting first means each week row and each day list receive events in comparator
			// order.
			Collections.sort(alleventlist, comparator);
			// Row 1 starts at stratposition and the last row ends at endosition, so
			// neighbouring-month cells get no bars unless shownextday widened the range.
			getweekdata(stratposition,6,1,alleventlist,mGroup1);
			getweekdata(7,13,2,alleventlist,mGroup2);
			getweekdata(14,20,3,alleventlist,mGroup3);
			getweekdata(21,27,4,alleventlist,mGroup4);
			if (daynum.length!=28) {
				if (daynum.length > 35) {
					getweekdata(28, 34, 5, alleventlist, mGroup5);
					getweekdata(35, endosition, 6, alleventlist, mGroup6);
				} else if (daynum.length <= 35) {
					getweekdata(28, endosition, 5, alleventlist, mGroup5);
				}
			}
			// The raw offset ignores daylight saving, so the shift below realigns all-day times by
			// the standard offset only.
			int rawOffset = timeZone.getRawOffset();
			for (int i = 0; i < alleventlist.size(); i++) {
				EventDao eventDao = alleventlist.get(i);
				// Birthdays are filed under a single day, taken from the anniversary's begin or
				// from the birthday date. Both keys come from the helper's UTC-based formatting,
				// so the date does not move with the user's zone.
				if (eventDao.isIsbirthday()) {
					if (eventDao.isIsanniverary()){
                        String key = DateFormateHelper.getutcstringtime(eventDao.getBegin());
                        ArrayList<EventDao> list_thisday;
                        if (!meventlist.containsKey(key)) {
                            list_thisday = new ArrayList<EventDao>();
                        } else {
                            list_thisday = meventlist.get(key);
                        }
                        eventDao.setIsbirthday(true);
                        eventDao.setIsanniverary(true);
                        list_thisday.add(eventDao);
                        meventlist.put(key, list_thisday);
                        Log.v("mtest","anni"+ key+"   "+eventDao.getTitle());
                    }else {
                        String key = DateFormateHelper.getutcstringtime(eventDao.getBirthdaydate());
                        ArrayList<EventDao> list_thisday;
                        if (!meventlist.containsKey(key)) {
                            list_thisday = new ArrayList<EventDao>();
                        } else {
                            list_thisday = meventlist.get(key);
                        }
                        eventDao.setIsbirthday(true);
                        list_thisday.add(eventDao);
                        meventlist.put(key, list_thisday);
                    }
				}else {
					// Other events are filed under every day from start to end.
					long beginlong = eventDao.getRepeatStartTime();
					long endlong = eventDao.getRepeatEndTime();
					int STEP1;
					// For all-day events the start is shifted back by the raw offset, so reading
					// it in timeZone gives the stored UTC date. The day count is the span divided
					// by a day in milliseconds, truncated. For example, a start at midnight and an
					// end one millisecond before the next midnight gives 0, so one day.
					if (eventDao.getRepeatIsAllDay() == 1) {
						beginlong = beginlong - rawOffset;
						STEP1 = (int) (((endlong - rawOffset) - beginlong) / 60 / 60 / 24 / 1000);
					} else {
						GregorianCalendar beginDate = new GregorianCalendar(timeZone);
						GregorianCalendar endDate = new GregorianCalendar(timeZone);
						beginDate.setTimeInMillis(beginlong);
						endDate.setTimeInMillis(endlong);
						// A timed event ending exactly at 00:00 is pulled back one millisecond;
						// 22:00 to 00:00 therefore counts one day, not two. Zero-length events
						// keep their end.
						if (beginlong != endlong) {
							// 结束时间正好是零点时，算作前一天
							if ((endDate.get(Calendar.MILLISECOND) == 0) && (endDate.get(Calendar.MINUTE) == 0) && (endDate.get(Calendar.HOUR_OF_DAY) == 0)) {
								endDate.setTimeInMillis(endlong-1);
							}
						}
						STEP1 = (int) DateFormateHelper.getDaySub(beginDate, endDate);
					}

					// STEP1+1 iterations: the start day plus each following day up to the last day
					// counted.
					for (int j = 0; j <STEP1+1 ; j++) {
						GregorianCalendar beginDate = new GregorianCalendar(timeZone);
						beginDate.setTimeInMillis(beginlong);
						beginDate.add(Calendar.DAY_OF_MONTH,j);
						String key = DateFormateHelper.getstringtime(beginDate);
						ArrayList<EventDao> list_thisday;
						if (!meventlist.containsKey(key)) {
							list_thisday = new ArrayList<EventDao>();
						} else {
							list_thisday = meventlist.get(key);
						}
						// An empty or missing title is replaced on the shared object itself, so
						// lists and screens fed from these events show that placeholder.
						if (eventDao.getTitle()==null|| eventDao.getTitle().equals("")){
							eventDao.setTitle("No Title");
						}
						eventDao.setIsevent(true);
						list_thisday.add(eventDao);
						meventlist.put(key, list_thisday);
					}



				}
			}
			// daynum[selwhich] is the key for the preselected cell; a day without events leaves
			// eventDaos null.
			eventDaos=meventlist.get(daynum[selwhich]);
			if (eventDaos != null ) {
				Collections.sort(eventDaos, comparator);
			}
			time=daynum[selwhich];
			loadedeventlist=meventlist;
		} catch (Exception e) {
			Log.v("mtest", "isVisibleToUser   anni"+e.toString());
		}

	}
	/**
	 * Overwrites the selected-date string only; the cell highlight and eventDaos are not touched.
	 */
	public void settodaytime(String date) {
		this.time = date;
	}
	/**
	 * Makes cell index which the selection and returns that day's events in comparator order, or
	 * null when the day has none. lastclick is updated too, so the next tap can find and clear
	 * this cell.
	 */
	public ArrayList<EventDao> getdaydate(int which) {
		selwhich=which;
		eventDaos=meventlist.get(daynum[selwhich]);
		if (eventDaos != null ) {
			Collections.sort(eventDaos, comparator);
		}
		time = daynum[selwhich];
		lastclick=which;
		selwhich=which;
		return eventDaos;
	}
	private int selwhich;

	/**
	 * Builds the bar view for one week row from cell startposition to cell end and adds it to the
	 * row's container. The helper receives the row's date strings, its event map, and a
	 * local-midnight to 23:59:59.999 window.
	 */
	private void drawweekview(FrameLayout weeklin, ArrayList<Integer> width21list, ArrayList<Integer> left21list, int startposition, int end, TreeMap<String, ArrayList<EventDao>> mAllData1, HashMap<String,ArrayList<Integer>> mGroup1,ArrayList<String> mTag) {
		GregorianCalendar firstgc = new GregorianCalendar(timeZone);
		firstgc.set(Calendar.YEAR,Integer.parseInt(daynum[startposition].substring(0,4)));
		firstgc.set(Calendar.MONTH, Integer.parseInt(daynum[startposition].substring(5,7))-1);
		firstgc.set(Calendar.DATE,Integer.parseInt(daynum[startposition].substring(8,10)));
		firstgc.set(Calendar.HOUR_OF_DAY,0);
		firstgc.set(Calendar.MINUTE,0);
		firstgc.set(Calendar.SECOND,0);
		firstgc.set(Calendar.MILLISECOND,0);
		GregorianCalendar lastgc = new GregorianCalendar(timeZone);
		lastgc.set(Calendar.YEAR,Integer.parseInt(daynum[end].substring(0,4)));
		lastgc.set(Calendar.MONTH, Integer.parseInt(daynum[end].substring(5,7))-1);
		lastgc.set(Calendar.DATE,Integer.parseInt(daynum[end].substring(8,10)));
		lastgc.set(Calendar.HOUR_OF_DAY,23);
		lastgc.set(Calendar.MINUTE,59);
		lastgc.set(Calendar.SECOND,59);
		lastgc.set(Calendar.MILLISECOND,999);
		View vi=mEventDataHelper.getDataView(width21list,left21list,daynum.length,mGroup1,mTag,mAllData1,firstgc,lastgc,timeZone);
		weeklin.addView(vi);
	}

	/**
	 * Collects copies of the events that overlap the row's window. It asks the helper for two
	 * month-data maps (flags 0 and 1), merges the second into the first per date, and stores the
	 * result in the mAllData field chosen by which (1–6).
	 */
	private void getweekdata(int startposition,int end,int which,ArrayList<EventDao> alleventlist,ArrayList<String> mGroup1) {
		ArrayList<EventDao> eventDaos1=new ArrayList<EventDao>();
		GregorianCalendar firstgc = new GregorianCalendar(timeZone);
		firstgc.set(Calendar.YEAR,Integer.parseInt(daynum[startposition].substring(0,4)));
		firstgc.set(Calendar.MONTH, Integer.parseInt(daynum[startposition].substring(5,7))-1);
		firstgc.set(Calendar.DATE,Integer.parseInt(daynum[startposition].substring(8,10)));
		firstgc.set(Calendar.HOUR_OF_DAY,0);
		firstgc.set(Calendar.MINUTE,0);
		firstgc.set(Calendar.SECOND,0);
		firstgc.set(Calendar.MILLISECOND,0);
		GregorianCalendar lastgc = new GregorianCalendar(timeZone);
		lastgc.set(Calendar.YEAR,Integer.parseInt(daynum[end].substring(0,4)));
		lastgc.set(Calendar.MONTH, Integer.parseInt(daynum[end].substring(5,7))-1);
		lastgc.set(Calendar.DATE,Integer.parseInt(daynum[end].substring(8,10)));
		lastgc.set(Calendar.HOUR_OF_DAY,23);
		lastgc.set(Calendar.MINUTE,59);
		lastgc.set(Calendar.SECOND,59);
		lastgc.set(Calendar.MILLISECOND,999);
		// Copies keep the row grouping from changing the sorted master list, and they carry the
		// adjusted all-day end time made by getCopyEvent.
		for (int i = 0; i < alleventlist.size(); i++) {
			EventDao templeventDao = getCopyEvent(alleventlist.get(i));
		    // All-day events are compared against the window moved forward by the raw offset,
		    // matching the UTC-based way their times are read in getevent.
		    if (templeventDao.getRepeatIsAllDay()==1){
                int ref = timeZone.getRawOffset();
                if ((templeventDao.getRepeatStartTime()<lastgc.getTimeInMillis()+ref)&&(templeventDao.getRepeatEndTime()>firstgc.getTimeInMillis()+ref)){
                    eventDaos1.add(templeventDao);
                }
            }else {
                // Timed events need a strict overlap: starting before the window ends and ending
                // after it begins. A zero-length event sitting exactly at the row's first midnight
                // is kept as a special case, since the strict test would drop it.
                if (templeventDao.getRepeatStartTime() < lastgc.getTimeInMillis()) {
                    if (templeventDao.getRepeatEndTime() > firstgc.getTimeInMillis()) {
                        eventDaos1.add(templeventDao);
                    }else if ((templeventDao.getRepeatEndTime() == firstgc.getTimeInMillis()) && templeventDao.getRepeatEndTime() == templeventDao.getRepeatStartTime()) {
						eventDaos1.add(templeventDao);
					}
                }
            }
		}
		// which picks the destination row field; the merged map replaces that row's previous
		// contents.
		switch (which) {
			case 1:
				mAllData1 = mEventDataHelper.getMonthData(0, eventDaos1, firstgc, lastgc,timeZone);
				TreeMap<String,ArrayList<EventDao>> mmAllData1 = mEventDataHelper.getMonthData(1, eventDaos1, firstgc, lastgc,timeZone);
				addNonAlldayData(mGroup1, mAllData1, mmAllData1);
				break;
			case 2:
				mAllData2 = mEventDataHelper.getMonthData(0, eventDaos1, firstgc, lastgc,timeZone);
				TreeMap<String,ArrayList<EventDao>> mmAllData2 = mEventDataHelper.getMonthData(1, eventDaos1, firstgc, lastgc,timeZone);
				addNonAlldayData(mGroup1, mAllData2, mmAllData2);
				break;
			case 3:
				mAllData3 = mEventDataHelper.getMonthData(0, eventDaos1, firstgc, lastgc,timeZone);
				TreeMap<String,ArrayList<EventDao>> mmAllData3 = mEventDataHelper.getMonthData(1, eventDaos1, firstgc, lastgc,timeZone);
				addNonAlldayData(mGroup1, mAllData3, mmAllData3);
				break;
			case 4:
				mAllData4 = mEventDataHelper.getMonthData(0, eventDaos1, firstgc, lastgc,timeZone);
				TreeMap<String,ArrayList<EventDao>> mmAllData4 = mEventDataHelper.getMonthData(1, eventDaos1, firstgc, lastgc,timeZone);
				addNonAlldayData(mGroup1, mAllData4, mmAllData4);
				break;
			case 5:
				mAllData5 = mEventDataHelper.getMonthData(0, eventDaos1, firstgc, lastgc,timeZone);
				TreeMap<String,ArrayList<EventDao>> mmAllData5 = mEventDataHelper.getMonthData(1, eventDaos1, firstgc, lastgc,timeZone);
				addNonAlldayData(mGroup1, mAllData5, mmAllData5);
				break;
			case 6:
				mAllData6 = mEventDataHelper.getMonthData(0, eventDaos1, firstgc, lastgc,timeZone);
				TreeMap<String,ArrayList<EventDao>> mmAllData6 = mEventDataHelper.getMonthData(1, eventDaos1, firstgc, lastgc,timeZone);
				addNonAlldayData(mGroup1, mAllData6, mmAllData6);
				break;
			default:
				break;
		}

	}
	/**
	 * Refreshes the adapter with the selected day's events. If the day has any, it opens
	 * CalendarShowEventList for that date and the shown users; otherwise it opens CircleEvent to
	 * create a timed event on the selected date.
	 */
	public void setlistview(){
		if (infoadapter != null) {
			infoadapter.setdata(eventDaos,userDao);
			infoadapter.notifyDataSetChanged();
		}
		
		if (eventDaos != null && eventDaos.size() > 0) {
			Intent intent = new Intent();
			intent.setClass(context, CalendarShowEventList.class);
			Bundle bundle = new Bundle();
			bundle.putString("date", daynum[selwhich]);
			bundle.putString("showwhouserid",showwhouserid);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			// A local calendar, separate from the gc field, so the page's displayed month is left
			// as it is. Without a selected date it keeps the current time.
			GregorianCalendar gc = new GregorianCalendar(timeZone);
			String ss = gettime();
			if (ss != null) {
				gc.set(Calendar.YEAR,Integer.parseInt(ss.substring(0,4)));
				gc.set(Calendar.MONTH, Integer.parseInt(ss.substring(5,7))-1);
				gc.set(Calendar.DATE,Integer.parseInt(ss.substring(8,10)));
			}
			Intent intent = new Intent();
			intent.setClass(context, CircleEvent.class);
			Bundle bundle = new Bundle();
			bundle.putInt("neworupdate", 0);
			bundle.putInt("allday", 0);
			bundle.putSerializable("calendar", gc);
			intent.putExtras(bundle);
			// Started for a result with request code 1, through the fragment.
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 获取上一次所选中的日期视图
	 */
	public MonthView getlastclickrl(){
		// Finds the cell by the id setdayrel gave it (its daynum index); returns null if no view
		// has that id.
		MonthView m = (MonthView) view.findViewById(lastclick);
		return m;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Positions index eventDaos, so the list must still show the selected day's events.
		// Birthdays open BirthdayActivity in edit mode (neworupdate 1) by id; other entries open
		// EventDetails with the event object.
		switch (l.getId()) {
		case R.id.cal_lv:
			if (eventDaos.get(position).isIsbirthday()){
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("birthdayID", eventDaos.get(position).getBirthdayID());
				bundle.putInt("neworupdate", 1);
				intent.putExtras(bundle);
				intent.setClass(context, BirthdayActivity.class);
				context.startActivity(intent);
			}else {				
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				EventDao eventDao = eventDaos.get(position);
				intent.setClass(context, EventDetails.class);
				bundle.putSerializable("eventdao", eventDaos.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets a ListView's height to fit every row, so a list placed inside another scrolling layout
	 * shows in full. Every row view is created and measured once per call.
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
			// Zero, zero means an unspecified measure spec, so each row reports its natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, three rows of 50px with a 2px divider give 3*50 + 2*2 = 154px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	public String gettime() {
		return time;
	}

	/**
	 * Replaces the circle members and the current user from outside. It rebuilds allemails and the
	 * first day of week, which apply from the next grid build or load.
	 */
	public void setdata(ArrayList<UserDao> userDaos, UserDao userDao) {
		this.userDaos=userDaos;
		this.userDao = userDao;
		duesoon = userDao.getUpComingMean()+1;
		firstdayofweek = userDao.getFirstDayofWeek();
		allemails="";
		for (int i = 0; i < userDaos.size(); i++) {
            // The IDs are joined with a trailing space; for example, members a and b give "a b ".
            allemails+=userDaos.get(i).getUserID()+" ";
        }
	}
	@Override
	public void refresh() {
		// At most one load runs at a time: calls made while isgetdata is true are ignored, not
		// queued. Any earlier task reference is cancelled before a new one starts.
		if (!isgetdata) {
			isgetdata = true;
			if (signintask != null) {
				signintask.cancel(true);
			}
			signintask = new MyTask();
			// The thread-pool executor lets pages load in parallel instead of waiting behind other
			// AsyncTasks on the serial executor.
			signintask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"");
		}
	}
	private MyTask signintask;
	/**
	 * Background load and UI redraw for one page: doInBackground runs getevent, and onPostExecute
	 * paints the results.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			getevent();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loadedeventlist != null) {
				meventlist=loadedeventlist;
				loadedeventlist=null;
				eventDaos=meventlist.get(daynum[selwhich]);
			}
			// A new adapter is built from the freshly loaded selected-day list each time.
			infoadapter = new EventInfoadapter(context, eventDaos,userDaos, false,userDao,timeZone);
			if (monthViews != null && !monthViews.isEmpty()) {
				// Old bars are removed first, so repeated refreshes do not stack views in the row
				// containers.
				lin1.removeAllViews();
				lin2.removeAllViews();
				lin3.removeAllViews();
				lin4.removeAllViews();
				lin5.removeAllViews();
				lin6.removeAllViews();
				// In text mode events are drawn as bars spanning the cells of each row; otherwise
				// each cell draws its own events.
				if (isshowtext){
					ArrayList<Integer> width21list=new ArrayList<Integer>();
					ArrayList<Integer> left21list=new ArrayList<Integer>();
					// width/7 is integer division, so columns are truncated. For example, width
					// 1000 gives 142px columns with left edges 0, 142, …, 852, leaving 6px spare.
					float ww=width/7;
					left21list.add(0);
					left21list.add((int) (1*(ww)));
					left21list.add((int) (2*(ww)));
					left21list.add((int) (3*(ww)));
					left21list.add((int) (4*(ww)));
					left21list.add((int) (5*(ww)));
					left21list.add((int) (6*(ww)));
					width21list.add(width21list.size(),(int) ww);
					width21list.add(width21list.size(),(int) ww);
					width21list.add(width21list.size(),(int) ww);
					width21list.add(width21list.size(),(int) ww);
					width21list.add(width21list.size(),(int) ww);
					width21list.add(width21list.size(),(int) ww);
					width21list.add(width21list.size(),(int) ww);
					// Each row is drawn from its own map and date group. The first and last rows
					// use the stratposition and endosition bounds used when grouping.
					drawweekview(lin1,width21list,left21list,stratposition,6,mAllData1,mG1,mGroup1);
					drawweekview(lin2,width21list,left21list,7,13,mAllData2,mG2,mGroup2);
					drawweekview(lin3,width21list,left21list,14,20,mAllData3,mG3,mGroup3);
					drawweekview(lin4,width21list,left21list,21,27,mAllData4,mG4,mGroup4);
					if (daynum.length!=28) {
						if (daynum.length > 35) {
							drawweekview(lin5, width21list, left21list, 28, 34, mAllData5, mG5, mGroup5);
							drawweekview(lin6, width21list, left21list, 35, endosition, mAllData6, mG6, mGroup6);
						} else {
							drawweekview(lin5, width21list, left21list, 28, endosition, mAllData5, mG5, mGroup5);
						}
					}
					// Text mode still marks birthdays and anniversaries per cell, then clears the
					// cell's own event drawing, because bars already show the events.
					for (int i = 0; i < monthViews.size(); i++) {
						ArrayList<EventDao> tempeventdaos = meventlist.get(daynum[i]);
						boolean hasanniv=false;
						boolean hasbirthday = false;
						// Both flags are cleared before checking, so markers from the previous
						// load do not linger.
						monthViews.get(i).hasbirthday(hasbirthday);
						monthViews.get(i).hasaniverday(hasanniv);
						if ((tempeventdaos != null) && !tempeventdaos.isEmpty()) {
							for (int j = 0; j < tempeventdaos.size(); j++) {
								if (tempeventdaos.get(j).isIsanniverary()){
									hasanniv=true;
									monthViews.get(i).hasaniverday(hasanniv);
									break;
								}
							}
							for (int j = 0; j < tempeventdaos.size(); j++) {
								if ((tempeventdaos.get(j).isIsbirthday())&&(!tempeventdaos.get(j).isIsanniverary())){
									hasbirthday=true;
									monthViews.get(i).hasbirthday(hasbirthday);
									break;
								}
							}
						}
						monthViews.get(i).hasevent(false, null);
					}
				}
				else {
					// Cell mode passes each cell its non-birthday events. Anniversaries are
					// flagged true as birthdays in getevent, so they land in neither the birthday
					// marker nor the list.
					for (int i = 0; i < monthViews.size(); i++) {
						ArrayList<EventDao> tempeventdaos = meventlist
								.get(daynum[i]);
						ArrayList<EventDao> tempeventdaos1 = new ArrayList<EventDao>();
						boolean hasanniv=false;
						boolean hasbirthday = false;
						monthViews.get(i).hasbirthday(hasbirthday);
						monthViews.get(i).hasaniverday(hasanniv);
						if (tempeventdaos != null && !tempeventdaos.isEmpty()) {
							for (int j = 0; j < tempeventdaos.size(); j++) {
								if (tempeventdaos.get(j).isIsanniverary()){
									hasanniv=true;
									monthViews.get(i).hasaniverday(hasanniv);
									break;
								}
							}
							// A plain birthday sets the marker, and anything not flagged as a
							// birthday goes to the cell's list.
							for (int j = 0; j < tempeventdaos.size(); j++) {
								if ((tempeventdaos.get(j).isIsbirthday())&&(!tempeventdaos.get(j).isIsanniverary())){
									hasbirthday=true;
									monthViews.get(i).hasbirthday(hasbirthday);
								}else if ((tempeventdaos.get(j).isIsbirthday()==false)){
									tempeventdaos1.add(tempeventdaos.get(j));
								}

							}
							monthViews.get(i).hasevent(true, tempeventdaos1);
						} else {
							monthViews.get(i).hasevent(false, null);
						}
					}
				}
			}

			// Cleared only here, so a load that never reaches onPostExecute keeps further refresh
			// calls from starting.
			isgetdata = false;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> l, View v, int arg2,
			long arg3) {

		// A birthday long-press passes a BirthdayDao carrying just the circle and birthday IDs
		// with mode 5; an event passes the event itself with mode 1.
		switch (l.getId()) {
			case R.id.cal_lv:
				if ((eventDaos.get(arg2).isIsbirthday())){
					BirthdayDao birthdayDao = new BirthdayDao();
					birthdayDao.setCircleID(circleid);
					birthdayDao.setBirthdayID(eventDaos.get(arg2).getBirthdayID());
					longClick.showlongclick(null, null,null, null, birthdayDao, 5);
				}else {
					longClick.showlongclick(eventDaos.get(arg2), null,null, null, null,	1);
				}
				break;
			default:
				break;
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;


	}

	/**
	 * Field-by-field copy of the event fields the row grouping needs. For all-day entries whose
	 * getIslocal() is not 1, the copy's end is one millisecond later than the source's. For
	 * example, an end at x.999 becomes the next whole second.
	 */
	private EventDao getCopyEvent(EventDao alleventsDao) {
		EventDao templeventDao = new EventDao();
		templeventDao.setContent(alleventsDao.getContent());
		templeventDao.setTitle(alleventsDao.getTitle());
		templeventDao.setWhere(alleventsDao.getWhere());
		templeventDao.setCalendar_color(alleventsDao.getCalendar_color());
		templeventDao.setEvent_color(alleventsDao.getEvent_color());
		templeventDao.setLocal_id(alleventsDao.getLocal_id());
		templeventDao.setIslocal(alleventsDao.getIslocal());
		templeventDao.setIsevent(alleventsDao.isIsevent());
		templeventDao.setCalendar_name(alleventsDao.getCalendar_name());
		templeventDao.setDtstart(alleventsDao.getDtstart());
		templeventDao.setDtend(alleventsDao.getDtend());
		templeventDao.setTimezone(alleventsDao.getTimezone());
		templeventDao.setCalendar_id(alleventsDao.getCalendar_id());
		templeventDao.setRepeat(alleventsDao.getRepeat());
		templeventDao.setRepeatIsAllDay(alleventsDao.getRepeatIsAllDay());
		templeventDao.setRepeatStartTime(alleventsDao.getRepeatStartTime());
		templeventDao.setRepeatEndTime(alleventsDao.getRepeatEndTime());
		templeventDao.setOriginalEventID(alleventsDao.getOriginalEventID());
		templeventDao.setEvent_sync_id(alleventsDao.getEvent_sync_id());
		templeventDao.setEventstatus(alleventsDao.getEventstatus());
		templeventDao.setWhichcolor(alleventsDao.getWhichcolor());
		templeventDao.setColorint(alleventsDao.getColorint());
		if (alleventsDao.getIslocal() != 1 && templeventDao.getRepeatIsAllDay()==1) {
			templeventDao.setRepeatEndTime(alleventsDao.getRepeatEndTime() + 1);
		}
		return templeventDao;
	}


	/**
	 * For each date in the row, appends the second map's events to the first map's list, or adopts
	 * the second map's list (possibly null) when the first has no entry. The first map's lists are
	 * changed in place.
	 */
	private void addNonAlldayData(ArrayList<String> mGroup12, TreeMap<String, ArrayList<EventDao>> mAllData1, TreeMap<String, ArrayList<EventDao>> mmAllData1) {
		if (mGroup12.size()>0){
			for(String s : mGroup12) {
				ArrayList<EventDao> allEventList = null;
				if (!mAllData1.containsKey(s)) {
					allEventList = mmAllData1.get(s);
				} else {
					allEventList = mAllData1.get(s);
					ArrayList<EventDao> eventDaos1 = mmAllData1.get(s);
					if (eventDaos1 != null && !eventDaos1.isEmpty()){
						for(EventDao eventDao : eventDaos1) {
                            allEventList.add(eventDao);
                        }
					}
				}
				mAllData1.put(s, allEventList);
			}
		}
	}

		/**
		 * Colours the grid's horizontal and vertical divider lines by dark/light mode and theme
		 * index 0–3.
		 */
		private void setlinecolor(View view){

			TextView tv1 = (TextView) view.findViewById(R.id.heng1_line);
			TextView tv2 = (TextView) view.findViewById(R.id.heng2_line);
			TextView tv3 = (TextView) view.findViewById(R.id.heng3_line);
			TextView tv4 = (TextView) view.findViewById(R.id.heng4_line);
			TextView tv5 = (TextView) view.findViewById(R.id.heng5_line);
			TextView tv6 = (TextView) view.findViewById(R.id.heng6_line);


			TextView shu1 = (TextView) view.findViewById(R.id.shu1_line);
			TextView shu2 = (TextView) view.findViewById(R.id.shu2_line);
			TextView shu3 = (TextView) view.findViewById(R.id.shu3_line);
			TextView shu4 = (TextView) view.findViewById(R.id.shu4_line);
			TextView shu5 = (TextView) view.findViewById(R.id.shu5_line);
			TextView shu6 = (TextView) view.findViewById(R.id.shu6_line);
			TextView shu7 = (TextView) view.findViewById(R.id.shu7_line);
			// A theme index outside 0–3 leaves 0, a fully transparent colour.
			int linecolor = 0;
			if (MyApplication.backtheme) {
				switch (MyApplication.whichtheme) {
					case 0:
						linecolor = context.getResources().getColor(
								R.color.calendar_backblueblack);
						break;
					case 1:
						linecolor = context.getResources().getColor(
								R.color.calendar_backorangeblack);
						break;
					case 2:
						linecolor = context.getResources().getColor(
								R.color.calendar_backgreenblack);
						break;
					case 3:
						linecolor = context.getResources().getColor(
								R.color.calendar_backpurpleblack);
						break;

					default:
						break;
				}
			}else {
				switch (MyApplication.whichtheme) {
					case 0:
						linecolor = context.getResources().getColor(
								R.color.calendar_backblue);
						break;
					case 1:
						linecolor = context.getResources().getColor(
								R.color.calendar_backorange);
						break;
					case 2:
						linecolor = context.getResources().getColor(
								R.color.calendar_backgreen);
						break;
					case 3:
						linecolor = context.getResources().getColor(
								R.color.calendar_backpurple);

						break;

					default:
						break;
				}

			}
			tv1.setBackgroundColor(linecolor);
			tv2.setBackgroundColor(linecolor);
			tv3.setBackgroundColor(linecolor);
			tv4.setBackgroundColor(linecolor);
			tv5.setBackgroundColor(linecolor);
			tv6.setBackgroundColor(linecolor);

			shu1.setBackgroundColor(linecolor);
			shu2.setBackgroundColor(linecolor);
			shu3.setBackgroundColor(linecolor);
			shu4.setBackgroundColor(linecolor);
			shu5.setBackgroundColor(linecolor);
			shu6.setBackgroundColor(linecolor);
			shu7.setBackgroundColor(linecolor);
	}	@Override
		public void onCreate(Bundle savedInstanceState) {
			// Runs before onCreateView. It prepares the page's month and members from the
			// arguments, the context, settings helper, time zone, date formatter zone and database
			// that initviews and the loads depend on.
			super.onCreate(savedInstanceState);
			position = getArguments().getInt("position");
			showwhouserid = getArguments().getString("showuserid");
			context = getActivity();
			spHelper = SPHelper.getInstance(context);
			timeZone=spHelper.getTimeZone();
			sdf.setTimeZone(timeZone);
			db = new CircleDBHelper(context);

			shownextday=spHelper.isShownextday();
			if (MyApplication.DisplayTextSize==2) {
				textsize11=13;
				textsize12=14;
			}else {
				textsize11=11;
				textsize12=12;
			}

		}


	/**
	 * Root of the inflated layout. initviews and the cell lookups read it, so it must be set
	 * before initviews runs.
	 */
	private View view;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without a parent, so the root's own layout parameters are not applied by this
		// call.
		view = LayoutInflater.from(context).inflate(R.layout.setcalview, null);
		initviews(view);
		return view;
	}
	/**
	 * Loads the signed-in user from the preferences' userID and the database, along with the
	 * circle members and their colours and the screen size. It builds the grid for this page's
	 * month, the cell midnight list, the bar range and the row date groups, and creates the
	 * LongClick helper. Everything initdata and getevent read later comes from here.
	 */
	private void initdata1() {
		// Reads the app's default shared-preferences file, named after the package.
		String packageName = context.getPackageName();
		SharedPreferences sharedPreferences = context.getSharedPreferences(packageName +"_preferences",
				Context.MODE_PRIVATE);
		userid = sharedPreferences.getString("userID", "");
		userDao=db.getuserbyuserID(userid);
		showothercolors=userDao.getOtherusercolors();
		circleid=userDao.getCircleID();
		userDaos=db.getuserbycircleidandsetcolor(circleid,showothercolors,userid);
		allemails="";
		for (int i = 0; i < userDaos.size(); i++) {
			allemails+=userDaos.get(i).getUserID()+" ";
		}
		duesoon = userDao.getUpComingMean()+1;
		WindowManager wm = context.getWindow().getWindowManager();
		// Screen dimensions in pixels; height also sizes cells and the event data helper.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		dipweeknum = DateFormateHelper.dip2px(context, 20);
		if (userDao.isIsmonthtext()){
			isshowtext=true;
		}else {
			isshowtext=false;
		}
		firstdayofweek = userDao.getFirstDayofWeek();


		if (MyApplication.nowgc==null){
			nowgc =new GregorianCalendar(timeZone);
		}else{
			nowgc = (GregorianCalendar) MyApplication.nowgc.clone();
		}
		gc = (GregorianCalendar) nowgc.clone();
		// Same month arithmetic as changefirstday: position 6000 is nowgc's month.
		gc.add(Calendar.MONTH,position-6000);
		getCalendar(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, 1);
		if (gc.get(Calendar.MONTH)==nowgc.get(Calendar.MONTH)&&gc.get(Calendar.YEAR)==nowgc.get(Calendar.YEAR)){
			currentmontth=true;
		}else {
			currentmontth=false;
		}
		// selwhich has not been set by any cell at this point, so lastclick takes its current
		// value until setdayrel sets both.
		lastclick=selwhich;
		starttime = daynum[0];
		endtime = daynum[daynum.length - 1];
		// The helper receives this fragment as its listener, so it can reach refresh.
		longClick = new LongClick(context,circleid,db,userDao);
		longClick.addlongclick(this);
		dip1=DateFormateHelper.dip2px(context,1);
		GregorianCalendar tempgc=new GregorianCalendar(timeZone);
		tempgc.set(Calendar.YEAR,Integer.parseInt(daynum[0].substring(0,4)));
		tempgc.set(Calendar.MONTH, Integer.parseInt(daynum[0].substring(5,7))-1);
		tempgc.set(Calendar.DATE,Integer.parseInt(daynum[0].substring(8,10)));
		tempgc.set(Calendar.HOUR,0);
		tempgc.set(Calendar.HOUR_OF_DAY,0);
		tempgc.set(Calendar.MINUTE,0);
		tempgc.set(Calendar.SECOND,0);
		tempgc.set(Calendar.MILLISECOND,0);
		mDayNumberList.clear();
		endosition=daynum.length-1;
		// Same scan as in changefirstday, except stratposition is not reset before it and keeps
		// its field value when row 1 has no month change.
		for (int i = 0; i <daynum.length ; i++) {
			if (i!=0&&i<7){
				if (!daynum[i].substring(5,7).equals(daynum[i-1].substring(5,7))){
					stratposition=i;
				}
			}
			if (i>7&&i!=daynum.length-1){
				if (!daynum[i].substring(5,7).equals(daynum[i+1].substring(5,7))){
					endosition=i;
				}
			}
			new GregorianCalendar(timeZone);
			GregorianCalendar n=(GregorianCalendar) tempgc.clone();
			mDayNumberList.add(n);
			tempgc.add(Calendar.DAY_OF_MONTH, 1);
		}
		if (shownextday){
			stratposition=0;
			endosition=daynum.length-1;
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
		if (daynum.length==35) {
			mGroup5.add(sdf.format(mDayNumberList.get(28).getTime()));
			mGroup5.add(sdf.format(mDayNumberList.get(29).getTime()));
			mGroup5.add(sdf.format(mDayNumberList.get(30).getTime()));
			mGroup5.add(sdf.format(mDayNumberList.get(31).getTime()));
			mGroup5.add(sdf.format(mDayNumberList.get(32).getTime()));
			mGroup5.add(sdf.format(mDayNumberList.get(33).getTime()));
			mGroup5.add(sdf.format(mDayNumberList.get(34).getTime()));
		}else if (daynum.length==42){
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

	@Override
		public void onResume() {
			// Nothing reloads on resume; loads are driven by visibility and refresh calls.
			super.onResume();

		}
		/**
		 * The pager uses this to load only the page the user sees. A refresh starts when the page
		 * becomes visible after its views exist; otherwise initviews starts it later.
		 */
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			// 判断用户是否可见
			if (isVisibleToUser) {
				isIsvisible = true;
				if (candraw) {
					refresh();
				}
			} else {
				isIsvisible = false;

			}
		}

	/**
	 * Releases the database helper and cancels any running load when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.disponse();
		}
		if (signintask != null) {
			signintask.cancel(true);
		}
	}
	/**
	 * Shared ordering for day lists and week grouping. Anniversaries come first, sorted by title,
	 * then birthdays by name, then all-day events before timed ones. Ties are broken by start time
	 * ascending, then title, then getIslocal ascending.
	 */
	static Comparator<EventDao> comparator = new Comparator<EventDao>() {
		/**
		 * 按字符串的自然顺序比较
		 */
		public int compare(String s1, String s2) {
			// Plain natural string order, used for titles and birthday names.
			if (s1.equals(s2)) {
				return 0;
			}
			return s1.compareTo(s2);
		}

		@Override
		public int compare(EventDao o1, EventDao o2) {
			// Boolean flags are turned into 0/1 so they can be compared numerically.
			int isaniver1 = o1.isIsanniverary()?1:0;//纪念日
			int isaniver2 = o2.isIsanniverary()?1:0;//纪念日
			int isbir1=o1.isIsbirthday()?1:0;//生日
			int isbir2=o2.isIsbirthday()?1:0;//生日
			// The first tier splits anniversaries from everything else; only when both entries are
			// non-anniversaries are the birthday and event rules applied.
			if (isaniver1 == isaniver2) {
				if (isaniver1==0) {
					if (isbir1 == isbir2) {
						if (isbir1 == 0) {
							int isallday1 = o1.getRepeatIsAllDay();
							int isallday2 = o2.getRepeatIsAllDay();
							if (isallday1 == isallday2) {
								long begin1 = o1.getRepeatStartTime();
								long begin2 = o2.getRepeatStartTime();
								if (begin1 == begin2) {
									String title1 = o1.getTitle();
									String title2 = o2.getTitle();
									if (title1.equals(title2)) {
										// For identical start and title, the lower getIslocal()
										// value sorts first.
										if (o1.getIslocal() > o2.getIslocal()) {
											return 1;
										} else if (o1.getIslocal() < o2.getIslocal()) {
											return -1;
										} else if (o1.getIslocal() == o2.getIslocal()) {
											return 0;
										} else {
											return 0;
										}
									} else {
										return compare(title1, title2);
									}
								} else {
									if (begin1 > begin2) {
										return 1;
									} else if (begin1 < begin2) {
										return -1;
									} else if (begin1 == begin2) {
										return 0;
									} else {
										return 0;
									}
								}

							} else {
								// A larger getRepeatIsAllDay() value sorts first, so all-day
								// events precede timed ones.
								if (isallday1 > isallday2) {
									return -1;
								} else if (isallday1 < isallday2) {
									return 1;
								} else if (isallday1 == isallday2) {
									return 0;
								} else {
									return 0;
								}
							}
						} else {
							return compare(o1.getBirthdayname(),o2.getBirthdayname());
						}
					} else {
						// A birthday sorts before a non-birthday.
						if (isbir1 > isbir2) {
							return -1;
						} else if (isbir1 < isbir2) {
							return 1;
						} else if (isbir1 == isbir2) {
							return 0;
						} else {
							return 0;
						}
					}
				}else{
					return compare(o1.getTitle(),o2.getTitle());
				}

			} else {
				// An anniversary sorts before a non-anniversary.
				if (isaniver1 > isaniver2) {
					return -1;
				} else if (isaniver1 < isaniver2) {
					return 1;
				} else if (isaniver1 == isaniver2) {
					return 0;
				} else {
					return 0;
				}
			}
		}
	};



}
