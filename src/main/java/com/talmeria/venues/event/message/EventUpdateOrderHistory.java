package com.talmeria.venues.event.message;

import com.talmeria.venues.common.event.Event;

/**
 *  通知更新订单历史记录
 *
 */
public interface EventUpdateOrderHistory extends Event {
    /**
     * 通知更新订单历史记录
     *
     */
    void onEventUpdateOrderHistory();
}
