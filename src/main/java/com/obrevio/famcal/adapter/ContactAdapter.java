/*
 * Feeds an expandable list of contacts grouped under headings: mGrouList gives the heading order
 * and each heading is a key into mData for that group's contacts. Colours follow
 * MyApplication.backtheme and text size follows MyApplication.DisplayTextSize. Both are read in
 * the constructor and in setdata, while setfontsize rereads only the size. Heading rows are tagged
 * with fab_type 0 and contact rows with 1. Contact rows also carry their group and child
 * positions, so a holder of just the view can find its ContactsDao.
 */
package com.obrevio.famcal.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.ContactsDao;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class ContactAdapter extends BaseExpandableListAdapter {
	private ArrayList<String> mGrouList = new ArrayList<String>();
	/**
	 * Every name in mGrouList must be a key here, because getChildrenCount, getChild and
	 * getChildView look each group up through it.
	 */
	private TreeMap<String, ArrayList<ContactsDao>> mData;
	private Context context;

	private int groupbackcolor;
	private int textsize16;
	private int textcolor;
	private int linecolor;
	private Typeface typeface;

	public ContactAdapter(Context context,
			TreeMap<String, ArrayList<ContactsDao>> mData,
			ArrayList<String> mGrouList, Typeface typeface) {
		super();
		this.context = context;
		this.mData = mData;
		this.mGrouList = mGrouList;
		this.typeface = typeface;
		if (MyApplication.backtheme) {
			groupbackcolor = context.getResources().getColor(
					R.color.memocommentsback);
			textcolor = context.getResources().getColor(
					R.color.blackthemetextcolor);
			linecolor = context.getResources().getColor(R.color.blackline_color);
		} else {
			groupbackcolor = Color.rgb(238, 238, 238);

			textcolor = context.getResources()
					.getColor(R.color.circle_black);
			linecolor = context.getResources().getColor(R.color.line_color);
		}
		// DisplayTextSize 2 gives 18 sp text; any other value gives 16 sp.
		if (MyApplication.DisplayTextSize == 2) {
			textsize16 = 18;
		} else {
			textsize16 = 16;
		}
	}

	public void setfontsize() {
		if (MyApplication.DisplayTextSize == 2) {
			textsize16 = 18;
		} else {
			textsize16 = 16;
		}
		notifyDataSetChanged();
	}

	public void setdata(TreeMap<String, ArrayList<ContactsDao>> mData,
			ArrayList<String> mGrouList) {
		if (MyApplication.DisplayTextSize == 2) {
			textsize16 = 18;
		} else {
			textsize16 = 16;
		}
		this.mData = mData;
		this.mGrouList = mGrouList;
		// The theme colours are read again here, so a theme change takes effect when new data is
		// set.
		if (MyApplication.backtheme) {
			groupbackcolor = context.getResources().getColor(
					R.color.memocommentsback);
			textcolor = context.getResources().getColor(
					R.color.blackthemetextcolor);
			linecolor = context.getResources().getColor(R.color.blackline_color);
		} else {
			groupbackcolor = Color.rgb(238, 238, 238);

			textcolor = context.getResources()
					.getColor(R.color.circle_black);
			linecolor = context.getResources().getColor(R.color.line_color);
		}
		this.notifyDataSetChanged();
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
		// Ids are plain positions, and hasStableIds returns false, so the list does not rely on
		// them across data changes.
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

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Headings are inflated anew on each call, ignoring convertView, and always get the
		// current background, text colour, typeface and size.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.contactgroup, null);
		TextView name_tv = (TextView) convertView.findViewById(R.id.name);
		RelativeLayout all_rl = (RelativeLayout) convertView
				.findViewById(R.id.all_rl);
		all_rl.setBackgroundColor(groupbackcolor);
		name_tv.setTextColor(textcolor);
		name_tv.setText(mGrouList.get(groupPosition));
		name_tv.setTypeface(typeface);
		name_tv.setTextSize(textsize16);
		convertView.setTag(R.id.fab_type, 0);
		return convertView;

	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Viewholder newviewholder = null;
		if (convertView == null) {
			newviewholder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contactperson, null);
			newviewholder.title_tv = (TextView) convertView
					.findViewById(R.id.name_tv);
			newviewholder.line_tv = (TextView) convertView
					.findViewById(R.id.line_tv);
			convertView
					.setTag(newviewholder);
		} else {
			newviewholder = (Viewholder) convertView
					.getTag();
		}
		ContactsDao contactsDao = mData.get(mGrouList.get(groupPosition)).get(
				childPosition);
		newviewholder.title_tv.setText(contactsDao.getPersonName());
		newviewholder.title_tv.setTextSize(textsize16);
		// The tags are reset on every bind so a recycled view reports the position it now shows;
		// for example, child 3 of group 1 stores 3 and 1.
		convertView.setTag(R.id.fab_type, 1);
		convertView.setTag(R.id.fab_childposition, childPosition);
		convertView.setTag(R.id.fab_groupposition, groupPosition);

		contactsDao.getPersonImageData();

		// The last contact of each group hides its divider; the others show it in linecolor.
		if (mData.get(mGrouList.get(groupPosition)).size() - 1 == childPosition) {
			newviewholder.line_tv.setVisibility(View.GONE);
		} else {
			newviewholder.line_tv.setVisibility(View.VISIBLE);
		}
		newviewholder.line_tv.setBackgroundColor(linecolor);
		newviewholder.title_tv.setTextColor(textcolor);
		return convertView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class Viewholder {
		TextView title_tv;
		TextView line_tv;
	}
}
