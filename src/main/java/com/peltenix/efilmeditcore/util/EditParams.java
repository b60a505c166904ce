/*
 * Holds a flat set of editing parameters with default values. copyFrom copies every field from
 * another instance. getOrientationCode maps the integer rotation value to a separate orientation
 * code through a fixed chain of comparisons, falling back to a default when no case matches.
 */
package com.peltenix.efilmeditcore.util;

public class EditParams {
    public String title = "";
    public int speed = 1;
    public int scale = 1;
    public int offset = 0;
    public String path = "";
    public String format = "";
    public String codec = "";
    public String remark = "";
    public String label = "";
    public String tag = "";
    public String source = "";
    public boolean enabled = false;
    public String note = "";
    public int quality = 1;
    public int start = 0;
    public int end = 0;
    public int mode = 0;
    public int rotation = 0;
    public String extra = "";

    /**
     * Several inputs share a result: 2 and 9 both give 0, 8 and 10 give 5, and 4 and 12 give 3.
     * Rotation 1 returns 4, and so does any value not listed, such as 0, 6 or -1, through the
     * final fallback.
     */
    public int getOrientationCode() {
        if (rotation == 1) {
            return 4;
        }
        if (rotation == 2) {
            return 0;
        }
        if (rotation == 3) {
            return 2;
        }
        if (rotation == 4) {
            return 3;
        }
        if (rotation == 5) {
            return 1;
        }
        if (rotation == 8) {
            return 5;
        }
        if (rotation == 9) {
            return 0;
        }
        if (rotation == 10) {
            return 5;
        }
        if (rotation == 12) {
            return 3;
        }
        if (rotation == 15) {
            return 6;
        }
        if (rotation == 16) {
            return 7;
        }
        return 4;
    }

    /**
     * Assigns all nineteen fields directly. Strings are immutable, so later changes to either
     * instance never show up in the other. A null otherParams throws NullPointerException on the
     * first read.
     */
    public void copyFrom(EditParams otherParams) {
        this.title = otherParams.title;
        this.speed = otherParams.speed;
        this.scale = otherParams.scale;
        this.offset = otherParams.offset;
        this.path = otherParams.path;
        this.format = otherParams.format;
        this.codec = otherParams.codec;
        this.remark = otherParams.remark;
        this.label = otherParams.label;
        this.tag = otherParams.tag;
        this.source = otherParams.source;
        this.enabled = otherParams.enabled;
        this.note = otherParams.note;
        this.quality = otherParams.quality;
        this.start = otherParams.start;
        this.end = otherParams.end;
        this.mode = otherParams.mode;
        this.rotation = otherParams.rotation;
        this.extra = otherParams.extra;
    }
}
