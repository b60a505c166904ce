/*
 * Rounded image view whose measured size keeps a width-to-height ratio. After the normal measure,
 * fixBy 0 derives height from width and fixBy 1 derives width from height. Each applies only when
 * the parent leaves that other dimension unspecified. A NaN ratio, which remains when no
 * attributes are given, keeps the normal measure.
 */
package com.peltenix.eframework.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.peltenix.eframework.R;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 按比例自适应宽高的圆角图片
 */
public class RatioImageView extends RoundedImageView {


    /**
     * Width divided by height; NaN disables resizing, and XML attributes default it to 1.0.
     */
    private float ratio;
    private int fixBy;

    public RatioImageView(Context context) {
        super(context);
        ratio = Float.NaN;
        fixBy = 0;
        initAttributes(context, null, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = Float.NaN;
        fixBy = 0;
        initAttributes(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ratio = Float.NaN;
        fixBy = 0;
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Without attributes, ratio stays NaN and fixBy stays 0.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs == null)
            return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        float ratio = a.getFloat(R.styleable.RatioImageView_ratio, 1.0F);
        fixBy = a.getInteger(R.styleable.RatioImageView_fixBy, 0);
        setRatio(ratio);
        a.recycle();
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (Float.isNaN(ratio))
            return;
        // Example: ratio 1.5 with measured width 300 and fixBy 0 gives height (int)(200 + 0.5) =
        // 200; fixBy 1 with height 200 gives width 300. Other fixBy values keep the normal size.
        switch (fixBy) {
            case 0:
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                    int contentWidth = getMeasuredWidth();
                    setMeasuredDimension(contentWidth, (int) (contentWidth / ratio + 0.5F));
                }
                break;

            case 1:
                if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                    int contentHeight = getMeasuredHeight();
                    setMeasuredDimension((int) (contentHeight * ratio + 0.5F), contentHeight);
                }
                break;
        }
    }

    public void setFixBy(int fixBy) {
        this.fixBy = fixBy;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }
}
