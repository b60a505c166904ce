/*
 * Drives the template preview and video preview screens under Robolectric against the server that
 * Films connects to. setUp fetches the template list and a reference that StandIn fills with the
 * data source the player last opened. open builds ETemplatePreviewActivity from that list at a
 * start index and runs the main looper so the page settles. The tests cover paging and preview
 * playback, and the download, unzip and picker path of the action button. They also cover login
 * before the action, a download that outlives its page, a broken download tried again, a null list
 * and the length shown after a seek.
 */
package com.peltenix.efilmeditcore.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peltenix.ebusinessbase.SessionApplication;
import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.ebusinessbase.video.EVideoPlayer;
import com.peltenix.efilmeditcore.Films;
import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.selector.ResSelectActivity;
import com.peltenix.efilmeditcore.util.FitScaleUtil;
import com.peltenix.eframework.ui.VerticalViewPager;
import com.peltenix.euercenter.login.ELoginActivity;
import com.peltenix.euercenter.login.SessionFixture;
import com.peltenix.euercenter.login.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class TemplatePreviewTest {

    private List<TemplateVO> templates;
    /**
     * Compared with preview(i) to tell which page is playing.
     */
    private AtomicReference<DataSource> played;

    @Before
    public void setUp() throws Exception {
        templates = Films.connect();
        played = StandIn.played();
    }

    private ETemplatePreviewActivity open(int index) throws Exception {
        Intent intent = new Intent().putExtra("template_list", new ArrayList<>(templates)).putExtra("currentIndex", index);
        ETemplatePreviewActivity activity = Robolectric.buildActivity(ETemplatePreviewActivity.class, intent).setup().get();
        // A short real-time pause, then 600 ms of main-looper time, so posts delayed during setup
        // have run before the test reads the screen.
        Thread.sleep(10);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        return activity;
    }

    /** What the player opens for the template's preview: its URL through the video cache, if it has one. */
    private DataSource preview(int index) {
        String url = templates.get(index).getPreviewUrl();
        // An empty URL goes to the player unchanged, and any other goes through the proxy cache's
        // URL.
        return DataSource.toDataSource(url.isEmpty() ? url : SessionApplication.getProxyCache().getProxyUrl(url));
    }

    private String title(ETemplatePreviewActivity activity) {
        // The title sits inside the title bar, so the lookup goes through that view.
        return ((TextView) activity.findViewById(R.id.titleBar).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void opensOnTheGivenTemplateSwipesOnAndPlaysItsPreview() throws Exception {
        ETemplatePreviewActivity activity = open(1);
        assertEquals(templates.get(1).getTitle(), title(activity));
        // The page opened at index 1 must show its title and also be the one playing.
        assertEquals(preview(1), played.get());

        ((VerticalViewPager) activity.findViewById(R.id.vpTemplate)).setCurrentItem(0);
        // Idling delivers the page change, so title and player switch to page 0.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(templates.get(0).getTitle(), title(activity));
        assertEquals(preview(0), played.get());
    }

    @Test
    public void useThisTemplateDownloadsUnzipsAndOpensThePicker() throws Exception {
        ETemplatePreviewActivity activity = open(0);
        // The unzip folder is named after the file name in the template's URL.
        String name = FitScaleUtil.getFileNameFromUrl(templates.get(0).getUrl());
        activity.findViewById(R.id.btnAction).performClick();
        // The download and unzip take time, so the test polls until an intent is queued.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("template_name"));
        // The package must be unpacked with its template.json by the time the picker opens.
        assertTrue(new File(FitScaleUtil.getUnzipDir(), name + "/template.json").isFile());
        // The button text is checked again once the download is over.
        assertEquals("剪同款", ((Button) activity.findViewById(R.id.btnAction)).getText().toString());
    }

    @Test
    public void loggedOutTapOpensLoginAndTheFinishedLoginCarriesItOut() throws Exception {
        // With the session cleared, the tap routes to login first.
        UserSession.getInstance().clear();
        ETemplatePreviewActivity activity = open(1);
        activity.findViewById(R.id.btnAction).performClick();
        assertEquals(ELoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Logging in through the fixture, then finishing and destroying the login screen, lets the
        // preview carry out the pending tap.
        ActivityController<ELoginActivity> login = Robolectric.buildActivity(ELoginActivity.class).setup();
        SessionFixture.logIn(StandIn.token, "user-1");
        // the user takes a while to log in: longer than the action button's double-tap guard
        Thread.sleep(600);
        login.get().finish();
        login.pause().stop().destroy();
        // The picker opens with no second tap.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ResSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDownloadFinishingAfterASwipeOpensNothingForTheNewPage() throws Exception {
        // The tap starts the download of template 2, and the swipe moves to template 1 before it
        // ends.
        ETemplatePreviewActivity activity = open(2);
        String name = FitScaleUtil.getFileNameFromUrl(templates.get(2).getUrl());
        activity.findViewById(R.id.btnAction).performClick();
        ((VerticalViewPager) activity.findViewById(R.id.vpTemplate)).setCurrentItem(1);
        // Waits for the unzip folder, so the download is known to have finished.
        StandIn.await(() -> new File(FitScaleUtil.getUnzipDir(), name).isDirectory());
        // Extra real time and looper time let any late start of the picker happen before the
        // check.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // No picker may open for a page the user left, and the page stays on template 1.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(templates.get(1).getTitle(), title(activity));
    }

    @Test
    public void aDownloadThatBreaksOffCanBeTriedAgain() throws Exception {
        // The real package bytes are fetched once, to be served again under a new path.
        byte[] zip = StandIn.fetch(templates.get(1).getUrl());
        AtomicInteger requests = new AtomicInteger();
        // nanoTime gives this run its own handler path on the server.
        String prefix = "/broken" + System.nanoTime() + "/";
        // the first answer breaks off half way through the package
        Films.server.serve(prefix, exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            // Only the first request writes half of the declared length, so that download breaks
            // off. Later requests get the whole package.
            exchange.getResponseBody().write(zip, 0, requests.incrementAndGet() == 1 ? zip.length / 2 : zip.length);
            exchange.close();
        });
        // Template 1 is swapped for a copy whose url points at this handler. The round trip
        // through JSON keeps its other fields.
        JsonObject vo = AppServer.GSON.toJsonTree(templates.get(1)).getAsJsonObject();
        vo.addProperty("url", Films.server.url() + prefix + "redcut_template_demo.zip");
        templates.set(1, AppServer.GSON.fromJson(vo, TemplateVO.class));
        ETemplatePreviewActivity activity = open(1);
        Button action = activity.findViewById(R.id.btnAction);
        action.performClick();
        // The button is enabled again once the failed download is over.
        StandIn.await(action::isEnabled);
        // Waits past the button's double-tap guard before the second tap.
        Thread.sleep(600);
        action.performClick();
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Two requests: the broken one and the retry.
        assertEquals(2, requests.get());
        // The name comes from the zip's file name in the new URL.
        assertEquals("redcut_template_demo", shadowOf(activity).getNextStartedActivity().getStringExtra("template_name"));
    }

    @Test
    public void aNullTemplateListEmptiesThePager() throws Exception {
        ETemplatePreviewActivity activity = open(0);
        VerticalViewPager pager = activity.findViewById(R.id.vpTemplate);
        ((PreviewPagerAdapter) pager.getAdapter()).setTemplates(null);
        // A layout pass makes the pager read the adapter's new count.
        pager.requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // A null list must give a count of zero.
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void theNextVideoAfterADragShowsItsOwnLength() throws Exception {
        // /long.mp4 reports 90000 ms and every other source 3000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo(source.equals(DataSource.toDataSource("/long.mp4")) ? 90000 : 3000, 0));
        // The screen starts on the short video.
        Intent intent = new Intent().putExtra("title", "").putExtra("videoURL", "/short.mp4");
        EVideoPreviewActivity activity = Robolectric.buildActivity(EVideoPreviewActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EVideoPlayer player = activity.findViewById(R.id.eVideoPlayer);
        PlayController controller = (PlayController) player.getController();
        SeekBar seek = controller.findViewById(R.id.seek);
        // the user lets go of the seek bar half way, then another video plays in the same player
        seek.setProgress(50);
        // The drag ends at progress 50, before the player is released and given the long video.
        controller.onStopTrackingTouch(seek);
        player.release();
        player.setUp("/long.mp4", null);
        player.start();
        TextView duration = controller.findViewById(R.id.duration);
        // 90000 ms is 90 s, which shows as 01:30.
        StandIn.await(() -> "01:30".equals(duration.getText().toString()));
    }
}
