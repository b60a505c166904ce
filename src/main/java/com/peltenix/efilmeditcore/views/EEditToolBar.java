/*
 * Horizontal bar with three tab views (video, text, voice) in which one tab is marked selected and
 * a single listener is told the chosen mode. User taps, selectMode and setEditTabsVisible all go
 * through onClick, so each passes the same ClickUtils.isFastClick check and the same
 * reset-then-select sequence. Callers of selectMode use the numbering 0, 1 or other, while the
 * listener receives 1, 2 or 3.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.peltenix.efilmeditcore.R;
import com.peltenix.eframework.util.ClickUtils;

public class EEditToolBar extends LinearLayout implements View.OnClickListener {
    private View videoEditButton;
    private View voiceEditButton;
    private View textEditButton;
    /**
     * Single listener; it stays null until setModeChangedListener is called, and onClick then
     * skips notification.
     */
    private ModeChangedListener modeChangedListener;

    public EEditToolBar(Context context) {
        this(context, null);
    }

    public EEditToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EEditToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with attachToRoot true adds the layout's children to this bar, so the
        // findViewById calls below only find the tabs after this step.
        LayoutInflater.from(context)
                .inflate(R.layout.efilm_edit_tool_bar, this, true);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        videoEditButton = findViewById(R.id.llVideoEdit);
        textEditButton = findViewById(R.id.llTextEdit);
        voiceEditButton = findViewById(R.id.llVoiceEdit);

        videoEditButton.setOnClickListener(this);
        textEditButton.setOnClickListener(this);
        voiceEditButton.setOnClickListener(this);
    }

    /**
     * Clears all three tabs so that onClick can leave exactly one selected.
     */
    private void resetSelection() {
        videoEditButton.setSelected(false);
        voiceEditButton.setSelected(false);
        textEditButton.setSelected(false);
    }

    /**
     * 0 选中视频编辑, 1 选中文字编辑, 其他选中配音编辑
     */
    public void selectMode(int mode) {
        // Example: selectMode(1) picks the text tab and the listener then receives mode 2; any
        // value besides 0 and 1, such as 5 or -1, picks voice.
        final View button;
        switch (mode) {
            case 0:
                button = videoEditButton;
                break;
            case 1:
                button = textEditButton;
                break;
            default:
                button = voiceEditButton;
        }
        onClick(button);
    }

    /**
     * 是否显示视频编辑和文字编辑按钮
     */
    public void setEditTabsVisible(boolean canEditVideo, boolean canEditText) {
        // Video takes the selection when allowed; text is selected only when video is hidden. With
        // neither allowed, the voice tab is selected.
        if (canEditVideo) {
            onClick(videoEditButton);
            videoEditButton.setVisibility(View.VISIBLE);
        } else {
            videoEditButton.setVisibility(View.GONE);
        }

        if (canEditText) {
            textEditButton.setVisibility(View.VISIBLE);
            if (!canEditVideo) {
                onClick(textEditButton);
            }
        } else {
            textEditButton.setVisibility(View.GONE);
        }
        // Only video and text visibility change here; the voice tab keeps whatever visibility it
        // already had.
        if (!canEditVideo && !canEditText) {
            onClick(voiceEditButton);
        }
    }

    /**
     * 点击; 通知的模式: 1 视频, 2 文字, 3 配音
     */
    @Override
    public void onClick(View v) {
        // When the check reports true the call returns early, so selection stays unchanged and the
        // listener is not notified, including for calls made from selectMode or
        // setEditTabsVisible.
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        resetSelection();
        int toMode;
        if (v == this.voiceEditButton) {
            this.voiceEditButton.setSelected(true);
            toMode = 3;
        } else if (v == this.textEditButton) {
            this.textEditButton.setSelected(true);
            toMode = 2;
        } else {
            this.videoEditButton.setSelected(true);
            toMode = 1;
        }
        // The listener is notified only after the selected state has been updated.
        if (this.modeChangedListener != null) {
            this.modeChangedListener.onModeChanged(toMode);
        }
    }

    public void setModeChangedListener(ModeChangedListener modeChangedListener) {
        this.modeChangedListener = modeChangedListener;
    }

    public interface ModeChangedListener {
        /**
         * 模式改变
         */
        void onModeChanged(int mode);
    }
}
