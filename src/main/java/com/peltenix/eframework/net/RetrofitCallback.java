/*
 * Retrofit callback that turns each outcome into one onResult call with either data or a
 * RetrofitException, unless shouldIntercept claims it. Transport failures and null bodies become
 * LOAD_FAILRE online or NETWORK_UNAVAIABLE offline. Offline, though, a POST marked with a
 * POST_CACHE header is first answered from RequestCache. Non-success codes become an exception
 * carrying the server code and message. Every result passes through dispatch, which calls the
 * ErrorHandler from RetrofitManager before onResult, so RetrofitManager.init must run first.
 */
package com.peltenix.eframework.net;

import android.text.TextUtils;

import com.peltenix.eframework.app.BaseApplication;
import com.peltenix.eframework.net.cache.RequestCache;
import com.peltenix.eframework.util.LogUtil;
import com.peltenix.eframework.util.NetworkUtils;
import com.peltenix.eframework.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 统一解析 RetrofitResult 并回调结果；无网络时尝试读取 POST 请求的缓存。
 */
public abstract class RetrofitCallback<T> implements Callback<RetrofitResult<T>> {

    static final String TAG = "RetrofitCallback";
    /**
     * With the public constructor this stays null, so the reclaimed-owner checks in onFailure and
     * onResponse never return early.
     */
    private WeakReference<Object> contextRef;
    //当前的type，用于Gson解析：RetrofitResult<T>，T 取自子类声明的类型参数
    private Type responseType;

    public RetrofitCallback() {
        this(null);
    }

    private RetrofitCallback(Object context) {
        if (context != null) {
            contextRef = new WeakReference<>(context);

        } else {
            contextRef = null;
        }
        // getClass() is the concrete subclass, so new RetrofitCallback<User>() {} gives
        // RetrofitResult<User> for Gson; only the first type argument of the direct superclass is
        // used.
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            responseType = TypeToken.getParameterized(RetrofitResult.class,
                    ((ParameterizedType) superType).getActualTypeArguments()[0]).getType();
        }
    }

    @Override
    public final void onFailure(Call<RetrofitResult<T>> call, Throwable t) {

        if (contextRef != null && contextRef.get() == null) {
            return;
        }


        RetrofitException retrofitException;

        // Offline, a cached POST answer ends the call, and otherwise the network error is
        // reported; every online failure reports LOAD_FAILRE.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            if (tryLoadCache(call)) {
                return;
            }
            retrofitException = networkError();
        } else {
            retrofitException = loadError();
        }
        dispatch(null, retrofitException);

    }

    @Override
    public final void onResponse(Call<RetrofitResult<T>> call, Response<RetrofitResult<T>> response) {
        // 持有的对象已被回收时不再回调
        if (contextRef != null && contextRef.get() == null) {
            return;
        }

        // Retrofit gives a null body for non-2xx responses, so an HTTP 500 ends in the null branch
        // below.
        RetrofitResult<T> result = response.body();

        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(BaseApplication.getApplication());

        // The hint shows even though a response did arrive, for example one served from OkHttp's
        // cache.
        if (!isNetworkAvailable) {
            ToastUtils.showNetworkHint();
        }
        if (result == null) {
            RetrofitException retrofitException;
            if (isNetworkAvailable) {
                retrofitException = loadError();
            } else {
                if (tryLoadCache(call)) {
                    return;
                }
                retrofitException = networkError();
            }
            dispatch(null, retrofitException);
            return;
        }

        // A true return drops the result entirely: neither the ErrorHandler nor onResult is
        // called.
        if (shouldIntercept(result)) {
            return;
        }
        // Only the code decides, so 200 delivers the data, while 401 gives an exception with code
        // "401" and the server's message.
        if (result.isSuccess()) {
            dispatch(result.getData(), null);
        } else {
            dispatch(null, new RetrofitException(String.valueOf(result.getCode()), result.getMessage()));
        }
    }

    //返回 true 时拦截，不再对外回调
    protected boolean shouldIntercept(RetrofitResult<T> result) {
        return false;
    }

    private RetrofitException loadError() {
        return new RetrofitException("LOAD_FAILRE", ErrorMessages.getMessage("LOAD_FAILRE"));
    }

    private RetrofitException networkError() {
        return new RetrofitException("NETWORK_UNAVAIABLE", ErrorMessages.getMessage("NETWORK_UNAVAIABLE"));
    }

    /**
     * The cache key is the URL followed by the body decoded in the content type's charset (UTF-8
     * by default), so a URL ending in /list with body {"page":1} keys as that URL plus {"page":1},
     * and a different body misses. Any exception, including a null body or unparseable cache text,
     * yields false so the caller reports its own error.
     */
    private boolean tryLoadCache(Call<RetrofitResult<T>> call) {
        try {
            Request request = call.request();
            if (request != null && TextUtils.equals("POST", request.method())
                    && !TextUtils.isEmpty(request.header("POST_CACHE"))) {
                String url = request.url().toString();
                RequestBody requestBody = request.body();
                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(Charset.forName("UTF-8"));
                }

                String cacheKey = url;
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                cacheKey += buffer.readString(charset);
                buffer.close();

                String cache = RequestCache.getInstance().getCache(cacheKey);
                // responseType stays null for a subclass that does not name T directly, which
                // then reads no cache.
                if (!TextUtils.isEmpty(cache) && responseType != null) {
                    RetrofitResult<T> result = new Gson().fromJson(cache, responseType);
                    if (result == null) {
                        return false;
                    }
                    if (result.isSuccess()) {
                        dispatch(result.getData(), null);
                    } else {
                        RetrofitException e = new RetrofitException(String.valueOf(result.getCode()), result.getMessage());
                        dispatch(null, e);
                    }
                    // True tells the caller the result, success or error, has already been
                    // delivered.
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * The ErrorHandler runs first and only for errors; anything thrown by it or by onResult is
     * logged and swallowed, and a throw from the handler skips onResult.
     */
    private void dispatch(T data, RetrofitException e) {
        try {
            if (e != null) {
                ErrorHandler errorHandler = RetrofitManager.getErrorHandler();

                if (errorHandler != null) {
                    errorHandler.onError(e);
                }
            }
            onResult(data, e);
        } catch (Throwable ex) {
            LogUtil.debug(TAG, ex.getMessage());
        }
    }

    /**
     * Data is null whenever e is set; on success it may still be null if the server sent no data.
     */
    public abstract void onResult(T data, RetrofitException e);

}
