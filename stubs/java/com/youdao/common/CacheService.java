// Stand-in for com.youdao.common.CacheService (Youdao ad SDK): the ad image disk cache, which
// stays empty as no ad is served.
package com.youdao.common;

public class CacheService {
    public static String getFilePathDiskCache(String url) {
        return null;
    }
}
