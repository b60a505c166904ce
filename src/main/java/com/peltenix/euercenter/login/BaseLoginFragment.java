/*
 * Base for the login screens. Once the view exists, it creates a LoginRepository and then calls
 * initViews, bindListeners and initData in that order, so subclasses look up views before
 * attaching listeners and loading data. When the view is destroyed, the repository's pending
 * requests are cancelled through cancelAll.
 */
package com.peltenix.euercenter.login;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.peltenix.eframework.util.KeyboardUtils;

 abstract class BaseLoginFragment extends Fragment implements View.OnClickListener {
    protected LoginRepository loginApi;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is null only if onViewCreated never ran, because the repository is created
        // there.
        if (loginApi != null) {
            loginApi.cancelAll();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new repository is made each time the view is recreated; onDestroyView cancels the previous one
        // first.
        loginApi = new LoginRepository();
        if (getView() == null) {
            return;
        }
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
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
