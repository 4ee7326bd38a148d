// Stand-in for com.youdao.sdk.player.YoudaoCenterCropVideoPlayer (Youdao ad SDK): plays the splash
// video in a VideoView and reports start, error and end to the listener.
package com.youdao.sdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.youdao.sdk.nativeads.YoudaoSplashMediaView;

public class YoudaoCenterCropVideoPlayer extends VideoView {
    private YoudaoSplashMediaView.SplashVideoPlayListener listener;

    public YoudaoCenterCropVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(mp -> {
            start();
            if (listener != null) listener.onVideoStart();
        });
        setOnErrorListener((mp, what, extra) -> {
            if (listener != null) listener.onVideoError();
            return true;
        });
        setOnCompletionListener(mp -> {
            if (listener != null) listener.onVideoPlayComplete();
        });
    }

    public void setMVideoPlayListener(YoudaoSplashMediaView.SplashVideoPlayListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String url) {
        setVideoPath(url);
    }

    public void release() {
        listener = null;
    }
}
