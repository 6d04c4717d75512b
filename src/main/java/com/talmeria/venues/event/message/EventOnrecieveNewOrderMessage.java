package com.talmeria.venues.event.message;

import com.talmeria.venues.common.event.Event;

/**
 收到定单消息
 *
 */
public interface EventOnrecieveNewOrderMessage extends Event{
    /**
     * 收到新的订单消息
     */
    public void onRecieveNewOrderMessage();
}
