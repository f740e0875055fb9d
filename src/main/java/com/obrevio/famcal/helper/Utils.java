package com.obrevio.famcal.helper;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.view.TextViewBorder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Colour and event-box helpers of the calendar views, and the all-day time conversion of the
 * week view.
 */
public class Utils {

    /** True for a dark colour, which takes white text and icons; false for a light one. */
    public static boolean getwhiteorblackcolor(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance < 186;
    }

    /** The colour with its alpha replaced: 0.65f keeps 65% opacity. */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, Math.round(alpha * 255)));
        return (a << 24) | (baseColor & 0x00FFFFFF);
    }

    /**
     * An event's box in the week views: filled with its colour, white text on dark colours and
     * textcolor on light ones.
     */
    public static TextViewBorder getTVB(Context context, EventDao eventDao, int textcolor) {
        TextViewBorder tvb = new TextViewBorder(context);
        tvb.setBackgroundColor(eventDao.getWhichcolor());
        tvb.setTextColor(getwhiteorblackcolor(eventDao.getColorint()) ? Color.WHITE : textcolor);
        return tvb;
    }

    /**
     * The part of a title that fits in width less padding pixels in the view's font, for a bar
     * that goes on into the next week.
     */
    public static String getRightOfTitle(int padding, TextView textView, String title, int width) {
        int count = textView.getPaint().breakText(title, true, Math.max(0, width - padding), null);
        if (count <= 0 || count >= title.length()) {
            return title;
        }
        return title.substring(0, count);
    }

    /**
     * An all-day time kept at UTC midnight, as the same wall-clock time in the zone tz (so the
     * day stays the same). recycle, when given, is reused for the result.
     */
    public static long convertAlldayUtcToLocal(GregorianCalendar recycle, long utcTime, String tz) {
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(utcTime);
        GregorianCalendar local = recycle == null ? new GregorianCalendar() : recycle;
        local.setTimeZone(TimeZone.getTimeZone(tz));
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH),
                utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
        return local.getTimeInMillis();
    }

    /** True when two space-separated member lists name the same members, in any order. */
    public static boolean samemembers(String first, String second) {
        String[] a = first.split(" ");
        String[] b = second.split(" ");
        Arrays.sort(a);
        Arrays.sort(b);
        return Arrays.equals(a, b);
    }
}
