/*
 * Implements six-digit code entry without an EditText. The layout itself reports as a text editor
 * and gives the soft keyboard an input connection, and both that connection and hardware key
 * presses feed into type and delete. Those two keep the code builder and the boxes in step, so box
 * i shows code character i and every box from index code.length() on is empty. The listener is
 * told once when the sixth digit lands and once when the last digit is removed.
 */
package com.peltenix.euercenter.ui.vcode;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenix.eframework.util.KeyboardUtils;
import com.peltenix.euercenter.R;

/**
 * 验证码输入框: a row of digit boxes. The view itself is the text editor that the soft keyboard
 * types into; digits fill the boxes from the left and delete empties them from the right.
 */
public class VerificationCodeInputView extends LinearLayout {
    /**
     * The number of boxes, which is also the longest code allowed; type ignores digits past it.
     */
    private static final int COUNT = 6;
    private final TextView[] boxes = new TextView[COUNT];
    /**
     * Holds the digits typed so far, never more than COUNT; its length is also the index of the
     * next empty box.
     */
    private final StringBuilder code = new StringBuilder();
    private InputCompleteListener listener;

    public interface InputCompleteListener {
        /** All boxes are filled. */
        void onInputComplete(String code);

        /** The last digit was deleted. */
        void onInputCleared();
    }

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Converts 4dp to pixels for the current density, e.g. 12 px at density 3.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        for (int i = 0; i < COUNT; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(0xFF000000);
            box.setBackgroundResource(R.drawable.user_login_vcode_box);
            // A width of 0 with weight 1 shares the row width equally among the six boxes.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(margin, 0, margin, 0);
            addView(box, params);
            boxes[i] = box;
        }
        // A tap anywhere on the row takes focus and opens the keyboard, because the keyboard types
        // into this view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFocus();
                KeyboardUtils.showKeyboard(getContext(), VerificationCodeInputView.this);
            }
        });
    }

    public void setOnInputListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    /** Background of every box, e.g. the error style. */
    public void setEtBackground(int drawableRes) {
        for (TextView box : boxes) {
            box.setBackgroundResource(drawableRes);
        }
    }

    public void setTextColor(int color) {
        for (TextView box : boxes) {
            box.setTextColor(color);
        }
    }

    /**
     * Claiming to be a text editor makes the input method treat this view as a target and ask it
     * for an input connection.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks for the keyboard's number layout; type still filters out any non-digit that
        // arrives.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        // Keeps the keyboard from covering the screen with its own full-screen extract editor.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // Passing false gives a connection that holds no editable text of its own, so input
        // changes the code only through the overrides below.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Each committed character is typed in order; a paste of 1234567 fills the six
                // boxes and drops the 7.
                for (int i = 0; i < text.length(); i++) {
                    type(text.charAt(i));
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Only characters before the cursor are deleted, one at a time from the end;
                // afterLength is ignored because the code has nothing after the cursor.
                for (int i = 0; i < beforeLength; i++) {
                    delete();
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            delete();
            return true;
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Key codes 0 to 9 are consecutive, so KEYCODE_5 maps to '0' + 5, which is '5'.
            type((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void type(char c) {
        // Non-digits and input beyond six digits are ignored, so a full code stays as it is until
        // a digit is deleted.
        if (c < '0' || c > '9' || code.length() == COUNT) {
            return;
        }
        code.append(c);
        // After the append the new digit's index is length - 1, so the third digit goes into
        // boxes[2].
        boxes[code.length() - 1].setText(String.valueOf(c));
        // This fires only on the step that reaches six digits, so completion is reported once for
        // each fill.
        if (code.length() == COUNT && listener != null) {
            listener.onInputComplete(code.toString());
        }
    }

    private void delete() {
        if (code.length() == 0) {
            return;
        }
        code.setLength(code.length() - 1);
        // After shortening, the old last index equals the new length; going from 3 digits to 2
        // clears boxes[2].
        boxes[code.length()].setText("");
        // Clearing is reported only when the last remaining digit goes, not on every delete.
        if (code.length() == 0 && listener != null) {
            listener.onInputCleared();
        }
    }
}
