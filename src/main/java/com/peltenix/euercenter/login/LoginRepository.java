/*
 * Wraps the account endpoints of AccountApi for the login screens. Each method fills a params
 * object, enqueues the Retrofit call, and maps the RetrofitCallback result onto one of the nested
 * callback interfaces, which report either a success value or an error message. Every method
 * except checkToken hands its call to the inherited addCall. A null callback is allowed and simply
 * drops the result. resetPassword, verifyCode and checkToken also write the returned token into
 * the UserSession singleton (and the user id, for the first two), and they do so before the
 * null-callback check, so the session is updated even when nobody listens.
 */
package com.peltenix.euercenter.login;

import com.peltenix.ebusinessbase.net.CallTracker;
import com.peltenix.eframework.net.RetrofitCallback;
import com.peltenix.eframework.net.RetrofitException;
import com.peltenix.eframework.net.RetrofitManager;
import com.peltenix.eframework.net.RetrofitResult;
import com.peltenix.euercenter.net.service.AccountApi;
import com.peltenix.euercenter.net.service.AccountParams;
import com.peltenix.euercenter.net.service.PasswordParams;
import com.peltenix.euercenter.net.service.PhoneParams;
import com.peltenix.euercenter.net.service.SmsParams;
import com.peltenix.euercenter.net.vos.login.EUserVO;
import com.peltenix.euercenter.net.vos.login.NumCheckVO;
import com.peltenix.euercenter.net.vos.login.TokenVO;

import retrofit2.Call;

class LoginRepository extends CallTracker {
    /**
     * Built once per repository from the shared Retrofit instance; every request method below goes
     * through this proxy.
     */
    private AccountApi api = RetrofitManager.getRetrofit().create(AccountApi.class);

    /**
     * Sends type TYPE_PWD with phone and password and leaves code null; the shared login() does
     * the request and result mapping.
     */
    void loginByPassword(String password, String phone, final LoginCallback callback) {
        AccountParams params = new AccountParams();
        params.type = AccountParams.TYPE_PWD;
        params.phone = phone;
        params.password = password;
        login(params, callback);
    }


    /**
     * Same request as loginByPassword, but with type TYPE_CODE and the SMS code in place of a
     * password.
     */
    void loginByCode(String code, String phone, final LoginCallback callback) {
        AccountParams params = new AccountParams();
        params.type = AccountParams.TYPE_CODE;
        params.phone = phone;
        params.code = code;
        login(params, callback);
    }

    /**
     * Shared by both login variants so they report alike: any connection error yields onError with
     * its message, otherwise onSuccess gets the user, which may be null because data is not
     * checked here.
     */
    private void login(AccountParams params, final LoginCallback callback) {
        Call<RetrofitResult<EUserVO>> call = api.login(params);
        call.enqueue(new RetrofitCallback<EUserVO>() {
            @Override
            public void onResult(EUserVO data, RetrofitException connectError) {
                if (callback == null) return;
                if (connectError != null) {
                    callback.onError(connectError.getMessage());
                } else {
                    callback.onSuccess(data);
                }
            }
        });
        // The call is already enqueued at this point; addCall only registers it with the
        // CallTracker base.
        addCall(call);
    }

    /**
     * Registers with phone and SMS code and reports the returned user or the error message; unlike
     * verifyCode, it stores nothing in UserSession.
     */
    void registerBySms(String phone, String code, final SmsLoginCallback callback) {
        SmsParams params = new SmsParams();
        params.code = code;
        params.phone = phone;
        Call<RetrofitResult<EUserVO>> call = api.register(params);
        call.enqueue(new RetrofitCallback<EUserVO>() {
            @Override
            public void onResult(EUserVO vo, RetrofitException error) {
                if (callback == null) return;
                if (error != null) {
                    callback.onError(error.getMessage());
                } else {
                    callback.onSuccess(vo);
                }
            }
        });
        addCall(call);
    }

    /**
     * The response body is ignored; only success or failure reaches the callback.
     */
    void sendSms(String phone, final SendSmsCallback callback) {
        PhoneParams params = new PhoneParams();
        params.phone = phone;
        Call<RetrofitResult<Object>> call = api.sendSms(params);
        call.enqueue(new RetrofitCallback<Object>() {
            @Override
            public void onResult(Object data, RetrofitException connectError) {
                if (callback == null) return;
                if (connectError == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(connectError.getMessage());
                }
            }
        });
        addCall(call);
    }

