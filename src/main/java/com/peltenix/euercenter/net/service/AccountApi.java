/*
 * Declares the Retrofit endpoints of the account service. Each is a POST whose JSON body is one of
 * the params classes, and each response comes wrapped in RetrofitResult with the payload type as
 * its parameter; LoginRepository is the caller.
 */
package com.peltenix.euercenter.net.service;

import com.peltenix.eframework.net.RetrofitResult;
import com.peltenix.euercenter.net.vos.login.EUserVO;
import com.peltenix.euercenter.net.vos.login.NumCheckVO;
import com.peltenix.euercenter.net.vos.login.TokenVO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AccountApi {

    @POST("/user/login")
    Call<RetrofitResult<EUserVO>> login(@Body  AccountParams params);

    @POST("/user/verificationCode")
    Call<RetrofitResult<EUserVO>> verifyCode(@Body SmsParams params);

    @POST("/user/sendSms")
    Call<RetrofitResult<Object>> sendSms(@Body  PhoneParams params);

    @POST("/user/checkAccount")
    Call<RetrofitResult<NumCheckVO>> checkAccount(@Body  AccountParams params);

    @POST("/user/resetPassword")
    Call<RetrofitResult<EUserVO>> resetPassword(@Body  PasswordParams params);

    @POST("/user/register")
    Call<RetrofitResult<EUserVO>> register(@Body SmsParams params);

    /**
     * Takes no body, so nothing from the caller is sent with it.
     */
    @POST("/user/checkToken")
    Call<RetrofitResult<TokenVO>> checkToken();

    @POST("/user/fillPassword")
    Call<RetrofitResult<Object>> fillPassword(@Body PasswordParams params);
}
