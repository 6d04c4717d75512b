/*
 * Checks that CommonLog writes each message to a log file on external storage with its level, tag
 * and formatted text, and that debug lines are dropped once the release flag is set. Each test
 * resets the FileLogger singleton by reflection. logText waits on the logger's worker queue before
 * it reads the files.
 */
package com.talmeria.venues.common.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommonLogTest {

	/** The SD card is mounted. FileLogger is a process-wide singleton and each test has its own storage: start afresh. */
	@Before
	public void freshLogger() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Field instance = FileLogger.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// Clearing the static mInstance makes the next getInstance build a logger for this test's
		// storage instead of reusing one from an earlier test.
		instance.set(null, null);
	}

	@After
	public void debugBuild() {
		// The release flag is static, so it is put back to debug for the tests that follow.
		CommonLog.setIsReleased(false);
	}

	private static String logText() throws Exception {
		Field queue = FileLogger.class.getDeclaredField("mWorkingQueue");
		queue.setAccessible(true);
		ExecutorService worker = (ExecutorService) queue.get(FileLogger.getInstance());
		// Waiting up to 5 s on an empty task queued behind the log writes lets those writes run
		// before the files are read.
		worker.submit(() -> { }).get(5, TimeUnit.SECONDS);
		// Every file in the log folder is joined, since the lines may be split across several
		// files.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.talmeria.venues/files/log");
		StringBuilder text = new StringBuilder();
		for (File file : dir.listFiles()) { // one file per 15 minutes
			text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		return text.toString();
	}

	@Test
	public void screensLogToTheFileByLevel() throws Exception {
		CommonLog.setIsReleased(false); // a debug build (the app sets it from its environment)
		// The tag passed here is longer than the one the expected text looks for, which is
		// OrderMessageDataManager.
		CommonLog log = CommonLog.getLog("OrderMessageDataManagerTooLong");
		// Format arguments are applied, so the file must hold "saved 3 orders".
		log.d("saved %d orders", 3);
		log.e(new IllegalStateException("x"), "bad state %s", "s1");
		CommonLog.setIsReleased(true);
		log.d("hidden in release");
		log.w("late reply %s", "r1");

		String text = logText();
		assertTrue(text, text.contains("[LEVEL:debug] [tag:OrderMessageDataManager]"));
		assertTrue(text, text.contains("[info:saved 3 orders]"));
		assertTrue(text, text.contains("[LEVEL:ERROR]") && text.contains("[info:bad state s1]"));
		assertTrue(text, text.contains("[LEVEL:WARN]") && text.contains("[info:late reply r1]"));
		// The debug call made after setIsReleased(true) must not reach the file, while the warning
		// made after it does.
		assertFalse(text, text.contains("hidden in release"));
	}
}
