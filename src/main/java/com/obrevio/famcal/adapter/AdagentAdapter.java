/*
 * Builds the rows of a list grouped by date: each row is one date key from group, showing its day
 * number, weekday and, when the month changes, a month header, followed by one sub-view per event
 * stored under that key in data. getView sorts each day's events with the static comparator and
 * fills each sub-view through seteventtext, which uses the shared theme colours, text sizes, time
 * formatter and member list. Clicks open an event, birthday or anniversary screen, or a reminder
 * dialog, and long clicks hand a DAO to the LongClick callback. The constructor and setdata both
 * re-read the theme and text-size settings from MyApplication. The adapter never calls
 * notifyDataSetChanged itself.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.AnniverActivity;
import com.obrevio.famcal.activity.BirthdayActivity;
import com.obrevio.famcal.activity.EventDetails;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.RemindGoldDialog;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.Utils;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.setview.LongClick;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

public class AdagentAdapter extends BaseAdapter {

	/**
	 * Ordered date keys, one per row. Each key is parsed by position: characters 0–3 are the year,
	 * 5–6 the month and 8–9 the day.
	 */
	private ArrayList<String> group;
	/**
	 * Events for each date key. A key with no entry gives a row that shows only its date.
	 */
	private TreeMap<String, ArrayList<EventDao>> data;
	private Activity context;
	private ArrayList<UserDao> userDaos;
	private UserDao shareuserDao;
	private LongClick longclick;
	private String circleID;
	/**
	 * Formats an event's start time when end times are hidden. Its time zone is reset in the
	 * constructor and in setdata so the displayed hours follow the chosen zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	private CircleDBHelper db;
	/**
	 * The moment the adapter was built, used to pick out today's row. setdata does not refresh it.
	 */
	private GregorianCalendar nowgc;
	private String[] weekstring;
	private int redcolor, bluecolor, graycolor, orangecolor, greencolor,
			purplecolor;
	private int graytextcolor, textcolor, moretextcolor, backcolor, linecolor;
	private int textsize22, textsize15, textsize13, textsize11;
	private String alldaystring;
	private UserDao userDao;
	private Typeface typeface;
	private TimeZone timeZone;
	/**
	 * Space-separated user IDs with a trailing space, for example "a b " for two users. It is
	 * matched as a whole string against an event's filtered member list to decide whether to show
	 * a single all-members icon.
	 */
	private String allemails = "";
	private int dip24;

	public AdagentAdapter(Activity context,
			TreeMap<String, ArrayList<EventDao>> data, ArrayList<String> group,
			ArrayList<UserDao> userDaos, CircleDBHelper db, String circleID,
			Typeface typeface, LongClick longclick, UserDao userDao,
			TimeZone timeZone) {
		super();
		this.timeZone = timeZone;
		this.context = context;
		this.data = data;
		this.group = group;
		this.userDaos = userDaos;
		this.db = db;
		this.circleID = circleID;
		this.typeface = typeface;
		this.longclick = longclick;
		this.userDao = userDao;
		// Member icons are 22dp square. On a density of 2.0 that gives 22*2+0.5 = 44.5, truncated
		// to 44 px.
		dip24 = dip2px(context, 22);
		nowgc = new GregorianCalendar(timeZone);
		for (int i = 0; i < userDaos.size(); i++) {
			allemails = allemails + userDaos.get(i).getUserID() + " ";
		}
		redcolor = context.getResources().getColor(R.color.weekenddaycolor);

		bluecolor = context.getResources().getColor(
				R.color.blue_theme);
		orangecolor = context.getResources().getColor(
				R.color.orange_theme);
		greencolor = context.getResources().getColor(
				R.color.green_theme);
		purplecolor = context.getResources().getColor(
				R.color.purple_theme);

		graycolor = context.getResources().getColor(R.color.circle_gray);
		alldaystring = context.getResources().getString(R.string.allday);
		weekstring = context.getResources().getStringArray(R.array.weekstring);
		sdf.setTimeZone(timeZone);
		// Dark theme and light theme each get their own text, line, grey and background colours.
		// setdata repeats this block so a theme change takes effect on the next refresh.
		if (MyApplication.backtheme) {
			textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
			moretextcolor =context.getResources().getColor(R.color.blackthemetextcolor);
			linecolor = context.getResources().getColor(R.color.blackline_color);	
			graytextcolor = context.getResources().getColor(R.color.blackgraytext);
			backcolor = context.getResources().getColor(R.color.blacktheme);
		}else{
			textcolor = context.getResources().getColor(R.color.circle_black);
			moretextcolor =context.getResources().getColor(R.color.circle_black);
			linecolor = context.getResources().getColor(R.color.line_color);	
			graytextcolor = context.getResources().getColor(R.color.circle_gray);
			backcolor = context.getResources().getColor(R.color.white);
		}
		
		// Display size setting 2 enlarges every row text size by 2. TextView.setTextSize(float)
		// reads these values as sp.
		if (MyApplication.DisplayTextSize==2) {
			textsize11 = 11+2;
			textsize13=13+2;
			textsize15=15+2;
		}else{
			textsize11 = 11;
			textsize13 = 13;
			textsize15 = 15;
		}
		

	}

	/**
	 * One row per date key; a row's events are nested views, not separate list items.
	 */
	@Override
	public int getCount() {
		return group.size();
	}

	/**
	 * Rows are not exposed as items, so callers must not rely on getItem or getItemId.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Replaces the data and group references rather than copying them, and re-reads the time zone,
	 * theme and text size. The caller must call notifyDataSetChanged afterwards for the list to
	 * redraw.
	 */
	public void setdata(final TreeMap<String, ArrayList<EventDao>> data,
			final ArrayList<String> group, TimeZone timeZone) {
		this.data = data;
		this.group = group;
		this.timeZone = timeZone;
		sdf.setTimeZone(timeZone);
		if (MyApplication.backtheme) {
			textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
			moretextcolor =context.getResources().getColor(R.color.blackthemetextcolor);
			linecolor = context.getResources().getColor(R.color.blackline_color);	
			graytextcolor = context.getResources().getColor(R.color.blackgraytext);
			backcolor = context.getResources().getColor(R.color.blacktheme);
		}else{
			textcolor = context.getResources().getColor(R.color.circle_black);
			moretextcolor =context.getResources().getColor(R.color.circle_black);
			linecolor = context.getResources().getColor(R.color.line_color);	
			graytextcolor = context.getResources().getColor(R.color.circle_gray);
			backcolor = context.getResources().getColor(R.color.white);
		}
		
		if (MyApplication.DisplayTextSize==2) {
			textsize11 = 11+2;
			textsize13=13+2;
			textsize15=15+2;
		}else{
			textsize11 = 11;
			textsize13 = 13;
			textsize15 = 15;
		}

	}

	/**
	 * Replaces the circle members used for member filtering and icons, and the current user whose
	 * settings control how end times are shown.
	 */
	public void setuserdaos(ArrayList<UserDao> userDaos, UserDao userDao) {
		this.userDaos = userDaos;
		this.userDao = userDao;
		allemails = "";
		for (int i = 0; i < userDaos.size(); i++) {
			allemails = allemails + userDaos.get(i).getUserID() + " ";
		}
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel: 5dp at density 1.5 gives 7.5+0.5 = 8.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Rows are recycled, so every colour, visibility and padding is set again on each bind.
	 * Otherwise a row would keep settings left over from a different date.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adagenteitem, null);
			vh = new ViewHolder();
			vh.add_lin = (LinearLayout) convertView.findViewById(R.id.add_view);

			vh.day_tv = (TextView) convertView.findViewById(R.id.day_tv);
			vh.week_tv = (TextView) convertView.findViewById(R.id.week_tv);
			vh.month_tv = (TextView) convertView.findViewById(R.id.month_tv);
			vh.all_lin = (LinearLayout)convertView.findViewById(R.id.all_lin);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Background and typefaces are applied on every bind because setdata may have changed the
		// theme since this view was inflated.
		vh.all_lin.setBackgroundColor(backcolor);
		vh.month_tv.setTypeface(typeface);
		vh.day_tv.setTypeface(typeface);
		
		vh.week_tv.setTextSize(textsize11);
		vh.month_tv.setTextSize(textsize15);
		String day = this.group.get(position);

		// The calendar starts at the current time in timeZone. Only the date fields are replaced,
		// which is all the comparisons below look at.
		GregorianCalendar gc = new GregorianCalendar(timeZone);

		gc.set(GregorianCalendar.YEAR, Integer.parseInt(day.substring(0, 4)));
		gc.set(GregorianCalendar.MONTH, Integer.parseInt(day.substring(5, 7)) - 1);
		gc.set(GregorianCalendar.DAY_OF_MONTH,
				Integer.parseInt(day.substring(8, 10)));
		// The first row always shows its month header, with a smaller top padding (20dp rather
		// than 28dp) because nothing sits above it.
		if (position == 0) {
			vh.month_tv.setVisibility(View.VISIBLE);
			vh.month_tv.setPadding(dip2px(context, 56), dip2px(context, 20), 0,
					dip2px(context, 8));
		} else {
			vh.month_tv.setPadding(dip2px(context, 56), dip2px(context, 28), 0,
					dip2px(context, 8));
			// The previous row's key is parsed the same way so the two months can be compared.
			String daybef = this.group.get(position - 1);
			GregorianCalendar gcbef = new GregorianCalendar(timeZone);
			gcbef.set(GregorianCalendar.YEAR,
					Integer.parseInt(daybef.substring(0, 4)));
			gcbef.set(GregorianCalendar.MONTH,
					Integer.parseInt(daybef.substring(5, 7)) - 1);
			gcbef.set(GregorianCalendar.DAY_OF_MONTH,
					Integer.parseInt(daybef.substring(8, 10)));

			// month header only shows on the first day of each month
			if (gc.get(GregorianCalendar.YEAR) == gcbef.get(GregorianCalendar.YEAR)
					&& gc.get(GregorianCalendar.MONTH) == gcbef
							.get(GregorianCalendar.MONTH)) {
				vh.month_tv.setVisibility(View.GONE);
			} else {
				vh.month_tv.setVisibility(View.VISIBLE);
			}
		}
		vh.day_tv.setText(gc.get(GregorianCalendar.DAY_OF_MONTH) + "");
		// Today is detected by matching the day, month and year with nowgc in the same zone.
		if (gc.get(GregorianCalendar.DAY_OF_MONTH) == nowgc
				.get(GregorianCalendar.DAY_OF_MONTH)
				&& gc.get(GregorianCalendar.MONTH) == nowgc
						.get(GregorianCalendar.MONTH)
				&& gc.get(GregorianCalendar.YEAR) == nowgc
						.get(GregorianCalendar.YEAR)) {
			// Theme index 0–3 selects the accent colour for today. Any other value sets no colour
			// here, so the text keeps whatever colour it had before.
			switch (MyApplication.whichtheme) {
			case 0:
				vh.week_tv.setTextColor(bluecolor);
				vh.day_tv.setTextColor(bluecolor);
				break;
			case 1:
				vh.week_tv.setTextColor(orangecolor);
				vh.day_tv.setTextColor(orangecolor);
				break;
			case 2:
				vh.week_tv.setTextColor(greencolor);
				vh.day_tv.setTextColor(greencolor);
				break;
			case 3:
				vh.week_tv.setTextColor(purplecolor);
				vh.day_tv.setTextColor(purplecolor);
				break;
			default:
				break;
			}

		} else {
			// Calendar DAY_OF_WEEK values 7 and 1 are Saturday and Sunday, so weekend dates are
			// drawn in red.
			if (gc.get(GregorianCalendar.DAY_OF_WEEK) == 7||gc.get(GregorianCalendar.DAY_OF_WEEK) == 1) {
				vh.week_tv.setTextColor(redcolor);
				vh.day_tv.setTextColor(redcolor);
			} else {
				vh.week_tv.setTextColor(graytextcolor);
				vh.day_tv.setTextColor(graytextcolor);
			}
		}

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so weekstring needs seven entries starting at
		// Sunday.
		vh.week_tv.setText(weekstring[gc.get(GregorianCalendar.DAY_OF_WEEK) - 1]);
		vh.month_tv.setText(DateFormateHelper.getyearmonth(context, gc));
		vh.month_tv.setTextColor(graytextcolor);
		
		// The list is sorted in place, which reorders the same list object held in data.
		ArrayList<EventDao> eventlist = data.get(this.group.get(position));
		// Clears event views from the row's last bind; without this a recycled row would pile up
		// events from several days.
		vh.add_lin.removeAllViews();
		if (eventlist != null) {
			Collections.sort(eventlist, comparator);
			for (int i = 0; i < eventlist.size(); i++) {
				final EventDao eventDao = eventlist.get(i);

				View view_show = LayoutInflater.from(context).inflate(R.layout.adagenteventinfo, null);
				seteventtext(view_show, eventDao);
				// Long press maps the entry to a DAO and a type code for LongClick. An anniversary
				// builds an AnnivDao with type 6, a birthday builds a BirthdayDao with type 5, and
				// any other event passes itself with type 1.
				view_show.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (eventDao.isIsbirthday()) {
							if (eventDao.isIsanniverary()) {
								AnnivDao annivDao = new AnnivDao();
								annivDao.setCircleID(circleID);
								annivDao.setDataID(eventDao.getEventID());
								annivDao.setNotify(eventDao.getNotifyMembers());
								annivDao.setTitle(eventDao.getTitle());
								longclick.showanniverlongclick(annivDao, 6);
							} else {
								BirthdayDao birthdayDao = new BirthdayDao();
								birthdayDao.setCircleID(circleID);
								birthdayDao.setBirthdayID(eventDao
										.getBirthdayID());
								birthdayDao.setBirthdayNotify(eventDao
										.getBirthdaynofify());
								birthdayDao.setBirthdayName(eventDao
										.getBirthdayname());
								longclick.showlongclick(null, null, null, null,
										birthdayDao, 5);
							}
						} else {
							EventDao eventDao2 = eventDao;
							longclick.showlongclick(eventDao2, null, null, null,
									null, 1);
						}

						// Returning true consumes the press so the click listener does not also
						// fire.
						return true;
					}
				});
				// Birthdays and anniversaries open their editor only when MyApplication.isIAB is
				// set; otherwise a RemindGoldDialog opens with code 3 or 4. Ordinary events open
				// EventDetails with request code 1, so the result goes to the host activity's
				// onActivityResult.
				view_show.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (eventDao.isIsbirthday()) {
							if (eventDao.isIsanniverary()) {
								Intent annintent = new Intent();
								if (MyApplication.isIAB) {
									Bundle b = new Bundle();
									b.putString("anniverID",
											eventDao.getBirthdayID());
									b.putInt("neworupdate", 1);
									annintent.putExtras(b);
									annintent.setClass(context,
											AnniverActivity.class);
									context.startActivity(annintent);
								} else {
									new RemindGoldDialog(context, 4).show();
								}

							} else {
								Intent birthintent = new Intent();
								if (MyApplication.isIAB) {
									Bundle b = new Bundle();
									b.putString("birthdayID",
											eventDao.getBirthdayID());
									b.putInt("neworupdate", 1);
									birthintent.putExtras(b);
									birthintent.setClass(context,BirthdayActivity.class);
									context.startActivity(birthintent);
								} else {
									new RemindGoldDialog(context, 3).show();
								}

							}
						} else {
							Intent intent = new Intent();
							intent.setClass(context, EventDetails.class);
							
							Bundle bundle = new Bundle();
							bundle.putSerializable("eventdao", eventDao);
							intent.putExtras(bundle);
							
							context.startActivityForResult(intent, 1);
						}

					}
				});
				vh.add_lin.addView(view_show);
			}
		}

		return convertView;

	}

	/**
	 * Fills one event sub-view. Birthdays and anniversaries show an icon and a date; other events
	 * show a time, plus either a colour dot (local events) or member icons.
	 */
	private void seteventtext(View tasktextview, final EventDao eventdao) {
		TextView line_tv = (TextView) tasktextview.findViewById(R.id.line);
		ImageView event_color = (ImageView) tasktextview.findViewById(R.id.event_color);
		TextView event_time = (TextView) tasktextview.findViewById(R.id.event_time);
		TextView event_title = (TextView) tasktextview.findViewById(R.id.event_title);
		ImageView event_icon = (ImageView) tasktextview.findViewById(R.id.event_icon);
		LinearLayout menber_lin = (LinearLayout) tasktextview.findViewById(R.id.menber_lin);
		ImageView birthdayicon=(ImageView) tasktextview.findViewById(R.id.birthday_icon);
		
		
		event_title.setTextSize(textsize15);
		event_time.setTextSize(textsize13);

		event_title.setText(eventdao.getTitle());
		event_title.setTextColor(textcolor);
		line_tv.setBackgroundColor(linecolor);
		event_time.setTextColor(graytextcolor);
		
		// Birthdays show the person's name instead of the title and hide the colour dot, the event
		// icon and the member strip.
		if(eventdao.isIsbirthday()){
			event_title.setText(eventdao.getBirthdayname());
			event_color.setVisibility(View.GONE);
			event_icon.setVisibility(View.GONE);
			menber_lin.setVisibility(View.GONE);
			birthdayicon.setVisibility(View.VISIBLE);
			if(eventdao.isIsanniverary()){
				birthdayicon.setImageResource(R.drawable.main_anniver);
				event_time.setText(DateFormateHelper.setdate(context, eventdao.getBirthdayrealdate()));
			}else {
				birthdayicon.setImageResource(R.drawable.birthdayicon);
				// A birthday saved without a year (flag 1) shows only the month and day.
				if (eventdao.getBirthwithoutyear()==1) {
					event_time.setText(DateFormateHelper.getmonthday(context, eventdao.getBirthdayrealdate(),timeZone));
				}else{
					event_time.setText(DateFormateHelper.setdate(context, eventdao.getBirthdayrealdate()));
				}
				
			}
		}else {
			
			birthdayicon.setVisibility(View.GONE);
			menber_lin.setVisibility(View.VISIBLE);
			
			long starttimedate = eventdao.getRepeatStartTime();
			
			// The member strip is cleared first because this branch adds icons to it below.
			menber_lin.removeAllViews();
			if (eventdao.getRepeatIsAllDay() == 1) {
				event_time.setText(alldaystring);
			} else {
				// The current user's setting picks between a start–end range and the start time
				// alone, shown in 24-hour form.
				if (userDao.getShoweventendtime()==1) {
					event_time.setText(DateFormateHelper.geteventbegintoendtime(context, eventdao,timeZone));
				}else{
					event_time.setText(DateFormateHelper.set24hour(sdf.format(new Date(starttimedate))));
				}
			}
			// Local events take their colour from the event, or from the calendar colour when the
			// event colour is 0.
			if (eventdao.getIslocal() == 1) {
				int color=eventdao.getEvent_color();
				if (color==0) {
					color=eventdao.getCalendar_color();
				}
				event_color.setColorFilter(color);
				event_color.setVisibility(View.VISIBLE);
				event_icon.setVisibility(View.GONE);
				
			}else{
				event_color.setVisibility(View.GONE);
				event_icon.setVisibility(View.GONE);
				// Drops member IDs that are no longer in the circle. For example, "a x b" with
				// members a and b becomes "a b ", ending in the same trailing space as allemails.
				String shareUserss = eventdao.getWhoMembers();
				if (shareUserss != null && !shareUserss.equals("")) {
					// keep only members that are still in the circle
					String[] shareUsersss = shareUserss.split(" ");
					shareUserss = "";
					for (int i = 0; i < shareUsersss.length; i++) {
						boolean show = false;
						for (int j = 0; j < userDaos.size(); j++) {
							if (shareUsersss[i].equals(userDaos.get(j).getUserID())) {
								show = true;
								break;
							}
						}
						if (show) {
							shareUserss = shareUserss + shareUsersss[i] + " ";
						}
					}
				}

				// If every circle member is invited, in any order, a single all-members icon
				// is shown instead of one icon per person.
				if (shareUserss != null && !shareUserss.equals("")) {
					if (Utils.samemembers(shareUserss, allemails)) {
						MyUserIcon myshareMember = new MyUserIcon(context);
						myshareMember.setinfo(shareuserDao, 3, true);
						LinearLayout.LayoutParams mparams1 = new LinearLayout.LayoutParams(dip24, dip24);
						mparams1.setMargins(dip2px(context, 5), 0, 0, 0);
						myshareMember.setLayoutParams(mparams1);
						menber_lin.addView(myshareMember);
					} else {
						// At most three icons are drawn, then a "+N" label: five members give
						// three icons and " +2".
						String[] shareUsers = shareUserss.split(" ");
						int shareusernumber = 0;
						if (shareUsers.length > 3) {
							shareusernumber = 3;
						} else {
							shareusernumber = shareUsers.length;
						}
						for (int i = 0; i < shareusernumber; i++) {
							MyUserIcon myshareMember = new MyUserIcon(context);
							// getuser also stores the matching member in shareuserDao, so the
							// fallback setinfo call right after it draws that member when there is
							// no photo.
							Bitmap icon = BitmapHelper.toRoundBitmap(getuser(shareUsers[i]), true);
							if (icon != null) {
								myshareMember.setImageBitmap(icon);
							} else {
								myshareMember.setinfo(shareuserDao, 3, false);
							}
							LinearLayout.LayoutParams mparams1 = new LinearLayout.LayoutParams(dip24, dip24);
							mparams1.setMargins(dip2px(context, 5), 0, 0, 0);
							myshareMember.setLayoutParams(mparams1);
							menber_lin.addView(myshareMember);
						}
						if (shareUsers.length > 3) {
							TextView moreuser_tv=new TextView(context);
							moreuser_tv.setPadding(0, dip2px(context, 5), 0, 0);
							moreuser_tv.setText(" +"+(shareUsers.length-3));
							menber_lin.addView(moreuser_tv);
						}
					}

				}
			}
			
		}

	}

	/**
	 * Cached child views of a row layout, stored in the view's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		LinearLayout add_lin;
		TextView day_tv, week_tv, month_tv;
		LinearLayout all_lin;
	}
	
	/**
	 * Scans every member and keeps the last match. It returns that member's icon, or null with
	 * shareuserDao left unchanged when the ID is not found.
	 */
	private String getuser(String email) {
		String photo = null;

		for (int m = 0; m < userDaos.size(); m++) {
			if (userDaos.get(m).getUserID().equals(email)) {
				photo = userDaos.get(m).getUserIcon();
				shareuserDao = userDaos.get(m);
			}
		}
		return photo;
	}
	
	/**
	 * Marks the task with sync status 1 and then inserts it under the current user's ID and name.
	 */
	private void inserttask(TaskDao dao) {
		dao.setSyncstatus(1);
		db.inserttask(dao, true,userDao.getUserID(), userDao.getUserName(), null);
	}
	
	
	/**
	 * Computes a task's next due date at UTC midnight. Repeat type 0 adds cycle days, type 1 adds
	 * cycle weeks, and any other type moves by months. It starts from the stored due date in UTC
	 * when isTpDueDateNo is true, and from the current time otherwise.
	 */
	private long getnewdate(TaskDao dao) {
		GregorianCalendar ngc = new GregorianCalendar();
		if (dao.isTpDueDateNo()) {
			ngc.setTimeZone(TimeZone.getTimeZone("UTC"));
			ngc.setTimeInMillis(dao.getTpDueDate());
		}
		int cycle = dao.getTpRepeatCycle() + 1;
		switch (dao.getTpRepeatType()) {
		case 0:
			ngc.add(GregorianCalendar.DATE, cycle);
			break;
		case 1:
			ngc.add(GregorianCalendar.DATE, cycle * 7);
			break;
		default:
			int month = ngc.get(GregorianCalendar.MONTH) + 1;
			int year = ngc.get(GregorianCalendar.YEAR);
			int nowday=ngc.get(GregorianCalendar.DATE);
			// For example, March (3) with a stored cycle of 0 gives cycle 1 and newmonth 4. A
			// result of 14 wraps to 2 of the next year.
			int newmonth = month + cycle;
			while (newmonth > 12) {
				newmonth = newmonth - 12;
				year = year + 1;
			}
			// The day is clamped to the target month's length, so the 31st moved into a 30-day
			// month becomes the 30th.
			if (nowday>DateFormateHelper.getmaxday(newmonth, year)) {
				nowday=DateFormateHelper.getmaxday(newmonth, year);
			}
			ngc.set(GregorianCalendar.DATE,nowday);
			ngc.set(GregorianCalendar.MONTH, newmonth - 1);
			ngc.set(GregorianCalendar.YEAR, year);

			break;
		}

		// Switching to UTC before zeroing the time fields makes the result midnight UTC of the
		// date as seen in UTC.
		ngc.setTimeZone(TimeZone.getTimeZone("UTC"));

		ngc.set(GregorianCalendar.HOUR_OF_DAY, 0);
		ngc.set(GregorianCalendar.MINUTE, 0);
		ngc.set(GregorianCalendar.SECOND, 0);
		ngc.set(GregorianCalendar.MILLISECOND, 0);
		return ngc.getTimeInMillis();
	}
	
	
	/**
	 * Sort order: anniversaries first, by title; then birthdays, by name; then all-day events
	 * before timed ones. Timed events follow in start-time order, then by title, then by islocal
	 * ascending.
	 */
	static Comparator<EventDao> comparator =new Comparator<EventDao>() {
		
		// Plain String.compareTo ordering, which is case-sensitive: "Zoo" sorts before "apple".
		public int compare(String lhs, String rhs) {
			if (lhs.equals(rhs)) {
				return 0;
			}else {
				return lhs.compareTo(rhs);
			}
			
		}
		
		@Override
		public int compare(EventDao lhs, EventDao rhs) {
			int lhsisanniver=lhs.isIsanniverary()?1:0;
			int rhsisanniver=rhs.isIsanniverary()?1:0;
			int lhsisbirth=lhs.isIsbirthday()?1:0;
			int rhsisbirth=rhs.isIsbirthday()?1:0;
			if (lhsisanniver==rhsisanniver) {
				if (lhsisanniver==0) {
					if (lhsisbirth==rhsisbirth) {
						if (lhsisbirth==0) {
							// An all-day flag of 1 sorts before 0, which puts all-day events above
							// timed ones.
							if (lhs.getRepeatIsAllDay()==rhs.getRepeatIsAllDay()) {
								if (lhs.getRepeatStartTime()==rhs.getRepeatStartTime()) {
									if (lhs.getTitle().equals(rhs.getTitle())) {
										// With the same all-day flag, start time and title, the
										// lower islocal value sorts first.
										if (lhs.getIslocal()>rhs.getIslocal()) {
											return 1;
										}else if (lhs.getIslocal()<rhs.getIslocal()) {
											return -1;
										}else if (lhs.getIslocal()==rhs.getIslocal()) {
											return 0;
										}
										return 0;
									}else {
										return compare(lhs.getTitle(), rhs.getTitle());
									}
								}else{
									if (lhs.getRepeatStartTime()>rhs.getRepeatStartTime()) {
										return 1;
									}else if (lhs.getRepeatStartTime()<rhs.getRepeatStartTime()) {
										return -1;
									}else if (lhs.getRepeatStartTime()==rhs.getRepeatStartTime()) {
										return 0;
									}
									return 0;
								}
							}else{
								if (lhs.getRepeatIsAllDay()>rhs.getRepeatIsAllDay()) {
									return -1;
								}else if (lhs.getRepeatIsAllDay()<rhs.getRepeatIsAllDay()) {
									return 1;
								}else if (lhs.getRepeatIsAllDay()==rhs.getRepeatIsAllDay()) {
									return 0;
								}
								return 0;
							}
						}else {
							return compare(lhs.getBirthdayname(),rhs.getBirthdayname());
						}
					}else {
						// An entry flagged as a birthday sorts before an ordinary event.
						if (lhsisbirth>rhsisbirth) {
							return -1;
						}else if (lhsisbirth<rhsisbirth) {
							return 1;
						}else if (lhsisbirth==rhsisbirth) {
							return 0;
						}
						return 0;
					}
					
					
				}else {
					return compare(lhs.getTitle(),rhs.getTitle());
				}
				
			}else{
				// An anniversary sorts before anything that is not an anniversary.
				if (lhsisanniver>rhsisanniver) {
					return -1;
				}else if (lhsisanniver<rhsisanniver) {
					return 1;
				}else if (lhsisanniver==rhsisanniver) {
					return 0;
				}
				return 0;
			}
			
		}
	};
	
	
}
