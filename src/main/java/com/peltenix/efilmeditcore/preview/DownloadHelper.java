/*
 * Downloads a template archive from a URL, unzips it into the unzip folder, and reports progress,
 * success or failure to a DownloadCallback. FileDownloader's listener only records state and posts
 * messages. DownloadHandler turns each message back into a call on the helper, so the callback
 * runs on the Looper thread the handler was built on, which is the thread that created the helper.
 * The downloading and lastProgress fields gate download(): one run at a time, and none after
 * progress has passed 0 until a failure resets it. After a success, or a download failure, the
 * stored callback is cleared.
 */
package com.peltenix.efilmeditcore.preview;

import android.os.Handler;
import android.os.Message;

import com.peltenix.ebusinessbase.net.FileDownloader;
import com.peltenix.efilmeditcore.util.FitScaleUtil;
import com.peltenix.eframework.util.ZipUtils;

import java.io.File;
import java.lang.ref.WeakReference;

class DownloadHelper {

    /**
     * Created in the constructor, so the helper must be built on a thread with a Looper; the
     * listener posts every result through it.
     */
    private DownloadHandler handler;
    /**
     * Set when a download starts and cleared in the listener's onSuccess and onFailure.
     */
    private boolean downloading;
    /**
     * -1 means no progress yet. Once it is above 0, download() returns at once; a failure sets it
     * back to -1.
     */
    private int lastProgress = -1;

    DownloadHelper() {
        handler = new DownloadHandler(this);
    }

    /**
     * Set by download() and read by the notify methods; a refused download() call leaves the
     * earlier url and callback in place.
     */
    private String url;
    private DownloadCallback callback;

    /**
     * Leaves the callback in place so each later progress step is still reported.
     */
    private void notifyProgress(int progress) {
        if (this.callback == null) return;
        this.callback.onProgress(url, progress);
    }

    /**
     * Runs on the handler thread after the success message and passes the unzip folder to
     * onSuccess, not the archive path.
     */
    private void unzipTemplate(File zip) {
        String dir = FitScaleUtil.getUnzipDir();
        try {
            ZipUtils.unzip(zip, dir);
            if (callback == null) return;
            callback.onSuccess(url, dir);
            // Cleared so only one success is reported.
            callback = null;
        } catch (Exception e) {
            // A failed unzip can be tried again, with a new download.
            lastProgress = -1;
            if (callback == null) return;
            // The callback is kept here, unlike in notifyFailure, and it gets a fixed failure
            // message.
            callback.onFailure(url, "解压失败");
        }
    }

    private void notifyFailure(String value) {
        if (callback == null) return;
        callback.onFailure(url, value);
        callback = null;
    }

    /**
     * Returns without calling the callback when busy or once progress passed 0. For example, after
     * a finished run lastProgress is 100, so a second call does nothing; after a failure it is -1
     * and the call proceeds.
     */
    void download(String url, DownloadCallback callback) {

        if (downloading || lastProgress > 0) {
            return;
        }
        downloading = true;

        // Stored before the download starts so the notify methods can pass the URL and reach the
        // caller.
        this.url = url;
        this.callback = callback;
        // The archive goes to a file of its own in the download folder, where the preview looks for it.
        String zipPath = FitScaleUtil.getDownloadDir() + File.separator + FitScaleUtil.getFileNameFromUrl(url) + ".zip";
        FileDownloader.getInstance().download(zipPath, url, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {

                // Drops reports that do not rise by at least 1: from -1 a first report of 0 passes
                // (0 - (-1) = 1); from 40 a repeat of 40 is dropped and 41 passes.
                if (progress - lastProgress < 1) {
                    return;
                }
                lastProgress = progress;
                // The value is boxed as an Integer, which is what the handler's instanceof check
                // expects for this code.
                Message message = handler.obtainMessage(39313);
                message.obj = progress;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(File file) {
                // Set to 100 so download() keeps refusing calls after downloading goes back to
                // false.
                lastProgress = 100;
                Message message = handler.obtainMessage(39315);
                message.obj = file;
                handler.sendMessage(message);
                // The unzip has not run yet at this point; it happens later, when the handler
                // takes the message.
                downloading = false;
            }

            @Override
            public void onFailure(String message) {
                // A failed download can be tried again.
                lastProgress = -1;
                downloading = false;
                Message failureMessage = handler.obtainMessage(39314);
                failureMessage.obj = message;
                handler.sendMessage(failureMessage);
            }
        }, false);
    }

    /**
     * Holds the helper weakly, so a queued message does not keep it reachable; once the helper has
     * been collected, messages are dropped.
     */
    private static class DownloadHandler extends Handler {
        private WeakReference<DownloadHelper> reference;

        private DownloadHandler(DownloadHelper helper) {
            reference = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {

            DownloadHelper helper = reference.get();
            if (helper == null) {
                return;
            }

            Object value = msg.obj;
            // Each code maps to one helper method: progress, failure, or unzip on success. A
            // message whose obj has the wrong type is ignored.
            switch (msg.what) {
                case 39313:
                    if (value instanceof Integer) {
                        helper.notifyProgress((Integer) value);
                    }
                    break;
                case 39314:
                    if (value instanceof String) {
                        helper.notifyFailure((String) value);
                    }
                    break;
                case 39315:
                    if (value instanceof File) {
                        helper.unzipTemplate((File) value);
                    }
                    break;
            }
        }
    }

    /**
     * onSuccess receives the folder the archive was unzipped into.
     */
    public interface DownloadCallback {

        void onProgress(String url, int progress);

        void onSuccess(String url, String filePath);

        void onFailure(String url, String message);
    }
}
