/*
 * Abstract settings read by HeaderInterceptor and RetrofitManager: platform and channel become the
 * appId and sign headers, token and timestamp are read per request, and the error handler is
 * global; the constructor ignores its context.
 */
package com.peltenix.eframework.net;

import android.content.Context;

public abstract class HttpParams {

    public HttpParams(Context context) {
    }

    public abstract String getPlatform();

    public abstract String getChannel();

    //访问时间戳，由客户端生成，单位毫秒
    public abstract long getTimestamp();

    public abstract String getToken();

    public abstract ErrorHandler getErrorHandler();

}
