/*
 * Response envelope that Gson fills from the JSON fields data, code, message, serverDateTime and
 * success. RetrofitCallback unwraps the data when isSuccess holds, and otherwise reports the code
 * and message. toString renders the envelope as indented JSON.
 */
package com.peltenix.eframework.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.Serializable;

public class RetrofitResult<T> implements Serializable {

    private T data;
    private int code;
    private String message;
    /**
     * Boxed, so it stays null when the JSON omits it.
     */
    private Long serverDateTime;
    private boolean success;

    /**
     * Reparses compact JSON and prints it again indented; input that is not JSON throws.
     */
    private static String jsonFormatter(String uglyJSONString) {
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        return builder.create().toJson(new JsonParser().parse(uglyJSONString));
    }

    private static String toJsonStr(Object obj) {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(obj);
        return jsonFormatter(json);
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Long getServerDateTime() {
        return serverDateTime;
    }

    public boolean isSuccess() {
        // Only the code decides: 0 or 200 is success, whatever the success field holds.
        return code == 0 || code == 200;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setServerDateTime(Long serverDateTime) {
        this.serverDateTime = serverDateTime;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return toJsonStr(this);
    }
}
