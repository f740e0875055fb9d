package com.obrevio.famcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The now-line of the week views: a dot of radius at the left and a line of linewidth across
 * one day's column of width, both at the top of the view (where it is placed).
 */
public class Currenttimeline extends View {
    private int width;
    private int radius;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Currenttimeline(Context context, int width, int radius, int linewidth) {
        super(context);
        this.width = width;
        this.radius = radius;
        paint.setColor(Color.RED);
        paint.setStrokeWidth(linewidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawLine(radius, radius, width, radius, paint);
    }
}
