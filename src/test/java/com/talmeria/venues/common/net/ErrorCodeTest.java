/*
 * Checks that valueOf maps code 2 to USER_NOT_LOGIN and an unknown code to UNKNOWN_ERROR.
 */
package com.talmeria.venues.common.net;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ErrorCodeTest {

    @Test
    public void serverNumbersMapAndUnknownFallsBack() {
        assertSame(ErrorCode.USER_NOT_LOGIN, ErrorCode.valueOf(2));
        assertSame(ErrorCode.UNKNOWN_ERROR, ErrorCode.valueOf(12345));
    }
}
