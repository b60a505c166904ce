/*
 * ViewPager made vertical by swapping touch axes, so vertical drags look horizontal to ViewPager's
 * own logic. Touches are always swapped, while the fade-and-slide page transformer is installed
 * only by setVertical.
 */
package com.peltenix.eframework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 竖翻的ViewPager
 *
 */
public class VerticalViewPager extends ViewPager {
    private int lastMotionX = 0;
    /**
     * Maps y onto the x range and x onto the y range by the view's proportions, changing the event
     * in place. Example: on a 1080x1920 view, (0, 1920) becomes (1080, 0). Applying it twice
     * restores the original point.
     */
    private MotionEvent swapAxes(MotionEvent event) {
        int width = getWidth();
        int height = getHeight();
        float x = width * event.getY() / height;
        float y = height * event.getX() / width;
        event.setLocation(x, y);
        return event;
    }

    public VerticalViewPager(Context context) {
        super(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVertical(boolean needChange) {
        this.initPager();
    }

    private void initPager() {
        this.setPageTransformer(true, new VerticalViewPager.FadePageTransformer());
        this.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted;
        // A non-DOWN event whose x moved more than 10 pixels from the last recorded x is claimed
        // without asking ViewPager; otherwise x is recorded and ViewPager judges the swapped
        // event.
        if (ev.getAction() != MotionEvent.ACTION_DOWN && Math.abs((int)ev.getX() - this.lastMotionX) > 10) {
            intercepted = true;
        } else {
            this.lastMotionX = (int)ev.getX();
            MotionEvent swapped = this.swapAxes(ev);
            intercepted = super.onInterceptTouchEvent(swapped);
            // Swapping again restores the caller's event, since swapAxes edits it in place.
            this.swapAxes(swapped);
        }

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(this.swapAxes(ev));
    }

    public static class FadePageTransformer implements ViewPager.PageTransformer {
        public FadePageTransformer() {
        }

        @Override
        public void transformPage(View page, float position) {
            // Pages in [-1, 1] fade linearly with distance from the center, and others are hidden.
            // translationX cancels ViewPager's horizontal offset, and translationY moves the page
            // by the same fraction of its height. Example: position 0.25 gives alpha 0.75,
            // translationX -0.25 width and translationY 0.25 height.
            float alpha = 0.0F;
            if (0.0F <= position && position <= 1.0F) {
                alpha = 1.0F - position;
            } else if (-1.0F < position && position < 0.0F) {
                alpha = position + 1.0F;
            }

            page.setAlpha(alpha);
            page.setTranslationX(page.getWidth() * -position);
            float yPosition = position * page.getHeight();
            page.setTranslationY(yPosition);
        }
    }
}
