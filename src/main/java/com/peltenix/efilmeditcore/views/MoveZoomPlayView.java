/*
 * Sizes a target rectangle to an aspect ratio and fits the live preview window around it, so the
 * preview can be moved and zoomed inside that area. setRect calls setRectByRatio, and delays the
 * call if the rectangle has not been laid out yet. setRectByRatio resizes the rectangle, enlarges
 * the live window when needed, and passes a minimum scale and a range rectangle to a
 * ZoomNvsLiveWindow. The scale and translation getters and setters read and write the live
 * window's view transform, with Y negated, so a caller can save the framing and restore it later.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.peltenix.efilmeditcore.R;
import com.peltenix.eframework.util.ThreadUtils;

//移动放大播放视图
public class MoveZoomPlayView extends BasePlayerLayout {

    /**
     * Width-over-height ratio of the live window content, 16:9 by default; setRectByRatio reads
     * it, so setLiveRatio must come before setRect to take effect.
     */
    private float liveRatio = 16.f / 9;
    /**
     * Enlargement applied to the live window by the last setRectByRatio call; it is 1 when none
     * was needed.
     */
    private float liveScale = 1;
    private View rectView;

    public MoveZoomPlayView(Context context) {
        this(context,null);
    }

    public MoveZoomPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoveZoomPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setRectByRatio(float ratio) {
        RelativeLayout.LayoutParams rectLp = (RelativeLayout.LayoutParams)rectView.getLayoutParams();
        //设置目标区域
        if (ratio > 1){
            rectLp.width = rectView.getWidth();
            rectLp.height = (int) (rectLp.width / ratio);
        }
        else
        {
            rectLp.height = rectView.getHeight();
            rectLp.width = (int) (rectLp.height * ratio);
        }

        //适配liveWindow
        ViewGroup.LayoutParams liveLp = liveWindow.getLayoutParams();
        liveLp.width = rectLp.width;
        // The live window first takes the rectangle's width. Example: for an 800x800 rectangle and
        // a 16/9 live ratio, the live window starts at 800x450.
        liveLp.height = (int) (liveLp.width / liveRatio);
        liveScale = 1;
        if (liveRatio > 1)
        {
            //放大liveWindow操作中需要的尺寸，以便初始化操作范围。
            int minHeight = rectLp.height;
            // Continuing the example, 450 < 800 gives a liveScale of about 1.78 and a live window
            // of 1422x800 after int truncation, so the video fills the rectangle's height.
            if (liveLp.height < minHeight)
            {
                // liveScale is set back to 1 above on each call, so it holds this call's
                // enlargement only.
                liveScale = minHeight * 1.f / liveLp.height;
                liveLp.height = minHeight;
                liveLp.width = (int) (liveLp.width * liveScale);
            }
        }

        // Smallest zoom at which the enlarged window still fits in the rectangle; in the example,
        // min(800/1422, 800/800) is about 0.56.
        float scale = Math.min(rectLp.width * 1.f / liveLp.width, rectLp.height * 1.f / liveLp.height);
        if (liveWindow instanceof ZoomNvsLiveWindow)
        {
            ZoomNvsLiveWindow zoomNvsLiveWindow = (ZoomNvsLiveWindow) this.liveWindow;
            zoomNvsLiveWindow.setMinScale(scale);
            int playerHeight = this.getHeight();
            // The range rectangle is centered vertically in this player and starts at the
            // rectangle's left margin.
            int y0 = playerHeight / 2 - rectLp.height / 2;
            Rect rect = new Rect(rectLp.leftMargin, y0, rectLp.leftMargin+rectLp.width, y0 + rectLp.height);
            zoomNvsLiveWindow.setRangeRect(rect);
        }
        // The layout params were changed in place, so a new layout pass is requested for them to
        // apply.
        rectView.requestLayout();
    }



    @Override
    protected void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.efilm_edit_clip_video_player,this,true);
        liveWindow= view.findViewById(R.id.liveWindow);
        liveWindow.setBackgroundColor(0.09019608F, 0.09411765F, 0.09803922F);
        rectView = view.findViewById(R.id.vRect);

    }

    public float getLiveScale() {
        return liveScale;
    }

    public int getLiveWindowHeight() {
        // Reports the larger of the live window and the rectangle in this dimension; the width
        // getter does the same.
        return Math.max(liveWindow.getHeight(),rectView.getHeight());
    }

    public float getLiveWindowScaleX() {
        return liveWindow.getScaleX();
    }

    public float getLiveWindowScaleY() {
        return liveWindow.getScaleY();
    }

    public float getLiveWindowTransX() {
        return liveWindow.getTranslationX();
    }

    public float getLiveWindowTransY() {
        // Y is negated here and in setLiveWindowTransY, so setting 20 stores a translation of -20,
        // and reading it returns 20 again.
        return -liveWindow.getTranslationY();
    }

    public int getLiveWindowWidth() {
        return Math.max(liveWindow.getWidth(),rectView.getWidth());
    }

    public int getRectHeight() {
        return rectView.getHeight();
    }

    public int getRectWidth() {
        return rectView.getWidth();
    }

    public void setHasStoryboard(boolean hasStoryboard) {
    }


    public void setLiveRatio(float r) {
        this.liveRatio = r;
    }



    public void setLiveWindowScaleX(Float scaleX) {
        // A null value leaves the current transform unchanged; the other three setters behave the
        // same way.
        if (scaleX == null){
            return;
        }
        liveWindow.setScaleX(scaleX);
    }

    public void setLiveWindowScaleY(Float scaleY) {
        if (scaleY == null){
            return;
        }
        liveWindow.setScaleY(scaleY);
    }

    public void setLiveWindowTransX(Float transX) {
        if (transX == null){
            return;
        }
        liveWindow.setTranslationX(transX);
    }

    public void setLiveWindowTransY(Float transY) {
        if (transY == null){
            return;
        }
        liveWindow.setTranslationY(-transY);

    }

    public void setRect(final float ratio) {
        // A zero width means the rectangle is not laid out yet; the call is retried once after
        // 300ms, without checking the width again.
        if (rectView.getWidth() == 0) {
            // 矩形尚未布局时延迟设置
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRectByRatio(ratio);
                }
            }, 300);
        } else {
            setRectByRatio(ratio);
        }
    }
}
