/*
 * Scheduled thread pool that can be paused and keeps timing statistics. Pausing sets a flag under
 * a lock, and each worker waits on that condition in beforeExecute before it starts its next task.
 * Resuming clears the flag, adds the paused span to the record and wakes all waiters. afterExecute
 * uses a per-thread start time to update the last, max, min and total execution times in the
 * shared record.
 */
package com.talmeria.venues.common.thread;

import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.common.thread.AsyncUtils.Business;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 可暂停的线程池，按业务类型和tag区分，并记录执行耗时
 */
public class ExtendedThreadPoolExecutor extends ScheduledThreadPoolExecutor {
	private static final CommonLog log = CommonLog.getLog("ThreadPool");

	private final Business mThreadPoolType;
	private final String mTag;

	private final ReentrantLock pauseLock = new ReentrantLock();
	private final Condition unpaused = pauseLock.newCondition();
	private boolean isPaused;
	private long pauseStartTime;

	private final AsyncTaskDataRecord mRecord = new AsyncTaskDataRecord();
	/**
	 * A ThreadLocal, because each worker thread times its own current task between beforeExecute
	 * and afterExecute.
	 */
	private final ThreadLocal<Long> mTaskStartTime = new ThreadLocal<Long>();

	public ExtendedThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory, Business type, String tag) {
		super(corePoolSize, threadFactory);
		mThreadPoolType = type;
		mTag = tag;
		mRecord.setThreadPoolStartTime(System.currentTimeMillis());
	}

	public Business getmThreadPoolType() {
		return mThreadPoolType;
	}

	public String getmTag() {
		return mTag;
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		pauseLock.lock();
		try {
			// The loop guards against spurious wakeups. A running task is not stopped; only tasks
			// that have not yet started wait.
			while (isPaused) {
				unpaused.await();
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the task can see it; the task then runs even though
			// the pool is paused.
			t.interrupt();
		} finally {
			pauseLock.unlock();
		}
		mTaskStartTime.set(System.currentTimeMillis());
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		Long start = mTaskStartTime.get();
		// The start time is null only on a thread that has not yet been through beforeExecute.
		if (start == null) {
			return;
		}
		long time = System.currentTimeMillis() - start;
		// Locked on the record because several workers can finish at once. For example, runs of 5
		// ms and then 12 ms leave a max of 12 and add 17 to the total; max(total, 0) counts a
		// negative stored total as zero.
		synchronized (mRecord) {
			mRecord.setTaskExecuteTime(time);
			mRecord.setMaxExecuteTime(Math.max(mRecord.getMaxExecuteTime(), time));
			mRecord.setMinExecuteTime(Math.min(mRecord.getMinExecuteTime(), time));
			mRecord.setTotalExecuteTime(Math.max(mRecord.getTotalExecuteTime(), 0) + time);
		}
	}

	public void pauseExecutorService() {
		pauseLock.lock();
		try {
			// Repeated pause calls keep the first start time, so the paused span is measured from
			// the first call.
			if (!isPaused) {
				isPaused = true;
				pauseStartTime = System.currentTimeMillis();
			}
		} finally {
			pauseLock.unlock();
		}
	}

	public void resumeExecutorService() {
		pauseLock.lock();
		try {
			if (isPaused) {
				isPaused = false;
				synchronized (mRecord) {
					// For example, pausing at t=1000 and resuming at t=4000 adds 3000 ms to the
					// total resume time.
					mRecord.setTotalResumeTime(Math.max(mRecord.getTotalResumeTime(), 0)
							+ System.currentTimeMillis() - pauseStartTime);
				}
				unpaused.signalAll();
			}
		} finally {
			pauseLock.unlock();
		}
	}

	public void printState() {
		log.d("pool[%s,%s] poolSize=%d, active=%d, queue=%d, completed=%d, %s", mThreadPoolType, mTag,
				getPoolSize(), getActiveCount(), getQueue().size(), getCompletedTaskCount(), mRecord);
	}
}
