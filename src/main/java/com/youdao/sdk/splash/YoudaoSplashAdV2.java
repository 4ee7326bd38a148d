/*
 * Wraps a NativeResponse with splash display settings and answers what a splash view needs to
 * know. These are the show time, full-screen mode, interaction gesture, button text, and local
 * paths for the image or video. Settings come from a SplashAdMode or, in the one-argument
 * constructor, from extras on the response. Clicks, impressions and event listeners are forwarded
 * to the wrapped response. destroy releases the response and nulls it, after which the
 * null-checked forwarding calls skip it.
 */
package com.youdao.sdk.splash;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.youdao.common.CacheService;
import com.youdao.sdk.R;
import com.youdao.sdk.common.YoudaoSDK;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.nativeads.YoudaoBaseSplashAd;
import com.youdao.sdk.nativeads.YoudaoSplashAdEventListener;
import com.youdao.sdk.other.MediaFileCache;
import com.youdao.sdk.other.SplashAdMode;
import com.youdao.sdk.other.SplashStats;

import java.io.File;

public final class YoudaoSplashAdV2 implements YoudaoBaseSplashAd {

    public NativeResponse ad;
    public int            showInterval          = 3;                // 开屏显示时长，默认为3
    public boolean        fullScreen            = true;             // 是否沉浸式
    public boolean        fullScreenClick       = false;            // 全屏点击
    public boolean        firstShot             = false;            // 首开闪屏
    public String         uiStyle               = "";               // 样式, 0：点睛式或0相关扩展，1：原生式或1相关扩展
    public String         clickType             = "";               // clickType 1摇一摇，2滑一滑，5转一转
    public String         clickText             = "";               // 点击文案
    public int            groupId;                                  // 组队id

    /**
     * With a null adMode the field defaults are kept. The click text is built last because it
     * depends on clickType.
     */
    public YoudaoSplashAdV2(@NonNull NativeResponse ad, @Nullable SplashAdMode adMode) {
        this.ad = ad;
        if (null != adMode) {
            this.showInterval = adMode.showInterval;
            this.fullScreen = adMode.fullScreen;
            this.fullScreenClick = adMode.fullScreenClick;
            this.firstShot = adMode.firstShot;
            this.uiStyle = adMode.uiStyle;
            this.clickType = adMode.clickType;
            this.groupId = adMode.groupId;
        }
        this.clickText = buildClickText();
    }

    /**
     * Delegating with a null mode builds text from an empty clickType, so the text is rebuilt at
     * the end once the extras have set clickType.
     */
    public YoudaoSplashAdV2(@NonNull NativeResponse ad) {
        this(ad, null);
        clickType = ad.getStringExtra("clickType", "");

        try {
            // A missing or non-Boolean extra throws while casting or unboxing into the primitive,
            // and the default false is kept.
            fullScreenClick = (Boolean) ad.getExtra("fullScreenClick");
        } catch (Exception ignore) {
        }

        try {
            // The same applies here, leaving the default of 3 when the extra is unusable.
            showInterval = (Integer) ad.getExtra("showInterval");
        } catch (Exception ignore) {
        }
        clickText = buildClickText();
    }

    /**
     * Only the plain button type gets the prefix. If the server text clkText exists, it follows a
     * fixed lead-in. Otherwise the text depends on whether a deeplink or mini program is present.
     * Example: clickType "1", no clkText, deeplink set gives only the app-detail string.
     */
    public final String buildClickText() {
        StringBuilder textBuilder = new StringBuilder();

        // 普通点击按钮的文案前缀
        if (!isSlideClickType() && !isShakeClickType() && !isRotationClickType()) {
            textBuilder.append(
                YoudaoSDK.getApplicationContext().getResources().getText(R.string.youdao_adsdk_splash_go_to_detail_prefix));
        }

        // 优先使用后台下发的文案
        String clickText = ad.getStringExtra("clkText", "");
        if (TextUtils.isEmpty(clickText)) {
            // 无后台文案，根据deeplink or WxMiniProgram生成文案
            if (TextUtils.isEmpty(ad.getDeeplink()) && TextUtils.isEmpty(ad.getWxMiniProgram())) {
                textBuilder.append(YoudaoSDK.getApplicationContext().getResources().getText(R.string.youdao_adsdk_splash_go_to_h5_detail));
            } else {
                textBuilder.append(YoudaoSDK.getApplicationContext().getResources().getText(R.string.youdao_adsdk_splash_go_to_app_detail));
            }
        } else {
            textBuilder.append(YoudaoSDK.getApplicationContext().getResources().getText(R.string.youdao_adsdk_splash_go_to_detail_with_click_text));
            textBuilder.append(clickText);
        }

        return textBuilder.toString();
    }

    public void destroy() {
        if (null != ad) {
            ad.destroy();
            ad = null;
        }
    }

