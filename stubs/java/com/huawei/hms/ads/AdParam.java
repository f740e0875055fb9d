// Stand-in for HUAWEI Ads Kit's com.huawei.hms.ads.AdParam (not served by any registry).
package com.huawei.hms.ads;

public class AdParam {
    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
