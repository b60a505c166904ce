/*
 * Dialog that shows one of the user's works in a VideoOperateView. bindWork copies the cover,
 * title, video path and id from a MyWorkVO into the view. The view's dismiss callback closes the
 * dialog, and its finish callback forwards the work id to the listener set with setCallback.
 */
package com.peltenix.redediting.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.peltenix.eframework.ui.dialog.ContentDialog;
import com.peltenix.redediting.net.vo.MyWorkVO;
import com.peltenix.redediting.views.VideoOperateView;

public class MyWorkDialog extends ContentDialog {
    private VideoOperateView contentView;

    public MyWorkDialog(Context context) {
        super(context);
        contentView = new VideoOperateView(context);
        // This calls the override below, which adds the view into the parent's content container
        // instead of replacing it.
        setContentView(contentView);
        setBackgroundColor(Color.parseColor("#FAF6F9FF"));
        contentView.setViewCallback(new VideoOperateView.OperateListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }

            @Override
            public void onFinish(String id) {
                // The callback is optional; with none set, a finished id is dropped.
                if (callback != null) {
                    callback.onSubmit(id);
                }
            }
        });
    }

    private OnTextSubmitListener callback;

    public void setCallback(OnTextSubmitListener callback) {
        this.callback = callback;
    }

    public void bindWork(final MyWorkVO vo) {
        // A null work leaves the view as it was.
        if (vo == null) {
            return;
        }
        contentView.withPlaceholder(vo.getCoverUrl());
        contentView.withName(vo.getTitle());
        contentView.withPath(vo.getVideoUrl());
        contentView.withId(vo.getId());
    }

    @Override
    public void setContentView(View contentView) {
        if (contentView == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The view is attached only when the parent's content view is a RelativeLayout; otherwise
        // it is not shown.
        if (getContentView() instanceof RelativeLayout) {
            ((RelativeLayout) getContentView()).addView(contentView, params);
        }
    }

    public interface OnTextSubmitListener {
        void onSubmit(String id);
    }
}
