/*
 * Drives the event screens end to end under Robolectric. Each test signs up a new family with
 * FamilyFixture, opens the main screen and works the editor, details and settings screens through
 * taps and dialogs. It then reads the stored rows back with CircleDBHelper. The screen steps come
 * from EventScreens, while FamilyFixture.idle and await let queued work and started activities
 * finish before the next step. The event helper looks rows up by title in the family's circle, so
 * each test sets family and db before calling it.
 */
package com.obrevio.famcal.events;

import static com.obrevio.famcal.FamilyFixture.find;
import static com.obrevio.famcal.events.EventScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.AddMemberActivity;
import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.DefaultAlertActivity;
import com.obrevio.famcal.activity.EventDetails;
import com.obrevio.famcal.activity.GeneralSetting;
import com.obrevio.famcal.activity.LocationSearchActivity;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.db.CircleDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.UUID;

/** Adding, editing and the details of the family's events, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
    private FamilyFixture family;
    private CircleDBHelper db;

    /**
     * Returns the first row of the family's circle that has this title and is not flagged deleted,
     * so after a split or a single-occurrence delete it finds the live row. No match throws
     * AssertionError.
     */
    private EventDao event(String title) {
        for (EventDao e : db.geteventbycircleid(family.circleID)) {
            if (e.getTitle().equals(title) && e.getHasDeleted() == 0) {
                return e;
            }
        }
        throw new AssertionError("no event " + title);
    }

    @Test
    public void addEvent() throws Exception {
        family = FamilyFixture.signUp();
        db = new CircleDBHelper(family.app);
        ActivityController<? extends Activity> main = main();
        // A random address keeps Bob's email unique on each run, and later assertions compare
        // stored fields against it.
        String bob = "bob-" + UUID.randomUUID() + "@example.com";
        AddMemberActivity member = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
        ((EditText) member.findViewById(R.id.send_name)).setText("Bob");
        ((EditText) member.findViewById(R.id.send_email)).setText(bob);
        ((Toolbar) member.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_rl, 0);
        // Waits until the add-member screen finishes, so Bob is in the circle before the event's
        // member dialogs list him.
        FamilyFixture.await(member::isFinishing);

        // Saving with an empty title shows the toast and leaves the editor open.
        CircleEvent editor = newEvent(main.get(), "");
        save(editor);
        assertEquals("Event title is needed.", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        ((EditText) editor.findViewById(R.id.EventTitle_et)).setText("Dentist");
        editor.findViewById(R.id.Eventlocation_et).performClick();
        // Text typed and saved on the location screen started from the editor comes back as the
        // event's place.
        LocationSearchActivity place = next(editor);
        ((EditText) place.findViewById(R.id.location_editTxt)).setText("12 Main Street");
        ((Toolbar) place.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_rl, 0);
        returnTo(editor, place);

        editor.findViewById(R.id.from_time).performClick();
        // The 9:30 set on this dialog's picker is read back below from the stored start in the
        // default zone.
        AlertDialog time = (AlertDialog) dialog();
        TimePicker picker = find(time.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(9);
        picker.setMinute(30);
        ok(time);

        // a custom rule: every 2 weeks on Mondays (and the start's weekday), 6 times
        Dialog rule = repeat(editor, 1, 2);
        ((CheckBox) rule.findViewById(R.id.checkBox2)).setChecked(true);
        ((EditText) rule.findViewById(R.id.interval)).setText("2");
        ((EditText) rule.findViewById(R.id.endCount)).setText("6");
        rule.findViewById(R.id.repaet_done_btn).performClick();
        FamilyFixture.idle();
        // The summary's weekday list may also hold the start's own day, hence .* around Mon.
        assertTrue(((TextView) editor.findViewById(R.id.repeat_btn)).getText().toString()
                .matches("Every 2 weeks on .*Mon.*; after 6 occurrences"));

        // beside the default alert: 30 minutes from the list and a custom 90 minutes
        editor.findViewById(R.id.addnewremind).performClick();
        // Item 4 of the reminder list is 30 minutes. The last item opens the custom dialog, where
        // 90 gives a third reminder.
        pick(dialog(), 4);
        editor.findViewById(R.id.addnewremind).performClick();
        Dialog remind = dialog();
        pick(remind, ((android.widget.ListView) remind.findViewById(R.id.theme_lv)).getCount() - 1);
        AlertDialog custom = (AlertDialog) dialog();
        ((EditText) custom.findViewById(R.id.addremind_num)).setText("90");
        ok(custom);
        assertEquals("90 minutes before", ((TextView) editor.findViewById(R.id.remindthree)).getText().toString());

        // for Bob only, Bob notified, in Bob's colour
        editor.findViewById(R.id.share_lin).performClick();
        Dialog who = dialog();
        // Item 2 in the member dialogs is Bob, picked both for who and for notify; the colour
        // dialog's first item then takes his colour.
        pick(who, 2);
        ok(who);
        editor.findViewById(R.id.assign_tv).performClick();
        Dialog notify = dialog();
        pick(notify, 2);
        ok(notify);
        assertEquals("Bob", ((TextView) editor.findViewById(R.id.assign_tv)).getText().toString());
        editor.findViewById(R.id.color_lin).performClick();
        pick(dialog(), 0);
        save(editor);
        assertTrue(editor.isFinishing());

        EventDao dentist = event("Dentist");
        assertEquals("12 Main Street", dentist.getWhere());
        // The rule starts with the custom choices, interval 2 and count 6, and BYDAY beginning
        // with Monday; startsWith leaves room for the start's own weekday.
        assertTrue(dentist.getRepeat(), dentist.getRepeat().startsWith("FREQ=WEEKLY;INTERVAL=2;COUNT=6;WKST=SU;BYDAY=MO"));
        GregorianCalendar start = new GregorianCalendar();
        start.setTimeInMillis(dentist.getRepeatStartTime());
        assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
        assertEquals(bob, dentist.getWhoMembers());
        assertEquals(bob, dentist.getNotifyMembers());
        // The colour is stored as the chosen member's email.
        assertEquals(bob, dentist.getShowcolor());
        // The default 5-minute alert comes first, then 30 and 90, each in the last field, which
        // holds minutes.
        assertEquals("0:0:-5 0:0:-30 0:0:-90", dentist.getAlarmsString());
        refresh(main, "Dentist");

        // the second event takes the place from the recent ones, by a part of its name
        editor = newEvent(main.get(), "Checkup");
        editor.findViewById(R.id.Eventlocation_et).performClick();
        place = next(editor);
        ((EditText) place.findViewById(R.id.location_editTxt)).setText("main");
        FamilyFixture.idle();
        android.widget.ExpandableListView places = place.findViewById(R.id.location_listView);
        assertEquals("12 Main Street", text(places.getExpandableListAdapter().getChildView(0, 0, false, null, places)));
        places.performItemClick(places.getExpandableListAdapter().getChildView(0, 0, false, null, places), 1, 0);
        returnTo(editor, place);
        save(editor);
        assertEquals("12 Main Street", event("Checkup").getWhere());
    }

    @Test
    public void editEvent() throws Exception {
        family = FamilyFixture.signUp();
        db = new CircleDBHelper(family.app);
        ActivityController<? extends Activity> main = main();
        CircleEvent editor = newEvent(main.get(), "Walk");
        // The start moves two days back and the daily rule ends after 5, so today is the third of
        // the five occurrences.
        moveDate(editor, R.id.from_date, -2);
        Dialog rule = repeat(editor, 0, 2);
        ((EditText) rule.findViewById(R.id.endCount)).setText("5");
        rule.findViewById(R.id.repaet_done_btn).performClick();
        save(editor);
        String walkID = event("Walk").getEventID();

        // today's walk is the third of five: it and the two after it become a new series from today
        refresh(main, "Walk");
        EventDetails details = openToday(main.get(), "Walk");
        details.findViewById(R.id.edit_iv).performClick();
        Dialog which = dialog();
        // Choice 1 edits this and the following occurrences.
        pick(which, 1);
        ok(which);
        editor = next(details);
        ((EditText) editor.findViewById(R.id.EventTitle_et)).setText("Long walk");
        save(editor);
        returnTo(details, editor);
        assertEquals("Long walk", ((TextView) details.findViewById(R.id.details_title)).getText().toString());
        GregorianCalendar yesterday = new GregorianCalendar();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The old series ends with UNTIL at 23:59:59Z of yesterday, with yyyymmdd built by the
        // format. The new series takes the three remaining occurrences with COUNT=3 and starts
        // today.
        assertTrue(event("Walk").getRepeat().contains(String.format("UNTIL=%tY%<tm%<tdT235959Z", yesterday)));
        EventDao longWalk = event("Long walk");
        assertEquals("FREQ=DAILY;COUNT=3;WKST=SU", longWalk.getRepeat());
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR) + 1, dayOfYear(longWalk.getRepeatStartTime()));

        // only today's one
        refresh(main, "Long walk");
        details = openToday(main.get(), "Long walk");
        details.findViewById(R.id.edit_iv).performClick();
        which = dialog();
        // Choice 0 edits only today's occurrence. It becomes a one-time event pointing to the Long
        // walk series by originalEventID, the main screen no longer shows Long walk today, and the
        // first series keeps its ID.
        pick(which, 0);
        ok(which);
        editor = next(details);
        ((EditText) editor.findViewById(R.id.EventTitle_et)).setText("Short walk");
        save(editor);
        EventDao shortWalk = event("Short walk");
        assertEquals("one time event", shortWalk.getRepeat());
        assertEquals(longWalk.getEventID(), shortWalk.getOriginalEventID());
        refresh(main, "Short walk");
        assertFalse(today(main.get()).contains("Long walk"));
        assertEquals(walkID, event("Walk").getEventID());
    }

    /**
     * Gives the day of month of an instant in the named zone; it compares an all-day start kept in
     * UTC with today's date in New York.
     */
    private static int dayOf(long time, String zone) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone(zone));
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Finds the list row whose adapter item is, by identity, the preference with this key, clicks
     * it, then idles so the dialog or activity it opens is ready. All rows are scanned.
     */
    private static void click(PreferenceFragment screen, String key) {
        ListView prefs = screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < prefs.getCount(); i++) {
            if (prefs.getAdapter().getItem(i) == screen.findPreference(key)) {
                prefs.performItemClick(prefs.getAdapter().getView(i, null, prefs), i, i);
                FamilyFixture.idle();
            }
        }
    }

    /**
     * Day of year in the default zone.
     */
    private static int dayOfYear(long time) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void eventDetails() throws Exception {
        family = FamilyFixture.signUp();
        db = new CircleDBHelper(family.app);
        ActivityController<? extends Activity> main = main();
        // Three daily events start today except Run, which starts yesterday. repeat(editor, 0, 0)
        // with no end set stores FREQ=DAILY;WKST=SU, as the export and delete checks show.
        for (String title : new String[]{"Swim", "Run", "Yoga"}) {
            CircleEvent editor = newEvent(main.get(), title);
            if (title.equals("Run")) {
                moveDate(editor, R.id.from_date, -1);
            }
            repeat(editor, 0, 0).findViewById(R.id.repaet_done_btn).performClick();
            save(editor);
        }
        refresh(main, "Yoga");

        // a reminder added on the details screen is kept when leaving it
        EventDetails details = openToday(main.get(), "Swim");
        details.findViewById(R.id.addnewremind).performClick();
        // Item 5 is 1 hour. Leaving with the toolbar's back button saves it after the default
        // 5-minute alert.
        pick(dialog(), 5);
        assertEquals("1 hour before", ((TextView) details.findViewById(R.id.remindtwo)).getText().toString());
        find(details.findViewById(R.id.toolbar), ImageButton.class).performClick(); // back
        assertTrue(details.isFinishing());
        assertEquals("0:0:-5 0:-1:0", event("Swim").getAlarmsString());

        // sent as an .ics file to a mail app
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        // Registers a mail app for ACTION_SEND of this type so the export chooser has a target,
        // and the wrapped send intent names its package.
        shadowOf(family.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc882"), mail);
        details = openToday(main.get(), "Swim");
        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.export_rl, 0);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", send.getPackage());
        Uri ics = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(ics.getPath().endsWith(".ics"));
        String file;
        try (InputStream in = family.app.getContentResolver().openInputStream(ics)) {
            // With \A as the delimiter, Scanner returns the whole stream as one token.
            file = new Scanner(in).useDelimiter("\\A").next();
        }
        // The file holds the summary right before the UID, the daily rule, and the one-hour
        // reminder as an ISO 8601 duration trigger.
        assertTrue(file, file.contains("SUMMARY:Swim\nUID:" + event("Swim").getEventID()));
        assertTrue(file, file.contains("RRULE:FREQ=DAILY;WKST=SU\n"));
        assertTrue(file, file.contains("TRIGGER:-P0DT1H0M0S"));

        // delete only this one, this and the following ones, all of them
        String[] titles = {"Swim", "Run", "Yoga"};
        // Choice i goes with the i-th title: 0 deletes only today's Swim, 1 deletes today's and
        // later Run, and 2 deletes every Yoga.
        for (int i = 0; i < 3; i++) {
            details = openToday(main.get(), titles[i]);
            ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_rl, 0);
            Dialog which = dialog();
            pick(which, i);
            ok(which);
            assertTrue(details.isFinishing());
        }
        // Swim's rule is unchanged, and today's occurrence is removed by a deleted row pointing to
        // it. Run, started yesterday, keeps its past part through an UNTIL, and Yoga is only
        // flagged.
        assertEquals("FREQ=DAILY;WKST=SU", event("Swim").getRepeat());
        ArrayList<EventDao> all = db.geteventbycircleid(family.circleID);
        assertTrue(all.stream().anyMatch(e -> e.getHasDeleted() == 1 && event("Swim").getEventID().equals(e.getOriginalEventID())));
        assertTrue(event("Run").getRepeat().contains("UNTIL="));
        assertTrue(all.stream().anyMatch(e -> e.getTitle().equals("Yoga") && e.getHasDeleted() == 1));
        // Pausing and resuming reloads the main screen; once Yoga is gone, today's list is empty.
        main.pause().resume();
        FamilyFixture.await(() -> !today(main.get()).contains("Yoga"));
        assertEquals("", today(main.get()));
    }

    @Test
    public void newEventFollowsDefaultAlertsAndTimeZone() throws Exception {
        family = FamilyFixture.signUp();
        db = new CircleDBHelper(family.app);
        ActivityController<? extends Activity> main = main();
        Activity general = Robolectric.buildActivity(GeneralSetting.class).setup().get();
        PreferenceFragment settings = (PreferenceFragment) general.getFragmentManager().findFragmentById(R.id.setting_fl);
        // Settings rows are clicked by key; setting_alert opens the default-alert screen.
        click(settings, "setting_alert");
        DefaultAlertActivity alerts = next(general);
        PreferenceFragment defaults = (PreferenceFragment) alerts.getFragmentManager().findFragmentById(R.id.setting_fl);
        click(defaults, "alert");
        // Item 6 sets the timed default to 3 hours. For all-day, item 4 opens the custom dialog,
        // where 3 gives 3 days.
        pick(dialog(), 6);
        assertEquals("3 hours before", defaults.findPreference("alert").getSummary());
        click(defaults, "alldayalert");
        pick(dialog(), 4);
        AlertDialog custom = (AlertDialog) dialog();
        ((EditText) custom.findViewById(R.id.addremind_num)).setText("3");
        ok(custom);
        assertEquals("3 days before", defaults.findPreference("alldayalert").getSummary());

        // The time zone dialog is filtered by new york, and its first match is chosen.
        click(settings, "timezone");
        Dialog zones = dialog();
        ((EditText) zones.findViewById(R.id.timezone_search)).setText("new york");
        ListView found = zones.findViewById(R.id.timezone_lv);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);

        // Resuming picks up the new defaults: the editor's first reminder reads 3 hours and
        // switches to 3 days when all-day is ticked.
        main.pause().resume();
        CircleEvent editor = newEvent(main.get(), "Call grandma");
        assertEquals("3 hours before", ((TextView) editor.findViewById(R.id.remindone)).getText().toString());
        ((CheckBox) editor.findViewById(R.id.all_day_checkBox)).setChecked(true);
        assertEquals("3 days before", ((TextView) editor.findViewById(R.id.remindone)).getText().toString());
        save(editor);
        EventDao call = event("Call grandma");
        assertEquals("-3:-9:0", call.getAlarmsString());
        GregorianCalendar newYork = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
        // An all-day start is stored on the New York date read as a UTC day, so its UTC day of
        // month equals today's day in New York.
        assertEquals(newYork.get(Calendar.DAY_OF_MONTH), dayOf(call.getRepeatStartTime(), "UTC"));

        editor = newEvent(main.get(), "Piano");
        editor.findViewById(R.id.from_time).performClick();
        AlertDialog time = (AlertDialog) dialog();
        TimePicker picker = find(time.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(9);
        picker.setMinute(0);
        ok(time);
        save(editor);
        // The 9:00 set in the editor is 9:00 in New York, the chosen zone, and the event takes the
        // 3-hour default, stored as 0:-3:0.
        newYork.setTimeInMillis(event("Piano").getRepeatStartTime());
        assertEquals(9, newYork.get(Calendar.HOUR_OF_DAY));
        assertEquals("0:-3:0", event("Piano").getAlarmsString());
    }
}
