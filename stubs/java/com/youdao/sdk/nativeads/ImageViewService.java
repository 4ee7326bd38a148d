// Stand-in for com.youdao.sdk.nativeads.ImageViewService (Youdao ad SDK): loads an ad image into a
// view, here with Glide.
package com.youdao.sdk.nativeads;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class ImageViewService {
    public static void loadImageView(String url, ImageView view, String adUnitId, String creativeId) {
        Glide.with(view).load(url).into(view);
    }
}
