// Stand-in for com.youdao.sdk.nativeads.YoudaoSplashMediaView (Youdao ad SDK): only the listener
// type the app's code names.
package com.youdao.sdk.nativeads;

public final class YoudaoSplashMediaView {
    public interface SplashVideoPlayListener {
        void onVideoStart();

        void onVideoError();

        void onVideoPlayComplete();
    }
}
