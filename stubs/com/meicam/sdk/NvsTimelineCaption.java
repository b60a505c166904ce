// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. A plain caption kept as data: its text, span and the styling set on it.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.LinkedHashMap;
import java.util.Map;

public class NvsTimelineCaption extends NvsObject {
    /** Captions added to the timeline by the app; theme captions are another category. */
    public static final int DEFAULT_CATEGORY = 0;
    public static final int ROLE_IN_THEME_GENERAL = 0;

    final String text;
    final long inPoint;
    final long outPoint;
    private final Map<String, Object> style = new LinkedHashMap<>();

    NvsTimelineCaption(String text, long inPoint, long duration, String styleId) {
        this.text = text;
        this.inPoint = inPoint;
        this.outPoint = inPoint + duration;
        style.put("style", styleId);
    }

    /**
     * Fixed in this stub, which makes no theme captions, whereas the real SDK reports a theme's
     * captions under a theme category.
     */
    public int getCategory() {
        return DEFAULT_CATEGORY;
    }

    /**
     * Fixed as well, though in the real SDK a theme's title and trailer captions report roles of
     * their own.
     */
    public int getRoleInTheme() {
        return ROLE_IN_THEME_GENERAL;
    }

    public void applyCaptionStyle(String styleId) {
        style.put("style", styleId);
    }

    public void setTextAlignment(int alignment) {
        style.put("alignment", alignment);
    }

    public void setTextColor(NvsColor color) {
        style.put("color", color);
    }

    public void setScaleX(float scale) {
        style.put("scaleX", scale);
    }

    public void setScaleY(float scale) {
        style.put("scaleY", scale);
    }

    public void setRotationZ(float rotation) {
        style.put("rotation", rotation);
    }

    public void setZValue(float z) {
        style.put("z", z);
    }

    public void setDrawOutline(boolean draw) {
        style.put("outline", draw);
    }

    public void setOutlineColor(NvsColor color) {
        style.put("outlineColor", color);
    }

    public void setOutlineWidth(float width) {
        style.put("outlineWidth", width);
    }

    public void setFontByFilePath(String path) {
        style.put("font", path);
    }

    public void setBold(boolean bold) {
        style.put("bold", bold);
    }

    public void setItalic(boolean italic) {
        style.put("italic", italic);
    }

    public void setFontSize(float size) {
        style.put("size", size);
    }

    public void setDrawShadow(boolean draw) {
        style.put("shadow", draw);
    }

    public void setShadowOffset(PointF offset) {
        style.put("shadowOffset", offset);
    }

    public void setShadowColor(NvsColor color) {
        style.put("shadowColor", color);
    }

    public void setCaptionTranslation(PointF translation) {
        style.put("translation", translation);
    }

    @Override
    public String toString() {
        return "caption " + inPoint + "-" + outPoint + " " + style + " " + text;
    }
}
