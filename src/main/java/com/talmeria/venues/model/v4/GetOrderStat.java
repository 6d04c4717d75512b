/*
 * Request and reply shape for order statistics. Input sends only the session cookie as a POST
 * parameter, and the outer fields give total and a list of OrderStat that starts empty rather than
 * null. The cookie is captured when the Input is built and can be replaced with setCookie. The two
 * factories differ only in the WebSocket flag.
 */
package com.talmeria.venues.model.v4;

import com.android.volley.Request;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.cotents.table.user.OrderStat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取订单统计
 *
 */
public class GetOrderStat implements Serializable {

    private static final long serialVersionUID = 671803493923773132L;
    public int total = 0;
    public List<OrderStat> list = new ArrayList<>();

    public static class Input implements InputBase {
        public static final String URL = "/busOrder/GetOrderStat";

        public static Input buildInput() {
            return new Input();
        }

        public static Input buildWebSocketInput() {
            Input input = new Input();
            input.requestByWebSocket = true;
            return input;
        }

        private Map<String, Object> params = new HashMap<String, Object>();

        private String cookie;
        private boolean requestByWebSocket = false;

        /**
         * The cookie is the only value captured, so every Input built under the same login
         * produces identical parameters.
         */
        private Input() {
            cookie = UserController.getInstance().getCookie();
        }

        /**
         * Puts just the cookie into the shared map on each call; a null cookie is stored as a null
         * value.
         */
        @Override
        public Map<String, Object> getParams() {
            params.put("cookie", cookie);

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

        /**
         * Worked example: cookie k gives base/busOrder/GetOrderStat?cookie=k, with no further
         * query parameters.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(NapEnvConfig.getInstance().getBaseUrl());
            sb.append(URL).append("?");
            sb.append("cookie=").append(cookie);

            return sb.toString();
        }
    }
}
