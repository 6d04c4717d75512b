package com.talmeria.venues.event.message;

import com.talmeria.venues.common.event.Event;

/**
 * 收到定单消息
 *
 */
public interface EventGetOnePushOrderMessage extends Event {
    /**
     * @param orderStr 收到的订单消息
     */
    public void onEventGetOnePushOrderMessage(String orderStr);
}
