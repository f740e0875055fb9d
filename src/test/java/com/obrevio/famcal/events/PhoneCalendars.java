package com.obrevio.famcal.events;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Instances;

import org.robolectric.Robolectric;

/**
 * The phone's calendar provider (com.android.calendar), which Robolectric lacks: calendars, events,
 * reminders and attendees in an in-memory SQLite, and one instance per event that is not cancelled.
 */
public class PhoneCalendars extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider and returns it, with the given calendars (name, account), all visible. */
    public static PhoneCalendars install(String... calendars) {
        PhoneCalendars p = Robolectric.setupContentProvider(PhoneCalendars.class, "com.android.calendar");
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
        db.execSQL("create view Instances as select e._id as " + Instances.EVENT_ID + ", e.*,"
                + " c.calendar_displayName, c.calendar_color, c.calendar_access_level, c.visible,"
                + " ifnull(e.eventColor, c.calendar_color) as " + Instances.DISPLAY_COLOR + ", e.dtstart as " + Instances.BEGIN
                + ", ifnull(e.dtend, e.dtstart) as " + Instances.END + " from Events e join Calendars c on e.calendar_id = c._id"
                + " where ifnull(e.eventStatus, 0) != " + Instances.STATUS_CANCELED);
        return true;
    }

    private static String table(Uri uri) {
        String t = uri.getPathSegments().get(0);
        return Character.toUpperCase(t.charAt(0)) + t.substring(1);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() == 2) {
            String id = "_id = " + ContentUris.parseId(uri);
            return selection == null ? id : id + " and (" + selection + ")";
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (table(uri).equals("Instances")) {
            String range = Instances.BEGIN + " <= " + uri.getPathSegments().get(3) + " and " + Instances.END + " >= "
                    + uri.getPathSegments().get(2);
            return db.query("Instances", projection, selection == null ? range : range + " and (" + selection + ")", args,
                    null, null, sort);
        }
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
