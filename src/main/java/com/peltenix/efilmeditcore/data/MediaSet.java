package com.peltenix.efilmeditcore.data;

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
}
