/*
 * Card-backed label: a single-line TextView is created in the constructor but is added to the card
 * only when setTagText runs, centred with 8dp side margins and 4dp vertical margins.
 */
package com.obrevio.famcal.floatingbutton;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public class FloatingActionTagView extends CardView {
    private TextView mTextView;

    public FloatingActionTagView(Context context) {
        super(context);
        mTextView = new TextView(context);
        mTextView.setSingleLine(true);
    }

    protected void setTextSize(float size) {
        mTextView.setTextSize(size);
    }

    protected void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /**
     * Call once per instance: a second call would add the same TextView again, and adding a view
     * that already has a parent throws IllegalStateException.
     */
    protected void setTagText(String tagText) {
        mTextView.setText(tagText);
        positionView();
    }

    private void positionView(){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        int left = convertDp(8);
        int right = convertDp(8);
        int top = convertDp(4);
        int bottom = convertDp(4);

        params.setMargins(left, top, right, bottom);
        addView(mTextView, params);
    }

    /**
     * Converts dp to pixels with this view's display metrics and truncates toward zero.
     */
    private int convertDp(int in){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                in, getResources().getDisplayMetrics());
    }
}
