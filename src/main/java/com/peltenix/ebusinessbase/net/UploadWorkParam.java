package com.peltenix.ebusinessbase.net;

import com.peltenix.eframework.net.IHttpVO;
import com.google.gson.annotations.SerializedName;

/**
 * 上传作品参数
 */
public class UploadWorkParam implements IHttpVO {

    /**
     * 作品名称
     */
    @SerializedName("title")
    public String title;

    /**
     * 模版id
     */
    @SerializedName("template_id")
    public String templateId;

    /**
     * 作品封面地址
     */
    @SerializedName("cover_url")
    public String coverUrl;

    /**
     * 文件说明
     */
    @SerializedName("content")
    public String content;

    /**
     * 视频地址
     */
    @SerializedName("video_url")
    public String videoUrl;

    /**
     * 视频大小
     */
    @SerializedName("video_size")
    public int videoSize;
}
