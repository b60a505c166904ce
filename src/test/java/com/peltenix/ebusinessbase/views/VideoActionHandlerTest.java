package com.peltenix.ebusinessbase.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.TestSessionApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class VideoActionHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private VideoActionHandler handler;
    private String url;

    @Before
    public void setUp() throws Exception {
        url = StandIn.connect().url() + "/files/";
        Environment.getExternalStorageDirectory().mkdirs();
        handler = new VideoActionHandler();
    }

    @Test
    public void downloadSavesTheWorkOnceAndSaysWhenBusyOrDone() throws Exception {
        byte[] bytes = new byte[50000];
        new Random(5).nextBytes(bytes);
        Files.write(new File(StandIn.files, "work-1.mp4").toPath(), bytes);
        File saved = new File(Environment.getExternalStorageDirectory(), "我的作品.mp4");

        handler.download(context, url + "work-1.mp4", "我的作品");
        assertEquals("开始下载", StandIn.toast());
        handler.download(context, url + "work-1.mp4", "我的作品");
        assertEquals("文件正在保存中", StandIn.toast());
        StandIn.await(() -> "保存成功".equals(StandIn.toast()));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

        handler.download(context, url + "work-1.mp4", "我的作品");
        assertEquals("文件已存在 ", StandIn.toast());
    }

    @Test
    public void failedDownloadCanBeTriedAgain() throws Exception {
        handler.download(context, url + "missing.mp4", "missing");
        StandIn.await(() -> "下载失败".equals(StandIn.toast()));
        handler.download(context, url + "missing.mp4", "missing");
        assertEquals("开始下载", StandIn.toast());
    }

    @Test
    public void aShareOfAWorkTheServerDoesNotHoldSaysSo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler.share(activity, "404", "标题", "快来看", null);
        StandIn.await(() -> StandIn.toast() != null);
        assertEquals("分享内容获取失败", StandIn.toast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
