/*
 * Keeps a process-wide list of ExtendedThreadPoolExecutor pools, each identified by a Business
 * type and a tag, and routes tasks to them. Every execute, schedule and scheduleAtFixedRate call
 * goes through initThreadPool, which fills in HIGH_IO and the default tag for missing values and
 * returns the matching pool, creating it through ThreadPoolFactory on first use. Plain Runnables
 * are wrapped in PriorityRunnable before submission, while ExtendedAsyncTask instances are handed
 * the pool and submit themselves. Pause, resume, remove and clear act on the same list under the
 * instance lock.
 */
package com.talmeria.venues.common.thread;

import android.text.TextUtils;

import com.talmeria.venues.common.thread.AsyncUtils.AsyncTag;
import com.talmeria.venues.common.thread.AsyncUtils.Business;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**   
 * 并发任务管理类
 * 获取线程池主要为了支持异步任务,使用单例模式,按业务类型和tag管理多个线程池
 * 并发任务可分为两类：
 * 一类是计算耗费CPU资源的业务（CPU密集型）
 * 一类是IO读写请求（高IO请求:比如日志调用,文件读写等）
 */
public class ConcurrentManager {
    /**
     * Volatile so the double-checked lock in getInstance never exposes a partly built manager.
     */
    private static volatile ConcurrentManager instance;

    /**
     * initThreadPool adds a pool only when no entry has the same type and tag, so each pair maps
     * to one pool; clearAllThreadPool sets the list to null.
     */
    private ArrayList<ExtendedThreadPoolExecutor> mThreadPoolList;

    private ConcurrentManager(){
    	mThreadPoolList = new ArrayList<ExtendedThreadPoolExecutor>();
    	// The default HIGH_IO pool exists from construction, so the first default submission
    	// reuses it instead of creating one.
    	addThreadPool(Business.HIGH_IO, AsyncTag.DEFALUT_THREADPOOL_TAG);
    }

