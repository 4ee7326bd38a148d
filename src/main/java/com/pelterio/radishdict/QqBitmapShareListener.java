/*
 * Reports the end of a QQ image share by showing a toast on the helper's activity: success once
 * the base listener accepts a non-empty result, failure on an SDK error.
 */
package com.pelterio.radishdict;

import com.tormevex.base.util.ToastUtils;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class QqBitmapShareListener extends ShareHelper.ShareUiListener {
    final ShareHelper shareHelper;

    QqBitmapShareListener(ShareHelper helper) {
        // ShareUiListener is an inner class of ShareHelper, so it has to be constructed bound to a
        // helper instance.
        helper.super();
        shareHelper = helper;
    }

    @Override
    protected void onResult(JSONObject jsonResponse) {
        super.onResult(jsonResponse);
        ToastUtils.show(shareHelper.activity, "分享成功");
    }

    @Override
    public void onError(UiError e) {
        super.onError(e);
        ToastUtils.show(shareHelper.activity, "分享失败");
    }
}
