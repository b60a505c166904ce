package com.peltenix.ebusinessbase.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.peltenix.ebusinessbase.SessionApplication;
import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.TestSessionApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class EVideoPlayerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    private EVideoPlayer play(String url) throws Exception {
        EVideoPlayer player = new EVideoPlayer(activity);
        player.setUp(url, null);
        player.start();
        StandIn.await(player::isPlaying);
        return player;
    }

    @Test
    public void playGoesThroughTheProxyCacheAndAgainFromTheCachedCopy() throws Exception {
        byte[] bytes = new byte[120000];
        new Random(7).nextBytes(bytes);
        String url = StandIn.connect().url() + "/files/preview.mp4";
        Files.write(new File(StandIn.files, "preview.mp4").toPath(), bytes);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));

        String proxyUrl = SessionApplication.getProxyCache().getProxyUrl(url);
        assertNotEquals(url, proxyUrl);
        EVideoPlayer first = play(url);
        assertEquals(DataSource.toDataSource(activity, Uri.parse(proxyUrl), null), players.get(0).getDataSource());
        assertEquals(first, VideoPlayerManager.getInstance().getPlayer());
        // the media player's read, which Robolectric's player does not do
        assertArrayEquals(bytes, StandIn.fetch(proxyUrl));

        StandIn.await(() -> SessionApplication.getProxyCache().getProxyUrl(url).startsWith("file:"));
        String cached = SessionApplication.getProxyCache().getProxyUrl(url);
        EVideoPlayer second = play(url);
        assertEquals(DataSource.toDataSource(activity, Uri.parse(cached), null), players.get(1).getDataSource());
        assertArrayEquals(bytes, Files.readAllBytes(new File(Uri.parse(cached).getPath()).toPath()));
        assertTrue(first.isIdle());
        assertEquals(second, VideoPlayerManager.getInstance().getPlayer());
    }
}
