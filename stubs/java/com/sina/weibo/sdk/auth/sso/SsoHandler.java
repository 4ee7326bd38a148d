// Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler (Weibo SDK): Weibo log-in cannot be done
// here, which the listener's onWeiboException says, on the main thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onWeiboException(new WeiboException("未安装微博")));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
