/*
 * OkHttp interceptor, registered by RetrofitManager, that adds app, device and token headers to
 * every request, then picks cache or network from connectivity and the "from-cache" request
 * header. App version, signature, language, locale, screen and build values are read once in the
 * constructor. SIM and device identifiers are fetched lazily and kept in fields, while the token
 * and timestamp come from HttpParams on each call. Finally it replaces the Cache-Control header of
 * the response it returns: public with max-age 60 seconds online, only-if-cached with max-stale
 * 432000 seconds (five days) offline.
 */
package com.peltenix.eframework.net;

import android.content.Context;
import android.text.TextUtils;

import com.peltenix.eframework.util.DeviceInfo;
import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.eframework.util.LogUtil;
import com.peltenix.eframework.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    static final String TAG = "HeaderInterceptor";

    final Context context;
    private HttpParams params;

    final String versionName;
    final String versionCode;
    final String appId;
    final String sign;

    /**
     * Filled by the getters below on the first non-empty lookup; while a lookup returns null or
     * empty, it is repeated on the next request.
     */
    String simOperator;
    String iccid;
    String imei;
    String androidId;
    final String macAddress;


    final String appSign;

    final String language;
    final String locale;
    final DeviceInfo.BuildInfo deviceInfo;
    final String resolution;
    String uid;

    /**
     * Every DeviceInfo lookup here runs once, so a language or locale change after construction is
     * not reflected in later headers.
     */
    public HeaderInterceptor(Context context, HttpParams params) {
        this.context = context;
        this.params = params;
        DeviceInfo.AppInfo appInfo = DeviceInfo.getAppInfo(this.context);
        versionCode = String.valueOf(appInfo.versionCode);
        versionName = appInfo.versionName;
        appId = params.getPlatform();
        sign = params.getChannel();
        appSign = DeviceInfo.getAppSignature(this.context);
        language = DeviceInfo.getLanguage(this.context);
        locale = DeviceInfo.getCountry(this.context);
        resolution = DeviceInfo.getScreenSize(this.context).toString();
        deviceInfo = DeviceInfo.getBuildInfo(this.context);
        macAddress = DisplayUtil.getMacAddress();
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();

        requestBuilder.addHeader("Content-type", "application/json");

        String networkState = NetworkUtils.getNetworkType(this.context);

        // addHeader takes values as given, and OkHttp throws on a null or non-ASCII value, so the
        // token, version name and channel must be non-null plain ASCII; the other values go
        // through addEncodedHeader.
        requestBuilder.addHeader("token", params.getToken());
        requestBuilder.addHeader("appId", appId);
        requestBuilder.addHeader("version", versionName);
        requestBuilder.addHeader("appversion", versionName);
        requestBuilder.addHeader("versionCode", versionCode);
        requestBuilder.addHeader("os-name", "android");
        requestBuilder.addHeader("app-sign", appSign);
        requestBuilder.addHeader("network", networkState);
        addEncodedHeader(requestBuilder, "android-id", getAndroidId());

        addEncodedHeader(requestBuilder, "language", language);
        addEncodedHeader(requestBuilder, "locale", locale);
        addEncodedHeader(requestBuilder, "os", deviceInfo.osVersion);
        addEncodedHeader(requestBuilder, "model", deviceInfo.model);
        addEncodedHeader(requestBuilder, "brand", deviceInfo.brand);

        addEncodedHeader(requestBuilder, "iccid", getIccid());
        addEncodedHeader(requestBuilder, "imei", getImei());
        addEncodedHeader(requestBuilder, "device-info", getImei());
        addEncodedHeader(requestBuilder, "carrier", getSimOperator());


        addEncodedHeader(requestBuilder, "resolution", resolution);
        addEncodedHeader(requestBuilder, "macAddr", macAddress);

        addEncodedHeader(requestBuilder, "sdk-type", "universal");
        addEncodedHeader(requestBuilder, "uuid", DeviceInfo.getUuid(this.context));

        addEncodedHeader(requestBuilder, "uid", getUid());
        // The same token is sent a second time here, URL-encoded, alongside the raw "token"
        // header.
        addEncodedHeader(requestBuilder, "Authorization", params.getToken());

        chain.request().url().uri().getPath();
        requestBuilder.addHeader("timestamp", String.valueOf(params.getTimestamp()));
        requestBuilder.addHeader("sign", sign);
        Request request = requestBuilder.build();
        //请求头 from-cache 表示是否优先读取缓存
        boolean fromCache = isFromCache(request);
        Response response = null;
        // Online with from-cache set, the cache is tried first; OkHttp answers a forced-cache miss
        // with an unsuccessful 504, which is closed and replaced by a network request.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // 优先读取缓存，读取失败再从网络获取
            if (fromCache) {
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                response = chain.proceed(request);
                if (!response.isSuccessful()) {
                    response.close();
                    response = null;
                }
            }
            // Without from-cache, or after a cache miss, the request is forced to the network.
            if (response == null) {
                request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
            }
        } else {
            String cacheControl = request.cacheControl().toString();
            Request.Builder offlineBuilder = request.newBuilder();
            if (!TextUtils.isEmpty(cacheControl)) {
                offlineBuilder.header("Cache-Control", cacheControl);
                offlineBuilder.removeHeader("Pragma");
            } else {
                offlineBuilder.cacheControl(CacheControl.FORCE_CACHE);
            }
            request = offlineBuilder.build();
        }
        // Reached on every path except a successful forced-cache hit, which already holds its
        // response.
        if (response == null) {
            response = chain.proceed(request);
        }
        // Connectivity is checked again, so a connection lost during the call selects the offline
        // header.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // 有网情况下数据读取60秒内的缓存,60秒后重新获取数据
            response = response.newBuilder()
                    .removeHeader("Pragma").removeHeader("Cache-Control")
                    .header("Cache-Control", "public, max-age=" + 60)
                    .build();
        } else {
            // 无网络下读取max-stale秒内的缓存
            response = response.newBuilder()
                    .removeHeader("Pragma").removeHeader("Cache-Control")
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 432000)
                    .build();
        }
        return response;
    }

    /**
     * Boolean.valueOf ignores case, so "true" or "TRUE" give true, while "1", "yes" or a missing
     * header give false.
     */
    boolean isFromCache(Request request) {
        String state = request.header("from-cache");
        return !TextUtils.isEmpty(state) && Boolean.valueOf(state);
    }

    /**
     * Skips a null or empty name or value; otherwise URL-encodes as UTF-8, so "Pixel 7" is sent as
     * "Pixel+7" and non-ASCII text becomes %XX escapes that OkHttp accepts.
     */
    private static void addEncodedHeader(Request.Builder builder, String name, String value) {
        try {
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                builder.addHeader(name, URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil.debug(TAG, e.getMessage());
        }
    }

    private String getAndroidId() {
        if (TextUtils.isEmpty(androidId)) {
            androidId = DeviceInfo.getAndroidId(this.context);
        }
        return androidId;
    }

    private String getImei() {
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceInfo.getImei(this.context);
        }
        return imei;
    }

    private String getIccid() {
        if (TextUtils.isEmpty(iccid)) {
            iccid = DeviceInfo.getSimSerialNumber(context);
        }
        return iccid;
    }

    private String getSimOperator() {
        if (TextUtils.isEmpty(simOperator)) {
            simOperator = DeviceInfo.getSimOperatorName(this.context);
        }
        return simOperator;
    }

    /**
     * Returns the field as it stands; the uid header is added only while it is non-empty.
     */
    private String getUid() {
        return uid;
    }
}
