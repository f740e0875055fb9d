/*
 * Acts as a pass-through: it maps the integer extra "type" to a service, starts it and finishes at
 * once without setting a layout. Types 1 and 2 both start SyncDataService and set
 * MyApplication.widgetrefresh. Type 2 also passes changedata and starts WidgetRefreshService
 * first. A failure while starting is logged and saved as lasterror = true in the app's
 * default-named preferences.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.obrevio.famcal.notification.AnniverService;
import com.obrevio.famcal.notification.BirthdayService;
import com.obrevio.famcal.notification.EventService;
import com.obrevio.famcal.push.NotifyService;
import com.obrevio.famcal.widget.ServiceMonth;
import com.obrevio.famcal.widget.SyncDataService;
import com.obrevio.famcal.widget.WidgetRefreshService;

public class WidgetInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent1 = getIntent();
        // A missing extra defaults to 0, which starts ServiceMonth.
        int type = intent1.getIntExtra("type", 0);

        try {
            Intent intent = new Intent();

            if (type == 0) {
                intent.setClass(WidgetInActivity.this, ServiceMonth.class);
            } else if (type == 1) {
                //syncdata
                MyApplication.widgetrefresh = true;
                intent.setClass(WidgetInActivity.this, SyncDataService.class);
            } else if (type == 2) {
                MyApplication.widgetrefresh = true;
                intent.putExtra("changedata", true);
                intent.setClass(WidgetInActivity.this, SyncDataService.class);
                Intent intent2 = new Intent();
                intent2.setClass(WidgetInActivity.this, WidgetRefreshService.class);
                startService(intent2);

            } else if (type == 3) {
                intent.setClass(WidgetInActivity.this, EventService.class);
            } else if (type == 4) {
                intent.setClass(WidgetInActivity.this, BirthdayService.class);
            } else if (type == 5) {
                intent.setClass(WidgetInActivity.this, NotifyService.class);
            } else if (type == 6) {
                intent.setClass(WidgetInActivity.this, AnniverService.class);
            }

            // Types 3 to 6 map, in order, to EventService, BirthdayService, NotifyService and
            // AnniverService.
            startService(intent);

        } catch (Exception e) {
            Log.v("mtest", "oncre sync   sssaasss" + e.toString());
            SharedPreferences.Editor editor2 = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
            editor2.putBoolean("lasterror", true);
            editor2.commit();
        }


        // Reached after both success and failure, so this activity never stays open.
        finish();

    }
}
