/*
 * Request description for registering this device's push channel with the server. Its nested Input
 * collects the push channel id, push user id, push app id, session cookie and a fixed type into
 * POST parameters. The push ids and app id are read once, by Input's field initializers, and the
 * cookie is read in the constructor. A later login or a new push registration therefore needs a
 * new Input. buildInput and buildWebSocketInput choose between the two delivery modes through the
 * flag that isWebSocketRequest reports.
 */
package com.talmeria.venues.model.v4;

import com.android.volley.Request;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.common.utils.AppUtil;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.controller.UserController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 百度推送注册
 *
 */

public class BdPushRegister implements Serializable {

    private static final long serialVersionUID = 5012232307664840237L;

    public static class Input implements InputBase {
        public static final String URL = "/busAccount/SubmitDeviceInfo";

        public static Input buildInput() {
            return new Input();
        }

        /**
         * Same Input as buildInput, except that isWebSocketRequest reports true.
         */
        public static Input buildWebSocketInput(String channel_id,
                                                String user_id, String appid, long timestamp) {
            Input input = new Input();
            input.requestByWebSocket = true;
            return input;
        }

        private Map<String, Object> params = new HashMap<String, Object>();
        /**
         * Field initializers run before the constructor body, so these three values are fixed when
         * the Input is created.
         */
        private String channelid = AppUtil.getPushChannelId();
        private String userid = AppUtil.getPushUserId();
        private String appid = NapEnvConfig.getInstance().getPushAppId();
        private int type = 3;
        private String cookie;
        private long timestamp;
        private boolean requestByWebSocket = false;

        private Input() {
            cookie = UserController.getInstance().getCookie();
            // The value only goes into toString and is never sent in params.
            timestamp = System.currentTimeMillis();
        }

        /**
         * Writes into and returns the same map on each call, so repeated calls overwrite the same
         * five keys, and any entries a caller adds stay in the map.
         */
        @Override
        public Map<String, Object> getParams() {
            params.put("channelid", channelid);    // 百度推送渠道
            params.put("userid", userid);        // 百度推送userId
            params.put("appid", appid);            // 百度推送appid
            params.put("cookie", cookie);        // cookie
            params.put("type", type);            // 系统类型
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

        /**
         * Volley's Request.Method.POST is 1, the POST code that InputBase documents.
         */
        @Override
        public int method() {
            // POST
            return Request.Method.POST;
        }

        /**
         * Only channelid is URL-encoded here.
         */
        public String toString() {
            // Worked example: channel id c and cookie k give
            // base/busAccount/SubmitDeviceInfo?channelid=c&cookie=k&userid=...&appid=...&type=3&timestamp=millis,
            // where every value except channelid is appended as it stands.
            StringBuilder sb = new StringBuilder();
            sb.append(NapEnvConfig.getInstance().getBaseUrl());
            sb.append(URL).append("?");

            sb.append("channelid=").append(TextUtil.encode(channelid))
                    .append("&cookie=").append(cookie);
            sb.append("&userid=").append(userid);
            sb.append("&appid=").append(appid);
            sb.append("&type=").append(type);
            sb.append("&timestamp=").append(timestamp);
            return sb.toString();
        }
    }
}
