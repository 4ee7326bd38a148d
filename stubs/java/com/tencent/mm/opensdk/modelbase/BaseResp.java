// Stand-in for com.tencent.mm.opensdk.modelbase.BaseResp (WeChat open SDK): the outcome WeChat
// sends back.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }
}
