/*
 * Shared constants for ConcurrentManager: the Business kind and the tag strings that together
 * select a thread pool, and a Priority level.
 */
package com.talmeria.venues.common.thread;

import java.io.Serializable;

/**  
 * Async线程池工具类
 */
public class AsyncUtils {

    /**
     * 异步抛出的任务属性
     */
    public enum Business implements Serializable {
        /** CPU密集型 */
        CPU,

        /** 高IO请求:比如日志调用,文件读写等 */
        HIGH_IO,

        /** 低IO请求,比如网络请求等 */
        LOW_IO;
    }

    /**
     * 抛出任务的优先级
     */
    public enum Priority implements Serializable {
        /** 普通 */
        NORM_PRIORITY,
        /** 最低 */
        MIN_PRIORITY,
        /** 最高 */
        MAX_PRIORITY;
    }

    /**
     * 线程池tag分组
     */
    public static class AsyncTag {
        /**
         * ConcurrentManager substitutes this tag whenever a tag is null or empty.
         */
        public static final String DEFALUT_THREADPOOL_TAG = "default";
        public static final String ASYNC_OTHER_TAG = "async_other";
        public static final String LOAD_PICTURE_TAG = "load_picture";
    }
}
