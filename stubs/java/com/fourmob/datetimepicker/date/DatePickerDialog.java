// Stand-in for the date picker dialog of the com.fourmob datetimepicker fork the app was built with (not served by
// any registry): a DialogFragment around android.widget.DatePicker; OK hands the picked date to the listener.
package com.fourmob.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.TimeZone;

public class DatePickerDialog extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int month, int day);
    }

    private OnDateSetListener listener;
    private int year, month, day;
    private TimeZone timeZone;
    private boolean isdark;
    private int firstDayOfWeek = Calendar.SUNDAY;
    private int minYear = 1902, maxYear = 2036;
    private boolean closeOnSingleTapDay;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day,
                                               TimeZone timeZone, boolean isdark) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        dialog.timeZone = timeZone;
        dialog.isdark = isdark;
        return dialog;
    }

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day,
                                               boolean vibrate, TimeZone timeZone, boolean isdark) {
        // The vibrate flag is dropped in this stub, while the fourmob picker uses it for haptic
        // feedback when a date is tapped.
        return newInstance(listener, year, month, day, timeZone, isdark);
    }

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day,
                                               boolean vibrate, boolean weekMode, TimeZone timeZone, boolean isdark) {
        return newInstance(listener, year, month, day, timeZone, isdark);
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void setYearRange(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
        this.closeOnSingleTapDay = closeOnSingleTapDay;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), isdark
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        final DatePicker picker = new DatePicker(builder.getContext());
        picker.setFirstDayOfWeek(firstDayOfWeek);
        Calendar range = Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getDefault());
        range.clear();
        range.set(maxYear, Calendar.DECEMBER, 31);
        picker.setMaxDate(range.getTimeInMillis());
        range.set(minYear, Calendar.JANUARY, 1);
        picker.setMinDate(range.getTimeInMillis());
        picker.init(year, month, day, (view, y, m, d) -> {
            if (closeOnSingleTapDay) {
                listener.onDateSet(this, y, m, d);
                dismiss();
            }
        });
        return builder.setView(picker)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    picker.clearFocus();
                    listener.onDateSet(this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
