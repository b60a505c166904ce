/*
 * Plays an animator built by a subclass on a view, after putting the view back to its neutral
 * transform and attaching the stored listener.
 */
package com.peltenix.eframework.ui.dialog.animation;

import android.animation.Animator;
import android.view.View;

/**
 * 对话框出场、退场动画；子类给出作用在 View 上的动画。
 */
public abstract class AnimatorHelper {

    private Animator.AnimatorListener listener;

    protected abstract Animator createAnimator(View view);

    public AnimatorHelper setListener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public void playOn(View view) {
        // Resetting first stops leftover alpha, scale, translation or rotation from an earlier run
        // becoming the new animation's start.
        reset(view);
        Animator animator = createAnimator(view);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void reset(View view) {
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setRotation(0);
        view.setRotationX(0);
        view.setRotationY(0);
    }
}
