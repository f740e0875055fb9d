/*
 * Wraps one IapClient, bound to one Context, and reports every asynchronous Task outcome through
 * PurchaseHelperListener. queryIsReady checks the environment, getSkuDetails loads product info,
 * and launchBillingFLow opens the purchase screen under request code 1111. The caller then hands
 * the returned Intent to onPurchaseBack, which verifies the signature and either consumes the
 * purchase or reports it. getPurchasedItems restores existing purchases. All consumption attempts
 * share the tryusedtimes counter, and the context must be an Activity wherever it is cast.
 */
package com.obrevio.huawei.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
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

import org.json.JSONException;

public class PurchaseHelper {
    /**
     * This is cast to Activity in queryIsReady and launchBillingFLow, so those calls fail with
     * ClassCastException if a plain Context was passed.
     */
    private Context context;
    private IapClient iapClient;
    /**
     * Most callbacks check this for null, but onPurchaseBack calls it directly for kinds 1 and 2,
     * so a listener must be set before purchase results are parsed.
     */
    private PurchaseHelperListener purchaseHelperListener;
    public PurchaseHelper(Context context,PurchaseHelperListener listener){
            this.context=context;
            this.purchaseHelperListener=listener;
            iapClient=Iap.getIapClient(context);
    }
    /**
     * On success the raw return code goes to onServiceConnected. On failure ExceptionHandle.handle
     * runs with canResolve, which can open the sign-in screen under request code 1112; its return
     * value is discarded here.
     */
    public void queryIsReady(boolean canResolve){
            Task<IsEnvReadyResult> task=iapClient.isEnvReady();
            task.addOnSuccessListener(isEnvReadyResult -> {
                if(purchaseHelperListener!=null) {
                    purchaseHelperListener.onServiceConnected(isEnvReadyResult.getReturnCode());
                }
            }).addOnFailureListener(e -> ExceptionHandle.handle((Activity)context, e, canResolve));
    }
    /**
     * A non-null list, even an empty one, runs the loop and produces no callback at all.
     * onNoPurchase fires only when the result or its data list is null.
     */
    public void getPurchasedItems(int priceType){
        Task<OwnedPurchasesResult> task=iapClient.obtainOwnedPurchases(createOwnedPurchasesReq(priceType));
        task.addOnSuccessListener(result -> {
            if (null != result && null != result.getInAppPurchaseDataList()) {
                List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                // The signatures are read by position, so the signature at index i must belong to
                // the purchase data at index i.
                List<String> inAppSignature = result.getInAppSignature();
                for (int i = 0; i < inAppPurchaseDataList.size(); i++) {

                    String inAppPurseData = inAppPurchaseDataList.get(i);
                    String signature = inAppSignature.get(i);
                    // Entries that fail CipherUtil.doCheck are logged and skipped; the remaining
                    // entries are still processed.
                    if (CipherUtil.doCheck(inAppPurseData, signature,"MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAk92W2BZICTlIPIrVv9i/Asi0F2MOt01eSDs+ax1Jb2Tzj1QJMJoNQSycg+dtSHbIKKeGV0rQmJvyUxWTr9zanAzRbLdSpBBheEBe8sLX5veqeCC9WIGxOow0MTX3RgCx2YAzWtyON+qoBxShcrScpQqo3bAiTseJk0UB/v6j40WuPHJKEFqpvMshU0voYGrdMyxmEnzCit2BchyfOJmHg6E9ymMhaYYu5oA9LwoAzkiSoV8ddtqi+MKCKHLfLetmnzYS6NBgnZJaagH8Snrd58iBBl1WXdmpKy095N+VD1ELY1pvD/L6acArH13/XaIExXX242yKnNbXWzHP2RPgwkTuCIf+FQ/Tm5VGtSibY4Hnt8Kzrzg/1jDZ+CwTKcmDFT/lvomrxcLhXckUoyMkgf5PRtb061w5FcCKG2cYwF0i1YFdwAgA3nhdNbwDsQU5pVTHOJIdEjNk967gbfHLy9fasJNSCLdTUYFy8lq1KbMBEV0gf+67i6JGF6jiiJhXAgMBAAE=")) {
                        try {
                            InAppPurchaseData data = new InAppPurchaseData(inAppPurseData);
                            // For kind 1, a consume request is sent with fromquery true, so its
                            // success does not report anything. The listener is told here only
                            // when the purchase state is 0.
                            if(data.getKind()==1){
                                setpurchaseconsume(data,true);
                                if(data.getPurchaseState()==0 ){
                                    Log.e("mtest","hmsiap:"+data.getProductId()+"  "+data.getExpirationDate()+"  "+data.isSubValid()+"  "+data.isAutoRenewing()+"  "+data.getSubscriptionId()+"   "+data.getPurchaseState()+"   "+data.getKind());
                                        if(purchaseHelperListener!=null) {
                                            purchaseHelperListener.onHavePurchased(data);
                                        }
                                }
                            }else{
                                Log.e("mtest","hmsiap:"+data.getProductId()+"  "+data.getExpirationDate()+"  "+data.isSubValid()+"  "+data.isAutoRenewing()+"  "+data.getSubscriptionId()+"   "+data.getPurchaseState()+"    "+data.getKind());
                                // Entries of any other kind are reported only while isSubValid is
                                // true; they are never consumed on this path.
                                if(data.isSubValid()){
                                        if(purchaseHelperListener!=null) {
                                            purchaseHelperListener.onHavePurchased(data);
                                        }
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("mtest","hmsiap delivery:"+e.getMessage());
                        }
                    } else {
                        Log.e("mtest","hmsiap delivery:, verify signature error");
                    }
                }
            }else{
                if(purchaseHelperListener!=null) {
                    purchaseHelperListener.onNoPurchase();
                }
            }
        }).addOnFailureListener(e -> {
        });
    }
    /**
     * This counts every consume attempt made through this helper, retries included, and nothing
     * resets it, so the retry budget is shared across all purchases for the helper's lifetime.
     */
    private int tryusedtimes=0;
/**
 * fromquery decides who reports the purchase. When it is false, as on the purchase flow,
 * onHavePurchased fires only after consumption succeeds. When it is true, the owned-purchase query
 * has already reported, so success stays silent.
 */
public void setpurchaseconsume(InAppPurchaseData data,boolean fromquery){
    tryusedtimes++;
    Task<ConsumeOwnedPurchaseResult> task = iapClient.consumeOwnedPurchase(createConsumeOwnedPurchaseReq(data.getPurchaseToken()));
    task.addOnSuccessListener(consumeOwnedPurchaseResult -> {
            if(!fromquery){
                if(purchaseHelperListener!=null) {
                    purchaseHelperListener.onHavePurchased(data);
                }
            }
    }).addOnFailureListener(e -> {
        Log.v("mtest","hmsiap consume"+e.getMessage());
        // Every failed attempt shows its own toast, so retries can show several toasts in a row.
        Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            Status status = apiException.getStatus();
            int returnCode = apiException.getStatusCode();

            Log.e("mtest", "consumeOwnedPurchase fail,returnCode: " + returnCode);
        }
        // Trace from a fresh helper: the attempts run with the counter at 1, 2, 3 and 4. Failures
        // at 1, 2 and 3 each retry; after the fourth failure, 4<=3 is false and retrying stops.
        // That gives at most four attempts in total.
        if(tryusedtimes<=3){  // retry the consumption a limited number of times
            setpurchaseconsume(data,fromquery);
        }
    });
}
    /**
     * The listener is called only for a non-null result with a non-empty product list. An empty
     * list ends silently with no callback.
     */
    public void getSkuDetails(ArrayList<String> productIdList, int priceType){
        Task<ProductInfoResult> task = iapClient.obtainProductInfo(createProductInfoReq(priceType,productIdList));
        task.addOnSuccessListener(result -> {
            if (result != null) {
                if (!result.getProductInfoList().isEmpty()) {
                    if(purchaseHelperListener!=null) {
                        purchaseHelperListener.onSkuQueryResponse(result.getProductInfoList());
                    }
                }
            }
        }).addOnFailureListener(e -> {
            Log.v("mtest","hmsiap getskufailed  "+e.getMessage());
      if (e instanceof IapApiException) {
          IapApiException apiException = (IapApiException) e;
          int returnCode = apiException.getStatusCode();
          // Code 60050 only shows a sign-in toast here; unlike ExceptionHandle, this path never
          // opens the resolution screen.
          if (returnCode == 60050) {
              Toast.makeText(context,"Please sign in to the app with a HUAWEI ID.",Toast.LENGTH_SHORT).show();
          } else {
              Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
          }
      }else{
          Toast.makeText(context,"error",Toast.LENGTH_SHORT).show();
      }

        });
    }
   /**
    * payload is sent as the developer payload. The caller's activity result handler must pass the
    * Intent returned under request code 1111 to onPurchaseBack, or the purchase is never delivered
    * or consumed.
    */
   public void launchBillingFLow(int priceType,String onProductId,String payload){
       Task<PurchaseIntentResult> task = iapClient.createPurchaseIntent(createPurchaseIntentReq(priceType,onProductId,payload));
       task.addOnSuccessListener(result -> {
           Log.i("mtest","createPurchaseIntent, onSuccess");
           if (result == null) {
               Log.e("mtest","result is null");
               return;
           }
           Status status = result.getStatus();
           if (status == null) {
               Log.e("mtest","status is null");
               return;
           }
           if (status.hasResolution()) {
               try {
                   // The cast requires the context to be an Activity, because the purchase screen
                   // is started for a result.
                   status.startResolutionForResult((Activity)context, 1111);
               } catch (IntentSender.SendIntentException exp) {
                   Log.e("mtest",exp.getMessage());
               }
           } else {
               Log.e("mtest","intent is null");
           }
       }).addOnFailureListener(e -> {
           Log.e("mtest",e.getMessage());
           Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
           if (e instanceof IapApiException) {
               IapApiException iapApiException = (IapApiException) e;
               int returnCode = iapApiException.getStatusCode();
               Log.e("mtest","createPurchaseIntent, returnCode: " + returnCode);
           }

       });
   }
   /**
    * The return code chooses the path. Code 0 verifies and delivers the purchase, 60000 does
    * nothing, 60051 re-queries owned items, and any other code shows a generic failure toast.
    */
   public void onPurchaseBack(Intent data){
       PurchaseResultInfo purchaseResultInfo = iapClient.parsePurchaseResultInfoFromIntent(data);
       Log.v("mtest","hmsiap  buyback"+purchaseResultInfo.getReturnCode()+"  "+purchaseResultInfo.getErrMsg());
       switch (purchaseResultInfo.getReturnCode()) {
           case 0:
               String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
               String inAppSignature = purchaseResultInfo.getInAppDataSignature();

               if (CipherUtil.doCheck(inAppPurchaseData, inAppSignature,"MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAk92W2BZICTlIPIrVv9i/Asi0F2MOt01eSDs+ax1Jb2Tzj1QJMJoNQSycg+dtSHbIKKeGV0rQmJvyUxWTr9zanAzRbLdSpBBheEBe8sLX5veqeCC9WIGxOow0MTX3RgCx2YAzWtyON+qoBxShcrScpQqo3bAiTseJk0UB/v6j40WuPHJKEFqpvMshU0voYGrdMyxmEnzCit2BchyfOJmHg6E9ymMhaYYu5oA9LwoAzkiSoV8ddtqi+MKCKHLfLetmnzYS6NBgnZJaagH8Snrd58iBBl1WXdmpKy095N+VD1ELY1pvD/L6acArH13/XaIExXX242yKnNbXWzHP2RPgwkTuCIf+FQ/Tm5VGtSibY4Hnt8Kzrzg/1jDZ+CwTKcmDFT/lvomrxcLhXckUoyMkgf5PRtb061w5FcCKG2cYwF0i1YFdwAgA3nhdNbwDsQU5pVTHOJIdEjNk967gbfHLy9fasJNSCLdTUYFy8lq1KbMBEV0gf+67i6JGF6jiiJhXAgMBAAE=")){
                   // deliver the product according to its kind
                   try {
                       InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                       // Kind 0 goes through consumption first, kind 1 is reported at once, kind 2
                       // is reported only while isSubValid holds, and any other kind is dropped
                       // without feedback.
                       switch (inAppPurchaseDataBean.getKind()) {
                           case 0:
                               // With fromquery false, the listener hears of this purchase only
                               // after the consume request succeeds, including after a successful
                               // retry.
                               setpurchaseconsume(inAppPurchaseDataBean,false);
                               break;
                           case 1:
                               purchaseHelperListener.onHavePurchased(inAppPurchaseDataBean);
                               break;
                           case 2:
                               if(inAppPurchaseDataBean.isSubValid()){
                                   purchaseHelperListener.onHavePurchased(inAppPurchaseDataBean);
                               }
                               break;
                           default:
                               break;
                       }
                   } catch (JSONException e) {
                       // Malformed purchase JSON shows the same "Pay failed" toast as a failed
                       // payment, even though the return code was 0.
                       Log.e("mtest", "parse InAppPurchaseData JSONException", e);
                       Toast.makeText(context,"Pay failed",Toast.LENGTH_SHORT).show();
                   }
               } else {
                   // The payment was reported as successful, but the data is not delivered because
                   // signature verification failed.
                   Toast.makeText(context,"Pay successful,sign failed",Toast.LENGTH_SHORT).show();
               }
               break;
           case 60000:
               // 用户取消支付
               break;
           case 60051:
               // 商品已拥有，可以查询用户已购商品信息，给用户发放该商品
               getPurchasedItems(1);
               // Both price types 1 and 2 are queried, and each query reports its own results
               // separately through the listener.
               getPurchasedItems(2);
               Toast.makeText(context,"you have owned the product",Toast.LENGTH_SHORT).show();
               break;
           default:
               Toast.makeText(context,"Pay failed",Toast.LENGTH_SHORT).show();
               break;
       }
   }

    /**
     * The price type is the only filter set on the owned-purchase request.
     */
    private static OwnedPurchasesReq createOwnedPurchasesReq(int priceType) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        return req;
    }
    private ProductInfoReq createProductInfoReq(int priceType, ArrayList<String> productIds) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(productIds);
        return req;
    }
    private PurchaseIntentReq createPurchaseIntentReq(int priceType, String productId, String payload) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setPriceType(priceType);
        req.setProductId(productId);
        req.setDeveloperPayload(payload);
        return req;
    }
    /**
     * Every consume request carries the fixed developer challenge "testconsume", whichever
     * purchase token is given.
     */
    private ConsumeOwnedPurchaseReq createConsumeOwnedPurchaseReq(String purchasetoken) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchasetoken);
        req.setDeveloperChallenge("testconsume");
        return req;
    }
    /**
     * onHavePurchased can fire from getPurchasedItems, setpurchaseconsume and onPurchaseBack, so
     * it may be called more than once for the same purchase. onNoPurchase and onSkuQueryResponse
     * come only from their own queries, and onServiceConnected only from queryIsReady.
     */
    public interface PurchaseHelperListener{
        void onHavePurchased(InAppPurchaseData data);
        void onNoPurchase();
        void onSkuQueryResponse(List<ProductInfo> productInfoList);
        void onServiceConnected(int resultCode);
    }
}
