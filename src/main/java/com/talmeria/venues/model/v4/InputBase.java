package com.talmeria.venues.model.v4;

import java.util.Map;

/**
 * 数据请求参数基础类
 * 
 */
public interface InputBase {
	/**
	 * 获取请求的参数列表
	 * 
	 * @return 请求参数列表
	 */
	public Map<String, Object> getParams();

	/**
	 * 是否需要防误操作
	 * 
	 * @return 需要返回{@code true}
	 */
	public boolean antiSpam();

	/**
	 * 是否为WebSocket包
	 * 
	 * @return 是WebSocket返回{@code true}
	 */
	public boolean isWebSocketRequest();

	/**
	 * 请求方式
	 * 
	 * @return 请求方式标识，1 为 POST
	 */
	public int method();
}
