/*
 * Builds a refresh-token request to the Weibo OAuth2 token endpoint and sends it as an
 * asynchronous POST. The caller's RequestListener receives the outcome.
 */
package com.sina.weibo.sdk.net.g;

import android.content.Context;

import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class a {
    private static final String ACCESS_TOKEN_URL = "https://api.weibo.com/oauth2/access_token";
    private Context context;

    public static a getInstance(Context context) {
        return new a(context);
    }

    private a(Context context) {
        // Keeping the application context avoids holding a reference to a short-lived Activity
        // while the request runs.
        this.context = context.getApplicationContext();
    }

    // Requests a new access token from a refresh token.
    public void refreshToken(String appKey, String refreshToken, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(appKey);
        // The app key is sent twice, once in the constructor and once as client_id.
        params.put("client_id", appKey);
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        (new AsyncWeiboRunner(this.context)).requestAsync(ACCESS_TOKEN_URL, params, "POST", listener);
    }
}
