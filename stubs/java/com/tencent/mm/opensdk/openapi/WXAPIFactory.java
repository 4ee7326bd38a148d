// Stand-in for com.tencent.mm.opensdk.openapi.WXAPIFactory (WeChat open SDK): WeChat is not there.
// Registering and other requests report false. A pay request is answered as WeChat answers it: the
// app's <package>.wxapi.WXPayEntryActivity is started with the reply, and handleIntent hands the
// activity's onResp the one answer this stand-in gives: "not paid" (ERR_COMM).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String REPLY = "stand_in_wx_reply";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                String pkg = context.getPackageName();
                context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .putExtra(REPLY, true)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.getBooleanExtra(REPLY, false)) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                };
                resp.errCode = BaseResp.ErrCode.ERR_COMM;
                resp.errStr = "未安装微信";
                handler.onResp(resp);
                return true;
            }
        };
    }
}
