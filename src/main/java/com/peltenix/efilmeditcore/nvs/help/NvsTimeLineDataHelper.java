/*
 * Turns a template's shot, caption, music, watermark and background-video settings into edit-ready
 * clip, caption, music and sticker records, and keeps them in a serializable object along with
 * volumes and caption state. The constructor parses the supported ratio and picks the edit
 * resolution. initDataFromTemplate then builds the clip, compound caption, music and sticker lists
 * and the background video. rebuildDataFromRecord repeats that after recomputing the resolution,
 * and can keep edited clips or captions. Each shot becomes one clip, or one clip per speed
 * segment, carrying its source trim, speeds, filter, storyboard files, scale and translation, with
 * a transition on its last clip.
 */
package com.peltenix.efilmeditcore.nvs.help;

import android.graphics.Point;
import android.text.TextUtils;

import com.peltenix.eframework.util.LogUtil;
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
import com.peltenix.efilmeditcore.util.FitScaleUtil;
import com.peltenix.efilmeditcore.util.MediaSizeUtil;
import com.peltenix.efilmeditcore.util.RatioEnum;
import com.peltenix.efilmeditcore.util.TemplateResourceUtil;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Only non-transient fields are written during serialization, so the template and every generated
 * list must themselves be serializable for a write to succeed.
 */
public class NvsTimeLineDataHelper implements Serializable {
    private static final String TAG = "NvsTimeLineHelper";
    private NvsTemplateVO template;
    private List<ClipInfo> clipList;
    private List<CaptionInfo> captionList;
    private List<CompoundCaptionInfo> compoundCaptionList;
    private List<StickerInfo> stickerList;
    private List<MusicInfo> musicList;
    private List<RecordAudioInfo> recordAudioList;
    private BackgroundVideoInfo backgroundVideoInfo;
    private TransitionInfo transition;
    private VideoClipFxInfo videoClipFx;
    //编辑时分辨率
    private NvsVideoResolution videoResolution;

    /**
     * Volumes start at full level (1); makeRatio starts at 0 and changes only through its setter.
     */
    private float musicVolume = 1;
    private float videoVolume = 1;
    private float recordVolume = 1;
    private float makeRatio = 0;

    private String themeId;
    private String themeCaptionTrailer;
    private String themeCaptionTitle;

    private int captionZVal;
    private long currentTimeLinePosition;

    /**
     * Set these through the setters before rebuildDataFromRecord to keep an edited clip or caption
     * list; that method clears both flags.
     */
    private boolean rebuildForCaption = false;
    private boolean rebuildForClip = false;
    /**
     * Width-to-height ratio parsed from the template's "AvB" string; the default is 9 divided by
     * 16, which a "9v16" template also yields.
     */
    private float templateSupportRatio = 0.5625f;

    /**
     * Transient, so both are null after deserialization; bindTimeLine restores the timeline, and
     * getStreamingContext falls back to the shared SDK instance.
     */
    protected transient NvsTimeline timeline;
    private transient NvsStreamingContext streamingContext;

    /**
     * With a null template only the sticker and caption lists are created; template, context and
     * resolution stay unset, so a template must be set before the init or rebuild methods run.
     */
    NvsTimeLineDataHelper(NvsTemplateVO template, NvsStreamingContext context) {
        this.stickerList = new ArrayList<>();
        this.captionList = new ArrayList<>();
        if (template == null) {
            return;
        }
        this.template = template;
        this.streamingContext = context;
        initTemplateSupportRatio();
        initDefaultVideoAspectRatio();
    }

    /**
     * Cover-style factor: it takes the larger of the two axis ratios so the scaled source fills
     * both target sides. Example: 1000x500 into 1920x1080 gives max(1.92, 2.16) = 2.16.
     */
    private float calScale(int orgWidth, int orgHeight, int destWidth, int destHeight) {
        float widthScale = (float) destWidth / (float) orgWidth;
        float heightScale = (float) destHeight / (float) orgHeight;
        return Math.max(widthScale, heightScale);
    }

    /**
     * Multiplies source-width-to-canvas-width by canvas-height-to-source-height and needs
     * videoResolution set. Example: a 1080x1920 source on a 1920x1080 canvas gives 0.5625 × 0.5625
     * = 0.31640625.
     */
    private float calScaleH(int orgWidth, int orgHeight) {
        float widthScale = (float) orgWidth / (float) videoResolution.imageWidth;
        float heightScale = (float) videoResolution.imageHeight / (float) orgHeight;
        return widthScale * heightScale;
    }

