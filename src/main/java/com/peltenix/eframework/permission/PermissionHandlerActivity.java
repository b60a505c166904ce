/*
 * Runs queued permission requests one at a time from an activity with no layout. On creation or a
 * new intent it pulls the next filtered request from PermissionManager and asks the system for it
 * under request code 0. It records each result in the request, reports through the request's
 * callback, then pulls again. If rationale is enabled and a permission was denied with no system
 * rationale available, it first shows a dialog leading to app settings (request code 2).
 * permissionRequest holds the request in flight, and the activity finishes once the queue is
 * empty.
 */
package com.peltenix.eframework.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.peltenix.eframework.ui.dialog.CommonAlertDialog;

/**
 * 权限申请页面。无界面<br>
 */
public class PermissionHandlerActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private PermissionRequest permissionRequest;

    /**
     * Concatenates with no separator; a null or empty array gives an empty string, so the dialog
     * falls back to its generic message.
     */
    private String joinStrings(String[] strings) {
        String result = "";
        if (strings == null || strings.length == 0) {
            return result;
        }
        for (String s : strings) {
            result += s;
        }
        return result;
    }

    /**
     * Opens this app's system details page, whose return arrives in onActivityResult under request
     * code 2. If launching throws, the current request is reported with the results it already
     * holds and the queue moves on, so nothing waits for a return that will not come.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            if (permissionRequest != null) {
                permissionRequest.notifyCallback();
            }
            processNextRequest();
        }
    }

    /**
     * Builds a dialog that back presses and outside touches cannot dismiss, so only its two
     * buttons continue the queue. Nothing is shown once the activity is finishing, and an empty
     * rationale uses a generic message.
     */
    private void showPermissionDialog(Context context, String rationale) {
        if (isFinishing()) {
            return;
        }
        String message;
        if (TextUtils.isEmpty(rationale)) {
            message = "获取必要的权限，app才能正常运行";
        } else {
            message = rationale.substring(0, rationale.length() - 1);
        }
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setTitle("获取必要权限");
        builder.setMessage(message);
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (permissionRequest != null) {
                    permissionRequest.notifyCallback();
                }
                processNextRequest();
            }
        });
        builder.create().show();
    }

    /**
     * For each denied permission for which shouldShowRequestPermissionRationale is false, appends
     * its rationale if present and flags the request. A true result means the settings dialog is
     * up and the caller must not report yet; a dialog button or the settings return will. Example:
     * results [granted, denied], with the second not eligible for rationale, gives true and a
     * message from rationales[1].
     */
    private boolean handleDeniedPermissions(String[] targetPermissions, String[] rationales, int[] grantResults) {
        boolean denied = false;
        String message = "";
        for (int i = 0; i < targetPermissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, targetPermissions[i])) {
                if (rationales != null && i < rationales.length && !TextUtils.isEmpty(rationales[i])) {
                    message += rationales[i];
                }
                denied = true;
            }
        }
        if (denied) {
            showPermissionDialog(PermissionHandlerActivity.this, message);
        }
        return denied;
    }

    /**
     * PermissionManager has already reported and dropped any fully granted requests, so a non-null
     * result still lacks permissions. If the system request throws, the settings dialog is shown
     * with all rationales instead. A null result means the queue is empty, so the activity closes
     * with no exit animation.
     */
    private void processNextRequest() {
        permissionRequest = PermissionManager.getInstance().nextRequest(getApplicationContext());
        if (permissionRequest != null) {
            String[] permissions = permissionRequest.getPermissions();
            if (permissions != null && permissions.length > 0) {
                try {
                    ActivityCompat.requestPermissions(this, permissions, 0);
                } catch (Exception e) {
                    showPermissionDialog(PermissionHandlerActivity.this, joinStrings(permissionRequest.getRationales()));
                }
            }
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Re-filtering after settings re-checks each permission. If all are now held the request is
     * reported as granted and null comes back; otherwise the narrowed request is reported with its
     * recorded results, and the next request follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            permissionRequest = PermissionManager.getInstance().filterRequest(getApplicationContext(), permissionRequest);
            if (permissionRequest != null) {
                permissionRequest.notifyCallback();
            }
            processNextRequest();
        }
    }

    @Override
    public void onBackPressed() {
        //do nothing，阻止backpress事件
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processNextRequest();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNextRequest();
    }

    /**
     * With no request in flight the answer is dropped and the queue advances. Each returned result
     * overwrites the request's default of denied, and reporting waits whenever
     * handleDeniedPermissions shows its dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (permissionRequest == null) {
                processNextRequest();
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                permissionRequest.setResult(permissions[i], grantResults[i]);
            }
            if (permissionRequest.isShowRationale() && handleDeniedPermissions(permissions, permissionRequest.getRationales(), grantResults)) {
                return;
            }
            permissionRequest.notifyCallback();
            processNextRequest();
        }
    }
}
