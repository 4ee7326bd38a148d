// Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage (Weibo SDK): what a Weibo share carries.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