    /**
     * Builds one full-speed clip starting at the shot's trim-in, scaled ×1000 into timeline units.
     * Only a negative ratio, as from a negative file duration, uses the shot's own duration. A
     * ratio in (0,1), at or above 1, or NaN from a zero need uses the needed duration. Example:
     * trim-in 500 and need 3000 give 500000 to 3500000.
     */
    private FxClipInfo getClipInfoForNotSpeed(NvsTemplateVO.ShotInfo shotInfo,
                                              float fileLen2NeedLenRatio, long fileDuration, long needDuration) {
        long inPoint = shotInfo.getTrimIn() * 1000L;
        long outPoint;
        if (fileLen2NeedLenRatio < 1 && fileLen2NeedLenRatio > 0) {
            outPoint = inPoint + needDuration * 1000L;
        } else if (fileLen2NeedLenRatio < 0) {
            outPoint = inPoint + shotInfo.getDuration() * 1000L;
        } else {
            outPoint = inPoint + needDuration * 1000L;
        }
        return buildSpeedClip(template, shotInfo, inPoint, outPoint, 1, 1, true);
    }

    /**
     * Splits a shot into consecutive source ranges, one per speed segment, each starting where the
     * previous one ended. While the file-to-need ratio is in (0,1), a segment takes its
     * proportional share of the file, and both speeds are multiplied by the ratio so it still
     * fills its needed time. Otherwise a segment takes its needed length at the template speeds.
     * Only the last segment carries the shot's transition.
     */
    private List<FxClipInfo> getClipInfoForSpeed(NvsTemplateVO.ShotInfo shotInfo,
                                                 float fileDuration2NeedDurationRatio, long fileDuration, long needDuration) {
        List<FxClipInfo> fxClipInfoList = new ArrayList<>();
        List<NvsTemplateVO.ShotInfo.SpeedInfo> speedInfos = shotInfo.getSpeed();
        long inPoint = shotInfo.getTrimIn() * 1000L;
        long outPoint;
        // the ratio carries over from one speed segment to the next
        float segmentRatio = fileDuration2NeedDurationRatio;
        for (int i = 0; i < speedInfos.size(); i++) {
            NvsTemplateVO.ShotInfo.SpeedInfo speedInfo = speedInfos.get(i);
            // Example: file 2000, need 4000, segment need 1000 gives out − in = 1000/4000 × 2000 ×
            // 1000 = 500000; the ratio recomputes to 0.5 and the speeds are halved. Recomputing
            // from the truncated length keeps speed and source length consistent.
            if (segmentRatio < 1 && segmentRatio > 0) {

                outPoint = (long) (speedInfo.getNeedDuration() * 1.0D / needDuration * fileDuration * 1000.0) + inPoint;
                segmentRatio = (outPoint - inPoint) * 1.0F / speedInfo.getNeedDuration() / 1000;

            } else {
                outPoint = speedInfo.getNeedDuration() * 1000L + inPoint;
                // Resetting to 1 makes every later segment of this shot take this branch too.
                segmentRatio = 1f;
            }
            FxClipInfo clipInfo = buildSpeedClip(template, shotInfo, inPoint, outPoint, segmentRatio * speedInfo.getSpeed0(), segmentRatio * speedInfo.getSpeed1(),
                    i == speedInfos.size() - 1);
            // Once initShotScale has stored a computed scale in the shot, later segments of the
            // same shot copy it instead of measuring the source again.
            initScaleAndTrans(clipInfo, shotInfo);
            fxClipInfoList.add(clipInfo);
            inPoint = outPoint;
        }
        return fxClipInfoList;
    }

