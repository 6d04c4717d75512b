/*
 * Lightweight task runner for an ExtendedThreadPoolExecutor. Each execute variant runs
 * onPreExecute on the caller's thread, submits the shared worker wrapped at normal priority, and
 * keeps the Future for cancel. The worker runs doInBackground unless the task is already
 * cancelled, then posts the result to the main thread, where cancellation is checked again.
 */
package com.talmeria.venues.common.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 在指定线程池中执行的异步任务：onPreExecute在调用线程，doInBackground在线程池，
 * onPostExecute和onCancelled在主线程
 */
public abstract class ExtendedAsyncTask<Result> {
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private volatile boolean mCancelled;
	private volatile Future<?> mFuture;

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground();

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return mCancelled;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled = true;
		Future<?> future = mFuture;
		// Before any execute call the future is null, so cancel only sets the flag and returns
		// false.
		return future != null && future.cancel(mayInterruptIfRunning);
	}

	public final void execute(ExtendedThreadPoolExecutor threadPool) {
		onPreExecute();
		mFuture = threadPool.submit(new PriorityRunnable(mWorker));
	}

	public final void schedule(long initialDelay, TimeUnit unit, ExtendedThreadPoolExecutor threadPool) {
		onPreExecute();
		mFuture = threadPool.schedule(new PriorityRunnable(mWorker), initialDelay, unit);
	}

	public final void scheduleAtFixedRate(long initialDelay, long period, TimeUnit unit,
			ExtendedThreadPoolExecutor threadPool) {
		onPreExecute();
		// At a fixed rate the worker runs once per period, so onPostExecute is posted once for
		// each run.
		mFuture = threadPool.scheduleAtFixedRate(new PriorityRunnable(mWorker), initialDelay, period, unit);
	}

	private final Runnable mWorker = new Runnable() {
		@Override
		public void run() {
			// A task cancelled before it starts skips doInBackground and passes null on.
			final Result result = mCancelled ? null : doInBackground();
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread, so a cancel during doInBackground still
					// leads to onCancelled and the result is dropped.
					if (mCancelled) {
						onCancelled();
					} else {
						onPostExecute(result);
					}
				}
			});
		}
	};
}
