/*
 * An ImageView that measures its width normally and then uses that width for its height as well,
 * so it lays out as a square.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //参数是w和h，其实就是宽和高
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        //这个子控件的大小是宽度的大小,意思是正方形
        int childWidthSize = getMeasuredWidth();
        //width是父类默认的宽度
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Passing the width spec for both sides makes the height equal the width; width EXACTLY
        // 300 with height AT_MOST 1000 gives 300 by 300, while an UNSPECIFIED width makes
        // getDefaultSize return 0, giving 0 by 0.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        //一般是在在建立的子类onMeasure方法最后调用super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
