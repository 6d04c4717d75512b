/*
 * Event carrying the new current user; EventCenter calls onAppUserChanged on each implementing
 * handler.
 */
package com.talmeria.venues.common.event;

import com.talmeria.venues.cotents.table.user.User;

/**
 * 当前用户变化：登录时为登录的用户，退出时为null
 */
public interface EventSystemReset extends Event {
	void onAppUserChanged(User user);
}
