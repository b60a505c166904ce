package com.peltenix.eframework.ui.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

/**
 * Extends Serializable, so every implementation and its fields must be serializable too. T is the
 * view type createImageView returns and displayImage receives.
 */
public interface ImageLoaderInterface<T extends View> extends Serializable {
    /**
     * 加载图片的方法
     *
     * @param context   上下文
     * @param path      图片路径
     * @param imageView 图片加载的目标View，该View由下面createImageView方法创建
     */
    public void displayImage(Context context, Object path, T imageView);

    /**
     * 创建自己实现的View
     *
     * @param context 上下文
     * @return 传入displayImage方法的View
     */
    public T createImageView(Context context);
}
