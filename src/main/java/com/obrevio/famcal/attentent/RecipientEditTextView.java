/*
 * Draws finished recipients as chips inside a MultiAutoCompleteTextView. After every text change,
 * markChips removes all existing ChipSpans and rescans the whole text with Rfc822Tokenizer. It
 * puts a ChipSpan over each recipient that is followed by its separator. ChipSpan replaces that
 * text with a rounded grey box holding the label, sized from the paint's text size. onFocusChanged
 * limits the field to one line while it is unfocused, if shrinking is on.
 */
package com.obrevio.famcal.attentent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * The recipient field: every finished recipient (ended by ',') is drawn as a chip showing the
 * name, or the address when there is no name. With setOnFocusListShrinkRecipients(true) the
 * field shrinks to one line while it has no focus.
 */
public class RecipientEditTextView extends MultiAutoCompleteTextView {
    private static final int CHIP_COLOR = 0x44888888;
    /**
     * Defaults to true, so a new field shrinks when unfocused without any setup.
     */
    private boolean mShrinkRecipients = true;

    public RecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rescanning the whole text after each edit makes a chip appear once its separator
                // is typed and disappear when that separator is deleted.
                markChips(s);
            }
        });
    }

    public void setOnFocusListShrinkRecipients(boolean shrink) {
        mShrinkRecipients = shrink;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Integer.MAX_VALUE lifts the limit while the field has focus. With shrinking on, leaving
        // the field collapses it to one line.
        setMaxLines(mShrinkRecipients && !focused ? 1 : Integer.MAX_VALUE);
    }

    private void markChips(Editable text) {
        // Clearing every chip first stops spans from an earlier scan overlapping new ones after an
        // edit moves text.
        for (ChipSpan span : text.getSpans(0, text.length(), ChipSpan.class)) {
            text.removeSpan(span);
        }
        Rfc822Tokenizer tokenizer = new Rfc822Tokenizer();
        int start = 0;
        while (start < text.length()) {
            // Skips spaces so that a chip starts at the recipient and not at the space after the
            // previous separator.
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
            }
            // findTokenEnd returns the index of the next ',' or ';' outside quotes, or the text
            // length when there is none. A recipient with no separator yet is still being typed,
            // so it gets no chip and the scan stops.
            int end = tokenizer.findTokenEnd(text, start);
            if (end >= text.length()) {
                break;
            }
            Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text.subSequence(start, end));
            if (tokens.length > 0) {
                String name = tokens[0].getName();
                String label = name == null || name.isEmpty() ? tokens[0].getAddress() : name;
                // end + 1 pulls the separator into the span, so it is hidden inside the chip.
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the chip.
                text.setSpan(new ChipSpan(label), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = end + 1;
        }
    }

    private static class ChipSpan extends ReplacementSpan {
        private final String mLabel;

        ChipSpan(String label) {
            mLabel = label;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The width is the label plus 1.5 text sizes, while draw pads by half a text size on
            // each side. With text size 40, the slot is label+60 and the box is label+40, which
            // leaves a 20 px gap before the next chip.
            return (int) (paint.measureText(mLabel) + paint.getTextSize() * 1.5f);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            float pad = paint.getTextSize() / 2;
            // The field's own color is saved and restored after the box, so the label and the
            // following text keep that color.
            int color = paint.getColor();
            paint.setColor(CHIP_COLOR);
            // The box spans the line from top to bottom, with corners rounded by the same pad.
            canvas.drawRoundRect(new RectF(x, top, x + paint.measureText(mLabel) + 2 * pad, bottom), pad, pad, paint);
            paint.setColor(color);
            canvas.drawText(mLabel, x + pad, y, paint);
        }
    }
}
