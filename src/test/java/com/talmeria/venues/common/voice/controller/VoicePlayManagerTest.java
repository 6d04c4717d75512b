/*
 * Drives the shared VoicePlayController from VoicePlayManager under Robolectric, with
 * ShadowMediaPlayer in place of real playback, and records every listener callback as a string so
 * each test can assert the exact order of events. The media info provider gives each source an 800
 * ms duration. Idling the main looper once therefore delivers only the prepared callback, and
 * idling for a further second lets playback finish. Listeners are removed in finally because the
 * controller is a singleton that later tests reuse.
 */
package com.talmeria.venues.common.voice.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talmeria.venues.common.voice.resource.Voice;
import com.talmeria.venues.common.voice.resource.VoiceResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayManagerTest {

	/**
	 * Each callback appends exactly one entry, so a list comparison checks both which callbacks
	 * fired and in what order.
	 */
	private final List<String> events = new ArrayList<String>();

	private final VoicePlayChangedListener listener = new VoicePlayChangedListener() {
		public void onPrepared() { events.add("prepared"); }
		public void onSucceed() { events.add("succeed"); }
		public void onError(ErrorType type) { events.add("error " + type); }
	};

	/**
	 * Writes a short header into the file at the place VoiceResourceManager picks for a new voice,
	 * so that startPlay receives a file that really exists.
	 */
	private File newVoiceFile() throws IOException {
		Voice voice = new VoiceResourceManager().createVoice();
		File file = new File(voice.filePath, voice.fileName);
		FileOutputStream out = new FileOutputStream(file);
		out.write("#!AMR\n".getBytes("US-ASCII"));
		out.close();
		return file;
	}

	@Test
	public void playsAVoiceFileAndTellsListeners() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(800, 0));
		File good = newVoiceFile();
		File bad = new File(good.getParent(), "broken.amr");
		// The file is never created. The shadow matches it by path and throws from setDataSource,
		// which the controller reports as error OTHER.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("broken"));
		VoicePlayController controller = VoicePlayManager.getInstance().getVoicePlayController();
		controller.addVoicePlayChangedListener(listener);
		try {
			controller.prepare();
			controller.startPlay(good);
			// idle runs the queued tasks without moving the clock past the 800 ms duration, so
			// succeed cannot fire yet.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Arrays.asList("prepared"), events);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(Arrays.asList("prepared", "succeed"), events);

			events.clear();
			// stopPlay must add no callback of its own, because events has to hold nothing but the
			// error afterwards.
			controller.stopPlay();
			controller.startPlay(bad);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Arrays.asList("error OTHER"), events);
			controller.release();
		} finally {
			controller.removeVoicePlayChangedListener(listener);
		}
	}

	@Test
	public void aListenerLeavesFromItsOwnCallbackAndTheOthersStillHear() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(800, 0));
		final VoicePlayController controller = VoicePlayManager.getInstance().getVoicePlayController();
		VoicePlayChangedListener once = new VoicePlayChangedListener() {
			public void onPrepared() { events.add("once"); controller.removeVoicePlayChangedListener(this); }
			public void onSucceed() { events.add("once again"); }
			public void onError(ErrorType type) { }
		};
		controller.addVoicePlayChangedListener(once);
		controller.addVoicePlayChangedListener(listener);
		try {
			controller.prepare();
			controller.startPlay(newVoiceFile());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(Arrays.asList("once", "prepared", "succeed"), events);
			controller.release();
		} finally {
			controller.removeVoicePlayChangedListener(once);
			controller.removeVoicePlayChangedListener(listener);
		}
	}
}
