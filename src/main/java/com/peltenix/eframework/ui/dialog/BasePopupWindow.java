/*
 * Full-screen popup base: the constructor installs the common_base_popup layout holding a mask
 * view, makes the popup focusable and outside-touchable and sets the HomePopupBottom animation
 * style. Every show method first checks isActivityGone and returns silently when the context is
 * null or its Activity is finishing, then calls the onShown hook; dismiss checks only for a null
 * context.
 */
package com.peltenix.eframework.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.peltenix.eframework.R;

import java.lang.reflect.Field;

/**
 * 弹窗基类
 */

public class BasePopupWindow extends PopupWindow {
    protected Context context;
    private View maskView;

    public BasePopupWindow(Context context) {
        // Created with no content and MATCH_PARENT in both directions so the popup and its mask
        // cover the parent; the content is set a few lines below.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        setLayoutInScreen(true);
        super.setContentView(LayoutInflater.from(context).inflate(R.layout.common_base_popup, null));
        // Gives the popup a background, which PopupWindow needs for outside touches to dismiss it
        // on older platform versions.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        // setMaskColor uses this view with no null check, so the layout must contain maskView.
        maskView = getContentView().findViewById(R.id.maskView);

        setAnimationStyle(R.style.HomePopupBottom);
    }

    private boolean isActivityGone() {
        return context == null || (context instanceof Activity && ((Activity) context).isFinishing());
    }

    /**
     * 弹窗显示之后调用，当前为空实现
     */
    private void onShown() {

    }

    public void showAtBottom() {
        if (context instanceof Activity) {
            // Anchors to the Activity's content root at the bottom edge with no offset; with a
            // non-Activity context nothing is shown.
            showAtLocation((View) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 设置遮罩颜色
     *
     * @param color 颜色值
     */
    protected void setMaskColor(int color) {
        maskView.setBackgroundColor(color);

    }

    public void setLayoutInScreen(boolean value) {
        // On API 21 and later sets PopupWindow's private mLayoutInScreen field by reflection; if
        // the field is missing or inaccessible the stack trace is printed and nothing changes.
        // Below API 21 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field privateField = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                privateField.setAccessible(true);
                privateField.set(this, value);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        // Dismissal goes ahead while the activity is finishing, so its teardown does not leak the
        // popup's window.
        if (context == null) {
            return;
        }
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (isActivityGone()) {
            return;
        }
        super.showAsDropDown(anchor);
        // onShown runs only after the superclass has been asked to show.
        onShown();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (isActivityGone()) {
            return;
        }
        super.showAsDropDown(anchor, xoff, yoff);
        onShown();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (isActivityGone()) {
            return;
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        onShown();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (isActivityGone()) {
            return;
        }
        super.showAtLocation(parent, gravity, x, y);
        onShown();
    }
}
