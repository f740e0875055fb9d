/*
 * A grid of four theme colour swatches: each cell tints the same shape in one of four fixed
 * colours and shows a tick on the cell whose position equals which.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beesoft.famcal.huawei.R;

public class ThemeItemAdapter extends BaseAdapter {
    private Activity context;
    private int which;
    /**
     * One colour per cell; getCount returns 4 to match these entries, so position always indexes
     * inside the array.
     */
    private int[] color_theme={Color.rgb(0, 0, 0),Color.rgb(84, 132, 237),
            Color.rgb(164, 189, 252),Color.rgb(70, 214, 219)};

    public ThemeItemAdapter(Activity context, int which) {
        this.context = context;
        this.which=which;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoledr viewHoledr;
        if (convertView == null) {
            // Views are inflated once and their children cached in the tag, so reused cells skip
            // findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.theme_item, null);
            viewHoledr = new ViewHoledr();
            viewHoledr.choose_iv = (ImageView) convertView.findViewById(R.id.choose_iv);
            viewHoledr.theme_iv = (ImageView) convertView.findViewById(R.id.theme_iv);
            convertView.setTag(viewHoledr);
        }else{
            viewHoledr = (ViewHoledr) convertView.getTag();
        }
        if (which==position){
            viewHoledr.choose_iv.setVisibility(View.VISIBLE);
        }else {
            viewHoledr.choose_iv.setVisibility(View.GONE);
        }
        Drawable d =viewHoledr.theme_iv.getDrawable();
        // SRC_IN keeps the drawable's shape but fills it with the cell's colour.
        d.setColorFilter(color_theme[position], PorterDuff.Mode.SRC_IN);
        return convertView;
    }
    class ViewHoledr{
        ImageView theme_iv;
        ImageView choose_iv;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
