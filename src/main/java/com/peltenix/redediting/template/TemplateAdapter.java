/*
 * Shows TemplateVO items, and a null last entry stands for a footer row of view type 1 that spans
 * the full width of a staggered grid and binds nothing. Each item row stores its position as a
 * view tag when it is bound. The shared click listener reads that tag and opens the template
 * preview with a copy of the list without nulls, starting at that position.
 */
package com.peltenix.redediting.template;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.efilmeditcore.preview.ETemplatePreviewActivity;
import com.peltenix.eframework.image.ImageManager;
import com.peltenix.eframework.ui.RatioImageView;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.redediting.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TemplateVO> templates = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes only from a null last entry; setFullSpan makes the footer cover every
        // column instead of one.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_template_footer, parent, false);
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            view.setLayoutParams(params);
            return new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_template_item_layout, parent, false);
            // All rows share this one listener; which row was tapped comes from the position tag
            // set in bind.
            view.setOnClickListener(itemClickListener);
            return new TemplateViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TemplateViewHolder) {
            ((TemplateViewHolder) holder).bind(templates.get(position), position);
        }
    }

    // 末项为 null 时作为 footer 显示
    @Override
    public int getItemViewType(int position) {
        // The footer check runs only at the last position: [A, B, null] gives types 0, 0, 1, while
        // [A, B, C] gives 0, 0, 0.
        if (position == templates.size() - 1 && hasFooter()) {
            return 1;
        }
        return 0;
    }

    public void setTemplates(List<TemplateVO> templates) {
        this.templates.clear();
        notifyDataSetChanged();
        addTemplates(templates);
    }

    public void addTemplates(List<TemplateVO> templates) {
        if (templates == null || templates.isEmpty()) return;

        this.templates.addAll(templates);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    /**
     * Reads the last entry, so the list must not be empty; getItemViewType reaches it only for a
     * valid position.
     */
    public boolean hasFooter() {
        return templates.get(templates.size() - 1) == null;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtils.isFastClick(v)) return;

            Object tag = v.getTag(R.id.home_key_id);
            // Positions match the snapshot as long as the only null is the trailing footer: with
            // [A, B, C, null], tapping C (tag 2) opens index 2 of [A, B, C].
            if (tag instanceof Integer) {
                int position = (int) tag;
                ETemplatePreviewActivity.start(v.getContext(), getTemplatesSnapshot(), position);
            }
        }
    };

    /**
     * Builds a new list with nulls removed, so the preview gets neither the footer entry nor the
     * adapter's own list.
     */
    private List<TemplateVO> getTemplatesSnapshot() {
        List<TemplateVO> snapshot = new ArrayList<>();

        if (templates != null && !templates.isEmpty()) {
            for (int i = 0; i < templates.size(); i++) {
                TemplateVO template = templates.get(i);
                if (template != null) {
                    snapshot.add(template);
                }
            }
        }
        return snapshot;
    }

    private static class TemplateViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RatioImageView picView;
        private ImageView tagView;

        private TemplateViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvTitle);
            picView = view.findViewById(R.id.ivPic);
            tagView = view.findViewById(R.id.ivTag);
        }

        private void bind(TemplateVO template, int position) {
            itemView.setTag(R.id.home_key_id, position);

            picView.setRatio(template.getRatio());
            titleView.setText(template.getTitle());
            ImageManager.getInstance().showUrl(template.getCoverUrl(), picView);

            // The tag icon is hidden when there is no icon URL, so a recycled row does not keep a
            // previous template's icon.
            if (TextUtils.isEmpty(template.getIcon())) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                ImageManager.getInstance().showUrl(template.getIcon(), tagView);
            }
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private FooterViewHolder(View view) {
            super(view);
        }
    }
}
