// Stand-in for com.youdao.sdk.nativeads.NativeResponse (Youdao ad SDK): one served ad and its
// extras; the stand-in SDK never serves one, so it holds nothing and tells no listener anything.
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.view.View;

public class NativeResponse {
    public Object getExtra(String key) {
        return null;
    }

    public String getStringExtra(String key, String defaultValue) {
        return defaultValue;
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getDeeplink() {
        return null;
    }

    public String getWxMiniProgram() {
        return null;
    }

    public String getAdUnitId() {
        return null;
    }

    public String getCreativeId() {
        return null;
    }

    public void bindContext(Context context) {
    }

    public void setNativeEventListener(YouDaoNative.YouDaoNativeEventListener listener) {
    }

    public void setDownloadDialogListener(YouDaoNative.YouDaoConfirmDialogClickListener listener) {
    }

    public void recordImpressionImmediately(View view) {
    }

    public void handleClick(View view) {
    }

    public void recordAbnormalBehavior(AbnormalBehaviorType type, String url) {
    }

    public void destroy() {
    }
}
