/*
 * Process-wide singleton that downloads a URL to a local file. download enqueues a streamed
 * request, DownloadCallback checks the response, and DownloadRunnable calls saveFile, which copies
 * the stream in 4096-byte chunks while reporting percent progress. The result and an optional
 * toast then reach the caller's DownloadListener.
 */
package com.peltenix.ebusinessbase.net;

import com.peltenix.eframework.net.RetrofitManager;
import com.peltenix.eframework.util.LogUtil;
import com.peltenix.eframework.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class FileDownloader {

    /**
     * Used only as the log tag.
     */
    private static final String KEY = "FileDownLoadManager";
    private static final FileDownloader INSTANCE = new FileDownloader();

    private DownloadApi service;

    /**
     * Runs once when the class loads, so RetrofitManager must be ready before this class is first
     * used.
     */
    private FileDownloader() {
        service = RetrofitManager.getRetrofit().create(DownloadApi.class);
    }

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Overwrites any existing file at path. Returns the File after a full copy and flush, or null
     * if opening, reading or writing throws an IOException.
     */
    final File saveFile(ResponseBody body, String path, DownloadListener listener) {
        InputStream is = null;
        byte[] buf = new byte[4096];
        int len = 0;
        FileOutputStream fos = null;
        File file = new File(path);
        try {
            // May be -1 when the length is unknown; it is only used for logging and the percent.
            long total = body.contentLength();
            long current = 0;
            is = body.byteStream();
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                current += len;
                LogUtil.debug(KEY, "file download: " + current + " of " + total);
                // Progress is a whole percent, such as 4096 of 10000 bytes giving 40. With no
                // content length (-1 or 0) there is no percent, and none is reported.
                int progress = (int) (current * 100.0F / total);
                if (listener != null && total > 0) {
                    listener.onProgress(progress);
                }
            }
            fos.flush();
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // a failed close counts as a failed save
                return null;
            }
        }
    }

    /**
     * Lets callers pass the showToast flag straight through instead of checking it at each call
     * site.
     */
    final void showToast(boolean show, String text) {
        if (!show) {
            return;
        }
        ToastUtils.showBottomToast(text);
    }

    /**
     * Returns at once; the outcome arrives later through listener, which may be null for a silent
     * download.
     */
    public void download(String path, String url, DownloadListener listener, boolean
            showToast) {
        Call<ResponseBody> call = service.downloadFile(url);
        call.enqueue(new DownloadCallback(this, path, listener, showToast));
    }

    public interface DownloadListener {

        void onSuccess(File file);

        void onProgress(int progress);

        void onFailure(String errMsg);
    }

}
