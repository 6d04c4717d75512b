/*
 * Robolectric tests that drive the app's screens against a VenuesBackend running in the same JVM,
 * started once for the class, whose address reaches the app through the venues.baseUrl system
 * property. Each test sets up accounts, orders and payments by calling the backend directly
 * through stub, walks the app from the splash screen through login, and builds each screen the app
 * asks for from the intent it started, because Robolectric only records started activities.
 * Replies arrive on the main looper, so waitFor and nextActivity poll by idling the looper and
 * sleeping, failing after about 10 seconds. Every built screen is kept in opened, which logOut
 * closes and clears before and after each test, together with the session.
 */
package com.talmeria.venues.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.venues.R;
import com.talmeria.venues.common.net.core.HttpUtils;
import com.talmeria.venues.common.ui.list.PullListView;
import com.talmeria.venues.common.utils.CommonPreference;
import com.talmeria.venues.common.utils.PreferenceUtils;
import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.common.utils.Utils;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.service.HeartbeatService;

import backend.VenuesBackend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The screen jobs, login and kick-out among them, each from the app's start-up and login against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Shared by all tests of the class; created in startBackend and stopped in stopBackend.
	 */
	private static VenuesBackend backend;
	/**
	 * Every screen built by show or loginScreen, so that logOut can close it; static because the
	 * helpers that fill it are static.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = new VenuesBackend(0);
		// The URL uses port() rather than the constructor's argument; stopBackend clears the
		// property so it does not outlive this class in the same JVM.
		System.setProperty("venues.baseUrl", "http://127.0.0.1:" + backend.port());
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
		System.clearProperty("venues.baseUrl");
	}

	/** The app's singletons outlive a test (and a class): each starts and ends without a session, as after a logout. */
	@Before
	@After
	public void logOut() {
		for (ActivityController<?> screen : opened) {
			screen.close(); // its event handlers leave the EventCenter
		}
		// Emptied after closing so the next logOut does not close the same controllers twice.
		opened.clear();
		// Both the stored user id and the controller's session are reset; the idle then runs
		// whatever closing and logging out posted, before the next test starts.
		UserUtil.setCurrentUserId(0);
		UserController.getInstance().logout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginToldOnEmptyFieldAndWrongPasswordThenOpensMain() {
		// pwd_mod 1 makes the login go straight to MainActivity;
		// firstLoginChangesPasswordThenOpensMain uses 0 and gets ResetPasswordActivity instead.
		stub("/stub/AddAccount", "username", "north", "password", "secret1", "stadium", "北场", "pwd_mod", "1");
		LoginActivity login = loginScreen();
		// With both fields empty the toast appears during the click itself, so no waitFor is
		// needed; a wrong password needs a server reply, hence the waitFor below.
		login.findViewById(R.id.login_login_btn).performClick();
		assertEquals(login.getString(R.string.toast_input_empty), ShadowToast.getTextOfLatestToast());
		type(login, "north", "wrong1");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// Clearing here makes the service checked below the one the successful login started.
		shadowOf(app()).clearStartedServices(); // the Application's own start
		type(login, "north", "secret1");
		Intent main = nextActivity();
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && login.isFinishing());
		assertEquals(HeartbeatService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName()); // after a login
		// The title shows the stadium given to AddAccount above.
		assertEquals("北场", text(show(MainActivity.class, main).getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void requestAnsweredNotLoggedInKicksOutToLogin() {
		Activity main = main("south");
		// The app still holds this cookie, so the next request it sends with it gets a
		// not-logged-in answer.
		stub("/busAccount/Quit", "cookie", cookie()); // the session ends on the server
		main.findViewById(R.id.commute_button).performClick();
		Intent kick = nextActivity();
		// The uid is already 0 by the time the kick-out intent appears.
		assertEquals(0, UserController.getInstance().getUid());
		KickOutActivity kickOut = show(KickOutActivity.class, kick);
		kickOut.findViewById(R.id.kick_out_confirm_btn).performClick();
		// Confirming starts the login screen during the click, so getNextStartedActivity is read
		// at once instead of polling with nextActivity.
		Intent again = shadowOf(app()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && kickOut.isFinishing());
	}

	@Test
	public void firstLoginChangesPasswordThenOpensMain() {
		stub("/stub/AddAccount", "username", "first", "password", "initial", "pwd_mod", "0");
		ResetPasswordActivity reset = show(ResetPasswordActivity.class, logIn("first", "initial"));
		// On a first login the old-password field is hidden.
		assertEquals(View.GONE, reset.findViewById(R.id.reset_old_password).getVisibility());
		// The two validation toasts are checked right after the call, without waiting for any
		// reply.
		passwords(reset, "abc", "abc");
		assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
		passwords(reset, "changed1", "changed2");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

		passwords(reset, "changed1", "changed1");
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reset.isFinishing());
		// After the change the first-login flag in the preferences is false.
		assertFalse(PreferenceUtils.getPreference(app()).getBoolean(CommonPreference.IS_FIRST_LOGIN));
		// Logging in directly on the backend with the MD5 of the new password proves the server
		// stored it.
		assertTrue(stub("/busAccount/Login", "username", "first", "password", Utils.getMD5("changed1"))
				.startsWith("{\"error\":0"));
		// The app's cookie still works on the server after the change.
		assertTrue(stub("/busAccount/SetWorkState", "cookie", cookie(), "action", "1").startsWith("{\"error\":0"));
	}

	@Test
	public void tabBarSwitchesTheConsolePages() {
		Activity main = main("tabs");
		ViewPager pager = (ViewPager) main.findViewById(R.id.ScrollLayout);
		// Order, verification and history tabs select pages 0, 1 and 2; the selected label also
		// changes its text colour.
		tab(main, R.id.verification);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xff79b8fc, ((TextView) main.findViewById(R.id.verification)).getCurrentTextColor());
		tab(main, R.id.history);
		assertEquals(2, pager.getCurrentItem());
		tab(main, R.id.order);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void offDutyShowsOfflineScreenUntilBackOnDuty() {
		Activity main = main("duty");
		main.findViewById(R.id.commute_button).performClick();
		Intent next = nextActivity();
		// The commute switch takes the account off duty; a customer booking is then refused by the
		// backend.
		assertFalse(UserUtil.isOnline());
		assertTrue(stub("/stub/BookOrder", "username", "duty").contains("商户未营业"));
		OfflineActivity offline = show(OfflineActivity.class, next);
		// onKeyDown returning true means the offline screen consumes the back key.
		assertTrue(offline.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		offline.findViewById(R.id.goto_online).performClick();
		// Going online needs a server reply, so the screen finishes only after it arrives.
		waitFor(offline::isFinishing);
		assertTrue(UserUtil.isOnline());
		assertTrue(stub("/stub/BookOrder", "username", "duty").startsWith("{\"error\":0"));
	}

	@Test
	public void dutySwitchCursorCoversTheLabelOppositeItsState() {
		Activity main = main("cursor");
		// While on duty the cursor lies over the off label.
		cursorOver(main, R.id.switch_off_text); // on duty
		main.findViewById(R.id.commute_button).performClick();
		OfflineActivity offline = show(OfflineActivity.class, nextActivity());
		// A second console, built while off duty, puts the cursor over the open label and starts
		// its own offline screen, taken by the next line.
		cursorOver(show(MainActivity.class, new Intent(app(), MainActivity.class)), R.id.switch_open_text); // opened off duty
		nextActivity(); // that console's offline screen
		offline.findViewById(R.id.goto_online).performClick();
		waitFor(offline::isFinishing); // back on duty, as the tests after it start
	}

	@Test
	public void keypadRefusesEmptyAndShortCodesAndShowsAVerifiedOne() {
		Activity main = main("keypad");
		// The paid order's verification code is what the keypad is given below.
		String code = paidOrder("keypad");
		tab(main, R.id.verification);
		TextView typed = (TextView) main.findViewById(R.id.verification_text);
		main.findViewById(R.id.verification_btn).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		keys(main, "123");
		main.findViewById(R.id.verification_btn).performClick();
		assertEquals("验证码必须为10位数字", ShadowToast.getTextOfLatestToast());
		// Three deletes remove the three digits typed before.
		for (int i = 0; i < 3; i++) {
			main.findViewById(R.id.verification_delete).performClick();
		}
		// The extra digit after the code is ignored: the field keeps only the code.
		keys(main, code + "7");
		assertEquals(code, typed.getText().toString());

		main.findViewById(R.id.verification_btn).performClick();
		TextView result = (TextView) main.findViewById(R.id.verification_result_text);
		waitFor(() -> "验证成功".equals(result.getText().toString()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.verification_result_frame).getVisibility());
		View shown = main.findViewById(R.id.verification_result_frame); // the order panel has the same ids
		// These are the time slot and count of a BookOrder made with no extra parameters.
		assertEquals("9:00-10:00", text(shown, R.id.order_time_text));
		assertEquals("1场", text(shown, R.id.order_number_text));
		// Going back shows the keypad again with an empty field.
		main.findViewById(R.id.verification_result_back).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.verification_frame).getVisibility());
		assertEquals("", typed.getText().toString());
	}

	@Test
	public void orderHistoryReloadsFromServerOnPullToRefresh() {
		stub("/stub/AddAccount", "username", "history", "password", "secret", "pwd_mod", "1");
		// The order is booked before login, so the history's first load already has it.
		String id = field(stub("/stub/BookOrder", "username", "history", "mobile", "13911112222"), "order_id");
		Activity main = show(MainActivity.class, logIn("history", "secret"));
		tab(main, R.id.history);
		PullListView list = (PullListView) main.findViewById(R.id.history_list_view);
		waitFor(() -> list.getListView().getAdapter().getCount() == 2); // the row and the footer
		assertEquals("等待确认", row(list.getListView(), 0, R.id.order_history_item_status));
		assertEquals("13911112222", row(list.getListView(), 0, R.id.order_history_item_mobile));
		requestsDone(); // the first load's replies are all in, so none lands after the refresh's

		// Accepting and paying happen on the server alone; only the refresh can bring the new
		// status, and the unchanged count of 2 shows the row was replaced, not appended.
		stub("/busOrder/ReceiveOrder", "cookie", cookie(), "order_id", id, "action", "1");
		stub("/stub/SettlePayment", "order_id", id, "result", "paid");
		list.update();
		waitFor(() -> "付款成功".equals(row(list.getListView(), 0, R.id.order_history_item_status)));
		assertEquals(2, list.getListView().getAdapter().getCount());
		assertEquals("￥100", row(list.getListView(), 0, R.id.order_history_item_price));
	}

	@Test
	public void statisticsShowTheDayRows() {
		Activity main = main("stats");
		paidOrder("stats");
		String refused = field(stub("/stub/BookOrder", "username", "stats"), "order_id");
		// Action 2 refuses the order, action 1 (in paidOrder) accepts, giving one of each in the
		// day's row; the total comes from the paid order.
		stub("/busOrder/ReceiveOrder", "cookie", cookie(), "order_id", refused, "action", "2");
		tab(main, R.id.history);
		main.findViewById(R.id.statistics_btn).performClick();
		StatisticsActivity stats = show(StatisticsActivity.class, nextActivity());
		ListView list = ((PullListView) stats.findViewById(R.id.order_statistics_list)).getListView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The orders are made now, so the only row is today's date.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), row(list, 0, R.id.statices_item_date));
		assertEquals("1", row(list, 0, R.id.statistics_item_accept_number));
		assertEquals("1", row(list, 0, R.id.statistics_item_reject_number));
		assertEquals("￥100", row(list, 0, R.id.statistics_item_total));
	}

	@Test
	public void verificationHistoryGroupsCodesByDay() {
		Activity main = main("verified");
		// The codes are confirmed on the server, so the list is loaded fresh; it shows the newest
		// first, under one header.
		String first = paidOrder("verified"), second = paidOrder("verified");
		stub("/busOrder/ConfirmVerifyCode", "cookie", cookie(), "code", first);
		stub("/busOrder/ConfirmVerifyCode", "cookie", cookie(), "code", second);
		tab(main, R.id.verification);
		main.findViewById(R.id.verification_history).performClick();
		VerificationHistoryActivity history = show(VerificationHistoryActivity.class, nextActivity());
		ListView list = ((PullListView) history.findViewById(R.id.verification_history_list)).getListView();
		waitFor(() -> list.getAdapter().getCount() >= 3);
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()),
				row(list, 0, R.id.verification_history_section_date));
		assertEquals("验证成功 2", row(list, 0, R.id.verification_history_section_success));
		assertEquals(second, row(list, 1, R.id.verification_history_item_order));
		assertEquals(first, row(list, 2, R.id.verification_history_item_order));
	}

	@Test
	public void verificationHistoryLoadsMoreOfTheSameDayUnderItsHeader() {
		Activity main = main("busy");
		// Eleven codes on one day, one more than a page holds.
		for (int i = 0; i < 11; i++) {
			stub("/busOrder/ConfirmVerifyCode", "cookie", cookie(), "code", paidOrder("busy"));
		}
		tab(main, R.id.verification);
		main.findViewById(R.id.verification_history).performClick();
		VerificationHistoryActivity history = show(VerificationHistoryActivity.class, nextActivity());
		ListView list = ((PullListView) history.findViewById(R.id.verification_history_list)).getListView();
		waitFor(() -> list.getAdapter().getCount() == 12); // the day's header, a page of 10 codes, the footer
		// Clicking the footer loads the eleventh code: 13 rows are the header, 11 codes and the
		// footer, so the second page adds no second header for the same day.
		list.getAdapter().getView(11, null, list).performClick(); // load more
		assertEquals(13, list.getAdapter().getCount());
		assertEquals("验证成功 11", row(list, 0, R.id.verification_history_section_success));
	}

	@Test
	public void personalLogoutReturnsToLogin() {
		Activity main = main("leaving");
		// Kept so the test can check that this session ends on the server after logout.
		String session = cookie();
		main.findViewById(R.id.title).performClick();
		PersonalActivity personal = show(PersonalActivity.class, nextActivity());
		assertEquals("leaving场", text(personal.getWindow().getDecorView(), R.id.personal_title));

		// The personal screen's logout button uses the login_login_btn id.
		personal.findViewById(R.id.login_login_btn).performClick();
		Intent login = shadowOf(app()).getNextStartedActivity();
		assertTrue(personal.isFinishing());
		assertEquals(0, UserController.getInstance().getUid());
		// The old cookie eventually gets an error 2 reply from the server, showing logout ended
		// the session there.
		waitFor(() -> stub("/busAccount/SetWorkState", "cookie", session, "action", "1").startsWith("{\"error\":2"));
		LoginActivity again = show(LoginActivity.class, login);
		// The login screen comes back with the last username filled in.
		assertEquals("leaving", text(again.getWindow().getDecorView(), R.id.login_user_edit));
		((TextView) again.findViewById(R.id.login_passwd_edit)).setText("secret");
		again.findViewById(R.id.login_login_btn).performClick();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		Intent console = null;
		// Running one task at a time lets the check inside run between every two tasks; the loop
		// ends once the console's intent is seen and the looper is idle, and sleeps 1 ms when
		// idle, so 10000 turns are about 10 s.
		for (int i = 0; console == null || !looper.isIdle(); i++) { // one task at a time, then the rest
			assertTrue("still waiting after 10 s", i < 10000);
			if (looper.isIdle()) {
				sleep(1);
				continue;
			}
			looper.runOneTask();
			assertFalse("a uid with the ended session's cookie",
					UserController.getInstance().getUid() != 0 && session.equals(cookie()));
			// Keeps the first started activity; later turns do not replace it.
			console = console != null ? console : shadowOf(app()).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), console.getComponent().getClassName());
	}

	/** A new account, logged in, on its console. */
	private static Activity main(String name) {
		// The stadium is the name plus a suffix, which tests compare against the title.
		stub("/stub/AddAccount", "username", name, "password", "secret", "stadium", name + "场", "pwd_mod", "1");
		return show(MainActivity.class, logIn(name, "secret"));
	}

	/** The launcher's activity, without a session, opens the login screen after its second. */
	private static LoginActivity loginScreen() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		opened.add(Robolectric.buildActivity(SplashActivity.class, launch).setup());
		// One second of looper time lets the splash screen's delay elapse without sleeping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return show(LoginActivity.class, shadowOf(app()).getNextStartedActivity());
	}

	private static void type(LoginActivity login, String name, String password) {
		((TextView) login.findViewById(R.id.login_user_edit)).setText(name);
		((TextView) login.findViewById(R.id.login_passwd_edit)).setText(password);
		login.findViewById(R.id.login_login_btn).performClick();
	}

	/** The login typed on the login screen; the next screen's intent. */
	private static Intent logIn(String name, String password) {
		// Builds a fresh splash and login screen for each login.
		type(loginScreen(), name, password);
		return nextActivity();
	}

	private static <T extends Activity> T show(Class<T> screen, Intent intent) {
		// Fails early when the app started a different screen than the test expects.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> activity = Robolectric.buildActivity(screen, intent).setup();
		opened.add(activity);
		// Runs what the new screen posted while setting up.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.get();
	}

	/** A finger on a tab label presses the clickable tab item it lies in (badges wrap some labels). */
	private static void tab(Activity main, int label) {
		View view = main.findViewById(label);
		// Climbs from the label until it reaches a clickable ancestor.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void cursorOver(Activity main, int label) {
		View button = main.findViewById(R.id.commute_button);
		View cursor = button.findViewById(R.id.cursor);
		View covered = button.findViewById(label);
		// The cursor has been laid out at its measured width.
		assertEquals(cursor.getMeasuredWidth(), cursor.getWidth());
		// Compared as "left..right" strings so a failure shows both bounds at once.
		assertEquals(covered.getLeft() + ".." + covered.getRight(), cursor.getLeft() + ".." + cursor.getRight());
	}

	private static void keys(Activity main, String digits) {
		// Indexed by digit: c - '0' turns '7' into 7 and picks verification_seven.
		int[] ids = {R.id.verification_zero, R.id.verification_one, R.id.verification_two, R.id.verification_three,
				R.id.verification_four, R.id.verification_five, R.id.verification_six, R.id.verification_seven,
				R.id.verification_eight, R.id.verification_nine};
		for (char c : digits.toCharArray()) {
			main.findViewById(ids[c - '0']).performClick();
		}
	}

	private static void passwords(ResetPasswordActivity reset, String password, String confirm) {
		((TextView) reset.findViewById(R.id.reset_new_password)).setText(password);
		((TextView) reset.findViewById(R.id.reset_confirm_password)).setText(confirm);
		// Calls the screen's handler directly, with no view.
		reset.reset_password(null);
	}

	/** Books an order on the stand-in, accepts it and has the customer pay: its verification code. */
	private static String paidOrder(String name) {
		// Books, accepts with action 1, then pays on the server, and returns the code the payment
		// reply holds.
		String id = field(stub("/stub/BookOrder", "username", name), "order_id");
		stub("/busOrder/ReceiveOrder", "cookie", cookie(), "order_id", id, "action", "1");
		return field(stub("/stub/SettlePayment", "order_id", id, "result", "paid"), "code");
	}

	private static String stub(String path, String... pairs) {
		Map<String, String> p = new HashMap<>();
		// Pairs alternate key and value; an odd count throws at pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2) {
			p.put(pairs[i], pairs[i + 1]);
		}
		// Calls the backend in-process, not through HTTP, and returns its raw JSON.
		return backend.call(path, p);
	}

	private static String field(String json, String name) {
		// Matches only string values: for {"order_id":"42"} and name order_id it returns 42; the
		// assertion message is the whole JSON.
		Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
		assertTrue(json, m.find());
		return m.group(1);
	}

	private static String cookie() {
		return UserController.getInstance().getCookie();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text a list row shows in one of its views. */
	private static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row, so the text is read from the
		// current data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Intent nextActivity() {
		// A one-element array lets the lambda hand back the intent it read.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper until every request the app sent is answered and delivered. */
	private static void requestsDone() {
		waitFor(() -> {
			int[] pending = {0};
			// The predicate runs once for each queued request and returns false each time, so the
			// counter ends at the number of requests still queued.
			HttpUtils.getRequestQueue().cancelAll(request -> ++pending[0] < 0); // counts, cancels none
			return pending[0] == 0;
		});
	}

	/** Delivers the replies Volley's threads post, until the condition holds (10 s at most). */
	private static void waitFor(BooleanSupplier condition) {
		// 200 turns of 50 ms make the 10 s limit; idling first delivers what background threads
		// posted, then the sleep gives them time to post more.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("still waiting after 10 s", i < 200);
			shadowOf(Looper.getMainLooper()).idle();
			sleep(50);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Turns an interruption into a test failure, since the helpers declare no checked
			// exceptions.
			throw new AssertionError(e);
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
