/*
 * Phone plus SMS code; code has no annotation, so Gson uses the field name.
 */
package com.peltenix.euercenter.net.service;

public class SmsParams extends PhoneParams {
    public String code;
}
