// Stand-in for com.youdao.sdk.other.SplashStats (Youdao ad SDK): splash counters, not reported
// anywhere.
package com.youdao.sdk.other;

public class SplashStats {
    private static int hotStart;

    public static void onFirstShotImpression() {
    }

    public static int getHotStart() {
        return hotStart;
    }
}
