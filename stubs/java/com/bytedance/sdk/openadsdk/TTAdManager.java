// Stand-in for com.bytedance.sdk.openadsdk.TTAdManager (Pangle ad SDK).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /**
     * Empty here; Pangle's asks for runtime permissions.
     */
    public void requestPermissionIfNecessary(Context context) {
    }
}
