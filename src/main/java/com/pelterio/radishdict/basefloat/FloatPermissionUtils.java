/*
 * Three independent static helpers: a check for the permission to draw over other apps, a jump to
 * the settings page that grants it, and the window parameters for an overlay view.
 */
package com.pelterio.radishdict.basefloat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 悬浮窗权限：检查、去系统设置开启，以及悬浮窗的窗口参数
 */
public class FloatPermissionUtils {

    /**
     * Before API 23 the permission is granted at install time.
     */
    public static boolean hasFloatPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system page where the user allows this app to draw over other apps.
     */
    public static void requestFloatPermission(Activity activity) {
        // The package: URI opens this app's own entry; where that settings screen doesn't exist,
        // startActivity throws ActivityNotFoundException and the app details page opens instead.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
        }
    }

    /**
     * Always WRAP_CONTENT and laid out in screen coordinates. focusable false adds
     * FLAG_NOT_FOCUSABLE, so key input stays with the window below. touchable false adds
     * FLAG_NOT_TOUCHABLE, so touches pass through. E.g. (false, true) gives a window that takes
     * taps but never keyboard focus.
     */
    public static WindowManager.LayoutParams buildLayoutParams(boolean focusable, boolean touchable) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for such windows; earlier versions
        // use TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // TRANSLUCENT lets transparent pixels of the view show what lies beneath.
        params.format = PixelFormat.TRANSLUCENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (!focusable) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        if (!touchable) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        return params;
    }
}
