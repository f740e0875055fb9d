/*
 * Declares three callbacks: an int position mapped to an EventDao list, a no-argument action, and
 * a MonthView getter.
 */
package com.obrevio.famcal.impletems;

import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.view.MonthView;

import java.util.ArrayList;

public interface calendarclick {
    ArrayList<EventDao> getdaydate(int position);

    void setlistview();

    MonthView getlastclickrl();
}
