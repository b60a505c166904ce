/*
 * Text label for one category tab that pads and centres itself, then switches its background and
 * text colour whenever its selected state changes, so a tab container only has to toggle
 * selection.
 */
package com.peltenix.redediting.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.redediting.R;

public class CategoryTabItem extends AppCompatTextView {

    public CategoryTabItem(Context context) {
        this(context, null);
    }

    public CategoryTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryTabItem(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        init(context);
    }

    private void init(Context context) {
        // Loaded once per view and reused on every selection; the unselected state clears the
        // background rather than swapping in another drawable.
        selectedBackground = getResources().getDrawable(R.drawable.home_category_selected_bg);
        int hPadding = DisplayUtil.dpToPx(11.0F);
        int vPadding = DisplayUtil.dpToPx(4.0F);
        setPadding(hPadding, vPadding, hPadding, vPadding);
        setGravity(Gravity.CENTER);
    }

    private Drawable selectedBackground;

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Unselected text uses this fixed opaque ARGB value; the selected branch overrides it with
        // white.
        int color = 0xFF2F3336;
        if (selected) {
            setBackground(selectedBackground);
            color = Color.WHITE;
        } else {
            setBackground(null);
        }
        setTextColor(color);
    }
}
