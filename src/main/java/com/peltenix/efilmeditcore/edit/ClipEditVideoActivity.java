/*
 * Lets the user pick which stretch of a template shot's source video to use and how it is framed,
 * then returns the choice as an activity result. initData builds a single-clip timeline from the
 * ShotInfo extra, binds it to the MoveZoomPlayView through a TimelineManager and restores the
 * saved trim, zoom and pan; initListeners needs that controller to exist already. Scrolling the
 * thumbnail strip moves trimIn in milliseconds, with trimOut one needed duration later. On finger
 * release, playVideo waits for the scroll to settle and then plays that range, which loops at end
 * of playback. Confirm converts the player's scale and pan into output units.
 */
package com.peltenix.efilmeditcore.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.nvs.data.ClipInfo;
import com.peltenix.efilmeditcore.nvs.data.NvsTemplateVO;
import com.peltenix.efilmeditcore.nvs.help.TimelineManager;
import com.peltenix.efilmeditcore.util.MediaSizeUtil;
import com.peltenix.efilmeditcore.views.MoveZoomPlayView;
import com.peltenix.efilmeditcore.views.NvsPlayBar;
import com.peltenix.efilmeditcore.views.timelineEditor.NvsTimelineEditor;
import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.eframework.util.LogUtil;
import com.peltenix.eframework.util.ThreadUtils;
import com.peltenix.eframework.util.ToastUtils;
import com.peltenix.eframework.util.ClickUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 视频裁剪页
 */
public class ClipEditVideoActivity extends BaseTemplateActivity {

    private NvsTimelineEditor      timelineEditor;
    private View                   timelineMask;
    private MoveZoomPlayView       playerView;
    private View                   cancelView;
    private View                   confirmView;
    private NvsPlayBar             playBar;
    protected NvsTimeline          timeline;
    private NvsTemplateVO.ShotInfo shotInfo;
    private TextView               durationText;
    /**
     * trimIn and trimOut are milliseconds and are multiplied by 1000 wherever the SDK takes
     * microseconds; scrollTime keeps the raw microsecond scroll position.
     */
    private long                   trimIn, trimOut, scrollTime;
    private PlayHandler            handler;
    /**
     * -1 means no scroll position has been sampled, which forces playVideo to take one more 100 ms
     * sample before it plays.
     */
    private float                  lastScrollX = -1;
    /**
     * Width of the time progress bar passed by the caller (604 if absent), used to scale
     * translations for storyboard and blur shots.
     */
    private int                    timeWidth;
    private TimelineManager        playbackController;
    private NvsSize                mediaSize;