    /**
     * Only phone is set on the AccountParams; type, password and code stay null.
     */
    void checkAccount(String phone, final PhoneCheckCallback callback) {
        AccountParams params = new AccountParams();
        params.phone = phone;
        Call<RetrofitResult<NumCheckVO>> call = api.checkAccount(params);
        call.enqueue(new RetrofitCallback<NumCheckVO>() {
            @Override
            public void onResult(NumCheckVO data, RetrofitException connectError) {
                if (callback == null) return;
                // A missing body counts as failure too, so onResult only ever receives a real
                // answer; the fallback text asks the user to retry.
                if (connectError != null || data == null) {
                    callback.onError(connectError != null ? connectError.getMessage() : "请重试...");
                } else {
                    callback.onResult(data.isExist());
                }
            }
        });
        addCall(call);
    }

    /**
     * Only password is set; phone stays null.
     */
    void fillPassword(String password, final PasswordCallback callback) {
        PasswordParams params = new PasswordParams();
        params.password = password;
        Call<RetrofitResult<Object>> call = api.fillPassword(params);
        call.enqueue(new RetrofitCallback<Object>() {
            @Override
            public void onResult(Object data, RetrofitException connectError) {
                if (callback == null) return;
                if (connectError != null) {
                    callback.onError(connectError.getMessage());
                } else {
                    callback.onSuccess();
                }
            }
        });
        addCall(call);
    }

    void resetPassword(String phone, String password, final PasswordCallback callback) {
        PasswordParams params = new PasswordParams();
        params.phone = phone;
        params.password = password;
        Call<RetrofitResult<EUserVO>> call = api.resetPassword(params);
        call.enqueue(new RetrofitCallback<EUserVO>() {
            @Override
            public void onResult(EUserVO data, RetrofitException connectError) {
                // Runs whenever a body arrives, even alongside an error and even with a null
                // callback; the user data is not passed on, because onSuccess takes no arguments.
                if (data != null) {
                    UserSession.getInstance().setToken(data.token);
                    UserSession.getInstance().setUserId(data.userId);
                }
                if (callback == null) return;
                if (connectError != null) {
                    callback.onError(connectError.getMessage());
                } else {
                    callback.onSuccess();
                }
            }
        });
        addCall(call);
    }

    void verifyCode(String phone, String code, final VerifyCodeCallback callback) {
        SmsParams params = new SmsParams();
        params.phone = phone;
        params.code = code;
        Call<RetrofitResult<EUserVO>> call = api.verifyCode(params);
        call.enqueue(new RetrofitCallback<EUserVO>() {
            @Override
            public void onResult(EUserVO data, RetrofitException error) {
                // Same session update as in resetPassword, done before the null-callback check.
                if (data != null) {
                    UserSession.getInstance().setToken(data.token);
                    UserSession.getInstance().setUserId(data.userId);
                }

                if (callback == null) return;

                // Unlike login, a null body is an error here and is reported with a generic
                // unknown-error text, so onSuccess always gets a non-null user.
                if (error != null || data == null) {
                    callback.onError(error != null ? error.getMessage() : "未知错误");
                } else {
                    callback.onSuccess(data);
                }
            }
        });
        addCall(call);
    }

    /**
     * Takes no callback and is not passed to addCall. The session token is replaced only when the
     * request succeeds with a body; otherwise the session is left unchanged.
     */
    void checkToken() {
        Call<RetrofitResult<TokenVO>> call = api.checkToken();
        call.enqueue(new RetrofitCallback<TokenVO>() {
            @Override
            public void onResult(TokenVO vo, RetrofitException e) {
                if (e == null && vo != null) {
                    UserSession.getInstance().setToken(vo.getToken());
                }
            }
        });
    }

    /**
     * Result of loginByPassword and loginByCode; the user passed to onSuccess may be null.
     */
    public interface LoginCallback {
        void onSuccess(EUserVO vo);

        void onError(String message);
    }

    /**
     * isExist is true only when the server's is_exist value is exactly "1".
     */
    public interface PhoneCheckCallback {
        void onResult(boolean isExist);

        void onError(String message);
    }

    public interface VerifyCodeCallback {
        void onSuccess(EUserVO vo);

        void onError(String message);
    }

    public interface SmsLoginCallback {
        void onSuccess(EUserVO vo);

        void onError(String message);
    }

    /**
     * Shared by fillPassword and resetPassword, neither of which passes response data to the
     * caller.
     */
    public interface PasswordCallback {
        void onSuccess();

        void onError(String message);
    }

    public interface SendSmsCallback {
        void onSuccess();

        void onError(String message);
    }
}
