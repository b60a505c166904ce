/*
 * FilmPlayController that also owns a DownloadHelper for one template URL, fixed at construction,
 * so a preview page can download and unzip its own template while it plays.
 */
package com.peltenix.efilmeditcore.preview;

import android.content.Context;

import com.peltenix.efilmeditcore.views.EFilmPlayBar;

public class PreviewPlayController extends FilmPlayController {

    private String url;
    /**
     * One helper per controller, so each page keeps its own download state.
     */
    private DownloadHelper downloadHelper = new DownloadHelper();

    public PreviewPlayController(Context context, EFilmPlayBar playBar, String url) {
        super(context, playBar);
        this.url = url;
    }

    public void startDownload(DownloadHelper.DownloadCallback callback) {
        // Calls while a download runs, or after one succeeded, are ignored by DownloadHelper.
        downloadHelper.download(url, callback);
    }

    public DownloadHelper getDownloadHelper() {
        return downloadHelper;
    }

    public String getUrl() {
        return url;
    }
}
