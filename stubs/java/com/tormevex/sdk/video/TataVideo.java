// Stand-in for com.tormevex.sdk.video.TataVideo (the house ad SDK): loading fills nothing and says
// so through the listener's onFail, on the main thread; nothing is ever ready to play.
package com.tormevex.sdk.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tormevex.sdk.nativeads.NativeErrorCode;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.RequestParameters;

public class TataVideo {
    private final TataVideoListener listener;

    public TataVideo(String adUnitId, String userId, Context context, TataVideoListener listener) {
        this.listener = listener;
    }

    /**
     * The event listener is dropped here, so none of its callbacks is ever called, unlike the SDK,
     * which reports the video ad's events to it.
     */
    public void setmTataVideoEventListener(TataVideoEventListener listener) {
    }

    public void loadAd(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFail(NativeErrorCode.NETWORK_NO_FILL));
    }

    public boolean isReady() {
        return false;
    }

    public void play() {
    }

    public interface TataVideoListener {
        void onFail(NativeErrorCode errorCode);

        void onSuccess(VideoAd videoAd);

        void onLoad(NativeResponse response);
    }

    public interface TataVideoEventListener {
        void onError(VideoAd videoAd, NativeErrorCode errorCode);

        void onReady(VideoAd videoAd);

        void onClosed(VideoAd videoAd);

        void onImpression(VideoAd videoAd);

        void onClick(VideoAd videoAd);

        void onPlayStart(VideoAd videoAd);

        void onPlayStop(VideoAd videoAd);

        void onPlayEnd(VideoAd videoAd, String playEndType);
    }
}
