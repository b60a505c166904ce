package com.peltenix.ebusinessbase.net.basevo;

import com.google.gson.annotations.SerializedName;
import com.peltenix.eframework.net.IHttpVO;

/**
 * 模板信息
 */
public class TemplateVO implements IHttpVO {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    /**
     * Width over height of the cover and the film.
     */
    @SerializedName("ratio")
    private float ratio;

    @SerializedName("cover_url")
    private String coverUrl;

    /**
     * Corner tag image; empty means none.
     */
    @SerializedName("icon")
    private String icon;

    /**
     * The template package (a zip).
     */
    @SerializedName("url")
    private String url;

    /**
     * The preview video.
     */
    @SerializedName("preview_url")
    private String previewUrl;

    @SerializedName("description_text")
    private String descriptionText;

    @SerializedName("json")
    private TemplateJson json;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns 0 when the response has no ratio. A 9:16 portrait template gives 0.5625.
     */
    public float getRatio() {
        return ratio;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    /**
     * Null when the response has no json object.
     */
    public TemplateJson getJson() {
        return json;
    }

    /**
     * 模板的素材信息
     */
    public static class TemplateJson implements IHttpVO {

        /**
         * How many shots of the template the user can fill with own media.
         */
        @SerializedName("can_use_shot_count")
        private int canUseShotCount;

        /**
         * Returns 0 when the json object has no count.
         */
        public int getCanUseShotCount() {
            return canUseShotCount;
        }
    }
}
