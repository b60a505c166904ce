/*
 * Builds the process-wide Retrofit instance and keeps the HttpParams it was built with. init reads
 * the Application from BaseApplication, so it must run after BaseApplication.onCreate has assigned
 * it; until init runs, getRetrofit returns null and getErrorHandler throws. The OkHttp client gets
 * a disk cache, the header interceptor, 30-second timeouts and system-default certificate checks.
 */
package com.peltenix.eframework.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.peltenix.eframework.app.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitManager {

    private static HttpParams params;

    public static ErrorHandler getErrorHandler() {
        return params.getErrorHandler();
    }

    /**
     * A second call replaces params and builds a new client and Retrofit; instances already taken
     * from getRetrofit keep the old ones.
     */
    public static void init(HttpParams params) {
        RetrofitManager.params = params;

        Context context = BaseApplication.getApplication();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        File cacheDir = new File(context.getCacheDir(), "retrofit");
        // 200 × 1024 × 1024 = 209 715 200 bytes under a "retrofit" folder of the app cache
        // directory; HeaderInterceptor's forced-cache requests read from this cache.
        int cacheSize = 200 * 1024 * 1024;
        builder.cache(new Cache(cacheDir, cacheSize));
        builder.addInterceptor(new HeaderInterceptor(context, params));

        //超时时间
        builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
        // Both arguments come from the platform's default trust store, each built separately by
        // SslUtils.
        builder.sslSocketFactory(SslUtils.createSocketFactory(), SslUtils.createTrustManager());
        builder.writeTimeout(30000L, TimeUnit.MILLISECONDS);

        OkHttpClient client = builder.build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = gsonBuilder.create();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The API host is a setting: the system property "redediting.api.url" overrides it.
        retrofitBuilder.baseUrl(System.getProperty("redediting.api.url", "https://clip.sample.example"));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.client(client);
        // Callbacks touch views: on the main thread, as Retrofit does on Android, also where it
        // would not (a JVM host such as Robolectric).
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        retrofitBuilder.callbackExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        });
        mRetrofit = retrofitBuilder.build();
    }


    private static Retrofit mRetrofit;

    public static Retrofit getRetrofit() {
        return mRetrofit;
    }


}
