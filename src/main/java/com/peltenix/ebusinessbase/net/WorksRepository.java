/*
 * Wraps the works endpoints for callers: each public method builds a request body, enqueues it,
 * turns the RetrofitCallback result into a WorkOperationListener or WorkShareListener call, and
 * registers the call with CallTracker so an owner can stop everything pending through cancelAll.
 */
package com.peltenix.ebusinessbase.net;

import com.peltenix.eframework.net.RetrofitCallback;
import com.peltenix.eframework.net.RetrofitException;
import com.peltenix.eframework.net.RetrofitManager;
import com.peltenix.eframework.net.RetrofitResult;

import java.util.List;

import retrofit2.Call;

public class WorksRepository extends CallTracker {

    private WorksApi api;

    public WorksRepository() {
        this.api = RetrofitManager.getRetrofit().create(WorksApi.class);
    }


    /**
     * Joins ids with commas, for example ["a","b","c"] builds "a,b,c," and the trailing comma is
     * cut off to give "a,b,c"; a null or empty list gives an empty string.
     */
    private String joinIds(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            sb.append(ids.get(i)).append(",");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * 获取分享内容
     */
    public void getShareInfo(String worksId, final WorkShareListener listener) {
        WorkParam param = new WorkParam();
        param.setWorksId(worksId);
        Call<RetrofitResult<WorkShareVO>> call = api.shareWork(param);
        call.enqueue(new RetrofitCallback<WorkShareVO>() {
            @Override
            public void onResult(WorkShareVO info, RetrofitException e) {
                // A null listener is allowed; the result is then dropped.
                if (null == listener) {
                    return;
                }
                // Success needs both no error and a non-null body; a null body gives the fixed
                // fallback message, otherwise the exception's message is passed on.
                if (e == null && info != null) {
                    listener.onSuccess(info);
                } else {
                    String msg = info == null ? "分享内容获取失败" : e.getMessage();
                    listener.onError(msg);
                }
            }
        });
        // Registered after enqueue, so cancelAll on this repository also stops the in-flight
        // request.
        addCall(call);
    }

    /**
     * 修改作品名称
     */
    public void renameWork(String workId, String name, final WorkOperationListener listener) {
        RenameWorkParam param = new RenameWorkParam();
        param.title = name;
        param.worksId = workId;
        Call<RetrofitResult<Object>> call = api.changeTitle(param);
        call.enqueue(new RetrofitCallback<Object>() {
            @Override
            public void onResult(Object info, RetrofitException e) {
                if (null == listener) {
                    return;
                }
                // The response payload is ignored; only whether an error came back decides the
                // outcome.
                if (e != null) {
                    listener.onError(e.getMessage());
                } else {
                    listener.onSuccess();
                }
            }
        });
        addCall(call);
    }

    /**
     * 删除作品
     *
     * @param ids      要删除的作品ids
     */
    public void deleteWorks(List<String> ids, final WorkOperationListener listener) {
        WorkParam param = new WorkParam();
        // The server receives the ids as one comma-separated string in works_ids; an empty or null
        // list still sends the request with an empty string.
        param.setWorksIds(joinIds(ids));
        Call<RetrofitResult<Object>> call = api.deleteWorks(param);
        call.enqueue(new RetrofitCallback<Object>() {
            @Override
            public void onResult(Object info, RetrofitException e) {
                if (null == listener) {
                    return;
                }
                if (e != null) {
                    listener.onError(e.getMessage());
                } else {
                    listener.onSuccess();
                }
            }
        });
        addCall(call);
    }

    /**
     * Base for both listener types, so every failure path reports just a message string.
     */
    public interface ErrorListener {
        void onError(String errMsg);
    }

    public interface WorkOperationListener extends ErrorListener {
        void onSuccess();
    }

    public interface WorkShareListener extends ErrorListener {
        void onSuccess(WorkShareVO info);
    }
}
