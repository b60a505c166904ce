package com.peltenix.ebusinessbase.photopreview;

import android.widget.ImageView;

import com.peltenix.eframework.image.ImageManager;

/**
 * Loads the preview's pictures through the app's image loader.
 */
public class PhotoPreviewCallback {

    /**
     * The activity calls this for every page it builds, with the item's url.
     */
    public void displayImage(ImageView view, String url) {
        ImageManager.getInstance().showUrl(url, view);
    }
}
