/*
 * Scans the media store's image table and then its video table on a background thread. It merges
 * the rows into one list sorted by modification time, newest first, and groups them by bucket into
 * a FolderList whose first album collects every item. The finished list is swapped into mediaSets
 * on the main thread just before the listener runs, so main-thread readers see the old list or the
 * new one whole. There is one shared instance, so each load replaces the list for every caller.
 */
package com.peltenix.efilmeditcore.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.peltenix.efilmeditcore.R;
import com.peltenix.eframework.util.LogUtil;
import com.peltenix.eframework.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's images and videos from the media store, grouped into albums by folder, newest
 * first. Album 0 holds everything (and is there, empty, when nothing is found). Loading runs off
 * the main thread; the listener is called on it once mediaSets holds the result.
 */
public class MediaRepository {
    private static final MediaRepository INSTANCE = new MediaRepository();

    /**
     * Replaced rather than changed by each load. Until the first load completes it is an empty
     * list without the all-media album, so get(0) would throw; check isEmpty first.
     */
    public FolderList mediaSets = new FolderList();

    public interface MediaLoadListener {
        void onLoaded();
    }

    /** A media store row with what grouping and ordering need. */
    private static class Entry {
        final Photo photo = new Photo();
        String folderId;
        String folderName;
        long modified;
    }

    public static MediaRepository getInstance() {
        return INSTANCE;
    }

    public void load(Context context, final MediaLoadListener listener) {
        // Only the application context is held by the background job, so a screen closed during
        // the scan is not kept alive by it.
        final Context app = context.getApplicationContext();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final FolderList folders = scan(app.getContentResolver(), app.getString(R.string.efilm_edit_all_media));
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        mediaSets = folders;
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }
                });
            }
        });
    }

    /**
     * Rows from both tables are sorted together, and Collections.sort is stable, so items with
     * equal times keep images ahead of videos. Folders join the list in the order of their newest
     * item. Example: rows at times 30 (folder A), 20 (B) and 10 (A) give album 0 with 3 items,
     * then A with 2 and its cover from time 30, then B with 1.
     */
    private static FolderList scan(ContentResolver resolver, String allName) {
        List<Entry> entries = new ArrayList<>();
        query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, entries);
        query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, entries);
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                // Arguments are reversed for descending order; Long.compare cannot overflow as a
                // subtraction could.
                return Long.compare(b.modified, a.modified);
            }
        });
        FolderList result = new FolderList();
        // Every album starts at count 0 and is counted up in the loop, so after the scan each
        // count equals its photos.size(). Album 0's cover is the newest item, or "" when nothing
        // was found.
        MediaSet all = new MediaSet(allName, entries.isEmpty() ? "" : entries.get(0).photo.path, 0, "");
        result.folders.add(all);
        Map<String, MediaSet> byFolder = new LinkedHashMap<>();
        for (Entry entry : entries) {
            MediaSet folder = byFolder.get(entry.folderId);
            if (folder == null) {
                folder = new MediaSet(entry.folderName, entry.photo.path, 0, entry.folderId);
                byFolder.put(entry.folderId, folder);
                result.folders.add(folder);
            }
            // The same Photo object goes into both lists, so a change to it, such as its selected
            // flag, shows in album 0 and in its folder.
            all.photos.add(entry.photo);
            folder.photos.add(entry.photo);
            all.count++;
            folder.count++;
        }
        return result;
    }

    private static void query(ContentResolver resolver, Uri uri, boolean video, List<Entry> entries) {
        List<String> columns = new ArrayList<>(Arrays.asList(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
        if (video) {
            columns.add(MediaStore.Video.VideoColumns.DURATION);
        }
        // try-with-resources closes the cursor even when reading fails; a null cursor simply adds
        // no rows.
        try (Cursor cursor = resolver.query(uri, columns.toArray(new String[0]), null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Entry entry = new Entry();
                entry.photo.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                // Rows without a file path are dropped before the other columns are read, so every
                // Photo here has a path.
                if (entry.photo.path == null) {
                    continue;
                }
                entry.photo.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                entry.photo.type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                entry.photo.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                entry.photo.duration = video ? cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)) : 0;
                entry.modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
                entry.folderId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
                entry.folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                entries.add(entry);
            }
        } catch (RuntimeException e) {
            // A failing query, such as a missing column reported by getColumnIndexOrThrow, is only
            // logged. Rows already added from that table stay and the other table is still
            // queried, so the load can finish with a partial list.
            LogUtil.error("MediaRepository", "media query failed: " + e.getMessage());
        }
    }
}
