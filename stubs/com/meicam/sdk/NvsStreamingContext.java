// Stand-in for the Meishe streaming engine (com.meicam.sdk), a native renderer that no registry
// serves; not the maker's code. It makes timelines that keep what is built as data (see
// NvsTimeline), reads media files' info, and moves a playhead over a timeline for playback and
// seeks, calling the registered callbacks on the main thread; nothing is decoded or drawn.
// compileTimeline writes a plain description of the timeline to the output file instead of
// encoding a video. The licence path given to init is not read: the stand-in has no licence
// check, and no licence file comes with it.
package com.meicam.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NvsStreamingContext {
    public static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    public static final int STREAMING_ENGINE_STATE_SEEKING = 4;
    public static final int STREAMING_ENGINE_STATE_COMPILE = 5;

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface SeekingCallback {
        void onSeekingTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        void onFirstVideoFramePresented(NvsTimeline timeline);
    }

    private static NvsStreamingContext instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<NvsTimeline> timelines = new ArrayList<>();
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private SeekingCallback seekingCallback;
    private StreamingEngineCallback engineCallback;
    private CompileCallback compileCallback;
    private int state = STREAMING_ENGINE_STATE_STOPPED;
    private NvsTimeline playingTimeline;
    private long playEnd;
    private Runnable tick;
    private int compileHeight;
    private Hashtable<String, Object> compileConfigurations;

    private NvsStreamingContext() {
    }

    /** The same context on every call. */
    public static synchronized NvsStreamingContext init(Context context, String licensePath, int flags) {
        if (instance == null) {
            instance = new NvsStreamingContext();
        }
        return instance;
    }

    /** Null until init has run. */
    public static synchronized NvsStreamingContext getInstance() {
        return instance;
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        if (videoRes == null || videoRes.imageWidth <= 0 || videoRes.imageHeight <= 0 || fps == null || fps.num <= 0 || fps.den <= 0 || audioRes == null) {
            return null;
        }
        NvsTimeline timeline = new NvsTimeline(videoRes, fps, audioRes);
        timelines.add(timeline);
        return timeline;
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == playingTimeline) {
            stop();
        }
        return timelines.remove(timeline);
    }

    /** Returns the font's family name, taken from its file name. */
    public String registerFontByFilePath(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        // The family here is the file name without its extension. The SDK reads the family from
        // the font data, so the two can differ.
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    public NvsAVFileInfo getAVFileInfo(String path) {
        return NvsAVFileInfo.read(path);
    }

    public NvsVideoFrameRetriever createVideoFrameRetriever(String path) {
        NvsAVFileInfo info = NvsAVFileInfo.read(path);
        return info == null ? null : new NvsVideoFrameRetriever(path, info);
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        if (timeline == null || liveWindow == null) {
            return false;
        }
        liveWindow.timeline = timeline;
        return true;
    }

    /** Told on the main thread how a compile went. */
    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public void setSeekingCallback(SeekingCallback callback) {
        seekingCallback = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        engineCallback = callback;
    }

    public int getStreamingEngineState() {
        return state;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            final StreamingEngineCallback callback = engineCallback;
            if (callback != null) {
                mainHandler.post(() -> callback.onStreamingEngineStateChanged(newState));
            }
        }
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline == null ? 0 : timeline.position;
    }

    /** Playback only stops here; it is never left paused. */
    public boolean isPlaybackPaused() {
        return false;
    }

    public boolean seekTimeline(NvsTimeline timeline, long position, int videoSizeMode, int flags) {
        if (timeline == null || position < 0 || position > timeline.getDuration()) {
            return false;
        }
        stop();
        setState(STREAMING_ENGINE_STATE_SEEKING);
        timeline.position = position;
        final SeekingCallback seeking = seekingCallback;
        final StreamingEngineCallback engine = engineCallback;
        mainHandler.post(() -> {
            if (seeking != null) {
                seeking.onSeekingTimelinePosition(timeline, position);
            }
            if (engine != null) {
                engine.onFirstVideoFramePresented(timeline);
            }
        });
        setState(STREAMING_ENGINE_STATE_STOPPED);
        return true;
    }

    /** Moves the playhead one frame at a time, in real time, from start to end (past the end: to the end of the timeline). */
    public boolean playbackTimeline(NvsTimeline timeline, long start, long end, int videoSizeMode, boolean preload, int flags) {
        if (timeline == null) {
            return false;
        }
        long duration = timeline.getDuration();
        final long stopAt = end < 0 || end > duration ? duration : end;
        if (start < 0 || start >= stopAt) {
            return false;
        }
        stop();
        playingTimeline = timeline;
        playEnd = stopAt;
        timeline.position = start;
        setState(STREAMING_ENGINE_STATE_PLAYBACK);
        final PlaybackCallback playback = playbackCallback;
        final StreamingEngineCallback engine = engineCallback;
        mainHandler.post(() -> {
            if (preload && playback != null) {
                playback.onPlaybackPreloadingCompletion(timeline);
            }
            if (engine != null) {
                engine.onFirstVideoFramePresented(timeline);
            }
        });
        final long frame = 1000000L * timeline.fps.den / timeline.fps.num;
        tick = new Runnable() {
            @Override
            public void run() {
                if (playingTimeline != timeline || tick != this) {
                    return;
                }
                timeline.position = Math.min(playEnd, timeline.position + frame);
                if (playbackCallback2 != null) {
                    playbackCallback2.onPlaybackTimelinePosition(timeline, timeline.position);
                }
                if (timeline.position < playEnd) {
                    mainHandler.postDelayed(this, frame / 1000);
                    return;
                }
                playingTimeline = null;
                tick = null;
                setState(STREAMING_ENGINE_STATE_STOPPED);
                if (playbackCallback != null) {
                    playbackCallback.onPlaybackEOF(timeline);
                }
            }
        };
        mainHandler.postDelayed(tick, frame / 1000);
        return true;
    }

    /** Stops playback where the playhead is. */
    public void stop() {
        NvsTimeline stopped = playingTimeline;
        if (stopped == null) {
            return;
        }
        mainHandler.removeCallbacks(tick);
        playingTimeline = null;
        tick = null;
        setState(STREAMING_ENGINE_STATE_STOPPED);
        final PlaybackCallback playback = playbackCallback;
        if (playback != null) {
            mainHandler.post(() -> playback.onPlaybackStopped(stopped));
        }
    }

    public void setCompileConfigurations(Hashtable<String, Object> configurations) {
        compileConfigurations = configurations;
    }

    /** The output height used with the custom resolution grade; 0 keeps the timeline's own. */
    public void setCustomCompileVideoHeight(int height) {
        compileHeight = height;
    }

    /**
     * Writes a plain description of the timeline (tracks, clips, effects, captions, stickers) to
     * the output path; no video is encoded. False when there is no timeline, the range is empty or
     * the file can't be written.
     */
    public boolean compileTimeline(NvsTimeline timeline, long start, long end, String outputPath, int videoResolutionGrade, int videoBitrateGrade, int flags) {
        if (timeline == null || outputPath == null || outputPath.isEmpty() || start < 0 || end <= start) {
            return false;
        }
        stop();
        setState(STREAMING_ENGINE_STATE_COMPILE);
        // The file is written and the callbacks are posted before this returns, with progress only
        // ever 100. The SDK compiles in the background and reports progress as it goes.
        String description = timeline.describe(start, end, compileHeight)
                + "settings grade=" + videoResolutionGrade + " bitrate=" + videoBitrateGrade + " flags=" + flags
                + " config=" + compileConfigurations + "\n";
        boolean written;
        try (OutputStream out = new FileOutputStream(outputPath)) {
            out.write(description.getBytes(StandardCharsets.UTF_8));
            written = true;
        } catch (IOException e) {
            written = false;
        }
        setState(STREAMING_ENGINE_STATE_STOPPED);
        final CompileCallback compile = compileCallback;
        if (compile != null) {
            final boolean ok = written;
            mainHandler.post(() -> {
                if (ok) {
                    compile.onCompileProgress(timeline, 100);
                    compile.onCompileFinished(timeline);
                } else {
                    compile.onCompileFailed(timeline);
                }
            });
        }
        return written;
    }
}
