/*
 * Checks that a ProgressWheel shown in a Robolectric activity takes incrementProgress and setText
 * calls from a non-UI thread without throwing, and that five increments from 60 reach 70.
 */
package com.talmeria.venues.wiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ProgressWheelTest {

	/** OrderPanelView ticks the shown wheel from its own thread, 2 units a second. */
	@Test
	public void ticksFromBackgroundThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ProgressWheel wheel = new ProgressWheel(activity);
		activity.setContentView(wheel);
		wheel.setProgress(60);

		// An exception thrown on the ticker thread would not fail the test by itself, so it is
		// stored here and asserted after join.
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread ticker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < 5; i++) {
						wheel.incrementProgress();
						wheel.setText("2:" + (25 - i));
					}
				} catch (Throwable t) {
					failure.set(t);
				}
			}
		});
		ticker.start();
		ticker.join();

		assertNull(failure.get());
		assertEquals(70, wheel.progress);
	}
}
