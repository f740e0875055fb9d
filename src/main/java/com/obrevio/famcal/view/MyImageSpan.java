/*
 * An ImageSpan that stretches the line's font metrics to fit its drawable and draws the image in
 * the middle of the line.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class MyImageSpan extends ImageSpan {
    public MyImageSpan(Context context, int resourceId) {
        super(context,resourceId);
    }
    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fontMetricsInt !=null){
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;//文字高度
            int drHeight = rect.bottom - rect.top;//图片高度
            int marginConter = fontHeight/4;
            int marginConters = drHeight / 2-marginConter;
            //按图片高度调整行的上下边界
            fontMetricsInt.top = -(drHeight/2+marginConter);
            fontMetricsInt.ascent = -(drHeight/2+marginConter);
            fontMetricsInt.bottom = marginConters;
            fontMetricsInt.descent = marginConters;
        }
        return   rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Takes bounds().bottom as the image height, which holds when the drawable's bounds start
        // at 0.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;//图片在行内垂直居中
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
