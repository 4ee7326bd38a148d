package com.sina.weibo.sdk.net.g;

import android.content.Context;

import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class a {
    private static final String b = "https://api.weibo.com/oauth2/access_token";
    private Context a;

    public static a a(Context context) {
        return new a(context);
    }

    private a(Context context) {
        // Keeps only the application context so this helper does not hold on to the caller's
        // Activity.
        this.a = context.getApplicationContext();
    }

    // Requests a new access token from a refresh token.
    public void b(String appKey, String refreshToken, RequestListener listener) {
        WeiboParameters context = new WeiboParameters(appKey);
        context.put("client_id", appKey);
        // These form fields follow the OAuth 2.0 refresh-token grant and are posted to the token
        // endpoint.
        context.put("grant_type", "refresh_token");
        context.put("refresh_token", refreshToken);
        (new AsyncWeiboRunner(this.a)).requestAsync("https://api.weibo.com/oauth2/access_token", context, "POST", listener);
    }
}
