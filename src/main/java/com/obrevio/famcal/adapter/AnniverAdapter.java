/*
 * Shows anniversary rows with a title, a formatted date, either an occurrence count or up to three
 * member icons, and a days-left label that turns red within a week. Theme colours and text sizes
 * are read from MyApplication in the constructor and again in setdata, while setfontsize refreshes
 * only the sizes. getView filters each AnnivDao's space-separated member IDs against the known
 * users and calls getuser, which also leaves the matched user in shareuserDao for the icon
 * fallback. setSelecteditem highlights one row, but only while needselected is true.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.Utils;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TimeZone;

public class AnniverAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AnnivDao> annivDaos;
	private String todayString, tomorrowString, daysleft;
	private ArrayList<UserDao> userDaos = new ArrayList<>();
	/**
	 * Holds the IDs of all known users, each followed by a space. It is built once in the
	 * constructor and compared with each row's member list.
	 */
	private String allemails;
	private int dip24;
	/**
	 * The row to highlight. It is used only while needselected is true; otherwise every row gets
	 * the plain background.
	 */
	private int selecteditem;
	private boolean needselected;
	private int selectedcolor;
	private int linecolor, textcolor, graytextcolor, withincolor, backcolor;
	/**
	 * Set as a side effect of getuser to the last user whose ID matched, or to null.
	 * MyUserIcon.setinfo reads it when no bitmap was produced.
	 */
	private UserDao shareuserDao;
	private int textsize14, textsize16;
	/**
	 * A single 13dp size span reused for every row's count text.
	 */
	private CharacterStyle span_2;

	public AnniverAdapter() {
		super();
	}

	public AnniverAdapter(Context context, ArrayList<AnnivDao> annivDaos, ArrayList<UserDao> userDaos) {
		super();
		this.context = context;
		this.annivDaos = annivDaos;
		todayString = context.getResources().getString(R.string.main_today);
		tomorrowString = context.getResources().getString(R.string.tomorrow);
		daysleft = context.getResources().getString(R.string.birthday2daysleft);
		this.userDaos = userDaos;
		// Icon width and height in pixels, converted from 22dp.
		dip24 = DateFormateHelper.dip2px(context, 22);
		allemails = "";
		for (int i = 0; i < userDaos.size(); i++) {
			allemails = allemails + userDaos.get(i).getUserID() + " ";
		}
		span_2 = new AbsoluteSizeSpan(DateFormateHelper.dip2px(context, 13));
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
			selectedcolor = context.getResources().getColor(R.color.selected_color);
			withincolor = Color.rgb(141, 141, 141);

		}
		// Text size setting 2 raises both sizes by 2sp, giving 16 and 18 instead of 14 and 16.
		if (MyApplication.DisplayTextSize == 2) {
			textsize14 = 16;
			textsize16 = 18;
		} else {
			textsize14 = 14;
			textsize16 = 16;
		}

	}

	public void setSelecteditem(int selecteditem, boolean needselected) {
		this.selecteditem = selecteditem;
		this.needselected = needselected;
		this.notifyDataSetChanged();
	}

	public void setfontsize() {
		if (MyApplication.DisplayTextSize == 2) {
			textsize14 = 16;
			textsize16 = 18;
		} else {
			textsize14 = 14;
			textsize16 = 16;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Re-reads text sizes and theme colours as well as replacing the list, so a theme or size
	 * change takes effect on the next data refresh. The timeZone argument is not read here.
	 */
	public void setdata(ArrayList<AnnivDao> annivDaos, TimeZone timeZone) {
		if (MyApplication.DisplayTextSize == 2) {
			textsize14 = 16;
			textsize16 = 18;
		} else {
			textsize14 = 14;
			textsize16 = 16;
		}
		this.annivDaos = annivDaos;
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
			selectedcolor = context.getResources().getColor(R.color.selected_color);
			withincolor = Color.rgb(141, 141, 141);

		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return annivDaos.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.anniveritem, null);

			viewholder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			viewholder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			viewholder.times_tv = (TextView) convertView.findViewById(R.id.times_tv);
			viewholder.within_tv = (TextView) convertView.findViewById(R.id.within_tv);
			viewholder.member_lin = (LinearLayout) convertView.findViewById(R.id.menber_lin);
			viewholder.all_Lin = (RelativeLayout) convertView.findViewById(R.id.all_rl);
			viewholder.line_tv = (TextView) convertView.findViewById(R.id.line_tv);

			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		AnnivDao anniDao = annivDaos.get(position);
		viewholder.name_tv.setText(annivDaos.get(position).getTitle());
		viewholder.name_tv.setTextSize(textsize16);
		viewholder.times_tv.setTextSize(textsize16);
		viewholder.date_tv.setTextSize(textsize14);
		viewholder.within_tv.setTextSize(textsize14);
		viewholder.date_tv.setText(
				DateFormateHelper.getyearmonthday((Activity) context, anniDao.getShowdate()));
		viewholder.line_tv.setBackgroundColor(linecolor);
		viewholder.name_tv.setTextColor(textcolor);
		viewholder.times_tv.setTextColor(textcolor);
		viewholder.date_tv.setTextColor(graytextcolor);
		// A count of zero shows the theday string instead of a number.
		if (anniDao.getTimes() == 0) {
			viewholder.times_tv.setText(context.getResources().getString(R.string.theday));
		} else {
			viewholder.times_tv.setText(
					DateFormateHelper.setday(anniDao.getTimes() + "", false));

			// With a four-character result, the span runs from index 2 to 4, covering the final
			// two characters.
			String texts = DateFormateHelper.setday(anniDao.getTimes() + "", false);

			// the last two characters (the ordinal suffix) are drawn smaller
			int cishu2 = texts.length() - 2;

			SpannableString spannableString = new SpannableString(texts);
			spannableString.setSpan(span_2, cishu2, texts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewholder.times_tv.setText(spannableString);

		}
		// A row shows either the count or the member icons, never both.
		if (anniDao.isShowtimes()) {
			viewholder.times_tv.setVisibility(View.VISIBLE);
			viewholder.member_lin.setVisibility(View.GONE);
		} else {
			viewholder.times_tv.setVisibility(View.GONE);
			viewholder.member_lin.setVisibility(View.VISIBLE);
			// The row may be recycled, so icons from an earlier row are cleared before new ones
			// are added.
			viewholder.member_lin.removeAllViews();
			String whoemail = anniDao.getWhoMembers();
			if (whoemail != null && !whoemail.equals("")) {
				// keep only members that are still known users
				String[] emails = whoemail.split(" ");
				// The string is rebuilt in place: an ID is kept only when some user's ID equals
				// it, and each kept ID gets a trailing space. With "a b" and only b known, the
				// result is "b ".
				whoemail = "";
				for (int i = 0; i < emails.length; i++) {
					boolean isexistuser = true;
					for (int j = 0; j < userDaos.size(); j++) {
						if (emails[i].equals(userDaos.get(j).getUserID())) {
							isexistuser = false;
							break;
						}
					}
					if (!isexistuser) {
						whoemail = whoemail + emails[i] + " ";
					}
				}
			}
			// If no member survived the filter, the string is now empty and no icons are drawn.
			if (whoemail != null && !whoemail.equals("")) {

				// When Utils.samemembers returns true for this list and the all-users list, one
				// icon set up from shareuserDao with the flag true stands in for the individual
				// members.
				if (Utils.samemembers(whoemail, allemails)) {
					MyUserIcon userIcon = new MyUserIcon(context);
					userIcon.setinfo(shareuserDao, 3, true);
					viewholder.member_lin.addView(userIcon);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip24, dip24);
					layoutParams.setMargins(DateFormateHelper.dip2px(context, 5), 0, 0, 0);
					userIcon.setLayoutParams(layoutParams);
				} else {

					String[] emails = whoemail.split(" ");
					int length = emails.length;

					// At most three icons are drawn; five members give three icons followed by a "
					// +2" label.
					if (emails.length > 3) {
						length = 3;
					}
					for (int i = 0; i < length; i++) {
						MyUserIcon userIcon = new MyUserIcon(context);
						// getuser also updates shareuserDao, so the setinfo fallback below uses
						// the user matched for this member, or null if none matched.
						String url=getuser(emails[i]);
						Bitmap bitmap = BitmapHelper.toRoundBitmap(url, true);
						if (bitmap!=null) {
							userIcon.setImageBitmap(bitmap);
						}else{
							userIcon.setinfo(shareuserDao, 3, false);
						}

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip24, dip24);
						layoutParams.setMargins(DateFormateHelper.dip2px(context, 5), 0, 0, 0);
						viewholder.member_lin.addView(userIcon);
						userIcon.setLayoutParams(layoutParams);
					}
					if (emails.length > 3) {
						TextView textView = new TextView(context);
						textView.setPadding(0, DateFormateHelper.dip2px(context, 5), 0, 0);
						textView.setText(" +" + (emails.length - 3));
						viewholder.member_lin.addView(textView);
					}

				}

			}

		}

		// Zero days left shows today, one shows tomorrow, and any other count goes through the
		// days-left template.
		if (anniDao.getLeftday()==0) {
			viewholder.within_tv.setText(todayString);
		}
		else if (anniDao.getLeftday()==1) {
			viewholder.within_tv.setText(tomorrowString);
		}else {
			// The first "2" in the template marks where the number goes. replace then swaps every
			// "2" in the template for the count, so for 15 days a template with one "2" shows 15
			// in its place.
			int indexdays = daysleft.indexOf("2");
			String sometime = daysleft.replace(daysleft.substring(indexdays, indexdays + 1), anniDao.getLeftday() + "");
			viewholder.within_tv.setText(sometime);
		}

		// Seven days or fewer, including today and tomorrow, draw the label in red; later dates
		// use the theme's withincolor.
		if (anniDao.getLeftday()<=7) {
			viewholder.within_tv.setTextColor(Color.rgb(255, 64, 64));
		}else{
			viewholder.within_tv.setTextColor(withincolor);
		}
		if (needselected) {
			if (position == selecteditem) {
				viewholder.all_Lin.setBackgroundColor(selectedcolor);
			} else {
				viewholder.all_Lin.setBackgroundColor(backcolor);
			}
		} else {
			viewholder.all_Lin.setBackgroundColor(backcolor);
		}

		return convertView;
	}

	class ViewHolder {

		TextView name_tv;
		TextView date_tv;
		TextView times_tv;
		TextView within_tv;
		TextView line_tv;
		LinearLayout member_lin;
		RelativeLayout all_Lin;
	}

	private String getuser(String email) {
		String userurl=null;
		shareuserDao = null;
		// The loop does not stop at a match, so with duplicate IDs the last matching user supplies
		// both the icon URL and shareuserDao. With no match, both stay null.
		for (int i = 0; i < userDaos.size(); i++) {
			if (userDaos.get(i).getUserID().equals(email)) {
				userurl=userDaos.get(i).getUserIcon();
				shareuserDao = userDaos.get(i);
			}

		}
		return userurl;
	}
}
