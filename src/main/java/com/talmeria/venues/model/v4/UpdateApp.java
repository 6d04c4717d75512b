/*
 * Builds a POST to the app update path that reports the session cookie, OS version, app version
 * name and device model. The private constructor gathers all four when the Input is created: the
 * cookie comes from the UserController singleton and the rest from Utils, with the app version
 * read through the application context. getParams copies them into one reused map. The outer class
 * holds public fields for the update details, each null or 0 until set.
 */
package com.talmeria.venues.model.v4;

import com.android.volley.Request;
import com.talmeria.venues.base.TalmeRiaApplication;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.common.utils.Utils;
import com.talmeria.venues.controller.UserController;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UpdateApp implements Serializable {
	
	private static final long	serialVersionUID	= 3796452936398584910L;
	
	public static class Input implements InputBase{
		private static final String URL = "/AppDownload/UpdateApp";
		private Map<String, Object> params = new HashMap<String, Object>();
		private boolean requestByWebSocket = false;
		
		/**
		 * All four values are captured once here, so a later change is only sent if the matching
		 * setter is called.
		 */
		private Input(){
			this.cookie = UserController.getInstance().getCookie();
			this.os_version = Utils.getOSVersion();//系统版本
			this.app_version = Utils.getAppVersionName(TalmeRiaApplication.getInstance().getApplicationContext());// 应用版本
			this.mobile_type = Utils.getDeviceName();//手机型号
		}
		
		@Override
		public Map<String, Object> getParams() {
			params.put("cookie", this.cookie);
			params.put("os_version", this.os_version);
			params.put("app_version", this.app_version);
			params.put("mobile_type", this.mobile_type);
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
		private String os_version;
		private String app_version;
		private String mobile_type;

		public String getCookie() {
			return cookie;
		}

		public void setCookie(String cookie) {
			this.cookie = cookie;
		}

		public String getOs_version() {
			return os_version;
		}

		public void setOs_version(String os_version) {
			this.os_version = os_version;
		}

		public String getApp_version() {
			return app_version;
		}

		public void setApp_version(String app_version) {
			this.app_version = app_version;
		}

		public String getMobile_type() {
			return mobile_type;
		}

		public void setMobile_type(String mobile_type) {
			this.mobile_type = mobile_type;
		}

		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(NapEnvConfig.getInstance().getBaseUrl());
			sb.append(Input.URL).append("?");
			// The query begins with type=2, a pair that getParams does not put in the map, so this
			// string and the POST parameters differ by that key.
			sb.append("type=2");
			sb.append("&cookie=").append(this.cookie);
			sb.append("&os_version=").append(this.os_version);
			sb.append("&app_version=").append(this.app_version);
			sb.append("&mobile_type=").append(this.mobile_type);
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
	
	/**
	 * An int that starts at 0, while the String url and update_info fields start as null.
	 */
	public int version = 0;
	/**
	 * 下载apk的URL
	 */
	public String url = null;
	/**
	 * 是否强制更新
	 */
	public int forced = 0;
	
	/**
	 * 更新提示信息
	 */
	public String update_info = null;
}
