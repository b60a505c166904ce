package com.peltenix.eshare;

import android.graphics.Bitmap;

/**
 * What is shared: a title, a text, a link and an image (by URL or as a bitmap).
 */
public class ShareData {

    /**
     * ShareManager sends the title as subject and chooser title.
     */
    private String title;
    private String text;
    private String imageUrl;
    private Bitmap imageData;
    /**
     * The link is added to the shared text on its own line.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
