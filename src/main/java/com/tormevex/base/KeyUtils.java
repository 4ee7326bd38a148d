/*
 * Loads the native library keyPackage at class initialization; its four native methods each return
 * a String computed natively from a Context.
 */
package com.tormevex.base;

import android.content.Context;

public class KeyUtils {

    static {
        System.loadLibrary("keyPackage");
    }

    public static native String getAesIvFromJNI(Context context);

    public static native String getAesKeyFromJNI(Context context);

    public static native String getDictSignStrFromJNI(Context context);

    public static native String getSignStrFromJNI(Context context);
}
