/*
 * Shows a list of strings in a popup list, drawing the row at currentposition in a fixed blue and
 * every other row in the theme's text colour. The highlighted position is fixed when the adapter
 * is built.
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

import java.util.ArrayList;

public class RepeatAdapter extends BaseAdapter{

    private Activity context;
    /**
     * This empty list is replaced by the constructor's argument.
     */
    private ArrayList<String> mStrings = new ArrayList<>();

    private int currentposition;
    private int textcolor;
    public RepeatAdapter(Activity context,ArrayList<String> mStrings,int currentposition){
        this.context = context;
        this.mStrings = mStrings;
        this.currentposition = currentposition;
        if (MyApplication.backtheme){
            textcolor=context.getResources().getColor(R.color.blackthemetextcolor);
        }else {
            textcolor=context.getResources().getColor(R.color.circle_black);
        }
    }
    @Override
    public int getCount() {
        // mStrings must be non-null, since its size is read directly.
        return mStrings.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every row, so callers read the strings by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if(view == null){
            view = context.getLayoutInflater().inflate(R.layout.remind_pop_list_item,null);
            viewHolder = new ViewHolder();
            viewHolder.text_tv = view.findViewById(R.id.reming_pop_listitem_tv);
            viewHolder.image_iv = view.findViewById(R.id.reming_pop_listitem_iv);
            view.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder)view.getTag();

        }
        viewHolder.text_tv.setText(mStrings.get(i));
        // Both branches set the colour because a recycled row may still carry the blue from an
        // earlier position.
        if (currentposition == i){
            viewHolder.text_tv.setTextColor(Color.rgb(66,133,244));
        }else {
            viewHolder.text_tv.setTextColor(textcolor);
        }
        return view;
    }
    class ViewHolder{
        TextView text_tv;
        ImageView image_iv;
    }
}
