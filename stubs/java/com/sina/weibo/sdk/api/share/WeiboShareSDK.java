// Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK (Weibo SDK): Weibo is not there, so
// registering and sharing fail and the app is told Weibo is not installed.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }
        };
    }
}
