package com.peltenix.efilmeditcore;

import com.peltenix.ebusinessbase.SessionApplication;

/** The session application under test, until the app's own Application is in the build. */
public class TestSessionApplication extends SessionApplication {
    @Override
    protected void initialize() {
    }
}
