/*
 * Exception that carries an ErrorCode. In the RD environment, toString shows the code together
 * with the full exception text; in any other environment it returns only the code's error info
 * text.
 */
package com.talmeria.venues.common.net;

import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.base.NapEnvType;

public class APIError extends Exception {
    /**
     * Set by every constructor; a null code would make toString throw.
     */
    private ErrorCode errorCode;

    public APIError(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public APIError(ErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public APIError(ErrorCode errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        if(NapEnvConfig.getInstance().getType() == NapEnvType.RD) {
            return String.format("错误码[%s],详细信息[%s]", errorCode.toString(), super.toString());
        } else {
            return this.errorCode.getErrorInfo();
        }

    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
