package com.meicam.sdk;

/** Reads which timeline a live window shows, and how many frame retrievers are still open. */
public final class EngineProbe {
    public static NvsTimeline timelineOf(NvsLiveWindow window) {
        return window.timeline;
    }

    /**
     * A count above zero after a test means a retriever was left open.
     */
    public static int openFrameRetrievers() {
        return NvsVideoFrameRetriever.openCount;
    }
}