    /**
     * 初始编辑时分辨率
     */
    private NvsVideoResolution getVideoEditResolutionEx(int videoAspectRatio) {
        NvsVideoResolution resolution = new NvsVideoResolution();
        Point resolutionPoint = new Point();
        // Keys are values returned by RatioEnum.getIntRatio; any unlisted value falls back to
        // 1920x1080.
        switch (videoAspectRatio) {
            case 1:
                resolutionPoint.set(1920, 1080);
                break;
            case 2:
                resolutionPoint.set(1080, 1080);
                break;
            case 4:
                resolutionPoint.set(607, 1080);
                break;
            case 16:
                resolutionPoint.set(810, 1080);
                break;
            case 8:
                resolutionPoint.set(1440, 1080);
                break;
            default:
                resolutionPoint.set(1920, 1080);
                break;
        }
        // Width is floored to a multiple of 4 and height to a multiple of 2, so 607 becomes 604
        // and 810 becomes 808; 1920, 1440, 1080 and the height 1080 stay unchanged.
        resolution.imageWidth = resolutionPoint.x / 4 * 4;
        resolution.imageHeight = resolutionPoint.y / 2 * 2;
        return resolution;
    }

    /**
     * An empty background path clears the background info. Otherwise a new info object is stored
     * first, then filled with the resolved video and storyboard paths and a length equal to the
     * music duration ×1000.
     */
    private void initBackgroundVideo() {
        String path = template.getBackgroundVideo();
        if (TextUtils.isEmpty(path)) {
            setBackgroundVideoInfo(null);
            return;
        }
        BackgroundVideoInfo bvInfo = new BackgroundVideoInfo();
        backgroundVideoInfo = bvInfo;
        String filePath = TemplateResourceUtil.getFilePath(template.getFolderPath(), path, template.isBuildInTemp());
        bvInfo.setVideoPath(filePath);
        String bgVideoStoryboardPath = TemplateResourceUtil.getFilePath(template.getFolderPath(), template.getBackgroundVideoStoryBoard(), template.isBuildInTemp());
        bvInfo.setBackgroundVideoStoryBoard(bgVideoStoryboardPath);
        bvInfo.setVideoLength(template.getMusicDuration() * 1000L);
    }

    /**
     * Rebuilds clipList from scratch in shot order; an empty or missing shot list leaves it empty.
     * A shot with no speed segments or a negative file duration becomes one clip; any other shot
     * becomes one clip per segment.
     */
    private void initClip() {
        clipList = new ArrayList<>();
        List<NvsTemplateVO.ShotInfo> shotInfos = template.getShotInfos();
        if (shotInfos == null || shotInfos.isEmpty()) {
            return;
        }
        for (NvsTemplateVO.ShotInfo shotInfo : shotInfos) {
            if (null == shotInfo) {
                continue;
            }
            List<NvsTemplateVO.ShotInfo.SpeedInfo> speedInfos = shotInfo.getSpeed();
            long fileDuration = shotInfo.getFileDuration();
            long needDuration = shotInfo.getNeedDuration();
            // With a non-negative file length, a zero need gives Infinity or NaN rather than an
            // exception, and both callees then take their needed-length branch.
            float fileDuration2NeedDurationRatio = fileDuration * 1.0F / needDuration;
            if (speedInfos == null || speedInfos.isEmpty() || fileDuration < 0) {
                FxClipInfo clipInfo = getClipInfoForNotSpeed(shotInfo, fileDuration2NeedDurationRatio, fileDuration, needDuration);
                // Segment clips are scaled inside getClipInfoForSpeed, so only this single clip
                // needs it here.
                initScaleAndTrans(clipInfo, shotInfo);
                clipList.add(clipInfo);
            } else {
                List<FxClipInfo> clipInfos = getClipInfoForSpeed(shotInfo, fileDuration2NeedDurationRatio, fileDuration, needDuration);
                if (!clipInfos.isEmpty()) {
                    clipList.addAll(clipInfos);
                }
            }
        }

    }

