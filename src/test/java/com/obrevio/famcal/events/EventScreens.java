package com.obrevio.famcal.events;

import static com.obrevio.famcal.FamilyFixture.find;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The clicks the event tests share: the main screen, its add button and Today list, dialogs and pickers. */
final class EventScreens {
    /** The main screen StartActivity leads to, kept as a controller so that it can be resumed. */
    static ActivityController<? extends Activity> main() throws Exception {
        // a phone is used by touch: no field of a dialog takes the focus when it opens
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        FamilyFixture.idle();
        Intent next = shadowOf(start).getNextStartedActivity();
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        FamilyFixture.idle();
        return main;
    }

    /** The screen the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        FamilyFixture.idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        T a = (T) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        FamilyFixture.idle();
        return a;
    }

    /** Hands the result of a screen started for a result back to the screen that started it. */
    static void returnTo(Activity caller, Activity done) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        FamilyFixture.idle();
    }

    /** The main screen's quick-add menu: "add event". */
    static CircleEvent newEvent(Activity main, String title) throws Exception {
        FamilyFixture.idle();
        shadowOf(main).clearNextStartedActivities();
        ((View) main.findViewById(R.id.addevent).getParent()).performClick();
        CircleEvent event = next(main);
        ((EditText) event.findViewById(R.id.EventTitle_et)).setText(title);
        return event;
    }

    /** Opens the repeat dialog and sets its frequency (0 daily ... 3 yearly) and end (0 forever, 1 until, 2 count). */
    static Dialog repeat(Activity event, int freq, int end) {
        event.findViewById(R.id.repeat_btn).performClick();
        Dialog d = dialog();
        ((Spinner) d.findViewById(R.id.freqSpinner)).setSelection(freq);
        ((Spinner) d.findViewById(R.id.endSpinner)).setSelection(end);
        FamilyFixture.idle();
        return d;
    }

    static void save(Activity event) {
        event.findViewById(R.id.dayfragment_event_save_rl).performClick();
        FamilyFixture.idle();
    }

    /** Moves the date of a date picker the view opens by the given days and confirms it. */
    static void moveDate(Activity screen, int viewId, int days) {
        screen.findViewById(viewId).performClick();
        AlertDialog d = (AlertDialog) dialog();
        DatePicker p = find(d.getWindow().getDecorView(), DatePicker.class);
        Calendar c = new GregorianCalendar(p.getYear(), p.getMonth(), p.getDayOfMonth());
        c.add(Calendar.DAY_OF_MONTH, days);
        p.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ok(d);
    }

    static Dialog dialog() {
        FamilyFixture.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the row at pos of a list dialog (the app's list dialogs or a choice dialog). */
    static void pick(Dialog d, int pos) {
        ListView lv = d.findViewById(R.id.theme_lv);
        if (lv == null) {
            lv = d.findViewById(R.id.choice_item_lv);
        }
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        FamilyFixture.idle();
    }

    static void ok(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FamilyFixture.idle();
    }

    /** Resumes the main screen and waits until its Today list shows the text. */
    static void refresh(ActivityController<? extends Activity> main, String shown) throws Exception {
        main.pause().resume();
        FamilyFixture.await(() -> today(main.get()).contains(shown));
    }

    /** The visible rows of the Today list, each as its texts. */
    static String today(Activity main) {
        ExpandableListView lv = main.findViewById(R.id.expan_lv);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        StringBuilder b = new StringBuilder();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                b.append(text(a.getChildView(g, c, false, null, lv))).append("; ");
            }
        }
        return b.toString();
    }

    /** Taps the Today row showing the title and returns the screen it opens. */
    static <T extends Activity> T openToday(Activity main, String title) throws Exception {
        FamilyFixture.idle();
        shadowOf(main).clearNextStartedActivities();
        ExpandableListView lv = main.findViewById(R.id.expan_lv);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View v = a.getChildView(g, c, false, null, lv);
                if (text(v).startsWith(title + " ")) {
                    lv.performItemClick(v, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return next(main);
                }
            }
        }
        throw new AssertionError(title + " is not in Today: " + today(main));
    }

    static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) {
                b.append(t).append(' ');
            }
        }
        return b.toString().trim();
    }
}
