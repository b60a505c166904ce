/*
 * Extends RecyclerView so it can sit inside a ViewPager. While interceptTouch is on, each
 * dispatched touch asks the nearest ViewPager ancestor not to intercept, so the pager cannot take
 * the gesture. onInterceptTouchEvent claims a move only after it passes touchSlop along an axis
 * the layout manager can scroll; smaller moves stay with the children. touchSlop is kept in step
 * with setScrollingTouchSlop.
 */
package com.peltenix.eframework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * 嵌套在ViewPager中时阻止ViewPager拦截触摸事件，并按滑动方向决定是否拦截
 */
public class BetterRecyclerView extends RecyclerView {
    /**
     * Pointer whose motion is measured; set on DOWN and POINTER_DOWN.
     */
    private int activePointerId = -1;
    /**
     * Where that pointer went down, rounded to the nearest pixel; MOVE does not update it, so
     * deltas run from the touch start.
     */
    private int lastTouchX, lastTouchY;
    private boolean interceptTouch = true;
    private int touchSlop;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    /**
     * Checks the parent of each ancestor in turn; called with this view, so the direct parent is
     * checked first. Returns null at the top of the hierarchy.
     */
    private ViewParent findViewPagerParent(ViewParent parent) {
        if (parent == null) {
            return null;
        }
        ViewParent grandViewParent = parent.getParent();
        if (grandViewParent instanceof ViewPager) {
            return grandViewParent;
        }
        return findViewPagerParent(grandViewParent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (interceptTouch) {
            ViewParent viewParent = findViewPagerParent(this);
            if (viewParent != null) {
                viewParent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public RecyclerView.ItemAnimator getItemAnimator() {
        return super.getItemAnimator();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        final int actionIndex = MotionEventCompat.getActionIndex(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastTouchX = (int) (ev.getX() + 0.5f);
                lastTouchY = (int) (ev.getY() + 0.5f);
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(ev, actionIndex);
                lastTouchX = (int) (MotionEventCompat.getX(ev, actionIndex) + 0.5f);
                lastTouchY = (int) (MotionEventCompat.getY(ev, actionIndex) + 0.5f);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // POINTER_UP does not reassign the active pointer, so it can be missing from later
                // moves; such moves are not claimed.
                final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (index < 0) {
                    return false;
                }

                final int x = (int) (MotionEventCompat.getX(ev, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(ev, index) + 0.5f);
                // Once RecyclerView itself is dragging, its own logic decides.
                if (getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    boolean scrollByX = false;
                    boolean scrollByY = false;
                    final int dx = x - lastTouchX;
                    final int dy = y - lastTouchY;
                    // A layout manager must be set before touches arrive.
                    final boolean startScrollX = getLayoutManager().canScrollHorizontally();
                    final boolean startScrollY = getLayoutManager().canScrollVertically();

                    // An axis counts when it can scroll, its delta exceeds touchSlop, and it is
                    // the larger delta unless the other axis is scrollable too. Example:
                    // horizontal-only list, touchSlop 8: dx 12, dy 3 sets scrollByX and falls
                    // through to super; dx 5, dy 20 sets neither and returns false.
                    if (startScrollX && Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy) || startScrollY)) {
                        scrollByX = true;
                    }

                    if (startScrollY && Math.abs(dy) > touchSlop && (Math.abs(dy) >= Math.abs(dx) || startScrollX)) {
                        scrollByY = true;
                    }

                    if (!scrollByX && !scrollByY) {
                        return false;
                    }
                } else {
                    return super.onInterceptTouchEvent(ev);
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                // No-op
            }
            break;

            case MotionEvent.ACTION_UP: {
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // NOP
        //不触发滚动
    }

    /**
     * Turning this off lets an enclosing ViewPager intercept again from the next dispatched touch.
     */
    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    /**
     * Keeps touchSlop equal to the threshold RecyclerView uses for the chosen constant; any other
     * constant leaves it unchanged.
     */
    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT: {
                touchSlop = vc.getScaledTouchSlop();
            }
            break;
            case TOUCH_SLOP_PAGING: {
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
            }
            break;
        }
    }
}
