/*
 * Shows a toast for a Qzone image share, with no activity argument, after a non-empty result or an
 * SDK error.
 */
package com.pelterio.radishdict;

import com.tormevex.base.util.ToastUtils;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class QzoneBitmapShareListener extends ShareHelper.ShareUiListener {
    final ShareHelper shareHelper;

    QzoneBitmapShareListener(ShareHelper helper) {
        // The inner-class superclass has to be bound to this helper instance.
        helper.super();
        shareHelper = helper;
    }

    @Override
    protected void onResult(JSONObject jsonResponse) {
        super.onResult(jsonResponse);
        ToastUtils.show("分享成功");
    }

    @Override
    public void onError(UiError e) {
        super.onError(e);
        ToastUtils.show("分享失败");
    }
}
