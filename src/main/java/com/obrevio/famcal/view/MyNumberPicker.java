/*
 * A NumberPicker that restyles its text field as children are added and changes private
 * NumberPicker fields through reflection. Every addView overload leads to the three-argument one,
 * where an EditText child gets the theme text colour and a 16sp size. setNumPickerDivider and
 * setMInputStyle reach the hidden fields through getFile.
 */
package com.obrevio.famcal.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.obrevio.famcal.activity.MyApplication;
import com.beesoft.famcal.huawei.R;

import java.lang.reflect.Field;

public class MyNumberPicker extends NumberPicker {

    private int textcolor;
    private int linecolor;

    public MyNumberPicker(Context context) {
        super(context);
        // Only this constructor sets linecolor; updateView resolves textcolor for itself.
        if (MyApplication.backtheme){
            textcolor=getResources().getColor(R.color.blackthemetextcolor);
            linecolor=getResources().getColor(R.color.blackline_color);
        }else{
            textcolor=getResources().getColor(R.color.circle_black);
            linecolor=getResources().getColor(R.color.circle_adagent_select);
        }
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child) {
        addView(child, null);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        addView(child, 0, params);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    /**
     * Resolves the colour on every call rather than reading the field, which is not yet set if a
     * child arrives while the superclass constructor is still running.
     */
    private void updateView(View view) {
        if(view instanceof EditText){
            if (MyApplication.backtheme){
                textcolor=getResources().getColor(R.color.blackthemetextcolor);
            }else{
                textcolor=getResources().getColor(R.color.circle_black);
            }
            ((EditText)view).setTextColor(textcolor);
            ((EditText)view).setTextSize(16);

        }
    }

    /**
     * Replaces the selection divider with a solid colour and sets its height in pixels. Any
     * failure, such as a field missing on the running platform, is caught and printed, and the
     * steps after it are skipped.
     */
    public void setNumPickerDivider(int color,int widht) {
        try {
            Field selectionDividers =getFile("mSelectionDivider");
            selectionDividers.set(this, new ColorDrawable(color));
            Field selectionDividersHeight =getFile("mSelectionDividerHeight");
            selectionDividersHeight.set(this, widht);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the field up on NumberPicker itself, where it is declared private, and opens access to
     * it; returns null if the lookup fails.
     */
    public Field getFile(String name){
        Field f= null;
        try {
            f = NumberPicker.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Sets the size of the picker's inner text field, in sp units, through the private mInputText
     * field.
     */
    public void setMInputStyle(Float size) {
        Field selectorWheelPaintField = getFile("mInputText");
        try {
            EditText input= (EditText) selectorWheelPaintField.get(this);
            input.setTextSize(size);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
