/*
 * Runs a download-only DbManagerTask that fetches notification data for the user and circle stored
 * in preferences, and is started after a push arrives. Each start sets MyApplication.getdataok to
 * true. syncrefresh, the SyncInterface callback handed to the task, sets it back to false. Binding
 * is not supported, since onBind returns null.
 */
package com.obrevio.famcal.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.impletems.SyncInterface;

public class NotifyService extends Service implements SyncInterface {

    private Context context;
    private SharedPreferences sp;
    private String userID;
    private String circleID;
    private CircleDBHelper db;
    private AmazonClientManager clientManager;
    public DbManagerTask dbManagerTask;
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        MyApplication.getdataok=true;
        context=NotifyService.this;
        sp = this.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        userID = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        clientManager= new AmazonClientManager(context);
        db=new CircleDBHelper(context);
        dbManagerTask=new DbManagerTask(context,clientManager,db);
        dbManagerTask.setinterface(this);
        dbManagerTask.setuserandcircleid(circleID,userID);
        dbManagerTask.setjustdownload(true,true);
        dbManagerTask.execute(DbManagerType.GET_NOTIFY_DATA);

    }

    @Override
    public void syncrefresh() {
        MyApplication.getdataok=false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
