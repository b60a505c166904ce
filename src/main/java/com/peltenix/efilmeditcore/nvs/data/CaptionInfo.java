/*
 * Serializable record of one caption: its text, its time span from inPoint to outPoint, its style
 * package and its per-attribute styling. It exposes getters only. The defaults describe an
 * unstyled caption: every used flag is 0, both scale factors are 1, rotation is 0, both alphas are
 * fully opaque at 100, and the font is empty.
 */
package com.peltenix.efilmeditcore.nvs.data;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * A plain caption and its styling. Each group of attributes applies only when its used flag is
 * ATTRIBUTE_USED_FLAG; an alignment or size below 0 is unset. Colours are hex strings with a
 * separate alpha from 0 to 100.
 */
public class CaptionInfo implements Serializable {
    public static final int ATTRIBUTE_USED_FLAG = 1;

    private String text;
    private long inPoint;
    private long outPoint;
    private String captionStyleUuid;
    private int alignVal = -1;
    private float captionSize = -1;
    private int usedColorFlag;
    private int usedScaleRotationFlag;
    private int usedOutlineFlag;
    private int usedIsBoldFlag;
    private int usedIsItalicFlag;
    private int usedShadowFlag;
    private int usedTranslationFlag;
    private String captionColor;
    private int captionColorAlpha = 100;
    private float scaleFactorX = 1;
    private float scaleFactorY = 1;
    private float rotation;
    private int captionZVal;
    /**
     * transient because PointF is not Serializable. The translation is lost when the caption is
     * serialized and comes back null, so a reader must cope with null even when
     * usedTranslationFlag is set.
     */
    private transient PointF translation;
    private boolean hasOutline;
    private String outlineColor;
    private int outlineColorAlpha = 100;
    private float outlineWidth;
    /**
     * Initialised to "" so the promise on getCaptionFont holds for a caption whose font was never
     * given.
     */
    private String captionFont = "";
    private boolean bold;
    private boolean italic;
    private boolean shadow;

    public String getText() {
        return text;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public String getCaptionStyleUuid() {
        return captionStyleUuid;
    }

    public int getAlignVal() {
        return alignVal;
    }

    public float getCaptionSize() {
        return captionSize;
    }

    public int getUsedColorFlag() {
        return usedColorFlag;
    }

    public int getUsedScaleRotationFlag() {
        return usedScaleRotationFlag;
    }

    public int getUsedOutlineFlag() {
        return usedOutlineFlag;
    }

    public int getUsedIsBoldFlag() {
        return usedIsBoldFlag;
    }

    public int getUsedIsItalicFlag() {
        return usedIsItalicFlag;
    }

    public int getUsedShadowFlag() {
        return usedShadowFlag;
    }

    public int getUsedTranslationFlag() {
        return usedTranslationFlag;
    }

    public String getCaptionColor() {
        return captionColor;
    }

    public int getCaptionColorAlpha() {
        return captionColorAlpha;
    }

    public float getScaleFactorX() {
        return scaleFactorX;
    }

    public float getScaleFactorY() {
        return scaleFactorY;
    }

    public float getRotation() {
        return rotation;
    }

    public int getCaptionZVal() {
        return captionZVal;
    }

    public PointF getTranslation() {
        return translation;
    }

    public boolean isHasOutline() {
        return hasOutline;
    }

    public String getOutlineColor() {
        return outlineColor;
    }

    public int getOutlineColorAlpha() {
        return outlineColorAlpha;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    /** Never null: "" means the style's own font. */
    public String getCaptionFont() {
        return captionFont;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isShadow() {
        return shadow;
    }
}
