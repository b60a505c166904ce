package com.peltenix.redediting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

/**
 * The start command (README "Start"): mvn -B -q test -Dtest=StartApp. Starts the app as Android
 * would, under Robolectric, against the server stand-in; prints the screen's activity and texts
 * and saves it as target/screen.png. Not a test: the suite's name patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Only the url properties are set here, without serve()'s session clear or client re-init.
        server = AppRun.startServer();
        AppServer.log("listening on " + server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = AppRun.start(launch);
        System.out.println("started " + splash.getClass().getName());
        // the splash hands over to home after its delay
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Activity home = AppRun.next(splash);
        // give the server's answers time to arrive and show
        long end = System.currentTimeMillis() + 3000;
        AppRun.waitFor(() -> System.currentTimeMillis() > end);

        System.out.println("current activity: " + home.getClass().getName());
        View screen = home.getWindow().getDecorView();
        System.out.println("texts on screen: " + AppRun.texts(screen));
        Dialog dialog = AppRun.dialog();
        if (dialog != null) {
            System.out.println("dialog on top: " + AppRun.texts(dialog.getWindow().getDecorView()));
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            draw(screen, dialog).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
    }

    /** The activity's window, with the dialog's window dimmed over it and centred. */
    private static Bitmap draw(View screen, Dialog dialog) {
        // The bitmap is sized from the decor view, which is laid out under the w360dp-h640dp
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // An alpha of 128 out of 255 dims the screen to about half.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            // Centres the dialog: for a 720 px wide screen and a 600 px dialog, the offset is (720
            // − 600) / 2 = 60 px.
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            // Undoes the translate done after save().
            canvas.restore();
        }
        return bitmap;
    }
}
