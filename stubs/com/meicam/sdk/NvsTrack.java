// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. A track: its clips in timeline order, kept as data, and its gain.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTrack extends NvsObject {
    /** The length an image gets when it is appended without trims. */
    static final long DEFAULT_IMAGE_LENGTH = 4000000;

    final List<NvsClip> clips = new ArrayList<>();
    private final NvsVolume volume = new NvsVolume(1, 1);

    public void setVolumeGain(float left, float right) {
        volume.leftVolume = left;
        volume.rightVolume = right;
    }

    public NvsVolume getVolumeGain() {
        return new NvsVolume(volume.leftVolume, volume.rightVolume);
    }

    public int getClipCount() {
        return clips.size();
    }

    public boolean removeAllClips() {
        clips.clear();
        return true;
    }

    /** End of the last clip. */
    public long getDuration() {
        long end = 0;
        for (NvsClip clip : clips) {
            end = Math.max(end, clip.getOutPoint());
        }
        return end;
    }

    long end() {
        return clips.isEmpty() ? 0 : clips.get(clips.size() - 1).getOutPoint();
    }

    /**
     * Reads the file and makes the clip's trims fit it (a negative trim out means the whole file);
     * null for an unreadable file or an empty trim.
     */
    static long[] trims(NvsAVFileInfo info, long trimIn, long trimOut) {
        if (info == null) {
            return null;
        }
        boolean still = info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE;
        if (trimOut < 0) {
            trimOut = still ? DEFAULT_IMAGE_LENGTH : info.getDuration();
        } else if (!still && info.getDuration() > 0) {
            trimOut = Math.min(trimOut, info.getDuration());
        }
        return trimIn < 0 || trimOut <= trimIn ? null : new long[]{trimIn, trimOut};
    }

    /** Puts the clip in timeline order; null when it would overlap a clip already there. */
    <T extends NvsClip> T place(T clip) {
        int index = 0;
        while (index < clips.size() && clips.get(index).getInPoint() < clip.getInPoint()) {
            index++;
        }
        boolean overlapsBefore = index > 0 && clips.get(index - 1).getOutPoint() > clip.getInPoint();
        boolean overlapsAfter = index < clips.size() && clips.get(index).getInPoint() < clip.getOutPoint();
        if (clip.getInPoint() < 0 || overlapsBefore || overlapsAfter) {
            return null;
        }
        clips.add(index, clip);
        return clip;
    }

    /** Moves the clips after this one by the change of its out point. */
    void lengthChanged(NvsClip clip, long oldOut, boolean affectSibling) {
        long delta = clip.getOutPoint() - oldOut;
        if (!affectSibling || delta == 0) {
            return;
        }
        for (int i = clips.indexOf(clip) + 1; i < clips.size(); i++) {
            clips.get(i).inPoint += delta;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("volume ").append(volume.leftVolume).append(',').append(volume.rightVolume);
        for (NvsClip clip : clips) {
            text.append("\n  ").append(clip);
        }
        return text.toString();
    }
}
