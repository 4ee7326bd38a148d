// Stand-in for com.tormevex.sdk.nativeads.TataNative (the house ad SDK): a request fills nothing
// and says so through the listener's onNativeFail, on the main thread.
package com.tormevex.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TataNative {
    private TataNativeNetworkListener listener;

    public TataNative(Context context, String adUnitId, TataNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface TataNativeNetworkListener {
        void onNativeLoad(NativeResponse response);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public interface TataNativeListener extends TataNativeNetworkListener {
        void onNativeImpression(View view, NativeResponse response);

        void onNativeClick(View view, NativeResponse response);
    }
}
