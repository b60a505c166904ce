package com.peltenix.euercenter.login;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.peltenix.euercenter.R;

/**
 * 登录页: hosts the login navigation (phone number, SMS code, password). When it is closed for
 * good it tells LoginManager's listeners whether the user is now logged in or left without it.
 */
public class ELoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Not finishing means the activity is only being recreated, for example on rotation.
        // Listeners are told only when it closes for good.
        if (!isFinishing()) {
            return;
        }
        // The session is checked at close, so it reflects a login made on any screen of the flow.
        if (UserSession.getInstance().isLoggedIn()) {
            LoginManager.getInstance().notifyDestroy();
        } else {
            LoginManager.getInstance().notifyPause();
        }
    }
}
