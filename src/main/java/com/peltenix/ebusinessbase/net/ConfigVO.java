/*
 * Gson-bound holder of app-wide settings from the config request, with helpers that turn the raw
 * string fields into booleans.
 */
package com.peltenix.ebusinessbase.net;

import com.peltenix.eframework.net.IHttpVO;
import com.peltenix.eframework.util.DeviceInfo;
import com.peltenix.eframework.util.LogUtil;
import com.peltenix.ebusinessbase.SessionApplication;
import com.google.gson.annotations.SerializedName;

/**
 * 公共配置参数
 */
public class ConfigVO implements IHttpVO {

    /**
     * 是否分享，1为是
     */
    @SerializedName("is_share")
    private String isShare;
    /**
     * 关于页面的URL
     */
    @SerializedName("about_url")
    private String aboutUrl;
    /**
     * 用户反馈地址
     */
    @SerializedName("feedback_url")
    private String feedBackUrl;
    /**
     * android版本号
     */
    private String version;

    public String getAboutUrl() {
        return aboutUrl;
    }

    public String getFeedBackUrl() {
        return feedBackUrl;
    }

    /**
     * Only the exact string "1" counts as true; null, "0" or any other value gives false.
     */
    public boolean getIsShare() {
        return "1".equals(isShare);
    }

    /**
     * 当前App是否需要升级
     */
    public boolean hasNewVersion() {
        // True only when DeviceInfo.compareVersion, given the installed versionName first and the
        // server version second, returns a negative number; any exception from the lookup or the
        // comparison is logged and gives false.
        try {
            if (DeviceInfo.compareVersion(DeviceInfo.getAppInfo(SessionApplication
                    .getInstance()).versionName, version) < 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.error("version compare failed");
        }
        return false;
    }

    public String getVersion() {
        return version;
    }
}
