package com.peltenix.ebusinessbase.photopreview;

import com.peltenix.ebusinessbase.photopreview.listener.PreviewClickListener;

/**
 * Holds the image loader of every preview and the tap listener of the preview on screen, which
 * cannot travel in the Intent.
 */
public class PhotoPreviewManager {

    /**
     * One instance for the process. The fields are neither volatile nor synchronized.
     */
    private static final PhotoPreviewManager INSTANCE = new PhotoPreviewManager();

    private PhotoPreviewCallback callback;
    private PreviewClickListener clickListener;

    public static PhotoPreviewManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null leaves preview pages without images.
     */
    public void setCallback(PhotoPreviewCallback callback) {
        this.callback = callback;
    }

    public PhotoPreviewCallback getCallback() {
        return callback;
    }

    /**
     * Only GPreviewBuilder.start sets this, replacing any earlier listener. The listener stays
     * held until the next preview starts.
     */
    void setClickListener(PreviewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    PreviewClickListener getClickListener() {
        return clickListener;
    }
}
