package com.peltenix.eshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * The app's sharing: hands the title, the text and the link to Android's share chooser.
 */
public class ShareManager {

    private static Context appContext;

    /**
     * Keeps the application context, which shares from a context that is not an Activity.
     */
    public static void initSdk(Context context) {
        // The application context lives as long as the process, so keeping it in a static does not
        // hold on to an Activity.
        appContext = context.getApplicationContext();
    }

    public void share(Context context, ShareData data) {
        // A null context falls back to the kept application context, so initSdk must have run
        // first.
        Context from = context != null ? context : appContext;
        String text = data.getText();
        if (!TextUtils.isEmpty(data.getUrl())) {
            // Text "Hi" and link L give "Hi\nL". An empty text sends the link alone.
            text = TextUtils.isEmpty(text) ? data.getUrl() : text + "\n" + data.getUrl();
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, data.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, data.getTitle());
        // The application context has no task of its own, so the chooser needs NEW_TASK.
        if (!(from instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(chooser);
    }
}
