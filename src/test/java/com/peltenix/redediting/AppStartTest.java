/*
 * Checks what happens when the app starts, driving real activities under Robolectric against a
 * local AppServer that each test starts and stops. The launch path runs from the splash screen to
 * EHomeActivity after a two-second delay, and pressing back on the splash cancels that handover.
 * On its first start the home screen shows a privacy dialog. Agreeing keeps the app open and the
 * dialog is not shown again, refusing finishes the home activity, and its two links open
 * EasyWebActivity on pages served by the same server.
 */
package com.peltenix.redediting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.peltenix.eframework.web.EasyWebActivity;
import com.peltenix.redediting.splash.ESplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * A new server is started before every test, and its url() is the base the privacy-page URLs
     * are checked against.
     */
    private AppServer server;

    @Before
    public void startServer() throws IOException {
        server = AppRun.serve();
    }

    @After
    public void stopServer() {
        // Activities started through AppRun are torn down before the server stops.
        AppRun.destroyAll();
        server.stop();
    }

    private static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the package's launch intent, the entry Android would open from the launcher; the
        // first test shows that this resolves to ESplashActivity.
        return AppRun.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @Test
    public void splashOpensHomeAfterItsDelayAndBackCancelsIt() {
        Activity splash = launch();
        assertTrue(splash instanceof ESplashActivity);
        // 1900 ms plus the 100 ms below makes 2000 ms, so the handover is pinned to happen after
        // 1900 ms and no later than 2000 ms.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(AppRun.next(splash) instanceof EHomeActivity);
        // The splash finishes itself once it hands over to home.
        assertTrue(splash.isFinishing());

        Activity second = launch();
        // Back is pressed before the delay runs out; idling 3 s, well past the 2 s delay, then
        // proves that no activity was started.
        second.onBackPressed();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(second).peekNextStartedActivity());
    }

    @Test
    public void privacyDialogShowsOnceAndAgreeKeepsTheApp() {
        Activity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), EHomeActivity.class));
        Dialog dialog = AppRun.dialog();
        // Agreeing closes the dialog and leaves home running.
        dialog.findViewById(R.id.tvSure).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        // A second home instance shows no dialog, so the agreement is remembered beyond the first
        // activity.
        AppRun.start(new Intent(home, EHomeActivity.class));
        assertNull(AppRun.dialog());
    }

    @Test
    public void refusingThePrivacyTermsFinishesTheApp() {
        Activity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), EHomeActivity.class));
        // Refusing the terms finishes home.
        AppRun.dialog().findViewById(R.id.tvCancel).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void privacyLinksOpenTheirWebPages() {
        Activity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), EHomeActivity.class));
        TextView content = AppRun.dialog().findViewById(R.id.tvContent);
        Spanned text = (Spanned) content.getText();
        // Pairs of link text and the server path its page is expected at; the loop steps by 2 and
        // reads pages[i + 1] as the path.
        String[] pages = {"《服务协议》", "/video/agreement", "《隐私政策》", "/video/privacy"};
        for (int i = 0; i < pages.length; i += 2) {
            int start = text.toString().indexOf(pages[i]);
            // Querying from start + 1 to start + 2 (11 to 12 if the title starts at 10) finds the
            // span lying inside the title, not one that merely ends where the title begins.
            ClickableSpan[] spans = text.getSpans(start + 1, start + 2, ClickableSpan.class);
            // The span must cover exactly the bracketed title, no more and no less.
            assertEquals(pages[i], text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
            spans[0].onClick(content);
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(EasyWebActivity.class.getName(), page.getComponent().getClassName());
            // The web page's url extra is the server's base URL followed by the path, so the app
            // builds these links from the server address it talks to.
            assertEquals(server.url() + pages[i + 1], page.getStringExtra("url"));
        }
    }
}
