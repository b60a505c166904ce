// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. A clip of a video track with its effects and framing settings, kept as data.
package com.meicam.sdk;

import android.graphics.RectF;

/**
 * Setters only store values in fields that toString prints, and appended effects only join the
 * inherited fxs list. Unlike the SDK's engine, nothing here changes a rendered frame.
 */
public class NvsVideoClip extends NvsClip {
    public static final int VIDEO_CLIP_TYPE_AV = 0;
    public static final int VIDEO_CLIP_TYPE_IMAGE = 1;

    private int imageMotionMode;
    private boolean imageMotionAnimation = true;
    private RectF startRoi;
    private RectF endRoi;
    private int extraRotation;
    private float pan;
    private float scan;

    NvsVideoClip(NvsTrack track, String filePath, NvsAVFileInfo info, long inPoint, long trimIn, long trimOut) {
        super(track, filePath, info, inPoint, trimIn, trimOut);
    }

    public int getVideoType() {
        return isStill() ? VIDEO_CLIP_TYPE_IMAGE : VIDEO_CLIP_TYPE_AV;
    }

    public NvsFx appendBuiltinFx(String name) {
        return append(name, false);
    }

    public NvsFx appendPackagedFx(String packageId) {
        return append(packageId, true);
    }

    private NvsFx append(String name, boolean packaged) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        NvsFx fx = new NvsFx(name, packaged);
        fxs.add(fx);
        return fx;
    }

    public void setImageMotionMode(int mode) {
        imageMotionMode = mode;
    }

    public void setImageMotionAnimationEnabled(boolean enabled) {
        imageMotionAnimation = enabled;
    }

    public void setImageMotionROI(RectF start, RectF end) {
        startRoi = new RectF(start);
        endRoi = new RectF(end);
    }

    public void setExtraVideoRotation(int rotation) {
        extraRotation = rotation;
    }

    public void setPanAndScan(float pan, float scan) {
        this.pan = pan;
        this.scan = scan;
    }

    @Override
    public String toString() {
        return super.toString() + "\n    frame motion=" + imageMotionMode + " animated=" + imageMotionAnimation
                + " roi=" + startRoi + "->" + endRoi + " rotation=" + extraRotation + " panScan=" + pan + "," + scan;
    }
}
