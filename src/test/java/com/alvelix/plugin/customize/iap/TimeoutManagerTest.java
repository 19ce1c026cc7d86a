/*
 * Checks TimeoutManager's one-shot timer against real time: startOnce arms a callback, cancel
 * stops it so a later reset has nothing to restart, and reset on a live timer restarts the full
 * delay. Latches wait for the callback on whatever thread runs it, and each test ends with
 * release.
 */
package com.alvelix.plugin.customize.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class TimeoutManagerTest {

    @Test
    public void cancelStopsTheTimeoutAndResetDoesNotRevive() throws Exception {
        CountDownLatch fired = new CountDownLatch(1);
        TimeoutManager timeout = new TimeoutManager();
        timeout.startOnce(300, fired::countDown);
        assertTrue(timeout.isRunning());
        timeout.cancel();
        timeout.reset();
        // Waiting 800 ms, well past the 300 ms delay, shows the callback never fires after cancel.
        assertFalse(fired.await(800, TimeUnit.MILLISECONDS));
        assertFalse(timeout.isRunning());
        timeout.release();
    }

    @Test
    public void resetRestartsTheFullTimeoutFromNow() throws Exception {
        CountDownLatch fired = new CountDownLatch(1);
        AtomicLong firedAt = new AtomicLong();
        TimeoutManager timeout = new TimeoutManager();
        timeout.startOnce(1000, () -> {
            firedAt.set(System.nanoTime());
            fired.countDown();
        });
        Thread.sleep(300);
        long resetAt = System.nanoTime();
        timeout.reset();
        assertTrue(fired.await(3000, TimeUnit.MILLISECONDS));
        // Firing 1000 ms after the reset, not 700 ms after it (1000 minus the 300 ms already
        // slept), shows the full delay restarts; 990 leaves 10 ms for timer rounding.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(firedAt.get() - resetAt) >= 990);
        assertFalse(timeout.isRunning());
        timeout.release();
    }
}
