/*
 * Lists works in a RecyclerView and binds each MyWorkVO to a holder that shows its cover, title,
 * size and update time, and opens a preview when the row is tapped. A single editMode flag, read
 * at bind time, swaps each row's more button for a checkbox. Checkbox changes are written into the
 * bound MyWorkVO and then forwarded through itemCheckListener to whichever checkListener is set.
 * The more button opens a MyWorkDialog whose callback is this adapter, so an id passed to onSubmit
 * removes that work. Long clicks on rows go to the listener given to setOnItemLongClickListener.
 */
package com.peltenix.redediting.mine;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenix.efilmeditcore.preview.EVideoPreviewActivity;
import com.peltenix.eframework.image.DrawableCallback;
import com.peltenix.eframework.image.ImageManager;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.redediting.R;
import com.peltenix.redediting.dialog.MyWorkDialog;
import com.peltenix.redediting.net.vo.MyWorkVO;

import java.util.ArrayList;
import java.util.List;

// 我的作品adapter
public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.MyWorkViewHolder>
        implements View.OnLongClickListener, MyWorkDialog.OnTextSubmitListener {

    /**
     * Receives long clicks on every row, because onCreateViewHolder registers the adapter itself
     * on each item view and onLongClick forwards here; while null, long clicks return false.
     */
    private View.OnLongClickListener longClickListener;
    /**
     * Only ever cleared, appended to or shrunk in place; the checked state lives in its items, not
     * in the holders.
     */
    private List<MyWorkVO> works = new ArrayList<>();

    public interface CheckListener {
        void onCheckChanged();
    }

    private MyWorkAdapter.CheckListener checkListener;
    /**
     * Default listener handed to every view holder; it forwards to checkListener, which
     * setCheckListener sets.
     */
    private MyWorkAdapter.CheckListener itemCheckListener = new MyWorkAdapter.CheckListener() {
        @Override
        public void onCheckChanged() {
            if (checkListener != null) {
                checkListener.onCheckChanged();
            }
        }
    };

    /**
     * Read only in onBindViewHolder, so a change takes effect through the notifyDataSetChanged
     * calls in enterEditMode and reset.
     */
    private boolean editMode = false;

    public void setOnItemLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Takes effect for every holder, as each one forwards through itemCheckListener.
     */
    public void setCheckListener(MyWorkAdapter.CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    @Override
    public MyWorkAdapter.MyWorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_mine_work_item_layout, parent, false);
        view.setOnLongClickListener(this);
        return new MyWorkAdapter.MyWorkViewHolder(view, itemCheckListener);
    }

    @Override
    public void onBindViewHolder(MyWorkAdapter.MyWorkViewHolder holder, int position) {
        holder.bind(works.get(position), editMode, this);
    }

    /**
     * Clears first and notifies, so a null or empty list leaves the adapter empty and shown so.
     */
    public void setWorks(List<MyWorkVO> works) {
        this.works.clear();
        notifyDataSetChanged();
        addWorks(works);
    }

    /**
     * Appends and redraws every row; a null or empty list changes nothing and sends no
     * notification.
     */
    public void addWorks(List<MyWorkVO> works) {
        if (works == null || works.isEmpty()) return;

        this.works.addAll(works);
        notifyDataSetChanged();
    }

    public void removeWork(String id) {
        if (TextUtils.isEmpty(id)) return;

        // i tracks the position of item in works, so notifyItemRemoved gets the removed row's
        // index; with ids [a, b, c] and id "b", i is 1 when b is removed.
        int i = 0;
        for (MyWorkVO item : works) {
            if (id.equals(item.getId())) {
                works.remove(item);
                notifyItemRemoved(i);
                // Leaving the loop right after the removal matters: continuing a for-each over a
                // list just modified would throw ConcurrentModificationException. Only the first
                // item with a matching id is removed.
                break;
            }
            i++;
        }
    }

    public void reset() {
        // Clears every item's checked flag before leaving edit mode; the full redraw then rebinds
        // each checkbox from those flags.
        uncheckAll();
        editMode = false;
        notifyDataSetChanged();
    }

    public void enterEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }

    private void uncheckAll() {
        for (int i = 0; i < works.size(); i++) {
            MyWorkVO item = works.get(i);
            item.setChecked(false);
        }
    }

    /**
     * Collects the ids of checked items in list order; the result is empty when none are checked.
     */
    public List<String> getCheckedIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < works.size(); i++) {
            MyWorkVO item = works.get(i);
            if (item.isChecked()) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    public boolean hasChecked() {
        for (int i = 0; i < works.size(); i++) {
            MyWorkVO item = works.get(i);
            if (item.isChecked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            return longClickListener.onLongClick(v);
        }
        return false;
    }

    @Override
    public void onSubmit(String id) {
        removeWork(id);
    }

    static class MyWorkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView coverView;
        private ImageView moreButton;
        private TextView timeView;
        private TextView titleView;
        private TextView sizeView;
        private CheckBox checkBox;
        private MyWorkDialog moreDialog;
        /**
         * The item from the latest bind; the checkbox listener writes into it, and the click
         * handlers read its title and video URL and hand it to the dialog.
         */
        private MyWorkVO work;
        private MyWorkDialog.OnTextSubmitListener submitListener;

        private MyWorkViewHolder(View view, final CheckListener listener) {
            super(view);
            coverView = view.findViewById(R.id.ivMain);
            timeView = view.findViewById(R.id.tvTime);
            titleView = view.findViewById(R.id.tvTitle);
            sizeView = view.findViewById(R.id.tvSize);
            checkBox = view.findViewById(R.id.rbtCheck);
            moreButton = view.findViewById(R.id.ivMore);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Before the first bind work is null, so a change then only reaches the
                    // listener.
                    if (work != null) {
                        work.setChecked(isChecked);
                    }

                    if (listener != null) {
                        listener.onCheckChanged();
                    }
                }
            });

            moreButton.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        private void showMoreDialog() {
            if (moreDialog == null) {
                moreDialog = new MyWorkDialog(itemView.getContext());
                // The callback is fixed when the dialog is first built, from the submitListener
                // saved by the latest bind.
                moreDialog.setCallback(submitListener);
            }

            // An open dialog is left alone, so a second tap does not rebind it.
            if (moreDialog.isShowing()) {
                return;
            }

            moreDialog.bindWork(work);
            moreDialog.showDialog();
        }

        private void bind(MyWorkVO item, boolean editMode, MyWorkDialog.OnTextSubmitListener submitListener) {
            // A null item leaves the holder's previous item and views as they were.
            if (item == null) return;
            // work is assigned before setChecked below, so if that call fires the checkbox
            // listener, the state is written into the new item rather than into the one bound here
            // before.
            work = item;

            // In either mode exactly one of the checkbox and the more button is visible.
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
            }

            checkBox.setChecked(item.isChecked());
            sizeView.setText(item.getVideoSize());
            titleView.setText(item.getTitle());
            timeView.setText(item.getUpdateAt());
            this.submitListener = submitListener;

            ImageManager.getInstance().showUrlWithCallback(item.getCoverUrl(), coverView, new DrawableCallback() {
                @Override
                public void onDrawableReady(Drawable drawable) {
                    if (coverView != null) {
                        coverView.setImageDrawable(drawable);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Taps for which ClickUtils.isFastClick returns true are dropped.
            if (ClickUtils.isFastClick(v)) return;

            // One listener serves both the more button and the whole row; they are told apart by
            // comparing v with each view.
            if (v == moreButton) {
                showMoreDialog();
            } else if (v == itemView) {
                EVideoPreviewActivity.start(v.getContext(), work.getTitle(), work.getVideoUrl());
            }
        }
    }

    /**
     * Linear search by id; returns null for an empty id or when no item matches.
     */
    private MyWorkVO findWork(String workId) {
        if (TextUtils.isEmpty(workId)) {
            return null;
        }

        for (int i = 0; i < works.size(); i++) {
            MyWorkVO item = works.get(i);
            if (workId.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    public void updateTitle(String title, String workId) {
        // Returns without notifying when there are no works; otherwise it redraws all rows even if
        // workId matched nothing.
        if (works == null || works.isEmpty()) {
            return;
        }

        MyWorkVO item = findWork(workId);
        if (item != null) {
            item.setTitle(title);
        }

        notifyDataSetChanged();
    }
}
