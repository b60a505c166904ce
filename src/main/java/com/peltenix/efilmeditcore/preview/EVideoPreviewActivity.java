/*
 * Full-screen activity that plays one video given by URL, with a title. start() packs the title
 * and URL as extras. onCreate inflates the layout, finds the player, and builds a PlayController
 * whose back button finishes the activity. It loads the cover image from the same URL and starts
 * playback; onDestroy releases the player.
 */
package com.peltenix.efilmeditcore.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.peltenix.ebusinessbase.video.EVideoPlayer;
import com.peltenix.efilmeditcore.R;
import com.peltenix.eframework.image.ImageManager;

public class EVideoPreviewActivity extends FragmentActivity {

    private EVideoPlayer player;
    private PlayController controller;

    /**
     * The extra keys must match the ones setupPlayer reads.
     */
    public static void start(Context context, String title, String videoURL) {
        Intent starter = new Intent(context, EVideoPreviewActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("videoURL", videoURL);
        context.startActivity(starter);
    }

    private void handleIntent(Intent intent) {
        setupPlayer(intent);
    }

    /**
     * Needs player to be set already, so onCreate must find the view before calling handleIntent.
     */
    private void setupPlayer(Intent intent) {

        String title = intent.getStringExtra("title");
        String videoUrl = intent.getStringExtra("videoURL");

        controller = new PlayController(this);
        controller.setTitle(title);
        controller.setControllerCallback(new PlayController.ControllerCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onCompleted() {

            }
        });

        // The cover is loaded from the video URL itself.
        ImageManager.getInstance().showUrl(videoUrl, controller.getCoverImage());
        player.setController(controller);
        player.setUp(videoUrl, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent the activity closes at once, before any layout is set.
        if (intent == null) {
            finish();
            return;
        }
        setContentView(R.layout.efilm_edit_video_play_activity);
        // Must be assigned before handleIntent, which calls setController and setUp on it.
        player = findViewById(R.id.eVideoPlayer);
        handleIntent(intent);
        player.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
