/*
 * Request and reply shape for the verification history. Input sends the session cookie and an int
 * lasttime as POST parameters. The outer fields give total, a long time and a list of
 * VerifyHistoryItem that starts empty rather than null. The cookie is captured when Input is
 * built, and setCookie and setLasttime change what the next getParams call writes. The two
 * factories differ only in what isWebSocketRequest reports.
 */
package com.talmeria.venues.model.v4;

import com.android.volley.Request;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.cotents.table.user.VerifyHistoryItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取核销记录
 *
 */
public class GetVerifyHistory implements Serializable {

    private static final long serialVersionUID = -139737839588078601L;
    public int total = 0;
    /**
     * This is a long, while the Input's lasttime is an int, so a value taken from here must fit in
     * an int before it is passed to buildInput.
     */
    public long time = 0;
    public List<VerifyHistoryItem> list = new ArrayList<>();

    public static class Input implements InputBase {
        public static final String URL = "/busOrder/GetVerifyHistory";

        public static Input buildInput(int lastTime) {
            return new Input(lastTime);
        }

        public static Input buildWebSocketInput(int lastTime) {
            Input input = new Input(lastTime);
            input.requestByWebSocket = true;
            return input;
        }

        private Map<String, Object> params = new HashMap<String, Object>();

        private String cookie;
        private int lasttime;
        private boolean requestByWebSocket = false;

        /**
         * The argument lastTime is stored in the field lasttime, which is also the parameter key
         * sent.
         */
        private Input(int lastTime) {
            cookie = UserController.getInstance().getCookie();
            this.lasttime = lastTime;
        }

        /**
         * Writes cookie and the boxed int lasttime into the one shared map on every call and
         * returns it.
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
         * base/busOrder/GetVerifyHistory?cookie=k&lasttime=0, with the values appended unencoded.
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
