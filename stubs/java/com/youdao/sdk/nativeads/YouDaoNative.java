// Stand-in for com.youdao.sdk.nativeads.YouDaoNative (Youdao ad SDK): only the listener types the
// app's code names.
package com.youdao.sdk.nativeads;

import android.view.View;

public final class YouDaoNative {
    public interface YouDaoNativeEventListener {
        void onNativeImpression(View view, NativeResponse response);

        void onNativeClick(View view, NativeResponse response);
    }

    public interface YouDaoConfirmDialogClickListener {
        void onPositiveButtonClick(NativeResponse response);

        void onNegativeButtonClick(NativeResponse response);
    }
}
