/*
 * Callback interface with a single no-argument method, typed as an Event.
 */
package com.talmeria.venues.event.message;

import com.talmeria.venues.common.event.Event;

public interface EventOffline extends Event {

    //客户端掉线情况的处理
    public void onEventOffline();

}
