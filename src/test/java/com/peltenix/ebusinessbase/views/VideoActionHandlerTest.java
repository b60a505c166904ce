/*
 * Robolectric tests, run under TestSessionApplication, for the video handler's download and share,
 * for the config manager's fallback when a load fails, and for the session application keeping its
 * session id through a short stay in the background. Downloads, shares and config loads finish on
 * worker threads, so each test reads the latest toast through StandIn and polls with StandIn.await
 * instead of asserting at once. setUp rebuilds the files URL and a fresh handler before every
 * test, so no download state carries over between tests.
 */
package com.peltenix.ebusinessbase.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.peltenix.ebusinessbase.SessionApplication;
import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.ebusinessbase.config.ConfigManager;
import com.peltenix.ebusinessbase.net.ConfigVO;
import com.peltenix.eframework.util.ThreadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class VideoActionHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private VideoActionHandler handler;
    private String url;

    @Before
    public void setUp() throws Exception {
        // The download test writes its file into StandIn.files and expects the same bytes back
        // from this path.
        url = StandIn.connect().url() + "/files/";
        // Saved works go to the root of external storage, which may not exist yet in the test
        // environment.
        Environment.getExternalStorageDirectory().mkdirs();
        handler = new VideoActionHandler();
    }

    @Test
    public void downloadSavesTheWorkOnceAndSaysWhenBusyOrDone() throws Exception {
        // Seed 5 makes the 50,000 bytes the same on every run, and they are compared byte for byte
        // with what is saved.
        byte[] bytes = new byte[50000];
        new Random(5).nextBytes(bytes);
        Files.write(new File(StandIn.files, "work-1.mp4").toPath(), bytes);
        // The expected place of the save: the given title plus ".mp4", in the external storage
        // root.
        File saved = new File(Environment.getExternalStorageDirectory(), "我的作品.mp4");

        handler.download(context, url + "work-1.mp4", "我的作品");
        assertEquals("开始下载", StandIn.toast());
        // A second call for the same URL while the first is still running should only answer with
        // the busy toast and not start another download.
        handler.download(context, url + "work-1.mp4", "我的作品");
        assertEquals("文件正在保存中", StandIn.toast());
        StandIn.await(() -> "保存成功".equals(StandIn.toast()));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // Without this wait, the third call could still find the first download in progress and
        // get the busy toast instead of the already-exists one.
        StandIn.await(() -> ThreadUtils.getExecutor().getActiveCount() == 0); // the worker is free again

        handler.download(context, url + "work-1.mp4", "我的作品");
        // The expected text ends in a space, and assertEquals compares it exactly.
        assertEquals("文件已存在 ", StandIn.toast());
    }

    @Test
    public void failedDownloadCanBeTriedAgain() throws Exception {
        // The server holds no such file, so this download ends with the failure toast.
        handler.download(context, url + "missing.mp4", "missing");
        StandIn.await(() -> "下载失败".equals(StandIn.toast()));
        // A failed URL must not stay marked as busy: a retry gets the start toast again.
        handler.download(context, url + "missing.mp4", "missing");
        assertEquals("开始下载", StandIn.toast());
    }

    @Test
    public void aShareOfAWorkTheServerDoesNotHoldSaysSo() throws Exception {
        // A plain activity is enough here, because the test only checks through its shadow whether
        // anything was started.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler.share(activity, "404", "标题", "快来看", null);
        StandIn.await(() -> StandIn.toast() != null);
        assertEquals("分享内容获取失败", StandIn.toast());
        // After the failure no share screen is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedConfigLoadAnswersWithTheConfigLoadedBefore() throws Exception {
        AtomicReference<ConfigVO> loaded = new AtomicReference<>();
        // The first load uses the server's normal config and gives the reference instance.
        ConfigManager.getInstance().loadConfig(loaded::set);
        StandIn.await(() -> loaded.get() != null);
        // Clearing the reference lets the next await wait for the second answer, not the first.
        ConfigVO good = loaded.getAndSet(null);
        // The test expects this property to make the next load fail.
        System.setProperty("appserver.config", "missing.json");
        try {
            ConfigManager.getInstance().loadConfig(loaded::set);
            StandIn.await(() -> loaded.get() != null);
        } finally {
            // Cleared in finally so later tests load the normal config even if the await times
            // out.
            System.clearProperty("appserver.config");
        }
        // assertSame requires the very instance from the first load, both in the callback and as
        // the manager's current config, not an equal copy.
        assertSame(good, loaded.get());
        assertSame(good, ConfigManager.getInstance().getConfig());
    }

    @Test
    public void aShortStayInTheBackgroundKeepsTheSession() throws Exception {
        // Both fields are private, so reflection is used to read the session id and to set the
        // time the app came to the front.
        Field sessionId = SessionApplication.class.getDeclaredField("sessionId");
        sessionId.setAccessible(true);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Field foregroundStart = SessionApplication.class.getDeclaredField("foregroundStartTime");
        foregroundStart.setAccessible(true);
        // Backdating the start by 20 s makes the app look as if it had been in front that long
        // before it goes to the background.
        foregroundStart.set(context, System.currentTimeMillis() - 20000); // in front for 20 s
        screen.pause().stop();
        // The background stay lasts about 2.5 s of real time, because idling the looper would not
        // move that clock.
        Thread.sleep(2500); // the session keeps the wall clock
        Object session = sessionId.get(context);
        screen.restart().resume();
        assertEquals(session, sessionId.get(context));
    }
}
