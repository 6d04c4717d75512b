/*
 * Message.what codes shared by the client and the connection service; register and unregister
 * messages carry replyTo, and MSG_REQUEST and MSG_RESPONSE carry the request id in arg1.
 */
package com.talmeria.venues.service;

public interface ServiceMessage {
	
	/**
	 * 检查链接服务是否存在
	 */
	static final public int MSG_ALIVE_CHECK = 0x1004;
	
	/**
	 * 网络变化，更新链接服务状态
	 */
	static final public int MSG_NETWORK_CHANGE = 0x1003;
	
	/**
	 * 客户端注册链接服务，消息客户端
	 */
	static final public int MSG_CLIENT_REGISTER = 0x1005;
	
	/**
	 * 客户端解除链接服务
	 */
	static final public int MSG_CLIENT_UNREGISTER = 0x1006;
	
	/**
	 * 请求调用
	 */
	static final public int MSG_REQUEST = 0x1007;
	
	/**
	 * 请求回调
	 */
	static final public int MSG_RESPONSE = 0x1008;
	
	static final public int MSG_REQUEST_ERROR = 0x1009;
}
