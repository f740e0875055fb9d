/*
 * Runs one scenario through the phone-calendar features: it signs up a family, registers two phone
 * calendars and a contacts provider holding one contact, and inserts three phone events. It then
 * hides the Work calendar in the settings, edits the Vet event's invitees and reminder, copies Vet
 * into the family calendar and deletes today's occurrence of the daily Gym event. The helpers
 * phoneEvent and rows write and read the calendar provider through the app's content resolver, so
 * they need the family field the test sets first. After each change the main screen is paused and
 * resumed, and the test waits on its Today text before asserting.
 */
package com.obrevio.famcal.events;

import static com.obrevio.famcal.events.EventScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.EventDetails;
import com.obrevio.famcal.activity.GeneralSetting;
import com.obrevio.famcal.activity.ShowCalendarActivity;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.db.CircleDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The phone's own calendars, chosen in the settings, shown on Today, edited and copied to the family. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCalendarJobsTest {
    /**
     * Set at the start of the test, before any helper that reads its app's content resolver runs.
     */
    private FamilyFixture family;

    /**
     * Inserts an event into the given calendar at the given hour of today's UTC day and returns
     * its row id; for hour -17 the daily series starts yesterday at 07:00 UTC, so every day's
     * occurrence is at 07:00.
     */
    private long phoneEvent(long calendar, String title, int hour) {
        // Rounds the clock down to UTC midnight by integer division by one day in milliseconds:
        // 1700000000123 becomes 1699920000000.
        long day = System.currentTimeMillis() / 86400000L * 86400000L;
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendar);
        v.put(CalendarContract.Events.TITLE, title);
        // Hour 15 gives day + 54000000 ms, 15:00 UTC.
        v.put(CalendarContract.Events.DTSTART, day + hour * 3600000L);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        if (hour < 0) { // a synced event every day, from yesterday at 24 + hour
            v.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
            v.put(CalendarContract.Events.DURATION, "P3600S");
            // The title doubles as _sync_id, so an exception row can point back at this series
            // through original_sync_id, which is what PhoneCalendars checks to leave out a
            // replaced occurrence.
            v.put(CalendarContract.Events._SYNC_ID, title);
        } else {
            // A one-off event ends one hour after it starts.
            v.put(CalendarContract.Events.DTEND, day + (hour + 1) * 3600000L);
        }
        // parseId reads the id that the provider appended to the Uri it returned.
        return ContentUris.parseId(family.app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v));
    }

    private String rows(Uri uri, String column, long event) {
        StringBuilder b = new StringBuilder();
        try (Cursor c = family.app.getContentResolver().query(uri, new String[]{column}, "event_id = ?",
                new String[]{"" + event}, "_id")) {
            while (c.moveToNext()) {
                b.append(c.getString(0)).append(' ');
            }
        }
        return b.toString().trim();
    }

    /** The phone's contacts, as the recipient field asks for them: one, Carol. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers Carol's row when the Uri's last segment is a prefix of "carol", so the typed
         * "ca" matches while "bob" gets an empty cursor; the three values follow the projection's
         * order, so the caller has to ask for exactly three columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if ("carol".startsWith(uri.getLastPathSegment())) {
                c.addRow(new Object[]{1, "Carol Smith", "carol@example.com"});
            }
            return c;
        }

        /**
         * Returning true tells Android the provider loaded; the write methods change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void phoneCalendars() throws Exception {
        family = FamilyFixture.signUp();
        // Names and accounts alternate, so Home gets calendar id 1 and Work id 2, which the events
        // below use.
        PhoneCalendars.install("Home", "ann@home.example", "Work", "ann@work.example");
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        shadowOf(family.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CONTACTS);
        long vet = phoneEvent(1, "Vet", 15);
        // Gym repeats daily in Home, and Standup is a one-off at 16:00 in Work.
        phoneEvent(1, "Gym", -17);
        phoneEvent(2, "Standup", 16);
        ActivityController<? extends Activity> main = main();
        // Standup must show first, so that its later absence can only come from the setting.
        refresh(main, "Standup");

        // the settings' "phone calendars shown": Work is hidden
        Activity general = Robolectric.buildActivity(GeneralSetting.class).setup().get();
        PreferenceFragment settings = (PreferenceFragment) general.getFragmentManager().findFragmentById(R.id.setting_fl);
        ListView prefs = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < prefs.getCount(); i++) {
            // The row is found by comparing the adapter's item with the preference object of that
            // key by identity.
            if (prefs.getAdapter().getItem(i) == settings.findPreference("showwhichclaendar")) {
                prefs.performItemClick(prefs.getAdapter().getView(i, null, prefs), i, i);
            }
        }
        ShowCalendarActivity calendars = next(general);
        ExpandableListView list = calendars.findViewById(R.id.calendar_elv);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Groups are titled by account, Home's first; child 0 of group 1 is the Work calendar, and
        // clicking it hides it.
        assertEquals("ann@home.example", a.getGroup(0));
        View work = a.getChildView(1, 0, true, null, list);
        assertEquals("Work", text(work));
        list.performItemClick(work, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        main.pause().resume();
        FamilyFixture.await(() -> !today(main.get()).contains("Standup"));
        assertTrue(today(main.get()), today(main.get()).contains("Vet"));

        // a phone event edited: e-mail chips suggested from the contacts (a bad address is dropped)
        // and a custom reminder by e-mail
        EventDetails details = openToday(main.get(), "Vet");
        details.findViewById(R.id.edit_iv).performClick();
        CircleEvent editor = next(details);
        MultiAutoCompleteTextView invite = editor.findViewById(R.id.invite_people);
        // Placing the cursor at the end before appending "ca" leaves "ca" as the token being
        // completed, the text after the last comma.
        invite.setText("bob@example.com, no address, ");
        invite.setSelection(invite.length());
        invite.append("ca");
        CursorAdapter suggested = (CursorAdapter) invite.getAdapter();
        // The count reaches 1 only once the adapter has run the contacts query.
        FamilyFixture.await(() -> suggested.getCount() == 1);
        assertEquals("Carol Smith carol@example.com", text(suggested.getView(0, null, null)));
        // The row shows name and address, while convertToString gives the chip text in "Name
        // <address>" form.
        assertEquals("Carol Smith <carol@example.com>", suggested.convertToString((Cursor) suggested.getItem(0)));
        // The text is set as a chosen chip would leave it; the attendee rows checked after saving
        // hold no row for "no address".
        invite.setText("bob@example.com, no address, Carol Smith <carol@example.com>, ");
        editor.findViewById(R.id.addnewremind).performClick();
        Dialog remind = dialog();
        // The last row of the reminder list opens the custom reminder dialog.
        pick(remind, ((ListView) remind.findViewById(R.id.theme_lv)).getCount() - 1);
        AlertDialog custom = (AlertDialog) dialog();
        ((EditText) custom.findViewById(R.id.addremind_num)).setText("2");
        ((Spinner) custom.findViewById(R.id.addremind_unit)).setSelection(1);
        ((Spinner) custom.findViewById(R.id.addremind_method)).setSelection(1);
        // A count of 2 with unit index 1 is stored as 120 minutes, and method index 1 is stored as
        // METHOD_EMAIL, as the checks after saving show.
        ok(custom);
        save(editor);
        assertTrue(editor.isFinishing());
        assertEquals("bob@example.com carol@example.com", rows(CalendarContract.Attendees.CONTENT_URI, "attendeeEmail", vet));
        // Only the last name is pinned, because the rows are ordered by _id and Carol's is added
        // after Bob's.
        assertTrue(rows(CalendarContract.Attendees.CONTENT_URI, "attendeeName", vet).endsWith(" Carol Smith"));
        assertEquals("120", rows(CalendarContract.Reminders.CONTENT_URI, "minutes", vet));
        assertEquals("" + CalendarContract.Reminders.METHOD_EMAIL, rows(CalendarContract.Reminders.CONTENT_URI, "method", vet));

        // copied into the family calendar, where Today then shows it once
        returnTo(details, editor);
        details.findViewById(R.id.event_share_rl).performClick();
        assertTrue(details.isFinishing());
        // The first event of the family circle is the copy; its local id and sharebylocal of 1 tie
        // it to the phone row.
        EventDao copy = new CircleDBHelper(family.app).geteventbycircleid(family.circleID).get(0);
        assertEquals("Vet", copy.getTitle());
        assertEquals("" + vet, copy.getLocal_id());
        assertEquals(1, copy.getSharebylocal());
        main.pause().resume();
        // Splitting on "Vet " gives two parts only when the title appears once, so the phone event
        // and its family copy share a single Today row.
        FamilyFixture.await(() -> today(main.get()).split("Vet ").length == 2);

        // today's one of a repeating phone event deleted from its details
        details = openToday(main.get(), "Gym");
        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_rl, 0);
        Dialog which = dialog();
        // Row 0 of the choice list is selected, and OK confirms it.
        pick(which, 0);
        ok(which);
        assertTrue(details.isFinishing());
        main.pause().resume();
        FamilyFixture.await(() -> !today(main.get()).contains("Gym"));
        // Work stays hidden after the deletion and reload.
        assertFalse(today(main.get()).contains("Standup"));
    }
}
