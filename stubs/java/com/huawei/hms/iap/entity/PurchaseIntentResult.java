// Stand-in for HUAWEI HMS Core's com.huawei.hms.iap.entity.PurchaseIntentResult (not served by any registry); the
// stand-in's purchase request always fails, so no result carries a payment screen.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    public Status getStatus() {
        return null;
    }
}
