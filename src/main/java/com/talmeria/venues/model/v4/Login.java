package com.talmeria.venues.model.v4;

import com.android.volley.Request;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.common.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Request model for logging in; the reply data carries the User fields (bid, stadium, photo,
 * pwd_mod, cookie), so it is parsed as cotents.table.user.User.
 */
public class Login implements Serializable {

	private static final long	serialVersionUID	= -2318834401946612095L;

	public static class Input implements InputBase{
		public static final String URL = "/busAccount/Login";
		/**
		 * getParams fills and returns this same map on every call, overwriting the same two keys.
		 */
		private Map<String, Object> params = new HashMap<String, Object>();
		/**
		 * Stays false: nothing shown here changes it.
		 */
		private boolean requestByWebSocket = false;

		/**
		 * Takes the password as typed and sends its lowercase MD5, as ModifyPwd sends passwords.
		 */
		private Input(String username, String password){
			this.username = username;
			// Only the hash is kept, so getParams and toString never hold the typed password.
			this.password = Utils.getMD5(password);
		}

		@Override
		public Map<String, Object> getParams() {
			params.put("username", this.username);
			params.put("password", this.password);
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

		private String username;
		private String password;

		@Override
		public String toString() {
			// Full request URL with both parameters in the query, for a readable form of the
			// request.
			StringBuilder sb = new StringBuilder();
			sb.append(NapEnvConfig.getInstance().getBaseUrl());
			sb.append(Input.URL).append("?");
			// The account name is typed by the user, so it is URL-encoded.
			sb.append("username=").append(TextUtil.encode(this.username));
			// The password is appended without encoding, as the hash from the constructor.
			sb.append("&password=").append(this.password);
			return sb.toString();
		}

		public static Input buildInput(String username, String password){
			return new Input(username, password);
		}
	}
}
