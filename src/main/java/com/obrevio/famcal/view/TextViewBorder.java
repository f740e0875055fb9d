package com.obrevio.famcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An event's label in the month and week views. setColor makes it a bar framed in bordercolor,
 * or, for a single timed event, a text led by a dot in pointcolor (drawn in the left padding).
 */
public class TextViewBorder extends TextView {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean show;
    private boolean isbar;
    private int bordercolor;
    private int pointcolor;

    public TextViewBorder(Context context) {
        super(context);
    }

    public TextViewBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(Context context, int bordercolor, boolean isbar, int pointcolor, boolean show) {
        this.bordercolor = bordercolor;
        this.isbar = isbar;
        this.pointcolor = pointcolor;
        this.show = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!show) {
            return;
        }
        if (isbar) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(bordercolor);
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
        } else {
            float radius = Math.min(getPaddingLeft() / 2f, getTextSize() / 5);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pointcolor);
            canvas.drawCircle(getPaddingLeft() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
