/*
 * Builds a dialog whose whole content is one RelativeLayout, shown at the bottom of the screen,
 * full width and as tall as its content.
 */
package com.peltenix.eframework.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.peltenix.eframework.R;

/**
 * 底部弹出的对话框，内容放在 getContentView() 返回的 RelativeLayout 容器中。
 */
public class ContentDialog extends Dialog {

    private final RelativeLayout container;

    public ContentDialog(Context context) {
        super(context, R.style.updateDialog);
        container = new RelativeLayout(context);
        // The container becomes the dialog's content here, and views added to getContentView() go
        // into it.
        super.setContentView(container);
        Window window = getWindow();
        // getWindow can return null, and then the bottom placement and sizing are skipped.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public View getContentView() {
        return container;
    }

    public void setBackgroundColor(int color) {
        container.setBackgroundColor(color);
    }

    public void showDialog() {
        show();
    }
}
