/*
 * Builds an editing timeline for the streaming SDK from the template and edit model held by the
 * parent helper. buildMultiVideoTrack creates tagged background, main and optional blur video
 * tracks on a timeline, while reBuildVideoTrack clears and reuses tagged tracks; both end in
 * addTimelineData. That fills the main track from the clip list, applies theme, music, timeline
 * filters, per-clip filters and transitions, stickers, captions and recordings, then storyboard
 * effects and the background video. Several passes pair track clips with clip-list entries by
 * index, so the main track must be built first, and storyboard scaling goes through the static
 * MediaSizeUtil.sceneWidth.
 */
package com.peltenix.efilmeditcore.nvs.help;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Xml;

import com.peltenix.ebusinessbase.SessionApplication;
import com.peltenix.efilmeditcore.data.CompoundCaptionInfo;
import com.peltenix.efilmeditcore.nvs.data.BackgroundVideoInfo;
import com.peltenix.efilmeditcore.nvs.data.CaptionInfo;
import com.peltenix.efilmeditcore.nvs.data.ClipInfo;
import com.peltenix.efilmeditcore.nvs.data.FxClipInfo;
import com.peltenix.efilmeditcore.nvs.data.MusicInfo;
import com.peltenix.efilmeditcore.nvs.data.NvsTemplateVO;
import com.peltenix.efilmeditcore.nvs.data.RecordAudioInfo;
import com.peltenix.efilmeditcore.nvs.data.StickerInfo;
import com.peltenix.efilmeditcore.nvs.data.TransitionInfo;
import com.peltenix.efilmeditcore.nvs.data.VideoClipFxInfo;
import com.peltenix.efilmeditcore.util.ColorConvertUtil;
import com.peltenix.efilmeditcore.util.CompoundCaptionUtils;
import com.peltenix.efilmeditcore.util.FitScaleUtil;
import com.peltenix.efilmeditcore.util.MediaSizeUtil;
import com.peltenix.eframework.util.AssetTextReader;
import com.peltenix.eframework.util.FileUtil;
import com.peltenix.eframework.util.LogUtil;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsFx;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Adds the SDK-building passes on top of NvsTimeLineDataHelper, which supplies the template,
 * streaming context and model lists (clips, music, captions, stickers, recordings, volumes) read
 * here through getters. The constructor is package-private, so instances come from code in this
 * package.
 */
public class NvsTimeLineHelper extends NvsTimeLineDataHelper {
    NvsTimeLineHelper(NvsTemplateVO template, NvsStreamingContext nvsStreamingContext) {
        super(template, nvsStreamingContext);
    }

    //视频轨道的附件标记，用于区分背景轨、模糊轨和主轨
    public static String TRACK_ATTACHMENT_KEY = "video_track_tag";
    /**
     * The three tag values are distinct, and reBuildVideoTrack compares each track's stored
     * attachment with them to find the background, blur and main tracks again after clearing their
     * clips.
     */
    public static int TRACK_ATTACHMENT_VALUE_BG = 1;
    public static int TRACK_ATTACHMENT_VALUE_BLUR = 2;
    public static int TRACK_ATTACHMENT_VALUE_CLIP = 4;

    /****************************************场景时间线基础视频信息 start*********************************/

    /***
     * 获得时间线视频分辨率
     *
     * @param timeline 时间线
     */
    public static NvsSize getTimelineSize(NvsTimeline timeline) {
        // Reads the image size from the timeline's video resolution; for a null timeline it
        // returns null rather than the zero-sized object built here.
        NvsSize nvsSize = new NvsSize(0, 0);
        if (timeline != null) {
            NvsVideoResolution nvsVideoResolution = timeline.getVideoRes();

            nvsSize.width = nvsVideoResolution.imageWidth;

            nvsSize.height = nvsVideoResolution.imageHeight;
            return nvsSize;
        }
        return null;
    }

    /**************************************** clip 视频信息 start*********************************/

    /***
     * 处理clip素材滤镜
     */
    private boolean buildClipFilter(NvsVideoTrack videoTrack) {
        // Applies each entry's stored filter to the clip at the same index on the main track.
        // Returns false when the list runs out before the track, when an entry is not an
        // FxClipInfo, or when the SDK gives back no effect; null clips, null entries and entries
        // without a filter id are skipped and leave the result unchanged.
        if (videoTrack == null) {
            return false;
        }

        boolean result = true;
        int clipCount = videoTrack.getClipCount();

        List<ClipInfo> clipInfoList = getClipList();
        for (int index = 0; index < clipCount; index++) {
            NvsVideoClip videoClip = videoTrack.getClipByIndex(index);
            if (videoClip == null) {
                continue;
            }

            // With 3 clips on the track and only 2 entries, index 2 lands here, so the pass stops
            // and reports false.
            if (clipInfoList.size() - 1 < index) {
                result = false;
                break;
            }

            ClipInfo clipInfo = clipInfoList.get(index);
            if (clipInfo == null) {
                continue;
            }

            // Filter data is only read from FxClipInfo, so any other entry ends the whole pass
            // rather than just skipping that clip.
            if (!(clipInfo instanceof FxClipInfo)) {
                result = false;
                break;
            }

            VideoClipFxInfo videoClipFxInfo = ((FxClipInfo) clipInfo).getVideoClipFxInfo();
            if (videoClipFxInfo == null || TextUtils.isEmpty(videoClipFxInfo.getFxId())) {
                continue;
            }

            NvsFx nvsVideoFx = null;
            // Built-in mode appends the id as a built-in effect; any other mode appends it as a
            // packaged effect.
            if (videoClipFxInfo.getFxMode() == VideoClipFxInfo.FXMODE_BUILTIN) {
                nvsVideoFx = videoClip.appendBuiltinFx(videoClipFxInfo.getFxId());
            } else if (videoClipFxInfo.getFxId() != null) {
                nvsVideoFx = videoClip.appendPackagedFx(videoClipFxInfo.getFxId());
            }

            // The filter runs at full intensity 1 and sits after the adjustment and transform
            // effects added when the clip was built; a failed append only flips the result and the
            // loop goes on.
            if (nvsVideoFx != null) {
                nvsVideoFx.setFilterIntensity(1);
            } else {
                result = false;
            }
        }

        return result;
    }

    /***
     * 处理clip素材之间动画
     */
    private void buildClipTrans(NvsVideoTrack videoTrack) {
        // Sets the transition stored on each FxClipInfo at the matching main-track index. Unlike
        // buildClipFilter it reports nothing: a shorter list or a non-FxClipInfo entry just ends
        // the pass, and entries without transition info are skipped.
        if (videoTrack == null) {
            return;
        }

        int clipCount = videoTrack.getClipCount();

        List<ClipInfo> clipInfoList = getClipList();
        for (int index = 0; index < clipCount; index++) {

            if (clipInfoList.size() - 1 < index) {
                break;
            }

            ClipInfo clipInfo = clipInfoList.get(index);
            if (clipInfo == null) {
                continue;
            }

            if (!(clipInfo instanceof FxClipInfo)) {
                break;
            }
            TransitionInfo transitionInfo = ((FxClipInfo) clipInfo).getTransitionInfo();
            if (transitionInfo == null) {
                continue;
            }

            int transitionMode = transitionInfo.getTransitionMode();
            String transitionId = transitionInfo.getTransitionId();
            // The transition is keyed by track index, so it lands on the intended clip only while
            // track and list positions agree.
            if (transitionMode == TransitionInfo.TRANSITIONMODE_BUILTIN) {
                videoTrack.setBuiltinTransition(index, transitionId);
            } else {
                videoTrack.setPackagedTransition(index, transitionId);
            }
        }
    }



