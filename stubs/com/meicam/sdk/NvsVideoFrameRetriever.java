// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. Frames of a media file through Android's decoders: the image itself, or a video's
// frame through MediaMetadataRetriever.
package com.meicam.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

public class NvsVideoFrameRetriever {
    private final String path;
    private final NvsAVFileInfo info;
    /** Retrievers made and not yet released; the engine holds a decoder for each. */
    static int openCount;
    private boolean released;

    NvsVideoFrameRetriever(String path, NvsAVFileInfo info) {
        this.path = path;
        this.info = info;
        openCount++;
    }

    public void release() {
        if (!released) {
            released = true;
            openCount--;
        }
    }

    /** Null when there is no picture at that time. */
    public Bitmap getFrameAtTime(long time, int videoFrameHeightGrade) {
        // This stub ignores the height grade, unlike the SDK, which scales the frame to that
        // height.
        if (info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE) {
            return BitmapFactory.decodeFile(path);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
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
}
