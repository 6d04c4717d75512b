package com.talmeria.venues.common.event;

/**
 * 事件接口的标记：每个事件是继承本接口、只声明一个方法的接口
 */
public interface Event {
}
