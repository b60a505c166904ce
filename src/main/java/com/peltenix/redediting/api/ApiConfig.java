/*
 * Network settings handed to RetrofitManager. They supply the session token for requests, record
 * the timestamp the parent produces, and provide one shared error handler. That handler reacts to
 * authentication failures by clearing the user session and starting login on the current activity.
 */
package com.peltenix.redediting.api;

import android.app.Activity;
import android.content.Context;

import com.peltenix.ebusinessbase.SessionApplication;
import com.peltenix.eframework.net.AndroidHttpParams;
import com.peltenix.eframework.net.ErrorHandler;
import com.peltenix.eframework.net.RetrofitException;
import com.peltenix.eframework.util.ToastUtils;
import com.peltenix.euercenter.login.LoginManager;
import com.peltenix.euercenter.login.UserSession;

public class ApiConfig extends AndroidHttpParams {
    public ApiConfig(Context context) {
        super(context);
    }

    private static class TokenErrorHandler implements ErrorHandler {

        @Override
        public void onError(RetrofitException e) {
            if (e == null || e.getCode() == null) {
                return;
            }
            final String code = e.getCode();
            // The mapping has two steps: the server code string becomes 0 to 3 for the four known
            // auth failures, and any other code stays -1, which the second switch ignores.
            // Example: "NEED_LOGIN" gives 3 and needLogin true; "500" gives -1 and nothing
            // happens.
            int errorCode = -1;
            switch (code) {
                case "403":
                    errorCode = 0;
                    break;
                case "ACCOUNT_TOKEN_EXPIRE":
                    errorCode = 1;
                    break;
                case "ACCESS_TOKEN_ERROR":
                    errorCode = 2;
                    break;
                case "NEED_LOGIN":
                    errorCode = 3;
                    break;
            }
            boolean needLogin = false;
            switch (errorCode) {
                case 0:
                case 1:
                case 2:
                case 3:
                    needLogin = true;
                    break;
            }
            // 已登录时清除会话并重新登录
            if (needLogin && UserSession.getInstance().isLoggedIn()) {
                ToastUtils.showCenterToast(e.getMessage());
                UserSession.getInstance().clear();
                Activity activity = SessionApplication.getInstance().getCurrentActivity();
                // With no current activity, the session is still cleared but no login screen
                // opens.
                if (activity != null) {
                    LoginManager.getInstance().startLogin(activity);
                }
            }
        }
    }

    private TokenErrorHandler errorHandler;
    private long timestamp;

    /**
     * synchronized so that concurrent first calls create only one handler; later calls return the
     * same instance.
     */
    @Override
    public synchronized ErrorHandler getErrorHandler() {
        if (errorHandler == null) {
            errorHandler = new TokenErrorHandler();
        }
        return errorHandler;
    }

    @Override
    public long getTimestamp() {
        // The parent's value is stored before it is returned, so the field holds the last
        // timestamp handed out.
        timestamp = super.getTimestamp();
        return timestamp;
    }

    @Override
    public String getToken() {
        return UserSession.getInstance().getToken();
    }
}
