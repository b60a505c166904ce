/*
 * Serializable and cloneable record of one music piece. It holds where the piece starts on the
 * timeline, the trimmed part of its file, its fade length, its repeat counts, and a set of
 * original points and trims. The fade, repeat counts and original values have getters only.
 */
package com.peltenix.efilmeditcore.nvs.data;

import java.io.Serializable;

/**
 * A piece of music on the timeline (microseconds). When it is shorter than the film it repeats
 * extraMusic whole times after the original span, then extraMusicLeft more of it; 0 means no
 * repeat.
 */
public class MusicInfo implements Serializable, Cloneable {
    private String filePath;
    private long inPoint;
    private long trimIn;
    private long trimOut;
    private long fadeDuration;
    private int extraMusic;
    private long extraMusicLeft;
    private long originalInPoint;
    private long originalOutPoint;
    private long originalTrimIn;
    private long originalTrimOut;

    @Override
    public MusicInfo clone() {
        try {
            return (MusicInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable; the AssertionError keeps the
            // checked exception out of clone's signature.
            throw new AssertionError(e);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    public long getFadeDuration() {
        return fadeDuration;
    }

    public int getExtraMusic() {
        return extraMusic;
    }

    public long getExtraMusicLeft() {
        return extraMusicLeft;
    }

    public long getOriginalInPoint() {
        return originalInPoint;
    }

    public long getOriginalOutPoint() {
        return originalOutPoint;
    }

    public long getOriginalTrimIn() {
        return originalTrimIn;
    }

    public long getOriginalTrimOut() {
        return originalTrimOut;
    }
}
