package com.peltenix.ebusinessbase.photopreview.listener;

/**
 * Told when a video in the preview is tapped, with the video's path.
 */
public interface PreviewClickListener {
    /**
     * Called from the page's click on the main thread; the preview stays open afterwards.
     */
    void onPreviewClick(String path);
}
