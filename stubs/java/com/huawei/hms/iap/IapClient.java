// Stand-in for HUAWEI HMS Core's in-app purchase client com.huawei.hms.iap.IapClient (not served by any registry).
// Billing answers unpaid: the store is ready, it lists the products asked for (price from the tier in the id,
// e.g. "_t25" is $25.00), owns nothing, and a purchase request never succeeds.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

public class IapClient {
    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        int IN_APP_NONCONSUMABLE = 1;
        int IN_APP_SUBSCRIPTION = 2;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return new Task<>(new IsEnvReadyResult(0), null);
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return new Task<>(new OwnedPurchasesResult(), null);
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> list = new ArrayList<>();
        for (String id : req.getProductIds()) {
            int type = id.contains("_lt_") ? PriceType.IN_APP_NONCONSUMABLE : PriceType.IN_APP_SUBSCRIPTION;
            if (type == req.getPriceType()) {
                String tier = id.replaceAll(".*_t(\\d+).*", "$1");
                list.add(new ProductInfo(id, type, "$" + tier + ".00"));
            }
        }
        return new Task<>(new ProductInfoResult(list), null);
    }

    /**
     * Always fails in this stub, while HMS returns a purchase intent for a product that can be
     * bought.
     */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return new Task<>(null, new IapApiException(new Status(60005, "Purchases are not available")));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        return new Task<>(null, new IapApiException(new Status(60052, "Product not owned")));
    }

    /**
     * Ignores the returned data and always reports a cancel here, while HMS reads the purchase
     * result out of the intent.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(60000, "Purchase canceled");
    }
}
