/*
 * Consent dialog for the service agreement and privacy policy, shown once. show returns null
 * without a dialog when the preference protocol_has_shown is true, and tapping agree sets that
 * flag and dismisses. Declining, by the cancel button or the back key, finishes the host activity
 * instead. The body text carries two clickable spans that open the agreement and policy pages in
 * EasyWebActivity.
 */
package com.peltenix.redediting.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peltenix.eframework.ui.dialog.BaseDialog;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.eframework.util.PrefsUtils;
import com.peltenix.eframework.util.ShapeUtil;
import com.peltenix.eframework.web.EasyWebActivity;
import com.peltenix.redediting.R;

public class PrivacyDialog extends BaseDialog implements View.OnClickListener {
    // The page host is a setting: the system property "redediting.h5.url" overrides it.
    private static String pageUrl(String path) {
        // The path is appended directly, so each path passed in starts with a slash.
        return System.getProperty("redediting.h5.url", "https://h5.videoapp.example") + path;
    }

    public PrivacyDialog(Context context) {
        super(context);
    }

    public static PrivacyDialog show(Activity context) {
        // Once consent has been stored, nothing is shown and the caller gets null.
        if (PrefsUtils.getBoolean("protocol_has_shown", false)) {
            return null;
        }
        PrivacyDialog dialog = new PrivacyDialog(context);
        dialog.show();
        return dialog;
    }

    private View cancelView;
    private View sureView;
    private TextView contentText;

    @Override
    public View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.home_main_procotol_layout, contentLayout, false);
    }

    @Override
    public void initViews() {
        cancelView = getContentView().findViewById(R.id.tvCancel);
        sureView = getContentView().findViewById(R.id.tvSure);
        contentText = getContentView().findViewById(R.id.tvContent);

        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        // Outside taps cannot close it, so the user has to agree or decline.
        setCanceledOnTouchOutside(false);
        ShapeUtil.setRoundRectBackground(getContentView(), Color.WHITE, DisplayUtil.dpToPx(8f));
        String content = "请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供即时通讯、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。\n" +
                "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。";
        // The span offsets below are fixed character positions in content; any change to the
        // wording has to recalculate them or the links land on the wrong text.
        SpannableString spannableContent = new SpannableString(content);
        // 《服务协议》
        spannableContent.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                EasyWebActivity.start(view.getContext(), pageUrl("/video/agreement"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Colors the link text blue; the super call keeps the default link styling such as
                // the underline.
                ds.setColor(0xFF007AFF);
            }
        }, 113, 119, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 《隐私政策》
        spannableContent.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                EasyWebActivity.start(view.getContext(), pageUrl("/video/privacy"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF007AFF);
            }
        }, 120, 126, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        contentText.setText(spannableContent);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        // The back key does not dismiss the dialog; it finishes the host activity, the same as
        // declining.
        if (context instanceof Activity) { //不同意当前activity结束
            ((Activity) context).finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps reported by ClickUtils are ignored.
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        if (v == cancelView) {
            // If context is not an Activity, cancel falls through without effect and the dialog
            // stays open.
            if (context instanceof Activity) { //不同意当前activity结束
                ((Activity) context).finish();
                return;
            }
        }
        if (v == sureView) {
            // The flag is saved before dismissing, so the dialog does not appear again on later
            // launches.
            PrefsUtils.putBoolean("protocol_has_shown", true);
            dismiss();
        }
    }
}
