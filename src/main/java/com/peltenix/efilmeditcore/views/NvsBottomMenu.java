/*
 * Shows a template's shots or its compound captions as two horizontal lists in a bottom menu, and
 * keeps the highlighted item in step with taps and with the playhead. setData must run first: it
 * records where each placeable shot starts on the timeline and fills both adapters with the
 * placeable shots and the caption list. setMode then chooses which list and which controls are
 * visible, and which kind of row shotAdapter binds. Taps mark one row as selected and report it to
 * ItemChangedListener, while each row's edit button opens a clip popup or forwards the click to
 * ViewCallback. A long-press drag through TouchCallback moves rows on screen, and the drop either
 * swaps two captions in the list or swaps the media sources of two shots.
 */
package com.peltenix.efilmeditcore.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.dialog.ClipSelectDialog;
import com.peltenix.efilmeditcore.data.CompoundCaptionInfo;
import com.peltenix.efilmeditcore.nvs.data.NvsTemplateVO;
import com.peltenix.efilmeditcore.selector.ReplaceResActivity;
import com.peltenix.eframework.image.ImageManager;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.eframework.util.LogUtil;
import com.peltenix.eframework.util.ThreadUtils;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsVideoFrameRetriever;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NvsBottomMenu extends LinearLayout implements View.OnClickListener {

    /**
     * View tag key that every row and its edit button carry. Rows store their adapter position as
     * an Integer. The edit button stores the position for captions and the shot key as a Long for
     * shots, and its click handler branches on that type.
     */
    private static final int selectItemTag = R.id.tag_select_item;
    private View tipLayout;
    private View replaceView;
    private RecyclerView shotRecycler;
    private RecyclerView captionRecycler;
    private View fontStyleView;
    private ItemAdapter shotAdapter;
    private ItemAdapter captionAdapter;
    private ItemChangedListener itemChangedListener;
    /**
     * Public, but assigning it directly skips the visibility and adapter updates that setMode
     * performs.
     */
    public int mode = MODE_SHOTSELECT;
    public static final int MODE_SHOTSELECT = 1;
    public static final int MODE_CAPTIONSELECT = 2;
    /**
     * Maps a shot key to the time at which that shot starts on the timeline. It is null until
     * setData runs.
     */
    private LongSparseArray<Long> trimInPoints = null;
    /**
     * Index into the filtered shot list of the shot last chosen by a tap or by the playhead, or -1
     * before any choice. onPlayheadChanged compares against it to avoid selecting the same shot
     * again.
     */
    private int currentIndex = -1;
    private List<Long> inPoints;
    /**
     * Set only by selectCaption. If no caption matches a later call, it keeps the earlier caption.
     */
    private CompoundCaptionInfo selectedCaptionInfo;
    /**
     * Read only when setMode enters caption mode, so it has to be set before that call to take
     * effect.
     */
    private boolean supportEditTextStyle = true;
    private TemplateVO templateVO;
    private int timeLineWidth;
    private ViewCallback viewCallback;

    public void setTemplateVO(TemplateVO templateVO) {
        this.templateVO = templateVO;
    }

    public void setTimeLineWidth(int timeLineWidth) {
        this.timeLineWidth = timeLineWidth;
    }

    public NvsBottomMenu(Context context) {
        this(context, null);
    }

    public NvsBottomMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NvsBottomMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * Reports the tapped position to the listener with data from shotAdapter. It is called before
     * the adapter's own selectItem, so the listener sees the choice before the rows are redrawn.
     * Out-of-range positions are ignored.
     */
    private void onItemSelected(int position) {
        if (itemChangedListener == null) return;
        if (mode == MODE_SHOTSELECT) {
            currentIndex = position;
            if (shotAdapter.shotList != null && !shotAdapter.shotList.isEmpty() && shotAdapter.shotList.size() > position) {
                itemChangedListener.onShotSelected(position, shotAdapter.shotList.get(position), getTrimInPoint(shotAdapter.shotList.get(position)));
            }
        } else if (mode == MODE_CAPTIONSELECT) {
            // shotAdapter holds the same caption list that setData handed to captionAdapter, so
            // positions from the caption list resolve to the same entries here.
            if (shotAdapter.captionList != null && !shotAdapter.captionList.isEmpty() && shotAdapter.captionList.size() > position) {
                itemChangedListener.onCaptionSelected(shotAdapter.captionList.get(position), position);
            }
        }
    }

    private void initViews(final Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.efilm_edit_nvs_res_menu_layout, this, true);
        setOrientation(LinearLayout.VERTICAL);
        tipLayout = rootView.findViewById(R.id.rlTipLayout);
        TextView tip = rootView.findViewById(R.id.tvTip);
        replaceView = rootView.findViewById(R.id.llReplace);
        shotRecycler = rootView.findViewById(R.id.rvItems);
        captionRecycler = rootView.findViewById(R.id.rvCaption);
        fontStyleView = rootView.findViewById(R.id.llFontStyle);
        replaceView.setOnClickListener(this);
        fontStyleView.setOnClickListener(this);
        // Runs before the adapters exist. That works because shot mode touches only views, and
        // updateAdapterMode returns when shotAdapter is null.
        setMode(MODE_SHOTSELECT);
        setupShotRecycler();
        setupCaptionRecycler();
    }

    /**
     * captions must not be null, because the loop calls size on it directly.
     */
    private void collectInPoints(List<CompoundCaptionInfo> compoundCaptionInfos) {
        inPoints = new ArrayList<>();
        for (int i = 0; i < compoundCaptionInfos.size(); i++) {
             inPoints.add(compoundCaptionInfos.get(i).getInPoint());
        }
    }

    /**
     * Linear search of the filtered shot list for a shot key, returning its position or -1. The
     * bound comes from getItemCount, so it matches the shot list only while shotAdapter is in shot
     * mode.
     */
    private int findShotIndex(long shot) {
        int index = -1;
        for (int i = 0; i < shotAdapter.getItemCount(); i++) {
            long s = shotAdapter.shotList.get(i).getShot();
            if (shot == s) return i;
        }
        return index;
    }

    private void dispatchItemClick(int index) {
        if (viewCallback == null) return;
        if (mode == MODE_SHOTSELECT) {
            viewCallback.onShotItemClicked(index, shotAdapter.shotList.get(index));
        } else if (mode == MODE_CAPTIONSELECT) {
            viewCallback.onCaptionItemClicked(index, shotAdapter.captionList.get(index));
        }
    }

    /**
     * Walks every shot and keeps a running sum of durations, storing the sum reached before each
     * placeable shot under that shot's key. With durations 2000, 1000 and 3000 for keys 1, 2 and
     * 3, where key 2 is not placeable, the map becomes {1: 0, 3: 3000}.
     */
    private void buildTrimPoints(List<NvsTemplateVO.ShotInfo> shots) {
        trimInPoints = new LongSparseArray<>();
        long trimIn = 0;
        for (int i = 0; i < shots.size(); i++) {
            if (shots.get(i).canPlaced()) {
                trimInPoints.put(shots.get(i).getShot(), trimIn);
                LogUtil.debug("TRIM_POINT_SLOT", "trimIn  = " + trimIn + "    index" + " " + shots.get(i).getShot());
            }
            // The sum also grows for shots that are not placeable, so later shots keep their true
            // start on the full timeline.
            trimIn += shots.get(i).getDuration();
        }
    }

    /**
     * LongSparseArray keeps its entries sorted by key. Walking from the last entry down returns
     * the latest start below the time only when shot keys rise in timeline order. With {1: 0, 3:
     * 3000}, time 3500 gives key 3, time 3000 gives key 1 because the test is strict, and time 0
     * gives -1.
     */
    private int findIndexAtTime(long time) {
        LogUtil.debug("TRIM_POINT_SLOT", "curTime  = " + time);
        for (int i = trimInPoints.size() - 1; i >= 0; i--) {
            long trimIn = trimInPoints.valueAt(i);
            if (time > trimIn) return findShotIndex(trimInPoints.keyAt(i));
        }
        return -1;
    }

    // Returns -1 when the shot has no trim-in point.
    public long getTrimInPoint(NvsTemplateVO.ShotInfo shot) {
        // setData must have run first, since trimInPoints is created there.
        int index = trimInPoints.indexOfKey(shot.getShot());
        if (index >= 0) {
            // Adding one moves the point past the shot's start. Under the strict comparison in
            // findIndexAtTime, seeking there lands on this shot: a start of 3000 returns 3001,
            // which maps back to key 3.
            return trimInPoints.get(shot.getShot()) + 1;
        }
        return -1;
    }

    /**
     * Time of the last playhead update that was handled. It starts at 0 and is set to -1 when the
     * playhead moves backward.
     */
    private long lastSeekTime;

    public void onPlayheadChanged(long time) {
        // Throttle updates; a backward jump resets the last handled time.
        if (time < lastSeekTime) {
            lastSeekTime = -1;
        }
        // Updates that arrive less than 300 time units after the last handled one are dropped.
        // After handling 1000, the value 1200 is skipped and 1400 is handled. A jump back to 500
        // resets the base to -1, so 500 is handled at once.
        if (time - lastSeekTime < 300) {
            return;
        }
        lastSeekTime = time;
        // The caption list does not follow the playhead. The time is still recorded above, which
        // keeps the throttle base current.
        if (mode == MODE_CAPTIONSELECT) return;
        // Unlike a tap, this updates the highlighted row and scroll position without notifying
        // ItemChangedListener.
        int index = findIndexAtTime(time);
        if (currentIndex == index) return;
        if (index < 0) return;
        currentIndex = index;
        if (shotAdapter == null) return;
        shotAdapter.selectItem(currentIndex);
        shotRecycler.scrollToPosition(currentIndex);

    }

    /**
     * Finds the row whose z value and attribute index both match the timeline caption, selects it,
     * clears all the others, and redraws the list. The z value is compared as a float with exact
     * equality.
     */
    public void selectCaption(NvsTimelineCompoundCaption compoundCaption, int index) {
        if (captionAdapter == null) return;
        float zVal = compoundCaption.getZValue();
        for (int i = 0; i < captionAdapter.captionList.size(); i++) {
            CompoundCaptionInfo captionInfo = captionAdapter.captionList.get(i);
            if (zVal == captionInfo.getCaptionZVal() && index == captionInfo.getSingleCaptionAttrListIndex()) {
                captionInfo.selected = true;
                selectedCaptionInfo = captionInfo;
            } else {
                captionInfo.selected = false;
            }
        }
        captionAdapter.notifyDataSetChanged();
    }

    /**
     * Used when entering caption mode. The listener hears about position 0 of the caption list,
     * while selectFirstCaption highlights the first non-null entry. The two differ only when the
     * list starts with nulls.
     */
    private void resetToStart() {
        onItemSelected(0);
        if (captionAdapter != null) {
            captionAdapter.selectFirstCaption();
        }
        if (captionRecycler != null) {
            captionRecycler.scrollToPosition(0);
        }
    }

    private void setupCaptionRecycler() {
        int innerSpace = DisplayUtil.dpToPx(9);
        int edgeMargin = DisplayUtil.dpToPx(13);
        captionAdapter = new ItemAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        captionRecycler.setLayoutManager(layoutManager);
        captionRecycler.setAdapter(captionAdapter);
        // Spacing: the first row gets a 13dp left edge, the last row 9dp on the left and 13dp on
        // the right, and every other row 9dp on the left. A list with one row matches the first
        // branch and gets no right margin.
        captionRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getAdapter() == null) return;
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = edgeMargin;
                } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.left = innerSpace;
                    outRect.right = edgeMargin;
                } else {
                    outRect.left = innerSpace;
                }
            }
        });
        // Each list has its own TouchCallback, so each keeps its own drag start and end positions.
        TouchCallback callback = new TouchCallback();
        callback.setListener(captionDragListener);
        new ItemTouchHelper(callback).attachToRecyclerView(captionRecycler);
    }

    private void setupShotRecycler() {
        int innerSpace = DisplayUtil.dpToPx(9);
        int edgeMargin = DisplayUtil.dpToPx(13);
        shotAdapter = new ItemAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        shotRecycler.setLayoutManager(layoutManager);
        shotRecycler.setAdapter(shotAdapter);
        // Same spacing rules as the caption list.
        shotRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getAdapter() == null) return;
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = edgeMargin;
                } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.left = innerSpace;
                    outRect.right = edgeMargin;
                } else {
                    outRect.left = innerSpace;
                }
            }
        });
        TouchCallback callback = new TouchCallback();
        callback.setListener(shotDragListener);
        new ItemTouchHelper(callback).attachToRecyclerView(shotRecycler);
    }

    /**
     * Data arrives only through this method. Null or empty shot lists are ignored before anything
     * is built, but captions must be non-null because collectInPoints reads it.
     */
    public void setData(List<NvsTemplateVO.ShotInfo> shots, List<CompoundCaptionInfo> captions) {
        if (shots == null || shots.isEmpty()) return;
        buildTrimPoints(shots);
        collectInPoints(captions);
        // loadData appends to the existing shot list, so a second call adds rows instead of
        // replacing them.
        shotAdapter.loadData(shots, captions);
        captionAdapter.loadData(shots, captions);
        updateAdapterMode();
    }

    /**
     * Only shotAdapter receives the mode. captionAdapter keeps its default mode of 0, which is not
     * MODE_SHOTSELECT, so it always binds, counts and selects captions.
     */
    private void updateAdapterMode() {
        if (shotAdapter == null) return;
        shotAdapter.setDisplayMode(mode);
    }

    public boolean isCaptionMode() {
        return mode == MODE_CAPTIONSELECT;
    }

    /**
     * Refreshes both lists from a posted Runnable rather than inline. Any exception thrown during
     * the refresh is logged and swallowed.
     */
    public void refreshDataAsync() {
        if (shotAdapter != null) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        shotAdapter.notifyDataSetChanged();
                        captionAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        LogUtil.error(e.getMessage());
                    }
                }
            });
        }
    }

    public void notifyCaptionsChanged() {
        if (captionAdapter != null) captionAdapter.notifyDataSetChanged();
    }

    private void notifyShotsSwapped() {
        if (viewCallback != null) {
            viewCallback.onShotsSwapped();
        }
    }

    private void notifySelectionCleared() {
        if (itemChangedListener == null) return;
        itemChangedListener.onSelectionCleared();
    }

    public CompoundCaptionInfo getCurrentCompoundCaptionInfo() {
        return selectedCaptionInfo;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps on the same view are dropped before either button acts.
        if (ClickUtils.isFastClick(v)) return;
        if (v == replaceView) {
            // Passes the filtered shot list held by shotAdapter, so it contains only placeable
            // shots.
            ReplaceResActivity.startForTemplate(v.getContext(), 2, templateVO, shotAdapter.shotList);
        } else if (v == fontStyleView) {
            if (viewCallback != null) {
                viewCallback.onFontStyleClicked();
            }
        }
    }

    public void setItemChangedListener(ItemChangedListener itemChangedListener) {
        this.itemChangedListener = itemChangedListener;
    }

    /**
     * Caption mode hides the tip area and the shot list, shows the caption list, and resets the
     * caption selection to the start. Shot mode reverses the visibility and keeps the current
     * selection. Either way, shotAdapter is switched to the new mode afterward.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (isCaptionMode()) {
            tipLayout.setVisibility(View.GONE);
            shotRecycler.setVisibility(View.GONE);
            captionRecycler.setVisibility(View.VISIBLE);
            if (supportEditTextStyle) {
                fontStyleView.setVisibility(View.VISIBLE);
            }
            resetToStart();
        } else {
            shotRecycler.setVisibility(View.VISIBLE);
            fontStyleView.setVisibility(View.GONE);
            captionRecycler.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        }
        updateAdapterMode();
    }

    /**
     * Drag handlers for the caption list. Rows move on screen during the drag, and the list itself
     * changes only on drop.
     */
    private DragListener captionDragListener = new DragListener() {
        @Override
        public void onItemReleased(int position) {
        }

        // A drop swaps the two captions in the list. The rows have already moved during the drag
        // through onItemMove, so the refresh after the swap redraws the list from the model.
        @Override
        public void onItemDropped(int from, int to) {
            Collections.swap(captionAdapter.captionList, from, to);
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    captionAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onItemMoved(int from, int to) {
            // Moves only the row on screen. The caption list is not reordered until the drop.
            captionAdapter.onItemMove(from, to);
        }
    };


    /**
     * Drag handlers for the shot list. The rows stay in timeline order, and a drop moves media
     * between shots instead.
     */
    private DragListener shotDragListener = new DragListener() {
        @Override
        public void onItemReleased(int position) {
        }

        @Override
        public void onItemDropped(int from, int to) {
            // from is the row where the drag began and to is the last row it passed over. Only the
            // two shots' sources change places.
            shotAdapter.swapShotSource(from, to);
        }

        @Override
        public void onItemMoved(int from, int to) {
            shotAdapter.onItemMove(from, to);
        }
    };

    /**
     * Shared by both lists. displayMode decides whether rows come from shotList or captionList,
     * and the count, binding and selection code all branch on it.
     */
    private final class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private List<NvsTemplateVO.ShotInfo> shotList = new ArrayList<>();
        private List<CompoundCaptionInfo> captionList;
        private int displayMode;

        /**
         * Marks the first placeable shot of the input as selected before filtering. The filtered
         * list therefore starts with a highlighted row, as long as that shot survives the filter.
         */
        private void loadData(List<NvsTemplateVO.ShotInfo> shots, List<CompoundCaptionInfo> captions) {
            if (shots != null && shots.size() > 0) {
                selectFirstPlaceable(shots);
                shotList.addAll(filterPlaceable(shots));
            }
            if (captions != null && captions.size() > 0) {
                // Keeps a reference to the caller's list instead of copying it, so swaps and
                // selection flags change that list. An empty list leaves the previous captions in
                // place.
                captionList = captions;
            }
        }

        private List<NvsTemplateVO.ShotInfo> filterPlaceable(List<NvsTemplateVO.ShotInfo> shots) {
            List<NvsTemplateVO.ShotInfo> shotInfos = new ArrayList<>();
            for (int i = 0; i < shots.size(); i++) {
                NvsTemplateVO.ShotInfo shot = shots.get(i);
                if (shot.canPlaced()) shotInfos.add(shot);
            }
            return shotInfos;
        }

        private void selectFirstPlaceable(List<NvsTemplateVO.ShotInfo> shots) {
            for (int i = 0; i < shots.size(); i++) {
                NvsTemplateVO.ShotInfo info = shots.get(i);
                if (info != null && info.canPlaced()) {
                    info.selected = true;
                    return;
                }
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.efilm_edit_res_editmode_item_layout, parent, false);
            // One listener is shared by every row. The row's position is read from its tag at
            // click time, not captured when the row is created.
            item.setOnClickListener(itemClickListener);
            return new ItemViewHolder(item);
        }

        @Override
        public void onBindViewHolder(NvsBottomMenu.ItemViewHolder holder, int position) {
            if (displayMode == NvsBottomMenu.MODE_SHOTSELECT) {
                holder.bindShot(shotList.get(position), position, shotList);
            } else {
                holder.bindCaption(captionList.get(position), position);
            }
        }

        @Override
        public int getItemCount() {
            if (displayMode == NvsBottomMenu.MODE_SHOTSELECT) {
                return shotList == null ? 0 : shotList.size();
            } else {
                return captionList == null ? 0 : captionList.size();
            }
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v)) return;
                // bindShot and bindCaption store the adapter position under this key, so the tag
                // reflects the last bind.
                Object tag = v.getTag(selectItemTag);
                if (tag instanceof Integer) {
                    int position = (int) tag;
                    onItemSelected(position);
                    selectItem(position);
                }
            }
        };

        /**
         * Called for each step of a drag with the current positions. Dragging from 1 over 2 and
         * then 3 gives calls (1, 2) and (2, 3).
         */
        private void onItemMove(int from, int to) {
            LogUtil.debug("SWAP", "from --- " + from + "     to " + to);
            notifyItemMoved(from, to);
        }

        /**
         * Swaps only the source strings of the two shots, so each shot keeps its own duration and
         * trim settings. Dragging from row 0 to row 2 exchanges the media of shots 0 and 2 and
         * leaves shot 1 untouched.
         */
        private void swapShotSource(int from, int to) {
            if (to < 0 || to >= shotList.size()) return;
            NvsTemplateVO.ShotInfo srcShot = shotList.get(from);
            NvsTemplateVO.ShotInfo targetShot = shotList.get(to);
            // A target that cannot hold media ends the drop with no swap, no callback and no
            // refresh.
            if (!targetShot.canPlaced()) return;
            String temp = srcShot.getSource();
            srcShot.setSource(targetShot.getSource());
            targetShot.setSource(temp);
            notifyShotsSwapped();
            // The full refresh puts the rows that moved during the drag back in list order, now
            // showing the swapped media.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Selects the first non-null caption, clears every later one, and redraws. Null entries
         * are skipped and keep no flag.
         */
        private void selectFirstCaption() {
            if (captionList == null || captionList.isEmpty()) return;
            boolean found = false;
            for (int i = 0; i < captionList.size(); i++) {
                CompoundCaptionInfo captionInfo = captionList.get(i);
                if (captionInfo == null) continue;
                if (!found) {
                    found = true;
                    captionInfo.selected = true;
                } else {
                    captionInfo.selected = false;
                }
            }
            notifyDataSetChanged();
        }

        private boolean canPlace(int index) {
            // Caption rows are not shots, so they can always be placed.
            return displayMode != NvsBottomMenu.MODE_SHOTSELECT || shotList.get(index).canPlaced();
        }

        private void setDisplayMode(int mode) {
            this.displayMode = mode;
            notifyDataSetChanged();
        }

        /**
         * Leaves exactly one non-null item selected in the active list and redraws. An index
         * outside the list returns before any flag changes.
         */
        private void selectItem(int index) {
            if (displayMode == NvsBottomMenu.MODE_SHOTSELECT) {
                if (index < 0 || index > shotList.size() - 1) return;
                for (int i = 0; i < shotList.size(); i++) {
                    NvsTemplateVO.ShotInfo shotInfo = shotList.get(i);
                    if (shotInfo != null) shotInfo.selected = (i == index);
                }
            } else {
                if (index < 0 || index > captionList.size() - 1) return;
                for (int i = 0; i < captionList.size(); i++) {
                    CompoundCaptionInfo captionInfo = captionList.get(i);
                    if (captionInfo != null) captionInfo.selected = (i == index);
                }
            }
            notifyDataSetChanged();
        }

    }


    /**
     * Binds one row as a shot or a caption and owns that row's edit popup. Through
     * DragStateListener, it scales the row up during a drag and back down after.
     */
    private final class ItemViewHolder extends RecyclerView.ViewHolder implements DragStateListener {

        /**
         * Cover image decoded from a video frame. It stays on the holder and is reused when the
         * holder is bound again.
         */
        private Bitmap frameBitmap;
        private long lastTrimIn = 0;
        private TextView durationView;
        private View editView;
        private ImageView coverView;
        private TextView descView;
        private View containerView;
        private TextView indexView;
        private ClipSelectDialog editPopup;
        private List<NvsTemplateVO.ShotInfo> shotList;
        private final int popupOffset = DisplayUtil.dpToPx(103);
        private final int COLOR_RED = Color.parseColor("#ffd0021b");

        /**
         * Opens a frame retriever for the file and reads one frame. The retriever is released
         * before returning, and the method returns null if the retriever cannot be created.
         */
        private Bitmap getFrameBitmap(String path, long trimIn, Context context) {
            NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
            NvsVideoFrameRetriever retriever = streamingContext.createVideoFrameRetriever(path);
            if (retriever == null) return null;
            // The trim-in is multiplied by 1000 before the call, so a trim-in of 1500 requests
            // time 1500000.
            Bitmap frame = retriever.getFrameAtTime(trimIn * 1000, 1);
            retriever.release();
            return frame;
        }

        private ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setHapticFeedbackEnabled(true);
            durationView = itemView.findViewById(R.id.tvDuration);
            editView = itemView.findViewById(R.id.llEdit);
            coverView = itemView.findViewById(R.id.ivCover);
            descView = itemView.findViewById(R.id.tvDesc);
            containerView = itemView.findViewById(R.id.rlContainer);
            indexView = itemView.findViewById(R.id.tvIndex);
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick(v)) return;
                    // Shot rows carry a Long shot key and caption rows carry an Integer position.
                    // The branches below check both the tag type and the current mode.
                    Object tag = v.getTag(selectItemTag);
                    // The listener is told the selection is cleared before either branch runs,
                    // even if neither branch acts.
                    notifySelectionCleared();
                    if (tag instanceof Long) {
                        if (mode == MODE_SHOTSELECT) {
                            int[] out = new int[2];
                            itemView.getLocationInWindow(out);
                            // The popup is created once per holder and reused for the shots later
                            // bound to it.
                            if (editPopup == null) {
                                editPopup = new ClipSelectDialog(itemView.getContext());
                            }
                            editPopup.setShot((long) tag);
                            editPopup.setShotData(shotList, templateVO, timeLineWidth);
                            // Places the popup 103dp above the row's top edge, using the row's
                            // position in the window.
                            editPopup.setLocation(out[0], out[1] - popupOffset);
                        }
                    } else if (tag instanceof Integer) {
                        if (mode == MODE_CAPTIONSELECT) {
                            dispatchItemClick((int) tag);
                        }
                    }
                }
            });
        }

        @Override
        public void onDragReleased() {
            itemView.setScaleX(1.0f);
            itemView.setScaleY(1.0f);
        }

        @Override
        public void onDragSelected() {
            notifySelectionCleared();
            itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            itemView.setScaleX(1.1f);
            itemView.setScaleY(1.1f);
        }

        /**
         * Caption rows show text instead of duration and cover. The text comes from the first
         * caption attribute, and the number label is one-based.
         */
        private void bindCaption(CompoundCaptionInfo compoundCaptionInfo, int position) {
            if (compoundCaptionInfo == null) return;
            itemView.setTag(selectItemTag, position);
            editView.setTag(selectItemTag, position);
            durationView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            descView.setVisibility(View.VISIBLE);
            if (compoundCaptionInfo.selected) {
                containerView.setBackgroundResource(R.drawable.efilm_edit_res_selected_bg);
                editView.setVisibility(View.VISIBLE);
            } else {
                containerView.setBackground(null);
                editView.setVisibility(View.GONE);
            }
            if (compoundCaptionInfo.getCaptionAttributeList() != null && !compoundCaptionInfo.getCaptionAttributeList().isEmpty()) {
                descView.setText(compoundCaptionInfo.getCaptionAttributeList().get(0).getCaptionText());
            }
            indexView.setText(String.valueOf(position + 1));
        }

        /**
         * Shot rows show a cover, a duration and a one-based number. Only the selected row gets
         * the highlighted background and the edit button.
         */
        private void bindShot(NvsTemplateVO.ShotInfo shot, int position, List<NvsTemplateVO.ShotInfo> shots) {
            if (shot == null) return;
            // Kept so that the edit popup can be given the whole shot list, not just this shot.
            shotList = shots;
            itemView.setTag(selectItemTag, position);
            editView.setTag(selectItemTag, shot.getShot());
            durationView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.GONE);
            if (shot.selected) {
                containerView.setBackgroundResource(R.drawable.efilm_edit_res_selected_bg);
                editView.setVisibility(View.VISIBLE);
            } else {
                containerView.setBackground(null);
                editView.setVisibility(View.GONE);
            }

            indexView.setText(String.valueOf(position + 1));
            durationView.setTextColor(Color.WHITE);
            durationView.setText(formatDuration(shot.getNeedDuration()));
            // A video, or a shot with no source type, that also has a nonzero trim-in gets its
            // cover from the frame at the trim-in. Every other shot loads its source through
            // ImageManager.
            if (shot.getTrimIn() != 0 && (shot.getSourceType() == null || shot.getSourceType().contains("video"))) {
                if (lastTrimIn != shot.getTrimIn()) {
                    frameBitmap = getFrameBitmap(shot.getSource(), shot.getTrimIn(), itemView.getContext());
                }
                coverView.setImageBitmap(frameBitmap);
            } else {
                ImageManager.getInstance().showUrl(shot.getSource(), coverView);
            }
        }

        /**
         * Converts to seconds with exactly one decimal place and adds "S". 1500 gives "1.5S", 2000
         * gives "2.0S" and 500 gives "0.5S".
         */
        protected String formatDuration(long duration) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            return decimalFormat.format(duration / 1000f) + "S";
        }
    }


    public interface DragStateListener {
        void onDragReleased();

        void onDragSelected();
    }

    /**
     * Long-press drag handling for both lists. It passes each move and the final drop to a
     * DragListener, and tells the row when a drag starts and ends.
     */
    private static class TouchCallback extends ItemTouchHelper.Callback {

        private DragListener listener;

        private void setListener(DragListener listener) {
            this.listener = listener;
        }

        /**
         * State for the current drag. fromPosition is set when the drag starts, and toPosition is
         * -1 until the row passes over another row.
         */
        int fromPosition, toPosition;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            boolean movable = true;
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof ItemAdapter) {
                // Looks up by layout position. In the caption adapter, canPlace always returns
                // true because its mode is never MODE_SHOTSELECT.
                movable = ((ItemAdapter) adapter).canPlace(viewHolder.getLayoutPosition());
            }
            int flags;
            // Placeable items can be dragged in every direction and swiped horizontally.
            if (movable) {
                flags = makeMovementFlags(15, 12);
            } else {
                // Shots that cannot be placed can be neither dragged nor swiped.
                flags = makeMovementFlags(0, 0);
            }
            return flags;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
             // A swipe reports the row's position and does not drop anything.
             listener.onItemReleased(viewHolder.getAdapterPosition());
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof DragStateListener) {
                ((DragStateListener) viewHolder).onDragReleased();
            }
            // A long press released without any move leaves toPosition at -1, so nothing is
            // dropped. Pressing row 1 and passing over rows 2 and 3 reports (1, 3).
            if (listener != null && toPosition >= 0) {
                listener.onItemDropped(fromPosition, toPosition);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (viewHolder.getItemViewType() != target.getItemViewType()) {
                return false;
            }
            toPosition = target.getAdapterPosition();
            listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (viewHolder instanceof DragStateListener) {
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    fromPosition = viewHolder.getAdapterPosition();
                    toPosition = -1;
                    ((DragStateListener) viewHolder).onDragSelected();
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }
    }

    /**
     * Receives drag events from TouchCallback: live moves, the final drop, and swipes.
     */
    public interface DragListener {
        void onItemReleased(int position);

        void onItemDropped(int from, int to);

        void onItemMoved(int from, int to);
    }

    /**
     * Receives selection changes: taps on rows, and clears triggered by edit clicks or drag
     * starts.
     */
    public interface ItemChangedListener {

        void onSelectionCleared();

        void onShotSelected(int index, NvsTemplateVO.ShotInfo shotInfo, long trimPoint);

        void onCaptionSelected(CompoundCaptionInfo captionInfo, int shotIndex);
    }

    /**
     * Receives clicks and edits that the host must act on: edit clicks on captions, shot source
     * swaps and the font style button.
     */
    public interface ViewCallback {
        void onShotItemClicked(int position, NvsTemplateVO.ShotInfo shot);

        void onCaptionItemClicked(int position, CompoundCaptionInfo captionInfo);

        void onShotsSwapped();

        void onFontStyleClicked();
    }

    /**
     * Takes effect only at the next setMode call into caption mode.
     */
    public void setSupportEditTextStyle(boolean supportEditTextStyle) {
        this.supportEditTextStyle = supportEditTextStyle;
    }
}
