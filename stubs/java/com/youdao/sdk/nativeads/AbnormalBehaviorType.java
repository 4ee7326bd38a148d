// Stand-in for com.youdao.sdk.nativeads.AbnormalBehaviorType (Youdao ad SDK).
package com.youdao.sdk.nativeads;

public enum AbnormalBehaviorType {
    SHOW, LOAD
}
