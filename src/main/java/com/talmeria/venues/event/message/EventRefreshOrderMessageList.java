/*
 * Listener contract asking implementers to reload the order message list; it carries no data.
 */
package com.talmeria.venues.event.message;

import com.talmeria.venues.common.event.Event;

public interface EventRefreshOrderMessageList extends Event {

    public void onRefreshOrderMessageList();
}
