/*
 * Text view whose measured height is recomputed to fit its text. The line count is estimated from
 * the screen width minus the parent's horizontal padding, not taken from the laid-out lines. It
 * must be created with an Activity context and placed directly inside a LinearLayout, since both
 * are cast without checks.
 */
package com.obrevio.famcal.view;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

// 自定义的文本框，继承于TextView以显示title
public class MTextview extends TextView {

    private Activity context;  // 定义成Activity的目的是为了使用当前activity的WindowManager对象

    public MTextview(Context context) {
        super(context);
        // Throws ClassCastException if the context is not an Activity.
        this.context = (Activity) context;
    }

    public MTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = (Activity) context;
    }

    public MTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (Activity) context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /** 将Layout对象赋值，在创建TextView时并没有Layout方法，必须在onMeasure之后调用 */
        final Layout layout = getLayout();
        if (layout != null) {
            String title = getText().toString(); // 获取文本
            // 需要测量新的高度 = 文本高度 + getCompoundPaddingTop + getCompoundPaddingBottom
            int height = (int) Math.ceil(getMaxLineHeight(title))
                    + getCompoundPaddingTop() + getCompoundPaddingBottom();
            // The width from super is kept; only the height is replaced.
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    // 按屏幕宽度估算行数并计算文本总高度
    private float getMaxLineHeight(String title) {
        float textHeight = 0f;// 默认text高度为0
        // 最大行宽 = 屏幕宽度 - 父布局左右padding
        int vw = context.getWindowManager().getDefaultDisplay().getWidth()
                - ((LinearLayout) getParent()).getPaddingLeft()
                - ((LinearLayout) getParent()).getPaddingRight();
        // For example, text 700px wide with 300px available gives ceil(2.33) = 3 lines, times the
        // line height descent minus ascent. Empty text gives 0 lines, so the height is the padding
        // alone.
        float desiredWidth = getPaint().measureText(title);// 获取文本宽度
        // 获取行数 = 向大取整(文本宽度 / 最大行宽)
        int lineNumber = (int) Math.ceil(desiredWidth / vw);
        // 计算高度 = 行数 * 行高
        textHeight = lineNumber
                * (getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent);
        return (float) textHeight;
    }

}
