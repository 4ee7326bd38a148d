// Stand-in for com.sina.weibo.sdk.net.WeiboParameters (Weibo SDK): the form fields of a Weibo API
// call, which the stand-in runner never sends.
package com.sina.weibo.sdk.net;

public class WeiboParameters {
    public WeiboParameters(String appKey) {
    }

    public void put(String key, String value) {
    }
}
