/*
 * Static helpers for dates, times and small text rules used all over the app: zero padding,
 * month and weekday arithmetic for the month grids, the "yyyy-MM-dd" day keys, the seconds
 * strings the cloud tables keep (get15Stringtime), RFC 2445 times, the date texts in the user's
 * date order (findDateFormatBySettings: 0 day month year, 1 month day year, 2 year month day),
 * 12/24-hour times, the server's time, dp conversion, tablet test, e-mail and link finding.
 * All-day values (birthdays, anniversaries, memo dates, all-day events) are kept at UTC midnight
 * and are read in UTC; instants are read in the time zone the caller gives.
 */
package com.obrevio.famcal.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Patterns;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.MemoPattersDao;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;

public class DateFormateHelper {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * The app's backend, whose clock is the server time; the FAMCAL_CLOUD setting (read as
     * AmazonClientManager.CLOUD is) points it at the stand-ins.
     */
    private static String backendurl() {
        String cloud = System.getenv("FAMCAL_CLOUD");
        return (cloud != null ? cloud : "http://backend.example") + "/";
    }

    // ---------------------------------------------------------------- numbers and month grids

    /** 7 gives "07"; 10 and above come back unchanged. */
    public static String changedate(int what) {
        return what <= 9 && what >= 0 ? "0" + what : "" + what;
    }

    /** Same padding as changedate, for hours and minutes. */
    public static String getTime2Show(int what) {
        return changedate(what);
    }

    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * Days in a 1-based month. The grids ask for month-1 as the previous month, so 0 is
     * December (31).
     */
    public static int getDaysOfMonth(boolean isLeapyear, int month) {
        switch (month) {
            case 0:
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                return isLeapyear ? 29 : 28;
            default:
                return 0;
        }
    }

    /** Days in a 1-based month of a year. */
    public static int getmaxday(int month, int year) {
        return getDaysOfMonth(isLeapYear(year), month);
    }

    /** Weekday of the 1st of a 1-based month, Sunday 0 to Saturday 6 (the scale of firstdayofweek). */
    public static int getWeekdayOfMonth(int year, int month) {
        GregorianCalendar gc = new GregorianCalendar(year, month - 1, 1);
        return gc.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** Calendar days from begin to end, each read in its own zone; the time of day does not count. */
    public static long getDaySub(GregorianCalendar begin, GregorianCalendar end) {
        return (daynumber(end) - daynumber(begin));
    }

    private static long daynumber(GregorianCalendar gc) {
        GregorianCalendar day = new GregorianCalendar(UTC);
        day.clear();
        day.set(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH));
        return day.getTimeInMillis() / 86400000L;
    }

    /** Months from begin to end, counted on year and month only. */
    public static int getmonthSub(GregorianCalendar begin, GregorianCalendar end) {
        return (end.get(Calendar.YEAR) * 12 + end.get(Calendar.MONTH))
                - (begin.get(Calendar.YEAR) * 12 + begin.get(Calendar.MONTH));
    }

    /** True when the two instants fall on different days in the zone. */
    public static boolean notsameday(long first, long second, TimeZone timeZone) {
        return !getstringtime(first, timeZone).equals(getstringtime(second, timeZone));
    }

    /** Ordinal of a day or count: 1 gives "1st", 22 "22nd", 13 "13th". */
    public static String setday(int day) {
        int tens = day % 100;
        String suffix = "th";
        if (tens < 11 || tens > 13) {
            switch (day % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
            }
        }
        return day + suffix;
    }

    /** Ordinal of a number given as text ("5" gives "5th"), with " day" after it when withday. */
    public static String setday(String number, boolean withday) {
        return setday(Integer.parseInt(number.trim())) + (withday ? " day" : "");
    }

    /** A round-number anniversary ("100") as its label, "100th day". */
    public static String settimesday(Context context, String number) {
        return setday(number, true);
    }

    /** Drops the trailing spaces of a space-separated list. */
    public static String deletelastspace(String text) {
        String result = text;
        while (result.endsWith(" ")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    // ---------------------------------------------------------------- keys and stored forms

    /** The seconds string the cloud tables keep: 1700000000123 gives "1700000000.123", 0 "0.000". */
    public static String get15Stringtime(long time) {
        return String.format(Locale.US, "%.3f", time / 1000.0);
    }

    /** Day key "yyyy-MM-dd" of the calendar in its own zone. */
    public static String getstringtime(GregorianCalendar gc) {
        return format("yyyy-MM-dd", gc.getTimeInMillis(), gc.getTimeZone());
    }

    /** Day key "yyyy-MM-dd" of an instant in the zone. */
    public static String getstringtime(long time, TimeZone timeZone) {
        return format("yyyy-MM-dd", time, timeZone);
    }

    /** Day key "yyyy-MM-dd" of an all-day value (UTC). */
    public static String getutcstringtime(long time) {
        return format("yyyy-MM-dd", time, UTC);
    }

    /** RFC 2445 UTC time, as UNTIL takes it: "20240304T235959Z". */
    public static String format2445(long time) {
        return format("yyyyMMdd'T'HHmmss'Z'", time, UTC);
    }

    public static String icsformat2445(long time) {
        return format2445(time);
    }

    /** RFC 2445 local time for a TZID property: "20240304T090000". */
    public static String icsformat2445(long time, TimeZone timeZone) {
        return format("yyyyMMdd'T'HHmmss", time, timeZone);
    }

    /** Now as "yyyyMMddHHmmss", for file names. */
    public static String gettimestring() {
        return format("yyyyMMddHHmmss", System.currentTimeMillis(), TimeZone.getDefault());
    }

    /** Writes an instant to the log. */
    public static void logout(long time) {
        Log.v("mtest", "time " + time + " " + format("yyyy-MM-dd HH:mm:ss", time, TimeZone.getDefault()));
    }

    public static HashMap<String, String> JsonStringToHasMao(String json) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        JSONObject object = new JSONObject(json);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }

    public static String hashMapToJson(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }

    // ---------------------------------------------------------------- date texts

    /**
     * 0 for day-month-year, 1 for month-day-year, 2 for year-month-day, from the system's date
     * format, or from the locale's date order when none is set.
     */
    public static int findDateFormatBySettings(Context context) {
        String dateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(dateFormat)) {
            char[] orders = DateFormat.getDateFormatOrder(context);
            return String.valueOf(orders).toLowerCase().indexOf("d");
        }
        String format = dateFormat.toLowerCase();
        if (format.startsWith("dd")) {
            return 0;
        } else if (format.endsWith("dd")) {
            return 2;
        } else {
            return 1;
        }
    }

    /** Day, month (0-based) and year in the given order: "4 Mar 2024", "Mar 4, 2024", "2024 Mar 4". */
    private static String datetext(int mode, int year, int month, int day, boolean withyear, boolean longmonth) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String monthname = longmonth ? symbols.getMonths()[month] : symbols.getShortMonths()[month];
        if (mode == 0) {
            return day + " " + monthname + (withyear ? " " + year : "");
        } else if (mode == 1) {
            return monthname + " " + day + (withyear ? ", " + year : "");
        } else {
            return (withyear ? year + " " : "") + monthname + " " + day;
        }
    }

    private static String datetext(Context context, long time, TimeZone timeZone, boolean withyear) {
        GregorianCalendar gc = new GregorianCalendar(timeZone);
        gc.setTimeInMillis(time);
        return datetext(findDateFormatBySettings(context), gc.get(Calendar.YEAR), gc.get(Calendar.MONTH),
                gc.get(Calendar.DAY_OF_MONTH), withyear, false);
    }

    private static String weekday(GregorianCalendar gc) {
        return DateFormatSymbols.getInstance().getShortWeekdays()[gc.get(Calendar.DAY_OF_WEEK)];
    }

    /** The editors' date line: weekday (Calendar's 1..7), then the date, month 0-based. */
    public static String NewEventDate2Show(Context context, int dayofweek, int year, int month, int day, int mode) {
        return DateFormatSymbols.getInstance().getShortWeekdays()[dayofweek] + ", "
                + datetext(mode, year, month, day, true, false);
    }

    /** A birthday kept without a year: month 0-based, day 1-based. */
    public static String BirthdayDate2Show(Context context, int month, int day, int mode) {
        return datetext(mode, 0, month, day, false, false);
    }

    /** An all-day date with its year. */
    public static String setdate(Context context, long time) {
        return datetext(context, time, UTC, true);
    }

    /** An all-day date with its year. */
    public static String getyearmonthday(Context context, long time) {
        return datetext(context, time, UTC, true);
    }

    /** An instant's date with its year, in the zone. */
    public static String getyearmonthday(Context context, long time, TimeZone timeZone) {
        return datetext(context, time, timeZone, true);
    }

    /**
     * An all-day date (birthday, anniversary, memo date) without its year. It is kept at UTC
     * midnight, so it reads in UTC whatever the user's zone.
     */
    public static String getmonthday(Context context, long time, TimeZone timeZone) {
        return datetext(context, time, UTC, false);
    }

    /** A comment's time: date without year, then the time, in the zone. */
    public static String getmonthdaytime(Context context, long time, TimeZone timeZone) {
        return datetext(context, time, timeZone, false) + " " + timetext(time, timeZone);
    }

    /** Date with year, then the time, in the zone. */
    public static String getyearmonthdaytime(Context context, long time, TimeZone timeZone) {
        return datetext(context, time, timeZone, true) + " " + timetext(time, timeZone);
    }

    /** When the Gold purchase was made. */
    public static String getpurchaseyearmonthdaytime(Context context, long time, TimeZone timeZone) {
        return getyearmonthdaytime(context, time, timeZone);
    }

    /** A due date in a push text: the date alone for all-day items, else date and time. */
    public static String setdedate(Context context, long time, boolean isallday, TimeZone timeZone) {
        if (isallday) {
            return datetext(context, time, UTC, true);
        }
        return getyearmonthdaytime(context, time, timeZone);
    }

    /** Month header "March 2024" (year first in year-month-day order). */
    public static String getyearmonth(Context context, GregorianCalendar gc) {
        return monthyear(context, gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), true);
    }

    /** Month header for a "yyyy-MM" group key. */
    public static String getyearmonth(Context context, String yearmonth) {
        return monthyear(context, Integer.parseInt(yearmonth.substring(0, 4)),
                Integer.parseInt(yearmonth.substring(5, 7)) - 1, true);
    }

    /** Short month header "Mar 2024", for the narrow week title. */
    public static String getyearmonthno(Context context, GregorianCalendar gc) {
        return monthyear(context, gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), false);
    }

    private static String monthyear(Context context, int year, int month, boolean longmonth) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String monthname = longmonth ? symbols.getMonths()[month] : symbols.getShortMonths()[month];
        return findDateFormatBySettings(context) == 2 ? year + " " + monthname : monthname + " " + year;
    }

    /** Title of a printed day: "Monday, March 4, 2024". */
    public static String printdaytime(Context context, GregorianCalendar gc) {
        return DateFormatSymbols.getInstance().getWeekdays()[gc.get(Calendar.DAY_OF_WEEK)] + ", "
                + datetext(findDateFormatBySettings(context), gc.get(Calendar.YEAR), gc.get(Calendar.MONTH),
                gc.get(Calendar.DAY_OF_MONTH), true, true);
    }

    /** Title of a printed week from its first to its last day, with the month names given. */
    public static String printweeektime(Context context, GregorianCalendar first, GregorianCalendar last, String[] monthStrings) {
        int mode = findDateFormatBySettings(context);
        String from = monthday(mode, monthStrings[first.get(Calendar.MONTH)], first.get(Calendar.DAY_OF_MONTH));
        String to = monthday(mode, monthStrings[last.get(Calendar.MONTH)], last.get(Calendar.DAY_OF_MONTH));
        if (mode == 2) {
            return last.get(Calendar.YEAR) + " " + from + " - " + to;
        }
        return from + " - " + to + ", " + last.get(Calendar.YEAR);
    }

    private static String monthday(int mode, String monthname, int day) {
        return mode == 0 ? day + " " + monthname : monthname + " " + day;
    }

    /** Title of a printed month, with the month names given. */
    public static String printmonthtime(Context context, GregorianCalendar gc, String[] monthStrings) {
        String monthname = monthStrings[gc.get(Calendar.MONTH)];
        return findDateFormatBySettings(context) == 2 ? gc.get(Calendar.YEAR) + " " + monthname
                : monthname + " " + gc.get(Calendar.YEAR);
    }

    /**
     * Header of the events widget: "Mon, Mar 4" for its "yyyy-MM-dd" group key. The key is
     * already a day in the user's zone.
     */
    public static String geteventfordatewidget(String day, Context context, TimeZone timeZone) {
        GregorianCalendar gc = daykey(day);
        return weekday(gc) + ", " + datetext(findDateFormatBySettings(context), gc.get(Calendar.YEAR),
                gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH), false, false);
    }

    /** The month widget's title for a "yyyy-MM-dd" key: mode 1 is the month and year. */
    public static String geteventfordatewidget(String day, Context context, int mode) {
        GregorianCalendar gc = daykey(day);
        if (mode == 1) {
            return monthyear(context, gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), true);
        }
        return geteventfordatewidget(day, context, UTC);
    }

    private static GregorianCalendar daykey(String day) {
        GregorianCalendar gc = new GregorianCalendar(UTC);
        gc.clear();
        gc.set(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)) - 1,
                Integer.parseInt(day.substring(8, 10)));
        return gc;
    }

    /** How long ago an activity entry was, against now (gc): before = {just now, minutes, hours, days}. */
    public static String getnearthistime(long time, GregorianCalendar gc, String[] before) {
        long minutes = (gc.getTimeInMillis() - time) / 60000;
        if (minutes < 1) {
            return before[0];
        } else if (minutes < 60) {
            return minutes + " " + before[1];
        } else if (minutes < 24 * 60) {
            return minutes / 60 + " " + before[2];
        }
        return minutes / (24 * 60) + " " + before[3];
    }

    // ---------------------------------------------------------------- times of day

    /**
     * The 12/24-hour choice lives in MyApplication.systemhour (2 is 24-hour), which the screens,
     * receivers and widget services set before they format times.
     */
    private static boolean is24hour() {
        return MyApplication.systemhour == 2;
    }

    /** "14:05" in 24-hour form, else "2:05 PM" (midnight "12:00 AM"). */
    public static String getFormatTime(int hour, int minute) {
        if (is24hour()) {
            return changedate(hour) + ":" + changedate(minute);
        }
        int twelve = hour % 12 == 0 ? 12 : hour % 12;
        return twelve + ":" + changedate(minute) + (hour < 12 ? " AM" : " PM");
    }

    /** An "HH:mm" text in the user's hour format. */
    public static String set24hour(String text) {
        return getFormatTime(Integer.parseInt(text.substring(0, 2)), Integer.parseInt(text.substring(3, 5)));
    }

    private static String timetext(long time, TimeZone timeZone) {
        GregorianCalendar gc = new GregorianCalendar(timeZone);
        gc.setTimeInMillis(time);
        return getFormatTime(gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE));
    }

    /** An event's start and end time: "9:00 AM - 10:30 AM". */
    public static String geteventbegintoendtime(Context context, EventDao eventDao, TimeZone timeZone) {
        return timetext(eventDao.getRepeatStartTime(), timeZone) + " - " + timetext(eventDao.getRepeatEndTime(), timeZone);
    }

    public static String getwidgetdetailstime(Context context, EventDao eventDao, TimeZone timeZone) {
        return geteventbegintoendtime(context, eventDao, timeZone);
    }

    public static String printeventtime(EventDao eventDao, TimeZone timeZone) {
        return geteventbegintoendtime(null, eventDao, timeZone);
    }

    /**
     * The details screen's time: all-day events give their day (and last day, the end being
     * exclusive or the last second) in UTC; others give date and time of both ends, the end date
     * only when it is another day.
     */
    public static String getdetailstime(Context context, EventDao eventDao, TimeZone timeZone) {
        long start = eventDao.getRepeatStartTime();
        long end = eventDao.getRepeatEndTime();
        if (eventDao.getRepeatIsAllDay() == 1) {
            if (end > start) {
                end = end - 1;
            }
            String from = fulldate(context, start, UTC);
            String to = fulldate(context, end, UTC);
            return from.equals(to) ? from : from + " - " + to;
        }
        String from = fulldate(context, start, timeZone);
        String to = fulldate(context, end, timeZone);
        return from + " " + timetext(start, timeZone) + " - "
                + (from.equals(to) ? "" : to + " ") + timetext(end, timeZone);
    }

    private static String fulldate(Context context, long time, TimeZone timeZone) {
        GregorianCalendar gc = new GregorianCalendar(timeZone);
        gc.setTimeInMillis(time);
        return weekday(gc) + ", " + datetext(context, time, timeZone, true);
    }

    private static String format(String pattern, long time, TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setTimeZone(timeZone);
        return sdf.format(new Date(time));
    }

    // ---------------------------------------------------------------- server time, device

    /** The server's current time from its Date header, or 0 when it cannot be reached. */
    public static long getnetworktimereal() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backendurl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            long time = connection.getDate();
            connection.disconnect();
            return time;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The server's time, or 0; callers fall back to the phone's clock on 0. */
    public static long getnetworktime() {
        return getnetworktimereal();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Tablet layout: smallest width of at least 600dp, or a large screen. */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600
                || (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** dp to pixels, rounded: 33 dp at density 1.5 gives 50. */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Mails a member about a change: the phone's mail app gets the address, the subject and the
     * text with the member's and the sender's names.
     */
    public static void sendemail(final Activity activity, String email, String subject, String content,
                                 String fromname, String toname) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "Hi " + toname + ",\n\n" + content + "\n\n" + fromname);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.v("mtest", "no mail app");
                }
            }
        });
    }

    /** Phone numbers in a memo (at least 5 digits), with where they stand. */
    public static ArrayList<MemoPattersDao> getPhonenumbers(String text) {
        ArrayList<MemoPattersDao> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        Matcher matcher = Patterns.PHONE.matcher(text);
        while (matcher.find()) {
            String number = matcher.group();
            if (number.replaceAll("[^0-9]", "").length() >= 5) {
                list.add(pattern(number, matcher.start(), matcher.end()));
            }
        }
        return list;
    }

    /** Web addresses in a memo, with where they stand. */
    public static ArrayList<MemoPattersDao> getmemourls(String text) {
        ArrayList<MemoPattersDao> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            list.add(pattern(matcher.group(), matcher.start(), matcher.end()));
        }
        return list;
    }

    private static MemoPattersDao pattern(String content, int start, int end) {
        MemoPattersDao dao = new MemoPattersDao();
        dao.setContent(content);
        dao.setStart(start);
        dao.setEnd(end);
        return dao;
    }
}
