package com.peltenix.efilmeditcore.util.cache;

/**
 * Cache of resources read from template folders, by resource type and folder. Nothing in the app
 * keeps such resources between loads, so there is nothing to clear or evict: the template loader's
 * calls find the cache empty.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing for any type or path; the loader's calls return at once.
     */
    public void clearCache(int type, String path) {
    }

    public void evictCache(int type, String path) {
    }
}
