/*
 * A popup with an arrow that offers two actions for one shot: replacing its resource or opening it
 * in the clip editor. Callers set the shot id with setShot and the shot list, template and
 * position with setShotData before the user taps. showAtOffset records the x offset, and onShown
 * uses it to slide the arrow once the popup has measured widths. A tap on replace opens
 * ReplaceResActivity for the shot id. A tap on clip finds the matching ShotInfo, stamps the
 * template ratio on it and opens ClipEditVideoActivity.
 */
package com.peltenix.efilmeditcore.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.edit.ClipEditVideoActivity;
import com.peltenix.efilmeditcore.nvs.data.NvsTemplateVO;
import com.peltenix.efilmeditcore.selector.ReplaceResActivity;
import com.peltenix.eframework.ui.popup.BaseArrowPopup;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.eframework.util.ShapeUtil;
import com.peltenix.eframework.util.ThreadUtils;

import java.util.List;

public class ClipSelectDialog extends BaseArrowPopup implements View.OnClickListener {

    /**
     * Margin in pixels that the arrow keeps from the popup's right edge when its offset is
     * clamped.
     */
    private final int gap = DisplayUtil.dpToPx(10f);
    private View replaceButton;
    private View clipButton;
    /**
     * Shot id matched against ShotInfo.getShot() for the clip action and passed as is to the
     * replace screen.
     */
    private long shot;

    private List<NvsTemplateVO.ShotInfo> shotInfos;
    private TemplateVO templateVO;
    private int position;


    public ClipSelectDialog(Context context) {
        super(context, true);
    }

    /**
     * Linear scan that returns the first ShotInfo whose shot equals the current id, so with
     * duplicates the earliest wins; null for a null or empty list or no match.
     */
    private NvsTemplateVO.ShotInfo findCurrentShot() {
        if (shotInfos == null || shotInfos.isEmpty()) {
            return null;
        }
        for (int i = 0; i < shotInfos.size(); i++) {
            NvsTemplateVO.ShotInfo info = shotInfos.get(i);
            if (shot == info.getShot()) {
                return info;
            }
        }
        return null;
    }

    // Moves the arrow to the requested x offset, kept inside the popup's width
    private void alignArrow() {
        ShapeUtil.setRoundRectBackground(getArrowView(), Color.WHITE, DisplayUtil.dpToPx(2f));
        contentLayout.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getArrowView().getLayoutParams();
        // Zero means not yet computed, so the limit is worked out on the first alignment and
        // reused. For example, width 300px, arrow 20px and gap 30px give 250, so an x of 280 is
        // clamped to a margin of 250.
        if (maxOffset == 0) {
            maxOffset = contentLayout.getWidth() - getArrowView().getWidth() - gap;
        }
        layoutParams.leftMargin = Math.min(leftOffset, maxOffset);
        getArrowView().requestLayout();
    }

    /**
     * The x last passed to showAtOffset, used as the arrow's wanted left margin.
     */
    private int leftOffset;
    private int maxOffset;

    @Override
    public void showAtOffset(int x, int y) {
        // Stored before showing so the later arrow alignment reads this call's x.
        leftOffset = x;
        super.showAtOffset(x, y);
    }

    public void setShot(long shot) {
        this.shot = shot;
    }

    /**
     * The position is forwarded unchanged to the clip editor; the list and template are only read
     * when clip is tapped.
     */
    public void setShotData(List<NvsTemplateVO.ShotInfo> shotInfos, TemplateVO templateVO, int position) {
        this.shotInfos = shotInfos;
        this.templateVO = templateVO;
        this.position = position;
    }

    @Override
    public View createContentView() {
        // Inflated against contentLayout for its layout params but not attached here; the view is
        // returned to the caller.
        View layout = LayoutInflater.from(context).inflate(R.layout.efilm_edit_select_edit_dialog, contentLayout, false);
        replaceButton = layout.findViewById(R.id.llReplace);
        clipButton = layout.findViewById(R.id.llClip);
        replaceButton.setOnClickListener(this);
        clipButton.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onShown() {
        // Widths are 0 before the first layout pass, so alignment is posted to run later;
        // computing maxOffset from zeros would give a negative limit that is then cached.
        if (contentLayout.getWidth() == 0 || getArrowView().getWidth() == 0) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    alignArrow();
                }
            });
        } else {
            alignArrow();
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        if (v == replaceButton) {
            // The cast requires the button's context to be an Activity.
            ReplaceResActivity.startForSlot((Activity) v.getContext(), shot);
        } else if (v == clipButton) {
            // Without a matching shot or a template, the method returns before dismiss, so the
            // popup stays open.
            NvsTemplateVO.ShotInfo shotInfo = findCurrentShot();
            if (null == shotInfo) {
                return;
            }
            if (null == templateVO) {
                return;
            }
            shotInfo.setTemplateRatio(templateVO.getRatio());
            ClipEditVideoActivity.start(v.getContext(), shotInfo, position);
        }
        // Reached after the replace launch or a successful clip launch.
        dismiss();
    }
}
