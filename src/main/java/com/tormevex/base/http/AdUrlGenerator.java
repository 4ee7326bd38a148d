package com.tormevex.base.http;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tormevex.base.ETApplication;

public class AdUrlGenerator {

    /**
     * Wi-Fi 的 MAC 地址；新系统只给出固定值，读不到时为空串。
     */
    public static String getMac() {
        try {
            WifiManager wifi = (WifiManager) ETApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
