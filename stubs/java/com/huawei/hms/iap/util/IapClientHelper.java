// Stand-in for HUAWEI HMS Core's com.huawei.hms.iap.util.IapClientHelper (not served by any registry): no sign-in
// screen is ever shown, so its result reads as canceled.
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
    public static int parseRespCodeFromIntent(Intent data) {
        return 60000;
    }
}
