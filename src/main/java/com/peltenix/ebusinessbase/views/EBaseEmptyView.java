/*
 * Reuses the network-error view as an empty-works placeholder. Each constructor chain ends by
 * setting its own picture and two prompt lines and hiding the refresh button, which setRefreshBtn
 * can show again.
 */
package com.peltenix.ebusinessbase.views;

import android.content.Context;
import android.util.AttributeSet;

import com.peltenix.ebusinessbase.R;

public class EBaseEmptyView extends NetErrorView {
    public EBaseEmptyView(Context context) {
        this(context, null);
    }

    public EBaseEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EBaseEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDefaultContent();
    }

    private void setDefaultContent() {
        setImage(getResources().getDrawable(R.drawable.ebase_empty_pic));
        setTip("暂无作品");
        setSubTip("快去试试剪一个作品");
        refreshButton.setVisibility(GONE);
    }

    public void setRefreshBtn(int visibility) {
        refreshButton.setVisibility(visibility);
    }
}
