/*
 * Feeds a fixed six-page ViewPager in which each page shows a title, a tip and an icon.
 * instantiateItem inflates a new page for a position. It picks one of eight position-aligned icon
 * arrays from the global flag MyApplication.backtheme and the theme index 0–3. It then adds the
 * page to the container and returns the view itself as the page key. destroyItem removes that same
 * view, which is why isViewFromObject compares by identity.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.obrevio.famcal.activity.MyApplication;
import com.beesoft.famcal.huawei.R;

public class GoldAdapter extends PagerAdapter {
    /**
     * Selects the icon array by value 0 to 3; any other value matches no case, and the ImageView
     * keeps whatever image the layout gives it.
     */
    private int theme;
    private Activity context;
    private String[] goldtitles;
    private String[] goldtips;
    /**
     * These four arrays are used when backtheme is true, one per theme value; all eight arrays
     * list the same features in the same order and hold six entries each.
     */
    private int[]goldiconslanblack={R.drawable.month_blueblack,R.drawable.subtask_blueblack,R.drawable.contact_blueblack,
            R.drawable.birthdays_blueblack,R.drawable.anniversaries_blueblack,
            R.drawable.print_blueblack};
    private int[]goldiconsorblack={R.drawable.month_orangeblack,R.drawable.subtask_orangeblack,R.drawable.contact_orangeblack,
            R.drawable.birthdays_orangeblack,R.drawable.anniversaries_orangeblack,
            R.drawable.print_orangeblack};
    private int[]goldiconsgrblack={R.drawable.month_greenblack,R.drawable.subtask_greenblack,R.drawable.contact_greenblack,
            R.drawable.birthdays_greenblack,R.drawable.anniversaries_greenblack,
            R.drawable.print_greenblack};
    private int[]goldiconsziblack={R.drawable.month_purpleblack,R.drawable.subtask_purpleblack,R.drawable.contact_purpleblack,
            R.drawable.birthdays_purpleblack,R.drawable.anniversaries_purpleblack,
            R.drawable.print_purpleblack};

    /**
     * These four arrays are used when backtheme is false, one per theme value, in the same feature
     * order as the arrays above.
     */
    private int[]goldiconslan={R.drawable.textmonth_blue,R.drawable.subtask_blue,R.drawable.contacts_blue,
            R.drawable.birthday_blue,R.drawable.anniversary_blue,R.drawable.print_blue};
    private int[]goldiconsor={R.drawable.textmonth_orange,R.drawable.subtask_orange,R.drawable.contacts_orange,
            R.drawable.birthday_orange,R.drawable.anniversary_orange,R.drawable.print_orange};
    private int[]goldiconsgr={R.drawable.textmonth_green,R.drawable.subtask_green,R.drawable.contacts_green,
            R.drawable.birthday_green,R.drawable.anniversary_green,R.drawable.print_green};
    private int[]goldiconszi={R.drawable.textmonth_purple,R.drawable.subtask_purple,R.drawable.contacts_purple,
            R.drawable.birthday_purple,R.drawable.anniversary_purple,R.drawable.print_purple};
    public GoldAdapter(Activity context, String[] goldtitles, String[] goldtips, int theme) {
        this.context=context;
        this.goldtips=goldtips;
        this.goldtitles=goldtitles;
        this.theme=theme;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view is inflated on every call with no reuse, so a page is fully rebuilt
        // whenever the pager creates it again.
        View view= LayoutInflater.from(context).inflate(R.layout.goldadapteritem,null);
        ImageView imageView=view.findViewById(R.id.desc_iv);
        TextView titletv=view.findViewById(R.id.desctitletext_tv);
        TextView descetv=view.findViewById(R.id.desctext_tv);
        // goldtitles and goldtips each need at least six entries, since positions run from 0 to 5.
        titletv.setText(goldtitles[position]);
        descetv.setText(goldtips[position]);
        // backtheme is read when a page is built, so pages that already exist keep their icon
        // until they are instantiated again.
        if (MyApplication.backtheme){
            switch (theme){
                case 0:
                    imageView.setImageResource(goldiconslanblack[position]);
                    break;
                case 1:
                    imageView.setImageResource(goldiconsorblack[position]);
                    break;
                case 2:
                    imageView.setImageResource(goldiconsgrblack[position]);
                    break;
                case 3:
                    imageView.setImageResource(goldiconsziblack[position]);
                    break;
            }
        }else{
            switch (theme){
                case 0:
                    imageView.setImageResource(goldiconslan[position]);
                    break;
                case 1:
                    imageView.setImageResource(goldiconsor[position]);
                    break;
                case 2:
                    imageView.setImageResource(goldiconsgr[position]);
                    break;
                case 3:
                    imageView.setImageResource(goldiconszi[position]);
                    break;
            }
        }

        // The page has to be added to the container before it is returned, because the pager only
        // shows views attached this way.
        container.addView(view);
        return view;
    }
    @Override
    public int getCount() {
        // The hard-coded 6 matches the length of every icon array; a larger count without longer
        // arrays would index past their end.
        return 6;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
