// Stand-in for com.bytedance.sdk.openadsdk.TTAdConstant (Pangle ad SDK).
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
