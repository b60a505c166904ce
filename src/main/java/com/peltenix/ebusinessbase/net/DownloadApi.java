/*
 * Retrofit GET to any full URL, streamed by @Streaming instead of buffered in memory.
 */
package com.peltenix.ebusinessbase.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import retrofit2.http.GET;

public interface DownloadApi {

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

}
