// Stand-in for com.youdao.sdk.nativeads.YoudaoSplashAdEventListener (Youdao ad SDK).
package com.youdao.sdk.nativeads;

import android.view.View;

public interface YoudaoSplashAdEventListener {
    void onAdImpression(View view, NativeResponse response);

    void onAdClicked(View view, NativeResponse response);

    void onDownloadDialogConfirmed();

    void onDownloadDialogCanceled();
}
