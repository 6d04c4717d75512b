/*
 * Builds a POST to the work state path with the session cookie and a caller-supplied action
 * string. The factories hand the action to the private constructor, which also copies the cookie
 * from the UserController singleton. getParams fills one reused map with both keys, and toString
 * gives them as a query after the configured base URL.
 */
package com.talmeria.venues.model.v4;

import com.android.volley.Request;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.controller.UserController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SetWorkState implements Serializable {
	
	private static final long	serialVersionUID	= 3796452936398584910L;
	
	public static class Input implements InputBase{
		public static final String URL = "/busAccount/SetWorkState";
		private Map<String, Object> params = new HashMap<String, Object>();
		private boolean requestByWebSocket = false;
		
		private Input(String action){
			this.cookie = UserController.getInstance().getCookie();
			// The action is kept as given, with no check for null or empty text; a null goes into
			// the map as a null value and toString prints it as null.
			this.action = action;
		}
		
		@Override
		public Map<String, Object> getParams() {
			params.put("cookie", this.cookie);
			params.put("action", this.action);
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
		private String action;

		public String getCookie() {
			return cookie;
		}

		public void setCookie(String cookie) {
			this.cookie = cookie;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(NapEnvConfig.getInstance().getBaseUrl());
			sb.append(Input.URL).append("?");
			sb.append("cookie=").append(this.cookie);
			sb.append("&action=").append(this.action);
			return sb.toString();
		}
		
		public static Input buildInput(String action){
			return new Input(action);
		}
		
		public static Input buildWebSocketInput(String action){
			Input input = new Input(action);
			input.requestByWebSocket = true;
			return input;
		}
	}
	
	/**
	 * A public outer field that stays 0 until assigned.
	 */
	public int	ret	= 0;
}