    /***
     * 在模糊轨道上复制clip并添加滤镜和转场
     */
    private NvsVideoClip buildCopyClipWithFx(NvsVideoTrack videoTrack, NvsVideoClip clip, ClipInfo clipInfo, int position) {
        // Puts a copy of a main-track clip on the blur track with the same file, start time,
        // trims, speed setting, filter and transition. Returns null only for a null track;
        // otherwise clipInfo must be an FxClipInfo with non-null filter and transition info, since
        // it is cast and read without checks.
        if (videoTrack == null) {
            return null;
        }

        // Mutes the whole blur track, so the copy adds no sound over the main clip.
        videoTrack.setVolumeGain(0, 0);
        // Using the source clip's in point and trims keeps the copy in step with the main clip on
        // the timeline.
        NvsVideoClip nvsVideoClip = videoTrack.addClip(clip.getFilePath(), clip.getInPoint(), clip.getTrimIn(), clip.getTrimOut());
        nvsVideoClip.changeVariableSpeed(clipInfo.getStartSpeed(), clipInfo.getEndSpeed(), true);

        FxClipInfo fxClipInfo = (FxClipInfo) clipInfo;
        VideoClipFxInfo videoClipFxInfo = fxClipInfo.getVideoClipFxInfo();

        int fxMode = videoClipFxInfo.getFxMode();
        String fxId = videoClipFxInfo.getFxId();
        NvsFx nvsVideoFx = null;
        if (fxMode == VideoClipFxInfo.FXMODE_BUILTIN) {
            nvsVideoFx = nvsVideoClip.appendBuiltinFx(fxId);
        } else {
            nvsVideoFx = nvsVideoClip.appendPackagedFx(fxId);
        }

        if (nvsVideoFx != null) {
            nvsVideoFx.setFilterIntensity(1);
        }

        // The transition is keyed by position, the main-track index the caller passes for this
        // clip.
        TransitionInfo transitionInfo = fxClipInfo.getTransitionInfo();
        int transitionMode = transitionInfo.getTransitionMode();
        String transitionId = transitionInfo.getTransitionId();
        if (transitionMode == TransitionInfo.TRANSITIONMODE_BUILTIN) {
            videoTrack.setBuiltinTransition(position, transitionId);
        } else {
            videoTrack.setPackagedTransition(position, transitionId);
        }

        // For image files addBlurStoryBoardData later sets motion mode 2, replacing this value.
        nvsVideoClip.setImageMotionMode(1);
        return nvsVideoClip;
    }

    /**************************************** clip 视频信息 end*********************************/

    /****************************************场景时间线基础视频信息 end*********************************/

    /****************************************场景时间线基础 clip 信息 start*********************************/

    /***
     * 添加背景视频
     */

    private boolean addBgVideo(NvsVideoTrack bgVideoTrack, String bgVideoStoryBoardFile) {
        // Fills the background track with the template's background video. Returns false for a
        // null track, missing info or an empty path, and otherwise whether the append produced a
        // clip.
        if (bgVideoTrack == null) {
            return false;
        }

        // Clearing happens before the info checks, so a template without background video still
        // leaves this track empty on a rebuild.
        bgVideoTrack.removeAllClips();

        BackgroundVideoInfo videoInfo = getBackgroundVideoInfo();

        if (videoInfo == null) {
            return false;
        }

        String path = videoInfo.getVideoPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // The clip starts at 0 and spans the stored video length, with the track's gain at full.
        NvsVideoClip nvsVideoClip = bgVideoTrack.appendClip(path, 0, videoInfo.getVideoLength());
        bgVideoTrack.setVolumeGain(1, 1);

        // The background storyboard uses scale 1, image type and image motion on, so when its
        // description can be read addClipStoryBoardData sets motion mode 0 and mutes the clip
        // itself even though the track gain is 1.
        if (!TextUtils.isEmpty(bgVideoStoryBoardFile)) {
            addClipStoryBoardData(nvsVideoClip, bgVideoStoryBoardFile, 1, NvsAVFileInfo.AV_FILE_TYPE_IMAGE, true);
        }


        return nvsVideoClip != null;
    }

    /**
     * Shared tail of both build paths: fills the main track, applies timeline-wide data, then
     * storyboards and the background video. Returns false only when the main track cannot be
     * built; exceptions from the later steps are logged and the result is still true.
     */
    private boolean addTimelineData(NvsTimeline timeline, NvsVideoTrack bgVideoTrack, NvsVideoTrack videoTrack, NvsVideoTrack blurTrack, String bgVideoStoryBoardFile) {

        //初始化主轨
        boolean success = buildVideoShotTrack(videoTrack);
        if (!success) {
            return false;
        }

        // Runs before the storyboards and after the clips are in, because the timeline filters
        // read timeline.getDuration(), which comes from the main-track clips just added.
        setTimelineData(timeline, videoTrack);

        //加载模板故事板数据或者默认行为
        try {
            // Storyboards and background share one try, so an exception here, such as a
            // NumberFormatException from an aspect-ratio string, also skips the background video.
            setTemplateStoryBoard(timeline, videoTrack, blurTrack);

            //添加背景视频
            addBgVideo(bgVideoTrack, bgVideoStoryBoardFile);
        } catch (Exception e) {
            LogUtil.error(e.getMessage());
        }
        return true;
    }

    /***
     * 模板中创建时间线
     */
    boolean buildMultiVideoTrack(NvsTimeline timeline) {
        // Lays out fresh tracks and hands over to addTimelineData; each track is tagged under
        // TRACK_ATTACHMENT_KEY so reBuildVideoTrack can find it later.
        bindTimeLine(timeline);

        String bgVideoStoryBoardFile = getTemplate().getBackgroundVideoStoryBoard();

        boolean noBgVideoStoryBoardFile = TextUtils.isEmpty(bgVideoStoryBoardFile);

        NvsVideoTrack bgVideoTrack = null;
        // The background track's place depends on the storyboard: without one, tracks are appended
        // as background, main, then blur if needed; with one, as main, blur if needed, then
        // background last. Either way exactly one background track is made.
        if (noBgVideoStoryBoardFile) {
            bgVideoTrack = timeline.appendVideoTrack();
            bgVideoTrack.setAttachment(TRACK_ATTACHMENT_KEY,TRACK_ATTACHMENT_VALUE_BG);
        }

        NvsVideoTrack videoTrack = timeline.appendVideoTrack();
        videoTrack.setAttachment(TRACK_ATTACHMENT_KEY,TRACK_ATTACHMENT_VALUE_CLIP);

        List<ClipInfo> clipInfoList = getClipList();

        // A blur track is only created when at least one clip has isBlurInFront set to 1.
        boolean hasBlurTrack = hasBlurTrack(clipInfoList);

        NvsVideoTrack blurTrack = null;
        if (hasBlurTrack) {
            blurTrack = timeline.appendVideoTrack();
            blurTrack.setAttachment(TRACK_ATTACHMENT_KEY,TRACK_ATTACHMENT_VALUE_BLUR);
        }

        if (!TextUtils.isEmpty(bgVideoStoryBoardFile)) {
            bgVideoTrack = timeline.appendVideoTrack();
            bgVideoTrack.setAttachment(TRACK_ATTACHMENT_KEY,TRACK_ATTACHMENT_VALUE_BG);
        }

        return addTimelineData(timeline, bgVideoTrack, videoTrack, blurTrack, bgVideoStoryBoardFile);
    }

