package com.talmeria.venues.event.user;

import com.talmeria.venues.common.event.Event;
import com.talmeria.venues.common.net.ErrorCode;

import java.io.File;

/**
 * 用户头像变更事件
 * 
 */
public interface EventUserIconChange extends Event {
	/**
	 * 用户头像已变更
	 * 
	 */
	public void onUserIconChanged(ErrorCode errorCode, File file);
}
