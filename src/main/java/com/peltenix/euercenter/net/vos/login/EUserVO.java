/*
 * User returned by login, registration and code checks; user_id maps to userId, and token maps by
 * name.
 */
package com.peltenix.euercenter.net.vos.login;

import com.peltenix.eframework.net.IHttpVO;
import com.google.gson.annotations.SerializedName;

public class EUserVO implements IHttpVO {
    @SerializedName(value = "user_id")
    public String userId;

    public String token;
}
