/*
 * Lets the user pick a text color and opacity for one sub-caption of a compound caption, using a
 * color strip and an alpha strip. bindCaption must run first: it stores the caption, its index and
 * its current color, and moves the sliders to positions saved on the caption. Each slider change
 * goes through applyColor. That method writes the color and slider positions onto the caption as
 * attachments, or, when the check box is on, hands them to the FontStyleCallback instead. The
 * caption's in-point is then reported when a callback is set. The updatingChecked flag keeps
 * programmatic check box changes from reaching the callback.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.util.ColorConvertUtil;
import com.peltenix.eframework.util.ClickUtils;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsTimelineCompoundCaption;

import java.util.List;

/**
 * 选择字幕字体颜色
 */

public class FontStyleSelectView extends LinearLayout implements View.OnClickListener {
    private FragmentColorPickerView colorPicker;
    private AlphaIndicatorView alphaPicker;
    private View closeView;
    private View doneView;
    private CheckBox checkBox;
    private NvsTimelineCompoundCaption caption;
    /**
     * Which sub-caption is edited; also the suffix of every attachment key written and read here.
     */
    private int captionIndex;
    /**
     * Caption color string captured in bindCaption, with an opaque white fallback; applyColor
     * reuses it when color 0 is chosen.
     */
    private String colorHex;
    private FontStyleCallback viewCallback;
    /**
     * True only while restoreSliders unchecks the box, so the check box listener ignores that
     * change.
     */
    private boolean updatingChecked;

    public FontStyleSelectView(Context context) {
        this(context, null);
    }

    public FontStyleSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontStyleSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Accepts either a fraction (up to 1) or a percentage (above 1, divided by 100), clamps the
     * result to 0..255 and replaces the top byte of origColor. Example: alpha 0.5 on 0xFFFF0000
     * gives (int)127.5 = 127, so 0x7F000000 + 0xFF0000 = 0x7FFF0000. Because the low 24 bits are
     * masked first, the addition never carries into the alpha byte.
     */
    public static int applyAlpha(float alpha, int origColor) {
        if (alpha > 1) {
            alpha = alpha * 1.0f / 100;
        }
        int alphaBg = Math.max(Math.min(255, (int) (255 * alpha)), 0) << 24;
        int colorValue = 0xFFFFFF & origColor;//丢弃原始Alpha
        return alphaBg + colorValue;
    }

    private void refreshColor() {
        // Reached when the check box is turned off: the linked color is cleared through the
        // callback, then the current slider values are applied to this caption alone.
        viewCallback.onCleared();
        float alpha = alphaPicker.getCurrentAlpha() * 1.f / 100;
        int color = colorPicker.getCurrentColor();
        applyColor(color, alpha);
    }

    /**
     * 应用颜色到字幕
     *
     * @param color
     * @param alpha 透明度
     */
    private void applyColor(int color, float alpha) {
        NvsColor nvsColor;
        if (color == 0) {//无颜色时使用字幕原色
            nvsColor = ColorConvertUtil.toNvsColor(colorHex);
        } else
        {
            // The slider alpha is merged into the color and formatted as eight hex digits with
            // alpha first, so 0x7FFF0000 becomes "#7FFF0000".
            String format = String.format("#%08X", applyAlpha(alpha, color));
            nvsColor = ColorConvertUtil.toNvsColor(format);
        }
        //联动
        if (checkBox.isChecked()) {
            // In linked mode the caption itself is not touched; color 0 clears the shared color,
            // and any other color is passed on with both slider positions.
            if (color == 0) {
                viewCallback.onCleared();
            } else {
                viewCallback.onColorApplied(nvsColor, colorPicker.getCurX(), alphaPicker.getCurX());
            }
        }
        else
        {
            caption.setTextColor(captionIndex, nvsColor);
            String tag = "cur_color" + captionIndex;
            caption.setAttachment(tag, nvsColor);
            // These two keys are what bindCaption reads back, so reopening the view for this
            // sub-caption restores both slider positions.
            caption.setAttachment("record_color_x" + captionIndex, colorPicker.getCurX());
            caption.setAttachment("record_alpha_x" + captionIndex, alphaPicker.getCurX());

        }
        if (viewCallback != null) {
            viewCallback.onInPointChanged(caption.getInPoint());
        }
    }

