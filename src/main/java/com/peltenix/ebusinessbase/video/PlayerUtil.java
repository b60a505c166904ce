package com.peltenix.ebusinessbase.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class PlayerUtil {

    /**
     * The Activity behind a view's context, unwrapping ContextWrappers; null if there is none.
     */
    public static Activity getActivity(Context context) {
        // Walks down the base contexts. An application context ends the walk with null, since its
        // base is not a ContextWrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
