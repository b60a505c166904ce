// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. An audio track: clips placed at their in points, gaps allowed, kept as data.
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack {

    public NvsAudioClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        long[] trims = trims(info, trimIn, trimOut);
        return trims == null ? null : place(new NvsAudioClip(this, filePath, info, inPoint, trims[0], trims[1]));
    }

    public NvsAudioClip getClipByIndex(int index) {
        return index >= 0 && index < clips.size() ? (NvsAudioClip) clips.get(index) : null;
    }
}
