/*
 * Runtime exception that carries a numeric error code alongside its message.
 */
package com.xy.common.xysdk.network;

public class Fault extends RuntimeException {
    public int errorCode;

    public Fault(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }
}
