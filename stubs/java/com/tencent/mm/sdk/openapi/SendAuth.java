// Stand-in for com.tencent.mm.sdk.openapi.SendAuth (old WeChat SDK): the log-in request and reply.
package com.tencent.mm.sdk.openapi;

public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        public String token;
    }
}
