/*
 * Expandable list of calendars grouped under header names. mGrouList fixes the group order, and
 * each name is looked up in mData for that group's calendars, so every name in it must be a key of
 * mData. Group headers are inflated fresh on each call. Child rows are recycled through a
 * ViewHolder and show the calendar's name, its color and a visibility mark.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.famcal.dao.DOCalendar;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class CalendarListAdapter extends BaseExpandableListAdapter{

	private TreeMap<String, ArrayList<DOCalendar>> mData;
	private ArrayList<String> mGrouList;
	private Activity context;

	public CalendarListAdapter(Activity context, TreeMap<String, ArrayList<DOCalendar>> mData,ArrayList<String> mGrouList) {
		super();
		this.context = context;
		this.mData = mData;
		this.mGrouList = mGrouList;
	}

	/**
	 * Swaps both structures together and redraws; they must be passed as a matching pair.
	 */
	public void setdata(TreeMap<String, ArrayList<DOCalendar>> mData,ArrayList<String> mGrouList) {
		this.mData = mData;
		this.mGrouList = mGrouList;
		notifyDataSetChanged();
	}
	@Override
	public int getGroupCount() {
		return mGrouList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mData.get(mGrouList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGrouList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(mGrouList.get(groupPosition)).get(childPosition);
	}

	/**
	 * Ids are plain positions, which fits hasStableIds returning false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		// A new header view is inflated on each call, and convertView is not reused.
		View all_rl = LayoutInflater.from(context).inflate(
				R.layout.todaygroup, null);
		// Header and child views both carry tag value 1 under the fab_type key.
		all_rl.setTag(R.id.fab_type, 1);
		TextView contentString = (TextView)all_rl.findViewById(R.id.title_tv);

		contentString.setText(mGrouList.get(groupPosition));

		return all_rl;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView==null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calendarlistitem, null);
			vh.title_tv = (TextView) convertView.findViewById(R.id.calendar_title);
			vh.color_iv = (ImageView) convertView.findViewById(R.id.event_color);
			vh.choose_iv = (ImageView) convertView.findViewById(R.id.calendar_choose);
            vh.line_tv = (TextView) convertView.findViewById(R.id.calendar_line);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Set outside the inflate branch so recycled rows also carry the tag.
		convertView.setTag(R.id.fab_type, 1);
		DOCalendar docalendar = mData.get(mGrouList.get(groupPosition)).get(childPosition);
		vh.title_tv.setText(docalendar.getCalendar_displayName());
		vh.color_iv.setColorFilter(docalendar.getCalendar_color());
		// The check mark is shown only when famcalvisible is 1.
		if (docalendar.getFamcalvisible() == 1) {
			vh.choose_iv.setVisibility(View.VISIBLE);
		}else {
			vh.choose_iv.setVisibility(View.GONE);
		}
        // The divider shows under every row except the last child of a group that is not the last
        // group. Example: group A has 2 calendars and group B has 1. A0 shows the divider, A1
        // hides it and B0 shows it.
        if (mData.get(mGrouList.get(groupPosition)).size()==(childPosition + 1)) {
            if (mGrouList.size() == (groupPosition + 1)) {
                vh.line_tv.setVisibility(View.VISIBLE);
            }else {
                vh.line_tv.setVisibility(View.GONE);
            }
        }else {
            vh.line_tv.setVisibility(View.VISIBLE);
        }
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	class ViewHolder{
		TextView title_tv;
		ImageView color_iv;
		ImageView choose_iv;
        TextView line_tv;
	}
}
