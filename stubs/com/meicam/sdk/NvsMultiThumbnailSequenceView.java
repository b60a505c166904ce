// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. A horizontally scrolling strip meant for clip thumbnails; it keeps its fill mode
// and draws nothing of its own; its content is as wide as the sequence with its paddings, so that
// it scrolls over the whole sequence.
package com.meicam.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class NvsMultiThumbnailSequenceView extends HorizontalScrollView {
    /** One clip of the strip: its file, trims and place on the timeline. */
    public static class ThumbnailSequenceDesc {
        public String mediaFilePath;
        public long trimIn;
        public long trimOut;
        public long inPoint;
        public long outPoint;
        public boolean stillImageHint;
        public boolean onlyDecodeKeyFrame;
    }

    private int thumbnailImageFillMode;
    private final View content;
    private ArrayList<ThumbnailSequenceDesc> descs = new ArrayList<>();
    private double pixelPerMicrosecond;
    private int startPadding;
    private int endPadding;

    public NvsMultiThumbnailSequenceView(Context context) {
        this(context, null);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new View(context);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> descs) {
        this.descs = descs == null ? new ArrayList<>() : descs;
        updateContent();
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        updateContent();
    }

    public void setStartPadding(int padding) {
        startPadding = padding;
        updateContent();
    }

    public void setEndPadding(int padding) {
        endPadding = padding;
        updateContent();
    }

    private void updateContent() {
        long end = 0;
        for (ThumbnailSequenceDesc desc : descs) {
            end = Math.max(end, desc.outPoint);
        }
        // the strip measures its content without a limit, where only the minimum width counts
        content.setMinimumWidth(startPadding + (int) Math.floor(end * pixelPerMicrosecond + 0.5) + endPadding);
        content.requestLayout();
    }

    public void setThumbnailImageFillMode(int fillMode) {
        thumbnailImageFillMode = fillMode;
    }
}
