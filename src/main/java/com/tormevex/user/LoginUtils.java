/*
 * Runs both halves of the WeChat sign-in. weixinLogin sends an auth request with user-info scope
 * and a state that names this product. loginBack trades the returned code for an access token and
 * openid, then trades those for the user's profile, using two plain HTTP GETs. Any exception on
 * the way, and a profile without openid, both end in the same ERR_USER_CANCEL result.
 */
package com.tormevex.user;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tormevex.appupdate.HttpClientUtils;
import com.tormevex.base.UserConfig;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 微信登录：向微信请求授权；授权码由 WXEntryActivity 交回 loginBack，换成微信用户信息。
 */
public class LoginUtils {
    private static final String WX_API = "https://api.weixin.qq.com/sns/";

    public static void weixinLogin(IWXAPI api) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = UserConfig.product + "_wx_login";
        api.sendReq(req);
    }

    /**
     * 在后台线程调用。成功时返回微信用户信息的 JSON（含 openid、nickname、headimgurl、unionid 等），
     * 失败时返回 "ERR_USER_CANCEL"，登录页据此关闭等待框。
     */
    public static String loginBack(String code) {
        try {
            // Only the code is URL-encoded; the app id and secret go into the query as they are.
            JSONObject token = new JSONObject(get(WX_API + "oauth2/access_token?appid=" + UserConfig.WX_APP_ID
                    + "&secret=" + LoginConsts.WX_APP_SECRET + "&code=" + URLEncoder.encode(code, "utf-8")
                    + "&grant_type=authorization_code"));
            String userInfo = get(WX_API + "userinfo?access_token=" + token.getString("access_token")
                    + "&openid=" + token.getString("openid"));
            // A reply without openid, such as an error object, counts as failure.
            if (new JSONObject(userInfo).has("openid")) {
                return userInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "ERR_USER_CANCEL";
    }

    private static String get(String url) throws Exception {
        // Reads the whole response body as UTF-8 text through the shared client; the status code
        // is not looked at, so error bodies reach the JSON parsing above.
        return EntityUtils.toString(HttpClientUtils.getHttpClient().execute(new HttpGet(url)).getEntity(), "utf-8");
    }
}
