/*
 * Holds one video template as a plain value object implementing the framework's IHttpVO: naming
 * and tag data with translations, media paths, timing values, title captions and a list of
 * ShotInfo records, one per shot. ShotInfo holds each shot's layout and timing. It derives an
 * aspect ratio, a pixel size and a speed-adjusted duration on first request, caches them in its
 * own fields and reuses them afterwards. Ratio and size strings are parsed as two numbers joined
 * by the letter v, for example "16v9". SpeedInfo segments feed the duration calculation, which
 * writes each segment's own result back into that segment.
 */
package com.peltenix.efilmeditcore.nvs.data;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.peltenix.efilmeditcore.util.MediaSizeUtil;
import com.peltenix.eframework.net.IHttpVO;
import com.peltenix.eframework.util.LogUtil;

import java.util.List;

/**
 * 模板信息
 */
public class NvsTemplateVO implements IHttpVO {

    /**
     * 模板名称
     */
    private String name;

    /**
     * 模板分类的枚举常量
     */
    private String tag;

    /**
     * 模板分类的名称翻译存储
     */
    private List<Translation> tagTranslation;

    /**
     * 模板的背景视频
     */
    private String backgroundVideo;

    /**
     * 模板的预览
     */
    private String preview;

    /**
     * 模板的封面图
     */
    private String cover;

    /**
     * 模板的标题的结构体，并且每一个元素都可以存储该字段的翻译
     */
    private List<Translation> translation;

    /**
     * 模板的分镜的个数
     */
    private int shotsNumber;

    /**
     * 模板的音乐
     */
    private String music;

    /**
     * 片尾的视频资源
     */
    private String endingFilter;

    /**
     * 片尾水印地址
     */
    private String endingWatermark;

    /**
     * 片尾的视频长度
     */
    private long endingFilterLen;

    /**
     * 是否禁止编辑字幕样式，为空时视为false
     */
    private Boolean disableEditCaptionStyle;

    /**
     * 分镜信息列表
     */
    private List<ShotInfo> shotInfos;

    /**
     * 支持的比例
     */
    private String supportedAspectRatio;

    /**
     * 片头复合字幕列表
     */
    private List<TitleCaption> titleCaption;

    /**
     * 片头的长度
     */
    private long titleCaptionDuration;

    /**
     * 音乐时长
     */
    private long musicDuration;

    private List<String> assertFontName;

    /**
     * 模板文件夹路径
     */
    private String mFolderPath;

    /**
     * 时间线滤镜
     */
    private String timelineFilter;

    /**
     * 背景视频的故事版文件
     */
    private String backgroundVideoStoryBoard;

    private boolean mIsBuildInTemp;

    public List<String> getAssertFontName() {
        return assertFontName;
    }

    public String getBackgroundVideo() {
        return backgroundVideo;
    }

    public String getBackgroundVideoStoryBoard() {
        return backgroundVideoStoryBoard;
    }

    public String getCover() {
        return cover;
    }

    /**
     * The field is a boxed Boolean so an absent value can stay null; null is mapped to false here,
     * so callers get a primitive without an unboxing NullPointerException.
     */
    public boolean getDisableEditCaptionStyle() {
        if (disableEditCaptionStyle == null) {
            return false;
        }
        return disableEditCaptionStyle;
    }

    public String getEndingFilter() {
        return endingFilter;
    }

    public long getEndingFilterLen() {
        return endingFilterLen;
    }

    public String getEndingWatermark() {
        return endingWatermark;
    }

    public String getFolderPath() {
        return mFolderPath;
    }

    public String getMusic() {
        return music;
    }

