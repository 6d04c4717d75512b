/*
 * Builds a POST to the heartbeat path that sends only the session cookie. buildInput or
 * buildWebSocketInput creates the Input and copies the cookie once from the UserController
 * singleton, and getParams and toString then use that stored copy.
 */
package com.talmeria.venues.model.v4;

import com.android.volley.Request;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.controller.UserController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SendHeartbeat implements Serializable {

	/**
	 * A fixed value, so Java serialization checks this number instead of computing one from the
	 * class shape.
	 */
	private static final long	serialVersionUID	= -139737839588078601L;
	
	public static class Input implements InputBase{
		public static final String URL = "/busAccount/SendHeartbeat";
		private Map<String, Object> params = new HashMap<String, Object>();
		private boolean requestByWebSocket = false;
		
		private Input(){
			this.cookie = UserController.getInstance().getCookie();
		}
		
		@Override
		public Map<String, Object> getParams() {
			// The cookie is put again on every call, so one changed with setCookie after
			// construction is what the request carries.
			params.put("cookie", this.cookie);
			return params;
		}
		

		@Override
		public boolean antiSpam() {
			return false;
		}
		

		@Override
		public boolean isWebSocketRequest() {
			return this.requestByWebSocket;
		}
		

		@Override
		public int method() {
			return Request.Method.POST;
		}
		
		private String cookie;

		public String getCookie() {
			return cookie;
		}

		public void setCookie(String cookie) {
			this.cookie = cookie;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(NapEnvConfig.getInstance().getBaseUrl());
			sb.append(Input.URL).append("?");
			sb.append("cookie=").append(this.cookie);
			return sb.toString();
		}
		
		public static Input buildInput(){
			return new Input();
		}
		
		public static Input buildWebSocketInput(){
			Input input = new Input();
			input.requestByWebSocket = true;
			return input;
		}
	}
}
