/*
 * Reads and writes String and boolean values in SharedPreferences opened in private mode. Each
 * overload without a prefsName uses the file named after the application's package, so those calls
 * all share one file.
 */
package com.peltenix.eframework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.peltenix.eframework.app.BaseApplication;

/** SharedPreferences 工具类 */
public class PrefsUtils {

    /**
     * Evaluated once when the class loads, so BaseApplication must already hold its application
     * before PrefsUtils is first touched.
     */
    static final String packageName = BaseApplication.getApplication().getPackageName();

    public static SharedPreferences getPrefs(String prefsName) {
        return BaseApplication.getAppInstance().getApplicationContext().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getString(packageName, key, defValue);
    }

    public static String getString(String prefsName, String key, String defValue) {
        return getPrefs(prefsName).getString(key, defValue);
    }

    public static boolean getBoolean(String prefsName, String key, boolean defValue) {
        return getPrefs(prefsName).getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(packageName, key, defValue);
    }

    public static void putString(String key, String value) {
        putString(packageName, key, value);
    }

    public static void putString(String prefsName, String key, String value) {
        // Each call opens its own editor, so writing several keys means several separate saves.
        SharedPreferences.Editor editor = getPrefs(prefsName).edit().putString(key, value);
        // apply updates memory at once and writes to disk in the background; commit, used only
        // before GINGERBREAD, writes synchronously on the calling thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static void putBoolean(String prefsName, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(prefsName).edit().putBoolean(key, value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(packageName, key, value);
    }
}
