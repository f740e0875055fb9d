/*
 * A RelativeLayout that claims touches starting within 20dp of its left edge, so that it handles
 * them itself rather than passing them to its children. The claim always applies once
 * setfromactivity(true) has been called, and otherwise only in landscape. Every other touch goes
 * through the normal RelativeLayout interception.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyAllRelativeLayout extends RelativeLayout {
    private boolean fromactivity=false;
    private Context context;
    public MyAllRelativeLayout(Context context) {
        super(context);
        this.context=context;
    }

    public MyAllRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public void setfromactivity(boolean fromactivity){
        this.fromactivity=fromactivity;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (fromactivity){
            if(event.getX()<dip2px(context,20)) {
                return true;
            }else {
                return super.onInterceptTouchEvent(event);
            }
        }else{
            if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                if(event.getX()<dip2px(context,20)) {
                    return true;
                }else {
                    return super.onInterceptTouchEvent(event);
                }
            }else{
                return super.onInterceptTouchEvent(event);
            }

        }

    }
    /**
     * Same dp-to-pixel rounding as MonthView.dip2px.
     */
    public static int dip2px(Context context, float f) {
        return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