    /**
     * Builds compoundCaptionList afresh. Each non-empty title caption spans 0 to the title caption
     * duration ×1000, so they all overlap at the start. Then each shot that names a style gets one
     * caption placed at that shot's slot on the timeline.
     */
    private void initCompoundCaption() {
        compoundCaptionList = new ArrayList<>();
        List<NvsTemplateVO.ShotInfo> shotInfos = template.getShotInfos();
        List<NvsTemplateVO.TitleCaption> captions = template.getTitleCaption();
        long inPoint = 0;
        long outPoint;
        if (captions != null && captions.size() > 0) {
            for (NvsTemplateVO.TitleCaption captionItem : captions) {
                String style = captionItem.getCaption();
                if (TextUtils.isEmpty(style)) {
                    continue;
                }

                CompoundCaptionInfo compoundCaptionInfo = new CompoundCaptionInfo();
                compoundCaptionInfo.setInPoint(0);
                compoundCaptionInfo.setOutPoint(template.getTitleCaptionDuration() * 1000L);
                compoundCaptionInfo.setCaptionStyleUuid(style);
                compoundCaptionList.add(compoundCaptionInfo);
            }
        }
        // As in initClip, a template without shots and null shot entries are skipped.
        for (int i = 0; shotInfos != null && i < shotInfos.size(); i++) {
            NvsTemplateVO.ShotInfo shotInfo = shotInfos.get(i);
            if (shotInfo == null) {
                continue;
            }
            String style = shotInfo.getCompoundCaption();
            if (TextUtils.isEmpty(style)) {
                // Shots without a caption still advance the cursor so later captions stay aligned,
                // while null shots are skipped without advancing. Example: needs 2000 then 3000,
                // with a caption only on the second, give 2000000 to 5000000.
                inPoint += shotInfo.getNeedDuration() * 1000L;
                continue;
            }
            outPoint = inPoint + shotInfo.getNeedDuration() * 1000L;
            CompoundCaptionInfo compoundCaptionInfo = new CompoundCaptionInfo();
            compoundCaptionInfo.setInPoint(inPoint);
            compoundCaptionInfo.setOutPoint(outPoint);
            compoundCaptionInfo.setCaptionStyleUuid(TextUtils.isEmpty(style) ? null : style);
            compoundCaptionList.add(compoundCaptionInfo);
            // The cursor moves by the need, as after a shot without a caption, since the shot's
            // clips take that long on the timeline.
            inPoint += shotInfo.getNeedDuration() * 1000L;
        }
    }

    /**
     * Maps the template's first listed ratio to an edit resolution.
     */
    private void initDefaultVideoAspectRatio() {
        int videoAspectRatio = getRatioEnum();
        videoResolution = getVideoEditResolutionEx(videoAspectRatio);
    }

    /**
     * Always builds a single entry starting at 0 with trim-in 0. Trim-out is set to the template
     * music duration ×1000 only when the SDK returns file info for the resolved path; otherwise it
     * stays at MusicInfo's default. It queries the shared SDK instance, not the stored context.
     */
    private void initMusic() {
        musicList = new ArrayList<>();
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.setFilePath(TemplateResourceUtil.getFilePath(template.getFolderPath(), template.getMusic(), template.isBuildInTemp()));
        musicInfo.setTrimIn(0);
        musicInfo.setInPoint(0);
        NvsAVFileInfo avFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(TemplateResourceUtil.getFilePath(template.getFolderPath(), template.getMusic(), template.isBuildInTemp()));
        if (avFileInfo != null) {
            musicInfo.setTrimOut(template.getMusicDuration() * 1000L);
        }
        musicList.add(musicInfo);
    }

    /**
     * 需要初始化片段的scaleX,scaleY,trans_x,trans_y
     */
    private void initScaleAndTrans(FxClipInfo clipInfo, NvsTemplateVO.ShotInfo shotInfo) {
        if (null == shotInfo || null == clipInfo) {
            return;
        }
        // -1 on both axes means no scale was given; a value on either axis copies both, including
        // a -1 on the other axis.
        if (shotInfo.getScaleX() != -1 || shotInfo.getScaleY() != -1) {
            clipInfo.setScaleY(shotInfo.getScaleY());
            clipInfo.setScaleX(shotInfo.getScaleX());

        } else {
            //含有背景模糊或原图则不需要重新设置
            if (TextUtils.isEmpty(shotInfo.getBlurXmlFile()) && shotInfo.getIsApplyStoryboard() != NvsTemplateVO.ShotInfo.APPLY_STORY_BOARD) {
                initShotScale(shotInfo, clipInfo);
            }
        }
        // Translation is copied whether or not a scale was set.
        clipInfo.setTransformX(shotInfo.getTransX());
        clipInfo.setTransformY(shotInfo.getTransY());
    }

