/*
 * Listener contract reporting a finished voice load with an ErrorCode, an int seq and a boolean
 * fail flag.
 */
package com.talmeria.venues.event.message;

import com.talmeria.venues.common.event.Event;
import com.talmeria.venues.common.net.ErrorCode;

public interface EventVoiceLoad extends Event{

    public void onVoiceLoadFinish(ErrorCode code, int seq, boolean fail);
}
