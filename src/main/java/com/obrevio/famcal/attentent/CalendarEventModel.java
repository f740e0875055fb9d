package com.obrevio.famcal.attentent;

/**
 * The parts of an event model the attendee field needs: one attendee, a name and an address.
 */
public class CalendarEventModel {

    public static class Attendee {
        public String mName;
        public String mEmail;

        public Attendee(String name, String email) {
            mName = name;
            mEmail = email;
        }
    }
}
