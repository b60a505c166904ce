/*
 * Receives the drawable that GlideImageLoader.showUrlWithCallback loads instead of putting it into
 * a view.
 */
package com.peltenix.eframework.image;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {

    void onDrawableReady(Drawable drawable);
}
