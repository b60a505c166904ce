package com.peltenix.efilmeditcore.nvs.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.efilmeditcore.data.CompoundCaptionInfo;
import com.peltenix.efilmeditcore.data.Photo;
import com.peltenix.efilmeditcore.util.BurnExportUtil;
import com.peltenix.efilmeditcore.util.ColorConvertUtil;
import com.peltenix.efilmeditcore.util.CompoundCaptionUtils;
import com.peltenix.efilmeditcore.util.path.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** Film building on the template kept for the server stand-in (stubs/appserver/data/templates). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class TimelineManagerTest {
    private static final String TEMPLATE = "redcut_template_demo";

    private File folder;
    private TimelineManager manager;
    private NvsTimeline timeline;

    private static File image(File dir, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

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
        photo.path = image(folder.getParentFile(), "user.png", 400, 300).getPath();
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

    private void assertClip(NvsVideoClip clip, String path, long in, long out) {
        assertEquals(path, clip.getFilePath());
        assertEquals(in, clip.getInPoint());
        assertEquals(out, clip.getOutPoint());
    }

    @Test
    public void buildsOneClipPerShotWithTheTemplatesMusicAndCaptions() {
        assertEquals("Demo", manager.getTemplate().getName());
        assertEquals(604, timeline.getVideoRes().imageWidth);
        assertEquals(1080, timeline.getVideoRes().imageHeight);
        NvsVideoTrack track = mainTrack();
        assertEquals(2, track.getClipCount());
        assertClip(track.getClipByIndex(0), manager.getTemplate().getShotInfos().get(0).getSource(), 0, 2000000);
        assertClip(track.getClipByIndex(1), folder.getAbsolutePath() + "/fixed.png", 2000000, 4000000);
        assertEquals(4000000, timeline.getDuration());
        assertEquals(4000000, timeline.getAudioTrackByIndex(0).getClipByIndex(0).getOutPoint());
        List<NvsTimelineCompoundCaption> captions = manager.getCompoundCaptions();
        assertEquals(2, captions.size());
        assertEquals(2000000, captions.get(1).getInPoint());
        assertEquals(4000000, captions.get(1).getOutPoint());
        List<CompoundCaptionInfo> split = manager.getTemplateHelper().getSplitCaptionList();
        assertEquals(2, split.size());
        assertEquals(captions.get(0).getText(0), split.get(0).getCaptionAttributeList().get(0).getCaptionText());
        assertEquals(split, manager.filterCaptions(split));
    }

    @Test
    public void replacingOneShotsMediaChangesThatClipOnly() throws Exception {
        String replacement = image(folder.getParentFile(), "other.png", 300, 600).getPath();
        manager.getTemplate().getShotInfos().get(0).setSource(replacement);
        manager.rebuildVideoTrack();
        NvsVideoTrack track = mainTrack();
        assertEquals(2, track.getClipCount());
        assertClip(track.getClipByIndex(0), replacement, 0, 2000000);
        assertClip(track.getClipByIndex(1), folder.getAbsolutePath() + "/fixed.png", 2000000, 4000000);
        assertEquals(2, manager.getCompoundCaptions().size());
    }

    @Test
    public void rebuildsKeepOneNormalAndOneEndingFilter() {
        manager.rebuildVideoTrack();
        manager.rebuildVideoTrack();
        int count = 0;
        for (NvsTimelineVideoFx fx = timeline.getFirstTimelineVideoFx(); fx != null; fx = timeline.getNextTimelineVideoFx(fx)) {
            count++;
        }
        assertEquals(2, count);
    }

    @Test
    public void captionTextAndColourChangeAndReadBack() {
        NvsTimelineCompoundCaption caption = manager.getCompoundCaptions().get(0);
        caption.setText(0, "你好");
        caption.setTextColor(0, ColorConvertUtil.toNvsColor(String.format("#%08X", 0x80FF0000)));
        CompoundCaptionInfo info = CompoundCaptionUtils.copyCompoundCaptionInfo(caption, manager.getTemplateHelper().getCompoundCaptionList().get(0));
        CompoundCaptionInfo.CompoundCaptionAttr attr = info.getCaptionAttributeList().get(0);
        assertEquals("你好", attr.getCaptionText());
        assertEquals("#80FF0000", attr.getCaptionColor());
        assertEquals(caption.getInPoint(), info.getInPoint());
        assertEquals(caption, manager.getCaptionsAtPosition(info.getInPoint()).get(0));
    }

    @Test
    public void volumeChangesReachTheTracks() {
        manager.setAudioVolume(50);
        manager.setOriginalVolume(30);
        assertEquals(0.5f, timeline.getAudioTrackByIndex(0).getVolumeGain().leftVolume, 1e-6);
        NvsVideoTrack track = mainTrack();
        for (int i = 0; i < track.getClipCount(); i++) {
            assertEquals(0.3f, track.getClipByIndex(i).getVolumeGain().rightVolume, 1e-6);
        }
    }

    @Test
    public void compilingWritesTheOutputFile() throws Exception {
        File out = new File(folder.getParentFile(), "film.mp4");
        BurnExportUtil.compileTimeline(NvsStreamingContext.getInstance(), timeline, out.getPath(), 0, timeline.getDuration());
        String written = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("timeline 604x1080"));
        assertTrue(written, written.contains(folder.getAbsolutePath() + "/fixed.png"));
        assertTrue(written, written.contains("caption.end"));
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
