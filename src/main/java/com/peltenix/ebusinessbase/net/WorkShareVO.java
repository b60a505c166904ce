package com.peltenix.ebusinessbase.net;

import com.peltenix.eframework.net.IHttpVO;
import com.google.gson.annotations.SerializedName;

/**
 * 分享内容
 */
public class WorkShareVO implements IHttpVO {

    /**
     * 分享内容的标题
     */
    @SerializedName("title")
    public String title;
    /**
     * 内容的描述
     */
    @SerializedName("description")
    public String description;
    /**
     * 内容的图标
     */
    @SerializedName("image")
    public String image;
    /**
     * 要分享的url
     */
    @SerializedName("url")
    public String url;
}
