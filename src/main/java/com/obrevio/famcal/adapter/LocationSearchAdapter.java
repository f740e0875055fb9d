/*
 * Backs an expandable list whose group headers come, in order, from mGrouList, and whose rows are
 * the LocationDao list stored under each group name in mData. Group views are inflated fresh on
 * each call, while child views are recycled through a tagged ViewHolder. Theme colours are read
 * from MyApplication.backtheme in the constructor and again in setdata, which also replaces both
 * collections and refreshes the list.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.LocationDao;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class LocationSearchAdapter extends BaseExpandableListAdapter {
	/**
	 * Every name in mGrouList must be a key here, because getChildrenCount and getChild use the
	 * lookup result directly and a missing key throws NullPointerException.
	 */
	private TreeMap<String, ArrayList<LocationDao>> mData = new TreeMap<String, ArrayList<LocationDao>>();
	private ArrayList<String> mGrouList = new ArrayList<String>();
	private LayoutInflater mLayoutInflater;
	private Context context;
	/**
	 * Applied to group header text only; child rows keep the colours from their layout.
	 */
	private int textcolor;
	private int groupbackcolor;


	public LocationSearchAdapter(Activity context, TreeMap<String, ArrayList<LocationDao>> mData, ArrayList<String> mGrouList) {
		this.context = context;
		this.mData = mData;
		this.mGrouList = mGrouList;
		mLayoutInflater = LayoutInflater.from(context);
		if (MyApplication.backtheme) {
			groupbackcolor = context.getResources().getColor(R.color.memocommentsback);
			textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
		} else {
			groupbackcolor = Color.rgb(238, 238, 238);
			textcolor = context.getResources().getColor(R.color.circle_black);
		}
	}

	public void setdata(TreeMap<String, ArrayList<LocationDao>> mData, ArrayList<String> mGrouList) {
		this.mData = mData;
		this.mGrouList = mGrouList;
		if (MyApplication.backtheme) {
			groupbackcolor = context.getResources().getColor(R.color.memocommentsback);
			textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
		} else {
			groupbackcolor = Color.rgb(238, 238, 238);
			textcolor = context.getResources().getColor(R.color.circle_black);
		}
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent) {
		// convertView is ignored, so a new header is inflated on every call.
		View view = LayoutInflater.from(context).inflate(R.layout.locationtype, null);

		try {
			TextView name = (TextView) view.findViewById(R.id.name);
			RelativeLayout all_rl = (RelativeLayout) view.findViewById(R.id.all_rl);
			all_rl.setBackgroundColor(groupbackcolor);
			name.setTextColor(textcolor);
			name.setText(mGrouList.get(groupPosition));

			// The raw group name set just above is always replaced: a group named "search" shows
			// the locations string and any other name shows the recents string.
			if(mGrouList.get(groupPosition).equals("search")){
				name.setText(context.getResources().getString(R.string.locations));
			} else {
				name.setText(context.getResources().getString(R.string.recents));
			}
		} catch (Exception e) {

		}

		return view;
	}

	public static class ViewHolder {
		private TextView city;
		private TextView country;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows reuse the holder kept in the view's tag instead of finding the two
		// TextViews again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.location_search_item, null);
			viewHolder.city = (TextView) convertView.findViewById(R.id.location_city);
			viewHolder.country = (TextView) convertView.findViewById(R.id.location_country);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			String locationName = mData.get(mGrouList.get(groupPosition)).get(childPosition)
					.getLocationname();
			// Splits at the first comma: "Paris, France" gives city "Paris" and, after trimming,
			// country "France". A name without a comma fills city only and hides the country view,
			// so a recycled row shows no stale country.
			int index = locationName.indexOf(",");
			if (index != -1) {
				viewHolder.country.setVisibility(View.VISIBLE);
				viewHolder.city.setText(locationName.substring(0, index));
				viewHolder.country.setText(locationName.substring(index + 1).trim());
			} else {
				viewHolder.country.setVisibility(View.GONE);
				viewHolder.city.setText(locationName);
			}
		} catch (Exception e) {
		}

		return convertView;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
