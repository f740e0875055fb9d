/*
 * Converts between the event editor's spinner labels and stored numbers, shows or hides up to five
 * reminder rows, formats clock times, checks attendee email text and turns recurrence rule strings
 * into English sentences. Each spinner pair, label to number and number to label, indexes the
 * given label array by fixed positions, so a value only round-trips when both calls get the same
 * array in the same order. getdealrepeatstr scans an RRULE-style string into a RepeatInFoDao, and
 * getnewRRule2Show builds its sentence only from that object, while getRRule2Show parses the rule
 * string directly. getIntervalByRRule, getFreqSelectionByRRule, getEndSelectionByRRule,
 * getTimesByRRule, getUntilGre and getMon(String) expect text shaped like getRRule2Show's output,
 * not the raw rule. Every member is static; besides the shared comparator, the methods read
 * MyApplication.systemhour and MyApplication.weekints.
 */
package com.obrevio.famcal.helper;

import android.app.Activity;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.attentent.Rfc822Validator;
import com.obrevio.famcal.dao.RepeatInFoDao;
import com.beesoft.famcal.huawei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper methods for the event editor: reminder spinners and views, time formatting
 * and parsing of repeat rules.
 */
public class EditEventHelper {

    /**
     * Sorts integers in ascending order.
     */
    public static Comparator<Integer> comparator = new Comparator<Integer>() {
        // Orders by the sign of the difference. For 3 and 7, 3 - 7 = -4 gives -1, so
        // Collections.sort in getnewRRule2Show puts month days such as [15, 1, 8] in the order [1,
        // 8, 15].
        public int compare(Integer obj1, Integer obj2) {
            if (obj1 == obj2) {
                return 0;
            } else if ((obj1 - obj2) > 0) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    /**
     * This function can be used to verify whether the attendees email strings are valid
     *  @param attendeesStr
     * @return
     */
    public static boolean isAttendeeAvilibale(String attendeesStr) {
        // Null or empty input counts as valid, so an event with no attendees passes this check.
        boolean result = true;
        if (attendeesStr == null || attendeesStr.equals("")) {
            result = true;
        } else if (attendeesStr.contains(",")) {
            // String.split drops trailing empty strings, so a list ending in a comma is checked
            // only on its real entries.
            String[] recipientsSrr = attendeesStr.split(",");
            List<Boolean> checkList = new ArrayList<>();
            for (String recipient : recipientsSrr) {
                // Each entry is trimmed before matching, so spaces after the commas do not cause a
                // failure.
                checkList.add(isEmail(recipient.trim()));
            }
            // Input made only of commas, such as ",", splits to an empty array; the isEmpty test
            // turns that into false. Otherwise one failing entry makes the whole list invalid.
            if (checkList.isEmpty() || checkList.contains(false)) {
                result = false;
            } else
                result = true;
        } else {
            // A single address is matched without trimming, so leading or trailing spaces make it
            // fail, unlike entries in a comma list.
            result = isEmail(attendeesStr);
        }
        return result;

    }

    /**
     * @param strEmail
     * @return
     */
    public static boolean isEmail(String strEmail) {
        boolean result = false;
        // A local part of letters, digits, dot, underscore or hyphen, then '@', then one or more
        // groups of word characters each followed by any one character ('.' is not escaped), then
        // a final run of two or more letters. matches() needs the whole string to fit this shape.
        String strPattern = "[a-zA-Z0-9._-]+@(\\w+.)+[a-zA-Z]{2,}";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        result = m.matches();
        return result;
    }

    /**
     * This function can be used to get the timezone to show from source timezone
     *  @param timezone
     * @return
     */
    public static String getTimeZone2Show(String timezone) {
        // Keeps the text after the first "GMT" and, if that remainder still holds "GMT", the text
        // after it too. For "(GMT+08:00) Asia/Shanghai" the result is "+08:00) Asia/Shanghai".
        // With no "GMT", indexOf gives -1, and -1 + 3 = 2, so only the first two characters are
        // dropped. Null input throws.
        String result = "";
        // Writes each stage of the cut to standard output; the return value does not depend on
        // these prints.
        System.out.println(timezone + "timezonereal");
        String time = timezone.substring(timezone.indexOf("GMT") + 3, timezone.length());
        System.out.println(time + "result11");
        if (time.indexOf("GMT") != -1) {
            result = time.substring(time.indexOf("GMT") + 3, time.length());
        } else {
            result = time;
        }
        System.out.println(result + "result222");
        return result;
    }

    /**
     * This function can be used to dial with spinner
     *  @param spPart
     * @param spinnerString
     * @return
     */
    public static int getMinuteBySpinner(String spPart, String[] spinnerString) {
        // Compares the label with positions 0 to 15 of the array in order and returns the minute
        // count paired with the first match: position 9 gives 60 and position 13 gives 1440. A
        // label matching nothing gives 0, the same as position 0. The array needs an entry at
        // every position the comparisons reach, or ArrayIndexOutOfBoundsException is thrown.
        // getStringMin and getminpositiobn use the same sixteen minute values, so all three must
        // change together.
        int minute = 0;
        if (spPart.equals(spinnerString[0])) {
            minute = 0;
        } else if (spPart.equals(spinnerString[1])) {
            minute = 1;
        } else if (spPart.equals(spinnerString[2])) {
            minute = 5;
        } else if (spPart.equals(spinnerString[3])) {
            minute = 10;
        } else if (spPart.equals(spinnerString[4])) {
            minute = 15;
        } else if (spPart.equals(spinnerString[5])) {
            minute = 20;
        } else if (spPart.equals(spinnerString[6])) {
            minute = 25;
        } else if (spPart.equals(spinnerString[7])) {
            minute = 30;
        } else if (spPart.equals(spinnerString[8])) {
            minute = 45;
        } else if (spPart.equals(spinnerString[9])) {
            minute = 60;
        } else if (spPart.equals(spinnerString[10])) {
            minute = 120;
        } else if (spPart.equals(spinnerString[11])) {
            minute = 180;
        } else if (spPart.equals(spinnerString[12])) {
            minute = 720;
        } else if (spPart.equals(spinnerString[13])) {
            minute = 1440;
        } else if (spPart.equals(spinnerString[14])) {
            minute = 2880;
        } else if (spPart.equals(spinnerString[15])) {
            minute = 10080;
        }

        return minute;
    }

    /**
     * This function can be used to dial with spinner
     *  @param spPart
     * @param spinnerString
     * @return
     */
    public static int getMethodBySpinner(String spPart, String[] spinnerString) {
        // Position 0 gives 0 and position 1 gives 2; any other label also gives 0. getStringMethod
        // turns these codes back into labels.
        int minute = 0;
        if (spPart.equals(spinnerString[0])) {
            minute = 0;
        } else if (spPart.equals(spinnerString[1])) {
            minute = 2;
        }
        return minute;
    }

    /**
     * This function can be used to dial with spinner
     *  @param minute
     * @param spinnerString
     * @return
     */
    public static String getStringMin(int minute, String[] spinnerString) {
        // Inverse of getMinuteBySpinner. A minute value outside the sixteen listed, such as 90,
        // leaves the empty string instead of a label.
        String spPart = "";
        switch (minute) {
            case 0:
                spPart = spinnerString[0];
                break;
            case 1:
                spPart = spinnerString[1];
                break;
            case 5:
                spPart = spinnerString[2];
                break;
            case 10:
                spPart = spinnerString[3];
                break;
            case 15:
                spPart = spinnerString[4];
                break;
            case 20:
                spPart = spinnerString[5];
                break;
            case 25:
                spPart = spinnerString[6];
                break;
            case 30:
                spPart = spinnerString[7];
                break;
            case 45:
                spPart = spinnerString[8];
                break;
            case 60:
                spPart = spinnerString[9];
                break;
            case 120:
                spPart = spinnerString[10];
                break;
            case 180:
                spPart = spinnerString[11];
                break;
            case 720:
                spPart = spinnerString[12];
                break;
            case 1440:
                spPart = spinnerString[13];
                break;
            case 2880:
                spPart = spinnerString[14];
                break;
            case 10080:
                spPart = spinnerString[15];
                break;
        }

        return spPart;
    }

    /**
     * This function can be used to dial with spinner
     *  @param methodint
     * @param spinnerString
     * @return
     */
    public static String getStringMethod(int methodint, String[] spinnerString) {
        // Unlike getStringMin, an unknown code falls back to position 0 instead of an empty
        // string, so code 7 shows the same label as code 0.
        String spPart = "";
        switch (methodint) {
            case 0:
                spPart = spinnerString[0];
                break;
            case 2:
                spPart = spinnerString[1];
                break;
            default:
                spPart = spinnerString[0];
                break;

        }

        return spPart;
    }

    /**
     * This function can be used to dial with show when
     *  @param spPart
     * @param array
     * @return
     */
    public static int getAvailabilityBySpinner(String spPart, String[] array) {
        // Only a match on position 0 gives 0; position 1 and every other label give 1.
        int busy = 1;
        if (spPart.equals(array[0])) {
            busy = 0;
        } else if (spPart.equals(array[1])) {
            busy = 1;
        } else {
            busy = 1;
        }
        return busy;
    }

    /**
     * This function can be used to dial with view to show for usage when
     *  @param spPart
     * @param array
     * @return
     */
    public static int getAccessBySpinner(String spPart, String[] array) {
        // Positions 0, 1 and 2 map to codes 0, 2 and 3; an unmatched label gives 0.
        // getStringAccess maps these codes back to the same positions.
        int busy = 0;
        if (spPart.equals(array[0])) {
            busy = 0;
        } else if (spPart.equals(array[1])) {
            busy = 2;
        } else if (spPart.equals(array[2])) {
            busy = 3;
        }
        return busy;
    }

    /**
     * This function can be used to dial with show when
     *  @param show
     * @param array
     * @return
     */
    public static String getStringShow(int show, String[] array) {
        // Case 1 has no break, but it is the last case, so nothing falls through. Codes other than
        // 0 and 1 give an empty string.
        String result = "";
        switch (show) {
            case 0:
                result = array[0];
                break;
            case 1:
                result = array[1];

        }
        return result;
    }

    /**
     * This function can be used to dial with view to show for usage when
     *  @param  access
     * @param array
     * @return
     */
    public static String getStringAccess(int access, String[] array) {
        // Codes 0, 2 and 3 pick positions 0, 1 and 2; any other code, 1 included, gives an empty
        // string.
        String result = "";
        switch (access) {
            case 0:
                result = array[0];
                break;
            case 2:
                result = array[1];
                break;
            case 3:
                result = array[2];
        }
        return result;
    }

    /**
     * @param alarmsnumber
     * @param firstLayout
     * @param secLayout
     * @param thirdLayout
     * @param fourthLayout
     * @param fifeLayout
     */
    public static void getReminderView(int alarmsnumber, LinearLayout firstLayout, LinearLayout secLayout,
                                       LinearLayout thirdLayout, LinearLayout fourthLayout, LinearLayout fifeLayout) {
        // Shows the first alarmsnumber rows in order and hides the rest: 3 shows the first three
        // and hides the fourth and fifth. A count outside 0 to 5 changes no row.
        switch (alarmsnumber) {
            case 0:
                firstLayout.setVisibility(View.GONE);
                secLayout.setVisibility(View.GONE);
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 1:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.GONE);
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 2:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 3:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.GONE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 4:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.VISIBLE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 5:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.VISIBLE);
                fifeLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * @param remindernumber
     * @param firstLayout
     * @param secLayout
     * @param thirdLayout
     * @param fourthLayout
     * @param fifeLayout
     * @param index          not used
     */
    public static void getnewReminderView(int remindernumber, RelativeLayout firstLayout, RelativeLayout secLayout,
                                          RelativeLayout thirdLayout, RelativeLayout fourthLayout, RelativeLayout fifeLayout, int index) {
        // Same count rule as getReminderView, for RelativeLayout rows, except that a count outside
        // 0 to 5, negative ones included, shows all five rows.
        switch (remindernumber) {
            case 0:
                firstLayout.setVisibility(View.GONE);
                secLayout.setVisibility(View.GONE);
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 1:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.GONE);
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 2:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 3:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.GONE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 4:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.VISIBLE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 5:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.VISIBLE);
                fifeLayout.setVisibility(View.VISIBLE);
                break;
            default:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.VISIBLE);
                fifeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Applies the RelativeLayout overload's rule to five TextViews, including showing all five for
     * counts outside 0 to 5.
     */
    public static void getnewReminderView(int remindernumber, TextView firstLayout, TextView secLayout,
                                          TextView thirdLayout, TextView fourthLayout, TextView fifeLayout, int index) {
        switch (remindernumber) {
            case 0:
                firstLayout.setVisibility(View.GONE);
                secLayout.setVisibility(View.GONE);
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 1:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.GONE);
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 2:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 3:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.GONE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 4:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.VISIBLE);
                fifeLayout.setVisibility(View.GONE);
                break;
            case 5:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.VISIBLE);
                fifeLayout.setVisibility(View.VISIBLE);
                break;
            default:
                firstLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                fourthLayout.setVisibility(View.VISIBLE);
                fifeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * This function can be used to get the formated time
     *  @param hour
     * @param mintues
     * @return
     */
    public static String getFormatTime(int hour, int mintues) {
        String timestr;
        // When MyApplication.systemhour is 2, hours and minutes are both padded to two digits: (7,
        // 5) gives "07:05" and (18, 30) gives "18:30".
        if (MyApplication.systemhour == 2) {
            String str = "";
            if (hour < 10 && mintues < 10) {
                str = "0" + hour + ":" + "0" + mintues;
            } else if (hour < 10) {
                str = "0" + hour + ":" + mintues;
            } else if (mintues < 10) {
                str = hour + ":" + "0" + mintues;
            } else {
                str = hour + ":" + mintues;
            }
            timestr = str;
        } else {
            // Every other systemhour value gives the 12-hour form. Hours 13 to 23 lose 12 and take
            // "PM", so (18, 5) gives "6:05 PM"; the hour is never padded here.
            if (hour > 12) {
                int times = hour - 12;
                String str;
                if (mintues < 10) {
                    str = times + ":" + "0" + mintues;
                } else {
                    str = times + ":" + mintues;
                }
                timestr = str + " " + "PM";
            } else {
                String str = "";
                String hours = " AM";
                // Noon keeps 12 and takes PM, so (12, 0) gives "12:00 PM", while 1 to 11 stay AM.
                if (hour == 12) {
                    hours = " PM";
                }
                // Midnight shows as 12 with AM, so (0, 9) gives "12:09 AM".
                int shownHour = (hour == 0) ? 12 : hour;
                if (mintues < 10) {
                    str = shownHour + ":" + "0" + mintues;
                } else {
                    str = shownHour + ":" + mintues;
                }
                timestr = str + hours;
            }
        }

        return timestr;

    }

