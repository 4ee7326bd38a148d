// Stand-in for com.qq.e.ads.interstitial2.UnifiedInterstitialAD (Tencent GDT ad SDK): loading fills
// nothing and says so through the listener's onNoAD, on the main thread.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(AdError.NO_AD, "没有广告")));
    }

    public void show() {
    }

    public void close() {
    }

    public void destroy() {
    }
}
