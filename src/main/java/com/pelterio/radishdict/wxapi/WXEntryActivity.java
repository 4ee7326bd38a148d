/*
 * Receives WeChat SDK callbacks for login. onCreate and onNewIntent pass the intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp. A successful SendAuth response has its
 * token passed to LoginUtils.loginBack on a new thread, and the result is posted as an EventBus
 * String. Cancel and denial post fixed strings instead, and every response finishes the activity.
 */
package com.pelterio.radishdict.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.tormevex.base.UserConfig;
import com.tormevex.user.LoginUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private IWXAPI api;
    private Handler handler = new Handler();

    public void onEventMainThread(String event) {
    }

    public void fetchLoginResult(final String token) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; subscribers get the returned String through EventBus,
                // not through this activity.
                String s = LoginUtils.loginBack(token);
                EventBus.getDefault().post(s);
            }
        };

        new Thread(runnable).start();
    }

    public IWXAPI getApi() {
        return api;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app must be registered with the same app id before handleIntent can dispatch the
        // response.
        api = WXAPIFactory.createWXAPI(this, UserConfig.WX_APP_ID, false);
        api.registerApp(UserConfig.WX_APP_ID);

        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest callback intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.w("wxentry", baseReq.getType() + "--=");
    }

    @Override
    public void onResp(BaseResp baseResp) {
       Log.w("wxentry", "resp.errCode:" + baseResp.errCode + ",resp.errStr:" + baseResp.errStr);
        // Any other errCode posts nothing, but the activity still finishes below.
        switch (baseResp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp instanceof SendAuth.Resp) {
                    fetchLoginResult(((SendAuth.Resp) baseResp).token);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventBus.getDefault().post("ERR_USER_CANCEL");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                EventBus.getDefault().post("ERR_AUTH_DENIED");
                break;
        }
        finish();
    }
}
