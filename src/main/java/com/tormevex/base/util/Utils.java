package com.tormevex.base.util;

import android.content.Context;

public class Utils {

    public static boolean isAppInstall(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
