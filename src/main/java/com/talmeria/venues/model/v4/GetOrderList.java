/*
 * Request and reply shape for fetching orders. The nested Input sends the session cookie and an
 * int lasttime as POST parameters. The outer fields give total, an int time and a list of
 * OrderNetInfo that starts empty rather than null. The cookie is taken from UserController when
 * Input is built, and setCookie and setLasttime change what the next getParams call writes. The
 * two factories differ only in the WebSocket flag.
 */
package com.talmeria.venues.model.v4;

import android.util.Log;

import com.android.volley.Request;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.cotents.table.user.OrderNetInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取订单列表
 *
 */
public class GetOrderList implements Serializable {

    private static final long serialVersionUID = -139737839588078601L;
    public int total = 0;
    public List<OrderNetInfo> list = new ArrayList<>();
    public int time = 0;

    public static class Input implements InputBase {
        public static final String URL = "/busOrder/GetOrderList";

        public static Input buildInput(int lasttime) {
            return new Input(lasttime);
        }

        public static Input buildWebSocketInput(int lasttime) {
            Input input = new Input(lasttime);
            input.requestByWebSocket = true;
            return input;
        }

        private Map<String, Object> params = new HashMap<String, Object>();

        private String cookie;
        private int lasttime;
        private boolean requestByWebSocket = false;

        /**
         * Both factories pass lasttime straight through, and the cookie is read here once.
         */
        private Input(int lasttime) {
            cookie = UserController.getInstance().getCookie();
            this.lasttime = lasttime;
            // Logs each lasttime at debug level under the testnet tag, so every Input construction
            // appears in logcat.
            Log.d("testnet", "lasttime=" + lasttime);
        }

        /**
         * Reuses one map per Input and overwrites its two keys on each call; lasttime goes in as a
         * boxed Integer, not a string.
         */
        @Override
        public Map<String, Object> getParams() {
            params.put("cookie", cookie);
            params.put("lasttime", lasttime);

            return params;
        }

        @Override
        public boolean antiSpam() {
            return false;
        }

        @Override
        public boolean isWebSocketRequest() {
            return requestByWebSocket;
        }

        @Override
        public int method() {
            // POST
            return Request.Method.POST;
        }

        public String getCookie() {
            return cookie;
        }

        public void setCookie(String cookie) {
            this.cookie = cookie;
        }

        public int getLasttime() {
            return lasttime;
        }

        public void setLasttime(int lasttime) {
            this.lasttime = lasttime;
        }

        /**
         * Worked example: cookie k and lasttime 0 give
         * base/busOrder/GetOrderList?cookie=k&lasttime=0, with the values appended unencoded.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(NapEnvConfig.getInstance().getBaseUrl());
            sb.append(URL).append("?");
            sb.append("cookie=").append(cookie);
            sb.append("&lasttime=").append(lasttime);

            return sb.toString();
        }
    }
}
