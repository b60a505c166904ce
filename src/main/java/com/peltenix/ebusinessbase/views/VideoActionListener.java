package com.peltenix.ebusinessbase.views;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * VideoActionHandler treats the id argument of share and of delete as a work id.
 */
public interface VideoActionListener {
    /**
     * 拷贝分享链接
     */
    void copyLink(Context context, String url);

    /**
     * 下载视频
     */
    void download(Context context, String url, String filename);

    /**
     * 分享
     */

    void share(Context context, String id, String title, String desc, Bitmap bitmap);

    /**
     * 删除视频
     */
    void delete(String id);
}
