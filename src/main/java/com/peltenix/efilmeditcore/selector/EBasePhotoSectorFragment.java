/*
 * Shows one album's media as a three-column grid of thumbnails, limited to the media type the
 * subclass returns from getMediaType. setMediaData filters the album into a new MediaSet and hands
 * it to PhotoAdapter, which binds each Photo to a cell. Tapping a cell sends its Photo to the
 * PhotoClickListener, while tapping the cell's preview icon sends the cell position and the
 * filtered set to onItemSelected. setSelectedPhotos marks the cells whose path matches a given
 * list. Data and selection calls have no effect until onCreateView has built the adapter.
 */
package com.peltenix.efilmeditcore.selector;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.data.MediaSet;
import com.peltenix.efilmeditcore.data.Photo;
import com.peltenix.eframework.image.ImageManager;
import com.peltenix.eframework.ui.BetterRecyclerView;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.DateUtil;
import com.peltenix.eframework.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class EBasePhotoSectorFragment extends Fragment {

  private PhotoAdapter adapter;

  private MediaSet mediaSet;
  protected SelectCallback selectListener;
  private PhotoClickListener photoListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The grid is built in code rather than inflated, and initRecyclerView must run after this
    // assignment because it configures this view.
    recyclerView = new BetterRecyclerView(requireContext());
    recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    initRecyclerView();
    return recyclerView;
  }

  /**
   * Hook for a tap on a cell's preview icon; it does nothing here. position indexes the filtered
   * list, padding included, and selectSet is the set the adapter currently shows.
   */
  protected void onItemSelected(int position, MediaSet selectSet) {

  }

  /**
   * Returns the input itself when it is null or has no photos. Otherwise it builds a copy holding
   * only the photos whose type contains getMediaType(), so a type of video/mp4 is kept for video
   * and a null type is dropped. When getMediaType() returns null, every photo is kept.
   */
  private MediaSet filterByMediaType(MediaSet mediaSet) {
    if (mediaSet == null || mediaSet.photos == null || mediaSet.photos.isEmpty()) {
      return mediaSet;
    }

    MediaSet set = new MediaSet(mediaSet.name, mediaSet.coverPath, mediaSet.count, mediaSet.id);
    set.photos = new ArrayList<>();
    for (int i = 0; i < mediaSet.photos.size(); i++) {
      Photo photo = mediaSet.photos.get(i);
      if (getMediaType() == null || (photo.type != null && photo.type.contains(getMediaType()))) {
        set.photos.add(photo);
      }
    }
    // append 3 empty cells when there are at least 9 items
    padGridRows(set.photos);
    return set;
  }

  private static final int TAG_PHOTO_KEY = R.id.tag_select_item;

  private BetterRecyclerView recyclerView;
  private void initRecyclerView() {
    GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);
    recyclerView.setLayoutManager(layoutManager);
    // Each cell gets ITEM_SPACING_PX on all four sides, so two neighbouring cells sit twice that
    // distance apart while the outer edges get it once.
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state) {
        outRect.left = ITEM_SPACING_PX;
        outRect.top = ITEM_SPACING_PX;
        outRect.right = ITEM_SPACING_PX;
        outRect.bottom = ITEM_SPACING_PX;
      }
    });
    adapter = new PhotoAdapter();
    if (mediaSet != null) {
      adapter.setData(mediaSet);
    }
    recyclerView.setAdapter(adapter);
  }

  private static final int ITEM_SPACING_PX = DisplayUtil.dpToPx(2.5f);

  private static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView thumbnailView;
    private TextView durationView;
    private ImageView previewView;
    private TextView selectedBadge;

    private PhotoViewHolder(View itemView) {
      super(itemView);
      thumbnailView = itemView.findViewById(R.id.ivPic);
      durationView = itemView.findViewById(R.id.tvDuration);
      previewView = itemView.findViewById(R.id.ivPreview);
      selectedBadge = itemView.findViewById(R.id.ivSelected);
    }

    /**
     * A null Photo is a padding cell and is hidden. Every real cell is set VISIBLE again, because
     * a recycled holder may last have shown padding.
     */
    private void bindPhoto(Photo photo, int position) {
      if (photo == null) {
        itemView.setVisibility(View.GONE);
        return;
      }

      if (photo.selected) {
        selectedBadge.setVisibility(View.VISIBLE);
      }else {
        selectedBadge.setVisibility(View.GONE);
      }

      // The click listeners read these tags back: the Photo from the item view and the position
      // from the preview icon.
      itemView.setTag(TAG_PHOTO_KEY, photo);
      itemView.setVisibility(View.VISIBLE);

      previewView.setTag(position);

      ImageManager.getInstance().showFile(new File(photo.path), thumbnailView);

      // A zero duration hides the label; any other value is formatted by DateUtil.
      if (photo.duration == 0) {
        durationView.setVisibility(View.GONE);
      } else {
        durationView.setVisibility(View.VISIBLE);
        String time = DateUtil.formatDuration(photo.duration);
        durationView.setText(time);
      }
    }

    @Override
    public void onClick(View v) {
      if (ClickUtils.isFastClick(v)) {
        return;
      }

    }
  }

  private class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
    private List<Photo> photos = new ArrayList<>();
    private MediaSet currentSet;

    @Override
    public int getItemCount() {
      return photos.size();
    }

    /**
     * Clears the old items first, so a null or empty set leaves an empty grid. The set itself is
     * kept for preview taps.
     */
    public void setData(MediaSet data) {
      currentSet = data;
      photos.clear();
      if (data == null || data.photos == null || data.photos.isEmpty()) {
        notifyDataSetChanged();
        return;
      }

      photos.addAll(data.photos);
      notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
      Photo photo = photos.get(position);
      holder.bindPhoto(photo, position);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.efilm_edit_photo_item, parent, false);
      view.setOnClickListener(itemClickListener);

      View preview = view.findViewById(R.id.ivPreview);
      preview.setOnClickListener(previewClickListener);

      return new PhotoViewHolder(view);
    }

    /**
     * Linear search that returns the first photo with an equal path; null entries are skipped, and
     * path must not be null.
     */
    private Photo findPhotoByPath(String path) {
      Photo photo = null;
      for (int i = 0; i < photos.size(); i++) {
        photo = photos.get(i);
        if (photo != null && path.equals(photo.path)) {
          return photo;
        }
      }
      return null;
    }

    private void clearSelection() {
      Photo photo = null;
      for (int i = 0; i < photos.size(); i++) {
        photo = photos.get(i);
        if (photo != null) {
          photo.selected = false;
        }
      }
    }

    /**
     * Unselects every photo, then selects each one whose path equals the path of an entry in
     * selectedList. Entries with empty paths or no match are ignored. The cells change only after
     * the caller notifies the adapter, and selectedList must not be null.
     */
    public void markSelected(List<Photo> selectedList) {
      clearSelection();

      Photo photo = null;
      Photo match = null;
      for (int i = 0; i < selectedList.size(); i++) {
        photo = selectedList.get(i);
        if (photo != null && !TextUtils.isEmpty(photo.path)) {
          match = findPhotoByPath(photo.path);
          if (match != null) {
            match.selected = true;
          }
        }
      }
    }

    /**
     * Attached to each item view; it ignores rapid repeat taps and forwards the Photo that
     * bindPhoto tagged.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ClickUtils.isFastClick(v)) {
          return;
        }

        Object tag = v.getTag(TAG_PHOTO_KEY);
        if (tag instanceof Photo) {
          dispatchPhotoClick((Photo) tag);
        }
      }
    };

    /**
     * Attached to each preview icon; the Integer tag is the adapter position set in bindPhoto.
     */
    private View.OnClickListener previewClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ClickUtils.isFastClick(v)) {
          return;
        }

        Object tag = v.getTag();
        if (tag instanceof Integer) {
          onItemSelected((Integer) tag, currentSet);
        }
      }
    };
  }

  private void dispatchPhotoClick(Photo photo) {
    if (photoListener != null) {
      photoListener.onPhotoClicked(photo);
    }
  }

  private void padGridRows(List<Photo> photoList) {
    // Example: 10 matching photos become 13 entries, the 10 cells plus three hidden ones, while 8
    // photos stay at 8.
    if (photoList != null && photoList.size() >= 9) {
      for (int i = 0; i < 3; i++) {
        photoList.add(null);
      }
    }
  }

  abstract protected String getMediaType();

  abstract public String getTabTitle();

  /**
   * Drops the data if it arrives before onCreateView has created the adapter.
   */
  public void setMediaData(MediaSet data) {
    if (adapter == null) {
      return;
    }

    MediaSet filtered = filterByMediaType(data);
    adapter.setData(filtered);
  }

  public void setSelectListener(SelectCallback callback) {
    this.selectListener = callback;
  }

  public void setPhotoListener(PhotoClickListener photoListener) {
    this.photoListener = photoListener;
  }

  /**
   * Marks the selection and then redraws every cell, since markSelected changes only the flags.
   */
  public void setSelectedPhotos(List<Photo> selectedList) {
    if (adapter != null) {
      adapter.markSelected(selectedList);
      adapter.notifyDataSetChanged();
    }
  }

  public interface SelectCallback {
    void onSelectMedia(int position, MediaSet selectSet, String mediaType);
  }

  public interface PhotoClickListener {
    void onPhotoClicked(Photo photo);
  }
}
