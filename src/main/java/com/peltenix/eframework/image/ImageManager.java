/*
 * Process-wide facade over ImageLoader: a lazily created singleton that forwards the ImageLoader
 * calls to the loader chosen by setLoaderType, which the constructor sets to the Glide
 * implementation. Only showUrl adds logic of its own, routing empty, remote and local values.
 */
package com.peltenix.eframework.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

public class ImageManager implements ImageLoader {

    /**
     * Volatile, so the double-checked getInstance never sees a half-built instance; lock guards
     * the single creation.
     */
    private static volatile ImageManager instance;
    private static final Object lock = new Object();
    private ImageLoader loader;

    private ImageManager() {
        setLoaderType(1);
    }

    public static ImageManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ImageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only type 1 is recognised; any other value leaves the current loader unchanged.
     */
    public void setLoaderType(int imageLoaderType) {
        if (imageLoaderType == 1) {
            loader = new GlideImageLoader();
        }
    }

    @Override
    public void showResource(int resId, ImageView view) {
        loader.showResource(resId, view);
    }

    @Override
    public void clearMemoryCache(Context context) {
        loader.clearMemoryCache(context);
    }

    @Override
    public void showFile(File file, ImageView view) {
        loader.showFile(file, view);
    }

    @Override
    public void showUrl(String url, ImageView view) {
        // A null or empty URL returns without touching the view, so it keeps whatever it showed
        // before.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Anything not starting with "http" is taken as a local path, e.g. "/sdcard/a.jpg" goes to
        // showFile, without the placeholder or width cap of URL loads.
        if (url.startsWith("http") || url.startsWith("https")) {
            loader.showUrl(url, view);
        } else {
            showFile(new File(url), view);
        }
    }

    @Override
    public void showUrlWithCallback(String url, ImageView view, DrawableCallback callback) {
        // No empty check here; the URL goes straight to the loader.
        loader.showUrlWithCallback(url, view, callback);
    }

    public void clearContext(Context context) {
    }

    @Override
    public void showCenterCrop(String url, ImageView view) {
        loader.showCenterCrop(url, view);
    }

}
