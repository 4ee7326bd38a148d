// Stand-in for com.tormevex.sdk.video.VideoAd (the house ad SDK); the stand-in SDK never serves
// one.
package com.tormevex.sdk.video;

public interface VideoAd {
    boolean isReady();
}
