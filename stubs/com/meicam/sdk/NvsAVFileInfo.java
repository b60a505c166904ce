// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. What a media file holds: images by their decoded size, audio and video through
// Android's MediaMetadataRetriever.
package com.meicam.sdk;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class NvsAVFileInfo {
    public static final int AV_FILE_TYPE_AUDIOVIDEO = 0;
    public static final int AV_FILE_TYPE_AUDIO = 1;
    public static final int AV_FILE_TYPE_IMAGE = 2;

    private final int type;
    private final NvsSize size;
    private final int rotation;
    private final long duration;

    private NvsAVFileInfo(int type, NvsSize size, int rotation, long duration) {
        this.type = type;
        this.size = size;
        this.rotation = rotation;
        this.duration = duration;
    }

    /** Null for a missing or unreadable file. */
    static NvsAVFileInfo read(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        if (isImage(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            return options.outWidth > 0 && options.outHeight > 0
                    ? new NvsAVFileInfo(AV_FILE_TYPE_IMAGE, new NvsSize(options.outWidth, options.outHeight), 0, 0) : null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            boolean video = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            NvsSize size = new NvsSize(number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                    number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int quarterTurns = number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) / 90 % 4;
            long duration = number(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION) * 1000L;
            if (!video && duration <= 0) {
                return null;
            }
            return new NvsAVFileInfo(video ? AV_FILE_TYPE_AUDIOVIDEO : AV_FILE_TYPE_AUDIO, size, quarterTurns, duration);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing was opened
            }
        }
    }

    /** By the file's signature: PNG, JPEG, GIF, BMP or WebP. */
    private static boolean isImage(String path) {
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(head) < head.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        String signature = new String(head, StandardCharsets.ISO_8859_1);
        return signature.startsWith("\u0089PNG") || signature.startsWith("\u00FF\u00D8\u00FF") || signature.startsWith("GIF8")
                || signature.startsWith("BM") || (signature.startsWith("RIFF") && signature.startsWith("WEBP", 8));
    }

    private static int number(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getAVFileType() {
        return type;
    }

    /**
     * The streamIndex argument is ignored here and in getVideoStreamRotation, so every index gives
     * the one size and rotation read from the file, unlike the SDK, which answers for the video
     * stream at that index.
     */
    public NvsSize getVideoStreamDimension(int streamIndex) {
        return new NvsSize(size.width, size.height);
    }

    /** Quarter turns: 0 to 3. */
    public int getVideoStreamRotation(int streamIndex) {
        return rotation;
    }

    /** In microseconds; 0 for images. */
    public long getDuration() {
        return duration;
    }
}
