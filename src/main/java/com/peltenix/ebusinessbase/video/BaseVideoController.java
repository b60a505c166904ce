/*
 * Turns touches on the player view into taps and, in full screen, into swipe gestures: a
 * horizontal drag seeks, a vertical drag on the left half changes window brightness, and one on
 * the right half changes the player's volume. onTouch first passes each event to handleTap, then
 * tracks the gesture chosen on the first move past 80 pixels and reports it through the abstract
 * show and hide methods that subclasses draw. A seek reaches the player only on release. While it
 * is being dragged the progress timer is stopped, and startUpdateTimer restarts it so
 * updateProgress runs every 60 ms.
 */
package com.peltenix.ebusinessbase.video;

import android.content.Context;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.eframework.util.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放器控制器基类
 */
public abstract class BaseVideoController extends FrameLayout implements View.OnTouchListener, VideoControllerView {

    /** 播放器 */
    protected VideoPlayer player;
    /** 上下文 */
    private Context context;
    /** 计时器 */
    private Timer updateTimer;
    /** 进度条任务 */
    private TimerTask updateTask;

    /** 触摸的X值 */
    private float downX;
    /** 触摸的Y值 */
    private float downY;
    /** 是否需要改变声音 */
    private boolean isChangingVolume;
    /** 是否需要改变亮度 */
    private boolean isChangingBrightness;
    /** 是否需要改变进度 */
    private boolean isSeeking;
    /** 需要滑动多少距离 */
    private static final int TOUCH_SLOP = DisplayUtil.dpToPx(5.0F);
    /** 滑动的开始位置开始的音量 */
    private int volumeStart;
    /** 滑动的开始位置开始的亮度 */
    private float brightnessStart;
    /** 需要seek到的进度 */
    private long seekPosition;
    /** 从哪个位置开始滑动 */
    private long seekStartPosition;

    /**
     * Registers itself as its own touch listener, so onTouch receives the events delivered to this
     * view.
     */
    public BaseVideoController(Context context) {
        super(context);

        this.context = context;

        setOnTouchListener(this);
    }

    public abstract void setTitle(String title);

    public abstract void setImage(int resId);

    public abstract void setLength(long length);

    @Override
    public BaseVideoController getControllerView() {
        return this;
    }