    /**
     * Needs the source dimensions with a non-zero height, otherwise scales are left untouched, and
     * getSourceType must not be null. The fit mode is 0 for source types containing "video" and 2
     * for others, measured against the current edit resolution. The result goes into the clip and
     * into the shot's current and initial scales, so later clips and rebuilds of this shot copy
     * it.
     */
    private void initShotScale(NvsTemplateVO.ShotInfo shotInfo, FxClipInfo clipInfo) {
        float destScale;
        NvsSize nvsSize = MediaSizeUtil.getVideoDimension(shotInfo.getSource());
        if (nvsSize == null || nvsSize.height == 0) {
            return;
        }
        int w = videoResolution.imageWidth;
        int h = videoResolution.imageHeight;
        int newScaleMode = shotInfo.getSourceType().contains("video") ? 0 : 2;
        destScale = (float) FitScaleUtil.calculateScale(nvsSize.width, nvsSize.height, w, h, w, h, newScaleMode, false);
        clipInfo.setScaleX(destScale);
        clipInfo.setScaleY(destScale);
        shotInfo.setScaleX(destScale);
        shotInfo.setScaleY(destScale);
        shotInfo.setInitScaleX(destScale);
        shotInfo.setInitScaleY(destScale);
    }

    /**
     * Replaces the list with one non-custom sticker whose id is the template's ending watermark
     * and whose duration is the ending filter length ×1000.
     */
    private void initSticker() {
        stickerList = new ArrayList<>();
        StickerInfo sticker = new StickerInfo();
        sticker.setId(template.getEndingWatermark());
        sticker.setCustomSticker(false);
        sticker.setDuration(template.getEndingFilterLen() * 1000L);
        stickerList.add(sticker);
    }

    /**
     * Accepts only "AvB" with exactly two parts; for example "4v3" gives 1.333. A missing 'v',
     * extra parts, or "9v", whose empty tail split drops, all keep the default. A number that
     * fails to parse is logged and also keeps it.
     */
    private void initTemplateSupportRatio() {
        try {
            if (template.getSupportedAspectRatio() == null || !template.getSupportedAspectRatio().contains("v")) {
                return;
            }
            String[] vArray = template.getSupportedAspectRatio().split("v");
            if (vArray.length != 2) {
                return;
            }
            templateSupportRatio = Float.parseFloat(vArray[0]) / Float.parseFloat(vArray[1]);
        } catch (Exception e) {
            LogUtil.error("TemplateSupportRatio error");
        }
    }

    /**
     * Restores the transient timeline reference, which is not saved and must be bound again after
     * deserialization.
     */
    void bindTimeLine(NvsTimeline timeline) {
        this.timeline = timeline;
    }

    /**
     * The source path is taken as-is when the shot can be placed; otherwise it is resolved within
     * the template folder. Clip audio is muted at volume 0, the shot filter is attached as a
     * package effect, and the blur and clip storyboard settings come from the shot. Only a last
     * clip gets a transition, and an empty transition name stores a null id.
     */
    FxClipInfo buildSpeedClip(NvsTemplateVO data, NvsTemplateVO.ShotInfo shotInfo, long inPoint, long outPoint,
                              double startSpeed, double endSpeed, boolean isLast) {
        FxClipInfo clipInfo = new FxClipInfo();
        String filePath = shotInfo.canPlaced() ? shotInfo.getSource() : TemplateResourceUtil.getFilePath(data.getFolderPath(),
                shotInfo.getSource(), data.isBuildInTemp());
        clipInfo.setFilePath(filePath);
        clipInfo.changeTrimIn(inPoint);
        clipInfo.setStartSpeed(startSpeed);
        clipInfo.setEndSpeed(endSpeed);
        clipInfo.changeTrimOut(outPoint);
        clipInfo.setVolume(0);
        VideoClipFxInfo videoClipFxInfo = new VideoClipFxInfo();
        videoClipFxInfo.setFxId(shotInfo.getFilter());
        videoClipFxInfo.setFxMode(VideoClipFxInfo.FXMODE_PACKAGE);
        clipInfo.setVideoClipFxInfo(videoClipFxInfo);
        clipInfo.setFxStoryBoardFileName(shotInfo.getBlurXmlFile());
        clipInfo.setClipStoryBoardFileName(shotInfo.getXmlFile());
        clipInfo.setMinBlurRectAspectRatio(shotInfo.getMinBlurRectAspectRatio());
        clipInfo.setMaxBlurRectAspectRatio(shotInfo.getMaxBlurRectAspectRatio());
        clipInfo.setIsBlurInFront(shotInfo.getIsBlurInFront());
        if (isLast) {
            String transValue = shotInfo.getTrans();
            TransitionInfo transitionInfo = new TransitionInfo();
            transitionInfo.setTransitionId(TextUtils.isEmpty(transValue) ? null : transValue);
            transitionInfo.setTransitionMode(TransitionInfo.TRANSITIONMODE_PACKAGE);
            clipInfo.setTransitionInfo(transitionInfo);
        }
        return clipInfo;
    }

