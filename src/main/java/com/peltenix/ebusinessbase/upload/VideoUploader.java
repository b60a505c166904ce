/*
 * Uploads a video file to object storage and then registers the finished work with the backend.
 * uploadVideo first asks the API for temporary STS credentials. StsUploadCallback then builds an
 * OSS client with them and puts the file into a fixed bucket under the given object key.
 * OssProgressListener and OssResultCallback both hold that StsUploadCallback: they reach the
 * caller's callback through it and share the total size recorded during progress. uploadWork is a
 * separate request that sends the work's metadata, usually with the URL that the video upload
 * returned.
 */
package com.peltenix.ebusinessbase.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.peltenix.ebusinessbase.SessionApplication;
import com.peltenix.ebusinessbase.net.STSVO;
import com.peltenix.ebusinessbase.net.UploadWorkParam;
import com.peltenix.ebusinessbase.net.WorkUploadVO;
import com.peltenix.ebusinessbase.net.WorksApi;
import com.peltenix.eframework.net.RetrofitCallback;
import com.peltenix.eframework.net.RetrofitException;
import com.peltenix.eframework.net.RetrofitManager;
import com.peltenix.eframework.util.LogUtil;

public class VideoUploader {

    private static VideoUploader instance;
    private WorksApi api;

    private static final Object lock = new Object();

    /**
     * The constructor is private, so getInstance is the only way to get the uploader and its API
     * proxy.
     */
    private VideoUploader() {

        api = RetrofitManager.getRetrofit().create(WorksApi.class);
    }

    public static VideoUploader getInstance() {

        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new VideoUploader();
                }
            }
        }

        return instance;
    }


    public void uploadVideo(String filePath, String objectKey, final OssUploadCallback callback) {

        // Nothing is sent to storage until the credential request returns; the callback may be
        // null, and every step checks for that.
        api.getSts().enqueue(new StsUploadCallback(callback, objectKey, filePath));
    }

    static class StsUploadCallback extends RetrofitCallback<STSVO> {

        final OssUploadCallback callback;
        final String objectKey;
        final String filePath;
        /**
         * Written by the progress listener and read on success; it stays 0 if no progress event
         * arrived.
         */
        long totalSize;

        StsUploadCallback(OssUploadCallback callback, String objectKey, String filePath) {

            super();
            this.callback = callback;
            this.objectKey = objectKey;
            this.filePath = filePath;

        }


        @Override
        public void onResult(final STSVO stsVO, RetrofitException e) {

            // A network error, an empty response or missing credentials all end the upload here;
            // the exception message is preferred over the fixed text.
            if (e != null || null == stsVO || stsVO.getCredentials() == null) {

                if (callback != null) {

                    String message = e != null ? e.getMessage() : "获取上传秘钥失败";
                    callback.onFailure(message);
                }
                return;

            }
            LogUtil.debug("CompileAndUploadActivity", "获取到秘钥开始上传 阿里云");

            OSSFederationCredentialProvider stsFederationTokenCredentialProvider = new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {

                    // Builds the token from the captured response each time the client asks, so it
                    // always hands back the same credentials.
                    STSVO.Credentials credential = stsVO.getCredentials();
                    String accessKeyId = credential.getAccessKeyId();
                    String accessKeySecret = credential.getAccessKeySecret();
                    String securityToken = credential.getSecurityToken();
                    String expiration = credential.getExpiration();

                    return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                }
            };

            // A new client is built for every upload with the application context and the
            // endpoint setting "redediting.oss.endpoint".
            OSS oss = new OSSClient(SessionApplication.getInstance(), System.getProperty("redediting.oss.endpoint", "https://oss-cn-hangzhou.aliyuncs.com"), stsFederationTokenCredentialProvider);

            // The bucket is fixed; objectKey names the remote object and filePath the local file
            // to read.
            final PutObjectRequest uploadRequest = new PutObjectRequest("example-video-bucket", objectKey, filePath);

            // Both listeners get this object, so they share its callback and totalSize.
            uploadRequest.setProgressCallback(new OssProgressListener(this));
            //设置上传回调
            oss.asyncPutObject(uploadRequest, new OssResultCallback(this));

        }
    }


    public interface OssUploadCallback {

        void onProgress(int progress);

        void onUploaded(String videoKey, long totalSize);

        void onFailure(String message);
    }




    public void uploadWork(String videoUrl,
                            String templateId,
                            String coverUrl,
                            String title,
                            int videoSize,
                            final WorkUploadCallback callback) {

        UploadWorkParam param = new UploadWorkParam();
        param.title = title;
        param.videoUrl = videoUrl;
        // The work is always sent with empty content text.
        param.content = "";
        param.videoSize = videoSize;
        param.coverUrl = coverUrl;
        param.templateId = templateId;

        api.uploadWork(param).enqueue(new RetrofitCallback<WorkUploadVO>() {
            @Override
            public void onResult(WorkUploadVO workUploadVO, RetrofitException retrofitException) {

                // With no callback the result is dropped.
                if (callback == null)  return;

                // Any response without an exception counts as success, even if the body is null.
                if (retrofitException != null) {
                    callback.onFail(retrofitException.getMessage());
                } else {

                    callback.onSuccess(workUploadVO);
                }
            }
        });

    }


    public interface WorkUploadCallback {

        void onSuccess(WorkUploadVO workUploadVO);
        void onFail(String message);
    }


    static class OssProgressListener implements OSSProgressCallback<PutObjectRequest> {


        final StsUploadCallback stsUploadCallback;

        OssProgressListener(StsUploadCallback stsUploadCallback) {

            this.stsUploadCallback = stsUploadCallback;
        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {


            LogUtil.debug("CompileAndUploadActivity", "current size " + currentSize + "total Size " + totalSize);
            // The total is saved before the checks so onUploaded can report it even when there is
            // no caller callback.
            this.stsUploadCallback.totalSize = totalSize;
            // A zero total would divide by zero below, so no percentage is sent for it.
            if (totalSize == 0 || stsUploadCallback.callback == null){
                return;
            }


            // Multiplying before dividing keeps integer precision: 3 500 000 of 10 000 000 gives
            // 350 000 000 / 10 000 000 = 35, while dividing first would give 0.
            int progress = (int) (100 * currentSize / totalSize);
            LogUtil.debug("CompileAndUploadActivity", "上传阿里云 ，进度" + progress);

            stsUploadCallback.callback.onProgress(progress);
        }
    }


    static class OssResultCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

        final StsUploadCallback stsUploadCallback;

        OssResultCallback(StsUploadCallback stsUploadCallback) {

            this.stsUploadCallback = stsUploadCallback;
        }


        @Override
        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

            if (this.stsUploadCallback.callback != null) {
                // The client error message is used first, then the service error message, then
                // fixed text when both are null.
                String message = clientException != null ? clientException.getMessage() : serviceException != null ? serviceException.getMessage() : "上传云端失败";
                this.stsUploadCallback.callback.onFailure(message);
            }
        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult putObjectResult) {

            // The reported key is the public media host (setting "redediting.media.url") joined
            // with the object key of the request.
            String videoKey = System.getProperty("redediting.media.url", "https://v1.media.example/") + request.getObjectKey();

            if (this.stsUploadCallback.callback != null) {
                // The caller gets the full media URL as videoKey, not the bare object key,
                // together with the last total size reported by progress.
                this.stsUploadCallback.callback.onUploaded(videoKey, this.stsUploadCallback.totalSize);
            }
        }
    }

}
