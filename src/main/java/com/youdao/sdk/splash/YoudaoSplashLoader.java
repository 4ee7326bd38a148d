/*
 * Entry point for splash loading. It creates one SplashLoadTask and one SplashPreloadTask when
 * first needed and reuses them, so parameters and listeners passed on later calls are ignored.
 */
package com.youdao.sdk.splash;

import com.youdao.sdk.nativeads.YoudaoSplashAdParameters;
import com.youdao.sdk.other.SplashLoadTask;
import com.youdao.sdk.other.SplashPreloadTask;
import com.youdao.sdk.other.SplashStats;

public final class YoudaoSplashLoader {
    public SplashPreloadTask splashPreloader;
    public SplashLoadTask adLoader;

    public void destroy() {
        // The null checks let destroy run before load or preload was ever called.
        if (null != splashPreloader){
            splashPreloader.destroy();
        }
        if (null != adLoader) {
            adLoader.destroy();
        }
    }

    public void loadAd(YoudaoSplashAdParameters parameters, YoudaoSplashAdLoadListenerV2 adLoadListener) {
        if (null == adLoader) {
            adLoader = new SplashLoadTask(parameters, adLoadListener);
        }
        adLoader.load();
    }

    public void preload(YoudaoSplashAdParameters parameters){
        if (null == splashPreloader){
            splashPreloader = new SplashPreloadTask(parameters);
        }
        splashPreloader.preload();
    }

    public static int getHotStart() {
        return SplashStats.getHotStart();
    }
}
