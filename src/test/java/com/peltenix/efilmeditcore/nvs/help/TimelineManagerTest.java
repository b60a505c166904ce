package com.peltenix.efilmeditcore.nvs.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoTrack;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.efilmeditcore.Films;
import com.peltenix.efilmeditcore.data.Photo;
import com.peltenix.efilmeditcore.util.path.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Film building on the template kept for the server stand-in (stubs/appserver/data/templates). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class TimelineManagerTest {
    private static final String TEMPLATE = "redcut_template_demo";

    private File folder;
    private TimelineManager manager;
    private NvsTimeline timeline;

    @Before
    public void setUp() throws Exception {
        folder = new File(StoragePaths.getTemplateDir(), TEMPLATE);
        assertTrue(folder.mkdirs() || folder.isDirectory());
        for (File file : new File("stubs/appserver/data/templates", TEMPLATE).listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        // the host's media decoder: the music file lasts 4 s
        ShadowMediaMetadataRetriever.addMetadata(new File(folder, "music.wav").getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Photo photo = new Photo();
        photo.id = 1;
        photo.path = Films.image(folder.getParentFile(), "user.png", 400, 300).getPath();
        photo.type = "image/png";
        manager = new TimelineManager();
        manager.loadTemplate(TEMPLATE, Collections.singletonList(photo));
        manager.buildVideoTracks();
        timeline = manager.getTimeline();
    }

    private NvsVideoTrack mainTrack() {
        for (int i = 0; i < timeline.videoTrackCount(); i++) {
            NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
            if ((int) track.getAttachment(NvsTimeLineHelper.TRACK_ATTACHMENT_KEY) == NvsTimeLineHelper.TRACK_ATTACHMENT_VALUE_CLIP) {
                return track;
            }
        }
        return null;
    }

    @Test
    public void rebuildsKeepTheFixedShotsOwnFileAndOneNormalAndOneEndingFilter() {
        manager.rebuildVideoTrack();
        manager.rebuildVideoTrack();
        assertEquals(folder.getAbsolutePath() + "/fixed.png", mainTrack().getClipByIndex(1).getFilePath());
        int count = 0;
        for (NvsTimelineVideoFx fx = timeline.getFirstTimelineVideoFx(); fx != null; fx = timeline.getNextTimelineVideoFx(fx)) {
            count++;
        }
        assertEquals(2, count);
    }

    @Test
    public void aTemplateWithBrokenJsonIsRefused() throws Exception {
        File broken = new File(StoragePaths.getTemplateDir(), "redcut_template_broken");
        assertTrue(broken.mkdirs());
        Files.write(new File(broken, "template.json").toPath(), "{\"shotInfos\": [".getBytes(StandardCharsets.UTF_8));
        assertNull(new NvsTemplateLoader().loadTemplate(broken.getName()));
        TimelineManager other = new TimelineManager();
        other.loadTemplate(broken.getName(), null);
        assertNull(other.getTemplate());
        assertNotNull(new NvsTemplateLoader().loadTemplate(TEMPLATE));
    }
}
