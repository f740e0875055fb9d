/*
 * Lets the user choose how an event repeats from six rows, none, daily, weekly, monthly, yearly
 * and custom, and turns the choice into a rule string such as "FREQ=WEEKLY;". The caller passes
 * the start date and current rule; onCreateDialog restores them after recreation, builds the
 * labels, marks the row matching the current rule and sets a click handler. Rows 0 to 4 dismiss
 * the dialog and report the new rule through the RepeatInertface callback, while the last row
 * opens CustomRepeatActivity for a result on the host activity instead.
 */
package com.obrevio.famcal.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrevio.famcal.activity.CustomRepeatActivity;
import com.obrevio.famcal.adapter.RepeatAdapter;
import com.obrevio.famcal.impletems.RepeatInertface;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * After recreation through the no-argument constructor, the start date and rule come back from the
 * saved state.
 */
@SuppressLint("ValidFragment")
public class NRepeatDialog extends DialogFragment {

    private Activity context;
    /**
     * Recurrence rule; an empty or null value means no repeat.
     */
    private String repeatrule;
    private   RepeatInertface repeatInertface;
    private GregorianCalendar startgc;
    /**
     * Row matching the rule when the dialog opened; the custom branch compares against it.
     */
    private int defaultposition ;
    public NRepeatDialog(){

    }
    public NRepeatDialog(Activity context,String repeatrule,GregorianCalendar startgc){
        this.context = context;
        this.repeatrule = repeatrule;
        this.startgc = startgc;
    }
    /**
     * The callback is not saved in the state bundle, so after recreation it stays null until set
     * again.
     */
    public void SetRepeatInertface(RepeatInertface repeatInertface){
        this.repeatInertface = repeatInertface;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("gc", startgc);
        outState.putString("repeatrule", repeatrule);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment rebuilt by the framework has no context yet, so the host activity is used.
        if (context == null) {
            context = getActivity();
        }
        // A null date means the fields were not set by the constructor, so both are read from the
        // saved bundle.
        if (startgc == null && savedInstanceState != null) {
            startgc = (GregorianCalendar) savedInstanceState.getSerializable("gc");
            repeatrule = savedInstanceState.getString("repeatrule");
        }
        final Dialog mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.lv_dialog, null);
        ListView themeList = (ListView) view.findViewById(R.id.theme_lv);
        final  ArrayList<String> strings = new ArrayList<String>();
        // Weekday and month names are written in English here, so they are appended only when the
        // none label reads "None"; other languages get the bare labels.
        if (context.getResources().getString(R.string.none).equals("None")){
            String weeks = "";
            switch (startgc.get(Calendar.DAY_OF_WEEK)){
                case Calendar.SUNDAY:
                    weeks = "Sunday";
                    break;
                case Calendar.MONDAY:
                    weeks = "Monday";
                    break;
                case Calendar.TUESDAY:
                    weeks = "Tuesday";
                    break;
                case Calendar.WEDNESDAY:
                    weeks = "Wednesday";
                    break;
                case Calendar.THURSDAY:
                    weeks = "Thursday";
                    break;
                case Calendar.FRIDAY:
                    weeks = "Friday";
                    break;
                case Calendar.SATURDAY:
                    weeks = "Saturday";
                    break;

            }
            String months = "";

            // For a start on 5 March this yields "March 5", used in the yearly label.
            switch (startgc.get(Calendar.MONTH)){
                case Calendar.JANUARY:
                    months = "January " + startgc.get(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.FEBRUARY:
                    months = "February " + startgc.get(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.MARCH:
                    months = "March " + startgc.get(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.APRIL:
                    months = "April " + startgc.get(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.MAY:
                    months = "May " + startgc.get(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.JUNE:
                    months = "June " + startgc.get(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.JULY:
                    months = "July " + startgc.get(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.AUGUST:
                    months = "August " + startgc.get(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.SEPTEMBER:
                    months = "September " + startgc.get(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.OCTOBER:
                    months = "October " + startgc.get(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.NOVEMBER:
                    months = "November " + startgc.get(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.DECEMBER:
                    months = "December " + startgc.get(Calendar.DAY_OF_MONTH);
                    break;

            }


            strings.add(context.getResources().getString(R.string.none));
            strings.add(context.getResources().getString(R.string.daily));
            strings.add(context.getResources().getString(R.string.weeklyon) + " " +weeks);
            // The monthly label gets the day of month, e.g. 5 for a start on 5 March.
            strings.add(context.getResources().getString(R.string.monthlyon) + " " + startgc.get(Calendar.DAY_OF_MONTH));
            strings.add(context.getResources().getString(R.string.yearlyon) + " " + months);
            strings.add(context.getResources().getString(R.string.custom));
        }
        else{
            strings.add(context.getResources().getString(R.string.none));
            strings.add(context.getResources().getString(R.string.daily));
            strings.add(context.getResources().getString(R.string.weeklyon));
            strings.add(context.getResources().getString(R.string.monthlyon));
            strings.add(context.getResources().getString(R.string.yearlyon));
            strings.add(context.getResources().getString(R.string.custom));
        }

        // Only these exact strings select rows 1 to 4; any other non-empty rule, such as
        // "FREQ=WEEKLY;BYDAY=MO;", is shown as custom at row 5.
        if ((repeatrule!=null)&&(!repeatrule.equals(""))){
            if (repeatrule.equals("FREQ=DAILY;")){
                defaultposition = 1;
            }
            else if (repeatrule.equals("FREQ=WEEKLY;")) {
                defaultposition = 2;
            }
            else if (repeatrule.equals("FREQ=MONTHLY;")) {
                defaultposition = 3;
            }
            else if (repeatrule.equals("FREQ=YEARLY;")) {
                defaultposition = 4;
            }
            else {
                defaultposition = 5;
            }
        }
        else{
            defaultposition = 0;
        }


        // The adapter marks defaultposition as the current choice.
        RepeatAdapter repeatAdapter = new RepeatAdapter(context,strings,defaultposition);
        themeList.setAdapter(repeatAdapter);
        themeList.setDivider(null);

        mDialog.setContentView(view);

        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The custom row is always the last of the six labels.
                if (position==strings.size()-1){
                    if (mDialog!=null){
                        mDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, CustomRepeatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("gc", startgc);

                    // An existing custom rule is passed on only when the custom row was already
                    // the current one; otherwise the activity starts with an empty rule.
                    if (defaultposition!=position){
                        repeatrule = "";
                    }
                    bundle.putString("repeatrule", repeatrule);

                    intent.putExtras(bundle);
                    // The result returns to the host activity under request code 2; the callback
                    // is not called on this path.
                    context.startActivityForResult(intent, 2);
                }
                else {
                    if (mDialog!=null){
                        mDialog.dismiss();
                    }
                    // Position 0 clears the rule to mean no repeat; positions 1 to 4 replace any
                    // custom rule with a plain frequency.
                    switch (position) {

                        case 0:
                            repeatrule = "";

                            break;

                        case 1:

                            repeatrule = "FREQ=DAILY;";

                            break;
                        case 2:

                            repeatrule = "FREQ=WEEKLY;";

                            break;
                        case 3:

                            repeatrule = "FREQ=MONTHLY;";

                            break;
                        case 4:

                            repeatrule = "FREQ=YEARLY;";

                            break;
                        default:
                            break;
                    }
                    if (repeatInertface!=null){
                        repeatInertface.setchooserepeat(repeatrule);
                    }
                }


            }
        });



        return mDialog;
    }
}
