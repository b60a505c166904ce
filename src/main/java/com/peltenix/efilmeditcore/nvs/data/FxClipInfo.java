package com.peltenix.efilmeditcore.nvs.data;

/**
 * A clip with its filter and the transition that follows it; only a shot's last speed segment has
 * a transition.
 */
public class FxClipInfo extends ClipInfo {
    /**
     * The filter applied to this clip.
     */
    private VideoClipFxInfo videoClipFxInfo;
    /**
     * Set only on a shot's last speed segment. A TransitionInfo with no id means no transition.
     */
    private TransitionInfo transitionInfo;

    public VideoClipFxInfo getVideoClipFxInfo() {
        return videoClipFxInfo;
    }

    public void setVideoClipFxInfo(VideoClipFxInfo videoClipFxInfo) {
        this.videoClipFxInfo = videoClipFxInfo;
    }

    public TransitionInfo getTransitionInfo() {
        return transitionInfo;
    }

    public void setTransitionInfo(TransitionInfo transitionInfo) {
        this.transitionInfo = transitionInfo;
    }
}
