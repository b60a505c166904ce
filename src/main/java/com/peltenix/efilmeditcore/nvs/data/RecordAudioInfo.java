package com.peltenix.efilmeditcore.nvs.data;

import java.io.Serializable;

/** A voice recording on the timeline (microseconds); an fx id of "None" means no effect. */
public class RecordAudioInfo implements Serializable {
    private String path;
    private long inPoint;
    private long outPoint;
    private long trimIn;
    /**
     * A gain of 1 leaves the recording as it is.
     */
    private float volume = 1;
    /**
     * The default is the string "None" rather than null, so compare by value.
     */
    private String fxID = "None";

    public String getPath() {
        return path;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public float getVolume() {
        return volume;
    }

    public String getFxID() {
        return fxID;
    }
}
