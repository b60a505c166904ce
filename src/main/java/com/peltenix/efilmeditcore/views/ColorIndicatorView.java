/*
 * Draws a white-outlined rectangular marker that slides across a colour strip and fills with the
 * preset colour under it. getColorByPixel maps curX onto FragmentColorPickerView.presetColors,
 * with the leftmost slot meaning colour 0. Touches move the marker and report colour changes
 * through the callback. On release the marker snaps to the nearest entry of colorCenterXs, which
 * the caller supplies, and the colour is read again. onSizeChanged puts the marker back at the
 * left end, and setCurX moves it without calling the callback.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peltenix.eframework.util.DisplayUtil;

public class ColorIndicatorView extends View {
    public final static int originOffset = DisplayUtil.dpToPx(2.1f);//计算颜色时x坐标的起始偏移
    private Paint outlinePaint, fillPaint;
    private int centerY;
    private int curX;
    private int curColor, lastColor;
    private int halfWidth, halfHeight;
    private int leftBound, rightBound;
    private final Rect rect = new Rect();
    private ColorChangedCallback callback;

    public ColorIndicatorView(Context context) {
        this(context, null);
    }

    public ColorIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        halfWidth = DisplayUtil.dpToPx(9f);
        halfHeight = DisplayUtil.dpToPx(21f);
        setWillNotDraw(false);
        outlinePaint = new Paint();
        outlinePaint.setColor(0xffffffff);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(DisplayUtil.dpToPx(1f));
        fillPaint = new Paint();
        fillPaint.setColor(0xffffffff);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    private int getColorByPixel() {
        //index = (x - originOffset) * (len + 1) / getWidth(), index为0时颜色为0
        if (getWidth() == 0) {
            return 0;
        }
        // originOffset shifts the slot boundaries right by that many pixels.
        int offsetX = curX - originOffset;
        // The width is split into presetColors.length + 1 equal slots. Example: 9 colours on a
        // width of 500 give 50 px slots, so offsetX = 120 gives index 2, which maps to
        // presetColors[1].
        int index = offsetX * (FragmentColorPickerView.presetColors.length + 1) / getWidth();
        // Slot 0 has no preset colour and yields 0, so the marker's fill is fully transparent
        // there.
        if (index == 0) {
            return 0;
        }
        return FragmentColorPickerView.presetColors[index - 1];
    }

    //各颜色中心点的x坐标，抬起时吸附到最近的一个
    private float[] colorCenterXs;

    public void setColorCenterXs(float[] xs) {
        this.colorCenterXs = xs;
    }

    private void snapToNearestCenter() {
        if (colorCenterXs == null || colorCenterXs.length == 0) {
            return;
        }
        // The strict comparison keeps the earlier centre on a tie; when colorCenterXs is unset or
        // empty, no snap happens and curX keeps the raw touch x.
        float minDistance = Integer.MAX_VALUE;
        int index = 0;
        for (int i = 0; i < colorCenterXs.length; i++) {
            float distance = Math.abs(curX - colorCenterXs[i]);
            if (distance < minDistance) {
                minDistance = distance;
                index = i;
            }
        }
        curX = (int) colorCenterXs[index];
    }

    public void setCurX(int x) {
        if (x <= 0) {
            // Zero or a negative x puts the marker at halfWidth, the same left-end position that
            // onSizeChanged uses.
            curX = halfWidth;
        } else {
            curX = x;
        }
        this.curColor = getColorByPixel();
        invalidate();
    }

    public int getCurColor() {
        return this.curColor;
    }

    public int getCurX() {
        return this.curX;
    }

    private boolean isInRange(int x, int y) {
        // Only x is checked, with strict bounds: the marker centre must lie more than halfWidth
        // inside the padded edges.
        return x > leftBound + halfWidth && x < rightBound - halfWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill colour is set on each draw so the marker shows curColor, and then the white
        // outline is drawn over the fill.
        rect.set(curX - halfWidth, centerY - halfHeight, curX + halfWidth, centerY + halfHeight);
        fillPaint.setColor(curColor);
        canvas.drawRect(rect, fillPaint);
        canvas.drawRect(rect, outlinePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerY = h / 2;
        // Any size change resets the marker and its colour, replacing a position set earlier with
        // setCurX.
        curX = halfWidth;
        leftBound = getPaddingLeft();
        rightBound = w - getPaddingRight();
        curColor = getColorByPixel();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (!isInRange(x, y)) {
            // A release outside the range still ends the tracking.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && callback != null) {
                callback.onStopTracking(this);
            }
            return true;
        }
        this.curX = x;
        this.curColor = getColorByPixel();
        // On DOWN, onColorChanged fires only when the touched colour differs from the colour left
        // by the previous in-range event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (callback != null) {
                callback.onStartTracking(this);
                if (lastColor != curColor) {
                    callback.onColorChanged(curColor);
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // onStopTracking fires before the snap, so the colour after snapping arrives
            // afterwards through onColorChanged, which on UP is sent even when the colour is
            // unchanged.
            if (callback != null) {
                callback.onStopTracking(this);
            }
            snapToNearestCenter();
            this.curColor = getColorByPixel();
            if (callback != null) {
                callback.onColorChanged(curColor);
            }
        } else {
            if (callback != null) {
                if (lastColor != curColor) {
                    callback.onColorChanged(curColor);
                }
            }
        }
        // lastColor is updated only here, after in-range events; setCurX and onSizeChanged leave
        // it as it was.
        lastColor = curColor;
        invalidate();
        return true;
    }

    public void setViewCallback(ColorChangedCallback callback) {
        this.callback = callback;
    }

    public interface ColorChangedCallback {
        void onColorChanged(int color);

        void onStartTracking(ColorIndicatorView indicatorView);

        void onStopTracking(ColorIndicatorView indicatorView);
    }
}
