package com.danikula.videocache;

/**
 * Stand-in (stubs/) for AndroidVideoCache's source info, which no registry serves: what is known
 * of a cached URL, its length in bytes and its MIME type.
 */
public class SourceInfo {

    public final String url;
    public final long length;
    public final String mime;

    public SourceInfo(String url, long length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }
}
