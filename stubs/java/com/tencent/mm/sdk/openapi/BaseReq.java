// Stand-in for com.tencent.mm.sdk.openapi.BaseReq (old WeChat SDK): a request, with its kind.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
