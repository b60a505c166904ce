package com.peltenix.efilmeditcore.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.meicam.sdk.EngineProbe;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.efilmeditcore.Films;
import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.data.Photo;
import com.peltenix.efilmeditcore.views.NVSPlayerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSeekBar;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class, qualifiers = "w800dp-h400dp-land")
public class FilmEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File clip, a, b;
    private FilmEditActivity activity;

    private static Photo photo(long shot, File file, String type, long durationMs, long slotMs) {
        Photo photo = new Photo();
        photo.id = shot;
        photo.path = file.getPath();
        photo.replacePath = file.getPath();
        photo.type = type;
        photo.duration = durationMs;
        photo.modelDuration = slotMs;
        return photo;
    }

    @Before
    public void setUp() throws Exception {
        TemplateVO city = Films.connect().get(0);
        String name = Films.install(city);
        clip = Films.video(folder.getRoot(), "clip.mp4", 1280, 720, 6000);
        a = Films.image(folder.getRoot(), "a.png", 40, 30);
        b = Films.image(folder.getRoot(), "b.png", 30, 40);
        List<Photo> photos = new ArrayList<>();
        photos.add(photo(1, clip, "video/mp4", 6000, 2000));
        photos.add(photo(2, a, "image/png", 0, 1500));
        photos.add(photo(3, b, "image/png", 0, 1500));
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        FilmEditActivity.launch(picker, city, name, photos);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        activity = Robolectric.buildActivity(FilmEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NvsTimeline timeline() {
        NVSPlayerView player = activity.findViewById(R.id.nvsPlayer);
        return EngineProbe.timelineOf((NvsLiveWindow) player.getChildAt(0));
    }

    private List<String> clips() {
        NvsVideoTrack track = timeline().getVideoTrackByIndex(1);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < track.getClipCount(); i++) {
            paths.add(track.getClipByIndex(i).getFilePath());
        }
        return paths;
    }

    @Test
    public void buildsTheTimelineFromTemplateAndMediaAndPlayAndSeekMoveThePlayBar() throws Exception {
        assertEquals(List.of(clip.getPath(), a.getPath(), b.getPath()), clips());
        SeekBar seek = activity.findViewById(R.id.playBar).findViewById(R.id.seek);
        View play = activity.findViewById(R.id.playBar).findViewById(R.id.restart_or_pause);
        // the editor opens playing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        int playing = seek.getProgress();
        assertTrue("progress " + playing, playing > 0);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(playing, seek.getProgress(), 2);
        Thread.sleep(600);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("progress " + seek.getProgress(), seek.getProgress() > playing + 5);

        seek.setProgress(50);
        ((ShadowSeekBar) shadowOf(seek)).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("progress " + seek.getProgress(), seek.getProgress() >= 50);
    }
}
