/*
 * Shows the logged-in user's works as a paged list with pull-to-refresh and load-more, plus a
 * long-press edit mode for deleting several works. onContentViewReady builds the views and starts
 * the first refresh. loadPage fetches a page, keeps only the newest request in pending, ignores
 * answers from any other request, and then replaces or extends the adapter while tracking page and
 * loaded against the server total. Deleting goes through a confirmation dialog to WorksRepository
 * and then reloads from page 1. Login, logout and the rename result also update the list, and
 * onDestroyView cancels the outstanding calls.
 */
package com.peltenix.redediting.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenix.ebusinessbase.config.ConfigManager;
import com.peltenix.ebusinessbase.dialog.DeleteDialog;
import com.peltenix.ebusinessbase.net.WorksRepository;
import com.peltenix.ebusinessbase.views.EBaseEmptyView;
import com.peltenix.eframework.net.RetrofitCallback;
import com.peltenix.eframework.net.RetrofitException;
import com.peltenix.eframework.net.RetrofitManager;
import com.peltenix.eframework.net.RetrofitResult;
import com.peltenix.eframework.util.ToastUtils;
import com.peltenix.euercenter.login.UserSession;
import com.peltenix.redediting.EBaseHomeFragment;
import com.peltenix.redediting.EHomeActivity;
import com.peltenix.redediting.R;
import com.peltenix.redediting.net.HomeApi;
import com.peltenix.redediting.net.params.PageParam;
import com.peltenix.redediting.net.vo.MyWorkPageVO;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import retrofit2.Call;

/**
 * 我的作品：登录用户的作品分页列表，长按进入多选删除
 */
