package com.obrevio.famcal.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;

import com.obrevio.famcal.dao.EventDao;

import java.util.ArrayList;

/**
 * Writes the phone's own calendars (CalendarContract.Events), not circle.db.
 */
public class CalHelper {

    /** Returns the new event's id, or -1. */
    public long insertEventForCalendar(Context context, ContentValues values) {
        try {
            Uri uri = context.getContentResolver().insert(Events.CONTENT_URI, values);
            return uri == null ? -1 : ContentUris.parseId(uri);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Returns the number of events changed, or -1. */
    public int modifyEventForCalendar(Context context, long id, ContentValues values) {
        try {
            return context.getContentResolver().update(ContentUris.withAppendedId(Events.CONTENT_URI, id), values, null, null);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Returns the number of events deleted, or -1. */
    public int delEvents(Context context, long id) {
        try {
            return context.getContentResolver().delete(ContentUris.withAppendedId(Events.CONTENT_URI, id), null, null);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The changed or cancelled single occurrences of a repeating event, each with its original time as instancetime. */
    public ArrayList<EventDao> getOnlyevents(Context context, String syncid) {
        ArrayList<EventDao> list = new ArrayList<>();
        Cursor c;
        try {
            c = context.getContentResolver().query(Events.CONTENT_URI, new String[]{Events.ORIGINAL_INSTANCE_TIME},
                    Events.ORIGINAL_SYNC_ID + " = ?", new String[]{syncid}, null);
        } catch (Exception e) {
            return list;
        }
        if (c != null) {
            while (c.moveToNext()) {
                EventDao event = new EventDao();
                event.setInstancetime(c.getLong(0));
                list.add(event);
            }
            c.close();
        }
        return list;
    }
}
