/*
 * Full-screen caption editor that is launched with the caption text, an index and a z value.
 * Pressing Done returns the edited text, the same index and z value, and an ARGB color. The text
 * color is the color picker's color with its alpha byte set from the seek bar's 0–100 progress
 * through applyAlpha. Both controls drive updateTextColor. Close hides the keyboard and finishes
 * without setting a result.
 */
package com.peltenix.efilmeditcore.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.util.ActivityUtil;
import com.peltenix.efilmeditcore.views.ColorPickerView;
import com.peltenix.eframework.util.KeyboardUtils;
import com.peltenix.eframework.util.ThreadUtils;
import com.peltenix.eframework.util.ClickUtils;

public class CaptionEditActivity extends Activity implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView doneButton;
    private View rootView;
    private EditText editText;
    /**
     * Opaque values handed back unchanged in the Done result; both default to -1 when the launch
     * intent lacks them.
     */
    private int index, zVal;
    private SeekBar alphaSeekBar;
    private ColorPickerView colorPicker;
    /**
     * Upper bound of the seek bar progress; applyAlpha turns it into the alpha cap of 255 (100 *
     * 255 / 100).
     */
    private static final int MAX_ALPHA = 100;

    public static void start(Context context, String content, int index, int zval) {
        Intent intent = new Intent(context, CaptionEditActivity.class);
        intent.putExtra("key_caption_text", content);
        intent.putExtra("index", index);
        intent.putExtra("zval", zval);
        // Only an Activity caller receives the Done result, under request code 298; any other
        // Context starts the editor with startActivity, so no result is delivered.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 298);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Clamps alpha * 255 to 0..255 and places it in the top byte of the color's RGB bits. Example:
     * alpha 0.5 gives 127, so 0xFF336699 becomes 0x7F336699. Masking clears the old alpha byte
     * first, which is why adding the shifted value behaves like OR.
     */
    public static int applyAlpha(float alpha, int color) {
        int value = Math.min(MAX_ALPHA * 255 / 100, Math.max(0, (int) (alpha * 255)));
        return (color & 0x00FFFFFF) + (value << 24);
    }

    private void updateTextColor(int currentColor) {
        if (editText != null) {
            float alpha = alphaSeekBar.getProgress() / 100F;
            editText.setTextColor(applyAlpha(alpha, currentColor));
        }
    }

    @Override
    public void onClick(View view) {
        // Returns before any branch runs when ClickUtils reports the tap as a fast click.
        if (ClickUtils.isFastClick(view)) {
            return;
        }
        if (view == rootView) {
            // clicks on the root view are ignored
        } else if (view == doneButton) {
            // Result code 398 pairs the text with the unchanged index and zval so the caller can
            // match it to its caption; the color is rebuilt from the controls, not read back from
            // the EditText.
            KeyboardUtils.hideKeyboard(this);
            String result = editText.getText().toString();
            Intent intent = new Intent();
            intent.putExtra("index", index);
            intent.putExtra("key_caption_text", result);
            intent.putExtra("zval", zVal);
            intent.putExtra("current_color", applyAlpha(alphaSeekBar.getProgress() / 100F, colorPicker.getCurrentColor()));
            setResult(398, intent);
            finish();
        } else if (view == closeButton) {
            KeyboardUtils.hideKeyboard(this);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.efilm_edit_caption_input_layout);
        ActivityUtil.initWindow(this);
        editText = findViewById(R.id.etShow);
        doneButton = findViewById(R.id.tvDone);
        rootView = findViewById(R.id.rlRoot);
        closeButton = findViewById(R.id.ivClose);
        alphaSeekBar = findViewById(R.id.alphaSeekBar);
        colorPicker = findViewById(R.id.colorPicker);
        rootView.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        Intent intent = getIntent();
        // Without a launch intent there is no caption to edit, so the screen closes.
        if (intent == null) {
            finish();
            return;
        }
        String content = intent.getStringExtra("key_caption_text");
        index = intent.getIntExtra("index", -1);
        zVal = intent.getIntExtra("zval", -1);
        editText.setText(content);
        // Moves the cursor after the existing text; skipped for null or empty content.
        if (!TextUtils.isEmpty(content)) {
            editText.setSelection(content.length());
        }
        // The keyboard opens 200 ms later and is skipped if the activity is already finishing by
        // then.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                KeyboardUtils.showKeyboard(CaptionEditActivity.this, editText);
            }
        }, 200);

        // Set before the listener is attached, so it does not call updateTextColor; full progress
        // means opaque text.
        alphaSeekBar.setProgress(MAX_ALPHA);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateTextColor(colorPicker.getCurrentColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        colorPicker.setColors(colorPicker.getDefaultColors());
        colorPicker.setOnColorPickerChangeListener(new ColorPickerView.ColorPickerListener() {
            @Override
            public void onStartTrackingTouch(ColorPickerView colorPickerView) {

            }

            @Override
            public void onColorChanged(ColorPickerView colorPickerView, int color) {
                updateTextColor(color);
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView colorPickerView) {

            }
        });

        // With both controls hidden the user cannot change them, so Done returns the picker's
        // current color at full alpha.
        alphaSeekBar.setVisibility(View.GONE);
        colorPicker.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
