/*
 * Builds the four pages of a swipeable welcome pager by inflating one shared item layout and
 * filling it per position with a title, a body text and an image. The first page hides the
 * text_Lin block and moves the image down with a top margin. The other three pages show that block
 * and lift the image with a bottom margin. Each page view doubles as the pager's key object, which
 * is why the identity check and the direct removal work together.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.obrevio.famcal.helper.DateFormateHelper;
import com.beesoft.famcal.huawei.R;

public class WelcomeViewPagerAdapter extends PagerAdapter {

    /**
     * Activity used to inflate pages, read strings and convert the margins; the adapter keeps it
     * for its whole life.
     */
    private Activity context;

    /**
     * instantiateItem returns the page view itself as the key, so the key can be cast back to a
     * View and detached directly.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }


    public WelcomeViewPagerAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public int getCount() {

        // Fixed page count that must match the four switch cases; any other position would skip
        // the switch and show the layout's default texts and image.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The key object is the page view itself, so identity is the whole test.
        return arg0 == arg1;
    }



    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's XML layout params are dropped and the view gets
        // the container's defaults when added below.
        View contentView = inflater.inflate(R.layout.firstconming_item, null);


        final LinearLayout text_Lin= (LinearLayout) contentView.findViewById(R.id.text_lin);

        final ImageView textImg=(ImageView) contentView.findViewById(R.id.desc_iv);

        final TextView textTitleTv = (TextView) contentView.findViewById(R.id.desctitletext_tv);
        final TextView textTv = (TextView) contentView.findViewById(R.id.desctext_tv);

        // Position 0 differs from 1 to 3: it hides text_Lin and uses a top margin of
        // dip2px(context, 60). The others show text_Lin and use a bottom margin of dip2px(context,
        // 70).
        switch (position) {
            case 0:
                textTitleTv.setText(context.getString(R.string.welcometitle1));
                textTv.setText(context.getString(R.string.welcom1));
                text_Lin.setVisibility(View.GONE);
                textImg.setImageResource(R.drawable.firstcoming4);
                // Replaces the image's params entirely; the weight of 1.0 only has an effect when
                // the image's parent is a LinearLayout.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                params.setMargins(0, DateFormateHelper.dip2px(context, 60), 0, 0);
                textImg.setLayoutParams(params);
                break;
            case 1:
                textTitleTv.setText(context.getString(R.string.welcomtitle2));
                textTv.setText(context.getString(R.string.welcom2));
                text_Lin.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                params1.setMargins(0, 0, 0, DateFormateHelper.dip2px(context, 70));
                textImg.setLayoutParams(params1);
                textImg.setImageResource(R.drawable.firstcoming1);
                break;
            case 2:
                textTitleTv.setText(context.getString(R.string.welcomtitle3));
                textTv.setText(context.getString(R.string.welcom3));
                text_Lin.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                params2.setMargins(0, 0, 0, DateFormateHelper.dip2px(context, 70));
                textImg.setLayoutParams(params2);
                textImg.setImageResource(R.drawable.firstcoming2);
                break;
            case 3:
                textTitleTv.setText(context.getString(R.string.welcomtitle4));
                textTv.setText(context.getString(R.string.welcom4));
                text_Lin.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                params3.setMargins(0, 0, 0, DateFormateHelper.dip2px(context, 70));
                textImg.setLayoutParams(params3);
                textImg.setImageResource(R.drawable.firstcoming3);
                break;
        }

        contentView.setTag(position);
        // The pager expects instantiateItem to attach the page itself; a view that is returned but
        // not added would never be shown.
        container.addView(contentView);
        return contentView;
    }
}
