/*
 * Linear layout that logs each touch dispatch, interception check and touch callback under the tag
 * "mtest". It then hands every event to the default LinearLayout handling, so touch behaviour is
 * unchanged.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class MapLinearLayout extends LinearLayout {


    public MapLinearLayout(Context context) {
        super(context);
    }

    public MapLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MapLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.v("mtest","dispatchTouchEvent");
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.v("mtest","onTouchEvent");
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.v("mtest","onInterceptTouchEvent");
        return super.onInterceptTouchEvent(ev);
    }
}
