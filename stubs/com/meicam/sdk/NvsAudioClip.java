// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. A clip of an audio track with its fades and effects, kept as data.
package com.meicam.sdk;

public class NvsAudioClip extends NvsClip {
    private long fadeIn;
    private long fadeOut;

    NvsAudioClip(NvsTrack track, String filePath, NvsAVFileInfo info, long inPoint, long trimIn, long trimOut) {
        super(track, filePath, info, inPoint, trimIn, trimOut);
    }

    public void setFadeInDuration(long duration) {
        fadeIn = duration;
    }

    public void setFadeOutDuration(long duration) {
        fadeOut = duration;
    }

    public NvsFx appendFx(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        NvsFx fx = new NvsFx(name, false);
        fxs.add(fx);
        return fx;
    }

    @Override
    public String toString() {
        return super.toString() + "\n    fade " + fadeIn + "," + fadeOut;
    }
}
