/*
 * Reads a text asset as UTF-8 and returns its lines joined with no separators. A null context or
 * empty name gives null. A missing asset or a read failure is logged and gives whatever text was
 * read so far, which may be an empty string.
 */
package com.peltenix.eframework.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class AssetTextReader {
    public static String readAssetText(Context context, String fileName) {
        if (context == null) return null;
        if (TextUtils.isEmpty(fileName)) return null;

        StringBuilder result = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            AssetManager am = context.getAssets();
            // A missing asset makes open throw, which lands in the catch below, so the method
            // returns an empty string rather than null.
            InputStream assetsFile = am.open(fileName);
            bufferedReader = new BufferedReader(new InputStreamReader(assetsFile, StandardCharsets.UTF_8));

            String readline;
            while ((readline = bufferedReader.readLine()) != null) {
                // readLine strips line terminators and none are added back, so "a\nb" comes out as
                // "ab".
                result.append(readline);
            }

        } catch (Exception e) {
            LogUtil.error(e.getMessage());
        } finally {
            // Closing the buffered reader also closes the InputStreamReader and asset stream it
            // wraps.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                LogUtil.error(e.getMessage());
            }
        }
        return result.toString();
    }
}
