/*
 * Request and reply shape for an order's payment state. Input sends the cookie and an order_id as
 * POST parameters. The outer fields hold order_id, mobile, price, recv_time, pay_time,
 * order_state, owner, is_member and an OrderInfo. order_id has no setter here, so it is fixed once
 * the Input is built, while setCookie can still replace the cookie.
 */
package com.talmeria.venues.model.v4;

import com.android.volley.Request;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.cotents.table.user.OrderInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取订单支付状态
 *
 */
public class GetOrderPayState implements Serializable {
    private static final long serialVersionUID = 3796452936398584910L;
    public String order_id = null;
    public String mobile = null;
    public int price = 0;
    public int recv_time = 0;
    public int pay_time = 0;
    public int order_state = 0;
    public int owner = 0;
    public int is_member = 0;
    /**
     * Starts as a fresh OrderInfo, so reading it before any values are filled in does not hit
     * null.
     */
    public OrderInfo order_info = new OrderInfo();

    public static class Input implements InputBase {
        public static final String URL = "/busOrder/GetOrderState";

        public static Input buildInput(String order_id) {
            return new Input(order_id);
        }

        public static Input buildWebSocketInput(String order_id) {
            Input input = new Input(order_id);
            input.requestByWebSocket = true;
            return input;
        }

        private Map<String, Object> params = new HashMap<String, Object>();

        private String cookie;
        private String order_id;
        private boolean requestByWebSocket = false;

        /**
         * Captures the cookie at construction; a null order_id is kept and later put into the map
         * as a null value.
         */
        private Input(String order_id) {
            cookie = UserController.getInstance().getCookie();
            this.order_id = order_id;
        }

        /**
         * Writes cookie and order_id into the shared map on every call and returns that same map.
         */
        @Override
        public Map<String, Object> getParams() {
            params.put("cookie", cookie);
            params.put("order_id", order_id);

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
         * Worked example: cookie k and order id 42 give
         * base/busOrder/GetOrderState?cookie=k&order_id=42, with both values unencoded.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(NapEnvConfig.getInstance().getBaseUrl());
            sb.append(URL).append("?");
            sb.append("cookie=").append(cookie);
            sb.append("&order_id=").append(order_id);

            return sb.toString();
        }
    }
}
