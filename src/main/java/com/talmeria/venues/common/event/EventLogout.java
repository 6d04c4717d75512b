/*
 * Event carrying the user who logged out, delivered through EventCenter to handlers that implement
 * it.
 */
package com.talmeria.venues.common.event;

import com.talmeria.venues.cotents.table.user.User;

/**
 * 用户退出登录
 */
public interface EventLogout extends Event {
	void onAppUserLogout(User user);
}
