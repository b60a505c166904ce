/*
 * Contract for showing images from a resource id, file or URL in an ImageView, plus clearing the
 * memory cache; ImageManager forwards to one implementation.
 */
package com.peltenix.eframework.image;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public interface ImageLoader {

    void showResource(int resId, ImageView view);

    void clearMemoryCache(Context context);

    void showFile(File file, ImageView view);

    void showUrl(String url, ImageView view);

    void showUrlWithCallback(String url, ImageView view, DrawableCallback callback);

    void showCenterCrop(String url, ImageView view);
}
