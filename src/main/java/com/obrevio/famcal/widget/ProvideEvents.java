/*
 * Rebuilds the events widget through WidgetViews.updatelist, passing ServiceEvents as the row
 * source, the saved theme, the title, the settings screen, an add intent for CircleEvent and a
 * bundle with fromwhich 0. The rebuild runs on each system update and on three of the app's
 * broadcasts, and getLaunchFillInIntent supplies each row's extras.
 */
package com.obrevio.famcal.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.dao.EventDao;

import java.util.GregorianCalendar;

/**
 * The events widget: the coming days' events, birthdays and anniversaries, listed by
 * ServiceEvents under one head per day; a row opens the event (WidgetIntent 1), the birthday (5)
 * or the anniversary (6).
 */
public class ProvideEvents extends AppWidgetProvider {

    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context, ProvideEvents.class);
    }

    public static void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                     long[] changedEventIds) {
        // The add intent opens CircleEvent as a new entry (neworupdate 0) that is not all-day,
        // with the current time as its calendar.
        Intent add = new Intent(context, CircleEvent.class);
        add.putExtra("calendar", new GregorianCalendar());
        add.putExtra("neworupdate", 0);
        add.putExtra("allday", 0);
        Bundle main = new Bundle();
        main.putInt("fromwhich", 0);
        // The theme key falls back to "0" when the user has not chosen one.
        WidgetViews.updatelist(context, appWidgetManager, appWidgetIds, ServiceEvents.class,
                WidgetViews.prefs(context).getString("preferences_widget_theme_event", "0"),
                context.getString(R.string.events), WidgetEventsSetting.class, add, main);
    }

    /** A row's extras for WidgetIntent: which (1 event, 5 birthday, 6 anniversary), the birthday's or anniversary's id, the event. */
    public static Intent getLaunchFillInIntent(Context context, int which, String id, EventDao eventDao,
                                               boolean fromnotification) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("which", which);
        bundle.putString("tplocalpk", id);
        // putSerializable needs EventDao to be Serializable; the event object itself is carried in
        // the row's intent.
        bundle.putSerializable("eventdao", eventDao);
        bundle.putBoolean("fromnotification", fromnotification);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        performUpdate(context, appWidgetManager, appWidgetIds, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions first, which leads to onUpdate for
        // update broadcasts.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Only these three app actions trigger a rebuild here; any other action is left to the
        // base class.
        if ("allchange".equals(action) || "mydatachange".equals(action) || "eventinfochange".equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Every placed instance of this provider is rebuilt, not only the one that sent the
            // action.
            performUpdate(context, manager, manager.getAppWidgetIds(getComponentName(context)), null);
        }
    }
}
