// Stand-in for com.tormevex.sdk.nativeads.NativeResponse (the house ad SDK): one served ad and its
// extras; the stand-in SDK never serves one.
package com.tormevex.sdk.nativeads;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class NativeResponse {
    private final Map<String, Object> extras = new HashMap<>();

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public void recordImpression(View view) {
    }

    public void recordClick(View view) {
    }

    public void handleClick(View view) {
    }
}
