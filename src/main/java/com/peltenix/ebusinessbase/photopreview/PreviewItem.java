package com.peltenix.ebusinessbase.photopreview;

import java.io.Serializable;

/**
 * One picture of the preview: the image shown (a URL or a local path) and, for a video, the
 * video's path, handed to the PreviewClickListener when the picture is tapped.
 */
public class PreviewItem implements Serializable {

    public final String url;
    /**
     * Null for a picture; a non-null value marks a video and shows the play mark on its page.
     */
    public final String videoUrl;

    public PreviewItem(String url, String videoUrl) {
        this.url = url;
        this.videoUrl = videoUrl;
    }
}
