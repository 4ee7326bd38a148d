// Stand-in for com.youdao.sdk.other.SplashImageLoader (Youdao ad SDK): the splash image pre-load,
// which reports failure as the stand-in SDK has no image cache.
package com.youdao.sdk.other;

import com.youdao.sdk.nativeads.ImageService;

public class SplashImageLoader {
    public static void loadImage(String url, ImageService.ImageServiceListener listener) {
        listener.onFail();
    }
}
