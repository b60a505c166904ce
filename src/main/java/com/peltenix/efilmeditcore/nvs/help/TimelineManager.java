/*
 * Owns one NvsStreamingContext and the current NvsTimeline for a template edit, and keeps the
 * NvsTimeLineHelper that builds tracks from the template. loadTemplate drives setup in this order:
 * load the folder through NvsTemplateLoader, wrap it in a new helper, register its fonts, replace
 * the timeline, copy photos into shots and let the helper read the data. Playback, seeking,
 * callbacks and volume calls pass straight to the context or the timeline, and most of them use
 * timeline without a null check, so loadTemplate or setTimeline has to run first. Compound
 * captions are read once into a cached list that loadTemplate and rebuildVideoTrack clear.
 */
package com.peltenix.efilmeditcore.nvs.help;

import com.peltenix.ebusinessbase.SessionApplication;
import com.peltenix.efilmeditcore.data.CompoundCaptionInfo;
import com.peltenix.efilmeditcore.data.Photo;
import com.peltenix.efilmeditcore.data.TimelineData;
import com.peltenix.efilmeditcore.nvs.data.NvsTemplateVO;
import com.peltenix.efilmeditcore.util.TemplateResourceUtil;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsTrack;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.List;

public class TimelineManager {
    private NvsTimeline timeline;
    private NvsTemplateLoader templateLoader;
    private NvsStreamingContext streamingContext;
    private NvsTimeLineHelper templateHelper;
    /**
     * Null means the caption list has not yet been walked for the current timeline.
     */
    private List<NvsTimelineCompoundCaption> compoundCaptions;

