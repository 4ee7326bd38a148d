// Stand-in for com.sina.weibo.sdk.openapi.UsersAPI (Weibo SDK): the Weibo profile cannot be read
// here, which the listener's onWeiboException says.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class UsersAPI {
    private final Context context;
    private final String appKey;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.context = context;
        this.appKey = appKey;
    }

    public void show(long uid, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(appKey);
        params.put("uid", String.valueOf(uid));
        new AsyncWeiboRunner(context).requestAsync("https://api.weibo.com/2/users/show.json", params, "GET", listener);
    }
}
