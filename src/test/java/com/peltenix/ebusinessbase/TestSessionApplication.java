package com.peltenix.ebusinessbase;

/** ebusinessbase's Application under test, until the app's own one is in the build. */
public class TestSessionApplication extends SessionApplication {
    @Override
    protected void initialize() {
    }
}
