/*
 * Request and reply shape for confirming a verification code on an order. The outer Serializable's
 * public fields hold ret, phone, card_no, name and a ConfirmVerifyData. The nested Input carries
 * the session cookie and the code as POST parameters. The cookie is captured when Input is built,
 * so setCookie is the way to refresh it on an existing Input. The two factories differ only in
 * what isWebSocketRequest reports.
 */
package com.talmeria.venues.model.v4;

import com.android.volley.Request;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.cotents.table.user.ConfirmVerifyData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 核销订单
 *
 */
public class ConfirmVerifyCode implements Serializable {
    private static final long serialVersionUID = 3796452936398584910L;
    public int ret = 0;

    public String phone;
    public String card_no;
    public String name;

    public ConfirmVerifyData info;

    public static class Input implements InputBase {
        public static final String URL = "/busOrder/ConfirmVerifyCode";

        public static Input buildInput(String code) {
            return new Input(code);
        }

        public static Input buildWebSocketInput(String code) {
            Input input = new Input(code);
            input.requestByWebSocket = true;
            return input;
        }

        private Map<String, Object> params = new HashMap<String, Object>();

        private String cookie;
        private String code;
        private boolean requestByWebSocket = false;

        /**
         * Reads the cookie from UserController at construction, so a login change afterwards is
         * not seen by this Input unless setCookie is called.
         */
        private Input(String code) {
            cookie = UserController.getInstance().getCookie();
            this.code = code;
        }

        /**
         * Refills the one shared map with cookie and code on each call, so a setCookie or setCode
         * between calls shows up in the next map; a null cookie or code is stored as a null value,
         * which HashMap allows.
         */
        @Override
        public Map<String, Object> getParams() {
            params.put("cookie", cookie);
            params.put("code", code);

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

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        /**
         * Worked example: cookie k and code 123 give
         * base/busOrder/ConfirmVerifyCode?cookie=k&code=123, with neither value URL-encoded.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(NapEnvConfig.getInstance().getBaseUrl());
            sb.append(URL).append("?");
            sb.append("cookie=").append(cookie);
            sb.append("&code=").append(code);

            return sb.toString();
        }
    }
}
