/*
 * Draws 27 labels, "#" then A to Z, in cells of equal height down the view, with the touched cell
 * in bold. The y of a touch is mapped to a cell. On down or move, the listener hears the letter
 * only when the cell changes. On up or cancel, the bold mark is cleared and the listener is told
 * that the touch ended.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index bar of the contact lists: touching or sliding over a letter ("#" for names
 * without a Latin or pinyin first letter) tells the listener, lifting the finger ends it.
 */
public class AssortView extends View {

    public interface OnTouchAssortListener {
        void onTouchAssortListener(String letter);

        void onTouchAssortUP();
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchAssortListener listener;
    private int selected = -1;

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchAssortListener(OnTouchAssortListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text size is capped by both the cell height and the view width, so letters fit in a
        // tall narrow bar or a short wide one.
        float cell = (float) getHeight() / LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.6f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setFakeBoldText(i == selected);
            // The baseline sits half a text size below the cell's middle. For example, a cell of
            // 40 and a size of 32 put it 36 px into cell i.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, with a height of 540, y 100 gives 100 / 540 * 27 = 5, which is "E". The
        // clamp keeps a finger dragged above or below the view on "#" or "Z".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(index, LETTERS.length - 1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Moves within the same cell are not reported again, which avoids repeated
                // callbacks while sliding.
                if (index != selected) {
                    selected = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchAssortListener(LETTERS[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                invalidate();
                if (listener != null) {
                    listener.onTouchAssortUP();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
