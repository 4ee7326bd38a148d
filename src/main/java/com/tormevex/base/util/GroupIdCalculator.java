/*
 * Buckets a device into one of groupCount groups by hashing a string made from client metadata
 * fields and the Wi-Fi MAC address.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tormevex.base.http.ClientMetadata;

/**
 * 根据上报参数生成groupid
 */

public class GroupIdCalculator {
    public static int groupCount = 4;

    public static int getGroupId(Context context) {
        try {
            ClientMetadata data = ClientMetadata.getInstance(context);
            String versionMd5 = data.getAuid()+getMac(context)+data.getDeviceManufacturer()+data.getDeviceModel()+data.getDeviceProduct();
            // The remainder of hashCode by 4 lies in -3..3, abs maps it to 0..3 and +1 gives 1..4;
            // for example, remainder -2 yields group 3.
            return Math.abs(versionMd5.hashCode()%groupCount)+1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    public static String getMac(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();

    }
}