    /**
     * Returns a new list holding MusicInfo.clone of each entry, or null when no music list exists.
     */
    List<MusicInfo> cloneMusicData() {
        if (musicList == null) {
            return null;
        }
        List<MusicInfo> ret = new ArrayList<>();
        for (MusicInfo musicInfo : musicList) {
            ret.add(musicInfo.clone());
        }
        return ret;
    }

    public BackgroundVideoInfo getBackgroundVideoInfo() {
        return backgroundVideoInfo;
    }

    public List<CaptionInfo> getCaptionList() {
        return captionList;
    }

    public int getCaptionZVal() {
        return captionZVal;
    }

    public List<ClipInfo> getClipList() {
        return clipList;
    }

    public List<CompoundCaptionInfo> getCompoundCaptionList() {
        return compoundCaptionList;
    }

    public long getCurrentTimeLinePosition() {
        return currentTimeLinePosition;
    }

    /**
     * Empty input gives 1. Every lowercase 'd' becomes '.', before lowercasing, so 'D' is kept.
     * Only the first '|'-separated entry is then mapped by RatioEnum; for example "9v16|16v9"
     * yields the code for "9v16". A string of only separators splits to an empty array and also
     * gives 1.
     */
    public int getDefaultAspectRatio(String supportedAspectRatio) {
        if (TextUtils.isEmpty(supportedAspectRatio)) {
            return 1;
        }
        supportedAspectRatio = supportedAspectRatio.replaceAll("d", ".");
        supportedAspectRatio = supportedAspectRatio.toLowerCase();
        String[] split = supportedAspectRatio.split("\\|");
        if (split.length > 0) {
            return RatioEnum.getIntRatio(split[0]);
        }
        return 1;
    }

    public float getMakeRatio() {
        return makeRatio;
    }

