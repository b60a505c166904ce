// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. The view a timeline is shown in: a plain View that keeps its fill mode and shows
// its background colour; no frames are drawn.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class NvsLiveWindow extends View {
    public static final int FILLMODE_PRESERVEASPECTCROP = 0;
    public static final int FILLMODE_STRETCH = 1;
    public static final int FILLMODE_PRESERVEASPECTFIT = 2;

    NvsTimeline timeline;
    private int fillMode = FILLMODE_PRESERVEASPECTCROP;

    public NvsLiveWindow(Context context) {
        super(context);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A point of the timeline's canonical space (origin at the centre, y up, in timeline pixels)
     * in this view, with the timeline fitted into the view.
     */
    public PointF mapCanonicalToView(PointF canonical) {
        float scale = 1;
        if (timeline != null && getWidth() > 0 && getHeight() > 0) {
            NvsVideoResolution res = timeline.getVideoRes();
            // This is always the fitting scale, whatever the fill mode. In the SDK, crop mode
            // fills the view, so its points lie further out.
            scale = Math.min(getWidth() * 1f / res.imageWidth, getHeight() * 1f / res.imageHeight);
        }
        return new PointF(getWidth() / 2f + canonical.x * scale, getHeight() / 2f - canonical.y * scale);
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    /** Channels from 0 to 1. */
    public void setBackgroundColor(float r, float g, float b) {
        setBackgroundColor(Color.rgb(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255)));
    }
}
