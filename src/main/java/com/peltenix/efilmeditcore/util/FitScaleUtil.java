package com.peltenix.efilmeditcore.util;

import android.net.Uri;

import com.peltenix.efilmeditcore.util.path.StoragePaths;

import java.io.File;

/**
 * Scales for framing media in the timeline. The engine first fits the media into the timeline
 * keeping its aspect ratio; these give the further scale on top of that.
 */
public class FitScaleUtil {
    /** Fill mode that covers the area, cropping the media. */
    private static final int MODE_COVER = 0;
    /** Fill mode that shows the whole media inside the area. */
    private static final int MODE_FIT = 2;

    /**
     * The scale at which the media covers the largest minW:minH rectangle that fits in the
     * timeline; -1 when a size is missing.
     */
    public static double getFitScale(int rawWidth, int rawHeight, int timelineWidth, int timelineHeight, int minWidth, int minHeight, int fileType, boolean blurInFront) {
        if (minWidth <= 0 || minHeight <= 0) {
            return -1;
        }
        // Largest minW:minH rectangle inside the timeline; e.g. a 1080x1920 timeline at 1:1 gives
        // 1080x1080.
        double rectScale = Math.min((double) timelineWidth / minWidth, (double) timelineHeight / minHeight);
        return calculateScale(rawWidth, rawHeight, timelineWidth, timelineHeight, (int) Math.round(minWidth * rectScale), (int) Math.round(minHeight * rectScale), MODE_COVER, blurInFront);
    }

    /**
     * The scale that makes media of srcW x srcH, as fitted into dstW x dstH, cover (mode 0) or fit
     * inside (mode 2) an area of areaW x areaH; -1 when a size is missing.
     */
    public static double calculateScale(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int areaWidth, int areaHeight, int mode, boolean blurInFront) {
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0 || areaWidth <= 0 || areaHeight <= 0) {
            return -1;
        }
        // Repeats the engine's own fit; e.g. 1920x1080 media in 1080x1920 gives 0.5625.
        double fit = Math.min((double) dstWidth / srcWidth, (double) dstHeight / srcHeight);
        // The fitted media is then 1080x607.5; a 1080x1080 area needs 1 across and about 1.78
        // down.
        double scaleX = areaWidth / (srcWidth * fit);
        double scaleY = areaHeight / (srcHeight * fit);
        // Cover takes the larger, 1.78, and fit the smaller, 1. Any mode but 2 covers.
        return mode == MODE_FIT ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
    }

    /** Template packages are unzipped into the template folder, one folder each. */
    public static String getUnzipDir() {
        return StoragePaths.getTemplateDir();
    }

    /** Packages are downloaded beside the unzipped templates, so a template is found by its name. */
    public static String getDownloadDir() {
        File dir = new File(StoragePaths.getTemplateDir());
        // Made before the path is handed out; a folder that already exists is left as it is.
        dir.mkdirs();
        return dir.getPath();
    }

    /** The package's name: the last part of the URL's path without ".zip". */
    public static String getFileNameFromUrl(String url) {
        String path = Uri.parse(url).getPath();
        // No path gives an empty name; e.g. ".../t1.zip?x=1" gives "t1", since the query is not
        // part of the path.
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        return name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
    }
}
