package com.peltenix.euercenter.login;

/** Puts a user into the app's session, as a finished login does. */
public final class SessionFixture {
    /**
     * Writes both values into the app-wide singleton session, which keeps them until it is
     * cleared.
     */
    public static void logIn(String token, String userId) {
        UserSession.getInstance().setToken(token);
        UserSession.getInstance().setUserId(userId);
    }
}
