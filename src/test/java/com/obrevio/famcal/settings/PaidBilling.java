package com.obrevio.famcal.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.List;

/**
 * The project's one way to have billing answer "paid", for tests alone: a shadow of the HMS stand-in's Iap (use it with
 * {@code @Config(shadows = PaidBilling.class, instrumentedPackages = "com.huawei.hms.iap")}) whose store owns a lifetime
 * Gold purchase and completes every purchase request, each purchase signed as the store signs it. The key is made
 * here: the app checks every purchase against its own public key (PurchaseHelper, CipherUtil), whose private half
 * no test has, so what this store signs can only be refused.
 */
@Implements(Iap.class)
public class PaidBilling {
    static final KeyPair STORE_KEY = newKey();
    /** A lifetime (kind 1) purchase of the Gold product the Gold screen offers, purchased (state 0). */
    static final String LIFETIME = "{\"kind\":1,\"productId\":\"hw_fc_lt_t25\",\"purchaseState\":0,"
            + "\"purchaseToken\":\"token-1\",\"purchaseTime\":1700000000000}";
    static final String SIGNATURE = sign(LIFETIME);

    @Implementation
    protected static IapClient getIapClient(Context context) {
        return new IapClient() {
            @Override
            public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
                return new Task<OwnedPurchasesResult>(new OwnedPurchasesResult() {
                    @Override
                    public List<String> getInAppPurchaseDataList() {
                        return Collections.singletonList(LIFETIME);
                    }

                    @Override
                    public List<String> getInAppSignature() {
                        return Collections.singletonList(SIGNATURE);
                    }
                }, null);
            }

            @Override
            public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
                return new Task<PurchaseIntentResult>(new PurchaseIntentResult() {
                    @Override
                    public Status getStatus() {
                        return new Status(0, "pay") {
                            @Override
                            public boolean hasResolution() {
                                return true;
                            }

                            @Override
                            public void startResolutionForResult(Activity activity, int requestCode) {
                                activity.startActivityForResult(new Intent("com.huawei.hms.iap.PAY"), requestCode);
                            }
                        };
                    }
                }, null);
            }

            @Override
            public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
                return new PurchaseResultInfo(0, "paid") {
                    @Override
                    public String getInAppPurchaseData() {
                        return LIFETIME;
                    }

                    @Override
                    public String getInAppDataSignature() {
                        return SIGNATURE;
                    }
                };
            }
        };
    }

    static String publicKey() {
        return Base64.encodeToString(STORE_KEY.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static KeyPair newKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(3072);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(STORE_KEY.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
