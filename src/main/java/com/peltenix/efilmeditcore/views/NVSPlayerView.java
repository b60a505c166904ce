/*
 * Stacks a frame view over the live window and keeps it sized to the bounding box of the current
 * compound caption, mapping engine canonical coordinates to view pixels. Touches are sorted into
 * taps and drags by how far the finger moved. In text mode, a tap on the framed caption goes to
 * the caption listener with the sub-caption index. Any other tap goes to the asset edit listener
 * as a point. findCaptionAt and selectCompoundCaption set the current caption and the sub-caption
 * index that these callbacks report.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.data.CompoundCaptionInfo;

import java.util.List;

/**
 * The editor's player: a live window with a frame drawn around the selected caption. In text
 * mode a tap selects the caption under the finger, and a tap on the selected caption asks for its
 * text to be edited.
 */
public class NVSPlayerView extends BasePlayerLayout {

    private View drawRect;
    private final RectF drawRectBounds = new RectF();
    private boolean drawRectVisible;
    private boolean textMode;
    private int subCaptionIndex = -1;
    private float downX, downY;

    public NVSPlayerView(Context context) {
        super(context);
    }

    public NVSPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        liveWindow = new NvsLiveWindow(context);
        addView(liveWindow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        drawRect = new View(context);
        // The frame is added after the live window, so it draws on top. It starts hidden and
        // zero-sized; updateDrawRect later places it with margins.
        drawRect.setBackgroundResource(R.drawable.efilm_edit_mask);
        drawRect.setVisibility(GONE);
        addView(drawRect, new LayoutParams(0, 0));
    }

    /** True while the live window shows a timeline and captions can be picked on it. */
    public boolean canPickCaptions() {
        // findCaptionAt uses editController without a null check, so it should run only when this
        // is true.
        return editController != null && textMode;
    }

    public void setTextMode(boolean textMode) {
        this.textMode = textMode;
    }

    public void setDrawRectVisible(boolean visible) {
        drawRectVisible = visible;
        updateDrawRect();
    }

    public boolean isTouchOnDrawRect(int x, int y) {
        // drawRectBounds is emptied whenever the frame hides; the visibility check covers the same
        // case.
        return drawRect.getVisibility() == VISIBLE && drawRectBounds.contains(x, y);
    }

    /**
     * Looks for the sub-caption under the point among the captions shown now. Returns {caption
     * index, sub-caption index}; the second is -1 when nothing is hit. A hit becomes the current
     * caption.
     */
    public int[] findCaptionAt(PointF point) {
        List<NvsTimelineCompoundCaption> captions = editController.getCaptionsAtCurrent();
        // Captions are searched in list order and sub-captions by their text bounds, so where
        // captions overlap the first hit wins.
        for (int i = 0; captions != null && i < captions.size(); i++) {
            NvsTimelineCompoundCaption caption = captions.get(i);
            for (int j = 0; j < caption.getCaptionCount(); j++) {
                RectF bounds = toViewRect(caption.getCaptionBoundingVertices(j, NvsTimelineCompoundCaption.BOUNDING_TYPE_TEXT));
                if (bounds != null && bounds.contains(point.x, point.y)) {
                    // A hit replaces the current caption. updateDrawRect shows the frame only if
                    // drawRectVisible is set.
                    currCompoundCaption = caption;
                    subCaptionIndex = j;
                    updateDrawRect();
                    return new int[]{i, j};
                }
            }
        }
        // On a miss both indexes are -1, and the current caption stays as it was.
        return new int[]{-1, -1};
    }

    /** Makes the timeline caption that the info stands for the current one and frames it. */
    public void selectCompoundCaption(CompoundCaptionInfo info) {
        List<NvsTimelineCompoundCaption> captions = editController.getCaptionsAtPosition(info.getInPoint());
        if (captions == null || captions.isEmpty()) {
            return;
        }
        // The first caption at the in-point is the fallback. A caption whose z value matches the
        // info replaces it; when several match, the last one is used.
        currCompoundCaption = captions.get(0);
        for (NvsTimelineCompoundCaption caption : captions) {
            if (caption.getZValue() == info.getCaptionZVal()) {
                currCompoundCaption = caption;
            }
        }
        // The sub-caption index is taken from the info as it is, without checking it against the
        // caption's count.
        subCaptionIndex = info.getSingleCaptionAttrListIndex();
        setDrawRectVisible(true);
    }

    private RectF toViewRect(List<PointF> vertices) {
        if (vertices == null || vertices.isEmpty()) {
            return null;
        }
        RectF rect = null;
        for (PointF vertex : vertices) {
            // Each vertex is mapped to view pixels and the box grows to hold it, so a rotated
            // caption gets the upright box around its corners. Mapped points (10,20), (50,20),
            // (50,60) and (10,60) give left 10, top 20, right 50, bottom 60.
            PointF p = liveWindow.mapCanonicalToView(vertex);
            if (rect == null) {
                rect = new RectF(p.x, p.y, p.x, p.y);
            } else {
                rect.union(p.x, p.y);
            }
        }
        return rect;
    }

    private void updateDrawRect() {
        // The frame follows the whole compound caption's frame bounds, while findCaptionAt
        // hit-tests each sub-caption's text bounds.
        RectF bounds = drawRectVisible && currCompoundCaption != null
                ? toViewRect(currCompoundCaption.getCompoundBoundingVertices(NvsTimelineCompoundCaption.BOUNDING_TYPE_FRAME)) : null;
        if (bounds == null) {
            drawRect.setVisibility(GONE);
            // Emptying the bounds makes isTouchOnDrawRect false while the frame is hidden.
            drawRectBounds.setEmpty();
            return;
        }
        drawRectBounds.set(bounds);
        // The cast holds because initView gave the frame this class's LayoutParams. Position and
        // size are truncated to whole pixels.
        LayoutParams lp = (LayoutParams) drawRect.getLayoutParams();
        lp.leftMargin = (int) bounds.left;
        lp.topMargin = (int) bounds.top;
        lp.width = (int) bounds.width();
        lp.height = (int) bounds.height();
        drawRect.setLayoutParams(lp);
        drawRect.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The down position is kept so the up event can tell a tap from a drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            if (assetEditListener != null) {
                assetEditListener.onEditStart();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (assetEditListener != null) {
                assetEditListener.onEditStop();
            }
            // Only a tap, not a drag, selects.
            if (Math.abs(event.getX() - downX) < 20 && Math.abs(event.getY() - downY) < 20) {
                // A tap moves less than 20 px on each axis between down and up.
                onTap(event.getX(), event.getY());
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void onTap(float x, float y) {
        // In text mode, a tap inside the frame asks to edit the framed caption. It passes the
        // sub-caption index last set by findCaptionAt or selectCompoundCaption.
        if (textMode && currCompoundCaption != null && isTouchOnDrawRect((int) x, (int) y)) {
            if (compoundCaptionListener != null) {
                compoundCaptionListener.onCompoundCaptionChanged(subCaptionIndex, currCompoundCaption);
            }
        } else if (assetEditListener != null) {
            // Any other tap, including one in text mode outside the frame, goes out as a point in
            // view coordinates.
            assetEditListener.onPointChanged(new PointF(x, y));
        }
    }
}
