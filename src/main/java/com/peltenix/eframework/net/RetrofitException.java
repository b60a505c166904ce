/*
 * Carries a failed request's code string beside its message, which goes to Exception so getMessage
 * returns it.
 */
package com.peltenix.eframework.net;

/**
 * 接口错误：服务端返回的 code（或 LOAD_FAILRE / NETWORK_UNAVAIABLE）与提示信息。
 */
public class RetrofitException extends Exception {

    private final String code;

    public RetrofitException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
