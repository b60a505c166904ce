/*
 * Drives the rename screen under Robolectric. setUp connects through Films and builds a bare host
 * activity. The test starts the rename from that host, builds the activity it queued, taps confirm
 * and waits for the toast that the answer shows.
 */
package com.peltenix.efilmeditcore.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.peltenix.ebusinessbase.StandIn;
import com.peltenix.ebusinessbase.TestSessionApplication;
import com.peltenix.efilmeditcore.Films;
import com.peltenix.efilmeditcore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rename screen of a finished work. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSessionApplication.class)
public class WorksScreensTest {

    private Activity works;

    @Before
    public void setUp() throws Exception {
        Films.connect();
        // The host only serves to start the rename intent, so a plain Activity is enough.
        works = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void renameOfAWorkTheServerDoesNotHoldStaysOpenWithTheError() throws Exception {
        // The id "404" names a work the server does not hold, so confirm gets an error answer.
        RenameActivity.startRename(works, "作品", "404");
        // startRename only queues an intent on the host, and the screen is created here from that
        // queued intent.
        RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, shadowOf(works).getNextStartedActivity()).setup().get();
        rename.findViewById(R.id.tvConfirm).performClick();
        // The answer does not come back at once, so the test polls until a toast is shown.
        StandIn.await(() -> StandIn.toast() != null);
        assertEquals("作品不存在", StandIn.toast());
        // An error answer must not close the screen.
        assertTrue(!rename.isFinishing());
    }
}
