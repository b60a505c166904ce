/*
 * Supplies the default view for banner image loading: subclasses implement only displayImage, and
 * each createImageView call returns a new plain ImageView.
 */
package com.peltenix.eframework.ui.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载器，继承该类实现自定义图片加载，{@link #createImageView}默认创建ImageView作为图片容器
 */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {
    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
