/*
 * Banner that slides down to show a message and hides itself two seconds later. show sets the
 * text, restarts the delayed hide task on the main handler, and animates translationY from minus
 * the view's height to zero over 500 ms. onSizeChanged keeps that height current. Until the first
 * layout the height is zero, so a show before then has no visible slide.
 */
package com.peltenix.euercenter.login;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenix.eframework.util.ThreadUtils;
import com.peltenix.euercenter.R;

/**
 * 警告
 */
public class ErrorWarningView extends LinearLayout {
    private TextView messageText;

    public ErrorWarningView(Context context) {
        this(context, null);
    }

    public ErrorWarningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorWarningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView(context);
    }

    private void inflateView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot is true, so the layout's children are added to this LinearLayout and the
        // returned view is this view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.user_login_error_tip_dialog, this, true);
        messageText = v.findViewById(R.id.tvWarning);
    }

    /**
     * 隐藏
     */
    public void hide() {
        setVisibility(GONE);
    }

    int height;

    /**
     * This is a single shared instance, so removeCallbacks in show can find and drop a hide that
     * is still pending.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * 显示
     *
     * @param message 信息
     */
    public void show(String message) {
        messageText.setText(message);
        // 隐藏
        final int delayMillis = 2000;
        // A new message cancels the hide still pending for an earlier one, so it gets its own two
        // seconds.
        ThreadUtils.getMainHandler().removeCallbacks(hideTask);
        ThreadUtils.postDelayed(hideTask, delayMillis);
        // 滚下来
        ObjectAnimator.ofFloat(this, "translationY", -height, 0).setDuration(500).start();
        setVisibility(VISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }
}
