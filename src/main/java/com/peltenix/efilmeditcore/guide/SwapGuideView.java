/*
 * A one-time dimmed overlay that covers the activity's content and shows a pointer bouncing up and
 * down. showIfFirstTime checks the "has_shown" preference. showGuide adds the view to
 * android.R.id.content, starts the animation and sets that flag so later calls do nothing. A tap
 * anywhere cancels the animation and removes the overlay, and detaching cancels it too. Nothing is
 * shown unless the view's context is an Activity whose content view is a ViewGroup.
 */
package com.peltenix.efilmeditcore.guide;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.peltenix.efilmeditcore.R;
import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.eframework.util.PrefsUtils;

public class SwapGuideView extends RelativeLayout implements View.OnClickListener {


    private View pointerView;
    private ObjectAnimator animator;

    public SwapGuideView(Context context) {
        this(context, null);
    }

    public SwapGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwapGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.efilm_edit_swap_guide_view, this, true);
        pointerView = view.findViewById(R.id.ivPointer);
        // Same translucent dark tint that TextEditView uses for its dimming.
        setBackgroundColor(0x99171819);
        view.setOnClickListener(this);
    }

    /**
     * The flag is written only after the view is actually added, so a non-Activity context leaves
     * it unset and a later call can try again.
     */
    private void showGuide() {
        Context context = getContext();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            final View decorView = window.getDecorView();
            View content = decorView.findViewById(android.R.id.content);
            if (content instanceof ViewGroup) {
                // MATCH_PARENT in both directions, so the overlay covers the whole content area.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((ViewGroup) content).addView(this, params);
                startPointerAnimation();
                //  mark as shown
                PrefsUtils.putBoolean("has_shown" ,true);
            }
        }
    }

    private void startPointerAnimation() {
        // The pointer moves from +15dp to -15dp in 700ms, then reverses, without end, so one full
        // down-and-up cycle takes 1400ms.
        int pointerOffSetY = DisplayUtil.dpToPx(15f);
        animator = ObjectAnimator.ofFloat(pointerView, View.TRANSLATION_Y, pointerOffSetY, -pointerOffSetY);
        animator.setDuration(700);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void showIfFirstTime() {
        // Defaults to false, so the guide appears until showGuide has once succeeded.
        if (!PrefsUtils.getBoolean("has_shown", false)) {
            showGuide();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen went away with the guide still on it: the infinite animator stops with it.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            final View decorView = window.getDecorView();
            View content = decorView.findViewById(android.R.id.content);
            // Cancelled before removal so the infinite animation does not keep running on a view
            // leaving the screen.
            if (animator != null) {
                animator.cancel();
            }
            if (content instanceof ViewGroup) {
                ((ViewGroup) content).removeView(this);
            }
        }
    }
}
