/*
 * Commands and queries a controller uses on a player: start, restart, pause and seek, one check
 * per play state, window-mode checks, and readings of time, buffering and volume.
 */
package com.peltenix.ebusinessbase.video;

/**
 * The player as its controller drives it.
 */
public interface VideoPlayer {

    void start();

    void restart();

    void pause();

    void seekTo(long position);

    boolean isIdle();

    boolean isPreparing();

    boolean isPrepared();

    boolean isBuffering();

    boolean isPlaying();

    boolean isPaused();

    boolean isError();

    boolean isCompleted();

    boolean isFullScreen();

    boolean isTinyWindow();

    boolean exitFullScreen();

    boolean exitTinyWindow();

    long getDuration();

    long getCurrentPosition();

    int getBufferPercentage();

    int getVolume();

    int getMaxVolume();

    void setVolume(int volume);
}
