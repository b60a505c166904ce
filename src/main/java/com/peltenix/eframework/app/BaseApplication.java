/*
 * Keeps the running Application in a static field, set in onCreate before the subclass's
 * initialize hook runs; both getters return null until then.
 */
package com.peltenix.eframework.app;

import android.app.Application;

public abstract class BaseApplication extends Application {

    protected static Application application;


    public static Application getApplication() {
        return application;
    }

    public static Application getAppInstance() {
        return getApplication();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initialize so that setup done there, such as RetrofitManager.init
        // reading getApplication, already sees the instance.
        application = this;
        initialize();
    }

    protected abstract void initialize();


}
