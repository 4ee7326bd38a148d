// Stand-in for com.youdao.sdk.common.YoudaoSDK (Youdao ad SDK): the application context the SDK
// works with.
package com.youdao.sdk.common;

import android.app.ActivityThread;
import android.content.Context;

public class YoudaoSDK {
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
