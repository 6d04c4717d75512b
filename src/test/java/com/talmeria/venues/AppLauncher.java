package com.talmeria.venues;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the app on its host: does the system's part and no more. It starts the manifest's LAUNCHER
 * activity, runs the main looper, starts each activity and service the app asks for, and after each
 * step prints what the screen shows and saves it as a PNG under target/screens/. The user's part
 * comes as lines from the file named by -Dlauncher.script:
 * <pre>
 * type ID TEXT      types TEXT into the view with that id (e.g. type login_username alice)
 * click ID          clicks the view with that id (or else that text), in the dialog on top or the activity
 * back              presses back
 * push JSON         the push service delivers a message (JSON as PushMessageReceiver reads it)
 * wait SECONDS      lets time pass
 * </pre>
 * Run it with `mvn -q test -Dtest=AppLauncher` while the backend stand-in listens (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/**
	 * Activities in start order; the last is the one on screen, and only it is resumed.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * One instance per service class, kept for the whole run, as the system keeps a started
	 * service.
	 */
	private final Map<String, Service> services = new HashMap<>();
	/**
	 * Players can be created while settle walks this list; a copy-on-write list lets both go on
	 * without a ConcurrentModificationException.
	 */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
	private Application app;
	/**
	 * Numbers the PNGs so they sort in the order taken, e.g. 01-SplashActivity.png,
	 * 02-LoginActivity.png.
	 */
	private int shot;
	/**
	 * Compared by reference in show, so a toast is printed once rather than after every step.
	 */
	private CharSequence lastToast;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Clears the last run's screens so the numbering here starts clean; a failed delete is
		// ignored.
		File[] old = new File("target/screens").listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete(); // screens of an earlier run
		}
		// Every source reports a 300 ms clip with no preparation delay, so the app's sounds
		// prepare and play without real media.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The launch intent names the manifest's LAUNCHER activity; without one it is null and
		// start fails.
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle(Duration.ofSeconds(3));
		String script = System.getProperty("launcher.script");
		// With no script only the start-up screens are shown.
		BufferedReader in = new BufferedReader(script == null || script.isEmpty()
				? new StringReader("") : new FileReader(script));
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			// At most three parts, so the TEXT of "type" keeps its spaces; "type ID" alone types
			// an empty text.
			String[] part = line.split(" ", 3);
			switch (part[0]) {
				case "type": ((TextView) find(part[1])).setText(part.length > 2 ? part[2] : ""); break;
				case "click": click(find(part[1])); break;
				case "back": back(); break;
				// Drops "push " and its single space; a bare "push" throws.
				case "push": push(line.substring(5)); break;
				// Neither of these settles a second time: wait runs exactly its own seconds.
				case "wait": settle(Duration.ofSeconds(Long.parseLong(part[1]))); continue;
				default: System.out.println("unknown command"); continue;
			}
			settle(Duration.ofSeconds(2));
		}
		for (Service service : services.values()) {
			service.onDestroy();
		}
	}

	/** Runs the looper and lets the app's threads work for a while, then shows the screen. */
	private void settle(Duration time) throws Exception {
		// Steps of 100 ms, rounded up: 250 ms runs 3 steps, 300 ms in all. Zero runs none but
		// still shows the screen.
		for (long left = time.toMillis(); left > 0; left -= 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (ShadowMediaPlayer player : players) {
				if (player.isReallyPlaying()) {
					// a looping shadow doubles its pending events at every wrap: restart it with one
					player.doStop();
					player.doStart();
				}
			}
			// Real time for the app's own threads: the looper's clock is simulated and does not
			// wait for them.
			Thread.sleep(100);
			system();
		}
		show();
	}

	/** Starts what the app asked for and finishes what it finished. */
	private void system() {
		// Each call takes an intent off the queue, so every start is handled once.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			String name = intent.getComponent().getClassName();
			Service service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService(classOf(intent.getComponent()), intent).create().get();
				services.put(name, service);
			}
			// Flags 0 and start id 1 on every start, also for a service already created.
			service.onStartCommand(intent, 0, 1);
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			// An intent without a component is not resolved here, only reported.
			if (intent.getComponent() == null) {
				System.out.println("(the system would handle " + intent + ")");
			} else {
				// Clearing the task tears the stack down top first before the new activity starts.
				if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
					while (!stack.isEmpty()) {
						stack.remove(stack.size() - 1).pause().stop().destroy();
					}
				}
				start(intent);
			}
		}
		// Top down, so removing index i does not shift the entries still to visit.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				// Only the top one is resumed and needs pause and stop first; those below were
				// already stopped by start.
				boolean top = i == stack.size() - 1;
				ActivityController<? extends Activity> gone = stack.remove(i);
				(top ? gone.pause().stop() : gone).destroy();
				// Uncovering the next one restarts it; if it is finishing too, the next round ends
				// it the same way.
				if (top && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
	}

	private void start(Intent intent) {
		// The covered activity pauses and stops before the new one is created, as on a device.
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(Robolectric.buildActivity(classOf(intent.getComponent()), intent).setup());
	}

	@SuppressWarnings("unchecked")
	private <T> Class<T> classOf(ComponentName component) {
		try {
			return (Class<T>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void back() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog takes back before the activity; with neither, back does nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.onBackPressed();
		} else if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).get().onBackPressed();
		}
	}

	private void push(String message) {
		// setPackage keeps the broadcast to this app's receivers.
		Intent intent = new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName());
		intent.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message);
		app.sendBroadcast(intent);
	}

	/** A finger on a view presses the clickable view it lies in. */
	private void click(View view) {
		// Stops at the root, whose parent is not a View, and clicks that even if it is not
		// clickable.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The view with that id, or else with that text, in the dialog on top or the activity. */
	private View find(String idOrText) {
		// 0 when no id has that name; only then is the text searched.
		int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = null;
		if (dialog != null && dialog.isShowing()) {
			view = find(dialog.getWindow().getDecorView(), id, idOrText);
		}
		if (view == null && !stack.isEmpty()) {
			view = find(stack.get(stack.size() - 1).get().getWindow().getDecorView(), id, idOrText);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + idOrText + " on this screen");
		}
		return view;
	}

	/**
	 * With an id the whole tree is searched by id and the text is never tried; otherwise the first
	 * TextView with equal text wins, depth first.
	 */
	private View find(View view, int id, String text) {
		if (id != 0) {
			return view.findViewById(id);
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Prints the texts on the screen (and a dialog over it) and saves it as a PNG. */
	private void show() throws Exception {
		if (stack.isEmpty()) {
			System.out.println("(no activity)");
			return;
		}
		Activity activity = stack.get(stack.size() - 1).get();
		System.out.println("== " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		print(root, "  ");
		save(root, activity.getClass().getSimpleName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "  ");
			save(dialog.getWindow().getDecorView(), "dialog");
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && toast != lastToast) {
			System.out.println("== toast: " + toast);
			lastToast = toast;
		}
	}

	private void print(View view, String indent) {
		// A hidden or wholly off-screen view is skipped with all its children.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Views without an id print empty brackets.
			String id = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println(indent + "[" + id + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}

	private void save(View root, String name) throws Exception {
		// A view not yet laid out has no size, and createBitmap rejects a zero width or height.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bitmap starts transparent; white underneath matches a screen's background.
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 does not change the file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   (saved " + file + ")");
	}
}
