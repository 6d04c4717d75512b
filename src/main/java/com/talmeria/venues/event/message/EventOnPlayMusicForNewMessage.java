/*
 * Listener contract with one callback that receives the OrderMessage behind the sound cue, so the
 * implementer can tell which message arrived.
 */
package com.talmeria.venues.event.message;

import com.talmeria.venues.common.event.Event;
import com.talmeria.venues.cotents.table.user.OrderMessage;

public interface EventOnPlayMusicForNewMessage extends Event{

    /**
     * 来了一条新消息开始播放铃声
     * @param message
     */
    public void onPlayMusicForNewMessage(OrderMessage message);
}
