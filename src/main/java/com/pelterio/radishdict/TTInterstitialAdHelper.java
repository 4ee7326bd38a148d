/*
 * Loads a ByteDance open ad SDK interaction express ad sized from the screen width, and shows it
 * once it has rendered. The flow is: build an AdSlot, get a TTAdNative from AdSdkManager, and
 * request the ad. The first returned ad gets an interaction listener, plus a download listener for
 * download-type ads, and is rendered if the activity is still alive. Only onRenderSuccess calls
 * showInteractionExpressAd. The fail listener is called on a request error, an empty result, or a
 * render failure. Shows and clicks are recorded on responseBook when one is given.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.sdk.nativeads.NativeResponse;

import java.util.List;

public class TTInterstitialAdHelper {
    public static interface TTInterstitialFailListener {
        void onFail();
    }

    public static void loadInteractionAd(final Activity activity, String keyName, final String codeId, final NativeResponse responseBook,
                                         final TTInterstitialFailListener fail) {
        int expressW = activity.getResources().getDisplayMetrics().widthPixels;
        int delW = DensityUtil.dip2px(activity, 80);
        // The width is the screen width minus 80dp, but at least 100px, and the height is 1.5
        // times that. On a 1080px screen at density 3, 80dp is 240px, giving 840 by 1260.
        int targetWidth = Math.max(expressW - delW, 100);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(targetWidth, (int) (targetWidth * 1.5))
                .build();

        //创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = AdSdkManager.getAdManager(activity.getApplicationContext(), keyName).createAdNative(activity);
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A request error calls the fail listener before logging the message.
                if (fail != null)
                    fail.onFail();

                BehaviourLogUtils.sendBehaviourLog(activity, "-ttad-interstitial-error", message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result calls the fail listener and returns here.
                if (ads == null || ads.size() == 0) {
                    if (fail != null)
                        fail.onFail();
                    return;
                }
                // Only the first ad is used, and any others in the list are ignored.
                final TTNativeExpressAd ad1 = ads.get(0);
                BehaviourLogUtils.sendBehaviourLog(activity, "-ttad-interstitial-ok");
                // The listener is attached before render so the render result can reach
                // onRenderSuccess or onRenderFail.
                ad1.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (responseBook != null) {
                            responseBook.recordClick(null);
                            BehaviourLogUtils.sendBehaviourLog(activity, "-ttad-interstitial-click");
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if (responseBook != null) {
                            responseBook.recordImpression(null);
                            BehaviourLogUtils.sendBehaviourLog(activity, "-ttad-interstitial-impress");
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e("ExpressView", "render fail:" + msg + "-" + code);
                        // A render failure calls the fail listener here, after the load itself has
                        // already succeeded.
                        if (fail != null)
                            fail.onFail();
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Log.e("ExpressView", "render suc:" + width + "-" + height);
                        // The ad is shown only after rendering succeeds, on the activity passed to
                        // loadInteractionAd.
                        ad1.showInteractionExpressAd(activity);
                    }

                    @Override
                    public void onAdDismiss() {

                    }
                });
                // A download listener is attached only for download-type ads, and all of its
                // callbacks are empty.
                if (ad1.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad1.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
                Log.i("AD_DEMO", "onADReceive");
                // If the activity is gone or finishing, the ad is not rendered, so it is never
                // shown and the fail listener is not called.
                if (activity != null && !activity.isFinishing()) {
                    ad1.render();
                    BehaviourLogUtils.sendBehaviourLog(activity, "-ttad-interstitial-ok", "");
                }
            }
        });
    }
}
