/*
 * Builds a POST to the password change path carrying the session cookie plus the old and new
 * passwords. The factories take the old value first and the new one second. The private
 * constructor stores them in that order and reads the cookie from the UserController singleton,
 * and getParams and toString both read those stored fields.
 */
package com.talmeria.venues.model.v4;

import com.android.volley.Request;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.controller.UserController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ResetPassword implements Serializable {

	private static final long	serialVersionUID	= 671803493923773132L;
	
	public static class Input implements InputBase{
		public static final String URL = "/busAccount/ModifyPwd";
		private Map<String, Object> params = new HashMap<String, Object>();
		private boolean requestByWebSocket = false;
		
		/**
		 * Argument order matters: both values are plain Strings, so swapping old and new at the
		 * call site would send each under the other's key.
		 */
		private Input(String oldpassword, String newpassword){
			this.cookie = UserController.getInstance().getCookie();
			this.newPwd = newpassword;
			this.oldPwd = oldpassword;
		}
		
		@Override
		public Map<String, Object> getParams() {
			params.put("cookie", this.cookie);
			// The map keys are the lowercase oldpwd and newpwd, not the field names.
			params.put("oldpwd", this.oldPwd);
			params.put("newpwd", this.newPwd);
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
		private String newPwd;
		private String oldPwd;

		public String getCookie() {
			return cookie;
		}

		public void setCookie(String cookie) {
			this.cookie = cookie;
		}

		public String getNewPwd() {
			return newPwd;
		}

		public void setNewPwd(String newPwd) {
			this.newPwd = newPwd;
		}

		public String getOldPwd() {
			return oldPwd;
		}

		public void setOldPwd(String oldPwd) {
			this.oldPwd = oldPwd;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(NapEnvConfig.getInstance().getBaseUrl());
			sb.append(Input.URL).append("?");
			sb.append("cookie=").append(this.cookie);
			sb.append("&newpwd=").append(this.newPwd);
			sb.append("&oldpwd=").append(this.oldPwd);
			return sb.toString();
		}
		
		public static Input buildInput(String oldP, String newP){
			return new Input(oldP, newP);
		}
		
		public static Input buildWebSocketInput(String oldP, String newP){
			Input input = new Input(oldP, newP);
			input.requestByWebSocket = true;
			return input;
		}
	}
	
	/**
	 * A public field on the outer class, separate from the Input cookie; it starts as null.
	 */
	public String cookie = null;
}
