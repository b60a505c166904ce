/*
 * Reports the device's connectivity from the active network. getActiveNetwork looks it up through
 * the ConnectivityManager system service, and both public methods build on it. A null context, a
 * missing service or no active network all read as not connected.
 */
package com.peltenix.eframework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 网络类型，作为请求头发送，只用 ASCII："WIFI"、"MOBILE"、"OTHER" 或 "NONE"
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected counts as NONE, the same as having no network
        // at all.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // Connected networks of any type other than Wi-Fi or mobile land here.
        return "OTHER";
    }
}
