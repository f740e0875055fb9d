package com.obrevio.famcal.helper;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class DateFormateHelperTest {

    @Test
    public void cloudTimeStringsAreSecondsWithMillis() {
        // DbManager skips saving an item whose time gives "0.000"; DaoHelper reads them back * 1000
        assertEquals("1700000000.123", DateFormateHelper.get15Stringtime(1700000000123L));
        assertEquals("0.000", DateFormateHelper.get15Stringtime(0));
    }

    @Test
    public void monthGridRules() {
        // the grids ask for month - 1 as the previous month: 0 is December
        assertEquals(31, DateFormateHelper.getDaysOfMonth(false, 0));
        assertEquals(29, DateFormateHelper.getDaysOfMonth(DateFormateHelper.isLeapYear(2024), 2));
        assertEquals(28, DateFormateHelper.getmaxday(2, 1900));
        // 1 March 2024 was a Friday: 5 on the Sunday-0 scale of firstdayofweek
        assertEquals(5, DateFormateHelper.getWeekdayOfMonth(2024, 3));
    }

    @Test
    public void dayKeysAndDaySpansFollowTheZone() {
        TimeZone ny = TimeZone.getTimeZone("America/New_York");
        GregorianCalendar start = new GregorianCalendar(ny);
        start.clear();
        start.set(2024, 2, 9, 22, 0);
        GregorianCalendar end = (GregorianCalendar) start.clone();
        end.add(GregorianCalendar.HOUR_OF_DAY, 3);
        assertEquals(1, DateFormateHelper.getDaySub(start, end));
        assertEquals("2024-03-09", DateFormateHelper.getstringtime(start));
        // 22:00 in New York is already the next day in UTC
        assertEquals("2024-03-10", DateFormateHelper.getutcstringtime(start.getTimeInMillis()));
        assertEquals("20240310T030000Z", DateFormateHelper.format2445(start.getTimeInMillis()));
    }
}
