/*
 * Default handling of a video's actions. copyLink puts the url on the clipboard as plain text, and
 * download saves the file under the external storage root through FileDownloader. share fetches
 * share info for the id from WorksRepository and passes it to a lazily created ShareManager.
 * delete asks the repository to remove that one work and shows a toast only on failure.
 */
package com.peltenix.ebusinessbase.views;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.peltenix.ebusinessbase.net.FileDownloader;
import com.peltenix.ebusinessbase.net.WorkShareVO;
import com.peltenix.ebusinessbase.net.WorksRepository;
import com.peltenix.eframework.util.ThreadUtils;
import com.peltenix.eframework.util.ToastUtils;
import com.peltenix.eshare.ShareData;
import com.peltenix.eshare.ShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频操作的默认处理
 */
public class VideoActionHandler implements VideoActionListener {

    private WorksRepository repository;
    private ShareManager shareManager;
    /**
     * Holds the full target paths of downloads started here and not yet finished. download checks
     * and fills it, and the download callbacks remove entries.
     */
    private List<String> pendingDownloads;

    public VideoActionHandler() {
        pendingDownloads = new ArrayList<>();
        repository = new WorksRepository();
    }

    /**
     * Values from the fetched share info win, and the caller's title and desc are used only where
     * those are empty. A null share info shares nothing.
     */
    private void doShare(Context context, WorkShareVO vo, String title, String desc, Bitmap bitmap) {
        if (vo == null) return;
        if (shareManager == null) shareManager = new ShareManager();
        ShareData data = new ShareData();
        data.setTitle(!TextUtils.isEmpty(vo.title) ? vo.title : title);
        data.setText(!TextUtils.isEmpty(vo.description) ? vo.description : desc);
        data.setImageUrl(vo.image);
        data.setImageData(bitmap);
        data.setUrl(vo.url);
        shareManager.share(context, data);
    }

    @Override
    public void copyLink(Context context, String url) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("video", url));
        ToastUtils.showBottomToast("链接已复制！");
    }

    @Override
    public void download(final Context context, String url, String filename) {
        // The suffix includes the dot after the last '.' in the url's last path segment, and is
        // empty when that has none. Example: ".../a.mp4" with filename "clip" gives
        // "<external root>/clip.mp4".
        int dot = url.lastIndexOf(".");
        final String suffix = dot > url.lastIndexOf("/") ? url.substring(dot) : "";
        final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + filename + suffix;

        // A second request for a path still downloading is refused, and an existing file is never
        // overwritten.
        if (pendingDownloads.contains(filePath)) {
            ToastUtils.showCenterToast("文件正在保存中");
            return;
        }
        if (new File(filePath).exists()) {
            ToastUtils.showCenterToast("文件已存在 ");
            return;
        }
        // Added before the download starts and removed when it ends, so a failed save can be
        // tried again.
        pendingDownloads.add(filePath);
        ToastUtils.showCenterToast("开始下载");
        // Success and failure are both posted through ThreadUtils.post before pendingDownloads is
        // changed or a toast shown, and progress reports are ignored.
        FileDownloader.getInstance().download(filePath, url, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(final File file) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingDownloads != null) pendingDownloads.remove(filePath);
                        ToastUtils.showCenterToast("保存成功");
                        // The media scan broadcast is sent only when context is an Activity that
                        // is not finishing, and any other context skips it.
                        if (context instanceof Activity && !((Activity) context).isFinishing()) {
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String error) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingDownloads.remove(filePath);
                        ToastUtils.showBottomToast(error);
                    }
                });
            }
        }, false);
    }

    @Override
    public void share(final Context context, String id, final String title, final String desc, final Bitmap bitmap) {
        // The share sheet opens only after the lookup succeeds. On error the reason is shown and
        // nothing is shared.
        repository.getShareInfo(id, new WorksRepository.WorkShareListener() {
            @Override
            public void onSuccess(WorkShareVO data) {
                doShare(context, data, title, desc, bitmap);
            }

            @Override
            public void onError(String reason) {
                ToastUtils.showBottomToast(reason);
            }
        });

    }

    @Override
    public void delete(String id) {
        // deleteWorks takes a list, so the single id is wrapped. Success is silent, and failure
        // shows the reason after a fixed prefix.
        List<String> ids = new ArrayList<>();
        ids.add(id);
        repository.deleteWorks(ids, new WorksRepository.WorkOperationListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String reason) {
                ToastUtils.showBottomToast("删除失败:" + reason);
            }
        });
    }

}
