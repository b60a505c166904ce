package com.peltenix.eframework;

import com.peltenix.eframework.app.BaseApplication;

/** The app base with nothing started at launch, for tests of eframework's parts on their own. */
public class TestApplication extends BaseApplication {
    /**
     * Starts nothing, so each test sets up only what it uses itself.
     */
    @Override
    protected void initialize() {
    }
}
