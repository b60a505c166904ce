/*
 * Main screen with two pages in a non-swipeable pager, driven by a bottom tab bar. Selecting tab 1
 * while logged out starts login instead of switching and sets loginRequestCode to 501. The
 * LoginManager callbacks then either move to tab 1 after login or restore the previous tab.
 * currentIndex tracks the page shown and requestedIndex the last tap. BaseActivity calls initViews
 * before initData, so the pager and tab bar are found before setupPager and setupTabBar use them.
 */
package com.peltenix.redediting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltenix.eframework.permission.PermissionCallback;
import com.peltenix.eframework.permission.PermissionManager;
import com.peltenix.eframework.util.ToastUtils;
import com.peltenix.euercenter.login.LoginManager;
import com.peltenix.euercenter.login.UserSession;
import com.peltenix.redediting.dialog.PrivacyDialog;
import com.peltenix.redediting.views.HomeBottomTabLayout;
import com.peltenix.redediting.views.NoSwipeViewPager;

/**
 * 主界面
 */
public class EHomeActivity extends BaseActivity {
    private HomeBottomTabLayout tabBar;
    private NoSwipeViewPager viewPager;
    private int currentIndex;//当前选中的index
    private int requestedIndex;//请求选择的index
    private HomePagerAdapter pagerAdapter;
    private int loginRequestCode;

    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, EHomeActivity.class));
    }

    private void requestPermissions() {
        // The callback ignores the result, so the screen behaves the same whether or not the
        // permissions are granted.
        PermissionManager.getInstance().request(this, 500, PERMISSIONS, null, new PermissionCallback() {
            @Override
            public void onPermissionResult(int requestCode, boolean result) {

            }
        });

    }

    private void setupTabBar() {
        tabBar.setViewCallback(new HomeBottomTabLayout.TabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                requestedIndex = position;
                // Example: tapping tab 1 while logged out sets requestedIndex to 1 but leaves
                // currentIndex at 0, so onLoginPause sees 1 != 0 and moves the pager and tab bar
                // back to 0.
                if (position == 1 && !UserSession.getInstance().isLoggedIn()) {
                    LoginManager.getInstance().startLogin(EHomeActivity.this);
                    // This is the only place that arms the switch to tab 1 in onLoginDestroy.
                    loginRequestCode = 501;
                    return;
                }
                viewPager.setCurrentItem(position);
                currentIndex = position;
            }
        });
    }

    private void setupPager() {
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onLoginPause() {
        super.onLoginPause();
        // Clearing the code here means a later onLoginDestroy will not jump to tab 1.
        loginRequestCode = 0;
        // 请求的页未切换成功时恢复到当前页
        if (requestedIndex != currentIndex) {
            viewPager.setCurrentItem(currentIndex);
            tabBar.setCurrentIndex(currentIndex);
        }
    }

    @Override
    public void onLogout() {
        // Logout always returns to tab 0 and resets both indices to match.
        viewPager.setCurrentItem(0);
        tabBar.setCurrentIndex(0);
        currentIndex = requestedIndex = 0;
    }

    @Override
    public void onLoginDestroy() {
        ToastUtils.showCenterToast("登录成功");
        // Only switches to tab 1 when the login came from that tab, once.
        if (loginRequestCode==501){
            loginRequestCode = 0;
            viewPager.setCurrentItem(1);
            tabBar.setCurrentIndex(1);
            currentIndex = 1;
        }

    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.vpContainer);
        // Swiping is off so page changes come only from the tab bar, which keeps the login gate on
        // tab 1 from being bypassed.
        viewPager.setCanSwipe(false);
        tabBar = findViewById(R.id.tlBar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_main_activity;
    }

    @Override
    protected void onViewsInitialized() {
        super.onViewsInitialized();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pagerAdapter is null until initData runs; results go to every page, and each page's
        // handleActivityResult decides by requestCode whether to act.
        if (pagerAdapter != null) {
            pagerAdapter.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        final String refreshString = intent.getStringExtra("ONREFRESH");
        // An intent whose ONREFRESH extra equals "refresh" asks every page to reload through
        // onRefresh; other intents are only passed to the parent.
        if ("refresh".equals(refreshString)) {
            if (pagerAdapter != null) {
                pagerAdapter.refreshAll();
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        setupPager();
        setupTabBar();
        PrivacyDialog.show(this);
    }

    public void hideTabBar() {
        // GONE also frees the bar's layout space for the page.
        tabBar.setVisibility(View.GONE);
    }

    public void showTabBar() {
        tabBar.setVisibility(View.VISIBLE);
    }
}
