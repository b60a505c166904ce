package com.peltenix.efilmeditcore.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.peltenix.ebusinessbase.SessionApplication;
import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.ebusinessbase.net.WorkShareVO;
import com.peltenix.ebusinessbase.net.WorkUploadVO;
import com.peltenix.ebusinessbase.net.WorksRepository;
import com.peltenix.ebusinessbase.upload.VideoUploader;
import com.peltenix.efilmeditcore.Films;
import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.preview.EVideoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicReference;

/** The screens of a finished work: rename, and the full-screen video preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class WorksScreensTest {

    private Activity works;

    @Before
    public void setUp() throws Exception {
        Films.connect();
        works = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private WorkUploadVO upload(String title) throws Exception {
        AtomicReference<WorkUploadVO> work = new AtomicReference<>();
        VideoUploader.getInstance().uploadWork(Films.server.url() + "/v.mp4", "redcut_template_city", "", title, 10, new VideoUploader.WorkUploadCallback() {
            @Override
            public void onSuccess(WorkUploadVO vo) {
                work.set(vo);
            }

            @Override
            public void onFail(String message) {
                throw new AssertionError(message);
            }
        });
        StandIn.await(() -> work.get() != null);
        return work.get();
    }

    @Test
    public void renameChangesTheTitleOnTheServerAndReturnsIt() throws Exception {
        WorkUploadVO work = upload("旧名字");
        RenameActivity.startRename(works, "旧名字", work.id);
        Intent start = shadowOf(works).getNextStartedActivity();
        RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, start).setup().get();
        assertEquals("旧名字", ((EditText) rename.findViewById(R.id.etName)).getText().toString());
        ((EditText) rename.findViewById(R.id.etName)).setText("新名字");
        rename.findViewById(R.id.tvConfirm).performClick();
        StandIn.await(rename::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        assertEquals("新名字", shadowOf(rename).getResultIntent().getStringExtra("title"));
        assertEquals(work.id, shadowOf(rename).getResultIntent().getStringExtra("id"));

        AtomicReference<WorkShareVO> share = new AtomicReference<>();
        new WorksRepository().getShareInfo(work.id, new WorksRepository.WorkShareListener() {
            @Override
            public void onSuccess(WorkShareVO info) {
                share.set(info);
            }

            @Override
            public void onError(String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
        StandIn.await(() -> share.get() != null);
        assertEquals("新名字", share.get().title);
    }

    @Test
    public void renameOfAWorkTheServerDoesNotHoldStaysOpenWithTheError() throws Exception {
        RenameActivity.startRename(works, "作品", "404");
        RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, shadowOf(works).getNextStartedActivity()).setup().get();
        rename.findViewById(R.id.tvConfirm).performClick();
        StandIn.await(() -> StandIn.toast() != null);
        assertEquals("作品不存在", StandIn.toast());
        assertTrue(!rename.isFinishing());
    }

    @Test
    public void aWorkOpensInTheVideoPreview() throws Exception {
        AtomicReference<DataSource> played = new AtomicReference<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.set(source);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        String url = Films.server.url() + "/example-video-bucket/video/work.mp4";
        EVideoPreviewActivity.start(works, "我的作品", url);
        EVideoPreviewActivity preview = Robolectric.buildActivity(EVideoPreviewActivity.class, shadowOf(works).getNextStartedActivity()).setup().get();
        assertEquals("我的作品", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        assertEquals(DataSource.toDataSource(SessionApplication.getProxyCache().getProxyUrl(url)), played.get());
    }
}
