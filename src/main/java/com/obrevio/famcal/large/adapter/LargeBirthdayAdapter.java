/*
 * List adapter that shows each BirthdayDao as a row, ordered by how many days remain until its
 * next birthday. The constructor and both setdata variants set nowgc, the adapter's idea of "now",
 * and then sort the list in place with comparator. The comparator calls getwithday, which reads
 * nowgc, so nowgc must be set before any sort. getView reads each stored birthday in UTC, computes
 * the age reached at the next birthday and the days left, and fills the row with theme colours and
 * text sizes taken from MyApplication. setSelecteditem, setfontsize and both setdata variants end
 * with notifyDataSetChanged so the list redraws.
 */
package com.obrevio.famcal.large.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.adapter.BirthdayAdapter;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class LargeBirthdayAdapter extends BirthdayAdapter{
	/**
	 * The list passed in is stored as given, and Collections.sort reorders it in place, so the
	 * caller's list also ends up in birthday order.
	 */
	private ArrayList<BirthdayDao> birthdayDaos;
	private GregorianCalendar gc;
	/**
	 * Captured only when the constructor or a setdata call runs, and getView never advances it, so
	 * day counts stay fixed until the next setdata.
	 */
	private GregorianCalendar nowgc;
	private Context context;
	private String todayString;
	private String tomorrowString;
	private String monthStringsshort[];
	private String yearsoldString;
	private String yearoldString;
	private String within1dayString;
    private String within2daysString;
    private String daysleft;
    private String turnsstr;
    private TimeZone timeZone;
    
    /**
     * Used only while needselected is true.
     */
    private int selecteditem;
    private boolean needselected;
    private int backcolor;
    private int textcolor;
    private int linecolor;
    private int graytextcolor;
    private int selectedcolor;
    private int withincolor;
    public  LargeBirthdayAdapter(Context context, ArrayList<BirthdayDao> birthdayDaos,TimeZone timeZone) {
    	this.timeZone = timeZone;
    	this.context = context;
    	this.birthdayDaos=birthdayDaos;
    	// This must come before the sort below, because the comparator reaches nowgc through
    	// getwithday. The comparator field is already set here, since field initialisers run
    	// before the constructor body.
    	nowgc = new GregorianCalendar(timeZone);
    	
    	
        todayString = context.getResources().getString(R.string.main_today);
        tomorrowString = context.getResources().getString(R.string.tomorrow);
        yearsoldString = context.getResources().getString(R.string.Birthday_2YearsOld);
        yearoldString = context.getResources().getString(R.string.Birthday_1YearOld);
        within1dayString = context.getResources().getString(R.string.Birthday_WithIn1Day);
        within2daysString = context.getResources().getString(R.string.Birthday_WithIn2Days);
        monthStringsshort = context.getResources().getStringArray(R.array.monthStringsshort);
        daysleft = context.getResources().getString(R.string.birthday2daysleft);
        turnsstr = context.getResources().getString(R.string.turnsbirthday);
        Collections.sort(birthdayDaos, comparator);
      
        // This is 14 dp converted to pixels. It is later applied only to the label part of the
        // "turns" text in each row.
        span_2 = new AbsoluteSizeSpan(DateFormateHelper.dip2px(context,14));
        if (MyApplication.backtheme) {
			backcolor=context.getResources().getColor(R.color.blacktheme);
			textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
			linecolor=context.getResources().getColor(R.color.blackline_color);
			graytextcolor=context.getResources().getColor(R.color.blackgraytext);
			withincolor=context.getResources().getColor(R.color.blackgraytext);
			selectedcolor=context.getResources().getColor(R.color.blackselected_color);
		} else {
			backcolor=context.getResources().getColor(R.color.white);
			textcolor=context.getResources().getColor(R.color.circle_black);
			linecolor=context.getResources().getColor(R.color.line_color);
			graytextcolor=context.getResources().getColor(R.color.circle_gray);
			withincolor=Color.rgb(141, 141, 141);
			selectedcolor=context.getResources().getColor(R.color.selected_color);
		}
        span_3 = new ForegroundColorSpan(graytextcolor);
        // DisplayTextSize 2 selects the larger set, with each size 2 sp above the normal one;
        // setfontsize repeats this choice later.
        if (MyApplication.DisplayTextSize == 2) {
			textsize14 = 16;
			textsize15 = 17;
			textsize16 = 18;
		} else {
			textsize14 = 14;
			textsize15 = 15;
			textsize16 = 16;
		}
        
    }
    /**
     * Stores the highlighted position and whether highlighting is on, then redraws; getView uses
     * selecteditem only while needselect is true.
     */
    @Override
    public void setSelecteditem(int selecteditem,boolean needselect) {
    	this.selecteditem=selecteditem;
    	this.needselected=needselect;
    	notifyDataSetChanged();
    }
    
	/**
	 * Resets now in the constructor's zone, re-sorts the new list and reloads theme colours so a
	 * theme switch shows on this redraw. Text sizes are left to setfontsize.
	 */
	public void setdata(ArrayList<BirthdayDao> birthdaydata) {
		nowgc=new GregorianCalendar(timeZone);
		Collections.sort(birthdaydata, comparator);
		this.birthdayDaos = birthdaydata;
		 if (MyApplication.backtheme) {
				backcolor=context.getResources().getColor(R.color.blacktheme);
				textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
				linecolor=context.getResources().getColor(R.color.blackline_color);
				graytextcolor=context.getResources().getColor(R.color.blackgraytext);
				withincolor=context.getResources().getColor(R.color.blackgraytext);
				selectedcolor=context.getResources().getColor(R.color.blackselected_color);
			} else {
				backcolor=context.getResources().getColor(R.color.white);
				textcolor=context.getResources().getColor(R.color.circle_black);
				linecolor=context.getResources().getColor(R.color.line_color);
				graytextcolor=context.getResources().getColor(R.color.circle_gray);
				withincolor=Color.rgb(141, 141, 141);
				selectedcolor=context.getResources().getColor(R.color.selected_color);
			}
		
		Log.v("mtest", "aaaaaassaaaaaass4");
		notifyDataSetChanged();
	}
    @Override
    public void setfontsize() {
    	if (MyApplication.DisplayTextSize == 2) {
			textsize14 = 16;
			textsize15 = 17;
			textsize16 = 18;
		} else {
			textsize14 = 14;
			textsize15 = 15;
			textsize16 = 16;
		}
    	notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		return birthdayDaos.size();
	}
    /**
     * Unlike the one-argument form, this takes now from the given zone without storing it in
     * timeZone, and does not reload theme colours.
     */
    @Override
    public void setdata(ArrayList<BirthdayDao> birthdaydata,TimeZone timeZone) {
    	nowgc=new GregorianCalendar(timeZone);
    	Collections.sort(birthdaydata, comparator);
		this.birthdayDaos = birthdaydata;
		notifyDataSetChanged();
    }
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	private SpannableString spannable;
	private CharacterStyle span_2;
	private CharacterStyle span_3;
	private int textsize14;
	private int textsize15;
	private int textsize16;
	/**
	 * Rows are recycled through a ViewHolder kept in the view tag. The context must be an
	 * Activity, because the date helpers below receive it cast to Activity.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.largebirthdayitem, null);
			viewHolder.name_tv=(TextView) convertView.findViewById(R.id.name_tv);
			viewHolder.old_tv=(TextView) convertView.findViewById(R.id.yearold_tv);
			viewHolder.date_tv=(TextView) convertView.findViewById(R.id.date_tv);
			viewHolder.within_tv=(TextView) convertView.findViewById(R.id.within_tv);
			viewHolder.date_rl=(RelativeLayout) convertView.findViewById(R.id.date_rl);
			
			viewHolder.all_Lin = (RelativeLayout) convertView.findViewById(R.id.all_rl);
			viewHolder.line_tv = (TextView) convertView.findViewById(R.id.line_tv);

			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// The stored millis are read in UTC while nowgc uses the adapter's zone, and year, month
		// and day are then compared field by field between the two.
		gc=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		gc.setTimeInMillis(birthdayDaos.get(position).getBirthdayDate());
		viewHolder.name_tv.setText(birthdayDaos.get(position).getBirthdayName());
		
		viewHolder.name_tv.setTextSize(textsize16);
		viewHolder.date_tv.setTextSize(textsize16);
		viewHolder.within_tv.setTextSize(textsize15);
		viewHolder.old_tv.setTextSize(textsize14);
		
		// difyear is the age reached at the next birthday: it starts as the year gap and rises by
		// one once this year's birthday has passed. Example: born 10 Mar 2000 and now 1 May 2024
		// gives 24, the month gap 2 is above 0, so 25. On 10 Mar 2024 itself both gaps are 0 and
		// it stays 24.
		int difyear=nowgc.get(Calendar.YEAR)-gc.get(Calendar.YEAR);
		int dif1 =nowgc.get(Calendar.MONTH)-gc.get(Calendar.MONTH);
		int dif2 =nowgc.get(Calendar.DATE)-gc.get(Calendar.DATE);
		if (dif1>0) {
			difyear++;
		}else if (dif1==0) {
			if (dif2>0) {
				difyear++;
			}
		}
		// Uses the singular template for 0, 1 or -1 and the plural one otherwise, replacing the
		// template's digit with difyear.
		if (Math.abs(difyear)==1||difyear==0) {
			viewHolder.old_tv.setText(yearoldString.replace("1", difyear+""));
		}else {
			viewHolder.old_tv.setText(yearsoldString.replace("2", difyear+""));
		}
		viewHolder.name_tv.setTextColor(textcolor);
		viewHolder.old_tv.setTextColor(graytextcolor);
		viewHolder.date_tv.setTextColor(textcolor);
		viewHolder.line_tv.setBackgroundColor(linecolor);
		// Birthdays flagged withoutyear == 1 hide the age block and show only the month and day.
		if (birthdayDaos.get(position).getWithoutyear()==1) {
			viewHolder.date_rl.setVisibility(View.INVISIBLE);
			viewHolder.old_tv.setText(DateFormateHelper.getmonthday((Activity) context, birthdayDaos.get(position).getBirthdayDate(),timeZone));
		}else {
			viewHolder.date_rl.setVisibility(View.VISIBLE);
			viewHolder.old_tv.setText(DateFormateHelper.getyearmonthday((Activity) context, birthdayDaos.get(position).getBirthdayDate()));
			// Label and age go on two lines. Only the first start characters, the label, get the
			// gray colour and 14 dp size. Example: a 5-character label gets spans over 0..5, and
			// the age after the newline keeps the view's own style.
			String forstring=turnsstr+"\n"+difyear;
		    int start=turnsstr.length();
		    spannable = new SpannableString(forstring);
			spannable.setSpan(span_3, 0,start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(span_2, 0,start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.date_tv.setText(spannable);
		}
		GregorianCalendar mgc;
		// Cloned so that moving this copy to the current year leaves gc untouched.
		mgc=(GregorianCalendar)gc.clone();
		mgc.set(Calendar.YEAR, nowgc.get(Calendar.YEAR));
		int dayNow = nowgc.get(Calendar.DAY_OF_YEAR);
		int days = mgc.get(Calendar.DAY_OF_YEAR)-dayNow;
		   // A negative value means this year's birthday has passed, so the count becomes the rest
		   // of this year plus the birthday's day of year in the next. Example: today is day 360
		   // of a 365-day year and the birthday is day 5, giving -355, then 365 - 360 + 5 = 10.
		   if (days < 0) {
        	int numDays = DateFormateHelper.isLeapYear(mgc.get(Calendar.YEAR))?366:365;
            mgc.add(Calendar.YEAR, 1);
            days = numDays - dayNow + mgc.get(Calendar.DAY_OF_YEAR);
        }
		   if (days==0) {
			   viewHolder.within_tv.setText(todayString);
		}else if (days==1) {
			viewHolder.within_tv.setText(tomorrowString);
		}else {
			// Amounts to replacing every "2" in the template with days. The template must contain
			// a "2"; otherwise indexOf returns -1 and substring throws.
			int num=daysleft.indexOf("2");
			String sttt = daysleft.substring(num, num+1);
			sttt=daysleft.replace(sttt, days+"");
			viewHolder.within_tv.setText(sttt);
		}
		// Birthdays within a week, today included, are drawn in red.
		if (days<=7) {
			viewHolder.within_tv.setTextColor(Color.rgb(255, 64, 64));
		}else {
			viewHolder.within_tv.setTextColor(withincolor);
		}
		// The background is set on every path because recycled rows would otherwise keep an old
		// highlight.
		if (needselected) {
			if (position==selecteditem) {
				viewHolder.all_Lin.setBackgroundColor(selectedcolor);
			}else {
				viewHolder.all_Lin.setBackgroundColor(backcolor);
			}
		}else {
			viewHolder.all_Lin.setBackgroundColor(backcolor);
		}
		return convertView;
	}
	/**
	 * Gives the same day count as getView, from 0 for today upward, but from a fresh UTC calendar.
	 * The comparator calls it for both sides of every comparison.
	 */
	@Override
	public int getwithday(long birthday) {
		GregorianCalendar mgc=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		mgc.setTimeInMillis(birthday);
		mgc.set(Calendar.YEAR, nowgc.get(Calendar.YEAR));
		int dayNow = nowgc.get(Calendar.DAY_OF_YEAR);
		int days = mgc.get(Calendar.DAY_OF_YEAR)-dayNow;
		if (days<0) {
			int numDays = DateFormateHelper.isLeapYear(mgc.get(Calendar.YEAR))?366:365;
			mgc.add(Calendar.YEAR, 1);
			days=numDays-dayNow+mgc.get(Calendar.DAY_OF_YEAR);
		}
		return days;
	}
	class ViewHolder{
		private TextView name_tv;
		private TextView old_tv;
		private TextView date_tv;
		private TextView within_tv;
		private RelativeLayout date_rl;
		private RelativeLayout all_Lin;
		private TextView line_tv;
	}
	/**
	 * Sorts by ascending days until the next birthday. Ties compare equal, and because
	 * Collections.sort is stable they keep their earlier relative order.
	 */
	public Comparator<BirthdayDao> comparator = new Comparator<BirthdayDao>() {
		
		@Override
		public int compare(BirthdayDao first, BirthdayDao second) {
			if (getwithday(first.getBirthdayDate())==getwithday(second.getBirthdayDate())) {
				return 0;
			}else if (getwithday(first.getBirthdayDate())>getwithday(second.getBirthdayDate())) {
				return 1;
			}else {
				return -1;
			}
		}
	};
}