    private void restoreSliders(int colorX, int alphaX) {
        alphaPicker.setCurX(alphaX);
        colorPicker.setIndicatorX(colorX);
        // The flag brackets setChecked so the check box listener returns early instead of clearing
        // or applying colors while a caption is being bound.
        updatingChecked = true;
        checkBox.setChecked(false);
        updatingChecked = false;
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.efilm_edit_font_style_layout, this, true);
        colorPicker = view.findViewById(R.id.colorPicker);
        alphaPicker = view.findViewById(R.id.alphaPicker);
        closeView = view.findViewById(R.id.ivClose);
        doneView = view.findViewById(R.id.tvDone);
        checkBox = view.findViewById(R.id.rbtCheck);

        doneView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        colorPicker.setColorChangedListener(new ColorIndicatorView.ColorChangedCallback() {
            @Override
            public void onStartTracking(ColorIndicatorView indicatorView) {

            }

            @Override
            public void onColorChanged(int color) {
                // The alpha slider reports a percentage, which is turned into a fraction before
                // applyColor.
                float alpha = alphaPicker.getCurrentAlpha() * 1.f / 100;
                applyColor(colorPicker.getCurrentColor(), alpha);
            }

            @Override
            public void onStopTracking(ColorIndicatorView indicatorView) {

            }
        });

        alphaPicker.setViewCallback(new AlphaIndicatorView.AlphaChangedCallback() {
            @Override
            public void onStartTracking(AlphaIndicatorView indicatorView) {

            }

            @Override
            public void onAlphaChanged(int alphaValue) {
                int color = colorPicker.getCurrentColor();
                float alpha = alphaValue * 1.f / 100;
                applyColor(color, alpha);
            }

            @Override
            public void onStopTracking(AlphaIndicatorView indicatorView) {

            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (viewCallback == null) {
                    return;
                }
                if (updatingChecked) {
                    return;
                }
                // Checking links the current color through the callback without writing to the
                // caption; color 0 only clears and returns before the in-point report.
                if (isChecked) {
                    if (colorPicker.getCurrentColor() == 0) {
                        viewCallback.onCleared();
                        return;
                    } else {
                        String format = String.format("#%08X", applyAlpha(alphaPicker.getCurrentAlpha() * 1.f / 100, colorPicker.getCurrentColor()));
                        NvsColor nvsColor =
                                ColorConvertUtil.toNvsColor(format);
                        viewCallback.onColorApplied(nvsColor, colorPicker.getCurX(), alphaPicker.getCurX());
                    }
                } else {
                    refreshColor();
                }
                viewCallback.onInPointChanged(caption.getInPoint());
            }
        });
    }

    public void bindCaption(NvsTimelineCompoundCaption caption, int index) {
        this.caption = caption;
        this.captionIndex = index;
        NvsColor nvsColor = caption.getTextColor(index);
        // colorHex is assigned inside the condition; a null color or an empty string from the
        // converter both fall back to opaque white.
        if (nvsColor == null || TextUtils.isEmpty(colorHex = ColorConvertUtil.toColorString(nvsColor))) {
            colorHex = "#FFFFFFFF";
        }
        // Missing or non-Integer attachments leave the slider positions at 0.
        int colorX = 0;
        Object attachment = caption.getAttachment("record_color_x" + index);
        if (attachment instanceof Integer) {
            colorX = (int) attachment;
        }
        int alphaX = 0;
        attachment = caption.getAttachment("record_alpha_x" + index);
        if (attachment instanceof Integer) {
            alphaX = (int) attachment;
        }
        restoreSliders(colorX, alphaX);
    }

    /**
     * Stores each sub-caption's current text color on its own caption under "record_color" plus
     * the index; a null or empty list does nothing.
     */
    public void recordTextColors(List<NvsTimelineCompoundCaption> captionList) {
        if (captionList == null || captionList.isEmpty()) {
            return;
        }
        for (NvsTimelineCompoundCaption compoundCaption : captionList) {
            int count = compoundCaption.getCaptionCount();
            for (int i = 0; i < count; i++) {
                NvsColor textColor = compoundCaption.getTextColor(i);
                compoundCaption.setAttachment("record_color" + i, textColor);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored.
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        // Done only hides the panel; close first clears the applied color and reports the
        // in-point; any other view does nothing.
        if (v != doneView) {
            if (v != closeView) {
                return;
            }
            if (viewCallback != null) {
                viewCallback.onCleared();
                viewCallback.onInPointChanged(caption.getInPoint());
            }
        }
        setVisibility(View.GONE);
    }

    public void setViewCallback(FontStyleCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public interface FontStyleCallback {
        void onColorApplied(NvsColor color, int colorX, int alphaX);
        void onCleared();
        void onInPointChanged(long inPoint);
    }
}