    /***
     * 重新创建时间线
     */
    public boolean reBuildVideoTrack(NvsTimeline timeline) {
        // Rebuilds the timeline from recorded data, reusing existing tracks. Returns false for a
        // null timeline or when the resulting clip list is null or empty.
        if (timeline == null) {
            return false;
        }
        // Runs before getClipList so the checks and build below see the data it produces.
        rebuildDataFromRecord();

        List<ClipInfo> clipInfoList = getClipList();
        if(clipInfoList == null || clipInfoList.isEmpty()){
            return false;
        }

        int trackCount = timeline.videoTrackCount();
        // With no video tracks there is nothing to reuse, so it falls back to the full layout
        // build.
        if(trackCount == 0){
            return buildMultiVideoTrack(timeline);
        }

        NvsVideoTrack bgVideoTrack = null;
        NvsVideoTrack videoTrack = null;
        NvsVideoTrack blurTrack = null;
        // Every track is emptied, including ones with an unknown tag, and the last track seen for
        // each tag wins; the layout from the earlier build, such as whether a blur track exists,
        // is kept.
        for(int index = 0;index < trackCount;index++){
            NvsVideoTrack nvsVideoTrack = timeline.getVideoTrackByIndex(index);
            nvsVideoTrack.removeAllClips();
            int trackTag = (int)nvsVideoTrack.getAttachment(TRACK_ATTACHMENT_KEY);
            if(trackTag == TRACK_ATTACHMENT_VALUE_BG){
                bgVideoTrack = nvsVideoTrack;
            }else if(trackTag == TRACK_ATTACHMENT_VALUE_BLUR){
                blurTrack = nvsVideoTrack;
            }else if(trackTag == TRACK_ATTACHMENT_VALUE_CLIP){
                videoTrack = nvsVideoTrack;
            }
        }

        return addTimelineData(timeline, bgVideoTrack, videoTrack, blurTrack, getTemplate().getBackgroundVideoStoryBoard());
    }

    private boolean hasBlurTrack(List<ClipInfo> clipInfoList) {
        // True as soon as any entry has isBlurInFront equal to 1; a null list gives false, and
        // entries must be non-null.
        if (clipInfoList == null) {
            return false;
        }
        for (int index = 0; index < clipInfoList.size(); index++) {
            ClipInfo clipInfo = clipInfoList.get(index);
            if (clipInfo.getIsBlurInFront() == 1) {
                return true;
            }
        }
        return false;
    }

    private NvsVideoClip addVideoClip(NvsVideoTrack videoTrack, ClipInfo clipInfo, boolean needTrim) {
        // Appends one clip for the file, then adds its adjustment effects, trims and image or
        // video settings. Returns null for a null track or entry, or when the SDK cannot append
        // the file.
        if (videoTrack == null || clipInfo == null) {
            return null;
        }

        // Appends the whole file; stored trims are applied afterwards by moving the trim points.
        NvsVideoClip nvsVideoClip = videoTrack.appendClip(clipInfo.getFilePath());
        if (nvsVideoClip == null) {
            return null;
        }

        // A negative value means the adjustment is unset; 0 and above is applied. Effects are
        // appended in this order, so the transform, filter and storyboard added later follow them
        // in the clip's effect chain.
        float bright = clipInfo.getBrightnessVal();
        float contrast = clipInfo.getContrastVal();
        float saturation = clipInfo.getSaturationVal();
        float vignette = clipInfo.getVignetteVal();
        float sharpen = clipInfo.getSharpenVal();

        // One Color Property effect carries all three values, and only the non-negative ones are
        // written, leaving the rest at the effect's defaults.
        if (bright >= 0 || contrast >= 0 || saturation >= 0) {
            NvsFx colorProperty = nvsVideoClip.appendBuiltinFx("Color Property");
            if (colorProperty != null) {
                if (bright >= 0) {
                    colorProperty.setFloatVal("Brightness", bright);
                }
                if (contrast >= 0) {
                    colorProperty.setFloatVal("Contrast", contrast);
                }
                if (saturation >= 0) {
                    colorProperty.setFloatVal("Saturation", saturation);
                }
            }
        }

        if (vignette >= 0) {
            NvsFx vignetteFx = nvsVideoClip.appendBuiltinFx("Vignette");
            vignetteFx.setFloatVal("Degree", vignette);
        }

        if (sharpen >= 0) {
            NvsFx sharpenFx = nvsVideoClip.appendBuiltinFx("Sharpen");
            sharpenFx.setFloatVal("Amount", sharpen);
        }

        // Image clips take the stored trims regardless of needTrim, and get motion mode 1 with
        // animation from the entry.
        if (nvsVideoClip.getVideoType() == NvsVideoClip.VIDEO_CLIP_TYPE_IMAGE) {
            long trimIn = clipInfo.getTrimIn();
            long trimOut = clipInfo.getTrimOut();
            if (trimIn > 0) {
                nvsVideoClip.changeTrimInPoint(trimIn, true);
            }

            // The out point only moves when it is positive and past the in point: trimIn 500000
            // with trimOut 0 moves only the in point.
            if (trimOut > 0 && trimOut > trimIn) {
                nvsVideoClip.changeTrimOutPoint(trimOut, true);
            }

            nvsVideoClip.setImageMotionMode(1);
            nvsVideoClip.setImageMotionAnimationEnabled(clipInfo.isOpenPhotoMove());
        } else {
            // For video files the clip gain and extra rotation are always set, and trims only when
            // needTrim is true.
            float videoVolume = clipInfo.getVolume();
            nvsVideoClip.setVolumeGain(videoVolume, videoVolume);

            nvsVideoClip.setExtraVideoRotation(clipInfo.getRotateAngle());
            if (needTrim) {
                long trimIn = clipInfo.getTrimIn();
                long trimOut = clipInfo.getTrimOut();
                if (trimIn > 0) {
                    nvsVideoClip.changeTrimInPoint(trimIn, true);
                }

                if (trimOut > 0 && trimOut > trimIn) {
                    nvsVideoClip.changeTrimOutPoint(trimOut, true);
                }
            }
        }
        return nvsVideoClip;
    }

    /***
     * 添加2D变换效果
     */
    private void appendTransform2D(NvsVideoClip nvsVideoClip, ClipInfo clipInfo) {
        // Adds a Transform 2D effect from the entry's scale and translation. A scale of -1 and a
        // translation of 0 mean unset; with all four unset no effect is added, otherwise only the
        // set values are written.
        if (nvsVideoClip == null) {
            return;
        }
        float scaleX = clipInfo.getScaleX();
        float scaleY = clipInfo.getScaleY();
        float transX = clipInfo.getTransformX();
        float transY = clipInfo.getTransformY();

        if (scaleX == -1 && scaleY == -1 && transX == 0 && transY == 0) {
            return;
        }
        NvsFx nvsFx = nvsVideoClip.appendBuiltinFx("Transform 2D");
        if (nvsFx != null) {
            if (scaleX > -1) {
                nvsFx.setFloatVal("Scale X", scaleX);
            }

            if (scaleY > -1) {
                nvsFx.setFloatVal("Scale Y", scaleY);
            }

            if (transX != 0) {
                nvsFx.setFloatVal("Trans X", transX);
            }

            if (transY != 0) {
                nvsFx.setFloatVal("Trans Y", transY);
            }
        }
    }

