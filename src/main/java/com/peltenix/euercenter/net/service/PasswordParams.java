/*
 * Adds a password, sent under the key "password", to the phone-only body.
 */
package com.peltenix.euercenter.net.service;

import com.google.gson.annotations.SerializedName;

public class PasswordParams extends PhoneParams {
    @SerializedName("password")
    public String password;

}
