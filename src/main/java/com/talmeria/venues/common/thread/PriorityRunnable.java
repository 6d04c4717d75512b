/*
 * Runnable wrapper that runs a task at a chosen thread priority and restores the worker's previous
 * priority afterwards.
 */
package com.talmeria.venues.common.thread;

import com.talmeria.venues.common.thread.AsyncUtils.Priority;

/**
 * 带优先级的任务：执行时把工作线程设为该优先级，执行完恢复原优先级
 */
public class PriorityRunnable implements Runnable {
	private final Runnable mRunnable;
	private final Priority mPriority;

	public PriorityRunnable(Runnable r) {
		this(r, Priority.NORM_PRIORITY);
	}

	public PriorityRunnable(Runnable r, Priority priority) {
		mRunnable = r;
		mPriority = priority;
	}

	@Override
	public void run() {
		Thread thread = Thread.currentThread();
		int oldPriority = thread.getPriority();
		// Any priority other than MIN and MAX, NORM included, maps to Thread.NORM_PRIORITY.
		switch (mPriority) {
		case MIN_PRIORITY:
			thread.setPriority(Thread.MIN_PRIORITY);
			break;
		case MAX_PRIORITY:
			thread.setPriority(Thread.MAX_PRIORITY);
			break;
		default:
			thread.setPriority(Thread.NORM_PRIORITY);
			break;
		}
		try {
			mRunnable.run();
		} finally {
			// Restored in finally, so a pooled thread does not keep the task's priority after the
			// task throws.
			thread.setPriority(oldPriority);
		}
	}
}
