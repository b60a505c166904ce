/*
 * Drives the media picker ResSelectActivity over a media store filled through
 * Films.MediaStoreProvider. setUp installs the first server template and registers one 5 s video
 * in a Camera album and three small images split between Camera and Pets. It then opens the picker
 * with that template and waits until the title is set. The helpers reach a tab's grid through the
 * pager adapter, tap the cell whose tagged Photo has a file's path, and read the selection
 * counter. The tests cover album switching, filling and emptying slots, the order handed to
 * FilmEditActivity, video preview, an empty store and a grid page with no type filter.
 */
package com.peltenix.efilmeditcore.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.efilmeditcore.Films;
import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.data.MediaRepository;
import com.peltenix.efilmeditcore.data.Photo;
import com.peltenix.ebusinessbase.photopreview.PhotoPreviewActivity;
import com.peltenix.efilmeditcore.edit.FilmEditActivity;
import com.peltenix.efilmeditcore.preview.EVideoPreviewActivity;
import com.peltenix.efilmeditcore.views.AlbumFolderSelectView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class MediaPickerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File clip, a, b, c;
    private ResSelectActivity activity;
    private TemplateVO city;
    /**
     * Folder name returned by Films.install, passed on as template_name.
     */
    private String name;

    @Before
    public void setUp() throws Exception {
        city = Films.connect().get(0);
        name = Films.install(city);
        // Registers the provider under the media authority, so the picker's media store queries
        // reach it.
        Robolectric.setupContentProvider(Films.MediaStoreProvider.class, "media");
        Films.MediaStoreProvider.clear();
        clip = Films.video(folder.getRoot(), "clip.mp4", 1280, 720, 5000);
        a = Films.image(folder.getRoot(), "a.png", 40, 30);
        b = Films.image(folder.getRoot(), "b.png", 30, 40);
        c = Films.image(folder.getRoot(), "c.png", 40, 40);
        // The last argument is the duration in ms: 5000 for the clip, 0 for the images.
        Films.MediaStoreProvider.add(clip, "Camera", 5000);
        Films.MediaStoreProvider.add(a, "Camera", 0);
        Films.MediaStoreProvider.add(b, "Pets", 0);
        Films.MediaStoreProvider.add(c, "Pets", 0);
        open();
    }

    private void open() throws Exception {
        Intent intent = new Intent().putExtra("template_model_data", city).putExtra("template_name", name);
        activity = Robolectric.buildActivity(ResSelectActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        // The title is set once the albums load, so the looper is idled in 100 ms steps until it
        // has text.
        StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return title.getText().length() > 0;
        });
    }

    /** The grid of the picker's tab: 0 videos, 1 images. */
    private RecyclerView grid(int tab) {
        ViewPager pager = activity.findViewById(R.id.vpSelector);
        // Each page of the SectorPagerAdapter is a fragment whose root view is the grid.
        return (RecyclerView) ((SectorPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /**
     * Only cells laid out as children are searched. It throws when no cell's tagged Photo has the
     * file's path.
     */
    private void tap(RecyclerView grid, File file) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            Object photo = cell.getTag(R.id.tag_select_item);
            if (photo instanceof Photo && file.getPath().equals(((Photo) photo).path)) {
                cell.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no cell for " + file);
    }

    private String counter() {
        return ((TextView) activity.findViewById(R.id.tvSelect)).getText().toString();
    }

    @Test
    public void listsTheMediaByFolderFillsAndEmptiesSlotsAndImportsInOrder() {
        assertEquals("全部", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        AlbumFolderSelectView albums = activity.findViewById(R.id.albumFolderSelector);
        // Three albums: the first holds all four items, and the one at index 1 is Pets.
        assertEquals(3, albums.getAdapter().getItemCount());
        // The video tab lists the one clip, and the image tab lists the three images.
        assertEquals(1, grid(0).getAdapter().getItemCount());
        assertEquals(3, grid(1).getAdapter().getItemCount());

        // Tapping the title opens the album list.
        activity.findViewById(R.id.tvTitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        albums.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pets", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(2, grid(1).getAdapter().getItemCount());
        // Pets holds no video, so the video tab empties.
        assertEquals(0, grid(0).getAdapter().getItemCount());

        activity.findViewById(R.id.tvTitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Album 0 brings all items back before the slots are filled.
        albums.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView slots = activity.findViewById(R.id.rvRes);
        // An empty slot hides its delete button.
        assertFalse(slots.getChildAt(0).findViewById(R.id.ivDelete).isShown());
        tap(grid(0), clip);
        tap(grid(1), a);
        tap(grid(1), b);
        assertEquals("选择3/3个素材", counter());

        // Slots hold clip, a, b. Deleting slot 1 removes a, and c then fills that empty slot.
        slots.getChildAt(1).findViewById(R.id.ivDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("选择2/3个素材", counter());
        tap(grid(1), c);

        // Import passes the slots in slot order, clip, c, b, not in tap order.
        activity.findViewById(R.id.tvLoad).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmEditActivity.class.getName(), editor.getComponent().getClassName());
        List<String> paths = new ArrayList<>();
        for (Photo photo : editor.<Photo>getParcelableArrayListExtra("template_selected_res")) {
            paths.add(photo.path);
        }
        assertEquals(List.of(clip.getPath(), c.getPath(), b.getPath()), paths);
    }

    @Test
    public void aPickedVideoOpensInTheVideoPreview() {
        // The preview icon of the clip's cell opens the photo preview first.
        grid(0).getChildAt(0).findViewById(R.id.ivPreview).performClick();
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), photos.getComponent().getClassName());
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, photos).setup().get();
        ((ViewPager) preview.findViewById(com.peltenix.ebusinessbase.R.id.vpPhotos)).getChildAt(0).performClick();
        // Robolectric tracks started intents for the whole app, so the picker's shadow also sees
        // the one the photo preview started.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(EVideoPreviewActivity.class.getName(), video.getComponent().getClassName());
        // Taken before the video preview is built, so it catches the source that screen opens.
        AtomicReference<DataSource> played = StandIn.played();
        Robolectric.buildActivity(EVideoPreviewActivity.class, video).setup();
        // The local file path is played directly.
        assertEquals(DataSource.toDataSource(clip.getPath()), played.get());
    }

    @Test
    public void anEmptyMediaStoreOpensOnAnEmptyAlbum() throws Exception {
        // Clears the store and opens a fresh picker over it.
        Films.MediaStoreProvider.clear();
        open();
        assertEquals("全部", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(0, grid(0).getAdapter().getItemCount());
        assertEquals(0, grid(1).getAdapter().getItemCount());
    }

    /** A grid page with no type filter. */
    public static class AllMediaFragment extends EBasePhotoSectorFragment {
        @Override
        protected String getMediaType() {
            // A null media type means the page applies no type filter, so it keeps videos and
            // images.
            return null;
        }

        @Override
        public String getTabTitle() {
            return "全部";
        }
    }

    @Test
    public void aPageWithNoTypeFilterKeepsEveryItemAndARefreshedFolderListShowsEachFolderOnce() {
        AllMediaFragment all = new AllMediaFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, all).commitNow();
        // mediaSets.get(0) holds all four registered items: one video and three images.
        all.setMediaData(MediaRepository.getInstance().mediaSets.get(0));
        assertEquals(4, ((RecyclerView) all.getView()).getAdapter().getItemCount());

        AlbumFolderSelectView albums = activity.findViewById(R.id.albumFolderSelector);
        // Setting the same folder list again must not add entries, so there are still three.
        albums.setData(MediaRepository.getInstance().mediaSets);
        assertEquals(3, albums.getAdapter().getItemCount());
    }
}
