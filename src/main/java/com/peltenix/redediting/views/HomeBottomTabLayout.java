/*
 * Horizontal bottom bar that builds one equally weighted HomeTabItem for each entry of the
 * parallel title and icon arrays, marks the first one selected, and routes every item click
 * through one shared internal listener. That listener forwards the index to the outside callback
 * first and then moves the selected look. As a result, the row of items and currentIndex follow
 * clicks as well as direct setCurrentIndex calls.
 */
package com.peltenix.redediting.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenix.redediting.R;

import java.util.ArrayList;
import java.util.List;

public class HomeBottomTabLayout extends LinearLayout {
    private static final String[] tabTitles = {"模板", "我的"};
    /**
     * Read with the same index as tabTitles, so it needs at least as many entries; setupTabs loops
     * over tabTitles.length.
     */
    private static final int[] tabIcons = {R.drawable.home_tab_mode_selector, R.drawable.home_tab_mine_selector};
    /**
     * Starts at 0 to match setupTabs, which marks tab 0 selected without going through
     * setCurrentIndex.
     */
    private int currentIndex = 0;
    private List<HomeTabItem> tabViews = new ArrayList<>();


    public HomeBottomTabLayout(Context context) {
        this(context, null);
    }

    public HomeBottomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public HomeBottomTabLayout(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        // setupTabs can use tabViews and tabClickListener here because field initialisers run
        // right after super returns, before the rest of this body.
        setupTabs();
        setBackgroundColor(Color.WHITE);
    }


    private HomeTabItem createTab(String title, Drawable icon, int position) {
        HomeTabItem view = new HomeTabItem(getContext());
        view.setName(title);
        view.setIcon(icon);
        // Every tab has weight 1 and MATCH_PARENT width, so the tabs split the bar's width
        // equally.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        view.setLayoutParams(params);
        view.setViewCallback(tabClickListener);
        view.setIndex(position);
        return view;
    }

    private TabSelectListener callback;

    private TabSelectListener tabClickListener = new TabSelectListener() {
        @Override
        public void onTabSelected(int index) {
            if (callback != null) {
                // The outer callback runs before setCurrentIndex, so getCurrentIndex called inside
                // it still returns the previously selected index.
                callback.onTabSelected(index);
            }
            // A click updates the selected look and currentIndex.
            setCurrentIndex(index);
        }
    };


    /**
     * 构建tab
     */
    private void setupTabs() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        tabViews.clear();
        removeAllViews();
        for (int i = 0; i < tabTitles.length; i++) {
            HomeTabItem tab = createTab(tabTitles[i], getResources().getDrawable(tabIcons[i]), i);
            addView(tab);
            tabViews.add(tab);
        }
        tabViews.get(0).applySelectedState(true);

    }

    /**
     * 选中指定的tab，其余取消选中
     */
    private void selectTab(int index) {
        // An index outside 0..size-1 matches no tab, so every tab is drawn unselected while
        // currentIndex keeps that value.
        for (int i = 0; i < tabViews.size(); i++) {
            HomeTabItem tabItem = tabViews.get(i);
            if (i == index) {
                tabItem.applySelectedState(true);
            } else {
                tabItem.applySelectedState(false);
            }
        }
    }


    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        selectTab(currentIndex);
    }

    public void setViewCallback(TabSelectListener callback) {
        this.callback = callback;
    }


    public interface TabSelectListener {
        void onTabSelected(int index);
    }

    public static class HomeTabItem extends LinearLayout implements OnClickListener {
        private ImageView iconView;
        private TextView nameView;
        private int index;
        private TabSelectListener listener;

        public HomeTabItem(Context context) {
            this(context, null);
        }

        public HomeTabItem(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }


        public HomeTabItem(Context context, AttributeSet attrs, int defStyleAttrs) {
            super(context, attrs, defStyleAttrs);
            init(context);
        }

        private void init(Context context) {
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            // Inflating with attachToRoot true returns this item itself, so the lookups search its
            // children and the click listener covers the whole item.
            View view = LayoutInflater.from(context).inflate(R.layout.home_tab_item_layout, this, true);
            iconView = view.findViewById(R.id.ivIcon);
            nameView = view.findViewById(R.id.tvName);
            view.setOnClickListener(this);
        }

        public void applySelectedState(boolean isSelected) {
            // Both children get the state so any state-based resources on the icon and the name
            // switch together.
            nameView.setSelected(isSelected);
            iconView.setSelected(isSelected);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // index was set by createTab to the tab's position, and listener is the layout's
                // tabClickListener.
                listener.onTabSelected(index);
            }
        }

        public void setIcon(Drawable icon) {
            iconView.setImageDrawable(icon);
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void setViewCallback(TabSelectListener callback) {
            this.listener = callback;
        }
    }

}
