// Stand-in for com.youdao.sdk.video.VideoAd (Youdao ad SDK); the stand-in SDK never serves one.
package com.youdao.sdk.video;

public interface VideoAd {
    boolean isReady();
}
