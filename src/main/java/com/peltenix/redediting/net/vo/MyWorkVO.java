/*
 * Holds one work's data, with Gson SerializedName annotations tying fields to JSON keys such as
 * cover_url and video_size, plus an isChecked flag that the list adapter uses for selection.
 * getVideoSize turns the raw byte count into a short label and caches it in a transient field.
 */
package com.peltenix.redediting.net.vo;

import android.text.TextUtils;

import com.peltenix.eframework.net.IHttpVO;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class MyWorkVO implements IHttpVO {
    // 封面url
    @SerializedName("cover_url")
    private String coverUrl;
    // 作品id
    @SerializedName("id")
    private String id;
    // 标题
    @SerializedName("title")
    private String title;
    // 修改时间
    @SerializedName("updated_at")
    private String updateAt;
    // 视频大小 单位b
    @SerializedName("video_size")
    private String videoSize;
    // 是否选中
    private boolean isChecked;
    // 视频url
    @SerializedName("video_url")
    private String videoUrl;

    /**
     * Transient, so Gson neither reads nor writes it; once the label has been computed, later
     * setVideoSize calls do not clear it.
     */
    private transient String videoSizeShow;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    /**
     * Parses videoSize as a long and throws when it is null or not a number. From 1048576 it shows
     * whole megabytes, e.g. 5242880 gives "5M"; below, whole kilobytes, e.g. 20480 gives "20K".
     */
    public String getVideoSize() {
        if (TextUtils.isEmpty(videoSizeShow)) {
            long videoSize = Long.parseLong(this.videoSize);

            if (videoSize >= 1024 * 1024) {
                // %.0f rounds half up, so 1572864 bytes (1.5 MB) gives "2M", while 1048575 bytes
                // falls to the K branch and gives "1024K".
                videoSizeShow = String.format(Locale.CHINA, "%.0fM", videoSize / 1024.0 / 1024.0);
            } else {
                // Sizes under 512 bytes round to nothing: 500 gives "0K".
                videoSizeShow = String.format(Locale.CHINA, "%.0fK", videoSize / 1024.0);
            }
        }
        return videoSizeShow;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
