/*
 * Event reporting the login state after the data switch; EventCenter invokes its single method by
 * reflection.
 */
package com.talmeria.venues.common.event;

/**
 * 数据切换到新用户之后的登录状态：未登录时userId为0，code为空
 */
public interface EventUserStateChange extends Event {
	void onUserLoginStateChange(long userId, String code);
}
