// Stand-in for com.youdao.sdk.other.SplashPreloadTask (Youdao ad SDK): there is nothing to pre-load
// as no ad is served.
package com.youdao.sdk.other;

import com.youdao.sdk.nativeads.YoudaoSplashAdParameters;

public class SplashPreloadTask {
    public SplashPreloadTask(YoudaoSplashAdParameters parameters) {
    }

    public void preload() {
    }

    public void destroy() {
    }
}
