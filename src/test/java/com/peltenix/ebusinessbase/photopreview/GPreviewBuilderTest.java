package com.peltenix.ebusinessbase.photopreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.peltenix.ebusinessbase.R;
import com.peltenix.ebusinessbase.TestSessionApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class GPreviewBuilderTest {

    private String clicked;

    @Test
    public void previewOpensAtTheIndexAndHandsTappedVideosOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GPreviewBuilder builder = GPreviewBuilder.from(activity);
        builder.setData(Arrays.asList(new PreviewItem("/sd/a.jpg", null),
                new PreviewItem("/sd/b.mp4", "/sd/b.mp4"), new PreviewItem("/sd/c.jpg", null)));
        builder.setCurrentIndex(1);
        builder.setType(GPreviewBuilder.IndicatorType.Number);
        builder.setOnPreviewClickListener(path -> clicked = path);
        builder.start();

        Intent started = shadowOf(activity).getNextStartedActivity();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, started).setup().get();
        ViewPager pager = preview.findViewById(R.id.vpPhotos);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.tvIndicator)).getText().toString());
        View video = null;
        View picture = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.tvPlay).getVisibility() == View.VISIBLE) video = page;
            else picture = page;
        }
        video.performClick();
        assertEquals("/sd/b.mp4", clicked);
        picture.performClick();
        assertTrue(preview.isFinishing());
    }
}
