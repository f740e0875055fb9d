/*
 * Handles the daily "widgetrefresh" alarm that WidgetRefreshService schedules. If a user id is
 * stored in the shared preferences, it sends a "downloadokrefresh" broadcast and opens
 * WidgetInActivity with type 2. If no user id is stored, the broadcast is dropped.
 */
package com.obrevio.famcal.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.WidgetInActivity;

public class WidgetRefreshReciver extends BroadcastReceiver{

    private SharedPreferences sp;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals("widgetrefresh")){
            Log.v("mtest","oncre sync"+action);
            String packagename = context.getPackageName();
            sp = context.getSharedPreferences(packagename+"_preferences",  Context.MODE_MULTI_PROCESS);
            // A missing userID reads as an empty string, which this code treats as having no
            // signed-in account.
            String userid = sp.getString("userID", "");
            if(!userid.equals("")) {
                Intent refreshintent = new Intent();
                refreshintent.setAction("downloadokrefresh");
                context.sendBroadcast(refreshintent);
                Intent intent1 = new Intent(context, WidgetInActivity.class);
                // A receiver has no activity of its own, so NEW_TASK is always set. CLEAR_TASK is
                // added only when MyApplication reports that the app is not in the foreground.
                if (!MyApplication.isApplicationInForeground()) {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else{
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent1.putExtra("type",2);
                context.startActivity(intent1);

            }

        }
    }
}
