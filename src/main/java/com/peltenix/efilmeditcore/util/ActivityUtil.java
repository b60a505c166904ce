package com.peltenix.efilmeditcore.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ActivityUtil {

    /** Full-screen window that shrinks above the soft keyboard, for pages with a text input. */
    public static void initWindow(Activity activity) {
        Window window = activity.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Resizing instead of panning keeps the whole layout reachable while the keyboard is open.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
