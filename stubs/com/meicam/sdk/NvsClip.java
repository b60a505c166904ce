// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. A clip kept as data: its file, its place on the track and its trims. Its length is
// the trimmed length over the mean of its start and end speeds; a change of length moves the
// clips after it when asked to (affectSibling), so the track stays as it was laid out.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsClip extends NvsObject {
    final NvsTrack track;
    final String filePath;
    final NvsAVFileInfo info;
    final List<NvsFx> fxs = new ArrayList<>();
    long inPoint;
    long trimIn;
    long trimOut;
    double startSpeed = 1;
    double endSpeed = 1;
    private final NvsVolume volume = new NvsVolume(1, 1);

    NvsClip(NvsTrack track, String filePath, NvsAVFileInfo info, long inPoint, long trimIn, long trimOut) {
        this.track = track;
        this.filePath = filePath;
        this.info = info;
        this.inPoint = inPoint;
        this.trimIn = trimIn;
        this.trimOut = trimOut;
    }

    boolean isStill() {
        return info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE;
    }

    /** An image can last as long as asked; audio and video no longer than the file. */
    long limit(long trim) {
        return isStill() || info.getDuration() <= 0 ? trim : Math.min(trim, info.getDuration());
    }

    public String getFilePath() {
        return filePath;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return inPoint + Math.round((trimOut - trimIn) / ((startSpeed + endSpeed) / 2));
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public int getIndex() {
        return track.clips.indexOf(this);
    }

    public void setVolumeGain(float left, float right) {
        volume.leftVolume = left;
        volume.rightVolume = right;
    }

    public NvsVolume getVolumeGain() {
        return new NvsVolume(volume.leftVolume, volume.rightVolume);
    }

    /** Returns the trim in that holds afterwards; one at or past the trim out is refused. */
    public long changeTrimInPoint(long trimIn, boolean affectSibling) {
        if (trimIn >= 0 && trimIn < trimOut) {
            long oldOut = getOutPoint();
            this.trimIn = trimIn;
            track.lengthChanged(this, oldOut, affectSibling);
        }
        return this.trimIn;
    }

    /** Returns the trim out that holds afterwards; one at or before the trim in is refused. */
    public long changeTrimOutPoint(long trimOut, boolean affectSibling) {
        trimOut = limit(trimOut);
        if (trimOut > trimIn) {
            long oldOut = getOutPoint();
            this.trimOut = trimOut;
            track.lengthChanged(this, oldOut, affectSibling);
        }
        return this.trimOut;
    }

    /**
     * keepAudioPitch is ignored here, as no audio is played; in the SDK, true keeps the pitch of
     * sped-up or slowed audio.
     */
    public void changeVariableSpeed(double startSpeed, double endSpeed, boolean keepAudioPitch) {
        if (startSpeed <= 0 || endSpeed <= 0) {
            return;
        }
        long oldOut = getOutPoint();
        this.startSpeed = startSpeed;
        this.endSpeed = endSpeed;
        track.lengthChanged(this, oldOut, true);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("clip ").append(inPoint).append('-').append(getOutPoint())
                .append(" trim ").append(trimIn).append('-').append(trimOut)
                .append(" speed ").append(startSpeed).append('-').append(endSpeed)
                .append(" volume ").append(volume.leftVolume).append(',').append(volume.rightVolume)
                .append(' ').append(filePath);
        for (NvsFx fx : fxs) {
            text.append("\n    fx ").append(fx);
        }
        return text.toString();
    }
}
