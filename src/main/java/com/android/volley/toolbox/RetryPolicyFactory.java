/*
 * Maps a request kind to a fresh Volley retry policy with its own timeout and retry count.
 */
package com.android.volley.toolbox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

/**
 * 按请求类型给出重试策略。每次调用都返回新的策略对象，因为策略里记着本次请求的重试次数。
 * 应用的 POST（接单、核销……）重发会被执行两次，所以普通请求和上传都不重试；只有下载（GET）重试一次。
 */
public class RetryPolicyFactory {
    public enum RETRY_POLICY {
        NORMAL, MULTIPART, DOWNLOAD
    }

    public static RetryPolicy getRetryPolicy(RETRY_POLICY type) {
        switch (type) {
            case MULTIPART:
                return new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            case DOWNLOAD:
                // The single download retry gets a 120 s timeout, because the default backoff
                // multiplier of 1 doubles the 60 s timeout.
                return new DefaultRetryPolicy(60 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            default:
                // Any other type, NORMAL included, gets a 10 s timeout.
                return new DefaultRetryPolicy(10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }
    }
}
