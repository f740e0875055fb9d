package com.obrevio.famcal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.SettingPasscodeActivity;
import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.large.activity.LargeMainActivity;

/**
 * The head shared by the today, events, task list and shopping widgets (as ServiceMonth draws the
 * month widget's): the theme's background, title colour and icons, and its taps: the title opens
 * the app, add opens the given editor, sync asks SyncDataReceive to sync, settings opens the
 * widget's settings screen. Signed out, every tap opens StartActivity.
 */
class WidgetViews {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
    }

    static boolean signedin(SharedPreferences sp) {
        return !sp.getString("userID", "").equals("");
    }

    /** Themes "0" and "2" are light, "1" and "3" dark; "2" and "3" are see-through. */
    static boolean islight(String theme) {
        return !theme.equals("1") && !theme.equals("3");
    }

    static void sethead(Context context, RemoteViews views, String theme, String title) {
        int back;
        switch (theme) {
            case "1":
                back = R.drawable.widget_dark_drawable;
                break;
            case "2":
                back = R.drawable.widget_alphalight_drawable;
                break;
            case "3":
                back = R.drawable.widget_alphadark_drawable;
                break;
            default:
                back = R.drawable.widget_light_drawable;
                break;
        }
        boolean light = islight(theme);
        views.setInt(R.id.head, "setBackgroundResource", back);
        views.setInt(R.id.all_lin, "setBackgroundResource", back);
        views.setTextViewText(R.id.widget_title_tv, title);
        views.setTextColor(R.id.widget_title_tv, light ? Color.BLACK : Color.WHITE);
        views.setImageViewResource(R.id.add, light ? R.drawable.widgetadd : R.drawable.widget_add_white);
        views.setImageViewResource(R.id.sync, light ? R.drawable.widget_sync : R.drawable.widget_sync_white);
        views.setImageViewResource(R.id.settings, light ? R.drawable.widgetsetting : R.drawable.widget_setting_white);
    }

    /** mainextras go to the main screen (which view it opens), add is the editor for the add icon. */
    static void setclicks(Context context, RemoteViews views, int widgetId, Class<?> settings, Intent add,
                          Bundle mainextras) {
        SharedPreferences sp = prefs(context);
        Intent config = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        config.setClass(context, settings);
        config.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        views.setOnClickPendingIntent(R.id.setting_rl,
                PendingIntent.getActivity(context, widgetId, config, PendingIntent.FLAG_UPDATE_CURRENT));
        if (!signedin(sp)) {
            PendingIntent start = PendingIntent.getActivity(context, widgetId, new Intent(context, StartActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.add_rl, start);
            views.setOnClickPendingIntent(R.id.sync_rl, start);
            views.setOnClickPendingIntent(R.id.head, start);
            return;
        }
        views.setOnClickPendingIntent(R.id.add_rl,
                PendingIntent.getActivity(context, widgetId, add, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent sync = new Intent("datasync");
        sync.setClass(context, SyncDataReceive.class);
        views.setOnClickPendingIntent(R.id.sync_rl,
                PendingIntent.getBroadcast(context, widgetId, sync, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.head,
                PendingIntent.getActivity(context, widgetId, mainintent(context, sp, mainextras), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Draws the events, task list or shopping widgets: the head, and a list filled by service (a
     * RemoteViewsService) whose rows open WidgetIntent with their fill-in extras.
     */
    static void updatelist(Context context, AppWidgetManager manager, int[] appWidgetIds, Class<?> service,
                           String theme, String title, Class<?> settings, Intent add, Bundle mainextras) {
        for (int widgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list);
            sethead(context, views, theme, title);
            setclicks(context, views, widgetId, settings, add, mainextras);
            Intent adapter = new Intent(context, service);
            adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // one adapter per widget: the data makes the intents differ
            adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.widget_lv, adapter);
            views.setEmptyView(R.id.widget_lv, R.id.widget_empty_tv);
            views.setPendingIntentTemplate(R.id.widget_lv, PendingIntent.getActivity(context, 0,
                    new Intent(context, WidgetIntent.class), PendingIntent.FLAG_UPDATE_CURRENT));
            manager.updateAppWidget(widgetId, views);
        }
        manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_lv);
    }

    /** The main screen (tablet or phone), or the passcode screen first when one is set. */
    static Intent mainintent(Context context, SharedPreferences sp, Bundle extras) {
        Intent intent = new Intent();
        if (sp.getBoolean("setpasscode", false)) {
            intent.setClass(context, SettingPasscodeActivity.class);
            intent.putExtra("which", 0);
        } else {
            intent.setClass(context, DateFormateHelper.isTablet(context) ? LargeMainActivity.class : MainActivity.class);
            intent.putExtras(extras);
        }
        return intent;
    }
}
