// Stand-in for HUAWEI HMS Core's com.huawei.hms.iap.entity.OwnedPurchasesResult (not served by any registry): the stand-in owns nothing, so
// both lists are absent.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    public List<String> getInAppPurchaseDataList() {
        return null;
    }

    public List<String> getInAppSignature() {
        return null;
    }
}
