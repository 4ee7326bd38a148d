// Stand-in for com.youdao.sdk.nativeads.NativeErrorCode (Youdao ad SDK): why no ad came.
package com.youdao.sdk.nativeads;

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
