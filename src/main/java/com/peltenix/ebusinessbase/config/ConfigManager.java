/*
 * Holds a remote config object as a lazy singleton and loads it from the works API through the
 * shared Retrofit instance. getConfig returns whatever is cached and starts a background fetch
 * when nothing is cached yet, so callers that need the value must listen through
 * setConfigCallback. loadConfig always makes a request and reports to the callback passed in,
 * falling back to the cached value.
 */
package com.peltenix.ebusinessbase.config;

import com.peltenix.ebusinessbase.net.ConfigVO;
import com.peltenix.ebusinessbase.net.WorksApi;
import com.peltenix.eframework.net.RetrofitCallback;
import com.peltenix.eframework.net.RetrofitException;
import com.peltenix.eframework.net.RetrofitManager;

public class ConfigManager {
    private static ConfigManager instance;
    private WorksApi api;
    private static final Object lock = new Object();
    private ConfigVO config;
    private ConfigCallback configCallback;

    /**
     * Unlike loadConfig, this path stores the result even when it is null, so a failed fetch
     * clears any earlier config.
     */
    private void fetchConfig() {

        // The API proxy is created on first use and reused by both fetch paths.
        if (api == null) {
            api = RetrofitManager.getRetrofit().create(WorksApi.class);
        }

        api.getConfig().enqueue(new RetrofitCallback<ConfigVO>() {
            @Override
            public void onResult(ConfigVO configVO, RetrofitException retrofitException) {

                config = configVO;
                if (configCallback != null && configVO != null) {
                    configCallback.onConfigLoaded(configVO);
                }

            }
        });
    }

    public static ConfigManager getInstance() {

        // Double-checked creation: the lock is only taken while no instance exists.
        if (null == instance) {

            synchronized (lock) {

                if (null == instance) {
                    instance = new ConfigManager();
                }
            }
        }

        return instance;
    }

    public ConfigVO getConfig() {

        // The first call returns null because the fetch is asynchronous, and each call made while
        // config is still null starts another request.
        if (config == null) {
            fetchConfig();
        }
        return config;
    }


    /**
     * Told when a getConfig fetch brings the config; null stops it.
     */
    public void setConfigCallback(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    public void loadConfig(final ConfigCallback callback) {

        if (api == null) {
            api = RetrofitManager.getRetrofit().create(WorksApi.class);
        }

        api.getConfig().enqueue(new RetrofitCallback<ConfigVO>() {
            @Override
            public void onResult(ConfigVO configVO, RetrofitException retrofitException) {
                // A failed request keeps the cached config, and the callback gets that (null when
                // none was loaded before).
                if (configVO != null) {
                    config = configVO;
                }
                if (callback != null) {
                    callback.onConfigLoaded(config);
                }
            }
        });
    }


    public interface ConfigCallback {

        void onConfigLoaded(ConfigVO configVO);
    }


}