    /**
     * This function can be used to get check box satus
     *  @param rrule
     * @return
     */
    public static String[] getCheckBoxState(String rrule) {
        // Takes the text from three characters past the first "on" up to the first ';' and splits
        // it on commas. For "Every 1 week on Mon,Wed; forever" this skips "on " and returns
        // ["Mon", "Wed"]. Text with no ';' throws StringIndexOutOfBoundsException.
        String rule = rrule.trim();
        String before = rule.substring(rule.indexOf("on") + 3, rule.indexOf(";"));
        String[] strChouse = before.split(",");
        return strChouse;
    }

    /**
     * Reads the comma list after "BYDAY=" up to the next ';' or the end, and maps each two-letter
     * code to a short English day name. "FREQ=WEEKLY;BYDAY=MO,FR;COUNT=3" gives "Mon,Fri". A code
     * with a position prefix, such as "2MO", equals none of the seven and is dropped.
     */
    private static String getOn(String rule) {
        String result = "";
        String before = rule.substring(rule.indexOf("BYDAY=")
                + 6, rule.length());
        String end = "";
        end = (before.contains(";")) ? before.substring(0,
                before.indexOf(";")) : before;
        String[] strChouse = end.split(",");
        List<String> temp = new ArrayList<>();
        for (String anInt : strChouse) {
            if (anInt.equals("SU")) {
                temp.add("Sun");
            }
            if (anInt.equals("MO")) {
                temp.add("Mon");
            }
            if (anInt.equals("TU")) {
                temp.add("Tue");
            }
            if (anInt.equals("WE")) {
                temp.add("Wed");
            }
            if (anInt.equals("TH")) {
                temp.add("Thu");
            }
            if (anInt.equals("FR")) {
                temp.add("Fri");
            }
            if (anInt.equals("SA")) {
                temp.add("Sat");
            }
        }
        // Puts a comma only between names, none after the last; an empty list gives "".
        for (int i = 0; i < temp.size(); i++) {
            if (i != temp.size() - 1) {
                result = result + temp.get(i) + ",";
            } else {
                result = result + temp.get(i);
            }
        }
        return result;
    }

