/*
 * Shows four theme colours, each row an outer circle tinted with its theme colour, an inner circle
 * tinted with a background colour, and a name from themestring. The constructor picks the text and
 * inner-circle colours from MyApplication.backtheme once. setposition moves the highlighted row
 * and asks for a redraw, after which getView marks that row with a check image and blue text.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.beesoft.famcal.huawei.R;

public class ChooseThemeAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * Index of the highlighted row, compared with position in getView; a value outside 0 to 3
	 * highlights no row.
	 */
	private int choose;
	private String[] themestring;
	private int textcolor;

	public ChooseThemeAdapter(Activity context, int choose, String[] themestring) {
		super();
		this.context = context;
		this.choose = choose;
		this.themestring = themestring;

		if (MyApplication.backtheme) {
			textcolor = context.getResources().getColor(
					R.color.blackthemetextcolor);
			blackcolor = context.getResources().getColor(R.color.SSS);
		} else {
			textcolor = context.getResources()
					.getColor(R.color.circle_black);
			blackcolor = context.getResources().getColor(R.color.white);
		}
	}

	public void setposition(int choose) {
		this.choose = choose;
		this.notifyDataSetChanged();
	}

	/**
	 * Entries are read by position, so getCount's fixed 4 matches this array's length, and
	 * themestring needs at least four entries.
	 */
	private int[] themecolor = { Color.rgb(0, 164, 228),
			Color.rgb(252, 110, 81), Color.rgb(146, 207, 80),
			Color.rgb(169, 151, 230) };
	private int blackcolor;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is not reused, so every visibility
		// and colour below is set from scratch.
		ViewHolder viewHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.newcolor_item, null);
		viewHolder.name_tv = (TextView) view.findViewById(R.id.color_name);
		viewHolder.color_selected = (ImageView) view
				.findViewById(R.id.color_selected);
		viewHolder.color_iv = (ImageView) view.findViewById(R.id.eventoval);
		viewHolder.color_in_iv = (ImageView) view.findViewById(R.id.eventovalin);
		viewHolder.name_tv.setText(themestring[position]);
		viewHolder.color_in_iv.getDrawable().setColorFilter(blackcolor,
				PorterDuff.Mode.SRC_IN);
		viewHolder.color_iv.getDrawable().setColorFilter(
				themecolor[position], PorterDuff.Mode.SRC_IN);

		// Example: with choose 2, row 2 shows the check image, hides the inner circle and uses
		// blue text, while rows 0, 1 and 3 show the inner circle in blackcolor and use textcolor.
		if (choose == position) {
			viewHolder.color_selected.setVisibility(View.VISIBLE);
			viewHolder.color_in_iv.setVisibility(View.GONE);
			viewHolder.name_tv.setTextColor(Color.rgb(66, 133, 244));
		} else {
			viewHolder.color_in_iv.setVisibility(View.VISIBLE);
			viewHolder.color_selected.setVisibility(View.GONE);
			viewHolder.name_tv.setTextColor(textcolor);
		}

		return view;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	private class ViewHolder {
		private ImageView color_iv;
		private ImageView color_selected;
		private TextView name_tv;
		private ImageView color_in_iv;
	}
}
