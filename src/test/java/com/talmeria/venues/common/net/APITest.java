/*
 * Checks two things: a response stored through API.saveEntity is read back by readEntitySync for
 * an input built the same way, and GsonRequest decodes a body as UTF-8 when Content-Type names no
 * charset. The first test polls for the asynchronous save callback. The second calls the parse
 * method by reflection.
 */
package com.talmeria.venues.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.GsonRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import com.talmeria.venues.base.Callback;
import com.talmeria.venues.cotents.table.user.OrderStat;
import com.talmeria.venues.model.v4.GetOrderStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class APITest {

    @Test
    public void savedResponseReadsBack() throws Exception {
        GetOrderStat stat = new GetOrderStat();
        stat.total = 1;
        OrderStat day = new OrderStat();
        day.day = "20260101";
        day.receive = 4;
        stat.list.add(day);
        // The read below builds a second Input the same way and must still find the saved entity.
        GetOrderStat.Input input = GetOrderStat.Input.buildInput();

        final AtomicReference<Boolean> saved = new AtomicReference<Boolean>();
        API.saveEntity(input, stat, new Callback<Boolean>() {
            public void callback(Boolean result) {
                saved.set(result);
            }
        });
        // Up to 500 rounds of 10 ms, about 5 s, idling the main looper each time so that a
        // callback posted there can run.
        for (int i = 0; i < 500 && saved.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // saved stays null if the callback never came, and unboxing null in assertTrue throws
        // instead of failing with a message.
        assertTrue(saved.get());

        GetOrderStat read = API.readEntitySync(GetOrderStat.Input.buildInput(), GetOrderStat.class);
        assertEquals(1, read.total);
        assertEquals("20260101", read.list.get(0).day);
        assertEquals(4, read.list.get(0).receive);
    }

    @Test
    public void bodyWithoutCharsetIsReadAsUtf8() throws Exception {
        String body = "{\"error\":0,\"data\":{\"stadium\":\"一号场\"}}";
        // Only the method, URL and target class String are given; the other arguments are null.
        GsonRequest<String> request = new GsonRequest<String>(Request.Method.GET, "http://127.0.0.1/x", null, String.class, null, null, null, null);
        Method parse = GsonRequest.class.getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
        parse.setAccessible(true);
        // The body is encoded as UTF-8 and the header has no charset; parsing must return the same
        // text, non-ASCII characters included.
        Response<?> response = (Response<?>) parse.invoke(request, new NetworkResponse(200, body.getBytes("UTF-8"),
                Collections.singletonMap("Content-Type", "application/json"), false));
        assertEquals(body, response.result);
    }
}
