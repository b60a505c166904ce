/*
 * Takes the Retrofit result of one download and routes it: failures go to the listener and an
 * optional toast, while a usable body goes to a DownloadRunnable that writes it to path.
 */
package com.peltenix.ebusinessbase.net;

import com.peltenix.eframework.util.ThreadUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DownloadCallback implements Callback<ResponseBody> {

    final FileDownloader downloader;
    final FileDownloader.DownloadListener listener;
    final String path;
    final boolean showToast;

    DownloadCallback(FileDownloader downloader, String path, FileDownloader.DownloadListener
            listener, boolean showToast) {
        this.downloader = downloader;
        this.path = path;
        this.listener = listener;
        this.showToast = showToast;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        downloader.showToast(showToast, "下载失败");
        if (listener != null) {
            listener.onFailure("下载失败");
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // An HTTP error status or an empty body is reported the same way as a network failure,
        // with the same message.
        if (!response.isSuccessful() || response.body() == null) {
            if (listener != null) {
                listener.onFailure("下载失败");
            }
            downloader.showToast(showToast, "下载失败");
            return;
        }
        // The body stream is still open at this point; DownloadRunnable reads it through saveFile.
        ThreadUtils.execute(new DownloadRunnable(this, response));
    }
}
