/*
 * Backs a popup list for either the time unit of a reminder (type 1) or two fixed delivery choices
 * (any other type), marking the row at index cur. For type 1 the labels come from the alerttype or
 * alerttypes string arrays, chosen by ss. The local string array then only sets the row count. An
 * all-day reminder offers just the last two units, so both cur and the row positions are shifted
 * by two.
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

public class notificationlvadapter extends BaseAdapter {

	Activity context;
	int ss;
	String[] string;
	private String[] alerttype;
	private String[] alerttypes;
	private String beforestr;
	int cur;
	int type;
	private boolean isallday;
	private int textcolor;

	/**
	 * cur is an index into the full four-unit list when type is 1, and a row index otherwise.
	 */
	public notificationlvadapter(Activity context, int type, int cur, int ss, boolean isallday) {
		super();
		this.context=context;
		this.type=type;
		this.cur=cur;
		this.ss=ss;
		alerttype=context.getResources().getStringArray(R.array.alerttype);
		alerttypes=context.getResources().getStringArray(R.array.alerttypes);
		beforestr=context.getResources().getString(R.string.alertbefore);
		this.isallday=isallday;
		if (type==1)
		{
			if (isallday)
			{
				string=new String[2];
				string[0]="Day";
				string[1]="Week";
				// Maps the full-list index onto the two-row list. For example, cur 3 (the fourth
				// unit) becomes row 1, and cur 2 becomes row 0.
				this.cur=cur-2;
			}
			else
			{
				string=new String[4];
				string[0]="Minute";
				string[1]="Hour";
				string[2]="Day";
				string[3]="Week";
			}
		}
		else
		{
			// For any type other than 1 these literals are the labels shown.
			string=new String[2];
			string[0]="As notification";
			string[1]="As email";
		}

		if (MyApplication.backtheme) {
			textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
		} else {
			textcolor = context.getResources().getColor(R.color.circle_black);
		}

	}
	@Override
	public int getCount()
	{

		return string.length;
	}
	@Override
	public Object getItem(int arg0)
	{

		return arg0;
	}
	@Override
	public long getItemId(int arg0)
	{

		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder = null;


		String str=null;


		if (convertView==null)

		{
			convertView = context.getLayoutInflater().inflate(R.layout.remind_pop_list_item, null);
			holder = new ViewHolder();

			holder.remind_tv = (TextView) convertView.findViewById(R.id.reming_pop_listitem_tv);
			holder.remind_iv = (ImageView) convertView.findViewById(R.id.reming_pop_listitem_iv);
			convertView.setTag(holder);

		}
		// Read from the tag in both paths; a freshly inflated row has just stored its holder
		// there.
		holder=(ViewHolder) convertView.getTag();
		if (type==1)
		{
			if (isallday)
			{
				if (ss==1)
				{
					// Rows 0 and 1 read entries 2 and 3, so each resource array needs at least
					// four entries.
					str=alerttype[position+2];
				}
				else
				{
					str=alerttypes[position+2];
				}
			}
			else
			{
				if (ss==1)
				{
					str=alerttype[position];
				}
				else
				{
					str=alerttypes[position];
				}
			}

		}
		else
		{
			// For type 1 str stays unset here and the text is set below, once the selection is
			// known.
			holder.remind_tv.setText(string[position]);
		}

		if (cur==position)
		{
			if (type==1)
			{
				// The selected unit gets beforestr appended after a space. For example, position 1
				// on a timed reminder with ss 1 shows alerttype[1] + " " + beforestr.
				holder.remind_tv.setText(str+ " "+beforestr);
			}
			holder.remind_iv.setVisibility(View.VISIBLE);
			holder.remind_tv.setTextColor(Color.rgb(66,133,244));
		}
		else
		{
			if (type==1)
			{
				holder.remind_tv.setText(str);
			}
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
