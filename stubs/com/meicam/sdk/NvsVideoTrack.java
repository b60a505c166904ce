// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. A video track: clips appended end to end or added at a point, and the transitions
// that follow its clips, kept as data.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Each added clip is read with NvsAVFileInfo.read, and the inherited trims helper bounds it; when
 * trims gives null, addClip returns null. Transitions are kept only as map entries keyed by source
 * clip index, and removeAllClips empties that map.
 */
public class NvsVideoTrack extends NvsTrack {
    private final Map<Integer, NvsVideoTransition> transitions = new HashMap<>();

    public NvsVideoClip appendClip(String filePath) {
        return appendClip(filePath, 0, -1);
    }

    public NvsVideoClip appendClip(String filePath, long trimIn, long trimOut) {
        return addClip(filePath, end(), trimIn, trimOut);
    }

    public NvsVideoClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        long[] trims = trims(info, trimIn, trimOut);
        return trims == null ? null : place(new NvsVideoClip(this, filePath, info, inPoint, trims[0], trims[1]));
    }

    public NvsVideoClip getClipByIndex(int index) {
        return index >= 0 && index < clips.size() ? (NvsVideoClip) clips.get(index) : null;
    }

    public NvsVideoClip getClipByTimelinePosition(long position) {
        for (NvsClip clip : clips) {
            if (clip.getInPoint() <= position && position < clip.getOutPoint()) {
                return (NvsVideoClip) clip;
            }
        }
        return null;
    }

    @Override
    public boolean removeAllClips() {
        transitions.clear();
        return super.removeAllClips();
    }

    public NvsVideoTransition getTransitionBySourceClipIndex(int index) {
        return transitions.get(index);
    }

    public NvsVideoTransition setBuiltinTransition(int srcClipIndex, String name) {
        return setTransition(srcClipIndex, name, false);
    }

    public NvsVideoTransition setPackagedTransition(int srcClipIndex, String packageId) {
        return setTransition(srcClipIndex, packageId, true);
    }

    /** A transition sits between a clip and the next one; no name removes it. */
    private NvsVideoTransition setTransition(int index, String name, boolean packaged) {
        if (index < 0 || index >= clips.size() - 1) {
            return null;
        }
        if (name == null || name.isEmpty()) {
            transitions.remove(index);
            return null;
        }
        NvsVideoTransition transition = new NvsVideoTransition(name, packaged);
        transitions.put(index, transition);
        return transition;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(super.toString());
        for (Map.Entry<Integer, NvsVideoTransition> entry : transitions.entrySet()) {
            text.append("\n  transition after clip ").append(entry.getKey()).append(": ").append(entry.getValue());
        }
        return text.toString();
    }
}
