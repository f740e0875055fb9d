package com.obrevio.famcal.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.obrevio.famcal.dao.DOReminder;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UserDao;

import java.util.ArrayList;

/**
 * Reminders of events: those of the phone's calendars through CalendarContract.Reminders (beside
 * AttendeeHelper), and those of the family's own events, kept in the event's alarms string, as
 * DOReminder lists in minutes before the start.
 */
public class ReminderHelper {

    /** Minutes of the stored default alert of timed events (DefaultAlertFragment's values; 12 and up: custom minutes + 12). */
    private static final int[] ALERT_MINUTES = {0, 5, 15, 30, 60, 120, 1440, 2880, 10080, 180, 240, 720};
    /** Minutes of the stored default alert of all-day events (4 and up: custom days + 4). */
    private static final int[] ALLDAY_ALERT_MINUTES = {0, 1440, 2880, 10080};

    private ContentResolver mContentResolver;

    public ReminderHelper(Context context) {
        mContentResolver = context.getContentResolver();
    }

    public ArrayList<DOReminder> getAllReminder(String event_id) {
        ArrayList<DOReminder> list = new ArrayList<DOReminder>();
        Cursor cursor = null;
        try {
            cursor = CalendarContract.Reminders.query(mContentResolver, Long.parseLong(event_id), null);
        } catch (Exception e) {
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new DOReminder(cursor.getLong(cursor.getColumnIndex(CalendarContract.Reminders._ID)),
                        cursor.getLong(cursor.getColumnIndex(CalendarContract.Reminders.EVENT_ID)),
                        cursor.getInt(cursor.getColumnIndex(CalendarContract.Reminders.MINUTES)),
                        cursor.getInt(cursor.getColumnIndex(CalendarContract.Reminders.METHOD))));
            }
            cursor.close();
        }
        return list;
    }

    public void newReminder(DOReminder reminder) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, reminder.getEvent_id());
        values.put(CalendarContract.Reminders.MINUTES, reminder.getMinutes());
        values.put(CalendarContract.Reminders.METHOD, reminder.getMethod());
        mContentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
    }

    public void upDateReminder(DOReminder reminder) {
        try {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, reminder.getEvent_id());
            values.put(CalendarContract.Reminders.MINUTES, reminder.getMinutes());
            values.put(CalendarContract.Reminders.METHOD, reminder.getMethod());
            mContentResolver.update(CalendarContract.Reminders.CONTENT_URI, values,
                    CalendarContract.Reminders._ID + " = ?", new String[]{reminder.get_id() + ""});
        } catch (Exception e) {
            throw e;
        }
    }

    public void delReminder(Long reminder_id) {
        try {
            mContentResolver.delete(CalendarContract.Reminders.CONTENT_URI,
                    CalendarContract.Reminders._ID + " = ?", new String[]{reminder_id + ""});
        } catch (Exception e) {
        }
    }

    /**
     * A family event's reminders from its alarms string: "d:h:m" items, negative before the
     * start ("0:0:-15" is 15 minutes, "-1:0:0" a day). All-day items carry the day and -9 (at
     * 9:00), so only their day counts: "0:-9:0" is the day of the event, "-2:-9:0" two days before.
     */
    public ArrayList<DOReminder> getcircleremind(EventDao eventDao) {
        ArrayList<DOReminder> list = new ArrayList<DOReminder>();
        String alarms = eventDao.getAlarmsString();
        if (alarms == null || alarms.trim().equals("")) {
            return list;
        }
        for (String alarm : alarms.trim().split(" ")) {
            String[] times = alarm.split(":");
            int day = Integer.parseInt(times[0]);
            int hour = Integer.parseInt(times[1]);
            int minute = Integer.parseInt(times[2]);
            int minutes;
            if (eventDao.getRepeatIsAllDay() == 1) {
                minutes = -day * 1440;
            } else {
                minutes = -(day * 1440 + hour * 60 + minute);
            }
            list.add(new DOReminder(null, null, minutes, CalendarContract.Reminders.METHOD_ALERT));
        }
        return list;
    }

    /** The user's default reminder for all-day (isallday 1) or timed events. */
    public ArrayList<DOReminder> setcircleremind(int isallday, UserDao userDao) {
        ArrayList<DOReminder> list = new ArrayList<DOReminder>();
        int minutes;
        if (isallday == 1) {
            int alert = userDao.getDefaultAllDayAlert();
            minutes = alert >= ALLDAY_ALERT_MINUTES.length ? (alert - ALLDAY_ALERT_MINUTES.length) * 1440
                    : ALLDAY_ALERT_MINUTES[alert];
        } else {
            int alert = userDao.getDefaultAlert();
            minutes = alert >= 12 ? alert - 12 : ALERT_MINUTES[alert];
        }
        list.add(new DOReminder(null, null, minutes, CalendarContract.Reminders.METHOD_ALERT));
        return list;
    }
}
