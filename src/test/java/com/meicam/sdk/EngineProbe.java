package com.meicam.sdk;

/** Reads which timeline a live window shows. */
public final class EngineProbe {
    public static NvsTimeline timelineOf(NvsLiveWindow window) {
        return window.timeline;
    }
}
