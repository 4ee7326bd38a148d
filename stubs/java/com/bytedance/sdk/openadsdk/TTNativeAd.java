// Stand-in for com.bytedance.sdk.openadsdk.TTNativeAd (Pangle ad SDK); the stand-in SDK never
// delivers one.
package com.bytedance.sdk.openadsdk;

public interface TTNativeAd {
    String getTitle();
}
