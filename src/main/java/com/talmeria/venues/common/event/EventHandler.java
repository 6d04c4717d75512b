/*
 * Base class for event receivers; it ties each delivery to a chosen looper and to the started
 * state.
 */
package com.talmeria.venues.common.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 事件的接收者：子类实现要接收的事件接口，onStart之后到onStop之前收到事件，在自己的looper上回调。
 */
public abstract class EventHandler {
	private final Handler mHandler;
	/**
	 * Volatile, since onStart and onStop write it and posted runnables read it on the looper
	 * thread.
	 */
	private volatile boolean mStarted = false;

	public EventHandler(Context context) {
		this(context, context.getMainLooper());
	}

	public EventHandler(Context context, Looper looper) {
		mHandler = new Handler(looper);
	}

	public void onStart() {
		mStarted = true;
		EventCenter.getInstance().register(this);
	}

	public void onStop() {
		mStarted = false;
		EventCenter.getInstance().unregister(this);
	}

	/**
	 * 在本looper上执行，onStop之后不再执行
	 */
	void post(final Runnable r) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the runnable runs rather than when it is posted, so events queued
				// before onStop are dropped.
				if (mStarted) {
					r.run();
				}
			}
		});
	}
}
