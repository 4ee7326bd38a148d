/*
 * Forwards to PackageUtil.isInstalled, passing the context first and the package name second.
 */
package com.tormevex.base.util;

import android.content.Context;

import com.tormevex.user.PackageUtil;

public class Utils {

    public static boolean isAppInstall(String packageName, Context context) {
        return PackageUtil.isInstalled(context, packageName);
    }
}
