/*
 * Turns a failed in-app purchase call into feedback for the user. handle reads the status code of
 * an IapApiException and shows a short toast for each known code. For codes 60050 and 60055 it can
 * instead launch the resolution screen carried in the exception's Status, through
 * startResolutionForResult, using request codes 1112 and 1113 so the calling activity can tell the
 * two results apart. Any other exception gets a generic toast and its message is logged.
 */
package com.obrevio.huawei.iap;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.support.api.client.Status;

/**
 * The utility class for handling IAP exceptions.
 *
 */
public class ExceptionHandle {
    /**
     * Process after successful handling.
     */
    public static final int SOLVED = 0;

    /**
     * Specific exception handling.
     *
     * @param activity Activity that invokes the API.
     * @param e        Handled exception object.
     * @param canResolve Whether a resolution screen may be started for sign-in errors.
     *
     * @return Exception processing result.
     */
    public static int handle(Activity activity, Exception e,boolean canResolve) {
      // Only IapApiException carries a status code; every other exception type falls through to
      // the generic branch below.
      if (e instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) e;
            Log.v("mtest","returnCode: " + iapApiException.getStatusCode());
            int returnCode = iapApiException.getStatusCode();

            switch (returnCode) {
                case 60051:
                    Toast.makeText(activity, "Product already owned error!", Toast.LENGTH_SHORT).show();
                    // This is the only path that returns something other than SOLVED. A caller can
                    // compare the result with 60051 to detect an already-owned product and react,
                    // for example by querying owned purchases; every other case, default included,
                    // reaches return SOLVED.
                    return 60051;
                case 60052:
                    Toast.makeText(activity, "Product not owned error!", Toast.LENGTH_SHORT).show();
                    break;
                case 60053:
                    Toast.makeText(activity, "Product consumed error!", Toast.LENGTH_SHORT).show();
                    break;
                case 60054:
                    Toast.makeText(activity, "Order account area not supported error!", Toast.LENGTH_SHORT).show();
                    break;
                case 60050:
                    // When canResolve is false, no screen is launched and only a toast is shown,
                    // so the same handler serves calls that must not open UI.
                    if (canResolve) {
                        startResolutionForResult(activity, iapApiException.getStatus(), 1112);
                    } else {
                        Toast.makeText(activity, "Please sign in to the app with a HUAWEI ID.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 60020:
                    Toast.makeText(activity, "Order vr uninstall error!", Toast.LENGTH_SHORT).show();
                    break;
                case 60005:
                    Toast.makeText(activity, "Order state net error!", Toast.LENGTH_SHORT).show();
                    break;
                case 60001:
                    Toast.makeText(activity, "Order state param error!", Toast.LENGTH_SHORT).show();
                    break;
                case 60000:
                    Toast.makeText(activity, "Order has been canceled!", Toast.LENGTH_SHORT).show();
                    break;
                case 60055:
                    // With canResolve false, code 60055 ends with no toast and no screen, so the
                    // user sees nothing.
                    if (canResolve) {
                        startResolutionForResult(activity, iapApiException.getStatus(), 1113);
                    }
                    break;
                default:
                    Toast.makeText(activity, "Order unknown error!", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Toast.makeText(activity, "external error", Toast.LENGTH_SHORT).show();
            Log.e("mtest",e.getMessage());
        }
        return SOLVED;
    }
    /**
     * Call the Activity method to start the authentication screen.
     *
     * @param activity Activity that invokes this API.
     * @param status   Status parameter.
     * @param requestCode Request code.
     */
    public static void startResolutionForResult(Activity activity, Status status, int requestCode) {
        // A null status is logged and ignored, so handle still returns its normal result and the
        // caller is not told that nothing was launched.
        if (status == null) {
            Log.e("mtest","status is null");
            return;
        }
        // The screen is launched only when the status carries a resolution. Its outcome arrives in
        // the activity's result callback under requestCode.
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException exp) {
                Log.e("mtest",exp.getMessage());
            }
        } else {
            Log.e("mtest","intent is null");
        }
    }
}
