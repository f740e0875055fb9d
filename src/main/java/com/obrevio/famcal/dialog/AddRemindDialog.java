/*
 * Builds a dialog where the user enters a count and picks a unit and a reminder method, then
 * converts the count to minutes and passes it, with the method position, to a registered listener.
 * The constructor fixes whether the all-day unit set is used, and setImpleted must be called
 * before OK is pressed, or the press returns without a callback. addremind inflates, fills and
 * shows the dialog each time it is called.
 */
package com.obrevio.famcal.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.beesoft.famcal.huawei.R;

/**
 * The custom reminder: a number, its unit (minutes, hours, days or weeks before; days or weeks
 * for all-day events) and the way to remind (notification or e-mail). AddOk gets the minutes
 * before the event and the type, 0 for a notification and 1 for an e-mail.
 */
public class AddRemindDialog {
    /**
     * Minutes per unit, in the same order as the four non-all-day unit labels, so a spinner
     * position indexes straight into it; for example, 2 with hours selected gives 2 * 60 = 120.
     */
    private static final int[] UNIT_MINUTES = {1, 60, 60 * 24, 60 * 24 * 7};
    /**
     * All-day events offer only days and weeks, so position 1 here means 7 * 1440 = 10080 minutes
     * per week.
     */
    private static final int[] ALLDAY_UNIT_MINUTES = {60 * 24, 60 * 24 * 7};

    private Activity mActivity;
    private boolean isallday;
    private AddRemindSave addRemindSave;

    public interface AddRemindSave {
        void AddOk(int num, int type);
    }

    public AddRemindDialog(Activity mActivity, boolean isallday) {
        this.mActivity = mActivity;
        this.isallday = isallday;
    }

    public void setImpleted(AddRemindSave addRemindSave) {
        this.addRemindSave = addRemindSave;
    }

    public void addremind() {
        View view = View.inflate(mActivity, R.layout.addremind, null);
        final EditText num_et = (EditText) view.findViewById(R.id.addremind_num);
        final Spinner unit_sp = (Spinner) view.findViewById(R.id.addremind_unit);
        final Spinner method_sp = (Spinner) view.findViewById(R.id.addremind_method);
        String[] units;
        if (isallday) {
            units = new String[]{mActivity.getString(R.string.beforebydays), mActivity.getString(R.string.beforebyweeks)};
        } else {
            units = new String[]{mActivity.getString(R.string.beforebyminutes), mActivity.getString(R.string.beforebyhours),
                    mActivity.getString(R.string.beforebydays), mActivity.getString(R.string.beforebyweeks)};
        }
        unit_sp.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_dropdown_item, units));
        method_sp.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_dropdown_item,
                mActivity.getResources().getStringArray(R.array.reminder_method_labels)));
        new AlertDialog.Builder(mActivity).setTitle(R.string.custom).setView(view)
                .setPositiveButton(R.string.dialogok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String num = num_et.getText().toString();
                        // An empty count or a missing listener closes the dialog silently with no
                        // result.
                        if (num.equals("") || addRemindSave == null) {
                            return;
                        }
                        // The same flag that chose the labels chooses the table, which keeps the
                        // positions aligned.
                        int[] minutes = isallday ? ALLDAY_UNIT_MINUTES : UNIT_MINUTES;
                        // For example, 3 with days selected gives 3 * 1440 = 4320. The method's
                        // position is passed unchanged as the type.
                        addRemindSave.AddOk(Integer.parseInt(num) * minutes[unit_sp.getSelectedItemPosition()],
                                method_sp.getSelectedItemPosition());
                    }
                })
                .setNegativeButton(R.string.dialogcancel, null).show();
    }
}
