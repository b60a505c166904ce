/*
 * Extracts the last segment of a slash-separated path, and reads a whole file as UTF-8 text.
 */
package com.peltenix.eframework.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    public static String getFileName(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // "a/b/c.txt" gives "c.txt". Trailing empty strings are dropped by split, so "a/b/"
            // gives "b". "/" splits to an empty array and is returned unchanged.
            String[] split = filePath.split("/");
            if (split.length > 0) {
                filePath = split[split.length - 1];
            }
        }

        return filePath;
    }

    public static String readFileText(String fileName) {
        if (TextUtils.isEmpty(fileName)) return null;

        File file = new File(fileName);
        // Returns null for a path that does not exist or that names a directory.
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName)), StandardCharsets.UTF_8));

            String readline;
            while ((readline = bufferedReader.readLine()) != null) {
                // Line breaks are dropped. A read error is logged, and the text read so far is
                // returned.
                result.append(readline);
            }

        } catch (Exception e) {
            LogUtil.error(e.getMessage());
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                LogUtil.error("fail to close bufferedReader");
            }
        }
        return result.toString();
    }
}
