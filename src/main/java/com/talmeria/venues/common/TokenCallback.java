/*
 * Because it extends Callback<String>, a success arrives through callback(String) and a failure
 * through onError.
 */
package com.talmeria.venues.common;

import com.talmeria.venues.base.Callback;
import com.talmeria.venues.common.net.ErrorCode;

/**
 * 通过连接服务发出的请求的回调：成功时收到返回的字符串，失败时收到错误码
 */
public interface TokenCallback extends Callback<String> {
	void onError(ErrorCode code);
}
