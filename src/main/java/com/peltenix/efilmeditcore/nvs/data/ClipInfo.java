/*
 * Serializable description of one main-track clip. It holds the source file, trim window, start
 * and end speed, volume, rotation, colour adjustments, scale and offset, photo-move regions,
 * storyboard file names and blur settings. Defaults describe an untouched clip: both speeds 1,
 * volume 1, and adjustments and scale unset. Only the trim points are checked, by changeTrimIn and
 * changeTrimOut; every other setter stores its value as given.
 */
package com.peltenix.efilmeditcore.nvs.data;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * One clip of the main track as the template and the edits describe it. Times are in
 * microseconds; a trim of 0 or less means untrimmed. Colour adjustments below 0 are unset, and so
 * are scales below -1. Image display mode 2001 moves the picture from the start to the end region.
 */
public class ClipInfo implements Serializable {
    private String filePath;
    private long trimIn;
    private long trimOut;
    private double startSpeed = 1;
    private double endSpeed = 1;
    private float volume = 1;
    private int rotateAngle;
    private float brightnessVal = -1;
    private float contrastVal = -1;
    private float saturationVal = -1;
    private float vignetteVal = -1;
    private float sharpenVal = -1;
    /**
     * -2 is below -1, so by the header's rule a new clip leaves scale unset until setScaleX or
     * setScaleY is called.
     */
    private float scaleX = -2;
    private float scaleY = -2;
    private float transformX;
    private float transformY;
    private boolean openPhotoMove;
    private int imgDisplayMode;
    /**
     * transient because RectF is not Serializable; both regions are null after deserialization.
     */
    private transient RectF normalStartROI;
    private transient RectF normalEndROI;
    private String fxStoryBoardFileName;
    private String clipStoryBoardFileName;
    private String minBlurRectAspectRatio;
    private String maxBlurRectAspectRatio;
    private int isBlurInFront;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    /** A negative trim in, or one past a trim out already set, is refused. */
    public void changeTrimIn(long trimIn) {
        // With trimOut at 0, which means untrimmed, any trim in from 0 up is taken, for example 5
        // 000 000. With trimOut at 3 000 000, a trim in of 4 000 000 is refused and the old value
        // is kept. A trim in equal to the trim out passes and leaves an empty window.
        if (trimIn < 0 || (trimOut > 0 && trimIn > trimOut)) {
            return;
        }
        this.trimIn = trimIn;
    }

    /** A trim out before the trim in is refused. */
    public void changeTrimOut(long trimOut) {
        // Because of the two checks, moving a window later needs the trim out set first, and
        // moving it earlier needs the trim in set first. Example: to go from 1–3 s to 4–6 s,
        // changeTrimIn(4 000 000) is refused while trimOut is 3 000 000, so call changeTrimOut(6
        // 000 000) first. Resetting to untrimmed with 0 only passes once trimIn is 0.
        if (trimOut < trimIn) {
            return;
        }
        this.trimOut = trimOut;
    }

    public double getStartSpeed() {
        return startSpeed;
    }

    public void setStartSpeed(double startSpeed) {
        this.startSpeed = startSpeed;
    }

    public double getEndSpeed() {
        return endSpeed;
    }

    public void setEndSpeed(double endSpeed) {
        this.endSpeed = endSpeed;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public float getBrightnessVal() {
        return brightnessVal;
    }

    public float getContrastVal() {
        return contrastVal;
    }

    public float getSaturationVal() {
        return saturationVal;
    }

    public float getVignetteVal() {
        return vignetteVal;
    }

    public float getSharpenVal() {
        return sharpenVal;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getTransformX() {
        return transformX;
    }

    public void setTransformX(float transformX) {
        this.transformX = transformX;
    }

    public float getTransformY() {
        return transformY;
    }

    public void setTransformY(float transformY) {
        this.transformY = transformY;
    }

    public boolean isOpenPhotoMove() {
        return openPhotoMove;
    }

    public int getImgDisplayMode() {
        return imgDisplayMode;
    }

    public RectF getNormalStartROI() {
        return normalStartROI;
    }

    public RectF getNormalEndROI() {
        return normalEndROI;
    }

    public String getFxStoryBoardFileName() {
        return fxStoryBoardFileName;
    }

    public void setFxStoryBoardFileName(String fxStoryBoardFileName) {
        this.fxStoryBoardFileName = fxStoryBoardFileName;
    }

    public String getClipStoryBoardFileName() {
        return clipStoryBoardFileName;
    }

    public void setClipStoryBoardFileName(String clipStoryBoardFileName) {
        this.clipStoryBoardFileName = clipStoryBoardFileName;
    }

    public String getMinBlurRectAspectRatio() {
        return minBlurRectAspectRatio;
    }

    public void setMinBlurRectAspectRatio(String minBlurRectAspectRatio) {
        this.minBlurRectAspectRatio = minBlurRectAspectRatio;
    }

    public String getMaxBlurRectAspectRatio() {
        return maxBlurRectAspectRatio;
    }

    public void setMaxBlurRectAspectRatio(String maxBlurRectAspectRatio) {
        this.maxBlurRectAspectRatio = maxBlurRectAspectRatio;
    }

    public int getIsBlurInFront() {
        return isBlurInFront;
    }

    public void setIsBlurInFront(int isBlurInFront) {
        this.isBlurInFront = isBlurInFront;
    }
}