    /**
     * This function can be used to get a string to show
     *  @param rrule
     * @param calendar
     * @return
     */
    public static String getRRule2Show(String rrule, GregorianCalendar calendar) {
        // 根据rrule显示事件的重复状态
        String interval = "";
        String day = "";
        String on = "";
        String end = "";
        // Works on a clone, so the UNTIL branch can change the time zone and date without touching
        // the caller's calendar.
        GregorianCalendar tempGre = (GregorianCalendar) calendar.clone();
        boolean single = true;
        if (rrule.contains("INTERVAL")) {
            int index = rrule.indexOf("INTERVAL");
            // index + 8 points just past "INTERVAL", normally at '=', and i starts one further on.
            // For "INTERVAL=12;" the loop collects "12" and stops at ';'.
            index = index + 8;
            int i = index + 1;
            while (i < rrule.length()) {
                if (rrule.charAt(i) >= '0' && rrule.charAt(i) <= '9') {
                    interval = interval + rrule.charAt(i);
                } else {
                    break;
                }
                i = i + 1;
            }

            // single is true only when no interval digits were found; an INTERVAL with no digits
            // then falls back to 1, as a missing INTERVAL does.
            if (!interval.equals("")) {
                single = false;
            } else {
                single = true;
                interval = "1";
            }

        } else {
            interval = "1";
            single = true;
        }
        // Each frequency test is a plain substring search, tried in the order DAILY, WEEKLY,
        // MONTHLY, YEARLY. With none present, day and on stay empty.
        if (rrule.contains("DAILY")) {
            day = single ? "day" : "days";
        } else if (rrule.contains("WEEKLY")) {
            day = single ? "week" : "weeks";
            // Without BYDAY, the weekday code of the start date from getSuoXie is used, so a
            // Tuesday start with "FREQ=WEEKLY" gives " on Tue".
            on = " on " + getOn(rrule.contains("BYDAY=") ? rrule : "BYDAY=" + getSuoXie(tempGre));
        } else if (rrule.contains("MONTHLY")) {
            day = single ? "month" : "months";
            if (!rrule.contains("BYDAY=")) {
                // A monthly rule without BYDAY shows the start's day of month, such as " on 15".
                // With BYDAY, getMon describes the start date's weekday position, such as " on the
                // second Tuesday", with its own leading space.
                on = " on " + tempGre.get(Calendar.DATE);
            } else {
                on = getMon(calendar);
            }


        } else if (rrule.contains("YEARLY")) {
            day = single ? "year" : "years";
        }

        if (rrule.contains("UNTIL=")) {
            int index = rrule.indexOf("UNTIL=");
            // Reads the eight characters after "UNTIL=" as yyyyMMdd: digits 0-3 are the year, 4-5
            // the month (minus 1 for Calendar's zero-based months) and 6-7 the day. A value
            // shorter than eight characters, or non-digit text there, throws.
            String end16 = rrule.substring(index + 6, index + 14);
            int year = Integer.parseInt(end16.substring(0, 4));
            int month = Integer.parseInt(end16.substring(4, 6)) - 1;
            int day1 = Integer.parseInt(end16.substring(6, 8));
            // The calendar and the formatter both use UTC, so the printed day equals the digits in
            // the rule whatever the device's zone is.
            tempGre.setTimeZone(TimeZone.getTimeZone("UTC"));
            tempGre.set(Calendar.YEAR, year);
            tempGre.set(Calendar.MONTH, month);
            tempGre.set(Calendar.DAY_OF_MONTH, day1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String endDate = sdf.format(tempGre.getTime());
            end = "until" + " " + endDate;
        } else if (rrule.contains("COUNT=")) {
            // The COUNT digits are collected the same way as the INTERVAL digits. If no digit
            // follows "COUNT=", the sentence shows 5.
            int index = rrule.indexOf("COUNT");
            index = index + 5;
            String str = "";
            int i = index + 1;
            while (i < rrule.length()) {
                if (rrule.charAt(i) >= '0' && rrule.charAt(i) <= '9') {
                    str = str + rrule.charAt(i);
                } else {
                    break;
                }
                i = i + 1;
            }
            if (str.equals("")) {
                str = "5";
            }
            end = "after" + " " + str + " " + "occurrences";
        } else {
            // A rule with neither UNTIL nor COUNT ends in "forever".
            end = "forever";
        }
        // "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,FR" gives "Every 2 weeks on Mon,Fri; forever".
        return "Every" + " " + interval + " " + day + on + "; " + end;
    }

    /**
     * This function can be used to get a string to show
     *  @param act
     * @param rrule
     * @param calendar
     * @param flag
     * @return
     */
    public static String getnewRRule2Show(Activity act, String rrule, GregorianCalendar calendar, boolean flag) {
        // The rule is parsed once through getdealrepeatstr, and the sentence is built only from
        // the returned fields. repeattype 1 to 4 selects day, week, month or year wording; 0
        // leaves the unit empty.
        RepeatInFoDao dao = getdealrepeatstr(rrule, calendar);
        int repeattype = dao.getRepeattype();
        int repeatinterval = dao.getInterval();
        ArrayList<Integer> monthdays = dao.getMonthdays();
        ArrayList<Integer> months = dao.getMonths();
        int bysetpos = dao.getBysetpos();
        int monthweekwhich = dao.getMonthweekwhich();
        boolean bydayorweek = dao.isBydayorweek();
        boolean byDayOrWeek = dao.isBydayorweek();
        // All three name arrays are English resources, so the sentence is English whatever the
        // locale. weekName is indexed both by weekints position and by monthweekwhich - 1, where
        // monthweekwhich 1 stands for SU.
        String[] weekName = act.getResources().getStringArray(R.array.repeatweekstringen);
        String[] monName = act.getResources().getStringArray(R.array.monthStringsallEN);
        String[] daysOfWeekStrings = act.getResources().getStringArray(R.array.weekstringen);
        String unit = "";
        String perweek = "";
        String permontth = "";
        String peryear = "";
        String checkList = "";
        String str = "";
        switch (repeattype) {
            case 1:
                unit = ((repeatinterval == 1) ? "day" : "days");
                break;
            case 2:
                unit = ((repeatinterval == 1) ? "week" : "weeks");
                String str2;
                str2 = "";
                int weekweekwhich = dao.getWeekweekwhich();
                ArrayList<Integer> test = new ArrayList<>();
                // A weekints entry whose bits are all set in the mask adds its index, so test
                // lists the chosen days in weekints order.
                for (int i = 0; i < MyApplication.weekints.length; i++) {
                    if ((MyApplication.weekints[i] & weekweekwhich) == MyApplication.weekints[i]) {
                        test.add(i);
                    }
                }

                // Two or more days read "A, B and C": the last two are joined with " and ", and
                // each earlier one is put in front with ", " after it.
                if (test.size() >= 2) {
                    str2 = daysOfWeekStrings[test.get(test.size() - 2)] + " and " + daysOfWeekStrings[test.get(test.size() - 1)];
                    checkList = "";
                    for (int i = 0; i < test.size() - 2; i++) {
                        checkList = checkList + daysOfWeekStrings[test.get(i)] + ", ";
                    }
                    str2 = checkList + str2;

                } else {
                    // A single day is named from weekName, not daysOfWeekStrings. getdealrepeatstr
                    // fills a zero weekly mask from the start day, so test has at least one entry
                    // when that weekints entry is nonzero.
                    str2 = weekName[test.get(0)];
                }
                perweek = "on " + str2;


                break;
            case 3:
                // Sorted ascending first, so the days are listed in order and the two joined by
                // "and" are the largest.
                Collections.sort(monthdays, comparator);
                unit = ((repeatinterval == 1) ? "month" : "months");
                if (bydayorweek) {
                    if (monthdays.size() >= 2) {
                        permontth = "on" + " " + "the" + " ";
                        str = DateFormateHelper.setday(monthdays.get(monthdays.size() - 2)) + " " + "and" + " " + DateFormateHelper.setday(monthdays.get(monthdays.size() - 1));
                        checkList = "";
                        for (int i = 0; i < monthdays.size() - 2; i++) {
                            checkList = checkList + DateFormateHelper.setday(monthdays.get(i)) + ", ";
                        }
                        permontth = permontth + checkList + " " + str;
                    } else {
                        permontth = "on" + " " + "the" + " " + DateFormateHelper.setday(monthdays.get(0));
                    }
                } else {
                    // The position form: "on the", then DateFormateHelper.setday of bysetpos, then
                    // the weekday name at monthweekwhich - 1.
                    permontth = "on" + " " + "the" + " " + DateFormateHelper.setday(bysetpos) + " " + weekName[monthweekwhich - 1];
                }
                break;
            case 4:
                // Months are 1-based, so each is reduced by 1 to index monName. Day-based yearly
                // rules open with "in"; position-based ones open with the weekday phrase and "of".
                Collections.sort(months, comparator);
                unit = ((repeatinterval == 1) ? "year" : "years");
                str = "";
                if (byDayOrWeek) {
                    str = "in" + " ";
                } else {
                    str = "on" + " " + "the" + " " + DateFormateHelper.setday(bysetpos) + " " + weekName[monthweekwhich - 1] + " " + "of" + " ";
                }
                // Joins the months the same way as the weekly days: the last two with "and", the
                // earlier ones each followed by ", ".
                if (months.size() >= 2) {
                    str2 = monName[months.get(months.size() - 2) - 1] + " " + "and" + " " + monName[months.get(months.size() - 1) - 1];
                    checkList = "";
                    for (int i = 0; i < months.size() - 2; i++) {
                        checkList = checkList + monName[months.get(i) - 1] + ", ";
                    }
                    peryear = str + checkList + str2;
                } else {
                    peryear = str + monName[months.get(0) - 1];
                }
                break;
        }
        // An interval of 1 is left out, so a weekly rule reads "Repeats occur every week on …" and
        // an interval of 3 reads "every 3 weeks".
        String ininterval = repeatinterval == 1 ? "" : repeatinterval + " ";
        String repeatrule = "Repeats occur every " + ininterval + unit + " " + perweek
                + permontth + peryear;


        String end = "";
        // endtype 2 shows the UNTIL date and 3 the count; any other value ends in "forever".
        int endtype = dao.getEndtype();
        switch (endtype) {
            case 2:
                String until = dao.getUntil();
                String end16 = until;
                int year = Integer.parseInt(end16.substring(0, 4));
                int month = Integer.parseInt(end16.substring(4, 6)) - 1;
                int day = Integer.parseInt(end16.substring(6, 8));
                // Unlike getRRule2Show, this branch sets the caller's calendar itself: its zone
                // becomes UTC and its date the UNTIL date. Callers that reuse the calendar
                // afterwards see those changes.
                calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String endDate = sdf.format(calendar.getTime());
                end = "until" + " " + endDate;
                break;
            case 3:
                int count = dao.getCount();
                end = "after" + " " + count + " " + "occurrences";
                break;
            default:
                end = "forever";
                break;
        }
        // With flag false the end clause is left off, and only the repeat pattern is returned.
        if (flag) {
            repeatrule = repeatrule + "; " + end;
        }
        return repeatrule;
    }

    /**
     * This function can be used to get suoxie string
     *  @param calendar
     * @return
     */
    public static String getSuoXie(GregorianCalendar calendar) {
        // Maps Calendar.DAY_OF_WEEK to the two-letter BYDAY code, so a Wednesday gives "WE".
        // getRRule2Show puts "BYDAY=" in front so that getOn can parse it.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        String flean = "";
        switch (week) {
            case Calendar.SUNDAY:
                flean = "SU";
                break;
            case Calendar.MONDAY:
                flean = "MO";
                break;
            case Calendar.TUESDAY:
                flean = "TU";
                break;
            case Calendar.WEDNESDAY:
                flean = "WE";
                break;
            case Calendar.THURSDAY:
                flean = "TH";
                break;
            case Calendar.FRIDAY:
                flean = "FR";
                break;
            case Calendar.SATURDAY:
                flean = "SA";
                break;
        }
        return flean;
    }

    /**
     * This function can be used to get mon string
     *  @param calendar
     * @return
     */
    public static String getMon(GregorianCalendar calendar) {
        // DAY_OF_WEEK_IN_MONTH counts which occurrence of its weekday the date is. The 15th is
        // always the third, since days 15 to 21 hold the third occurrences, so it reads " on the
        // third" plus the weekday name.
        int momon = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        String flean = "";
        String monthweek = "";
        switch (momon) {
            case 1:
                monthweek = "first";
                break;
            case 2:
                monthweek = "second";
                break;
            case 3:
                monthweek = "third";
                break;
            case 4:
                monthweek = "fourth";
                break;
            case 5:
                monthweek = "fifth";
                break;
        }
        switch (week) {
            case Calendar.SUNDAY:
                flean = "Sunday";
                break;
            case Calendar.MONDAY:
                flean = "Monday";
                break;
            case Calendar.TUESDAY:
                flean = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                flean = "Wednesday";
                break;
            case Calendar.THURSDAY:
                flean = "Thursday";
                break;
            case Calendar.FRIDAY:
                flean = "Friday";
                break;
            case Calendar.SATURDAY:
                flean = "Saturday";
                break;
        }
        return " on the" + " " + monthweek + " " + flean;
    }

    /**
     * This function can be used to get whether is mon
     *  @param rrule
     * @return
     */
    public static int getMon(String rrule) {
        // Returns 1 for text containing "on the", as getMon(GregorianCalendar) produces for
        // monthly rules with BYDAY, and 0 otherwise.
        return (rrule.contains("on the")) ? 1 : 0;
    }

    /**
     * This function can be used to get gre by until
     *  @param rr
     * @return
     */
    public static GregorianCalendar getUntilGre(String rr) {
        // Expects the text to end in "yyyy-MM-dd", as getRRule2Show's "until" clause does, and
        // reads its last ten characters, skipping the separators at positions 4 and 7. Only year,
        // month and day are set, so the time of day and zone stay those of the moment of the call.
        // Text under ten characters throws.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        int indexOf = rr.length();
        String substring = rr.substring(indexOf - 10, indexOf);
        int year = Integer.parseInt(substring.substring(0, 4));
        int month = Integer.parseInt(substring.substring(5, 7)) - 1;
        int day = Integer.parseInt(substring.substring(8, 10));
        gregorianCalendar.set(Calendar.YEAR, year);
        gregorianCalendar.set(Calendar.MONTH, month);
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, day);
        return gregorianCalendar;
    }

