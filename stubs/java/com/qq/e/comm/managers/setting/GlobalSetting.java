// Stand-in for com.qq.e.comm.managers.setting.GlobalSetting (Tencent GDT ad SDK): the settings are
// taken and not used, as no ads are served.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    public static void setPersonalizedState(int state) {
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
    }
}
