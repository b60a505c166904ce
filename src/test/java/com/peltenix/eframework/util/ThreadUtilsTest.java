/*
 * Checks that ThreadUtils.remove cancels only the runnable it is given among runnables posted with
 * a delay to the main looper.
 */
package com.peltenix.eframework.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    @Test
    public void removeCancelsADelayedRunnable() {
        AtomicInteger runs = new AtomicInteger();
        Runnable kept = runs::incrementAndGet;
        // This one adds 10, so a final count of 1 means it never ran and 11 means it did.
        Runnable removed = () -> runs.addAndGet(10);
        ThreadUtils.postDelayed(kept, 2000);
        ThreadUtils.postDelayed(removed, 2000);
        ThreadUtils.remove(removed);
        // Advances the main looper's clock by 3 seconds, past the 2-second delay, and runs
        // whatever is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, runs.get());
    }
}
