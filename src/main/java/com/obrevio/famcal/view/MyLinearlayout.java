/*
 * A LinearLayout whose touches first dismiss one of two hint overlays, how_todo_rl or
 * how_daytodo_rl, before any child receives them. While either overlay is showing, the touch is
 * consumed and only the first showing one is hidden, so a second touch clears the other. Otherwise
 * touches go through as usual.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.beesoft.famcal.huawei.R;

public class MyLinearlayout extends LinearLayout {
    public MyLinearlayout(Context context) {
        super(context);
    }

    public MyLinearlayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearlayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyLinearlayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Both ids must exist under this layout: findViewById returns null otherwise, and the
        // isShown call would throw.
        RelativeLayout how_todo_rl=findViewById(R.id.how_todo_rl);
        RelativeLayout how_daytodo_rl=findViewById(R.id.how_daytodo_rl);
        if (how_todo_rl.isShown()){
            how_todo_rl.setVisibility(GONE);
            return true;
        }else if (how_daytodo_rl.isShown()){
            how_daytodo_rl.setVisibility(GONE);
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
