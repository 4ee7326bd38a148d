package com.tormevex.base.http;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tormevex.base.ETApplication;

import java.util.UUID;

/**
 * 设备信息：一个设备一个的 auid（ANDROID_ID，没有时生成一个并保存）、厂商、型号、产品名。
 */
public class ClientMetadata {
    private static ClientMetadata instance;
    private final Context context;
    private String auid;

    private ClientMetadata(Context context) {
        this.context = context;
    }

    public static ClientMetadata getInstance() {
        return getInstance(ETApplication.getInstance());
    }

    public static synchronized ClientMetadata getInstance(Context context) {
        if (instance == null) {
            instance = new ClientMetadata(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized String getAuid() {
        if (auid == null) {
            auid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(auid)) {
                auid = SuperDataMan.getPref("client_auid", "");
                if (TextUtils.isEmpty(auid)) {
                    auid = UUID.randomUUID().toString().replace("-", "");
                    SuperDataMan.savePref("client_auid", auid);
                }
            }
        }
        return auid;
    }

    /**
     * 从 Android 10 起应用读不到 IMEI，总是空串（调用者会改用 auid）。
     */
    public String getImeiStr() {
        return "";
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceProduct() {
        return Build.PRODUCT;
    }
}
