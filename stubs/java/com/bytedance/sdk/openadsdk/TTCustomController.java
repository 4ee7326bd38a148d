// Stand-in for com.bytedance.sdk.openadsdk.TTCustomController (Pangle ad SDK): the device data the
// app lets the SDK read; the defaults share nothing.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public boolean alist() {
        return false;
    }

    public String getDevImei() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }

    public String getMacAddress() {
        return null;
    }

    public String getAndroidId() {
        return null;
    }
}
