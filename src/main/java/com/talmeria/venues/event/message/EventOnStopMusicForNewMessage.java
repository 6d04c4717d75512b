/*
 * Listener contract with a single no-argument callback, the counterpart of
 * EventOnPlayMusicForNewMessage.
 */
package com.talmeria.venues.event.message;

import com.talmeria.venues.common.event.Event;

public interface EventOnStopMusicForNewMessage extends Event{

    /**
     * 停止播放新消息铃声
     */
    public void onStopMusicForNewMessage();
}
