/*
 * Loads and shows a full-screen interstitial ad from the com.qq.e SDK and keeps a per-day show
 * count for each key name in preferences. canShowToday and recordShown read and write the same
 * counter key, built from today's date and the key name, so each day starts again at zero.
 * loadInterstitial sets up the SDK, builds the ad with a listener, and starts loading. When the ad
 * arrives it is shown if the activity is still alive. Failure destroys the ad and calls the fail
 * listener, and closing destroys it and clears the static reference.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.sdk.nativeads.NativeResponse;

public class InterstitialAdHelper {
    public static interface InterstitialFailListener {
        void onFail();
    }

    /**
     * Returns true while today's count is below the limit: with a limit of "3", a stored count of
     * 2 gives true and 3 gives false. An empty limit becomes 1000, and a limit that cannot be
     * parsed leaves dayLimit at 1.
     */
    public static boolean canShowToday(String keyName, String dayLimitStr) {
        if (TextUtils.isEmpty(dayLimitStr))
            dayLimitStr = "1000";
        int dayLimit = 1;
        try {
            dayLimit = Integer.parseInt(dayLimitStr);
        } catch (NumberFormatException e) {
        }
        int showAmount = SuperDataMan.getPref("interstital_" + TimeUtil.getToday() + "_" + keyName, 0);
        if (dayLimit > showAmount) {
            return true;
        }

        return false;
    }

    /**
     * The count is read on the calling thread, and count plus one is written later on a background
     * thread through ThreadHelper.
     */
    public static void recordShown(String keyName) {
        String key = "interstital_" + TimeUtil.getToday() + "_" + keyName;
        int showAmount = SuperDataMan.getPref(key, 0);
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                SuperDataMan.savePref(key, showAmount + 1);
            }
        });
    }

    /**
     * Holds the most recent ad. The callbacks below act on their own ad, so a later call to
     * loadInterstitial does not replace what they use.
     */
    private static UnifiedInterstitialAD interstitialAd; // 声明插屏Ad对象

    public static void loadInterstitial(final Activity activity, String keyName, final String posID, final NativeResponse responseBook,
                                        final InterstitialFailListener fail) {
        AdSdkInitializer.init(activity, keyName);
        // The listener is built inside the constructor call, before the ad exists, so it cannot
        // name a local variable holding the ad. The one-element array gives it a slot that is
        // filled right after construction.
        final UnifiedInterstitialAD[] adHolder = new UnifiedInterstitialAD[1];
        interstitialAd = adHolder[0] = new UnifiedInterstitialAD(activity, posID, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                BehaviourLogUtils.sendBehaviourLog(activity, "-qqad-interstitial-ok");
                Log.i("AD_DEMO", "onADReceive");
                // Showing needs a live activity. If it is gone or finishing, the loaded ad is
                // destroyed instead so it does not stay around.
                if (activity != null && !activity.isFinishing()) {
                    adHolder[0].show();
                } else
                    adHolder[0].destroy();
            }

            @Override
            public void onNoAD(AdError error) {
                Log.i(
                        "AD_DEMO",
                        String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                                error.getErrorCode(), error.getErrorMsg()));
                // The ad is destroyed before the fail listener runs, so the caller can start a
                // fallback ad without this one still being held.
                adHolder[0].destroy();
                if (fail != null)
                    fail.onFail();
                BehaviourLogUtils.sendBehaviourLog(activity, "-qqad-interstitial-error", String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                        error.getErrorCode(), error.getErrorMsg()));

            }

            @Override
            public void onADOpened() {
                Log.i("AD_DEMO", "onADOpened");
            }

            @Override
            public void onADExposure() {
                Log.i("AD_DEMO", "onADExposure");
                if (responseBook != null) {
                    responseBook.recordImpression(null);
                    BehaviourLogUtils.sendBehaviourLog(activity, "-qqad-interstitial-impress");
                }
            }

            @Override
            public void onADClicked() {
                if (responseBook != null) {
                    responseBook.recordClick(null);
                    BehaviourLogUtils.sendBehaviourLog(activity, "-qqad-interstitial-click");
                }
                try {
                    // The interstitial is closed as soon as it is clicked, and any exception from
                    // close is ignored.
                    adHolder[0].close();
                } catch (Exception e) {
                }
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
                adHolder[0].destroy();
                // The static field is cleared only if it still points to this ad, so an ad from a
                // later loadInterstitial call is not dropped.
                if (interstitialAd == adHolder[0])
                    interstitialAd = null;
            }

            @Override
            public void onRenderSuccess() {
            }

            @Override
            public void onRenderFail() {
            }

            @Override
            public void onVideoCached() {
            }
        });

        interstitialAd.loadAD();
    }
}
