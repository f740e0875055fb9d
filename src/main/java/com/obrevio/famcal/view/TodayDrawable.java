/*
 * Draws, inside its bounds, a white outlined rounded sheet with a filled band across its top and
 * the day string centred in the space below the band. All sizes are dp converted with the same
 * rounding. The colour filter and alpha apply to its single paint, which draws every part.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The toolbar's "today" icon: a small calendar sheet with today's day of the month on it. */
public class TodayDrawable extends Drawable {
    private Context context;
    private String day;
    private Paint mPaint;

    public TodayDrawable(Context context, String day) {
        this.context = context;
        this.day = day;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        // A 1.5 dp stroke, also used as the corner radius of the sheet.
        float line = dip2px(context, 1.5f);
        // The sheet is inset 3 dp on the left, right and bottom and 4 dp at the top; in 24 dp
        // bounds this leaves an 18 × 17 dp sheet.
        RectF sheet = new RectF(b.left + dip2px(context, 3), b.top + dip2px(context, 4),
                b.right - dip2px(context, 3), b.bottom - dip2px(context, 3));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(line);
        canvas.drawRoundRect(sheet, line, line, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        // The band is 4 dp tall and filled, matching the offset used for the text area below it.
        canvas.drawRect(sheet.left, sheet.top, sheet.right, sheet.top + dip2px(context, 4), mPaint);
        mPaint.setTextSize(dip2px(context, 10));
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // The vertical middle of the area between the band's lower edge and the sheet's bottom.
        float textcenter = (sheet.top + dip2px(context, 4) + sheet.bottom) / 2;
        // Ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the glyphs are centred on textcenter rather than sitting on it.
        canvas.drawText(day, sheet.centerX(), textcenter - (fm.ascent + fm.descent) / 2, mPaint);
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
    public int getOpacity() {
        // Translucent, because only the outline, band and text are painted and the rest of the
        // bounds stays transparent.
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

    private static int dip2px(Context context, float f) {
        // Rounds to the nearest pixel: 1.5 dp at density 3 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
