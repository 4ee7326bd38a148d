// Stand-in for com.qq.e.comm.util.AdError (Tencent GDT ad SDK): why no ad came.
package com.qq.e.comm.util;

public class AdError {
    /** The SDK's "no ad" error code. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
