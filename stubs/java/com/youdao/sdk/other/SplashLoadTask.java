// Stand-in for com.youdao.sdk.other.SplashLoadTask (Youdao ad SDK): a splash load fills nothing
// and says so through the listener's onAdLoadFailed, on the main thread.
package com.youdao.sdk.other;

import android.os.Handler;
import android.os.Looper;

import com.youdao.sdk.nativeads.YoudaoSplashAdParameters;
import com.youdao.sdk.splash.YoudaoSplashAdLoadListenerV2;

public class SplashLoadTask {
    private YoudaoSplashAdLoadListenerV2 listener;

    public SplashLoadTask(YoudaoSplashAdParameters parameters, YoudaoSplashAdLoadListenerV2 listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoadFailed(-1, "没有广告");
        });
    }

    public void destroy() {
        listener = null;
    }
}
