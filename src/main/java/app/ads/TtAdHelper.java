/*
 * Starts the ByteDance ad SDK (TTAdSdk) once and returns its TTAdManager. The first call to
 * getAdManager or getAdManagerWithFlag runs initTtSdk under a class lock, using a double check on
 * initialized; later calls go straight to TTAdSdk.getAdManager. The init config gives device
 * identifiers through a custom controller. It also gives a direct-download network type parsed
 * from the static networkType string, and a JSON data array that carries the personalisation
 * preference. refreshAdConfig sends only that data array again, built from the current preference.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.tormevex.base.R;
import com.tormevex.base.http.AdUrlGenerator;
import com.tormevex.base.http.ClientMetadata;
import com.tormevex.base.http.SuperDataMan;

import org.json.JSONArray;
import org.json.JSONObject;

public class TtAdHelper {

    /**
     * Read only while initialising, so it must be set before the first manager request; an empty
     * or non-numeric value gives 4.
     */
    public static String networkType;
    /**
     * Set to true only after initTtSdk returns inside the lock, so concurrent first callers
     * initialise only once.
     */
    private static boolean initialized;

    /**
     * Runs TTAdSdk.init and then TTAdSdk.start; the start callbacks ignore both success and
     * failure.
     */
    private static void initTtSdk(Context context, String appId) {
        // 必须先init 才可以调用获取TTAdManager 的方法
        TTAdSdk.init(context,
                new TTAdConfig.Builder()
                        .appId(appId)
                        .useTextureView(true)
                        .appName(context.getResources().getString(R.string.app_name))
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .directDownloadNetworkType(parseNetworkType(networkType))
                        .customController(new TTCustomController() {
                            @Override
                            public String getDevImei() {
                                return ClientMetadata.getInstance().getImeiStr();
                            }

                            @Override
                            public String getMacAddress() {
                                return AdUrlGenerator.getMac();
                            }

                            @Override
                            public String getDevOaid() {
                                // 返回设备oaid
                                String oaid = SuperDataMan.getAdSdkPref("ttsdk_oaid", "");
                                // Uses the oaid cached under "ttsdk_oaid" when present, otherwise
                                // the SDK's default.
                                return TextUtils.isEmpty(oaid) ? super.getDevOaid() : oaid;
                            }

                            @Override
                            public String getAndroidId() {
                                return ClientMetadata.getInstance().getAuid();
                            }

                            @Override
                            public boolean alist() {
                                return false;
                            }
                        })
                        .data(personalAdData(SuperDataMan.getPref("personal_ad_setting", false) ? 0 : 1))
                        .supportMultiProcess(false)
                        .build());
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String message) {
            }
        });
    }

    /**
     * Same lazy initialisation as getAdManager; context and appId matter only on the first call to
     * either method.
     */
    public static TTAdManager getAdManagerWithFlag(Context context, String appId, boolean useexpressView) {
        if (!initialized) {
            synchronized (TtAdHelper.class) {
                if (!initialized) {
                    initTtSdk(context, appId);
                    initialized = true;
                }
            }
        }
        return TTAdSdk.getAdManager();
    }

    public static TTAdManager getAdManager(Context context, String appId) {
        if (!initialized) {
            synchronized (TtAdHelper.class) {
                if (!initialized) {
                    initTtSdk(context, appId);
                    initialized = true;
                }
            }
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Callers pass 0 when the personal_ad_setting preference is true and 1 when it is false; the
     * shake flag is always 0.
     */
    private static String personalAdData(int personalAds) {
        return buildAdDataJson(personalAds, 0);
    }

    /**
     * 构建Ad_DATA拼接JSON
     */
    private static String buildAdDataJson(int personalAdsType, int shakeAdsType) {
        // Example for input 1:
        // [{"name":"personal_ads_type","value":"1"},{"name":"is_shake_ads","value":"0"}]. Values
        // are stored as strings, and any exception yields an empty string.
        try {
            Log.e("getTTData", "shake_ads_type=" + shakeAdsType);
            JSONArray adDataJsonArray = new JSONArray();
            JSONObject adDataJson_personalAdsType = new JSONObject();
            adDataJson_personalAdsType.put("name", "personal_ads_type");
            adDataJson_personalAdsType.put("value", personalAdsType + "");
            JSONObject adDataJson_shakeAdsType = new JSONObject();
            adDataJson_shakeAdsType.put("name", "is_shake_ads");
            adDataJson_shakeAdsType.put("value", shakeAdsType + "");
            adDataJsonArray.put(adDataJson_personalAdsType);
            adDataJsonArray.put(adDataJson_shakeAdsType);
            return adDataJsonArray.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Examples: "2" returns 2, while null, "" or "abc" return 4.
     */
    private static int parseNetworkType(String networkTypeIn) {
        if (TextUtils.isEmpty(networkTypeIn)) {
            return 4;
        } else {
            try {
                return Integer.valueOf(networkTypeIn);
            } catch (Exception e) {
                return 4;
            }
        }
    }

    /**
     * Rebuilds the data array from the preference at each call and passes a config holding only
     * that data.
     */
    public static void refreshAdConfig() {
        TTAdSdk.updateAdConfig(
                new TTAdConfig.Builder()
                        .data(personalAdData(SuperDataMan.getPref("personal_ad_setting", false) ? 0 : 1))
                        .build());
    }
}
