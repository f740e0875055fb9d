/*
 * Feeds a list of plain strings into rows of a shared popup item layout and marks the entry equal
 * to a given selected string. A marked row shows the check image and blue text; the others hide
 * the image and use a theme-dependent text colour.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.beesoft.famcal.huawei.R;

public class eventshowadapter extends BaseAdapter {

	private Activity context;
	private String[] mstring;
	/**
	 * Compared with equals against every entry, so it must not be null. Every entry equal to it is
	 * marked, duplicates included.
	 */
	private String selected;
	private int textcolor;

	public eventshowadapter(Activity context, String[] mstring, String selected) {
		super();
		this.context = context;
		this.mstring = mstring;
		this.selected = selected;

		// The theme flag is read once here, so a later change to MyApplication.backtheme does not
		// recolour an existing adapter.
		if (MyApplication.backtheme) {
			textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
		} else {
			textcolor = context.getResources().getColor(R.color.circle_black);
		}
	}


	@Override
	public int getCount() {

		return mstring.length;
	}

	@Override
	public Object getItem(int i) {

		return null;
	}

	@Override
	public long getItemId(int i) {

		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup arg2) {
		ViewHolder holder;

		// Rows are recycled, so the holder caches the two child lookups and is stored as the row's
		// tag.
		if (convertView==null)

		{
			convertView = context.getLayoutInflater().inflate(R.layout.remind_pop_list_item, null);
			holder = new ViewHolder();

			holder.remind_tv = (TextView) convertView.findViewById(R.id.reming_pop_listitem_tv);
			holder.remind_iv = (ImageView) convertView.findViewById(R.id.reming_pop_listitem_iv);
			convertView.setTag(holder);
		}
		else
		{

			holder = (ViewHolder) convertView.getTag();
		}
		holder.remind_tv.setText(mstring[i]);
		// Both branches set visibility and colour because a recycled row still carries the state
		// of the row it last showed.
		if (selected.equals(mstring[i]))
		{

			holder.remind_iv.setVisibility(View.VISIBLE);
			holder.remind_tv.setTextColor(Color.rgb(66,133,244));
		}
		else
		{
			holder.remind_iv.setVisibility(View.GONE);
			holder.remind_tv.setTextColor(textcolor);
		}

		return convertView;
	}

	class ViewHolder
	{
		TextView remind_tv;
		ImageView remind_iv;
	}


}
