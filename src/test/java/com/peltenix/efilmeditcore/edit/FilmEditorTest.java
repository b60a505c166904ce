/*
 * Robolectric tests of the film editor on an 800×400 dp landscape screen. setUp connects, installs
 * the first template and launches FilmEditActivity with three shots (a 6 s 1280×720 video, a 40×30
 * image and a 30×40 image), starting the editor from the intent its launch helper records on a
 * plain picker activity. Helpers read the engine timeline from the player's live window and drive
 * the screens with taps, single touches and multi-finger events. Child screens' results are handed
 * back with receiveResult, and the main looper is idled after each step because the screens post
 * their work to it. Several tests also sleep 600 ms of real time, because the screens drop taps
 * that come closer together than that.
 */
package com.peltenix.efilmeditcore.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.meicam.sdk.EngineProbe;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.efilmeditcore.Films;
import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.data.Photo;
import com.peltenix.efilmeditcore.nvs.data.NvsTemplateVO;
import com.peltenix.efilmeditcore.selector.ReplaceResActivity;
import com.peltenix.efilmeditcore.selector.SectorPagerAdapter;
import com.peltenix.efilmeditcore.upload.CompileAndUploadActivity;
import com.peltenix.efilmeditcore.views.AlphaIndicatorView;
import com.peltenix.efilmeditcore.views.ColorIndicatorView;
import com.peltenix.efilmeditcore.views.EEditToolBar;
import com.peltenix.efilmeditcore.views.MoveZoomPlayView;
import com.peltenix.efilmeditcore.views.NVSPlayerView;
import com.peltenix.efilmeditcore.views.ZoomNvsLiveWindow;
import com.peltenix.efilmeditcore.views.timelineEditor.NvsTimelineEditor;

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
    /**
     * The files behind the three shots; later tests compare timeline clip paths with them.
     */
    private File clip, a, b;
    private FilmEditActivity activity;
    private TemplateVO city;

    /**
     * replacePath starts equal to path, and modelDuration is the length of the shot's slot in the
     * template, not the length of the file.
     */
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
        // The first template the server lists; the other tests refer to it as city.
        city = Films.connect().get(0);
        String name = Films.install(city);
        clip = Films.video(folder.getRoot(), "clip.mp4", 1280, 720, 6000);
        a = Films.image(folder.getRoot(), "a.png", 40, 30);
        b = Films.image(folder.getRoot(), "b.png", 30, 40);
        List<Photo> photos = new ArrayList<>();
        // The 6000 ms video is longer than its 2000 ms slot, which leaves room for the trim test.
        photos.add(photo(1, clip, "video/mp4", 6000, 2000));
        photos.add(photo(2, a, "image/png", 0, 1500));
        photos.add(photo(3, b, "image/png", 0, 1500));
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        // launch only records the intent on the picker; the test builds the editor from it.
        FilmEditActivity.launch(picker, city, name, photos);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        activity = Robolectric.buildActivity(FilmEditActivity.class, intent).setup().get();
        // The timeline is built from posted work, so nothing can be read from it before this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NvsTimeline timeline() {
        NVSPlayerView player = activity.findViewById(R.id.nvsPlayer);
        // The player's first child is its live window, and EngineProbe returns the timeline
        // attached to that window.
        return EngineProbe.timelineOf((NvsLiveWindow) player.getChildAt(0));
    }

    private List<String> clips() {
        // The tests read the shots from video track 1, in order.
        NvsVideoTrack track = timeline().getVideoTrackByIndex(1);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < track.getClipCount(); i++) {
            paths.add(track.getClipByIndex(i).getFilePath());
        }
        return paths;
    }

    @Test
    public void buildsTheTimelineFromTemplateAndMediaAndPlayAndSeekMoveThePlayBar() throws Exception {
        // One clip per shot, in the order the shots were given.
        assertEquals(List.of(clip.getPath(), a.getPath(), b.getPath()), clips());
        SeekBar seek = activity.findViewById(R.id.playBar).findViewById(R.id.seek);
        View play = activity.findViewById(R.id.playBar).findViewById(R.id.restart_or_pause);
        // the editor opens playing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After one second of looper time the open editor has advanced the bar.
        int playing = seek.getProgress();
        assertTrue("progress " + playing, playing > 0);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // While paused, the bar should stay within 2 steps of where it stopped.
        assertEquals(playing, seek.getProgress(), 2);
        // Real time has to pass before the next tap, or it is dropped.
        Thread.sleep(600);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("progress " + seek.getProgress(), seek.getProgress() > playing + 5);

        // Setting the progress alone does not seek; the seek happens only when tracking stops.
        seek.setProgress(50);
        ((ShadowSeekBar) shadowOf(seek)).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("progress " + seek.getProgress(), seek.getProgress() >= 50);
    }

    private void tap(View view, PointF at) {
        // Down at 0 ms and up at 10 ms make a short tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void captionTextFromTheCaptionScreenAndColourFromTheStyleStripReachTheTimeline() throws Exception {
        // Pauses playback and opens the text tab, so that a caption is under the playhead.
        captionStrip(activity);
        NVSPlayerView player = activity.findViewById(R.id.nvsPlayer);
        // where the caption under the playhead shows
        List<PointF> box = timeline().getFirstCompoundCaption().getCompoundBoundingVertices(NvsTimelineCompoundCaption.BOUNDING_TYPE_FRAME);
        // Vertices 0 and 2 are opposite corners of the frame, so their midpoint is the box's
        // centre, which is then mapped from canonical space to view pixels.
        PointF at = ((NvsLiveWindow) player.getChildAt(0)).mapCanonicalToView(
                new PointF((box.get(0).x + box.get(2).x) / 2, (box.get(0).y + box.get(2).y) / 2));
        tap(player, at);
        // The caption screen is expected only after this second tap.
        tap(player, at);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptionEditActivity.class.getName(), edit.getComponent().getClassName());
        // The caption's current text is passed to the caption screen.
        assertEquals("Text", edit.getStringExtra("key_caption_text"));

        CaptionEditActivity captionScreen = Robolectric.buildActivity(CaptionEditActivity.class, edit).setup().get();
        ((EditText) captionScreen.findViewById(R.id.etShow)).setText("你好");
        captionScreen.findViewById(R.id.tvDone).performClick();
        // Delivers the caption screen's result as if it had finished.
        shadowOf(activity).receiveResult(edit, shadowOf(captionScreen).getResultCode(), shadowOf(captionScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        NvsTimelineCompoundCaption caption = timeline().getFirstCompoundCaption();
        assertEquals("你好", caption.getText(0));

        View styleButton = activity.findViewById(R.id.nvsBottomView).findViewById(R.id.llFontStyle);
        assertTrue(styleButton.isShown());
        styleButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View strip = activity.findViewById(R.id.fontStyleView).findViewById(R.id.indicator);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fontStyleView).getVisibility());
        // A tap 30% along the colour strip is expected to set a colour other than white.
        tap(strip, new PointF(strip.getWidth() * 0.3f, strip.getHeight() / 2f));
        NvsColor color = timeline().getFirstCompoundCaption().getTextColor(0);
        // The check passes unless all three components are 1.
        assertTrue("colour " + color.r + "," + color.g + "," + color.b, color.r != 1 || color.g != 1 || color.b != 1);
    }

    @Test
    public void volumeSlidersReachTheTracksAndAToolbarTapLeavesThePanel() throws Exception {
        View toolbar = activity.findViewById(R.id.toolbar);
        // The volume sliders live on the voice tab's panel.
        toolbar.findViewById(R.id.llVoiceEdit).performClick();
        ((SeekBar) activity.findViewById(R.id.sbAudio)).setProgress(30);
        ((SeekBar) activity.findViewById(R.id.sbMusic)).setProgress(60);
        // Slider value 30 is expected as gain 0.3 on the first shot's clip, and value 60 as gain
        // 0.6 on audio track 0.
        assertEquals(0.3f, timeline().getVideoTrackByIndex(1).getClipByIndex(0).getVolumeGain().leftVolume, 0.001f);
        assertEquals(0.6f, timeline().getAudioTrackByIndex(0).getVolumeGain().leftVolume, 0.001f);

        // the first start's guide leaves by itself after a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(600); // taps closer than that are dropped
        View text = toolbar.findViewById(R.id.llTextEdit);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // A tap on the text tab, sent through the decor view at the tab's centre, should close the
        // voice panel.
        tap(activity.getWindow().getDecorView(), new PointF(at[0] + text.getWidth() / 2f, at[1] + text.getHeight() / 2f));
        assertEquals(View.GONE, activity.findViewById(R.id.voiceSetView).getVisibility());
    }

    private CompileAndUploadActivity export(Intent start) throws Exception {
        assertEquals(CompileAndUploadActivity.class.getName(), start.getComponent().getClassName());
        CompileAndUploadActivity screen = Robolectric.buildActivity(CompileAndUploadActivity.class, start).setup().get();
        TextView status = screen.findViewById(R.id.tvStatus);
        // Waits until either the next screen is started or the status text reports failure ("失败").
        StandIn.await(() -> shadowOf(screen).peekNextStartedActivity() != null || status.getText().toString().contains("失败"));
        return screen;
    }

    @Test
    public void generateAsksNameAndSizeThenCompilesUploadsRecordsAndGoesHome() throws Exception {
        // Kept in order to check later that the same caption object survives.
        NvsTimelineCompoundCaption caption = timeline().getFirstCompoundCaption();
        activity.findViewById(R.id.tvGenerate).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        NameAndSizeSelectorActivity selector = Robolectric.buildActivity(NameAndSizeSelectorActivity.class, ask).setup().get();
        // The name field starts out filled with the template's title.
        assertEquals(city.getTitle(), ((EditText) selector.findViewById(R.id.etName)).getText().toString());
        ((EditText) selector.findViewById(R.id.etName)).setText("我的作品");
        selector.findViewById(R.id.size2).performClick();
        selector.findViewById(R.id.tvConfirm).performClick();
        shadowOf(activity).receiveResult(ask, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // 1080 is the film's own height: nothing to rescale, so the timeline is not rebuilt
        assertSame(caption, timeline().getFirstCompoundCaption());

        // Compiling and uploading happen on the export screen; export waits until that screen has
        // finished.
        CompileAndUploadActivity screen = export(shadowOf(activity).getNextStartedActivity());
        // The film is compiled at a height of 1080.
        assertEquals(1080, timeline().getVideoRes().imageHeight);
        Intent home = shadowOf(screen).getNextStartedActivity();
        // After a successful upload the screen goes to the home activity and asks it to refresh.
        assertEquals("com.peltenix.redediting.EHomeActivity", home.getComponent().getClassName());
        assertEquals("refresh", home.getStringExtra("ONREFRESH"));
    }

    @Test
    public void anUploadTheStandInRefusesShowsTheFailure() throws Exception {
        // An empty token makes the server refuse the upload.
        StandIn.token = "";
        CompileAndUploadActivity.start(activity, timeline(), city, "作品", 0);
        CompileAndUploadActivity screen = export(shadowOf(activity).getNextStartedActivity());
        assertTrue(((TextView) screen.findViewById(R.id.tvStatus)).getText().toString().startsWith("失败"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvClose).getVisibility());
        // On failure the screen stays, with its close button visible, and starts nothing.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** Opens the replace screen from the view, picks the first image of the media store and returns. */
    private void replaceWith(File image, View opener, boolean confirm) throws Exception {
        // Registers the provider under the "media" authority so the picker's queries reach it.
        Robolectric.setupContentProvider(Films.MediaStoreProvider.class, "media");
        Films.MediaStoreProvider.clear();
        // A duration of 0 adds the file as an image in the "Camera" folder.
        Films.MediaStoreProvider.add(image, "Camera", 0);
        opener.performClick();
        Intent replace = shadowOf(activity).getNextStartedActivity();
        ReplaceResActivity screen = Robolectric.buildActivity(ReplaceResActivity.class, replace).setup().get();
        // Each pass runs 100 ms of looper time; a non-empty title means the picker has loaded its
        // rows.
        StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((TextView) screen.findViewById(R.id.tvTitle)).getText().length() > 0;
        });
        // Page 1 of the picker's pager holds the image list.
        RecyclerView images = (RecyclerView) ((SectorPagerAdapter) ((ViewPager) screen.findViewById(R.id.vpSelector)).getAdapter()).getItem(1).getView();
        images.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The whole-film replace needs a confirm tap; the single-shot replace below passes false
        // and returns after the pick.
        if (confirm) {
            screen.findViewById(R.id.tvLoad).performClick();
        }
        shadowOf(activity).receiveResult(replace, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shotsAreReplacedThroughTheReplaceScreen() throws Exception {
        File d = Films.image(folder.getRoot(), "d.png", 40, 40);
        // The bottom bar's replace changes only the first shot.
        replaceWith(d, activity.findViewById(R.id.nvsBottomView).findViewById(R.id.llReplace), true);
        assertEquals(List.of(d.getPath(), a.getPath(), b.getPath()), clips());

        // one shot, from its edit menu
        File e = Films.image(folder.getRoot(), "e.png", 40, 40);
        RecyclerView shots = activity.findViewById(R.id.rvItems);
        // Opens the edit menu of the second shot's row.
        shots.getChildAt(1).findViewById(R.id.llEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        replaceWith(e, shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llReplace), false);
        assertEquals(List.of(d.getPath(), e.getPath(), b.getPath()), clips());
    }

    /**
     * Set by clipEditor and used afterwards to deliver the clip editor's result to the film
     * editor.
     */
    private Intent clipping;

    /** The clip editor of the first (video) shot, opened from its edit menu. */
    private ClipEditVideoActivity clipEditor() {
        RecyclerView shots = activity.findViewById(R.id.rvItems);
        // Row 0 is the video shot.
        shots.getChildAt(0).findViewById(R.id.llEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llClip).performClick();
        clipping = shadowOf(activity).getNextStartedActivity();
        ClipEditVideoActivity clipEditor = Robolectric.buildActivity(ClipEditVideoActivity.class, clipping).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return clipEditor;
    }

    @Test
    public void aVideoShotTrimmedInTheClipEditorChangesTheEditorsClip() throws Exception {
        // The number of open frame retrievers before the clip editor, to show afterwards that none
        // is left open.
        int open = EngineProbe.openFrameRetrievers();
        ClipEditVideoActivity clipEditor = clipEditor();
        ((NvsTimelineEditor) clipEditor.findViewById(R.id.timeline_editor)).scrollToTime(500_000);
        shadowOf(Looper.getMainLooper()).idle();
        // Real time before the confirm tap, which is otherwise dropped.
        Thread.sleep(600);
        clipEditor.findViewById(R.id.iv_confirm).performClick();
        // the strip scrolls by whole pixels, so the trim is the time of the nearest pixel
        long trimIn = shadowOf(clipEditor).getResultIntent().getLongExtra("trim_in", -1);
        // The result extra is in milliseconds.
        assertEquals(500, trimIn, 15);
        shadowOf(activity).receiveResult(clipping, shadowOf(clipEditor).getResultCode(), shadowOf(clipEditor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        NvsClip clip = timeline().getVideoTrackByIndex(1).getClipByIndex(0);
        assertEquals(clip.getFilePath(), this.clip.getPath());
        // The engine keeps trims in microseconds, so the trim is 500 ms ≈ 500,000 µs.
        assertEquals(trimIn * 1000, clip.getTrimIn());
        // the trimmed shot's cover is taken with a frame retriever, which is released
        assertEquals(open, EngineProbe.openFrameRetrievers());
    }

    @Test
    public void theClipEditorGivesTheVerticalOffsetOfAShotScaledUnevenlyInTimelinePixels() throws Exception {
        // A shot built by hand, scaled twice as much on y as on x and moved 30 on y.
        NvsTemplateVO.ShotInfo shot = new NvsTemplateVO.ShotInfo();
        shot.setShot(1);
        shot.setSource(clip.getPath());
        shot.setSourceType("video");
        shot.setDuration(2000);
        shot.setFileDuration(6000);
        // 0.5625 is a 9:16 ratio.
        shot.setTemplateRatio(0.5625f);
        shot.setInitScaleX(1);
        shot.setInitScaleY(2);
        shot.setRecordTransY(30f);
        ClipEditVideoActivity.start(activity, shot, 604);
        ClipEditVideoActivity clipEditor = Robolectric.buildActivity(ClipEditVideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(600);
        // The confirm tap puts the vertical offset into the result intent.
        clipEditor.findViewById(R.id.iv_confirm).performClick();
        MoveZoomPlayView player = clipEditor.findViewById(R.id.nvsPlayer);
        // the scales the offset is taken and given back at cancel out
        assertEquals(player.getLiveWindowTransY() * clipEditor.timeline.getVideoRes().imageHeight / player.getLiveWindowHeight(),
                shadowOf(clipEditor).getResultIntent().getFloatExtra("trans_y", 0), 0.01);
    }

    @Test
    public void theToolbarWithNoVideoOrTextTabSelectsTheVoiceTab() {
        View toolbar = activity.findViewById(R.id.toolbar);
        ((EEditToolBar) toolbar).setEditTabsVisible(false, false);
        assertTrue(toolbar.findViewById(R.id.llVoiceEdit).isSelected());
        assertFalse(toolbar.findViewById(R.id.llVideoEdit).isSelected());
        // The voice panel opens together with the voice tab.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voiceSetView).getVisibility());
    }

    @Test
    public void thePlayerSaysItPlaysOnlyWhilePlaying() throws Exception {
        NVSPlayerView player = activity.findViewById(R.id.nvsPlayer);
        View play = activity.findViewById(R.id.playBar).findViewById(R.id.restart_or_pause);
        // The editor starts playing on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isPlaying());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        // paused as when the screen leaves, then played again
        player.pause();
        Thread.sleep(600);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // After playing again, the player reports not paused as well.
        assertFalse(player.isPaused());
    }

    /** The style panel of the first caption, opened from the text tab. */
    private View stylePanel() {
        // Pauses playback so the caption under the playhead stays selected.
        activity.findViewById(R.id.playBar).findViewById(R.id.restart_or_pause).performClick();
        activity.findViewById(R.id.toolbar).findViewById(R.id.llTextEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.nvsBottomView).findViewById(R.id.llFontStyle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = activity.findViewById(R.id.fontStyleView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        return panel;
    }

    private static void touch(View view, int action, float x, float y) {
        // Uses the current uptime so the events carry current times.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theColourAndAlphaBarsReportADragFromTouchDownToRelease() {
        View panel = stylePanel();
        List<String> events = new ArrayList<>();
        ColorIndicatorView colours = panel.findViewById(R.id.indicator);
        colours.setViewCallback(new ColorIndicatorView.ColorChangedCallback() {
            @Override public void onColorChanged(int color) { }
            @Override public void onStartTracking(ColorIndicatorView view) { events.add("start"); }
            @Override public void onStopTracking(ColorIndicatorView view) { events.add("stop"); }
        });
        // A down followed by an up with no move between them still reports start and stop once
        // each.
        touch(colours, MotionEvent.ACTION_DOWN, colours.getWidth() * 0.3f, colours.getHeight() / 2f);
        touch(colours, MotionEvent.ACTION_UP, colours.getWidth() * 0.4f, colours.getHeight() / 2f);
        assertEquals(List.of("start", "stop"), events);

        events.clear();
        AlphaIndicatorView alpha = panel.findViewById(R.id.alphaPicker);
        alpha.setViewCallback(new AlphaIndicatorView.AlphaChangedCallback() {
            @Override public void onAlphaChanged(int value) { }
            @Override public void onStartTracking(AlphaIndicatorView view) { events.add("start"); }
            @Override public void onStopTracking(AlphaIndicatorView view) { events.add("stop"); }
        });
        touch(alpha, MotionEvent.ACTION_DOWN, alpha.getWidth() / 2f, alpha.getHeight() / 2f);
        // A move during the drag adds no further start or stop.
        touch(alpha, MotionEvent.ACTION_MOVE, alpha.getWidth() * 0.7f, alpha.getHeight() / 2f);
        // lifted past the right end of the track
        touch(alpha, MotionEvent.ACTION_UP, alpha.getWidth() - 1, alpha.getHeight() / 2f);
        assertEquals(List.of("start", "stop"), events);
    }

    @Test
    public void anAlphaBarWithLeftPaddingRunsFromZeroToAHundred() {
        // A standalone bar measured and laid out at 400×80 px with 60 px of left padding, outside
        // any window.
        AlphaIndicatorView alpha = new AlphaIndicatorView(activity);
        alpha.setPadding(60, 0, 0, 0);
        alpha.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        alpha.layout(0, 0, 400, 80);
        alpha.setCurX(0); // the thumb at the right end
        int right = alpha.getCurX();
        // Touching down on the thumb's own position gives 100.
        touch(alpha, MotionEvent.ACTION_DOWN, right, 40);
        assertEquals(100, alpha.getCurrentAlpha());
        // The move goes to the mirror of the thumb's position, counted from the padding's edge; if
        // the thumb sat at 380, the move would go to 80. There the bar should read 0.
        touch(alpha, MotionEvent.ACTION_MOVE, 60 + (400 - right), 40);
        assertEquals(0, alpha.getCurrentAlpha());
    }

    @Test
    public void theClipPlayersEnlargementFollowsTheLastCropRatio() {
        MoveZoomPlayView player = clipEditor().findViewById(R.id.nvsPlayer);
        player.setRect(1f); // a square crop of a wide video: the window is enlarged to fill it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A square crop of a wide 1280×720 video is expected to enlarge the window by more than
        // 1.5.
        assertTrue("scale " + player.getLiveScale(), player.getLiveScale() > 1.5f);
        player.setRect(2f); // a crop wider than the video: no enlargement
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The second call, with a crop wider than the video, is expected to bring the scale back
        // to exactly 1.
        assertEquals(1f, player.getLiveScale(), 0.001f);
    }

    private static MotionEvent fingers(int action, float... xy) {
        // The arguments are x,y pairs, one pair per finger, so the count is half their number.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Builds a multi-pointer event at the current time with precision 1 on both axes.
        return MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void twoHeldFingersScaleAndTurnTheClipWindowOnceNotOnEveryMove() {
        ClipEditVideoActivity clipEditor = clipEditor();
        ZoomNvsLiveWindow window = clipEditor.findViewById(R.id.liveWindow);
        // Rotation has to be turned on for the window to turn.
        window.setRotationEnable(true);
        float scale = window.getScaleX();
        float turn = window.getRotation();
        // the fingers go to the screen's window, which hands them on through the parents, as a device does
        View screen = clipEditor.getWindow().getDecorView();
        int[] at = new int[2];
        window.getLocationInWindow(at);
        float x = at[0] + window.getWidth() / 2f;
        float y = at[1] + window.getHeight() / 2f;
        // The first finger goes down 50 px right of the window's centre.
        screen.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, x + 50, y));
        // The second finger goes down 50 px left of the centre; index 1 is shifted into the
        // action, so the two fingers start 100 px apart.
        screen.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 50, y, x - 50, y));
        // spread to 110 px and turned by 10 degrees, then held there
        double angle = Math.toRadians(10);
        for (int i = 0; i < 6; i++) {
            // The first finger is placed 110 px from the second, at 10 degrees; all six moves send
            // the same positions, so applying the change more than once would show in the checks.
            screen.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, (float) (x - 50 + 110 * Math.cos(angle)), (float) (y + 110 * Math.sin(angle)), x - 50, y));
        }
        // 110 / 100 gives the expected 1.1 scale.
        assertEquals(scale * 1.1f, window.getScaleX(), 0.01f);
        assertEquals(turn + 10, window.getRotation(), 0.1f);
    }

    /** The editor's strip of caption rows, after its text tab is chosen. */
    private static RecyclerView captionStrip(FilmEditActivity editor) {
        // Pauses playback first, so the caption rows are not redrawn by the moving playhead.
        editor.findViewById(R.id.playBar).findViewById(R.id.restart_or_pause).performClick();
        editor.findViewById(R.id.toolbar).findViewById(R.id.llTextEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return editor.findViewById(R.id.rvCaption);
    }

    /** Holds a finger on the row until the long press lifts it. */
    private static float longPress(RecyclerView strip, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        touch(strip, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f);
        // 700 ms of looper time held down, long enough for the long press to lift the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return x;
    }

    @Test
    public void aCaptionRowDraggedOntoAnotherReordersTheCaptionsAndLeavesTheShots() throws Exception {
        RecyclerView strip = captionStrip(activity);
        View first = strip.getChildAt(0);
        View second = strip.getChildAt(1);
        float y = first.getTop() + first.getHeight() / 2f;
        float from = longPress(strip, first);
        // This first move, made without changing position, hands the gesture from the row to the
        // strip.
        touch(strip, MotionEvent.ACTION_MOVE, from, y); // the strip takes the gesture from the row
        // Three quarters of the way into the second row, past its middle.
        float to = second.getLeft() + second.getWidth() * 0.75f;
        touch(strip, MotionEvent.ACTION_MOVE, to, y);
        shadowOf(Looper.getMainLooper()).idle();
        touch(strip, MotionEvent.ACTION_UP, to, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reordering the captions leaves the shot clips unchanged.
        assertEquals(List.of(clip.getPath(), a.getPath(), b.getPath()), clips());

        // the first row is the later caption now: choosing it takes the playhead there
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NvsTimelineCompoundCaption later = timeline().getNextCaption(timeline().getFirstCompoundCaption());
        long at = NvsStreamingContext.getInstance().getTimelineCurrentPosition(timeline());
        // The playhead is expected at or after the later caption's in point.
        assertTrue("playhead " + at, at >= later.getInPoint());
    }

    @Test
    public void aLongPressLiftsACaptionRowPastTheNumberOfShots() throws Exception {
        TemplateVO demo = null;
        // Looks for the template titled "Demo"; if several match, the last one is used.
        for (TemplateVO template : Films.connect()) {
            if ("Demo".equals(template.getTitle())) {
                demo = template;
            }
        }
        String name = Films.install(demo);
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        // A single image shot with a 2000 ms slot.
        FilmEditActivity.launch(picker, demo, name, new ArrayList<>(List.of(photo(1, a, "image/png", 0, 2000))));
        FilmEditActivity editor = Robolectric.buildActivity(FilmEditActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = captionStrip(editor);
        // The Demo template gives two caption rows for its one shot.
        assertEquals(2, strip.getAdapter().getItemCount());
        View second = strip.getChildAt(1);
        float x = longPress(strip, second);
        // A lifted row is drawn at 1.1 times its width.
        assertEquals(1.1f, second.getScaleX(), 0.001f);
        touch(strip, MotionEvent.ACTION_UP, x, second.getTop() + second.getHeight() / 2f);
        // Releases the finger and lets the drop settle, with one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
