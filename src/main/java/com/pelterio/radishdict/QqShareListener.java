/*
 * Reports the end of a QQ web-page share with a toast on the helper's activity, shown both on
 * success and on an SDK error.
 */
package com.pelterio.radishdict;

import com.tormevex.base.util.ToastUtils;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class QqShareListener extends ShareHelper.ShareUiListener {
    final ShareHelper shareHelper;

    QqShareListener(ShareHelper helper) {
        // The call binds this listener to the given helper, because ShareUiListener is an inner
        // class.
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
