package com.peltenix.ebusinessbase.video;

/**
 * What the player tells its controller: the play state (-1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 buffering while playing, 6 buffering while paused, 7 completed) and the
 * window mode (10 normal, 11 full screen, 12 tiny window).
 */
public interface VideoControllerView {

    BaseVideoController getControllerView();

    /**
     * Receives EVideoPlayer's STATE_ values, -1 to 7.
     */
    void setPlayState(int playState);

    /**
     * Receives the window mode, 10 to 12.
     */
    void setPlayerState(int playerState);

    void reset();
}
