/*
 * Checks how ReminderHelper turns an event's stored alarm string into reminders counted in minutes
 * before the event, for timed and all-day events. It also checks how a user's stored default-alert
 * codes become minutes.
 */
package com.obrevio.famcal.helper;

import static org.junit.Assert.assertEquals;

import com.obrevio.famcal.dao.DOReminder;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UserDao;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderHelperTest {

    @Test
    public void familyEventAlarmsAndDefaultsInMinutesBefore() {
        ReminderHelper helper = new ReminderHelper(RuntimeEnvironment.getApplication());
        EventDao timed = new EventDao();
        timed.setAlarmsString("0:0:-15 0:-2:0 -1:0:0");
        // Each space-separated day:hour:minute triple becomes one reminder, in the order written.
        // So -15 minutes, -2 hours and -1 day give 15, 120 and 1440.
        ArrayList<DOReminder> list = helper.getcircleremind(timed);
        assertEquals(3, list.size());
        assertEquals(15, (int) list.get(0).getMinutes());
        assertEquals(120, (int) list.get(1).getMinutes());
        assertEquals(1440, (int) list.get(2).getMinutes());
        // all-day alarms keep only their day: "0:-9:0" is the day itself (9:00)
        EventDao allday = new EventDao();
        allday.setRepeatIsAllDay(1);
        allday.setAlarmsString("0:-9:0 -2:-9:0");
        list = helper.getcircleremind(allday);
        assertEquals(0, (int) list.get(0).getMinutes());
        // -2 days gives 2 × 1440 = 2880 minutes; the -9 hours only fixes the time of day.
        assertEquals(2880, (int) list.get(1).getMinutes());

        // stored default alerts: 9..11 are the later-added 3, 4 and 12 hours; 12 and up custom minutes
        UserDao user = new UserDao();
        user.setDefaultAlert(9);
        // The first argument 0 reads the timed-event default; code 9 gives 3 hours, so 180
        // minutes.
        assertEquals(180, (int) helper.setcircleremind(0, user).get(0).getMinutes());
        user.setDefaultAlert(12 + 45);
        // A code of 12 + 45 is read back as 45 custom minutes.
        assertEquals(45, (int) helper.setcircleremind(0, user).get(0).getMinutes());
        user.setDefaultAllDayAlert(4 + 3);
        // With 1 the all-day default is read instead, and code 4 + 3 gives 3 days, 4320 minutes.
        assertEquals(3 * 1440, (int) helper.setcircleremind(1, user).get(0).getMinutes());
    }
}
