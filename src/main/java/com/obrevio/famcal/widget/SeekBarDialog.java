/*
 * Builds an AlertDialog in code around a label and a seek bar, and writes the chosen day count to
 * the shared preferences file only when OK is pressed; Cancel writes nothing. Days are held as
 * progress plus one, so the bar's 0 to MAXDAYS - 1 range maps to 1 to 30 days.
 */
package com.obrevio.famcal.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.helper.DateFormateHelper;

/**
 * The events widget's days-ahead picker: a seek bar from 1 to MAXDAYS days; OK keeps the number
 * in widget_eventnextday (read by ServiceEvents) and shows it on the preference.
 */
public class SeekBarDialog extends DialogFragment {

    private static final int MAXDAYS = 30;

    private Activity context;
    private Preference preference;
    private String dayString;

    public SeekBarDialog() {
    }

    /**
     * These fields are not kept when the system re-creates the fragment, which is why
     * onCreateDialog checks context for null.
     */
    public SeekBarDialog(Activity context, Preference preference, String dayString) {
        this.context = context;
        this.preference = preference;
        this.dayString = dayString;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (context == null) {
            // re-created by the system through the empty constructor: the preference is found again
            // on the settings screen that showed the dialog (its target)
            context = getActivity();
            // The cast requires the dialog to have been shown with the settings PreferenceFragment
            // as its target fragment.
            preference = ((PreferenceFragment) getTargetFragment()).findPreference("preferences_widget_eventshownext");
            dayString = getString(R.string.day);
        }
        // This is the same file name WidgetViews.prefs opens, so the widget side reads what is
        // written here.
        final SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS);
        int padding = DateFormateHelper.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);
        final TextView value = new TextView(context);
        value.setGravity(Gravity.CENTER);
        final SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(MAXDAYS - 1);
        // With nothing stored the bar starts at 7 days (progress 6); SeekBar clamps progress into
        // its range, so a stored 45 shows as 30 and a stored 0 as 1.
        seekBar.setProgress(sp.getInt("widget_eventnextday", 7) - 1);
        value.setText((seekBar.getProgress() + 1) + " " + dayString);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The label follows the bar while it is dragged; nothing is saved until OK.
                value.setText((progress + 1) + " " + dayString);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        layout.addView(value);
        layout.addView(seekBar);
        return new AlertDialog.Builder(context)
                .setTitle(preference.getTitle())
                .setView(layout)
                .setNegativeButton(R.string.dialogcancel, null)
                .setPositiveButton(R.string.dialogok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int days = seekBar.getProgress() + 1;
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("widget_eventnextday", days);
                        // commit writes synchronously, so the value is stored before the summary
                        // changes.
                        editor.commit();
                        preference.setSummary(days + " " + dayString);
                    }
                }).create();
    }
}
