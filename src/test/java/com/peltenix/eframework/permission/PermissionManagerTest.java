/*
 * Tests PermissionManager. When a permission is already held, the request is answered at once.
 * Otherwise it starts PermissionHandlerActivity, which asks the system and reports the request
 * code and an all-granted flag to the callback. The tests build that activity from the recorded
 * intent and feed onRequestPermissionsResult by hand in place of the system's answer. The result
 * field stays null until the callback runs, which lets a test tell "not answered yet" apart from a
 * denial.
 */
package com.peltenix.eframework.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.peltenix.eframework.R;
import com.peltenix.eframework.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class PermissionManagerTest {

    /**
     * A boxed Boolean, so null can mean the callback has not run, separate from true and false.
     */
    private Boolean result;

    /**
     * Makes a rationale request for CAMERA with code 7. It checks that the handler activity was
     * the one started and that it asked the system for CAMERA, then returns the activity for the
     * test to answer.
     */
    private PermissionHandlerActivity request(boolean showRationale) {
        Application app = RuntimeEnvironment.getApplication();
        PermissionManager.getInstance().requestWithRationale(app, 7, new String[]{Manifest.permission.CAMERA},
                new String[]{"拍摄需要相机权限。"}, showRationale, (code, allGranted) -> {
                    // The caller's code 7 must come back unchanged, even though the tests answer
                    // the activity with request code 0.
                    assertEquals(7, code);
                    result = allGranted;
                });
        // Robolectric records the start instead of launching the activity, so the test builds the
        // activity itself from this intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionHandlerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PermissionHandlerActivity> controller =
                Robolectric.buildActivity(PermissionHandlerActivity.class, intent).setup();
        PermissionHandlerActivity activity = controller.get();
        // setup() runs the activity's creation, and this check shows the system request was made
        // during it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        return activity;
    }

    @Test
    public void grantedRequestReportsGrantedAndFinishes() {
        PermissionHandlerActivity activity = request(false);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Boolean.TRUE, result);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permanentDenialShowsSettingsDialogAndCancelReportsDenied() {
        // With showRationale set, a denial leads to the settings dialog checked below.
        PermissionHandlerActivity activity = request(true);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("获取必要权限", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Still null because the answer waits for the user's choice in the dialog.
        assertEquals(null, result);
        // The negative button reports false and finishes the activity.
        dialog.findViewById(R.id.btn_negative).performClick();
        assertEquals(Boolean.FALSE, result);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alreadyGrantedPermissionAnswersWithoutScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted beforehand, the callback runs during request itself, and
        // null rationale texts are accepted on this path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionManager.getInstance().request(app, 3, new String[]{Manifest.permission.CAMERA}, null,
                (code, allGranted) -> result = allGranted);
        assertEquals(Boolean.TRUE, result);
        // getNextStartedActivity returns null here because no handler activity was started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void permissionListedTwiceIsAnswered() {
        Application app = RuntimeEnvironment.getApplication();
        String camera = Manifest.permission.CAMERA;
        // The same permission is listed twice. Two granted results for it must still count as all
        // granted, and the activity must finish.
        PermissionManager.getInstance().request(app, 5, new String[]{camera, camera}, null,
                (code, allGranted) -> result = allGranted);
        PermissionHandlerActivity activity = Robolectric.buildActivity(PermissionHandlerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        activity.onRequestPermissionsResult(0, new String[]{camera, camera},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Boolean.TRUE, result);
        assertTrue(activity.isFinishing());
    }
}
