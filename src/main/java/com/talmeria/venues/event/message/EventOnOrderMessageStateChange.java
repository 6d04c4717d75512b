/*
 * Listener contract that is handed the OrderMessage whose state changed as its only argument, so
 * implementers read the new state from that object.
 */
package com.talmeria.venues.event.message;

import com.talmeria.venues.common.event.Event;
import com.talmeria.venues.cotents.table.user.OrderMessage;

public interface EventOnOrderMessageStateChange extends Event{

    /**
     * 订单消息状态发生变化
     * @param message
     */
    public void onOrderMessageStateChange(OrderMessage message);
}
