/*
 * Checks that an event published from a worker thread reaches a started handler only once the main
 * looper runs, and on the main thread. It also checks that a stopped handler receives nothing.
 * BadgeHandler records the thread of each call, so both delivery and thread can be asserted.
 */
package com.talmeria.venues.common.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talmeria.venues.event.message.EventChangeBadgeViewNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {

    /**
     * Built with the application context; each event adds the current thread to calls.
     */
    static class BadgeHandler extends EventHandler implements EventChangeBadgeViewNumber {
        final List<Thread> calls = new ArrayList<Thread>();

        BadgeHandler() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onEventChangeBadgeViewNumber() {
            calls.add(Thread.currentThread());
        }
    }

    private static void publishFromWorker() throws InterruptedException {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                EventCenter.getInstance().notifyAll(EventChangeBadgeViewNumber.class);
            }
        });
        worker.start();
        // join makes sure notifyAll has returned before the count is checked, so a zero count
        // means delivery was posted rather than made directly.
        worker.join();
    }

    @Test
    public void workerEventReachesHandlerOnItsLooperUntilStopped() throws Exception {
        BadgeHandler handler = new BadgeHandler();
        // Started before publishing; after onStop below, the same event no longer arrives.
        handler.onStart();
        publishFromWorker();
        assertEquals(0, handler.calls.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handler.calls.size());
        // The call ran on the main looper's thread, not on the worker.
        assertSame(Looper.getMainLooper().getThread(), handler.calls.get(0));

        handler.onStop();
        publishFromWorker();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one: the event published after onStop was not delivered.
        assertEquals(1, handler.calls.size());
    }
}
