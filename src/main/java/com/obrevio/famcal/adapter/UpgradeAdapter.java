/*
 * Lists the features offered by an upgrade, binding a title, a tip and a fixed icon to each row;
 * the row count comes from the tips array.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beesoft.famcal.huawei.R;

public class UpgradeAdapter extends RecyclerView.Adapter<UpgradeAdapter.ViewHolder> {
    private Activity context;
    private String[] goldtitles;
    private String[] goldtips;
    /**
     * Icons match rows by index, so the i-th title and tip describe the feature drawn by the i-th
     * icon.
     */
    private int[] goldicons = {
            R.drawable.gold_text,
            R.drawable.gold_subtask,
            R.drawable.gold_cotacts,
            R.drawable.gold_brithday,
            R.drawable.gold_anniversary,
            R.drawable.gold_print,
            R.drawable.gold_ads,
    };

    public UpgradeAdapter(Activity activity, String[] stirngsgold, String[] stirngsgoldtips) {
        context = activity;
        goldtips = stirngsgoldtips;
        goldtitles = stirngsgold;
    }

    @Override
    public UpgradeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.upgradeitem,parent,false);
        return new UpgradeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UpgradeAdapter.ViewHolder holder, int position) {
        // Each row reads the same index from all three arrays.
        holder.tv.setText(goldtitles[position]);
        holder.tip.setText(goldtips[position]);
        holder.iv.setImageResource(goldicons[position]);
    }


    @Override
    public int getItemCount() {
        // Counting by goldtips means goldtitles and goldicons need at least as many entries, or
        // binding throws ArrayIndexOutOfBoundsException; with seven icons, at most seven tips.
        return goldtips.length;
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tip;
        TextView tv;
        ImageView iv;
        public ViewHolder(View itemView) {
            super(itemView);
            iv=(ImageView) itemView.findViewById(R.id.iv);
            tv=(TextView) itemView.findViewById(R.id.up_tv);
            tip=(TextView) itemView.findViewById(R.id.tip_tv);
        }
    }
}
