/*
 * Builds a POST to the order receive path with the session cookie, an order id and an int action.
 * Both factories take order_id and action, and the private constructor adds the cookie from the
 * UserController singleton. getParams puts all three into one reused map, and toString lists them
 * as a query after the configured base URL.
 */
package com.talmeria.venues.model.v4;

import com.android.volley.Request;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.controller.UserController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReceiveOrder implements Serializable {

	private static final long	serialVersionUID	= 671803493923773132L;
	
	public static class Input implements InputBase{
		public static final String URL = "/busOrder/ReceiveOrder";
		private Map<String, Object> params = new HashMap<String, Object>();
		private boolean requestByWebSocket = false;
		
		private Input(String order_id, int action){
			this.cookie = UserController.getInstance().getCookie();
			this.order_id = order_id;
			this.action = action;
		}
		
		@Override
		public Map<String, Object> getParams() {
			// Each call overwrites the same three keys in the same map, so values changed through
			// the setters between calls are the ones sent.
			params.put("cookie", this.cookie);
			params.put("order_id", this.order_id);
			// action is autoboxed to Integer here, while toString prints its decimal text.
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
		private String order_id;
		private int action;

		public String getCookie() {
			return cookie;
		}

		public void setCookie(String cookie) {
			this.cookie = cookie;
		}

		public String getOrder_id() {
			return order_id;
		}

		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}
		
		

		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(NapEnvConfig.getInstance().getBaseUrl());
			sb.append(Input.URL).append("?");
			sb.append("cookie=").append(this.cookie);
			sb.append("&order_id=").append(this.order_id);
			sb.append("&action=").append(this.action);
			return sb.toString();
		}
		
		public static Input buildInput(String order_id, int action){
			return new Input(order_id, action);
		}
		
		public static Input buildWebSocketInput(String order_id, int action){
			Input input = new Input(order_id, action);
			input.requestByWebSocket = true;
			return input;
		}
	}
	
	/**
	 * Public fields on the outer class, not used by Input, that stay 0 until something assigns
	 * them.
	 */
	public int pay_time = 0;
	public int is_member = 0;
}
