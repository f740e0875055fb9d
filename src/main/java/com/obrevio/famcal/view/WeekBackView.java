package com.obrevio.famcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.beesoft.famcal.huawei.R;

/**
 * The grid behind the week views' timed events: rows hour rows of rowheight from midnight, a
 * gutter of gutterwidth on the left with each row's hour (12- or 24-hour as the user chose), and
 * seven day columns across the rest of width; lines are linewidth thick. It is opaque, so a grid laid for a new
 * width covers the one laid before it.
 */
public class WeekBackView extends View {
    private int rowheight;
    private int gutterwidth;
    private int width;
    private int rows;
    private int textpadding;
    private Paint linePaint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WeekBackView(Context context, int rowheight, int gutterwidth, int linewidth, int width, int rows,
                        int textsize, int textpadding) {
        super(context);
        this.rowheight = rowheight;
        this.gutterwidth = gutterwidth;
        this.width = width;
        this.rows = rows;
        this.textpadding = textpadding;
        linePaint.setColor(Color.rgb(204, 204, 204));
        linePaint.setStrokeWidth(Math.max(1, linewidth));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(textsize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setBackgroundColor(context.getResources().getColor(MyApplication.backtheme ? R.color.blacktheme : R.color.white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float column = (width - gutterwidth) / 7f;
        for (int i = 0; i <= 7; i++) {
            canvas.drawLine(gutterwidth + column * i, 0, gutterwidth + column * i, rows * rowheight, linePaint);
        }
        for (int i = 0; i < rows; i++) {
            canvas.drawLine(gutterwidth, i * rowheight, width, i * rowheight, linePaint);
            String hour;
            if (MyApplication.systemhour == 2) {
                hour = DateFormateHelper.changedate(i) + ":00";
            } else {
                hour = (i % 12 == 0 ? 12 : i % 12) + (i < 12 ? " AM" : " PM");
            }
            canvas.drawText(hour, gutterwidth / 2f, i * rowheight + textPaint.getTextSize() + textpadding, textPaint);
        }
    }
}
