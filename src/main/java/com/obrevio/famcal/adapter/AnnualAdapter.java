/*
 * Lists two fixed option rows; unless type is 1, these are followed by one row per entry of nums
 * and a final add row. getCount stores the row total in size, which getView and the click handler
 * use to find the last row, so binding depends on getCount having run for the current data.
 * Tapping a number row removes that entry from nums and redraws the list. Any other tap is passed
 * to the ButtonClicKInterface with its position.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.impletems.ButtonClicKInterface;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

public class AnnualAdapter extends BaseAdapter {

	private Activity context;
	private int type;
	private int size;
	private int textcolor;

	/**
	 * Held by reference, so removals from a tap change the same list object the caller passed in.
	 */
	private ArrayList<String> nums = new ArrayList<>();
	private int graytextcolor;
	private ButtonClicKInterface buttonClicKInterface;

	public AnnualAdapter() {
		super();
	}

	public AnnualAdapter(Activity context, ArrayList<String> nums, int type) {
		super();
		this.context = context;
		this.type = type;
		this.nums = nums;
		if (MyApplication.backtheme) {
			textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
			graytextcolor = context.getResources().getColor(R.color.blackgraytext);
		} else {
			textcolor = context.getResources().getColor(R.color.textcolorblack);
			graytextcolor = context.getResources().getColor(R.color.tasks_gray);
		}
	}

	public void setinterface(ButtonClicKInterface buttonClicKInterface) {
		this.buttonClicKInterface = buttonClicKInterface;
	}

	@Override
	public int getCount() {
		// Type 1 hides everything after the first two rows. For other types, three nums give 6
		// rows: rows 0 and 1 are fixed, rows 2 to 4 map to nums 0 to 2, and row 5 is the add row.
		if (type == 1) {
			size = 2;
			return 2;
		} else {
			size = nums.size() + 3;
			return nums.size() + 3;
		}

	}

	public void setdata(ArrayList<String> nums) {
		this.nums = nums;
		this.notifyDataSetChanged();
	}

	public void settype(int type) {
		this.type = type;
		this.notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.annualsitem, null);

			viewholder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			viewholder.iv = (ImageView) convertView.findViewById(R.id.iv);
			viewholder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);

			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind so that the grey set on an add row does not stay on a recycled view.
		viewholder.title_tv.setTextColor(textcolor);
		if (position == 0) {
			viewholder.title_tv.setText(context.getResources().getString(R.string.annual));
		} else if (position == 1) {
			viewholder.title_tv.setText(context.getResources().getString(R.string.roundnumber));
		} else if (position == size - 1) {
			viewholder.title_tv.setText(context.getResources().getString(R.string.addround));

		} else {
			viewholder.title_tv
					.setText(DateFormateHelper.settimesday(context, nums.get(position - 2)));

		}
		if (position == 0) {
			viewholder.iv.setImageResource(R.drawable.anniverchoose);
		} else if (position == 1) {
			viewholder.iv.setImageResource(R.drawable.anniverchoose);
		} else {
			viewholder.iv.setImageResource(R.drawable.annivercancel);

		}
		// Type 1 shows the icon only on the first row. Type 2 hides it on the first and add rows
		// and greys the add row's text.
		if (type == 1) {
			if (position == 0) {
				viewholder.iv.setVisibility(View.VISIBLE);

			} else {
				viewholder.iv.setVisibility(View.GONE);

			}
		} else if (type == 2) {
			if (position == 0) {
				viewholder.iv.setVisibility(View.GONE);

			} else if (position == size - 1) {
				viewholder.iv.setVisibility(View.GONE);
				viewholder.title_tv.setTextColor(graytextcolor);

			} else {
				viewholder.iv.setVisibility(View.VISIBLE);

			}
		}
		// A new listener is set on each bind and captures this row's position, so a recycled view
		// always acts for the row it currently shows.
		viewholder.rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// round-number rows are removed on tap; the other rows go to the listener
				if (position >= 2 && position < size - 1) {
					nums.remove(position - 2);
					AnnualAdapter.this.notifyDataSetChanged();
				} else {
					if (buttonClicKInterface != null) {
						buttonClicKInterface.onclick(position);
					}
				}

			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView title_tv;
		ImageView iv;
		RelativeLayout rl;

	}
}
