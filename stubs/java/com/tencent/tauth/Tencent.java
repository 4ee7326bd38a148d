// Stand-in for com.tencent.tauth.Tencent (Tencent QQ SDK): QQ log-in and share cannot be done
// here, and each says so through the listener's onError, on the main thread. A share is logged (tag Tencent) with
// the fields it carries.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    /** The SDK's code for "QQ is not installed". */
    public static final int ERROR_NOT_INSTALLED = -6;

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    static void fail(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new UiError(ERROR_NOT_INSTALLED, "未安装QQ", null)));
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        fail(listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        StringBuilder sent = new StringBuilder();
        for (String key : new java.util.TreeSet<>(params.keySet())) sent.append(' ').append(key).append('=').append(params.get(key));
        Log.i("Tencent", "QQ is not installed, not shared:" + sent);
        fail(listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public String getAccessToken() {
        return token.accessToken;
    }

    public String getOpenId() {
        return token.openId;
    }

    public QQToken getQQToken() {
        return token;
    }
}
