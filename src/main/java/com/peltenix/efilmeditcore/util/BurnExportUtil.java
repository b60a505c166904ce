/*
 * Builds timestamped .mp4 paths in a redBurn folder under the public Pictures directory and
 * compiles a timeline to such a path through the streaming context. createOutputPath creates the
 * folder before it returns a path, so that path can be passed straight to compileTimeline.
 */
package com.peltenix.efilmeditcore.util;

import android.os.Environment;

import com.peltenix.eframework.util.DateUtil;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import java.io.File;

public class BurnExportUtil {
    /**
     * Resolved once, when the class loads; every output path is built under this folder.
     */
    private static final String BURN_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/redBurn";

    public static void ensureOutputDir() {
        File outputDir = new File(BURN_DIR);
        if (!outputDir.exists()) {
            try {
                outputDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void compileTimeline(NvsStreamingContext nvsStreamingContext, NvsTimeline timeline, String outputPath, long startTime, long endTime) {
        if (null == nvsStreamingContext) {
            return;
        }

        if (null == timeline) {
            return;
        }

        if (outputPath.isEmpty()) {
            return;
        }
        // Any running playback or compile is stopped first, compile configurations are cleared,
        // and the output height follows the timeline's own video height.
        nvsStreamingContext.stop();
        nvsStreamingContext.setCompileConfigurations(null);
        nvsStreamingContext.setCustomCompileVideoHeight(timeline.getVideoRes().imageHeight);
        nvsStreamingContext.compileTimeline(timeline, startTime, endTime, outputPath, 256, 2, 128);
    }

    public static String createOutputPath() {
        String path = BURN_DIR;
        ensureOutputDir();
        // The name comes from the current time in seconds, so two calls within the same second
        // return the same path.
        path = path + "/burnEdit" + DateUtil.getCurrentTimeSeconds() + ".mp4";
        return path;
    }
}
