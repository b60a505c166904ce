/*
 * Shows a start screen that, on Android P and later, keeps the window out of the display cutout.
 * It then posts jumpRunnable through ThreadUtils to run after 2000 ms, which opens the home screen
 * and finishes this activity. Back press and onDestroy pass the same runnable to
 * ThreadUtils.remove. overridePendingTransition ignores its arguments and always passes 0, 0.
 */
package com.peltenix.redediting.splash;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.peltenix.eframework.util.ThreadUtils;
import com.peltenix.redediting.EHomeActivity;

// 入口页
public class ESplashActivity extends Activity {
    /**
     * Kept in a field so the instance posted in onCreate is the same one later handed to
     * ThreadUtils.remove.
     */
    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            jumpToHome();
        }
    };

    private void jumpToHome() {
        EHomeActivity.start(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ThreadUtils.remove(jumpRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 当内容延伸到凹槽区域，可以使用shortEdges、never模式，使用此模式时一定要做好全面测试
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
        getWindow().setAttributes(lp);
        ThreadUtils.postDelayed(jumpRunnable, 2000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThreadUtils.remove(jumpRunnable);
    }

    // 不使用转场动画
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(0, 0);
    }
}
