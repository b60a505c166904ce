/*
 * Adjusts an activity window's status bar: its color, transparency, full-screen flags, and whether
 * its icons are drawn dark or light. The public setters combine the private helpers, first setting
 * the bar color and then calling setStatusBarDarkMode, which changes the standard system UI flags
 * and then two reflection-based hooks that each act only on devices whose Build.MANUFACTURER
 * matches their string. getTopInset and setViewHeightForStatusBar size a spacer view so content
 * drawn under a transparent bar is not hidden.
 */
package com.peltenix.eframework.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <pre>
 *     @desp : StatusBar相关工具类
 * </pre>
 */

public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own dimension by name; resourceId 0 means it was not found, and
        // the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // clearFullScreen removes only FLAG_FULLSCREEN, so this translucent navigation flag
            // stays on after it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static void clearFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private static void applyStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor has an effect only when the window draws its system bar
            // backgrounds and the translucent status flag is off, so both are set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    private static void setMiuiDarkIcons(Activity activity, boolean dark) {
        if (activity == null) {
            return;
        }

        if (!"XIAOMI".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }

        Window window = activity.getWindow();
        Class<? extends Window> clazz = window.getClass();
        try {
            int darkModeFlag;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            // The second argument of setExtraFlags is a mask, so only the dark mode bit changes:
            // passing the flag sets it and passing 0 clears it, and the window's other extra flags
            // are kept.
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            // Any failure in the reflective lookup or call, such as a missing class, field or
            // method, is logged and the window stays unchanged.
            LogUtil.error("WYStatusBarUtils", e.getMessage());
        }
    }

    public static void setStatusBarDarkMode(Activity activity, boolean blackIcon, boolean transparent) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so on older versions this returns before
        // either vendor hook runs.
        if (activity == null || !isDarkModeSupported()) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        final View view = window.getDecorView();

        final int systemUiVisibility = view.getSystemUiVisibility();
        int flags = systemUiVisibility;
        // transparent only adds LAYOUT_FULLSCREEN and never removes it, while blackIcon both sets
        // and clears the light bar flag: blackIcon false clears LIGHT_STATUS_BAR, so the icons
        // turn light.
        if (transparent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (blackIcon) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // Writes back only when the flags changed, leaving the decor view untouched when the
        // result equals its current state.
        if (flags != systemUiVisibility) {
            window.getDecorView().setSystemUiVisibility(flags);
        }
        // Both vendor hooks run after the standard flags, whatever those were, and each returns at
        // once on any other manufacturer.
        setMiuiDarkIcons(activity, blackIcon);
        setMeizuDarkIcons(activity, blackIcon);
    }

    public static void setViewHeightForStatusBar(View topView, Activity activity) {
        if (topView == null || activity == null) {
            return;
        }

        int inset = getTopInset(activity);

        ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
        if (layoutParams == null) {
            // Returns before making the bar transparent when the view has no layout params, so the
            // window is left as it was.
            return;
        }
        layoutParams.height = inset;
        topView.requestLayout();
        // The bar is made transparent after resizing so the content, with topView as its top
        // spacer, draws underneath it.
        setTransparentStatusBar(activity);
    }

    public static boolean isDarkModeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static int getTopInset(Activity activity) {
        int height = 0;

        if (NotchUtils.hasNotch(activity)) {
            height = NotchUtils.getNotchHeight(activity);
        }
        // The larger of the two wins; with a notch 80 px tall and a status bar 72 px tall the
        // inset is 80, and with no notch it is the status bar height alone.
        return Math.max(height, getStatusBarHeight(activity));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (isDarkModeSupported()) {
            applyStatusBarColor(activity, color);
            // Passing false clears the light bar flag, so a colored bar always gets light icons.
            setStatusBarDarkMode(activity, false, false);
        }
    }

    private static void setMeizuDarkIcons(Activity activity, boolean dark) {
        if (activity == null) {
            return;
        }

        if (!"meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }

        try {
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            // Both fields are looked up on the platform LayoutParams class; if either is absent
            // the exception is logged and nothing changes.
            Field darkIconFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");

            darkIconFlag.setAccessible(true);
            meizuFlags.setAccessible(true);

            // The flag is static, read with a null target, while meizuFlags is read from this
            // window's own attribute object.
            int flag = darkIconFlag.getInt(null);
            int value = meizuFlags.getInt(attr);
            if (dark) {
                value |= flag;
            } else {
                value &= (~flag);
            }
            meizuFlags.setInt(attr, value);

            // The changed bit has effect only once the attributes are set back on the window.
            activity.getWindow().setAttributes(attr);
        } catch (Exception e) {
            LogUtil.error("WYStatusBarUtils", e.getMessage());
        }
    }

    public static void setLightStatusBar(Activity activity) {
        if (isDarkModeSupported()) {
            applyStatusBarColor(activity, Color.WHITE);
            // A white bar is paired with dark icons so they stay readable.
            setStatusBarDarkMode(activity, true, false);
        }
    }

    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
            // Replaces the whole visibility value rather than adding to it, so any other flag
            // already set, such as LIGHT_STATUS_BAR, is cleared.
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static void setTransparentLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
            // Replaces the whole visibility value like setTransparentStatusBar, but keeps the
            // icons dark.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
