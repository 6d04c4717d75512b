package com.talmeria.venues.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talmeria.venues.R;
import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.service.HeartbeatService;

import backend.VenuesBackend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Sign-in and kick-out, from the app's start-up against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private static VenuesBackend backend;
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = new VenuesBackend(0);
		System.setProperty("venues.baseUrl", "http://127.0.0.1:" + backend.port());
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
		System.clearProperty("venues.baseUrl");
	}

	/** Ends what a test started: its screens (their event handlers) and the session, as at a logout. */
	@After
	public void end() {
		for (ActivityController<?> screen : opened) {
			screen.close();
		}
		opened.clear();
		UserUtil.setCurrentUserId(0);
		UserController.getInstance().logout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginToldOnEmptyFieldAndWrongPasswordThenOpensMain() {
		addAccount("north", "secret1");
		LoginActivity login = startUpToLogin();
		login.findViewById(R.id.login_login_btn).performClick();
		assertEquals(login.getString(R.string.toast_input_empty), ShadowToast.getTextOfLatestToast());

		type(login, "north", "wrong1");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(app()).clearStartedServices(); // the Application's own start
		type(login, "north", "secret1");
		Intent main = waitForActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && login.isFinishing());
		assertEquals(HeartbeatService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName()); // after a login
		Activity shown = open(MainActivity.class, main);
		assertEquals("北场", ((TextView) shown.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void requestAnsweredNotLoggedInKicksOutToLogin() {
		addAccount("south", "secret2");
		LoginActivity login = startUpToLogin();
		type(login, "south", "secret2");
		Activity main = open(MainActivity.class, waitForActivity());
		Map<String, String> quit = new HashMap<>(); // the session ends on the server
		quit.put("cookie", UserController.getInstance().getCookie());
		backend.call("/busAccount/Quit", quit);

		main.findViewById(R.id.commute_button).performClick();
		Intent kick = waitForActivity();
		assertEquals(KickOutActivity.class.getName(), kick.getComponent().getClassName());
		assertEquals(0, UserController.getInstance().getUid());
		Activity kickOut = open(KickOutActivity.class, kick);
		kickOut.findViewById(R.id.kick_out_confirm_btn).performClick();
		Intent again = shadowOf(app()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && kickOut.isFinishing());
	}

	private static void addAccount(String name, String password) {
		Map<String, String> p = new HashMap<>();
		p.put("username", name);
		p.put("password", password);
		p.put("stadium", name.equals("north") ? "北场" : "南场");
		p.put("pwd_mod", "1");
		backend.call("/stub/AddAccount", p);
	}

	/** The launcher's activity, without a session, opens the login screen after its second. */
	private static LoginActivity startUpToLogin() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		open(SplashActivity.class, launch);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return open(LoginActivity.class, next);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> activity = Robolectric.buildActivity(screen, intent).setup();
		opened.add(activity);
		return activity.get();
	}

	private static void type(LoginActivity login, String name, String password) {
		((TextView) login.findViewById(R.id.login_user_edit)).setText(name);
		((TextView) login.findViewById(R.id.login_passwd_edit)).setText(password);
		login.findViewById(R.id.login_login_btn).performClick();
	}

	private static Intent waitForActivity() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Delivers the replies Volley's threads post, until the condition holds (10 s at most). */
	private static void waitFor(BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("still waiting after 10 s", i < 200);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
