/*
 * Draws a horizontal slider for a 0 to 100 value: a grey track, a line in the thumb's colour up to
 * the thumb, and a thumb circle with the current value printed on it. onSizeChanged lays out the
 * track inside the horizontal padding and resets the thumb to the right end at 100, so a position
 * set with setCurX before that is replaced. Touch events move curX, and getAlphaValue turns it
 * into a value. The callback hears of each new value and of the start and stop of tracking, while
 * setCurX moves the thumb without calling it.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peltenix.eframework.util.DisplayUtil;

public class AlphaIndicatorView extends View {
    private Rect trackRect = new Rect();
    private Rect lineRect = new Rect();
    private Rect textBounds = new Rect();
    private int trackLeft, trackRight;
    private int centerY;
    private int circleRadius, trackHalfHeight;
    //绘制滑块左侧的粉红实心线
    private Paint linePaint;
    //绘制灰色底线
    private Paint trackPaint;
    //中间文字
    private TextPaint textPaint;
    //滑块
    private Paint circlePaint;
    //当前位置
    private int curX;
    private int alpha, lastAlpha;
    private AlphaChangedCallback callback;
    private String text;

    public AlphaIndicatorView(Context context) {
        this(context, null);
    }

    public AlphaIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        circleRadius = DisplayUtil.dpToPx(12f);
        trackHalfHeight = DisplayUtil.dpToPx(1f);
        setWillNotDraw(false);
        setMinimumHeight(circleRadius * 2);
        linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(0xfffa4d46);
        trackPaint = new Paint(linePaint);
        trackPaint.setColor(0xff535869);
        textPaint = new TextPaint(linePaint);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(DisplayUtil.dpToPx(12f));
        textPaint.setFakeBoldText(true);
        circlePaint = new TextPaint(linePaint);
    }

    /**
     * Only x is checked: the thumb centre must stay at least circleRadius inside both track ends,
     * and y is ignored.
     */
    private boolean isInRange(int x, int y) {
        return x >= trackLeft + circleRadius && x <= trackRight - circleRadius;
    }

    private int getAlphaValue() {
        // Maps the thumb centre linearly from the usable span, trackLeft + circleRadius to
        // trackRight - circleRadius, onto 0 to 100 and rounds; with trackLeft 0, trackRight 500
        // and circleRadius 36 the span is 428, so curX 250 gives 214 / 428 * 100 + 0.49 = 50.49,
        // truncated to 50.
        return (int) (100f * (curX - trackLeft - circleRadius) / (trackRight - trackLeft - circleRadius * 2) + 0.49);
    }

    private String getText() {
        return this.text;
    }

    public void setCurX(int curX) {
        // Zero or a negative x puts the thumb at the right end with value 100; any other x is
        // taken as given and converted by getAlphaValue.
        if (curX <= 0) {
            this.curX = trackRight - circleRadius;
            this.alpha = 100;
            lastAlpha = alpha;
        } else {
            this.curX = curX;
            this.alpha = getAlphaValue();
        }
        lastAlpha = alpha;
        this.text = String.valueOf(lastAlpha);
        invalidate();
    }

    public int getCurX() {
        return this.curX;
    }

    public int getCurrentAlpha() {
        return alpha;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(trackRect, trackPaint);
        // The filled line stops at the thumb's left edge, one radius before curX.
        lineRect.set(trackLeft + circleRadius, centerY - trackHalfHeight, curX - circleRadius, centerY + trackHalfHeight);
        canvas.drawRect(lineRect, linePaint);
        canvas.drawCircle(curX, centerY, circleRadius, circlePaint);
        String text = getText();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The text is centred on the thumb using its measured bounds.
        canvas.drawText(text, curX - textBounds.width() / 2f, centerY + textBounds.height() / 2f, textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        trackLeft = getPaddingLeft();
        trackRight = w - getPaddingRight();
        curX = trackRight - circleRadius;
        centerY = h / 2;
        alpha = 100;
        lastAlpha = alpha;
        text = String.valueOf(alpha);
        trackRect.set(trackLeft + circleRadius, centerY - trackHalfHeight, trackRight - circleRadius, centerY + trackHalfHeight);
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
            // A touch outside the range is consumed but leaves the thumb where it is. A DOWN there
            // fires no tracking callback; an UP there still ends the tracking.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && callback != null) {
                callback.onStopTracking(this);
            }
            return true;
        }
        // Inside the range, DOWN reports the start of tracking and UP reports its end before the
        // position update below, so the final value can reach the callback after onStopTracking.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (callback != null) {
                callback.onStartTracking(this);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (callback != null) {
                callback.onStopTracking(this);
            }
        }
        // The thumb moves to the raw touch x, but the text and lastAlpha change only when the
        // rounded value differs, so onAlphaChanged fires once per distinct value rather than once
        // per move event.
        this.curX = (int) event.getX();
        final int alpha = getAlphaValue();
        this.alpha = alpha;
        if (lastAlpha != alpha) {
            if (callback != null) {
                callback.onAlphaChanged(alpha);
            }
            this.lastAlpha = this.alpha;
            this.text = String.valueOf(this.lastAlpha);
        }
        invalidate();
        return true;
    }

    public void setViewCallback(AlphaChangedCallback callback) {
        this.callback = callback;
    }

    public interface AlphaChangedCallback {
        void onAlphaChanged(int alpha);

        void onStartTracking(AlphaIndicatorView indicatorView);

        void onStopTracking(AlphaIndicatorView indicatorView);
    }
}
