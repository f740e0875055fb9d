/*
 * Draws one circle filled with the colour given at construction, sized to 32 dp unless the
 * parent's measure spec forces another size.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One colour of the calendar colour chooser: a filled circle. */
public class CalenCircleItemView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalenCircleItemView(Context context, AttributeSet attrs, int color) {
        super(context, attrs);
        paint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 32 dp in pixels, rounded to the nearest pixel: at density 2.0 this is 32 × 2 + 0.5 =
        // 64.5, cast to 64.
        int size = (int) (32 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fills 80% of the shorter side and leaves a margin round it: a 64 × 64 view
        // gets radius 25.6.
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.8f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
