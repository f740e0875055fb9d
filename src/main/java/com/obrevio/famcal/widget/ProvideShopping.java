package com.obrevio.famcal.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.activity.EditTask;
import com.obrevio.famcal.dao.TaskDao;

/**
 * The shopping widget: the items of the shown shopping lists, listed by ServiceShopping; a row's box ticks it off or back (WidgetIntent 4), the row opens it (2).
 */
public class ProvideShopping extends AppWidgetProvider {

    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context, ProvideShopping.class);
    }

    public static void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                     long[] changedEventIds) {
        Intent add = new Intent(context, EditTask.class);
        add.putExtra("isshopping", true);
        Bundle main = new Bundle();
        main.putInt("whichview", 3);
        main.putBoolean("loadtask", true);
        WidgetViews.updatelist(context, appWidgetManager, appWidgetIds, ServiceShopping.class,
                WidgetViews.prefs(context).getString("preferences_widget_theme_shopping", "0"),
                context.getString(R.string.main_shopping), WidgetShoppingSetting.class, add, main);
    }

    /** A row's extras for WidgetIntent: which 1 (the box) ticks the item, 2 opens it. */
    public static Intent getLaunchFillInIntent(Context context, TaskDao taskDao, int which) {
        Intent intent = new Intent();
        intent.putExtra("which", which == 1 ? 4 : 2);
        intent.putExtra("tplocalpk", taskDao.getTpLocalPK());
        // the list's own items are marked parent tasks; the others are their sub-tasks
        intent.putExtra("issub", !taskDao.isIsparenttask());
        intent.putExtra("isshopping", true);
        return intent;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        performUpdate(context, appWidgetManager, appWidgetIds, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("allchange".equals(action) || "mydatachange".equals(action) || "taskinfochange".equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            performUpdate(context, manager, manager.getAppWidgetIds(getComponentName(context)), null);
        }
    }
}
