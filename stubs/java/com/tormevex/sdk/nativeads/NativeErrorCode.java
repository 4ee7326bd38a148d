// Stand-in for com.tormevex.sdk.nativeads.NativeErrorCode (the house ad SDK): why no ad came.
package com.tormevex.sdk.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL("没有广告");

    private final String message;

    NativeErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
