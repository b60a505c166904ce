/*
 * Verification-code screen. It reads the phone and operation type in onCreate. Once the view
 * exists, it focuses the code field, opens the keyboard a second later, shows the phone tip and
 * sends the first code, with a 60-second countdown hiding the resend button. When the code input
 * reports completion, the operation type chooses the repository call. Old users log in, which
 * stores the session and finishes the activity. New users register, and any other type verifies
 * the code; both of these store the session and navigate to the password screen with the type
 * pwd_set or pwd_reset. Errors show in the banner and recolour the code field.
 */
package com.peltenix.euercenter.login;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.fragment.NavHostFragment;

import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.KeyboardUtils;
import com.peltenix.euercenter.R;
import com.peltenix.euercenter.net.vos.login.EUserVO;
import com.peltenix.euercenter.ui.CountDownTextView;
import com.peltenix.euercenter.ui.vcode.VerificationCodeInputView;

public class ESmsFragment extends BaseLoginFragment {
    /**
     * 验证码输入框
     */
    private VerificationCodeInputView codeInput;
    /**
     * 提示 文本HUD
     */
    private TextView tipText;
    /**
     * 重新发送 按钮
     */
    private Button resendButton;
    /**
     * 倒计时 文本
     */
    private CountDownTextView countDownText;
    /**
     * 输入手机号 回退
     */
    private ImageView backButton;
    /**
     * 根布局
     */
    private ConstraintLayout containerLayout;
    /**
     * 警告
     */
    private ErrorWarningView errorView;
    /**
     * 密码登录 按钮
     */
    private TextView pwdLoginText;
    /**
     * 上一步传递来的手机号
     */
    private String phone;
    /**
     * 上一步传递来的操作类型：重置还是设置
     */
    private String operateType;