    private boolean buildVideoShotTrack(NvsVideoTrack videoTrack) {
        // Clears the main track and appends one clip per list entry, in list order, each with its
        // transform. Track position matches list position only while every append succeeds, and
        // the index-based passes that follow rely on that. Returns true for any non-null track.
        if (videoTrack == null) {
            return false;
        }

        videoTrack.removeAllClips();
        List<ClipInfo> clipInfoList = getClipList();
        for (int index = 0; index < clipInfoList.size(); index++) {
            ClipInfo clipInfo = clipInfoList.get(index);
            NvsVideoClip nvsVideoClip = addVideoClip(videoTrack, clipInfo, true);
            appendTransform2D(nvsVideoClip, clipInfo);
        }
        // The model's video volume is set on the track, on top of each clip's own gain.
        float videoVolume = getVideoVolume();
        videoTrack.setVolumeGain(videoVolume, videoVolume);
        return true;
    }

    /****************************************时间线基础 clip 信息 end*********************************/

    /****************************************设置模板与故事板信息 start*********************************/

    private void setTemplateStoryBoard(NvsTimeline timeline, NvsVideoTrack videoTrack, NvsVideoTrack blurTrack) {
        // Applies each main-track clip's storyboard files, with a scale chosen from its size and
        // the entry's aspect-ratio limits, and for blur-in-front clips splits the work between a
        // blur-track copy and the main clip. clipInfoList.get runs for every track index, so the
        // list must be at least as long as the track.
        List<ClipInfo> clipInfoList = getClipList();
        int clipCount = videoTrack.getClipCount();
        for (int index = 0; index < clipCount; index++) {
            ClipInfo clipInfo = clipInfoList.get(index);
            NvsVideoClip nvsVideoClip = videoTrack.getClipByIndex(index);
            if (clipInfo != null && timeline != null && nvsVideoClip != null) {
                // The file's own info supplies the media type and raw stream size used for
                // scaling.
                NvsAVFileInfo nvsAVFileInfo = getStreamingContext().getAVFileInfo(nvsVideoClip.getFilePath());
                int type = nvsAVFileInfo.getAVFileType();
                String fxStoryBoardFile = clipInfo.getFxStoryBoardFileName();
                String clipStoryBoardFile = clipInfo.getClipStoryBoardFileName();
                // Without an effect storyboard only the image motion settings are reset and no
                // storyboard is added.
                if (TextUtils.isEmpty(fxStoryBoardFile)) {
                    setEmptyStoryBoard(type, nvsVideoClip);
                } else {
                    NvsSize nvsSize = nvsAVFileInfo.getVideoStreamDimension(0);
                    int degree = nvsAVFileInfo.getVideoStreamRotation(0);

                    int rawVideoHeight = nvsSize.height;
                    int rawVideoWidth = nvsSize.width;

                    //旋转90度或270度时交换宽高
                    if (degree == 1 || degree == 3) {
                        rawVideoHeight = nvsSize.width;
                        rawVideoWidth = nvsSize.height;
                    }

                    // Ratios are stored as width and height joined by "v", so "9v16" gives 9 and
                    // 16. Resizing needs a minimum ratio with exactly two parts.
                    String minRectAspectRatio = clipInfo.getMinBlurRectAspectRatio();
                    String[] minRectAspectRatios = null;
                    boolean isNeedResize = false;

                    if (!TextUtils.isEmpty(minRectAspectRatio)) {
                        minRectAspectRatios = minRectAspectRatio.split("v");
                        isNeedResize = minRectAspectRatios.length == 2;
                    }


                    String maxRectAspectRatio = clipInfo.getMaxBlurRectAspectRatio();

                    String[] maxRectAspectRatios = null;

                    if (!TextUtils.isEmpty(maxRectAspectRatio)) {
                        maxRectAspectRatios = maxRectAspectRatio.split("v");
                    }


                    // A missing ratio counts as 0 by 0. The maximum ratio is read without the
                    // two-part check, and a non-numeric part throws NumberFormatException, which
                    // addTimelineData catches, ending the storyboard pass.
                    int minWidth = minRectAspectRatios == null ? 0 : Integer.parseInt(minRectAspectRatios[0]);
                    int minHeight = minRectAspectRatios == null ? 0 : Integer.parseInt(minRectAspectRatios[1]);

                    int maxWidth = maxRectAspectRatios == null ? 0 : Integer.parseInt(maxRectAspectRatios[0]);
                    int maxHeight = maxRectAspectRatios == null ? 0 : Integer.parseInt(maxRectAspectRatios[1]);

                    // True when the clip and the minimum ratio face the same way, with squares
                    // matching both: a 1080x1920 clip with "9v16" matches, with "16v9" it does
                    // not.
                    boolean isInSameDirection = (rawVideoWidth <= rawVideoHeight && minWidth <= minHeight) || (rawVideoWidth >= rawVideoHeight && minWidth >= minHeight);
                    double scaleFactor = 1d;
                    boolean applyAutoFit = false;
                    // The fit scale comes from FitScaleUtil using the raw size, timeline
                    // resolution, minimum ratio, media type and blur flag; applyAutoFit records
                    // that it was used.
                    if (isNeedResize) {

                        NvsVideoResolution nvsResolution = getVideoResolution();
                        if (isInSameDirection) {
                            int timelineWidth = nvsResolution.imageWidth;
                            int timelineHeight = nvsResolution.imageHeight;
                            scaleFactor = FitScaleUtil.getFitScale(rawVideoWidth, rawVideoHeight, timelineWidth, timelineHeight, minWidth, minHeight, type, clipInfo.getIsBlurInFront() == 1);
                            applyAutoFit = true;
                        } else {
                            // When the clip faces the way of the maximum ratio it keeps scale 1
                            // and no auto fit. With no maximum ratio both sides are 0, so this
                            // test passes for any clip and the scale stays 1.
                            if ((maxWidth <= maxHeight && rawVideoWidth <= rawVideoHeight) || (maxHeight <= maxWidth && rawVideoHeight <= rawVideoWidth)) {
                                scaleFactor = 1d;
                            } else {
                                int timelineWidth = nvsResolution.imageWidth;
                                int timelineHeight = nvsResolution.imageHeight;
                                scaleFactor = FitScaleUtil.getFitScale(rawVideoWidth, rawVideoHeight, timelineWidth, timelineHeight, minWidth, minHeight, type, clipInfo.getIsBlurInFront() == 1);

                                applyAutoFit = true;
                            }
                        }
                        // A negative fit scale falls back to 1.
                        if (scaleFactor < 0d) {
                            scaleFactor = 1d;
                        }
                    } else {
                        // Without a usable minimum ratio, videos get pan and scan 0, 0, and images
                        // use the stored ROI motion for display mode 2001 or motion mode 0
                        // otherwise; auto fit then counts as applied.
                        if (type != NvsAVFileInfo.AV_FILE_TYPE_IMAGE) {
                            nvsVideoClip.setPanAndScan(0f, 0f);
                        } else {
                            int displayMode = clipInfo.getImgDisplayMode();
                            if (displayMode == 2001) {
                                nvsVideoClip.setImageMotionMode(2);
                                RectF startRectF = clipInfo.getNormalStartROI();
                                RectF endRectF = clipInfo.getNormalEndROI();
                                if (startRectF != null && endRectF != null) {
                                    nvsVideoClip.setImageMotionROI(startRectF, endRectF);
                                }
                            } else {
                                nvsVideoClip.setImageMotionMode(0);
                            }
                        }

                        applyAutoFit = true;
                    }

                    // Blur-in-front clips use two storyboards: the effect one goes on a copy on
                    // the blur track, and the clip one on the main clip.
                    if (clipInfo.getIsBlurInFront() == 1) {

                        // When no fit was applied or no clip storyboard is given, the clip only
                        // gets ROI motion from its stored rects and no storyboard at all, not even
                        // the effect one.
                        if (!applyAutoFit || TextUtils.isEmpty(clipStoryBoardFile)) {
                            nvsVideoClip.setImageMotionMode(2);
                            RectF startRectF = clipInfo.getNormalStartROI();
                            RectF endRectF = clipInfo.getNormalEndROI();
                            if (startRectF != null && endRectF != null) {
                                nvsVideoClip.setImageMotionROI(startRectF, endRectF);
                            }
                            continue;
                        }
                        // blurTrack can be null after a rebuild whose tracks had no blur track.
                        // buildCopyClipWithFx then returns null, and the blur storyboard is not
                        // added.
                        addBlurStoryBoardData(buildCopyClipWithFx(blurTrack, nvsVideoClip, clipInfo, index), fxStoryBoardFile, type);
                        // From here the main clip uses the clip storyboard, so this reassignment
                        // must stay after the blur copy has taken the effect storyboard.
                        fxStoryBoardFile = clipStoryBoardFile;
                    }
                    // isInSameDirection is passed as applyImageMotion, so only same-direction
                    // image clips are switched to motion mode 0 there.
                    addClipStoryBoardData(nvsVideoClip, fxStoryBoardFile, scaleFactor, type, isInSameDirection);
                }
            } else {
                // Ends the whole pass, not just this clip, at the first missing clip or entry or a
                // null timeline.
                break;
            }
        }
    }

