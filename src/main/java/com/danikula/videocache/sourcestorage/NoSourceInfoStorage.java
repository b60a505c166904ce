/*
 * A SourceInfoStorage that keeps nothing: get always returns null and put discards what it is
 * given.
 */
package com.danikula.videocache.sourcestorage;

import com.danikula.videocache.SourceInfo;

public class NoSourceInfoStorage implements SourceInfoStorage {
    @Override
    public SourceInfo get(String url) {
        return null;
    }

    @Override
    public void put(String url, SourceInfo source) {
        //do nothing
    }
}
