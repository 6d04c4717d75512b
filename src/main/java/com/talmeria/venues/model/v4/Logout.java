/*
 * Builds the parameters for a POST that sends only the session cookie to the account quit path. An
 * Input comes from buildInput or buildWebSocketInput, which copy the cookie from the
 * UserController singleton when the Input is created; getParams and toString then read that stored
 * value.
 */
package com.talmeria.venues.model.v4;

import com.android.volley.Request;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.controller.UserController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Logout implements Serializable {

	private static final long	serialVersionUID	= 671803493923773132L;
	
	public static class Input implements InputBase{
		public static final String URL = "/busAccount/Quit";
		private Map<String, Object> params = new HashMap<String, Object>();
		private boolean requestByWebSocket = false;
		
		private Input(){
			this.cookie = UserController.getInstance().getCookie();
		}
		
		@Override
		public Map<String, Object> getParams() {
			// Writes into the same map on every call, so a cookie set later through setCookie
			// replaces the earlier entry.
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
			// Only this factory sets the flag, and no setter can change it afterwards.
			input.requestByWebSocket = true;
			return input;
		}
	}
}
