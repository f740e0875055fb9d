package com.obrevio.famcal.timezone;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Names a time zone for the settings and the picker, e.g. "Central European Standard Time  GMT+1". */
public class TimeZonePickerUtils {
    private static final int GMT_TEXT_COLOR = 0xFF888888;

    public TimeZonePickerUtils(Context context) {
    }

    /**
     * The zone's long name at the given time (daylight-saving name when it is in force), then its
     * GMT offset, grey when grayGmt.
     */
    public CharSequence getGmtDisplayName(Context context, String id, long millis, boolean grayGmt) {
        TimeZone tz = TimeZone.getTimeZone(id);
        String name = tz.getDisplayName(tz.inDaylightTime(new Date(millis)), TimeZone.LONG, Locale.getDefault());
        SpannableStringBuilder sb = new SpannableStringBuilder(name).append("  ");
        int start = sb.length();
        sb.append(getGmtOffset(tz.getOffset(millis)));
        if (grayGmt) {
            sb.setSpan(new ForegroundColorSpan(GMT_TEXT_COLOR), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /** "GMT", "GMT+1", "GMT-3:30" for an offset in milliseconds. */
    static String getGmtOffset(int offset) {
        if (offset == 0) {
            return "GMT";
        }
        int minutes = Math.abs(offset) / 60000;
        String gmt = "GMT" + (offset < 0 ? "-" : "+") + (minutes / 60);
        if (minutes % 60 != 0) {
            gmt += String.format(Locale.US, ":%02d", minutes % 60);
        }
        return gmt;
    }
}
