/*
 * Receives WeChat Pay results through the opensdk classes, while the login entry uses the older
 * com.tencent.mm.sdk types. The intent is passed to IWXAPI.handleIntent on create and on each new
 * intent, and onResp maps the result code to a PayCallbackManager notification. Success, user
 * cancel and the common error each finish the activity.
 */
package com.pelterio.radishdict.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.tormevex.base.UserConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.pay.PayCallbackManager;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private String TAG = WXPayEntryActivity.class.getSimpleName();
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "WX code:------>onCreate");
        // Unlike the login entry, no registerApp call is made here; only the app id given to the
        // factory is used.
        api = WXAPIFactory.createWXAPI(this, UserConfig.WX_APP_ID, false);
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
        Log.i(TAG, "WX code:------>onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(TAG, "WX code:------>" + baseResp.errCode);
        // Codes other than these three are only logged: this method then calls neither
        // PayCallbackManager nor finish.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                PayCallbackManager.getInstance(this).notifySuccess();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                PayCallbackManager.getInstance(this).notifyCancel();
                finish();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                // errStr is passed to notifyFailure as it stands and may be empty or null.
                String msg = baseResp.errStr;
                Log.i(TAG, "WX code:------>" + msg);
                PayCallbackManager.getInstance(this).notifyFailure(msg);
                finish();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "WX code:------>onStart");
    }
}
