/*
 * Checks runtime permissions and queues requests for them through one shared instance. dispatch
 * first strips already-held permissions from a request and reports at once if none remain. Below
 * API 23 the rest is reported directly; otherwise the request joins a queue, and
 * PermissionHandlerActivity is started if none is running. That activity drains the queue through
 * nextRequest until it gets null, which clears the running flag so the next enqueue starts it
 * again. The queue and flag are changed under the instance lock in enqueue and nextRequest.
 */
package com.peltenix.eframework.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理<br>
 */
public class PermissionManager {

    /**
     * True from a successful activity start until nextRequest finds the queue empty; it keeps a
     * second handler activity from starting while one is draining.
     */
    private boolean requesting;//标记是否有正在请求权限的requester
    private List<PermissionRequest> pendingRequests;

    private PermissionManager() {
        this.pendingRequests = new ArrayList<PermissionRequest>();
    }

    /**
     * 单例
     */
    public static PermissionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 通过AppOpsManager再次确认权限对应的操作是否被允许
     */
    private static boolean isPermissionOpAllowed(Context context, String permission) {
        // There are no app ops to consult below API 23. A permission with no mapped op, or any
        // failure reaching the service, counts as allowed; only a mode other than MODE_ALLOWED
        // turns a granted permission into a refusal.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                String op = AppOpsManager.permissionToOp(permission);
                if (op == null) {
                    return true;
                } else {
                    int mode = manager.checkOpNoThrow(op, context.getApplicationInfo().uid, context.getPackageName());
                    return (mode == AppOpsManager.MODE_ALLOWED);
                }
            } catch (Exception e) {
            }
            return true;
        }
    }

    /**
     * 检查是否具有指定权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // A null context or an empty name is refused outright. If the check throws, the flag falls
        // back to denied from API 23 and granted below it, and app ops are consulted only for a
        // granted flag.
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        int flag;
        try {
            flag = ContextCompat.checkSelfPermission(context, permission);
        } catch (Exception e) {
            flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        boolean result = (flag == PackageManager.PERMISSION_GRANTED);
        if (result) {
            result = isPermissionOpAllowed(context, permission);
        }
        return result;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application context. If
     * the start throws, the request stays queued with the flag cleared, so the next enqueue tries
     * again.
     */
    private synchronized void enqueue(Context context, PermissionRequest request) {
        pendingRequests.add(request);
        if (!requesting) {
            try {
                Intent intent = new Intent(context, PermissionHandlerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
                requesting = true;
            } catch (Exception e) {
                requesting = false;
            }
        }
    }

    /**
     * Pops requests in FIFO order and filters each; fully granted ones are reported inside
     * filterRequest and skipped. Returns the first request that still needs a prompt, or clears
     * requesting and returns null when the queue empties.
     */
    synchronized PermissionRequest nextRequest(Context context) {
        PermissionRequest nextRequest = null;
        while (pendingRequests != null && pendingRequests.size() > 0) {
            nextRequest = pendingRequests.get(0);
            pendingRequests.remove(0);
            nextRequest = filterRequest(context, nextRequest);
            if (nextRequest != null) {
                break;
            }
        }
        if (nextRequest == null) {
            requesting = false;
        }
        return nextRequest;
    }

    /**
     * 读取请求数据，如果所有权限都已授予，则直接调用回调，返回空
     */
    PermissionRequest filterRequest(Context context, PermissionRequest request) {
        // Narrows the request in place. Example: [CAMERA, RECORD_AUDIO, LOCATION] with CAMERA held
        // marks CAMERA granted in the result map and leaves [RECORD_AUDIO, LOCATION] with
        // rationales from indexes 1 and 2, so later callbacks still count CAMERA as granted.
        if (request == null) {
            return null;
        }
        String[] permissions = request.getPermissions();
        int p_size = permissions.length;
        //元素只有1个，可以快速处理
        if (p_size == 1) {
            // A held single permission is reported straight away, so its map entry is not updated.
            boolean has = hasPermission(context, permissions[0]);
            if (has) {
                request.notifyAllGranted();
                return null;
            }
            return request;
        } else {
            List<String> permissionList = new ArrayList<String>(p_size);
            List<String> rationalList = new ArrayList<String>(p_size);

            //过滤掉已经授权的权限
            for (int i = 0; i < p_size; i++) {
                String permission = permissions[i];
                if (!TextUtils.isEmpty(permission)) {
                    boolean has = hasPermission(context, permission);
                    if (has) {
                        //标记已经授予的权限
                        request.setResult(permission, PackageManager.PERMISSION_GRANTED);
                    } else {
                        permissionList.add(permission);
                        // Rationales share indexes with permissions: build() sizes them to the
                        // permission count, and this loop narrows both together.
                        rationalList.add(request.getRationales()[i]);
                    }
                }
            }

            if (permissionList.size() == 0) {//全部权限都已被授予，直接调用回调
                request.notifyAllGranted();
                return null;
            } else {
                request.setPermissions(permissionList.toArray(new String[permissionList.size()]));
                request.setRationales(rationalList.toArray(new String[rationalList.size()]));
                return request;
            }
        }
    }

    /**
     * 请求权限
     *
     * @param context     建议使用application context
     * @param requestCode 请求码
     * @param permissions 权限清单
     * @param rationales  说明
     */
    public void request(Context context, int requestCode, String[] permissions, String[] rationales, PermissionCallback callback) {
        requestWithRationale(context, requestCode, permissions, rationales, false, callback);
    }

    /**
     * 请求权限
     *
     * @param context       建议使用application context
     * @param requestCode   请求码
     * @param permissions   权限清单
     * @param rationales    说明
     * @param showRationale 是否询问用户
     */
    public void requestWithRationale(Context context, int requestCode, String[] permissions, String[] rationales, boolean showRationale, PermissionCallback callback) {
        PermissionRequest request = new PermissionRequest.Builder()
                .setRequestCode(requestCode)
                .setPermissions(permissions)
                .setRationales(rationales)
                .setShowRationale(showRationale)
                .setCallback(callback)
                .build();
        dispatch(context, request);
    }

    /**
     * 调度请求
     *
     * @param context application context
     * @param request 权限请求
     */
    public void dispatch(Context context, PermissionRequest request) {
        // Null input returns without any callback.
        if (context == null || request == null) {
            return;
        }
        request = filterRequest(context, request);
        if (request != null) {
            //sdk版本小于23无需排队，直接调用回调
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below API 23 permissions are fixed at install, so any still missing are reported
                // at once with their default denied results.
                request.notifyCallback();
            } else {
                enqueue(context, request);
            }
        }
    }

    /**
     * 内部类单例
     */
    private static class InstanceHolder {
        /**
         * Created on the first getInstance call, when this holder class loads, which the JVM makes
         * thread-safe.
         */
        static PermissionManager INSTANCE = new PermissionManager();
    }
}
