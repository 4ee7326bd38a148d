// Stand-in for com.bytedance.sdk.openadsdk.TTAdNative (Pangle ad SDK): every load fills nothing
// and says so through the listener's onError, on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {
    /** The SDK's "no ad" error code. */
    public static final int NO_AD = 20001;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void loadInteractionExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
        post(() -> listener.onError(NO_AD, "没有广告"));
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        post(() -> listener.onError(NO_AD, "没有广告"));
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }
}
