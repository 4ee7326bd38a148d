// Stand-in for com.sina.weibo.sdk.openapi.UsersAPI (Weibo SDK): the Weibo profile cannot be read
// here, which the listener's onWeiboException says.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
    private final Context context;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.context = context;
    }

    public void show(long uid, RequestListener listener) {
        new AsyncWeiboRunner(context).requestAsync(null, null, "GET", listener);
    }
}
