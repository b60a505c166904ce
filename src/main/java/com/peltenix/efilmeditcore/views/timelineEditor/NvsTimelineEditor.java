/*
 * Wraps an NvsMultiThumbnailSequenceView and converts between its horizontal scroll offset in
 * pixels and timeline time. Both directions use one shared pixels-per-microsecond scale. The
 * padding and scale setters only store their values; initSequence pushes them to the thumbnail
 * view, so they should be set before it. After that, scaleSequence pushes a new scale at once,
 * while setPixelPerMicrosecond does not.
 */
package com.peltenix.efilmeditcore.views.timelineEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;

import java.util.ArrayList;

/**
 * A horizontally scrolling strip of clip thumbnails. The paddings let the first and last frames
 * scroll under a fixed mask; the scroll offset is reported as a time in microseconds.
 */
public class NvsTimelineEditor extends FrameLayout {

    private final NvsMultiThumbnailSequenceView sequenceView;
    private double pixelPerMicrosecond;
    private long duration;
    private int leftPadding;
    private int rightPadding;
    private ScrollListener scrollListener;

    public NvsTimelineEditor(Context context) {
        this(context, null);
    }

    public NvsTimelineEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        sequenceView = new NvsMultiThumbnailSequenceView(context);
        addView(sequenceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sequenceView.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                // Scroll events that arrive before a positive scale is set are dropped, which also
                // avoids dividing by zero.
                if (scrollListener != null && pixelPerMicrosecond > 0) {
                    // Pixels become microseconds, rounded to the nearest and capped at the
                    // duration: at 0.0001 px/µs, x = 250 gives 2,500,000 µs.
                    scrollListener.onScrollChanged(Math.min(duration, (long) Math.floor(x / pixelPerMicrosecond + 0.5)));
                }
            }
        });
    }

    public NvsMultiThumbnailSequenceView getMultiThumbnailSequenceView() {
        return sequenceView;
    }

    public void setSequenceLeftPadding(int padding) {
        leftPadding = padding;
    }

    public void setSequenceRightPadding(int padding) {
        rightPadding = padding;
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
    }

    public void initSequence(ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> descs, long durationUs) {
        // The stored duration caps reported scroll times and sets getSequenceWidth.
        duration = durationUs;
        sequenceView.setThumbnailSequenceDescArray(descs);
        sequenceView.setStartPadding(leftPadding);
        sequenceView.setEndPadding(rightPadding);
        sequenceView.setPixelPerMicrosecond(pixelPerMicrosecond);
    }

    /** Width in pixels of the whole sequence, paddings left out. */
    public int getSequenceWidth() {
        // Rounded to the nearest pixel: 10,000,000 µs at 0.0001 px/µs gives 1000 px.
        return (int) Math.floor(duration * pixelPerMicrosecond + 0.5);
    }

    public void scaleSequence(double scale) {
        // The scale is relative: 2 doubles the pixels per microsecond, so the width and every
        // time's position double.
        pixelPerMicrosecond *= scale;
        sequenceView.setPixelPerMicrosecond(pixelPerMicrosecond);
    }

    public void scrollToTime(long timeUs) {
        // The inverse of the scroll listener's conversion: 2,500,000 µs at 0.0001 px/µs scrolls to
        // x = 250.
        sequenceView.scrollTo((int) Math.floor(timeUs * pixelPerMicrosecond + 0.5), 0);
    }

    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public interface ScrollListener {
        void onScrollChanged(long timeUs);
    }
}
