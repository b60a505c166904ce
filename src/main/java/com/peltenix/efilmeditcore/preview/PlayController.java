/*
 * Video controller overlay on BaseVideoController. It inflates a cover, a title bar, and a bottom
 * bar with play/pause, seek bar and time labels, plus overlays for loading, error, completion, and
 * seek, brightness and volume gestures. The player drives it through setPlayState, which switches
 * the views; taps, button clicks and seek-bar drags go back to the player. The title and bottom
 * bars slide in and out, and a 3-second timer hides them while playing. Paused, error and
 * completed states force both bars visible. Showing the title bar leaves full screen and hiding it
 * enters full screen.
 */
package com.peltenix.efilmeditcore.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltenix.ebusinessbase.video.BaseVideoController;
import com.peltenix.ebusinessbase.video.EVideoPlayer;
import com.peltenix.ebusinessbase.video.VideoPlayer;
import com.peltenix.efilmeditcore.R;
import com.peltenix.eframework.image.ImageManager;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.DateUtil;
import com.peltenix.eframework.util.LogUtil;
import com.peltenix.eframework.util.StatusBarUtils;

public class PlayController extends BaseVideoController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView centerStart;

    private ImageView coverImage;

    private ImageView backButton;

    private TextView titleText;

    protected LinearLayout bottomLayout;

    private ImageView playPauseButton;

    private TextView positionText;

    private TextView durationText;

    private SeekBar seekBar;

    private TextView lengthText;

    private LinearLayout loadingLayout;

    private TextView loadingText;

    private LinearLayout positionLayout;

    private TextView positionCurrentText;

    private ProgressBar positionProgress;

    private LinearLayout brightnessLayout;

    private ProgressBar brightnessProgress;

    private LinearLayout volumeLayout;

    private ProgressBar volumeProgress;

    private LinearLayout errorLayout;

    private TextView retryButton;

    private LinearLayout completedLayout;

    private TextView replayButton;

    /**
     * Cast to Activity in setupWindow and setTopVisibility, so the controller must be created with
     * an Activity context.
     */
    private Context context;

    /**
     * Whether setTopBottomVisible last showed the bars; a tap on the controller flips it.
     */
    private boolean controlsVisible;

    /**
     * Last state passed to setPlayState; the visibility methods read it to force the bars visible.
     */
    private int playState;

    /**
     * Created lazily by scheduleHide and reused after each cancel.
     */
    private CountDownTimer hideTimer;

    private ControllerCallback controllerCallback;

    private View paddingView;

    protected View titleLayout;

    public PlayController(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Attached to this view, so the findViewById calls below search the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.efilm_edit_video_player_controller, this, true);
        centerStart = findViewById(R.id.center_start);
        coverImage = findViewById(R.id.image);
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.title);
        bottomLayout = findViewById(R.id.bottom);
        playPauseButton = findViewById(R.id.restart_or_pause);
        positionText = findViewById(R.id.position);
        durationText = findViewById(R.id.duration);
        seekBar = findViewById(R.id.seek);
        lengthText = findViewById(R.id.length);
        loadingLayout = findViewById(R.id.loading);
        loadingText = findViewById(R.id.load_text);

        ImageView loadingImage = findViewById(R.id.ivLoading);
        // Hidden from the start, though setPlayState still sets its text.
        loadingText.setVisibility(GONE);
        ImageManager.getInstance().showResource(R.drawable.efilm_edit_loading, loadingImage);
        positionLayout = findViewById(R.id.change_position);
        positionCurrentText = findViewById(R.id.change_position_current);
        positionProgress = findViewById(R.id.change_position_progress);
        brightnessLayout = findViewById(R.id.change_brightness);
        brightnessProgress = findViewById(R.id.change_brightness_progress);
        volumeLayout = findViewById(R.id.change_volume);
        volumeProgress = findViewById(R.id.change_volume_progress);
        errorLayout = findViewById(R.id.error);
        retryButton = findViewById(R.id.retry);
        completedLayout = findViewById(R.id.completed);
        replayButton = findViewById(R.id.replay);
        paddingView = findViewById(R.id.paddingView);
        titleLayout = findViewById(R.id.llTitleLayout);
        centerStart.setOnClickListener(this);
        backButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // A click on the controller itself reaches onClick with v == this and toggles the bars.
        setOnClickListener(this);
        setupWindow();
    }

    /**
     * Leaves full screen and pads paddingView to the status bar height. On Android 9 and later it
     * also lets the window extend into a short-edge display cutout.
     */
    private void setupWindow() {
        StatusBarUtils.clearFullScreen((Activity) getContext());
        StatusBarUtils.setViewHeightForStatusBar(paddingView, (Activity) getContext());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            ((Activity) getContext()).getWindow().setAttributes(attributes);
        }
    }

    @Override
    public void setPlayState(int playState) {
        // Stored first so the visibility methods called below already see the new state.
        this.playState = playState;
        switch (playState) {
            // preparing
            case EVideoPlayer.STATE_PREPARING:
                coverImage.setVisibility(VISIBLE);
                loadingLayout.setVisibility(VISIBLE);
                loadingText.setText("正在准备...");
                errorLayout.setVisibility(GONE);
                completedLayout.setVisibility(GONE);
                centerStart.setVisibility(GONE);
                lengthText.setVisibility(GONE);
                // Tells subclasses the controls count as visible while preparing.
                onControlsVisibilityChanged(true);

                break;
            case EVideoPlayer.STATE_PREPARED:
                // Only starts the base class's progress updates; the views change when playing
                // begins.
                startUpdateTimer();
                break;
            // playing
            case EVideoPlayer.STATE_PLAYING:
                coverImage.setVisibility(GONE);
                loadingLayout.setVisibility(GONE);
                centerStart.setVisibility(GONE);
                playPauseButton.setImageResource(R.drawable.efilm_edit_ic_player_pause);
                // Playing and buffering-while-playing arm the hide timer; the paused states cancel
                // it so the controls stay.
                scheduleHide();
                break;
            // paused
            case EVideoPlayer.STATE_PAUSED:
                loadingLayout.setVisibility(GONE);
                playPauseButton.setImageResource(R.drawable.iefilm_edit_c_player_start);
                centerStart.setVisibility(VISIBLE);
                cancelHideTimer();
                break;
            // buffering
            case EVideoPlayer.STATE_BUFFERING_PLAYING:
                loadingLayout.setVisibility(VISIBLE);
                centerStart.setVisibility(GONE);
                playPauseButton.setImageResource(R.drawable.efilm_edit_ic_player_pause);
                loadingText.setText("正在缓冲...");
                scheduleHide();
                break;
            // buffering while paused
            case EVideoPlayer.STATE_BUFFERING_PAUSED:
                loadingLayout.setVisibility(VISIBLE);
                playPauseButton.setImageResource(R.drawable.iefilm_edit_c_player_start);
                loadingText.setText("正在缓冲...");
                cancelHideTimer();
                break;
            // error
            case EVideoPlayer.STATE_ERROR:
                stopTimers();
                // setTopBottomVisible returns early if the bars already count as visible, so the
                // bars are also shown directly afterwards.
                setTopBottomVisible(true);
                setTopVisibility(VISIBLE);
                setBottomVisibility(VISIBLE);
                onControlsVisibilityChanged(true);

                setTopVisibility(VISIBLE);
                errorLayout.setVisibility(VISIBLE);
                break;
            // completed
            case EVideoPlayer.STATE_COMPLETED:
                stopTimers();
                setTopBottomVisible(true);
                setTopVisibility(VISIBLE);
                setBottomVisibility(VISIBLE);

                onControlsVisibilityChanged(true);

                coverImage.setVisibility(VISIBLE);
                completedLayout.setVisibility(VISIBLE);
                if (controllerCallback != null) {
                    controllerCallback.onCompleted();
                }
                // Called after the state is stored, so updateProgress pins the position to the
                // total and the bar reads 100.
                updateProgress();
                break;

        }
    }

    /**
     * Hook for subclasses; here it does nothing.
     */
    protected void onControlsVisibilityChanged(boolean isVisible) {

    }

    @Override
    protected void onSeekProgress(long duration, int progress) {
        positionLayout.setVisibility(VISIBLE);
        long seekPosition;
        // For example, duration 200000 ms at progress 25 gives 50000 ms. This updates the overlay,
        // seek bar and position label but does not seek.
        seekPosition = (long) (duration * progress / 100f);
        positionCurrentText.setText(DateUtil.formatDuration(seekPosition));
        positionProgress.setProgress(progress);
        seekBar.setProgress(progress);
        positionText.setText(DateUtil.formatDuration(seekPosition));
    }

    @Override
    protected void hideSeekIndicator() {
        positionLayout.setVisibility(GONE);
    }

    @Override
    protected void showBrightness(int percent) {
        brightnessLayout.setVisibility(VISIBLE);
        brightnessProgress.setProgress(percent);
    }

    @Override
    protected void hideBrightnessIndicator() {
        brightnessLayout.setVisibility(GONE);
    }

    @Override
    protected void showVolume(int percent) {
        volumeLayout.setVisibility(VISIBLE);
        volumeProgress.setProgress(percent);
    }

    @Override
    protected void hideVolumeIndicator() {
        volumeLayout.setVisibility(GONE);
    }

    @Override
    protected void onSingleTap() {

    }

    /**
     * Cancels without dropping the timer, so scheduleHide can start it again.
     */
    public void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    protected void onTap() {

    }

    /**
     * Simulates a tap on the retry button, so it runs through onClick, including its fast-click
     * check, and ends in restartPlayback.
     */
    public void replay() {
        retryButton.performClick();
    }

    /**
     * The checks run in order: playing or preparing pauses; error or buffering restarts; paused
     * resumes; completed replays; any other state does nothing.
     */
    public void togglePlay() {
        if (player.isPlaying() || player.isPreparing()) {
            player.pause();
        } else if (player.isError() || player.isBuffering()) {
            player.restart();
        } else if (player.isPaused()) {
            player.start();
        } else if (player.isCompleted()) {
            replay();
        }
    }

    public void restartPlayback() {
        player.restart();
    }

    /**
     * Cancels first, so each call restarts the full 3 seconds. The tick interval equals the total,
     * so onTick has no work; when the time is up, the bars are hidden and subclasses are told.
     */
    protected void scheduleHide() {
        cancelHideTimer();
        if (hideTimer == null) {
            hideTimer = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    setTopBottomVisible(false);
                    onControlsVisibilityChanged(false);
                }
            };
        }
        hideTimer.start();
    }

    @Override
    public void onClick(View v) {
        // Fast repeated clicks, as judged by ClickUtils, are dropped.
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        if (v == centerStart) {
            togglePlay();
        } else if (v == backButton) {
            // Back leaves full screen first, then the tiny window, and only otherwise reaches the
            // callback.
            if (player.isFullScreen()) {
                player.exitFullScreen();
            } else if (player.isTinyWindow()) {
                player.exitTinyWindow();
            } else {
                if (controllerCallback != null) {
                    controllerCallback.onBackClick();
                }
            }
        } else if (v == playPauseButton) {
            togglePlay();
        } else if (v == retryButton) {
            restartPlayback();
        } else if (v == replayButton) {
            replay();
        } else if (v == this) {
            // Toggles the bars; in paused, error and completed states setTopBottomVisible keeps
            // them shown.
            setTopBottomVisible(!controlsVisible);
            onTap();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * seeking is true while a delayed seek after completion is pending, and updateProgress skips
     * during that time. duration holds the value read at the last drag end, and reset() sets it to
     * 0.
     */
    boolean seeking;
    long duration;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Read before the restart below can change the player's state.
        boolean isComplete = player.isCompleted();
        duration = player.getDuration();
        int progress = seekBar.getProgress();
        if (player.isBuffering() || player.isError() || player.isCompleted()) {
            player.restart();
        }
        // Progress is a percentage: duration 90000 ms at progress 40 gives 36000 ms.
        final long position = (long) (duration * progress / 100f);
        LogUtil.debug("EVideoPlayController", "position = " + position + "progress = " + progress + "   -- isComplete" + isComplete);
        if (isComplete) {
            // give the restarted player a moment before seeking
            seeking = true;
            // After a restart from the completed state, the seek waits 400 ms; otherwise it is
            // immediate.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.seekTo(position);
                    seeking = false;
                }
            }, 400);
        } else {
            player.seekTo(position);
        }
        // Ending a drag restarts the 3-second hide countdown.
        scheduleHide();
    }

    @Override
    public void reset() {
        // Restores the idle look: the cover and center start button are shown, the loading, error
        // and completed layouts are hidden, and the seek bar is at 0. A dragged duration is dropped,
        // as the next video may differ.
        controlsVisible = false;
        duration = 0;
        stopTimers();
        cancelHideTimer();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        centerStart.setVisibility(VISIBLE);
        coverImage.setVisibility(VISIBLE);
        setLengthVisibility(VISIBLE);
        backButton.setVisibility(VISIBLE);
        setTopVisibility(VISIBLE);
        setBottomVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        completedLayout.setVisibility(GONE);
    }

    /**
     * Sets the seek bar as a percentage and the labels as formatted times. For example, position
     * 45000 ms of total 90000 ms gives 50. When completed, the position is pinned to the total, so
     * the bar reads 100.
     */
    @Override
    protected void updateProgress() {
        LogUtil.debug("EVideoPlayController", "updateProgress  + == " + player.getCurrentPosition());
        if (seeking) {
            return;
        }
        long position = player.getCurrentPosition();

        // Falls back to the player's duration until a seek-bar drag has stored one since the last
        // reset.
        long total = duration;
        if (total == 0) {
            total = player.getDuration();
        }
        if (player.isCompleted()) {
            position = total;
        }
        int bufferPercentage = player.getBufferPercentage();
        // The buffer percentage is used directly as a 0–100 value, like the primary progress.
        seekBar.setSecondaryProgress(bufferPercentage);
        int progress = (int) (position * 100f / total);
        seekBar.setProgress(progress);
        positionText.setText(DateUtil.formatDuration(position));
        durationText.setText(DateUtil.formatDuration(total));

    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

            if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            } else {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            }
        }
    };

    /**
     * Registration is tracked so the receiver is registered at most once and only unregistered
     * while registered; unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean receiverRegistered;

    /**
     * Code 11 registers the battery receiver, code 10 unregisters it and shows the back button,
     * and code 12 only shows the back button; other codes do nothing.
     */
    @Override
    public void setPlayerState(int playerState) {
        switch (playerState) {
            case 10:
                backButton.setVisibility(VISIBLE);
                if (receiverRegistered) {
                    context.unregisterReceiver(batteryReceiver);
                    receiverRegistered = false;
                }
                break;
            case 11:
                if (!receiverRegistered) {
                    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    context.registerReceiver(batteryReceiver, intentFilter);
                    receiverRegistered = true;
                }
                break;
            case 12:
                backButton.setVisibility(VISIBLE);
                break;

        }
    }

    protected void setLengthVisibility(int visibility) {
        lengthText.setVisibility(visibility);
    }

    /**
     * Forced visible in completed, error and paused states, and a no-op when already at the
     * target. Showing slides the bar up from its own height over 500 ms. Hiding slides it down,
     * then sets INVISIBLE when the animation ends, whatever value was passed in.
     */
    protected void setBottomVisibility(int visibility) {
        if (playState == EVideoPlayer.STATE_COMPLETED || playState == EVideoPlayer.STATE_ERROR || playState == EVideoPlayer.STATE_PAUSED) {
            visibility = VISIBLE;
        }

        if (visibility == bottomLayout.getVisibility()) {
            return;
        }

        if (visibility == VISIBLE) {
            bottomLayout.setVisibility(VISIBLE);
            // getHeight() is 0 before the first layout, so an early show has no visible slide.
            ObjectAnimator oa = ObjectAnimator.ofFloat(bottomLayout, "translationY", bottomLayout.getHeight(), 0f);
            oa.setDuration(500);
            oa.start();
        } else {
            ObjectAnimator oa = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0f, bottomLayout.getHeight());
            oa.setDuration(500);
            oa.start();
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomLayout.setVisibility(INVISIBLE);
                }
            });
        }
    }

    public void setControllerCallback(ControllerCallback controllerCallback) {
        this.controllerCallback = controllerCallback;
    }

    @Override
    public void setImage(int resId) {
        coverImage.setImageResource(resId);
    }

    @Override
    public void setLength(long length) {
        lengthText.setText(DateUtil.formatDuration(length));
    }

    @Override
    public void setVideoPlayer(VideoPlayer videoPlayer) {
        super.setVideoPlayer(videoPlayer);
    }

    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Forced visible in completed, error and paused states and skipped when unchanged. Showing
     * arms the hide timer unless the player is in error or buffering; hiding cancels it.
     */
    protected void setTopBottomVisible(boolean visible) {
        if (playState == EVideoPlayer.STATE_COMPLETED || playState == EVideoPlayer.STATE_ERROR || playState == EVideoPlayer.STATE_PAUSED) {
            visible = true;
        }
        if (controlsVisible == visible) {
            return;
        }
        controlsVisible = visible;
        int visibility = visible ? VISIBLE : GONE;
        setTopVisibility(visibility);
        setBottomVisibility(visibility);

        if (visible) {
            if (!player.isError() && !player.isBuffering()) {
                scheduleHide();
            }
        } else {
            cancelHideTimer();
        }
    }

    /**
     * Uses the same state gating and no-op check as setBottomVisibility. Showing slides the title
     * down from above, leaves full screen and redoes the status-bar padding. Hiding enters full
     * screen, slides the title up, then sets INVISIBLE.
     */
    protected void setTopVisibility(int visibility) {
        if (playState == EVideoPlayer.STATE_COMPLETED || playState == EVideoPlayer.STATE_ERROR || playState == EVideoPlayer.STATE_PAUSED) {
            visibility = VISIBLE;
        }
        if (visibility == titleLayout.getVisibility()) {
            return;
        }

        if (visibility == VISIBLE) {
            titleLayout.setVisibility(VISIBLE);
            ObjectAnimator oa = ObjectAnimator.ofFloat(titleLayout, "translationY", -titleLayout.getHeight(), 0f);
            oa.setDuration(500);
            oa.start();
            StatusBarUtils.clearFullScreen((Activity) getContext());
            StatusBarUtils.setViewHeightForStatusBar(paddingView, (Activity) getContext());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                ((Activity) getContext()).getWindow().setAttributes(attributes);
            }
        } else {
            StatusBarUtils.setFullScreen((Activity) getContext());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                ((Activity) getContext()).getWindow().setAttributes(attributes);
            }
            ObjectAnimator oa = ObjectAnimator.ofFloat(titleLayout, "translationY", 0f, -titleLayout.getHeight());
            oa.setDuration(500);
            oa.start();
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    titleLayout.setVisibility(INVISIBLE);
                }
            });
        }
    }

    /**
     * onBackClick fires when back is pressed outside full screen and the tiny window; onCompleted
     * fires on the completed state.
     */
    public interface ControllerCallback {
        void onBackClick();

        void onCompleted();
    }
}
