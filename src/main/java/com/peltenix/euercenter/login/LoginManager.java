/*
 * Process-wide singleton that keeps the login listeners and starts the login activity. The
 * package-private notifyPause and notifyDestroy reach each non-null listener as onLoginCancel and
 * onLogin. By default those fall back to onLoginPause and onLoginDestroy. logout clears the stored
 * session and then calls onLogout on each non-null listener. notifyDestroy also clears the
 * ConfigManager callback.
 */
package com.peltenix.euercenter.login;

import android.content.Context;
import android.content.Intent;

import com.peltenix.ebusinessbase.config.ConfigManager;
import com.peltenix.eframework.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginManager {
    private static LoginManager instance = new LoginManager();
    /**
     * The list accepts duplicates and nulls: each added copy is notified, and null entries are
     * skipped by every notify loop.
     */
    private List<LoginListener> listeners = new ArrayList<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public interface LoginListener {
        /**
         * 登出
         */
        void onLogout();

        /**
         * 回调pause
         */
        default void onLoginPause() {
        }

        /**
         * 回调destroy
         */
        default void onLoginDestroy() {
        }

        /**
         * 登录完成; by default the same as onLoginDestroy
         */
        default void onLogin() {
            onLoginDestroy();
        }

        /**
         * 登录取消 (the login screen was left); by default the same as onLoginPause
         */
        default void onLoginCancel() {
            onLoginPause();
        }
    }

    /**
     * 通知登出
     */
    private void notifyLogout() {
        if (listeners.isEmpty()) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            LoginListener listener = listeners.get(i);
            if (listener != null) {
                listener.onLogout();
            }
        }
    }

    /**
     * 通知监听者pause
     */
    void notifyPause() {
        if (listeners.isEmpty()) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            LoginListener listener = listeners.get(i);
            if (listener != null) {
                listener.onLoginCancel();
            }
        }
    }

    public void startLogin(Context context) {
        Intent intent = new Intent(context, ELoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 注册登录监听
     *
     * @param listener 监听
     */
    public void addListener(LoginListener listener) {
        listeners.add(listener);
    }

    /**
     * 通知监听者destroy
     */
    void notifyDestroy() {
        if (listeners.isEmpty()) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            LoginListener listener = listeners.get(i);
            if (listener != null) {
                listener.onLogin();
            }
        }
        // The config callback is cleared only after every listener has received onLogin.
        ConfigManager.getInstance().setConfigCallback(null);
    }

    /**
     * 移除登录监听
     *
     * @param listener 监听
     */
    public void removeListener(LoginListener listener) {
        try {
            // remove(Object) drops only the first matching entry; removing a listener that was
            // never added leaves the list unchanged.
            listeners.remove(listener);
        } catch (Exception e) {
            LogUtil.error(e.getMessage());
        }

    }

    /**
     * 用户主动退出登录
     */
    public void logout() {
        // Both values are cleared before notifying, so listeners already see a logged-out session
        // inside onLogout.
        UserSession.getInstance().setToken("");
        UserSession.getInstance().setUserId("");
        notifyLogout();
    }
}
