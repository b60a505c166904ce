/*
 * Serializable, cloneable record of one compound caption's timing, style, placement and
 * sub-caption attributes. Plain getters and setters expose the fields. clone gives the copy its
 * own list and PointF so that edits to one do not reach the other, while the CompoundCaptionAttr
 * objects stay shared. translation is transient and is therefore null after the object is
 * deserialized.
 */
package com.peltenix.efilmeditcore.data;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One compound caption (microseconds) and the attributes of its sub-captions. A split entry holds
 * a single attribute and the indices of its caption and sub-caption; -1 when it is not split.
 */
public class CompoundCaptionInfo implements Serializable, Cloneable {
    private long inPoint;
    private long outPoint;
    private String captionStyleUuid;
    private int captionZVal;
    /**
     * Starts empty, and the setter turns null into a new list, so this field is never null.
     */
    private ArrayList<CompoundCaptionAttr> captionAttributeList = new ArrayList<>();
    private int singleCaptionAttrListIndex = -1;
    private int singleCaptionInCompoundListIndex = -1;
    /**
     * Scales start at 1, meaning unscaled; rotation starts at 0.
     */
    private float scaleFactorX = 1;
    private float scaleFactorY = 1;
    private float rotation;
    /**
     * Transient because PointF is not Serializable; after deserialization it is null, so readers
     * of getTranslation must handle null.
     */
    private transient PointF translation;
    /**
     * Public field without accessors; clone copies its value as it is.
     */
    public boolean selected;

    /** The copy has its own attribute list holding the same attributes. */
    @Override
    public CompoundCaptionInfo clone() {
        try {
            CompoundCaptionInfo copy = (CompoundCaptionInfo) super.clone();
            // super.clone alone would share the list, so adding or removing a sub-caption in the
            // copy would change the original; the new ArrayList still holds the same
            // CompoundCaptionAttr objects.
            copy.captionAttributeList = new ArrayList<>(captionAttributeList);
            // PointF is mutable, so it is copied by value; a null translation stays null.
            copy.translation = translation == null ? null : new PointF(translation.x, translation.y);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    public String getCaptionStyleUuid() {
        return captionStyleUuid;
    }

    public void setCaptionStyleUuid(String captionStyleUuid) {
        this.captionStyleUuid = captionStyleUuid;
    }

    public int getCaptionZVal() {
        return captionZVal;
    }

    public void setCaptionZVal(int captionZVal) {
        this.captionZVal = captionZVal;
    }

    /** Never null. */
    public ArrayList<CompoundCaptionAttr> getCaptionAttributeList() {
        return captionAttributeList;
    }

    public void setCaptionAttributeList(ArrayList<CompoundCaptionAttr> captionAttributeList) {
        // E.g. setCaptionAttributeList(null) stores a new empty list, which the getter then
        // returns; a non-null list is kept by reference, so later changes by the caller show here.
        this.captionAttributeList = captionAttributeList == null ? new ArrayList<>() : captionAttributeList;
    }

    public int getSingleCaptionAttrListIndex() {
        return singleCaptionAttrListIndex;
    }

    public void setSingleCaptionAttrListIndex(int singleCaptionAttrListIndex) {
        this.singleCaptionAttrListIndex = singleCaptionAttrListIndex;
    }

    public void setSingleCaptionInCompoundListIndex(int singleCaptionInCompoundListIndex) {
        this.singleCaptionInCompoundListIndex = singleCaptionInCompoundListIndex;
    }

    public float getScaleFactorX() {
        return scaleFactorX;
    }

    public void setScaleFactorX(float scaleFactorX) {
        this.scaleFactorX = scaleFactorX;
    }

    public float getScaleFactorY() {
        return scaleFactorY;
    }

    public void setScaleFactorY(float scaleFactorY) {
        this.scaleFactorY = scaleFactorY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public PointF getTranslation() {
        return translation;
    }

    public void setTranslation(PointF translation) {
        this.translation = translation;
    }

    /** One sub-caption: its colour as "#AARRGGBB", its font and its text. */
    public static class CompoundCaptionAttr implements Serializable {
        private String captionColor;
        private String captionFontName;
        private String captionText;

        public String getCaptionColor() {
            return captionColor;
        }

        public void setCaptionColor(String captionColor) {
            this.captionColor = captionColor;
        }

        public String getCaptionFontName() {
            return captionFontName;
        }

        public void setCaptionFontName(String captionFontName) {
            this.captionFontName = captionFontName;
        }

        public String getCaptionText() {
            return captionText;
        }

        public void setCaptionText(String captionText) {
            this.captionText = captionText;
        }
    }
}
