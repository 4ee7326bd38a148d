/*
 * Initializes the GDT ad SDK once per process using double-checked locking on a volatile flag, and
 * applies the privacy settings before the SDK init call.
 */
package com.pelterio.radishdict;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.tormevex.base.http.SuperDataMan;

public class AdSdkInitializer {
    private static volatile boolean initialized = false;

    public static void init(Context context, String appId) {
        if (!initialized) {
            synchronized (AdSdkInitializer.class) {
                if (!initialized) {
                    // A stored personal_ad_setting of true maps to personalized state 0, and false
                    // or missing maps to 1.
                    GlobalSetting.setPersonalizedState(SuperDataMan.getPref("personal_ad_setting", false) ? 0 : 1);
                    // 设置是否允许 SDK 采集设备安装的应用列表
                    GlobalSetting.setEnableCollectAppInstallStatus(false);

                    GDTAdSdk.init(context, appId);
                    initialized = true;
                }
            }
        }
    }
}
