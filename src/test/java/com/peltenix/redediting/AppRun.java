package com.peltenix.redediting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltenix.eframework.net.RetrofitManager;
import com.peltenix.euercenter.login.UserSession;
import com.peltenix.redediting.api.ApiConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Runs the app under Robolectric the way Android would, against the server stand-in. */
public final class AppRun {
    /**
     * Every controller built here, so that destroyAll can end it. The list is static and lasts
     * until destroyAll clears it.
     */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private AppRun() {
    }

    /** Ends a test: destroys the activities it started, which leave their listeners that way. */
    public static void destroyAll() {
        for (ActivityController<? extends Activity> controller : started) {
            try {
                // If one controller throws, only that controller is skipped; the rest of the list
                // is still torn down.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished and destroyed by the test itself
            }
        }
        // Emptied so that a later test does not tear down these controllers again.
        started.clear();
    }

    /** Starts the server stand-in on a free loopback port and points the app's settings at it. */
    public static AppServer startServer() throws IOException {
        // Port 0 lets the system pick a free port; url() carries the port it chose.
        AppServer server = AppServer.start(0);
        System.setProperty("redediting.api.url", server.url());
        System.setProperty("redediting.h5.url", server.url());
        System.setProperty("redediting.oss.endpoint", server.url());
        // The trailing slash lets a file name be appended directly.
        System.setProperty("redediting.media.url", server.url() + "/example-video-bucket/");
        return server;
    }

    /** For a test: a fresh server stand-in, nobody logged in, and the running app pointed at it. */
    public static AppServer serve() throws IOException {
        // Cleared first, so that a login left over from an earlier test does not carry in.
        UserSession.getInstance().clear();
        AppServer server = startServer();
        // Re-initialised after the properties change, so requests go to this server's port and not
        // to an earlier one.
        RetrofitManager.init(new ApiConfig(RuntimeEnvironment.getApplication()));
        return server;
    }

    /**
     * Creates, starts and resumes the activity the intent names, as the system does, for a user
     * who has granted the app's permissions.
     */
    public static ActivityController<? extends Activity> controller(Intent intent) {
        // Granted before setup, so that no permission prompt interrupts the activity's start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            // The intent must name an explicit component, because the class is loaded by that
            // name.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Activity start(Intent intent) {
        return controller(intent).get();
    }

    /** The activity that the given one started last, started in turn. */
    public static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the one
        // started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(intent);
    }

    /** Runs the main looper (frames too) until the condition holds, letting server answers arrive. */
    public static void waitFor(BooleanSupplier condition) {
        // The wait is capped at 10 s of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moves the looper's clock on by 20 ms so that posted delays fire. The sleep below
            // gives real threads, such as network calls, time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts shown on screen under the view (not scrolled or paged out of sight), in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view, or one whose visible rect is empty, is skipped together with its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The dialog shown last, if it still shows. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was ever shown and when the last one has been
        // dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
