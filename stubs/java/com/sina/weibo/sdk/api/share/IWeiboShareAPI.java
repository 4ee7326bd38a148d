// Stand-in for com.sina.weibo.sdk.api.share.IWeiboShareAPI (Weibo SDK).
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();
}
