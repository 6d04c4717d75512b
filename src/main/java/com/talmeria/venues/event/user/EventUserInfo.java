package com.talmeria.venues.event.user;

import com.talmeria.venues.common.event.Event;
import com.talmeria.venues.common.net.ErrorCode;
import com.talmeria.venues.cotents.table.user.User;

/**
 * 接收用户信息更新关注者事件
 * 
 */
public interface EventUserInfo extends Event {
	/**
	 * 收到更新本人信息
	 * 
	 */
	public void onUserInfoUpdate(ErrorCode errorCode, long seq, User userInfo);
}
