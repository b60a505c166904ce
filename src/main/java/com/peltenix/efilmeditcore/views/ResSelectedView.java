/*
 * Lets the user fill the placeable slots of a template, shown as a horizontal list, with picked
 * media. setData or setTemplateData builds one Photo per placeable shot, and totalCount becomes
 * the slot count. fillPhoto writes into the currently selected slot and moves the selection to the
 * next empty one. Each slot's delete button clears that slot and reselects the first empty one.
 * After each change, refreshState updates the "n/total" label, the load button background and the
 * full flag. The load button works only when full: it either hands the photos to a ViewCallback or
 * launches the edit screen.
 */
package com.peltenix.efilmeditcore.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.data.Photo;
import com.peltenix.efilmeditcore.edit.FilmEditActivity;
import com.peltenix.efilmeditcore.nvs.data.NvsTemplateVO;
import com.peltenix.efilmeditcore.nvs.help.NvsTemplateLoader;
import com.peltenix.eframework.app.BaseApplication;
import com.peltenix.eframework.image.ImageManager;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.eframework.util.LogUtil;
import com.peltenix.eframework.util.ShapeUtil;
import com.peltenix.eframework.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResSelectedView extends LinearLayout {

  /**
   * Adapter positions are stored under this key on each item view and delete button, and are read
   * back by selectByView and clearByView.
   */
  private static final int selectTagKey = R.id.tag_select_item;
  private RecyclerView photoRecyclerView;
  private PhotoAdapter photoAdapter;
  private TextView loadButton;
  private TextView selectTextView;
  private Drawable normalBackground;
  private Drawable completeBackground;
  /**
   * Slot count compared with countFilled in refreshState. applyPhotos overwrites it with the
   * number of placeable shots.
   */
  private int totalCount;
  /**
   * Set by refreshState when every slot is filled, and forced true by setShots. It gates the load
   * button and the full toast.
   */
  private boolean full;
  private ViewCallback viewCallback;
  private OperationCallback operationCallback;
  /**
   * Last custom toast. It is cancelled before another is shown and whenever the load button is
   * pressed.
   */
  private Toast toast;
  private String templateName;

  private TemplateVO templateVO;

  public interface ViewCallback {
    void onFillRequested(List<Photo> photos);
  }

  public interface OperationCallback {
    void onPhotosChanged(List<Photo> photos);
  }

  public ResSelectedView(Context context) {
    this(context, null);
  }

  public ResSelectedView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ResSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    setOrientation(LinearLayout.VERTICAL);
    normalBackground = ShapeUtil.createRoundRectDrawable(Color.parseColor("#4F4D4E"), DisplayUtil.dpToPx(2));
    completeBackground = ShapeUtil.createRoundRectDrawable(Color.parseColor("#FA4D46"), DisplayUtil.dpToPx(2));
    LayoutInflater inflater = LayoutInflater.from(context);
    View root = inflater
        .inflate(R.layout.efilm_edit_res_selected_layout, this, true);
    loadButton = root.findViewById(R.id.tvLoad);
    selectTextView = root.findViewById(R.id.tvSelect);
    photoRecyclerView = root.findViewById(R.id.rvRes);
    // Fast repeat taps are ignored. Without a ViewCallback, the click launches the edit screen
    // with the template data and name set through the setters, then finishes the host if it is an
    // Activity.
    loadButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (ClickUtils.isFastClick(v)) {
          return;
        }
        if (toast != null) {
          toast.cancel();
        }
        if (!isFull()) {
          ToastUtils.showBottomToast("缺少素材，请添加素材到空缺位置");
          return;
        }
        if (viewCallback == null) {
          FilmEditActivity.launch(v.getContext(), templateVO, templateName, photoAdapter.photos);
          if (v.getContext() instanceof Activity) {
            ((Activity) v.getContext()).finish();
          }
        } else {
          viewCallback.onFillRequested(photoAdapter.photos);
        }
      }
    });
    loadButton.setBackground(normalBackground);

    initRecyclerView();
  }

  private void applyPhotos(List<Photo> list, int totalCount, boolean selectFirst) {
    // selectFirst is false when an incoming shot already carries a selection, so that selection is
    // kept.
    if (list.size() > 0 && selectFirst) {
      Photo photo = list.get(0);
      photo.selected = true;
    }
    this.totalCount = totalCount;
    photoAdapter.setPhotos(list);
    refreshState();
  }

  private void initRecyclerView() {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    photoRecyclerView.setLayoutManager(linearLayoutManager);
    int spacing = DisplayUtil.dpToPx(15);
    photoRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Pads the outer edges. With a single item, only the right spacing applies, because the
        // last-item check is tested first.
        if (parent.getAdapter() == null) {
          return;
        }
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
          outRect.right = spacing;
        } else if (parent.getChildAdapterPosition(view) == 0) {
          outRect.left = spacing;
        }
      }
    });
    photoAdapter = new PhotoAdapter();
    // Clears the tapped slot and moves the selection to the first empty slot. The live list is
    // then passed to the OperationCallback.
    photoAdapter.deleteListener = new OnClickListener() {
          @Override public void onClick(View v) {
            if (ClickUtils.isFastClick(v)) {
              return;
            }
            photoAdapter.clearByView(v);
            refreshState();
            if (operationCallback != null) {
              operationCallback.onPhotosChanged(photoAdapter.photos);
            }
          }
        };
    photoRecyclerView.setAdapter(photoAdapter);
  }

  private void refreshState() {
    int selectedCount = photoAdapter.countFilled();
    String selectedStr = String.format(Locale.CHINA, "选择%d/%d个素材", selectedCount, totalCount);
    selectTextView.setText(selectedStr);

    // For example, 3 of 5 filled shows "3/5" with the normal background and full false, while 5 of
    // 5 switches to the complete background. An empty list with totalCount 0 also counts as full.
    if (selectedCount == totalCount) {
      loadButton.setBackground(completeBackground);
      full = true;
    } else {
      full = false;
      loadButton.setBackground(normalBackground);
    }
  }

  private void showFullToast() {
    if (toast != null) {
      toast.cancel();
    }
    // The toast uses a custom text view and the application context. A NullPointerException while
    // building it is only logged.
    try {
      TextView textView = new TextView(getContext());
      textView.setText("您已选择足够的素材，快去导入吧~");
      textView.setTextColor(Color.parseColor("#2F3336"));
      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
      int paddingH = DisplayUtil.dpToPx(20);
      int paddingV = DisplayUtil.dpToPx(10);
      textView.setPadding(paddingH, paddingV, paddingH, paddingV);
      ShapeUtil.setRoundRectBackground(textView, Color.parseColor("#EBFFFFFF"), DisplayUtil.dpToPx(6));
      toast = new Toast(BaseApplication.getApplication().getApplicationContext());
      toast.setView(textView);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.setDuration(Toast.LENGTH_SHORT);
      toast.show();
    } catch (NullPointerException exception) {
      LogUtil.debug(exception.getMessage());
    }
  }

  /**
   * fillNext returns false when no slot is selected, which happens once every slot is filled. When
   * full, the toast is shown and the refresh and scroll are skipped.
   */
  public void fillPhoto(Photo photo) {
    boolean fillResult = photoAdapter.fillNext(photo);
    if (full && !fillResult) {
      showFullToast();
      return;
    }
    refreshState();
    // Scrolls to the slot the selection moved to after filling.
    photoRecyclerView.scrollToPosition(photoAdapter.findSelectedIndex());
  }

  /**
   * After loading the shots, the complete state is forced whatever the filled count.
   */
  public void setShots(List<NvsTemplateVO.ShotInfo> shots) {
    setData(shots);
    loadButton.setBackground(completeBackground);
    full = true;
  }

  public boolean isFull() {
    return full;
  }

  /**
   * Returns the adapter's own list, so the callers and the adapter share the same Photo objects.
   */
  public List<Photo> getPhotoList() {
    return photoAdapter.photos;
  }

  private static class PhotoViewHolder extends RecyclerView.ViewHolder {
    private TextView indexText;
    private TextView durationText;
    private ImageView coverImage;
    private View container;
    private View deleteButton;

    private PhotoViewHolder(View itemView) {
      super(itemView);
      indexText = itemView.findViewById(R.id.tvIndex);
      coverImage = itemView.findViewById(R.id.ivCover);
      durationText = itemView.findViewById(R.id.tvDuration);
      container = itemView.findViewById(R.id.rlContainer);
      deleteButton = itemView.findViewById(R.id.ivDelete);
    }

    /**
     * Empty slots, where path is null, show a placeholder duration background and hide the delete
     * button. Filled slots load their cover from the file path. The duration text is modelDuration
     * divided by 1000 with one decimal, so 2500 shows "2.5s". The index is shown 1-based.
     */
    private void bindPhoto(Photo photo, int pos) {
      if (photo == null) {
        return;
      }
      itemView.setTag(selectTagKey, pos);
      deleteButton.setTag(selectTagKey, pos);
      if (photo.selected) {
        container.setBackgroundResource(R.drawable.efilm_edit_res_selected_bg);
      } else {
        container.setBackground(null);
      }
      if (photo.path == null) {
        durationText.setTextColor(Color.BLACK);
        coverImage.setImageDrawable(null);
        durationText.setBackgroundResource(R.drawable.efilm_edit_duration_bg);
        deleteButton.setVisibility(View.GONE);
      } else {
        deleteButton.setVisibility(View.VISIBLE);
        durationText.setTextColor(Color.WHITE);
        durationText.setBackground(null);
        ImageManager.getInstance().showFile(new File(photo.path), coverImage);
      }
      try {
        float durationS = photo.modelDuration / 1000f;
        String durationStr = String.format(Locale.CHINA, "%.1fs", durationS);
        durationText.setText(durationStr);
      } catch (Exception exception) {
        LogUtil.error("parse error");
      }

      indexText.setText(String.valueOf(pos + 1));
    }
  }

  private static class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> implements View.OnClickListener {
    /**
     * The adapter owns the slot list. Selection lives on Photo.selected, and at most one slot is
     * selected at a time.
     */
    private List<Photo> photos = new ArrayList<>();
    private OnClickListener deleteListener;

    /**
     * Tapping an item's root view selects that slot.
     */
    @Override public void onClick(View v) {
      if (ClickUtils.isFastClick(v)) {
        return;
      }
      selectByView(v);
    }

    private void selectByView(View view) {
      Object obj = view.getTag(selectTagKey);
      if (obj instanceof Integer) {
        int position = (Integer) obj;
        // Tapping the already-selected slot does nothing. Otherwise, selectIndex makes the tapped
        // slot the only selection.
        if (photos.get(position).selected) {
          return;
        }
        selectIndex(position);
        notifyDataSetChanged();
      }
    }

    private void setPhotos(List<Photo> list) {
      photos.clear();
      if (list == null || list.isEmpty()) {
        notifyDataSetChanged();
        return;
      }
      photos.addAll(list);
      notifyDataSetChanged();
    }

    /**
     * Copies the picked media into the selected slot, writing its path to both path and
     * replacePath.
     */
    private boolean fillNext(Photo photo) {
      Photo selectedPhoto = findSelectedPhoto();
      if (selectedPhoto == null) {
        return false;
      }
      selectedPhoto.path = photo.path;
      selectedPhoto.replacePath = photo.path;
      selectedPhoto.type = photo.type;
      selectedPhoto.size = photo.size;
      selectedPhoto.duration = photo.duration;
      // The search moves forward from the filled slot and then wraps to 0, so the selection clears
      // only when no slot is empty.
      selectNextEmpty();
      notifyDataSetChanged();
      return true;
    }

    private void clearByView(View child) {
      Object obj = child.getTag(selectTagKey);
      if (obj instanceof Integer) {
        int position = (Integer) obj;
        Photo photo = photos.get(position);
        // Only path and replacePath are reset. modelDuration, type, size and duration stay on the
        // Photo.
        photo.path = null;
        photo.replacePath = null;
        // Reselects the first empty slot, which is either the one just cleared or an earlier empty
        // slot.
        selectFirstEmpty();
        notifyDataSetChanged();
      }
    }

    private int findSelectedIndex() {
      for (int i = 0; i < photos.size(); i++) {
        if (photos.get(i).selected) {
          return i;
        }
      }
      return -1;
    }

    private Photo findSelectedPhoto() {
      for (int i = 0; i < photos.size(); i++) {
        Photo photo = photos.get(i);
        if (photos.get(i).selected) {
          return photo;
        }
      }
      return null;
    }

    private void selectIndex(int position) {
      // An index past the end is ignored. A negative index deselects every slot, because no i
      // matches it.
      if (position > photos.size() - 1) {
        return;
      }
      for (int i = 0; i < photos.size(); i++) {
        Photo photo = photos.get(i);
        photo.selected = i == position;
      }
    }

    private int countFilled() {
      int selectedCount = 0;
      for (int i = 0; i < photos.size(); i++) {
        // A slot counts as filled when either path or replacePath is non-empty.
        if (!TextUtils.isEmpty(photos.get(i).path) || !TextUtils.isEmpty(photos.get(i).replacePath)) {
          selectedCount++;
        }
      }
      return selectedCount;
    }

    private void selectFirstEmpty() {
      boolean findEmpty = false;
      for (int i = 0; i < photos.size(); i++) {
        Photo photo = photos.get(i);
        // Only path is checked here. The first slot with an empty path becomes the sole selection,
        // and if none is empty, nothing stays selected.
        if (TextUtils.isEmpty(photo.path) && !findEmpty) {
          findEmpty = true;
          photo.selected = true;
        } else {
          photo.selected = false;
        }
      }
    }

    private void clearSelection() {
      for (int i = 0; i < photos.size(); i++) {
        Photo photo = photos.get(i);
        photo.selected = false;
      }
    }

    private void selectNextEmpty() {
      int selectedIndex = findSelectedIndex();
      // The search starts just after the selection and wraps. For 4 slots with slot 1 selected and
      // slots 0 and 3 empty, the search from 2 finds 3. With slot 3 selected or nothing selected,
      // it starts at 0.
      int nextIndex = selectedIndex + 1;
      if (nextIndex > photos.size() - 1) {
        nextIndex = 0;
      }
      int emptyIndex = findEmptySlot(nextIndex);
      if (emptyIndex < 0) {
        emptyIndex = findEmptySlot(0);
      }
      // With no empty slot at all, nothing stays selected, so the next fillNext returns false.
      if (emptyIndex < 0) {
        clearSelection();
      } else {
        selectIndex(emptyIndex);
      }
    }

    private int findEmptySlot(int start) {
      for (int index = start; index < photos.size(); index++) {
        // Here a slot counts as empty when either path or replacePath is empty.
        if (TextUtils.isEmpty(photos.get(index).path)
            || TextUtils.isEmpty(photos.get(index).replacePath)) {
          return index;
        }
      }
      return -1;
    }

    @Override
    public int getItemCount() {
      return photos.size();
    }

    @Override
    public void onBindViewHolder(ResSelectedView.PhotoViewHolder holder, int position) {
      holder.bindPhoto(photos.get(position), position);
    }

    @Override
    public ResSelectedView.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View root = inflater.inflate(R.layout.efilm_edit_res_item_layout, parent, false);
      root.setOnClickListener(this);
      PhotoViewHolder viewHolder = new PhotoViewHolder(root);
      viewHolder.deleteButton.setOnClickListener(deleteListener);
      return viewHolder;
    }

  }

  public void setData(List<NvsTemplateVO.ShotInfo> shots) {
    // A null or empty list leaves the current slots and counts unchanged.
    if (shots == null || shots.isEmpty()) {
      return;
    }
    List<Photo> result = new ArrayList<>();
    boolean canSelectFirst = true;
    for (int i = 0; i < shots.size(); i++) {
      NvsTemplateVO.ShotInfo info = shots.get(i);
      // Null shots and shots that cannot be placed are skipped, so totalCount counts only
      // placeable ones. For example, 5 shots with one unplaceable give 4 slots.
      if (info == null || !info.canPlaced()) {
        continue;
      }
      Photo photo = new Photo();
      photo.id = info.getShot();
      photo.modelDuration = info.getDuration();
      photo.path = info.getSource();
      photo.selected = info.selected;
      if (photo.selected) {
        canSelectFirst = false;
      }
      result.add(photo);
    }
    applyPhotos(result, result.size(), canSelectFirst);
  }

  public void setOperationCallback(OperationCallback operationCallback) {
    this.operationCallback = operationCallback;
  }

  /**
   * The name is stored even when loading fails. A null template leaves the slots unchanged.
   */
  public void setTemplateData(String templateName) {
    this.templateName = templateName;
    NvsTemplateLoader templateLoader = new NvsTemplateLoader();
    NvsTemplateVO templateVO = templateLoader.loadTemplate(templateName);
    if (templateVO == null) {
      return;
    }
    setData(templateVO.getShotInfos());
  }

  public void setTemplateName(String templateName) {
    this.templateName = templateName;
  }

  public void setTemplateVO(TemplateVO templateVO) {
    this.templateVO = templateVO;
  }

  public void setTotalCount(int totalCount) {
    // Takes effect at the next refreshState, and the next applyPhotos overwrites it.
    this.totalCount = totalCount;
  }

  public void setViewCallback(ViewCallback callback) {
    this.viewCallback = callback;
  }
}
