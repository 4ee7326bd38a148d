// Stand-in for com.tencent.mm.sdk.openapi.WXWebpageObject (old WeChat SDK): a shared web page.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
