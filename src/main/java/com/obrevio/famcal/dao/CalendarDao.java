/*
 * Only setters exist, so both fields are stored but never read back through this class.
 */
package com.obrevio.famcal.dao;

public class CalendarDao {
    private String calendarid;
    private int visible;

    public void setCalendarid(String calendarid) {
        this.calendarid = calendarid;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }
}
