/*
 * Password screen for setting or resetting the login password. It reads the phone and an operation
 * type from its arguments and titles itself from that type. The submit button stays disabled until
 * the typed password is at least eight characters and passes PhoneUtils.isValidPassword. On
 * submit, the type picks the repository call: resetPassword sends the phone, fillPassword does
 * not. Success finishes the hosting activity; failure shows the message in the warning banner.
 * Tapping the background hides the keyboard, and the eye icon toggles whether the password is
 * shown.
 */
package com.peltenix.euercenter.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.PhoneUtils;
import com.peltenix.euercenter.R;
import com.google.android.material.textfield.TextInputEditText;

public class ESetPwdFragment extends BaseLoginFragment {
    /**
     * title
     */
    private TextView titleText;
    /**
     * 密码
     */
    private TextInputEditText pwdInput;
    /**
     * 登录 提交按钮
     */
    private Button submitButton;
    /**
     * 返回按钮
     */
    private ImageView backButton;
    /**
     * 根布局
     */
    private ConstraintLayout containerLayout;
    /**
     * 警告
     */
    private ErrorWarningView errorWarning;
    /**
     * 密码 眼睛
     */
    private ImageView pwdVisibleIcon;
    /**
     * 输入框下划线
     */
    private View underline;
    /**
     * 手机号错误提示
     */
    private TextView phoneErrorText;
    /**
     * 是否显示密码
     */
    private boolean pwdVisible = false;
    /**
     * 上一步传递来的手机号
     */
    private String phone;
    /**
     * 上一步传递的操作类型 重置还是设置
     */
    private String operateType;

    @Override
    protected void initViews() {
        View parent = getView();
        if (parent == null) {
            return;
        }
        titleText = parent.findViewById(R.id.tvTextHint);
        pwdInput = parent.findViewById(R.id.inputPwd);
        submitButton = parent.findViewById(R.id.buttonStart);
        backButton = parent.findViewById(R.id.imageViewBack);
        containerLayout = parent.findViewById(R.id.containerLayout);
        errorWarning = parent.findViewById(R.id.warning);
        pwdVisibleIcon = parent.findViewById(R.id.ivPwdVisible);
        underline = parent.findViewById(R.id.edit_underline);
        phoneErrorText = parent.findViewById(R.id.tvPhoneError);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        submitButton.setOnClickListener(this);
        containerLayout.setOnClickListener(this);
        pwdVisibleIcon.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle arguments = getArguments();
        if (arguments != null) {
            phone = arguments.getString("phone");
            operateType = arguments.getString("operateType");
        }
        // The operation type is expected to be one of these two strings; any other value, or
        // missing arguments, leaves the title as it is in the layout.
        final String PWD_SET = "pwd_set";
        final String PWD_RESET = "pwd_reset";
        // The back button is hidden on this screen whatever the operation type.
        backButton.setVisibility(View.GONE);
        if (PWD_SET.equals(operateType)) {
            titleText.setText("设置登录密码");
        } else if (PWD_RESET.equals(operateType)) {
            titleText.setText("重设登录密码");
        }
        // The button starts disabled because the field is empty; only the text watcher turns it
        // on.
        submitButton.setEnabled(false);
        // 密码监听
        setupInputWatcher();
    }

    /**
     * 监听密码输入，更新下划线颜色、错误提示和提交按钮状态
     */
    private void setupInputWatcher() {
        // 下划线初始为浅灰色
        final int normalUnderlineColor = 0xFFE6EAEE;
        // The colour is set before the watcher is attached, so light grey shows until the first
        // edit.
        underline.setBackgroundColor(normalUnderlineColor);

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 隐藏错误提示
                phoneErrorText.setVisibility(View.INVISIBLE);

                // 有输入时下划线为深灰色 #333333
                final int blackUnderlineColor = 0xFF333333;
                // 有输入时下划线变深，否则恢复浅灰色
                underline.setBackgroundColor(s == null || s.length() == 0 ? normalUnderlineColor : blackUnderlineColor);

                // 初始false
                boolean enable = false;
                // Example: 'abc1234' (7 chars) keeps the button disabled and shows no error,
                // because the error text was just hidden. 'abcd1234' (8 chars) is checked by
                // isValidPassword and, if it passes, enables the button.
                int minLength = 8;
                if (s != null && s.length() >= minLength) {
                    // 验证密码格式
                    if (!PhoneUtils.isValidPassword(s.toString())) {
                        // 登录不可以点击
                        submitButton.setEnabled(false);
                        // 将密码输入框的下划线颜色变成红色 #FE5353
                        final int redUnderline = 0xFFFE5353;
                        underline.setBackgroundColor(redUnderline);
                        phoneErrorText.setVisibility(View.VISIBLE);
                        // 密码必须是数字和字母组合
                        phoneErrorText.setText("密码必须是数字和字母组合");
                        // Returning here keeps the red underline set just above and leaves the
                        // button disabled.
                        return;
                    }
                    enable = true;
                }
                // Reached with false for input under eight characters and with true for valid
                // input.
                submitButton.setEnabled(enable);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps that ClickUtils.isFastClick reports are dropped before any handling.
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        if (v == submitButton) {
            // Any operation type other than these two makes the submit tap do nothing.
            if ("pwd_reset".equalsIgnoreCase(operateType)) {
                resetPassword();
            } else if ("pwd_set".equalsIgnoreCase(operateType)) {
                setPassword();
            }
        } else if (v == pwdVisibleIcon) {
            pwdVisible = !pwdVisible;
            if (pwdVisible) {
                // HideReturnsTransformationMethod shows the typed characters, while
                // PasswordTransformationMethod masks them.
                pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwdVisibleIcon.setImageResource(R.drawable.user_login_pwd_icon_visible);
            } else {
                pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwdVisibleIcon.setImageResource(R.drawable.user_login_pwd_icon_invisible);
            }
        }
        if (v == containerLayout) {
            hideKeyboard();
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        // An empty string is sent if the field has no Editable. Unlike setPassword, this call also
        // sends the phone from the arguments.
        String pwd = pwdInput.getText() == null ? "" : pwdInput.getText().toString();
        // 调用重置密码接口
        loginApi.resetPassword(phone, pwd, new LoginRepository.PasswordCallback() {

            @Override
            public void onSuccess() {
                // 成功后关闭登录页面
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Finishing the activity closes the whole hosting screen, not only this
                    // fragment.
                    getActivity().finish();
                }
            }

            @Override
            public void onError(String msg) {
                // 提示重置密码失败的消息
                errorWarning.show(msg);
                // #FE5353
                final int color = 0xFFFE5353;
                // Only reset failures also turn the underline red; set failures show the banner
                // alone.
                underline.setBackgroundColor(color);
            }
        });
    }

    /**
     * 设置密码
     */
    private void setPassword() {
        String pwd = pwdInput.getText() == null ? "" : pwdInput.getText().toString();
        // 调用设置密码的接口
        loginApi.fillPassword(pwd, new LoginRepository.PasswordCallback() {
            @Override
            public void onSuccess() {
                // 成功后关闭登录页面
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(String msg) {
                // 提示设置密码失败的消息
                errorWarning.show(msg);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the fragment manager
        // attaches the returned view.
        return inflater.inflate(R.layout.user_login_set_pwd_fragment, container, false);
    }
}
