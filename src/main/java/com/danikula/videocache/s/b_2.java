package com.danikula.videocache.s;

import com.danikula.videocache.o;

/**
 * Lookups always miss and stores are discarded, so every request goes to the source.
 */
public class b_2 implements c {
    @Override
    public o a(String url) {
        return null;
    }

    @Override
    public void a(String url, o source) {
        //do nothing
    }
}
