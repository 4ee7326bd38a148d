// Stand-in for com.sina.weibo.sdk.net.AsyncWeiboRunner (Weibo SDK): Weibo's API cannot be reached
// here, which the listener's onWeiboException says, on the main thread.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {
    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onWeiboException(new WeiboException("微博不可用")));
    }
}
