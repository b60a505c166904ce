/*
 * Collects facts about the device and the running app: version comparison, Android id, process
 * name, locale country and language, IMEI and SIM data, build and screen details, package info,
 * signing signature and a per-install UUID. Most methods are stateless static lookups on the given
 * Context. getUuid keeps a static cache, persists the id through PrefsUtils and, the first time it
 * creates one, records getAppInfo's output beside it. The Settings and TelephonyManager lookups
 * swallow any Throwable and return their preset fallback.
 */
package com.peltenix.eframework.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceInfo {
    /**
     * 比较版本号
     */
    public static int compareVersion(String versionA, String versionB) {
        // Equal strings return 0 before any parsing, so even equal non-numeric strings never
        // throw.
        if (versionA.equals(versionB)) {
            return 0;
        }

        // split takes a regex, so the dot must be escaped to split on literal periods.
        String[] a = versionA.split("\\.");
        String[] b = versionB.split("\\.");
        int aLen = a.length;
        int bLen = b.length;

        // Missing parts count as 0, so "1.2" against "1.2.0" gives 0. "1.10" against "1.9"
        // compares 10 with 9 and returns 1. A non-numeric part throws NumberFormatException.
        for (int i = 0; i < Math.max(aLen, bLen); i++) {
            int aV = (i < aLen) ? Integer.parseInt(a[i]) : 0;
            int bV = (i < bLen) ? Integer.parseInt(b[i]) : 0;

            if (aV != bV) {
                return aV > bV ? 1 : -1;
            }
        }

        return 0;
    }

    /**
     * android id
     */
    public static String getAndroidId(Context context) {
        // Stays "" only if the lookup throws; otherwise the value comes straight from
        // Settings.Secure.
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
        }
        return androidId;
    }

    /**
     * 进程名
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
            am.getRunningAppProcesses();
        // An empty string stands for both "no process list" and "no process with this pid".
        if ((processes == null) || (processes.isEmpty())) {
            return "";
        }

        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return "";
    }

    /**
     * 获取国家
     */
    public static String getCountry(Context context) {
        // Country name is rendered in the default locale's display language; "" only when the
        // configuration has no locale.
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null) {
            return locale.getDisplayCountry();
        }
        return "";
    }

    /**
     * 获取IMEI
     */
    @SuppressLint("MissingPermission") public static String getImei(Context context) {
        // Returns "" if the service call throws; otherwise whatever getDeviceId returns.
        String imei = "";
        try {
            TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Throwable e) {
        }

        return imei;
    }

    /**
     * 获取设备型号信息
     */
    public static BuildInfo getBuildInfo(Context context) {
        return new BuildInfo();
    }

    /**
     * Captures brand, model and the OS release string once, when the object is constructed.
     */
    public static class BuildInfo {
        public String brand = Build.BRAND;
        public String model = Build.MODEL;
        public String osVersion;

        public BuildInfo() {
            String sdkVersion = Build.VERSION.SDK;
            this.osVersion = Build.VERSION.RELEASE;
        }

        @Override public String toString() {
            return String.format("brand=%s, model=%s, osVersion=%s", brand, model,
                osVersion);
        }
    }

    /**
     * Package-visible static cache; null until the first getUuid call fills it for the rest of the
     * process.
     */
    static String cachedUuid = null;

    /**
     * uuid
     */
    public static String getUuid(Context context) {
        if (cachedUuid != null) {
            return cachedUuid;
        }
        // Reuses the id stored under "uuid", so the same value comes back across launches until
        // that preference is cleared.
        String oldUUID = PrefsUtils.getString("uuid", null);
        String newUUID = null;
        if (oldUUID != null) {
            newUUID = oldUUID;
        } else {
            newUUID = UUID.randomUUID().toString();
            PrefsUtils.putString("uuid", newUUID);
            // 记录appInfo
            PrefsUtils.putString("uuid" + "_appinfo", getAppInfo(context).toString());
        }
        cachedUuid = newUUID;
        return newUUID;
    }

    /**
     * language
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * 获取应用信息
     */
    public static AppInfo getAppInfo(Context context) {
        // Install and update times are formatted as yyyyMMddHHmm. The version name is cut at the
        // first underscore, so "2.3.1_beta" becomes "2.3.1".
        String pkgName = context.getPackageName();
        AppInfo appInfo = new AppInfo();
        appInfo.packageName = pkgName;
        try {
            PackageInfo pkgInfo =
                context.getPackageManager().getPackageInfo(pkgName, 0);
            appInfo.lastUpdateTime =
                DateUtil.formatTime(pkgInfo.lastUpdateTime, "yyyyMMddHHmm");
            appInfo.firstInstallTime =
                DateUtil.formatTime(pkgInfo.firstInstallTime, "yyyyMMddHHmm");
            appInfo.versionName = pkgInfo.versionName.split("_")[0];
            appInfo.versionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found, both time fields stay null and the version is marked
            // with these fallback values.
            appInfo.versionName = "Unknow";
            appInfo.versionCode = -1;
        }
        return appInfo;
    }

    public static class AppInfo {
        public String packageName;
        public String versionName;
        public int versionCode;
        public String lastUpdateTime;
        public String firstInstallTime;

        @Override public String toString() {
            // Locale.CHINA fixes the locale that String.format uses for these fields, independent
            // of the device setting.
            return String.format(Locale.CHINA,
                "[pkgName=%s, version=%s, versionCode=%d, lastUpdateTime=%s, firstIntallTime=%s]",
                this.packageName, this.versionName, this.versionCode,
                this.lastUpdateTime, this.firstInstallTime);
        }
    }

    /**
     * 获取app签名
     */
    public static String getAppSignature(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        try {
            PackageInfo pkgInfo =
                pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            // Only the first signature entry is encoded. Any Throwable, including an empty
            // signatures array, is logged and gives "".
            String appSignature =
                SignatureUtil.encode(pkgInfo.signatures[0].toCharsString());
            return appSignature;
        } catch (Throwable e) {
            LogUtil.debug(e.getMessage());
            return "";
        }
    }

    /**
     * 获取屏幕分辨信息
     */
    public static ScreenSize getScreenSize(Context context) {
        ScreenSize size = new ScreenSize();
        // Width and height follow the current orientation, unlike DisplayUtil's short and long
        // sides.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();

        Display display = wm.getDefaultDisplay();
        display.getMetrics(metric);

        size.width = metric.widthPixels;
        size.height = metric.heightPixels;
        return size;
    }

    public static class ScreenSize {
        public int width;
        public int height;

        @Override public String toString() {
            return String.format("%d*%d", width, height);
        }
    }


    /**
     * 返回SIM卡序列号
     */

    @SuppressLint("MissingPermission") public static String getSimSerialNumber(Context context) {
        String simSerialNumber = "";
        try {
            TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns "" only if the call throws; otherwise the serial as TelephonyManager reports
            // it.
            simSerialNumber = tm.getSimSerialNumber();
        } catch (Throwable e) {
            LogUtil.debug(e.getMessage());

        }
        return simSerialNumber;
    }

    /**
     * 获取运营商名称，无法识别时返回运营商代码
     */
    public static String getSimOperatorName(Context context) {
        String simOperator = "";
        try {
            TelephonyManager telManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives the SIM's MCC+MNC code. The three branches below map known
            // codes to carrier names; any other code is returned as-is, and "" is returned if the
            // lookup throws.
            simOperator = telManager.getSimOperator();
            if (simOperator != null) {
                if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
                    //中国移动
                    return "中国移动";
                } else if (simOperator.equals("46001")) {
                    //中国联通
                    return "中国联通";
                } else if (simOperator.equals("46003")) {
                    //中国电信
                    return "中国电信";
                }
            }
        } catch (Throwable e) {
        }
        return simOperator;
    }


}
