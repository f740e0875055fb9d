/*
 * Feeds a RecyclerView with a menu whose labels come from the caller and whose icons come from the
 * built-in table at the same index. The constructor and setters take the text colour and size from
 * MyApplication flags. onBindViewHolder applies them along with a selected state derived from
 * whichview, a free badge and a divider for each position. Taps are passed, with the row's
 * position, to the OnItemClickListener last set.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.famcal.activity.MyApplication;
import com.beesoft.famcal.huawei.R;

public class LargeMainAdapter extends RecyclerView.Adapter<LargeMainAdapter.ViewHolder>{
    private Activity context;
    private String [] itemarray;
    private int textcolor;
    private int fontsize;
    /**
     * Icons are looked up by adapter position, so itemarray may hold at most nine entries; a tenth
     * row would throw ArrayIndexOutOfBoundsException.
     */
    private int []largemainicon={R.drawable.main_today_bai,R.drawable.addevent,
            R.drawable.additem,R.drawable.addtask,R.drawable.addnote,R.drawable.main_contacts_bai,R.drawable.main_birthday_bai,R.drawable.main_anniver_bai, R.drawable.main_export_bai};
    private int whichview;
    /**
     * Set only when whichview is 14; it stops onBindViewHolder from folding the 8 it made from 14
     * down to 2 on a later bind.
     */
    private boolean isanniv;

    public LargeMainAdapter(Activity context, String [] itemarray, int whichview){
        this.context = context;
        this.itemarray = itemarray;
        this.whichview = whichview;
        if(whichview == 14){
            isanniv =true;
        } else {
            isanniv = false;
        }
        if(MyApplication.backtheme){
            textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
        } else {
            textcolor = context.getResources().getColor(R.color.white);
        }
        // A DisplayTextSize of 2 gives 16 and any other value gives 14;
        // TextView.setTextSize(float) reads these as scaled pixels.
        if(MyApplication.DisplayTextSize == 2){
            fontsize = 16;
        }else {
            fontsize = 14;
        }
    }

    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Re-reads the theme colour and refreshes every row, but leaves the font size alone, so call
     * setfontsize separately when that changes.
     */
    public void setdata(String [] itemarray){
        this.itemarray = itemarray;
        if(MyApplication.backtheme){
            textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
        } else {
            textcolor = context.getResources().getColor(R.color.white);
        }
        notifyDataSetChanged();
    }
    public void setfontsize(){
        if(MyApplication.DisplayTextSize == 2){
            fontsize = 16;
        }else {
            fontsize = 14;
        }
        notifyDataSetChanged();
    }
    /**
     * Unlike the other setters this does not call notifyDataSetChanged, so the new selection only
     * shows once rows are rebound.
     */
    public void setwhichview(int whichview){
        this.whichview = whichview;
        if(whichview == 14){
            isanniv =true;
        } else {
            isanniv = false;
        }
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.choose_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Map sub-views onto the menu entry that should appear selected
        if(!isanniv && (whichview == 8 || whichview == 9 || whichview == 10)){
            whichview = 2;
        }
        if(whichview == 11){
            whichview = 3;
        }

        if(whichview == 12){
            whichview = 4;
        }
        if(whichview == 13){
            whichview = 6;
        }
        if(whichview == 14){
            whichview = 8;
        }
        if(MyApplication.backtheme){
            holder.rl.setBackgroundResource(R.drawable.chooseitemselectedblack);
        } else {
            holder.rl.setBackgroundResource(R.drawable.chooseitemselecte);
        }

        holder.tv.setText(itemarray[position]);
        holder.tv.setTextSize(fontsize);
        holder.tv.setTextColor(textcolor);
        holder.iv.setImageResource(largemainicon[position]);
        // whichview counts rows from one while positions count from zero, so whichview 3 selects
        // position 2.
        if(whichview == (position+1)){
            holder.rl.setSelected(true);
        }else {
            holder.rl.setSelected(false);
        }
        if(MyApplication.isIAB){
            holder.free_icon.setVisibility(View.GONE);
        } else {
            if(position == (5) || position == (6) || position == (7) || position == (8) ){
                holder.free_icon.setVisibility(View.VISIBLE);
            } else {
                holder.free_icon.setVisibility(View.GONE);
            }
        }
        // Both branches set visibility because recycled holders keep the previous row's state;
        // here line_tv shows at positions 0, 4, 7 and the last one.
        if(position == (0) || position == (4) || position == (7) || position == (itemarray.length -1) ){
            holder.line_tv.setVisibility(View.VISIBLE);
        } else {
            holder.line_tv.setVisibility(View.GONE);
        }
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {

                    // position is captured at bind time, so a tap reports that value even if items
                    // shift without a rebind.
                    onItemClickListener.onItemClick(holder.rl, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemarray.length;
    }

    /**
     * Looks up the views of choose_item once per inflated row, so rebinding skips findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView iv;
        RelativeLayout rl;
        ImageView free_icon;
        TextView line_tv;
        public ViewHolder(@NonNull View view) {
            super(view);
            tv=(TextView) view.findViewById(R.id.item_tv);
            iv=(ImageView)view.findViewById(R.id.item_iv);
            rl=(RelativeLayout) view.findViewById(R.id.item_rl);
            line_tv = (TextView) view.findViewById(R.id.line_tv);
            free_icon = (ImageView) view.findViewById(R.id.free_icon);
        }
    }
}
