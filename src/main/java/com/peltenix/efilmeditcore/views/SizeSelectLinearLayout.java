/*
 * Shows a square, selectable tile with a title and a size label. It inflates its children into
 * itself and swaps background and text colours when the selected state changes.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenix.efilmeditcore.R;

public class SizeSelectLinearLayout extends LinearLayout {

  /**
   * Text colour for both labels while selected. Unselected labels get two separate greys in
   * setSelected.
   */
  private static int selectedTextColor = 0xfffa4d46;

  private TextView titleView;
  private TextView sizeView;

  private Drawable selectedBackground;
  private Drawable normalBackground;

  public SizeSelectLinearLayout(Context context) {
    this(context, null);
  }

  public SizeSelectLinearLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SizeSelectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    setGravity(Gravity.CENTER);
    setOrientation(LinearLayout.VERTICAL);
    // Both backgrounds are loaded once here so setSelected can swap them, and the normal one is
    // applied before any selection.
    selectedBackground = getResources().getDrawable(R.drawable.efilm_edit_size_selected);
    normalBackground = getResources().getDrawable(R.drawable.efilm_edit_size_un_selected);
    setBackground(normalBackground);
    LayoutInflater inflater = LayoutInflater.from(context);
    View root = inflater.inflate(R.layout.efilm_edit_size_selector_layout, this, true);
    titleView = root.findViewById(R.id.tvTitle);
    sizeView = root.findViewById(R.id.tvSize);
  }

  public void setTitleAndSize(String title, String size) {
    titleView.setText(title);
    sizeView.setText(size);
  }


  // Measures as a square whose side is the measured width.
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
        getDefaultSize(0, heightMeasureSpec));
    // The width comes from the incoming spec with a zero default. An EXACTLY spec of that width is
    // then passed as both dimensions to the LinearLayout, so a 300 px wide spec gives a 300 by 300
    // tile whatever the height spec said.
    int childWidthSize = getMeasuredWidth();
    widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }

  @Override public void setSelected(boolean selected) {
    // The base call runs first so the view's own selected state matches the colours applied below.
    super.setSelected(selected);
    if (selected) {
      setBackground(selectedBackground);
      sizeView.setTextColor(selectedTextColor);
      titleView.setTextColor(selectedTextColor);
    } else {
      sizeView.setTextColor(0xff8b939b);
      titleView.setTextColor(0xff535869);
      setBackground(normalBackground);
    }
  }
}
