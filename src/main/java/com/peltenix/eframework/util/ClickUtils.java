/*
 * Debounces clicks by storing the time of each accepted click in the view's tag under
 * R.id.view_tag_key and reporting a click as fast when it comes within the window of that time.
 */
package com.peltenix.eframework.util;

import android.view.View;

import com.peltenix.eframework.R;

public class ClickUtils {

    public static boolean isFastClick(View view) {
        return isFastClick(view, 500);
    }

    public static boolean isFastClick(View view, long duration) {
        if (view == null) return false;
        long currentTime = System.currentTimeMillis();
        Long lastClickTime = (Long) view.getTag(R.id.view_tag_key);
        boolean isFast = lastClickTime != null && Math.abs(currentTime - lastClickTime) < duration;
        // Only accepted clicks refresh the stored time; with the 500 ms default, taps at 0, 300
        // and 600 ms give false, true, false, since 600 is measured from 0.
        if (!isFast) {
            view.setTag(R.id.view_tag_key, currentTime);
        }
        return isFast;
    }
}
