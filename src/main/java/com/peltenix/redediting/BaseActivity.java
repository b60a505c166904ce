/*
 * Base activity that fixes the creation order for subclasses. onCreate sets a light status bar,
 * inflates the layout from getLayoutId, registers with LoginManager, then calls initViews,
 * initData and onViewsInitialized in that order, so views found in initViews are ready in the
 * later hooks. The login and click callbacks are empty defaults to override.
 */
package com.peltenix.redediting;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.peltenix.eframework.util.StatusBarUtils;
import com.peltenix.euercenter.login.LoginManager;

public abstract class BaseActivity extends FragmentActivity implements LoginManager.LoginListener, View.OnClickListener {
    @Override
    public void onLoginPause() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onLoginDestroy() {

    }

    /**
     * 在onCreate方法中组织调用
     */
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setLightStatusBar(this);
        setContentView(getLayoutId());
        LoginManager.getInstance().addListener(this);
        initViews();
        initData();
        onViewsInitialized();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener balances the registration in onCreate, so the destroyed activity
        // is no longer told of login events.
        LoginManager.getInstance().removeListener(this);
    }


    protected void initData() {

    }

    /**
     * 返回资源id
     */
    abstract protected int getLayoutId();

    protected void onViewsInitialized() {

    }

    @Override
    public void onClick(View v) {
    }
}
