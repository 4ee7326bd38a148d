/*
 * A callback pair that reports either a loaded splash ad or an error code with a message.
 */
package com.youdao.sdk.splash;

import androidx.annotation.NonNull;

public interface YoudaoSplashAdLoadListenerV2 {

    public void onAdLoaded(@NonNull YoudaoSplashAdV2 ad);

    public void onAdLoadFailed(int errorCode, String message);
}
