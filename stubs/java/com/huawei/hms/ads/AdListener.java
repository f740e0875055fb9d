// Stand-in for HUAWEI Ads Kit's com.huawei.hms.ads.AdListener (not served by any registry).
package com.huawei.hms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailed(int errorCode) {
    }
}
