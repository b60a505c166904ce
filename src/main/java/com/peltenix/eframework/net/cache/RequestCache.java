/*
 * Reads cached POST results from the store named by PREFS_NAME through one shared instance.
 * getCache passes null to PrefsUtils as the default for a missing key.
 */
package com.peltenix.eframework.net.cache;

import com.peltenix.eframework.util.PrefsUtils;

/**
 * POST 请求的离线缓存，key 为 URL + 请求体，值为 RetrofitResult 的 JSON。
 */
public class RequestCache {

    private static final String PREFS_NAME = "request_cache";

    private static final RequestCache INSTANCE = new RequestCache();

    public static RequestCache getInstance() {
        return INSTANCE;
    }

    public String getCache(String key) {
        return PrefsUtils.getString(PREFS_NAME, key, null);
    }
}
