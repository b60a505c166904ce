/*
 * Reads a media file's display size and builds timelines that hold one clip for the streaming SDK.
 * createTimelineWithClip creates a timeline with square pixels, 25 fps and 44.1 kHz stereo audio,
 * then adds a new video track with one clip. That clip gets optional color, vignette, sharpen and
 * 2D scale effects, trims, image motion settings and a variable speed, all read from a ClipInfo.
 * The public static size fields all default to 720 and are not final, so any code can change them.
 */
package com.peltenix.efilmeditcore.util;

import android.graphics.RectF;
import android.util.Log;

import com.peltenix.efilmeditcore.nvs.data.ClipInfo;
import com.peltenix.eframework.util.LogUtil;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsFx;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

public class MediaSizeUtil {
    private static String TAG = "TimelineUtil";

    public static float defaultHeight = 720;

    /**
     * Width of the scene that storyboards are laid out in; a storyboard's sceneWidth attribute
     * replaces it. The media sizes of storyboard groups and of clip crop rects refer to the same
     * design width.
     */
    public static float sceneWidth = 720;
    public static float dynamicGroupSimpleSize = 720;
    public static float baseWidth = 720;

    /**
     * Reads the first video stream's metadata and returns it in display orientation. For example,
     * a 1920x1080 stream with rotation 1 returns 1080x1920. Any exception is logged and null is
     * returned.
     */
    public static NvsSize getVideoDimension(String filePath) {
        try {
            NvsAVFileInfo fileInfo = NvsStreamingContext.getInstance().getAVFileInfo(filePath);
            int rotation = fileInfo.getVideoStreamRotation(0);
            NvsSize size = fileInfo.getVideoStreamDimension(0);
            // Rotated by 90 or 270 degrees: swap width and height
            if (rotation == 1 || rotation == 3) {
                return new NvsSize(size.height, size.width);
            }
            return size;
        } catch (Exception e) {
            LogUtil.error(e.getMessage());
        }
        return null;
    }

    /**
     * Returns null only when the timeline itself can't be created. The result of
     * appendClipToTimeline is ignored, so a null clipInfo still returns a timeline that has no
     * tracks.
     */
    public static NvsTimeline createTimelineWithClip(ClipInfo clipInfo, boolean addTrim, NvsVideoResolution videoRes) {
        NvsTimeline timeline = createTimeline(videoRes);
        if (timeline == null) {
            Log.e(TAG, "failed to create timeline");
            return null;
        }

        appendClipToTimeline(timeline, clipInfo, addTrim);
        return timeline;
    }

    public static NvsTimeline createTimeline(NvsVideoResolution videoRes) {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null) {
            Log.e(TAG, "failed to get streamingContext");
            return null;
        }

