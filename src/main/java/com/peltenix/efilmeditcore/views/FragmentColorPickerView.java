/*
 * Builds a horizontal strip of color swatches: a "no color" image first, then one equal-width view
 * for each entry in presetColors. The ColorIndicatorView from the layout is given the center x of
 * each slot. The current color, the indicator position and the change listener are all read or set
 * through it, so the getters and the listener setter only work once initView has found the
 * indicator.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltenix.efilmeditcore.R;
import com.peltenix.eframework.util.DisplayUtil;

public class FragmentColorPickerView extends RelativeLayout {
    private LinearLayout container;
    /**
     * Packed color ints passed to setBackgroundColor; their order is the swatch order after the
     * none slot, and the array length fixes the slot count in layoutIndicator.
     */
    public static final int[] presetColors = {
            -1,
            -8355712,
            -16777216,
            -12835038,
            -8760249,
            -4907490,
            -2355187,
            -492795,
            -278992,
            -658566,
            -8667070,
            -16733337,
            -16732777,
            -9842697,
            -16738086,
            -10131716,
            -8505182,
            -6937920,
            -4250715,
            -43855,
            -30784,
            };
    private ColorIndicatorView indicator;

    public FragmentColorPickerView(Context context) {
        this(context, null);
    }

    public FragmentColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FragmentColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Width 0 with weight 1 gives every swatch an equal share of the row; only the last swatch
     * gets a right margin, matching the left margin on the none slot.
     */
    private View createColorItem(int color, boolean addMargin) {
        View view = new View(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        if (addMargin) {
            lp.rightMargin = ColorIndicatorView.originOffset;
        }
        view.setLayoutParams(lp);
        view.setBackgroundColor(color);
        return view;
    }

    private void layoutIndicator() {
        // The strip width is derived from the screen's long side minus the indicator offset on
        // both sides and 24dp, not from a measured width. The slots are the 21 presets plus the
        // none slot, 22 in all. With a width of 2200px the gap is 100, so the centers are 50, 150,
        // 250 and so on, each shifted by originOffset; index 0 is the none slot.
        int width = DisplayUtil.getScreenLongSide() - ColorIndicatorView.originOffset * 2 - DisplayUtil.dpToPx(24);
        int childCount = presetColors.length + 1;
        float gap = width * 1.f / childCount;
        float[] xs = new float[childCount];
        float centerX = gap / 2 + ColorIndicatorView.originOffset;
        for (int i = 0; i < childCount; i++) {
            xs[i] = centerX;
            centerX += gap;
        }
        indicator.setColorCenterXs(xs);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.efilm_edit_fragment_color_picker_view, this, true);
        container = view.findViewById(R.id.llContainer);
        ImageView noneView = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        noneView.setImageResource(R.drawable.efilm_edit_color_none);
        noneView.setLayoutParams(lp);
        // lp is already attached to noneView, so setting the margin after setLayoutParams still
        // takes effect when the row is laid out.
        lp.leftMargin = ColorIndicatorView.originOffset;
        container.addView(noneView);
        for (int i = 0; i < presetColors.length; i++) {
            int color = presetColors[i];
            boolean addMargin = i == presetColors.length - 1;
            View colorView = createColorItem(color, addMargin);
            container.addView(colorView);
        }
        indicator = view.findViewById(R.id.indicator);
        layoutIndicator();
    }

    public void setIndicatorX(int x) {
        indicator.setCurX(x);
    }

    /**
     * @return 颜色x缓存
     */
    public int getCurX() {
        // Both getters return -1 when the indicator is missing.
        if (indicator != null) {
            return indicator.getCurX();
        }
        return -1;
    }

    /**
     * @return 当前颜色
     */
    public int getCurrentColor() {
        if (indicator != null) {
            return indicator.getCurColor();
        }
        return -1;
    }

    public void setColorChangedListener(ColorIndicatorView.ColorChangedCallback viewCallback) {
        if (indicator != null) {
            indicator.setViewCallback(viewCallback);
        }
    }
}
