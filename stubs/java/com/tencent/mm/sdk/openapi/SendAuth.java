// Stand-in for com.tencent.mm.sdk.openapi.SendAuth (old WeChat SDK): the log-in reply.
package com.tencent.mm.sdk.openapi;

public class SendAuth {
    public static class Resp extends BaseResp {
        public String token;
    }
}
