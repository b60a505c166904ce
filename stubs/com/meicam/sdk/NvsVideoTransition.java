// Stand-in for the Meishe streaming SDK (com.meicam.sdk); not the maker's code. A transition after
// a clip of a video track, by built-in name or package id.
package com.meicam.sdk;

public class NvsVideoTransition extends NvsFx {
    /** Transitions blend the last second of a clip into the next one. */
    static final long DEFAULT_DURATION = 1000000;

    NvsVideoTransition(String name, boolean packaged) {
        super(name, packaged);
    }

    public long getVideoTransitionDuration() {
        return DEFAULT_DURATION;
    }
}