    /**
     * This function can be used to get times to show
     *  @param rrule
     * @return
     */
    public static String getTimesByRRule(String rrule) {
        // Collects the digits among the characters 15 to 10 places before the end. In "after 12
        // occurrences" the last twelve characters are " occurrences", so the window holds the
        // count plus "oc" and yields "12"; it fits up to three digits. Text shorter than fifteen
        // characters throws.
        String rule = rrule.trim();
        String result = "";
        for (int i = rule.length() - 15; i <= rule.length() - 10; i++) {
            if (rule.charAt(i) >= '0' && rule.charAt(i) <= '9') {
                result = result + rule.charAt(i);
            }
        }
        return result;
    }

    /**
     * This function can be used to get intervel by rruel
     *  @param rrule
     * @return
     */
    public static int getIntervalByRRule(String rrule) {
        // Gathers every digit in the first ten characters, so "Every 12 days; forever" gives 12;
        // digits further on are not seen. No digit gives 1, and text under ten characters throws.
        int inter = 1;
        String rule = rrule.trim();
        String result = "";
        for (int i = 0; i < 10; i++) {
            if (rule.charAt(i) >= '0' && rule.charAt(i) <= '9') {
                result = result + rule.charAt(i);
            }
        }
        inter = result.equals("") ? 1 : Integer.parseInt(result);
        return inter;
    }

