package com.peltenix.efilmeditcore.nvs.data;

import java.io.Serializable;

/** A clip filter: an engine built-in by name, or an installed package by id. */
public class VideoClipFxInfo implements Serializable {
    public static final int FXMODE_BUILTIN = 0;
    public static final int FXMODE_PACKAGE = 1;

    /**
     * Defaults to built-in, so fxId is then taken as a built-in name.
     */
    private int fxMode = FXMODE_BUILTIN;
    private String fxId;

    public int getFxMode() {
        return fxMode;
    }

    public void setFxMode(int fxMode) {
        this.fxMode = fxMode;
    }

    public String getFxId() {
        return fxId;
    }

    public void setFxId(String fxId) {
        this.fxId = fxId;
    }
}
