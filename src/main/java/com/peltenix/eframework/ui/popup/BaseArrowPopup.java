/*
 * Builds a focusable popup that a touch outside can dismiss, whose vertical LinearLayout holds a
 * subclass's content view and an arrow view. The content is created on the first showAtOffset, and
 * the arrow goes after or before it according to arrowBelow. The popup is then shown over the
 * activity's decor view at the screen's left edge and height y, and then onShown runs.
 */
package com.peltenix.eframework.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.peltenix.eframework.util.DisplayUtil;

/**
 * 带箭头的气泡弹窗：contentLayout 中是子类的内容和箭头，arrowBelow 为 true 时箭头在内容下方。
 */
public abstract class BaseArrowPopup extends PopupWindow {

    protected Context context;
    protected LinearLayout contentLayout;
    private final View arrowView;
    private final boolean arrowBelow;

    public BaseArrowPopup(Context context, boolean arrowBelow) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.arrowBelow = arrowBelow;
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        arrowView = new View(context);
        // The arrow has only a size, 12 dp wide and 6 dp tall; subclasses give it a look through
        // getArrowView.
        arrowView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 12f), DisplayUtil.dpToPx(context, 6f)));
        setContentView(contentLayout);
        // An empty ColorDrawable background, together with outside touch and focus, lets a touch
        // outside the popup or the back key dismiss it.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public abstract View createContentView();

    public View getArrowView() {
        return arrowView;
    }

    /**
     * 弹窗显示后调用
     */
    public void onShown() {
    }

    /**
     * 弹窗左边贴屏幕左侧、顶部在 y，箭头的位置由子类按 x 对齐
     */
    public void showAtOffset(int x, int y) {
        // Nothing is shown unless the context is an activity that is still running, since the
        // popup needs its window.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // Children are added only once, so later shows reuse the same content. Index 1 puts the
        // arrow below the content; index 0 puts it above.
        if (contentLayout.getChildCount() == 0) {
            contentLayout.addView(createContentView());
            contentLayout.addView(arrowView, arrowBelow ? 1 : 0);
        }
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, y);
        onShown();
    }

    public void setLocation(int x, int y) {
        showAtOffset(x, y);
    }
}
