/*
 * Both methods ask the PackageManager for the package's info. A lookup that throws, as it does for
 * a package that is not installed, gives null or false instead of an exception.
 */
package com.tormevex.user;

import android.content.Context;

/**
 * 查询手机上其他应用（微博、QQ、微信）是否安装及其版本。
 */
public class PackageUtil {

    /**
     * 没有安装时返回 null
     */
    public static String getPkgVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
