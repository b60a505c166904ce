package com.peltenix.efilmeditcore.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.eframework.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class MediaRepositoryTest {

    /** The device's media store as the test fills it: rows by column name, images and videos apart. */
    public static class FakeMediaStore extends ContentProvider {
        static final List<Map<String, Object>> IMAGES = new ArrayList<>();
        static final List<Map<String, Object>> VIDEOS = new ArrayList<>();

        static void add(List<Map<String, Object>> table, long id, String path, String type, long modified, String folderId, String folder, long duration) {
            Map<String, Object> row = new HashMap<>();
            Object[] values = {id, path, type, 1000L, modified, folderId, folder, duration};
            String[] names = {"_id", "_data", "mime_type", "_size", "date_modified", "bucket_id", "bucket_display_name", "duration"};
            for (int i = 0; i < names.length; i++) {
                row.put(names[i], values[i]);
            }
            table.add(row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : uri.getPathSegments().contains("video") ? VIDEOS : IMAGES) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static List<String> paths(MediaSet set) {
        List<String> paths = new ArrayList<>();
        for (Photo photo : set.photos) {
            paths.add(photo.path);
        }
        return paths;
    }

    @Test
    public void listsImagesAndVideosGroupedByFolderNewestFirst() throws Exception {
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        FakeMediaStore.add(FakeMediaStore.IMAGES, 1, "/sdcard/DCIM/Camera/a.jpg", "image/jpeg", 100, "11", "Camera", 0);
        FakeMediaStore.add(FakeMediaStore.IMAGES, 2, "/sdcard/Pictures/Shots/c.png", "image/png", 200, "22", "Shots", 0);
        FakeMediaStore.add(FakeMediaStore.VIDEOS, 3, "/sdcard/DCIM/Camera/b.mp4", "video/mp4", 300, "11", "Camera", 5000);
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
