package com.peltenix.efilmeditcore.data;

import com.peltenix.ebusinessbase.photopreview.PreviewItem;

import java.util.ArrayList;
import java.util.List;

/** An album: a folder of the device's images and videos, newest first. */
public class MediaSet {
    public String name;
    public String coverPath;
    public int count;
    public String id;
    public List<Photo> photos = new ArrayList<>();
    /** All the album's media; photos may be narrowed to one type by a picker page. */
    public List<Photo> mediaList = photos;

    public MediaSet(String name, String coverPath, int count, String id) {
        this.name = name;
        this.coverPath = coverPath;
        this.count = count;
        this.id = id;
    }

    /** The pictures to preview, one for each item; a video also hands on its path. */
    public List<PreviewItem> getPreviewItems() {
        List<PreviewItem> items = new ArrayList<>();
        for (Photo photo : photos) {
            if (photo != null) {
                // "video" anywhere in the MIME type marks a video. A null type counts as a
                // picture, and null photos are skipped.
                items.add(new PreviewItem(photo.path, photo.type != null && photo.type.contains("video") ? photo.path : null));
            }
        }
        return items;
    }
}