    @Override
    protected void initViews() {
        View parent = getView();
        if (parent == null) {
            return;
        }
        codeInput = parent.findViewById(R.id.vciv_code);
        tipText = parent.findViewById(R.id.textViewTip);
        resendButton = parent.findViewById(R.id.buttonResend);
        countDownText = parent.findViewById(R.id.textViewCountDown);
        backButton = parent.findViewById(R.id.imageViewBack);
        containerLayout = parent.findViewById(R.id.containerLayout);
        errorView = parent.findViewById(R.id.warning);
        pwdLoginText = parent.findViewById(R.id.tvUserPwd);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        containerLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        pwdLoginText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        // The view is made focusable, including in touch mode, before requestFocus.
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
        codeInput.requestFocus();
        final int delayMillis = 1000;
        // The keyboard is requested one second later, from a runnable posted on the code input
        // view.
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(getActivity(), codeInput);
            }
        }, delayMillis);

        // Both controls stay hidden until sendCode below starts the countdown, which makes the
        // countdown text visible.
        resendButton.setVisibility(View.INVISIBLE);
        countDownText.setVisibility(View.INVISIBLE);

        final String OLD_USER = "old_user";

        // The password-login link shows only for old_user. operateType is already set because
        // onCreate runs before onViewCreated.
        pwdLoginText.setVisibility(OLD_USER.equals(operateType) ? View.VISIBLE : View.GONE);

        showPhoneTip();
        sendCode();
        // 验证码编辑框监听
        bindCodeInput();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_login_vcode_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are read in onCreate, which runs before onViewCreated, so initData and
        // showPhoneTip already see them.
        Bundle arguments = getArguments();
        if (arguments != null) {
            phone = arguments.getString("phone");
            operateType = arguments.getString("operateType");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        if (containerLayout == v) {
            hideKeyboard();
        } else if (backButton == v) {
            // 返回上一页，输入手机号
            NavHostFragment.findNavController(this).popBackStack();
        } else if (v == resendButton) {
            // 重新发送验证码
            sendCode();
        } else if (v == pwdLoginText) {
            // 去密码登录
            goToPwdLogin(phone);
        }
    }

    /**
     * 去密码登录
     *
     * @param phone 当前手机号
     */
    private void goToPwdLogin(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        // 回退到上一页
        NavHostFragment.findNavController(this).popBackStack();
    }

    /**
     * 验证码编辑
     */
    private void bindCodeInput() {
        codeInput.setOnInputListener(new VerificationCodeInputView.InputCompleteListener() {
            @Override
            public void onInputComplete(String code) {
                // 验证码输入完成
                verifyCode(code);
            }

            @Override
            public void onInputCleared() {
                // 验证码输入已清空，这里不需要做任何事情
            }
        });
    }

    private void verifyCode(String code) {
        // operateType must be non-null here, because switching on a null String throws
        // NullPointerException. pwd_reset and any unknown type both take the verification path.
        switch (operateType) {
            case "new_user":
                handleNewUser(code);
                break;
            case "old_user":
                loginOldUser(code);
                break;
            case "pwd_reset":
            default:
                handleResetUser(code);
                break;
        }
    }

    /**
     * 老用户登录
     *
     * @param code 验证码
     */
    private void loginOldUser(String code) {
        loginApi.loginByCode(code, phone, new LoginRepository.LoginCallback() {
            @Override
            public void onSuccess(EUserVO vo) {
                // A null user leaves the screen unchanged, with no error shown.
                if (vo == null) {
                    return;
                }
                // 保存用户状态
                UserSession.getInstance().setToken(vo.token);
                UserSession.getInstance().setUserId(vo.userId);

                // Finishing the activity ends the login flow after the session has been saved.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(String msg) {
                // 提示登录失败的信息
                showError(msg);
            }
        });
    }

    /**
     * 新用户注册
     *
     * @param code 验证码
     */
    private void handleNewUser(String code) {
        loginApi.registerBySms(phone, code, new LoginRepository.SmsLoginCallback() {
            @Override
            public void onSuccess(EUserVO vo) {
                // 注册成功，保存用户状态
                if (vo == null) {
                    showError("未知错误");
                    return;
                }
                UserSession.getInstance().setUserId(vo.userId);
                UserSession.getInstance().setToken(vo.token);
                // 跳转到设置密码页面
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                bundle.putString("code", code);
                bundle.putString("operateType", "pwd_set");
                // ESmsFragment.this is needed because a plain this here is the callback object.
                NavHostFragment.findNavController(ESmsFragment.this).navigate(R.id.action_smsFragment_to_setPwdFragment, bundle);
            }

            @Override
            public void onError(String msg) {
                // 提示注册失败的信息
                showError(msg);
            }
        });
    }

    /**
     * 重置用户
     *
     * @param code 验证码
     */
    private void handleResetUser(String code) {
        loginApi.verifyCode(phone, code, new LoginRepository.VerifyCodeCallback() {
            @Override
            public void onSuccess(EUserVO vo) {
                // 验证成功，保存用户状态
                UserSession.getInstance().setToken(vo.token);
                UserSession.getInstance().setUserId(vo.userId);
                // 跳转到设置密码页面
                // 带参数跳转
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                bundle.putString("code", code);
                bundle.putString("operateType", "pwd_reset");
                // This is the same destination as registration. The pwd_reset type makes
                // ESetPwdFragment call resetPassword instead of fillPassword.
                NavHostFragment.findNavController(ESmsFragment.this).navigate(R.id.action_smsFragment_to_setPwdFragment, bundle);
            }

            @Override
            public void onError(String msg) {
                // 提示验证失败的信息
                showError(msg);
            }
        });
    }

    /**
     * 显示错误信息，弹窗
     *
     * @param msg 消息
     */
    private void showError(String msg) {
        // Errors that arrive while the activity is null or finishing change nothing on screen.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // 提示验证失败的信息
        errorView.show(msg);
        // 错误状态
        // #FA4D46
        final int color = 0xFFFA4D46;
        codeInput.setEtBackground(R.drawable.user_login_button_edge_wrong);
        codeInput.setTextColor(color);
    }

    private void startCountDown() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // 启动倒计时
        resendButton.setVisibility(View.INVISIBLE);
        countDownText.setVisibility(View.VISIBLE);

        // 启动倒计时
        long countDown = 60 * 1000;
        // The countdown runs for 60 000 ms in steps of 1 000 ms. onFinish then hides the countdown
        // text and shows the resend button again.
        long interval = 1000;
        CountDownTextView.CountdownFinishListener listener = new CountDownTextView.CountdownFinishListener() {
            @Override
            public void onFinish() {
                // 倒计时结束
                resendButton.setVisibility(View.VISIBLE);
                countDownText.setVisibility(View.INVISIBLE);
            }
        };
        countDownText.startCountdown(countDown, interval, listener);
    }

    private void sendCode() {
        // The countdown starts before the request is sent, so onError has to cancel it and show
        // the resend button again.
        startCountDown();
        // 发送验证码
        loginApi.sendSms(phone, new LoginRepository.SendSmsCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String msg) {
                // 提示用户验证码发送失败
                resendButton.setVisibility(View.VISIBLE);
                countDownText.setVisibility(View.INVISIBLE);
                countDownText.cancelCountdown();
                errorView.show(msg);
            }
        });
    }

    private void showPhoneTip() {
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        // substring(7) needs a phone of at least 7 characters, or it throws; for an 11-character
        // number it yields the last four characters. This plain text is then replaced by the HTML
        // version below.
        tipText.setText(String.format("我们已经为你尾号为%s的手机发送验证码", phone.substring(7)));
        // 构造提示语句，手机号尾号单独着色
        String tipPrefix = "我们已经为你尾号为"; // 提示语句中手机号之前的部分
        String phoneString = phone.substring(7); // 获取手机号中后4位
        String tipSuffix = "的手机发送验证码"; // 提示语句中手机号之后的部分
        // The prefix and suffix are grey and the digits black; Html.fromHtml turns these font tags
        // into styled spans.
        String tipStringHtml = "<font color='#868484'>" + tipPrefix + "</font>" + "<font color='#000000'>" + phoneString + "</font>" + "<font color='#868484'>" + tipSuffix + "</font>";
        // 设置TextView的HTML格式文本
        tipText.setText(Html.fromHtml(tipStringHtml));
    }

}
