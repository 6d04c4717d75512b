/*
 * Process-wide event bus keyed by event interface. An EventHandler registers itself in onStart and
 * leaves in onStop. A publisher names an event interface; the center finds that interface's
 * instance method by reflection and posts a call to the looper of each matching handler. Method
 * lookups are cached per interface.
 */
package com.talmeria.venues.common.event;

import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件中心：发布者可在任意线程调用，事件接口的方法在每个实现它的已注册接收者的looper上调用。
 */
public class EventCenter {
	private static final String TAG = "EventCenter";
	private static final EventCenter sInstance = new EventCenter();

	/**
	 * A copy-on-write list keeps registration order and lets notify iterate a snapshot while
	 * handlers register or leave.
	 */
	private final CopyOnWriteArrayList<EventHandler> mHandlers = new CopyOnWriteArrayList<EventHandler>();
	private final Map<Class<?>, Method> mMethods = new ConcurrentHashMap<Class<?>, Method>();

	public static EventCenter getInstance() {
		return sInstance;
	}

	void register(EventHandler handler) {
		// addIfAbsent keeps a handler from being listed twice when onStart runs again without
		// onStop.
		mHandlers.addIfAbsent(handler);
	}

	void unregister(EventHandler handler) {
		mHandlers.remove(handler);
	}

	/**
	 * 通知所有实现了eventClass的接收者，按注册顺序
	 */
	public void notifyAll(Class<? extends Event> eventClass, Object... args) {
		Method method = getMethod(eventClass);
		for (EventHandler handler : mHandlers) {
			if (eventClass.isInstance(handler)) {
				deliver(handler, method, args);
			}
		}
	}

	/**
	 * 只通知最后注册的实现了eventClass的接收者
	 */
	public void notifyTail(Class<? extends Event> eventClass, Object... args) {
		Method method = getMethod(eventClass);
		// Walking the snapshot array from the end finds the most recently registered match; no
		// other handler is notified.
		Object[] handlers = mHandlers.toArray();
		for (int i = handlers.length - 1; i >= 0; i--) {
			EventHandler handler = (EventHandler) handlers[i];
			if (eventClass.isInstance(handler)) {
				deliver(handler, method, args);
				return;
			}
		}
	}

	private void deliver(final EventHandler handler, final Method method, final Object[] args) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Exceptions, including a wrong argument count or type, are logged and
					// swallowed, so one failing handler does not break the looper.
					method.invoke(handler, args);
				} catch (Exception e) {
					Log.e(TAG, "event " + method.getName() + " failed in " + handler, e);
				}
			}
		});
	}

	private Method getMethod(Class<? extends Event> eventClass) {
		Method method = mMethods.get(eventClass);
		if (method == null) {
			// Takes the first declared method that is neither static nor synthetic, so an event
			// interface should declare just one.
			for (Method m : eventClass.getDeclaredMethods()) {
				if (!Modifier.isStatic(m.getModifiers()) && !m.isSynthetic()) {
					method = m;
					break;
				}
			}
			mMethods.put(eventClass, method);
		}
		return method;
	}
}
