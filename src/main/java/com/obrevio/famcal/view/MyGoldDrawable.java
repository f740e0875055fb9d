/*
 * A Drawable that paints the bitmap resource named renewgold at an offset of 11dp across and 12dp
 * down, and reports a 48dp square as its size. Alpha and colour filter set on the drawable go to
 * its Paint, so they apply to the bitmap when it is drawn. The bitmap is looked up by name and
 * decoded again on every draw.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MyGoldDrawable extends Drawable{
    private Rect mBounds;
    private Paint mPaint;//画笔
    private Context context;
    public MyGoldDrawable(Context context){
        this.context=context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        this.mBounds = new Rect();
    }
    @Override
    public void draw(@NonNull Canvas canvas) {
        // The offsets are measured from the canvas origin; getBounds() is not consulted.
        canvas.drawBitmap(getRes("renewgold"),dip2px(context,11),dip2px(context,12),mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Width and height are both 48dp, so layouts size this drawable as a square.
        return dip2px(context,48);
    }

    @Override
    public int getIntrinsicHeight() {
        return dip2px(context,48);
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

    public  Bitmap getRes(String name){
        ApplicationInfo appInfo= context.getApplicationInfo();
        // getIdentifier returns 0 when no drawable has that name.
        int resID = context.getResources().getIdentifier(name, "drawable", appInfo.packageName);
        Bitmap  bm2 = BitmapFactory.decodeResource(context.getResources(), resID);
        return bm2;
    }
}
