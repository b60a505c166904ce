package com.peltenix.efilmeditcore.nvs.data;

import java.io.Serializable;

/** The transition after a clip: an engine built-in by name, or a package by id; no id is none. */
public class TransitionInfo implements Serializable {
    public static final int TRANSITIONMODE_BUILTIN = 0;
    public static final int TRANSITIONMODE_PACKAGE = 1;

    /**
     * Defaults to built-in, so a bare id is taken as a name.
     */
    private int transitionMode = TRANSITIONMODE_BUILTIN;
    /**
     * A built-in name in mode 0, a package id in mode 1. Null means no transition.
     */
    private String transitionId;

    public int getTransitionMode() {
        return transitionMode;
    }

    public void setTransitionMode(int transitionMode) {
        this.transitionMode = transitionMode;
    }

    public String getTransitionId() {
        return transitionId;
    }

    public void setTransitionId(String transitionId) {
        this.transitionId = transitionId;
    }
}
