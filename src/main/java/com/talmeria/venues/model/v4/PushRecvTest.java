/*
 * Builds a POST to a test push path carrying a caller-given test id and the current user's id. The
 * factories pass test_id to the private constructor, which also reads the uid once from the
 * UserController singleton. getParams sends that id under the key bid, and toString renders both
 * values after the configured base URL.
 */
package com.talmeria.venues.model.v4;

import com.android.volley.Request;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.controller.UserController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PushRecvTest implements Serializable {

	private static final long	serialVersionUID	= 671803493923773132L;
	
	public static class Input implements InputBase{
		public static final String URL = "/test/PushRecvTest";
		private Map<String, Object> params = new HashMap<String, Object>();
		private boolean requestByWebSocket = false;
		
		private Input(String test_id){
			this.test_id = test_id;
			// Taken once at construction, so a later uid change in UserController is not picked up
			// unless setUser_id is called.
			this.user_id = UserController.getInstance().getUid();
		}
		
		@Override
		public Map<String, Object> getParams() {
			params.put("test_id", this.test_id);
			// The int is autoboxed to an Integer in the map, so readers of the map see a number,
			// not text.
			params.put("bid", this.user_id);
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
		
		private String test_id;
		private int user_id;

		public String getTest_id() {
			return test_id;
		}

		public void setTest_id(String test_id) {
			this.test_id = test_id;
		}

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}
		
		
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(NapEnvConfig.getInstance().getBaseUrl());
			sb.append(Input.URL).append("?");
			sb.append("test_id=").append(this.test_id);
			sb.append("&bid=").append(this.user_id);
			return sb.toString();
		}
		
		public static Input buildInput(String test_id){
			return new Input(test_id);
		}
		
		public static Input buildWebSocketInput(String test_id){
			Input input = new Input(test_id);
			input.requestByWebSocket = true;
			return input;
		}
	}
}
