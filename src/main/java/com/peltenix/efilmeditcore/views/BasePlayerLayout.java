/*
 * Abstract RelativeLayout that shows a timeline in an NvsLiveWindow and drives playback, seeking
 * and engine-state queries through a TimelineManager. Subclasses create the window in initView.
 * Callers then set callbacks and limits through the setters and hand over the controller with
 * setEditController. That call passes the stored callbacks to the controller, works out a size
 * ratio from the timeline's resolution and connects the window. Playback ranges end at
 * getDuration, where a positive maxDuration takes the place of the controller's own duration.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.efilmeditcore.nvs.help.TimelineManager;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.meicam.sdk.NvsVideoTransition;

public abstract class BasePlayerLayout extends RelativeLayout {

    protected NvsLiveWindow liveWindow;

    protected int editMode = 0;
    protected int pendingMode;
    protected boolean paused;
    /**
     * When positive, this replaces the controller's duration as the end of the playFrom and
     * playFromStartTime ranges; zero, the default, means no cap.
     */
    private long maxDuration;
    /**
     * Start of the playFromStartTime range, which is 0 until setStartTime is called.
     */
    private long startTime;

    protected ReadyListener readyListener;
    protected SimpleListener simpleListener;

    protected AssetEditListener assetEditListener;
    protected CompoundCaptionListener compoundCaptionListener;
    protected TimelineManager editController;

    // 当前底部字幕
    protected NvsTimelineCaption curCaption;
    //  当前复合字幕
    protected NvsTimelineCompoundCaption currCompoundCaption;
    // 当前动态贴纸
    protected NvsTimelineAnimatedSticker curAnimateSticker;

    /**
     * These four callbacks are only held here; registerCallbacks passes their current values to
     * the controller, so a callback set after setEditController does not reach it until
     * setEditController runs again.
     */
    protected NvsStreamingContext.SeekingCallback seekCallback;
    protected NvsStreamingContext.PlaybackCallback playbackCallback;
    protected NvsStreamingContext.StreamingEngineCallback streamingEngineCallback;
    protected NvsStreamingContext.PlaybackCallback2 timelinePositionCallback;

    public BasePlayerLayout(Context context) {
        this(context, null);
    }

    public BasePlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so initView runs once per instance, inside the
     * superclass constructor chain, before any subclass field initializer has run and while
     * editController is still null.
     */
    public BasePlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Only eventType 2 gets an offset; every other type returns 0. For type 2 it looks at the
     * video track at index 1, the clip there at srcTime and the transition after that clip, and
     * returns half that transition's duration. If any of the three is missing it falls back to a
     * fixed 500000.
     */
    private long getTransitionOffset(long srcTime, int eventType) {
        long offset = 0;
        if (2 == eventType) {
            NvsVideoTrack videoTrack = editController.getTimeline()
                    .getVideoTrackByIndex(1);
            if (videoTrack == null) {
                return 500000;
            }

            NvsClip clip = videoTrack.getClipByTimelinePosition(srcTime);
            if (clip == null) {
                return 500000;
            }

            NvsVideoTransition transition = videoTrack.getTransitionBySourceClipIndex(clip.getIndex());
            if (transition == null) {
                return 500000;
            }

            // Example: a transition lasting 1000000 gives an offset of 500000, so
            // seekWithTransitionOffset lands half a transition later than the requested time.
            offset = transition.getVideoTransitionDuration() / 2;
        }
        return offset;
    }

    /**
     * Returns quietly when initView left liveWindow null.
     */
    private void attachLiveWindow() {
        if (liveWindow == null) {
            return;
        }
        editController.connectLiveWindow(liveWindow);
    }

    protected abstract void initView(Context context);

    private void registerCallbacks() {
        editController.setSeekingCallback(seekCallback);
        editController.setPlaybackCallback(playbackCallback);
        editController.setStreamingEngineCallback(streamingEngineCallback);
        editController.setPlaybackCallback2(timelinePositionCallback);
    }

    private void updateLiveWindowRatio() {
        NvsVideoResolution resolution = editController.getTimeline().getVideoRes();
        // 横向视频为 1，其他为 4
        int ratio = resolution.imageWidth > resolution.imageHeight ? 1 : 4;
        setLiveWindowRatio(ratio);
        attachLiveWindow();
    }

    // set the livewindow size ratio
    // 计算出的布局参数不会应用到 liveWindow 上
    private void setLiveWindowRatio(int ratio) {
        LayoutParams paramsLiveWindow = new LayoutParams(0, 0);
        // Before layout the width is 0 and the screen's long side is used, but the height has no
        // fallback, so cases 4 and 16 give a zero-sized result then.
        int curWidth = getWidth() == 0 ? DisplayUtil.getScreenLongSide() : getWidth();
        int curHeight = getHeight();
        // Examples: width 1920 in the default case gives 1920x1080; height 1600 in case 4 gives
        // 900x1600; width 1200 in case 8 gives 1200x900.
        switch (ratio) {
            case 2:
                paramsLiveWindow.width = curWidth;
                paramsLiveWindow.height = curWidth;
                break;
            case 8:
                paramsLiveWindow.width = curWidth;
                paramsLiveWindow.height = (int) (curWidth * 3.0 / 4);
                break;
            case 4:
                //按高算宽
                paramsLiveWindow.width = (int) (curHeight * 9.0 / 16);
                paramsLiveWindow.height = curHeight;
                break;
            case 16:
                paramsLiveWindow.width = (int) (curHeight * 3.0 / 4);
                paramsLiveWindow.height = curHeight;
                break;
            default:
                paramsLiveWindow.width = curWidth;
                paramsLiveWindow.height = (int) (curWidth * 9.0 / 16);
                break;
        }
        // This makes the window keep the video's aspect ratio inside its bounds.
        liveWindow.setFillMode(NvsLiveWindow.FILLMODE_PRESERVEASPECTFIT);
    }

    /**
     * The range ends at getDuration, so a positive maxDuration stops playback early.
     */
    public void playFrom(long startTime) {
        long endTime = getDuration();
        playBetween(startTime, endTime);
    }

    public void seekWithTransitionOffset(long timestamp, int eventType) {
        long offset = getTransitionOffset(timestamp, eventType);
        editController.seekTo(timestamp + offset, eventType);
    }

    /**
     * Clearing paused here is the counterpart of pause(), so every play path resets the flag.
     */
    public void playBetween(long startTime, long endTime) {
        editController.playRange(startTime, endTime);
        paused = false;
    }

    /**
     * Order matters: the callbacks are registered first, then the ratio is worked out and the
     * window connected, all against this controller's timeline.
     */
    public void setEditController(TimelineManager editController) {
        this.editController = editController;
        registerCallbacks();
        updateLiveWindowRatio();
    }

    /**
     * True within 80000 of the end, in the controller's time units, on either side; it uses the
     * controller's duration, not getDuration, so maxDuration does not affect it.
     */
    public boolean isNearEnd() {
        return Math.abs(editController.getDuration() - editController.getCurrentPosition()) < 80e3;
    }

    public boolean isPlaying() {
        // Playing means the engine plays back and the playback is not paused.
        return isEnginePlaying() && !editController.isPaused();
    }

    /**
     * Reports only this layout's flag, set by pause and cleared by playBetween; it is separate
     * from the controller's paused state that isPlaying reads.
     */
    public boolean isPaused() {
        return paused;
    }

    public boolean isEnginePlaying() {
        return getCurrentEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK;
    }

    public void pause() {
        editController.stop();
        // Only pause sets this flag; playBetween clears it when playback starts again.
        paused = true;
    }

    public void playFromCurrentPosition() {
        long position = editController.getCurrentPosition();
        playFrom(position);
    }

    public void playFromStartTime() {
        playBetween(startTime, getDuration());
    }

    /**
     * Unlike pause, this is a no-op when no controller has been set yet.
     */
    public void stopPlayback() {
        if (editController == null) return;
        editController.stop();
    }

    public NvsTimelineAnimatedSticker getCurAnimateSticker() {
        return curAnimateSticker;
    }

    public void setCurAnimateSticker(NvsTimelineAnimatedSticker curAnimateSticker) {
        this.curAnimateSticker = curAnimateSticker;
    }

    public NvsTimelineCaption getCurCaption() {
        return curCaption;
    }

    public void setCurCaption(NvsTimelineCaption curCaption) {
        this.curCaption = curCaption;
    }

    public NvsTimelineCompoundCaption getCurrCompoundCaption() {
        return currCompoundCaption;
    }

    public void setCurCompoundCaption(NvsTimelineCompoundCaption compoundCaption) {
        this.currCompoundCaption = compoundCaption;
    }

    public int getCurrentEngineState() {
        return editController.getEngineState();
    }

    /**
     * The precedence is a positive maxDuration, then 0 when there is no controller, then the
     * controller's duration.
     */
    public long getDuration() {
        if (maxDuration > 0) {
            return maxDuration;
        }
        if (editController == null) {
            return 0;
        }
        return editController.getDuration();
    }

    public void setAssetEditListener(AssetEditListener assetEditListener) {
        this.assetEditListener = assetEditListener;
    }

    public void setCompoundCaptionListener(CompoundCaptionListener listener) {
        this.compoundCaptionListener = listener;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setPlayTimelinePositionChangedCallback(NvsStreamingContext.PlaybackCallback2 playTimelinePositionChangedCallback) {
        this.timelinePositionCallback = playTimelinePositionChangedCallback;
    }

    public void setPlaybackCallback(NvsStreamingContext.PlaybackCallback playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    public void setSeekCallback(NvsStreamingContext.SeekingCallback seekCallback) {
        this.seekCallback = seekCallback;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStreamingEngineCallback(NvsStreamingContext.StreamingEngineCallback streamingEngineCallback) {
        this.streamingEngineCallback = streamingEngineCallback;
    }

    public interface ReadyListener {
        void onReady();
    }

    public interface SimpleListener {
        void onAction();
    }

    public interface AssetEditListener {

        void onEditStop();

        void onPointChanged(PointF point);

        void onEditEnabled(boolean enabled);

        void onEditIndexChanged(int index);

        void onEditStart();

    }

    public interface CompoundCaptionListener {
        void onCompoundCaptionChanged(int captionIndex, NvsTimelineCompoundCaption newCaption);
    }
}
