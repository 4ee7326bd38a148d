/*
 * Loads one interstitial ad through a TataNative loader and, when it arrives, shows it by one of
 * three routes chosen by the response's "redirect" extra: a QQ helper, a TT helper, or a
 * ClickAdDialog for the loader's own ad. loadNative creates the loader and keeps the view,
 * activity and loader in fields; requestAd then starts the fetch, and release destroys the loader
 * and drops the view and activity. If the QQ or TT helper reports failure, showBackupAd reloads
 * with the backup unit id the response carried, at most four times per instance.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tormevex.base.SlotConfig;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.sdk.nativeads.NativeErrorCode;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNative;

import app.ads.dialog.ClickAdDialog;
import app.common.BlockChecker;

//插屏广告加载与备用广告次数控制
public class InterstitialAdManager {
    private View adView = null;

    private Activity activity = null;

    private TataNative tataNative;

    private NativeResponse response = null;

    /**
     * Counts backup reloads; nothing in this class resets it, so once four backups have run,
     * canShowAd stays false and later failures get no backup.
     */
    private int shownCount = 0;

    /**
     * Holds the backup unit id from the latest QQ or TT response, and null means no backup is
     * available.
     */
    private String backAdUnitId = null;

    private boolean canShowAd() {
        if (null == backAdUnitId) return false;
        return shownCount < 4;
    }

    private void showAdOnce(View window, Activity activity) {
        // The id is cleared before reloading so each response's backup is used at most once; a new
        // one is set only if the reloaded response carries its own.
        String backId = backAdUnitId;
        backAdUnitId = null;
        shownCount++;
        // loadNative replaces the loader without fetching, so requestAd has to follow it to start
        // the new request.
        loadNative(window, activity, backId);
        requestAd(activity);
    }

    public void release() {
        if (tataNative != null) {
            tataNative.destroy();
            tataNative = null;
        }
        adView = null;
        activity = null;
    }

    /**
     * No request is made before loadNative or after release, or when BlockChecker reports the
     * context blocked.
     */
    public void requestAd(Context activity) {

        if (tataNative != null && !BlockChecker.isBlocked(activity)) {
            tataNative.makeRequest();
        }
    }

    public void showBackupAd() {
        if (canShowAd() && activity != null) {
            showAdOnce(adView, activity);
        }
    }

    public void loadNative(View window, Activity activity, String adunitId) {
        // Any earlier loader is destroyed first so that only the newest one is kept.
        if (tataNative != null) {
            tataNative.destroy();
        }

        if (activity == null) {
            return;
        }

        adView = window;
        this.activity = activity;
        tataNative = new TataNative(activity, adunitId, new TataNative.TataNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode code) {
                // A failure of the loader itself is only printed and logged and never starts the
                // backup path.
                System.out.println(code);
                BehaviourLogUtils.sendBehaviourLog(InterstitialAdManager.this.activity, "-ad-interstitial-error", code.toString());
            }

            @Override
            public void onNativeLoad(final NativeResponse nativeResponse) {
                InterstitialAdManager.this.response = nativeResponse;
                // This uses the activity passed to loadNative, captured by this listener, and
                // skips display while that activity is finishing.
                if (activity != null && !activity.isFinishing()) {

                    String depth = (String) nativeResponse.getExtra("depth");
                    // The per-day limit for INTERSTITIAL_SLOT_KEY3 is checked against the
                    // response's depth extra; when it refuses, nothing is shown, logged or
                    // recorded.
                    if (!InterstitialAdHelper.canShowToday(SlotConfig.INTERSTITIAL_SLOT_KEY3, depth)) {
                        return;
                    }

                    String adValue = (String) nativeResponse.getExtra("redirect");
                    BehaviourLogUtils.sendBehaviourLog(InterstitialAdManager.this.activity, "-ad-interstitial-ok", adValue);
                    if ("qq".equalsIgnoreCase(adValue)) {
                        /*
                        QQ组件
                         */
                        //尝试获取qq组件参数
                        String appId = (String) nativeResponse.getExtra("appId");
                        String posId = (String) nativeResponse.getExtra("posId");
                        //标记qq广告配置已初始化
                        if (!SuperDataMan.getPref("radishdict_qqad_config_init", false)) {
                            // The flag is written only while it is still false, so later QQ
                            // responses skip the write.
                            SuperDataMan.savePref("radishdict_qqad_config_init", true);
                        }

                        //尝试获取备份组件信息
                        InterstitialAdManager.this.backAdUnitId = (String) nativeResponse.getExtra("backAdUnitId");

                        // The backup id was stored just above, before the load starts, so the
                        // failure callback finds it in place.
                        InterstitialAdHelper.loadInterstitial(activity,
                                appId, posId,
                                nativeResponse,
                                new InterstitialAdHelper.InterstitialFailListener() {
                                    @Override
                                    public void onFail() {
                                        InterstitialAdManager.this.showBackupAd();
                                    }
                                });
                        // The slot is counted as shown as soon as the load starts, before the
                        // helper reports success or failure.
                        InterstitialAdHelper.recordShown(SlotConfig.INTERSTITIAL_SLOT_KEY3);

                    } else if ("tt".equalsIgnoreCase(adValue)) {
                        /*
                        TT组件
                         */
                        //尝试获取tt组件参数
                        String appId = (String) nativeResponse.getExtra("appId");
                        String posId = (String) nativeResponse.getExtra("posId");

                        //尝试获取备份组件信息
                        InterstitialAdManager.this.backAdUnitId = (String) nativeResponse.getExtra("backAdUnitId");
                        TTInterstitialAdHelper.loadInteractionAd(activity,
                                appId, posId,
                                nativeResponse,
                                new TTInterstitialAdHelper.TTInterstitialFailListener() {
                                    @Override
                                    public void onFail() {
                                        InterstitialAdManager.this.showBackupAd();
                                    }
                                });
                        InterstitialAdHelper.recordShown(SlotConfig.INTERSTITIAL_SLOT_KEY3);

                    } else {
                        /*
                        原组件
                         */
                        InterstitialAdManager.this.response.recordImpression(window);
                        // The impression is recorded just above, before this dialog is built and
                        // shown.
                        ClickAdDialog dialog = new ClickAdDialog(activity, nativeResponse);
                        dialog.setClickHandler(new ClickAdDialog.ClickHandler() {
                            @Override
                            public void handle() {
                                // The click is forwarded only while the activity is alive and a
                                // response is stored.
                                if (activity != null && !activity.isFinishing() && InterstitialAdManager.this.response != null) {
                                    nativeResponse.handleClick(window);
                                }
                            }
                        });
                        dialog.show();
                        InterstitialAdHelper.recordShown(SlotConfig.INTERSTITIAL_SLOT_KEY3);
                        BehaviourLogUtils.sendBehaviourLog(InterstitialAdManager.this.activity, "-service-interstitial-ok", "");
                    }
                }
            }
        });
    }

}
