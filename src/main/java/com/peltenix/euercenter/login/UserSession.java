/*
 * Singleton holding the login token and user id. Each is cached in memory and written to the
 * preferences table table_user on every set. The getters read preferences only while the cached
 * field is null, and isLoggedIn requires both values to be non-empty. checkToken creates its
 * repository on first use.
 */
package com.peltenix.euercenter.login;

import android.text.TextUtils;

import com.peltenix.eframework.util.PrefsUtils;

/**
 * 用户信息的获取、存储、检查工具类
 */
public class UserSession {
    private static UserSession instance = new UserSession();
    /**
     * token
     */
    private String token;
    /**
     * 用户id
     */
    private String userId;
    private LoginRepository loginApi;

    private UserSession() {

    }

    public static UserSession getInstance() {
        return instance;
    }

    public void clear() {
        setToken("");
        setUserId("");
    }

    void setToken(String token) {
        this.token = token;
        PrefsUtils.putString("table_user", "token", token);
    }

    public String getToken() {
        // Null means the value has not been loaded yet. The empty string stored by clear or logout
        // stays cached and is not read again.
        if (token == null) {
            token = PrefsUtils.getString("table_user", "token", "");
        }
        return token;
    }

    void setUserId(String userId) {
        this.userId = userId;
        PrefsUtils.putString("table_user", "user_id", userId);
    }

    public String getUserId() {
        if (userId == null) {
            userId = PrefsUtils.getString("table_user", "user_id", "");
        }
        return userId;
    }

    /**
     * 是否已经登录
     *
     * @return true 已经登录
     */
    public boolean isLoggedIn() {
        token = getToken();
        userId = getUserId();
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId);
    }

    public void checkToken() {
        if (loginApi == null) {
            loginApi = new LoginRepository();
        }
        // Only asks the repository to check the token; the repository is created once on first
        // use.
        loginApi.checkToken();
    }
}
