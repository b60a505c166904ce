/*
 * Detects a display cutout on the activity's window through its root window insets, which exist
 * only from Android P on. On earlier versions, with a null activity or with no insets, both
 * methods report no notch and a height of zero.
 */
package com.peltenix.eframework.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * 刘海屏检测（Android P 的 DisplayCutout）
 */
public class NotchUtils {

    private static DisplayCutout getCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null) {
            return null;
        }
        // getRootWindowInsets returns null until the decor view is attached, so an early call such
        // as one in onCreate reports no notch.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public static boolean hasNotch(Activity activity) {
        return getCutout(activity) != null;
    }

    public static int getNotchHeight(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        // The notch height is the cutout's top safe inset, in pixels.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
