// Stand-in for com.youdao.sdk.other.MediaFileCache (Youdao ad SDK): the ad video cache, which
// stays empty as no ad is served.
package com.youdao.sdk.other;

public class MediaFileCache {
    public static boolean isCached(String url) {
        return false;
    }

    public static String getCachedPath(String url) {
        return null;
    }
}
