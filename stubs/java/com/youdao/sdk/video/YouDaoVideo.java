// Stand-in for com.youdao.sdk.video.YouDaoVideo (Youdao ad SDK): loading fills nothing and says so
// through the listener's onFail, on the main thread; nothing is ever ready to play.
package com.youdao.sdk.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.RequestParameters;

public class YouDaoVideo {
    private YouDaoVideoListener listener;

    public YouDaoVideo(String adUnitId, String userId, Context context, YouDaoVideoListener listener) {
        this.listener = listener;
    }

    /**
     * The event listener is dropped here, so none of its callbacks is ever called, unlike the SDK,
     * which reports the video ad's events to it.
     */
    public void setmYouDaoVideoEventListener(YouDaoVideoEventListener listener) {
    }

    public void loadAd(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onFail(NativeErrorCode.NETWORK_NO_FILL);
        });
    }

    public boolean isReady() {
        return false;
    }

    public void play() {
    }

    public void destroy() {
        listener = null;
    }

    public interface YouDaoVideoListener {
        void onFail(NativeErrorCode errorCode);

        void onSuccess(VideoAd videoAd);
    }

    public interface YouDaoVideoEventListener {
        void onReady(VideoAd videoAd);

        void onError(VideoAd videoAd, NativeErrorCode errorCode);

        void onPlayStart(VideoAd videoAd);

        void onPlayStop(VideoAd videoAd);

        void onPlayEnd(VideoAd videoAd, String playTime);

        void onClick(VideoAd videoAd);

        void onImpression(VideoAd videoAd);

        void onClosed(VideoAd videoAd);
    }
}
