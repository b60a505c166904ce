/*
 * Sends debug and error messages to android.util.Log under a given tag or the shared common tag,
 * but only while debugEnabled is true.
 */
package com.peltenix.eframework.util;

import android.util.Log;

public class LogUtil {
    /**
     * Starts false, so every call returns without logging until this flag is set to true.
     */
    private static boolean debugEnabled;


    public static void debug(String msg) {
        debug("_JK_COMMON_", msg);
    }

    public static void debug(String tag, String msg) {
        if (!debugEnabled) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void error(String msg) {
        error("_JK_COMMON_", msg);
    }

    public static void error(String tag, String msg) {
        if (!debugEnabled) {
            return;
        }
        Log.e(tag, msg);
    }

}
