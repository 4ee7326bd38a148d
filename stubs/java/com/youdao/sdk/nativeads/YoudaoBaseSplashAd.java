// Stand-in for com.youdao.sdk.nativeads.YoudaoBaseSplashAd (Youdao ad SDK): what a splash ad tells
// the splash view.
package com.youdao.sdk.nativeads;

import android.view.View;

public interface YoudaoBaseSplashAd {
    String getVideoUrl();

    String getMainImageUrl();

    boolean isFullScreen();

    boolean isFullScreenClick();

    boolean isVideoAd();

    boolean isVideoCached();

    void handleClick(View view);

    void recordImpression(View view);
}
