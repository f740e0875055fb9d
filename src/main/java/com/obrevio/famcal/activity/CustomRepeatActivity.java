/*
 * Edits the body of a repeat rule. onCreate turns the incoming "repeatrule" extra into the
 * frequency spinner, interval field, week-day boxes and monthly radio buttons; when that extra is
 * null or has no FREQ it uses defaults instead: weekly, every 1, the start date's week day and the
 * same day of month. showfreq keeps the form in step with the chosen frequency and interval, and
 * runs on start, on every spinner choice and on every interval edit. The done button reads the
 * same views back into a rule string and returns it with RESULT_OK. startgc must be present, since
 * the month label, the default week day and the monthly BYDAY all read it.
 */
package com.obrevio.famcal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrevio.famcal.dao.RepeatInFoDao;
import com.obrevio.famcal.helper.EditEventHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A custom repeat rule for an event starting at "gc": every n days, weeks (on the checked week
 * days), months (on the same day, or on the same weekday of the month) or years. It starts from
 * "repeatrule" and gives the new rule body back as "repeatrule", e.g. "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;";
 * when it ends is picked afterwards (RepeatEndDialog). The form is the repeat dialog's, without
 * its switch and end part.
 */
public class CustomRepeatActivity extends NormalBaseActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Indexed by spinner position, so position 0 writes FREQ=DAILY and position 3 FREQ=YEARLY; the
     * parser's repeat type is one more than this index.
     */
    private static final String[] FREQS = {"DAILY", "WEEKLY", "MONTHLY", "YEARLY"};
    /**
     * Sunday first, in the same order as CHECKBOXES and MyApplication.weekints, so box i writes
     * DAYS[i].
     */
    private static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    private static final String[] UNITS = {"day", "week", "month", "year"};
    private static final int[] CHECKBOXES = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4,
            R.id.checkBox5, R.id.checkBox6, R.id.checkBox7};

    private GregorianCalendar startgc;
    private Spinner mFreqSpinner;
    private EditText mInterval_et;
    private TextView mIntervalType_tv;
    private CheckBox[] mCheckBoxes = new CheckBox[7];
    private RadioButton month1, month2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // MyApplication.whichtheme picks one of four colours, so it must be 0 to 3 here.
        int[] themes = MyApplication.backtheme
                ? new int[]{R.style.BlackCirclebluetheme, R.style.BlackCircleorangetheme, R.style.BlackCirclegreentheme, R.style.BlackCirclepurpletheme}
                : new int[]{R.style.Circlebluetheme, R.style.Circleorangetheme, R.style.Circlegreentheme, R.style.Circlepurpletheme};
        setTheme(themes[MyApplication.whichtheme]);
        SetStatusBarColorUntil.setStatusBarColor(this, 1);
        setContentView(R.layout.recurrence_dialog);
        startgc = (GregorianCalendar) getIntent().getSerializableExtra("gc");
        String repeatrule = getIntent().getStringExtra("repeatrule");

        // The end of the rule is not edited here, so the switch and end rows of the shared layout
        // are hidden.
        findViewById(R.id.repeat_switch).setVisibility(View.GONE);
        findViewById(R.id.end_lin).setVisibility(View.GONE);
        mFreqSpinner = (Spinner) findViewById(R.id.freqSpinner);
        mInterval_et = (EditText) findViewById(R.id.interval);
        mIntervalType_tv = (TextView) findViewById(R.id.intervalPostText);
        for (int i = 0; i < 7; i++) {
            mCheckBoxes[i] = (CheckBox) findViewById(CHECKBOXES[i]);
        }
        month1 = (RadioButton) findViewById(R.id.month1);
        month2 = (RadioButton) findViewById(R.id.month2);
        month2.setText(EditEventHelper.getMon(startgc));

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus one gives the weekints index; a start on
        // a Wednesday ticks only the fourth box by default.
        int weekdays = MyApplication.weekints[startgc.get(Calendar.DAY_OF_WEEK) - 1];
        int interval = 1;
        int freq = 1;
        boolean bymonthday = true;
        if (repeatrule != null && repeatrule.contains("FREQ")) {
            RepeatInFoDao info = EditEventHelper.getdealrepeatstr(repeatrule, startgc);
            // Repeat type 2 becomes spinner position 1, the weekly one.
            freq = info.getRepeattype() - 1;
            interval = info.getInterval();
            // Week-day bits from the rule are used only for weekly rules; other frequencies keep
            // the start date's day.
            if (freq == 1) {
                weekdays = info.getWeekweekwhich();
            }
            bymonthday = info.isBydayorweek();
        }
        mFreqSpinner.setSelection(freq);
        mInterval_et.setText("" + interval);
        for (int i = 0; i < 7; i++) {
            mCheckBoxes[i].setChecked((weekdays & MyApplication.weekints[i]) != 0);
        }
        (bymonthday ? month1 : month2).setChecked(true);
        // Called directly because the spinner listener is attached only on the next line.
        showfreq(freq);
        mFreqSpinner.setOnItemSelectedListener(this);
        mInterval_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showfreq(mFreqSpinner.getSelectedItemPosition());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.repaet_done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void showfreq(int freq) {
        findViewById(R.id.weekCheckboxLayout).setVisibility(freq == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.monthGroup).setVisibility(freq == 2 ? View.VISIBLE : View.GONE);
        // Singular when the text is empty or is zeros followed by at most one 1: "", "1", "01" and
        // "0" give "week", while "2" or "10" give "weeks".
        mIntervalType_tv.setText(UNITS[freq] + (mInterval_et.getText().toString().matches("0*1?") ? "" : "s"));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        showfreq(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void done() {
        int freq = mFreqSpinner.getSelectedItemPosition();
        String rule = "FREQ=" + FREQS[freq] + ";";
        String interval = mInterval_et.getText().toString();
        // An empty interval, or one of 1 or less, adds nothing, so "1" yields just FREQ=WEEKLY;
        // plus any BYDAY.
        if (!interval.equals("") && Integer.parseInt(interval) > 1) {
            rule += "INTERVAL=" + Integer.parseInt(interval) + ";";
        }
        if (freq == 1) {
            String byday = "";
            // Days join in Sunday-first order, so Monday and Wednesday give BYDAY=MO,WE; with no
            // box ticked no BYDAY part is written.
            for (int i = 0; i < 7; i++) {
                if (mCheckBoxes[i].isChecked()) {
                    byday += (byday.equals("") ? "" : ",") + DAYS[i];
                }
            }
            if (!byday.equals("")) {
                rule += "BYDAY=" + byday + ";";
            }
        } else if (freq == 2 && month2.isChecked()) {
            // Same weekday of the month: the start's ordinal weekday in its month, then
            // EditEventHelper.getSuoXie's text, so a start on the second such weekday writes
            // BYDAY=2 and that text. Choosing month1 leaves the rule without BYDAY.
            rule += "BYDAY=" + startgc.get(Calendar.DAY_OF_WEEK_IN_MONTH) + EditEventHelper.getSuoXie(startgc) + ";";
        }
        Intent intent = new Intent();
        intent.putExtra("repeatrule", rule);
        setResult(RESULT_OK, intent);
        finish();
    }
}
