/*
 * Draws each placed today widget directly into RemoteViews, with no list service. performUpdate
 * sets the head and taps through WidgetViews, then addrows reads the signed-in user's family from
 * CircleDBHelper and appends rows to today_lin through one Row object. Row keeps a running count
 * across the events, task-list and memo sections in the order they are added, so when MAXROWS is
 * reached the later sections are cut first. onUpdate and the app's own change broadcasts both end
 * in performUpdate, which rebuilds everything from the database each time.
 */
package com.obrevio.famcal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.EventDataColorHelper;
import com.obrevio.famcal.helper.SPHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The today widget, drawn here (it has no service): today's date, then today's anniversaries,
 * birthdays and events, and, as its settings ask, the open items of the shown task lists and
 * shopping lists and today's memos, at most MAXROWS rows. A row opens its item through
 * WidgetIntent.
 */
public class ProvideToday extends AppWidgetProvider {

    /**
     * The cap counts section heads as well as item rows: three events under their head use four of
     * the twelve.
     */
    private static final int MAXROWS = 12;

    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context, ProvideToday.class);
    }

    /**
     * The add intent and the main-screen bundle are built once and reused for every widget id; the
     * calendar in add holds the current moment in the user's time zone.
     */
    public static void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                     long[] changedEventIds) {
        SharedPreferences sp = WidgetViews.prefs(context);
        String theme = sp.getString("preferences_widget_theme_day", "0");
        TimeZone timeZone = SPHelper.getInstance(context).getTimeZone();
        Intent add = new Intent(context, CircleEvent.class);
        add.putExtra("calendar", new GregorianCalendar(timeZone));
        add.putExtra("neworupdate", 0);
        add.putExtra("allday", 0);
        Bundle main = new Bundle();
        main.putInt("fromwhich", 0);
        for (int widgetId : appWidgetIds) {
            // Each widget gets a fresh RemoteViews and its own addrows pass, so the database is
            // read once per widget id.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_today);
            WidgetViews.sethead(context, views, theme,
                    DateFormateHelper.printdaytime(context, new GregorianCalendar(timeZone)));
            WidgetViews.setclicks(context, views, widgetId, WidgetTodaySetting.class, add, main);
            views.removeAllViews(R.id.today_lin);
            // Signed out (empty userID), no query runs and the count is 0, so widget_empty_tv
            // shows; it also shows when nothing today produced an item row.
            int rows = WidgetViews.signedin(sp) ? addrows(context, sp, views, timeZone) : 0;
            views.setViewVisibility(R.id.widget_empty_tv, rows == 0 ? View.VISIBLE : View.GONE);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        performUpdate(context, appWidgetManager, appWidgetIds, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Any of these app broadcasts redraws every placed instance of this provider, found
        // through its component name; the standard update broadcast reaches onUpdate through
        // super.
        if ("allchange".equals(action) || "mydatachange".equals(action) || "eventinfochange".equals(action)
                || "taskinfochange".equals(action) || "todaywidgetrefresh".equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            performUpdate(context, manager, manager.getAppWidgetIds(getComponentName(context)), null);
        }
    }

    /** Adds today's rows under their heads; gives the number of item rows. */
    private static int addrows(Context context, SharedPreferences sp, RemoteViews views, TimeZone timeZone) {
        CircleDBHelper db = new CircleDBHelper(context);
        String userID = sp.getString("userID", "");
        UserDao userDao = db.getuserbyuserID(userID);
        // A userID with no user row gives 0, which shows the empty text.
        if (userDao == null) {
            return 0;
        }
        String circleID = userDao.getCircleID();
        ArrayList<UserDao> userDaos = db.getuserbycircleidandsetcolor(circleID, userDao.getOtherusercolors(), userID);
        String usersIds = "";
        String useremails = "";
        // Ids are joined with a trailing space and emails with a trailing comma: users A and B
        // give "A B " and "a@x,b@x,".
        for (UserDao user : userDaos) {
            usersIds = usersIds + user.getUserID() + " ";
            useremails = useremails + user.getUserEmail() + ",";
        }
        // start is midnight today in the user's zone and end is one millisecond before the next
        // midnight (23:59:59.999), so the range covers the whole day inclusively.
        GregorianCalendar start = new GregorianCalendar(timeZone);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        GregorianCalendar end = (GregorianCalendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.MILLISECOND, -1);

        Row row = new Row(context, views, sp.getString("preferences_widget_theme_day", "0"),
                sp.getString("preferences_widget_font_day", "0"));
        // Anniversaries and birthdays go first, in query order; only the timed list is sorted, and
        // it is appended after them.
        ArrayList<EventDao> events = new ArrayList<>();
        events.addAll(DaoHelper.changeanniverdaytoeventdao(
                db.getanniverarybymonth(circleID, start.getTimeInMillis(), end.getTimeInMillis(), null, false, timeZone, userDao)));
        events.addAll(DaoHelper.changebirthdaydaotoeventdao(db.gettodaybirthdays(circleID, timeZone)));
        ArrayList<EventDao> timed = EventDataColorHelper.getwidgetlistevents(db, circleID, userID, start, end, usersIds,
                userDaos, userDao, timeZone);
        Collections.sort(timed, new Comparator<EventDao>() {
            @Override
            public int compare(EventDao a, EventDao b) {
                // All-day events (flag 1) come before timed ones: a all-day and b timed gives 0 -
                // 1 = -1, so a sorts first; within a group, earlier start times come first.
                if (a.getRepeatIsAllDay() != b.getRepeatIsAllDay()) {
                    return b.getRepeatIsAllDay() - a.getRepeatIsAllDay();
                }
                return Long.compare(a.getRepeatStartTime(), b.getRepeatStartTime());
            }
        });
        events.addAll(timed);
        if (!events.isEmpty()) {
            row.head(context.getString(R.string.EVENTS));
        }
        // Times are formatted in the user's zone, not the device default, so they match the day
        // range above.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(timeZone);
        for (EventDao event : events) {
            Intent fill;
            // Birthday-type rows launch with type 6 when flagged as anniversaries and 5 otherwise,
            // keyed by the birthday id. Other events launch with type 1 and carry the event
            // itself, and their colour tints the dot icon.
            if (event.isIsbirthday()) {
                boolean anniversary = event.isIsanniverary();
                fill = ProvideEvents.getLaunchFillInIntent(context, anniversary ? 6 : 5, event.getBirthdayID(), null, false);
                row.item(anniversary ? context.getString(R.string.main_anniversary) : context.getString(R.string.main_birthday),
                        event.getBirthdayname(), anniversary ? R.drawable.smallanniverblack : R.drawable.main_birthday_cheng, 0, fill);
            } else {
                String time = event.getRepeatIsAllDay() == 1 ? context.getString(R.string.allday)
                        : DateFormateHelper.set24hour(sdf.format(new Date(event.getRepeatStartTime())));
                fill = ProvideEvents.getLaunchFillInIntent(context, 1, null, event, false);
                row.item(time, event.getTitle(), R.drawable.widget_event_oval, event.getWhichcolor(), fill);
            }
        }

        boolean showlist = sp.getBoolean("preferences_widget_showlist_day", false);
        boolean showshopping = sp.getBoolean("preferences_widget_showshopping_day", false);
        // The tasks query runs only when at least one list toggle is on, and both toggles share
        // one pass over the result.
        if (showlist || showshopping) {
            ArrayList<TaskDao> tasks = db.getalltasks(circleID, false);
            for (TaskDao list : tasks) {
                // A list with status 10 counts as shopping and needs showshopping; any other list
                // needs showlist. It must also be a list with isshowlist equal to 1.
                boolean isshopping = list.getTpStatus() == 10;
                if (!list.isTpIsList() || list.getIsshowlist() != 1 || (isshopping ? !showshopping : !showlist)) {
                    continue;
                }
                // For each shown list, the whole task set is walked again, keeping rows whose
                // foreign key matches this list's local key and skipping nested lists and
                // projects. The head is written only before the first match, so a list with no
                // matching rows adds nothing.
                boolean headed = false;
                for (TaskDao task : tasks) {
                    if (list.getTpLocalPK().equals(task.getTpLocalFK()) && !task.isTpIsList() && !task.isTpIsProject()) {
                        if (!headed) {
                            row.head(list.getTpTitle());
                            headed = true;
                        }
                        Intent fill = new Intent();
                        fill.putExtra("which", 2);
                        fill.putExtra("tplocalpk", task.getTpLocalPK());
                        fill.putExtra("isshopping", isshopping);
                        row.item("", task.getTpTitle(), R.drawable.hui, 0, fill);
                    }
                }
            }
        }

        if (sp.getBoolean("preferences_widget_shownote_day", false)) {
            // Memo bounds are built in UTC from the local day's year, month and date. Local 5
            // March gives 5 March 00:00:00.000 to 23:59:59.999 UTC, not the local-zone span used
            // for events.
            GregorianCalendar from = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            from.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            from.set(Calendar.MILLISECOND, 0);
            GregorianCalendar to = (GregorianCalendar) from.clone();
            to.add(Calendar.DAY_OF_MONTH, 1);
            to.add(Calendar.MILLISECOND, -1);
            ArrayList<NoteDao> notes = db.gettodaynote(circleID, userID, from, to, useremails);
            if (!notes.isEmpty()) {
                row.head(context.getString(R.string.MEMOS));
            }
            for (NoteDao note : notes) {
                Intent fill = new Intent();
                fill.putExtra("which", 3);
                fill.putExtra("tplocalpk", note.getnLocalPK());
                // The HTML body becomes plain trimmed text (a null body becomes empty), shown with
                // no time and no icon.
                row.item("", Html.fromHtml(note.getnContentHtml() == null ? "" : note.getnContentHtml()).toString().trim(),
                        0, 0, fill);
            }
        }
        // Only item rows are counted here, never heads, so 0 means no item was drawn.
        return row.items;
    }

    /** Builds the rows (widgettitletype heads, widgeteventitem items) in the widget's theme and font size. */
    private static class Row {
        private Context context;
        private RemoteViews views;
        private boolean light;
        private int fontsize;
        /**
         * count covers heads and items and drives both the cap and the request codes. items counts
         * item rows only and is what addrows returns.
         */
        private int count;
        int items;

        Row(Context context, RemoteViews views, String theme, String font) {
            this.context = context;
            this.views = views;
            this.light = WidgetViews.islight(theme);
            // Font "1" adds 2 and "2" adds 4 to every base size; any other value adds nothing, so
            // a title is 14, 16 or 18 dp before scaling.
            this.fontsize = font.equals("1") ? 2 : font.equals("2") ? 4 : 0;
        }

        void head(String title) {
            // Once MAXROWS rows are placed, further heads and items are dropped without notice.
            if (count >= MAXROWS) {
                return;
            }
            count++;
            RemoteViews head = new RemoteViews(context.getPackageName(), R.layout.widgettitletype);
            head.setTextViewText(R.id.type_tv, title);
            head.setTextColor(R.id.type_tv, light ? Color.rgb(80, 80, 80) : Color.rgb(187, 187, 187));
            head.setTextViewTextSize(R.id.type_tv, TypedValue.COMPLEX_UNIT_DIP, (13 + fontsize) * MyApplication.scale);
            views.addView(R.id.today_lin, head);
        }

        /** icon 0 shows none; a color tints the icon (the event's dot). */
        void item(String time, String title, int icon, int color, Intent fill) {
            if (count >= MAXROWS) {
                return;
            }
            count++;
            items++;
            RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.widgeteventitem);
            item.setTextViewText(R.id.event_time, time);
            item.setTextViewText(R.id.event_title, title);
            item.setTextColor(R.id.event_time, light ? Color.rgb(80, 80, 80) : Color.rgb(187, 187, 187));
            item.setTextColor(R.id.event_title, light ? Color.rgb(41, 44, 47) : Color.WHITE);
            item.setTextViewTextSize(R.id.event_time, TypedValue.COMPLEX_UNIT_DIP, (11 + fontsize) * MyApplication.scale);
            item.setTextViewTextSize(R.id.event_title, TypedValue.COMPLEX_UNIT_DIP, (14 + fontsize) * MyApplication.scale);
            item.setInt(R.id.event_line, "setBackgroundResource", light ? R.color.linelight : R.color.linedark);
            item.setViewVisibility(R.id.widgetbirthiv, View.GONE);
            item.setViewVisibility(R.id.widgeteventcolor, icon == 0 ? View.GONE : View.VISIBLE);
            if (icon != 0) {
                item.setImageViewResource(R.id.widgeteventcolor, icon);
                // A colour of 0 leaves the icon untinted, which keeps the birthday, anniversary
                // and task icons in their own colours.
                if (color != 0) {
                    item.setInt(R.id.widgeteventcolor, "setColorFilter", color);
                }
            }
            fill.setClass(context, WidgetIntent.class);
            // The request code is 100 plus the running count (101 for a first row). The fill-in
            // intents differ only in extras, so equal codes would return one shared PendingIntent,
            // and FLAG_UPDATE_CURRENT would give every row the last row's extras.
            item.setOnClickPendingIntent(R.id.all_lin, PendingIntent.getActivity(context, 100 + count, fill,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            views.addView(R.id.today_lin, item);
        }
    }
}
