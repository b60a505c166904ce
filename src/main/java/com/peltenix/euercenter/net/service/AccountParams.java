/*
 * Body for login and account checks: adds a login type and an SMS code to the inherited phone and
 * password.
 */
package com.peltenix.euercenter.net.service;

import com.google.gson.annotations.SerializedName;

public class AccountParams extends PasswordParams {
    /**
     * Values for type: TYPE_PWD for password login, TYPE_CODE for SMS-code login.
     */
    public static final String TYPE_PWD = "1";
    public static final String TYPE_CODE = "2";
    @SerializedName("type")
    public String type;
    @SerializedName("code")
    public String code;
}
