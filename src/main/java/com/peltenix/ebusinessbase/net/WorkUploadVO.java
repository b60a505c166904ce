package com.peltenix.ebusinessbase.net;

import com.peltenix.eframework.net.IHttpVO;
import com.google.gson.annotations.SerializedName;

/**
 * 作品信息
 */
public class WorkUploadVO implements IHttpVO {

    /**
     * id
     */
    @SerializedName("id")
    public String id;
    /**
     * 作品名称
     */
    @SerializedName("title")
    public String title;

    /**
     * 视频审核
     */
    @SerializedName("video_check")
    public String videoCheck;
    /**
     * 作品审核
     */
    @SerializedName("work_check")
    public String workCheck;
    /**
     * 作品封面地址
     */
    @SerializedName("cover_url")
    public String coverUrl;
    /**
     * 模版id
     */
    @SerializedName("template_id")
    public String templateId;
    /**
     * 视频地址
     */
    @SerializedName("video_url")
    public String videoUrl;

    /**
     * 创建时间
     */
    @SerializedName("created_at")
    public String createdAt;

    /**
     * 视频大小
     */
    @SerializedName("video_size")
    public String videoSize;

}
