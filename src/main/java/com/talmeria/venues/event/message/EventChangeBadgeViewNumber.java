package com.talmeria.venues.event.message;

import com.talmeria.venues.common.event.Event;

/**
 * 角标view数字的切换
 *
 */
public interface EventChangeBadgeViewNumber extends Event {
    /**
     * 切换角标view的数字
     */
    public void onEventChangeBadgeViewNumber();
}
