// Stand-in for the time picker view of the com.sleepbot datetimepicker fork the app was built with (not served by
// any registry): a layout holding android.widget.TimePicker.
package com.sleepbot.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

public class RadialPickerLayout extends FrameLayout {
    final TimePicker picker;

    public RadialPickerLayout(Context context) {
        super(context);
        picker = new TimePicker(context);
        addView(picker);
    }
}
