// Stand-in for the time picker dialog of the com.sleepbot datetimepicker fork the app was built with (not served by
// any registry): a DialogFragment around RadialPickerLayout; OK hands the picked time to the listener.
package com.sleepbot.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int hourOfDay, minute;
    private boolean is24HourMode;
    private boolean isdark;
    private boolean closeOnSingleTapMinute;

    /**
     * Unlike the library dialog, which keeps the time and mode in its saved state, this stub holds
     * them only in fields, so a dialog that the system recreates starts at 0:00.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
                                               boolean is24HourMode, boolean isdark) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        dialog.isdark = isdark;
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void setCloseOnSingleTapMinute(boolean closeOnSingleTapMinute) {
        this.closeOnSingleTapMinute = closeOnSingleTapMinute;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), isdark
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        final RadialPickerLayout layout = new RadialPickerLayout(builder.getContext());
        layout.picker.setIs24HourView(is24HourMode);
        layout.picker.setHour(hourOfDay);
        layout.picker.setMinute(minute);
        layout.picker.setOnTimeChangedListener((view, h, m) -> {
            if (closeOnSingleTapMinute && m != minute) {
                listener.onTimeSet(layout, h, m);
                dismiss();
            }
        });
        return builder.setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    layout.picker.clearFocus();
                    listener.onTimeSet(layout, layout.picker.getHour(), layout.picker.getMinute());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
