/*
 * Slides an image sideways by a percentage of its first laid-out width, working as a progress
 * indicator inside a RelativeLayout.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class RenderingProgressImage extends AppCompatImageView {

  private int originalWidth;

  public RenderingProgressImage(Context context) {
    super(context);
  }

  public RenderingProgressImage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RenderingProgressImage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  // Shifts the view by the given percentage of its first measured width.
  public void setProgress(float progress) {
    // Progress is clamped to 0..100. With originalWidth 200, progress 25 gives a 50 px left margin
    // and a -50 px right margin, so the view shifts without shrinking; progress 150 clamps to a
    // 200 px shift. Parents with other layout param types are left untouched.
    float validProgress = Math.min(Math.max(progress, 0), 100);
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    if (layoutParams instanceof RelativeLayout.LayoutParams) {
      int margin = (int) (originalWidth * validProgress / 100);
      ((RelativeLayout.LayoutParams) layoutParams).leftMargin = margin;
      ((RelativeLayout.LayoutParams) layoutParams).rightMargin = -margin;
      requestLayout();
    }
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Only the first non-zero width is kept, so later shifts measure against a fixed baseline.
    if (originalWidth == 0) {
      originalWidth = w;
    }
  }
}
