/*
 * Carries the ErrorCode read from a server reply whose error field is not 0, so error listeners
 * can tell server failures apart.
 */
package com.android.volley;

import com.talmeria.venues.common.net.ErrorCode;

/**
 * 返回的数据为错误的数据
 */
public class ResponseContentError extends VolleyError {
    /** 错误类型 */
    private ErrorCode errorCode;

    /**
     * 构造
     * 
     * @param errorCode
     *            错误代码
     */
    ResponseContentError(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 得到错误类型
     * 
     * @return 错误类型
     */
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
