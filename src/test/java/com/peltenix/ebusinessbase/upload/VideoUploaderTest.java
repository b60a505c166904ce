package com.peltenix.ebusinessbase.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.ebusinessbase.net.WorkUploadVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class VideoUploaderTest {

    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private volatile String videoUrl;
    private volatile long size;
    private volatile String failure;
    private volatile WorkUploadVO work;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.connect();
    }

    private void upload(byte[] bytes, String key) throws Exception {
        File file = File.createTempFile("film", ".mp4");
        Files.write(file.toPath(), bytes);
        VideoUploader.getInstance().uploadVideo(file.getPath(), key, new VideoUploader.OssUploadCallback() {
            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void onUploaded(String videoKey, long totalSize) {
                size = totalSize;
                videoUrl = videoKey;
            }

            @Override
            public void onFailure(String message) {
                failure = message;
            }
        });
        StandIn.await(() -> videoUrl != null || failure != null);
    }

    @Test
    public void uploadsTheFileThenRecordsTheWork() throws Exception {
        byte[] bytes = new byte[300000];
        new Random(3).nextBytes(bytes);
        upload(bytes, "works/film-1.mp4");
        assertNull(failure);
        assertEquals(server.url() + "/example-video-bucket/works/film-1.mp4", videoUrl);
        assertEquals(bytes.length, size);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(bytes, StandIn.fetch(videoUrl));

        VideoUploader.getInstance().uploadWork(videoUrl, "7", "cover.png", "第一部", (int) size,
                new VideoUploader.WorkUploadCallback() {
                    @Override
                    public void onSuccess(WorkUploadVO vo) {
                        work = vo;
                    }

                    @Override
                    public void onFail(String message) {
                        failure = message;
                    }
                });
        StandIn.await(() -> work != null || failure != null);
        assertNotNull(work.id);
        assertEquals("第一部", work.title);
        assertEquals(videoUrl, work.videoUrl);
        assertEquals("7", work.templateId);
        assertEquals("300000", work.videoSize);
    }

    @Test
    public void loggedOutUploadFailsAtTheCredentials() throws Exception {
        StandIn.token = "";
        upload(new byte[10], "works/film-2.mp4");
        assertEquals("请先登录", failure);
        assertNull(videoUrl);
    }
}
