/*
 * Generic one-method callback; TokenCallback extends it with an error path.
 */
package com.talmeria.venues.base;

/**
 * 异步操作的结果回调
 */
public interface Callback<T> {
	void callback(T result);
}
