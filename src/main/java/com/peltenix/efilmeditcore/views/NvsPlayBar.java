/*
 * Drives a play bar for a timeline preview by mapping the seek bar's 0 to 100 percent onto the
 * player's duration. setPlayerView must be called first: it stores the player and registers the
 * four engine callbacks, and seeking before it would use a null player. Position callbacks, during
 * both playback and seeking, feed updateProgress, which sends position, duration and percent to
 * the inherited display and to an optional listener. Engine state callbacks and togglePlayback
 * both set the play state the bar shows.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.peltenix.ebusinessbase.video.EVideoPlayer;
import com.peltenix.eframework.util.LogUtil;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

public class NvsPlayBar extends EFilmPlayBar {

  private NVSPlayerView playerView;

  private OnSeekProgressListener seekListener;

  public NvsPlayBar(Context context) {
    this(context, null);
  }

  public NvsPlayBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NvsPlayBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

  }

  /**
   * Converts the released percent to a timeline time, multiplying before dividing so integer
   * division keeps precision: with a duration of 60000 and progress 25, 60000 * 25 / 100 = 15000.
   * The target is stored before togglePlayback so that its near-end test uses the new position.
   */
  @Override protected void onSeekBarStopped(SeekBar seekBar) {
    int progress = seekBar.getProgress();
    long totalDuration = playerView.getDuration();
    long seekTime = totalDuration * progress / 100;
    seekTargetTime = seekTime;
    playerView.seekWithTransitionOffset(seekTime, 0);
    togglePlayback();
  }

  @Override protected void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  }

  // Play state 3 means playing, 4 means stopped.
  @Override public void togglePlayback() {
    if (playerView == null) {
      return;
    }
    // The order of checks matters. Near the end, playback restarts from zero. A running engine is
    // paused and the method returns early, skipping the final STATE_PLAYING. A seek target within
    // 5000 of the end also restarts from zero: with duration 60000 and target 57000 the gap is
    // 3000, so playback restarts.
    if (playerView.isNearEnd()) {
      playerView.stopPlayback();
      playerView.setStartTime(0);
      playerView.playFromStartTime();
    } else if (playerView.isEnginePlaying()) {
      playerView.stopPlayback();
      setPlayState(EVideoPlayer.STATE_PAUSED);
      return;
    } else if (playerView.getDuration() - seekTargetTime < 5000) {
      playerView.setStartTime(0);
      playerView.playFromStartTime();
    } else {
      playerView.playFromCurrentPosition();
    }
    setPlayState(EVideoPlayer.STATE_PLAYING);
  }


  private void updateProgress(long timestamp) {
    // A zero duration returns early, which keeps the long division below from throwing.
    if (playerView.getDuration() == 0) {
      return;
    }
    int percent = (int) (timestamp / playerView.getDuration());
    // Float maths gives the 0 to 100 seek percent: timestamp 15000 over duration 60000 gives 25.
    int progress = (int) (timestamp * 100.0f / playerView.getDuration());
    // Position and duration are divided by 1000 into whole units for the inherited display and the
    // listener.
    int positionS = (int) (timestamp / 1000);
    int totalDurationS = (int) (playerView.getDuration() / 1000);
    updateProgress(positionS, totalDurationS, percent, progress);
    if (seekListener != null) {
      seekListener.onSeekProgress(positionS);
    }
  }

  private NvsStreamingContext.StreamingEngineCallback streamingEngineCallback = new NvsStreamingContext.StreamingEngineCallback() {
    @Override public void onStreamingEngineStateChanged(int state) {
      LogUtil.debug("NvsPlayBar", "onStreamingEngineStateChanged" + state);
      // Any engine state other than playback is shown as paused.
      if (state == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
        setPlayState(EVideoPlayer.STATE_PLAYING);
      } else {
        setPlayState(EVideoPlayer.STATE_PAUSED);
      }
    }

    @Override public void onFirstVideoFramePresented(NvsTimeline nvsTimeline) {

    }
  };

  private NvsStreamingContext.SeekingCallback seekingCallback = new NvsStreamingContext.SeekingCallback() {

    @Override
    public void onSeekingTimelinePosition(NvsTimeline timeline, long timestamp) {
      LogUtil.debug("NvsPlayBar", "onSeekingTimelinePosition    " + timestamp);
      updateProgress(timestamp);
    }
  };

  public void setPlayerView(NVSPlayerView playerView) {
    this.playerView = playerView;
    this.playerView.setSeekCallback(seekingCallback);
    this.playerView.setPlaybackCallback(playbackCallback);
    this.playerView.setPlayTimelinePositionChangedCallback(timelinePositionCallback);
    this.playerView.setStreamingEngineCallback(streamingEngineCallback);
  }


  private NvsStreamingContext.PlaybackCallback playbackCallback = new NvsStreamingContext.PlaybackCallback() {
    @Override public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
    }

    @Override public void onPlaybackStopped(NvsTimeline nvsTimeline) {
      LogUtil.debug("NvsPlayBar", "onPlaybackStopped");
    }

    @Override public void onPlaybackEOF(NvsTimeline nvsTimeline) {
      LogUtil.debug("NvsPlayBar", "onPlaybackEOF");
      // Marks the end and puts the full duration into the inherited position text.
      playbackEnded = true;
      positionText.setText(formattedDuration);
    }
  };

  private NvsStreamingContext.PlaybackCallback2 timelinePositionCallback = new NvsStreamingContext.PlaybackCallback2() {

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long timestamp) {
      updateProgress(timestamp);
      LogUtil.debug("NvsPlayBar", "onPlaybackTimelinePosition  : " + timestamp);
    }
  };

  /**
   * Last seek target. It stays 0 until a seek happens, so until then togglePlayback's 5000 test
   * compares against the whole duration.
   */
  private long seekTargetTime;

  private boolean playbackEnded;

  public void setPlayBarSeekProgressChanged(OnSeekProgressListener listener) {
    this.seekListener = listener;
  }

  public interface OnSeekProgressListener {
    void onSeekProgress(long position);
  }
}
