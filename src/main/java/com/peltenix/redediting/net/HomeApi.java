package com.peltenix.redediting.net;

import com.peltenix.eframework.net.RetrofitResult;
import com.peltenix.redediting.net.params.PageParam;
import com.peltenix.redediting.net.params.TemplateParam;
import com.peltenix.redediting.net.vo.MyWorkPageVO;
import com.peltenix.redediting.net.vo.TemplateCategoryVO;
import com.peltenix.redediting.net.vo.TemplatePageVO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 首页接口：模板分类、模板列表、我的作品
 */
public interface HomeApi {

    /**
     * 模板分类
     */
    @POST("/template/category")
    Call<RetrofitResult<TemplateCategoryVO>> getCategories();

    /**
     * 分类下的模板
     */
    @POST("/template/list")
    Call<RetrofitResult<TemplatePageVO>> getTemplates(@Body TemplateParam body);

    /**
     * 我的作品（分页）
     */
    @POST("/works/list")
    Call<RetrofitResult<MyWorkPageVO>> getMyWorks(@Body PageParam body);
}
