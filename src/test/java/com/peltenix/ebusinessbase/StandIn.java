/*
 * Connects the app under test to a local AppServer for Robolectric tests. connect starts the
 * server and issues a user token only on its first call. On every call it resets token, points the
 * app's API, storage and media URL properties at the server, and re-initialises RetrofitManager.
 * Tests wait for asynchronous work with await, which idles the main looper until a condition
 * holds, and check the results through fetch, played and toast.
 */
package com.peltenix.ebusinessbase;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.peltenix.eframework.R;
import com.peltenix.eframework.app.BaseApplication;
import com.peltenix.eframework.net.AndroidHttpParams;
import com.peltenix.eframework.net.ErrorHandler;
import com.peltenix.eframework.net.RetrofitManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** The app server stand-in, started once for the tests, and the app pointed at it. */
public final class StandIn {

    /**
     * A temporary directory passed to the server through the appserver.files property; it is
     * created on the first connect.
     */
    public static File files;
    /** The token the app sends; empty for a logged-out user. */
    public static String token;
    private static AppServer server;
    /**
     * The token issued for user-1 on the first connect; every connect copies it back into token,
     * undoing a test that cleared it.
     */
    private static String userToken;

    public static AppServer connect() throws IOException {
        if (server == null) {
            files = Files.createTempDirectory("appserver-files").toFile();
            System.setProperty("appserver.files", files.getPath());
            server = AppServer.start(0);
            userToken = server.issueToken("user-1");
        }
        token = userToken;
        // The URL properties are set before RetrofitManager.init is called below.
        System.setProperty("redediting.api.url", server.url());
        System.setProperty("redediting.oss.endpoint", server.url());
        System.setProperty("redediting.media.url", server.url() + "/example-video-bucket/");
        RetrofitManager.init(new AndroidHttpParams(BaseApplication.getApplication()) {
            @Override
            public String getToken() {
                // Returns the static field's current value, so a test that changes token later
                // changes what getToken reports.
                return token;
            }

            @Override
            public ErrorHandler getErrorHandler() {
                return null;
            }
        });
        return server;
    }

    /** Runs the main looper until done, as the app's callbacks arrive there. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // A 20-second limit; the condition is checked again after each idle of the main looper and
        // a 10 ms sleep.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Under Robolectric's paused looper, callbacks posted to the main looper run only when
            // the test idles it, so without this the condition could never change.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return AppServer.readAll(in);
        }
    }

    /** Records what the media player opens from now on: the latest data source. */
    public static AtomicReference<DataSource> played() {
        AtomicReference<DataSource> played = new AtomicReference<>();
        // Each data source the player opens replaces the previous one, and every source is
        // reported as 3000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.set(source);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        return played;
    }

    public static String toast() {
        // Returns null when no toast has been shown; otherwise reads the text from the toast
        // view's toast_text widget.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
