package com.peltenix.efilmeditcore.data;

import java.util.ArrayList;
import java.util.List;

/** The albums of the device, the one holding everything first. */
public class FolderList {
    /**
     * Index 0 is the all-media album once MediaRepository has filled the list.
     */
    public List<MediaSet> folders = new ArrayList<>();

    public boolean isEmpty() {
        return folders.isEmpty();
    }

    public MediaSet get(int index) {
        return folders.get(index);
    }
}
