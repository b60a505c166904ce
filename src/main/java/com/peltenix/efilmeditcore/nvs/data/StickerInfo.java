/*
 * Serializable record of one sticker. It holds a package id, or a custom image path when
 * customSticker is set, along with its start time, duration, layer value, flip, offset, scale,
 * rotation and sound gain. Defaults are scale 1, rotation 0 and gain 1; only id, the custom flag
 * and duration have setters.
 */
package com.peltenix.efilmeditcore.nvs.data;

import android.graphics.PointF;

import java.io.Serializable;

/** A sticker on the timeline: a package id, or a custom image, and its placement (microseconds). */
public class StickerInfo implements Serializable {
    private String id;
    private boolean customSticker;
    private long inPoint;
    private long duration;
    private String customImagePath;
    private float animateStickerZVal;
    private boolean horizFlip;
    /**
     * transient because PointF is not Serializable; after deserialization it is null, with the
     * effect described on getTranslation.
     */
    private transient PointF translation;
    private float scaleFactor = 1;
    private float rotation;
    private float volumeGain = 1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isCustomSticker() {
        return customSticker;
    }

    public void setCustomSticker(boolean customSticker) {
        this.customSticker = customSticker;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCustomImagePath() {
        return customImagePath;
    }

    public float getAnimateStickerZVal() {
        return animateStickerZVal;
    }

    public boolean isHorizFlip() {
        return horizFlip;
    }

    /** Null leaves the sticker where the engine puts it. */
    public PointF getTranslation() {
        return translation;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getRotation() {
        return rotation;
    }

    public float getVolumeGain() {
        return volumeGain;
    }
}
