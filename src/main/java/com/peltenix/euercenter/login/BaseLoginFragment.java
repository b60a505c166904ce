package com.peltenix.euercenter.login;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.peltenix.eframework.util.KeyboardUtils;

 /**
  * Shared lifecycle for login screens: creates the repository when the view exists and cancels its
  * requests when the view is destroyed.
  */
 abstract class BaseLoginFragment extends Fragment implements View.OnClickListener {
    protected LoginRepository loginApi;

    @Override
    public void V() {
        // Pending requests are cancelled with the view, so their callbacks do not touch views that
        // are gone.
        super.V();
        if (loginApi != null) {
            loginApi.cancelAll();
        }
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // A new repository is made each time the view is recreated; V cancels the previous one
        // first.
        loginApi = new LoginRepository();
        if (J() == null) {
            return;
        }
        // Order matters: views must be found before listeners are attached, and both before data
        // fills them in.
        initViews();
        bindListeners();
        initData();
    }

    protected abstract void initViews();

    protected void bindListeners() {
    }

    protected void initData() {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 隐藏键盘
     */
    void hideKeyboard() {
        KeyboardUtils.hideKeyboard(j());
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }
}
