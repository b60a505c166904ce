/*
 * Tracks the app's activities to measure foreground and background time and to keep a session id.
 * Created activities sit in a list of weak references, and the last resumed activity is kept as
 * the current one. Every stop posts a delayed task that reports foreground time if no activity has
 * resumed by the time it runs. A resume after a stop longer than 2 s reports background time, and
 * a background stretch over the session timeout gets a new session id. The class also lazily
 * builds one shared video proxy cache for the whole process.
 */
package com.peltenix.ebusinessbase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.danikula.videocache.HttpProxyCacheServer;
import com.peltenix.ebusinessbase.photopreview.PhotoPreviewCallback;
import com.peltenix.ebusinessbase.photopreview.PhotoPreviewManager;
import com.peltenix.eframework.app.BaseApplication;
import com.peltenix.eframework.util.DeviceInfo;
import com.peltenix.eframework.util.LogUtil;
import com.peltenix.eframework.util.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 统一管理的Application，所有关于Application的的操作都应该统一放到这里
 */

public abstract class SessionApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = SessionApplication.class.getSimpleName();
    /**
     * A background stretch longer than this (10 000 ms) starts a new session id in
     * onBackgroundDuration.
     */
    private static long sessionTimeout = 1000 * 10;


    /**
     * Weak references in creation order, so the list does not keep destroyed activities alive;
     * entries whose activity was collected stay in the list.
     */
    private LinkedList<WeakReference<Activity>> activityStack = new LinkedList<>();
    private String sessionId;
    /**
     * Null after the current activity stops and before the next resume; the lifecycle methods use
     * that null to tell a return from background from a switch between activities.
     */
    private WeakReference<Activity> currentActivity;

    private long foregroundStartTime = System.currentTimeMillis();
    /**
     * Reset in onBackgroundDuration, so the foreground time reported by ForegroundReportTask
     * counts from the last return from background, or from app start.
     */
    private long backgroundStartTime = System.currentTimeMillis();

    /**
     * Zero until the first stop, which keeps the first launch from being reported as background
     * time.
     */
    private long lastStopTime = 0;
    private ForegroundReportTask foregroundReporter = new ForegroundReportTask();

    /**
     * Posted on the main handler at every stop and cancelled at every start, so it only runs if no
     * activity starts within idleTimeout.
     */
    class ForegroundReportTask implements Runnable {

        long idleTimeout = 5 * 1000;

        @Override
        public void run() {
            // When switching activities the old activity stops after the new one has started and
            // resumed, so currentActivity is set here and nothing is reported.
            if (currentActivity == null) {
                // Example: backgroundStartTime 1 000 and run at 61 000 reports 60 000 ms.
                onForegroundDuration(System.currentTimeMillis() - backgroundStartTime);
            }
        }
    }

    private static String createSessionId(Context context) {

        // The id is the device UUID, an underscore and the current epoch millis; the locale only
        // affects how %d is formatted.
        String sessionId = String.format(Locale.CHINA, "%s_%d", DeviceInfo.getUuid(context), System.currentTimeMillis());
        LogUtil.debug(TAG, "create SessionID=" + sessionId);
        return sessionId;
    }

    protected void onActivityStackChanged() {

    }

    private void removeActivity(Activity activity) {
        // Scans from newest to oldest and removes only the last matching entry; the hook below
        // runs even when nothing matched.
        for(int i = activityStack.size(); i > 0; i--) {
            WeakReference<Activity> weakReference = activityStack.get(i - 1);
            if (weakReference.get() != null && weakReference.get() == activity) {
                activityStack.remove(weakReference);
                break;
            }
        }
        onActivityStackChanged();
    }

    private void addActivity(Activity activity) {
        activityStack.add(new WeakReference<>(activity));
        onActivityStackChanged();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

        // Cancels a report posted by an earlier stop, so a quick return to the app does not end
        // the foreground period.
        ThreadUtils.getMainHandler().removeCallbacks(foregroundReporter);
    }

    @Override
    public void onActivityResumed(Activity activity) {

        if (currentActivity == null) {

            // Example: stopped at 10 000 and resumed at 25 000 reports 15 000 ms; a gap of 2 000
            // ms or less is not reported at all.
            if(lastStopTime > 0) {
                if ((System.currentTimeMillis() - lastStopTime) > 2000) {
                    onBackgroundDuration(System.currentTimeMillis() - lastStopTime);
                }
            }

            currentActivity = new WeakReference<>(activity);

        } else {

            // Another activity resumed while one was already current, so only the reference is
            // replaced and no duration is reported.
            currentActivity.clear();
            currentActivity = new WeakReference<>(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {


        // Recorded for every stopped activity, not only the current one.
        lastStopTime = System.currentTimeMillis();

        if (currentActivity != null && activity == currentActivity.get()) {
            currentActivity.clear();
            currentActivity = null;
        }
        // Removing before posting keeps at most one pending report and restarts the 5 s wait from
        // this stop.
        ThreadUtils.getMainHandler().removeCallbacks(foregroundReporter);
        ThreadUtils.getMainHandler().postDelayed(foregroundReporter, foregroundReporter.idleTimeout);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        if (activityStack.isEmpty()) return;
        removeActivity(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public static SessionApplication getInstance() {

        // The cast only works when the running application object is this class or a subclass of
        // it.
        return (SessionApplication) BaseApplication.getApplication();
    }

    private static HttpProxyCacheServer proxyCache;
    /**
     * 缓存的整个application生命周期的
     */
    public static HttpProxyCacheServer getProxyCache() {
        // The cache is made on the first call and the same instance is returned for the life of
        // the process.
        SessionApplication application = (SessionApplication) BaseApplication.getApplication();
        HttpProxyCacheServer proxyCache = SessionApplication.proxyCache;
        if (null == proxyCache) {
            proxyCache = application.createProxyCache();
            SessionApplication.proxyCache = proxyCache;
        }
        return proxyCache;
    }

    private HttpProxyCacheServer createProxyCache() {
        return new HttpProxyCacheServer(this);
    }


    protected void onForegroundDuration(long durationMillis) {

        // Marks when this foreground period was reported.
        foregroundStartTime = System.currentTimeMillis();
        LogUtil.debug(TAG, "sessionId=" + sessionId + " foregroundDuration=" + durationMillis);
    }

    protected void onBackgroundDuration(long durationMillis) {

        backgroundStartTime = System.currentTimeMillis();
        LogUtil.debug(TAG, "sessionId=" + sessionId + " backgroundDuration=" + durationMillis);

        // Example: 15 000 ms is more than 10 000, so a new id is created; 8 000 ms keeps the old
        // one.
        if (durationMillis > sessionTimeout) {
            sessionId = createSessionId(getApplicationContext());
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The session id is set before lifecycle callbacks are registered, so the first log lines
        // already have an id.
        sessionId = createSessionId(this.getApplicationContext());
        initLibraries();
        registerActivityLifecycleCallbacks(this);
        PhotoPreviewManager.getInstance().setCallback(new PhotoPreviewCallback());
    }

    /**
     * A hook that subclasses can override; the base version loads the app info through DeviceInfo.
     */
    protected void initLibraries() {
        DeviceInfo.getAppInfo(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
