/*
 * Paints the colour list as equal-width cells across the view and maps a touch's x to a cell. Each
 * touch reports to the listener in this order: start on down, then a change only when the cell's
 * colour differs from the current one, then stop on up. Moves in between can also report changes.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of colour cells; touching or dragging along it picks the cell under the finger.
 * The current colour starts as opaque white.
 */
public class ColorPickerView extends View {

    private static final int[] DEFAULT_COLORS = {0xFFFFFFFF, 0xFF808080, 0xFF000000, 0xFFB51E1E,
            0xFFF87B05, 0xFFFBBE30, 0xFF7BC042, 0xFF00AD97, 0xFF0098DA, 0xFF7E38A2, 0xFFFF54B1};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = DEFAULT_COLORS;
    private int currentColor = 0xFFFFFFFF;
    private ColorPickerListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int[] getDefaultColors() {
        // A copy, so callers can't alter the shared default array.
        return DEFAULT_COLORS.clone();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void setOnColorPickerChangeListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells share the width evenly: 1100 px across 11 colours makes each cell 100 px wide.
        float cell = getWidth() * 1f / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() <= 0) {
            return false;
        }
        // With 11 colours on 1100 px, x = 550 gives index 5. Drags past either edge are clamped to
        // the first or last cell.
        int index = (int) (event.getX() * colors.length / getWidth());
        int color = colors[Math.max(0, Math.min(colors.length - 1, index))];
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onStartTrackingTouch(this);
        }
        // The listener hears only real changes, so dragging within one cell fires nothing.
        if (color != currentColor) {
            currentColor = color;
            if (listener != null) {
                listener.onColorChanged(this, color);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onStopTrackingTouch(this);
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }

    public interface ColorPickerListener {
        void onStartTrackingTouch(ColorPickerView view);

        void onColorChanged(ColorPickerView view, int color);

        void onStopTrackingTouch(ColorPickerView view);
    }
}
