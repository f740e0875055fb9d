// Stand-in for HUAWEI HMS Core's com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult (not served by any registry).
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
