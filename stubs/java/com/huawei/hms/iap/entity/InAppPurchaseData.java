// Stand-in for HUAWEI HMS Core's com.huawei.hms.iap.entity.InAppPurchaseData (not served by any registry): the purchase record, read from the
// JSON string the store signs.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only some of the getters of HMS's InAppPurchaseData; the real class also reads order id, price,
 * currency and more.
 */
public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String jsonData) throws JSONException {
        json = new JSONObject(jsonData);
    }

    public int getKind() {
        return json.optInt("kind");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getSubscriptionId() {
        return json.optString("subscriptionId");
    }

    public long getExpirationDate() {
        return json.optLong("expirationDate");
    }

    public boolean isSubValid() {
        return json.optBoolean("subIsvalid");
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }
}
