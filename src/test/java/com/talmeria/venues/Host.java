package com.talmeria.venues;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.talmeria.venues.activity.LoginActivity;
import com.talmeria.venues.activity.MainActivity;
import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.service.HeartbeatService;
import com.talmeria.venues.wiget.BadgeView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import backend.VenuesBackend;

/**
 * Plays the system and the customers for tests: the backend stand-in (its calls are recorded), the
 * services the app starts, the push service, the app's sounds and the main looper.
 */
public class Host {
	/**
	 * Shared by every Host; start must run before any stub call and stop after the last.
	 */
	private static VenuesBackend backend;
	/** Every call the stand-in answered: "path params -> reply". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
	public ServiceController<HeartbeatService> service;
	public ActivityController<MainActivity> main;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	public String user;

	public static void start() throws Exception {
		backend = new VenuesBackend(0) {
			@Override
			public String call(String path, Map<String, String> p) {
				// Records stub calls from the tests as well as the app's own requests.
				String reply = super.call(path, p);
				calls.add(path + " " + p + " -> " + reply);
				return reply;
			}
		};
		// The app's requests go to this address, so it must be set before the app first reads it.
		System.setProperty("venues.baseUrl", "http://127.0.0.1:" + backend.port());
	}

	public static void stop() {
		backend.stop();
	}

	public Host() {
		// Static settings: the newest Host's list collects every player created from now on.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** A customer's (or the operator's) act on the stand-in; returns its data. */
	public JSONObject stub(String path, String... kv) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		// Key-value pairs; an odd count throws.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		p.put("_host", "127.0.0.1:" + backend.port());
		// The reply must be JSON with a "data" object, or this throws.
		return new JSONObject(backend.call(path, p)).getJSONObject("data");
	}

	/** A new account signs in on the login screen; the console it opens is resumed. */
	public void login() throws Exception {
		user = "u" + System.nanoTime();
		// With "1" the login goes straight to the console; "0" would open the password reset
		// first.
		stub("/stub/AddAccount", "username", user, "password", "pw", "pwd_mod", "1");
		LoginActivity login = open(LoginActivity.class, null).get();
		((TextView) login.findViewById(R.id.login_user_edit)).setText(user);
		((TextView) login.findViewById(R.id.login_passwd_edit)).setText("pw");
		login.findViewById(R.id.login_login_btn).performClick();
		until("login", login::isFinishing);
		main = open(MainActivity.class, shadowOf(app).getNextStartedActivity());
		step();
	}

	/** Logs in and waits for the service's first poll, so later orders count as new. */
	public void loginAndPoll() throws Exception {
		login();
		// A type 1 message with an empty order id prompts the poll; getLastTime turns nonzero once
		// it is done.
		push("{\"custom_content\":{\"type\":1,\"order_id\":\"\"}}");
		until("first poll", () -> UserController.getInstance().getLastTime() != 0);
	}

	public String book(String... kv) throws Exception {
		// The account name goes first, so a "username" in kv replaces it: the later put wins.
		String[] p = new String[kv.length + 2];
		p[0] = "username";
		p[1] = user;
		System.arraycopy(kv, 0, p, 2, kv.length);
		return stub("/stub/BookOrder", p).getString("order_id");
	}

	/** The push service delivers a message to the app. */
	public void push(String message) {
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message));
	}

	/** Runs the looper, starts the services the app asked for, lets real threads work. */
	public void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			// Built from the first intent only, and always as HeartbeatService, whatever the
			// intent names.
			if (service == null) {
				service = Robolectric.buildService(HeartbeatService.class, intent).create();
			}
			service.get().onStartCommand(intent, 0, 1);
		}
		Thread.sleep(50);
	}

	public void until(String what, BooleanSupplier done) throws Exception {
		// Checked before each step, 10 s of wall-clock time at most, each step at least 100 ms.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); step()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + what);
			}
		}
	}

	/** An activity the system starts and, at the test's end, destroys. */
	public <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		ActivityController<T> activity = Robolectric.buildActivity(screen, intent).setup();
		opened.add(activity);
		return activity;
	}

	/** Ends what the test started: its screens (their event handlers), the service's loop and the session. */
	public void end() {
		// Closing takes each screen through its lifecycle to destroy.
		for (ActivityController<?> activity : opened) {
			activity.close();
		}
		if (service != null) {
			service.destroy();
		}
		// Clears the session singletons so the next test starts logged out; the idle runs what
		// logout posted.
		UserUtil.setCurrentUserId(0);
		UserController.getInstance().logout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public boolean called(String path, String part) {
		synchronized (calls) {
			for (String call : calls) {
				// The trailing space keeps "/a" from matching "/ab"; part is a regex found
				// anywhere in the line, the reply included.
				if (call.startsWith(path + " ") && Pattern.compile(part).matcher(call).find()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean played(int raw) {
		synchronized (players) {
			for (ShadowMediaPlayer p : players) {
				// Counts a player started or finished, not one only prepared, paused or stopped.
				if (p.getSourceResId() == raw && (p.getState() == ShadowMediaPlayer.State.STARTED
						|| p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)) {
					return true;
				}
			}
		}
		return false;
	}

	public String notified() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first notification's title, "" when none was posted.
		return shadowOf(nm).getAllNotifications().isEmpty() ? ""
				: String.valueOf(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
	}

	/** The console's text (or "" when hidden) in the view with that id. */
	public String text(int id) {
		TextView view = (TextView) main.get().findViewById(id);
		// isShown needs the view and every ancestor visible.
		return view.isShown() ? view.getText().toString() : "";
	}

	/** The badge on the tab with that id, "" when hidden. */
	public String badge(int tab) {
		// The badge is a sibling of the tab label inside the label's parent.
		ViewGroup box = (ViewGroup) main.get().findViewById(tab).getParent();
		for (int i = 0; i < box.getChildCount(); i++) {
			View child = box.getChildAt(i);
			if (child instanceof BadgeView) {
				return child.getVisibility() == View.VISIBLE ? ((TextView) child).getText().toString() : "";
			}
		}
		return "";
	}
}
