/*
 * Hides or shows the soft keyboard through the system InputMethodManager.
 */
package com.peltenix.eframework.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /** 隐藏键盘 */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The decor view's token stands for the whole window, so the keyboard closes whichever
            // view in the activity has focus.
            manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /** 弹出键盘 */
    public static void showKeyboard(Context context, View view) {
        if (context == null) return;
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when the system would not open it on its own.
        manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
}
