/*
 * Writes debug-level messages to Logcat under one fixed tag, with or without an attached
 * throwable.
 */
package com.tormevex.base.util;

import android.util.Log;

public class XiaoYouLog {
    private static final String TAG = "XiaoYou";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable e) {
        Log.d(TAG, msg, e);
    }
}
