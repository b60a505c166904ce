/*
 * Looks up and stores a SourceInfo under a URL string.
 */
package com.danikula.videocache.sourcestorage;

import com.danikula.videocache.SourceInfo;

public interface SourceInfoStorage {
    SourceInfo get(String url);

    void put(String url, SourceInfo source);
}
