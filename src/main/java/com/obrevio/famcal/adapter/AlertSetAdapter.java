/*
 * Backs a single-choice list of alert labels and adds one extra final row that shows the custom
 * string. The ticked row is the index held in choosealert, which setdata replaces before redrawing
 * the list.
 */
package com.obrevio.famcal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.beesoft.famcal.huawei.R;

public class AlertSetAdapter extends BaseAdapter {

	private Context context;
	private String[] alerts;
	private int choosealert;

	public AlertSetAdapter(Context context, String[] alerts, int choosealert) {
		super();
		this.context = context;
		this.alerts = alerts;
		this.choosealert = choosealert;
	}

	public void setdata(int choosealert) {
		this.choosealert = choosealert;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra row is the custom entry: three labels give four rows, and position 3 is the
		// custom one.
		return alerts.length + 1;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.alertadapteritem, null);

			viewholder.checkedTextView = (CheckedTextView) convertView.findViewById(R.id.text1);

			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		if (position == alerts.length) {
			viewholder.checkedTextView.setText(context.getResources().getString(R.string.custom));
		} else {
			viewholder.checkedTextView.setText(alerts[position]);

		}
		// Every bound row is explicitly checked or unchecked, so a recycled view never keeps an
		// earlier tick. A choosealert equal to alerts.length ticks the custom row.
		if (position == choosealert) {
			viewholder.checkedTextView.setChecked(true);

		} else {
			viewholder.checkedTextView.setChecked(false);
		}

		return convertView;
	}

	class ViewHolder {
		CheckedTextView checkedTextView;
		ImageView color_iv;
	}
}
