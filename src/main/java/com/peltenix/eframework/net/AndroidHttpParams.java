/*
 * Fills the platform, channel and timestamp parts of HttpParams for Android; subclasses still
 * supply the token and the error handler.
 */
package com.peltenix.eframework.net;

import android.content.Context;

import com.peltenix.eframework.util.DateUtil;

public abstract class AndroidHttpParams extends HttpParams {

    public AndroidHttpParams(Context context) {
        super(context);
    }

    @Override
    public String getPlatform() {
        return "android";
    }

    @Override
    public String getChannel() {
        return "";
    }

    /**
     * HeaderInterceptor reads this on each request, so every request carries its own timestamp
     * header.
     */
    @Override
    public long getTimestamp() {
        return DateUtil.getCurrentTimeMillis();
    }


}
