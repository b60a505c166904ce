/*
 * Opened for a result with request code 701. It fills the name field with the given default and
 * labels three size views with their output heights and a size estimate from the film's duration.
 * Clicking a size view selects only that one. Confirm returns the trimmed name and the level under
 * result code 801, while close returns no data.
 */
package com.peltenix.efilmeditcore.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.upload.CompileAndUploadActivity;
import com.peltenix.efilmeditcore.views.SizeSelectLinearLayout;

import java.util.Locale;

/**
 * Asks for the work's name and its output size before export. Result 801 carries "result_text"
 * (the name) and "size_video" (the size level, see CompileAndUploadActivity.levelToHeight).
 */
public class NameAndSizeSelectorActivity extends AppCompatActivity implements View.OnClickListener {

    /** Rough output bit rate in Mbit/s of each level, for the size estimate. */
    private static final float[] LEVEL_MBPS = {2.5f, 5f, 10f};

    private EditText nameEdit;
    private SizeSelectLinearLayout[] sizeViews;
    /**
     * Level 1 starts selected, so confirming without a choice returns the middle level.
     */
    private int level = 1;

    public static void startWithDuration(Activity activity, String defaultName, long durationUs) {
        Intent intent = new Intent(activity, NameAndSizeSelectorActivity.class);
        intent.putExtra("name", defaultName);
        intent.putExtra("duration", durationUs);
        activity.startActivityForResult(intent, 701);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.efilm_edit_name_size_activity);
        nameEdit = findViewById(R.id.etName);
        String name = getIntent().getStringExtra("name");
        nameEdit.setText(name);
        // Microseconds; a missing extra gives 0, and every estimate then reads 0.0.
        long durationUs = getIntent().getLongExtra("duration", 0);
        sizeViews = new SizeSelectLinearLayout[]{findViewById(R.id.size0), findViewById(R.id.size1), findViewById(R.id.size2)};
        for (int i = 0; i < sizeViews.length; i++) {
            // Converts microseconds to seconds, multiplies by megabits per second and divides by 8
            // for megabytes. Example: a 30 000 000 µs film at level 1 gives 30 × 5 / 8 = 18.75,
            // shown with one decimal as 18.8.
            float mb = durationUs / 1e6f * LEVEL_MBPS[i] / 8;
            sizeViews[i].setTitleAndSize(CompileAndUploadActivity.levelToHeight(i) + "P", String.format(Locale.CHINA, "约%.1fM", mb));
            sizeViews[i].setOnClickListener(this);
        }
        sizeViews[level].setSelected(true);
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.tvConfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            finish();
        } else if (v.getId() == R.id.tvConfirm) {
            Intent data = new Intent();
            data.putExtra("result_text", nameEdit.getText().toString().trim());
            data.putExtra("size_video", level);
            setResult(801, data);
            finish();
        } else {
            // Any other click comes from a size view; the loop selects the clicked one, clears the
            // others and records its index as the level.
            for (int i = 0; i < sizeViews.length; i++) {
                sizeViews[i].setSelected(sizeViews[i] == v);
                if (sizeViews[i] == v) {
                    level = i;
                }
            }
        }
    }
}
