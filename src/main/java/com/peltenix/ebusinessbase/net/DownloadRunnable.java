/*
 * Writes one response body to disk through FileDownloader.saveFile, then reports success or
 * failure to the listener and posts the matching toast text through ThreadUtils.post.
 */
package com.peltenix.ebusinessbase.net;

import com.peltenix.eframework.util.ThreadUtils;

import java.io.File;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Response;

class DownloadRunnable implements Runnable {

    final DownloadCallback callback;
    final Response<ResponseBody> response;

    DownloadRunnable(DownloadCallback callback, Response<ResponseBody> response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // saveFile returns null on any open, read, write or close error, which is the only failure
        // signal here.
        File file = callback.downloader.saveFile(response.body(), callback.path, callback
                .listener);
        final String tips;
        if (file == null) {
            // The failure text embeds the target path, so a path of /sdcard/a.mp4 appears as is in
            // the message shown and passed to onFailure.
            tips = String.format(Locale.CHINA, "保存至本地%s失败,请查看权限", callback.path);
        } else {
            tips = "下载成功";
        }
        if (callback.listener != null) {
            if (file == null) {
                callback.listener.onFailure(tips);
            } else {
                callback.listener.onSuccess(file);
            }
        }
        // The toast is shown on the main thread, so this worker returns to the pool.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                callback.downloader.showToast(callback.showToast, tips);
            }
        });
    }
}
