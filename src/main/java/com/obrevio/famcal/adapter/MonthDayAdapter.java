/*
 * Shows a pickable list of day numbers or short month names and draws the picked entries in the
 * theme's accent colour. The rows come from days, and each label comes from days or from the
 * monthStringsshort array depending on ismonth. A row is highlighted by matching its days value
 * against selectdays, which the host can swap through setdata. Colours are resolved once in the
 * constructor from MyApplication's dark-theme flag and whichtheme, and clicks go to the registered
 * listener with the row position.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.famcal.activity.MyApplication;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

public class MonthDayAdapter extends RecyclerView.Adapter<MonthDayAdapter.MyViewHolder>{
    private Activity context;
    private ArrayList<Integer> days;
    private ArrayList<Integer> selectdays;
    /**
     * backcolor and textcolor are the normal row colours; selecetdcolor is the highlighted
     * background and selectedcolor the highlighted text.
     */
    private int backcolor;
    private int selecetdcolor;
    private int textcolor;
    private int selectedcolor;
    private boolean ismonth;
    private String[] months;

    public MonthDayAdapter(Activity context,ArrayList<Integer> days,ArrayList<Integer> selectdays,boolean ismonth) {
        this.context = context;
        this.days = days;
        this.selectdays=selectdays;
        this.ismonth=ismonth;
        months=context.getResources().getStringArray(R.array.monthStringsshort);

        if(MyApplication.backtheme){
            backcolor = context.getResources().getColor(R.color.blacktheme);
            textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
            selectedcolor = context.getResources().getColor(R.color.blackthemetextcolor);
            // selecetdcolor keeps its default 0, a fully transparent colour, when whichtheme is
            // outside 0–3.
            switch (MyApplication.whichtheme) {
                case 0:
                    selecetdcolor=context.getResources().getColor(R.color.blackblue_theme);
                    break;
                case 1:
                    selecetdcolor=context.getResources().getColor(R.color.blackorange_theme);
                    break;
                case 2:
                    selecetdcolor=context.getResources().getColor(R.color.blackgreen_theme);
                    break;
                case 3:
                    selecetdcolor=context.getResources().getColor(R.color.blackpurple_theme);
                    break;
            }
        }else{
            backcolor = context.getResources().getColor(R.color.white);
            textcolor = context.getResources().getColor(R.color.circle_black);
            selectedcolor = context.getResources().getColor(R.color.white);
            switch (MyApplication.whichtheme) {
                case 0:
                    selecetdcolor=context.getResources().getColor(R.color.blue_theme);
                    break;
                case 1:
                    selecetdcolor=context.getResources().getColor(R.color.orange_theme);
                    break;
                case 2:
                    selecetdcolor=context.getResources().getColor(R.color.green_theme);
                    break;
                case 3:
                    selecetdcolor=context.getResources().getColor(R.color.purple_theme);
                    break;
            }
        }
    }

    /**
     * Only the selection list is replaced; days and the month labels stay as given to the
     * constructor.
     */
    public void setdata(ArrayList<Integer> selectdays){
        this.selectdays = selectdays;
        notifyDataSetChanged();
    }

    private MonthDayAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(MonthDayAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.monthdayitem, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // In month mode the row count still comes from days, so days must not have more entries
        // than there are month labels, or months[position] runs past the array. Selection still
        // uses days values, not month names.
        if(ismonth){
            holder.day_tv.setText(months[position]);
        }else {
            holder.day_tv.setText(""+String.valueOf(days.get(position)));
        }

        // Resets to the normal colours before the selection check, because a recycled row may
        // still carry the highlight from its previous position.
        holder.day_rl.setBackgroundColor(backcolor);
        holder.day_tv.setTextColor(textcolor);
        // Stops at the first match, so a value listed twice in selectdays is handled the same as
        // once.
        for (int i=0;i<selectdays.size();i++){
            if(days.get(position)==selectdays.get(i)){
                holder.day_rl.setBackgroundColor(selecetdcolor);
                holder.day_tv.setTextColor(selectedcolor);
                break;
            }
        }

        // The click reports the position captured at bind time together with the clicked row view.
        holder.day_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener !=null){
                    onItemClickListener.onItemClick(v,position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout day_rl;
        private TextView day_tv;
        public MyViewHolder(View view){
            super(view);
            day_rl=view.findViewById(R.id.day_rl);
            day_tv=view.findViewById(R.id.day_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }
}
