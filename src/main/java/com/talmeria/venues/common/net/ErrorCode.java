/*
 * Error codes shared by server replies and client-side failures, each with a number and a message
 * for the user.
 */
package com.talmeria.venues.common.net;

/**
 * 错误码：服务器返回的error号，以及客户端自己的网络错误。getErrorInfo是给用户看的说明。
 */
public enum ErrorCode {
	SUCCESS(0, "成功"),
	USER_NOT_LOGIN(2, "登录已失效，请重新登录"),
	/** 服务器给出说明的错误，说明取自返回的errstr */
	SERVER_CONTROL_ERROR(99999, "服务器错误"),

	/** 客户端：无网络或网络错误 */
	NET_EXCEPTION(-1, "网络连接失败，请检查网络"),
	/** 客户端：请求超时 */
	TIMEOUT_EXCEPTION(-2, "网络请求超时，请稍后重试"),
	/** 客户端：连接服务未连上 */
	SERVICE_CONNECTION_ERROR(-3, "服务连接失败"),
	/** 未知的错误号 */
	UNKNOWN_ERROR(-100, "未知错误");

	private final int errorNo;
	/**
	 * Not final: setInfo changes the message on the shared enum constant, so every later use of
	 * that code sees the change.
	 */
	private String info;

	ErrorCode(int errorNo, String info) {
		this.errorNo = errorNo;
		this.info = info;
	}

	/**
	 * 由错误号取错误码，未知的错误号为UNKNOWN_ERROR，不会返回null
	 */
	public static ErrorCode valueOf(int errorNo) {
		// Linear search; an unknown number such as 5 gives UNKNOWN_ERROR.
		for (ErrorCode code : values()) {
			if (code.errorNo == errorNo) {
				return code;
			}
		}
		return UNKNOWN_ERROR;
	}

	public int getErrorNo() {
		return errorNo;
	}

	public String getErrorInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
