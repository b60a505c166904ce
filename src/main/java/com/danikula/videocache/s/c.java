package com.danikula.videocache.s;

import com.danikula.videocache.o;

public interface c {
    o a(String url);

    void a(String url, o source);
}
