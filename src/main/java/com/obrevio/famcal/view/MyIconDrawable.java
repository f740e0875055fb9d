/*
 * A Drawable that shows a letter avatar: a filled circle of 23dp radius centred in a 48dp square,
 * with the first character of the given string, upper-cased, centred on it. showcolor is one index
 * into two parallel MyApplication arrays, COLOR_RGB_CALEN for the circle and COLOR_RGB_TEXT for
 * the letter. Alpha set on the drawable survives both colour changes made in draw.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrevio.famcal.activity.MyApplication;

public class MyIconDrawable extends Drawable{

    private Rect mBounds;
    private String string;//录入字符
    private Paint mPaint;//画笔
    private Context context;
    private int showcolor;
    private Typeface typeface;
    public MyIconDrawable(Context context,String string,int showcolor){
        this.context=context;

        // Null or empty input leaves an empty string, so draw paints only the circle.
        if (string==null||string.isEmpty()){
            this.string="";
        }else{
            this.string=string.substring(0,1).toUpperCase();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        this.mBounds = new Rect();
        this.showcolor=showcolor;
    }
    @Override
    public void draw(@NonNull Canvas canvas) {
        // showcolor must be a valid index into both colour arrays.
        int showicontextcolor=MyApplication.COLOR_RGB_TEXT[showcolor];
        int showiconcolor=MyApplication.COLOR_RGB_CALEN[showcolor];
        // setColor overwrites the paint's alpha with the colour's own alpha, so the alpha from
        // setAlpha is saved here and applied again after each setColor.
        int alpha=mPaint.getAlpha();
        mPaint.setColor(showiconcolor);
        mPaint.setAlpha(alpha);
        canvas.drawCircle(MyIconDrawable.dip2px(context,24),MyIconDrawable.dip2px(context,24),MyIconDrawable.dip2px(context,23),mPaint);
        mPaint.setColor(showicontextcolor);
        mPaint.setAlpha(alpha);
        mPaint.setTextSize(MyIconDrawable.dip2px(context,14));
        // The bounds of the glyph's ink centre it: x starts at 24dp minus half the width, and the
        // baseline sits at 24dp plus half the height.
        mPaint.getTextBounds(string, 0, string.length(), mBounds);//获取字符的边界
        float FortWidth = mBounds.width();//字符的宽
        float FortHeight = mBounds.height();//字符的高
        mPaint.setTypeface(typeface);
        canvas.drawText(string, MyIconDrawable.dip2px(context,24) - FortWidth / 2,
                MyIconDrawable.dip2px(context,24) + FortHeight / 2, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return MyIconDrawable.dip2px(context,48);
    }

    @Override
    public int getIntrinsicHeight() {
        return MyIconDrawable.dip2px(context,48);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public void setAlpha(int i) {
        mPaint.setAlpha(i);
    }

    public static int dip2px(Context context, float f) {
        return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
