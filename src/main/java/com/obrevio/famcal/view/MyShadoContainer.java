/*
 * Before its children are drawn, paints a white rounded rectangle with a drop shadow under the
 * bounds of each visible child. Each child then sits on a shadowed card, and hidden or gone
 * children get no card.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A frame that draws a soft shadow around each visible child (the Gold screen's price cards). */
public class MyShadoContainer extends FrameLayout {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public MyShadoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner radius and the shadow blur are both 6 dp. The shadow is offset down by a
        // third of that, so at density 3 the radius is 18 px and the offset is 6 px.
        radius = 6 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(radius, 0, radius / 3, Color.argb(80, 0, 0, 0));
        // Under hardware acceleration, older Android versions do not draw a shadow layer on
        // shapes, so this frame is drawn in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                // A new RectF is made for each visible child on every draw, taken from the child's
                // current layout bounds.
                canvas.drawRoundRect(new RectF(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()),
                        radius, radius, paint);
            }
        }
        // The children are drawn after the cards, so they appear on top of them.
        super.dispatchDraw(canvas);
    }
}
