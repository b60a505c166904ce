package com.peltenix.ebusinessbase.net;

import com.peltenix.eframework.net.RetrofitResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 作品相关接口
 */
public interface WorksApi {

    /**
     * 获取App配置信息
     */
    @POST("/index/config")
    Call<RetrofitResult<ConfigVO>> getConfig();

    /**
     * 上传作品
     */
    @POST("/works/upload")
    Call<RetrofitResult<WorkUploadVO>> uploadWork(@Body UploadWorkParam body);

    /**
     * 修改作品名称
     */
    @POST("/works/changeTitle")
    Call<RetrofitResult<Object>> changeTitle(@Body RenameWorkParam body);

    /**
     * 删除作品
     */
    @POST("/works/deleteWorks")
    Call<RetrofitResult<Object>> deleteWorks(@Body WorkParam body);


    /**
     * 获取授权信息
     */
    @POST("/works/getSts")
    Call<RetrofitResult<STSVO>> getSts();

    /**
     * 分享作品
     */
    @POST("/works/share")
    Call<RetrofitResult<WorkShareVO>> shareWork(@Body WorkParam body);

}
