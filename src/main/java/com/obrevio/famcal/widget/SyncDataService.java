/*
 * Runs a background circle-data download for the home-screen widgets and switches their sync icon
 * around it. Each start reads the user and circle IDs from the app's private preferences. Unless a
 * download is already in flight, it builds a DbManagerTask that reports back through
 * syncrefresh(). While that task runs, a worker thread puts the synced drawable on every Today,
 * Shopping, List, Events and Month widget. syncrefresh() later puts the sync drawable back, can
 * broadcast a data-change action to each provider and to SyncDataReceive, and stops the service,
 * with downloadok keeping downloads from overlapping between those two points.
 */
package com.obrevio.famcal.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.impletems.SyncInterface;
import com.beesoft.famcal.huawei.R;

/**
 * Implements SyncInterface itself so the download task can call syncrefresh() on this same
 * instance when it ends.
 */
public class SyncDataService extends Service implements SyncInterface {
    /**
     * Task for the latest download; a new one is built on each start that gets past the downloadok
     * guard.
     */
    public DbManagerTask dbManagerTask;
    private AmazonClientManager clientManager;
    private CircleDBHelper db;
    private String circleID;   //当前用户所属社圈ID
    private String userID;
    /**
     * True while no download is running. It is cleared in onStart before a task is launched and
     * set again in syncrefresh, so starts that arrive during a download only re-read the
     * preference fields.
     */
    private boolean downloadok = true;
    private Context context;
    /**
     * Copied from the starting intent's changedata extra, and checked in syncrefresh to decide
     * whether the providers get the mydatachange broadcast.
     */
    private boolean changedata = false;
    /**
     * The same preferences file the widget theme keys are read from. It is assigned in onStart,
     * and both the worker thread and syncrefresh rely on that having happened first.
     */
    private SharedPreferences sp;



    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("mtest", "synconcreate");
        // Each new service instance starts ready to accept a download.
        downloadok = true;
    }

    /**
     * Handles every start request; the started service keeps running until syncrefresh calls
     * stopSelf.
     */
    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        Log.v("mtest", "syncstart");
        super.onStart(intent, startId);
        // A null intent leaves changedata at its previous value instead of resetting it.
        if (intent != null) {
            changedata = intent.getBooleanExtra("changedata", false);
        }
        context = this;
        // The IDs are re-read on every start, even when the guard below skips the download and
        // they go unused.
        sp = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);// 获得进程中的sp
        userID = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        // Only one download at a time: the flag is cleared before the task is built, so a second
        // start before syncrefresh skips this whole block.
        if (downloadok) {
            downloadok = false;
            clientManager = new AmazonClientManager(context);
            db = new CircleDBHelper(context);
            dbManagerTask = new DbManagerTask(context, clientManager, db);
            dbManagerTask.setinterface(SyncDataService.this);
            dbManagerTask.setuserandcircleid(circleID, userID);
            dbManagerTask.setjustdownload(false, true);
            // Starts the circle-data fetch; its completion reaches syncrefresh through the
            // interface registered above.
            dbManagerTask.execute(DbManagerType.GET_CIRCLE_DATA);
            // The icon update runs on its own thread and reads sp and context through the outer
            // instance, so both fields must be set before start() is called.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(SyncDataService.this.context);
                        int[] widgetids = appWidgetManager.getAppWidgetIds(ProvideToday.getComponentName(SyncDataService.this.context));
                        int[] widgetids2 = appWidgetManager.getAppWidgetIds(ProvideShopping.getComponentName(SyncDataService.this.context));
                        int[] widgetids3 = appWidgetManager.getAppWidgetIds(ProvideList.getComponentName(SyncDataService.this.context));
                        int[] widgetids4 = appWidgetManager.getAppWidgetIds(ProvideEvents.getComponentName(SyncDataService.this.context));
                        int[] widgetids5 = appWidgetManager.getAppWidgetIds(ProvideMonth.getComponentName(SyncDataService.this.context));
                        // One RemoteViews on the today layout, carrying only the sync image, is
                        // applied to the Today, Shopping, List and Events widgets. The month
                        // widgets get their own RemoteViews on the month layout.
                        RemoteViews views = new RemoteViews(SyncDataService.this.context.getPackageName(), R.layout.widget_today);
                        RemoteViews rviews = new RemoteViews(SyncDataService.this.context.getPackageName(), R.layout.widget_month);
                        // icon is the synced drawable and icon1 is its white variant.
                        Bitmap icon = BitmapHelper.drawableToBitamp(SyncDataService.this.getResources().getDrawable(R.drawable.widget_synced));
                        Bitmap icon1 = BitmapHelper.drawableToBitamp(SyncDataService.this.getResources().getDrawable(R.drawable.widget_synced_white));
                        String daythemeselect = SyncDataService.this.sp.getString("preferences_widget_theme_day", "");
                        String eventthemeselect = SyncDataService.this.sp.getString("preferences_widget_theme_event", "");
                        String listthemeselect = SyncDataService.this.sp.getString("preferences_widget_theme_list", "");
                        String shoppingthemeselect = SyncDataService.this.sp.getString("preferences_widget_theme_shopping", "");
                        // Only the month key defaults to "0". With nothing stored, the month
                        // widgets therefore get icon, while the other four fall through their
                        // empty default to icon1.
                        String monththemeselect = SyncDataService.this.sp.getString("preferences_widget_theme_month", "0");
                        boolean isdaylight = false;
                        boolean iseventlight = false;
                        boolean islistlight = false;
                        boolean isshoppinglight = false;
                        boolean ismonthlight = false;
                        // A theme value of "0" or "2" selects icon; any other value, including the
                        // empty default, selects icon1. For example, a stored day theme of "1"
                        // gives the Today widgets the white variant.
                        if (daythemeselect.equals("0") || daythemeselect.equals("2")) {
                            isdaylight = true;
                        }
                        if (eventthemeselect.equals("0") || eventthemeselect.equals("2")) {
                            iseventlight = true;
                        }
                        if (listthemeselect.equals("0") || listthemeselect.equals("2")) {
                            islistlight = true;
                        }
                        if (shoppingthemeselect.equals("0") || shoppingthemeselect.equals("2")) {
                            isshoppinglight = true;
                        }
                        if (monththemeselect.equals("0") || monththemeselect.equals("2")) {
                            ismonthlight = true;
                        }
                        for (int widgetid : widgetids) {
                            if (isdaylight) {
                                views.setImageViewBitmap(R.id.sync, icon);
                            } else {
                                views.setImageViewBitmap(R.id.sync, icon1);
                            }
                            // partiallyUpdateAppWidget merges just the sync image into each
                            // widget's current views and leaves the rest of its content as it was.
                            appWidgetManager.partiallyUpdateAppWidget(widgetid, views);
                        }
                        for (int widgetId : widgetids2) {
                            if (isshoppinglight) {
                                views.setImageViewBitmap(R.id.sync, icon);
                            } else {
                                views.setImageViewBitmap(R.id.sync, icon1);
                            }
                            appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
                        }
                        for (int widgetId : widgetids3) {
                            if (islistlight) {
                                views.setImageViewBitmap(R.id.sync, icon);
                            } else {
                                views.setImageViewBitmap(R.id.sync, icon1);
                            }
                            appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
                        }
                        for (int widgetId : widgetids4) {
                            if (iseventlight) {
                                views.setImageViewBitmap(R.id.sync, icon);
                            } else {
                                views.setImageViewBitmap(R.id.sync, icon1);
                            }
                            appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
                        }
                        for (int widgetId : widgetids5) {
                            if (ismonthlight) {
                                rviews.setImageViewBitmap(R.id.sync, icon);
                            } else {
                                rviews.setImageViewBitmap(R.id.sync, icon1);
                            }
                            appWidgetManager.partiallyUpdateAppWidget(widgetId, rviews);
                        }
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }).start();
        }
    }

    /**
     * Called by the download task when it finishes. It re-enables downloads and clears
     * MyApplication.widgetrefresh. It then sets every widget's sync image with the same theme rule
     * as onStart, using the context and sp fields that onStart assigned.
     */
    @Override
    public void syncrefresh() {
        Log.v("mtest", "syncok");
        downloadok = true;
        MyApplication.widgetrefresh = false;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetids = appWidgetManager.getAppWidgetIds(ProvideToday.getComponentName(context));
        int[] widgetids2 = appWidgetManager.getAppWidgetIds(ProvideShopping.getComponentName(context));
        int[] widgetids3 = appWidgetManager.getAppWidgetIds(ProvideList.getComponentName(context));
        int[] widgetids4 = appWidgetManager.getAppWidgetIds(ProvideEvents.getComponentName(context));
        int[] widgetids5 = appWidgetManager.getAppWidgetIds(ProvideMonth.getComponentName(context));
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_today);
        RemoteViews rviews = new RemoteViews(context.getPackageName(), R.layout.widget_month);
        // These are the sync drawables, in place of the synced ones shown while the download ran.
        Bitmap icon = BitmapHelper.drawableToBitamp(context.getResources().getDrawable(R.drawable.widget_sync));
        Bitmap icon1 = BitmapHelper.drawableToBitamp(getResources().getDrawable(R.drawable.widget_sync_white));
        if (downloadok) {
            String daythemeselect = sp.getString("preferences_widget_theme_day", "");
            String eventthemeselect = sp.getString("preferences_widget_theme_event", "");
            String listthemeselect = sp.getString("preferences_widget_theme_list", "");
            String shoppingthemeselect = sp.getString("preferences_widget_theme_shopping", "");
            String monththemeselect = sp.getString("preferences_widget_theme_month", "0");
            boolean isdaylight = false;
            boolean iseventlight = false;
            boolean islistlight = false;
            boolean isshoppinglight = false;
            boolean ismonthlight = false;
            if (daythemeselect.equals("0") || daythemeselect.equals("2")) {
                isdaylight = true;
            }
            if (eventthemeselect.equals("0") || eventthemeselect.equals("2")) {
                iseventlight = true;
            }
            if (listthemeselect.equals("0") || listthemeselect.equals("2")) {
                islistlight = true;
            }
            if (shoppingthemeselect.equals("0") || shoppingthemeselect.equals("2")) {
                isshoppinglight = true;
            }
            if (monththemeselect.equals("0") || monththemeselect.equals("2")) {
                ismonthlight = true;
            }
            for (int widgetid : widgetids) {
                if (isdaylight) {
                    views.setImageViewBitmap(R.id.sync, icon);
                } else {
                    views.setImageViewBitmap(R.id.sync, icon1);
                }
                appWidgetManager.partiallyUpdateAppWidget(widgetid, views);
            }
            for (int widgetId : widgetids2) {
                if (isshoppinglight) {
                    views.setImageViewBitmap(R.id.sync, icon);
                } else {
                    views.setImageViewBitmap(R.id.sync, icon1);
                }
                appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
            }
            for (int widgetId : widgetids3) {
                if (islistlight) {
                    views.setImageViewBitmap(R.id.sync, icon);
                } else {
                    views.setImageViewBitmap(R.id.sync, icon1);
                }
                appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
            }
            for (int widgetId : widgetids4) {
                if (iseventlight) {
                    views.setImageViewBitmap(R.id.sync, icon);
                } else {
                    views.setImageViewBitmap(R.id.sync, icon1);
                }
                appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
            }
            for (int widgetId : widgetids5) {
                if (ismonthlight) {
                    rviews.setImageViewBitmap(R.id.sync, icon);
                } else {
                    rviews.setImageViewBitmap(R.id.sync, icon1);
                }
                appWidgetManager.partiallyUpdateAppWidget(widgetId, rviews);
            }
            // When the start intent asked for it, the five providers and SyncDataReceive each get
            // an explicit broadcast with action mydatachange. The one intent is retargeted with
            // setClass between sends.
            if (changedata) {
                Intent mintent = new Intent(SyncDataService.this, ProvideMonth.class);
                mintent.setAction("mydatachange");
                SyncDataService.this.sendBroadcast(mintent);
                mintent.setClass(SyncDataService.this, ProvideToday.class);
                SyncDataService.this.sendBroadcast(mintent);
                mintent.setClass(SyncDataService.this, ProvideEvents.class);
                SyncDataService.this.sendBroadcast(mintent);
                mintent.setClass(SyncDataService.this, ProvideShopping.class);
                SyncDataService.this.sendBroadcast(mintent);
                mintent.setClass(SyncDataService.this, ProvideList.class);
                SyncDataService.this.sendBroadcast(mintent);
                mintent.setClass(SyncDataService.this, SyncDataReceive.class);
                SyncDataService.this.sendBroadcast(mintent);
            }
            // Ends the service after the widgets are updated; the next start creates a fresh
            // instance whose onCreate sets downloadok back to true.
            SyncDataService.this.stopSelf();
        }

    }


    /**
     * Start-only service: binding returns null, so clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
