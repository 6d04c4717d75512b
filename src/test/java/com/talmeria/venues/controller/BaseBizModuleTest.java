/*
 * Checks that BaseBizModule.runOnWorkingThread runs a Runnable on a thread other than the main
 * looper's thread. A latch with a five-second limit makes a task that never runs fail the test
 * instead of hanging it. The second test clears ConcurrentManager's thread pools first, so it
 * passes only if work can still be scheduled after they were cleared.
 */
package com.talmeria.venues.controller;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.talmeria.venues.common.thread.ConcurrentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BaseBizModuleTest {

    @Test
    public void workHandedToWorkingThreadRuns() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
        // An empty anonymous subclass is all that is needed to call runOnWorkingThread.
        new BaseBizModule() {
        }.runOnWorkingThread(new Runnable() {
            public void run() {
                ranOn.set(Thread.currentThread());
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // assertNotSame compares thread identity, so the test fails if the task ran on the main
        // looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), ranOn.get());
    }

    @Test
    public void workRunsAfterThePoolsWereCleared() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        ConcurrentManager.getInstance().clearAllThreadPool();
        new BaseBizModule() {
        }.runOnWorkingThread(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
