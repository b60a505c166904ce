/*
 * Drives the phone-number login screen. initViews looks the widgets up in the inflated layout and
 * bindListeners sends their clicks to onClick, so both must run before any click is handled. The
 * code and reset buttons go through loginApi.checkAccount and then toSms, which passes the number
 * and an operate type to the SMS screen. Password login stores the returned token and user id in
 * UserSession and then finishes the hosting activity.
 */
package com.peltenix.euercenter.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.euercenter.R;
import com.peltenix.euercenter.net.vos.login.EUserVO;

/**
 * First login screen: the phone number. "获取验证码" checks the account and opens the code screen as
 * an old or new user; "密码登录" logs in with the password; "忘记密码" opens the code screen to reset
 * the password of an existing account.
 */
public class EPhoneFragment extends BaseLoginFragment {
    private EditText phoneInput;
    private EditText pwdInput;
    private Button nextButton;
    private Button pwdLoginButton;
    private TextView forgetPwdText;
    private ErrorWarningView errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_login_phone_fragment, container, false);
    }

    @Override
    protected void initViews() {
        View parent = getView();
        phoneInput = parent.findViewById(R.id.inputPhone);
        pwdInput = parent.findViewById(R.id.inputPwd);
        nextButton = parent.findViewById(R.id.buttonNext);
        pwdLoginButton = parent.findViewById(R.id.buttonPwdLogin);
        forgetPwdText = parent.findViewById(R.id.tvForgetPwd);
        errorView = parent.findViewById(R.id.warning);
    }

    @Override
    protected void bindListeners() {
        nextButton.setOnClickListener(this);
        pwdLoginButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils reports as too fast are dropped before the keyboard is hidden or
        // any request is sent.
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        hideKeyboard();
        final String phone = phoneInput.getText().toString().trim();
        if (v == nextButton || v == forgetPwdText) {
            // Both buttons share the account check; reset records which one was tapped so the
            // callback can pick the flow.
            final boolean reset = v == forgetPwdText;
            loginApi.checkAccount(phone, new LoginRepository.PhoneCheckCallback() {
                @Override
                public void onResult(boolean isExist) {
                    // A password reset needs a registered number, so a reset on an unknown number
                    // stops here with an error instead of navigating.
                    if (reset && !isExist) {
                        errorView.show("该手机号未注册");
                    } else {
                        // A reset on a registered number gives pwd_reset; otherwise a registered
                        // number gives old_user and an unknown one gives new_user.
                        toSms(phone, reset ? "pwd_reset" : isExist ? "old_user" : "new_user");
                    }
                }

                @Override
                public void onError(String message) {
                    errorView.show(message);
                }
            });
        } else if (v == pwdLoginButton) {
            // Unlike the phone number, the password is not trimmed, so spaces count as part of it.
            loginApi.loginByPassword(pwdInput.getText().toString(), phone, new LoginRepository.LoginCallback() {
                @Override
                public void onSuccess(EUserVO vo) {
                    // A success that carries no user object leaves the screen as it is and shows
                    // no message.
                    if (vo == null) {
                        return;
                    }
                    UserSession.getInstance().setToken(vo.token);
                    UserSession.getInstance().setUserId(vo.userId);
                    // The response can arrive after the activity is gone or already finishing,
                    // hence the check before finishing it to end the login flow.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onError(String message) {
                    errorView.show(message);
                }
            });
        }
    }

    private void toSms(String phone, String operateType) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("operateType", operateType);
        // The phone and operateType arguments travel with this navigation action to the SMS
        // screen.
        NavHostFragment.findNavController(this).navigate(R.id.action_phoneFragment_to_smsFragment, bundle);
    }
}
