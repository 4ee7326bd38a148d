/*
 * Renders native ads with the SDK's default view binding, then redraws the main image with rounded
 * corners and centre cropping.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormevex.base.util.ImageManager;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.ViewBinder;
import com.youdao.sdk.nativeads.YouDaoNativeAdRenderer;

public class NativeAdRenderer extends YouDaoNativeAdRenderer {
    public NativeAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return super.createAdView(context, parent);
    }

    @Override
    public void renderAdView(View view, NativeResponse nativeResponse) {
        super.renderAdView(view, nativeResponse);
        ImageView mainImage = (ImageView) view.findViewById(R.id.mainimage);
        // This runs after the base render, so it replaces whatever the base put into mainimage;
        // layouts without that view are skipped.
        if (mainImage != null) {
            ImageManager.bindRoundedCornersImageCenterCrop(mainImage, nativeResponse.getMainImageUrl(), 4);
        }

    }
}
