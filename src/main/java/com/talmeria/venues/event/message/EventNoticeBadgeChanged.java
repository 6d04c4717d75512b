/*
 * Listener contract that receives the new badge count as an int.
 */
package com.talmeria.venues.event.message;

import com.talmeria.venues.common.event.Event;

public interface EventNoticeBadgeChanged extends Event {

    public void onEventNoticeBadgeChanged(int badge);
}
