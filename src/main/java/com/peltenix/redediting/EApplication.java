/*
 * Application that sets up process-wide services in a fixed order. attachBaseContext installs
 * MultiDex and then starts Bugly crash reporting, the initialize hook from SessionApplication
 * configures RetrofitManager with ApiConfig, and onCreate starts the share SDK after the parent's
 * setup.
 */
package com.peltenix.redediting;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.peltenix.ebusinessbase.SessionApplication;
import com.peltenix.eframework.app.BaseApplication;
import com.peltenix.eframework.net.RetrofitManager;
import com.peltenix.eframework.util.DeviceInfo;
import com.peltenix.eshare.ShareManager;
import com.peltenix.redediting.api.ApiConfig;
import com.tencent.bugly.crashreport.CrashReport;

public class EApplication extends SessionApplication {
    private void initCrashReport(Context context) {
        String packageName = context.getPackageName();
        String processName = DeviceInfo.getProcessName(context,
                android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // 只在主进程上报
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    private void initShareSdk() {
        ShareManager.initSdk(BaseApplication.getApplication());
    }

    @Override
    protected void initialize() {
        RetrofitManager.init(new ApiConfig(BaseApplication.getApplication()));
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex.install has to run before classes from secondary dex files load, which is why
        // it precedes initCrashReport.
        MultiDex.install(this);
        initCrashReport(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initShareSdk();
    }
}
