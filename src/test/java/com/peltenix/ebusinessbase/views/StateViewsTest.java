package com.peltenix.ebusinessbase.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.peltenix.ebusinessbase.R;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.ebusinessbase.dialog.DeleteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class StateViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int refreshed;
    private boolean confirmed;

    @Test
    public void emptyViewShowsItsTextsAndRefreshCallsBack() {
        EBaseEmptyView view = new EBaseEmptyView(activity);
        assertEquals("暂无作品", ((TextView) view.findViewById(R.id.tvTip)).getText().toString());
        View refresh = view.findViewById(R.id.tvRefresh);
        assertEquals(View.GONE, refresh.getVisibility());
        view.setRefreshBtn(View.VISIBLE);
        view.setViewCallback(() -> refreshed++);
        refresh.performClick();
        assertEquals(1, refreshed);
    }

    @Test
    public void deleteDialogShowsTheMessageAndConfirms() {
        DeleteDialog dialog = new DeleteDialog(activity);
        dialog.setConfirmListener(v -> confirmed = true);
        dialog.showMessage("删除视频", "删除将无法恢复");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("删除将无法恢复", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("删除", ((TextView) dialog.findViewById(R.id.tvSure)).getText().toString());
        dialog.findViewById(R.id.tvSure).performClick();
        assertTrue(confirmed);
    }
}