public class MineFragment extends EBaseHomeFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * The page size sent with each request; the end of the list is found by counting items against
     * the total, not by a short page.
     */
    private static final int PAGE_SIZE = 20;
    // RenameActivity.startRename 的 requestCode，结果带 "title" 和 "id"
    private static final int RENAME_REQUEST = 702;

    private SmartRefreshLayout refreshLayout;
    private MyWorkAdapter adapter;
    private EBaseEmptyView emptyView;
    private View editBar;
    private View deleteButton;
    private HomeApi api;
    private final WorksRepository repository = new WorksRepository();
    /**
     * The newest page request; loadPage drops any response whose call is not this one.
     */
    private Call<RetrofitResult<MyWorkPageVO>> pending;
    // 已加载到的页码
    private int page;
    /**
     * Items received since the last first-page load, compared with the server total to decide
     * whether load-more stays enabled.
     */
    private int loaded;

    @Override
    public View createHeaderView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.home_mine_fragment, null);
    }

    @Override
    protected void onContentViewReady(View view) {
        super.onContentViewReady(view);
        // The API is created here, so loadPage works only after this method has run.
        api = RetrofitManager.getRetrofit().create(HomeApi.class);
        refreshLayout = view.findViewById(R.id.srlMain);
        emptyView = view.findViewById(R.id.emptyView);
        editBar = view.findViewById(R.id.llEdit);
        deleteButton = view.findViewById(R.id.tvDelete);
        RecyclerView recyclerView = view.findViewById(R.id.rvMain);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyWorkAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        adapter.setOnItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                enterEditMode();
                return true;
            }
        });
        adapter.setCheckListener(new MyWorkAdapter.CheckListener() {
            @Override
            public void onCheckChanged() {
                // The delete button is enabled while at least one work is checked.
                deleteButton.setEnabled(adapter.hasChecked());
            }
        });
        deleteButton.setOnClickListener(this);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        // 作品菜单的分享、复制按钮要看配置，先取一次
        ConfigManager.getInstance().getConfig();
        // The first page loads as soon as the views exist.
        onRefresh();
    }

    /**
     * Reloads the first page; without a login the list is emptied instead.
     */
    @Override
    public void onRefresh() {
        // Before onContentViewReady nothing is set up, so a refresh triggered earlier, e.g. by a
        // login event, does nothing.
        if (adapter == null) {
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            // Without a login there is nothing to fetch: the list is cleared, the empty view is
            // shown and the refresh spinner is stopped, since no request will stop it.
            adapter.setWorks(null);
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.finishRefresh();
            return;
        }
        loadPage(1);
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        onRefresh();
    }

    @Override
    public void onLoadMore(RefreshLayout layout) {
        if (UserSession.getInstance().isLoggedIn()) {
            // Asks for the page after the last one loaded, e.g. page 3 after pages 1 and 2.
            loadPage(page + 1);
        } else {
            // Without a login the load-more spinner is stopped at once.
            refreshLayout.finishLoadMore();
        }
    }

    private void loadPage(final int pageNo) {
        if (pending != null) {
            // Cancelling the previous call means a refresh replaces a load-more still in flight,
            // and the other way round.
            pending.cancel();
        }
        final Call<RetrofitResult<MyWorkPageVO>> call = api.getMyWorks(PageParam.newInstance(pageNo, PAGE_SIZE));
        pending = call;
        call.enqueue(new RetrofitCallback<MyWorkPageVO>() {
            @Override
            public void onResult(MyWorkPageVO data, RetrofitException e) {
                // 被新请求取代的结果不再显示
                if (call != pending || !isAlive()) {
                    return;
                }
                // Both spinners are stopped, whichever of the two started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (e != null || data == null) {
                    // On failure page and loaded keep their values, so the next load-more asks for
                    // the same page again.
                    ToastUtils.showBottomToast(e == null ? "加载失败" : e.getMessage());
                    return;
                }
                page = pageNo;
                if (pageNo == 1) {
                    // A first page restarts the count and replaces the list; later pages are
                    // appended.
                    loaded = 0;
                    adapter.setWorks(data.getList());
                } else {
                    adapter.addWorks(data.getList());
                }
                loaded += data.getList() == null ? 0 : data.getList().size();
                // Load-more stays enabled until the received count reaches the total; with a total
                // of 45, pages of 20 bring the count to 20, 40 and then 45, and the third page
                // turns it off.
                refreshLayout.setEnableLoadMore(loaded < data.getTotal());
                // The empty view follows the adapter's item count after the update, so a failed
                // page 1 leaves it unchanged.
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void enterEditMode() {
        adapter.enterEditMode();
        // No work is checked on entering edit mode, so the delete button starts disabled.
        deleteButton.setEnabled(false);
        editBar.setVisibility(View.VISIBLE);
        // The tab bar is hidden while the edit bar shows, but only when the host activity is
        // EHomeActivity.
        if (getActivity() instanceof EHomeActivity) {
            ((EHomeActivity) getActivity()).hideTabBar();
        }
    }

    private void exitEditMode() {
        adapter.reset();
        editBar.setVisibility(View.GONE);
        if (getActivity() instanceof EHomeActivity) {
            ((EHomeActivity) getActivity()).showTabBar();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCancel) {
            exitEditMode();
        } else if (v.getId() == R.id.tvDelete && adapter.hasChecked()) {
            final DeleteDialog dialog = new DeleteDialog(getContext());
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    deleteChecked();
                }
            });
            dialog.showMessage("删除视频", "删除将无法恢复，确定要删除创作吗？");
        }
    }

    private void deleteChecked() {
        repository.deleteWorks(adapter.getCheckedIds(), new WorksRepository.WorkOperationListener() {
            @Override
            public void onSuccess() {
                ToastUtils.showBottomToast("删除成功");
                // After a successful delete, edit mode ends and the list reloads from page 1 so
                // the removed works disappear.
                exitEditMode();
                onRefresh();
            }

            @Override
            public void onError(String errMsg) {
                // On error, edit mode and the checked works stay as they are, so the user can try
                // again.
                ToastUtils.showBottomToast(errMsg);
            }
        });
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful rename that returns a result intent, received after the adapter
        // exists, updates the title of the work with the returned id.
        if (requestCode == RENAME_REQUEST && resultCode == Activity.RESULT_OK && data != null
                && adapter != null) {
            adapter.updateTitle(data.getStringExtra("title"),
                    data.getStringExtra("id"));
        }
    }

    @Override
    public void onLoginDestroy() {
        // 登录页关闭后按登录状态重新加载
        onRefresh();
    }

    @Override
    public void onLogout() {
        // Reloads according to the login state; once the session reports logged out, onRefresh
        // empties the list.
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing pending makes any late answer fail the call != pending check, so it is dropped;
        // the repository's calls are cancelled as well.
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        repository.cancelAll();
    }
}
