// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. A timeline kept as data: video and audio tracks in append order, compound and
// plain captions, stickers and timeline effects, each list in the order it was built. Packages
// (caption styles, stickers, effects, themes) are not installed or read: any non-empty id is
// taken as is. The playhead is moved by NvsStreamingContext.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding an item only checks its span and id and appends it to its list, so nothing is rendered or
 * built from a package; each first, next and remove walks its list by position in that build
 * order.
 */
public class NvsTimeline extends NvsObject {
    final NvsVideoResolution videoRes;
    final NvsRational fps;
    final NvsAudioResolution audioRes;
    final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    final List<NvsTimelineCompoundCaption> compoundCaptions = new ArrayList<>();
    final List<NvsTimelineCaption> captions = new ArrayList<>();
    final List<NvsTimelineAnimatedSticker> stickers = new ArrayList<>();
    final List<NvsTimelineVideoFx> videoFxs = new ArrayList<>();
    long position;
    private String themeId;
    private String themeTitle;
    private String themeTrailer;
    private final NvsVolume themeMusicVolume = new NvsVolume(1, 1);

    NvsTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        this.videoRes = new NvsVideoResolution();
        this.videoRes.imageWidth = videoRes.imageWidth;
        this.videoRes.imageHeight = videoRes.imageHeight;
        this.videoRes.imagePAR = videoRes.imagePAR;
        this.fps = fps;
        this.audioRes = audioRes;
    }

    private static <T> T next(List<T> list, T item) {
        int index = list.indexOf(item);
        return index >= 0 && index + 1 < list.size() ? list.get(index + 1) : null;
    }

    /** Removes the item and returns the one after it, null at the end or for an unknown item. */
    private static <T> T remove(List<T> list, T item) {
        int index = list.indexOf(item);
        if (index < 0) {
            return null;
        }
        list.remove(index);
        return index < list.size() ? list.get(index) : null;
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static boolean valid(long duration, String id) {
        return duration > 0 && id != null && !id.isEmpty();
    }

    public NvsVideoResolution getVideoRes() {
        NvsVideoResolution copy = new NvsVideoResolution();
        copy.imageWidth = videoRes.imageWidth;
        copy.imageHeight = videoRes.imageHeight;
        copy.imagePAR = videoRes.imagePAR;
        return copy;
    }

    /** Changes the output size of the timeline; false for a size that is not positive. */
    public boolean changeVideoSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        videoRes.imageWidth = width;
        videoRes.imageHeight = height;
        return true;
    }

    /** The end of the longest track. */
    public long getDuration() {
        long duration = 0;
        for (NvsTrack track : videoTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        for (NvsTrack track : audioTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        return duration;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack();
        videoTracks.add(track);
        return track;
    }

    public int videoTrackCount() {
        return videoTracks.size();
    }

    public NvsVideoTrack getVideoTrackByIndex(int index) {
        return index >= 0 && index < videoTracks.size() ? videoTracks.get(index) : null;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack();
        audioTracks.add(track);
        return track;
    }

    public NvsAudioTrack getAudioTrackByIndex(int index) {
        return index >= 0 && index < audioTracks.size() ? audioTracks.get(index) : null;
    }

    /**
     * Only the id is cleared here: the title, trailer text and music gain stay set and show again
     * in describe after the next applyTheme, while the real SDK takes the theme's own clips and
     * captions off the timeline.
     */
    public void removeCurrentTheme() {
        themeId = null;
    }

    public void setThemeTitleCaptionText(String text) {
        themeTitle = text;
    }

    public void setThemeTrailerCaptionText(String text) {
        themeTrailer = text;
    }

    /**
     * Stores the id only: unlike the real SDK, no theme clip, music, title or trailer caption is
     * added, so the caption walks never meet a theme caption.
     */
    public boolean applyTheme(String themeId) {
        if (themeId == null || themeId.isEmpty()) {
            return false;
        }
        this.themeId = themeId;
        return true;
    }

    public void setThemeMusicVolumeGain(float left, float right) {
        themeMusicVolume.leftVolume = left;
        themeMusicVolume.rightVolume = right;
    }

    public NvsTimelineVideoFx getFirstTimelineVideoFx() {
        return first(videoFxs);
    }

    public NvsTimelineVideoFx getNextTimelineVideoFx(NvsTimelineVideoFx fx) {
        return next(videoFxs, fx);
    }

    public NvsTimelineVideoFx removeTimelineVideoFx(NvsTimelineVideoFx fx) {
        return remove(videoFxs, fx);
    }

    public NvsTimelineVideoFx addPackagedTimelineVideoFx(long inPoint, long duration, String packageId) {
        if (!valid(duration, packageId) || inPoint < 0) {
            return null;
        }
        NvsTimelineVideoFx fx = new NvsTimelineVideoFx(inPoint, duration, packageId);
        videoFxs.add(fx);
        return fx;
    }

    public NvsTimelineCompoundCaption addCompoundCaption(long inPoint, long duration, String styleId) {
        if (!valid(duration, styleId) || inPoint < 0) {
            return null;
        }
        NvsTimelineCompoundCaption caption = new NvsTimelineCompoundCaption(inPoint, duration, styleId);
        compoundCaptions.add(caption);
        return caption;
    }

    public NvsTimelineCompoundCaption getFirstCompoundCaption() {
        return first(compoundCaptions);
    }

    public NvsTimelineCompoundCaption getNextCaption(NvsTimelineCompoundCaption caption) {
        return next(compoundCaptions, caption);
    }

    public NvsTimelineCompoundCaption removeCompoundCaption(NvsTimelineCompoundCaption caption) {
        return remove(compoundCaptions, caption);
    }

    /** The compound captions shown at the position: in point <= position < out point. */
    public List<NvsTimelineCompoundCaption> getCompoundCaptionsByTimelinePosition(long position) {
        List<NvsTimelineCompoundCaption> found = new ArrayList<>();
        for (NvsTimelineCompoundCaption caption : compoundCaptions) {
            if (caption.inPoint <= position && position < caption.outPoint) {
                found.add(caption);
            }
        }
        return found;
    }

    public NvsTimelineCaption addCaption(String text, long inPoint, long duration, String styleId) {
        if (duration <= 0 || inPoint < 0) {
            return null;
        }
        NvsTimelineCaption caption = new NvsTimelineCaption(text, inPoint, duration, styleId);
        captions.add(caption);
        return caption;
    }

    public NvsTimelineCaption getFirstCaption() {
        return first(captions);
    }

    public NvsTimelineCaption getNextCaption(NvsTimelineCaption caption) {
        return next(captions, caption);
    }

    public NvsTimelineCaption removeCaption(NvsTimelineCaption caption) {
        return remove(captions, caption);
    }

    public NvsTimelineAnimatedSticker addAnimatedSticker(long inPoint, long duration, String packageId) {
        return addSticker(inPoint, duration, packageId, null);
    }

    public NvsTimelineAnimatedSticker addCustomAnimatedSticker(long inPoint, long duration, String packageId, String imagePath) {
        return imagePath == null || imagePath.isEmpty() ? null : addSticker(inPoint, duration, packageId, imagePath);
    }

    private NvsTimelineAnimatedSticker addSticker(long inPoint, long duration, String packageId, String imagePath) {
        if (!valid(duration, packageId) || inPoint < 0) {
            return null;
        }
        NvsTimelineAnimatedSticker sticker = new NvsTimelineAnimatedSticker(inPoint, duration, packageId, imagePath);
        stickers.add(sticker);
        return sticker;
    }

    public NvsTimelineAnimatedSticker getFirstAnimatedSticker() {
        return first(stickers);
    }

    public NvsTimelineAnimatedSticker removeAnimatedSticker(NvsTimelineAnimatedSticker sticker) {
        return remove(stickers, sticker);
    }

    /** A plain description of what the timeline holds between two points. */
    String describe(long start, long end, int height) {
        int width = height > 0 ? Math.round((float) videoRes.imageWidth * height / videoRes.imageHeight) : videoRes.imageWidth;
        StringBuilder text = new StringBuilder("timeline ").append(width).append('x').append(height > 0 ? height : videoRes.imageHeight)
                .append(" fps ").append(fps.num).append('/').append(fps.den)
                .append(" audio ").append(audioRes.sampleRate).append('/').append(audioRes.channelCount)
                .append(" range ").append(start).append('-').append(end);
        if (themeId != null) {
            text.append("\ntheme ").append(themeId).append(" title=").append(themeTitle).append(" trailer=").append(themeTrailer)
                    .append(" music volume=").append(themeMusicVolume.leftVolume);
        }
        for (int i = 0; i < videoTracks.size(); i++) {
            text.append("\nvideo track ").append(i).append(' ').append(videoTracks.get(i));
        }
        for (int i = 0; i < audioTracks.size(); i++) {
            text.append("\naudio track ").append(i).append(' ').append(audioTracks.get(i));
        }
        for (NvsTimelineVideoFx fx : videoFxs) {
            text.append("\ntimeline fx ").append(fx.inPoint).append('-').append(fx.outPoint).append(' ').append(fx);
        }
        for (NvsTimelineCompoundCaption caption : compoundCaptions) {
            text.append('\n').append(caption);
        }
        for (NvsTimelineCaption caption : captions) {
            text.append('\n').append(caption);
        }
        for (NvsTimelineAnimatedSticker sticker : stickers) {
            text.append('\n').append(sticker);
        }
        return text.append('\n').toString();
    }
}
