// Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage (old WeChat SDK): what a share carries.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public interface IMediaObject {
    }
}