    /**
     * This function can be used to get freq by rrule
     *  @param rrule
     * @return
     */
    public static int getFreqSelectionByRRule(String rrule) {
        // The search is case-sensitive, so it finds the lowercase units of the sentence, not the
        // uppercase FREQ values. "month" is tried first, then "week", then "year"; text with none,
        // such as a daily rule, gives 0.
        int freqselection = 0;
        if (rrule.contains("month")) {
            freqselection = 2;
        } else if (rrule.contains("week")) {
            freqselection = 1;
        } else if (rrule.contains("year")) {
            freqselection = 3;
        }
        return freqselection;
    }

    /**
     * This function can be used to get end by rrule
     *  @param rrule
     * @return
     */
    public static int getEndSelectionByRRule(String rrule) {
        // "until" gives 1 and "after" gives 2, matching getRRule2Show's end clauses; anything
        // else, such as "forever", gives 0.
        int endselection = 0;
        if (rrule.contains("until")) {
            endselection = 1;
        } else if (rrule.contains("after")) {
            endselection = 2;
        }
        return endselection;
    }

    /**
     * This function is used to save email address to Attendee List
     *  @param addresses
     * @param validator
     * @return
     */

    public static LinkedHashSet<Rfc822Token> getAddressesFromList(String addresses, Rfc822Validator validator) {
        // A LinkedHashSet keeps the tokens in input order.
        LinkedHashSet<Rfc822Token> addressSet = new LinkedHashSet<>();
        Rfc822Tokenizer.tokenize(addresses, addressSet);
        // Without a validator, every token is returned.
        if (validator == null) {
            return addressSet;
        }
        // Failing tokens are removed through the iterator, which avoids a
        // ConcurrentModificationException while looping over the set.
        Iterator<Rfc822Token> iter = addressSet.iterator();
        while (iter.hasNext()) {
            if (!validator.isValid(iter.next().getAddress())) {
                iter.remove();
            }
        }
        return addressSet;
    }

