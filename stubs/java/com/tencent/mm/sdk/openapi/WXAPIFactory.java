// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (old WeChat SDK): WeChat is not there.
// Registering and share requests report false; a share request is logged (tag WXAPI) with what it
// carries. A log-in request is answered as WeChat answers it: the app's
// <package>.wxapi.WXEntryActivity is started with the reply, and handleIntent hands the
// activity's onResp the one answer this stand-in gives: "auth denied".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {
    private static final String REPLY = "stand_in_wx_reply";

    /** What a share request carries: its scene, title, link or picture, and thumbnail size. */
    private static String describe(SendMessageToWX.Req req) {
        WXMediaMessage m = req.message;
        String media = m.mediaObject instanceof WXWebpageObject ? "url=" + ((WXWebpageObject) m.mediaObject).webpageUrl
                : ((WXImageObject) m.mediaObject).bitmap == null ? "image=none"
                : "image=" + ((WXImageObject) m.mediaObject).bitmap.getWidth() + "x" + ((WXImageObject) m.mediaObject).bitmap.getHeight();
        return (req.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session") + " title=" + m.title + " " + media
                + " thumb=" + (m.thumbData == null ? 0 : m.thumbData.length) + " bytes";
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendMessageToWX.Req) {
                    Log.i("WXAPI", "WeChat is not installed, not shared: " + describe((SendMessageToWX.Req) req));
                }
                if (!(req instanceof SendAuth.Req)) {
                    return false;
                }
                String pkg = context.getPackageName();
                context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .putExtra(REPLY, true)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.getBooleanExtra(REPLY, false)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
                resp.errStr = "未安装微信";
                handler.onResp(resp);
                return true;
            }
        };
    }
}
