/*
 * Declares a service that refuses binding: onBind returns null, and the class has no other
 * behaviour.
 */
package com.obrevio.famcal.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GCMIntentService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