    /**
     * @param repeatstr
     * @param calendar
     * @return
     */
    public static RepeatInFoDao getdealrepeatstr(String repeatstr, GregorianCalendar calendar) {
        // The defaults describe a repeat every 1 unit with no end: endType 1, count 0 and an empty
        // until.
        int repeatntype = 0;
        boolean bydayorweek = true;
        int bysetpos = 1;
        int repeatinterval = 1;
        ArrayList<Integer> monthdays = new ArrayList<>();
        ArrayList<Integer> months = new ArrayList<>();
        int monthweekwhich = 0;
        int weekweekwhich = 0;
        int endType = 1;
        int count = 0;
        String until = "";
        // Sets the frequency by substring, tried in the order DAILY, WEEKLY, MONTHLY, YEARLY, as
        // types 1 to 4; with none present it stays 0.
        if (repeatstr.contains("DAILY")) {
            repeatntype = 1;
        } else if (repeatstr.contains("WEEKLY")) {
            repeatntype = 2;
            if (!repeatstr.contains("BYDAY")) {
                bydayorweek = true;
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the
                // index of the start date's weekday in MyApplication.weekints.
                weekweekwhich = MyApplication.weekints[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            }
        } else if (repeatstr.contains("MONTHLY")) {
            repeatntype = 3;
            if (repeatstr.contains("BYDAY")) {
                bydayorweek = true;
            } else if (repeatstr.contains("BYMONTHDAY")) {


            } else {
                // A monthly rule with neither BYDAY nor BYMONTHDAY repeats on the start's day of
                // month.
                monthdays.add(calendar.get(Calendar.DAY_OF_MONTH));
            }
        } else if (repeatstr.contains("YEARLY")) {
            repeatntype = 4;
            if (!repeatstr.contains("BYMONTH")) {
                // Calendar.MONTH is zero-based, so adding 1 stores months as 1 to 12, the same as
                // BYMONTH values.
                months.add(calendar.get(Calendar.MONTH) + 1);
            }
        }
        if (repeatstr.contains("INTERVAL")) {
            // The + 9 skips "INTERVAL=". Digits are collected until the first ';' or non-digit, so
            // "INTERVAL=3;BYDAY=MO" gives 3.
            int index = repeatstr.indexOf("INTERVAL") + 9;
            String str = "";
            for (int i = index; i < repeatstr.length(); i++) {
                if (i < repeatstr.length()) {
                    if (repeatstr.charAt(i) != ';') {
                        if (repeatstr.charAt(i) >= '0'
                                && repeatstr.charAt(i) <= '9') {
                            str = str + repeatstr.charAt(i);
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            // Empty digits, or a run too long for an int that makes parseInt throw, fall back to
            // an interval of 1.
            if (!str.equals("")) {
                try {
                    repeatinterval = Integer.parseInt(str);
                } catch (Exception e) {
                    repeatinterval = 1;
                }
            } else {
                repeatinterval = 1;
            }
        }

        if (repeatstr.contains("BYDAY")) {
            // Collects the whole BYDAY value up to ';' or the end, such as "MO,WE,FR", "2TU" or
            // "-1SU".
            int index = repeatstr.indexOf("BYDAY=") + 6;
            String str = "";
            for (int i = index; i < repeatstr.length(); i++) {
                if (i < repeatstr.length()) {
                    if (repeatstr.charAt(i) != ';') {
                        str = str + repeatstr.charAt(i);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            String[] week = str.split(",");
            // A list of days, e.g. "MO,WE,FR"; otherwise a single day such as "MO", "2MO" or "-1MO"
            if (str.contains(",")) {
                // Monthly and yearly rules: 7 days -> 8, 5 days -> 9, 2 days -> 10;
                // weekly rules: the days become a bit mask
                if (repeatntype == 3 || repeatntype == 4) {
                    if (week.length == 7) {
                        bysetpos = 1;
                        monthweekwhich = 8;
                    } else if (week.length == 5) {
                        bysetpos = 1;
                        monthweekwhich = 9;
                    } else if (week.length == 2) {
                        bysetpos = 1;
                        monthweekwhich = 10;
                    }
                    // Marks the position form. A list of any other length leaves bysetpos and
                    // monthweekwhich as they were.
                    bydayorweek = false;

                } else if (repeatntype == 2) {
                    bydayorweek = true;
                    // Adds one bit per day, from SU = 1 up to SA = 64, so "MO,WE,FR" gives 2 + 8 +
                    // 32 = 42.
                    for (String week1 : week) {
                        if (week1.equals("SU")) {
                            weekweekwhich++;
                        }
                        if (week1.equals("MO")) {
                            weekweekwhich += 2;
                        }
                        if (week1.equals("TU")) {
                            weekweekwhich += 4;
                        }
                        if (week1.equals("WE")) {
                            weekweekwhich += 8;
                        }
                        if (week1.equals("TH")) {
                            weekweekwhich += 16;
                        }
                        if (week1.equals("FR")) {
                            weekweekwhich += 32;
                        }
                        if (week1.equals("SA")) {
                            weekweekwhich += 64;
                        }
                    }
                }
            } else {
                String weekday = week[0];
                // Splitting an empty string gives [""], so an empty "BYDAY=" value lands here. The
                // start date then supplies the weekday for weekly rules or the day of month
                // otherwise.
                if (weekday == null || weekday.equals("")) {
                    bysetpos = 1;
                    bydayorweek = true;
                    if (repeatntype == 2) {
                        weekweekwhich = MyApplication.weekints[calendar.get(Calendar.DAY_OF_WEEK) - 1];
                    } else {
                        monthdays.add(calendar.get(Calendar.DAY_OF_MONTH));
                    }
                } else {
                    boolean isnum = false;
                    // A minus sign sets position -1, as in "-1SU", the last Sunday of the month in
                    // RFC 5545 terms.
                    if (weekday.contains("-")) {
                        isnum = true;
                        bysetpos = -1;
                    } else {
                        if (weekday.charAt(0) >= '0'
                                && weekday.charAt(0) <= '9') {
                            isnum = true;
                        }
                        if (isnum) {
                            // Only the first character is parsed, so "2TU" gives position 2.
                            bysetpos = Integer.parseInt(weekday.substring(0, 1));
                        }
                    }
                    if (!isnum) {
                        bydayorweek = true;
                        // monthweekwhich numbers the days 1 for SU to 7 for SA, and weekweekwhich
                        // uses the same bit values as the comma-list branch. A plain day code
                        // keeps the day-based form.
                        switch (weekday) {
                            case "SU":
                                monthweekwhich = 1;
                                weekweekwhich = 1;
                                break;
                            case "MO":
                                monthweekwhich = 2;
                                weekweekwhich = 2;
                                break;
                            case "TU":
                                monthweekwhich = 3;
                                weekweekwhich = 4;
                                break;
                            case "WE":
                                monthweekwhich = 4;
                                weekweekwhich = 8;
                                break;
                            case "TH":
                                monthweekwhich = 5;
                                weekweekwhich = 16;
                                break;
                            case "FR":
                                monthweekwhich = 6;
                                weekweekwhich = 32;
                                break;
                            case "SA":
                                monthweekwhich = 7;
                                weekweekwhich = 64;
                                break;
                        }

                    } else {
                        bydayorweek = false;
                        // The last two characters name the weekday, so "2TU" gives monthweekwhich
                        // 3 with bysetpos 2.
                        String daykey = weekday.substring(weekday.length() - 2, weekday.length());
                        switch (daykey) {
                            case "SU":
                                monthweekwhich = 1;
                                break;
                            case "MO":
                                monthweekwhich = 2;
                                break;
                            case "TU":
                                monthweekwhich = 3;
                                break;
                            case "WE":
                                monthweekwhich = 4;
                                break;
                            case "TH":
                                monthweekwhich = 5;
                                break;
                            case "FR":
                                monthweekwhich = 6;
                                break;
                            case "SA":
                                monthweekwhich = 7;
                                break;
                        }

                    }
                }
            }

        }
        if (repeatstr.contains("BYMONTHDAY")) {
            // Collects digits and commas after "BYMONTHDAY=", so "BYMONTHDAY=1,15" gives [1, 15].
            // A negative day such as "-1" stops the scan at '-' and leaves nothing.
            int index = repeatstr.indexOf("BYMONTHDAY=") + 11;
            String strmonthday = "";
            for (int i = index; i < repeatstr.length(); i++) {
                if (i < repeatstr.length()) {
                    if (repeatstr.charAt(i) != ';') {
                        if (repeatstr.charAt(i) >= '0' && repeatstr.charAt(i) <= '9') {
                            strmonthday = strmonthday + repeatstr.charAt(i);
                        } else if (repeatstr.charAt(i) == ',') {
                            strmonthday = strmonthday + repeatstr.charAt(i);
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            String[] monthdayss = strmonthday.split(",");
            // A parse failure stops adding at that entry but keeps the earlier ones; if none were
            // added, the start's day of month is used.
            try {
                for (String aMonthdayss : monthdayss) {
                    monthdays.add(Integer.parseInt(aMonthdayss));
                }
            } catch (Exception ignored) {
            }
            if (monthdays.size() == 0) {
                monthdays.add(calendar.get(Calendar.DAY_OF_MONTH));
            }
            // This block runs after the BYDAY block, so a BYMONTHDAY part restores the day-based
            // form.
            bydayorweek = true;
        }
        if (repeatstr.contains("BYMONTH=")) {
            // Searching for "BYMONTH=" with its '=' keeps BYMONTHDAY from matching here. Months
            // stay 1-based as written, so "BYMONTH=3,9" gives [3, 9].
            int index = repeatstr.indexOf("BYMONTH=") + 8;
            String strmonthday = "";
            for (int i = index; i < repeatstr.length(); i++) {
                if (i < repeatstr.length()) {
                    if (repeatstr.charAt(i) != ';') {
                        if (repeatstr.charAt(i) >= '0' && repeatstr.charAt(i) <= '9') {
                            strmonthday = strmonthday + repeatstr.charAt(i);
                        } else if (repeatstr.charAt(i) == ',') {
                            strmonthday = strmonthday + repeatstr.charAt(i);
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            String[] monthdayss = strmonthday.split(",");
            try {
                for (String aMonthdayss : monthdayss) {
                    months.add(Integer.parseInt(aMonthdayss));
                }
            } catch (Exception ignored) {
            }
            if (months.size() == 0) {
                months.add(calendar.get(Calendar.MONTH) + 1);
            }
        }
        if (repeatstr.contains("BYSETPOS")) {
            // Collects digits and minus signs after "BYSETPOS=", so "BYSETPOS=-1" gives -1 and
            // replaces any position taken from BYDAY. A value parseInt rejects keeps the earlier
            // position.
            int index = repeatstr.indexOf("BYSETPOS=") + 9;
            String strbysetpos = "";
            for (int i = index; i < repeatstr.length(); i++) {
                if (i < repeatstr.length()) {
                    if (repeatstr.charAt(i) != ';') {
                        if (repeatstr.charAt(i) >= '0' && repeatstr.charAt(i) <= '9') {
                            strbysetpos = strbysetpos + repeatstr.charAt(i);
                        } else if (repeatstr.charAt(i) == '-') {
                            strbysetpos = strbysetpos + repeatstr.charAt(i);
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!strbysetpos.equals("")) {
                try {
                    bysetpos = Integer.parseInt(strbysetpos);
                } catch (Exception ignored) {
                }
            }
            // Sets the position form, overriding BYMONTHDAY's day-based setting because this block
            // runs later.
            bydayorweek = false;
        }
        if (repeatstr.contains("COUNT=")) {
            // COUNT digits become count and endType 3. Empty or non-numeric text leaves count at 0
            // but still sets endType 3.
            int index = repeatstr.indexOf("COUNT=") + 6;
            String str = "";
            for (int i = index; i < repeatstr.length(); i++) {
                if (i < repeatstr.length()) {
                    if (repeatstr.charAt(i) != ';') {
                        if (repeatstr.charAt(i) >= '0'
                                && repeatstr.charAt(i) <= '9') {
                            str = str + repeatstr.charAt(i);
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            try {
                count = Integer.parseInt(str);
            } catch (Exception ignored) {
            }
            endType = 3;
        } else {
            endType = 1;
        }
        if (repeatstr.contains("UNTIL=")) {
            int index = repeatstr.indexOf("UNTIL=") + 6;
            until = "";
            // Keeps only the digits before ';', so a timestamp with 'T' and 'Z' shrinks to its
            // digits. getnewRRule2Show reads the first eight of them as the date.
            for (int i = index; i < repeatstr.length(); i++) {
                if (i < repeatstr.length()) {
                    if (repeatstr.charAt(i) != ';') {
                        if (repeatstr.charAt(i) >= '0'
                                && repeatstr.charAt(i) <= '9') {
                            until = until + repeatstr.charAt(i);
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            // UNTIL alone gives endType 2; with COUNT also present it gives 4.
            if (repeatstr.contains("COUNT")) {
                endType = 4;
            } else {
                endType = 2;
            }
        }

        if (repeatntype == 2) {
            // A weekly mask still at 0, for example when no BYDAY code matched, falls back to the
            // start date's weekday.
            if (weekweekwhich == 0) {
                weekweekwhich = MyApplication.weekints[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            }
        }
        // Hands every parsed field to a new RepeatInFoDao, which getnewRRule2Show reads to build
        // its sentence.
        RepeatInFoDao repeatInFoDao = new RepeatInFoDao();
        repeatInFoDao.setRepeattype(repeatntype);
        repeatInFoDao.setBydayorweek(bydayorweek);
        repeatInFoDao.setBysetpos(bysetpos);
        repeatInFoDao.setInterval(repeatinterval);
        repeatInFoDao.setMonthdays(monthdays);
        repeatInFoDao.setMonths(months);
        repeatInFoDao.setMonthweekwhich(monthweekwhich);
        repeatInFoDao.setWeekweekwhich(weekweekwhich);
        repeatInFoDao.setEndtype(endType);
        repeatInFoDao.setCount(count);
        repeatInFoDao.setUntil(until);
        return repeatInFoDao;
    }

    /**
     * This function can be used to get numbers of minures reminder
     *  @param minute
     * @return
     */
    public static int getminpositiobn(int minute) {
        // Returns the spinner position of a minute value, the inverse of getMinuteBySpinner's
        // table: 1440 gives 13. An unknown value such as 90 gives 0, the same as 0 minutes.
        int positon = 0;
        switch (minute) {
            case 0:
                positon = 0;
                break;
            case 1:
                positon = 1;
                break;
            case 5:
                positon = 2;
                break;
            case 10:
                positon = 3;
                break;
            case 15:
                positon = 4;
                break;
            case 20:
                positon = 5;
                break;
            case 25:
                positon = 6;
                break;
            case 30:
                positon = 7;
                break;
            case 45:
                positon = 8;
                break;
            case 60:
                positon = 9;
                break;
            case 120:
                positon = 10;
                break;
            case 180:
                positon = 11;
                break;
            case 720:
                positon = 12;
                break;
            case 1440:
                positon = 13;
                break;
            case 2880:
                positon = 14;
                break;
            case 10080:
                positon = 15;
                break;
        }
        return positon;
    }
}
