/*
 * Builds the template folder path, under external storage when it is mounted and under the app's
 * internal files directory otherwise.
 */
package com.peltenix.efilmeditcore.util.path;

import android.os.Environment;

import com.peltenix.ebusinessbase.SessionApplication;

import java.io.File;

public class StoragePaths {

    private static String getRootDir() {
        // Any state other than MEDIA_MOUNTED, read-only included, falls back to internal storage.
        File rootDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory() : SessionApplication.getInstance().getFilesDir();
        return rootDir.toString();
    }

    public static String getTemplateDir() {
        // Only builds the path string; the directory is not created here.
        return getRootDir() + File.separator + "RedEditingTemplateFiles_v3";
    }
}