    /**
     * Launches only from an Activity, with request code 230; for any other Context nothing
     * happens.
     */
    public static void start(Context context, NvsTemplateVO.ShotInfo shotInfo, int timeWidth) {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, ClipEditVideoActivity.class);
            intent.putExtra("key_shot_info", shotInfo);
            intent.putExtra("time_w", timeWidth);
            ((Activity) context).startActivityForResult(intent, 230);
        }
    }

    /**
     * Height is fixed at 1080 and width follows the ratio, rounded down to a multiple of 4.
     * Example: r = 16/9 gives 1920 x 1080; r = 0.75 gives 810, which becomes 808.
     */
    private NvsVideoResolution buildResolution(float r) {
        NvsVideoResolution videoRes = new NvsVideoResolution();
        videoRes.imageWidth = (int) (1080 * r / 4f) * 4;
        videoRes.imageHeight = 1080;

        return videoRes;
    }

    private void layoutThumbnails() {
        if (timeline == null) return;
        NvsVideoTrack videoTrack = timeline.getVideoTrackByIndex(0);
        if (videoTrack == null) return;

        int count = videoTrack.getClipCount();
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> clipDescArray    = new ArrayList<>();

        // One thumbnail description per clip of the first video track, decoding keyframes only;
        // null clips are skipped.
        for (int i = 0; i < count; i++) {
            NvsClip                                 clip;
            NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc desc;
            clip = videoTrack.getClipByIndex(i);
            if (clip == null) {
                continue;
            }

            desc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();
            desc.mediaFilePath = clip.getFilePath();
            desc.trimIn = clip.getTrimIn();
            desc.trimOut = clip.getTrimOut();
            desc.inPoint = clip.getInPoint();
            desc.outPoint = clip.getOutPoint();
            desc.stillImageHint = false;
            desc.onlyDecodeKeyFrame = true;

            clipDescArray.add(desc);
        }
        // Aligns the start of the thumbnail sequence with the left edge of the centered mask.
        // maskLeft is measured from the center of the screen's long side, then the editor's own
        // margins are subtracted because the padding is relative to the editor. The right padding
        // reuses maskLeft, which fits a mask centered on screen.
        int screenWidthCenter = DisplayUtil.getScreenLongSide(this) / 2;
        ViewGroup.LayoutParams maskParams = timelineMask.getLayoutParams();
        RelativeLayout.LayoutParams editorParams = (RelativeLayout.LayoutParams) timelineEditor.getLayoutParams();
        int maskLeft = screenWidthCenter - maskParams.width / 2;
        int sequenceLeftPadding = maskLeft - editorParams.leftMargin;
        int sequenceRightPadding = maskLeft - editorParams.rightMargin;
        timelineEditor.setSequenceLeftPadding(sequenceLeftPadding);
        timelineEditor.setSequenceRightPadding(sequenceRightPadding);
        timelineEditor.getMultiThumbnailSequenceView().setThumbnailImageFillMode(1);

        // Spreads the source duration over the mask width minus 2 dp, so the whole selectable
        // range spans the mask. Example: a 600 px mask at 3x density leaves 594 px; a 10 s source
        // (10,000,000 us) gives 0.0000594 px per microsecond.
        int maskWidth = maskParams.width - DisplayUtil.dpToPx(this, 2.0F);
        double factPixelPerMicrosecond = (double) maskWidth / getSourceDurationUs();
        timelineEditor.setPixelPerMicrosecond(factPixelPerMicrosecond);

        timelineEditor.initSequence(clipDescArray, timeline.getDuration());
        int thumbnailSequenceLength = timelineEditor.getSequenceWidth();
        // If the laid-out sequence is still narrower than the mask, it is stretched by the width
        // ratio so it fills the mask.
        if (thumbnailSequenceLength < maskWidth) {
            double scaleX = (double) maskWidth / thumbnailSequenceLength;
            timelineEditor.scaleSequence(scaleX);
        }
        // Restores the saved trim start after 500 ms; shotInfo's trimIn is milliseconds and
        // scrollToTime takes microseconds.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                timelineEditor.scrollToTime(shotInfo.getTrimIn() * 1000L);
            }
        }, 500);
    }

    /**
     * Waits for the thumbnail strip to stop moving before playing. Each call cancels pending
     * checks. If scrollX differs from the last sample, it stores the new value and checks again
     * 100 ms later through PlayHandler. Only when two samples match does it play trimIn..trimOut,
     * converted to microseconds.
     */
    private void playVideo() {
        if (handler == null) {
            handler = new PlayHandler(this);
        }
        float scrollX = timelineEditor.getMultiThumbnailSequenceView().getScrollX();
        handler.removeCallbacksAndMessages(null);
        if (lastScrollX != scrollX) {
            lastScrollX = scrollX;
            handler.sendEmptyMessageDelayed(1, 100);
        } else {
            LogUtil.debug("ClipEditVideoActivity", "playVideo + trimIn " + trimIn + "   duration  = " + (trimOut - trimIn));
            playerView.playBetween(trimIn * 1000,trimOut * 1000);

        }
    }

    /**
     * Replays the current trimmed range; called at end of playback so the preview loops. Does
     * nothing while the controller is null.
     */
    private void playTrimmedRange() {
        if (playbackController != null) {
            playbackController.playRange(trimIn * 1000, trimOut * 1000);
        }
    }

    /**
     * Builds a one-clip timeline for the shot's source at speed 1, with the trim starting at 0.
     * Returns null when the shot records a file duration but the SDK returns no file info for the
     * source.
     */
    protected NvsTimeline createTimeline(float ratio) {
        long fileDuration = shotInfo.getFileDuration();//没有就是-1
        long duration = shotInfo.getDuration();

        // Shows the shot duration in seconds with one decimal; 3500 ms shows as 3.5s.
        durationText.setText(String.format(Locale.CHINA, "%.1fs", duration / 1000F));

        ClipInfo clipInfo = new ClipInfo();
        clipInfo.setFilePath(shotInfo.getSource());
        clipInfo.changeTrimIn(0);

        clipInfo.setStartSpeed(1d);
        clipInfo.setEndSpeed(1d);
        double trimOut;
        // With no recorded file duration the clip ends at the shot duration. Otherwise it keeps
        // the larger of the needed duration (converted to microseconds) and the duration the SDK
        // reports for the file, so the strip can cover more than one needed length.
        if (fileDuration < 0) {
            trimOut = duration * 1000;
        } else {
            trimOut = shotInfo.getNeedDuration() * 1000;

            NvsAVFileInfo av = NvsStreamingContext.getInstance().getAVFileInfo(shotInfo.getSource());
            if (av == null) {
                return null;
            }
            double avDuration = av.getDuration();
            if (avDuration > trimOut) {
                trimOut = avDuration;
            }
        }
        clipInfo.changeTrimOut((long) trimOut);
        return MediaSizeUtil.createTimelineWithClip(clipInfo, true, buildResolution(ratio));
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        // Cancel falls through to the finish call below without setting a result.
        if (v == cancelView) {
        } else if (v == confirmView) {
            // Result code 400 returns the shot id, the trim start in milliseconds, the raw
            // live-window scale and pan, and the derived values computed below.
            Intent intent = new Intent();
            int liveWindowWidth = playerView.getLiveWindowWidth();
            int liveWindowHeight = playerView.getLiveWindowHeight();
            intent.putExtra("shot_id", shotInfo.getShot());
            intent.putExtra("trim_in", trimIn);
            intent.putExtra("key_record_scale", playerView.getLiveWindowScaleX());
            intent.putExtra("key_record_trans_x", playerView.getLiveWindowTransX());
            intent.putExtra("key_record_trans_y", playerView.getLiveWindowTransY());
            // Initial scales of zero or less count as 1, so scale_x and scale_y are the user's
            // zoom applied on top of the shot's initial scale.
            float initScaleX = shotInfo.getInitScaleX() <= 0 ? 1 : shotInfo.getInitScaleX();
            float initScaleY = shotInfo.getInitScaleY() <= 0 ? 1 : shotInfo.getInitScaleY();
            float scaleX = playerView.getLiveWindowScaleX() * initScaleX;
            float scaleY = playerView.getLiveWindowScaleY() * initScaleY;

            intent.putExtra("scale_x", scaleX);
            intent.putExtra("scale_y", scaleY);
            // Translation starts in live-window pixels scaled by the initial scale and the live
            // scale, then one of the branches below converts it to output units.
            float translationX = playerView.getLiveWindowTransX() * initScaleX * playerView.getLiveScale();
            float translationY = playerView.getLiveWindowTransY() * initScaleY * playerView.getLiveScale();
            if (liveWindowWidth > 0 && liveWindowHeight > 0) {
                // For storyboard or blur shots, the ratio string should be two integers joined by
                // 'v'. Its first number times timeWidth / baseWidth, divided by the live window
                // width times the live scale, rescales both axes; Y is also divided by the width.
                // If the string does not split into two parts, or either part is not an integer,
                // the translation keeps its value from above.
                if (shotInfo.getIsApplyStoryboard() == NvsTemplateVO.ShotInfo.APPLY_STORY_BOARD || !TextUtils.isEmpty(shotInfo.getBlurXmlFile())) {
                    //对有特效的片段，需要尊重它的最小裁剪比例
                    String[] split = shotInfo.getMinBlurRectAspectRatio().split("v");
                    if (split.length == 2) {
                        try {
                            int width = Integer.parseInt(split[0]);
                            // Parsed only so that a non-numeric second part throws and skips the
                            // conversion.
                            Integer.parseInt(split[1]);
                            float scale = timeWidth / MediaSizeUtil.baseWidth;
                            translationX = width * translationX * scale / (liveWindowWidth * playerView.getLiveScale());
                            translationY = width * translationY * scale / (liveWindowWidth * playerView.getLiveScale());
                        } catch (Exception e) {
                            LogUtil.error(e.getMessage());
                        }
                    }
                } else if (shotInfo.getTemplateRatio() > 1) {
                    translationX = translationX * timeline.getVideoRes().imageWidth / liveWindowWidth;
                    translationY = translationY * timeline.getVideoRes().imageHeight / liveWindowHeight;
                } else {
                    translationX = translationX * timeline.getVideoRes().imageWidth / (liveWindowWidth * playerView.getLiveScale() * initScaleX);
                    translationY = translationY * timeline.getVideoRes().imageHeight / (liveWindowHeight * playerView.getLiveScale() * initScaleY);
                }
            } else {
                //对有特效的片段，需要尊重它的最小裁剪比例
                String[] split = shotInfo.getMinBlurRectAspectRatio().split("v");
                // When the live window has no positive size, the same ratio-string conversion is
                // applied regardless of storyboard or template ratio.
                if (split.length == 2) {
                    try {
                        int width = Integer.parseInt(split[0]);
                        Integer.parseInt(split[1]);
                        float scale = timeWidth / MediaSizeUtil.baseWidth;
                        translationX = width * translationX * scale / (liveWindowWidth * playerView.getLiveScale());
                        translationY = width * translationY * scale / (liveWindowWidth * playerView.getLiveScale());
                    } catch (Exception e) {
                        LogUtil.error(e.getMessage());
                    }
                }
            }
            intent.putExtra("tran_x", translationX);
            intent.putExtra("trans_y", translationY);
            setResult(400, intent);
        }

        // Any click that passes the fast-click check ends the screen; only confirm sets a result.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            shotInfo = (NvsTemplateVO.ShotInfo) intent.getSerializableExtra("key_shot_info");
            timeWidth = intent.getIntExtra("time_w", 604);//时间进度条宽度
        }
        // Unreadable media dimensions abort with a toast before any timeline is built.
        mediaSize = MediaSizeUtil.getVideoDimension(shotInfo.getSource());
        if (mediaSize == null) {
            ToastUtils.showBottomToast("裁剪文件异常");
            finish();
            return;
        }
        // Source width/height ratio. shotRatio replaces it only when it equals -1. tempShotRatio,
        // derived from the template ratio, sizes the crop frame.
        float ratio = mediaSize.width * 1F / mediaSize.height;
        float shotRatio = shotInfo.getShotRatio(ratio);
        float tempShotRatio = shotInfo.getShotRatio(shotInfo.getTemplateRatio());
        boolean hasStoryboard = !TextUtils.isEmpty(shotInfo.getBlurXmlFile()) && shotInfo.getIsApplyStoryboard() == NvsTemplateVO.ShotInfo.APPLY_STORY_BOARD;
        if (ratio == -1) {
            ratio = shotRatio;
        }
        // The timeline must exist before the controller and player view are bound to it.
        // Thumbnails are laid out from this timeline before the trim range is set.
        timeline = createTimeline(ratio);
        playbackController = new TimelineManager();
        playbackController.setTimeline(timeline);
        playerView.setEditController(playbackController);
        playerView.setHasStoryboard(hasStoryboard);
        if (ratio != -1) {
            playerView.setLiveRatio(ratio);
        }
        playerView.setRect(tempShotRatio);//设置裁剪框
        refreshThumbnails();
        trimIn = shotInfo.getTrimIn();
        // The initial range ends one shot duration after trimIn, while later scrolls use the
        // needed duration instead.
        trimOut = trimIn + shotInfo.getDuration();
        //初始化播放范围
        playbackController.playRange(trimIn * 1000, trimOut * 1000);
        // The saved zoom is restored with one value for both axes, followed by the saved pan.
        playerView.setLiveWindowScaleX(shotInfo.getRecordScaleForClip());
        playerView.setLiveWindowScaleY(shotInfo.getRecordScaleForClip());
        playerView.setLiveWindowTransX(shotInfo.getRecordTransX());
        playerView.setLiveWindowTransY(shotInfo.getRecordTransY());
    }

    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        timelineEditor.getMultiThumbnailSequenceView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Playback restarts only on finger release; the reset makes playVideo take a first
                // sample and compare it with the next one 100 ms later.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastScrollX = -1;
                    playerView.pause();
                    playVideo();
                }
                // Returning false leaves the event to the thumbnail view, so it still scrolls.
                return false;
            }
        });

        timelineEditor.setOnScrollListener(new NvsTimelineEditor.ScrollListener() {
            @Override
            public void onScrollChanged(long timeUs) {
                scrollTime = timeUs;
                // Converts the microsecond scroll position into a trim start in milliseconds,
                // keeps the window at needDuration and writes trimIn back into shotInfo. Example:
                // 2,500,000 us gives trimIn 2500, and with needDuration 3000 trimOut becomes 5500.
                trimIn = timeUs / 1000;
                trimOut = trimIn + shotInfo.getNeedDuration();
                shotInfo.setTrimIn(trimIn);
            }
        });

        // Needs playbackController from initData. End of playback restarts the trimmed range, so
        // the preview loops.
        playbackController.setPlaybackCallback(new NvsStreamingContext.PlaybackCallback() {
            @Override
            public void onPlaybackEOF(NvsTimeline nvsTimeline) {
                LogUtil.debug("ClipEditVideoActivity", "onPlaybackEOF");
                playTrimmedRange();
            }

            @Override
            public void onPlaybackStopped(NvsTimeline nvsTimeline) {
            }

            @Override
            public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.efilm_edit_clip_video_activity;
    }

    @Override
    protected void initViews() {
        timelineEditor = findViewById(R.id.timeline_editor);
        timelineMask = findViewById(R.id.timeLine_mask);
        playerView = findViewById(R.id.nvsPlayer);
        cancelView = findViewById(R.id.tvCancel);
        confirmView = findViewById(R.id.iv_confirm);
        playBar = findViewById(R.id.playBar);
        durationText = findViewById(R.id.tvDuration);
        //音频播放隐藏
        playBar.setVisibility(View.GONE);
    }

    /**
     * Makes the same choice as createTimeline, using the shot duration when no file duration is
     * recorded and the needed duration otherwise, and converts milliseconds to microseconds.
     * Example: needDuration 8000 gives 8,000,000.
     */
    protected long getSourceDurationUs() {
        long fileDuration = shotInfo.getFileDuration();
        long sourceDuration = fileDuration < 0 ? shotInfo.getDuration() : shotInfo.getNeedDuration();
        return sourceDuration * 1000;
    }

    protected void refreshThumbnails() {
        layoutThumbnails();
    }

    /**
     * Runs playVideo's delayed re-checks, and any message type triggers it. It holds the activity
     * only weakly, so a queued message does not keep the activity reachable. Once the activity is
     * collected, messages do nothing.
     */
    private static class PlayHandler extends Handler {

        private WeakReference<ClipEditVideoActivity> activityRef;

        private PlayHandler(ClipEditVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ClipEditVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.playVideo();
            }
        }
    }
}
