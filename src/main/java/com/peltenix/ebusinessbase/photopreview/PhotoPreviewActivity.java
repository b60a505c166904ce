/*
 * Full-screen pager over the PreviewItems that GPreviewBuilder puts in the Intent. onCreate reads
 * the extras, builds one page per item and jumps to the start index without animation. Each page
 * loads its image through the loader held by PhotoPreviewManager, and taps consult the listener
 * kept in the same singleton. With drag on, dispatchTouchEvent sees every touch before the views
 * do and can close the screen on a downward pull.
 */
package com.peltenix.ebusinessbase.photopreview;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peltenix.ebusinessbase.R;
import com.peltenix.ebusinessbase.photopreview.listener.PreviewClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pictures GPreviewBuilder gives full screen, starting at the given index. Tapping a
 * video hands its path to the preview's listener; tapping a picture closes the preview.
 */
public class PhotoPreviewActivity extends Activity {

    /**
     * Extra keys written by GPreviewBuilder; both sides must use these same constants.
     */
    static final String EXTRA_DATA = "preview_data";
    static final String EXTRA_INDEX = "preview_index";
    static final String EXTRA_TYPE = "preview_type";
    static final String EXTRA_DRAG = "preview_drag";

    private List<PreviewItem> items;
    private TextView indicatorView;
    private boolean drag;
    /**
     * Y of the last ACTION_DOWN, compared with the following ACTION_UP to measure a downward pull.
     */
    private float downY;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebase_photo_preview_activity);
        items = (List<PreviewItem>) getIntent().getSerializableExtra(EXTRA_DATA);
        // A missing list becomes empty so getCount and the indicator never read null.
        if (items == null) {
            items = new ArrayList<>();
        }
        drag = getIntent().getBooleanExtra(EXTRA_DRAG, false);
        indicatorView = findViewById(R.id.tvIndicator);
        // The indicator is shown only when the type extra is Number; an absent extra hides it.
        boolean numbered = getIntent().getSerializableExtra(EXTRA_TYPE) == GPreviewBuilder.IndicatorType.Number;
        indicatorView.setVisibility(numbered ? View.VISIBLE : View.GONE);
        ViewPager pager = findViewById(R.id.vpPhotos);
        pager.setAdapter(new ItemAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        pager.setCurrentItem(index, false);
        // Drawn from getCurrentItem rather than the requested index because ViewPager clamps it to
        // the list; e.g. index 9 with 5 items lands on position 4 and shows 5/5.
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Positions are zero-based, so position 1 of 5 items shows 2/5.
        indicatorView.setText((position + 1) + "/" + items.size());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only with drag on. The pull counts when the finger lifts more than a quarter of the
        // window's height below where it went down: on a 2000 px window, down at 400 and up at 950
        // gives 550 > 500 and closes.
        if (drag && event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (drag && event.getAction() == MotionEvent.ACTION_UP
                && event.getY() - downY > getWindow().getDecorView().getHeight() / 4f) {
            finish();
            // Returning true without calling super consumes the UP, so the page under the finger
            // does not also get a click.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    private void onItemClick(PreviewItem item) {
        PreviewClickListener listener = PhotoPreviewManager.getInstance().getClickListener();
        // A tap on a video with a listener set hands over the video path; every other tap,
        // including a video with no listener, closes the preview.
        if (item.videoUrl != null && listener != null) {
            listener.onPreviewClick(item.videoUrl);
        } else {
            finish();
        }
    }

    private class ItemAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PreviewItem item = items.get(position);
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.ebase_photo_preview_item, container, false);
            PhotoPreviewCallback loader = PhotoPreviewManager.getInstance().getCallback();
            // Without a loader set in PhotoPreviewManager the page shows no image.
            if (loader != null) {
                loader.displayImage(page.findViewById(R.id.ivPhoto), item.url);
            }
            page.findViewById(R.id.tvPlay).setVisibility(item.videoUrl != null ? View.VISIBLE : View.GONE);
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
            // The adapter adds the page to the container itself; destroyItem removes the same view
            // object.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
