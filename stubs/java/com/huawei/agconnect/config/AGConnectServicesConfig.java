// Stand-in for HUAWEI AppGallery Connect's com.huawei.agconnect.config.AGConnectServicesConfig (not served by any
// registry): there is no services file; the app id is the package name.
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    private final Context context;

    private AGConnectServicesConfig(Context context) {
        this.context = context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }

    public String getString(String path) {
        return "client/app_id".equals(path) ? context.getPackageName() : null;
    }
}