    /**
     * 获取ConcurrentManager管理实例
     * @return ConcurrentManager实例
     */
    public static ConcurrentManager getInstance(){
        // The unlocked first check skips locking once the instance exists; the second check inside
        // the lock stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (ConcurrentManager.class) {
                if (instance == null) {
                    instance = new ConcurrentManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开启异步任务,使用默认的线程池
     * @param mTask,扩展的异步任务
     */
    public void execute(final ExtendedAsyncTask mTask){
    	// Null type and tag become HIGH_IO and the default tag in initThreadPool, so this reaches
    	// the same pool as the Runnable overloads below.
    	ExtendedThreadPoolExecutor threadPool = initThreadPool(null, null);
    	// The task receives the pool and submits itself through it.
    	mTask.execute(threadPool);
    }

    /**
     * 开启异步任务,type和tag分别指定了使用的线程池
     * @param mTask,扩展的异步任务
     * @param type,线程池类型
     * @param tag,任务标志号
     */
    public void execute(final ExtendedAsyncTask mTask,Business type,String tag){
    	ExtendedThreadPoolExecutor threadPool = initThreadPool(type,tag);
    	mTask.execute(threadPool);
    }

    /**
     * 开启异步任务,使用默认的线程池
     * @param r,普通任务
     */
    public void execute(final Runnable r){
    	// The Runnable is wrapped so the pool receives a PriorityRunnable, as with the overloads
    	// that take one directly.
    	PriorityRunnable mRunnable = new PriorityRunnable(r);
    	ExtendedThreadPoolExecutor threadPool = initThreadPool(Business.HIGH_IO, AsyncTag.DEFALUT_THREADPOOL_TAG);
    	threadPool.execute(mRunnable);
    }

    /**
     * 开启异步任务,type和tag分别指定了使用的线程池
     * @param r,普通任务
     */
    public void execute(final Runnable r,Business type,String tag){
    	PriorityRunnable mRunnable = new PriorityRunnable(r);
    	ExtendedThreadPoolExecutor threadPool = initThreadPool(type,tag);
    	threadPool.execute(mRunnable);
    }

    /**
     * 开启异步任务,使用默认的线程池
     * @param r,带有优先级的任务
     */
    public void execute(final PriorityRunnable r){
    	ExtendedThreadPoolExecutor threadPool = initThreadPool(Business.HIGH_IO, AsyncTag.DEFALUT_THREADPOOL_TAG);
    	threadPool.execute(r);
    }

    /**
     * 开启异步任务,type和tag分别指定了使用的线程池
     * @param r,带有优先级的任务
     */
    public void execute(final PriorityRunnable r,Business type,String tag){
    	ExtendedThreadPoolExecutor threadPool = initThreadPool(type,tag);
    	threadPool.execute(r);
    }

    /**
     * 提交一个在给定的延迟后启用的一次性任务,type和tag分别指定了使用的线程池
     * initialDelay和unit 决定了延时时间
     * @param mTask,扩展的异步任务
     * @param initialDelay,初始的延迟时间
     * @param unit,时间间隔单位
     * @param type,线程池类型
     * @param tag,任务标志号
     */
    public void schedule(final ExtendedAsyncTask mTask,long initialDelay, TimeUnit unit,Business type,String tag){
    	ExtendedThreadPoolExecutor threadPool = initThreadPool(type,tag);
    	// Delay handling is left to the task, which gets the pool along with initialDelay and
    	// unit.
    	mTask.schedule(initialDelay,unit,threadPool);
    }

    /**
     * 提交一个在给定的延迟后启用的一次性任务,type和tag分别指定了使用的线程池
     * initialDelay和unit 决定了延时时间
     * @param r,普通任务
     * @param initialDelay,初始的延迟时间
     * @param unit,时间间隔单位
     * @param type,线程池类型
     * @param tag,任务标志号
     */
    public void schedule(final Runnable r,long initialDelay, TimeUnit unit,Business type,String tag){
    	PriorityRunnable mRunnable = new PriorityRunnable(r);
    	ExtendedThreadPoolExecutor threadPool = initThreadPool(type,tag);
    	threadPool.schedule(mRunnable,initialDelay,unit);
    }

    /**
     * 提交一个在给定的延迟后启用的一次性任务,type和tag分别指定了使用的线程池
     * initialDelay和unit 决定了延时时间
     * @param r,带有优先级的任务
     * @param initialDelay,初始的延迟时间
     * @param unit,时间间隔单位
     * @param type,线程池类型
     * @param tag,任务标志号
     */
    public void schedule(final PriorityRunnable r,long initialDelay, TimeUnit unit,Business type,String tag){
    	ExtendedThreadPoolExecutor threadPool = initThreadPool(type,tag);
    	threadPool.schedule(r,initialDelay,unit);
    }

    /**
     * 开启一个固定时间间隔的任务,type和tag分别指定了使用的线程池
     * 延期时间，周期时间，间隔时间单位
     * @param mTask,扩展的异步任务
     * @param initialDelay,初始的延迟时间
     * @param period,周期时间
     * @param unit,时间间隔单位
     * @param type,线程池类型
     * @param tag,任务标志号
     */
    public void scheduleAtFixedRate(final ExtendedAsyncTask mTask,long initialDelay, long period, TimeUnit unit,Business type,String tag){
    	ExtendedThreadPoolExecutor threadPool = initThreadPool(type,tag);
    	mTask.scheduleAtFixedRate(initialDelay,period,unit,threadPool);
    }

    /**
     * 开启一个固定时间间隔的任务,type和tag分别指定了使用的线程池
     * 延期时间，周期时间，间隔时间单位
     * @param r,普通任务
     * @param initialDelay,初始的延迟时间
     * @param period,周期时间
     * @param unit,时间间隔单位
     * @param type,线程池类型
     * @param tag,任务标志号
     */
    public void scheduleAtFixedRate(final Runnable r, long initialDelay, long period, TimeUnit unit,Business type,String tag){
    	PriorityRunnable mRunnable = new PriorityRunnable(r);
    	ExtendedThreadPoolExecutor threadPool = initThreadPool(type, tag);
    	// The wrapper is created once, so every periodic run executes the same PriorityRunnable
    	// instance.
    	threadPool.scheduleAtFixedRate(mRunnable,initialDelay,period,unit);
    }

    /**
     * 开启一个固定时间间隔的任务,type和tag分别指定了使用的线程池
     * 延期时间，周期时间，间隔时间单位
     * @param r,带有优先级的任务
     * @param initialDelay,初始的延迟时间
     * @param period,周期时间
     * @param unit,时间间隔单位
     * @param type,线程池类型
     * @param tag,任务标志号
     */
    public void scheduleAtFixedRate(final PriorityRunnable r, long initialDelay, long period, TimeUnit unit,Business type,String tag){
    	ExtendedThreadPoolExecutor threadPool = initThreadPool(type,tag);
    	threadPool.scheduleAtFixedRate(r,initialDelay,period,unit);
    }

    /**
     * 初始化线程池
     * @param type,线程池类型
     * @param mTag,任务标志号
     */
    public synchronized ExtendedThreadPoolExecutor initThreadPool(Business type,String mTag){
    	// A null type becomes HIGH_IO and a null or empty tag becomes the default tag; e.g. (null,
    	// "") resolves to (HIGH_IO, "default") and returns the pool made in the constructor.
    	if(type == null)
    		type = Business.HIGH_IO;
    	if(TextUtils.isEmpty(mTag))
    		mTag = AsyncTag.DEFALUT_THREADPOOL_TAG;

    	ExtendedThreadPoolExecutor mThreadPool;
    	if(mThreadPoolList != null){
    		Iterator<ExtendedThreadPoolExecutor> iterator = mThreadPoolList.iterator();
        	while(iterator.hasNext()){
        		mThreadPool = iterator.next();
        		// Both type and tag must match, so (CPU, "default") and (HIGH_IO, "default") are
        		// separate pools.
        		if(mThreadPool.getmThreadPoolType().equals(type) && mThreadPool.getmTag().equals(mTag))
        			return mThreadPool;
        	}
        	// Reached only when no pool matched; because the method is synchronized, two threads
        	// asking for the same new pair cannot both create one.
        	mThreadPool = addThreadPool(type, mTag);
        	return mThreadPool;
    	}else{
    		// After clearAllThreadPool the list is null: a new one is made for the pools to come.
    		mThreadPoolList = new ArrayList<ExtendedThreadPoolExecutor>();
    		mThreadPool = addThreadPool(type, mTag);
        	return mThreadPool;
    	}

    }

    /**
     * 添加一个线程池
     * @param type,线程池类型
     * @param mTag,任务标志号
     */
    private ExtendedThreadPoolExecutor addThreadPool(Business type,String mTag){
    	ExtendedThreadPoolExecutor mThreadPool;
    	// The caller must hold the lock and provide a non-null list, as the constructor and
    	// initThreadPool do.
    	mThreadPool = ThreadPoolFactory.getInstance().createThreadPollInstance(type,mTag);
        mThreadPoolList.add(mThreadPool);//添加对应的线程池对象
        return mThreadPool;
    }

    /**
     * 暂停type类型中tag值的线程池
     * @param type,线程池类型
     * @param mTag,任务标志号
     */
    public synchronized boolean pauseThreadPool(Business type,String mTag){
    	if(type == null)
    		type = Business.HIGH_IO;
    	if(TextUtils.isEmpty(mTag))
    		mTag = AsyncTag.DEFALUT_THREADPOOL_TAG;

    	ExtendedThreadPoolExecutor mThreadPool;
		if(mThreadPoolList != null){
    		Iterator<ExtendedThreadPoolExecutor> iterator = mThreadPoolList.iterator();
        	while(iterator.hasNext()){
        		mThreadPool = iterator.next();
        		// Stops at the first match; with no match, or after clearAllThreadPool, nothing is
        		// paused and false is returned.
        		if(mThreadPool.getmThreadPoolType().equals(type) && mThreadPool.getmTag().equals(mTag)){
        			mThreadPool.pauseExecutorService();
        			return true;
        		}
        	}
        	return false;
    	}else{
    		return false;
    	}
    }

    /**
     * 重启type类型中tag值的线程池
     * @param type,线程池类型
     * @param mTag,任务标志号
     */
    public synchronized boolean resumeThreadPool(Business type,String mTag){
    	if(type == null)
    		type = Business.HIGH_IO;
    	if(TextUtils.isEmpty(mTag))
    		mTag = AsyncTag.DEFALUT_THREADPOOL_TAG;

    	ExtendedThreadPoolExecutor mThreadPool;
		if(mThreadPoolList != null){
    		Iterator<ExtendedThreadPoolExecutor> iterator = mThreadPoolList.iterator();
        	while(iterator.hasNext()){
        		mThreadPool = iterator.next();
        		// Mirrors pauseThreadPool(type, tag): the first matching pool is resumed and true
        		// is returned.
        		if(mThreadPool.getmThreadPoolType().equals(type) && mThreadPool.getmTag().equals(mTag)){
        			mThreadPool.resumeExecutorService();
        			return true;
        		}
        	}
        	return false;
    	}else{
    		return false;
    	}
    }

    /**
     * 根据tag值暂停线程池
     * @param mTag,任务标志号
     */
    public synchronized boolean pauseThreadPool(String mTag){
    	if(TextUtils.isEmpty(mTag))
    		mTag = AsyncTag.DEFALUT_THREADPOOL_TAG;

    	ExtendedThreadPoolExecutor mThreadPool;
    	boolean isSearched = false;
		if(mThreadPoolList != null){
    		Iterator<ExtendedThreadPoolExecutor> iterator = mThreadPoolList.iterator();
        	while(iterator.hasNext()){
        		mThreadPool = iterator.next();
        		// Matches on tag alone and keeps scanning, so every pool with this tag is paused
        		// across all Business types; true if at least one was found.
        		if(mThreadPool.getmTag().equals(mTag)){
        			mThreadPool.pauseExecutorService();
        			isSearched = true;
        		}
        	}
    	}
    	return isSearched;
    }

    /**
     * 根据tag值重启线程池
     * @param mTag,任务标志号
     */
    public synchronized boolean resumeThreadPool(String mTag){
    	if(TextUtils.isEmpty(mTag))
    		mTag = AsyncTag.DEFALUT_THREADPOOL_TAG;

    	ExtendedThreadPoolExecutor mThreadPool;
    	boolean isSearched = false;
		if(mThreadPoolList != null){
    		Iterator<ExtendedThreadPoolExecutor> iterator = mThreadPoolList.iterator();
        	while(iterator.hasNext()){
        		mThreadPool = iterator.next();
        		// As with the tag-only pause, every pool with this tag is resumed whatever its
        		// type.
        		if(mThreadPool.getmTag().equals(mTag)){
        			mThreadPool.resumeExecutorService();
        			isSearched = true;
        		}
        	}
    	}
    	return isSearched;
    }

    /**
     * 删除type类型中tag值的线程池
     * @param type,线程池类型
     * @param mTag,任务标志号
     */
    public synchronized boolean removeThreadPool(Business type,String mTag){
    	if(type == null)
    		type = Business.HIGH_IO;
    	if(TextUtils.isEmpty(mTag))
    		mTag = AsyncTag.DEFALUT_THREADPOOL_TAG;

    	ExtendedThreadPoolExecutor mThreadPool;
		if(mThreadPoolList != null){
    		Iterator<ExtendedThreadPoolExecutor> iterator = mThreadPoolList.iterator();
        	while(iterator.hasNext()){
        		mThreadPool = iterator.next();
        		if(mThreadPool.getmThreadPoolType().equals(type) && mThreadPool.getmTag().equals(mTag)){
        			// The pool is only taken out of the list, not shut down; returning right after
        			// the removal means the iterator is not advanced over the changed list. A
        			// later initThreadPool for the pair creates a fresh pool.
        			mThreadPoolList.remove(mThreadPool);
        			return true;
        		}
        	}
        	return false;
    	}else{
    		return false;
    	}
    }

    /**
     * 关闭并清除所有的线程池
     */
    public synchronized void clearAllThreadPool(){
    	 ExtendedThreadPoolExecutor mThreadPool;
    	 if(mThreadPoolList != null){
    		 Iterator<ExtendedThreadPoolExecutor> iterator = mThreadPoolList.iterator();
         	 while(iterator.hasNext()){
         		 mThreadPool = iterator.next();
         		 // Each pool is shut down with shutdownNow and then removed through the iterator,
         		 // the removal the iterator permits while looping.
         		 mThreadPool.shutdownNow();
         		 iterator.remove();
         	 }
    	 }
    	 // The null list makes pause and resume return false until a pool is created again.
    	 mThreadPoolList = null;
    }

    /**
     * 打印所有线程池的状态信息
     */
    public synchronized void debugAllThreadInfo(){
     if(mThreadPoolList != null){
    	 	ExtendedThreadPoolExecutor mThreadPool;
    		Iterator<ExtendedThreadPoolExecutor> iterator = mThreadPoolList.iterator();
        	while(iterator.hasNext()){
        		mThreadPool = iterator.next();
        		// Each pool reports its own state through printState.
        		mThreadPool.printState();
        	}
    	}else{
    		return;
    	}
    }
}