    /**
     * Reuses the context returned by getInstance when there is one and initializes a new one only
     * when that returns null.
     */
    public TimelineManager() {
        streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null) {
            streamingContext = initStreamingContext();
        }
        templateLoader = new NvsTemplateLoader();
    }

    /**
     * Returns the first info whose single-caption index equals index, whose in and out points
     * equal the given ones, and whose first attribute text equals text; a null text never matches,
     * and infos with a null attribute list are skipped.
     */
    private CompoundCaptionInfo findMatchingCaption(List<CompoundCaptionInfo> infos, long inPoint, long outPoint, String text, int index) {
        CompoundCaptionInfo info;
        for (int i = 0, len = infos.size(); i < len; i++) {
            info = infos.get(i);
            if (info == null || text == null) {
                continue;
            }

            if (info.getCaptionAttributeList() == null) {
                continue;
            }
            if (info.getSingleCaptionAttrListIndex() != index) {
                continue;
            }
            // For example, a live caption from 0 to 2000000 with text "Hi" at index 1 matches only
            // an info with index 1, in point 0, out point 2000000 and first attribute text "Hi".
            if (inPoint == info.getInPoint() && outPoint == info.getOutPoint()) {
                CompoundCaptionInfo.CompoundCaptionAttr attr = info.getCaptionAttributeList().get(0);
                // 时间段和文字都相同，视为同一个字幕。
                if (text.equals(attr.getCaptionText())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Compares each photo's id with the shot's number and returns the first match, so when two
     * photos share an id the earlier one wins.
     */
    private Photo findPhotoForShot(List<Photo> photos, NvsTemplateVO.ShotInfo shot) {
        if (shot == null || photos == null) {
            return null;
        }
        for (int j = 0; j < photos.size(); j++) {
            Photo photo = photos.get(j);
            if (shot.getShot() == photo.id) {
                return photo;
            }
        }
        return null;
    }

    private void registerTemplateFonts(NvsTemplateVO template) {
        List<String> fonts = template.getAssertFontName();
        if (fonts == null || fonts.isEmpty()) {
            return;
        }
        for (String font : fonts) {
            // Each font name is turned into a resource path under "fonts" before it is registered
            // with the shared context; paths are not checked for existence here.
            String path = TemplateResourceUtil.getResourcePath("fonts", font, true);
            streamingContext.registerFontByFilePath(path);
        }

    }

    /**
     * Needs templateHelper set, since the resolution comes from it; the pixel aspect ratio is
     * forced to 1:1, the frame rate to 25/1, and the audio to 44100 Hz with two channels.
     */
    private NvsTimeline createTimeline() {
        NvsVideoResolution resolution = templateHelper.getVideoResolution();
        resolution.imagePAR = new NvsRational(1, 1);
        NvsRational fps = new NvsRational(25, 1);

        NvsAudioResolution audioRes = new NvsAudioResolution();
        audioRes.sampleRate = 44100;
        audioRes.channelCount = 2;
        return streamingContext.createTimeline(resolution, fps, audioRes);
    }

    /**
     * Static so that it can be called without a manager; it passes the application instance, the
     * asset path of the license file and the flag 1 to NvsStreamingContext.init.
     */
    public static NvsStreamingContext initStreamingContext() {
        String assetPackageDir = "assets:/LICENSE_FILE_PLACEHOLDER.lic";
        return NvsStreamingContext.init(
                        SessionApplication.getInstance(),
                        assetPackageDir,
                        1
                );
    }

    public List<NvsTimelineCompoundCaption> getCaptionsAtPosition(long position) {
        return timeline.getCompoundCaptionsByTimelinePosition(position);
    }

    /**
     * 对比下传递过来的和当前的
     * 丢弃已不存在的（被删除的）
     * 返回整个时间轴有效的
     *
     * @param captions 字幕
     * @return 有效的字幕
     */
    public List<CompoundCaptionInfo> filterCaptions(List<CompoundCaptionInfo> captions) {
        // A null or empty input is returned as it is, so callers can get null back.
        if (captions == null || captions.isEmpty()) {
            return captions;
        }
        List<CompoundCaptionInfo> validCaptions = new ArrayList<>();
        List<NvsTimelineCompoundCaption> currentCaptions = getCompoundCaptions();
        // Output order follows the live captions and then each caption's sub-caption index, not
        // the input order, and infos with no matching live caption are left out.
        for (NvsTimelineCompoundCaption caption : currentCaptions) {
            if (caption == null) {
                continue;
            }
            int count = caption.getCaptionCount();
            for (int i = 0; i < count; i++) {
                String text = caption.getText(i);
                // An info can be added twice if two live captions match it with the same times,
                // text and index.
                CompoundCaptionInfo match = findMatchingCaption(captions, caption.getInPoint(), caption.getOutPoint(), text, i);
                if (match != null) {
                    validCaptions.add(match);
                }
            }
        }
        return validCaptions;
    }

    /**
     * The audio track is appended before the helper builds the video tracks; if building fails,
     * the timeline is removed from the context, but this field still refers to it.
     */
    public void buildVideoTracks() {
        timeline.appendAudioTrack();
        boolean result = templateHelper.buildMultiVideoTrack(timeline);
        if (!result) {
            streamingContext.removeTimeline(timeline);
        }
    }

    /**
     * 调整第一条音频轨道的音量
     *
     * @param percentage 音量百分比
     */
    public void setAudioVolume(int percentage) {
        // Uses the first audio track, such as the one appended in buildVideoTracks; a percentage
        // of 50 sets a gain of 0.5 on both channels.
        NvsTrack audioTrack = timeline.getAudioTrackByIndex(0);
        float volume = percentage / 100.0f;
        audioTrack.setVolumeGain(volume, volume);
    }

    /**
     * The timestamp and the action flags are passed to the context along with the fixed value 1.
     */
    public void seekTo(long timestamp, int actionType) {
        streamingContext.seekTimeline(
                timeline, timestamp, 1, actionType
        );
    }

    public void playRange(long startTime, long endTime) {
        streamingContext.playbackTimeline(
                timeline, startTime, endTime, 1, true, 0
        );
    }

    public void connectLiveWindow(NvsLiveWindow liveWindow) {
        streamingContext.connectTimelineWithLiveWindow(timeline, liveWindow);
    }

    public void setPlaybackCallback2(NvsStreamingContext.PlaybackCallback2 listener) {
        streamingContext.setPlaybackCallback2(listener);
    }

    public void setPlaybackCallback(NvsStreamingContext.PlaybackCallback listener) {
        streamingContext.setPlaybackCallback(listener);
    }

    public void setSeekingCallback(NvsStreamingContext.SeekingCallback listener) {
        streamingContext.setSeekingCallback(listener);
    }

    public void setStreamingEngineCallback(NvsStreamingContext.StreamingEngineCallback listener) {
        streamingContext.setStreamingEngineCallback(listener);
    }

    /**
     * The caption cache is not cleared here, so a list cached for the previous timeline stays
     * until loadTemplate or rebuildVideoTrack clears it.
     */
    public void setTimeline(NvsTimeline timeline) {
        this.timeline = timeline;
    }

    /**
     * The order matters. Fonts are registered before the timeline is created, and photos are
     * written into the shots before initDataFromTemplate reads them. If loading fails, the
     * previous helper and timeline are left untouched; otherwise the previous timeline is removed
     * from the context and its cached captions dropped.
     */
    public void loadTemplate(String folder, List<Photo> photos) {
        // Besides the null cases of an invalid folder, missing json or unparsable json, the loader
        // also clears the resource caches for this folder before returning.
        NvsTemplateVO template = templateLoader.loadTemplate(folder);
        if (template == null) {
            return;
        }
        //新建TemplateHelper
        templateHelper = new NvsTimeLineHelper(template, streamingContext);
        registerTemplateFonts(template);
        if (timeline != null) {
            streamingContext.removeTimeline(timeline);
        }
        timeline = createTimeline();
        compoundCaptions = null;
        applyPhotos(photos);
        templateHelper.initDataFromTemplate();
    }

    /**
     * The list is built once by walking from the first caption, then reused. rebuildVideoTrack
     * and loadTemplate clear it so the next call walks the timeline again.
     */
    public List<NvsTimelineCompoundCaption> getCompoundCaptions() {
        if (compoundCaptions == null) {
            compoundCaptions = new ArrayList<>();
            NvsTimelineCompoundCaption caption = timeline.getFirstCompoundCaption();
            if (caption == null) {
                return compoundCaptions;
            }
            // The first caption is added before the loop, and the loop ends at the first null from
            // getNextCaption.
            compoundCaptions.add(caption);
            do {
                caption = timeline.getNextCaption(caption);
                if (caption != null) {
                    compoundCaptions.add(caption);
                }
            } while (caption != null);
        }
        return compoundCaptions;
    }

    /**
     * 设置原音量
     *
     * @param percentage 百分比音量
     */
    public void setOriginalVolume(int percentage) {
        // With no video tracks the method returns before storing the volume; otherwise a
        // percentage of 80 stores 0.8 in TimelineData and applies 0.8 to every clip on the
        // clip-type tracks.
        int count = timeline.videoTrackCount();
        if (count <= 0) {
            return;
        }
        TimelineData.instance().setOriginVideoVolume(percentage / 100.0f);
        int trackCount = timeline.videoTrackCount();
        for (int i = 0; i < trackCount; i++) {
            NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
            // Tracks whose attachment is not the clip value keep their current volume.
            int type = (int) track.getAttachment(NvsTimeLineHelper.TRACK_ATTACHMENT_KEY);
            if (type != NvsTimeLineHelper.TRACK_ATTACHMENT_VALUE_CLIP) {
                continue;
            }
            int size = track.getClipCount();
            float volume = percentage / 100.0f;
            for (int j = 0; j < size; j++) {
                NvsVideoClip clip = track.getClipByIndex(j);
                clip.setVolumeGain(volume, volume);
            }
        }
    }

    /**
     * 刷新素材给模板。
     *
     * @param photos 素材
     */
    public void applyPhotos(List<Photo> photos) {
        // Does nothing before the first successful loadTemplate or when there are no photos; shots
        // with no matching photo keep their current source, duration and type.
        if (templateHelper == null) {
            return;
        }
        if (photos == null || photos.isEmpty()) {
            return;
        }
        NvsTemplateVO template = templateHelper.getTemplate();
        if (template == null) {
            return;
        }
        List<NvsTemplateVO.ShotInfo> shots = template.getShotInfos();
        // A template without a shot list has no shots to fill.
        for (int i = 0; shots != null && i < shots.size(); i++) {
            NvsTemplateVO.ShotInfo shot = shots.get(i);
            Photo photo = findPhotoForShot(photos, shot);
            if (shot == null || photo == null) {
                continue;
            }
            // The replaceable flag set by the loader is not recomputed here, so a shot filled from
            // a photo keeps the flag it had at load time.
            shot.setSource(photo.path);
            shot.setFileDuration(photo.duration);
            shot.setSourceType(photo.type);
        }
    }

    /**
     * Reads the context's current position for this timeline and returns the captions that cover
     * it.
     */
    public List<NvsTimelineCompoundCaption> getCaptionsAtCurrent() {
        long position = getCurrentPosition();
        return timeline.getCompoundCaptionsByTimelinePosition(position);
    }

    public int getEngineState() {
        return streamingContext.getStreamingEngineState();
    }

    public long getDuration() {
        return timeline.getDuration();
    }

    /**
     * Returns null until a template has loaded successfully.
     */
    public NvsTemplateVO getTemplate() {
        if (templateHelper == null) {
            return null;
        }
        return templateHelper.getTemplate();
    }

    public NvsTimeLineHelper getTemplateHelper() {
        return templateHelper;
    }

    public NvsTimeline getTimeline() {
        return timeline;
    }

    public long getCurrentPosition() {
        return streamingContext.getTimelineCurrentPosition(timeline);
    }

    public boolean isPaused() {
        return streamingContext.isPlaybackPaused();
    }

    /**
     * The cache is dropped before the helper rebuilds the tracks, so the next getCompoundCaptions
     * walks the rebuilt timeline.
     */
    public void rebuildVideoTrack() {
        compoundCaptions = null;
        templateHelper.reBuildVideoTrack(timeline);
    }

    public void stop() {
        streamingContext.stop();
    }
}
