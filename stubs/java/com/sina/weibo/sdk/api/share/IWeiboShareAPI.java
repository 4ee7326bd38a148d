// Stand-in for com.sina.weibo.sdk.api.share.IWeiboShareAPI (Weibo SDK).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    boolean isWeiboAppInstalled();
}
