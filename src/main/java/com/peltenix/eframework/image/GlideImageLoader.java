/*
 * Implements ImageLoader on Glide, with each load method starting a request tied to the view's
 * lifecycle through Glide.with(view). URL loads share one option set from placeholderOptions: the
 * module's placeholder image, RGB_565 bitmap decoding, full disk caching and no animation. They
 * also request a width of half the screen's long side with the original height. Resource, file and
 * center-crop loads use their own lighter options, and the callback variant hands the drawable to
 * a DrawableCallback instead of the view.
 */
package com.peltenix.eframework.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.peltenix.eframework.R;
import com.peltenix.eframework.util.DisplayUtil;

import java.io.File;

public class GlideImageLoader implements ImageLoader {

    private static int thumbnailSize;

    static {
        // Computed once when the class loads, so a 2400-pixel long side gives 1200, and later
        // display changes do not update it.
        thumbnailSize = DisplayUtil.getScreenLongSide() / 2;
    }

    /**
     * 使用默认占位图创建配置
     */
    public static RequestOptions placeholderOptions() {
        int placeholder = R.drawable.commerce_mall_place_holder;
        return buildOptions(placeholder, placeholder);
    }


    /**
     * Timeout is 30 000 ms. Still images decode as RGB_565 at two bytes per pixel, while GIF
     * frames keep ARGB_8888. Each null placeholder, error or fallback call is followed by the id
     * call, so the given ids are what take effect. Fallback shows the error image when the loaded
     * model is null.
     */
    public static RequestOptions buildOptions(int placeholder, int error) {
        return new RequestOptions()
                .timeout(30 * 1000)
                .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888)
                .placeholder(null)
                .placeholder(placeholder)
                .error((Drawable) null)
                .error(error)
                .fallback((Drawable) null)
                .fallback(error)
                .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate();
    }


    @Override
    public void showResource(int resId, ImageView view) {
        // Options go on this request only: the RequestManager from Glide.with(view) is shared by
        // every load of the same screen.
        Glide.with(view).load(resId).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(view);
    }

    @Override
    public void clearMemoryCache(Context context) {
        // Empties Glide's memory caches only, not the disk cache; Glide requires this call on the
        // main thread.
        Glide.get(context).clearMemory();
    }

    @Override
    public void showFile(File file, ImageView view) {
        // Glide defaults apply here: no placeholder, no error image and no width cap.
        Glide.with(view).load(file).into(view);
    }

    @Override
    public void showUrl(String url, ImageView view) {
        //设置固定Bitmap大小
        Glide.with(view).load(url).apply(placeholderOptions().override(thumbnailSize, Target.SIZE_ORIGINAL)).into(view);
    }

    @Override
    public void showUrlWithCallback(String url, ImageView view, final DrawableCallback callback) {
        // The view only ties the request to its lifecycle; the result goes to the SimpleTarget, so
        // the view itself is not changed, and with a null callback the loaded drawable is dropped.
        Glide.with(view).load(url).apply(placeholderOptions().override(thumbnailSize, Target.SIZE_ORIGINAL)).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (callback != null) {
                    callback.onDrawableReady(resource);
                }
            }
        });
    }

    /**
     * DiskCacheStrategy.RESOURCE keeps only the cropped result on disk, not the source, and no
     * placeholder or error image is set.
     */
    @Override
    public void showCenterCrop(String url, ImageView view) {
        // asDrawable decodes a still image as a bitmap and an animated GIF as a GIF.
        RequestBuilder<Drawable> requestBuilder = Glide.with(view).asDrawable()
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
        requestBuilder.load(url);
        requestBuilder.into(view);
    }

}
