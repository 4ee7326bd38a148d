// Stand-in for com.youdao.sdk.nativeads.ImageService (Youdao ad SDK): only the listener type the
// app's code names.
package com.youdao.sdk.nativeads;

import android.graphics.Bitmap;

import java.util.Map;

public final class ImageService {
    public interface ImageServiceListener {
        void onSuccess(Map<String, Bitmap> images);

        void onFail();
    }
}
