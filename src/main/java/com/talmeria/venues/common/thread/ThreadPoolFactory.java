/*
 * Creates thread pools sized by workload kind and hands them out through one shared factory. Each
 * pool gets its own thread factory, whose counter numbers threads from 1 under a prefix built from
 * the kind and the tag.
 */
package com.talmeria.venues.common.thread;

import com.talmeria.venues.common.thread.AsyncUtils.Business;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按业务类型创建线程池：CPU密集型的线程数为核数+1，IO类的更多
 */
public class ThreadPoolFactory {
	private static final ThreadPoolFactory sInstance = new ThreadPoolFactory();

	public static ThreadPoolFactory getInstance() {
		return sInstance;
	}

	public ExtendedThreadPoolExecutor createThreadPollInstance(Business type, String tag) {
		int cpuCount = Runtime.getRuntime().availableProcessors();
		int size;
		// Example with 4 processors: CPU gives 5 threads, HIGH_IO gives 9, and any other kind
		// gives 16.
		switch (type) {
		case CPU:
			size = cpuCount + 1;
			break;
		case HIGH_IO:
			size = cpuCount * 2 + 1;
			break;
		default:
			size = cpuCount * 4;
			break;
		}
		final String prefix = type.name() + "-" + tag + "-";
		ThreadFactory factory = new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, prefix + count.incrementAndGet());
			}
		};
		return new ExtendedThreadPoolExecutor(size, factory, type, tag);
	}
}
