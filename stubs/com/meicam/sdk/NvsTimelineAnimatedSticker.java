// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. A sticker kept as data: its package (or custom image), span and placement.
package com.meicam.sdk;

import android.graphics.PointF;

public class NvsTimelineAnimatedSticker extends NvsObject {
    final long inPoint;
    final long outPoint;
    final String packageId;
    final String imagePath;
    private float zValue;
    private boolean horizontalFlip;
    private float scale = 1;
    private float rotationZ;
    private final PointF translation = new PointF();
    private final NvsVolume volume = new NvsVolume(1, 1);

    NvsTimelineAnimatedSticker(long inPoint, long duration, String packageId, String imagePath) {
        this.inPoint = inPoint;
        this.outPoint = inPoint + duration;
        this.packageId = packageId;
        this.imagePath = imagePath;
    }

    public void setZValue(float zValue) {
        this.zValue = zValue;
    }

    public void setHorizontalFlip(boolean flip) {
        horizontalFlip = flip;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setRotationZ(float rotationZ) {
        this.rotationZ = rotationZ;
    }

    /** No point keeps the translation as it is. */
    public void setTranslation(PointF translation) {
        if (translation != null) {
            this.translation.set(translation);
        }
    }

    public void setVolumeGain(float left, float right) {
        volume.leftVolume = left;
        volume.rightVolume = right;
    }

    @Override
    public String toString() {
        return "sticker " + inPoint + "-" + outPoint + " " + packageId + (imagePath == null ? "" : " image " + imagePath)
                + " z=" + zValue + " flip=" + horizontalFlip + " scale=" + scale + " rotation=" + rotationZ
                + " translation=" + translation.x + "," + translation.y + " volume=" + volume.leftVolume;
    }
}
