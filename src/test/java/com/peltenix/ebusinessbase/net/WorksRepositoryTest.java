package com.peltenix.ebusinessbase.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.ebusinessbase.upload.VideoUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class WorksRepositoryTest {

    private WorksRepository repository;
    private WorkUploadVO work;
    private WorkShareVO share;
    private String error;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        StandIn.connect();
        repository = new WorksRepository();
    }

    private String record(String title) throws Exception {
        work = null;
        VideoUploader.getInstance().uploadWork("http://media/" + title + ".mp4", "3", "http://media/cover.png", title, 100,
                new VideoUploader.WorkUploadCallback() {
                    @Override
                    public void onSuccess(WorkUploadVO vo) {
                        work = vo;
                    }

                    @Override
                    public void onFail(String message) {
                        throw new AssertionError(message);
                    }
                });
        StandIn.await(() -> work != null);
        return work.id;
    }

    private final WorksRepository.WorkOperationListener operation = new WorksRepository.WorkOperationListener() {
        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onError(String errMsg) {
            error = errMsg;
        }
    };

    private void share(String id) throws Exception {
        share = null;
        error = null;
        repository.getShareInfo(id, new WorksRepository.WorkShareListener() {
            @Override
            public void onSuccess(WorkShareVO info) {
                share = info;
            }

            @Override
            public void onError(String errMsg) {
                error = errMsg;
            }
        });
        StandIn.await(() -> share != null || error != null);
    }

    private void awaitOperation() throws Exception {
        StandIn.await(() -> done || error != null);
    }

    @Test
    public void renamedWorkIsSharedUnderItsNewTitleUntilDeleted() throws Exception {
        String id = record("travel");
        repository.renameWork(id, "海边", operation);
        awaitOperation();
        assertNull(error);
        share(id);
        assertEquals("海边", share.title);
        assertEquals("http://media/travel.mp4", share.url);
        assertEquals("http://media/cover.png", share.image);

        done = false;
        repository.deleteWorks(Arrays.asList(id), operation);
        awaitOperation();
        assertNull(error);
        share(id);
        assertEquals("分享内容获取失败", error);
    }

    @Test
    public void deleteTakesSeveralWorksAndUnknownWorksFail() throws Exception {
        String first = record("one");
        String second = record("two");
        repository.deleteWorks(Arrays.asList(first, second), operation);
        awaitOperation();
        assertNull(error);
        done = false;
        share(second);
        assertEquals("分享内容获取失败", error);

        error = null;
        repository.renameWork(first, "x", operation);
        awaitOperation();
        assertEquals("作品不存在", error);
    }
}
