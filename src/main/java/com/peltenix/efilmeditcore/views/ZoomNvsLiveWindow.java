/*
 * Live window that the user moves with one finger and zooms, and optionally rotates, with two,
 * while panning stays within rangeRect. onTouchEvent tracks the gesture in touchMode and turns
 * pointer movement into the view's translation, scale and rotation. It clamps the translation
 * after each change. The translation and X-scale setters are overridden to copy each value into
 * the fields, so values set from outside become the base for the next gesture.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.peltenix.eframework.util.LogUtil;
import com.meicam.sdk.NvsLiveWindow;

public class ZoomNvsLiveWindow extends NvsLiveWindow {
    private float translateX; // view X轴偏移
    private float translateY;
    private float scale = 1; // view 的缩放比例
    private float rotation; // 旋转角度
    private float lastRawX; // 保存触屏的前一个位置的位置坐标
    private float lastRawY;
    private float startDistance; // 两个手指的开始距离
    private float startAngle; // 手指之间开始旋转的角度
    private boolean rotationEnabled = false; // 是否启用旋转
    private float minScale = 1f;
    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a two-finger pinch.
     */
    private int touchMode; // 默认为0
    /**
     * Only its width and height are used, as the size the scaled view is clamped against; it is
     * never used for position.
     */
    private Rect rangeRect; // 能移动的矩形区域

    public ZoomNvsLiveWindow(Context context) {
        this(context, null);
    }

    public ZoomNvsLiveWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomNvsLiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 计算两个手指间的角度
    private float calcAngle(MotionEvent event) {
        // 两个手指间的偏移量
        float dCurrentX = event.getX(0) - event.getX(1);
        float dCurrentY = event.getY(0) - event.getY(1);
        double radian = Math.atan2(dCurrentY, dCurrentX);
        return (float) Math.toDegrees(radian);
    }

    // 强制修正平移值
    private void clampTranslation() {
        // 缩放后的view大小
        float curHeight = getHeight() * getScaleY();
        float curWidth = getWidth() * getScaleX();
        if (curWidth <= 0 || curHeight <= 0) {
            return;
        }
        if (rangeRect == null || rangeRect.width() == 0 || rangeRect.height() == 0) {
            return;
        }
        // view能平移的最大距离
        float transXLimit = Math.abs((curWidth - rangeRect.width()) / 2);
        if (translateX < 0) {
            translateX = Math.max(translateX, -transXLimit);
        } else {
            translateX = Math.min(translateX, transXLimit);
        }
        float transYLimit = Math.abs((rangeRect.height() - curHeight) / 2);
        if (translateY < 0) {
            translateY = Math.max(translateY, -transYLimit);
        } else {
            translateY = Math.min(translateY, transYLimit);
        }
    }

    // 计算两个手指间的距离
    private float calcDistance(MotionEvent event) {
        // 两个手指间的偏移量
        float dCurrentX = event.getX(0) - event.getX(1);
        float dCurrentY = event.getY(0) - event.getY(1);
        // 求平方和的开方
        return (float) Math.sqrt(dCurrentX * dCurrentX + dCurrentY * dCurrentY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtil.debug("ZoomNvsLiveWindow", "width = " + w + "height = " + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // 只有按下和单指拖动时才记录上一次的触屏坐标
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                break;
            // Lifting any finger ends the gesture; the remaining finger's moves reach the default
            // branch, so dragging resumes only after a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                return true;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                // The start distance and angle are taken once, here. The parent reports the
                // fingers in this window's own scaled and turned coordinates, so each MOVE's
                // distance and angle against this fixed base follow the fingers. A start distance
                // of 0 (two coincident pointers) would make the ratio infinite or NaN.
                startDistance = calcDistance(event);
                startAngle = calcAngle(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                switch (touchMode) {
                    // 处理单指拖动模式
                    case 1:
                        // lastRawX/Y come from the previous DOWN or drag move, so this adds the
                        // raw screen movement since then.
                        translateX += event.getRawX() - lastRawX;
                        translateY += event.getRawY() - lastRawY;
                        clampTranslation();
                        setTranslationX(translateX);
                        setTranslationY(translateY);
                        break;
                    // 处理双指移动模式
                    case 2:
                        float curDistance = calcDistance(event);
                        // Example: scale 1, startDistance 200 and a current distance of 300 give
                        // 1.5.
                        scale = scale * curDistance / startDistance;
                        // The upper cap of 5 is applied first and minScale last, so a minScale
                        // above 5 wins.
                        scale = Math.min(scale, 5);
                        scale = Math.max(scale, minScale);
                        setScaleX(scale);
                        setScaleY(scale);
                        if (rotationEnabled) {
                            rotation = rotation + calcAngle(event) - startAngle;
                            // A single 360-degree step keeps the accumulated angle from growing
                            // past one turn in either direction.
                            if (rotation > 360f) {
                                rotation = rotation - 360f;
                            }
                            if (rotation < -360f) {
                                rotation = rotation + 360f;
                            }
                            setRotation(rotation);
                        }
                        // The clamp comes after the scale change because its limits depend on the
                        // new scale.
                        clampTranslation();
                        setTranslationX(translateX);
                        setTranslationY(translateY);
                        return true;
                    default:
                        return true;
                }
                break;
            default:
                return true;
        }
        // Only ACTION_DOWN and a one-finger move reach this point, so a pinch never updates the
        // drag base.
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        return true;
    }

    // 对外提供一些手动设置的方法
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setRangeRect(Rect rangeRect) {
        this.rangeRect = rangeRect;
    }

    public void setRotationEnable(boolean enable) {
        this.rotationEnabled = enable;
    }

    /**
     * Keeping scale in step means a pinch continues from an externally set X scale; setScaleY is
     * not overridden, and the pinch always sets both to the same value.
     */
    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        scale = scaleX;
    }

    @Override
    public void setTranslationX(float translationX) {
        this.translateX = translationX;
        super.setTranslationX(translationX);
    }

    @Override
    public void setTranslationY(float translationY) {
        this.translateY = translationY;
        super.setTranslationY(translationY);
    }
}
