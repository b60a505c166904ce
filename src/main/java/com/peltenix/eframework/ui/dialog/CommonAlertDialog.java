/*
 * Alert dialog assembled by a Builder: setters store text, listeners and flags, and create
 * inflates common_dialog_alert, fills each region from those values and hides each region whose
 * value is absent. Each button click calls its listener, if set, and then dismisses the dialog.
 * create returns an unshown CommonAlertDialog with the updateDialog theme, a 280 dp wide content
 * area and the stored cancel settings.
 */
package com.peltenix.eframework.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenix.eframework.R;
import com.peltenix.eframework.util.DisplayUtil;

/**
 * 公共提示对话框
 */
public class CommonAlertDialog extends Dialog {

    public CommonAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class Builder {
        private String title;
        private String subtitle;
        private String message;
        private String positiveText, negativeText, neutralText;
        private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
        private Context context;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private boolean showCloseButton = false;
        private boolean centerMessage = false;
        private float buttonTextSize = 0;
        // Only messageTextColor has an initializer, but all three ints start at 0, which create
        // treats as no override.
        private int positiveTextColor, negativeTextColor, messageTextColor = 0;

        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * 点击空白区域是否关闭当前界面
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        // 不再提醒
        private boolean showCheckHint;

        private CheckChangeListener checkListener;

        // Receives the toggle's new selected state after each tap.
        public interface CheckChangeListener {
            void onCheckedChanged(boolean checked);
        }

        public CommonAlertDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Built first so the click listeners below can capture it and dismiss it.
            final CommonAlertDialog dialog = new CommonAlertDialog(context, R.style.updateDialog);
            // 得到自定义对话框
            View layout = inflater.inflate(R.layout.common_dialog_alert, null);
            // Divider visibility follows the buttons: a missing positive or negative hides both
            // dividers, a missing neutral hides only divide02. So positive plus negative shows
            // divide01 alone, and all three buttons show both.
            final View divide01 = layout.findViewById(R.id.button_divide_1);
            final View divide02 = layout.findViewById(R.id.button_divide_2);
            // 设置标题
            if (!TextUtils.isEmpty(title)) {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            } else {
                layout.findViewById(R.id.title).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(subtitle)) {
                ((TextView) layout.findViewById(R.id.subtitle)).setText(subtitle);
            } else {
                layout.findViewById(R.id.subtitle).setVisibility(View.GONE);
            }

            // 设置内容区域
            if (message != null) {
                TextView dialogMessage = layout.findViewById(R.id.message);
                dialogMessage.setText(Html.fromHtml(message));
                if (!TextUtils.isEmpty(title)) {
                    // 有title时候设置message底部间距
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, DisplayUtil.dpToPx(context, 20));
                    dialogMessage.setLayoutParams(params);
                }
                if (messageTextColor != 0) {
                    dialogMessage.setTextColor(messageTextColor);
                }
                // centerMessage centers the text horizontally; otherwise it is left aligned.
                dialogMessage.setGravity(centerMessage ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
            } else {
                layout.findViewById(R.id.message).setVisibility(View.GONE);
            }
            if (showCheckHint) {
                layout.findViewById(R.id.ll_check_hint_wrapper).setVisibility(View.VISIBLE);
                final ImageView checkHint = layout.findViewById(R.id.iv_dialog_no_more_hint);
                checkHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The image's selected state is the checked state; it is flipped before
                        // notifying so the listener gets the new value.
                        checkHint.setSelected(!checkHint.isSelected());
                        if (checkListener != null) {
                            checkListener.onCheckedChanged(checkHint.isSelected());
                        }
                    }
                });
            } else {
                layout.findViewById(R.id.ll_check_hint_wrapper).setVisibility(View.GONE);
            }
            Button dialogBtn;
            // 设置按钮1名称和监听事件
            if (positiveText != null) {
                dialogBtn = layout.findViewById(R.id.btn_positive);
                if (positiveTextColor != 0) {
                    dialogBtn.setTextColor(positiveTextColor);
                }
                if (buttonTextSize != 0) {
                    // TextView.setTextSize(float) reads the value as sp.
                    dialogBtn.setTextSize(buttonTextSize);
                }
                dialogBtn.setText(positiveText);
                dialogBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss, so it can still read the dialog's
                        // views.
                        if (positiveListener != null)
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            } else {
                layout.findViewById(R.id.btn_positive).setVisibility(View.GONE);
                divide01.setVisibility(View.GONE);
                divide02.setVisibility(View.GONE);
            }
            // 设置按钮2名称和监听事件
            if (negativeText != null) {
                dialogBtn = layout.findViewById(R.id.btn_negative);
                if (negativeTextColor != 0) {
                    dialogBtn.setTextColor(negativeTextColor);
                }
                if (buttonTextSize != 0) {
                    dialogBtn.setTextSize(buttonTextSize);
                }
                dialogBtn.setText(negativeText);
                dialogBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null)
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            } else {
                layout.findViewById(R.id.btn_negative).setVisibility(View.GONE);
                divide01.setVisibility(View.GONE);
                divide02.setVisibility(View.GONE);
            }

            // 设置按钮3名称和监听事件
            if (neutralText != null) {
                dialogBtn = layout.findViewById(R.id.btn_neutral);
                dialogBtn.setText(neutralText);
                if (buttonTextSize != 0) {
                    dialogBtn.setTextSize(buttonTextSize);
                }
                dialogBtn.setVisibility(View.VISIBLE);
                dialogBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (neutralListener != null)
                            neutralListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            } else {
                layout.findViewById(R.id.btn_neutral).setVisibility(View.GONE);
                divide02.setVisibility(View.GONE);
            }

            //设置中间的自定义布局
            LinearLayout linearLayout = layout.findViewById(R.id.content);
            // The custom view replaces any existing children of the content container and fills
            // it.
            if (customView != null) {
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.removeAllViews();
                linearLayout.addView(customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                linearLayout.setVisibility(View.GONE);
            }

            //设置关闭按钮及操作
            ImageButton button = layout.findViewById(R.id.btn_close);
            // The close button only dismisses; no listener is called.
            if (showCloseButton) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
            // Dialog.setCanceledOnTouchOutside(true) also turns cancelable on, so with the default
            // canceledOnTouchOutside a setCancelable(false) call alone still leaves the dialog
            // cancelable.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Width is 280 dp converted to pixels by DisplayUtil.dpToPx; height wraps the content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    new ViewGroup.LayoutParams(DisplayUtil.dpToPx(context, 280),
                            ViewGroup.LayoutParams.WRAP_CONTENT)));
            return dialog;
        }
    }
}
