/*
 * Receives one boolean outcome per finished permission request, keyed by request code.
 */
package com.peltenix.eframework.permission;

/**
 * 权限回调接口
 */
public interface PermissionCallback {
    void onPermissionResult(int requestCode, boolean allGranted);
}
