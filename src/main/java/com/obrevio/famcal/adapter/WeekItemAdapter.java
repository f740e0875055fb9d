/*
 * Shows weekday labels as checkable cells, ticking each day whose flag is set in a bitmask;
 * setdata swaps in a new mask and redraws.
 */
package com.obrevio.famcal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.obrevio.famcal.activity.MyApplication;
import com.beesoft.famcal.huawei.R;

public class WeekItemAdapter extends BaseAdapter {
    private Context context;
    private String[] weekstrings;
    /**
     * Bitmask of selected days, tested against the MyApplication.weekints entry at each position.
     */
    private int weeknumall;

    public WeekItemAdapter(Context context, String[] weekstrings, int weekALL) {
        this.context = context;
        this.weekstrings = weekstrings;
        this.weeknumall = weekALL;
    }

    public void setdata(int weeknumall) {
        this.weeknumall = weeknumall;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The cell count follows weekstrings, so MyApplication.weekints needs at least as many
        // entries.
        return weekstrings.length;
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.weekrecycleitem, null);
            holder.week_tv = (CheckedTextView) convertView.findViewById(R.id.textview);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }


        holder.week_tv.setText(weekstrings[position]);
        // A day is checked only when every bit of its flag is in the mask; e.g. mask 0b0101 checks
        // a flag of 0b0100 but not 0b0010.
        if ((weeknumall & MyApplication.weekints[position]) == MyApplication.weekints[position]) {
            holder.week_tv.setChecked(true);
        } else {
            holder.week_tv.setChecked(false);
        }

        return convertView;
    }


    class ViewHolder {
        private RelativeLayout all_rl;
        private CheckedTextView week_tv;

    }
}