    public List<MusicInfo> getMusicList() {
        return musicList;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public int getRatioEnum() {
        return getDefaultAspectRatio(template.getSupportedAspectRatio());
    }

    public List<RecordAudioInfo> getRecordAudioList() {
        return recordAudioList;
    }

    public float getRecordVolume() {
        return recordVolume;
    }

    /**
     * Expands each compound caption into one clone per attribute. Each clone holds only that
     * attribute, plus its caption's position in compoundCaptionList and the attribute's index.
     * Captions without attributes are added as the same object. Example: captions with 3 and 0
     * attributes give 4 entries. compoundCaptionList must be built or set first.
     */
    public List<CompoundCaptionInfo> getSplitCaptionList() {
        List<CompoundCaptionInfo> splitList = new ArrayList<>();
        for (CompoundCaptionInfo compoundCaptionInfo : compoundCaptionList) {
            if (compoundCaptionInfo.getCaptionAttributeList().size() > 0) {
                for (int i = 0; i < compoundCaptionInfo.getCaptionAttributeList().size(); i++) {
                    CompoundCaptionInfo splitCaption = compoundCaptionInfo.clone();
                    ArrayList splitAttrList = new ArrayList<>();
                    splitAttrList.add(splitCaption.getCaptionAttributeList().get(i));
                    splitCaption.setCaptionAttributeList(splitAttrList);
                    // indexOf returns the first entry equal to this caption, so equal captions
                    // report the same position.
                    splitCaption.setSingleCaptionInCompoundListIndex(compoundCaptionList.indexOf(compoundCaptionInfo));
                    splitCaption.setSingleCaptionAttrListIndex(i);
                    splitList.add(splitCaption);
                }
            } else
                splitList.add(compoundCaptionInfo);
        }
        return splitList;
    }

    public List<StickerInfo> getStickerList() {
        return stickerList;
    }

    /**
     * Falls back to the shared SDK instance when no context was passed, or after deserialization
     * has cleared the transient field.
     */
    NvsStreamingContext getStreamingContext() {
        if (this.streamingContext == null) {
            return NvsStreamingContext.getInstance();
        }
        return this.streamingContext;
    }

    public NvsTemplateVO getTemplate() {
        return template;
    }

    public String getThemeCaptionTitle() {
        return themeCaptionTitle;
    }

    public String getThemeCaptionTrailer() {
        return themeCaptionTrailer;
    }

    public String getThemeId() {
        return themeId;
    }

    public TransitionInfo getTransition() {
        return transition;
    }

    public VideoClipFxInfo getVideoClipFx() {
        return videoClipFx;
    }

    public NvsVideoResolution getVideoResolution() {
        return videoResolution;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    /**
     * Each step replaces its own data; clip scaling reads videoResolution, which the constructor
     * has already set.
     */
    void initDataFromTemplate() {
        initClip();
        initCompoundCaption();
        initMusic();
        initSticker();
        initBackgroundVideo();
    }

    void rebuildDataFromRecord() {
        // A set flag keeps the edited clips or captions; both flags reset after one rebuild.
        // Resolution is recomputed first, so the clips are scaled against the current ratio.
        initDefaultVideoAspectRatio();
        if (!rebuildForClip) {
            initClip();
        }
        if (!rebuildForCaption) {
            initCompoundCaption();
        }
        // Music, sticker and background video are always regenerated, replacing anything set
        // through their setters.
        initMusic();
        initSticker();
        initBackgroundVideo();
        rebuildForCaption = false;
        rebuildForClip = false;
    }

    public void setBackgroundVideoInfo(BackgroundVideoInfo backgroundVideoInfo) {
        this.backgroundVideoInfo = backgroundVideoInfo;
    }

    public void setCaptionList(List<CaptionInfo> captionList) {
        this.captionList = captionList;
    }

    public void setCaptionZVal(int captionZVal) {
        this.captionZVal = captionZVal;
    }

    public void setClipList(List<ClipInfo> clipList) {
        this.clipList = clipList;
    }

    public void setCompoundCaptionList(List<CompoundCaptionInfo> compoundCaptionList) {
        this.compoundCaptionList = compoundCaptionList;
    }

    public void setCurrentTimeLinePosition(long currentTimeLinePosition) {
        this.currentTimeLinePosition = currentTimeLinePosition;
    }

    public void setMakeRatio(float makeRatio) {
        this.makeRatio = makeRatio;
    }

    public void setMusicList(List<MusicInfo> musicList) {
        this.musicList = musicList;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    /**
     * Set to true before rebuildDataFromRecord to keep the current compound captions; the rebuild
     * resets it.
     */
    public void setRebuildForCaption(boolean rebuildForCaption) {
        this.rebuildForCaption = rebuildForCaption;
    }

    /**
     * Set to true before rebuildDataFromRecord to keep the clip list given to setClipList; the
     * rebuild resets it.
     */
    public void setRebuildForClip(boolean rebuildForClip) {
        this.rebuildForClip = rebuildForClip;
    }

    public void setRecordAudioList(List<RecordAudioInfo> recordAudioList) {
        this.recordAudioList = recordAudioList;
    }

    public void setRecordVolume(float recordVolume) {
        this.recordVolume = recordVolume;
    }

    public void setStickerList(List<StickerInfo> stickerList) {
        this.stickerList = stickerList;
    }

    /**
     * Only swaps the template: the supported ratio is not reparsed here, and the resolution
     * changes only at the next rebuildDataFromRecord.
     */
    public void setTemplate(NvsTemplateVO template) {
        this.template = template;
    }

    public void setThemeCaptionTitle(String themeCaptionTitle) {
        this.themeCaptionTitle = themeCaptionTitle;
    }

    public void setThemeCaptionTrailer(String themeCaptionTrailer) {
        this.themeCaptionTrailer = themeCaptionTrailer;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setTransition(TransitionInfo transition) {
        this.transition = transition;
    }

    public void setVideoClipFx(VideoClipFxInfo videoClipFx) {
        this.videoClipFx = videoClipFx;
    }

    /**
     * initShotScale and calScaleH read this value; rebuildDataFromRecord overwrites it from the
     * template ratio.
     */
    public void setVideoResolution(NvsVideoResolution videoResolution) {
        this.videoResolution = videoResolution;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

}
