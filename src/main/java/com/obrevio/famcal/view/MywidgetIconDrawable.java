/*
 * Draws a 24 dp badge as a Drawable: a filled circle in a per-user color with the first letter of
 * a given string centred on it. Colors come from MyApplication's arrays at index showcolor, and
 * the alpha and color filter set by the framework go onto the single shared paint.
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

import com.obrevio.famcal.activity.MyApplication;

public class MywidgetIconDrawable extends Drawable {
    private Context context;
    private Paint mPaint;
    private Rect mBounds;
    private String string;
    private int showcolor;

    private Typeface typeface;
    private Paint.FontMetrics fm =  null;



    /**
     * A null or empty string becomes "", so only the circle is drawn; otherwise just the first
     * character is kept, upper-cased.
     */
    public MywidgetIconDrawable(Context context, String string, int showcolor) {
        super();
        this.context = context;
        if (string == null || string.isEmpty()){
            this.string = "";
        }else {
            this.string = string.substring(0, 1).toUpperCase();
        }
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mBounds = new Rect();
        this.showcolor = showcolor;
    }

    @Override
    public void draw(Canvas canvas) {

        int TEXT_COLOR = MyApplication.COLOR_RGB_TEXT[showcolor];
        int circle_COLOR = MyApplication.COLOR_RGB_CALEN[showcolor];

        // setColor replaces the paint's alpha with the color's own, so the alpha from setAlpha is
        // saved here and restored after each setColor.
        int alpha = mPaint.getAlpha();
        mPaint.setColor(circle_COLOR);
        mPaint.setAlpha(alpha);
        canvas.drawCircle(dip2px(context, 12), dip2px(context, 12), dip2px(context, 12), mPaint);
        mPaint.setColor(TEXT_COLOR);
        mPaint.setAlpha(alpha);
        mPaint.setTextSize(dip2px(context,11));

        fm = mPaint.getFontMetrics();
        mPaint.measureText(string);

        // Centres the text vertically in a 24 dp box at the canvas origin; drawing uses fixed dp
        // coordinates and does not read getBounds().
        float baselineY = (dip2px(context, 24) - fm.bottom + fm.top) / 2 - fm.top;
        mPaint.setTypeface(typeface);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(string, dip2px(context, 24)/2, baselineY, mPaint);

    }

    @Override
    public int getIntrinsicWidth() {
        return dip2px(context, 24);
    }

    @Override
    public int getIntrinsicHeight() {
        return dip2px(context, 24);
    }

    @Override
    public void setAlpha(int i) {
        mPaint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the circle stay clear and the alpha
        // can change.
        return PixelFormat.TRANSLUCENT;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