    /**
     * 视频广告url
     */
    @Override
    public String getVideoUrl() {
        // If the lookup or cast throws, the empty string is returned, which isVideoAd treats as
        // not a video.
        String urlWrapper = "";
        try {
            urlWrapper = (String) ad.getExtra("videourl");
        } catch (Exception e) {
        }
        return urlWrapper;
    }

    public NativeResponse getAd() {
        return ad;
    }

    public int getShowInterval() {
        // Non-positive values fall back to 3 seconds, e.g. 0 gives 3.
        return showInterval <= 0 ? 3 : showInterval;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public boolean isFullScreenClick() {
        return fullScreenClick;
    }

    public boolean isFirstShot() {
        return firstShot;
    }

    public String getUiStyle() {
        return uiStyle;
    }

    public boolean isZoomUiStyle() {
        return "0".equals(uiStyle);
    }

    public boolean isNativeUiStyle() {
        return "1".equals(uiStyle);
    }

    public String getClickType() {
        return clickType;
    }

    public boolean isSlideClickType() {
        return "2".equals(clickType);
    }

    public boolean isShakeClickType() {
        return "1".equals(clickType);
    }

    public boolean isRotationClickType() {
        return "5".equals(clickType);
    }

    public String getClickText() {
        return clickText;
    }

    /**
     * 主图地址
     */
    @Override
    public String getMainImageUrl() {
        // A destroyed ad yields an empty URL instead of throwing.
        if (null == ad) {
            return "";
        }

        // Video ads show their cover image from the extras instead of the main image.
        if (isVideoAd()) { // 视频广告取封面图
            String urlWrapper = "";
            try {
                urlWrapper = (String) ad.getExtra("coverimage");
            } catch (Exception ignore) {
            }
            return urlWrapper;
        } else {
            return ad.getMainImageUrl();
        }
    }

    /**
     * 是否为视频广告
     */
    @Override
    public boolean isVideoAd() {
        return !TextUtils.isEmpty(getVideoUrl());
    }

    /**
     * 是否预缓存了视频
     */
    @Override
    public boolean isVideoCached() {
        // Non-video ads always report false without checking the cache.
        return isVideoAd() ? MediaFileCache.isCached(getVideoUrl()) : false;
    }

    @Override
    public void handleClick(@NonNull View view) {
        if (null != ad) {
            ad.handleClick(view);
        }
    }

    @Override
    public void recordImpression(@NonNull View view) {
        // The first-shot statistic is recorded even when the response has already been destroyed.
        if (firstShot) {
            SplashStats.onFirstShotImpression();
        }
        if (null != ad) {
            // The view's context is bound before the impression is sent.
            ad.bindContext(view.getContext());
            ad.recordImpressionImmediately(view);
        }
    }

    public void setEventListener(YoudaoSplashAdEventListener eventListener) {
        if (null == ad) {
            return;
        }

        // Each call replaces both listeners on the response. A null eventListener is allowed, and
        // its events are then dropped.
        ad.setNativeEventListener(new YouDaoNative.YouDaoNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse ad) {
                if (null != eventListener) {
                    eventListener.onAdImpression(view, ad);
                }
            }

            @Override
            public void onNativeClick(View view, NativeResponse ad) {
                if (null != eventListener) {
                    eventListener.onAdClicked(view, ad);
                }
            }
        });

        ad.setDownloadDialogListener(new YouDaoNative.YouDaoConfirmDialogClickListener() {
            @Override
            public void onPositiveButtonClick(NativeResponse ad) {
                if (null != eventListener) {
                    eventListener.onDownloadDialogConfirmed();
                }
            }

            @Override
            public void onNegativeButtonClick(NativeResponse ad) {
                if (null != eventListener) {
                    eventListener.onDownloadDialogCanceled();
                }

            }
        });
    }

    public int getGroupId() {
        return groupId;
    }

    public String getLocalMainImageUrl() {
        return getLocalMediaPath(getMainImageUrl());
    }

    public String getLocalVideoUrl() {
        return getLocalMediaPath(getVideoUrl());
    }

    /**
     * An empty result means no usable local copy. Paths ending in .mp4 are looked up in
     * MediaFileCache. Other paths come from the disk cache and are returned only if the file still
     * exists.
     */
    public String getLocalMediaPath(String serverUrl) {
        if (TextUtils.isEmpty(serverUrl)) {
            return "";
        }
        if (isMp4Url(serverUrl)) {
            return MediaFileCache.isCached(serverUrl) ? MediaFileCache.getCachedPath(serverUrl) : "";
        } else {
            String localPath = CacheService.getFilePathDiskCache(serverUrl);
            if (TextUtils.isEmpty(localPath)) {
                return "";
            }
            return new File(localPath).exists() ? localPath : "";
        }
    }

    public final boolean isMp4Url(@NonNull String url) {
        // The match is case-sensitive and exact, so a URL with a query string after .mp4 goes to
        // the disk-cache branch.
        return url.endsWith(".mp4");
    }

}
