package com.githang.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for the status-bar helper (githang StatusBarCompat; the code also calls it under the obfuscated names
 * d.j.a.c / d.j.a.c_2 and as ActivityInitializer / StatusBarStyler, all pointed here). Not served by any registry.
 * Does its job simply with the platform window API: bar colour, see-through bar over a full-bleed page, and dark
 * (light mode) or light (dark mode) bar icons.
 */
public class StatusBarCompat {

    /**
     * Bar in the given colour; lightStatusBar makes its icons dark, for light colours.
     */
    public static void setStatusBarColor(Activity activity, int color, boolean lightStatusBar) {
        setColor(activity, color, 0);
        if (lightStatusBar) {
            setLightMode(activity);
        } else {
            setDarkMode(activity);
        }
    }

    /**
     * Bar in the given colour, darkened by alpha (0 = as given, 255 = black).
     */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        float keep = 1 - alpha / 255f;
        window.setStatusBarColor(Color.argb(255, (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep)));
    }

    /**
     * The page reaches under the bar, which is black at the given alpha; offsetView (if any) is moved down by the
     * bar's height so that it stays below it.
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View offsetView) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (offsetView != null && offsetView.getTag(android.R.id.statusBarBackground) == null
                && offsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            ((ViewGroup.MarginLayoutParams) offsetView.getLayoutParams()).topMargin += height;
            offsetView.setTag(android.R.id.statusBarBackground, true);
        }
    }

    public static void setTransparent(Activity activity) {
        setTranslucentForImageView(activity, 0, null);
    }

    // dark icons, for a light bar
    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    // light icons, for a dark bar
    public static void setDarkMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
