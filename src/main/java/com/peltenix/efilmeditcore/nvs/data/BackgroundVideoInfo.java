/*
 * Serializable holder of the template's background video. Its path and length can be set and read,
 * while the storyboard file name has a setter but no getter, so this class only stores it.
 */
package com.peltenix.efilmeditcore.nvs.data;

import java.io.Serializable;

/** The template's background video: its file, storyboard file and length (microseconds). */
public class BackgroundVideoInfo implements Serializable {
    private String videoPath;
    private String backgroundVideoStoryBoard;
    private long videoLength;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setBackgroundVideoStoryBoard(String backgroundVideoStoryBoard) {
        this.backgroundVideoStoryBoard = backgroundVideoStoryBoard;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }
}
