/*
 * Reacts to a custom "datasync" broadcast or to the system's date-change broadcast by opening
 * WidgetInActivity with extra type 1; both branches build the same intent.
 */
package com.obrevio.famcal.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrevio.famcal.activity.WidgetInActivity;

public class SyncDataReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("datasync")){
            Intent i = new Intent(context, WidgetInActivity.class);
            // NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TASK
            // also removes any activities already in that task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("type",1);
            context.startActivity(i);

        }else if(action.equals("android.intent.action.DATE_CHANGED")){
            Intent i = new Intent(context, WidgetInActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("type",1);
            context.startActivity(i);
        }
    }
}
