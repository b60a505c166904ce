/*
 * Drives one MediaPlayer through the STATE_* values, rendering on a TextureView it creates and
 * overlaying the BaseVideoController given to setController. setUp only stores the URL and
 * headers; start opens them and registers this player with VideoPlayerManager, after which
 * MediaPlayer callbacks move the state, every change through setState reaching the controller. The
 * Surface and the MediaPlayer can appear in either order, and whichever arrives second attaches
 * the surface. release frees the MediaPlayer and returns to idle so that start can open again.
 */
package com.peltenix.ebusinessbase.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.peltenix.ebusinessbase.SessionApplication;
import com.peltenix.eframework.util.LogUtil;

import java.util.Map;

/**
 * Plays a URL with Android's MediaPlayer on a TextureView, reading an http(s) URL through the
 * application's proxy cache (a local file as it is), and reports its state to the controller laid
 * over it.
 */
public class EVideoPlayer extends FrameLayout implements VideoPlayer, TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = "EVideoPlayer";

    /**
     * hasMedia relies on this numbering, treating every value from STATE_PREPARED upward as
     * holding prepared media.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    private final AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private BaseVideoController controller;
    private String url;
    private Map<String, String> headers;
    /**
     * Changed through setState everywhere except release, which sets idle directly and then resets
     * the controller.
     */
    private int state = STATE_IDLE;
    /**
     * Last percent reported by onBufferingUpdate; cleared only by release.
     */
    private int bufferPercentage;

    public EVideoPlayer(Context context) {
        this(context, null);
    }

    public EVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Read by open, so new values apply the next time start from idle or restart after an error
     * opens the media.
     */
    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void setController(BaseVideoController controller) {
        // The previous controller is removed so only one overlays the video.
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        controller.reset();
        controller.setVideoPlayer(this);
        // Added after the TextureView, so it draws on top of the video.
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaseVideoController getController() {
        return controller;
    }

    /**
     * Opens the URL when idle (this player becomes the one VideoPlayerManager holds), or resumes a
     * pause.
     */
    @Override
    public void start() {
        // Other states are ignored: preparing, playing, buffering while playing, completed and
        // error are left to restart or release.
        if (state == STATE_PAUSED || state == STATE_BUFFERING_PAUSED) {
            restart();
        } else if (state == STATE_IDLE) {
            VideoPlayerManager.getInstance().setPlayer(this);
            open();
        }
    }

    private void open() {
        // start opens only when idle, which holds before the first open or after release, and
        // restart releases first, so no earlier MediaPlayer is left allocated.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        // If the TextureView's surface is not ready yet, onSurfaceTextureAvailable attaches it
        // later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            // Only URLs starting with http, which includes https, go through the proxy cache;
            // anything else, such as a local path, goes to MediaPlayer unchanged.
            String playUrl = url.startsWith("http") ? SessionApplication.getProxyCache().getProxyUrl(url) : url;
            mediaPlayer.setDataSource(getContext(), Uri.parse(playUrl), headers);
            // Asynchronous: onPrepared or onError later reports the outcome, so the state stays
            // PREPARING until then.
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            LogUtil.error(TAG, "open " + url + " failed: " + e.getMessage());
            setState(STATE_ERROR);
        }
    }

    /**
     * Resumes a pause, plays a finished video again from its start, or opens it anew after an
     * error.
     */
    @Override
    public void restart() {
        // From the completed state MediaPlayer.start plays again from the beginning.
        if (state == STATE_PAUSED || state == STATE_COMPLETED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (state == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        } else if (state == STATE_ERROR) {
            releasePlayer();
            open();
        }
    }

    @Override
    public void pause() {
        // Pausing keeps track of buffering: PLAYING becomes PAUSED and BUFFERING_PLAYING becomes
        // BUFFERING_PAUSED; other states are left alone.
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    @Override
    public void seekTo(long position) {
        // Ignored until media are prepared; the position is cast to int, the millisecond type
        // MediaPlayer takes.
        if (hasMedia()) {
            mediaPlayer.seekTo((int) position);
        }
    }

    public void release() {
        releasePlayer();
        state = STATE_IDLE;
        bufferPercentage = 0;
        if (controller != null) {
            controller.reset();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // Nulling the field matters: hasMedia, open's error path and the surface callbacks all
            // test it.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int state) {
        this.state = state;
        if (controller != null) {
            controller.setPlayState(state);
        }
    }

    /** The MediaPlayer has prepared media whose position and duration can be read. */
    private boolean hasMedia() {
        // E.g. in PREPARING (1) this is false and getDuration returns 0; in PAUSED (4) or
        // COMPLETED (7) it is true.
        return mediaPlayer != null && state >= STATE_PREPARED;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // PREPARED is reported and then playback starts at once, so the controller sees both
        // steps.
        setState(STATE_PREPARED);
        mp.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.error(TAG, "play error " + what + "/" + extra + " on " + url);
        setState(STATE_ERROR);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering keeps whether the user had paused: buffering from PAUSED lands in
        // BUFFERING_PAUSED, and the end of buffering returns to the matching plain state.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (state == STATE_PLAYING) setState(STATE_BUFFERING_PLAYING);
            else if (state == STATE_PAUSED) setState(STATE_BUFFERING_PAUSED);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (state == STATE_BUFFERING_PLAYING) setState(STATE_PLAYING);
            else if (state == STATE_BUFFERING_PAUSED) setState(STATE_PAUSED);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Kept so that a MediaPlayer created later can attach it in open.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // Detached before returning true, which lets the TextureView release its
            // SurfaceTexture.
            mediaPlayer.setSurface(null);
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    @Override
    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    @Override
    public boolean isPrepared() {
        return state == STATE_PREPARED;
    }

    @Override
    public boolean isBuffering() {
        // True in both buffering states, whether or not the user paused.
        return state == STATE_BUFFERING_PLAYING || state == STATE_BUFFERING_PAUSED;
    }

    public boolean isBufferingPlaying() {
        return state == STATE_BUFFERING_PLAYING;
    }

    public boolean isBufferingPaused() {
        return state == STATE_BUFFERING_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public boolean isError() {
        return state == STATE_ERROR;
    }

    @Override
    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    /** The player only plays in its own window: nothing enters full screen or a tiny window. */
    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isTinyWindow() {
        return false;
    }

    @Override
    public boolean exitFullScreen() {
        return false;
    }

    @Override
    public boolean exitTinyWindow() {
        return false;
    }

    @Override
    public long getDuration() {
        // 0 until prepared media exist, then MediaPlayer's duration in milliseconds.
        return hasMedia() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return hasMedia() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public int getVolume() {
        // Reads the device's music stream, which other apps share, not a level of this MediaPlayer
        // alone.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setVolume(int volume) {
        // Flags 0: the change shows no system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
