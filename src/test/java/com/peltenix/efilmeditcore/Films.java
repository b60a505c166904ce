/*
 * Shared fixtures for the film-screen tests. connect starts the server through StandIn, logs in
 * "user-1" with StandIn.token, grants the storage permissions and returns the server's templates
 * as TemplateVO objects. install fetches a template's zip and unzips it where the editor looks for
 * it. image writes a real, decodable PNG. video writes a tiny file and registers the size and
 * length the media retriever shadow reports for its path. MediaStoreProvider answers media queries
 * from static lists that tests fill with add and empty with clear; because the lists are static,
 * rows persist across tests until cleared.
 */
package com.peltenix.efilmeditcore;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.reflect.TypeToken;
import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.efilmeditcore.util.FitScaleUtil;
import com.peltenix.eframework.app.BaseApplication;
import com.peltenix.eframework.util.ZipUtils;
import com.peltenix.euercenter.login.SessionFixture;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import appserver.AppServer;
import appserver.TemplateRoutes;

/**
 * The film screens' fixtures: the stand-in's templates, a logged-in user, storage permission, and
 * a media store with the host's images and videos.
 */
public final class Films {

    /**
     * Set by each connect call and kept in a static, so it holds the last server started in this
     * JVM.
     */
    public static AppServer server;

    public static List<TemplateVO> connect() throws Exception {
        server = StandIn.connect();
        SessionFixture.logIn(StandIn.token, "user-1");
        Application app = BaseApplication.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A JSON round trip through Gson turns the server's own template objects into the app's
        // TemplateVO, matching them by field name.
        return AppServer.GSON.fromJson(AppServer.GSON.toJson(TemplateRoutes.templates(server)),
                new TypeToken<List<TemplateVO>>() { }.getType());
    }

    /** Unzips the template's package where the preview screen puts it; returns its name. */
    public static String install(TemplateVO template) throws Exception {
        // Each call writes to a new temporary file, so installing the same template twice does not
        // collide.
        File zip = File.createTempFile("template", ".zip");
        Files.write(zip.toPath(), StandIn.fetch(template.getUrl()));
        ZipUtils.unzip(zip, FitScaleUtil.getUnzipDir());
        // The name is taken from the URL; callers pass it to FilmEditActivity.launch.
        return FitScaleUtil.getFileNameFromUrl(template.getUrl());
    }

    /** A solid PNG image file, written byte by byte. */
    public static File image(File dir, String name, int width, int height) throws IOException {
        // Raw scanlines: each row starts with filter byte 0, meaning no filter, followed by width
        // × 4 bytes of RGBA.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width * 4; x++) {
                // Bytes 2 and 3 of each pixel (blue and alpha) are 255, so every pixel is opaque
                // blue; a 2-pixel row is 0, 0,0,255,255, 0,0,255,255, which is 9 bytes.
                raw.write(x % 4 == 2 || x % 4 == 3 ? 255 : 0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The fixed eight-byte signature every PNG file starts with.
        png.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        // The 13 IHDR bytes are width, height, bit depth 8, colour type 6 (RGBA), and compression,
        // filter and interlace methods all 0; they must match the layout of the raw rows above.
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 6, 0, 0, 0}).array());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        // DeflaterOutputStream writes a zlib stream, which is the format IDAT data must use;
        // closing it in the try writes the stream's end.
        try (DeflaterOutputStream out = new DeflaterOutputStream(idat)) {
            out.write(raw.toByteArray());
        }
        chunk(png, "IDAT", idat.toByteArray());
        // Every PNG must end with an empty IEND chunk.
        chunk(png, "IEND", new byte[0]);
        File file = new File(dir, name);
        Files.write(file.toPath(), png.toByteArray());
        return file;
    }

    /**
     * Each PNG chunk is laid out as a 4-byte big-endian data length, the 4-byte type, the data,
     * then a CRC-32 of the type and data only; the length counts neither the type nor the CRC.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        // The CRC value fits in 32 bits, so the int cast keeps all of it.
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A video file whose size and length the media retriever reports. */
    public static File video(File dir, String name, int width, int height, long durationMs) throws IOException {
        File file = new File(dir, name);
        // The eight bytes form a single empty MP4 "free" box (size 8, then the type). The reported
        // metadata comes from the shadow registrations below, not from the file's content.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        // The shadow looks up metadata by data source, so the screen must open the retriever with
        // this same path.
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // Values are registered as strings because the retriever returns metadata as strings.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        return file;
    }

    /** The device's media store as the picker queries it: rows added by the test. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static lists, so every provider instance Robolectric creates sees the rows tests added.
         */
        static final List<Object[]> images = new ArrayList<>();
        static final List<Object[]> videos = new ArrayList<>();
        private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DURATION};

        /** Adds a file of a folder; a video has a duration. Later rows are newer. */
        public static void add(File file, String folder, long durationMs) {
            // A duration of 0 or less makes the row an image.
            boolean video = durationMs > 0;
            List<Object[]> rows = video ? videos : images;
            // Ids count across both lists, starting at 1, and the same id fills DATE_MODIFIED, so
            // later rows are newer. For example, two images followed by a video give the video id
            // 3.
            int id = images.size() + videos.size() + 1;
            // The bucket id is the folder name's hash as a string, so all files of one folder
            // share a bucket.
            rows.add(new Object[]{id, file.getPath(), video ? "video/mp4" : "image/png", file.length(), id,
                    folder.hashCode() + "", folder, durationMs});
        }

        public static void clear() {
            images.clear();
            videos.clear();
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            // A URI whose path contains "video" gets the video rows and any other gets the images;
            // projection, selection and sort are ignored, and rows come back in the order they
            // were added.
            for (Object[] row : uri.getPath().contains("video") ? videos : images) {
                cursor.addRow(row);
            }
            return cursor;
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
}
