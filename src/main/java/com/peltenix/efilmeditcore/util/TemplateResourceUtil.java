package com.peltenix.efilmeditcore.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Paths of a template's files. Templates built into the app live in its assets, which the engine
 * reads through an "assets:/" path; downloaded ones are folders on storage.
 */
public class TemplateResourceUtil {
    private static final String ASSETS_PREFIX = "assets:/";

    /** The file's path in the template folder, or null when the template names no file. */
    public static String getFilePath(String templateFolder, String fileName, boolean builtIn) {
        // Null and empty names both give null, never a path to the folder itself.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        return getResourcePath(templateFolder, fileName, builtIn);
    }

    /** A file of a folder, e.g. ("fonts", "a.ttf", true) gives "assets:/fonts/a.ttf". */
    public static String getResourcePath(String folder, String fileName, boolean builtIn) {
        String path = folder + File.separator + fileName;
        // The prefix is added only for built-in templates; other folder paths are used as given.
        return builtIn ? ASSETS_PREFIX + path : path;
    }
}
