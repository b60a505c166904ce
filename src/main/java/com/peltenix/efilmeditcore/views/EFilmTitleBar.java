/*
 * Title bar that inflates its own layout, shows a title set by the caller, and closes the hosting
 * screen when the back icon is tapped. The back handler finishes the Activity only when the
 * clicked view's context is an Activity; otherwise the tap does nothing.
 */
package com.peltenix.efilmeditcore.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenix.efilmeditcore.R;
import com.peltenix.eframework.util.ClickUtils;

public class EFilmTitleBar extends RelativeLayout {
    private TextView titleText;

    public EFilmTitleBar(Context context) {
        this(context, null);
    }

    public EFilmTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EFilmTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        final View layout = LayoutInflater.from(context)
                .inflate(R.layout.efilm_edit_title_bar, this, true);

        // Only the title view is kept, for setTitle; the back view just needs a listener.
        this.titleText = layout.findViewById(R.id.tvTitle);
        layout.findViewById(R.id.ivBack)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When ClickUtils reports a fast click, the tap is ignored.
                        if (ClickUtils.isFastClick(v)) {
                            return;
                        }
                        // A view's context can be a wrapper such as ContextThemeWrapper rather
                        // than the Activity itself; in that case the instanceof test fails and the
                        // screen stays open.
                        Context context = v.getContext();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
    }

    public void setTitle(String title) {
        this.titleText.setText(title);
    }
}
