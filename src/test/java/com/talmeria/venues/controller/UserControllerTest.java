/*
 * Checks that data managers taken once from DataManagerFactory follow the logged-in user. Rows
 * saved while user 42 is logged in are no longer visible through the same manager objects after
 * logout, and they come back when that user logs in again. This shows the managers switch to a
 * different user's data rather than deleting the rows.
 */
package com.talmeria.venues.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.cotents.DataManagerFactory;
import com.talmeria.venues.cotents.OrderMessageDataManager;
import com.talmeria.venues.cotents.VerifyHistoryDataManager;
import com.talmeria.venues.cotents.table.user.OrderMessage;
import com.talmeria.venues.cotents.table.user.User;
import com.talmeria.venues.cotents.table.user.VerifyHistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserControllerTest {

    /**
     * The current user id is set before successLogin. The main looper is then idled so that work
     * posted by the login has run before the caller asserts anything.
     */
    private static void login(User user) {
        UserUtil.setCurrentUserId(user.bid);
        UserController.getInstance().successLogin(user);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginAndLogoutSwitchDataManagers() {
        OrderMessageDataManager orders = DataManagerFactory.getInstance()
                .createDataManager(OrderMessageDataManager.class);
        VerifyHistoryDataManager history = DataManagerFactory.getInstance()
                .createDataManager(VerifyHistoryDataManager.class);
        User user = new User();
        user.bid = 42;
        user.stadium = "Court";
        user.cookie = "session42";
        login(user);
        assertEquals("session42", UserController.getInstance().getCookie());
        OrderMessage message = new OrderMessage();
        message.id = 7;
        orders.saveMessage(message);
        VerifyHistoryItem item = new VerifyHistoryItem();
        item.order_id = "7";
        history.saveVerifyHistory(item);

        // The id goes back to 0 before logout, the same order RequestModelsTest.logOut uses.
        UserUtil.setCurrentUserId(0);
        UserController.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserController.getInstance().isLogin());
        assertNull(orders.getMessageByMessageId(7));
        // Reads the first ten history items; an empty list means the manager no longer sees user
        // 42's item.
        assertTrue(history.getVerifyHistoryListLimit(0, 10).isEmpty());

        login(user);
        assertEquals("Court", UserController.getInstance().getUsername());
        // The same manager instances now return the rows saved before logout, so logging in
        // reconnected them to user 42's data.
        assertNotNull(orders.getMessageByMessageId(7));
        assertEquals(1, history.getVerifyHistoryListLimit(0, 10).size());
    }
}
