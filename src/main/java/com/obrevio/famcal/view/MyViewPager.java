package com.obrevio.famcal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The memo photo pager: while the shown photo (setImage) is zoomed in, a swipe pans the photo
 * instead of turning the page.
 */
public class MyViewPager extends ViewPager {

    private ImageViewTouch image;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(ImageViewTouch image) {
        this.image = image;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (image != null && image.getScale() > image.getMinScale()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
