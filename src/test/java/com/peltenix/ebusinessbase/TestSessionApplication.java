package com.peltenix.ebusinessbase;

/** ebusinessbase's Application with nothing started at launch, for tests of the library screens on their own. */
public class TestSessionApplication extends SessionApplication {
    /**
     * Left empty so launching the app starts none of the work the real initialize() does, and the
     * library screens can be tested on their own.
     */
    @Override
    protected void initialize() {
    }
}
