/*
 * Reads and writes attendee rows of the Android calendar provider through a ContentResolver taken
 * from the given Context. Reading turns each row of one event, except the organizer's, into a
 * DOAttendee. The write methods copy a DOAttendee's six fields into ContentValues and insert them,
 * or update or delete a row matched by its _ID. The helper keeps no state between calls except the
 * resolver and the most recently built list.
 */
package com.obrevio.famcal.attentent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.obrevio.famcal.dao.DOAttendee;

import java.util.ArrayList;

public class AttendeeHelper {

    private ContentResolver mContentResolver;
    private DOAttendee mDoAttendee;
    /**
     * Replaced with a new list on every getAllAttendee call, so a list returned earlier is not
     * changed by a later call.
     */
    private ArrayList<DOAttendee> mList;

    public AttendeeHelper(Context context) {
        mContentResolver = context.getContentResolver();
        mList = new ArrayList<DOAttendee>();
    }

    public ArrayList<DOAttendee> getAllAttendee(String event_id){
        // Throws NumberFormatException if event_id is not a decimal number; the parsing happens
        // before the try block.
        long eventid=Long.parseLong(event_id);
        mList = new ArrayList<DOAttendee>();
        Cursor cursor = null;
        try {
            // A null projection asks for all columns. If the query throws, cursor stays null and
            // an empty list is returned.
            cursor = CalendarContract.Attendees.query(mContentResolver, eventid, null);
        } catch (Exception e) {
        }
        if (cursor != null){
            while (cursor.moveToNext()) {
                int Relationship = cursor.getInt(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP));
                // Organizer rows are left out, so the result lists only the other people on the
                // event.
                if (Relationship != CalendarContract.Attendees.RELATIONSHIP_ORGANIZER) {
                    mDoAttendee = new DOAttendee();

                    mDoAttendee.set_id(cursor.getLong(cursor.getColumnIndex(CalendarContract.Attendees._ID)));
                    mDoAttendee.setEvent_id(cursor.getLong(cursor.getColumnIndex(CalendarContract.Attendees.EVENT_ID)));

                    mDoAttendee.setAttendeeEmail(cursor.getString(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL)));
                    mDoAttendee.setAttendeeName(cursor.getString(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME)));
                    mDoAttendee.setAttendeeRelationship(cursor.getInt(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP)));
                    mDoAttendee.setAttendeeStatus(cursor.getInt(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_STATUS)));
                    mDoAttendee.setAttendeeType(cursor.getInt(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_TYPE)));

                    mList.add(mDoAttendee);
                }
            }
            // Closed only after the loop has read every row; an exception thrown while reading the
            // rows would skip this close.
            cursor.close();
        }
        return mList;
    }

    public void newAttendee(DOAttendee pro){

        ContentValues values =new ContentValues();
        values.put(CalendarContract.Attendees.EVENT_ID,pro.getEvent_id());
        values.put(CalendarContract.Attendees.ATTENDEE_EMAIL,pro.getAttendeeEmail());
        values.put(CalendarContract.Attendees.ATTENDEE_NAME,pro.getAttendeeName());
        values.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,pro.getAttendeeRelationship());
        values.put(CalendarContract.Attendees.ATTENDEE_STATUS,pro.getAttendeeStatus());
        values.put(CalendarContract.Attendees.ATTENDEE_TYPE,pro.getAttendeeType());

        // The returned row Uri is discarded, so the caller does not learn the new attendee's id.
        // Exceptions here reach the caller unwrapped.
        mContentResolver.insert(CalendarContract.Attendees.CONTENT_URI, values);
    }

    public void upDateAttendee(DOAttendee pro){
        try {
            ContentValues values =new ContentValues();
            values.put(CalendarContract.Attendees.EVENT_ID,pro.getEvent_id());
            values.put(CalendarContract.Attendees.ATTENDEE_EMAIL,pro.getAttendeeEmail());
            values.put(CalendarContract.Attendees.ATTENDEE_NAME,pro.getAttendeeName());
            values.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,pro.getAttendeeRelationship());
            values.put(CalendarContract.Attendees.ATTENDEE_STATUS,pro.getAttendeeStatus());
            values.put(CalendarContract.Attendees.ATTENDEE_TYPE,pro.getAttendeeType());

            // Matches the single row whose _ID equals pro.get_id(), passed as a text argument. The
            // event id is rewritten along with the other five fields.
            String eventSelection = CalendarContract.Attendees._ID + " = ?";
            String[] eventArgs = new String[]{pro.get_id()+""};
            mContentResolver.update(CalendarContract.Attendees.CONTENT_URI, values, eventSelection, eventArgs);
        } catch (Exception e) {
            // Any failure, such as a provider error, is rethrown unchecked with the original as
            // its cause.
            throw new RuntimeException(e);
        }
    }

    public void delAttendee(Long pro_id){
        try {
            // The _ID column is qualified with the Attendees table name here, unlike in
            // upDateAttendee.
            String eventSelection = "Attendees." + CalendarContract.Attendees._ID + " = ?";
            // String concatenation turns a null pro_id into the text "null" rather than throwing.
            String[] eventArgs = new String[]{pro_id+""};
            mContentResolver.delete(CalendarContract.Attendees.CONTENT_URI, eventSelection, eventArgs);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
