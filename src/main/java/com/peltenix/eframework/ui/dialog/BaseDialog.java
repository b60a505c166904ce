/*
 * Base dialog that builds its own view tree: a subclass supplies the content through
 * createContentView, which onCreate wraps in a vertical contentLayout inside a centering
 * outerLayout. onAttachedToWindow then calls initViews, sizes contentLayout from widthRatio and
 * heightRatio and plays the optional enter animation. Closing goes through dismiss, which plays
 * the optional exit animation on contentLayout before dismissSafely removes the window. The
 * enterAnimating, exitAnimating and autoDismiss flags are shared by the animator listeners, touch
 * dispatch and back handling, so input is swallowed while any of them is set.
 */
package com.peltenix.eframework.ui.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.peltenix.eframework.ui.dialog.animation.AnimatorHelper;
import com.peltenix.eframework.util.DisplayUtil;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected String tag;
    protected LinearLayout outerLayout, contentLayout;
    protected View contentView;

    /**
     * Copy of the value passed to setCanceledOnTouchOutside; the outerLayout click listener reads
     * it to decide whether a tap around the content dismisses.
     */
    protected boolean canceledOnTouchOutside;

    protected DisplayMetrics screenMetrics;
    protected Context context;

    /**
     * Value from DisplayUtil.getScreenShortSide, filled in onCreate; used as the window height
     * when not wrapping and as the base for heightRatio.
     */
    protected float screenHeight;

    /**
     * Fraction of screen width given to contentLayout; 0 means WRAP_CONTENT, and the default 1
     * spans the full width.
     */
    protected float widthRatio = 1.f;
    /**
     * Fraction of screenHeight given to contentLayout; the default 0 means MATCH_PARENT.
     */
    protected float heightRatio;

    /**
     * When true the window wraps its content and showWithGravity can position it; when false
     * onCreate sizes the window to full width by screenHeight.
     */
    private boolean wrapContent;
    /**
     * Milliseconds before startAutoDismiss closes the dialog; zero or a negative value disables
     * the timer.
     */
    private long autoDismissDelay = 1500;
    private Handler handler;

    private AnimatorHelper enterAnimator; //出场动画
    private AnimatorHelper exitAnimator; //退场动画
    private boolean autoDismiss;
    private boolean enterAnimating;
    private boolean exitAnimating;


    public BaseDialog(Context context) {
        super(context);
        // Bound to the main looper so the delayed dismiss runs on the UI thread whichever thread
        // built the dialog.
        handler = new Handler(Looper.getMainLooper());
        // Window features must be requested before content is set, so this runs in the
        // constructor, ahead of onCreate.
        initWindow();
        this.context = context;
        tag = getClass().getSimpleName();
        // Goes through the override below, so the canceledOnTouchOutside field starts as true too.
        setCanceledOnTouchOutside(true);
        Log.d(tag, "constructor");
    }

    public BaseDialog(Context context, boolean wrapContent) {
        this(context);
        this.wrapContent = wrapContent;
    }

    //自动开始计时，延时之后关闭
    private void startAutoDismiss() {
        // Called once the enter animation ends, or right after attach when there is none; the
        // posted task goes through the animated dismiss path.
        if (autoDismiss && autoDismissDelay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, autoDismissDelay);
        }
    }

    /**
     * 去除标题，设置透明背景并开启背景变暗
     */
    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public View getContentView() {
        return contentView;
    }

    @SuppressWarnings("unused")
    public void showWithOffset(int xOffset, int yOffset) {
        // With LEFT|TOP gravity the offsets are measured from the top-left corner.
        showWithGravity(Gravity.LEFT | Gravity.TOP, xOffset, yOffset);
    }

    @SuppressWarnings("unused")
    public void showWithGravity(int gravity, int xOffset, int yOffset) {
        // Gravity and offsets are applied only in wrap-content mode; a full-size window is shown
        // unchanged.
        if (wrapContent) {
            Window win = getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            win.setGravity(gravity);
            params.x = xOffset;
            params.y = yOffset;
        }
        show();
    }

    /**
     * 初始化一些控件事件
     */
    public abstract void initViews();

    /**
     * 执行相关逻辑
     *
     * @param view 内容View
     */
    public void onContentViewCreated(View view) {

    }

    /**
     * 创建内容Viwe
     */
    public abstract View createContentView();

    public void dismissSafely() {
        // Skips dismissing when the owning Activity is finishing; non-Activity contexts fall
        // straight through to super.dismiss.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        super.dismiss();
    }

    @Override
    public void dismiss() {
        if (exitAnimator != null) {
            // The real dismissal waits until the exit animation on contentLayout ends or is
            // cancelled.
            exitAnimator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    exitAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    exitAnimating = false;
                    dismissSafely();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    exitAnimating = false;
                    dismissSafely();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(contentLayout);
        } else {
            dismissSafely();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event consumed without dispatching it, so no tap reaches a
        // button or outerLayout while an animation runs or auto-dismiss is set.
        if (exitAnimating || enterAnimating || autoDismiss) return true;
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(tag, "onAttachedToWindow");
        // Runs after onCreate has built contentView, so subclasses can look up views inside it
        // here.
        initViews();
        //初始化内容布局
        int width = widthRatio == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (screenMetrics.widthPixels * widthRatio);
        int height = heightRatio == 0 ? ViewGroup.LayoutParams.MATCH_PARENT :
                (int) (heightRatio == 1.0f ? screenHeight : (screenHeight * heightRatio));
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        if (null != enterAnimator) {
            enterAnimator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    enterAnimating = true;

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    enterAnimating = false;
                    // The auto-dismiss timer starts only after the enter animation completes; a
                    // cancelled animation leaves it unstarted.
                    startAutoDismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    enterAnimating = false;

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(contentLayout);
        } else {
            AnimatorHelper.reset(contentLayout);
            startAutoDismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored under the same conditions that block touches.
        if (exitAnimating || enterAnimating || autoDismiss) return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "onCreate");
        //去除title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        screenMetrics = context.getResources().getDisplayMetrics();
        screenHeight = DisplayUtil.getScreenShortSide(getContext());
        //container
        outerLayout = new LinearLayout(context);
        outerLayout.setGravity(Gravity.CENTER);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        // The returned view is added straight to contentLayout, so it must not be null.
        contentView = createContentView();

        contentLayout.addView(contentView);
        outerLayout.addView(contentLayout);

        // Hook runs after the view tree is assembled but before it becomes the window content.
        onContentViewCreated(contentView);

        // In the full-size case outerLayout covers the area around the content, so taps there
        // reach its click listener.
        if (wrapContent) {
            //设置真实Content
            setContentView(outerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            //设置真实Content
            setContentView(outerLayout, new ViewGroup.LayoutParams(screenMetrics.widthPixels, (int) screenHeight));
        }
        //事件监听
        outerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
            }
        });
        // A clickable content view consumes its own taps, so only taps on the surrounding
        // outerLayout trigger the dismiss listener above.
        contentView.setClickable(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // Stored because the outerLayout click listener in onCreate reads it.
        canceledOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void show() {
        // Showing is skipped when context is null or the Activity is finishing.
        if (context != null) {
            if (context instanceof Activity) {
                if ((((Activity) context).isFinishing())) {
                    return;
                }
            }
            super.show();
        }
    }

}
