/*
 * Serves the calendar authority's Uris from one in-memory SQLite database, taking the table name
 * from the first path segment with its first letter upper-cased. Plain queries, inserts, updates
 * and deletes go straight to that table, and a trailing id segment becomes an _id condition. An
 * Instances query instead refills the Instances table for the requested window on every call: it
 * expands repeating rows of the Rows view with an RFC 5545 recurrence iterator, then runs the
 * caller's selection on the result. Events show up in Rows only through a join with Calendars, so
 * the calendars that install writes must exist for any instance to appear.
 */
package com.obrevio.famcal.events;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Instances;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;
import org.robolectric.Robolectric;

import java.util.TimeZone;

/**
 * The phone's calendar provider (com.android.calendar), which Robolectric lacks: calendars, events,
 * reminders and attendees in an in-memory SQLite, and the instances of the events that are not cancelled
 * (a repeating event's occurrences, less those a cancelled exception replaces).
 */
public class PhoneCalendars extends ContentProvider {
    /**
     * Created in onCreate; install writes calendars to it directly, without going through insert.
     */
    private SQLiteDatabase db;

    /** Registers the provider and returns it, with the given calendars (name, account), all visible. */
    public static PhoneCalendars install(String... calendars) {
        // setupContentProvider runs onCreate, so db and its tables exist before the calendars are
        // inserted.
        PhoneCalendars p = Robolectric.setupContentProvider(PhoneCalendars.class, "com.android.calendar");
        // Arguments are read in name/account pairs: install("Home", a, "Work", b) gives calendars
        // with ids 1 and 2.
        for (int i = 0; i < calendars.length; i += 2) {
            ContentValues v = new ContentValues();
            v.put("calendar_displayName", calendars[i]);
            v.put("account_name", calendars[i + 1]);
            v.put("account_type", "com.example");
            v.put("calendar_color", 0xFF3366CC);
            v.put("visible", 1);
            v.put("calendar_access_level", 700);
            p.db.insert("Calendars", null, v);
        }
        return p;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table Calendars (_id integer primary key, calendar_displayName text, account_name text,"
                + " account_type text, calendar_color integer, visible integer, calendar_access_level integer)");
        db.execSQL("create table Events (_id integer primary key, calendar_id integer, title text, description text,"
                + " eventLocation text, dtstart integer, dtend integer, duration text, rrule text, allDay integer,"
                + " eventTimezone text, eventColor integer, hasAlarm integer, _sync_id text, original_sync_id text,"
                + " originalInstanceTime integer, originalAllDay integer, eventStatus integer)");
        db.execSQL("create table Reminders (_id integer primary key, event_id integer, minutes integer, method integer)");
        db.execSQL("create table Attendees (_id integer primary key, event_id integer, attendeeName text,"
                + " attendeeEmail text, attendeeRelationship integer, attendeeType integer, attendeeStatus integer)");
        // Rows repeats each event's _id as event_id, takes the event's own color or else its
        // calendar's as the display color, and leaves out cancelled events; a null status counts
        // as 0, so such events stay in.
        db.execSQL("create view Rows as select e._id as " + Instances.EVENT_ID + ", e.*, c.calendar_displayName,"
                + " c.calendar_color, c.calendar_access_level, c.visible, ifnull(e.eventColor, c.calendar_color) as "
                + Instances.DISPLAY_COLOR + " from Events e join Calendars c on e.calendar_id = c._id where ifnull(e.eventStatus, 0) != "
                + Instances.STATUS_CANCELED);
        // Events is still empty here, so this only fixes the table's columns, Rows' plus begin and
        // end, for instances to fill.
        db.execSQL("create table Instances as select *, 0 as " + Instances.BEGIN + ", 0 as " + Instances.END + " from Rows");
        return true;
    }

    /**
     * Turns the Uri's first segment into a table name: "events" becomes "Events" and "attendees"
     * becomes "Attendees".
     */
    private static String table(Uri uri) {
        String t = uri.getPathSegments().get(0);
        return Character.toUpperCase(t.charAt(0)) + t.substring(1);
    }

    /**
     * A two-segment Uri such as events/5 targets one row, so the selection "title = ?" becomes
     * "_id = 5 and (title = ?)"; any other Uri keeps its selection unchanged, null included.
     */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() == 2) {
            String id = "_id = " + ContentUris.parseId(uri);
            return selection == null ? id : id + " and (" + selection + ")";
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Instances Uris have the form instances/when/<begin>/<end>, so segments 2 and 3 give the
        // window; the selection is then applied to the refilled table, without where.
        if (table(uri).equals("Instances")) {
            instances(Long.parseLong(uri.getPathSegments().get(2)), Long.parseLong(uri.getPathSegments().get(3)));
            return db.query("Instances", projection, selection, args, null, null, sort);
        }
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sort);
    }

    /** One row per occurrence in [from, to]; a repeating event lasts its DURATION ("P3600S", "P1D"). */
    private void instances(long from, long to) {
        // Emptied first, so each query sees only the rows of its own window.
        db.delete("Instances", null, null);
        try (Cursor c = db.query("Rows", null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                long start = row.getAsLong("dtstart");
                String rrule = row.getAsString("rrule");
                if (rrule == null) {
                    // An event without dtend lasts zero ms and is kept when its start lies inside
                    // the window.
                    long end = row.getAsLong("dtend") == null ? start : row.getAsLong("dtend");
                    add(row, start, end, from, to);
                    continue;
                }
                String d = row.getAsString("duration");
                // Reads the number between "P" and the last letter: "P3600S" gives 3600 × 1000 =
                // 3600000 ms and "P1D" gives 86400000 ms.
                long length = Long.parseLong(d.substring(1, d.length() - 1)) * (d.endsWith("D") ? 86400000L : 1000L);
                RecurrenceRuleIterator it = new RecurrenceRule(rrule, RecurrenceRule.RfcMode.RFC2445_LAX)
                        .iterator(new DateTime(TimeZone.getTimeZone(row.getAsString("eventTimezone")), start));
                // Stops at the first occurrence after the window's end; a finished rule sets at to
                // Long.MAX_VALUE to end the loop. Occurrences before the window still reach add,
                // which drops them.
                for (long at = it.nextMillis(); at <= to; at = it.hasNext() ? it.nextMillis() : Long.MAX_VALUE) {
                    // Skips an occurrence when any event names this series' _sync_id and this
                    // start as its original, which is how a deleted occurrence is recorded; a
                    // non-cancelled exception appears as its own one-off row.
                    if (DatabaseUtils.queryNumEntries(db, "Events", "original_sync_id = ? and originalInstanceTime = ?",
                            new String[]{"" + row.getAsString("_sync_id"), "" + at}) == 0) {
                        add(row, at, at + length, from, to);
                    }
                }
            }
        } catch (InvalidRecurrenceRuleException e) {
            // Turns the library's checked exception into an unchecked one, because query cannot
            // throw it.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Keeps an occurrence that overlaps [from, to], counting both ends: begin 10 and end 20 is
     * kept for the window 20..30 but not for 21..30. The same row object is reused, so begin and
     * end are overwritten before each insert.
     */
    private void add(ContentValues row, long begin, long end, long from, long to) {
        if (begin <= to && end >= from) {
            row.put(Instances.BEGIN, begin);
            row.put(Instances.END, end);
            db.insert("Instances", null, row);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the Uri with the new row id appended, which callers read back with parseId.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
