/*
 * Takes the timeline handed over through a static field and resizes it to the chosen height,
 * keeping its aspect ratio, then compiles it to a new output file. Each step starts from the
 * previous one's success callback. A finished compile uploads the file under a random object key,
 * then the work is recorded with the template's id and cover and the chosen name, and a recorded
 * work brings the home screen back. Compile and upload progress show in the progress image and
 * status text. Any failure stops the chain and shows its message with the close button.
 */
package com.peltenix.efilmeditcore.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.peltenix.ebusinessbase.net.WorkUploadVO;
import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.ebusinessbase.upload.VideoUploader;
import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.util.BurnExportUtil;
import com.peltenix.efilmeditcore.views.RenderingProgressImage;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * Export screen: compiles the editor's timeline to a file at the chosen size, uploads the file,
 * records it as a work and goes back home, which then refreshes its lists.
 */
public class CompileAndUploadActivity extends AppCompatActivity {

    /** Output heights of the size levels offered by NameAndSizeSelectorActivity. */
    private static final int[] LEVEL_HEIGHTS = {540, 720, 1080};

    /** A timeline cannot go into an Intent; start() leaves it here for the screen to take. */
    private static NvsTimeline pendingTimeline;

    private NvsTimeline timeline;
    private TemplateVO template;
    private String name;
    private String outputPath;
    private RenderingProgressImage progressImage;
    private TextView statusText;
    private View closeButton;

    public static void start(Activity activity, NvsTimeline timeline, TemplateVO template, String name, int sizeLevel) {
        // Only one timeline can wait here: a second start before the first screen is created
        // replaces it. onCreate takes it and clears the field, so the static does not keep the
        // timeline afterwards.
        pendingTimeline = timeline;
        Intent intent = new Intent(activity, CompileAndUploadActivity.class);
        // Read back with getSerializableExtra, so TemplateVO travels as a Serializable.
        intent.putExtra("template", template);
        intent.putExtra("name", name);
        intent.putExtra("size", sizeLevel);
        activity.startActivity(intent);
    }

    public static int levelToHeight(int level) {
        // Clamps the level into the table: -1 gives 540, 1 gives 720 and 5 gives 1080.
        return LEVEL_HEIGHTS[Math.max(0, Math.min(level, LEVEL_HEIGHTS.length - 1))];
    }

    /** The timeline's aspect ratio at the given height; the width is a multiple of 4. */
    public static NvsVideoResolution buildResolution(NvsTimeline timeline, int height) {
        NvsVideoResolution current = timeline.getVideoRes();
        NvsVideoResolution resolution = new NvsVideoResolution();
        // Scales the width to the new height, then truncates it to a multiple of 4. Example:
        // 1920×1080 at height 720 gives 1280, already a multiple of 4. For 1080×1920 at height
        // 540, the width is 303.75; divided by 4 that is 75.9, truncated to 75, so the width is
        // 300.
        resolution.imageWidth = (int) (height * 1f * current.imageWidth / current.imageHeight / 4) * 4;
        resolution.imageHeight = height;
        return resolution;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.efilm_edit_compile_upload_activity);
        progressImage = findViewById(R.id.ivProgress);
        statusText = findViewById(R.id.tvStatus);
        closeButton = findViewById(R.id.tvClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        timeline = pendingTimeline;
        // Cleared once taken. If the screen is created again, for example after a configuration
        // change, the field is already null and the screen closes at the check below.
        pendingTimeline = null;
        template = (TemplateVO) getIntent().getSerializableExtra("template");
        name = getIntent().getStringExtra("name");
        if (timeline == null) {
            finish();
            return;
        }
        // A missing size extra means level 1, which is 720 lines high.
        NvsVideoResolution resolution = buildResolution(timeline, levelToHeight(getIntent().getIntExtra("size", 1)));
        timeline.changeVideoSize(resolution.imageWidth, resolution.imageHeight);
        compile();
    }

    private void compile() {
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        // The callback is set on the shared streaming context instance and replaces any callback
        // set there before.
        context.setCompileCallback(new NvsStreamingContext.CompileCallback() {
            @Override
            public void onCompileProgress(NvsTimeline compiledTimeline, int progress) {
                showProgress("合成中", progress);
            }

            @Override
            public void onCompileFinished(NvsTimeline compiledTimeline) {
                upload();
            }

            @Override
            public void onCompileFailed(NvsTimeline compiledTimeline) {
                showFailure("合成失败");
            }
        });
        // Kept in a field for the upload and for the size fallback.
        outputPath = BurnExportUtil.createOutputPath();
        BurnExportUtil.compileTimeline(context, timeline, outputPath, 0, timeline.getDuration());
    }

    private void upload() {
        showProgress("上传中", 0);
        // The key is "video/", then 32 hexadecimal characters of a random UUID without dashes,
        // then ".mp4".
        String objectKey = "video/" + UUID.randomUUID().toString().replace("-", "") + ".mp4";
        // The storage SDK answers on its own threads; the other callbacks here come on the main one.
        VideoUploader.getInstance().uploadVideo(outputPath, objectKey, new VideoUploader.OssUploadCallback() {
            @Override
            public void onProgress(int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress("上传中", progress);
                    }
                });
            }

            @Override
            public void onUploaded(String videoKey, long totalSize) {
                // A reported size of 0 or less falls back to the file's length on disk; this is
                // worked out on the SDK's thread before posting.
                long size = totalSize > 0 ? totalSize : new File(outputPath).length();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordWork(videoKey, size);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFailure(message);
                    }
                });
            }
        });
    }

    private void recordWork(String videoKey, long size) {
        VideoUploader.getInstance().uploadWork(videoKey, template.getId(), template.getCoverUrl(), name, (int) size,
                new VideoUploader.WorkUploadCallback() {
                    @Override
                    public void onSuccess(WorkUploadVO workUploadVO) {
                        goHome();
                    }

                    @Override
                    public void onFail(String message) {
                        showFailure(message);
                    }
                });
    }

    private void goHome() {
        Intent intent = new Intent();
        // The home screen is in the app module, which builds on this one.
        intent.setClassName(this, "com.peltenix.redediting.EHomeActivity");
        // CLEAR_TOP closes any screens above an existing home screen in the task. SINGLE_TOP hands
        // the intent to that instance through onNewIntent instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ONREFRESH", "refresh");
        startActivity(intent);
        finish();
    }

    private void showProgress(String stage, int progress) {
        progressImage.setProgress(progress);
        // Shows the stage label followed by the percentage, for example 45%.
        statusText.setText(String.format(Locale.CHINA, "%s %d%%", stage, progress));
    }

    private void showFailure(String message) {
        statusText.setText("失败：" + message);
        closeButton.setVisibility(View.VISIBLE);
    }
}
