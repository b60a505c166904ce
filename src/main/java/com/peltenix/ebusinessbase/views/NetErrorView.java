/*
 * Builds a white, vertically stacked, horizontally centered placeholder from an inflated layout
 * holding a picture, a tip, a sub-tip and a refresh button. The setters change the shown content.
 * A refresh click is forwarded to the registered EmptyViewCallback once ClickUtils.isFastClick has
 * filtered out rapid repeats.
 */
package com.peltenix.ebusinessbase.views;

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

import com.peltenix.ebusinessbase.R;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.eframework.util.ShapeUtil;

public class NetErrorView extends LinearLayout {
    private ImageView imageView;
    private TextView tipView;
    private TextView subTipView;
    /**
     * Protected so subclasses can show or hide the button.
     */
    protected View refreshButton;
    private EmptyViewCallback callback;

    public NetErrorView(Context context) {
        this(context, null);
    }

    public NetErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        setBackgroundColor(Color.WHITE);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true adds the layout's views to this view and returns this
        // view, so the lookups below search its new children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.ebase_net_error_layout, this, true);
        refreshButton = rootView.findViewById(R.id.tvRefresh);
        tipView = rootView.findViewById(R.id.tvTip);
        subTipView = rootView.findViewById(R.id.tvSubTip);
        imageView = rootView.findViewById(R.id.ivPic);
        // Gives the refresh button a red rounded background with a 5 dp corner radius.
        ShapeUtil.setRoundRectBackground(refreshButton, Color.parseColor("#FE5353"), DisplayUtil.dpToPx(context, 5.0F));
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v)) return;
                // With no callback set, a click that passes the fast-click check does nothing.
                if (callback != null) callback.onRefresh();
            }
        });
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setSubTip(String tip) {
        subTipView.setText(tip);
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    public void setViewCallback(EmptyViewCallback callback) {
        this.callback = callback;
    }

    public interface EmptyViewCallback {
        void onRefresh();
    }
}
