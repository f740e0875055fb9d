/*
 * Builds no views itself: each update launches WidgetInActivity in a new task with type 0, and
 * only when at least one month widget is placed. The shown month is stored in shared preferences
 * as monthyear, a 1-based monthmonth and monthday. The arrow actions shift these values before
 * asking for a redraw, while a day tap builds and starts the app intent directly. A resize stores
 * the new maximum height and redraws only the widget that changed.
 */
package com.obrevio.famcal.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.activity.WidgetInActivity;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The month-grid widget. ServiceMonth draws every month widget (started through
 * WidgetInActivity, type 0); this provider starts it on each update and on the app's change
 * broadcasts, moves the shown month (month_press_left/right), opens a tapped day (daypressdown)
 * and keeps the widget's height (nowmaxheight), from which ServiceMonth picks how many event rows
 * a day shows.
 */
public class ProvideMonth extends AppWidgetProvider {

    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context, ProvideMonth.class);
    }

    public static void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                     long[] changedEventIds) {
        if (appWidgetIds.length == 0) {
            return; // no month widget placed: nothing to draw, and no screen is put over the app
        }
        Intent intent = new Intent(context, WidgetInActivity.class);
        // A receiver's context has no activity task, so starting an activity from it needs
        // NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        performUpdate(context, appWidgetManager, appWidgetIds, null);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        SharedPreferences.Editor editor = WidgetViews.prefs(context).edit();
        // A single key is shared by all month widgets, so the height from the most recent resize
        // is the one kept.
        editor.putInt("nowmaxheight", newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
        // commit writes synchronously, so the new height is stored before the redraw below is
        // launched.
        editor.commit();
        performUpdate(context, appWidgetManager, new int[]{appWidgetId}, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            // A null action could not go through the string switch, which would throw.
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        switch (action) {
            case "month_press_left":
                movemonth(context, -1);
                performUpdate(context, manager, manager.getAppWidgetIds(getComponentName(context)), null);
                break;
            case "month_press_right":
                movemonth(context, 1);
                performUpdate(context, manager, manager.getAppWidgetIds(getComponentName(context)), null);
                break;
            case "daypressdown":
                // Missing extras fall back to year 0, month 1 and day 1.
                openday(context, intent.getIntExtra("whichyear", 0), intent.getIntExtra("whichmonth", 1),
                        intent.getIntExtra("whichday", 1));
                break;
            case "allchange":
            case "mydatachange":
            case "eventinfochange":
            // The sort action only redraws; the shown month stays as it is.
            case "month_press_sort":
                performUpdate(context, manager, manager.getAppWidgetIds(getComponentName(context)), null);
                break;
        }
    }

    /** Moves the shown month (monthyear, 1-based monthmonth, monthday) by step; the day stays within the month. */
    private static void movemonth(Context context, int step) {
        SharedPreferences sp = WidgetViews.prefs(context);
        Calendar now = Calendar.getInstance();
        // When no month is stored yet, the current year and month are used; the month is changed
        // to 0-based for the calendar.
        GregorianCalendar gc = new GregorianCalendar(sp.getInt("monthyear", now.get(Calendar.YEAR)),
                sp.getInt("monthmonth", now.get(Calendar.MONTH) + 1) - 1, 1);
        // The calendar starts on day 1, so the step moves exactly one month: stored month 1 with
        // step -1 gives month 12 of the year before.
        gc.add(Calendar.MONTH, step);
        int year = gc.get(Calendar.YEAR);
        int month = gc.get(Calendar.MONTH) + 1;
        // The stored day is capped at getmaxday for the new month and year, so a stored 31 does
        // not outlast a shorter month.
        int day = Math.min(sp.getInt("monthday", now.get(Calendar.DAY_OF_MONTH)), DateFormateHelper.getmaxday(month, year));
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("monthyear", year);
        editor.putInt("monthmonth", month);
        editor.putInt("monthday", day);
        editor.commit();
    }

    /** Opens the app on the tapped day (month 1-based), in the user's zone. */
    private static void openday(Context context, int year, int month, int day) {
        SharedPreferences sp = WidgetViews.prefs(context);
        Intent intent;
        // Signed-in users get the main intent with the tapped day's start time; everyone else is
        // sent to StartActivity.
        if (WidgetViews.signedin(sp)) {
            GregorianCalendar gc = new GregorianCalendar(SPHelper.getInstance(context).getTimeZone());
            // clear drops the current time fields, so the start time is midnight of the tapped day
            // in the user's zone.
            gc.clear();
            gc.set(year, month - 1, day);
            Bundle bundle = new Bundle();
            bundle.putInt("whichview", 2);
            bundle.putLong("starttime", gc.getTimeInMillis());
            intent = WidgetViews.mainintent(context, sp, bundle);
        } else {
            intent = new Intent(context, StartActivity.class);
        }
        // Started from a receiver, the intent needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
