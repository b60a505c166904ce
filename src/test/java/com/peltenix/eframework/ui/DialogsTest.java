/*
 * Checks two UI helpers inside a resumed Robolectric activity: CommonAlertDialog built through its
 * Builder, and ToastUtils.showBottomToast, whose toasts are read back through ShadowToast.
 */
package com.peltenix.eframework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenix.eframework.R;
import com.peltenix.eframework.TestApplication;
import com.peltenix.eframework.ui.dialog.CommonAlertDialog;
import com.peltenix.eframework.util.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DialogsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own freshly resumed
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Receives the `which` value the click listener is given.
     */
    private int clicked;

    @Test
    public void alertDialogShowsItsTextsAndButtonsCallBackAndDismiss() {
        CommonAlertDialog dialog = new CommonAlertDialog.Builder(activity)
                .setTitle("标题")
                .setMessage("内容")
                .setPositiveButton("确定", (d, which) -> clicked = which)
                .create();
        dialog.show();
        assertEquals("标题", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // No negative button was set, so its view is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_negative).getVisibility());
        dialog.findViewById(R.id.btn_positive).performClick();
        // The positive click passes BUTTON_POSITIVE to the listener and also dismisses the dialog,
        // as the next check shows.
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void toastShowsMessageAndIgnoresEmpty() {
        // An empty message shows nothing, so the toast count stays 0.
        ToastUtils.showBottomToast("");
        assertEquals(0, ShadowToast.shownToastCount());
        ToastUtils.showBottomToast("已保存");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("已保存", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
        // A message-only toast leaves the title view hidden.
        assertEquals(View.GONE, toast.getView().findViewById(R.id.toast_title).getVisibility());
    }
}
