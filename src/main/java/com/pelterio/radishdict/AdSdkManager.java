/*
 * Initializes the ad SDK once per process and hands out its manager. The first call to
 * getAdManager or getAdManagerForced builds a config from the app name, the static networkType
 * string and a JSON list of name/value pairs. It supplies device identifiers through a custom
 * controller and then starts the SDK. Later calls go straight to returning the SDK's manager.
 * updateAdConfig re-sends only the personalization data, which is rebuilt from the current
 * preference.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.tormevex.base.http.AdUrlGenerator;
import com.tormevex.base.http.ClientMetadata;
import com.tormevex.base.http.SuperDataMan;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdkManager {
    /**
     * Volatile so that the unlocked first check in the getters sees a write made inside the lock
     * by another thread; it is set only after initSdk returns, so an exception during init leaves
     * it false and the next call tries again.
     */
    private static volatile boolean initialized=false;
    /**
     * Read only while initSdk runs, so it must be set before the first getAdManager call; a null,
     * empty or non-numeric value falls back to 4 through parseNetworkType.
     */
    public static String networkType;
    private static void initSdk(Context context, String appId) {

        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true)
                .appName(context.getResources().getString(R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .directDownloadNetworkType(parseNetworkType(networkType))
                .customController(new TTCustomController() {
                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public String getDevImei() {
                        return ClientMetadata.getInstance().getImeiStr();
                    }

                    @Override
                    public String getDevOaid() {
                        // OAID cached in the ad SDK preferences under "ttsdk_oaid"; an empty or
                        // missing entry defers to the controller's default implementation.
                        String cachedOaid = SuperDataMan.getAdSdkPref("ttsdk_oaid", "");
                        if (TextUtils.isEmpty(cachedOaid)) {
                            return super.getDevOaid();
                        } else {
                            return cachedOaid;
                        }
                    }

                    @Override
                    public String getMacAddress() {
                        return AdUrlGenerator.getMac();
                    }

                    @Override
                    public String getAndroidId() {
                        return ClientMetadata.getInstance().getAuid();
                    }
                })
                .data(buildPersonalAdData(!SuperDataMan.getPref("personal_ad_setting", false)?1:0))
                .supportMultiProcess(false)
                .build());

        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {

            }

            @Override
            public void fail(int i, String s) {

            }
        });
    }

    public static TTAdManager getAdManager(Context context, String appId) {
        // Double-checked locking: the outer check skips the lock once initialized, and the inner
        // check stops a thread that waited on the lock from initializing a second time.
        if (!initialized) {
            synchronized (AdSdkManager.class) {
                if(!initialized){
                    initSdk(context, appId);
                    initialized = true;
                }
            }
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Shares the same initialized flag and init path as getAdManager, so whichever of the two is
     * called first performs the init.
     */
    public static TTAdManager getAdManagerForced(Context context, String appId,boolean forced) {
        if (!initialized) {
            synchronized (AdSdkManager.class) {
                if(!initialized){
                    initSdk(context, appId);
                    initialized = true;
                }
            }
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * The shake type is fixed at 0 here, so is_shake_ads always goes out as "0".
     */
    private static String buildPersonalAdData(int adsType) {
        return buildAdData(adsType, 0);
    }

    private static String buildAdData(int adsType, int shakeType) {
        try {
            Log.e("getTTData", "shake_ads_type=" + shakeType);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "personal_ads_type");
            // Values are stored as strings, so adsType 1 becomes "1".
            jsonObject.put("value", "" + adsType);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("name", "is_shake_ads");
            jsonObject2.put("value", "" + shakeType);
            //放入数组中
            jsonArray.put(jsonObject);
            jsonArray.put(jsonObject2);
            return jsonArray.toString();
        } catch (Exception e) {

        }
        // Reached only if building the JSON throws; the empty string is then passed on as the
        // config data.
        return "";
    }

    private static int parseNetworkType(String networkType) {
        // A null or empty string returns 4 without attempting to parse.
        if (TextUtils.isEmpty(networkType)) return 4;
        try {
            // "3" gives 3, while "abc" throws NumberFormatException, which is caught and falls
            // through to return 4.
            return Integer.valueOf(networkType);
        } catch (Exception e) {

        }
        return 4;
    }

    public static void updateAdConfig() {
        // The config carries only the data field; the app id, name and network type given at init
        // are not sent again.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder()
                .data(buildPersonalAdData(!SuperDataMan.getPref("personal_ad_setting", false)?1:0))
                .build());
    }
}
