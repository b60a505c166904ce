/*
 * Result of the token check: holds a token and an is_expired flag that is stored as a string.
 */
package com.peltenix.euercenter.net.vos.login;

import com.peltenix.eframework.net.IHttpVO;
import com.google.gson.annotations.SerializedName;

public class TokenVO implements IHttpVO {
    private static final String EXPIRED = "1";

    @SerializedName("is_expired")
    private String isExpired;
    private String token;

    public String getToken() {
        return token;
    }

    /**
     * 是否过期
     */
    public boolean isExpired() {
        // True only for the exact string "1"; a missing flag reads as not expired.
        return EXPIRED.equals(isExpired);
    }

    public void setIsExpired(String isExpired) {
        this.isExpired = isExpired;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
