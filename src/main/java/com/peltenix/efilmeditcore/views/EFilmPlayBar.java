/*
 * Playback control strip bound to an EVideoPlayer: a play/pause button, a seek bar used as a 0 to
 * 100 percentage, and position and duration labels. The owner pushes state in through setPlayState
 * and updateProgress, while user actions go back out as player calls from togglePlayback and the
 * seek bar release handler. The seeking flag is shared by onSeekBarStopped and updateProgress, so
 * progress updates are ignored while a delayed seek is pending. pauseAndRemember and
 * resumeIfWasPlaying work as a pair: the first records whether playback was running before
 * pausing, and the second acts on that record.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltenix.ebusinessbase.video.EVideoPlayer;
import com.peltenix.efilmeditcore.R;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.DateUtil;
import com.peltenix.eframework.util.ThreadUtils;

/**
 * 播放进度条
 */
public class EFilmPlayBar extends LinearLayout {
    private EVideoPlayer videoPlayer;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    protected TextView positionText;
    protected TextView durationText;
    /**
     * Formatted duration written by updateProgress and reused when playback completes; it is null
     * until updateProgress has run once.
     */
    protected String formattedDuration;
    /**
     * True only between restarting a completed video and the delayed seek that follows it.
     */
    private boolean seeking;
    private boolean wasPlaying;

    /**
     * Last state passed to setPlayState; it is not read back from the player.
     */
    protected int playState;

    public EFilmPlayBar(Context context) {
        this(context, null);
    }

    public EFilmPlayBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EFilmPlayBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);

        final View layout = LayoutInflater.from(context)
                .inflate(R.layout.efilm_edit_play_bottom_bar, this, true);

        playPauseButton = layout.findViewById(R.id.restart_or_pause);
        positionText = layout.findViewById(R.id.position);
        durationText = layout.findViewById(R.id.duration);
        seekBar = layout.findViewById(R.id.seek);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v)) {
                    return;
                }
                togglePlayback();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSeekBarProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onSeekBarStopped(seekBar);
            }
        });
    }

    private void syncProgress() {
        if (videoPlayer == null) {
            return;
        }
        long position = videoPlayer.getCurrentPosition();
        long duration = videoPlayer.getDuration();
        int bufferedPercent = videoPlayer.getBufferPercentage();
        // Example: position 30000 and duration 120000 give 25. With duration zero the float
        // division yields NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        int progress = (int) (100f * position / duration);
        updateProgress(position, duration, bufferedPercent, progress);
    }

    public void pauseAndRemember() {
        if (videoPlayer != null) {
            // Read before pausing, because after pause the player would no longer report playing.
            this.wasPlaying = videoPlayer.isPlaying();
            this.videoPlayer.pause();
        }
    }

    public void setPlayState(int playState) {
        this.playState = playState;
        // Buffering states share the icon of the state they belong to, so the button shows pause
        // while playing or buffering to play, and start otherwise.
        switch (playState) {
            case EVideoPlayer.STATE_PLAYING:
                playPauseButton.setImageResource(R.drawable.efilm_edit_ic_player_pause);
                break;
            case EVideoPlayer.STATE_PAUSED:
            case EVideoPlayer.STATE_BUFFERING_PAUSED:
                playPauseButton.setImageResource(R.drawable.iefilm_edit_c_player_start);
                break;
            case EVideoPlayer.STATE_BUFFERING_PLAYING:
                playPauseButton.setImageResource(R.drawable.efilm_edit_ic_player_pause);
                break;
            // On completion the bar is set to full and both labels show the stored duration, so
            // the position reads as the end of the video.
            case EVideoPlayer.STATE_COMPLETED:
                // 播放完成
                seekBar.setProgress(100);
                playPauseButton.setImageResource(R.drawable.iefilm_edit_c_player_start);
                positionText.setText(formattedDuration);
                durationText.setText(formattedDuration);
                break;
            default:
                break;
        }
    }

    public void updateProgress(long currentPosition, long duration, int bufferedPercentage, int progress) {
        // While a post-completion seek is pending the whole update is skipped, so a stale position
        // cannot move the bar back.
        if (seeking) {
            return;
        }
        formattedDuration = DateUtil.formatDuration(duration);
        seekBar.setProgress(progress);
        positionText.setText(DateUtil.formatDuration(currentPosition));
        durationText.setText(formattedDuration);
    }

    protected void onSeekBarStopped(SeekBar seekBar) {
        if (videoPlayer == null) {
            return;
        }
        // A paused player is resumed before seeking, so releasing the bar also starts playback.
        if (videoPlayer.isPaused() || videoPlayer.isBufferingPaused()) {
            videoPlayer.restart();
        }
        // Example: duration 120000 ms and progress 25 give a seek position of 30000.
        final long seekPosition = (long) (videoPlayer.getDuration() * seekBar.getProgress() / 100f);
        if (videoPlayer.isCompleted()) {
            videoPlayer.restart();
            // For a completed video the player is restarted first and the seek runs 200 ms later
            // via ThreadUtils; seeking stays true in between so updateProgress leaves the bar
            // alone.
            this.seeking = true;
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.seekTo(seekPosition);
                    seeking = false;
                }
            }, 200L);
        } else {
            videoPlayer.seekTo(seekPosition);
        }
    }

    /**
     * Empty hook for subclasses; the listener forwards every progress change here, whether it came
     * from the user or from setProgress.
     */
    protected void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void resumeIfWasPlaying() {
        // Uses restart, as togglePlayback does for a paused player; nothing happens if
        // pauseAndRemember never ran or the player was not playing at that time.
        if (videoPlayer != null && wasPlaying) {
            videoPlayer.restart();
        }
    }

    public void togglePlayback() {
        if (videoPlayer == null) {
            return;
        }
        // Each player state maps to one action: playing pauses, paused or completed restarts, idle
        // starts; in any other state the tap has no effect.
        if (videoPlayer.isPlaying() || videoPlayer.isBufferingPlaying()) {
            videoPlayer.pause();
        } else if (videoPlayer.isBufferingPaused() || videoPlayer.isPaused() || videoPlayer.isCompleted()) {
            videoPlayer.restart();
        } else if (videoPlayer.isIdle()) {
            videoPlayer.start();
        }
    }

    public int getCurrentPlayState() {
        return playState;
    }

    public void setVideoPlayer(EVideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
        // Progress is synced at once; passing null clears the player, and syncProgress then
        // returns without touching the views.
        syncProgress();
    }
}