    public long getMusicDuration() {
        return musicDuration;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public List<ShotInfo> getShotInfos() {
        return shotInfos;
    }

    public int getShotsNumber() {
        return shotsNumber;
    }

    public String getSupportedAspectRatio() {
        return supportedAspectRatio;
    }

    public String getTag() {
        return tag;
    }

    public List<Translation> getTagTranslation() {
        return tagTranslation;
    }

    public String getTimelineFilter() {
        return timelineFilter;
    }

    public List<TitleCaption> getTitleCaption() {
        return titleCaption;
    }

    public long getTitleCaptionDuration() {
        return titleCaptionDuration;
    }

    public List<Translation> getTranslation() {
        return translation;
    }

    public boolean isBuildInTemp() {
        return mIsBuildInTemp;
    }

    public void setAssertFontName(List<String> assertFontName) {
        this.assertFontName = assertFontName;
    }

    public void setBackgroundVideo(String backgroundVideo) {
        this.backgroundVideo = backgroundVideo;
    }

    public void setBackgroundVideoStoryBoard(String backgroundVideoStoryBoard) {
        this.backgroundVideoStoryBoard = backgroundVideoStoryBoard;
    }

    public void setDisableEditCaptionStyle(Boolean disableEditCaptionStyle) {
        this.disableEditCaptionStyle = disableEditCaptionStyle;
    }

    public void setEndingWatermark(String endingWatermark) {
        this.endingWatermark = endingWatermark;
    }

    public void setFolderPath(String folderPath) {
        mFolderPath = folderPath;
    }

    public void setIsBuildInTemp(boolean buildIn) {
        mIsBuildInTemp = buildIn;
    }

    public void setShotInfos(List<ShotInfo> shotInfos) {
        this.shotInfos = shotInfos;
    }

    public void setSupportedAspectRatio(String supportedAspectRatio) {
        this.supportedAspectRatio = supportedAspectRatio;
    }

    public void setTitleCaption(List<TitleCaption> titleCaption) {
        this.titleCaption = titleCaption;
    }

    public void setTitleCaptionDuration(long titleCaptionDuration) {
        this.titleCaptionDuration = titleCaptionDuration;
    }

    /**
     * Only targetText is public; the other two fields are private and this class gives them no
     * getters or setters.
     */
    public static class Translation implements IHttpVO {

        private String originalTextg;

        private String targetLanguage;

        public String targetText;
    }

    /**
     * Per-shot record. Derived values are cached: shotRatio uses -1 as its not-yet-computed mark,
     * shotSize uses null, and needDuration is guarded by initNeedDurationBySpeed. Setters for the
     * source fields do not clear these caches, except setSpeed, which clears the duration flag.
     */
    public static class ShotInfo implements IHttpVO {
        public static final String TYPE_VIDEO = "video";
        public static final String TYPE_IMG = "img";
        public static final int APPLY_STORY_BOARD = 1;
        //复合字幕的名称
        private String compoundCaption;
        //机位中转场名称
        private String trans;
        //机位的源地址
        private String source;
        //缩放信息
        private float scaleX = -1f;
        private float scaleY = -1f;
        //初始缩放值
        private float initScaleX = -1f;
        private float initScaleY = -1f;
        //位置信息
        private float transX;
        private float transY;
        //记录的位置值
        private Float recordTransX = null;
        private Float recordTransY = null;
        //裁剪时记录的缩放值
        private Float recordScaleForClip = null;
        //该分镜对应的滤镜名称
        private String filter;
        //xml工程文件的名称
        private String xmlFile;
        //机位的时长
        private long duration;
        //原文件的时长。
        private long fileDuration;
        //是否应用故事版，等于APPLY_STORY_BOARD时应用
        private int isApplyStoryboard;
        //类型，有video和img类型。
        private String sourceType;
        //trimIn属性
        private long trimIn;
        private long shot;
        //模糊背景的xml文件
        private String blurXmlFile;
        //模糊背景是否在前景
        private int isBlurInFront;
        //分镜的横竖屏信息，对应横竖屏的裁剪比例。
        private String minBlurRectAspectRatio;
        private String maxBlurRectAspectRatio;
        //机位自己的裁剪区域宽高比例。
        private String clipRectAspectRatio;
        //转场时长
        private int transLen;
        //速度信息
        private List<SpeedInfo> speed;

        //标识该机位是被选中还是未选中
        public boolean selected;

        //模板的宽高比，默认16:9
        private float templateRatio = 1.7777778f;

        //缓存的比例，-1表示未计算
        private float resRatio = -1f;
        /**
         * Cache for getShotRatio; -1 means not computed. A ratio string that fails to parse also
         * leaves -1 here, so the next call parses it again.
         */
        private float shotRatio = -1f;

        //按速度计算后需要的时长
        private long needDuration;
        //是否可放置
        private boolean mCanPlaced;
        //列表中的索引
        private int listIndex;
        /**
         * Cache for getShotSize; null means not computed. getSizeFromString can itself return
         * null, and then every call repeats the parse.
         */
        private int[] shotSize;
        /**
         * Marks needDuration as already derived from speed; transient, so Java serialization
         * leaves it out and a deserialized copy starts unset and recomputes. setSpeed resets it to
         * false.
         */
        private transient boolean initNeedDurationBySpeed;


        public boolean canPlaced() {
            return mCanPlaced;
        }

        public String getBlurXmlFile() {
            return blurXmlFile;
        }

        public String getCompoundCaption() {
            return compoundCaption;
        }

        public long getDuration() {
            return duration;
        }

        public long getFileDuration() {
            return fileDuration;
        }

        public String getFilter() {
            return filter;
        }

        public float getInitScaleX() {
            return initScaleX;
        }

        public float getInitScaleY() {
            return initScaleY;
        }

        public int getIsApplyStoryboard() {
            return isApplyStoryboard;
        }

        public int getIsBlurInFront() {
            return isBlurInFront;
        }

        public int getListIndex() {
            return listIndex;
        }

        public String getMaxBlurRectAspectRatio() {
            return maxBlurRectAspectRatio;
        }

        public String getMinBlurRectAspectRatio() {
            return minBlurRectAspectRatio;
        }

        /**
         * Lazily fills needDuration on the first call: it equals duration when there are no speed
         * segments, otherwise it is the sum from computeNeedDuration. For example, with duration
         * 3000 and no speed list it returns 3000. A value passed to setNeedDuration before the
         * first call is overwritten here; one set afterwards is kept until setSpeed clears the
         * flag.
         */
        public long getNeedDuration() {
            if (!initNeedDurationBySpeed) {
                initNeedDurationBySpeed = true;
                if (speed == null || speed.isEmpty()) {
                    needDuration = duration;
                } else {
                    needDuration = computeNeedDuration();
                }
            }
            return needDuration;
        }

        /**
         * Returns the same templateRatio as getTemplateRatio; getShotRatio uses it as its last
         * fallback.
         */
        public float getRatio() {
            return templateRatio;
        }

        public Float getRecordScaleForClip() {
            return recordScaleForClip;
        }

        public Float getRecordTransX() {
            return recordTransX;
        }

        public Float getRecordTransY() {
            return recordTransY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public long getShot() {
            return shot;
        }

        /**
         * 获取分镜的宽高比，计算结果会被缓存
         *
         * @param bigScale 没有可用的裁剪比例时使用的比例
         * @return 分镜的宽高比
         */
        public float getShotRatio(float bigScale) {
            // Comparing a float to -1 exactly works here because -1 is only ever assigned as a
            // literal, never computed.
            if (shotRatio != -1) {
                //记录值存在，直接返回。
                return shotRatio;
            }
            //有裁剪比例，直接获取。
            if (!TextUtils.isEmpty(clipRectAspectRatio)) {
                // The clip ratio takes priority over both blur ratios. For example, "16v9" gives
                // about 1.778. A malformed value caches -1, so the next call tries again. A
                // non-numeric part makes Float.parseFloat throw NumberFormatException, which is
                // not caught.
                shotRatio = getRatioFromString(clipRectAspectRatio);
                return shotRatio;
            }
            // This fallback is not cached in shotRatio, so a later setTemplateRatio is still
            // reflected on the next call.
            if (TextUtils.isEmpty(minBlurRectAspectRatio) && TextUtils.isEmpty(maxBlurRectAspectRatio)) {
                //没有裁剪比例，直接获取默认的比例。
                return getRatio();
            }
            // A bigScale above 1 picks the min blur ratio, otherwise the max one, as in getShotSize.
            String name = bigScale > 1 ? minBlurRectAspectRatio : maxBlurRectAspectRatio;
            // Trace: bigScale 1.5 with minBlurRectAspectRatio "9v16" gives 0.5625. If that string
            // is empty or has no v, parsing returns -1, and bigScale itself, 1.5, is cached
            // instead.
            shotRatio = getRatioFromString(name);
            if (shotRatio == -1) {
                shotRatio = bigScale;
            }
            return shotRatio;
        }

        /**
         * Returns {width, height} parsed from the min blur string when bigScale is above 1,
         * otherwise from the max one. For example, "1080v1920" gives {1080, 1920}. The result is
         * null when the chosen string is empty or not in the two-part form. The cached array is
         * returned directly, so changes a caller makes to it persist in this shot.
         */
        public int[] getShotSize(float bigScale) {
            if (shotSize != null) {
                return shotSize;
            }
            shotSize = new int[2];
            if (bigScale > 1) {
                shotSize = getSizeFromString(minBlurRectAspectRatio);
            } else {
                shotSize = getSizeFromString(maxBlurRectAspectRatio);
            }
            return shotSize;
        }

        public String getSource() {
            return source;
        }

        public String getSourceType() {
            return sourceType;
        }

        public List<SpeedInfo> getSpeed() {
            return speed;
        }

        /**
         * 获取故事版的缩放比例，没有模糊背景文件时为1
         *
         * @param screenSmallSize 视频最小边
         * @return 返回缩放比例。
         */
        public float getStoryboardScale(int screenSmallSize) {
            // A shot without a blur background file does not scale its storyboard.
            if (TextUtils.isEmpty(blurXmlFile)) {
                return 1.0f;
            }
            // The shot's smaller screen edge divided by MediaSizeUtil.dynamicGroupSimpleSize gives
            // the storyboard scale.
            return screenSmallSize / MediaSizeUtil.dynamicGroupSimpleSize;
        }

        public float getTemplateRatio() {
            return templateRatio;
        }

        public String getTrans() {
            return trans;
        }

        public long getTransLen() {
            return transLen;
        }

        public float getTransX() {
            return transX;
        }

        public float getTransY() {
            return transY;
        }

        public long getTrimIn() {
            return trimIn;
        }

        public String getXmlFile() {
            return xmlFile;
        }

        public void setBlurXmlFile(String blurXmlFile) {
            this.blurXmlFile = blurXmlFile;
        }

        public void setCanPlaced(boolean canPlaced) {
            mCanPlaced = canPlaced;
        }

        public void setCompoundCaption(String compoundCaption) {
            this.compoundCaption = compoundCaption;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setFileDuration(long fileDuration) {
            this.fileDuration = fileDuration;
        }

        public void setFilter(String filter) {
            this.filter = filter;
        }

        public void setInitScaleX(float initScaleX) {
            this.initScaleX = initScaleX;
        }

        public void setInitScaleY(float initScaleY) {
            this.initScaleY = initScaleY;
        }

        public void setIsApplyStoryboard(int isApplyStoryboard) {
            this.isApplyStoryboard = isApplyStoryboard;
        }

        public void setIsBlurInFront(int isBlurInFront) {
            this.isBlurInFront = isBlurInFront;
        }

        public void setListIndex(int listIndex) {
            this.listIndex = listIndex;
        }

        public void setMaxBlurRectAspectRatio(String maxBlurRectAspectRatio) {
            this.maxBlurRectAspectRatio = maxBlurRectAspectRatio;
        }

        public void setMinBlurRectAspectRatio(String minBlurRectAspectRatio) {
            this.minBlurRectAspectRatio = minBlurRectAspectRatio;
        }

        public void setNeedDuration(long needDuration) {
            this.needDuration = needDuration;
        }

        public void setRecordScaleForClip(Float recordScaleForClip) {
            this.recordScaleForClip = recordScaleForClip;
        }

        public void setRecordTransX(Float recordTransX) {
            this.recordTransX = recordTransX;
        }

        public void setRecordTransY(Float recordTransY) {
            this.recordTransY = recordTransY;
        }

        public void setScaleX(float scaleX) {
            this.scaleX = scaleX;
        }

        public void setScaleY(float scaleY) {
            this.scaleY = scaleY;
        }

        public void setShot(long shot) {
            this.shot = shot;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        public void setSpeed(List<SpeedInfo> speed) {
            this.speed = speed;
            //速度信息改变后需设为未初始化的状态，下次重新计算时长。
            this.initNeedDurationBySpeed = false;
        }

        public void setTemplateRatio(float templateRatio) {
            this.templateRatio = templateRatio;
        }

        public void setTrans(String trans) {
            this.trans = trans;
        }

        public void setTransLen(int transLen) {
            this.transLen = transLen;
        }

        public void setTransX(float transX) {
            this.transX = transX;
        }

        public void setTransY(float transY) {
            this.transY = transY;
        }

        public void setTrimIn(long trimIn) {
            this.trimIn = trimIn;
        }

        public void setXmlFile(String xmlFile) {
            this.xmlFile = xmlFile;
        }

        /**
         * Only called from getNeedDuration after it has checked that speed is non-null and
         * non-empty. Segments are summed in list order. For example, segments worth 1500 and 500
         * give 2000. Each SpeedInfo's own needDuration is overwritten as a side effect.
         */
        private long computeNeedDuration() {
            long sum = 0;
            for (SpeedInfo speedInfo : speed) {
                // Each segment adds (end - start) * (speed0 + speed1) / 2, truncated to long. For
                // start 0, end 1000, speed0 1 and speed1 2 this gives 1000 * 1.5 = 1500. Each
                // segment's value is also written back into that SpeedInfo.
                long needTime = (long) ((speedInfo.getEnd() - speedInfo.getStart()) * (speedInfo.getSpeed0() + speedInfo.getSpeed1()) / 2);
                // Segments with missing fields contribute 0, because the SpeedInfo getters map
                // null to 0.
                sum += needTime;
                speedInfo.setNeedDuration(needTime);
            }
            return sum;
        }

        /**
         * Parses "WvH" into W/H. For example, "4v3" gives about 1.333. Returns -1 when the string
         * is empty, lacks a v, does not split into exactly two parts (so "1v2v3" gives -1), or has
         * height 0. Non-numeric parts throw NumberFormatException to the caller.
         */
        private float getRatioFromString(String ratioStr) {
            if (!TextUtils.isEmpty(ratioStr) && ratioStr.contains("v")) {
                String[] split = ratioStr.split("v");
                if (split.length == 2) {
                    float width = Float.parseFloat(split[0]);
                    float height = Float.parseFloat(split[1]);
                    // Guards against dividing by zero, which for floats would give Infinity or NaN
                    // rather than an exception.
                    if (height != 0) {
                        return width / height;
                    }
                }
            }
            return -1f;
        }

        /**
         * Integer counterpart of getRatioFromString. There is no zero check, and a decimal part
         * such as "16.5v9" makes Integer.parseInt throw NumberFormatException.
         */
        private int[] getSizeFromString(String ratioStr) {
            if (!TextUtils.isEmpty(ratioStr) && ratioStr.contains("v")) {
                String[] split = ratioStr.split("v");
                if (split.length == 2) {
                    int width = Integer.parseInt(split[0]);
                    int height = Integer.parseInt(split[1]);
                    return new int[]{width, height};
                }
            }
            return null;
        }

        /**
         * Derives a width/height ratio from a frame that MediaMetadataRetriever extracts from the
         * file at filePath. Returns -1 when no frame is returned, when its height is 0, or when
         * any exception is raised; exceptions are only logged.
         */
        private float initFrameInfo(String filePath) {
            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(filePath);
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
                if (bitmap == null || bitmap.getHeight() == 0) {
                    return -1f;
                }
                return (bitmap.getWidth() * 1.0f) / bitmap.getHeight();
            } catch (Exception e) {
                LogUtil.error("initFrameInfo error");
            }
            return -1f;
        }


        /**
         * One speed segment of a shot. Its fields are boxed so they can be absent, and the getters
         * turn any missing value into 0. With both speeds 0, the segment's computed duration is 0
         * whatever its length.
         */
        public static class SpeedInfo implements IHttpVO {
            //开始时间
            private Long start;

            //结束时间
            private Long end;

            //需要的时长
            private Long needDuration;

            //起始速度
            private Double speed0;

            //结束速度
            private Double speed1;

            public long getEnd() {
                return end == null ? 0 : end;
            }

            public long getNeedDuration() {
                return needDuration == null ? 0 : needDuration;
            }

            public double getSpeed0() {
                return speed0 == null ? 0 : speed0;
            }

            public double getSpeed1() {
                return speed1 == null ? 0 : speed1;
            }

            public long getStart() {
                return start == null ? 0 : start;
            }

            public void setEnd(long end) {
                this.end = end;
            }

            /**
             * Written by computeNeedDuration with that segment's share of the shot's
             * speed-adjusted duration.
             */
            public void setNeedDuration(long needDuration) {
                this.needDuration = needDuration;
            }

            public void setSpeed0(double speed0) {
                this.speed0 = speed0;
            }

            public void setSpeed1(double speed1) {
                this.speed1 = speed1;
            }

            public void setStart(long start) {
                this.start = start;
            }

        }
    }

    /**
     * One title caption entry holding a single caption string; the template keeps a list of these
     * in titleCaption, alongside titleCaptionDuration.
     */
    public static class TitleCaption implements IHttpVO {

        private String caption;

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }
    }

}
