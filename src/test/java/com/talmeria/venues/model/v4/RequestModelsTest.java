/*
 * Starts a single VenuesBackend for the whole class and points the app at it through the
 * venues.baseUrl system property. Each test then sends v4 request models through API.post and
 * checks the parsed replies. Setup data is created through stub paths that call the backend
 * directly, not through the app's request stack: adding accounts, booking orders, settling
 * payments and publishing releases. post turns the asynchronous callbacks into either a return
 * value or a thrown APIError by idling the main looper until a reply arrives, and failure turns
 * that thrown error into its ErrorCode. logOut runs after every test.
 */
package com.talmeria.venues.model.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.net.ErrorCode;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.common.utils.Utils;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.cotents.table.user.OrderNetInfo;
import com.talmeria.venues.cotents.table.user.User;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.VenuesBackend;

/**
 * Each request model sent as its caller sends it (API.post with its Input) to the backend stand-in.
 * The app's singletons (UserController, DataManagerFactory) outlive a test here, so each test logs in
 * as an account of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestModelsTest {
    private static VenuesBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the backend take a free port, which port() then reports.
        backend = new VenuesBackend(0);
        System.setProperty("venues.baseUrl", "http://127.0.0.1:" + backend.port());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void loginThenOrderFeedAcceptAndRefuse() throws Exception {
        User login = login("feed");
        assertEquals("体育馆", login.stadium);
        assertEquals(0, login.pwd_mod);
        // A wrong password comes back as SERVER_CONTROL_ERROR, not as a User.
        assertSame(ErrorCode.SERVER_CONTROL_ERROR, failure(Login.Input.buildInput("feed", "wrong"), User.class));
        String a = id(stub("/stub/BookOrder", "username=feed&slots=9-10:1:50,14-16:2:100"));
        String b = id(stub("/stub/BookOrder", "username=feed"));
        stub("/stub/BookOrder", "username=feed");

        GetOrderList all = post(GetOrderList.Input.buildInput(0), GetOrderList.class);
        // With 0 as the since-time, all three orders booked above are listed, and a comes first.
        assertEquals(3, all.list.size());
        OrderNetInfo first = all.list.get(0);
        assertEquals(a, first.order_id);
        assertEquals(1, first.order_state);
        assertEquals(150, first.money);
        assertEquals(2, first.order_info.list.size());
        assertEquals(8, first.order_info.day.length());
        assertTrue(first.recv_time > 170);

        while (System.currentTimeMillis() / 1000 <= all.time) {
            Thread.sleep(50);
        }
        assertEquals(900, post(ReceiveOrder.Input.buildInput(a, 1), ReceiveOrder.class).pay_time);
        assertEquals(0, post(ReceiveOrder.Input.buildInput(b, 2), ReceiveOrder.class).pay_time);
        assertSame(ErrorCode.SERVER_CONTROL_ERROR, failure(ReceiveOrder.Input.buildInput(b, 1), ReceiveOrder.class));

        GetOrderList changed = post(GetOrderList.Input.buildInput(all.time), GetOrderList.class);
        // Only the two orders acted on come back, with states 2 and 3. The third, untouched order
        // is left out.
        assertEquals(2, changed.list.size());
        assertEquals(2, changed.list.get(0).order_state);
        assertEquals(3, changed.list.get(1).order_state);
    }

    @Test
    public void verificationCodesHistoryAndStatistics() throws Exception {
        login("codes");
        String paid = id(stub("/stub/BookOrder", "username=codes&slots=9-11:2:120"));
        // Booked for a past day, so its code is later reported as expired.
        String past = id(stub("/stub/BookOrder", "username=codes&day=20200101"));
        post(ReceiveOrder.Input.buildInput(paid, 1), ReceiveOrder.class);
        post(ReceiveOrder.Input.buildInput(past, 1), ReceiveOrder.class);
        String code = code(stub("/stub/SettlePayment", "order_id=" + paid + "&result=paid"));
        String expired = code(stub("/stub/SettlePayment", "order_id=" + past + "&result=paid"));

        ConfirmVerifyCode ok = post(ConfirmVerifyCode.Input.buildInput(code), ConfirmVerifyCode.class);
        // ret is 0 on the first confirmation, 1 when the same code is sent again (with info.time
        // set), 2 for an unknown code, and 3 for the past-day order's code.
        assertEquals(0, ok.ret);
        assertEquals(9, ok.info.list.get(0).start);
        assertEquals(2, ok.info.list.get(0).num);
        ConfirmVerifyCode again = post(ConfirmVerifyCode.Input.buildInput(code), ConfirmVerifyCode.class);
        assertEquals(1, again.ret);
        assertTrue(again.info.time > 0);
        assertEquals(2, post(ConfirmVerifyCode.Input.buildInput("1234567890"), ConfirmVerifyCode.class).ret);
        assertEquals(3, post(ConfirmVerifyCode.Input.buildInput(expired), ConfirmVerifyCode.class).ret);

        GetVerifyHistory history = post(GetVerifyHistory.Input.buildInput(0), GetVerifyHistory.class);
        // Only the successfully confirmed code appears in the history.
        assertEquals(1, history.list.size());
        assertEquals(paid, history.list.get(0).order_id);
        assertEquals(code, history.list.get(0).code);

        GetOrderStat stat = post(GetOrderStat.Input.buildInput(), GetOrderStat.class);
        assertEquals(1, stat.list.size());
        assertEquals(2, stat.list.get(0).receive);
        assertEquals(0, stat.list.get(0).refuse);
        assertEquals(220, stat.list.get(0).total);
    }

    @Test
    public void workStatePasswordChangeQuitAndUpdate() throws Exception {
        login("session");
        // An array is used because the anonymous listener can only capture effectively final
        // locals.
        final boolean[] delivered = {false};
        API.post(SetWorkState.Input.buildInput("2"), SetWorkState.class, new API.SuccessListener<SetWorkState>() {
            @Override
            public void onResponse(SetWorkState response) {
                delivered[0] = true;
            }
        }, null).cancel();
        assertEquals(2, post(SetWorkState.Input.buildInput("2"), SetWorkState.class).ret);
        assertFalse("a cancelled request was delivered", delivered[0]);
        assertEquals(1, post(SetWorkState.Input.buildInput("1"), SetWorkState.class).ret);

        // Version 0 means no release has been published yet. The SetRelease stub then publishes
        // version 7 as forced.
        assertEquals(0, post(UpdateApp.Input.buildInput(), UpdateApp.class).version);
        stub("/stub/SetRelease", "version=7&forced=1&update_info=new");
        UpdateApp update = post(UpdateApp.Input.buildInput(), UpdateApp.class);
        assertEquals(7, update.version);
        assertEquals(1, update.forced);
        assertTrue(update.url.endsWith(".apk"));

        GetOrderStat.Input withOldCookie = GetOrderStat.Input.buildInput();
        // The old password is left empty and the new one is sent as its MD5.
        ResetPassword reset = post(ResetPassword.Input.buildInput("", Utils.getMD5("654321")), ResetPassword.class);
        assertSame(ErrorCode.USER_NOT_LOGIN, failure(withOldCookie, GetOrderStat.class));
        UserController.getInstance().setCookie(TextUtil.encode(reset.cookie));
        shadowOf(Looper.getMainLooper()).idle();
        post(GetOrderStat.Input.buildInput(), GetOrderStat.class);

        // The Logout reply is read as a plain String. After it, even a freshly built request is
        // refused as not logged in.
        post(Logout.Input.buildInput(), String.class);
        assertSame(ErrorCode.USER_NOT_LOGIN, failure(GetOrderStat.Input.buildInput(), GetOrderStat.class));
    }

    /** A network change hands the system's proxy to the request stack: requests then go through it. */
    @Test
    public void networkChangeHandsTheProxyToRequests() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The proxy properties are set only for the broadcast and cleared straight after. Requests
        // therefore reach the backend only through the proxy that was handed over when the
        // broadcast was handled.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // The .invalid top-level domain is reserved and never resolves, so the request succeeds
        // only through the proxy.
        System.setProperty("venues.baseUrl", "http://venues.invalid"); // a host only the proxy reaches
        try {
            post(UpdateApp.Input.buildInput(), UpdateApp.class);
        } finally {
            System.setProperty("venues.baseUrl", "http://127.0.0.1:" + backend.port());
            // Broadcasting again while no proxy properties are set removes the proxy from later
            // requests.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // no proxy now
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The session a test opened ends as at a logout. */
    @After
    public void logOut() {
        // Clears the user id before logout, then idles so that the logout's posted work finishes
        // before the next test.
        UserUtil.setCurrentUserId(0);
        UserController.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds the account, logs in and stores the session the way LoginActivity does. */
    private User login(String name) throws Exception {
        // Creates the account with password 123456, the same password the Login input below sends.
        stub("/stub/AddAccount", "username=" + name + "&password=123456&stadium=体育馆");
        User user = post(Login.Input.buildInput(name, "123456"), User.class);
        // The login reply's cookie is encoded before UserController stores it. The assertion below
        // only checks that some cookie was stored.
        user.cookie = TextUtil.encode(user.cookie);
        UserUtil.setCurrentUserId(user.bid);
        UserController.getInstance().successLogin(user);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserController.getInstance().getCookie().isEmpty());
        return user;
    }

    private String stub(String path, String form) {
        return backend.call(path, VenuesBackend.parse(form));
    }

    private static String id(String orderJson) {
        return field(orderJson, "order_id");
    }

    private static String code(String orderJson) {
        return field(orderJson, "code");
    }

    private static String field(String json, String name) {
        // Skips past the pattern "name":" which is name.length() + 4 characters long. For order_id
        // (8 characters) the pattern is 12 characters, so start lands on the first character of
        // the value, and the value ends at the next double quote.
        int start = json.indexOf("\"" + name + "\":\"") + name.length() + 4;
        return json.substring(start, json.indexOf('"', start));
    }

    private <T> ErrorCode failure(InputBase input, Class<T> clazz) throws Exception {
        try {
            post(input, clazz);
        } catch (APIError e) {
            return e.getErrorCode();
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no error");
        return null;
    }

    /** API.post, then runs the main looper until the reply is delivered. */
    @SuppressWarnings("unchecked")
    private <T> T post(InputBase input, Class<T> clazz) throws Exception {
        // A single slot holds either the response or the APIError. null means nothing has arrived
        // yet.
        final Object[] reply = new Object[1];
        API.post(input, clazz, new API.SuccessListener<T>() {
            @Override
            public void onResponse(T response) {
                reply[0] = response;
            }
        }, new API.ErrorListener() {
            @Override
            public void onErrorResponse(APIError error) {
                reply[0] = error;
            }
        });
        // The reply comes from another thread and is delivered through the main looper, so each
        // round idles the looper and then sleeps 10 ms. The test gives up after 1000 rounds, about
        // ten seconds of sleep.
        for (int i = 0; i < 1000 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Errors are rethrown so that failure can catch them and return their ErrorCode.
        if (reply[0] instanceof APIError) {
            throw (APIError) reply[0];
        }
        assertTrue("no reply", reply[0] != null);
        return (T) reply[0];
    }
}
