package com.pelterio.radishdict.basefloat;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import com.pelterio.radishdict.XiaoYouApplication;

import java.lang.reflect.Method;

/**
 * 各厂商系统对悬浮窗的差异
 */
public class FloatWindowCompat {

    /**
     * True while the take-word window of FloatWindowController is shown.
     */
    public static boolean isRunning() {
        return FloatWindowController.running;
    }

    /**
     * Before API 23 some systems still block overlays through the app-ops entry
     * SYSTEM_ALERT_WINDOW (op 24), which hasFloatPermission cannot see.
     */
    public static boolean isFloatWindowRestricted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return false;
        }
        Context context = XiaoYouApplication.getInstance();
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = ops.getClass().getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) method.invoke(ops, 24, Binder.getCallingUid(), context.getPackageName());
            return mode != AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * MIUI asks for its own "show pop-up windows while running in the background" permission.
     */
    public static boolean needBackgroundPopupPermission() {
        return !TextUtils.isEmpty(SystemPropertyReader.getProperty("ro.miui.ui.version.name"));
    }
}
