/*
 * Lists birthday entries sorted by how many days remain until each one next comes round, and binds
 * each row with a name, the age reached, the date and a countdown. The constructor and setdata
 * both take "now" from a calendar in the given time zone, sort the caller's list in place with
 * comparator, and read theme colors and text sizes from MyApplication flags. getView then reuses
 * those cached values for every row. nowgc must be set before sorting, because getwithday measures
 * every birthday against it.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class BirthdayAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<BirthdayDao> birthdayDaos;
	
	/**
	 * Scratch calendar rebuilt in UTC for each row in getView and cloned for the countdown, so it
	 * only ever holds the last bound row's birthday.
	 */
	private GregorianCalendar gc;
	/**
	 * The reference "now" for age and countdown. It is fixed when the adapter is built or setdata
	 * is called and does not advance while the list is shown.
	 */
	private GregorianCalendar nowgc;
	private String todayString;
	private String tomorrowString;
	private String yearsoldString;
	private String yearoldString;
	private String within1dayString;
	private String within2daysString;
	
    /**
     * span_2 shrinks and span_3 grays the "turns" label prefix in the date column; the number
     * after the prefix keeps the row's size and color.
     */
    private CharacterStyle span_2;
    private CharacterStyle span_3;
	
	private String[] monthStringsshort;
	private String daysleft;
	private String turnsstr;
	
	private TimeZone timeZone;
	
	private int backcolor;
	private int textcolor;
	private int linecolor;
	private int graytextcolor;
	private int withincolor;
	private int selectedcolor;
	/**
	 * Row position to highlight, honored only while needselected is true.
	 */
	private int selecteditem;
	private boolean needselected;
	/**
	 * Values passed to TextView.setTextSize, which reads them as sp: 14 and 16 normally, 16 and 18
	 * when DisplayTextSize is 2.
	 */
	private int textsize14,textsize16;

	public BirthdayAdapter() {
	}
	
	public BirthdayAdapter(Context context,ArrayList<BirthdayDao> birthdayDaos,TimeZone timeZone) {
		super();
		this.context = context;
		this.birthdayDaos = birthdayDaos;
		this.timeZone = timeZone;
		nowgc=new GregorianCalendar(timeZone);
		
		todayString=context.getResources().getString(R.string.main_today);
		tomorrowString=context.getResources().getString(R.string.tomorrow);
		yearsoldString=context.getResources().getString(R.string.Birthday_2YearsOld);
		yearoldString=context.getResources().getString(R.string.Birthday_1YearOld);
		within1dayString=context.getResources().getString(R.string.Birthday_WithIn1Day);
		within2daysString=context.getResources().getString(R.string.Birthday_WithIn2Days);

		monthStringsshort=context.getResources().getStringArray(R.array.monthStringsshort);
		daysleft=context.getResources().getString(R.string.birthday2daysleft);
		turnsstr=context.getResources().getString(R.string.turnsbirthday);

		// Sorts the caller's list in place; comparator reads nowgc, which is why nowgc is set
		// above first.
		Collections.sort(birthdayDaos,comparator);
		 // 12dp converted to pixels for the label prefix.
		 span_2 = new AbsoluteSizeSpan(DateFormateHelper.dip2px(context, 12));

				// Colors are read once here; a theme switch takes effect only through setdata.
				if (MyApplication.backtheme) {
					backcolor = context.getResources().getColor(R.color.blacktheme);
					textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
					linecolor = context.getResources().getColor(R.color.blackline_color);
					graytextcolor = context.getResources().getColor(R.color.blackgraytext);
					withincolor = context.getResources().getColor(R.color.blackgraytext);
					selectedcolor = context.getResources().getColor(R.color.blackselected_color);
				} else {
					backcolor = context.getResources().getColor(R.color.white);
					textcolor = context.getResources().getColor(R.color.circle_black);
					linecolor = context.getResources().getColor(R.color.line_color);
					graytextcolor = context.getResources().getColor(R.color.circle_gray);
					withincolor = Color.rgb(141, 141, 141);
					selectedcolor = context.getResources().getColor(R.color.selected_color);
				}

		span_3 = new ForegroundColorSpan(graytextcolor);

		if(MyApplication.DisplayTextSize==2){
			textsize14=16;
			textsize16=18;
		}else{
			textsize14=14;
			textsize16=16;
		}

	}
	/**
	 * Re-reads only the text size setting; colors and data stay as they are.
	 */
	public void setfontsize(){
		if(MyApplication.DisplayTextSize==2){
			textsize14=16;
			textsize16=18;
		}else{
			textsize14=14;
			textsize16=16;
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list and re-reads colors and sizes. nowgc is reset before the sort so the order
	 * is measured from the current moment. Only nowgc uses timeZone here; the timeZone field used
	 * for month/day formatting keeps the constructor's value.
	 */
	public void setdata(ArrayList<BirthdayDao> birthdayDaos,TimeZone timeZone) {
		this.nowgc=new GregorianCalendar(timeZone);
		Collections.sort(birthdayDaos, comparator);
		this.birthdayDaos = birthdayDaos;
		if (MyApplication.backtheme) {
			backcolor = context.getResources().getColor(R.color.blacktheme);
			textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
			linecolor = context.getResources().getColor(R.color.blackline_color);
			graytextcolor = context.getResources().getColor(R.color.blackgraytext);
			withincolor = context.getResources().getColor(R.color.blackgraytext);
			selectedcolor = context.getResources().getColor(R.color.blackselected_color);
		} else {
			backcolor = context.getResources().getColor(R.color.white);
			textcolor = context.getResources().getColor(R.color.circle_black);
			linecolor = context.getResources().getColor(R.color.line_color);
			graytextcolor = context.getResources().getColor(R.color.circle_gray);
			withincolor = Color.rgb(141, 141, 141);
			selectedcolor = context.getResources().getColor(R.color.selected_color);
		}
		if(MyApplication.DisplayTextSize==2){
			textsize14=16;
			textsize16=18;
		}else{
			textsize14=14;
			textsize16=16;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Stores which row to highlight and whether highlighting is on, then redraws.
	 */
	public void setSelecteditem(int selecteditem,boolean needselected) {
		this.selecteditem = selecteditem;
		this.needselected=needselected;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		 return birthdayDaos.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every row; rows are reached by position in
	 * birthdayDaos.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh = null;
		// Inflates the row and caches its child views on first use; recycled rows take the holder
		// back from the tag.
		if(convertView==null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.birthdayitem,null);
			vh.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			vh.old_tv = (TextView) convertView.findViewById(R.id.yearold_tv);
			vh.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			vh.within_tv = (TextView) convertView.findViewById(R.id.within_tv);
			vh.date_rl = (RelativeLayout) convertView.findViewById(R.id.date_rl);
			vh.all_Lin = (RelativeLayout)convertView.findViewById(R.id.all_rl);
			vh.line_tv = (TextView) convertView.findViewById(R.id.line_tv);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// The birthday millis are read in UTC, while nowgc uses the adapter's time zone.
		gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		gc.setTimeInMillis(birthdayDaos.get(position).getBirthdayDate());
		vh.name_tv.setText(birthdayDaos.get(position).getBirthdayName());
		vh.name_tv.setTextSize(textsize16);
		vh.date_tv.setTextSize(textsize16);
		vh.old_tv.setTextSize(textsize14);
		vh.within_tv.setTextSize(textsize14);
		// yearsgap ends as the age reached at the next occurrence, with today counting. Example:
		// born 10 Mar 2000. On 1 May 2024 monthgap is 2, so 24 becomes 25, reached on 10 Mar 2025.
		// On 1 Feb 2024 monthgap is -1 and it stays 24. On 10 Mar 2024 daygap is 0 and it also
		// stays 24.
		int yearsgap=nowgc.get(GregorianCalendar.YEAR)-gc.get(GregorianCalendar.YEAR);
		int monthgap=nowgc.get(GregorianCalendar.MONTH)-gc.get(GregorianCalendar.MONTH);
		int daygap=nowgc.get(GregorianCalendar.DAY_OF_MONTH)-gc.get(GregorianCalendar.DAY_OF_MONTH);
		if(monthgap > 0){
			yearsgap++ ;
		}
		else if(monthgap == 0){
			if(daygap > 0){
				yearsgap++;
			}
		}


		// For 0, 1 and -1 the singular template is used, with every "1" in it replaced by the
		// value; other values replace every "2" in the plural template.
		if(Math.abs(yearsgap) == 1 || yearsgap == 0){
			vh.old_tv.setText(yearoldString.replace("1", ""+yearsgap));
		}else{
			String weekTemp=yearsoldString.replace("2", ""+yearsgap);
			vh.old_tv.setText(weekTemp);
		}
		vh.name_tv.setTextColor(textcolor);
		vh.old_tv.setTextColor(graytextcolor);
		vh.date_tv.setTextColor(textcolor);
		vh.line_tv.setBackgroundColor(linecolor);
		// Entries with withoutyear 1 hide the date column and show only month and day. Others show
		// the full date and a "turns N" label, with the small gray spans on its prefix.
		if(birthdayDaos.get(position).getWithoutyear()==1){
			vh.date_rl.setVisibility(View.INVISIBLE);
			vh.old_tv.setText(DateFormateHelper.getmonthday((Activity)context, birthdayDaos.get(position).getBirthdayDate(),timeZone));

		}else{
			vh.date_rl.setVisibility(View.VISIBLE);
			vh.old_tv.setText(DateFormateHelper.getyearmonthday((Activity)context, birthdayDaos.get(position).getBirthdayDate()));
			String original = turnsstr+" "+yearsgap;
			SpannableString spannable = new SpannableString(original);
			spannable.setSpan(span_3, 0, turnsstr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(span_2, 0, turnsstr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			vh.date_tv.setText(spannable);
		}
		// days until the next occurrence of the birthday
		GregorianCalendar gregorianCalendar = (GregorianCalendar) gc.clone();
		gregorianCalendar.set(GregorianCalendar.YEAR, nowgc.get(GregorianCalendar.YEAR));
		int nowday = nowgc.get(GregorianCalendar.DAY_OF_YEAR);
		int withdaywithin = gregorianCalendar.get(GregorianCalendar.DAY_OF_YEAR) - nowday;

		// A birthday earlier in the year than today rolls over to next year: the days left in this
		// year plus its day of year next year. Example: today is day 360 of a 365-day year and the
		// birthday is day 10. 10-360 is negative, so the result is 365-360+10 = 15. The year
		// length comes from the current year.
		if (withdaywithin < 0) {
			if (DateFormateHelper.isLeapYear(gregorianCalendar.get(GregorianCalendar.YEAR))) {
				withdaywithin = 366;
			}else{
				withdaywithin = 365;
			}
			gregorianCalendar.add(GregorianCalendar.YEAR, 1);
			withdaywithin = withdaywithin - nowday + gregorianCalendar.get(GregorianCalendar.DAY_OF_YEAR);
		}
		if (withdaywithin == 0) {
			vh.within_tv.setText(todayString);
		} else if (withdaywithin == 1) {
			vh.within_tv.setText(tomorrowString);
		} else {
			// Every "2" in the days-left template is replaced by the count.
			int num = daysleft.indexOf("2");
			String daysleftstr = daysleft.replace(daysleft.substring(num, num + 1), ""+withdaywithin);
			vh.within_tv.setText(daysleftstr);
		}
		// Seven days or fewer, today and tomorrow included, shows the countdown in red.
		if (withdaywithin <= 7) {
			vh.within_tv.setTextColor(Color.rgb(255, 64, 64));
		} else {
			vh.within_tv.setTextColor(withincolor);
		}
		// The background is set on every bind, so a recycled row never keeps a previous row's
		// highlight.
		if(needselected){
			if(position==selecteditem){
				vh.all_Lin.setBackgroundColor(selectedcolor);
			}else{
				vh.all_Lin.setBackgroundColor(backcolor);
			}
		}else{
			vh.all_Lin.setBackgroundColor(backcolor);
		}


		return convertView;
	}

	/**
	 * Orders entries ascending by days until the next birthday, the same count shown in each row.
	 * Equal counts compare as 0, so the stable Collections.sort keeps their earlier relative
	 * order.
	 */
	public Comparator<BirthdayDao> comparator = new Comparator<BirthdayDao>() {
		@Override
		public int compare(BirthdayDao lhs, BirthdayDao rhs) {
			if (getwithday(lhs.getBirthdayDate()) == getwithday(rhs.getBirthdayDate())) {
				return 0;
			}else {
				return getwithday(lhs.getBirthdayDate()) > getwithday(rhs.getBirthdayDate()) ? 1 : -1;
			}
		}
	};
	/**
	 * Returns the days from nowgc's day of year to the birthday's next occurrence, with 0 meaning
	 * today. The birthday's month and day are taken in UTC.
	 */
	public int getwithday(long birthday){
		GregorianCalendar gregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		gregorianCalendar.setTimeInMillis(birthday);
		gregorianCalendar.set(GregorianCalendar.YEAR, nowgc.get(GregorianCalendar.YEAR));
		int nowday = nowgc.get(GregorianCalendar.DAY_OF_YEAR);
		int withdaywithin = gregorianCalendar.get(GregorianCalendar.DAY_OF_YEAR) - nowday;
		if(withdaywithin < 0 ){
			int yeardays = DateFormateHelper.isLeapYear(gregorianCalendar.get(GregorianCalendar.YEAR)) ? 366 : 365;
			gregorianCalendar.add(GregorianCalendar.YEAR, 1);
			withdaywithin = yeardays - nowday + gregorianCalendar.get(GregorianCalendar.DAY_OF_YEAR);
		}
		return withdaywithin;
	}
	class ViewHolder {
		TextView name_tv;
		TextView date_tv;
		TextView old_tv;
		TextView within_tv;
        TextView line_tv;
        RelativeLayout all_Lin;
        RelativeLayout date_rl;
	}

}
