/*
 * Base request body; the phone number is sent under the JSON key "mobile".
 */
package com.peltenix.euercenter.net.service;

import com.peltenix.eframework.net.IHttpVO;
import com.google.gson.annotations.SerializedName;

public class PhoneParams implements IHttpVO {
    @SerializedName("mobile")
    public String phone;
}
