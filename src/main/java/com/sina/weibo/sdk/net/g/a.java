package com.sina.weibo.sdk.net.g;

import android.content.Context;

import com.sina.weibo.sdk.net.d_2;
import com.sina.weibo.sdk.net.f_2;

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
    public void b(String appKey, String refreshToken, d_2 listener) {
        f_2 context = new f_2(appKey);
        context.q("client_id", appKey);
        // These form fields follow the OAuth 2.0 refresh-token grant and are posted to the token
        // endpoint.
        context.q("grant_type", "refresh_token");
        context.q("refresh_token", refreshToken);
        (new com.sina.weibo.sdk.net.a(this.a)).c("https://api.weibo.com/oauth2/access_token", context, "POST", listener);
    }
}
