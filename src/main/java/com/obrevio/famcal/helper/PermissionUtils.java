/*
 * Drives Android runtime permission requests for storage, contacts and calendar and turns their
 * outcomes into PermissionGrant callbacks. A single request uses a code that indexes
 * requestPermissions; the two storage permissions are asked as a pair, and so are the two calendar
 * permissions. A bulk request covers mrequestPermissions under CODE_MULTI_PERMISSION. The hosting
 * Activity must forward its permission results to requestPermissionsResult, which routes them by
 * code. After a denial it shows either a retry dialog that restarts the request or a dialog
 * leading to the app's settings page.
 */
package com.obrevio.famcal.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.obrevio.famcal.activity.MyApplication;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {
    private static final String TAG ="PermissionUtils";
    /**
     * 需要进行检测的权限数组
     */
    private static final String[] requestPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR};

    /**
     * getNoGrantedPermission checks this list for the bulk request. READ_CONTACTS is not in it, so
     * requestMultiPermissions never asks for contacts.
     */
    private static final String[] mrequestPermissions = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 100 lies outside 0..4, which lets requestPermissionsResult pass bulk results to
     * requestMultiResult before its index range check. It is also the code sent to PermissionGrant
     * when a bulk request is settled.
     */
    public static final int CODE_MULTI_PERMISSION = 100;
    /**
     * Each single code is the index of its permission in requestPermissions. Both
     * requestPermission and requestPermissionsResult rely on this, so reordering that array
     * changes what a code asks for.
     */
    public static final int CODE_READ_EXTERNAL_STORAGE = 0;
    public static final int CODE_WRITE_EXTERNAL_STORAGE= 1;
    public static final int CODE_READ_CONTACTS = 2;
    public static final int CODE_READ_CALENDAR = 3;
    public static final int CODE_WRITE_CALENDAR = 4;

    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    public static final String PERMISSION_READ_CALENDAR = Manifest.permission.READ_CALENDAR;
    public static final String PERMISSION_WRITE_CALENDAR = Manifest.permission.WRITE_CALENDAR;

    /**
     * Receives a single CODE_ value, 100 for bulk requests, or 111, which requestPermissionsResult
     * sends after a denial. Implementations must check the code, because some calls come without a
     * grant.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Asks for one permission by code. If the permission is missing, the system prompt opens,
     * MyApplication.requestpermission is set, and the answer arrives later through
     * requestPermissionsResult. If it is already held, the callback fires at once. A null activity
     * or an out-of-range code returns with no callback.
     */
    public static void requestPermission(final Activity activity, final int requestCode, PermissionGrant grant) {
        if (activity == null) {
            return;
        }
        if (requestCode < 0 || requestCode >= requestPermissions.length) {
            return;
        }
        String permission = requestPermissions[requestCode];
        //表示未授权时
        int hasPermission = 0;
        // A RuntimeException from the check ends the call silently, with no request and no
        // callback.
        try {
            hasPermission = (ActivityCompat.checkSelfPermission(activity, permission));
        } catch (RuntimeException e) {
            return;
        }
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // Codes 0 and 1 add the other storage permission and code 3 adds WRITE_CALENDAR, so
            // one prompt covers both. The request code stays the original, and
            // requestPermissionsResult judges the pair by its first result.
            String[] permissionis = new String[]{permission};

            if (requestCode == 0){
                permissionis = new String[]{permission,requestPermissions[1]};
            }
            if (requestCode == 1){
                permissionis = new String[]{permission,requestPermissions[0]};
            }
            if (requestCode == 3){
                permissionis = new String[]{permission,requestPermissions[4]};
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                ActivityCompat.requestPermissions(activity, permissionis, requestCode);
                MyApplication.requestpermission = true;
            } else {
                ActivityCompat.requestPermissions(activity, permissionis, requestCode);
                MyApplication.requestpermission = true;
            }
        } else {
            // The coded permission is held, but its partner may not be, so a missing partner is
            // requested alone without setting MyApplication.requestpermission. Both storage
            // follow-ups use code 0, including the one for code 1, and the calendar follow-up uses
            // code 3.
            if (requestCode == 0){
                try {
                    hasPermission = (ActivityCompat.checkSelfPermission(activity, requestPermissions[1]));
                } catch (RuntimeException e) {
                    return;
                }
                if(hasPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{requestPermissions[1]}, 0);
                }
            }
            if (requestCode == 1){
                try {
                    hasPermission = (ActivityCompat.checkSelfPermission(activity, requestPermissions[0]));
                } catch (RuntimeException e) {
                    return;
                }
                if(hasPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{requestPermissions[0]}, 0);
                }
            }
            if (requestCode == 3){
                try {
                    hasPermission = (ActivityCompat.checkSelfPermission(activity, requestPermissions[4]));
                } catch (RuntimeException e) {
                    return;
                }
                if(hasPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{requestPermissions[4]}, 3);
                }
            }
            // This runs even when a partner request has just been launched, so the caller hears of
            // the grant before the partner's result arrives.
            grant.onPermissionGranted(requestCode);
        }
    }

    /**
     * Expects permissions and grantResults to be parallel arrays. Each denial is sorted by
     * shouldShowRequestPermissionRationale: true means the user can still be asked, and false
     * usually means the prompt will no longer appear, leaving settings as the only route.
     */
    private static void requestMultiResult(Activity activity, String[] permissions, int[] grantResults,PermissionGrant grant) {
        if (activity == null) {
            return;
        }
        Map<String, Integer> perms = new HashMap<>();
        List<String> notGranted = new ArrayList<>();
        List<String> shouldrequest = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])){
                    shouldrequest.add(permissions[i]);
                } else {
                    notGranted.add(permissions[i]);
                }
            } else {
                // A granted storage-read or calendar-read permission fires its own callback right
                // away, in addition to any 100 sent below.
                if(permissions[i].equals(PermissionUtils.PERMISSION_READ_EXTERNAL_STORAGE)) {
                    grant.onPermissionGranted(PermissionUtils.CODE_READ_EXTERNAL_STORAGE);
                }
                if(permissions[i].equals(PermissionUtils.PERMISSION_READ_CALENDAR)) {
                    grant.onPermissionGranted(PermissionUtils.CODE_READ_CALENDAR);
                }
            }

        }

        // 100 is sent only when every returned permission was granted, and the callback carries
        // no list of which ones.
        if(shouldrequest.size()==0 && notGranted.size()==0 && permissions.length>0){
            grant.onPermissionGranted(PermissionUtils.CODE_MULTI_PERMISSION);
        }else if(shouldrequest.size()==permissions.length){
            tryagain(activity,"Are you sure? You won't be able to use Fam Cal if you deny permission.",grant);
        }else{
            // In a mix, any permanent refusal leads to the settings dialog; otherwise the retry
            // dialog is shown. Neither path sends 100 for this round.
            if(notGranted.size()>0){
                openSettingActivity(activity, activity.getString(R.string.permission_hint));
            }else{
                tryagain(activity,"Are you sure? You won't be able to use Fam Cal if you deny permission.",grant);
            }
        }
    }

    /**
     * Requests every permission from mrequestPermissions that is not yet held, under code 100, and
     * the results return through requestPermissionsResult. A null list means a check threw, and
     * the call returns with no callback. When all are held, 100 is sent at once without a prompt.
     */
    public static void requestMultiPermissions(final Activity activity, PermissionGrant grant) {
        ArrayList<String> permission = getNoGrantedPermission(activity, false);
        final ArrayList<String> shouldRationalePermissionsList = getNoGrantedPermission(activity, true);
        if (permission == null || shouldRationalePermissionsList == null) {
            return;
        }
        Log.v("mtest","requestMultiPermissions permissionsList:"+permission.size()+",shouldRationalePermissionsList:"+shouldRationalePermissionsList.size());
        if(permission.size() > 0) {
            MyApplication.requestpermission = true;
            ActivityCompat.requestPermissions(activity, permission.toArray(new String[permission.size()]), PermissionUtils.CODE_MULTI_PERMISSION);
            Log.v("mtest","showMessageOKCancel requestPermissions"+permission.size());
        }else if (shouldRationalePermissionsList.size() > 0) {
            MyApplication.requestpermission = true;
            // Here the request waits for OK. Cancel only closes the dialog and sends no callback.
            showMessageOKCancel(activity, "should open those permission", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, shouldRationalePermissionsList.toArray(new String[shouldRationalePermissionsList.size()]), PermissionUtils.CODE_MULTI_PERMISSION);
                    Log.v("mtest","showMessageOKCancel requestPermissions");
                }
            });
        } else {
            grant.onPermissionGranted(PermissionUtils.CODE_MULTI_PERMISSION);
        }

    }

    private static void showMessageOKCancel(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Entry point for the Activity's permission-result callback. Bulk results go to
     * requestMultiResult, and single codes outside 0..4 are dropped with no callback.
     */
    public static void requestPermissionsResult(final Activity activity, final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, PermissionGrant grant) {
        if (activity == null) {
            return;
        }
        if (requestCode == PermissionUtils.CODE_MULTI_PERMISSION) {
            requestMultiResult(activity, permissions, grantResults, grant);
            return ;
        }
        if (requestCode < 0 || requestCode >= requestPermissions.length) {
            return;
        }

        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
        } else {
            // Empty arrays are reported with 111, the same as a denial.
            if(permissions == null||permissions.length==0){
                grant.onPermissionGranted(111);
            }else if((requestCode==CODE_READ_EXTERNAL_STORAGE||requestCode==CODE_WRITE_EXTERNAL_STORAGE||requestCode==CODE_READ_CALENDAR)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Paired codes 0, 1 and 3 return two results, so the length-1 test fails for them.
                // The pair then counts as granted when its first permission, the coded one, was
                // granted, even if the partner was refused.
                grant.onPermissionGranted(requestCode);
            }else{
                // 111 is sent in both branches. If the permission can be asked again, a retry
                // dialog is offered. Otherwise the settings dialog opens first and 111 follows it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])){
                    grant.onPermissionGranted(111);
                    tryagaindan(activity,"Are you sure? You won't be able to use Fam Cal if you deny permission.",grant,requestCode);
                } else {
                    openSettingActivity(activity, activity.getResources().getString(R.string.permission_hint));
                    grant.onPermissionGranted(111);
                }
            }

        }
    }

    /**
     * The positive button opens this app's details page in system settings, using a package URI
     * built from the activity's package name. Nothing here listens for the return from that page.
     * Taps outside the dialog do not close it.
     */
    private static void openSettingActivity(final Activity activity, String message) {
        AlertDialog settingDialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("GO TO SETTINGS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("NOT NOW", null)
                .create();
        settingDialog.setCanceledOnTouchOutside(false);
        settingDialog.show();
    }

    /**
     * TRY AGAIN calls requestPermission with the same code, so repeated refusals can keep coming
     * back to this dialog. YES,DENY just closes it, because the caller has already sent 111.
     */
    private static void tryagaindan(final Activity activity, String message,final PermissionGrant grant,final int requestCode) {
        AlertDialog settingDialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission(activity,requestCode,grant);
                    }
                })
                .setNegativeButton("YES,DENY", null)
                .create();
        settingDialog.setCanceledOnTouchOutside(false);
        settingDialog.show();
    }


    /**
     * TRY AGAIN reruns requestMultiPermissions from the start. YES,DENY closes the dialog with no
     * callback, so no 100 is sent for that round.
     */
    private static void tryagain(final Activity activity, String message,final PermissionGrant grant) {
        AlertDialog settingDialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestMultiPermissions(activity,grant);
                    }
                })
                .setNegativeButton("YES,DENY", null)
                .create();
        settingDialog.setCanceledOnTouchOutside(false);
        settingDialog.show();
    }

    /**
     * Returns the permissions not granted to the activity, in mrequestPermissions order. An empty
     * list means all are held, and null means a check threw, which callers treat as a signal to
     * stop.
     */
    public static ArrayList<String> getNoGrantedPermission(Activity activity, boolean isShouldRationale) {
        ArrayList<String> permissions = new ArrayList<>();
        for (int i = 0; i < mrequestPermissions.length; i++) {
            String requestPermission = mrequestPermissions[i];
            int checkSelfPermission = 0;
            try {
                checkSelfPermission = ActivityCompat.checkSelfPermission(activity, requestPermission);
            } catch (RuntimeException e) {
                return null;
            }

            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(requestPermission);
            }
        }
        return permissions;
    }

    private static void shouldShowRationale(final Activity activity, final int requestCode, String permissionName) {
    }
}
