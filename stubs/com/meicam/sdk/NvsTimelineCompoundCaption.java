// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. A compound caption kept as data: its span, its style id and its sub-captions
// (text, colour, font), with scale, rotation, translation and z value. Caption style packages are
// not read, so every style gives one sub-caption with a default text in white.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class NvsTimelineCompoundCaption extends NvsObject {
    public static final int BOUNDING_TYPE_TEXT = 0;
    public static final int BOUNDING_TYPE_FRAME = 1;
    /** Size in timeline pixels of one character and one line of a sub-caption at scale 1. */
    private static final float CHAR_WIDTH = 40;
    private static final float LINE_HEIGHT = 60;
    static final String DEFAULT_TEXT = "Text";

    final long inPoint;
    final long outPoint;
    final String styleId;
    private final List<String> texts = new ArrayList<>();
    private final List<NvsColor> colors = new ArrayList<>();
    private final List<String> fonts = new ArrayList<>();
    private float scaleX = 1;
    private float scaleY = 1;
    private float rotationZ;
    private float zValue;
    private final PointF translation = new PointF();

    NvsTimelineCompoundCaption(long inPoint, long duration, String styleId) {
        this.inPoint = inPoint;
        this.outPoint = inPoint + duration;
        this.styleId = styleId;
        texts.add(DEFAULT_TEXT);
        colors.add(new NvsColor(1, 1, 1, 1));
        fonts.add("");
    }

    private boolean has(int index) {
        return index >= 0 && index < texts.size();
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public int getCaptionCount() {
        return texts.size();
    }

    public String getText(int index) {
        return has(index) ? texts.get(index) : null;
    }

    public void setText(int index, String text) {
        if (has(index)) {
            texts.set(index, text);
        }
    }

    /** A copy: changing it does not change the caption. */
    public NvsColor getTextColor(int index) {
        if (!has(index)) {
            return null;
        }
        NvsColor color = colors.get(index);
        return new NvsColor(color.r, color.g, color.b, color.a);
    }

    public void setTextColor(int index, NvsColor color) {
        if (has(index) && color != null) {
            colors.set(index, new NvsColor(color.r, color.g, color.b, color.a));
        }
    }

    public String getFontFamily(int index) {
        return has(index) ? fonts.get(index) : null;
    }

    public void setFontFamily(int index, String fontFamily) {
        if (has(index)) {
            fonts.set(index, fontFamily);
        }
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

    public float getRotationZ() {
        return rotationZ;
    }

    public void setRotationZ(float rotationZ) {
        this.rotationZ = rotationZ;
    }

    public float getZValue() {
        return zValue;
    }

    public void setZValue(float zValue) {
        this.zValue = zValue;
    }

    /**
     * Corners, in canonical space, of a sub-caption: the sub-captions are lines one under the
     * other, centred on the translation, each as wide as its text.
     */
    public List<PointF> getCaptionBoundingVertices(int index, int boundingType) {
        if (!has(index)) {
            return null;
        }
        // The boundingType argument is ignored here, so BOUNDING_TYPE_TEXT and BOUNDING_TYPE_FRAME
        // return the same box. In the SDK, the type chooses between the box around the text and
        // the box around the caption frame.
        float height = LINE_HEIGHT * scaleY;
        float halfWidth = Math.max(1, texts.get(index).length()) * CHAR_WIDTH * scaleX / 2;
        float top = translation.y + height * texts.size() / 2 - height * index;
        return corners(translation.x - halfWidth, top, translation.x + halfWidth, top - height);
    }

    /** Corners, in canonical space, of the box around all the sub-captions. */
    public List<PointF> getCompoundBoundingVertices(int boundingType) {
        float left = Float.MAX_VALUE, top = -Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = Float.MAX_VALUE;
        for (int i = 0; i < texts.size(); i++) {
            List<PointF> vertices = getCaptionBoundingVertices(i, boundingType);
            left = Math.min(left, vertices.get(0).x);
            top = Math.max(top, vertices.get(0).y);
            right = Math.max(right, vertices.get(2).x);
            bottom = Math.min(bottom, vertices.get(2).y);
        }
        return corners(left, top, right, bottom);
    }

    private static List<PointF> corners(float left, float top, float right, float bottom) {
        List<PointF> list = new ArrayList<>();
        list.add(new PointF(left, top));
        list.add(new PointF(left, bottom));
        list.add(new PointF(right, bottom));
        list.add(new PointF(right, top));
        return list;
    }

    public PointF getCaptionTranslation() {
        return new PointF(translation.x, translation.y);
    }

    public void setCaptionTranslation(PointF translation) {
        this.translation.set(translation);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("compound caption ").append(inPoint).append('-').append(outPoint)
                .append(' ').append(styleId).append(" z=").append(zValue)
                .append(" scale=").append(scaleX).append(',').append(scaleY).append(" rotation=").append(rotationZ)
                .append(" translation=").append(translation.x).append(',').append(translation.y);
        for (int i = 0; i < texts.size(); i++) {
            text.append("\n  text ").append(i).append(' ').append(colors.get(i)).append(" font=")
                    .append(fonts.get(i)).append(' ').append(texts.get(i));
        }
        return text.toString();
    }
}
