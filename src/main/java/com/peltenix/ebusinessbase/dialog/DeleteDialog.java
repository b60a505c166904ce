/*
 * A confirm dialog with a title, a message and two buttons. The show methods store the text in
 * fields before calling show, and initViews copies those fields into the views that
 * createContentView inflated. Cancel closes the dialog; confirm only calls the registered listener
 * and leaves the dialog open.
 */
package com.peltenix.ebusinessbase.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peltenix.ebusinessbase.R;
import com.peltenix.eframework.ui.dialog.BaseDialog;
import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.eframework.util.ShapeUtil;
import com.peltenix.eframework.util.ClickUtils;

public class DeleteDialog extends BaseDialog implements View.OnClickListener {

    protected TextView cancelButton;
    protected TextView sureButton;
    protected TextView titleView;
    protected TextView contentView;

    /**
     * Default button labels; showMessageWithButtons overwrites them, so later showMessage calls on
     * the same instance keep the labels from that call.
     */
    protected String confirmText = "删除";
    protected String cancelText = "取消";

    protected String titleText;
    protected String contentText;

    protected View.OnClickListener confirmListener;

    public DeleteDialog(Context context) {
        super(context, true);
    }


    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void showMessage(String title, String content) {

        this.titleText = title;
        this.contentText = content;
        // The fields are set before show() so that they hold the new text when the views are
        // filled.
        this.show();
    }

    public void showMessageWithButtons(String title, String content, String confirm, String cancel) {

        this.titleText = title;
        this.contentText = content;
        this.confirmText = confirm;
        this.cancelText = cancel;
        this.show();
    }

    @Override
    public View createContentView() {
        // Views are looked up here, so initViews must run after this method or the fields are still
        // null.
        View view = LayoutInflater.from(context).inflate(R.layout.home_delete_dialog_layout, contentLayout, false);
        cancelButton = view.findViewById(R.id.tvCancel);
        sureButton = view.findViewById(R.id.tvSure);
        titleView = view.findViewById(R.id.tvTitle);
        contentView = view.findViewById(R.id.tvContent);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        // Gives the dialog a white card with 4 dp corners and the confirm button a red rounded
        // background.
        ShapeUtil.setRoundRectBackground(view, Color.WHITE, DisplayUtil.dpToPx(4.0F));
        ShapeUtil.setRoundRectBackground(sureButton, 0xfffa4d46, DisplayUtil.dpToPx(4.0F));
        return view;
    }

    @Override
    public void initViews() {

        titleView.setText(titleText);
        contentView.setText(contentText);
        sureButton.setText(confirmText);
        cancelButton.setText(cancelText);
    }

    @Override
    public void onClick(View view) {
        // Repeated taps that ClickUtils counts as too fast are dropped for both buttons.
        if (ClickUtils.isFastClick(view)) {
            return;
        }

        if (view == cancelButton) {
            dismiss();
        } else if (view == sureButton) {

            // Confirm does not dismiss, so the listener has to close the dialog if needed; with no
            // listener the tap does nothing.
            if (confirmListener != null) {
                confirmListener.onClick(view);
            }
        }
    }
}
