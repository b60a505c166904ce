package com.peltenix.eframework;

import com.peltenix.eframework.app.BaseApplication;

/** The app base under test, until the app's own Application is in the build. */
public class TestApplication extends BaseApplication {
    @Override
    protected void initialize() {
    }
}
