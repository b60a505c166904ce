// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. A horizontally scrolling strip meant for clip thumbnails; it keeps its fill mode
// and draws nothing of its own.
package com.meicam.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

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

    public NvsMultiThumbnailSequenceView(Context context) {
        super(context);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbnailImageFillMode(int fillMode) {
        thumbnailImageFillMode = fillMode;
    }
}
