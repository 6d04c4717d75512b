/*
 * Serializable holder for one async task's timing figures in milliseconds, filled through setters
 * and read back through getters. equals, hashCode and toString all use the same four durations.
 */
package com.talmeria.venues.common.thread;

import java.io.Serializable;

/**  
 * 异步任务信息记录
 */
public class AsyncTaskDataRecord implements Serializable  {
	private static final long serialVersionUID = 1L;

    //从线程池启动到完成的总耗时（毫秒）
    private long threadPoolStartTime;

    //任务在线程池中耗时（毫秒）
    private long taskExecuteTime;

    //暂停总时长（毫秒）
    private long totalResumeTime;

    //单次最大执行时长（毫秒）
    private long maxExecuteTime;

    //单次最小执行时长（毫秒）
    private long minExecuteTime;

    //单次执行总时长（毫秒）
    private long totalExecuteTime;

    /**
     * -1 marks a duration not yet recorded; the start time and the minimum start at Long.MAX_VALUE
     * so any real value compares lower.
     */
    public AsyncTaskDataRecord(){
    	threadPoolStartTime = Long.MAX_VALUE;//未初始化初始化的线程，总执行时间最大
		taskExecuteTime = -1L;
		totalResumeTime = -1L;
		maxExecuteTime = -1L;
		minExecuteTime = Long.MAX_VALUE;//未初始化初始化的线程，总执行时间最大
		totalExecuteTime = -1L;
	}

	public long getThreadPoolStartTime() {
		return threadPoolStartTime;
	}

	public void setThreadPoolStartTime(long threadPoolStartTime) {
		this.threadPoolStartTime = threadPoolStartTime;
	}

	public long getTaskExecuteTime() {
		return taskExecuteTime;
	}

	public void setTaskExecuteTime(long taskExecuteTime) {
		this.taskExecuteTime = taskExecuteTime;
	}

	public long getTotalResumeTime() {
		return totalResumeTime;
	}

	public void setTotalResumeTime(long totalResumeTime) {
		this.totalResumeTime = totalResumeTime;
	}

	public long getMaxExecuteTime() {
		return maxExecuteTime;
	}

	public void setMaxExecuteTime(long maxExecuteTime) {
		this.maxExecuteTime = maxExecuteTime;
	}

	public long getMinExecuteTime() {
		return minExecuteTime;
	}

	public void setMinExecuteTime(long minExecuteTime) {
		this.minExecuteTime = minExecuteTime;
	}

	public long getTotalExecuteTime() {
		return totalExecuteTime;
	}

	public void setTotalExecuteTime(long totalExecuteTime) {
		this.totalExecuteTime = totalExecuteTime;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AsyncTaskDataRecord other = (AsyncTaskDataRecord) obj;
		// threadPoolStartTime and totalExecuteTime are left out, so records differing only in
		// those are equal.
		if(this.taskExecuteTime != other.taskExecuteTime || this.totalResumeTime != other.totalResumeTime || this.maxExecuteTime != other.maxExecuteTime
				|| this.minExecuteTime != other.minExecuteTime)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same four fields as equals, so equal records get equal hashes; each long is cut
		// to its low 32 bits, so -1 adds -1 and 4294967297 adds 1.
		result = prime * result + (int) this.taskExecuteTime;
		result = prime * result + (int) this.totalResumeTime;
		result = prime * result + (int) this.maxExecuteTime;
		result = prime * result + (int) this.minExecuteTime;
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Labels map to fields as printed: MaxThreadNum is taskExecuteTime and TotalExecuteTime is
		// totalResumeTime, MaxExecuteTime and MinExecuteTime are their own fields, and the last
		// value has no ms suffix.
		builder.append("AsynTaskRecord Information [MaxThreadNum=").append(taskExecuteTime).append("ms, ");
		builder.append("TotalExecuteTime=").append(totalResumeTime).append("ms, ");
		builder.append("MaxExecuteTime=").append(maxExecuteTime).append("ms, ");
		builder.append("MinExecuteTime=").append(minExecuteTime).append("]");
		return builder.toString();
	}
	
}
