/*
 * Shows templates in a two-column staggered grid under a row of category tabs, driven by
 * TemplatePresenter. Setup wires the views, creates the presenter and loads categories: if they
 * load, the tabs are shown; if they fail, the tabs are hidden and templates for id -1 are loaded.
 * Choosing a tab stores its id in currentCategoryId and refreshes, and every refresh asks the
 * presenter for that id's templates. Results come back through showTemplates and showError, which
 * end the refresh animation and switch between the grid, the empty tip and the error tip. Load
 * more ends at once without fetching.
 */
package com.peltenix.redediting.template;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.peltenix.ebusinessbase.views.EBaseEmptyView;
import com.peltenix.ebusinessbase.views.NetErrorView;
import com.peltenix.eframework.ui.BetterRecyclerView;
import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.redediting.EBaseHomeFragment;
import com.peltenix.redediting.R;
import com.peltenix.redediting.presenter.TemplatePresenter;
import com.peltenix.redediting.net.vo.TemplateCategoryVO;
import com.peltenix.redediting.net.vo.TemplatePageVO;
import com.peltenix.redediting.views.TemplateCategoryTabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class TemplateFragment extends EBaseHomeFragment implements OnRefreshListener, OnLoadMoreListener,
        TemplatePresenter.TemplateView {
    /**
     * Converted from dp to pixels once, when the class is loaded.
     */
    private static final int ITEM_SPACING_H = DisplayUtil.dpToPx(5.0F);
    private static final int ITEM_SPACING_V = DisplayUtil.dpToPx(8.0F);

    private SmartRefreshLayout refreshLayout;
    private TemplateAdapter adapter;
    private BetterRecyclerView recyclerView;
    private TemplatePresenter presenter;
    private TemplateCategoryTabLayout categoryTabLayout;
    private EBaseEmptyView emptyView;
    /**
     * Starts at 0 until a category is picked; hideCategoryTabs sets -1 for all templates.
     */
    private int currentCategoryId;

    @Override
    public View createHeaderView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.home_template_fragment, null);
    }

    @Override
    public void reload() {
        presenter.loadCategories();
    }

    @Override
    protected void onContentViewReady(View view) {
        super.onContentViewReady(view);

        refreshLayout = view.findViewById(R.id.srlMain);
        recyclerView = view.findViewById(R.id.rvMain);
        categoryTabLayout = view.findViewById(R.id.categoryLayout);
        emptyView = view.findViewById(R.id.emptyView);

        // The refresh listeners and the adapter are in place before the presenter exists, so any
        // result it reports finds them ready.
        setupRefresh();
        setupRecyclerView();

        presenter = new TemplatePresenter(this);
        presenter.setCategoryView(new TemplatePresenter.CategoryView() {
            @Override
            public void showError(String errorMsg) {
                // A category failure is not shown as an error; it falls back to the template list
                // for id -1.
                hideCategoryTabs();
            }

            @Override
            public void showCategories(List<TemplateCategoryVO.CategoryVO> categories) {
                categoryTabLayout.setVisibility(View.VISIBLE);
                categoryTabLayout.setTabData(categories);
            }
        });

        presenter.loadCategories();

        categoryTabLayout.setViewCallback(new TemplateCategoryTabLayout.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(TemplateCategoryVO.CategoryVO category) {
                if (category != null) {
                    currentCategoryId = category.getId();

                    // Only plays the refresh animation; the load itself comes from the direct
                    // onRefresh call that follows, with the newly stored id.
                    refreshLayout.autoRefreshAnimationOnly();
                    onRefresh(refreshLayout);
                }
            }
        });

        emptyView.setViewCallback(new NetErrorView.EmptyViewCallback() {
            @Override
            public void onRefresh() {
                // The retry button on the error tips reloads templates for the current category.
                TemplateFragment.this.onRefresh(refreshLayout);
            }
        });
    }

    // 分类加载失败时隐藏分类栏，加载全部模板
    private void hideCategoryTabs() {
        categoryTabLayout.setVisibility(View.GONE);
        currentCategoryId = -1;
        presenter.loadTemplates(-1);
    }

    private void showEmptyState() {
        emptyView.setTip("暂无作品");
        emptyView.setSubTip("快去试试剪一个作品");
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setRefreshBtn(View.GONE);
    }

    private void showErrorState() {
        emptyView.setTip("错误");
        emptyView.setSubTip("请稍后重试");
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setRefreshBtn(View.VISIBLE);
    }

    private void showNetworkError() {
        emptyView.setTip("哎呀！网络出问题了");
        emptyView.setSubTip("网络不给力，请检查您的网络设置");
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setRefreshBtn(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void hideEmptyTip() {
        emptyView.setVisibility(View.GONE);
    }

    private void setupRecyclerView() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // getChildAdapterPosition gives -1 for a view with no adapter position, and that
                // view also takes the first-row branch below with positions 0 and 1.
                int position = parent.getChildAdapterPosition(view);

                // 第一行不留顶部间距
                if (position < 2) {
                    outRect.left = ITEM_SPACING_H;
                    outRect.top = 0;
                } else {
                    outRect.left = ITEM_SPACING_H;
                    outRect.top = ITEM_SPACING_V;
                }

                outRect.bottom = 0;
                // With ITEM_SPACING_H on both sides of every cell, neighbouring columns sit 2 ×
                // 5dp = 10dp apart, while the outer edges get 5dp.
                outRect.right = ITEM_SPACING_H;
            }
        });

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not move items to close column gaps by
        // itself; the scroll listener below drops the span assignments on every scroll-state
        // change so that they are worked out again.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.invalidateSpanAssignments();
            }
        });
        adapter = new TemplateAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (presenter != null) {
            // Tells the presenter to cancel its pending work once the view is gone.
            presenter.cancelAll();
        }
    }

    @Override
    public void showTemplates(TemplatePageVO page) {
        // Results that arrive after the activity is gone or finishing are ignored.
        if (this.getActivity() == null || this.getActivity().isFinishing()) {
            return;
        }
        refreshLayout.finishRefresh();

        // Any empty result hides the grid and clears the adapter, then shows the empty tip without
        // a retry button.
        if (page == null || page.getList() == null || page.getList().size() == 0) {
            recyclerView.setVisibility(View.GONE);
            adapter.setTemplates(null);
            showEmptyState();
        } else {
            hideEmptyView();
            hideEmptyTip();
            // setTemplates replaces the list, so each result shows one page rather than adding to
            // the previous one.
            adapter.setTemplates(page.getList());
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (presenter != null) {
            presenter.loadTemplates(currentCategoryId);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout layout) {
        // Ends the load-more animation at once; no further page is requested.
        refreshLayout.finishLoadMore();
    }

    @Override
    public void showError(String errorMsg, boolean isNetworkError) {
        if (this.getActivity() == null || this.getActivity().isFinishing()) {
            return;
        }
        // Both animations are ended because either a refresh or a load-more could be running; the
        // grid and the adapter keep their previous contents.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        // Network errors and other errors differ only in their text; both show the retry button.
        if (isNetworkError) {
            showNetworkError();
        } else {
            showErrorState();
        }
    }
}