        // Writes imagePAR into the videoRes object the caller passed in, so that object is changed
        // as a side effect.
        videoRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioRes = new NvsAudioResolution();
        audioRes.sampleRate = 44100;
        audioRes.channelCount = 2;
        return streamingContext.createTimeline(videoRes, videoFps, audioRes);
    }

    /**
     * Returns the appended clip, or null when an input is null or the append fails. An effect is
     * added only when its ClipInfo value is zero or above, so a negative value leaves that effect
     * unset.
     */
    private static NvsVideoClip appendVideoClip(NvsVideoTrack videoTrack, ClipInfo clipInfo, boolean addTrim) {
        if (videoTrack == null || clipInfo == null) {
            return null;
        }

        NvsVideoClip clip = videoTrack.appendClip(clipInfo.getFilePath());
        if (clip == null) {
            Log.e(TAG, "failed to append video clip");
            return null;
        }
        float brightnessVal = clipInfo.getBrightnessVal();
        float contrastVal = clipInfo.getContrastVal();
        float saturationVal = clipInfo.getSaturationVal();
        float vignetteVal = clipInfo.getVignetteVal();
        float sharpenVal = clipInfo.getSharpenVal();
        // One shared Color Property effect carries all three values. For example, brightness -1
        // with contrast 1.2 adds the effect but sets only Contrast.
        if ((brightnessVal >= 0) || (contrastVal >= 0) || (saturationVal >= 0)) {
            NvsFx builtinColorPropertyFx = clip.appendBuiltinFx("Color Property");
            if (builtinColorPropertyFx != null) {
                if (brightnessVal >= 0) {
                    builtinColorPropertyFx.setFloatVal("Brightness", brightnessVal);
                }

                if (contrastVal >= 0) {
                    builtinColorPropertyFx.setFloatVal("Contrast", contrastVal);
                }

                if (saturationVal >= 0) {
                    builtinColorPropertyFx.setFloatVal("Saturation", saturationVal);
                }
            }
        }

        if (vignetteVal >= 0) {
            NvsFx fx = clip.appendBuiltinFx("Vignette");
            fx.setFloatVal("Degree", vignetteVal);
        }
        if (sharpenVal >= 0) {
            NvsFx fx = clip.appendBuiltinFx("Sharpen");
            fx.setFloatVal("Amount", sharpenVal);
        }
        // Video type 1: image clip
        if (clip.getVideoType() == NvsVideoClip.VIDEO_CLIP_TYPE_IMAGE) {
            long trimIn = clipInfo.getTrimIn();
            long trimOut = clipInfo.getTrimOut();
            if (trimIn > 0) {
                clip.changeTrimInPoint(trimIn, true);
            }
            if (trimOut > 0) {
                if (trimOut > trimIn) {
                    clip.changeTrimOutPoint(trimOut, true);
                }
            }

            if (clipInfo.getImgDisplayMode() == 2001) {
                clip.setImageMotionMode(2);
                RectF startRectF = clipInfo.getNormalStartROI();
                RectF endRectF = clipInfo.getNormalEndROI();
                // The motion region is set only when both rects exist; with either one null,
                // motion mode 2 stays on without custom regions.
                if (startRectF != null && endRectF != null) {
                    clip.setImageMotionROI(startRectF, endRectF);
                }
            } else {
                clip.setImageMotionMode(0);
            }
            clip.setImageMotionAnimationEnabled(clipInfo.isOpenPhotoMove());
            Log.e(TAG, "addVideoClip -> StartSpeed = " + clipInfo.getStartSpeed() + " , EndSpeed = " + clipInfo.getEndSpeed() + " , trimIn = " + trimIn + " , trimOut = " + trimOut);
            // The logged duration is the trimmed length divided by the mean of the start and end
            // speeds. For example, a length of 4000000 with speeds 1 and 3 logs 2000000.
            Log.e(TAG, "addVideoClip -> duration  = " + ((double) (trimOut - trimIn) / (clipInfo.getStartSpeed() + clipInfo.getEndSpeed()) * 2));
        } else {
            float volume = clipInfo.getVolume();
            clip.setVolumeGain(volume, volume);
            clip.setPanAndScan(0, 0);
            clip.setExtraVideoRotation(clipInfo.getRotateAngle());

            float scaleX = clipInfo.getScaleX();
            float scaleY = clipInfo.getScaleY();
            // Scale uses a threshold of -1 instead of the 0 used for the color effects, so
            // negative scales down to -1 are applied. For example, scaleX -1 with scaleY -2 sets
            // only Scale X.
            if ((scaleX >= -1.0f) || (scaleY >= -1.0f)) {
                NvsFx builtinTransform2DFx = clip.appendBuiltinFx("Transform 2D");
                if (builtinTransform2DFx != null) {
                    if (scaleX >= -1.0f) {
                        builtinTransform2DFx.setFloatVal("Scale X", scaleX);
                    }

                    if (scaleY >= -1.0f) {
                        builtinTransform2DFx.setFloatVal("Scale Y", scaleY);
                    }
                }
            }
            // Without addTrim, video clips return here, so they skip both the trims and the speed
            // change below.
            if (!addTrim) {
                return clip;
            }
            long trimIn = clipInfo.getTrimIn();
            long trimOut = clipInfo.getTrimOut();

            Log.e(TAG, "addVideoClip -> StartSpeed = " + clipInfo.getStartSpeed() + " , EndSpeed = " + clipInfo.getEndSpeed() + " , trimIn = " + trimIn + " , trimOut = " + trimOut);
            Log.e(TAG, "addVideoClip -> duration  = " + ((double) (trimOut - trimIn) / (clipInfo.getStartSpeed() + clipInfo.getEndSpeed()) * 2));
            if (trimIn > 0) {
                clip.changeTrimInPoint(trimIn, true);
            }
            if (trimOut > 0) {
                if (trimOut > trimIn) {
                    clip.changeTrimOutPoint(trimOut, true);
                }
            }
        }
        // Runs after the trims, for image clips and for video clips only when addTrim is true.
        clip.changeVariableSpeed(clipInfo.getStartSpeed(), clipInfo.getEndSpeed(), true);
        return clip;
    }

    /**
     * Every call appends a fresh video track, so repeated calls on one timeline put each clip on
     * its own track instead of in sequence. Returns true even when appending the clip itself
     * fails.
     */
    public static boolean appendClipToTimeline(NvsTimeline timeline, ClipInfo clipInfo, boolean addTrim) {
        if (timeline == null) {
            return false;
        }

        if (clipInfo == null) {
            return false;
        }

        NvsVideoTrack videoTrack = timeline.appendVideoTrack();
        if (videoTrack == null) {
            Log.e(TAG, "failed to append video track");
            return false;
        }

        appendVideoClip(videoTrack, clipInfo, addTrim);
        return true;
    }
}
