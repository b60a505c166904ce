/*
 * PlayController variant that mirrors play state and progress into an external EFilmPlayBar and
 * keeps its own title and bottom bars hidden. Taps and control visibility go to a
 * VisibilityListener, with visibility forced true while paused, buffering-paused or completed.
 * Progress percentages go to the bar and to a ProgressListener, but only when they move by 2 or
 * more.
 */
package com.peltenix.efilmeditcore.preview;

import android.content.Context;

import com.peltenix.ebusinessbase.video.EVideoPlayer;
import com.peltenix.efilmeditcore.views.EFilmPlayBar;
import com.peltenix.eframework.util.LogUtil;

/**
 * @describe 播放控制类
 */

public class FilmPlayController extends PlayController {

    private EFilmPlayBar playBar;

    public FilmPlayController(Context context, EFilmPlayBar playBar) {
        super(context);
        this.playBar = playBar;
    }

    /**
     * The base class updates its own views first, then the play bar gets the same state, so
     * overrides that read the bar's state see the current value.
     */
    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        playBar.setPlayState(playState);
    }

    @Override
    protected void onControlsVisibilityChanged(boolean visible) {

        // Reads the state from the play bar rather than from this controller's own field.
        if (playBar.getCurrentPlayState() == EVideoPlayer.STATE_PAUSED
            || playBar.getCurrentPlayState() == EVideoPlayer.STATE_BUFFERING_PAUSED
            || playBar.getCurrentPlayState() == EVideoPlayer.STATE_COMPLETED) {
            visible = true;
        }

        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visible);
        }
    }

    /**
     * Starts at 0, so a first percentage of 0 or 1 is not reported.
     */
    private int lastPercent = 0;

    @Override
    protected void updateProgress() {
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        int bufferPercentage = player.getBufferPercentage();
        // For example, position 30000 ms of duration 120000 ms gives 25.
        int percent = (int) (position * 100f / duration);

        // Skips changes under 2 points in either direction: from 24, a value of 25 is dropped and
        // 26 passes; a jump back to 10 also passes.
        if (Math.abs(percent - lastPercent) < 2) {
            return;
        }
        lastPercent = percent;
        LogUtil.debug("updateProgress", "updateProgress  " + percent);

        playBar.updateProgress(position, duration, bufferPercentage, percent);

        if (progressListener != null) {
            progressListener.onProgress(percent);
        }
    }

    /**
     * The listener hears the tap only in states other than paused, buffering-paused and completed.
     */
    @Override
    protected void onTap() {
        super.onTap();
        if (playBar.getCurrentPlayState() != EVideoPlayer.STATE_PAUSED
            &&  playBar.getCurrentPlayState() != EVideoPlayer.STATE_BUFFERING_PAUSED
            &&  playBar.getCurrentPlayState() != EVideoPlayer.STATE_COMPLETED) {
            if (visibilityListener != null) {
                visibilityListener.onTap();
            }
        }
    }

    /**
     * Ignores the argument and only ever hides the title layout. The base version's status-bar and
     * full-screen handling never runs here.
     */
    @Override
    protected void setTopVisibility(int visibility) {

        if (titleLayout != null && titleLayout.getVisibility() != GONE) {
            titleLayout.setVisibility(GONE);
        }
    }

    /**
     * Same as the title bar: the bottom bar is only ever hidden, with no animation.
     */
    @Override
    protected void setBottomVisibility(int visibility) {
        if (bottomLayout != null && bottomLayout.getVisibility() != GONE) {
            bottomLayout.setVisibility(GONE);
        }
    }

    /**
     * The length label is always hidden, whatever the caller asks, including from reset().
     */
    @Override
    protected void setLengthVisibility(int visibility) {
        super.setLengthVisibility(GONE);
    }

    private VisibilityListener visibilityListener;

    public void setTopBottomVisibilityChangeListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    private ProgressListener progressListener;

    public void setOnProgressChangeListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public interface VisibilityListener {

        void onTap();

        void onVisibilityChanged(boolean isVisible);
    }
}
