/*
 * Holds one permission request: the permissions to ask for, their rationales, a callback and a
 * result per permission. Each distinct permission starts as denied and is overwritten as grants
 * become known. PermissionManager may later narrow the permission and rationale arrays, while the
 * result map keeps every original entry. notifyCallback or notifyAllGranted turns this state into
 * the single boolean the callback receives.
 */
package com.peltenix.eframework.permission;

import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 权限请求
 */
public class PermissionRequest {

    private PermissionCallback callback;
    private int requestCode;
    private String[] permissions;
    private String[] rationales;
    /**
     * Keyed by permission name; narrowing the permission array does not remove entries.
     */
    private Map<String, Integer> permissionResults;
    /**
     * Count of distinct permissions at construction; it sets the length of getResults.
     */
    private int pendingCount;
    private boolean showRationale;//是否询问用户

    private PermissionRequest(PermissionCallback callback, int requestCode, String[] permissions, String[] rationales, boolean showRationale) {
        this.pendingCount = 0;
        this.callback = callback;
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.rationales = rationales;
        this.showRationale = showRationale;
        initResults();
    }


    /**
     * 初始化权限结果
     */
    private void initResults() {
        this.permissionResults = new HashMap<String, Integer>(16);
        if (permissions == null || permissions.length == 0) {
            return;
        }
        for (String permission : permissions) {
            // Counts each distinct permission once, as the result map holds it, and does not
            // change when permissions are later narrowed.
            if (permissionResults.put(permission, PackageManager.PERMISSION_DENIED) == null) {
                pendingCount++;
            }
        }
    }

    /**
     * 授权结果回调
     */
    public void notifyCallback() {
        if (callback == null) {
            return;
        }
        // A permission listed twice has one result, as pendingCount counts it once.
        int[] results = getResults();
        boolean allGranted = true;
        // True only if both lists are non-empty and no stored value equals PERMISSION_DENIED.
        // Example: {CAMERA: granted, LOCATION: denied} gives false.
        if (permissions != null && permissions.length != 0 && results != null && results.length != 0) {
            for (int v : results) {
                if (v == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    break;
                }
            }
        } else {
            allGranted = false;
        }
        callback.onPermissionResult(requestCode, allGranted);
    }

    /**
     * 设置权限
     */
    public void setResult(String permission, int result) {
        // Values are PackageManager grant codes written over the stored one.
        if (permissionResults != null) {
            permissionResults.put(permission, result);
        }
    }

    /**
     * 设置所有权限
     */
    public void setPermissions(String[] permissions) {
        // Swaps the array reference only; the result map and pendingCount stay as built.
        this.permissions = permissions;
    }

    /**
     * 设置请求理由
     */
    public void setRationales(String[] rationales) {
        this.rationales = rationales;
    }

    /**
     * 获取所有权限
     */
    public String[] getPermissions() {
        return permissions;
    }

    /**
     * 获取所有结果
     */
    public int[] getResults() {
        // Fills pendingCount slots from the map values. Their order follows HashMap iteration
        // rather than the permission array, so only the set of values is meaningful.
        int size = pendingCount;
        int[] results = new int[size];
        if (permissionResults != null && size > 0) {
            Integer[] tmp = permissionResults.values().toArray(new Integer[pendingCount]);
            for (int i = 0; i < pendingCount; i++) {
                results[i] = tmp[i];
            }
        }
        return results;
    }

    /**
     * 获取请求理由
     */
    public String[] getRationales() {
        return rationales;
    }

    /**
     * 所有权限都已授予时的授权结果回调
     */
    public void notifyAllGranted() {
        if (callback == null) {
            return;
        }
        // Reports without reading the map: every slot is filled with granted, so the outcome is
        // true unless the permission list is empty or pendingCount is zero.
        int p_size = pendingCount;
        int[] results = new int[p_size];
        boolean allGranted = true;
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        if (permissions != null && permissions.length != 0 && p_size != 0) {
            for (int v : results) {
                if (v == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    break;
                }
            }
        } else {
            allGranted = false;
        }
        callback.onPermissionResult(requestCode, allGranted);
    }

    public boolean isShowRationale() {
        return showRationale;
    }

    /**
     * 建造者模式
     */
    public static class Builder {
        private PermissionCallback callback;
        private int requestCode;
        private String[] permissions;
        private String[] rationales;
        private boolean showRationale;

        public Builder() {
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setShowRationale(boolean showRationale) {
            this.showRationale = showRationale;
            return this;
        }

        /**
         * Keeps the caller's array reference, which build() hands to the request.
         */
        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * 构建权限请求<br>
         * 如果参数不正确，抛IllegalArgumentException
         */
        public PermissionRequest build() {
            if (permissions == null || permissions.length == 0) {
                throw new IllegalArgumentException("permission request build failed: params error");
            }
            // Sizes rationales to the permission count: a null array becomes all nulls, a shorter
            // one is padded with nulls and a longer one is cut. Example: 3 permissions with ["a"]
            // gives ["a", null, null].
            if (rationales == null) {
                rationales = new String[permissions.length];
            } else if (permissions.length != rationales.length) {
                rationales = Arrays.copyOf(rationales, permissions.length);
            }
            return new PermissionRequest(callback, requestCode, permissions, rationales, showRationale);
        }

        public Builder setRationales(String... rationales) {
            this.rationales = rationales;
            return this;
        }
    }
}
