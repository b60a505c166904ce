/*
 * Category tab strip filled from a list of category objects. Selecting a tab looks up the category
 * at the same position and passes it to the registered listener, and loading data also reports the
 * first category.
 */
package com.peltenix.redediting.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.redediting.net.vo.TemplateCategoryVO;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * 分类Tab
 */
public class TemplateCategoryTabLayout extends TabLayout {

    public TemplateCategoryTabLayout(Context context) {
        this(context, null);
    }

    public TemplateCategoryTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateCategoryTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (callback != null) {
                    int position = tab.getPosition();
                    // Positions line up with categories because setTabData adds one tab per list
                    // entry in list order.
                    callback.onCategorySelected(categories.get(position));
                }
            }
        });
    }

    private List<TemplateCategoryVO.CategoryVO> categories;

    /**
     * 设置tab的数据
     */
    public void setTabData(List<TemplateCategoryVO.CategoryVO> data) {
        if (data == null || data.isEmpty()) {
            // Null or empty data leaves the current tabs, categories and visibility untouched.
            return;
        }
        if (data.size() == 1) {
            // 只有一个隐藏掉
            setVisibility(GONE);
        }
        // Assigned before any tab is added so that the selection listener looks positions up in
        // the new list.
        categories = data;
        removeAllTabs();
        int leftPadding = DisplayUtil.dpToPx(5.0F);
        for (TemplateCategoryVO.CategoryVO model : data) {
            TabLayout.Tab tab = newTab();
            View view = tab.view;
            // leftPadding is 5dp only on the first pass and is reset to 0 at the end of the loop,
            // so only the first tab gets a left inset; setMinimumWidth(0) lets each tab shrink to
            // its text.
            view.setPadding(leftPadding, 0, 0, 0);
            view.setMinimumWidth(0);
            TextView textView = new CategoryTabItem(getContext());
            textView.setText(model.getTitle());
            tab.setCustomView(textView);
            addTab(tab);
            leftPadding = 0;
        }
        // 如果有数据，默认通知第一个分类
        if (callback != null) {
            callback.onCategorySelected(data.get(0));
        }
    }


    private OnCategorySelectedListener callback;

    public void setViewCallback(OnCategorySelectedListener callback) {
        this.callback = callback;
    }

    public interface OnCategorySelectedListener {

        void onCategorySelected(TemplateCategoryVO.CategoryVO model);

    }
}
