/*
 * Fetches the categories and a category's templates through HomeApi and passes the results to the
 * category and template views. Every call is registered with CallTracker through addCall. Only the
 * template request is also kept in templatesCall, so a new loadTemplates cancels the one before
 * it, while category requests can overlap. The template view is fixed at construction; the
 * category view is set later with setCategoryView, and category results that arrive before then
 * are dropped.
 */
package com.peltenix.redediting.presenter;

import com.peltenix.ebusinessbase.net.CallTracker;
import com.peltenix.eframework.net.RetrofitCallback;
import com.peltenix.eframework.net.RetrofitException;
import com.peltenix.eframework.net.RetrofitManager;
import com.peltenix.eframework.net.RetrofitResult;
import com.peltenix.redediting.net.HomeApi;
import com.peltenix.redediting.net.params.TemplateParam;
import com.peltenix.redediting.net.vo.TemplateCategoryVO;
import com.peltenix.redediting.net.vo.TemplatePageVO;

import java.util.List;

import retrofit2.Call;

/**
 * Loads the template categories and the templates of a category for the template tab.
 */
public class TemplatePresenter extends CallTracker {
    private final HomeApi api;
    private final TemplateView templateView;
    private CategoryView categoryView;
    private Call<RetrofitResult<TemplatePageVO>> templatesCall;

    public TemplatePresenter(TemplateView templateView) {
        this.templateView = templateView;
        this.api = RetrofitManager.getRetrofit().create(HomeApi.class);
    }

    public void setCategoryView(CategoryView categoryView) {
        this.categoryView = categoryView;
    }

    public void loadCategories() {
        Call<RetrofitResult<TemplateCategoryVO>> call = api.getCategories();
        call.enqueue(new RetrofitCallback<TemplateCategoryVO>() {
            @Override
            public void onResult(TemplateCategoryVO data, RetrofitException e) {
                // A category result that arrives with no category view set is discarded, not kept
                // for later.
                if (categoryView == null) {
                    return;
                }
                // A null or empty list counts as a failure; when there is no exception the message
                // shown is 暂无分类.
                if (e == null && data != null && data.getList() != null && !data.getList().isEmpty()) {
                    categoryView.showCategories(data.getList());
                } else {
                    categoryView.showError(e == null ? "暂无分类" : e.getMessage());
                }
            }
        });
        addCall(call);
    }

    /**
     * A category id of 0 or less asks for the templates of all categories.
     */
    public void loadTemplates(int categoryId) {
        TemplateParam param = new TemplateParam();
        param.setCategoryId(categoryId);
        // Only the latest request shows: an earlier one still on its way is cancelled.
        if (templatesCall != null) {
            templatesCall.cancel();
        }
        final Call<RetrofitResult<TemplatePageVO>> call = api.getTemplates(param);
        templatesCall = call;
        call.enqueue(new RetrofitCallback<TemplatePageVO>() {
            @Override
            public void onResult(TemplatePageVO data, RetrofitException e) {
                // A cancelled call's result is skipped, so an older category's templates never
                // replace newer ones.
                if (call.isCanceled()) {
                    return;
                }
                if (e == null) {
                    // 列表一次取完，末尾放 null 作为"到底了"的 footer
                    if (data != null && data.getList() != null && !data.getList().isEmpty()) {
                        // The null is appended to the response's own list, so the view gets one
                        // more entry than the server sent; 12 templates become 13 entries.
                        data.getList().add(null);
                    }
                    // Any response without an exception is passed on, even when data is null or
                    // its list is empty, so the view must handle both.
                    templateView.showTemplates(data);
                } else {
                    // An error whose code equals NETWORK_UNAVAIABLE is flagged to the view as a
                    // network error.
                    templateView.showError(e.getMessage(), "NETWORK_UNAVAIABLE".equals(e.getCode()));
                }
            }
        });
        addCall(call);
    }

    public interface TemplateView {
        void showTemplates(TemplatePageVO page);

        void showError(String errorMsg, boolean isNetworkError);

        void reload();
    }

    public interface CategoryView {
        void showError(String errorMsg);

        void showCategories(List<TemplateCategoryVO.CategoryVO> categories);
    }
}
