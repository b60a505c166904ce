/*
 * A two-step first-use tip overlay for text editing, drawn over the activity's content. show()
 * attaches the view only while the "text_edit_has_shown" flag is unset and queues a 2-second
 * auto-advance through TipHandler. In the first step the screen is dimmed except for a rounded
 * hole over highlightRect. A tap or the timer then turns the hole off, reveals the text tip and
 * toolbar, and queues another 2 seconds. The next tap or timer removes the overlay, and a mode
 * change on the toolbar also removes it. The dim layer is composed in an offscreen bitmap sized
 * long side by short side of the screen.
 */
package com.peltenix.efilmeditcore.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.views.EEditToolBar;
import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.eframework.util.PrefsUtils;

import java.lang.ref.WeakReference;

public class TextEditView extends RelativeLayout implements View.OnClickListener {

    /**
     * True during the first step; the first tap or timer sets it false for good.
     */
    private boolean showingHighlight = true;

    private Paint bgPaint;
    private Paint clearPaint;
    private final RectF highlightRect = new RectF();
    private final RectF fullRect = new RectF();
    private int radius = DisplayUtil.dpToPx(2f);
    /**
     * The dim layer and hole are composed in this bitmap first, so CLEAR wipes only the dim pixels
     * before the result is drawn onto the view's canvas.
     */
    private Canvas canvas;
    private Bitmap bitmap;
    private EEditToolBar toolBar;
    private boolean attached;
    private ImageView textTip;
    private ImageView videoTip;
    /**
     * Delivers the 2-second auto-advance; each message acts like one tap.
     */
    private TipHandler handler;

    public TextEditView(Context context) {
        this(context, null);
    }

    public TextEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        View view = LayoutInflater.from(context).inflate(R.layout.efilm_edit_text_edit_layout, this, true);
        toolBar = view.findViewById(R.id.tipBar);
        toolBar.selectMode(1);
        // Any mode change on the tip toolbar closes the whole overlay at once, skipping the
        // remaining steps.
        toolBar.setModeChangedListener(new EEditToolBar.ModeChangedListener() {
            @Override
            public void onModeChanged(int mode) {
                detachFromWindow();
            }
        });
        textTip = view.findViewById(R.id.ivTextTip);
        videoTip = view.findViewById(R.id.ivVideoTip);
        // The toolbar and text tip stay hidden until the second step, while the video tip shows
        // first.
        toolBar.setVisibility(INVISIBLE);
        textTip.setVisibility(INVISIBLE);
        view.setOnClickListener(this);
        int screenLong = DisplayUtil.getScreenLongSide();
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) textTip.getLayoutParams();
        // Puts the text tip 38dp left of the long side's middle; e.g. a 2400px long side at 3px
        // per dp gives 1200 - 114 = 1086px.
        layoutParams.leftMargin = screenLong / 2 - DisplayUtil.dpToPx(38f);
        textTip.requestLayout();
        // Rects, bitmap and paints are built once here, from the screen size at construction.
        layoutRects();
        handler = new TipHandler(this);
    }

    private void attachToWindow() {
        Context context = getContext();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            final View decorView = window.getDecorView();
            View content = decorView.findViewById(android.R.id.content);
            if (content instanceof ViewGroup) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((ViewGroup) content).addView(this, params);
                PrefsUtils.putBoolean("text_edit_has_shown" ,true);
                // Set only when the add succeeded; detachFromWindow clears it.
                attached = true;
            }
        }
    }

    private void layoutRects() {
        int screenLong = DisplayUtil.getScreenLongSide();
        int screenShort = DisplayUtil.getScreenShortSide();
        int left = DisplayUtil.dpToPx(12f);
        int right = DisplayUtil.dpToPx(95f);
        // The hole spans 12dp to 95dp across and ends 84dp above the short side's edge after 96dp
        // of height; e.g. a 1080px short side at 3px per dp gives top 540 and bottom 828.
        int top = screenShort - DisplayUtil.dpToPx(180f);
        int bottom = screenShort - DisplayUtil.dpToPx(84f);
        highlightRect.set(left, top, right, bottom);
        // Only this rect's origin (0,0) is used, as the draw position of the bitmap.
        fullRect.set(0f, 0f, screenLong, screenShort);

        // At ARGB_8888, 4 bytes per pixel; a 2400x1080 screen takes 10,368,000 bytes.
        bitmap = Bitmap.createBitmap(screenLong, screenShort, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        bgPaint = new Paint();
        bgPaint.setColor(0x99171819);
        clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);
        // CLEAR sets covered pixels fully transparent whatever the paint colour, which is what
        // opens the hole.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    private void showToolBar() {
        textTip.setVisibility(View.VISIBLE);
        videoTip.setVisibility(INVISIBLE);
        toolBar.setVisibility(View.VISIBLE);
        // Redraws so onDraw drops the hole now that showingHighlight is false.
        invalidate();
    }

    public void detachFromWindow() {
        Context context = getContext();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            final View decorView = window.getDecorView();
            View content = decorView.findViewById(android.R.id.content);
            if (content instanceof ViewGroup) {
                ((ViewGroup)content).removeView(this);
                // Cleared only when the content view was found and the removal ran.
                attached = false;
            }
        }
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Returns this whenever the flag is unset, even if the add did not happen; isAttached tells
     * the two apart. Returns null when the tip was already shown.
     */
    public TextEditView show() {
        if (!PrefsUtils.getBoolean("text_edit_has_shown", false)) {
            attachToWindow();
            // Pending messages are dropped first so only one 2-second advance is queued.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0, 2000);
            return this;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // First tap or timer moves to the toolbar step and re-arms the timer for the second step.
        if (showingHighlight) {
            showingHighlight = false;
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0, 2000);
            showToolBar();
        } else {
            // Second tap or timer ends the tip.
            detachFromWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Unbinds the bitmap from the offscreen canvas; any exception is printed instead of
            // escaping from detach.
            this.clearFocus();
            canvas.setBitmap(null);
            bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Dims the screen and, while the first tip shows, cuts a rounded hole over the highlighted area
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cleared every frame so the previous hole does not remain once showingHighlight turns
        // false.
        bitmap.eraseColor(Color.TRANSPARENT);
        // Fills the whole bitmap with the dim tint before the hole is cut.
        this.canvas.drawColor(bgPaint.getColor());
        if (showingHighlight) {
            this.canvas.drawRoundRect(highlightRect, radius, radius, clearPaint);
        }
        canvas.drawBitmap(bitmap, fullRect.left, fullRect.top, null);
    }

    /**
     * Static with a weak reference so a queued message does not keep the view alive; if the view
     * is gone the message is ignored.
     */
    private static class TipHandler extends Handler {
        private WeakReference<TextEditView> owner;

        public TipHandler(TextEditView editView) {
            owner = new WeakReference<>(editView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TextEditView view = owner.get();
            if (view != null) {
                // onClick never reads its argument, so passing null acts as an ordinary tap.
                view.onClick(null);
            }
        }
    }
}
