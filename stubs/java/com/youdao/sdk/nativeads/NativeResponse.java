// Stand-in for com.youdao.sdk.nativeads.NativeResponse (Youdao ad SDK): one served ad and its
// extras; the stand-in SDK never serves one.
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class NativeResponse {
    private final Map<String, Object> extras = new HashMap<>();
    private YouDaoNative.YouDaoNativeEventListener eventListener;

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public String getStringExtra(String key, String defaultValue) {
        Object value = extras.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public String getMainImageUrl() {
        return (String) extras.get("mainimage");
    }

    public String getDeeplink() {
        return (String) extras.get("deeplink");
    }

    public String getWxMiniProgram() {
        return (String) extras.get("wxMiniProgram");
    }

    public String getAdUnitId() {
        return (String) extras.get("adUnitId");
    }

    public String getCreativeId() {
        return (String) extras.get("creativeId");
    }

    public void bindContext(Context context) {
    }

    public void setNativeEventListener(YouDaoNative.YouDaoNativeEventListener listener) {
        eventListener = listener;
    }

    public void setDownloadDialogListener(YouDaoNative.YouDaoConfirmDialogClickListener listener) {
    }

    public void recordImpressionImmediately(View view) {
        if (eventListener != null) eventListener.onNativeImpression(view, this);
    }

    public void handleClick(View view) {
        if (eventListener != null) eventListener.onNativeClick(view, this);
    }

    public void recordAbnormalBehavior(AbnormalBehaviorType type, String url) {
    }

    public void destroy() {
        eventListener = null;
    }
}
