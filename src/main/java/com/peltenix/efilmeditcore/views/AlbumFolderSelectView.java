/*
 * Shows media folders as a vertical list on a black background, each row with a cover image,
 * folder name and item count. setData hands a FolderList to the inner adapter, which keeps its own
 * list of MediaSet entries and rebinds every row. Binding stores each row's position on its item
 * view under TAG_KEY. The adapter's single click listener reads that tag back, looks up the
 * MediaSet and passes it to notifyItemSelected. Selecting a folder reports it to the
 * AlbumSelectListener, if one is set, and then hides the whole view.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.data.FolderList;
import com.peltenix.efilmeditcore.data.MediaSet;
import com.peltenix.eframework.image.ImageManager;
import com.peltenix.eframework.ui.BetterRecyclerView;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumFolderSelectView extends BetterRecyclerView {
    /**
     * Tag key under which bind stores a row's adapter position and the click listener reads it
     * back.
     */
    private static final int TAG_KEY = R.id.tag_select_item;
    private AlbumSelectListener listener;
    private FolderAdapter adapter;

    public AlbumFolderSelectView(Context context) {
        this(context, null);
    }

    public AlbumFolderSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumFolderSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The listener runs before the view hides itself; with no listener set, a tap still hides the
     * view.
     */
    private void notifyItemSelected(MediaSet item) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
        setVisibility(GONE);
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FolderAdapter();
        setAdapter(adapter);
        int hPadding = DisplayUtil.dpToPx(15f);
        setPadding(hPadding, 0, hPadding, 0);
        // Gap left below every row, the last one included, because getItemOffsets sets only the
        // bottom offset.
        final int spacing = DisplayUtil.dpToPx(15f);
        setBackgroundColor(0xff000000);
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = spacing;
            }
        });
    }

    public void setData(FolderList folders) {
        this.adapter.updateData(folders);
    }

    public void setItemSelectedListener(AlbumSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {
        private List<MediaSet> folders = new ArrayList<>();
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener == null) {
                    return;
                }
                if (ClickUtils.isFastClick(v)) {
                    return;
                }
                // All rows share one listener, so this tag is what tells them apart; a row that
                // was never bound has no Integer tag, and its tap is ignored.
                Object position = v.getTag(TAG_KEY);
                if (position instanceof Integer) {
                    int pos = (Integer) position;
                    // A tag written before a shorter list was set can point past the end, so such
                    // taps are dropped.
                    if (pos < folders.size()) {
                        notifyItemSelected(folders.get(pos));
                    }
                }
            }
        };

        /**
         * Null or empty input clears the list. Other input replaces the entries already held.
         */
        private void updateData(FolderList data) {
            // Clearing comes first so that null or empty input leaves the list empty; addAll
            // copies the entries over, so later adds or removes on data.folders change nothing
            // here until updateData runs again.
            folders.clear();
            if (data != null && !data.isEmpty()) {
                folders.addAll(data.folders);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position) {
            holder.bind(folders.get(position), position);
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.efilm_edit_album_folder_item_layout, parent, false);
            v.setOnClickListener(clickListener);
            return new FolderViewHolder(v);
        }
    }

    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView folderNameView;
        private TextView countView;

        private FolderViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.ivCover);
            folderNameView = itemView.findViewById(R.id.tvFolder);
            countView = itemView.findViewById(R.id.tvNum);
        }

        private void bind(MediaSet set, int position) {
            // A null entry is skipped, leaving the row's views and tag as they were.
            if (set == null) {
                return;
            }
            itemView.setTag(TAG_KEY, position);
            ImageManager.getInstance().showFile(new File(set.coverPath), coverView);//显示预览图
            folderNameView.setText(set.name);
            // The count shown is the size of the set's mediaList.
            countView.setText(String.valueOf(set.mediaList.size()));
        }
    }

    public interface AlbumSelectListener {
        void onItemSelected(MediaSet folder);
    }
}
