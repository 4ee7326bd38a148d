// Stand-in for com.youdao.sdk.nativeads.YouDaoNativeAdRenderer (Youdao ad SDK): builds an ad view
// from the binder's layout; as no ad is ever served, it has nothing to bind.
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouDaoNativeAdRenderer {
    private final ViewBinder viewBinder;

    public YouDaoNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    public void renderAdView(View view, NativeResponse response) {
    }
}
