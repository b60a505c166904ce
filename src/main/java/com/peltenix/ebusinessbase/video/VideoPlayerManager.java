/*
 * Keeps one lazily created, lock-guarded holder for the current EVideoPlayer. Installing a
 * different player releases the previous one first, and releasePlayer clears it.
 */
package com.peltenix.ebusinessbase.video;

public class VideoPlayerManager {

    private static VideoPlayerManager instance;
    private EVideoPlayer player;

    private VideoPlayerManager() {}

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public EVideoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(EVideoPlayer player) {
        // Passing the same player again does nothing, so it is not released.
        if (this.player != player) {
            releasePlayer();
            this.player = player;
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
