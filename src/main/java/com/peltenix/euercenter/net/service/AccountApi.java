package com.peltenix.euercenter.net.service;

import com.peltenix.eframework.net.RetrofitResult;
import com.peltenix.euercenter.net.vos.login.EUserVO;
import com.peltenix.euercenter.net.vos.login.NumCheckVO;
import com.peltenix.euercenter.net.vos.login.TokenVO;

import retrofit2.Call;
import retrofit2.v.a_2;
import retrofit2.v.l;

/**
 * Every endpoint takes its params object as the request body. Field names on the wire come from
 * the params classes, so renaming a Java field without SerializedName changes the request.
 */
public interface AccountApi {

    @l("/user/login")
    Call<RetrofitResult<EUserVO>> login(@a_2  AccountParams params);

    @l("/user/verificationCode")
    Call<RetrofitResult<EUserVO>> verifyCode(@a_2 SmsParams params);

    @l("/user/sendSms")
    Call<RetrofitResult<Object>> sendSms(@a_2  PhoneParams params);

    /**
     * Only phone is set by the caller here; the other AccountParams fields stay null.
     */
    @l("/user/checkAccount")
    Call<RetrofitResult<NumCheckVO>> checkAccount(@a_2  AccountParams params);

    @l("/user/resetPassword")
    Call<RetrofitResult<EUserVO>> resetPassword(@a_2  PasswordParams params);

    @l("/user/register")
    Call<RetrofitResult<EUserVO>> register(@a_2 SmsParams params);

    /**
     * Has no params object, so it sends no phone or password.
     */
    @l("/user/checkToken")
    Call<RetrofitResult<TokenVO>> checkToken();

    @l("/user/fillPassword")
    Call<RetrofitResult<Object>> fillPassword(@a_2 PasswordParams params);
}
