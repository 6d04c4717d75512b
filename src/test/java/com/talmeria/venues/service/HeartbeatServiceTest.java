/*
 * Runs the whole app under Robolectric against the backend through Host. Host.start and Host.stop
 * bracket the class, and each test gets its own Host instance, which end tears down afterwards.
 * Tests log in, book orders with stub calls and send push payloads, then use host.until to wait
 * for the service, the MainActivity console, notifications and sounds to reflect what happened.
 * The helpers count unreleased ShadowMediaPlayers (held), count GetOrderList calls in Host.calls
 * (polls), read ProgressWheel's private text (wheel) and collect the status text on the history
 * tab (history).
 */
package com.talmeria.venues.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.venues.Host;
import com.talmeria.venues.R;
import com.talmeria.venues.activity.MainActivity;
import com.talmeria.venues.common.ui.list.PullListView;
import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.controller.OrderController;
import com.talmeria.venues.cotents.table.user.OrderMessage;
import com.talmeria.venues.wiget.OrderPanelView;
import com.talmeria.venues.wiget.ProgressWheel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/** Orders arrive and ring: the running HeartbeatService, push and the console against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatServiceTest {
	/**
	 * A new Host per test; only the backend started in startBackend is shared.
	 */
	private final Host host = new Host();

	@BeforeClass
	public static void startBackend() throws Exception {
		Host.start();
	}

	@AfterClass
	public static void stopBackend() {
		Host.stop();
	}

	@After
	public void end() {
		host.end();
	}

	@Test
	public void theAppStartsTheServiceWhoseHeartbeatReachesTheServer() throws Exception {
		host.step();
		assertNotNull("started by the Application", host.service);
		host.login();
		// Waits for a heartbeat call whose logged entry contains error 0.
		host.until("heartbeat", () -> host.called("/busAccount/SendHeartbeat", "\"error\":0"));
	}

	@Test
	public void destroyEndsTheLoopAndReleasesThePlayers() throws Exception {
		host.step();
		// Reads the service's private thread field by reflection. After destroy, that loop must
		// end within three seconds and every player must be released.
		Field thread = HeartbeatService.class.getDeclaredField("thread");
		thread.setAccessible(true);
		Thread loop = (Thread) thread.get(host.service.get());
		host.service.destroy();
		host.service = null;
		loop.join(3000);
		assertFalse(loop.isAlive());
		assertEquals(0, held(null));
	}

	@Test
	public void pushBindRegistersTheDevice() throws Exception {
		host.login();
		// The device info call must carry a numeric channel id and be answered with error 0.
		host.until("device registration", () -> host.called("/busAccount/SubmitDeviceInfo", "channelid=\\d+.*\"error\":0"));
	}

	@Test
	public void newOrderWhileAwayRingsNotifiesAndShowsWithCountdownAndBadge() throws Exception {
		host.loginAndPoll();
		// The console goes to the background before the order arrives, so the new order raises a
		// notification and the activity is started again.
		host.main.pause().stop();
		host.book();
		host.push("{\"custom_content\":{\"type\":1,\"order_id\":\"x\"}}");
		host.until("notification", () -> host.notified().equals("您有一个新订单"));
		assertTrue(host.played(R.raw.have_new_order));
		assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		host.main.restart().resume();
		host.step();
		assertEquals("13800000000", host.text(R.id.order_wheel_phone_number));
		// The countdown text must read 02:mm or 03:mm.
		assertTrue(wheel().matches("0[23]:\\d\\d"));
		assertEquals("1", host.badge(R.id.order));
	}

	@Test
	public void badgeFollowsAfterTheConsoleWasLeft() throws Exception {
		host.loginAndPoll();
		host.main.pause().stop().restart().resume();
		host.book();
		host.push("{\"custom_content\":{\"type\":1,\"order_id\":\"x\"}}");
		host.until("badge", () -> host.badge(R.id.order).equals("1"));
		UserUtil.setSuccessPayNumber(2);
		OrderController.getInstance().changeBadgeViewNumber(); // the badge-count event alone
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", host.badge(R.id.history));
	}

	@Test
	public void orderPanelStopsTickingWhenTheConsoleIsDestroyed() throws Exception {
		host.login();
		Field field = OrderPanelView.class.getDeclaredField("thread");
		field.setAccessible(true);
		// Takes the order panel's private ticking thread, which must end within three seconds of
		// the console's destroy.
		Thread ticking = (Thread) field.get(host.main.get().findViewById(R.id.orderpanel));
		host.main.pause().stop().destroy();
		ticking.join(3000);
		assertFalse(ticking.isAlive());
	}

	@Test
	public void acceptedOrderWaitsForPaymentThenShowsPaid() throws Exception {
		String id = arrived();
		host.main.get().findViewById(R.id.order_deal_accept).performClick();
		host.until("waiting for payment", () -> history().contains("等待付款"));
		// Settles the accepted order on the backend. The push then leads to the paid notification,
		// the payed sound and a paid row in the history.
		host.stub("/stub/SettlePayment", "order_id", id, "result", "paid");
		host.push("{\"custom_content\":{\"type\":1,\"order_id\":\"" + id + "\"}}");
		host.until("paid", () -> host.notified().equals("用户支付成功") && host.played(R.raw.payed));
		host.until("paid in history", () -> history().contains("付款成功"));
	}

	@Test
	public void acceptedOrderWhosePayTimeIsOverTimesOut() throws Exception {
		// A pay window of 0 means the payment time is already over once the order is accepted.
		arrived("pay_window", "0");
		host.service.destroy(); // no poll brings the server's time-out: the console's own countdown does it
		Thread.sleep(1000); // the operator accepts a second or more after the order came
		host.main.get().findViewById(R.id.order_deal_accept).performClick();
		// The order must end up in state 6, the state this test waits for after the accept.
		host.until("paying timed out", () -> OrderController.getInstance().getOrderMessageListByState(6).size() == 1);
	}

	@Test
	public void refusedOrderShowsRefused() throws Exception {
		arrived();
		host.main.get().findViewById(R.id.order_deal_reject).performClick();
		host.until("refused", () -> host.played(R.raw.rejected) && history().contains("已拒绝"));
		assertEquals("clip players held besides the last", 1, held(R.raw.vincent));
	}

	@Test
	public void orderUnansweredPastItsWindowTurnsNotAnswered() throws Exception {
		// A two-second receive window lets the order expire without an answer, which plays the
		// time-out sound.
		arrived("recv_window", "2");
		host.until("time-out sound", () -> host.played(R.raw.time_out));
		host.until("not answered", () -> history().contains("未响应"));
	}

	@Test
	public void orderLeftPendingForAMonthTurnsNotAnswered() throws Exception {
		host.login();
		OrderMessage old = new OrderMessage();
		old.order_id = "old";
		old.order_state = 1;
		old.recv_time = 180;
		// 30 days is 2,592,000,000 ms, beyond the int range, so the product is computed as a long
		// through 30L.
		old.insertTime = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
		OrderController.getInstance().saveOrUpdateOrderMessage(old);
		host.until("time-out", () -> OrderController.getInstance().getOrderMessageListByState(1).isEmpty());
		// The month-old pending order moves from state 1 to state 7.
		assertEquals("old", OrderController.getInstance().getOrderMessageListByState(7).get(0).order_id);
	}

	@Test
	public void pushOfType1PollsAtOnce() throws Exception {
		host.loginAndPoll();
		// Counts polls before the push, so only a GetOrderList call made after it satisfies the
		// wait.
		int polls = polls();
		long at = System.currentTimeMillis();
		host.push("{\"custom_content\":{\"type\":1,\"order_id\":\"x\"}}");
		host.until("poll", () -> polls() > polls);
		// The poll must follow the push within three seconds.
		assertTrue(System.currentTimeMillis() - at < 3000);
	}

	@Test
	public void pushOfType10ReportsItsReceipt() throws Exception {
		host.login();
		host.push("{\"custom_content\":{\"type\":10,\"test_id\":\"t42\"}}");
		// A type-10 push must be reported back with its test_id and answered with error 0.
		host.until("receipt", () -> host.called("/test/PushRecvTest", "test_id=t42.*\"error\":0"));
	}

	/** Logs in, books an order and waits until the order panel offers it. */
	private String arrived(String... kv) throws Exception {
		host.loginAndPoll();
		String id = host.book(kv);
		host.push("{\"custom_content\":{\"type\":1,\"order_id\":\"" + id + "\"}}");
		host.until("order on the panel", () -> host.main.get().findViewById(R.id.order_deal_accept).isShown());
		for (int i = 0; i < 10; i++) {
			host.step(); // the new-order sound ends while the operator reads the order
		}
		return id;
	}

	/** Players not yet released, other than those of the sound skipped (null: none skipped). */
	private int held(Integer skipped) {
		int n = 0;
		synchronized (host.players) {
			for (ShadowMediaPlayer p : host.players) {
				// A player counts as held unless its source is the skipped resource, or it has
				// reached END, which the MediaPlayer state machine enters on release.
				boolean skip = skipped != null && p.getSourceResId() == skipped;
				n += skip || p.getState() == ShadowMediaPlayer.State.END ? 0 : 1;
			}
		}
		return n;
	}

	private int polls() {
		int n = 0;
		synchronized (Host.calls) {
			for (String call : Host.calls) {
				// Call log entries start with the path followed by a space, so only GetOrderList
				// calls match.
				n += call.startsWith("/busOrder/GetOrderList ") ? 1 : 0;
			}
		}
		return n;
	}

	private String wheel() throws Exception {
		Field text = ProgressWheel.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(host.main.get().findViewById(R.id.progressBarTime));
	}

	/** Opens the history tab afresh and reads the status of each order listed. */
	private String history() {
		try {
			ViewGroup tabs = (ViewGroup) host.main.get().findViewById(R.id.main_frame_tab_bar_layout);
			// Switching to the first tab before the third makes the visit a real tab change even
			// when the history is already showing.
			tabs.getChildAt(0).performClick();
			tabs.getChildAt(2).performClick();
			for (int i = 0; i < 10; i++) {
				host.step();
			}
			ListView list = ((PullListView) host.main.get().findViewById(R.id.history_list_view)).getListView();
			StringBuilder statuses = new StringBuilder();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// With a null convertView each row is built anew. A row without a status view adds
				// nothing, and each status is followed by a space so that contains checks work on
				// the joined text.
				View row = list.getAdapter().getView(i, null, list);
				TextView status = row == null ? null : (TextView) row.findViewById(R.id.order_history_item_status);
				statuses.append(status == null ? "" : status.getText() + " ");
			}
			return statuses.toString();
		} catch (Exception e) {
			// history declares no checked exceptions, so it can be called inside the until
			// conditions.
			throw new IllegalStateException(e);
		}
	}
}
