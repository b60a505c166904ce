package com.peltenix.efilmeditcore.util;

import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.peltenix.efilmeditcore.data.CompoundCaptionInfo;

import java.util.ArrayList;

public class CompoundCaptionUtils {

    /**
     * A copy of the info that describes the caption as it stands on the timeline: one attribute per
     * sub-caption (text, colour, font) and its scale, rotation and translation. Null for no caption.
     */
    public static CompoundCaptionInfo copyCompoundCaptionInfo(NvsTimelineCompoundCaption caption, CompoundCaptionInfo info) {
        if (caption == null || info == null) {
            return null;
        }
        // Fields not set below keep the values of the given info.
        CompoundCaptionInfo copy = info.clone();
        copy.setInPoint(caption.getInPoint());
        copy.setOutPoint(caption.getOutPoint());
        // The list is rebuilt, so its size always matches the caption's sub-caption count.
        ArrayList<CompoundCaptionInfo.CompoundCaptionAttr> attrs = new ArrayList<>();
        for (int i = 0; i < caption.getCaptionCount(); i++) {
            CompoundCaptionInfo.CompoundCaptionAttr attr = new CompoundCaptionInfo.CompoundCaptionAttr();
            attr.setCaptionText(caption.getText(i));
            // Stored as "#AARRGGBB" text; a null colour stays null.
            attr.setCaptionColor(ColorConvertUtil.toColorString(caption.getTextColor(i)));
            attr.setCaptionFontName(caption.getFontFamily(i));
            attrs.add(attr);
        }
        copy.setCaptionAttributeList(attrs);
        copy.setScaleFactorX(caption.getScaleX());
        copy.setScaleFactorY(caption.getScaleY());
        copy.setRotation(caption.getRotationZ());
        copy.setTranslation(caption.getCaptionTranslation());
        return copy;
    }
}
