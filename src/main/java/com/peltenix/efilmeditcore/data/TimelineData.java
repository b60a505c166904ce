package com.peltenix.efilmeditcore.data;

/** Settings of the film being edited that outlast a rebuild of its timeline. */
public class TimelineData {
    /**
     * A single instance for the process, so its settings outlive any one timeline.
     */
    private static final TimelineData INSTANCE = new TimelineData();

    /** Gain of the clips' own sound, 0 to 1. */
    private float originVideoVolume = 1;

    public static TimelineData instance() {
        return INSTANCE;
    }

    /**
     * Stored as given, with no clamping here.
     */
    public void setOriginVideoVolume(float originVideoVolume) {
        this.originVideoVolume = originVideoVolume;
    }
}
