package com.danikula.videocache.s;

import android.content.Context;

public class d {
    /**
     * Returns a fresh instance on each call; nothing is shared between callers.
     */
    public static c a() {
        return new b_2();
    }

    public static c a(Context context) {
        return new a_2(context);
    }
}
