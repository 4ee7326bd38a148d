/*
 * Holds a process-wide, thread-safe map from a TTNativeAd to its NativeResponse, keyed by the ad's
 * title joined with its hashCode. Lookup and insert swallow exceptions: get returns null and put
 * does nothing.
 */
package com.pelterio.radishdict;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.tormevex.sdk.nativeads.NativeResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeAdCache {

    private static Map<String, NativeResponse> cache = new ConcurrentHashMap<>();

    public static void clear() {
        cache.clear();
    }

    public static NativeResponse get(TTNativeAd ad) {
        try {
            String key = ad.getTitle() + ad.hashCode();
            return cache.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static void put(TTNativeAd ad, NativeResponse r) {
        try {
            String key = ad.getTitle() + ad.hashCode();
            cache.put(key, r);
        } catch (Exception e) {
        }
    }

    /**
     * Has the same effect as clear.
     */
    public static void reset() {
        clear();
    }
}
