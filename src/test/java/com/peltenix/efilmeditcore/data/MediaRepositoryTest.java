package com.peltenix.efilmeditcore.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.efilmeditcore.Films;
import com.peltenix.eframework.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class MediaRepositoryTest {

    private static List<String> paths(MediaSet set) {
        List<String> paths = new ArrayList<>();
        for (Photo photo : set.photos) {
            paths.add(photo.path);
        }
        return paths;
    }

    @Test
    public void listsImagesAndVideosGroupedByFolderNewestFirst() throws Exception {
        Robolectric.setupContentProvider(Films.MediaStoreProvider.class, "media");
        Films.MediaStoreProvider.clear();
        Films.MediaStoreProvider.add(new File("/sdcard/DCIM/Camera/a.jpg"), "Camera", 0);
        Films.MediaStoreProvider.add(new File("/sdcard/Pictures/Shots/c.png"), "Shots", 0);
        Films.MediaStoreProvider.add(new File("/sdcard/DCIM/Camera/b.mp4"), "Camera", 5000);
        final boolean[] loaded = {false};
        MediaRepository.getInstance().load(BaseApplication.getApplication(), () -> loaded[0] = true);
        long end = System.currentTimeMillis() + 10000;
        while (!loaded[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(loaded[0]);
        FolderList folders = MediaRepository.getInstance().mediaSets;
        assertEquals(3, folders.folders.size());
        assertEquals("全部", folders.get(0).name);
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/b.mp4", "/sdcard/Pictures/Shots/c.png", "/sdcard/DCIM/Camera/a.jpg"), paths(folders.get(0)));
        MediaSet camera = folders.get(1);
        assertEquals("Camera", camera.name);
        assertEquals(2, camera.mediaList.size());
        assertEquals("/sdcard/DCIM/Camera/b.mp4", camera.coverPath);
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/b.mp4", "/sdcard/DCIM/Camera/a.jpg"), paths(camera));
        assertEquals("video/mp4", camera.photos.get(0).type);
        assertEquals(5000, camera.photos.get(0).duration);
        assertEquals(0, camera.photos.get(1).duration);
        assertEquals(Arrays.asList("/sdcard/Pictures/Shots/c.png"), paths(folders.get(2)));
    }
}