    /**
     * onTouch calls the player without a null check, so a player must be set before the view is
     * touched.
     */
    public void setVideoPlayer(VideoPlayer videoPlayer) {
        player = videoPlayer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tap detection runs before the full-screen check, so taps are reported in any screen
        // mode.
        handleTap(event);

        if (!player.isFullScreen())
            return false;

        // In these player states no gesture starts, and any indicator still showing is hidden.
        if (player.isIdle() || player.isError() || player.isPreparing() || player.isPrepared() || player.isCompleted()) {
            hideSeekIndicator();
            hideBrightnessIndicator();
            hideVolumeIndicator();
        } else {
            float moveX = event.getX();
            float moveY = event.getY();
            float deltaX = moveX - downX;
            float deltaY = moveY - downY;
            float absDeltaX = Math.abs(deltaX);
            float absDeltaY = Math.abs(deltaY);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = moveX;
                    downY = moveY;
                    isSeeking = false;
                    isChangingVolume = false;
                    isChangingBrightness = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The gesture is chosen only once, on the first move at least 80 pixels from
                    // the down point, with horizontal checked before vertical. It stays chosen
                    // until the next ACTION_DOWN resets all three flags.
                    if (!isSeeking && !isChangingVolume && !isChangingBrightness) {
                        if (absDeltaX >= 80) {
                            // Progress updates stop while seeking and are restarted on release.
                            stopTimers();
                            isSeeking = true;
                            seekStartPosition = player.getCurrentPosition();
                        } else if (absDeltaY >= 80) {
                            // The half the finger went down in picks brightness (left) or volume
                            // (right).
                            if (downX < getWidth() * 0.5f) {
                                isChangingBrightness = true;
                                brightnessStart = PlayerUtil.getActivity(context).getWindow().getAttributes().screenBrightness;
                                // A window without its own brightness (-1) shows the system's, 0..255.
                                if (brightnessStart < 0) {
                                    brightnessStart = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
                                }
                            } else {
                                isChangingVolume = true;
                                volumeStart = player.getVolume();
                            }
                        }
                    }

                    if (isSeeking) {
                        long duration = player.getDuration();
                        // Dragging the full view width moves by the whole duration, relative to
                        // where the seek began. Example: duration 60000, width 1000, deltaX -250
                        // gives seekStartPosition - 15000, then clamped to 0..duration.
                        seekPosition = (long) (seekStartPosition + duration * deltaX / getWidth());
                        if (seekPosition > duration) seekPosition = duration;
                        if (seekPosition < 0) seekPosition = 0;
                        int progressPercent = (int) (seekPosition * 100f / duration);
                        onSeekProgress(duration, progressPercent);
                    }

                    if (isChangingBrightness) {
                        // Screen y grows downward, so the sign is flipped to make an upward drag
                        // positive, and a drag of a third of the view height covers the full 0..1
                        // range. Example: height 900, up 150 from brightnessStart 0.4 gives 0.9.
                        deltaY = -deltaY;
                        float delta = deltaY * 3 / getHeight();
                        float newBrightness = brightnessStart + delta;
                        if (newBrightness <= 0.0f) newBrightness = 0.0f;
                        if (newBrightness >= 1.0f) newBrightness = 1.0f;
                        // Only the activity window's screenBrightness is written, not the system
                        // setting.
                        WindowManager.LayoutParams attr = PlayerUtil.getActivity(context).getWindow().getAttributes();
                        attr.screenBrightness = newBrightness;
                        PlayerUtil.getActivity(context).getWindow().setAttributes(attr);
                        int brightnessPercent = (int) (newBrightness * 100);
                        showBrightness(brightnessPercent);
                    }

                    if (isChangingVolume) {
                        deltaY = -deltaY;
                        int maxVolume = player.getMaxVolume();
                        // Uses the same third-of-height scale as brightness, in volume steps, and
                        // truncates toward zero. Example: maxVolume 15, height 900, up 60 gives
                        // volumeStart + 3.
                        float deltaV = maxVolume * deltaY * 3 / getHeight();
                        int newVolume = volumeStart + (int) deltaV;
                        if (newVolume > maxVolume) newVolume = maxVolume;
                        if (newVolume < 0) newVolume = 0;
                        player.setVolume(newVolume);
                        int volumePercent = (int) (newVolume * 100f / maxVolume);
                        showVolume(volumePercent);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The final position is applied once, on release, while move events only
                    // preview it. Returning true marks the event as handled when a gesture ends.
                    if (isSeeking) {
                        player.seekTo(seekPosition);
                        hideSeekIndicator();
                        startUpdateTimer();
                        return true;
                    }

                    if (isChangingBrightness) {
                        hideBrightnessIndicator();
                        return true;
                    }

                    if (isChangingVolume) {
                        hideVolumeIndicator();
                        return true;
                    }

                    break;
            }
        }
        return false;
    }

    /**
     * 显示播放进度
     */
    protected abstract void onSeekProgress(long duration, int progressPercent);

    /**
     * 显示声音百分比
     */
    protected abstract void showVolume(int newProgress);

    /**
     * 隐藏显示声音百分比
     */
    protected abstract void hideVolumeIndicator();

    /**
     * 显示亮度进度
     */
    protected abstract void showBrightness(int newProgress);

    /**
     * 隐藏亮度进度
     */
    protected abstract void hideBrightnessIndicator();

    /**
     * 隐藏时间进度
     */
    protected abstract void hideSeekIndicator();

    /**
     * 单击播放器
     */
    protected void onSingleTap() {

    }

    /**
     * 处理单击
     */
    private void handleTap(MotionEvent event) {
        // Keeps its own down point because onTouch records one only in full screen and in playing
        // states. An up or cancel within TOUCH_SLOP of it on both axes counts as a tap, whatever
        // moves came between.
        float tapX = event.getX();
        float tapY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = tapX;
                downY = tapY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float deltaX = downX - tapX;
                float deltaY = downY - tapY;
                if (Math.abs(deltaX) < TOUCH_SLOP && Math.abs(deltaY) < TOUCH_SLOP) {
                    onSingleTap();
                }
                break;
        }
    }

    /**
     * 停止计时器
     */
    protected void stopTimers() {
        // Both references are cleared because a cancelled Timer or TimerTask cannot be scheduled
        // again, so startUpdateTimer must build new ones.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
    }

    /**
     * 开始计时器
     */
    protected void startUpdateTimer() {

        // stopTimers leaves both fields null, so the checks below always create a fresh Timer and
        // task, and repeated calls never leave two timers running.
        stopTimers();
        if (updateTimer == null) {
            updateTimer = new Timer();
        }
        if (updateTask == null) {
            updateTask = new TimerTask() {
                @Override
                public void run() {
                    // Each tick is handed to ThreadUtils.post instead of calling updateProgress on
                    // the Timer thread.
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
        }
        // The first run is immediate, then one every 60 ms until stopTimers.
        updateTimer.schedule(updateTask, 0, 60);
    }

    /**
     * 更新进度
     */
    protected abstract void updateProgress();
}
