/*
 * Exercises TimelineManager and NvsTemplateLoader on template folders placed in the app's template
 * directory. setUp copies the demo template, gives its music a 4 s duration through Robolectric's
 * metadata shadow, writes one 400x300 user image and loads and builds a timeline from them. Other
 * tests rebuild that timeline, load variants written by variant, or load broken JSON. Building
 * follows loadTemplate, then buildVideoTracks or rebuildVideoTrack, then getTimeline or
 * getCompoundCaptions. mainTrack finds the clip track by its attachment tag, not by its index.
 */
package com.peltenix.efilmeditcore.nvs.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoTrack;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.efilmeditcore.Films;
import com.peltenix.efilmeditcore.data.Photo;
import com.peltenix.efilmeditcore.nvs.data.NvsTemplateVO;
import com.peltenix.efilmeditcore.util.FitScaleUtil;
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
import java.util.List;

/** Film building on the template kept for the server stand-in (stubs/appserver/data/templates). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class TimelineManagerTest {
    private static final String TEMPLATE = "redcut_template_demo";

    private File folder;
    private List<Photo> photos;
    private TimelineManager manager;
    private NvsTimeline timeline;

    @Before
    public void setUp() throws Exception {
        folder = new File(StoragePaths.getTemplateDir(), TEMPLATE);
        // mkdirs returns false when the folder already exists, so either result is accepted.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        // The relative path is resolved against the working directory, so the tests run from the
        // module root.
        for (File file : new File("stubs/appserver/data/templates", TEMPLATE).listFiles()) {
            // Files.copy without REPLACE_EXISTING throws if a file of that name is already in the
            // folder.
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        // the host's media decoder: the music file lasts 4 s
        ShadowMediaMetadataRetriever.addMetadata(new File(folder, "music.wav").getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Photo photo = new Photo();
        photo.id = 1;
        // The user image is written beside the template folder, not inside it, so the template's
        // own files stay as copied.
        photo.path = Films.image(folder.getParentFile(), "user.png", 400, 300).getPath();
        photo.type = "image/png";
        photos = Collections.singletonList(photo);
        manager = new TimelineManager();
        manager.loadTemplate(TEMPLATE, photos);
        manager.buildVideoTracks();
        timeline = manager.getTimeline();
    }

    /**
     * Returns the track tagged with the clip value, or null when no track has it. The int cast
     * expects each track to carry an attachment under this key.
     */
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
        // Rebuilding twice checks that a rebuild replaces filters and clips rather than adding to
        // them.
        manager.rebuildVideoTrack();
        manager.rebuildVideoTrack();
        // Clip 1 is the fixed shot, which must keep its own file from the template folder and not
        // take a user photo.
        assertEquals(folder.getAbsolutePath() + "/fixed.png", mainTrack().getClipByIndex(1).getFilePath());
        int count = 0;
        // Walks the timeline's chain of video effects to count them.
        for (NvsTimelineVideoFx fx = timeline.getFirstTimelineVideoFx(); fx != null; fx = timeline.getNextTimelineVideoFx(fx)) {
            count++;
        }
        // One normal filter and one ending filter; a third would mean a rebuild left an old one
        // behind.
        assertEquals(2, count);
    }

    @Test
    public void aTemplateWithBrokenJsonIsRefused() throws Exception {
        File broken = new File(StoragePaths.getTemplateDir(), "redcut_template_broken");
        assertTrue(broken.mkdirs());
        // The JSON stops after an open array, so it cannot be parsed.
        Files.write(new File(broken, "template.json").toPath(), "{\"shotInfos\": [".getBytes(StandardCharsets.UTF_8));
        // The loader answers null for unparseable JSON instead of throwing.
        assertNull(new NvsTemplateLoader().loadTemplate(broken.getName()));
        TimelineManager other = new TimelineManager();
        // A null photo list is accepted, and the failed load leaves the manager with no template.
        other.loadTemplate(broken.getName(), null);
        assertNull(other.getTemplate());
        // The demo template still loads, so the refusal comes from the JSON alone.
        assertNotNull(new NvsTemplateLoader().loadTemplate(TEMPLATE));
    }

    /** The demo template's files under another name, with its own template.json. */
    private String variant(String name, String json) throws Exception {
        // mkdirs must create the folder, so each name is used once per test.
        File dir = new File(StoragePaths.getTemplateDir(), name);
        assertTrue(dir.mkdirs());
        Files.copy(new File(folder, "fixed.png").toPath(), new File(dir, "fixed.png").toPath());
        Files.copy(new File(folder, "music.wav").toPath(), new File(dir, "music.wav").toPath());
        // The shadow keys metadata by path, so each copied music file needs its own duration
        // entry.
        ShadowMediaMetadataRetriever.addMetadata(new File(dir, "music.wav").getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The caller's json starts with a comma and adds fields after musicDuration. An empty
        // string leaves the template with no shotInfos.
        Files.write(new File(dir, "template.json").toPath(), ("{\"supportedAspectRatio\": \"9v16\", \"music\": \"music.wav\", \"musicDuration\": 4000" + json + "}").getBytes(StandardCharsets.UTF_8));
        return name;
    }

    @Test
    public void aSpeedShotTakesTheSourceItsSpeedsNeedAndTheNextCaptionStartsWithTheNextShot() throws Exception {
        TimelineManager speed = new TimelineManager();
        // Shot 1 is a user shot whose speed ramps from 1 to 3 over its 2000 ms. Shot 2 is the
        // fixed image with a caption of its own.
        speed.loadTemplate(variant("redcut_template_speed", ", \"shotInfos\": ["
                + "{\"shot\": 1, \"duration\": 2000, \"sourceType\": \"img\", \"compoundCaption\": \"caption.title\", \"speed\": [{\"start\": 0, \"end\": 2000, \"speed0\": 1, \"speed1\": 3}]},"
                + "{\"shot\": 2, \"duration\": 2000, \"source\": \"fixed.png\", \"sourceType\": \"img\", \"scaleX\": 1, \"scaleY\": 1, \"compoundCaption\": \"caption.end\"}]"), photos);
        speed.buildVideoTracks();
        timeline = speed.getTimeline();
        // 2 s going from speed 1 to speed 3 take 2 s * 2 of the source
        assertEquals(4000000, mainTrack().getClipByIndex(0).getOutPoint());
        // Caption 1 belongs to shot 2, so it must start where clip 1 starts.
        assertEquals(mainTrack().getClipByIndex(1).getInPoint(), speed.getCompoundCaptions().get(1).getInPoint());
    }

    @Test
    public void anotherTemplateListsItsOwnCaptionsAndAMissingShotOrShotListIsSkipped() throws Exception {
        // The demo template gives two captions before another template is loaded into the same
        // manager.
        assertEquals(2, manager.getCompoundCaptions().size());
        // The null entry in shotInfos must be skipped, which leaves one shot and one caption.
        manager.loadTemplate(variant("redcut_template_gap", ", \"shotInfos\": [null, "
                + "{\"shot\": 1, \"duration\": 2000, \"sourceType\": \"img\", \"compoundCaption\": \"caption.title\"}]"), photos);
        manager.buildVideoTracks();
        List<NvsTimelineCompoundCaption> captions = manager.getCompoundCaptions();
        // Only the new template's caption is listed, and the demo's two are gone.
        assertEquals(1, captions.size());
        // The list holds the timeline's own caption objects.
        assertSame(manager.getTimeline().getFirstCompoundCaption(), captions.get(0));

        TimelineManager none = new TimelineManager();
        // An empty json adds no shotInfos at all, yet building must still give a timeline.
        none.loadTemplate(variant("redcut_template_none", ""), photos);
        none.buildVideoTracks();
        assertNotNull(none.getTimeline());
    }

    @Test
    public void aShotFilledAfterTheRatioChangedIsScaledForTheNewRatio() throws Exception {
        TimelineManager later = new TimelineManager();
        // No photos are given at load, so the shot is filled only later by applyPhotos.
        later.loadTemplate(TEMPLATE, null);
        later.buildVideoTracks();
        // The ratio changes after the first build and before the shot is filled.
        later.getTemplate().setSupportedAspectRatio("1v1");
        Photo video = new Photo();
        video.id = 1;
        video.path = Films.video(folder.getParentFile(), "user.mp4", 400, 300, 6000).getPath();
        video.type = "video/mp4";
        video.duration = 6000;
        later.applyPhotos(Collections.singletonList(video));
        later.rebuildVideoTrack();
        // a 4:3 video covering a square film
        NvsTemplateVO.ShotInfo shot = later.getTemplate().getShotInfos().get(0);
        // The expected value comes from the same FitScaleUtil call, made with the video's 400x300
        // size and a 1080x1080 frame.
        assertEquals(FitScaleUtil.calculateScale(400, 300, 1080, 1080, 1080, 1080, 0, false), shot.getScaleX(), 0.001);
    }
}