    //从故事板描述中读取 sceneWidth 并保存到 MediaSizeUtil
    private float initSceneWidth(String data) {
        // Finds the first storyboard element carrying sceneWidth, writes it to the static
        // MediaSizeUtil.sceneWidth and returns it. Empty data, a parse or number error, or no such
        // attribute leave the static value as it was, so a storyboard without sceneWidth reuses
        // the last width read.
        if (TextUtils.isEmpty(data)) {
            return MediaSizeUtil.sceneWidth;
        }

        XmlPullParser xmlPullParser = Xml.newPullParser();

        try {
            xmlPullParser.setInput(new StringReader(data));

            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        nodeName = xmlPullParser.getName();
                        if ("storyboard".equals(nodeName)) {
                            int attrCount = xmlPullParser.getAttributeCount();
                            for (int index = 0; index < attrCount; index++) {
                                nodeName = xmlPullParser.getAttributeName(index);
                                if ("sceneWidth".equals(nodeName)) {
                                    String scene = xmlPullParser.getAttributeValue(index);
                                    // The static field is what addClipStoryBoardData reads next,
                                    // so this write, not the return value, drives the scale.
                                    MediaSizeUtil.sceneWidth = Float.parseFloat(scene);
                                    return MediaSizeUtil.sceneWidth;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | NumberFormatException | IOException e) {
            LogUtil.error(e.getMessage());
        }
        return MediaSizeUtil.sceneWidth;
    }

    private void addClipStoryBoardData(NvsVideoClip nvsVideoClip, String storyBoardFile, double scaleValue, int fileType,boolean applyImageMotion) {
        // Loads a storyboard description from the template folder, scales its placeholders to the
        // timeline width, and appends it to the clip as a Storyboard effect. Nothing on the clip
        // changes when the file cannot be read.
        NvsTemplateVO nvsTemplateVO = getTemplate();
        String resDir = nvsTemplateVO.getFolderPath();
        boolean builtInTemp = nvsTemplateVO.isBuildInTemp();

        String storyBoardFilePath = resDir + File.separator + storyBoardFile;

        String storyBoardData = null;
        // Built-in templates are read from the app assets under the same relative path; others
        // from the file system.
        if (builtInTemp) {
            storyBoardData = AssetTextReader.readAssetText(SessionApplication.getInstance(), storyBoardFilePath);
        } else {
            storyBoardData = FileUtil.readFileText(storyBoardFilePath);
        }


        if (storyBoardData == null) {
            return;
        }

        // Updates MediaSizeUtil.sceneWidth before the scale below reads it.
        initSceneWidth(storyBoardData);

        // Rescales by timeline width over scene width: a 1080-wide timeline, scaleValue 1 and
        // sceneWidth 720 give 1.5.
        scaleValue = getVideoResolution().imageWidth * scaleValue / MediaSizeUtil.sceneWidth;

        // Both placeholders get the same value as text from string concatenation, so X and Y scale
        // equally.
        storyBoardData = storyBoardData.replaceAll("replace0_scaleX", "" + scaleValue).replaceAll("replace0_scaleY", "" + scaleValue);

        // The clip is muted whenever a storyboard is applied, on background and main clips alike.
        nvsVideoClip.setVolumeGain(0, 0);
        // Motion mode 0 is only forced for image files when the caller asks; animation is disabled
        // for every type.
        if (applyImageMotion && fileType == NvsAVFileInfo.AV_FILE_TYPE_IMAGE) {
            nvsVideoClip.setImageMotionMode(0);
        }
        nvsVideoClip.setImageMotionAnimationEnabled(false);

        // For main-track clips this comes after the adjustment, transform and filter effects
        // already in the chain.
        NvsFx nvsFx = nvsVideoClip.appendBuiltinFx("Storyboard");
        // Built-in templates give the effect an "assets:/"-prefixed resource directory, matching
        // where their description was read from.
        String signFxResDir = builtInTemp ? "assets:/" + resDir : resDir;
        nvsFx.setStringVal("Resource Dir", signFxResDir);
        nvsFx.setStringVal("Description String", storyBoardData);
        nvsFx.setBooleanVal("No Background", true);

    }

    private void setEmptyStoryBoard(int fileType, NvsVideoClip nvsVideoClip) {
        // Used when a clip has no effect storyboard: image clips get motion mode 0 and no motion
        // animation, and video clips are left as built.
        if (fileType == NvsAVFileInfo.AV_FILE_TYPE_IMAGE) {
            nvsVideoClip.setImageMotionMode(0);
            nvsVideoClip.setImageMotionAnimationEnabled(false);
        }
    }

    private void addBlurStoryBoardData(NvsVideoClip nvsVideoClip, String storyBoardFile, int fileType) {
        // Appends the effect storyboard to a blur-track copy. Unlike addClipStoryBoardData the
        // description is used as read, with no sceneWidth lookup or placeholder scaling.
        if (nvsVideoClip == null) {
            return;
        }

        NvsTemplateVO nvsTemplateVO = getTemplate();
        String resDir = nvsTemplateVO.getFolderPath();
        boolean builtInTemp = nvsTemplateVO.isBuildInTemp();

        String storyBoardFilePath = resDir + File.separator + storyBoardFile;

        String storyBoardData = null;
        if (builtInTemp) {
            storyBoardData = AssetTextReader.readAssetText(SessionApplication.getInstance(), storyBoardFilePath);
        } else {
            storyBoardData = FileUtil.readFileText(storyBoardFilePath);
        }

        // Images get motion mode 2 without animation, replacing the mode 1 set when the copy was
        // made; videos get pan and scan 0, 1.
        if (fileType == NvsAVFileInfo.AV_FILE_TYPE_IMAGE) {
            nvsVideoClip.setImageMotionMode(2);
            nvsVideoClip.setImageMotionAnimationEnabled(false);
        } else {
            nvsVideoClip.setPanAndScan(0f,1f);
        }

        NvsFx nvsFx = nvsVideoClip.appendBuiltinFx("Storyboard");
        String signFxResDir = builtInTemp ? "assets:/" + resDir : resDir;
        nvsFx.setStringVal("Resource Dir", signFxResDir);
        nvsFx.setStringVal("Description String", storyBoardData);
        nvsFx.setBooleanVal("No Background", true);
    }


    /****************************************设置模板与故事板信息 end*********************************/

    /****************************************设置 时间线 数据 start*********************************/

    private void setTimelineData(NvsTimeline timeline, NvsVideoTrack videoTrack) {
        // Applies timeline-wide data once the main track is built, in a fixed order from theme
        // through recordings; does nothing for a null timeline.
        if (timeline == null) {
            return;
        }

        // The music is cloned before applyTheme because a successful theme clears the model's
        // music list and the music audio track; the clone is then written back and rebuilt.
        List<MusicInfo> cloneMusicInfoList = cloneMusicData();

        //加载主题
        applyTheme(timeline);

        //加载音乐
        if (cloneMusicInfoList != null) {
            setMusicList(cloneMusicInfoList);
            buildTimelineMusic(timeline, cloneMusicInfoList);
        }

        //加载时间线滤镜
        addTimeLineFilter(timeline);

        //构建clip素材滤镜
        buildClipFilter(videoTrack);

        //构建clip素材自带动画
        buildClipTrans(videoTrack);

        //添加时间线贴纸
        setSticker(timeline, getStickerList());

        //添加时间线字幕
        setCaption(timeline, getCaptionList());

        //添加时间线复合字幕
        setCompoundCaption(timeline, getCompoundCaptionList());

        //添加时间线录音
        buildTimelineRecordAudio(timeline,getRecordAudioList());
    }

    /**
     * Removes any current theme, then applies the model's theme if there is one, with title and
     * trailer text set first; both must be non-null strings. On success theme music plays at full
     * gain and the model's music is cleared. Returns false when no theme id is set or the SDK
     * rejects it.
     */
    private boolean applyTheme(NvsTimeline timeline) {
        if (timeline == null) {
            return false;
        }

        timeline.removeCurrentTheme();

        String themeId = getThemeId();
        if (themeId == null || themeId.isEmpty()) {
            return false;
        }

        String title = getThemeCaptionTitle();
        if (!title.isEmpty()) {
            timeline.setThemeTitleCaptionText(title);
        }

        String trailer = getThemeCaptionTrailer();
        if (!trailer.isEmpty()) {
            timeline.setThemeTrailerCaptionText(trailer);
        }

        boolean ret = timeline.applyTheme(themeId);
        if (!ret) {
            return false;
        }

        timeline.setThemeMusicVolumeGain(1f, 1f);
        setMusicList(null);
        buildTimelineMusic(timeline, null);
        return true;
    }

    /**
     * Replaces all timeline video effects with the template's ending and main filters. A null main
     * filter path returns first, so existing timeline effects stay.
     */
    private void addTimeLineFilter(NvsTimeline timeline) {
        NvsTemplateVO templateVO = getTemplate();
        String normalPath = templateVO.getTimelineFilter();
        if (normalPath == null) {
            return;
        }
        String endPath = templateVO.getEndingFilter();
        // The ending length is multiplied by 1000 into timeline time: 2000 gives 2,000,000.
        long endLen = templateVO.getEndingFilterLen() * 1000L;

        NvsTimelineVideoFx videoFx = timeline.getFirstTimelineVideoFx();
        // removeTimelineVideoFx returns the next effect, so this loop walks and removes the whole
        // list.
        while (videoFx != null) {
            videoFx = timeline.removeTimelineVideoFx(videoFx);
        }

        // Both use the current duration: with duration 10,000,000 and ending length 2,000,000, the
        // ending effect runs from 8,000,000 to the end while the main one covers 0 to 10,000,000,
        // overlapping it.
        timeline.addPackagedTimelineVideoFx(timeline.getDuration() - endLen, endLen, endPath);
        timeline.addPackagedTimelineVideoFx(0, timeline.getDuration(), normalPath);
    }


    private boolean setCompoundCaption(NvsTimeline timeline, List<CompoundCaptionInfo> compoundCaptionInfoList) {
        // Rebuilds compound captions from the model. A null or empty list returns false before
        // removal, so existing compound captions remain; otherwise all are removed first.
        if (timeline == null || compoundCaptionInfoList == null || compoundCaptionInfoList.isEmpty()) {
            return false;
        }

        NvsTimelineCompoundCaption oldCaption = timeline.getFirstCompoundCaption();
        while (oldCaption != null) {
            oldCaption = timeline.removeCompoundCaption(oldCaption);
        }

        List<CompoundCaptionInfo> cloneCaptionInfoList = new ArrayList<>();

        for (int index = 0; index < compoundCaptionInfoList.size(); index++) {
            CompoundCaptionInfo captionInfo = compoundCaptionInfoList.get(index);
            // Entries without a style id are skipped. Each added caption's z value is its list
            // index, so skipped entries leave gaps, and the model's list is replaced by copies
            // made from the new captions.
            long duration = captionInfo.getOutPoint() - captionInfo.getInPoint();
            if (TextUtils.isEmpty(captionInfo.getCaptionStyleUuid())) {
                continue;
            }
            NvsTimelineCompoundCaption newCaption = timeline.addCompoundCaption(captionInfo.getInPoint(), duration, captionInfo.getCaptionStyleUuid());
            CompoundCaptionInfo cloneCaptionInfo = CompoundCaptionUtils.copyCompoundCaptionInfo(newCaption, captionInfo);
            if (null != cloneCaptionInfo) {
                cloneCaptionInfo.setCaptionZVal(index);
                newCaption.setZValue(index);
                cloneCaptionInfoList.add(cloneCaptionInfo);
                updateCompoundCaptionAttribute(newCaption, cloneCaptionInfo);
            }
        }
        setCompoundCaptionList(cloneCaptionInfoList);
        return true;
    }

    private void updateCompoundCaptionAttribute(NvsTimelineCompoundCaption nvsTimelineCompoundCaption, CompoundCaptionInfo compoundCaptionInfo) {
        // Applies color, font and text per sub-caption, pairing sub-caption index with attribute
        // index, so the list needs at least as many entries as the caption has parts. Scale,
        // rotation, z value and translation follow; a null or empty attribute list skips all of
        // it, those included.
        if (nvsTimelineCompoundCaption == null || compoundCaptionInfo == null) {
            return;
        }

        ArrayList<CompoundCaptionInfo.CompoundCaptionAttr> captionAttrs = compoundCaptionInfo.getCaptionAttributeList();
        if (captionAttrs == null || captionAttrs.isEmpty()) {
            return;
        }

        int captionCount = nvsTimelineCompoundCaption.getCaptionCount();
        for (int index = 0; index < captionCount; index++) {
            CompoundCaptionInfo.CompoundCaptionAttr captionAttr = captionAttrs.get(index);
            if (captionAttr == null) {
                continue;
            }

            LogUtil.debug("NVSCOLOR", "hexColor = " + captionAttr.getCaptionColor());
            // A hex color that converts to null leaves the current color; font and text are only
            // set when non-empty.
            NvsColor color = ColorConvertUtil.hexToNvsColor(captionAttr.getCaptionColor());
            if (color != null) {
                LogUtil.debug("NVSCOLOR", " a = " + color.a + "r = " + color.r + " g = " + color.g + " b = " + color.b);
                nvsTimelineCompoundCaption.setTextColor(index, color);
            }

            String fontName = captionAttr.getCaptionFontName();
            if (!TextUtils.isEmpty(fontName)) {
                nvsTimelineCompoundCaption.setFontFamily(index, fontName);
            }

            String captionText = captionAttr.getCaptionText();
            if (!TextUtils.isEmpty(captionText)) {
                nvsTimelineCompoundCaption.setText(index, captionText);
            }
        }

        float scaleX = compoundCaptionInfo.getScaleFactorX();

        float scaleY = compoundCaptionInfo.getScaleFactorY();


        nvsTimelineCompoundCaption.setScaleX(scaleX);
        nvsTimelineCompoundCaption.setScaleY(scaleY);
        nvsTimelineCompoundCaption.setRotationZ(compoundCaptionInfo.getRotation());
        nvsTimelineCompoundCaption.setZValue(compoundCaptionInfo.getCaptionZVal());

        PointF pointF = compoundCaptionInfo.getTranslation();
        if (pointF != null) {
            nvsTimelineCompoundCaption.setCaptionTranslation(pointF);
        }
    }


    private boolean setSticker(NvsTimeline timeline, List<StickerInfo> stickerInfos) {
        // Rebuilds animated stickers from the model; a null or empty list returns false and keeps
        // existing stickers, otherwise all are removed and re-added.
        if (timeline == null || stickerInfos == null || stickerInfos.isEmpty()) {
            return false;
        }


        NvsTimelineAnimatedSticker nvsAnimatedSticker = timeline.getFirstAnimatedSticker();
        while (nvsAnimatedSticker != null) {
            nvsAnimatedSticker = timeline.removeAnimatedSticker(nvsAnimatedSticker);
        }

        for (StickerInfo stickerInfo : stickerInfos) {
            long duration = stickerInfo.getDuration();

            // Non-custom stickers are placed at the end of the timeline: with a 10,000,000
            // timeline and a 3,000,000 sticker, the in point is 7,000,000. Custom stickers use
            // their stored in point instead.
            long inPoint = timeline.getDuration() - duration;

            NvsTimelineAnimatedSticker sticker = null;
            if (stickerInfo.isCustomSticker()) {
                sticker = timeline.addCustomAnimatedSticker(stickerInfo.getInPoint(),
                        stickerInfo.getDuration(), stickerInfo.getId(), stickerInfo.getCustomImagePath());
            } else {
                sticker = timeline.addAnimatedSticker(inPoint, duration, stickerInfo.getId());
            }

            if (sticker == null) {
                continue;
            }

            // Z value, flip, scale, rotation, translation and volume are copied from the model for
            // each added sticker.
            sticker.setZValue(stickerInfo.getAnimateStickerZVal());

            sticker.setHorizontalFlip(stickerInfo.isHorizFlip());

            PointF translationPoint = stickerInfo.getTranslation();

            float scaleFactor = stickerInfo.getScaleFactor();

            float rotation = stickerInfo.getRotation();

            sticker.setScale(scaleFactor);

            sticker.setRotationZ(rotation);

            sticker.setTranslation(translationPoint);

            float stickerVolume = stickerInfo.getVolumeGain();
            sticker.setVolumeGain(stickerVolume, stickerVolume);
        }

        return true;
    }

    private void updateCaptionAttribute(NvsTimelineCaption nvsTimelineCaption, CaptionInfo captionInfo) {
        // Applies the caption style first, so every attribute after it overrides the style. Each
        // optional attribute is gated by its used flag; the z value is always set, and font size
        // only when non-negative.
        if (nvsTimelineCaption == null) {
            return;
        }

        if (captionInfo == null) {
            return;
        }

        nvsTimelineCaption.applyCaptionStyle(captionInfo.getCaptionStyleUuid());

        int alignVal = captionInfo.getAlignVal();
        if (alignVal >= 0) {
            nvsTimelineCaption.setTextAlignment(alignVal);
        }

        if (captionInfo.getUsedColorFlag() == CaptionInfo.ATTRIBUTE_USED_FLAG) {
            NvsColor color = ColorConvertUtil.hexToNvsColor(captionInfo.getCaptionColor());
            if (color != null) {
                // Alpha is stored as a percentage: 80 gives 0.8.
                color.a = captionInfo.getCaptionColorAlpha() / 100.0f;
                nvsTimelineCaption.setTextColor(color);
            }
        }

        if (captionInfo.getUsedScaleRotationFlag() == CaptionInfo.ATTRIBUTE_USED_FLAG) {
            float scaleX = captionInfo.getScaleFactorX();

            float scaleY = captionInfo.getScaleFactorY();

            nvsTimelineCaption.setScaleX(scaleX);
            nvsTimelineCaption.setScaleY(scaleY);
            nvsTimelineCaption.setRotationZ(captionInfo.getRotation());
        }
        nvsTimelineCaption.setZValue(captionInfo.getCaptionZVal());

        if (captionInfo.getUsedOutlineFlag() == CaptionInfo.ATTRIBUTE_USED_FLAG) {
            boolean drawOutline = captionInfo.isHasOutline();
            nvsTimelineCaption.setDrawOutline(drawOutline);
            if (drawOutline) {
                NvsColor outlineColor = ColorConvertUtil.hexToNvsColor(captionInfo.getOutlineColor());
                if (outlineColor != null) {
                    outlineColor.a = captionInfo.getOutlineColorAlpha() / 100f;
                    nvsTimelineCaption.setOutlineColor(outlineColor);
                    nvsTimelineCaption.setOutlineWidth(captionInfo.getOutlineWidth());
                }
            }
        }

        String captionFont = captionInfo.getCaptionFont();
        // The font path must be a non-null string; an empty one keeps the style's font.
        if (!captionFont.isEmpty()) {
            nvsTimelineCaption.setFontByFilePath(captionFont);
        }

        if (captionInfo.getUsedIsBoldFlag() == CaptionInfo.ATTRIBUTE_USED_FLAG) {
            nvsTimelineCaption.setBold(captionInfo.isBold());
        }

        if (captionInfo.getUsedIsItalicFlag() == CaptionInfo.ATTRIBUTE_USED_FLAG) {
            nvsTimelineCaption.setItalic(captionInfo.isItalic());
        }


        if (captionInfo.getUsedShadowFlag() == CaptionInfo.ATTRIBUTE_USED_FLAG) {
            boolean shadow = captionInfo.isShadow();
            nvsTimelineCaption.setDrawShadow(shadow);
            if (shadow) {
                // Shadows always use a fixed offset of 7, -7 and half-transparent black, whatever
                // the model holds.
                PointF shadowOffset = new PointF(7.0f, -7.0f);
                NvsColor shadowColor = new NvsColor(0f, 0f, 0f, 0.5f);
                nvsTimelineCaption.setShadowOffset(shadowOffset);
                nvsTimelineCaption.setShadowColor(shadowColor);
            }
        }

        float captionSize = captionInfo.getCaptionSize();
        if (captionSize >= 0) {
            nvsTimelineCaption.setFontSize(captionSize);
        }

        if (captionInfo.getUsedTranslationFlag() == CaptionInfo.ATTRIBUTE_USED_FLAG) {
            PointF pointF = captionInfo.getTranslation();
            if (pointF != null) {
                nvsTimelineCaption.setCaptionTranslation(pointF);
            }
        }
    }

    private boolean setCaption(NvsTimeline timeline, List<CaptionInfo> captionInfoList) {
        // Removes the timeline's captions and re-adds one per model entry, keeping those of
        // category 2 whose role is not general. Unlike stickers, an empty list still clears the
        // others; the list itself must be non-null.
        if (timeline == null) {
            return false;
        }

        NvsTimelineCaption nvsTimelineCaption = timeline.getFirstCaption();
        while (nvsTimelineCaption != null) {
            int category = nvsTimelineCaption.getCategory();
            int role = nvsTimelineCaption.getRoleInTheme();
            //保留主题中的字幕，其余字幕删除
            if (category != 2 || role == NvsTimelineCaption.ROLE_IN_THEME_GENERAL) {
                // removeCaption returns the next caption and getNextCaption steps past a kept one,
                // so each caption is visited once.
                nvsTimelineCaption = timeline.removeCaption(nvsTimelineCaption);
            } else {
                nvsTimelineCaption = timeline.getNextCaption(nvsTimelineCaption);
            }
        }

        for (CaptionInfo captionInfo : captionInfoList) {
            long duration = captionInfo.getOutPoint() - captionInfo.getInPoint();
            // Captions are added with no style, then updateCaptionAttribute applies the entry's
            // style and attributes; duration is out point minus in point.
            NvsTimelineCaption caption = timeline.addCaption(captionInfo.getText(), captionInfo.getInPoint(), duration, null);
            updateCaptionAttribute(caption, captionInfo);
        }

        return true;
    }

    private boolean buildTimelineMusic(NvsTimeline timeline, List<MusicInfo> musicInfoList) {
        // Rebuilds audio track 0 from the music list, adding each piece and its repeats. Returns
        // false for a null timeline, a missing track, or an empty list; the empty case still
        // clears the track and restores theme music to full gain.
        if (timeline == null) {
            return false;
        }

        NvsAudioTrack nvsAudioTrack = timeline.getAudioTrackByIndex(0);
        if (nvsAudioTrack == null) {
            return false;
        }

        if (musicInfoList == null || musicInfoList.isEmpty()) {
            nvsAudioTrack.removeAllClips();
            String themeId = getThemeId();
            if (themeId != null && !themeId.isEmpty()) {
                timeline.setThemeMusicVolumeGain(1f, 1f);
            }
            return false;
        }

        nvsAudioTrack.removeAllClips();

        for (MusicInfo musicInfo : musicInfoList) {
            if (musicInfo == null) {
                continue;
            }

            // Fade-in is always set; fade-out goes on this clip only when it has no repeats or
            // remainder, otherwise on the last piece.
            NvsAudioClip nvsAudioClip = nvsAudioTrack.addClip(musicInfo.getFilePath(), musicInfo.getInPoint(), musicInfo.getTrimIn(), musicInfo.getTrimOut());
            if (nvsAudioClip != null) {
                nvsAudioClip.setFadeInDuration(musicInfo.getFadeDuration());
                if (musicInfo.getExtraMusic() <= 0 && musicInfo.getExtraMusicLeft() <= 0) {
                    nvsAudioClip.setFadeOutDuration(musicInfo.getFadeDuration());
                }
            }

            if (musicInfo.getExtraMusic() > 0) {
                // Repeats use the original in, out and trims: with original in 0, out 5,000,000
                // and extraMusic 2, copies start at 5,000,000 and 10,000,000. Each records the
                // parent in point under "extra", and the final piece also under "extra_last".
                for (int i = 0; i < musicInfo.getExtraMusic(); i++) {
                    NvsAudioClip repeatClip = nvsAudioTrack.addClip(musicInfo.getFilePath(), musicInfo.getOriginalOutPoint() + (musicInfo.getOriginalOutPoint() - musicInfo.getOriginalInPoint()) * i, musicInfo.getOriginalTrimIn(), musicInfo.getOriginalTrimOut());
                    if (repeatClip != null) {
                        repeatClip.setAttachment("extra", musicInfo.getInPoint());

                        if (i == musicInfo.getExtraMusic() - 1 && musicInfo.getExtraMusicLeft() <= 0) {
                            repeatClip.setAttachment("extra_last", musicInfo.getInPoint());
                            repeatClip.setFadeOutDuration(musicInfo.getFadeDuration());
                        }

                    }
                }
            }

            // The remainder follows the repeats and plays only extraMusicLeft of the source:
            // continuing the example with 1,500,000 left, it starts at 15,000,000 and runs from
            // originalTrimIn to originalTrimIn plus 1,500,000.
            if (musicInfo.getExtraMusicLeft() > 0) {
                nvsAudioClip = nvsAudioTrack.addClip(musicInfo.getFilePath(), musicInfo.getOriginalOutPoint() + musicInfo.getExtraMusic() * (musicInfo.getOriginalOutPoint() - musicInfo.getOriginalInPoint()), musicInfo.getOriginalTrimIn(), musicInfo.getOriginalTrimIn() + musicInfo.getExtraMusicLeft());
                if (nvsAudioClip != null) {
                    nvsAudioClip.setAttachment("extra", musicInfo.getInPoint());
                    nvsAudioClip.setAttachment("extra_last", musicInfo.getInPoint());
                    nvsAudioClip.setFadeOutDuration(musicInfo.getFadeDuration());
                }
            }
        }

        // Track gain comes from the model; with a theme set, the theme's own music is muted.
        float musicVolume = getMusicVolume();
        nvsAudioTrack.setVolumeGain(musicVolume, musicVolume);

        String themeId = getThemeId();
        if (themeId != null && !themeId.isEmpty()) {
            timeline.setThemeMusicVolumeGain(0, 0);
        }
        return true;
    }

    /***
     *生成时间线录音
     */
    private void buildTimelineRecordAudio(NvsTimeline timeline, List<RecordAudioInfo> recordAudioInfoList) {
        // Rebuilds audio track 1 from the recordings. Returns without change when track 1 is
        // missing; otherwise the track is always cleared, even for a null list, and its gain set
        // from the record volume.
        if (timeline == null) {
            return;
        }

        NvsAudioTrack nvsAudioTrack = timeline.getAudioTrackByIndex(1);
        if (nvsAudioTrack == null) {
            return;
        }
        nvsAudioTrack.removeAllClips();

        if (recordAudioInfoList != null) {
            for (int index = 0; index < recordAudioInfoList.size(); index++) {

                RecordAudioInfo audioInfo = recordAudioInfoList.get(index);
                if (audioInfo == null) {
                    continue;
                }

                // The trim out is derived so the recording fills its span: in 2,000,000, out
                // 5,000,000 and trim in 1,000,000 give trim out 4,000,000.
                NvsAudioClip nvsAudioClip = nvsAudioTrack.addClip(audioInfo.getPath(), audioInfo.getInPoint(), audioInfo.getTrimIn(), audioInfo.getOutPoint() - audioInfo.getInPoint() + audioInfo.getTrimIn());
                if (nvsAudioClip != null) {
                    nvsAudioClip.setVolumeGain(audioInfo.getVolume(), audioInfo.getVolume());
                    // An effect id of "None" or null means no audio effect is appended.
                    if ((audioInfo.getFxID() != null) && (!audioInfo.getFxID().equals("None"))) {
                        nvsAudioClip.appendFx(audioInfo.getFxID());
                    }
                }
            }
        }

        float recordVolume = getRecordVolume();
        nvsAudioTrack.setVolumeGain(recordVolume, recordVolume);
    }
}
